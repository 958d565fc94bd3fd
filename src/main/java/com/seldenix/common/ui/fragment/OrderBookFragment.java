/*
 * Shows order book depth, sells and buys, in a vertical recycler through OrderBookAdapter. A
 * caller pushes data with updateDepth, which can run before the view exists; the adapter is then
 * created with the application context and attached once onCreateView runs. The recycler uses the
 * nested WrapContentLinearLayoutManager. isSpotTickerShowing lets callers ask whether the fragment
 * is visible while SpotTickerOneActivity is on top.
 */
package com.seldenix.common.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seldenix.common.R;
import com.seldenix.common.base.BaseFragment;
import com.seldenix.common.model.Depth;
import com.seldenix.common.ui.adapter.OrderBookAdapter;
import com.seldenix.common.uilogic.SwapLogicGlobal;
import com.seldenix.common.utils.UtilSystem;

public class OrderBookFragment extends BaseFragment {
    private View rootView;

    private RecyclerView recyclerView;
    private WrapContentLinearLayoutManager layoutManager;

    /**
     * Holds the most recent Depth passed to updateDepth; the constructor sets it so it is never
     * null.
     */
    private Depth depth;
    private OrderBookAdapter adapter;

    private static final int DEFAULT_LEVEL = 1;
    private int scrollOffset = 0;

    public OrderBookFragment() {
        depth = new Depth();
    }

    /**
     * False when getActivity() is null or isVisible() is false. Otherwise true only when the top activity's class
     * name is SwapLogicGlobal.serverUrl plus ".ui.activity.SpotTickerOneActivity".
     */
    public boolean isSpotTickerShowing() {
        if (getActivity() == null) {
            return false;
        }

        if (!isVisible()) {
            return false;
        }

        return UtilSystem.isTopActivity(SwapLogicGlobal.appContext,
                SwapLogicGlobal.serverUrl + ".ui.activity.SpotTickerOneActivity");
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
        // The wrapping manager below prints, and does not rethrow, any IndexOutOfBoundsException
        // from its onLayoutChildren() override.
        layoutManager = new WrapContentLinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition + 1 == adapter.getItemCount()) {
                    OrderBookFragment.this.recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                        }
                    }, 500);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Keeps the index of the last visible row for the end-of-list check in
                // onScrollStateChanged.
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });

        // The adapter can exist already from an earlier updateDepth or view build, so it is
        // reattached rather than replaced and keeps its data.
        if (adapter == null) {
            adapter = new OrderBookAdapter(getActivity());
            recyclerView.setAdapter(adapter);
        } else {
            recyclerView.setAdapter(adapter);
        }

        return rootView;
    }

    private int lastVisiblePosition;

    /**
     * Stores the given Depth and hands its sells and buys, with the coin symbol and type, to the
     * adapter, then redraws every row.
     */
    public void updateDepth(Depth depth, String coinSymbol, int type, int level) {
        if (adapter == null) {
            // Before the view exists there is no activity yet; the adapter reads strings through
            // its context, so it takes the application's.
            adapter = new OrderBookAdapter(SwapLogicGlobal.appContext);
        }

        // Both branches store the depth and pass the same arguments, so type reaches the adapter
        // unchanged whether or not it is positive.
        if (type > 0) {
            this.depth = depth;
            adapter.updateData(this.depth.getSells(), this.depth.getBuys(), coinSymbol, type);
            adapter.notifyDataSetChanged();
        } else {
            this.depth = depth;
            adapter.updateData(this.depth.getSells(), this.depth.getBuys(), coinSymbol, type);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * LinearLayoutManager whose onLayoutChildren() catches IndexOutOfBoundsException and prints it instead of
     * letting it propagate.
     */
    public class WrapContentLinearLayoutManager extends LinearLayoutManager {
        public WrapContentLinearLayoutManager(Context context) {
            super(context);
        }

        /**
         * These constructors mirror LinearLayoutManager's own; the fragment itself calls only the
         * Context one.
         */
        public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        public WrapContentLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                // Any other exception from the layout pass still propagates.
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }
}
