/*
 * Shows contract cash-book records, one row each with amount, fee, balance, type and time. Each
 * bind looks the record's coin up in the global data and scales the amounts by that coin's volume
 * scale. The action is turned into a label by the assets helper, and the server's UTC timestamp is
 * reformatted for display. Data comes in through setItems and is read back through getItem.
 */
package com.mellenia.oem.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mellenia.oem.R;
import com.mellenia.oem.data.ContractCashBook;
import com.mellenia.oem.helper.AssetsHelper;
import com.mellenia.oem.uilogic.LogicGlobal;
import com.seldenix.common.model.SpotCoin;
import com.seldenix.common.utils.MathHelper;
import com.seldenix.common.utils.NumberUtil;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class SwapFundsFlowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Replaced wholesale by setItems, which may hand in the caller's own list.
     */
    private List<ContractCashBook> items;

    public SwapFundsFlowAdapter(Context context) {
        this.items = new ArrayList<ContractCashBook>();
        this.context = context;
    }

    /**
     * A null argument empties the current list; any other list is kept by reference, not copied,
     * so later changes the caller makes to it show up here. Nothing notifies the view, so the
     * caller must call notifyDataSetChanged afterwards.
     */
    public void setItems(List<ContractCashBook> items) {
        if (items == null) {
            this.items.clear();
        } else {
            this.items = items;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        FundsFlowHolder fundsFlowHolder = (FundsFlowHolder) holder;
        SpotCoin spotCoin = LogicGlobal.globalData.getSpotCoin(items.get(i).getCoin_code());
        // A coin code unknown to the global data clears the holder's fields.
        if (spotCoin == null) {
            fundsFlowHolder.amountText.setText("");
            fundsFlowHolder.feeText.setText("");
            fundsFlowHolder.balanceText.setText("");
            fundsFlowHolder.typeText.setText("");
            fundsFlowHolder.timeText.setText("");
            return;
        }
        // Amount, fee and balance are all scaled by the coin's volume scale and printed with this
        // one format.
        DecimalFormat decimalFormat = NumberUtil.buildDecimalFormat(-1);
        //数量
        double amountD = MathHelper.scaleValue(items.get(i).getDeal_count(), spotCoin.getVolScale());
        fundsFlowHolder.amountText.setText(decimalFormat.format(amountD));
        //手续费
        double feeD = MathHelper.scaleValue(items.get(i).getFee(), spotCoin.getVolScale());
        fundsFlowHolder.feeText.setText(decimalFormat.format(feeD));
        //余额
        double balanceD = MathHelper.scaleValue(items.get(i).getLast_assets(), spotCoin.getVolScale());
        fundsFlowHolder.balanceText.setText(decimalFormat.format(balanceD));
        //类型
        int itemType = items.get(i).getAction();
        // An empty or null label from the helper falls back to the generic unknown-type string.
        String typeStr = AssetsHelper.getOrderTypeLabel(context, itemType);
        if (!TextUtils.isEmpty(typeStr)) {
            fundsFlowHolder.typeText.setText(typeStr);
        } else {
            fundsFlowHolder.typeText.setText(R.string.str_unknow_text);
        }
        //时间
        SimpleDateFormat fmtOrg = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        // 'T' and 'Z' are quoted literals in the pattern, so the input carries no zone the parser
        // can read. Setting GMT here makes the timestamp be read as UTC instead of device time.
        fmtOrg.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            // Drops the fractional seconds: "...HH:mm:ss.123Z" becomes "...HH:mm:ssZ" and is read
            // as GMT, then printed in the device time zone. A value with no '.' is parsed as it
            // is, and a value that cannot be parsed clears the time text.
            String createdAt = items.get(i).getCreated_at();
            int dotIndex = createdAt.lastIndexOf(".");
            Date date = fmtOrg.parse(dotIndex >= 0 ? createdAt.substring(0, dotIndex) + "Z" : createdAt);
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            fundsFlowHolder.timeText.setText(formatter.format(date));
        } catch (Exception e) {
            fundsFlowHolder.timeText.setText("");
        }
    }

    /**
     * Ids are positions, so an id follows the row slot, not the record, when the list changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reads straight from the current list and throws for a position outside it.
     */
    public ContractCashBook getItem(int position){
        return items.get(position);
    }

    /**
     * Every row uses the same layout.
     */
    @Override
    public int getItemViewType(int i) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View itemView = inflater.inflate(R.layout.item_funds_flow, viewGroup, false);

        return new FundsFlowHolder(itemView, viewType);
    }

    /**
     * Caches the five value views of item_funds_flow; viewType is accepted but not read.
     */
    public static class FundsFlowHolder extends RecyclerView.ViewHolder {
        TextView typeText;
        TextView amountText;
        TextView balanceText;
        TextView feeText;
        TextView timeText;

        public FundsFlowHolder(View itemView, int viewType) {
            super(itemView);
            typeText = itemView.findViewById(R.id.tv_type_value);
            amountText = itemView.findViewById(R.id.tv_amount_value);
            feeText = itemView.findViewById(R.id.tv_fee_value);
            balanceText = itemView.findViewById(R.id.tv_balance_value);
            timeText = itemView.findViewById(R.id.tv_time_value);
        }
    }
}
