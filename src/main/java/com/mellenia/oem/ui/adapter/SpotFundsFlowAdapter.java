/*
 * Lists account records, each with a type label, a signed amount, a fee, a timestamp and, for some
 * withdrawals, a status. setRecords sorts the given records newest first by their updated_at
 * string and copies them into the adapter's own list, without notifying the RecyclerView. Each
 * bind looks up the record's coin in LogicGlobal.globalData for its volume scale and blanks the
 * row when the coin is unknown. Timestamps arrive as GMT strings and are shown in the device's
 * default time zone.
 */
package com.mellenia.oem.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mellenia.oem.R;
import com.mellenia.oem.uilogic.LogicGlobal;
import com.seldenix.common.model.Record;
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

public class SpotFundsFlowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Owned by the adapter: setRecords clears and refills it, so later changes to the caller's
     * list do not reach it.
     */
    private List<Record> records = new ArrayList<>();

    private Context context;
    private int sortMode = 0;

    public SpotFundsFlowAdapter(Context context){
        this.context = context;
    }

    public void setRecords(List<Record> records, int sortMode) {


        // A null list returns early and keeps the current records and sortMode.
        if (records == null){
            return;
        }
        // Sorts the caller's list in place, descending by updated_at compared as strings;
        // timestamps in one fixed layout then order newest first.
        Collections.sort(records, new Comparator<Record>() {
            @Override
            public int compare(Record o1, Record o2) {
                return o2.getUpdated_at().compareTo(o1.getUpdated_at());
            }
        });
        this.records.clear();
        this.records.addAll(records);
        this.sortMode = sortMode;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_record, parent, false);
        return new RecordViewHolder(v, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
                                 @SuppressLint("RecyclerView") int position) {
        RecordViewHolder viewHolder = (RecordViewHolder) holder;

        // English symbols keep "." as the decimal separator on any device locale. The pattern has
        // no grouping and up to 11 fraction digits with trailing zeros dropped, so 1.50 prints
        // "1.5".
        DecimalFormat df = new DecimalFormat("###################.###########",
                new DecimalFormatSymbols(Locale.ENGLISH));

        SpotCoin spotCoin = LogicGlobal.globalData.getSpotCoin(records.get(position).getCoin_code());
        // A coin code unknown to the global data clears the holder's fields.
        if (spotCoin == null) {
            viewHolder.tvType.setText("");
            viewHolder.tvBalance.setText("");
            viewHolder.tvFee.setText("");
            viewHolder.tvCreatedAt.setText("");
            viewHolder.tvStatus.setText("");
            return;
        }
        // Amount and fee are both rounded to the coin's volume scale before formatting.
        double vol = MathHelper.round(records.get(position).getVol(), spotCoin.getVolScale());
        double fee = MathHelper.round(records.get(position).getFee(), spotCoin.getVolScale());
        // Types 2, 7, 10 and 13 show a minus sign and types 1, 3, 4, 5, 6, 8 and 9 a plus; types 1
        // and 5 share the deposit label.
        if (records.get(position).getType() == 1){
            viewHolder.tvType.setText(context.getString(R.string.str_deposit));
            viewHolder.tvBalance.setText("+" + df.format(vol) + " " + records.get(position).getCoin_code());
        }else if (records.get(position).getType() == 2){
            viewHolder.tvType.setText(context.getString(R.string.str_withdraw));
            viewHolder.tvBalance.setText("-" + df.format(vol) + " " + records.get(position).getCoin_code());
        }else if (records.get(position).getType() == 3){
            viewHolder.tvType.setText(context.getString(R.string.str_drop));
            viewHolder.tvBalance.setText("+" + df.format(vol) + " " + records.get(position).getCoin_code());
        }else if (records.get(position).getType() == 4){
            viewHolder.tvType.setText(context.getString(R.string.str_reward));
            viewHolder.tvBalance.setText("+" + df.format(vol) + " " + records.get(position).getCoin_code());
        }else if (records.get(position).getType() == 5){
            viewHolder.tvType.setText(context.getString(R.string.str_deposit));
            viewHolder.tvBalance.setText("+" + df.format(vol) + " " + records.get(position).getCoin_code());
        }else if (records.get(position).getType() == 6){
            viewHolder.tvType.setText(context.getString(R.string.str_cba_trans_out));
            viewHolder.tvBalance.setText("+" + df.format(vol) + " " + records.get(position).getCoin_code());
        }else if (records.get(position).getType() == 7){
            viewHolder.tvType.setText(context.getString(R.string.str_bbaccount_bb2contract));
            viewHolder.tvBalance.setText("-" + df.format(vol) + " " + records.get(position).getCoin_code());
        }else if (records.get(position).getType() == 8){
            viewHolder.tvType.setText(context.getString(R.string.str_bbaccount_contract2bb));
            viewHolder.tvBalance.setText("+" + df.format(vol) + " " + records.get(position).getCoin_code());
        }else if (records.get(position).getType() == 9){
            viewHolder.tvType.setText(context.getString(R.string.str_c2c_transfer_in));
            viewHolder.tvBalance.setText("+" + df.format(vol) + " " + records.get(position).getCoin_code());
        }else if (records.get(position).getType() == 10){
            viewHolder.tvType.setText(context.getString(R.string.str_c2c_transfer_out));
            viewHolder.tvBalance.setText("-" + df.format(vol) + " " + records.get(position).getCoin_code());
        }else if (records.get(position).getType() == 13){
            viewHolder.tvType.setText(context.getString(R.string.str_dw_asset_frozen));
            viewHolder.tvBalance.setText("-" + df.format(vol) + " " + records.get(position).getCoin_code());
        }
        else {
            // An unlisted type sets only the balance, with a minus sign; tvType keeps whatever
            // text the holder already had.
            viewHolder.tvBalance.setText("-" + df.format(vol) + " " + records.get(position).getCoin_code());
        }

        viewHolder.tvFee.setText(df.format(fee));

        // The input is read as GMT, while the output formatter below uses the device's default
        // zone, so the time shown is local.
        SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        df2.setTimeZone(TimeZone.getTimeZone("GMT"));

        try {
            String date = records.get(position).getUpdated_at();
            // Fractional seconds don't match the pattern, so everything from the last dot is
            // replaced by "Z": ":30.123Z" becomes ":30Z".
            if (date.lastIndexOf(".") != -1){
                date = date.substring(0, date.lastIndexOf(".")) + "Z";
            }

            // On a ParseException the catch does nothing, so the row's time text stays as it was.
            Date d = df2.parse(date);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            viewHolder.tvCreatedAt.setText(sdf.format(d));
        }catch (ParseException e){

        }


        // The status shows only for type 2 records whose status is not 6; every other row hides
        // it, although the switch below still sets its text.
        if (records.get(position).getType() == 2 && records.get(position).getStatus() != 6){
            viewHolder.tvStatus.setVisibility(View.VISIBLE);
        }else {
            viewHolder.tvStatus.setVisibility(View.GONE);
        }

        // A status outside 1 to 7 leaves the previous text and colour on the recycled holder.
        switch (records.get(position).getStatus()){
            case 1://created
                viewHolder.tvStatus.setText(R.string.str_settle_created);
                viewHolder.tvStatus.setTextColor(context.getResources().getColor(R.color.colorYellowNormal));
                break;
            case 2://审核通过
                viewHolder.tvStatus.setText(R.string.str_settle_passed);
                viewHolder.tvStatus.setTextColor(context.getResources().getColor(R.color.colorYellowNormal));
                break;
            case 3://审核驳回
                viewHolder.tvStatus.setText(R.string.str_settle_rejected);
                viewHolder.tvStatus.setTextColor(context.getResources().getColor(R.color.colorRed));
                break;
            case 4://SIGNED
                viewHolder.tvStatus.setText(R.string.str_settle_signed);
                viewHolder.tvStatus.setTextColor(context.getResources().getColor(R.color.colorYellowNormal));
                break;
            case 5://交易中
                viewHolder.tvStatus.setText(R.string.str_settle_pending);
                viewHolder.tvStatus.setTextColor(context.getResources().getColor(R.color.colorYellowNormal));
                break;
            case 6://交易成功
                viewHolder.tvStatus.setText(R.string.str_settle_success);
                viewHolder.tvStatus.setTextColor(context.getResources().getColor(R.color.colorGreen));
                break;
            case 7://交易失败
                viewHolder.tvStatus.setText(R.string.str_settle_failed);
                viewHolder.tvStatus.setTextColor(context.getResources().getColor(R.color.colorRed));
                break;
        }
    }




    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they change when setRecords reorders the list.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // All rows share a single view type and the item_record layout.
        return 1;
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    /**
     * Caches the row's text views once per inflation and also keeps the root view in its own
     * field.
     */
    public static class RecordViewHolder extends RecyclerView.ViewHolder {

        View itemView;
        TextView tvType;
        TextView tvCreatedAt;
        TextView tvBalance;
        TextView tvFee;
        TextView tvStatus;


        public RecordViewHolder(View itemView, int viewType) {
            super(itemView);
            this.itemView = itemView;
            tvType = itemView.findViewById(R.id.tv_type);
            tvCreatedAt = itemView.findViewById(R.id.tv_created_at);
            tvBalance = itemView.findViewById(R.id.tv_balance);
            tvFee = itemView.findViewById(R.id.tv_fee);
            tvStatus = itemView.findViewById(R.id.tv_status);
        }
    }

}
