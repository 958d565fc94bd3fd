/*
 * Displays a selectable list of KYC area entries by their long name, marking with a check icon the
 * row whose long name equals the selected name. updateAreas swaps in a new list and selection,
 * binding reads both, and tapping a row passes its AreaKYC to the listener supplied at
 * construction. Rows reuse the item_area layout also used by the plain area list.
 */
package com.mellenia.oem.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mellenia.oem.R;
import com.mellenia.oem.data.AreaKYC;
import com.seldenix.common.helper.LanguageHelper;

import java.util.ArrayList;
import java.util.List;

public class AreaKYCAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<AreaKYC> areas = new ArrayList<>();
    private OnAreaClickedListener listener;
    /**
     * Matched against getLong_name with TextUtils.equals, where two nulls count as a match.
     */
    private String selectedName;

    public AreaKYCAdapter(Context context, OnAreaClickedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Null input is ignored entirely, keeping the previous rows and selection. Items are copied
     * into the internal list and no change notification is sent, so the caller has to refresh the
     * view.
     */
    public void updateAreas(List<AreaKYC> areas, String selectedName) {
        if (areas == null) {
            return;
        }

        this.areas.clear();
        this.areas.addAll(areas);

        this.selectedName = selectedName;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        MyAccountViewHolder avh = (MyAccountViewHolder) viewHolder;
        // Both branches show the long name, so the language check does not change the text.
        if (LanguageHelper.INSTANCE.isChinese(context)) {
            avh.nameView.setText(areas.get(position).getLong_name());
        } else {
            avh.nameView.setText(areas.get(position).getLong_name());
        }

        boolean isSelected = TextUtils.equals(areas.get(position).getLong_name(), selectedName);
        if (isSelected) {
            avh.checkIcon.setVisibility(View.VISIBLE);
        } else {
            avh.checkIcon.setVisibility(View.GONE);
        }

        // The tap reports the element at the position captured during binding, read from the
        // current list at tap time; nothing happens without a listener.
        avh.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onAreaClicked(areas.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return areas.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_area, parent, false);
        MyAccountViewHolder vh = new MyAccountViewHolder(view, viewType);
        return vh;
    }

    @Override
    public int getItemViewType(int position) {
        // One row type only, passed on to the holder constructor.
        return 1;
    }

    public interface OnAreaClickedListener {
        void onAreaClicked(AreaKYC area);
    }

    /**
     * Looks up the row's views once after inflation so binding can reuse them.
     */
    public static class MyAccountViewHolder extends RecyclerView.ViewHolder {
        View root;
        TextView nameView;
        TextView codeView;
        ImageView checkIcon;

        public MyAccountViewHolder(View view, int viewType) {
            super(view);

            root = view;
            nameView = view.findViewById(R.id.tv_area);
            codeView = view.findViewById(R.id.tv_code);
            checkIcon = view.findViewById(R.id.iv_check);
        }
    }
}
