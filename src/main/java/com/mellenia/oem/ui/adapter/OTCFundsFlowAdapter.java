/*
 * Shows capital-flow records in a RecyclerView, newest first. updateRecords sorts the incoming
 * list by its created_at string and copies it into the adapter's own list but does not notify the
 * view, so the caller must trigger a refresh. Each bind looks up the record's coin in
 * LogicGlobal.globalData to get its volume scale, formats the amounts and the UTC timestamp, and
 * sets a status label and color from the record's action code.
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

public class OTCFundsFlowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Owned by the adapter; updateRecords clears and refills it, so later changes to the caller's
     * list do not reach the display.
     */
    private List<CommonCapitalFlow> records = new ArrayList<>();
    private Context context;

    public OTCFundsFlowAdapter(Context context) {
        this.context = context;
    }

    /**
     * The caller's list is sorted in place before copying. A null list returns early and keeps the
     * current records.
     */
    public void updateRecords(List<CommonCapitalFlow> s, int type) {
        if (s == null) {
            return;
        }
        Collections.sort(s, new Comparator<CommonCapitalFlow>() {
            @Override
            public int compare(CommonCapitalFlow o1, CommonCapitalFlow o2) {
                // created_at values are compared as strings, so the order is chronological only
                // when all of them share the same zero-padded format; a larger string sorts first,
                // giving newest-first.
                if (o1.getCreated_at().compareTo(o2.getCreated_at()) > 0) {
                    return -1;
                } else if (o1.getCreated_at().compareTo(o2.getCreated_at()) == 0) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });
        this.records.clear();
        this.records.addAll(s);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so a single constant view type is returned.
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // Inflating against the parent without attaching lets the row take its layout params from
        // the RecyclerView.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_otc_record, parent, false);
        return new RecordViewHolder(v, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecordViewHolder recordViewHolder = (RecordViewHolder) holder;

        // No grouping and up to eleven fraction digits, with trailing zeros dropped, so 1.50 shows
        // as 1.5 and 0 as 0; English symbols force a dot as the decimal separator whatever the
        // device locale.
        DecimalFormat decimalFormat = new DecimalFormat("###################.###########", new DecimalFormatSymbols(Locale.ENGLISH));
        SpotCoin spotCoin = LogicGlobal.globalData.getSpotCoin(records.get(position).getCoin_code());
        // A coin code unknown to the global data clears the holder's fields.
        if (spotCoin == null) {
            recordViewHolder.typeText.setText("");
            recordViewHolder.balanceText.setText("");
            recordViewHolder.feeText.setText("");
            recordViewHolder.timeText.setText("");
            recordViewHolder.statusText.setText("");
            return;
        }
        // Deal count and fee are rounded with MathHelper to the coin's volume scale before
        // formatting.
        double dealCount = MathHelper.round(records.get(position).getDeal_count(), spotCoin.getVolScale());
        double fee = MathHelper.round(records.get(position).getFee(), spotCoin.getVolScale());
        String actionName = AssetsHelper.getFlowTypeLabel(context, records.get(position).getAction());
        recordViewHolder.typeText.setText(actionName);
        // The plus sign is added for every action code.
        recordViewHolder.balanceText.setText("+ " + decimalFormat.format(dealCount));
        recordViewHolder.feeText.setText(decimalFormat.format(fee));
        // 时间格式转换
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        // The Z in the pattern is a literal, not a zone designator, so setting GMT here is what
        // makes the parse treat the text as UTC.
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        Date date;
        try {
            String timeString = records.get(position).getCreated_at();
            // Fractional seconds are cut from the last dot and the Z put back, so a value ending
            // 10:20:30.123Z becomes one ending 10:20:30Z that the pattern accepts.
            if (timeString.lastIndexOf(".") != -1) {
                timeString = timeString.substring(0, timeString.lastIndexOf("."));
                timeString += "Z";
            }
            date = dateFormat.parse(timeString);
            // The display format has no zone set, so the time is shown in the device's default
            // zone.
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            recordViewHolder.timeText.setText(dateFormat.format(date));
        } catch (ParseException e) {
        }

        // Only action 2 shows the status label, while the switch still sets text and color for
        // codes 1 to 7; a code outside that range leaves the earlier text and color in place.
        if (records.get(position).getAction() == 2) {
            recordViewHolder.statusText.setVisibility(View.VISIBLE);
        } else {
            recordViewHolder.statusText.setVisibility(View.GONE);
        }
        switch (records.get(position).getAction()) {
            case 1:
                recordViewHolder.statusText.setText(R.string.str_settle_created);
                recordViewHolder.statusText.setTextColor(context.getResources().getColor(R.color.colorYellowNormal));
                break;

            case 2:
                recordViewHolder.statusText.setText(R.string.str_settle_passed);
                recordViewHolder.statusText.setTextColor(context.getResources().getColor(R.color.colorYellowNormal));
                break;

            case 3:
                recordViewHolder.statusText.setText(R.string.str_settle_rejected);
                recordViewHolder.statusText.setTextColor(context.getResources().getColor(R.color.colorRed));
                break;

            case 4:
                recordViewHolder.statusText.setText(R.string.str_settle_signed);
                recordViewHolder.statusText.setTextColor(context.getResources().getColor(R.color.colorYellowNormal));
                break;

            case 5:
                recordViewHolder.statusText.setText(R.string.str_settle_pending);
                recordViewHolder.statusText.setTextColor(context.getResources().getColor(R.color.colorYellowNormal));
                break;

            case 6:
                recordViewHolder.statusText.setText(R.string.str_settle_success);
                recordViewHolder.statusText.setTextColor(context.getResources().getColor(R.color.colorGreen));
                break;

            case 7:
                recordViewHolder.statusText.setText(R.string.str_settle_failed);
                recordViewHolder.statusText.setTextColor(context.getResources().getColor(R.color.colorRed));
                break;
        }
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    public static class RecordViewHolder extends RecyclerView.ViewHolder {

        TextView typeText, timeText, balanceText, feeText, statusText;
        View container;

        public RecordViewHolder(View itemView, int i) {
            super(itemView);
            container = itemView;
            typeText = itemView.findViewById(R.id.tv_type);
            timeText = itemView.findViewById(R.id.tv_created_at);
            balanceText = itemView.findViewById(R.id.tv_balance);
            feeText = itemView.findViewById(R.id.tv_fee);
            statusText = itemView.findViewById(R.id.tv_status);

        }

    }
}
