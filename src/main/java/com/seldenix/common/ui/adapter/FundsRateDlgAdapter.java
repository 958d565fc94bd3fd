package com.seldenix.common.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.seldenix.common.R;
import com.seldenix.common.model.ContractFundingRate;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * The funding-rate list of the funding-rate window: one row per settlement with its time and the rate as a percentage (0.0001 -> "0.0100%").
 * The list given to setData is kept, so refilling it and calling notifyDataSetChanged updates the rows.
 */
public class FundsRateDlgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private List<ContractFundingRate> rates = new ArrayList<>();

    public FundsRateDlgAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<ContractFundingRate> rates) {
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
        rateHolder.timeText.setText(rate.getCreated_at());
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
        final TextView timeText;
        final TextView rateText;

        RateHolder(View itemView) {
            super(itemView);
            timeText = itemView.findViewById(R.id.tv_time);
            rateText = itemView.findViewById(R.id.tv_rate);
        }
    }
}
