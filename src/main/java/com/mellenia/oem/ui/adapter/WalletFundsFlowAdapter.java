/*
 * Lists wallet capital-flow records newest first. Each row shows the type, amount with coin code,
 * fee and creation time, and for one action a coloured status label. setRecords sorts the incoming
 * list by creation time and copies it into the adapter's own list. Each bind looks up the coin in
 * the global data to scale the amounts, then formats the UTC timestamp and picks the status text
 * and colour from the record's action.
 */
package com.mellenia.oem.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mellenia.oem.R;
import com.mellenia.oem.data.CommonCapitalFlow;
import com.mellenia.oem.helper.AssetsHelper;
import com.mellenia.oem.uilogic.LogicGlobal;
import com.seldenix.common.model.SpotCoin;
import com.seldenix.common.utils.MathHelper;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class WalletFundsFlowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<CommonCapitalFlow> records;

    public WalletFundsFlowAdapter(Context context) {
        this.records = new ArrayList<CommonCapitalFlow>();
        this.context = context;
    }

    /**
     * A null list is ignored and the old records stay. Otherwise the caller's list is sorted in
     * place and then copied, so later changes to it do not reach the adapter. status is not used,
     * and no notify call is made, so the caller must refresh the view.
     */
    public void setRecords(List<CommonCapitalFlow> list, int status) {
        if (list == null) {
            return;
        }

        //按created_at 降序
        Collections.sort(list, new Comparator<CommonCapitalFlow>() {
            @Override
            public int compare(CommonCapitalFlow o1, CommonCapitalFlow o2) {
                if (o1.getCreated_at().compareTo(o2.getCreated_at()) > 0){
                    return -1;
                }

                return o1.getCreated_at().compareTo(o2.getCreated_at()) == 0 ? 0 : 1;
            }
        });

        this.records.clear();
        this.records.addAll(list);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        RecordViewHolder fundsFlowHolder = (RecordViewHolder) holder;
        // English symbols force '.' as the decimal separator in every locale. The pattern has no
        // grouping and allows up to 11 fraction digits with trailing zeros dropped, so 12.50
        // prints as "12.5" and 3.0 as "3".
        DecimalFormat decimalFormat = new DecimalFormat("###################.###########", new DecimalFormatSymbols(Locale.ENGLISH));
        SpotCoin spotCoin = LogicGlobal.globalData.getSpotCoin(records.get(i).getCoin_code());
        // A coin code unknown to the global data clears the holder's fields.
        if (spotCoin == null) {
            fundsFlowHolder.typeText.setText("");
            fundsFlowHolder.balanceText.setText("");
            fundsFlowHolder.feeText.setText("");
            fundsFlowHolder.createdAtText.setText("");
            fundsFlowHolder.statusText.setText("");
            return;
        }
        //数量
        double amountD = MathHelper.scaleValue(records.get(i).getDeal_count(), spotCoin.getVolScale());
        //手续费
        double feeD = MathHelper.scaleValue(records.get(i).getFee(), spotCoin.getVolScale());
        //类型
        String typeStr = AssetsHelper.getFlowTypeLabel(context, records.get(i).getAction());
        // The flow type label is shown exactly as the helper returns it, with no fallback text.
        fundsFlowHolder.typeText.setText(typeStr);
        //余额为金额+单位
        fundsFlowHolder.balanceText.setText(decimalFormat.format(amountD) + " " + records.get(i).getCoin_code());
        // Fee uses the same scaling and format as the amount, without the coin code.
        fundsFlowHolder.feeText.setText(decimalFormat.format(feeD));
        //时间
        SimpleDateFormat fmtOrg = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        // The pattern quotes 'Z' as a literal, so without this GMT zone the text would be read as
        // device-local time.
        fmtOrg.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            Date date = null;
            //处理created_at带小数秒的情况
            String date_created_at = records.get(i).getCreated_at();
            //获得小数点出现的位置
            int indexOfPoint = date_created_at.lastIndexOf(".");
            //如果有小数点就处理吧他砍掉
            if (indexOfPoint != -1) {
                // For example, "...T08:15:30.250Z" is cut at its last '.' and gets 'Z' back,
                // giving "...T08:15:30Z", which matches the fixed pattern.
                date = fmtOrg.parse(date_created_at.substring(0, date_created_at.lastIndexOf(".")) + "Z");
            } else {
                date = fmtOrg.parse(date_created_at);
            }
            // Printed in the device's default time zone.
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            fundsFlowHolder.createdAtText.setText(formatter.format(date));
        } catch (ParseException e) {
        }

        // Only action 2 shows the status label. For other actions the switch below still sets its
        // text and colour, but the view stays hidden.
        if (records.get(i).getAction() == 2) {
            fundsFlowHolder.statusText.setVisibility(View.VISIBLE);
        } else {
            fundsFlowHolder.statusText.setVisibility(View.GONE);
        }

        // Maps actions 1 to 7 to a label and colour: red for 3 and 7, green for 6, and yellow for
        // 1, 2, 4 and 5. Any other action leaves the label's text and colour unchanged.
        switch (records.get(i).getAction()) {
            case 2:
                fundsFlowHolder.statusText.setText(R.string.str_settle_passed);
                fundsFlowHolder.statusText.setTextColor(context.getResources().getColor(R.color.colorYellowNormal));
                break;
            case 1:
                fundsFlowHolder.statusText.setText(R.string.str_settle_created);
                fundsFlowHolder.statusText.setTextColor(context.getResources().getColor(R.color.colorYellowNormal));
                break;
            case 3:
                fundsFlowHolder.statusText.setText(R.string.str_settle_rejected);
                fundsFlowHolder.statusText.setTextColor(context.getResources().getColor(R.color.colorRed));
                break;
            case 4:
                fundsFlowHolder.statusText.setText(R.string.str_settle_signed);
                fundsFlowHolder.statusText.setTextColor(context.getResources().getColor(R.color.colorYellowNormal));
                break;
            case 5:
                fundsFlowHolder.statusText.setText(R.string.str_settle_pending);
                fundsFlowHolder.statusText.setTextColor(context.getResources().getColor(R.color.colorYellowNormal));
                break;
            case 6:
                fundsFlowHolder.statusText.setText(R.string.str_settle_success);
                fundsFlowHolder.statusText.setTextColor(context.getResources().getColor(R.color.colorGreen));
                break;
            case 7:
                fundsFlowHolder.statusText.setText(R.string.str_settle_failed);
                fundsFlowHolder.statusText.setTextColor(context.getResources().getColor(R.color.colorRed));
                break;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Every row uses the same layout; the value 1 is not read anywhere else in this adapter.
     */
    @Override
    public int getItemViewType(int i) {
        return 1;
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View itemView = inflater.inflate(R.layout.item_wallet_record, viewGroup, false);

        return new RecordViewHolder(itemView, viewType);
    }

    /**
     * Caches the item_wallet_record views. The itemView field holds the same view as the base
     * class's itemView, and viewType is not read.
     */
    public static class RecordViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView typeText;
        TextView createdAtText;
        TextView feeText;
        TextView balanceText;
        TextView statusText;

        public RecordViewHolder(View itemView, int viewType) {
            super(itemView);
            this.itemView = itemView;

            typeText = itemView.findViewById(R.id.tv_type);
            createdAtText = itemView.findViewById(R.id.tv_created_at);
            feeText = itemView.findViewById(R.id.tv_fee);
            balanceText = itemView.findViewById(R.id.tv_balance);
            statusText = itemView.findViewById(R.id.tv_status);
        }
    }
}
