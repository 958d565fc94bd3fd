package com.seldenix.common.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.seldenix.common.R;
import com.seldenix.common.model.ContractFundingRate;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * The funding-rate history page: one row per settlement with its time and the rate as a percentage (0.0001 -> "0.0100%"),
 * the column header shown only on the first row. The server's UTC time ("2026-12-16T16:00:00.000Z") shows in the device's
 * time zone as "yyyy-MM-dd HH:mm:ss", as the insurance-fund page shows its times; one that does not parse shows as sent.
 * The list given to setRates is kept, so refilling it and calling notifyDataSetChanged updates the rows.
 */
public class FundsRateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private List<ContractFundingRate> rates = new ArrayList<>();
    private final SimpleDateFormat serverTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    private final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public FundsRateAdapter(Context context) {
        this.context = context;
        serverTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public void setRates(List<ContractFundingRate> rates) {
        this.rates = rates == null ? new ArrayList<ContractFundingRate>() : rates;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_funds_rate, parent, false);
        return new RateHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ContractFundingRate rate = rates.get(position);
        RateHolder rateHolder = (RateHolder) holder;
        rateHolder.titleLayout.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        String time;
        try {
            time = dateTimeFormat.format(serverTimeFormat.parse(rate.getCreated_at()));
        } catch (ParseException e) {
            time = rate.getCreated_at();
        }
        rateHolder.timeText.setText(time);
        String percent;
        try {
            percent = new BigDecimal(rate.getRate()).movePointRight(2).setScale(4, RoundingMode.HALF_UP).toPlainString() + "%";
        } catch (NumberFormatException | NullPointerException e) {
            percent = "--";
        }
        rateHolder.rateText.setText(percent);
    }

    @Override
    public int getItemCount() {
        return rates.size();
    }

    static class RateHolder extends RecyclerView.ViewHolder {
        final LinearLayout titleLayout;
        final TextView timeText;
        final TextView rateText;

        RateHolder(View itemView) {
            super(itemView);
            titleLayout = itemView.findViewById(R.id.ll_title);
            timeText = itemView.findViewById(R.id.tv_time);
            rateText = itemView.findViewById(R.id.tv_rate);
        }
    }
}
