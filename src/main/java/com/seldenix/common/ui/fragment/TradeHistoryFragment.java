/*
 * Shows a list of SDStockTrade entries in a vertical recycler. A caller supplies them through
 * setTrades, which copies them into the fragment's own list and redraws the adapter. setTrades can
 * run before onCreateView; onCreateView then attaches the existing adapter, which keeps the trades
 * it was given.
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
import com.seldenix.common.model.SDStockTrade;
import com.seldenix.common.ui.adapter.TradeHistoryAdapter;

import java.util.ArrayList;
import java.util.List;

public class TradeHistoryFragment extends BaseFragment {
    private View rootView;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    private TradeHistoryAdapter adapter;
    /**
     * The list handed to the adapter; setTrades refills it in place, so later changes to the
     * caller's list do not reach the display.
     */
    private List<SDStockTrade> trades;

    private int scrollOffset = 0;

    public TradeHistoryFragment() {
        trades = new ArrayList<>();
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

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Uses the same end-of-list test as the other lists: last visible index + 1 equal
                // to the item count.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition + 1 == adapter.getItemCount()) {
                    TradeHistoryFragment.this.recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                        }
                    }, 500);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Refreshed on each scroll so the idle check compares the latest last visible
                // index.
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });

        // A reused adapter already holds the trades list from setTrades, so it is only reattached.
        if (adapter == null) {
            adapter = new TradeHistoryAdapter(getActivity());
            adapter.setTrades(trades);
            recyclerView.setAdapter(adapter);
        } else {
            recyclerView.setAdapter(adapter);
        }

        return rootView;
    }

    private int lastVisiblePosition;

    /**
     * Copies the given entries into this fragment's list; the argument must not be null, as
     * ArrayList.addAll throws NullPointerException for a null collection.
     */
    public void setTrades(List<SDStockTrade> trades) {
        this.trades.clear();
        this.trades.addAll(trades);

        // If this runs before the view exists, the adapter is created here and attached later in
        // onCreateView.
        if (adapter == null) {
            adapter = new TradeHistoryAdapter(getActivity());
        }

        adapter.setTrades(this.trades);
        adapter.notifyDataSetChanged();
    }
}
