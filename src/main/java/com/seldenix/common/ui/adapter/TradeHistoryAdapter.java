/*
 * Binds SDStockTrade records to item_trade_history rows showing time, price, amount and, for spot
 * trades, a buy or sell direction. Each bind takes one of two paths. The contract path applies
 * when the stock code is empty and gets its scales and coins from a contract. The spot path splits
 * the stock code on "/" for its labels and takes scales from the matching stock. A way of 1 shows
 * green and buy; any other value shows red and sell. Creation times arrive as UTC ISO strings, and
 * formatTime converts them to local HH:mm:ss.
 */
package com.seldenix.common.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seldenix.common.R;
import com.seldenix.common.model.Contract;
import com.seldenix.common.model.ContractCalculate;
import com.seldenix.common.model.SDStockTrade;
import com.seldenix.common.model.Stock;
import com.seldenix.common.uilogic.LogicContractSetting;
import com.seldenix.common.uilogic.SwapLogicGlobal;
import com.seldenix.common.utils.MathHelper;
import com.seldenix.common.utils.NumberUtil;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * 成交历史
 */
public class TradeHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private int selectedPosition = 0;
    private Context context;
    private List<SDStockTrade> trades = new ArrayList<>();
    /**
     * The quoted 'Z' matches the letter as plain text, not as a zone. The constructor therefore
     * pins this format to GMT so parsed times are read as UTC.
     */
    private SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
    /**
     * This format has no zone set, so parsed UTC instants are shown in the device's default zone.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

    public TradeHistoryAdapter(Context context) {
        this.context = context;

        isoFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    /**
     * Keeps the caller's list reference, with no copy and no adapter notification; a refresh must
     * be requested separately.
     */
    public void setTrades(List<SDStockTrade> trades) {
        this.trades = trades;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TradeHistoryViewHolder tradeHistoryViewHolder = (TradeHistoryViewHolder) holder;
        // A null context passed to the constructor is replaced here by the row view's context
        // before any string or color lookup.
        if (context == null) {
            context = holder.itemView.getContext();
        }

        // Zero scales and their formats are what the spot path uses if no stock matches the code.
        int priceScale = 0;
        int volumeScale = 0;

        DecimalFormat volumeFormat = NumberUtil.getDecimalFormat(volumeScale);
        DecimalFormat priceFormat = NumberUtil.getDecimalFormat(priceScale);

        // An empty stock code marks a contract trade, looked up by getTradeCount(); otherwise the
        // code is a spot symbol. If the contract is not found, this branch clears the row.
        if (TextUtils.isEmpty(trades.get(position).getStockCode())) {
            Contract contract = SwapLogicGlobal.findContract(trades.get(position).getTradeCount());

            if (contract != null) {
                int unit = LogicContractSetting.getContractUnit(context);
                tradeHistoryViewHolder.volumeLabel.setText(context.getString(R.string.str_amount) + "(" +
                        (unit == 0 ? context.getString(R.string.str_contracts_unit) : contract.getBaseCoin()) + ")");

                tradeHistoryViewHolder.priceLabel.setText(context.getString(R.string.str_price) + "(" + contract.getQuoteCoin() + ")");

                // The contract's price decimals minus one sets the display scale, so 5 decimals
                // shows 4 places.
                DecimalFormat decimalFormat = NumberUtil.getDecimalFormat(contract.getPriceDecimals() - 1);

                int way = trades.get(position).getWay();
                // Price and volume are both parsed at 8 decimals whatever the display scale; the
                // format then rounds them for display.
                double price = MathHelper.toDouble(trades.get(position).getDealPrice(), 8);
                double volume = MathHelper.toDouble(trades.get(position).getDealVolume(), 8);

                // Contract rows hide the direction column; in these rows only the price color
                // shows the side.
                tradeHistoryViewHolder.directionLabel.setVisibility(View.GONE);
                tradeHistoryViewHolder.directionValue.setVisibility(View.GONE);

                tradeHistoryViewHolder.priceValue.setTextColor(way == 1 ? context.getResources().getColor(R.color.colorGreen) : context.getResources().getColor(R.color.colorRed));
                tradeHistoryViewHolder.priceValue.setText(decimalFormat.format(price));
                // The volume text comes from ContractCalculate.formatValue with both volume and
                // price, so it follows the contract rather than the volume scale.
                tradeHistoryViewHolder.volumeValue.setText(ContractCalculate.formatValue(contract, volume, price));
            } else {
                // An unknown contract leaves plain labels and empty values, so a recycled holder
                // does not keep an earlier row's numbers.
                tradeHistoryViewHolder.priceLabel.setText(context.getString(R.string.str_price));
                tradeHistoryViewHolder.volumeLabel.setText(context.getString(R.string.str_amount));
                tradeHistoryViewHolder.directionLabel.setVisibility(View.GONE);
                tradeHistoryViewHolder.directionValue.setVisibility(View.GONE);
                tradeHistoryViewHolder.priceValue.setText("");
                tradeHistoryViewHolder.volumeValue.setText("");
            }
        } else {
            // If the stock is not found, the zero-scale formats above stay in use.
            Stock stock = SwapLogicGlobal.findStockBySymbol(trades.get(position).getStockCode());
            if (stock != null) {
                priceScale = stock.getPriceScale();
                volumeScale = stock.getVolScale();

                volumeFormat = NumberUtil.getDecimalFormat(volumeScale);
                priceFormat = NumberUtil.getDecimalFormat(priceScale);
            }

            // The stock code needs a "/" here, because s[1] is read for the price label.
            String[] s = trades.get(position).getStockCode().split("/");

            tradeHistoryViewHolder.priceLabel.setText(context.getString(R.string.str_price) + "(" + s[1] + ")");
            tradeHistoryViewHolder.volumeLabel.setText(context.getString(R.string.str_amount) + "(" + s[0] + ")");

            int way = trades.get(position).getWay();
            double price = MathHelper.toDouble(trades.get(position).getDealPrice(), 8);
            double volume = MathHelper.toDouble(trades.get(position).getDealVolume(), 8);

            // The direction views must be made visible again here, because a recycled holder may
            // come from a contract row that hid them.
            tradeHistoryViewHolder.directionLabel.setVisibility(View.VISIBLE);
            tradeHistoryViewHolder.directionValue.setVisibility(View.VISIBLE);
            tradeHistoryViewHolder.directionValue.setTextColor(context.getResources().getColor(way == 1 ? R.color.colorGreen : R.color.colorRed));
            tradeHistoryViewHolder.directionValue.setText(way == 1 ? context.getString(R.string.str_buy) : context.getString(R.string.str_sell));
            tradeHistoryViewHolder.priceValue.setTextColor(way == 1 ? context.getResources().getColor(R.color.colorGreen) : context.getResources().getColor(R.color.colorRed));
            tradeHistoryViewHolder.priceValue.setText(priceFormat.format(price));
            tradeHistoryViewHolder.volumeValue.setText(volumeFormat.format(volume));
        }

        // Only the first row shows the header, and visibility is reset on every bind for recycled
        // holders.
        tradeHistoryViewHolder.titleLayout.setVisibility(position == 0 ? View.VISIBLE : View.GONE);

        tradeHistoryViewHolder.timeValue.setText(formatTime(trades.get(position).getCreatedAt()));
    }

    public SDStockTrade getItem(int position) {
        return trades.get(position);
    }

    @Override
    public int getItemCount() {
        return trades.size();
    }

    /**
     * Cuts everything from the first '.' and appends Z so the pinned ISO pattern matches:
     * "…T12:34:56.789Z" becomes "…T12:34:56Z" and is shown as local HH:mm:ss. Input without a
     * '.' is parsed as is. Only ParseException is caught, and it returns an empty string.
     */
    private String formatTime(String timestamp) {
        try {
            int dot = timestamp.indexOf(".");
            if (dot >= 0) {
                timestamp = timestamp.substring(0, dot) + "Z";
            }

            Date date = isoFormat.parse(timestamp);
            return timeFormat.format(date);
        } catch (ParseException e) {
            return "";
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_trade_history, parent, false);
        return new TradeHistoryViewHolder(view, viewType);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, not trades.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Row 0 gets view type 0 so its holders are kept apart from body rows.
        return position == 0 ? 0 : 1;
    }

    public static class TradeHistoryViewHolder extends RecyclerView.ViewHolder {
        TextView timeLabel;
        TextView priceLabel;
        TextView volumeLabel;
        TextView directionLabel;

        LinearLayout titleLayout;
        LinearLayout contentLayout;

        TextView timeValue;
        TextView priceValue;
        TextView volumeValue;
        TextView directionValue;

        public TradeHistoryViewHolder(View itemView, int viewType) {
            super(itemView);

            timeLabel = itemView.findViewById(R.id.tv_time);
            priceLabel = itemView.findViewById(R.id.tv_price);
            volumeLabel = itemView.findViewById(R.id.tv_volume);
            directionLabel = itemView.findViewById(R.id.tv_direction);
            titleLayout = itemView.findViewById(R.id.ll_title);
            contentLayout = itemView.findViewById(R.id.ll_content);
            timeValue = itemView.findViewById(R.id.tv_time_value);
            priceValue = itemView.findViewById(R.id.tv_price_value);
            volumeValue = itemView.findViewById(R.id.tv_volume_value);
            directionValue = itemView.findViewById(R.id.tv_direction_value);
        }
    }
}
