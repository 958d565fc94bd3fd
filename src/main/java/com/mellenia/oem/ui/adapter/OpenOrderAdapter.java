/*
 * Shows open orders in a RecyclerView and starts their cancellation. Each bound row gets a side
 * icon, code, price, filled/total volume and a local creation time, plus a cancel button whose
 * listener chain (confirm prompt, then cancelOrder) ends in a request through BTMarket. The reply
 * goes to OpenOrderCancelResponse, which may call cancelOrder again for the same position with an
 * encoded password as sign. The order list is shared by reference with whoever calls setOrders.
 */
package com.mellenia.oem.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mellenia.oem.R;
import com.mellenia.oem.helper.BTMarket;
import com.seldenix.common.model.Order;
import com.seldenix.common.utils.MathHelper;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnOpenOrderClickedListener {
        void onOrderClicked(Order order);
    }

    private OnOpenOrderClickedListener listener;
    private List<Order> orders = new ArrayList<>();
    Context context;

    public Order getOrder(int pos){
        return orders.get(pos);
    }

    /**
     * Keeps the caller's list itself rather than a copy, so the caller's later edits show here;
     * the caller must notify the adapter to redraw.
     */
    public void setOrders(List<Order> orders) {
        this.orders = orders;
    }

    private int mode = 0;

    public OpenOrderAdapter(Context context, OnOpenOrderClickedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_open_order, parent, false);
        return new OpenOrderViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        OpenOrderViewHolder viewHolder = (OpenOrderViewHolder) holder;
        // English symbols force '.' as the decimal mark whatever the device locale; with no
        // grouping and at most 11 fraction digits, 2.50 prints as "2.5" and 3.0 as "3".
        DecimalFormat priceFormat = new DecimalFormat("###################.###########", new DecimalFormatSymbols(Locale.ENGLISH));
        // Way 1 is shown as a buy and every other value as a sell.
        viewHolder.sideIcon.setImageResource(orders.get(position).getWay() == 1 ? R.drawable.icon_buy : R.drawable.icon_sell);
        viewHolder.stockName.setText(orders.get(position).getStockCode());

        // Values are rounded to 8 decimals first, so the 11-digit pattern never has more than 8
        // digits to show.
        double price = MathHelper.round(orders.get(position).getPrice(), 8);
        double vol = MathHelper.round(orders.get(position).getVol(), 8);
        double dealVol = MathHelper.round(orders.get(position).getDoneVol(), 8);

        viewHolder.priceValue.setText(priceFormat.format(price));
        // Filled volume over total volume, e.g. 0.5 filled of 2 shows "0.5/2".
        viewHolder.volValue.setText(priceFormat.format(dealVol) + "/" + priceFormat.format(vol));

        SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        // The quoted 'Z' in the pattern carries no zone, so GMT is set to read the text as UTC.
        utcFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            // The last 8 characters are cut off and replaced by "Z" before parsing
            Date date = utcFormat.parse(orders.get(position).getCreated_at().substring(0, orders.get(position).getCreated_at().length() - 8) + "Z");
            // This format uses the device's default zone, so the UTC instant is shown as local
            // time.
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            viewHolder.timeText.setText(format.format(date));
        } catch (ParseException e) {
        }
        // The listener keeps the position from bind time; cancelOrder checks it against the list
        // size before use.
        viewHolder.cancelButton.setOnClickListener(new CancelOrderClickListener(this, position));
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they follow the row slot rather than the order.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Builds the cancel request for the order at pos and sends it, signed when sign is non-empty;
     * the response object carries this adapter, the view and pos so a password retry can call back
     * here.
     */
    void cancelOrder(View v, int pos, String sign) {
        // The position may be stale if the list shrank after binding; such a call sends nothing.
        if (pos >= orders.size()) {
            return;
        }
        JSONObject payload = new JSONObject();
        try {
            payload.put("order_id", orders.get(pos).getOrder_id());
            payload.put("stock_code", orders.get(pos).getStockCode());
            // Nonce is the current time in whole seconds.
            payload.put("nonce", System.currentTimeMillis() / 1000);
        } catch (JSONException e) {
            // On a JSON error the request still goes out with whatever fields were already put.
            e.printStackTrace();
        }

        OpenOrderCancelResponse response = new OpenOrderCancelResponse(this, v, pos);
        // An empty sign means the first attempt; a password-derived sign goes through the signed
        // call.
        if (TextUtils.isEmpty(sign)) {
            BTMarket.getInstance().cancelOrder(payload, response);
        } else {
            BTMarket.getInstance().cancelOrderWithSign(payload, sign, response);
        }
    }

    /**
     * Caches the row's views once per inflated layout so binding avoids repeated lookups.
     */
    public static class OpenOrderViewHolder extends RecyclerView.ViewHolder {
        ImageView sideIcon;
        TextView stockName;
        TextView priceValue;
        TextView volValue;
        TextView cancelButton;
        TextView timeText;

        public OpenOrderViewHolder(@NonNull View itemView, int viewType) {
            super(itemView);
            this.sideIcon = (ImageView) itemView.findViewById(R.id.iv_way);
            this.stockName = (TextView) itemView.findViewById(R.id.tv_stock_name);
            this.priceValue = (TextView) itemView.findViewById(R.id.tv_price_value);
            this.volValue = (TextView) itemView.findViewById(R.id.tv_vol_value);
            this.cancelButton = (TextView) itemView.findViewById(R.id.tv_cancel);
            this.timeText = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }
}
