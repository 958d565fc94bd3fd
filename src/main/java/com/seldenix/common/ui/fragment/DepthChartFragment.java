/*
 * Shows order-book depth in a vertical RecyclerView whose rows come only from updateDepth; the
 * fragment sends no request of its own. updateDepth may run before or after onCreateView, since
 * the adapter is made by whichever comes first and attached once the view exists.
 * isSpotTickerActive lets callers ask whether this fragment is visible while a given activity is
 * on top.
 */
package com.seldenix.common.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seldenix.common.R;
import com.seldenix.common.base.BaseFragment;
import com.seldenix.common.model.Depth;
import com.seldenix.common.ui.adapter.DepthChartAdapter;
import com.seldenix.common.uilogic.SwapLogicGlobal;
import com.seldenix.common.utils.UtilSystem;

/**
 * 深度列表
 */
public class DepthChartFragment extends BaseFragment {

    private View rootView;
    private RecyclerView recyclerView;
    private DepthChartAdapter adapter;
    private LinearLayoutManager layoutManager;
    private int lastVisiblePosition;

    /**
     * Last value passed to updateDepth; starts empty and is replaced, not merged, on each update.
     */
    private Depth depth = new Depth();
    private int loadOffset = 0;

    /**
     * SpotTickerOneActivity 是否正在显示
     *
     * @return
     */
    public boolean isSpotTickerActive() {
        // Returns false early when getActivity() is null or isVisible() is false, before any activity check.
        if (getActivity() == null || !isVisible()) {
            return false;
        }

        // The class name checked is built by appending the activity suffix to
        // SwapLogicGlobal.serverUrl, and the result of UtilSystem.isTopActivity is returned as is.
        if (UtilSystem.isTopActivity(requireContext(), SwapLogicGlobal.serverUrl + ".ui.activity.SpotTickerOneActivity")) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_market_others, null);

        recyclerView = rootView.findViewById(R.id.rv_list);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fires when scrolling stops with the last row visible; the adapter is already set
                // by then because setAdapter runs in the same onCreateView.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && (lastVisiblePosition + 1 == adapter.getItemCount())) {
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }, 500);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Keeps the last visible index for the end-of-list check above.
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });

        // Reuses an adapter made by an earlier updateDepth call or view creation, so its data
        // survives a rebuilt view.
        if (adapter == null) {
            adapter = new DepthChartAdapter(getActivity());
            recyclerView.setAdapter(adapter);
        } else {
            recyclerView.setAdapter(adapter);
        }

        return rootView;
    }

    /**
     * 设置深度
     *
     * @param dept
     */
    public void updateDepth(Depth dept, String symbol, int precisionIndex) {
        // dept must not be null, since its sells and buys are read below; the adapter gets sells
        // before buys, along with the symbol and precisionIndex.
        depth = dept;

        // A call before onCreateView creates the adapter here, and onCreateView later attaches it
        // with the data already set.
        if (adapter == null) {
            adapter = new DepthChartAdapter(getActivity());
        }
        adapter.setData(depth.getSells(), depth.getBuys(), symbol, precisionIndex);
        adapter.notifyDataSetChanged();
    }
}
