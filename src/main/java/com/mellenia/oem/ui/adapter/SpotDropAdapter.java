/*
 * Binds spot tickers into a compact row of pair name, last price and percent change. A tapped
 * row's stock code goes to the owner's OnSpotDropClickedListener. setTickers replaces the list
 * without notifying the RecyclerView. Each bind reads the pair's Stock from LogicGlobal for the
 * price scale and the coins' USD prices from LogicGlobal.globalData. Price and change turn green
 * at zero or above and red below.
 */
package com.mellenia.oem.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mellenia.oem.R;
import com.mellenia.oem.uilogic.LogicGlobal;
import com.mellenia.oem.utils.ListRemoveUtils;
import com.seldenix.common.model.SpotTicker;
import com.seldenix.common.model.Stock;
import com.seldenix.common.utils.MathHelper;
import com.seldenix.common.utils.NumberUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class SpotDropAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Replaced as a whole by setTickers; positions from binds and taps index into the current
     * list.
     */
    private List<SpotTicker> tickers = new ArrayList<>();
    private OnSpotDropClickedListener listener;
    /**
     * Must be non-null, because binds read colours from it and, unlike SpotAdapter, there is no
     * fallback to an application context.
     */
    private Context context;

    private int mode = 0;

    public SpotDropAdapter(Context context, OnSpotDropClickedListener listener) {
        super();
        this.context = context;
        this.listener = listener;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both view types inflate the same item_spot_drop layout.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_spot_drop, parent, false);
        return new SpotViewHolder(v, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SpotViewHolder viewHolder = (SpotViewHolder) holder;
        // With no Stock for the pair, the price is rounded to 6 places but formatted with scale 0.
        Stock stock = LogicGlobal.getStockByCode(tickers.get(position).getStockCode());
        DecimalFormat df = stock == null ? NumberUtil.getDecimalFormat(0) : NumberUtil.getDecimalFormat(stock.getVolScale());
        DecimalFormat df2 = stock == null ? NumberUtil.getDecimalFormat(0) : NumberUtil.getDecimalFormat(stock.getPriceScale());
        DecimalFormat df3 = NumberUtil.getDecimalFormat(2);

        //coin name
        String name = tickers.get(position).getStockCode();
        // The raw code is shown as is, for example "BTC/USDT", with no spacing or spans.
        viewHolder.tvName.setText(name);

        //current
        double chg = Double.parseDouble(tickers.get(position).getRise_fall_rate()) * 100;
        // The rate arrives as a fraction string: "-0.045" becomes -4.5, which renders as "-4.50%"
        // in red.
        chg = MathHelper.round(chg, 2);
        double current = MathHelper.round(tickers.get(position).getLast_price(),
                stock == null ? 6 : stock.getPriceScale());

        // Codes must contain a slash, since coins[1] is read below.
        String[] coins = tickers.get(position).getStockCode().split("/");
        double usdCurrent1 = MathHelper.round(LogicGlobal.globalData.getCoin_price_usd(coins[0]), 6);
        double cnyCurrent1 = usdCurrent1 * LogicGlobal.primaryRate;

        double usdCurrent2 = MathHelper.round(LogicGlobal.globalData.getCoin_price_usd(coins[1]), 6);
        double cnyCurrent2 = usdCurrent2 * LogicGlobal.primaryRate;

        double usdCurrent = 0;
        double cnyCurrent = 0;

        // The quote coin's USD price times the last price gives the fiat value; a quote price of 0
        // falls back to the base coin's own USD price.
        if (usdCurrent2 != 0){
            usdCurrent = MathHelper.multiply(usdCurrent2, current);
            cnyCurrent = MathHelper.multiply(cnyCurrent2, current);
        }else {
            usdCurrent = usdCurrent1;
            cnyCurrent = cnyCurrent1;
        }

        usdCurrent = MathHelper.round(usdCurrent, 2);
        cnyCurrent = MathHelper.round(cnyCurrent, 2);
        String strUsdCurrent = "$" + df3.format(usdCurrent);
        String strCnyCurrent = "\uffe5" + df3.format(cnyCurrent);


        viewHolder.tvPrice.setText(df2.format(current));
        // Price and change share one colour rule, and a change of exactly 0 counts as rising.
        viewHolder.tvPrice.setTextColor(chg >= 0 ?
                context.getResources().getColor(R.color.colorGreen)
                : context.getResources().getColor(R.color.colorRed));

        viewHolder.tvChg.setTextColor(chg >= 0 ?
                context.getResources().getColor(R.color.colorGreen)
                : context.getResources().getColor(R.color.colorRed));
        viewHolder.tvChg.setText((chg >= 0 ? "+" : "") + df3.format(chg) + "%");


        // Name, change and row background all report the same code; each listener reads the ticker
        // at the position captured at bind time from the list held when the tap happens.
        viewHolder.tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDropDetail(tickers.get(position).getStockCode());
            }
        });

        viewHolder.tvChg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDropDetail(tickers.get(position).getStockCode());
            }
        });


        viewHolder.rlContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDropDetail(tickers.get(position).getStockCode());
            }
        });
    }


    public SpotTicker getItem(int position){
        return tickers.get(position);
    }

    public void setTickers(List<SpotTicker> tickers){
        // Keeps the list that ListRemoveUtils.removeTickers returns for these two fixed codes; the
        // caller must notify the adapter afterwards.
        this.tickers = ListRemoveUtils.getInstance().removeTickers(tickers, "JBC/USDT", "LSQ/USDT");

    }




    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they shift when the list changes order.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Row 0 is type 0 and the rest type 1, and both use the same holder.
        return position == 0 ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        return tickers.size();
    }

    /**
     * With a null listener the tap is dropped; otherwise the code is passed straight through.
     */
    private void openDropDetail(String stockCode){
        if (listener != null){
            listener.onSpotDropClicked(stockCode);
        }
    }

    public static class SpotViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout rlContent;
        TextView tvName;
        TextView tvPrice;
        TextView tvChg;

        public SpotViewHolder(View itemView, int viewType) {
            super(itemView);

            rlContent = itemView.findViewById(R.id.rl_content);
            tvName = itemView.findViewById(R.id.tv_name);
            tvPrice = itemView.findViewById(R.id.tv_price);
            tvChg = itemView.findViewById(R.id.tv_chg);

        }
    }

    /**
     * Receives the stock code of the tapped row.
     */
    public interface OnSpotDropClickedListener{
        void onSpotDropClicked(String stockCode);
    }
}
