/*
 * Binds a list of InsuranceFund records to item_insurance_fund rows, one row per record. Each bind
 * looks up the record's contract through SwapLogicGlobal to format the volume and append the
 * settle coin, and converts the record's timestamp to a local date-time string. setFunds swaps the
 * list reference but does not notify the adapter, so the caller must request a refresh afterwards.
 * Position 0 has its own view type and is the only row that shows the title layout.
 */
package com.seldenix.common.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seldenix.common.R;
import com.seldenix.common.model.Contract;
import com.seldenix.common.model.InsuranceFund;
import com.seldenix.common.uilogic.SwapLogicGlobal;
import com.seldenix.common.utils.MathHelper;
import com.seldenix.common.utils.NumberUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class InsuranceFundAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private int selectedPosition = 0;
    private Context context;
    private List<InsuranceFund> funds = new ArrayList<>();
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

    public InsuranceFundAdapter(Context context) {
        this.context = context;
    }

    /**
     * Stores the caller's list itself, not a copy, so later edits by the caller appear on the next
     * bind; getItemCount calls size() on it, so it must not be null.
     */
    public void setFunds(List<InsuranceFund> funds) {
        this.funds = funds;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TradeHistoryViewHolder tradeHistoryViewHolder = (TradeHistoryViewHolder) holder;
        // The contract gives both the precision and the settle coin, so an unknown contract id
        // leaves the remain value blank instead of showing a bare number.
        Contract contract = SwapLogicGlobal.findContract(funds.get(position).getContract_id());

        if (contract != null) {
            int volPrecision = contract.getValueDecimals();

            DecimalFormat volumeFormat;

            volumeFormat = NumberUtil.getDecimalFormat(-1);

            // The raw volume string is converted using the contract's value decimals as precision,
            // then formatted for display.
            double volume = MathHelper.toDouble(funds.get(position).getVol(), volPrecision);

            tradeHistoryViewHolder.remainValue.setText(volumeFormat.format(volume) + contract.getSettleCoin());
        } else {
            tradeHistoryViewHolder.remainValue.setText("");
        }
        // Every row carries the header layout, so visibility must be set on every bind or a
        // recycled first-row holder would show a second header.
        tradeHistoryViewHolder.titleLayout.setVisibility(position == 0 ? View.VISIBLE : View.GONE);

        // The record's timestamp is in seconds and Date needs milliseconds; the long literal keeps
        // the product out of int range, so 1,700,000,000 s becomes 1,700,000,000,000 ms without
        // overflow.
        tradeHistoryViewHolder.timeValue.setText(formatTimestamp(funds.get(position).getTimestamp() * 1000L));
    }

    public InsuranceFund getItem(int position) {
        return funds.get(position);
    }

    @Override
    public int getItemCount() {
        return funds.size();
    }

    /**
     * dateTimeFormat has no time zone set, so the text is in the device's default zone.
     */
    private String formatTimestamp(long timestamp) {
        Date date = new Date(timestamp);
        return dateTimeFormat.format(date);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_insurance_fund, parent, false);
        return new TradeHistoryViewHolder(view, viewType);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they follow row slots rather than particular fund records.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Giving the header row type 0 keeps its holder in a pool separate from body rows (type
        // 1).
        return position == 0 ? 0 : 1;
    }

    public static class TradeHistoryViewHolder extends RecyclerView.ViewHolder {
        TextView timeLabel;
        TextView remainLabel;

        LinearLayout titleLayout;
        LinearLayout contentLayout;

        TextView timeValue;
        TextView remainValue;

        public TradeHistoryViewHolder(View itemView, int viewType) {
            super(itemView);

            timeLabel = itemView.findViewById(R.id.tv_time);
            remainLabel = itemView.findViewById(R.id.tv_remain);
            titleLayout = itemView.findViewById(R.id.ll_title);
            contentLayout = itemView.findViewById(R.id.ll_content);
            timeValue = itemView.findViewById(R.id.tv_time_value);
            remainValue = itemView.findViewById(R.id.tv_remain_value);
        }
    }
}
