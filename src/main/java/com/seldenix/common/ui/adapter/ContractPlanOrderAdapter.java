/*
 * Binds a list of contract plan orders to RecyclerView rows and lets the user confirm cancelling
 * one. Each bind looks the row's contract up through SwapLogicGlobal.findContract and uses its
 * precisions and coin names to format the direction, category, trigger source, volumes, prices,
 * creation time and an expiry time derived from the order's lifeCycle. The cancel button opens a
 * PromptWindow, and only its confirm button reaches the listener set through
 * setOnItemClickListener, which receives the order bound to that row. setOrders does not notify
 * the adapter, so callers must do so after changing the data.
 */
package com.seldenix.common.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class ContractPlanOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;

    /**
     * Replaced by reference in setOrders rather than copied, so later changes the caller makes to
     * its list show up here on the next bind or count.
     */
    private List<ContractOrder> orders = new ArrayList<>();

    /**
     * Passes position straight to the list with no range check, so it must be a current adapter
     * position.
     */
    public ContractOrder getOrder(int position) {
        return orders.get(position);
    }

    private OnClickListener onClickListener;

    public ContractPlanOrderAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null argument empties whichever list is held now, which after an earlier non-null call is
     * the caller's own list; neither branch calls notifyDataSetChanged.
     */
    public void setOrders(List<ContractOrder> orderList) {
        if (orderList == null) {
            orders.clear();
        } else {
            orders = orderList;
        }
    }

    /**
     * Every row uses the same layout, so the viewType reaching onCreateViewHolder is always 0.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * The id is the row index, so it follows the position and not the order shown there.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so the item gets layout params from the parent while RecyclerView
        // itself adds the view.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contract_plan_order, parent, false);
        return new ContractOpenOrderHolder(itemView, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // The cast holds because onCreateViewHolder creates only ContractOpenOrderHolder
        // instances.
        ContractOpenOrderHolder openOrderHolder = (ContractOpenOrderHolder) holder;
        Contract contract = SwapLogicGlobal.findContract(orders.get(position).getContract_id());
        // With no known contract only the cancel listener is removed; the text views keep whatever
        // a recycled holder last showed.
        if (contract == null) {
            openOrderHolder.cancelButton.setOnClickListener(null);
            return;
        }

        DecimalFormat noGroupingFormat = NumberUtil.getDecimalFormat(-1);
        DecimalFormat priceFormat = NumberUtil.getDecimalFormat(contract.getPriceDecimals());
        DecimalFormat valueFormat = NumberUtil.getDecimalFormat(contract.getValueDecimals());
        DecimalFormat volFormat = NumberUtil.getDecimalFormat(contract.getVolPrecision());

        int way = orders.get(position).getWay(); // 1买入开仓，2买入平仓，3卖出平仓，4卖出开仓

        // Buy directions (1 open, 2 close) are green and sell directions (4 open, 3 close) are
        // red; any other way value leaves the text, color and border from the holder's previous
        // bind.
        if (way == 1) {
            openOrderHolder.typeText.setText(R.string.str_buy_open);
            openOrderHolder.typeText.setTextColor(context.getResources().getColor(R.color.colorGreen));
            openOrderHolder.typeText.setBackgroundResource(R.drawable.border_green);
        } else if (way == 4) {
            openOrderHolder.typeText.setText(R.string.str_sell_open);
            openOrderHolder.typeText.setTextColor(context.getResources().getColor(R.color.colorRed));
            openOrderHolder.typeText.setBackgroundResource(R.drawable.border_red);
        } else if (way == 2) {
            openOrderHolder.typeText.setText(R.string.str_buy_close);
            openOrderHolder.typeText.setTextColor(context.getResources().getColor(R.color.colorGreen));
            openOrderHolder.typeText.setBackgroundResource(R.drawable.border_green);
        } else if (way == 3) {
            openOrderHolder.typeText.setText(R.string.str_sell_close);
            openOrderHolder.typeText.setTextColor(context.getResources().getColor(R.color.colorRed));
            openOrderHolder.typeText.setBackgroundResource(R.drawable.border_red);
        }

        // For a priceType other than 1, 2 or 4 the label stays empty, and the trigger cell then
        // begins with a single space.
        String triggerType = "";
        if (orders.get(position).getPriceType() == 1) {
            triggerType = context.getString(R.string.str_latest_price_simple);
        } else if (orders.get(position).getPriceType() == 2) {
            triggerType = context.getString(R.string.str_fair_price_simple);
        } else if (orders.get(position).getPriceType() == 4) {
            triggerType = context.getString(R.string.str_index_price_simple);
        }

        openOrderHolder.contractName.setText(contract.getName());

        openOrderHolder.entrustVolume.setText(volFormat.format(MathHelper.toDouble(orders.get(position).getVol())) + context.getString(R.string.str_contracts_unit));
        openOrderHolder.volume.setText(volFormat.format(MathHelper.toDouble(orders.get(position).getDoneVol())) + context.getString(R.string.str_contracts_unit));
        // The executive price string is shown unformatted, directly followed by the quote coin;
        // category 2 below overwrites this text.
        openOrderHolder.entrustPrice.setText(orders.get(position).getExecutivePrice() + contract.getQuoteCoin());
        // The trigger price is rounded to the contract's price decimals before noGroupingFormat
        // formats it.
        openOrderHolder.triggerPrice.setText(triggerType + " " + noGroupingFormat.format(MathHelper.round(orders.get(position).getPrice(), contract.getPriceDecimals()))
                + contract.getQuoteCoin());
        // Masking with 0x7f keeps only the low seven bits, so for example 0x81 is treated as
        // category 1; values outside 1 to 8 leave the category text from the previous bind. This
        // block must follow the entrustPrice setText above, since the market case replaces that
        // text.
        int category = orders.get(position).getCategory() & 0x7f;
        if (category == 1) {
            openOrderHolder.category.setText(R.string.str_limit_entrust);
        } else if (category == 2) {
            openOrderHolder.category.setText(R.string.str_market_entrust);
            openOrderHolder.entrustPrice.setText(R.string.str_market_price_simple);
        } else if (category == 3) {
            openOrderHolder.category.setText(R.string.str_stop_loss_entrust);
        } else if (category == 4) {
            openOrderHolder.category.setText(R.string.str_stop_surplus_entrust);
        } else if (category == 5) {
            openOrderHolder.category.setText(R.string.str_hide_entrust);
        } else if (category == 6) {
            openOrderHolder.category.setText(R.string.str_iceberg_entrust);
        } else if (category == 7) {
            openOrderHolder.category.setText(R.string.str_passive_entrust);
        } else if (category == 8) {
            openOrderHolder.category.setText(R.string.str_trigger_entrust);
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            // The fractional seconds are cut at the last dot and a Z is re-appended so the
            // pattern, which has no fraction field, can parse; a string with no dot is parsed as
            // is. Only ParseException is caught, and on it both time and finishTime keep their
            // previous text.
            String s = orders.get(position).getCreated_at();
            int dotIndex = s.lastIndexOf(".");
            Date d = sdf.parse(dotIndex < 0 ? s : s.substring(0, dotIndex) + "Z");

            // This formatter has no time zone set, so the GMT instant is shown in the device's
            // default time zone.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            openOrderHolder.time.setText(simpleDateFormat.format(d));

            // The calendar also uses the default time zone, so the days are added to the same
            // local time that the time cell shows.
            Calendar c = Calendar.getInstance();
            c.setTime(d);

            //订单有效期：24则加1天，否则加7天
            if (orders.get(position).getLifeCycle() == 24) {
                c.add(Calendar.DATE, 1);
            } else {
                c.add(Calendar.DATE, 7);
            }

            openOrderHolder.finishTime.setText(simpleDateFormat.format(c.getTime()));
        } catch (ParseException e) {
        }

        // Capturing the order now, rather than reading orders by position on click, keeps the
        // listener tied to the order bound here even if rows shift; every later bind replaces this
        // listener.
        final ContractOrder order = orders.get(position);
        openOrderHolder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //弹出框
                final PromptWindow window = new PromptWindow(context);
                window.setTitle(context.getString(R.string.str_tips));
                window.setContent(context.getString(R.string.str_cancel_order_tips));
                window.setOkText(context.getString(R.string.str_confirm));
                window.setCancelText(context.getString(R.string.str_cancel));
                window.showAtLocation(view, Gravity.CENTER, 0, 0);

                window.getOkButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The window is closed before the listener runs; the listener gets the
                        // cancel button view, the captured order and an empty string, and with no
                        // listener set, confirming only closes the window.
                        window.dismiss();
                        if (onClickListener != null) {
                            onClickListener.onItemClick(view, order, "");
                        }
                    }
                });

                window.getCancelButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancelling only closes the window; nothing reaches the listener.
                        window.dismiss();
                    }
                });
            }
        });
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    /**
     * Only one listener is held; a later call replaces it, and null stops confirmed cancels from
     * being forwarded.
     */
    public void setOnItemClickListener(OnClickListener onItemClickListener) {
        this.onClickListener = onItemClickListener;
    }

    /**
     * Receives the clicked view and its order; this adapter always passes an empty string as
     * cancelUpdate.
     */
    public  interface OnClickListener {//接口
        void onItemClick(View view, ContractOrder order, String cancelUpdate);
    }


    public static class ContractOpenOrderHolder extends RecyclerView.ViewHolder {
        TextView typeText;          //way
        TextView contractName;      //symbol
        TextView cancelButton;      //操作
        TextView category;      //委托类型
        TextView time;              //创建时间
        TextView entrustVolume;     //委托量
        TextView volume;            //已成交量
        TextView entrustPrice;   //委托价格
        TextView triggerPrice;         //触发价
        TextView finishTime;          //过期时间


        /**
         * viewType is not used; the views are looked up once here so that binds do not search the
         * layout again.
         */
        public ContractOpenOrderHolder(View itemView, int viewType) {
            super(itemView);

            typeText = itemView.findViewById(R.id.tv_type);
            contractName = itemView.findViewById(R.id.tv_contract_name);
            cancelButton = itemView.findViewById(R.id.tv_cancel);
            category = itemView.findViewById(R.id.tv_category);
            time = itemView.findViewById(R.id.tv_time);
            entrustVolume = itemView.findViewById(R.id.tv_entrust_volume_value);
            volume = itemView.findViewById(R.id.tv_volume_value);
            entrustPrice = itemView.findViewById(R.id.tv_entrust_price_value);
            finishTime = itemView.findViewById(R.id.tv_finish_time_value);
            triggerPrice = itemView.findViewById(R.id.tv_trigger_price_value);
        }
    }

}
