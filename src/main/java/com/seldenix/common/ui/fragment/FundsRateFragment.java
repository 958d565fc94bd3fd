/*
 * Loads the funding-rate list for the type set through setPageType and shows it in a vertical
 * RecyclerView. The first request runs when the view is built; later ones run only when a caller
 * invokes loadFundingRates. Each successful response replaces the rows in rateList, which the
 * adapter shares, while a failure shows the server message as a toast.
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
import com.seldenix.common.model.ContractFundingRate;
import com.seldenix.common.model.IResponse;
import com.seldenix.common.ui.adapter.FundsRateAdapter;
import com.seldenix.common.uilogic.SwapLogicGlobal;
import com.seldenix.common.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 资金费率
 */
public class FundsRateFragment extends BaseFragment {

    private View rootView;
    private RecyclerView recyclerView;
    /**
     * Shared with the adapter; cleared and refilled in place on each successful load.
     */
    private List<ContractFundingRate> rateList = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    private FundsRateAdapter adapter;
    /**
     * Sent as the first argument of the fundingrate request.
     */
    private int pageType;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_market_others, null);

        recyclerView = rootView.findViewById(R.id.rv_list);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        if (adapter == null) {
            adapter = new FundsRateAdapter(getActivity());
            adapter.setRates(rateList);
            recyclerView.setAdapter(adapter);
        } else {
            recyclerView.setAdapter(adapter);
        }

        // The first load runs as soon as the view is built, so setPageType must be called before
        // then for it to apply.
        loadFundingRates();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 设置请求类型
     *
     * @param num
     */
    public void setPageType(int num) {
        // Only stores the value; rows already on screen change only on the next loadFundingRates
        // call.
        this.pageType = num;
    }

    public void loadFundingRates() {
        // Before onCreateView nothing is requested; the load in onCreateView covers that case.
        if (rootView == null) {
            return;
        }

        ReqHelper.instance.fundingrate(pageType, new IResponse<List<ContractFundingRate>>() {
            @Override
            public void onResponse(String status, String message, List<ContractFundingRate> data) {

                if (TextUtils.equals(status, "OK") && TextUtils.equals(message, "Success")) {
                    // A non-null empty list clears the rows; a null list leaves the current rows
                    // untouched.
                    if (data != null) {
                        rateList.clear();
                        rateList.addAll(data);

                        if (adapter == null) {
                            adapter = new FundsRateAdapter(getActivity());
                        }
                        adapter.setRates(rateList);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // Any non-success response shows its message as a toast and keeps the current
                    // rows.
                    ToastUtil.show(SwapLogicGlobal.appContext, message);
                }
            }
        });
    }
}
