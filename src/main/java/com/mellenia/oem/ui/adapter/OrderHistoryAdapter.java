/*
 * Shows order history in a RecyclerView in one of two modes. Mode 0 lists orders with price or a
 * market-price label, filled/total volume, a local time taken from the note or creation time, and
 * a status chosen from errno and filled volume. Mode 1 keeps only orders with errno 0 and shows
 * deal price, deal volume, creation time and fee with its coin code. updateOrders sets both the
 * rows and the mode that onBindViewHolder reads, so the two match after that call.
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

public class OrderHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Order> orders = new ArrayList<>();

    /**
     * Copies the given orders into the adapter's own list, so the caller's list is not held; the
     * mode is stored after filling. Any mode other than 0 or 1 leaves the list empty. The caller
     * must notify the adapter to redraw.
     */
    public void updateOrders(List<Order> orders, int mode){
        this.orders.clear();
        if (mode==0) {
            this.orders.addAll(orders);
        }else if (mode==1){
            // Mode 1 keeps only orders whose errno is 0
            for (int i=0;i<orders.size();i++){
                Order order = orders.get(i);
                // Null entries are skipped here, while mode 0 copies the list as given.
                if (order!=null&&order.getErrno()==0){
                    this.orders.add(order);
                }
            }
        }

        this.mode = mode;
    }

    private int mode = 0;
    private Context context;

    /**
     * The constructor mode applies until updateOrders replaces it.
     */
    public OrderHistoryAdapter(Context context, int mode) {
        this.context = context;
        this.mode = mode;
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }
    public Order getOrder(int pos){
        return orders.get(pos);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_history, parent, false);
        return new OrderHistoryViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        OrderHistoryViewHolder viewHolder = (OrderHistoryViewHolder) holder;
        // Same format as the open-order list: '.' decimal mark and no grouping, so 0.25000000
        // prints as "0.25".
        DecimalFormat priceFormat = new DecimalFormat("###################.###########", new DecimalFormatSymbols(Locale.ENGLISH));
        if (mode == 0) {
            viewHolder.sideIcon.setImageResource(orders.get(position).getWay() == 1 ? R.drawable.icon_buy : R.drawable.icon_sell);
            viewHolder.stockName.setText(orders.get(position).getStockCode());
            double price = MathHelper.round(orders.get(position).getPrice(), 8);
            double vol = MathHelper.round(orders.get(position).getVol(), 8);
            double dealVol = MathHelper.round(orders.get(position).getDoneVol(), 8);
            // Category 1 shows the order price and category 2 a market-price label; any other
            // category leaves the price text as it was.
            if (orders.get(position).getCategory() == 1) {
                viewHolder.priceValue.setText(priceFormat.format(price));
            } else if (orders.get(position).getCategory() == 2) {
                viewHolder.priceValue.setText(R.string.str_market_price_simple);
            }

            viewHolder.volValue.setText(priceFormat.format(dealVol) + "/" + priceFormat.format(vol));

            SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            utcFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            // A time without '.' is parsed as it is, with no fractional part to drop.
            try {
                // The note field is tried first as the time source; an empty note falls back to
                // the creation time.
                String time = orders.get(position).getNote();
                if (TextUtils.isEmpty(time)){
                    time=orders.get(position).getCreated_at();
                }
                // Fractional seconds are dropped before parsing
                int dot = time.lastIndexOf(".");
                // For example a value ending in ":30.250" is cut before the dot to end in ":30",
                // then "Z" is appended to match the pattern.
                Date date = utcFormat.parse((dot >= 0 ? time.substring(0, dot) : time) + "Z");
                // Formatted in the device's default zone, so the shown time is local.
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                viewHolder.timeText.setText(format.format(date));
            } catch (ParseException e) {
            }

            // Status comes from errno: 0 complete, 2 timeout, 3 insufficient; 1 and 4 show partly
            // filled when some volume was dealt and canceled otherwise; other values leave the
            // status view unchanged.
            int errno = orders.get(position).getErrno();
            if (errno == 0) {
                viewHolder.statusText.setText(R.string.str_order_complete);
                viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.colorTextSelector));
            } else if (errno == 1) {
                // Any positive filled volume counts as a partial fill, e.g. 0.1 dealt of 1 shows
                // partly filled rather than canceled.
                if (dealVol > 0) {
                    viewHolder.statusText.setText(R.string.str_order_part_filled);
                    viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.colorYellowNormal));
                } else {
                    viewHolder.statusText.setText(R.string.str_order_canceled);
                    viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.colorRed));
                }
            } else if (errno == 2) {
                viewHolder.statusText.setText(R.string.str_order_timeout);
                viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.colorRed));
            } else if (errno == 3) {
                viewHolder.statusText.setText(R.string.str_insufficient);
                viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.colorRed));
            } else if (errno == 4) {
                if (dealVol > 0) {
                    viewHolder.statusText.setText(R.string.str_order_part_filled);
                    viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.colorYellowNormal));
                } else {
                    viewHolder.statusText.setText(R.string.str_order_canceled);
                    viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.colorRed));
                }
            }
        } else if (mode == 1) {
            viewHolder.sideIcon.setImageResource(orders.get(position).getWay() == 1 ? R.drawable.icon_buy : R.drawable.icon_sell);
            viewHolder.stockName.setText(orders.get(position).getStockCode());
            double dealPrice = MathHelper.round(orders.get(position).getDealPrice(), 8);
            double dealVol = MathHelper.round(orders.get(position).getDealVol(), 8);
            double fee = MathHelper.round(orders.get(position).getFee(), 8);
            viewHolder.priceValue.setText(priceFormat.format(dealPrice));
            viewHolder.volValue.setText(priceFormat.format(dealVol));

            SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            utcFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            try {
                // Unlike mode 0, the creation time here always loses its last 8 characters before
                // "Z" is added, and the note is not consulted.
                Date date = utcFormat.parse(orders.get(position).getCreated_at().substring(0, orders.get(position).getCreated_at().length() - 8) + "Z");
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                viewHolder.timeText.setText(format.format(date));
            } catch (ParseException e) {
            }

            // The status view shows the fee: label, ":", the formatted amount such as "0.002" and
            // the fee coin code, joined with no space.
            viewHolder.statusText.setText(context.getString(R.string.str_fee) + ":" + priceFormat.format(fee) + orders.get(position).getFeeCoinCode());
            viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.colorYellowNormal));
        }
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
     * Caches the row's views once per inflated layout; rootView is looked up by id rather than
     * taken as the item view.
     */
    public static class OrderHistoryViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView sideIcon;
        TextView stockName;
        TextView priceValue;
        TextView volValue;
        TextView timeText;
        TextView statusText;

        public OrderHistoryViewHolder(@NonNull View itemView, int viewType) {
            super(itemView);
            this.rootView = itemView.findViewById(R.id.rl_root);
            this.sideIcon = (ImageView) itemView.findViewById(R.id.iv_way);
            this.stockName = (TextView) itemView.findViewById(R.id.tv_stock_name);
            this.priceValue = (TextView) itemView.findViewById(R.id.tv_price_value);
            this.volValue = (TextView) itemView.findViewById(R.id.tv_vol_value);
            this.timeText = (TextView) itemView.findViewById(R.id.tv_time);
            this.statusText = (TextView) itemView.findViewById(R.id.tv_status);
        }
    }
}
