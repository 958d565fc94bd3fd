/*
 * Binds a list of contract orders into RecyclerView rows, each showing side, contract, volumes,
 * prices, order value, category and creation time, with a cancel control. Each row's contract
 * comes from SwapLogicGlobal.findContract by the order's contract_id and supplies the decimal
 * formats and coin suffixes. A cancel tap goes through CancelClickListener to a confirmation
 * prompt. A confirmation reaches the OnClickListener registered with setOnItemClickListener. The
 * order list, context and callback are package-visible, so those listener classes read them at
 * click time, not at bind time.
 */
package com.seldenix.common.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seldenix.common.R;
import com.seldenix.common.model.Contract;
import com.seldenix.common.model.ContractCalculate;
import com.seldenix.common.model.ContractOrder;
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

public class ContractOpenOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Starts as an empty list, so getItemCount is 0 before any setOrders call. After setOrders it
     * refers to the caller's own list object.
     */
    List<ContractOrder> orders = new ArrayList<>();
    Context context;
    /**
     * Callback for confirmed cancellations. It stays null until setOnItemClickListener is called,
     * and until then confirmations report nothing.
     */
    OnClickListener listener;

    public ContractOpenOrderAdapter(Context context) {
        this.context = context;
    }

    public ContractOrder getItem(int position) {
        return orders.get(position);
    }

    /**
     * 刷新订单列表
     */
    public void setOrders(List<ContractOrder> list) {
        // Neither branch notifies the RecyclerView, so the caller must request a redraw after
        // calling this. A null argument empties whatever list is currently held, which can be a
        // list passed in by an earlier call.
        if (list == null) {
            orders.clear();
            return;
        }
        orders = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_contract_open_order, parent, false);
        // viewType is always 0 here because getItemViewType returns 0 for every row, so all rows
        // share the one layout.
        ContractOpenOrderHolder holder = new ContractOpenOrderHolder(view, viewType);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ContractOpenOrderHolder openOrderHolder = (ContractOpenOrderHolder) holder;
        Contract contract = SwapLogicGlobal.findContract(orders.get(position).getContract_id());
        // Orders whose contract_id maps to no known contract are not bound, and their row is hidden.
        if (contract == null) {
            // The listener is removed so a recycled holder does not keep a CancelClickListener for
            // the position it last showed. INVISIBLE keeps the row's space in the list, unlike
            // GONE.
            openOrderHolder.cancelView.setOnClickListener(null);
            holder.itemView.setVisibility(View.INVISIBLE);
            return;
        }
        // Visibility is reset because this holder may have been hidden for an unknown contract
        // while it showed another order.
        holder.itemView.setVisibility(View.VISIBLE);
        DecimalFormat dec = NumberUtil.getDecimalFormat(-1);
        DecimalFormat priceDec = NumberUtil.getDecimalFormat(contract.getPriceDecimals());
        DecimalFormat valueDec = NumberUtil.getDecimalFormat(contract.getValueDecimals());
        DecimalFormat volumeDec = NumberUtil.getDecimalFormat(contract.getVolPrecision());
        // way picks the label and color: 1 and 2 are green, 4 and 3 are red. Any other value
        // leaves typeView's text, color and background as they were.
        int way = orders.get(position).getWay();
        if (way == 1) {//买开
            openOrderHolder.typeView.setText(R.string.str_buy_open);
            openOrderHolder.typeView.setTextColor(context.getResources().getColor(R.color.colorGreen));
            openOrderHolder.typeView.setBackgroundResource(R.drawable.border_green);
        } else if (way == 4) {//卖开
            openOrderHolder.typeView.setText(R.string.str_sell_open);
            openOrderHolder.typeView.setTextColor(context.getResources().getColor(R.color.colorRed));
            openOrderHolder.typeView.setBackgroundResource(R.drawable.border_red);
        } else if (way == 2) {//买平
            openOrderHolder.typeView.setText(R.string.str_buy_close);
            openOrderHolder.typeView.setTextColor(context.getResources().getColor(R.color.colorGreen));
            openOrderHolder.typeView.setBackgroundResource(R.drawable.border_green);
        } else if (way == 3) {//卖平
            openOrderHolder.typeView.setText(R.string.str_sell_close);
            openOrderHolder.typeView.setTextColor(context.getResources().getColor(R.color.colorRed));
            openOrderHolder.typeView.setBackgroundResource(R.drawable.border_red);
        }
        openOrderHolder.contractNameView.setText(contract.getName());
        openOrderHolder.entrustVolumeView.setText(
                volumeDec.format(MathHelper.toDouble(orders.get(position).getVol())) + context.getString(R.string.str_contracts_unit));
        openOrderHolder.volumeView.setText(volumeDec.format(MathHelper.toDouble(orders.get(position).getDoneVol())) + context.getString(R.string.str_contracts_unit));
        // The entrust price is joined to the quote coin exactly as getPrice returns it, with no
        // rounding or formatting. The average fill price on the next line is first rounded to the
        // contract's price decimals.
        openOrderHolder.entrustPriceView.setText(orders.get(position).getPrice() + contract.getQuoteCoin());
        openOrderHolder.dealPriceView.setText(dec.format(MathHelper.round(orders.get(position).getDoneAvgPrice(), contract.getPriceDecimals())) + contract.getQuoteCoin());
        // Order value comes from ContractCalculate.calcTradeValue on volume and price. It is then
        // rounded to the contract's value decimals and shown in the settle coin.
        double entrustValue = ContractCalculate.calcTradeValue(orders.get(position).getVol(), orders.get(position).getPrice(), contract);
        openOrderHolder.entrustValueView.setText(dec.format(MathHelper.round(entrustValue, contract.getValueDecimals())) + contract.getSettleCoin());
        // Masking with 0x7F keeps only the low seven bits, so any higher bit is ignored. For
        // example, 129 & 0x7F is 1, which shows as a limit order. Values outside 1 to 8 leave
        // categoryView unchanged.
        int category = orders.get(position).getCategory() & 0x7F;
        if (category == 1) {//限价
            openOrderHolder.categoryView.setText(R.string.str_limit_entrust);
        } else if (category == 2) {//市价
            openOrderHolder.categoryView.setText(R.string.str_market_entrust);
        } else if (category == 3) {//止损
            openOrderHolder.categoryView.setText(R.string.str_stop_loss_entrust);
        } else if (category == 4) {//止盈
            openOrderHolder.categoryView.setText(R.string.str_stop_surplus_entrust);
        } else if (category == 5) {//隐藏
            openOrderHolder.categoryView.setText(R.string.str_hide_entrust);
        } else if (category == 6) {//冰山
            openOrderHolder.categoryView.setText(R.string.str_iceberg_entrust);
        } else if (category == 7) {//被动委托
            openOrderHolder.categoryView.setText(R.string.str_passive_entrust);
        } else if (category == 8) {//计划委托
            openOrderHolder.categoryView.setText(R.string.str_trigger_entrust);
        }

        // A new SimpleDateFormat is built on each bind. Parsing is pinned to GMT, while formatter
        // below uses the device's default time zone, so the time shown is local.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            String createdAtDate = orders.get(position).getCreated_at();
            // If created_at contains a '.', everything from the last '.' on is cut and 'Z'
            // appended so the text fits the GMT pattern above, which drops fractional seconds.
            int dot = createdAtDate.lastIndexOf(".");
            // For example, a value ending in ':05.250Z' is parsed as if it ended in ':05Z'.
            Date time = sdf.parse(dot < 0 ? createdAtDate : createdAtDate.substring(0, dot) + "Z");
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String str = formatter.format(time);
            openOrderHolder.timeView.setText(str);
        } catch (ParseException e) {
            // A created_at that fails to parse shows as an empty time instead of failing the bind.
            openOrderHolder.timeView.setText("");
        }
        // A fresh listener is set on every bind, so it carries the position this holder shows now.
        openOrderHolder.cancelView.setOnClickListener(new CancelClickListener(this, position));
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    /**
     * 设置委托列表的回调
     */
    public void setOnItemClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an id follows the slot in the list, not the order in it.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }


    /**
     * Looks up each row's views once when the row is inflated, so binding only sets text and
     * styles.
     */
    public static class ContractOpenOrderHolder extends RecyclerView.ViewHolder {
        TextView typeView;
        TextView contractNameView;
        TextView cancelView;
        TextView categoryView;
        TextView timeView;
        TextView entrustVolumeView;
        TextView volumeView;
        TextView entrustPriceView;
        TextView entrustValueView;
        TextView dealPriceView;

        public ContractOpenOrderHolder(View itemView, int viewType) {
            super(itemView);
            typeView = itemView.findViewById(R.id.tv_type);//买开、卖开、买平、卖平
            contractNameView = itemView.findViewById(R.id.tv_contract_name);//合约交易对
            cancelView = itemView.findViewById(R.id.tv_cancel);//撤单
            categoryView = itemView.findViewById(R.id.tv_category);//委托类型
            timeView = itemView.findViewById(R.id.tv_time);//委托时间
            entrustVolumeView = itemView.findViewById(R.id.tv_entrust_volume_value);//委托量
            volumeView = itemView.findViewById(R.id.tv_volume_value);//已成交量
            entrustPriceView = itemView.findViewById(R.id.tv_entrust_price_value);//委托价
            entrustValueView = itemView.findViewById(R.id.tv_entrust_value_value);//本次委托价值
            dealPriceView = itemView.findViewById(R.id.tv_deal_price_value);//平均成交价
        }
    }

    public interface OnClickListener {
        /**
         * action is the empty string when the call comes from ConfirmClickListener.
         */
        public void onItemClick(View view, ContractOrder item, String action);
    }
}
