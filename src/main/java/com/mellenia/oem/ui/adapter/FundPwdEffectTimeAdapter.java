/*
 * Lists the selectable effective-time options for the fund password and checks the one that
 * matches the logged-in account's current setting. setItems copies the options into the adapter's
 * own list. onBindViewHolder renders each option's description and its check icon. A tap goes
 * through selectPosition, which redraws the list and passes the tapped option to the
 * OnTimeClickedListener given at construction.
 */
package com.mellenia.oem.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mellenia.oem.R;
import com.mellenia.oem.data.UserAccount;
import com.mellenia.oem.helper.BTAccount;
import com.seldenix.common.model.AssetPasswordData;

import java.util.ArrayList;
import java.util.List;

public class FundPwdEffectTimeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Owned by the adapter: setItems copies into it rather than keeping the caller's list, so
     * later changes to that list do not show here.
     */
    private List<AssetPasswordData> effectTimes;
    private OnTimeClickedListener listener;

    public FundPwdEffectTimeAdapter(Context context, OnTimeClickedListener listener) {
        this.context = context;
        effectTimes = new ArrayList<>();
        this.listener = listener;
    }

    /**
     * 设置数据
     */
    public void setItems(List<AssetPasswordData> datas) {
        // A null argument leaves the current options in place, while an empty list clears them. No
        // change notification is sent from here.
        if (datas == null) return;
        effectTimes.clear();
        effectTimes.addAll(datas);
    }

    public static class SelectCoinViewHolder extends RecyclerView.ViewHolder {
        View root;
        ImageView checkIcon;
        TextView textLabel;

        public SelectCoinViewHolder(View v, int viewType) {
            super(v);
            root = v;
            this.checkIcon = (ImageView) v.findViewById(R.id.iv_check);
            this.textLabel = (TextView) v.findViewById(R.id.tv_text);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fundpwd_effect_time, parent, false);
        return new SelectCoinViewHolder(view, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final SelectCoinViewHolder coinHolder = (SelectCoinViewHolder) holder;
        UserAccount userAccount = BTAccount.getInstance().getUserAccount();
        coinHolder.textLabel.setText(effectTimes.get(position).describeEffectiveTime(context));
        // The check follows the account's stored effective time, not the last tap. With no
        // logged-in account nothing is checked, and if two options share the account's value, both
        // are checked.
        boolean isSelect = userAccount != null && effectTimes.get(position).getAsset_password_effective_time() ==
                userAccount.getAsset_password_effective_time();
        coinHolder.checkIcon.setVisibility(isSelect ? View.VISIBLE : View.GONE);
        coinHolder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPosition(position);
            }
        });
    }

    private void selectPosition(int position) {
        // Redraws every row. The check icon moves only once the account's effective time changes,
        // because binding reads it from the account.
        notifyDataSetChanged();
        if (listener != null) {
            listener.onTimeClicked(effectTimes.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return effectTimes.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public interface OnTimeClickedListener {
        void onTimeClicked(AssetPasswordData data);
    }

}
