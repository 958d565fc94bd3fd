/*
 * Lists coins for the user to pick one, marking the current choice with a check icon. updateCoins
 * first narrows the input with AssetUtils.filterByType, then keeps every coin or only those
 * passing one of two eligibility checks, and records the selected name. A row tap makes that coin
 * the selection, redraws all rows and reports the coin to the listener. Icons are loaded with
 * Glide from each coin's small-image path.
 */
package com.mellenia.oem.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mellenia.oem.R;
import com.mellenia.oem.helper.AssetUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.seldenix.common.helper.LogHelper;
import com.seldenix.common.model.SpotCoin;

import java.util.ArrayList;
import java.util.List;

public class SelectCoinAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnCoinClickedListener {
        void onCoinClicked(SpotCoin coin);
    }

    private OnCoinClickedListener listener;
    private List<SpotCoin> coins = new ArrayList<>();
    private int filterType = 1;
    private String selectedCoin;
    private Context context;

    public SelectCoinAdapter(Context context, OnCoinClickedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return coins.size();
    }

    /**
     * A null list returns early and leaves rows, filter and selection as they were. Otherwise the
     * rows are rebuilt: selectAll 1 bypasses the type checks, filterType 1 or 2 picks the matching
     * eligibility check, and any other filterType with selectAll not 1 yields no rows. The caller
     * must notify the adapter to redraw.
     */
    public void updateCoins(List<SpotCoin> coins, String lastestCoin, int filterType, int selectAll) {
        if (coins == null) {
            return;
        }
        // Filtering by type 0 happens before the per-coin checks, so only coins it returns are
        // considered below.
        List<SpotCoin> coinList = AssetUtils.instance.filterByType(coins, 0);
        this.coins.clear();

        for (int i = 0; i < coinList.size(); i++) {
            SpotCoin coin = coinList.get(i);
            if (coin == null) {
                continue;
            }
            if (selectAll == 1) {
                this.coins.add(coin);
            } else if (filterType == 1 && AssetUtils.instance.isFlagOneEligible(coin)) {
                this.coins.add(coin);
            } else if (filterType == 2 && AssetUtils.instance.isFlagTwoEligible(coin)) {
                this.coins.add(coin);
            }
        }

        this.filterType = filterType;
        this.selectedCoin = lastestCoin;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_coin, parent, false);
        return new SelectCoinViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        SelectCoinViewHolder viewHolder = (SelectCoinViewHolder) holder;
        viewHolder.coinName.setText(coins.get(position).getName());
        if (viewHolder.coinIcon != null) {
            RequestOptions options = new RequestOptions();
            LogHelper.log("onBindViewHolder=" + coins.get(position).getSmall());
            // The stored path has no scheme, so "https:" is prepended; a path starting with "//"
            // becomes a full https address.
            Glide.with(context).load("https:" + coins.get(position).getSmall()).apply(options).into(viewHolder.coinIcon);
        }
        // Selection is matched by name, so every row with the selected name shows the check.
        if (coins.get(position).getName().equals(selectedCoin)) {
            viewHolder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.checkIcon.setVisibility(View.GONE);
        }
        // The handler uses the position given at bind time.
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCoin(position);
            }
        });
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses view type 1, which is passed on to the holder.
        return 1;
    }

    /**
     * Sets the selection before redrawing so the check moves to the new coin, then reports the
     * coin; with no listener only the check moves.
     */
    private void selectCoin(int position) {
        selectedCoin = coins.get(position).getName();
        notifyDataSetChanged();
        if (listener != null) {
            listener.onCoinClicked(coins.get(position));
        }
    }

    public static class SelectCoinViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView coinIcon;
        ImageView checkIcon;
        TextView coinName;

        public SelectCoinViewHolder(@NonNull View itemView, int viewType) {
            super(itemView);
            // The whole item view is the click target.
            this.rootView = itemView;
            this.coinIcon = (ImageView) itemView.findViewById(R.id.iv_coin_icon);
            this.checkIcon = (ImageView) itemView.findViewById(R.id.iv_check);
            this.coinName = (TextView) itemView.findViewById(R.id.tv_coin_name);
        }
    }
}
