/*
 * Holds the ask and bid depth levels and shows them side by side: row i pairs the i-th bid with
 * the i-th ask, so the row count is the length of the longer side. updateData takes one of two
 * paths. With a positive contractId it copies the lists as given and takes scales from the
 * contract. Otherwise it sorts asks ascending and bids descending, merges levels whose price
 * matches at 8 decimals by adding their volumes, and takes scales from the stock found by symbol.
 * Both paths recompute each side's largest volume, which onBindViewHolder uses to size the row
 * progress bars.
 */
package com.seldenix.common.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seldenix.common.R;
import com.seldenix.common.model.Contract;
import com.seldenix.common.model.ContractCalculate;
import com.seldenix.common.model.DepthData;
import com.seldenix.common.model.Stock;
import com.seldenix.common.uilogic.LogicContractSetting;
import com.seldenix.common.uilogic.SwapLogicGlobal;
import com.seldenix.common.utils.MathHelper;
import com.seldenix.common.utils.NumberUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 买卖盘
 */
public class OrderBookAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private int selectedPosition = 0;
    private Context context;
    /**
     * Zero means no contract. It is assigned only when a positive id arrives, so a later call with
     * 0 keeps the earlier contract and its column labels.
     */
    private int contractId = 0;

    /**
     * These defaults apply until updateData finds a matching stock or contract.
     */
    private int priceScale = 8;
    private int volumeScale = 2;

    /**
     * These hold the largest parsed volume on each side, reset and rescanned on every update. Each
     * row's bar is that row's volume as a share of this value.
     */
    private double maxBidVolume = 0;
    private double maxAskVolume = 0;

    // 卖
    private List<DepthData> askList = new ArrayList<>();

    // 买
    private List<DepthData> bidList = new ArrayList<>();

    /**
     * onBindViewHolder splits this on "/" and uses the part before it for the amount labels and
     * the part after it for the price label.
     */
    private String symbol;

    public OrderBookAdapter(Context context) {
        this.context = context;
    }

    public void updateData(List<DepthData> askList, List<DepthData> bidList, String symbol, int contractId) {
        // An empty symbol keeps the previous symbol and scales.
        if (!TextUtils.isEmpty(symbol)) {
            this.symbol = symbol;

            Stock stock = SwapLogicGlobal.findStockBySymbol(symbol);
            if (stock != null) {
                priceScale = stock.getPriceScale();
                volumeScale = stock.getVolScale();
            }
        }

        if (contractId > 0) {
            this.contractId = contractId;

            Contract contract = SwapLogicGlobal.findContract(contractId);
            if (contract != null) {
                // The contract's price decimals minus one sets the display scale, so 5 price
                // decimals gives 4 shown places; this overrides any scale taken from the stock
                // above.
                priceScale = contract.getPriceDecimals() - 1;
                volumeScale = contract.getVolPrecision();
            }
            // Contract depth is stored as received, with no sorting or merging. A null list leaves
            // that side's stored data unchanged.
            if (askList != null) {
                this.askList.clear();
                this.askList.addAll(askList);

                // Entries with an empty vol are skipped. If every entry is empty, or the list is
                // empty, the maximum stays 0.
                maxAskVolume = 0;
                for (int i = 0; i < this.askList.size(); i++) {
                    if (!TextUtils.isEmpty(this.askList.get(i).getVol())) {
                        if (MathHelper.toDouble(this.askList.get(i).getVol()) > maxAskVolume) {
                            maxAskVolume = MathHelper.toDouble(this.askList.get(i).getVol());
                        }
                    }
                }
            }

            if (bidList != null) {
                this.bidList.clear();
                this.bidList.addAll(bidList);

                maxBidVolume = 0;
                for (int i = 0; i < this.bidList.size(); i++) {
                    if (!TextUtils.isEmpty(this.bidList.get(i).getVol())) {
                        if (MathHelper.toDouble(this.bidList.get(i).getVol()) > maxBidVolume) {
                            maxBidVolume = MathHelper.toDouble(this.bidList.get(i).getVol());
                        }
                    }
                }
            }

            // Returning here keeps contract depth out of the spot sort and merge below.
            return;
        }

        // 卖单 价格从低到高 梯度排序
        if (askList != null) {
            // Collections.sort reorders the caller's own list in place.
            Collections.sort(askList, new Comparator<DepthData>() {
                @Override
                public int compare(DepthData o1, DepthData o2) {
                    return Double.compare(MathHelper.toDouble(o1.getPrice(), 8), MathHelper.toDouble(o2.getPrice(), 8));
                }
            });
            // 合并
            List<DepthData> mergeAskList = new ArrayList<>();

            // After sorting, equal prices are adjacent, so comparing each level with only the last
            // merged entry is enough. Example: (1.5, 2), (1.5, 3), (1.6, 1) merges to (1.5, 5),
            // (1.6, 1). New DepthData objects are created, so adding to a merged volume never
            // changes the caller's entries.
            for (int i = 0; i < askList.size(); i++) {
                if (mergeAskList.size() > 0) {
                    if (mergeAskList.get(mergeAskList.size() - 1).getScaledPrice(8) == askList.get(i).getScaledPrice(8)) {
                        String volume = MathHelper.add(mergeAskList.get(mergeAskList.size() - 1).getVol(), askList.get(i).getVol());
                        mergeAskList.get(mergeAskList.size() - 1).setVol(volume);
                    } else {
                        DepthData depthData = new DepthData();
                        depthData.setVol(askList.get(i).getVol());
                        depthData.setPrice(askList.get(i).getPrice());

                        mergeAskList.add(depthData);
                    }
                } else {
                    DepthData depthData = new DepthData();
                    depthData.setVol(askList.get(i).getVol());
                    depthData.setPrice(askList.get(i).getPrice());

                    mergeAskList.add(depthData);
                }
            }

            // The stored asks are replaced only after the whole merge is built.
            this.askList.clear();
            this.askList.addAll(mergeAskList);

            maxAskVolume = 0;
            for (int i = 0; i < this.askList.size(); i++) {
                if (!TextUtils.isEmpty(this.askList.get(i).getVol())) {
                    if (MathHelper.toDouble(this.askList.get(i).getVol()) > maxAskVolume) {
                        maxAskVolume = MathHelper.toDouble(this.askList.get(i).getVol());
                    }
                }
            }
        }

        // 买单 价格从高到低 梯度排序
        if (bidList != null) {
            // Swapping o1 and o2 in the comparison sorts bids from the highest price to the
            // lowest.
            Collections.sort(bidList, new Comparator<DepthData>() {
                @Override
                public int compare(DepthData o1, DepthData o2) {
                    return Double.compare(MathHelper.toDouble(o2.getPrice(), 8), MathHelper.toDouble(o1.getPrice(), 8));
                }
            });

            // 合并
            List<DepthData> mergeBidList = new ArrayList<>();

            // Bids merge the same way as asks: equal adjacent prices add their volumes into one
            // new entry.
            for (int i = 0; i < bidList.size(); i++) {
                if (mergeBidList.size() > 0) {
                    if (mergeBidList.get(mergeBidList.size() - 1).getScaledPrice(8) == bidList.get(i).getScaledPrice(8)) {
                        String volume = MathHelper.add(mergeBidList.get(mergeBidList.size() - 1).getVol(), bidList.get(i).getVol());
                        mergeBidList.get(mergeBidList.size() - 1).setVol(volume);
                    } else {
                        DepthData depthData = new DepthData();
                        depthData.setVol(bidList.get(i).getVol());
                        depthData.setPrice(bidList.get(i).getPrice());

                        mergeBidList.add(depthData);
                    }
                } else {
                    DepthData depthData = new DepthData();
                    depthData.setVol(bidList.get(i).getVol());
                    depthData.setPrice(bidList.get(i).getPrice());

                    mergeBidList.add(depthData);
                }
            }

            this.bidList.clear();
            this.bidList.addAll(mergeBidList);

            maxBidVolume = 0;
            for (int i = 0; i < this.bidList.size(); i++) {
                if (!TextUtils.isEmpty(this.bidList.get(i).getVol())) {
                    if (MathHelper.toDouble(this.bidList.get(i).getVol()) > maxBidVolume) {
                        maxBidVolume = MathHelper.toDouble(this.bidList.get(i).getVol());
                    }
                }
            }
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        OrderBookViewHolder orderBookHolder = (OrderBookViewHolder) holder;
        // The formats are rebuilt on each bind from the current scales, so a scale change in
        // updateData takes effect on the next bind.
        DecimalFormat volumeFormat = NumberUtil.getDecimalFormat(volumeScale);
        DecimalFormat priceFormat = NumberUtil.getDecimalFormat(priceScale);

        // Only the first row shows the header. This must be set on every bind because holders are
        // recycled.
        orderBookHolder.titleLayout.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        // A symbol without "/" gives a one-element array here.
        if (!TextUtils.isEmpty(symbol)) {
            String[] s = symbol.split("/");

            orderBookHolder.buyVolumeLabel.setText(context.getString(R.string.str_amount) + "(" + s[0] + ")");
            orderBookHolder.sellVolumeLabel.setText(context.getString(R.string.str_amount) + "(" + s[0] + ")");
            orderBookHolder.priceLabel.setText(context.getString(R.string.str_price) + "(" + s[1] + ")");
        }

        // For contracts these labels replace the symbol labels. A contract unit setting of 0 shows
        // the contracts unit string; any other value shows the contract's base coin.
        if (contractId > 0) {
            Contract contract = SwapLogicGlobal.findContract(contractId);
            if (contract != null) {
                int unit = LogicContractSetting.getContractUnit(context);

                orderBookHolder.buyVolumeLabel.setText(context.getString(R.string.str_amount) + "(" +
                        (unit == 0 ? context.getString(R.string.str_contracts_unit) : contract.getBaseCoin())
                        + ")");
                orderBookHolder.sellVolumeLabel.setText(context.getString(R.string.str_amount) + "(" +
                        (unit == 0 ? context.getString(R.string.str_contracts_unit) : contract.getBaseCoin())
                        + ")");
                orderBookHolder.priceLabel.setText(context.getString(R.string.str_price) + "(" + contract.getQuoteCoin() + ")");
            }
        }

        // When one side is longer, the shorter side's extra rows show "--" with no index.
        if (bidList.size() > position) {
            double bidVolume = MathHelper.toDouble(bidList.get(position).getVol(), volumeScale);
            double bidPrice = MathHelper.toDouble(bidList.get(position).getPrice(), priceScale);

            orderBookHolder.bidVolume.setText(volumeFormat.format(bidVolume));
            orderBookHolder.bidPrice.setText(priceFormat.format(bidPrice));
            orderBookHolder.bidNum.setText((position + 1) + "");
            // The bid bar runs inverted compared with the ask bar. A volume of 25 against a
            // maximum of 100 gives 75 here and 25 on the ask side, and empty rows use 100 for bids
            // and 0 for asks to match.
            orderBookHolder.bidProgress.setProgress(100 - (int) (bidVolume * 100 / maxBidVolume));
            if (contractId > 0) {
                Contract contract = SwapLogicGlobal.findContract(contractId);
                if (contract != null) {
                    // For contracts, the plain volume text set above is replaced by
                    // ContractCalculate.formatValue, which also takes the price.
                    orderBookHolder.bidVolume.setText(ContractCalculate.formatValue(contract, bidVolume, bidPrice));
                }
            }
        } else {
            orderBookHolder.bidVolume.setText("--");
            orderBookHolder.bidPrice.setText("--");

            orderBookHolder.bidNum.setText("");
            orderBookHolder.bidProgress.setProgress(100);
        }

        if (askList.size() > position) {
            double askVolume = MathHelper.toDouble(askList.get(position).getVol(), volumeScale);
            double askPrice = MathHelper.toDouble(askList.get(position).getPrice(), priceScale);

            orderBookHolder.askVolume.setText(volumeFormat.format(askVolume));
            orderBookHolder.askPrice.setText(priceFormat.format(askPrice));
            orderBookHolder.askNum.setText((position + 1) + "");
            orderBookHolder.askProgress.setProgress((int) (askVolume * 100 / maxAskVolume));
            if (contractId > 0) {
                Contract contract = SwapLogicGlobal.findContract(contractId);
                if (contract != null) {
                    orderBookHolder.askVolume.setText(ContractCalculate.formatValue(contract, askVolume, askPrice));
                }
            }
        } else {
            orderBookHolder.askVolume.setText("--");
            orderBookHolder.askPrice.setText("--");
            orderBookHolder.askNum.setText("");
            orderBookHolder.askProgress.setProgress(0);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_book, parent, false);
        return new OrderBookViewHolder(view, viewType);
    }

    @Override
    public int getItemCount() {
        // The row count is the longer side, so every level of both sides gets a row.
        return Math.max(askList.size(), bidList.size());
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, not depth levels.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The header row uses its own view type, 0, so its holders are pooled apart from body
        // rows.
        return position == 0 ? 0 : 1;
    }

    public static class OrderBookViewHolder extends RecyclerView.ViewHolder {
        TextView buyVolumeLabel;
        TextView sellVolumeLabel;
        TextView priceLabel;

        LinearLayout titleLayout;
        LinearLayout contentLayout;

        ProgressBar bidProgress;
        TextView bidNum;
        TextView bidVolume;
        TextView bidPrice;

        ProgressBar askProgress;
        TextView askNum;
        TextView askVolume;
        TextView askPrice;


        public OrderBookViewHolder(View itemView, int viewType) {
            super(itemView);

            buyVolumeLabel = itemView.findViewById(R.id.tv_buy_volume);
            sellVolumeLabel = itemView.findViewById(R.id.tv_sell_volume);
            priceLabel = itemView.findViewById(R.id.tv_price);
            titleLayout = itemView.findViewById(R.id.ll_title);
            contentLayout = itemView.findViewById(R.id.ll_content);
            bidProgress = itemView.findViewById(R.id.pb_bid_volume);
            bidNum = itemView.findViewById(R.id.tv_bid_num);
            bidVolume = itemView.findViewById(R.id.tv_bid_volume);
            bidPrice = itemView.findViewById(R.id.tv_bid_price);
            askProgress = itemView.findViewById(R.id.pb_ask_volume);
            askNum = itemView.findViewById(R.id.tv_ask_num);
            askVolume = itemView.findViewById(R.id.tv_ask_volume);
            askPrice = itemView.findViewById(R.id.tv_ask_price);
        }
    }
}
