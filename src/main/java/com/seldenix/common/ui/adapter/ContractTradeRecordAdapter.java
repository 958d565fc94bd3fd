/*
 * Binds executed contract trades to RecyclerView rows. Each bind finds the trade's contract
 * through SwapLogicGlobal.findContract and from it formats the direction, the volume, the price,
 * the trade value computed by ContractCalculate.calcTradeValue, the fee as the sum of take and
 * make fees, and the creation time. Rows whose contract is unknown are blanked. setTrades swaps in
 * the list without notifying the adapter, and getTrade returns the item at a row.
 */
package com.seldenix.common.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seldenix.common.R;
import com.seldenix.common.model.Contract;
import com.seldenix.common.model.ContractCalculate;
import com.seldenix.common.model.ContractTrade;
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

public class ContractTradeRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;

    /**
     * Held by reference after setTrades, not copied, so the caller's later changes to that list
     * appear on the next bind or count.
     */
    private List<ContractTrade> trades = new ArrayList<>();

    public ContractTradeRecordAdapter(Context context) {
        this.context = context;
    }

    /**
     * Null clears the list held now, which after an earlier non-null call is the caller's own
     * list; the adapter is not notified in either branch.
     */
    public void setTrades(List<ContractTrade> curTrades) {
        if (curTrades == null) {
            trades.clear();
        } else {
            trades = curTrades;
        }
    }

    /**
     * One layout serves every row, so viewType is always 0.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * The id equals the row index, not anything taken from the trade.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so the parent supplies layout params while RecyclerView adds the
        // view.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contract_trade_record, parent, false);
        return new ContractTradeRecordHolder(itemView, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // The cast holds because onCreateViewHolder creates only ContractTradeRecordHolder
        // instances.
        ContractTradeRecordHolder tradeHolder = (ContractTradeRecordHolder) holder;
        // Without a known contract the row is cleared and nothing is bound, since the formats and
        // coin names come from it.
        Contract contract = SwapLogicGlobal.findContract(trades.get(position).getContract_id());
        if (contract == null) {
            tradeHolder.typeText.setText("");
            // Resource id 0 removes the border drawable; the text color from an earlier bind is
            // not reset.
            tradeHolder.typeText.setBackgroundResource(0);
            tradeHolder.contractName.setText("");
            tradeHolder.time.setText("");
            tradeHolder.volume.setText("");
            tradeHolder.price.setText("");
            tradeHolder.value.setText("");
            tradeHolder.commissionRate.setText("");
            return;
        }

        DecimalFormat noGroupingFormat = NumberUtil.getDecimalFormat(-1);
        DecimalFormat valueFormat = NumberUtil.getDecimalFormat(contract.getValueDecimals());
        DecimalFormat volFormat = NumberUtil.getDecimalFormat(contract.getVolPrecision());

        int way = trades.get(position).getWay(); // 1买入开仓，2买入平仓，3卖出平仓，4卖出开仓

        // These are the same way codes and colors as the plan-order rows; any other value leaves
        // the text, color and border as the recycled holder last had them.
        if (way == 1) {
            tradeHolder.typeText.setText(R.string.str_buy_open);
            tradeHolder.typeText.setTextColor(context.getResources().getColor(R.color.colorGreen));
            tradeHolder.typeText.setBackgroundResource(R.drawable.border_green);
        } else if (way == 4) {
            tradeHolder.typeText.setText(R.string.str_sell_open);
            tradeHolder.typeText.setTextColor(context.getResources().getColor(R.color.colorRed));
            tradeHolder.typeText.setBackgroundResource(R.drawable.border_red);
        }else if (way == 2) {
            tradeHolder.typeText.setText(R.string.str_buy_close);
            tradeHolder.typeText.setTextColor(context.getResources().getColor(R.color.colorGreen));
            tradeHolder.typeText.setBackgroundResource(R.drawable.border_green);
        } else if (way == 3) {
            tradeHolder.typeText.setText(R.string.str_sell_close);
            tradeHolder.typeText.setTextColor(context.getResources().getColor(R.color.colorRed));
            tradeHolder.typeText.setBackgroundResource(R.drawable.border_red);
        }

        tradeHolder.contractName.setText(contract.getName());
        tradeHolder.volume.setText(volFormat.format(MathHelper.toDouble(trades.get(position).getDealVol())) + context.getString(R.string.str_contracts_unit));
        // The deal price string is shown as it arrives, followed directly by the quote coin.
        tradeHolder.price.setText(trades.get(position).getDealPrice() + contract.getQuoteCoin());

        //成交额
        double value = ContractCalculate.calcTradeValue(trades.get(position).getDealVol(), trades.get(position).getDealPrice(), contract);
        // The value cell shows calcTradeValue for the deal volume and price, rounded to the
        // contract's value decimals, in the settle coin.
        tradeHolder.value.setText(noGroupingFormat.format(MathHelper.round(value, contract.getValueDecimals())) + contract.getSettleCoin());

        //手续费=takeFee+makeFee
        tradeHolder.commissionRate.setText(NumberUtil.getDecimalFormat(-1).format(MathHelper.addStrings(trades.get(position).getTakeFee(), trades.get(position).getMakeFee())) +
                                                    contract.getSettleCoin());

        // The pattern has no fraction field, so fractional seconds are cut at the last dot and a Z
        // is re-appended before parsing in GMT; the display formatter then shows the time in the
        // device's default zone. On ParseException the time cell keeps its previous text.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            String s = trades.get(position).getCreated_at();
            int dotIndex = s.lastIndexOf(".");
            Date d = sdf.parse(dotIndex < 0 ? s : s.substring(0, dotIndex) + "Z");

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            tradeHolder.time.setText(simpleDateFormat.format(d));
        } catch (ParseException e) {
        }
    }

    /**
     * No range check is done; position must be a current adapter position.
     */
    public ContractTrade getTrade(int position) {
        return trades.get(position);
    }

    @Override
    public int getItemCount() {
        return trades.size();
    }

    /**
     * Caches the row's views once per holder so that binds only set text.
     */
    public static class ContractTradeRecordHolder extends RecyclerView.ViewHolder {
        TextView typeText;
        TextView contractName;
        TextView time;          //时间
        TextView volume;        //数量
        TextView price;         //成交价
        TextView value;         //成交额
        TextView commissionRate;//手续费

        /**
         * viewType is not used.
         */
        public ContractTradeRecordHolder(View itemView, int viewType) {
            super(itemView);

            typeText = itemView.findViewById(R.id.tv_type);
            contractName = itemView.findViewById(R.id.tv_contract_name);
            time = itemView.findViewById(R.id.tv_time);
            volume = itemView.findViewById(R.id.tv_volume_value);
            price = itemView.findViewById(R.id.tv_price_value);
            value = itemView.findViewById(R.id.tv_value_value);
            commissionRate = itemView.findViewById(R.id.tv_commission_rate_value);
        }
    }
}
