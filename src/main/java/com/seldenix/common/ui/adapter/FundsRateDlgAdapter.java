package com.seldenix.common.ui.adapter;

import android.content.Context;

import com.seldenix.common.model.ContractFundingRate;

import java.util.List;

/**
 * The funding-rate list of the funding-rate window: the same rows as the funding-rate history page.
 * The list given to setData is kept, so refilling it and calling notifyDataSetChanged updates the rows.
 */
public class FundsRateDlgAdapter extends FundsRateAdapter {

    public FundsRateDlgAdapter(Context context) {
        super(context);
    }

    public void setData(List<ContractFundingRate> rates) {
        setRates(rates);
    }
}
