/*
 * Turns one side of an order book into a fixed number of RecyclerView rows, each showing a price,
 * a volume and a volume bar. updateDepth sorts the incoming levels from high to low price, merges
 * neighbouring levels with the same scaled price, cuts or pads the list to displayCount, records
 * the largest volume, and looks up the contract for display precision. It raises no change
 * notification, so the caller has to refresh the adapter. onBindViewHolder reads that shared state
 * to draw each row, and on a tap it sums volumes cumulatively and passes the sum to
 * OnBuySellContractClickedListener.
 */
package com.seldenix.common.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.seldenix.common.R;
import com.seldenix.common.helper.BTContract;
import com.seldenix.common.model.Contract;
import com.seldenix.common.model.ContractCalculate;
import com.seldenix.common.model.ContractOrder;
import com.seldenix.common.model.DepthData;
import com.seldenix.common.uilogic.SwapLogicGlobal;
import com.seldenix.common.utils.MathHelper;
import com.seldenix.common.utils.NumberUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BuySellContractAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private OnBuySellContractClickedListener clickListener;
    /**
     * Side selector: 1 keeps the highest-priced levels and draws green, 2 keeps the lowest-priced
     * levels, pads at the top and draws red. Any other value leaves depthList empty after
     * updateDepth.
     */
    private int depthMode = 1;
    /**
     * Used only to decide which levels merge in updateDepth.
     */
    private int priceScale = 8;
    private int volumeScale = 2;
    /**
     * Used for price display and for matching the user's orders; set from the contract as its
     * price decimals minus one.
     */
    private int priceDecimals = 8;
    /**
     * Largest volume among the kept rows, used as the denominator of each row's bar.
     */
    private double maxVolume = 0.0d;
    private int displayCount = 6;
    /**
     * The rows actually bound: already sorted, merged and cut to at most displayCount, with blank
     * price and volume on padding rows.
     */
    private List<DepthData> depthList = new ArrayList();
    private Contract contract;
    
    public BuySellContractAdapter(Context context, OnBuySellContractClickedListener onBuySellContractClickedListener) {
        this.context = context;
        this.clickListener = onBuySellContractClickedListener;
    }

    
    public void updateDepth(List<DepthData> depths, int depthMode, int priceScale, int displayCount, int contractId) {
        this.depthMode = depthMode;
        this.priceScale = priceScale;
        this.displayCount = displayCount;
        if (depths != null) {
            // Sorts the caller's list in place with the highest price first, because the second
            // argument is compared against the first.
            Collections.sort(depths, new Comparator<DepthData>() {
                @Override
                public int compare(DepthData depthData, DepthData depthData1) {
                    return Double.compare(MathHelper.toDouble(depthData1.getPrice(), 8), MathHelper.toDouble(depthData.getPrice(), 8));
                }
            });
            // Because the list is sorted, levels with equal scaled prices are neighbours, so each
            // one is either added to the last kept row's volume or starts a new row. New DepthData
            // copies are made so that summing volumes leaves the caller's objects unchanged. The
            // merged row keeps the first level's price.
            List<DepthData> tempList = new ArrayList();
            for (int i = 0; i < depths.size(); i++) {
                if (tempList.size() > 0) {
                    if (tempList.get(tempList.size() - 1).getScaledPrice(priceScale) == depths.get(i).getScaledPrice(priceScale)) {
                        tempList.get(tempList.size() - 1).setVol(MathHelper.add(tempList.get(tempList.size() - 1).getVol(), depths.get(i).getVol()));
                    } else {
                        DepthData temp = new DepthData();
                        temp.setVol(depths.get(i).getVol());
                        temp.setPrice(depths.get(i).getPrice());
                        tempList.add(temp);
                    }
                } else {
                    DepthData temp = new DepthData();
                    temp.setVol(depths.get(i).getVol());
                    temp.setPrice(depths.get(i).getPrice());
                    tempList.add(temp);
                }
            }
            // Mode 1 keeps the first displayCount rows, the highest prices. Mode 2 keeps the last
            // displayCount rows, so the lowest prices stay at the bottom edge.
            this.depthList.clear();
            if (this.depthMode == 1) {
                if (tempList.size() > displayCount) {
                    this.depthList.addAll(tempList.subList(0, displayCount));
                } else {
                    this.depthList.addAll(tempList);
                }
            } else if (this.depthMode == 2) {
                if (tempList.size() > displayCount) {
                    this.depthList.addAll(tempList.subList(tempList.size() - displayCount, tempList.size()));
                } else {
                    this.depthList.addAll(tempList);
                    // Blank rows are inserted at index 0 so that the real levels sit at the
                    // bottom. For example, 4 levels with displayCount 6 give 2 blank rows and then
                    // the 4 levels. onBindViewHolder hides these blank rows.
                    int padSize = displayCount - tempList.size();
                    for (int j = 0; j < padSize; j++) {
                        DepthData depthData = new DepthData();
                        depthData.setPrice("");
                        depthData.setVol("");
                        this.depthList.add(0, depthData);
                    }
                }
            }
            // Recomputed on every update from the kept rows only, skipping the blank padding rows.
            this.maxVolume = 0.0d;
            for (int i = 0; i < this.depthList.size(); i++) {
                if (!TextUtils.isEmpty(this.depthList.get(i).getVol()) && MathHelper.toDouble(this.depthList.get(i).getVol(), 8) > this.maxVolume) {
                    this.maxVolume = MathHelper.toDouble(this.depthList.get(i).getVol(), 8);
                }
            }
        }
        // This lookup runs even when depths is null; depthList then keeps its previous rows while
        // the mode and scales change. If no contract is found, volumeScale and priceDecimals keep
        // their last values.
        this.contract = SwapLogicGlobal.findContract(contractId);
        if (this.contract != null) {
            this.volumeScale = this.contract.getVolPrecision();
            this.priceDecimals = this.contract.getPriceDecimals() - 1;
        }
    }

    @Override
    public int getItemViewType(int i) {
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        BuySellContractHolder holder = (BuySellContractHolder) viewHolder;
        // A row is shown only when both price and volume are non-empty, which hides mode-2
        // padding. Hidden rows skip all text and listener setup.
        if (!TextUtils.isEmpty(this.depthList.get(position).getVol()) && !TextUtils.isEmpty(this.depthList.get(position).getPrice())) {
            holder.rootView.setVisibility(View.VISIBLE);
            DecimalFormat format = NumberUtil.getDecimalFormat(this.priceDecimals);
            double max_vol = this.maxVolume;
            final double vol = MathHelper.toDouble(this.depthList.get(position).getVol(), this.volumeScale);
            final double price = MathHelper.toDouble(this.depthList.get(position).getPrice(), this.priceDecimals);


            // The colour is reset to gray first because holders are reused. The loop turns it
            // yellow if any of the user's orders for this contract has the row's price at
            // priceDecimals.
            holder.volumeText.setTextColor(context.getResources().getColor(R.color.grayText));
            if(contract != null){
                List<ContractOrder> contractOrders = BTContract.getInstance().getContractOrders(contract.getContract_id());
                if(contractOrders != null){
                    for (int i = 0; i < contractOrders.size(); i++) {
                        ContractOrder contractOrder = contractOrders.get(i);
                        if(contractOrder != null) {
                            if(MathHelper.toDouble(contractOrder.getPrice(), priceDecimals) == price ){
                                holder.volumeText.setTextColor(context.getResources().getColor(R.color.colorYellowNormal));
                                break;
                            }else{
                                holder.volumeText.setTextColor(context.getResources().getColor(R.color.grayText));
                            }
                        }
                    }
                }
            }
            // The volume text comes from ContractCalculate using both volume and price, while the
            // bar uses the raw volume.
            holder.volumeText.setText(ContractCalculate.formatValue(contract, vol, price));
            holder.priceText.setText(format.format(price));
            // The bar value runs against the volume share: vol 5 with maxVolume 20 gives 100 - 25
            // = 75, and the row with the largest volume gets 0.
            holder.volumeBar.setProgress(100 - ((int) ((vol * 100.0d) / max_vol)));
            int progressColor = this.depthMode == 1 ? this.context.getResources().getColor(R.color.colorGreen) : this.context.getResources().getColor(R.color.colorRed);
            holder.priceText.setTextColor(progressColor);
            Drawable drawable = this.depthMode == 1 ? this.context.getResources().getDrawable(R.drawable.buy_progress) : this.context.getResources().getDrawable(R.drawable.sell_progress);
            holder.volumeBar.setProgressDrawable(drawable);
            // Mode 1 sums volumes from the top row through the tapped row, and mode 2 sums from
            // the tapped row to the last one. For volumes 1, 2 and 3 with a tap on row 1, the sum
            // is "3" in mode 1 and "5" in mode 2. In mode 2 the blank padding rows lie above every
            // shown row, so they are never summed.
            holder.priceText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (BuySellContractAdapter.this.clickListener != null) {
                        String sum = "0";
                        if (BuySellContractAdapter.this.depthMode == 1) {
                            for (int i = 0; i <= position; i++) {
                                sum = MathHelper.add(sum, BuySellContractAdapter.this.depthList.get(i).getVol());
                            }
                            BuySellContractAdapter.this.clickListener.onPriceClicked(BuySellContractAdapter.this.depthList.get(position), sum, BuySellContractAdapter.this.depthMode);
                            return;
                        }
                        for (int i = position; i < BuySellContractAdapter.this.depthList.size(); i++) {
                            sum = MathHelper.add(sum, BuySellContractAdapter.this.depthList.get(i).getVol());
                        }
                        BuySellContractAdapter.this.clickListener.onPriceClicked(BuySellContractAdapter.this.depthList.get(position), sum, BuySellContractAdapter.this.depthMode);
                    }
                }
            });
            // Same cumulative sum as the price tap, delivered through onVolumeClicked instead.
            holder.volumeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (BuySellContractAdapter.this.clickListener != null) {
                        String sum = "0";
                        if (BuySellContractAdapter.this.depthMode == 1) {
                            for (int i = 0; i <= position; i++) {
                                sum = MathHelper.add(sum, BuySellContractAdapter.this.depthList.get(i).getVol());
                            }
                            BuySellContractAdapter.this.clickListener.onVolumeClicked(BuySellContractAdapter.this.depthList.get(position), sum, BuySellContractAdapter.this.depthMode);
                            return;
                        }
                        for (int i = position; i < BuySellContractAdapter.this.depthList.size(); i++) {
                            sum = MathHelper.add(sum, BuySellContractAdapter.this.depthList.get(i).getVol());
                        }
                        BuySellContractAdapter.this.clickListener.onVolumeClicked(BuySellContractAdapter.this.depthList.get(position), sum, BuySellContractAdapter.this.depthMode);
                    }
                }
            });
            return;
        }
        holder.rootView.setVisibility(View.GONE);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new BuySellContractHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_buy_sell_contract, viewGroup, false), viewType);
    }

    @Override
    public int getItemCount() {
        return Math.min(this.depthList.size(), this.displayCount);
    }

    @Override
    public long getItemId(int i) {
        // The position is used as the id, so ids follow row slots rather than price levels.
        return (long) i;
    }

    public static class BuySellContractHolder extends RecyclerView.ViewHolder {
        View rootView;
        ProgressBar volumeBar;
        TextView volumeText;
        TextView priceText;

        /**
         * The view type argument is not used; all rows share one layout.
         */
        public BuySellContractHolder(@NonNull View view, int i) {
            super(view);
            this.rootView = view;
            this.volumeBar = (ProgressBar) view.findViewById(R.id.pb_volume);
            this.volumeText = (TextView) view.findViewById(R.id.tv_volume);
            this.priceText = (TextView) view.findViewById(R.id.tv_price);
        }
    }

    /**
     * Each callback receives the tapped row, the cumulative volume string built in
     * onBindViewHolder, and the depth mode as the int.
     */
    public interface OnBuySellContractClickedListener {
        void onPriceClicked(DepthData depthData, String vol, int i);

        void onVolumeClicked(DepthData depthData, String vol, int i);
    }
}
