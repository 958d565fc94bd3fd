/*
 * RecyclerView adapter that shows the user's plan orders one per row and lets each row be
 * cancelled. onBindViewHolder looks up each order's contract in SwapLogicGlobal. It then formats
 * direction, trigger price type, volumes, prices, category, creation time and expiry. Tapping
 * cancel opens a confirm dialog, and confirming calls cancelOrder. cancelOrder wraps the order in
 * a ContractOrders request and passes the reply to CancelOrderResponse. That response may call
 * cancelOrder again after a password is entered, and it uses this adapter's context for its window
 * and strings.
 */
package com.seldenix.common.ui.fragment;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seldenix.common.R;
import com.seldenix.common.dialog.PromptWindow;
import com.seldenix.common.helper.ReqHelper;
import com.seldenix.common.model.Contract;
import com.seldenix.common.model.ContractOrder;
import com.seldenix.common.model.ContractOrders;
import com.seldenix.common.uilogic.SwapLogicGlobal;
import com.seldenix.common.utils.MathHelper;
import com.seldenix.common.utils.NumberUtil;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class ContractPlanOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Starts empty; setOrders stores the caller's list itself, so the caller and this adapter
     * share one list object.
     */
    private List<ContractOrder> orders = new ArrayList<>();

    /**
     * Package-private so CancelOrderResponse can use it for its password window and string
     * lookups.
     */
    Context context;

    public ContractPlanOrderAdapter(Context context) {
        this.context = context;
    }

    /**
     * Reads the current list directly; an index outside it throws IndexOutOfBoundsException.
     */
    public ContractOrder getOrder(int idx){return orders.get(idx);}

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only ever creates this holder type.
        ContractOpenOrderHolder viewHolder = (ContractOpenOrderHolder) holder;

        // When the contract is unknown, binding stops here and the row is hidden.
        Contract contract = SwapLogicGlobal.findContract(orders.get(position).getContract_id());
        if ( contract == null) {
            // Clearing the listener stops a recycled row from cancelling the order it showed
            // before.
            viewHolder.cancelText.setOnClickListener(null);
            holder.itemView.setVisibility(View.INVISIBLE);
            return;
        }
        // Needed because a recycled holder may still be hidden from an earlier bind of an unknown
        // contract.
        holder.itemView.setVisibility(View.VISIBLE);

        // Trigger prices use the -1 format after MathHelper.round has cut them to the contract's
        // price decimals.
        final DecimalFormat priceFormat = NumberUtil.getDecimalFormat(-1);
        NumberUtil.getDecimalFormat(contract.getPriceDecimals());
        NumberUtil.getDecimalFormat(contract.getValueDecimals());
        final DecimalFormat volumeFormat = NumberUtil.getDecimalFormat(contract.getVolPrecision());

        /*
            orderway ENUM_INT(8),
	        buyopen ENUM_INT(8) = 1, # 买开
	        buyclose ENUM_INT(8) = 2, # 买平
	        sellopen ENUM_INT(8) = 4, # 卖开
	        sellclose ENUM_INT(8) = 3, # 卖平
         */
        final int way = orders.get(position).getWay();
        // A way outside 1 to 4 sets nothing, so the type label keeps whatever the recycled row
        // showed.
        if ( way == 1 ) {
            viewHolder.typeText.setText(R.string.str_buy_open);
            viewHolder.typeText.setTextColor(context.getResources().getColor(R.color.colorGreen));
            viewHolder.typeText.setBackgroundResource(R.drawable.border_green);
        }
        else if ( way == 4 ) {
            viewHolder.typeText.setText(R.string.str_sell_open);
            viewHolder.typeText.setTextColor(context.getResources().getColor(R.color.colorRed));
            viewHolder.typeText.setBackgroundResource(R.drawable.border_red);
        }
        else if ( way == 2 ) {
            viewHolder.typeText.setText(R.string.str_buy_close);
            viewHolder.typeText.setTextColor(context.getResources().getColor(R.color.colorGreen));
            viewHolder.typeText.setBackgroundResource(R.drawable.border_green);
        }
        else if ( way == 3 ) {
            viewHolder.typeText.setText(R.string.str_sell_close);
            viewHolder.typeText.setTextColor(context.getResources().getColor(R.color.colorRed));
            viewHolder.typeText.setBackgroundResource(R.drawable.border_red);
        }

        // Price types 1, 2 and 4 map to latest, fair and index price. Any other value leaves the
        // prefix empty, so the trigger text starts with a space.
        String priceType = "";
        if ( orders.get(position).getPriceType() == 1 )
            priceType = context.getString(R.string.str_latest_price_simple);
        else if (orders.get(position).getPriceType() == 2 )
            priceType = context.getString(R.string.str_fair_price_simple);
        else if (orders.get(position).getPriceType() == 4 )
            priceType = context.getString(R.string.str_index_price_simple);

        viewHolder.nameText.setText(contract.getName());

        viewHolder.entrustVolumeText.setText(volumeFormat.format(MathHelper.toDouble(orders.get(position).getVol())) + context.getString(R.string.str_contracts_unit));
        viewHolder.volumeText.setText(volumeFormat.format(MathHelper.toDouble(orders.get(position).getDoneVol())) + context.getString(R.string.str_contracts_unit));
        // Shown exactly as received, with no formatting; a market category replaces it below.
        viewHolder.entrustPriceText.setText(orders.get(position).getExecutivePrice()+contract.getQuoteCoin());
        // Example: price type 2 and a price of 1234.567 with 2 price decimals gives the fair-price
        // label, a space, the rounded and formatted value, then the quote coin.
        viewHolder.triggerPriceText.setText(priceType+" "+priceFormat.format(MathHelper.round(orders.get(position).getPrice(),contract.getPriceDecimals()))+contract.getQuoteCoin());

        // only the low 7 bits hold the order category
        int cate = orders.get(position).getCategory();
        // For example 0x81 masks to 1, a limit order. Values outside 1 to 8 set nothing and leave
        // the label from a previous bind.
        cate = (cate & 0x0000007F);
        if ( cate == 1 )
            viewHolder.categoryText.setText(R.string.str_limit_entrust);
        else if ( cate == 2) {
            viewHolder.categoryText.setText(R.string.str_market_entrust);
            viewHolder.entrustPriceText.setText(R.string.str_market_price_simple);
        }
        else if ( cate == 3)
            viewHolder.categoryText.setText(R.string.str_stop_loss_entrust);
        else if ( cate == 4)
            viewHolder.categoryText.setText(R.string.str_stop_surplus_entrust);
        else if ( cate == 5)
            viewHolder.categoryText.setText(R.string.str_hide_entrust);
        else if ( cate == 6)
            viewHolder.categoryText.setText(R.string.str_iceberg_entrust);
        else if ( cate == 7)
            viewHolder.categoryText.setText(R.string.str_passive_entrust);
        else if (cate == 8)
            viewHolder.categoryText.setText(R.string.str_trigger_entrust);

        // The server time is parsed as GMT with a literal 'Z'. The display format below uses the
        // device's default time zone, so shown times are local.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

        try {
            String time = orders.get(position).getCreated_at();
            // Cuts the fractional seconds: "T10:15:30.250Z" becomes "T10:15:30Z". A value with no
            // '.' is kept as it is.
            int dot = time.lastIndexOf(".");
            if (dot >= 0)
                time = time.substring(0,dot)+"Z";
            // A string that doesn't fit the pattern throws ParseException, which leaves both time
            // texts unchanged.
            Date date = sdf.parse(time);

            SimpleDateFormat displayFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            viewHolder.timeText.setText(displayFormat.format(date));
            Calendar ca = Calendar.getInstance();
            ca.setTime(date);
            // The expiry is the creation time plus one day when the life cycle is 24, and plus
            // seven days for any other value. For example, an order created at 10:00 on day D with
            // life cycle 24 shows 10:00 on D+1.
            if ( orders.get(position).getLifeCycle() == 24)
                ca.add(Calendar.DATE, 1);
            else
                ca.add(Calendar.DATE, 7);

            viewHolder.finishTimeText.setText(displayFormat.format(ca.getTime()));
        } catch (ParseException e) {
        }

        // Captured at bind time so a later tap acts on this row's order, not on whatever the
        // position holds then.
        final ContractOrder boundOrder = orders.get(position);
        viewHolder.cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final PromptWindow window = new PromptWindow(context);

                window.setTitle(context.getString(R.string.str_tips));
                window.setContent(context.getString(R.string.str_cancel_order_tips));

                window.setOkText(context.getString(R.string.str_confirm));
                window.setCancelText(context.getString(R.string.str_cancel));
                window.showAtLocation(v, Gravity.CENTER,0,0);
                window.getOkButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        window.dismiss();

                        // The order is the one this row was bound to.
                        cancelOrder(v, boundOrder,"");
                    }
                });
                window.getCancelButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        window.dismiss();
                    }
                });
            }
        });
    }

    /**
     * A null list clears the held list in place, which also empties a list the caller passed
     * earlier. Neither path sends a change notification to the RecyclerView.
     */
    public void setOrders(List<ContractOrder> orders) {
        if (orders == null) {
            this.orders.clear();
            return;
        }

        this.orders = orders;
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    /**
     * A null order returns without sending anything. The request holds the order's contract id and
     * that single order. The reply goes to a new CancelOrderResponse tied to this view and order
     * so a password retry can repeat it.
     */
    void cancelOrder(final View view, ContractOrder order, final String pswString){
        if (order == null)
            return;

        ContractOrders orders = new ContractOrders();
        orders.setContract_id(order.getContract_id());
        orders.getOrders().add(order);

        CancelOrderResponse response = new CancelOrderResponse(this, view, order);
        ReqHelper.instance.cancelPlanOrders(orders, response);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated against the parent but not attached, as RecyclerView requires.
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_contract_plan_order, viewGroup, false);
        //创建ViewHolder
        ContractOpenOrderHolder viewHolder = new ContractOpenOrderHolder(v, viewType);

        return viewHolder;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change whenever the list changes.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Only one view type exists; the cast in onBindViewHolder depends on it.
        return 0;
    }

    /**
     * Looks up the row's text views once per inflated layout, so binds don't repeat findViewById.
     */
    public static class ContractOpenOrderHolder extends RecyclerView.ViewHolder {
        TextView typeText;
        TextView nameText;
        TextView cancelText;
        TextView categoryText;
        TextView timeText;
        TextView entrustVolumeText;
        TextView volumeText;
        TextView entrustPriceText;
        TextView finishTimeText;
        TextView triggerPriceText;

        public ContractOpenOrderHolder(View itemView, int viewType) {
            super(itemView);
            typeText = (TextView) itemView.findViewById(R.id.tv_type);
            nameText = (TextView) itemView.findViewById(R.id.tv_contract_name);
            cancelText = (TextView) itemView.findViewById(R.id.tv_cancel);
            categoryText = (TextView) itemView.findViewById(R.id.tv_category);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            entrustVolumeText = (TextView) itemView.findViewById(R.id.tv_entrust_volume_value);
            volumeText = (TextView) itemView.findViewById(R.id.tv_volume_value);
            entrustPriceText = (TextView) itemView.findViewById(R.id.tv_entrust_price_value);
            finishTimeText = (TextView) itemView.findViewById(R.id.tv_finish_time_value);
            triggerPriceText = (TextView) itemView.findViewById(R.id.tv_trigger_price_value);
        }
    }
}
