/*
 * Binds finished plan (trigger) orders into RecyclerView rows showing side, contract, status,
 * category, volume, executive and trigger prices, creation time, trigger time and an end time
 * derived from the order's lifeCycle. Each bind resolves the contract through
 * SwapLogicGlobal.findContract for decimal formats and coin suffixes, and blanks the row when none
 * is found. Timestamps arrive as GMT text, are cut at the fractional seconds and shown in the
 * device's time zone. For orders whose errno is 3 or more, a detail icon opens
 * showTriggerFailedDialog, which builds a message from errno and shows it in a PromptWindow.
 */
package com.seldenix.common.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seldenix.common.R;
import com.seldenix.common.dialog.PromptWindow;
import com.seldenix.common.model.Contract;
import com.seldenix.common.model.ContractOrder;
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

public class ContractPlanHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Starts empty, so the list shows no rows before setOrders. It is private, so only this
     * adapter reads it.
     */
    private List<ContractOrder> orders = new ArrayList<>();
    private Context context;

    public ContractPlanHistoryAdapter(Context context) {
        this.context = context;
    }

    public ContractOrder getItem(int position) {
        return orders.get(position);
    }

    /**
     * Keeps a reference to the passed list, not a copy, and does not notify the RecyclerView, so
     * the caller must trigger a redraw. A null argument clears the list currently held, which can
     * be one handed in earlier.
     */
    public void setOrders(List<ContractOrder> list) {
        if (list == null) {
            orders.clear();
            return;
        }
        orders = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_contract_plan_history, parent, false);
        // Only one layout exists, because getItemViewType returns 0 for every position.
        ContractEntrustHistoryHolder holder = new ContractEntrustHistoryHolder(view, viewType);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ContractEntrustHistoryHolder entrustHistoryHolder = (ContractEntrustHistoryHolder) holder;

        Contract contract = SwapLogicGlobal.findContract(orders.get(position).getContract_id());
        // Unlike the open-order adapter, the row stays visible, but every text is blanked. The
        // trigger-time row and detail icon are hidden and the icon's listener is dropped, so a
        // recycled holder shows nothing from its previous order.
        if (contract == null) {
            entrustHistoryHolder.typeView.setText("");
            entrustHistoryHolder.typeView.setBackground(null);
            entrustHistoryHolder.contractNameView.setText("");
            entrustHistoryHolder.openTypeView.setText("");
            entrustHistoryHolder.categoryView.setText("");
            entrustHistoryHolder.timeView.setText("");
            entrustHistoryHolder.volumeView.setText("");
            entrustHistoryHolder.entrustPriceView.setText("");
            entrustHistoryHolder.triggerPriceView.setText("");
            entrustHistoryHolder.finishTimeView.setText("");
            entrustHistoryHolder.triggerTimeView.setText("");
            entrustHistoryHolder.triggerTimeLayout.setVisibility(View.GONE);
            entrustHistoryHolder.detailIcon.setVisibility(View.GONE);
            entrustHistoryHolder.detailIcon.setOnClickListener(null);
            return;
        }

        final DecimalFormat dec = NumberUtil.getDecimalFormat(-1);
        final DecimalFormat priceDec = NumberUtil.getDecimalFormat(contract.getPriceDecimals());
        final DecimalFormat valueDec = NumberUtil.getDecimalFormat(contract.getValueDecimals());
        final DecimalFormat volumeDec = NumberUtil.getDecimalFormat(contract.getVolPrecision());
        // 1 and 2 are styled green, 4 and 3 red. Other values keep whatever side label and colors
        // the recycled holder last had.
        int way = orders.get(position).getWay();
        if (way == 1) {//买开
            entrustHistoryHolder.typeView.setText(R.string.str_buy_open);
            entrustHistoryHolder.typeView.setTextColor(context.getResources().getColor(R.color.colorGreen));
            entrustHistoryHolder.typeView.setBackgroundResource(R.drawable.border_green);
        } else if (way == 4) {//卖开
            entrustHistoryHolder.typeView.setText(R.string.str_sell_open);
            entrustHistoryHolder.typeView.setTextColor(context.getResources().getColor(R.color.colorRed));
            entrustHistoryHolder.typeView.setBackgroundResource(R.drawable.border_red);
        } else if (way == 2) {//买平
            entrustHistoryHolder.typeView.setText(R.string.str_buy_close);
            entrustHistoryHolder.typeView.setTextColor(context.getResources().getColor(R.color.colorGreen));
            entrustHistoryHolder.typeView.setBackgroundResource(R.drawable.border_green);
        } else if (way == 3) {//卖平
            entrustHistoryHolder.typeView.setText(R.string.str_sell_close);
            entrustHistoryHolder.typeView.setTextColor(context.getResources().getColor(R.color.colorRed));
            entrustHistoryHolder.typeView.setBackgroundResource(R.drawable.border_red);
        }

        // priceType 1, 2 and 4 choose the label for the trigger price's source. Any other value
        // leaves it empty, so triggerPriceView then starts with the separating space.
        String triggerType = "";
        if (orders.get(position).getPriceType() == 1) {
            triggerType = context.getString(R.string.str_latest_price_simple);
        } else if (orders.get(position).getPriceType() == 2) {
            triggerType = context.getString(R.string.str_fair_price_simple);
        } else if (orders.get(position).getPriceType() == 4) {
            triggerType = context.getString(R.string.str_index_price_simple);
        }

        entrustHistoryHolder.contractNameView.setText(contract.getName());
        entrustHistoryHolder.volumeView.setText(
                volumeDec.format(MathHelper.toDouble(orders.get(position).getVol())) + context.getString(R.string.str_contracts_unit));

        // The executive price is rounded to the contract's price decimals with MathHelper.round
        // before formatting. For category 2 this text is replaced further down by the market-price
        // label.
        entrustHistoryHolder.entrustPriceView.setText(
                dec.format(MathHelper.round(orders.get(position).getExecutivePrice(),contract.getPriceDecimals()))
                        + contract.getQuoteCoin());

        // The trigger price is the order's price field, rounded the same way and prefixed with the
        // source label.
        entrustHistoryHolder.triggerPriceView.setText(triggerType + " "+
                dec.format(MathHelper.round(orders.get(position).getPrice(),contract.getPriceDecimals())) + contract.getQuoteCoin());
        // sdf parses in GMT and is reused by the next two blocks. The formatter instances use the
        // default time zone, so every time shown is local.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            // For example, a value ending in ':05.250Z' parses as ending in ':05Z'. The end-time
            // block below parses created_at again and writes timeView a second time.
            String createdAtDate = orders.get(position).getCreated_at();
            // If created_at contains a '.', text from the last '.' on is replaced by 'Z'. It is
            // parsed as GMT, which drops fractional seconds.
            Date time = sdf.parse(createdAtDate.contains(".") ? createdAtDate.substring(0, createdAtDate.lastIndexOf(".")) + "Z" : createdAtDate);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String str = formatter.format(time);
            entrustHistoryHolder.timeView.setText(str);
        } catch (ParseException e) {
        }

        //触发时间，仅在触发成功时显示
        try {
            String createdAtDate = orders.get(position).getFinishedAt();
            // Both a non-null finishedAt and errno 0 are required. In every other case, including
            // a completed order with no finishedAt, the trigger-time row is GONE.
            if(createdAtDate != null && orders.get(position).getErrno() == 0) {
                entrustHistoryHolder.triggerTimeLayout.setVisibility(View.VISIBLE);
                // finishedAt gets the same cut as created_at and is parsed as GMT by the shared
                // sdf.
                Date time = sdf.parse(createdAtDate.contains(".") ? createdAtDate.substring(0, createdAtDate.lastIndexOf(".")) + "Z" : createdAtDate);
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String str = formatter.format(time);
                entrustHistoryHolder.triggerTimeView.setText(str);
            }else{
                entrustHistoryHolder.triggerTimeLayout.setVisibility(View.GONE);
            }
        } catch (ParseException e) {
        }

        //完成时间：委托时间加 1 天（lifeCycle 为 24）或 7 天
        try {
            String createdAtDate = orders.get(position).getCreated_at();
            Date time = sdf.parse(createdAtDate.contains(".") ? createdAtDate.substring(0, createdAtDate.lastIndexOf(".")) + "Z" : createdAtDate);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String str = formatter.format(time);
            entrustHistoryHolder.timeView.setText(str);
            // Calendar.getInstance uses the default time zone, and add on DATE moves by calendar
            // days, so the end time keeps the creation clock time. If created_at fails to parse,
            // finishTimeView is not updated.
            Calendar c = Calendar.getInstance();
            c.setTime(time);
            int timeType = orders.get(position).getLifeCycle();
            // Only a lifeCycle of exactly 24 gives one day. Every other value, including 0, gives
            // seven.
            if(timeType == 24){
                c.add(Calendar.DATE, 1);
            }else{
                c.add(Calendar.DATE, 7);
            }
            entrustHistoryHolder.finishTimeView.setText(formatter.format(c.getTime()));
        } catch (ParseException e) {
        }

        // errno 0 shows as complete in the selector color, 1 as user-cancelled, 2 as timed out.
        // Every other value, negative ones included, shows as trigger failed in red.
        int errno = orders.get(position).getErrno();
        if(errno == 0){
            entrustHistoryHolder.openTypeView.setText(R.string.str_order_complete);
            entrustHistoryHolder.openTypeView.setTextColor(context.getResources().getColor(R.color.colorTextSelector));
        }else if(errno == 1){
            entrustHistoryHolder.openTypeView.setText(R.string.str_user_canceled);
            entrustHistoryHolder.openTypeView.setTextColor(context.getResources().getColor(R.color.colorRed));
        }else if(errno == 2){
            entrustHistoryHolder.openTypeView.setText(R.string.str_order_timeout);
            entrustHistoryHolder.openTypeView.setTextColor(context.getResources().getColor(R.color.colorRed));
        }else{
            entrustHistoryHolder.openTypeView.setText(R.string.str_trigger_failed);
            entrustHistoryHolder.openTypeView.setTextColor(context.getResources().getColor(R.color.colorRed));
        }

        // As in the open-order list, the low seven bits select the category, so 129 & 0x7F is 1, a
        // limit order. Category 2 also overwrites the executive price set above with the
        // market-price label, which is why this block runs after it. Values outside 1 to 8 leave
        // categoryView as it was.
        int category = orders.get(position).getCategory() & 0x7F;
        if (category == 1) {//限价
            entrustHistoryHolder.categoryView.setText(R.string.str_limit_entrust);
        } else if (category == 2) {//市价
            entrustHistoryHolder.categoryView.setText(R.string.str_market_entrust);
            entrustHistoryHolder.entrustPriceView.setText(R.string.str_market_price_simple);
        } else if (category == 3) {//止损
            entrustHistoryHolder.categoryView.setText(R.string.str_stop_loss_entrust);
        } else if (category == 4) {//止盈
            entrustHistoryHolder.categoryView.setText(R.string.str_stop_surplus_entrust);
        } else if (category == 5) {//隐藏
            entrustHistoryHolder.categoryView.setText(R.string.str_hide_entrust);
        } else if (category == 6) {//冰山
            entrustHistoryHolder.categoryView.setText(R.string.str_iceberg_entrust);
        } else if (category == 7) {//被动委托
            entrustHistoryHolder.categoryView.setText(R.string.str_passive_entrust);
        } else if (category == 8) {//计划委托
            entrustHistoryHolder.categoryView.setText(R.string.str_trigger_entrust);
        }

        // The icon appears for errno 3 and up, the range showTriggerFailedDialog builds messages
        // for. A negative errno still reads as trigger failed but gets no icon.
        if(errno>=3) {
            entrustHistoryHolder.detailIcon.setVisibility(View.VISIBLE);
        }else{
            entrustHistoryHolder.detailIcon.setVisibility(View.GONE);
        }

        // The order object is captured at bind time, so the dialog describes this order even if
        // the list changes later. The listener is set even while the icon is GONE.
        final ContractOrder boundOrder = orders.get(position);
        entrustHistoryHolder.detailIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTriggerFailedDialog(v, boundOrder);
            }
        });

    }


    @Override
    public int getItemCount() {
        return orders.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Holds each row's views, looked up once per inflated row.
     */
    public static class ContractEntrustHistoryHolder extends RecyclerView.ViewHolder {
        TextView typeView;
        TextView contractNameView;
        TextView openTypeView;//委托状态
        ImageView detailIcon;
        TextView categoryView; //委托类型
        TextView timeView;
        TextView volumeView; //委托量
        TextView entrustPriceView; //委托价
        TextView triggerPriceView; //触发价格
        TextView finishTimeView; //完成时间
        TextView triggerTimeView;
        /**
         * Wraps the trigger-time row. Bind shows it only for errno 0 with a non-null finishedAt.
         */
        RelativeLayout triggerTimeLayout;

        public ContractEntrustHistoryHolder(View itemView, int viewType) {
            super(itemView);
            typeView = itemView.findViewById(R.id.tv_type);//买开、卖开、买平、卖平
            contractNameView = itemView.findViewById(R.id.tv_contract_name);//合约交易对
            openTypeView = itemView.findViewById(R.id.tv_open_type);//委托状态
            detailIcon = itemView.findViewById(R.id.iv_detail);//计划委托详情
            categoryView = itemView.findViewById(R.id.tv_category);//委托类型
            timeView = itemView.findViewById(R.id.tv_time);//委托时间
            volumeView = itemView.findViewById(R.id.tv_volume_value);//委托量
            entrustPriceView = itemView.findViewById(R.id.tv_entrust_price_value);//委托价
            triggerPriceView = itemView.findViewById(R.id.tv_trigger_price_value);//触发价格
            finishTimeView = itemView.findViewById(R.id.tv_finish_time_value);//完成时间
            triggerTimeView = itemView.findViewById(R.id.tv_trigger_time_value);//触发时间
            triggerTimeLayout = itemView.findViewById(R.id.rl_trigger_time);
        }
    }

    /**
     * Builds the failure message for a plan order and shows it in a one-button PromptWindow
     * centered over view. Returns without a dialog when the order's contract is not found.
     */
    private void showTriggerFailedDialog(View view, ContractOrder order){
        String triggerString = "";
        Contract contract = SwapLogicGlobal.findContract(order.getContract_id());
        if (contract == null) {
            return;
        }

        // The -1 format combined with MathHelper.round matches how the row shows prices.
        final DecimalFormat priceDec = NumberUtil.getDecimalFormat(-1);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

        String str = "";
        try {
            String createdAtDate = "";
            // The message time is finishedAt when present, otherwise created_at, cut at the last
            // '.' and parsed as GMT. If it fails to parse, the message shows an empty time.
            if(order.getFinishedAt() == null){
                createdAtDate = order.getCreated_at();
            }else{
                createdAtDate = order.getFinishedAt();
            }
            Date time = sdf.parse(createdAtDate.contains(".") ? createdAtDate.substring(0, createdAtDate.lastIndexOf(".")) + "Z" : createdAtDate);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            str = formatter.format(time);
        } catch (ParseException e) {
        }

        String triggerType = "";
        if(order.getPriceType() == 1){
            triggerType = context.getString(R.string.str_latest_price_simple);
        }else if (order.getPriceType() == 2){
            triggerType = context.getString(R.string.str_fair_price_simple);
        } else if (order.getPriceType() == 4) {
            triggerType = context.getString(R.string.str_index_price_simple);
        }
        // errno 3, 4, 6, 7, 8 and 9 fill str_trigger_failed_info with five arguments in this
        // order: time, localized contract name, trigger source label, rounded price with quote
        // coin, and a reason string; 3 takes str_insufficient as its reason. errno 5 and 10 to 13
        // show a fixed string, and any other value falls back to the errno 13 text.
        switch (order.getErrno()){
            case 3:
                String reason = context.getString(R.string.str_insufficient);
                triggerString = String.format(context.getString(R.string.str_trigger_failed_info),
                        str, contract.getLocalizedName(context), triggerType,
                        priceDec.format(MathHelper.round(order.getPrice(), contract.getPriceDecimals())) + contract.getQuoteCoin(), reason );
                break;
            case 4:
                // reason is declared under case 3, but a switch body is one scope, so later cases
                // reuse the variable after assigning it.
                reason = context.getString(R.string.str_trigger_failed_reason4);
                triggerString = String.format(context.getString(R.string.str_trigger_failed_info),
                        str, contract.getLocalizedName(context), triggerType,
                        priceDec.format(MathHelper.round(order.getPrice(), contract.getPriceDecimals())) + contract.getQuoteCoin(), reason );
                break;
            case 5:
                triggerString = context.getString(R.string.str_trigger_failed_reason5);
                break;
            case 6:
                reason = context.getString(R.string.str_trigger_failed_reason6);
                triggerString = String.format(context.getString(R.string.str_trigger_failed_info),
                        str, contract.getLocalizedName(context), triggerType,
                        priceDec.format(MathHelper.round(order.getPrice(), contract.getPriceDecimals())) + contract.getQuoteCoin(), reason );
                break;
            case 7:
                reason = context.getString(R.string.str_trigger_failed_reason7);
                triggerString = String.format(context.getString(R.string.str_trigger_failed_info),
                        str, contract.getLocalizedName(context), triggerType,
                        priceDec.format(MathHelper.round(order.getPrice(), contract.getPriceDecimals())) + contract.getQuoteCoin(), reason );
                break;
            case 8:
                reason = context.getString(R.string.str_trigger_failed_reason8);
                triggerString = String.format(context.getString(R.string.str_trigger_failed_info),
                        str, contract.getLocalizedName(context), triggerType,
                        priceDec.format(MathHelper.round(order.getPrice(), contract.getPriceDecimals())) + contract.getQuoteCoin(), reason );
                break;
            case 9:
                reason = context.getString(R.string.str_trigger_failed_reason9);
                triggerString = String.format(context.getString(R.string.str_trigger_failed_info),
                        str, contract.getLocalizedName(context), triggerType,
                        priceDec.format(MathHelper.round(order.getPrice(), contract.getPriceDecimals())) + contract.getQuoteCoin(), reason );
                break;
            case 10:
                triggerString = context.getString(R.string.str_trigger_failed_reason10);
                break;
            case 11:
                triggerString = context.getString(R.string.str_trigger_failed_reason11);
                break;
            case 12:
                triggerString = context.getString(R.string.str_trigger_failed_reason12);
                break;
            case 13:
                triggerString = context.getString(R.string.str_trigger_failed_reason13);
                break;
            default:
                triggerString = context.getString(R.string.str_trigger_failed_reason13);
                break;
        }

        // Only the OK text is set, and the OK button just dismisses. The inner listener refers to
        // promptWindow, so it must stay effectively final.
        PromptWindow promptWindow = new PromptWindow(context);
        promptWindow.setTitle(context.getString(R.string.str_trigger_failed));
        promptWindow.setContent(triggerString);
        promptWindow.setOkText(context.getString(R.string.str_confirm));
        promptWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        promptWindow.getOkButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promptWindow.dismiss();
            }
        });
    }
}
