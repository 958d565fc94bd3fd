/*
 * Lists the user's OTC orders in a RecyclerView. Each row shows the order's direction, id, price,
 * volume, total, payment method, time and status, and the status together with the direction picks
 * which action button appears. The detail, transfer and receive buttons open
 * OTCOrderDetailActivity with the order id. The cancel path goes from showCancelConfirm to
 * cancelOrder, which sends the request through BTAccount with a CancelOrderResponse; that response
 * may ask for a password and call cancelOrder again through PasswordInputListener. context and
 * listener are package-private so those two helper classes can read them.
 */
package com.mellenia.oem.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mellenia.oem.R;
import com.mellenia.oem.data.OTCOrder;
import com.mellenia.oem.helper.BTAccount;
import com.mellenia.oem.ui.activity.OTCOrderDetailActivity;
import com.mellenia.oem.uilogic.LogicGlobal;
import com.seldenix.common.dialog.PromptWindow;
import com.seldenix.common.utils.MathHelper;
import com.seldenix.common.utils.NumberUtil;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class OTCOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * updateOrders stores the caller's list reference directly, so rows reflect that list as it
     * stands at bind and click time.
     */
    private List<OTCOrder> orders = new ArrayList<>();
    Context context;
    /**
     * May be null; CancelOrderResponse checks it before forwarding a cancelled order.
     */
    OnOTCOrderClickedListener listener;

    public interface OnOTCOrderClickedListener {
        void onOrderClicked(OTCOrder order);
    }


    public OTCOrderAdapter(Context context, OnOTCOrderClickedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public OTCOrder getItem(int position) {
        return orders.get(position);
    }

    /**
     * A null list becomes an empty list. Neither branch notifies the RecyclerView, so the caller
     * must refresh it.
     */
    public void updateOrders(List<OTCOrder> s) {
        if (s == null) {
            this.orders = new ArrayList<>();
            return;
        }
        this.orders = s;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int i) {
        // All rows share one layout, so a single view type is used.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_otc_order, viewGroup, false);
        return new ContractEntrustHistoryHolder(v, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ContractEntrustHistoryHolder holder_ = (ContractEntrustHistoryHolder) holder;

        // Rows whose coin code LogicGlobal does not know are hidden and left unbound.
        if (LogicGlobal.getOtcCoinByCode(orders.get(position).getCoin_code()) == null) {
            // INVISIBLE keeps the row's space as a blank gap rather than collapsing it.
            holder_.itemView.setVisibility(View.INVISIBLE);
            return;
        }
        // Needed because a recycled holder may have been made invisible by an earlier bind of an
        // unknown coin.
        holder_.itemView.setVisibility(View.VISIBLE);
        // A direction other than buy or sell leaves the type label as the recycled holder last had
        // it.
        int orderType = orders.get(position).getGood_way();
        if (orderType == OTCOrder.ORDER_WAY_BUY) {
            holder_.typeText.setText(context.getString(R.string.str_buy) + orders.get(position).getCoin_code());
            holder_.typeText.setTextColor(context.getResources().getColor(R.color.colorGreen));
            holder_.typeText.setBackgroundResource(R.drawable.border_green);
        } else if (orderType == OTCOrder.ORDER_WAY_SELL) {
            holder_.typeText.setText(context.getString(R.string.str_sell) + orders.get(position).getCoin_code());
            holder_.typeText.setTextColor(context.getResources().getColor(R.color.colorRed));
            holder_.typeText.setBackgroundResource(R.drawable.border_red);
        }

        String currency = orders.get(position).getCurrency();
        holder_.orderIdText.setText("" + orders.get(position).getOrder_id());
        holder_.priceText.setText(orders.get(position).getPrice() + " " + currency);
        holder_.volumeText.setText(orders.get(position).getVol());

        NumberFormat format = NumberUtil.getDecimalFormat(2);
        // 保留两位小数
        String amount = format.format(MathHelper.multiply(orders.get(position).getPrice(), orders.get(position).getVol()));
        // The total is price times volume from MathHelper, formatted by NumberUtil's two-digit
        // format, with the currency appended just as on the price line.
        holder_.totalText.setText(amount + " " + currency);

        int payType = orders.get(position).getPaid_type();
        // Payment codes 1, 2 and 3 map to bank, Alipay and PayPal; any other code leaves the
        // previous text of a recycled holder.
        if (payType == 1) {
            holder_.payWayText.setText(R.string.str_bank);
        } else if (payType == 2) {
            holder_.payWayText.setText(R.string.str_alipay);
        } else if (payType == 3) {
            holder_.payWayText.setText(R.string.str_pay_pal);
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        // The Z in the pattern is a literal, so the GMT zone set here is what makes the parse read
        // the text as UTC.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

        // 时间格式转换
        Date date;
        try {
            String timeString = orders.get(position).getCreated_at();
            // Fractional seconds are removed from the last dot and the Z put back, so a value
            // ending 10:20:30.123Z parses as one ending 10:20:30Z.
            if (timeString.lastIndexOf(".") != -1) {
                timeString = timeString.substring(0, timeString.lastIndexOf("."));
                timeString += "Z";
            }
            date = sdf.parse(timeString);
            // The display format has no zone set, so the time appears in the device's default
            // zone; a parse failure skips this and leaves the previous time text.
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            holder_.timeText.setText(sdf.format(date));
        } catch (ParseException e) {

        }

        // Pending payment shows the transfer button to a buyer and the detail button to a seller.
        // Pending receipt shows detail to a buyer and the receive button to a seller. Cancelled
        // shows the cancel reason, and complete shows no button. Every branch hides the cancel
        // button, and a status outside these four leaves all visibilities as last bound.
        int status = orders.get(position).getStatus();
        if (status == OTCOrder.ORDER_STATE_PAY) {
            if (orderType == OTCOrder.ORDER_WAY_BUY) {
                holder_.openTypeText.setText(R.string.str_otc_buystate1);
                holder_.openTypeText.setTextColor(context.getResources().getColor(R.color.colorTextSelector));
                holder_.detailButton.setVisibility(View.GONE);
                holder_.transferButton.setVisibility(View.VISIBLE);
                holder_.receiveButton.setVisibility(View.GONE);
                holder_.cancelOrderButton.setVisibility(View.GONE);
            } else if (orderType == OTCOrder.ORDER_WAY_SELL) {
                holder_.openTypeText.setText(R.string.str_otc_sellstate1);
                holder_.openTypeText.setTextColor(context.getResources().getColor(R.color.colorTextSelector));
                holder_.detailButton.setVisibility(View.VISIBLE);
                holder_.transferButton.setVisibility(View.GONE);
                holder_.receiveButton.setVisibility(View.GONE);
                holder_.cancelOrderButton.setVisibility(View.GONE);
            }
            holder_.cancelReasonText.setVisibility(View.GONE);
        } else if (status == OTCOrder.ORDER_STATE_RECEIVE) {
            if (orderType == OTCOrder.ORDER_WAY_BUY) {
                holder_.openTypeText.setText(R.string.str_otc_buystate2);
                holder_.openTypeText.setTextColor(context.getResources().getColor(R.color.colorTextSelector));
                holder_.detailButton.setVisibility(View.VISIBLE);
                holder_.transferButton.setVisibility(View.GONE);
                holder_.receiveButton.setVisibility(View.GONE);
                holder_.cancelOrderButton.setVisibility(View.GONE);
            } else if (orderType == OTCOrder.ORDER_WAY_SELL) {
                holder_.openTypeText.setText(R.string.str_otc_sellstate2);
                holder_.openTypeText.setTextColor(context.getResources().getColor(R.color.colorTextSelector));
                holder_.detailButton.setVisibility(View.GONE);
                holder_.transferButton.setVisibility(View.GONE);
                holder_.receiveButton.setVisibility(View.VISIBLE);
                holder_.cancelOrderButton.setVisibility(View.GONE);
            }
            holder_.cancelReasonText.setVisibility(View.GONE);
        } else if (status == OTCOrder.ORDER_STATE_CANCEL) {
            holder_.openTypeText.setText(R.string.str_order_canceled);
            holder_.openTypeText.setTextColor(context.getResources().getColor(R.color.colorRed));
            holder_.detailButton.setVisibility(View.GONE);
            holder_.transferButton.setVisibility(View.GONE);
            holder_.receiveButton.setVisibility(View.GONE);
            holder_.cancelOrderButton.setVisibility(View.GONE);
            holder_.cancelReasonText.setVisibility(View.VISIBLE);
            holder_.cancelReasonText.setText(orders.get(position).getCancel_reason());
        } else if (status == OTCOrder.ORDER_STATE_COMPLETE) {
            holder_.openTypeText.setText(R.string.str_order_complete);
            holder_.openTypeText.setTextColor(context.getResources().getColor(R.color.colorYellowNormal));
            holder_.detailButton.setVisibility(View.GONE);
            holder_.transferButton.setVisibility(View.GONE);
            holder_.receiveButton.setVisibility(View.GONE);
            holder_.cancelOrderButton.setVisibility(View.GONE);
            holder_.cancelReasonText.setVisibility(View.GONE);
        }

        // Each listener captures the bound position and reads orders at click time, so it opens
        // whatever order is at that index in the current list.
        holder_.detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDetail(view, orders.get(position));
            }
        });
        holder_.transferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDetail(view, orders.get(position));
            }
        });
        holder_.receiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDetail(view, orders.get(position));
            }
        });
        holder_.cancelOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCancelConfirm(view, orders.get(position));
            }
        });
    }


    @Override
    public int getItemCount() {
        return orders.size();
    }


    public static class ContractEntrustHistoryHolder extends RecyclerView.ViewHolder {

        TextView typeText;
        TextView orderIdText;
        TextView openTypeText;
        TextView cancelReasonText;
        TextView detailButton;
        TextView transferButton;
        TextView receiveButton;
        TextView cancelOrderButton;
        TextView timeText;
        TextView priceText;
        TextView volumeText;
        TextView totalText;
        TextView payWayText;


        public ContractEntrustHistoryHolder(View itemView, int i) {
            super(itemView);
            typeText = itemView.findViewById(R.id.tv_type);
            orderIdText = itemView.findViewById(R.id.tv_order_id);
            openTypeText = itemView.findViewById(R.id.tv_open_type);
            cancelReasonText = itemView.findViewById(R.id.tv_cancel_reason);
            detailButton = itemView.findViewById(R.id.tv_detail);
            transferButton = itemView.findViewById(R.id.tv_transfer_money);
            receiveButton = itemView.findViewById(R.id.tv_receive_money);
            cancelOrderButton = itemView.findViewById(R.id.tv_cancel_order);
            timeText = itemView.findViewById(R.id.tv_time);
            priceText = itemView.findViewById(R.id.tv_single_price_value);
            volumeText = itemView.findViewById(R.id.tv_volume_value);
            totalText = itemView.findViewById(R.id.tv_total_amount_value);
            payWayText = itemView.findViewById(R.id.tv_pay_way_value);
        }

    }

    /**
     * Shows a confirmation prompt centred over the tapped view. OK dismisses it and cancels with
     * an empty password, so the first attempt always takes the path without validation.
     */
    private void showCancelConfirm(final View view, final OTCOrder order) {
        final PromptWindow promptWindow = new PromptWindow(context);
        promptWindow.setTitle(context.getString(R.string.str_tips));
        promptWindow.setContent(context.getString(R.string.str_cancel_order_tips));
        promptWindow.setOkText(context.getString(R.string.str_confirm));
        promptWindow.setCancelText(context.getString(R.string.str_cancel));
        promptWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        promptWindow.getOkButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promptWindow.dismiss();
                cancelOrder(view, order.getOrder_id(), "");
            }
        });
        promptWindow.getCancelButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promptWindow.dismiss();
            }
        });
    }

    /**
     * Package-private so PasswordInputListener can retry. TextUtils.isEmpty treats null and an
     * empty string alike and selects the plain cancel; any other value goes with validation. Each
     * call builds a new CancelOrderResponse, so a repeated permission-denied reply opens the
     * password keyboard again.
     */
    void cancelOrder(final View view, final long orderId, String psw) {
        CancelOrderResponse response = new CancelOrderResponse(this, view, orderId);

        if (TextUtils.isEmpty(psw)) {
            BTAccount.getInstance().cancelOTCOrder(orderId, response);
        } else {
            BTAccount.getInstance().cancelOTCOrderWithValidate(orderId, psw, response);
        }
    }

    private void openDetail(View view, OTCOrder order) {
        Intent intent = new Intent(context, OTCOrderDetailActivity.class);
        // Only the order id is passed, so the detail activity is expected to load the order
        // itself.
        intent.putExtra("orderId", order.getOrder_id());
        context.startActivity(intent);
    }

}
