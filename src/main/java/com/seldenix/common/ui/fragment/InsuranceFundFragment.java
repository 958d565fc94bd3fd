/*
 * Shows the insurance fund records returned for one fund id in a vertical list. onCreateView
 * builds the recycler and its adapter, then calls loadFunds; callers can call loadFunds again to
 * refresh. setFundId has to be called before the view is built for the first query to use the
 * intended id. The funds list instance is shared with the adapter and refilled in place on each
 * successful response.
 */
package com.seldenix.common.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seldenix.common.R;
import com.seldenix.common.base.BaseFragment;
import com.seldenix.common.helper.ReqHelper;
import com.seldenix.common.model.IResponse;
import com.seldenix.common.model.InsuranceFund;
import com.seldenix.common.ui.adapter.InsuranceFundAdapter;
import com.seldenix.common.uilogic.SwapLogicGlobal;
import com.seldenix.common.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class InsuranceFundFragment extends BaseFragment {
    private View rootView;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    private InsuranceFundAdapter adapter;
    private List<InsuranceFund> funds;

    /**
     * Stays 0 until setFundId is called, and is passed as the only argument of riskReserves.
     */
    private int fundId;

    public InsuranceFundFragment() {
        funds = new ArrayList<>();
    }

    /**
     * Only stores the id; the list changes on the next loadFunds.
     */
    public void setFundId(int fundId) {
        this.fundId = fundId;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_market_others, null);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_list);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Whichever path created the adapter, setFunds has already given it the funds list, so the
        // reused one needs only reattaching.
        if (adapter == null) {
            adapter = new InsuranceFundAdapter(getActivity());
            adapter.setFunds(funds);
            recyclerView.setAdapter(adapter);
        } else {
            recyclerView.setAdapter(adapter);
        }

        loadFunds();
        return rootView;
    }

    public void loadFunds() {
        // Before onCreateView there is no recycler to show results in, so no query is sent.
        if (rootView == null) {
            return;
        }

        ReqHelper.instance.riskReserves(fundId, new IResponse<List<InsuranceFund>>() {
            @Override
            public void onResponse(String code, String message, List<InsuranceFund> list) {
                // A failed request shows the server's message as a toast and keeps the current
                // list.
                if (!TextUtils.equals(code, "OK") || !TextUtils.equals(message, "Success")) {
                    ToastUtil.showMessage(SwapLogicGlobal.appContext, message);
                    return;
                }

                // A null list is ignored, while an empty one clears the display.
                if (list == null) {
                    return;
                }

                // clear then addAll refills the instance the adapter already holds.
                funds.clear();
                funds.addAll(list);

                if (adapter == null) {
                    adapter = new InsuranceFundAdapter(getActivity());
                }

                adapter.setFunds(funds);
                adapter.notifyDataSetChanged();
            }
        });
    }
}
