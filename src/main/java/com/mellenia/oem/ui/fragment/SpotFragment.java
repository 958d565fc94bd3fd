/*
 * Shows a sortable list of spot tickers and keeps it live. refreshList either replaces the shared
 * tickers list with new data or only re-sorts it, then pushes it to the adapter; header clicks
 * cycle sortMode and call it in re-sort mode. updateTicker swaps in one ticker matched by stock
 * code and redraws only its row with a rise or fall highlight. The fragment registers with the
 * default EventBus when its view is created and unregisters in onDestroy. While registered, a
 * "refresh_collection" message re-sorts and redraws the list on the main thread.
 */
package com.mellenia.oem.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mellenia.oem.R;
import com.mellenia.oem.ui.adapter.SpotAdapter;
import com.mellenia.oem.uilogic.LogicGlobal;
import com.seldenix.common.base.BaseFragment;
import com.seldenix.common.model.MessageEvent;
import com.seldenix.common.model.SpotTicker;
import com.seldenix.common.utils.MathHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Passed to SpotAdapter as its row-click callback.
 */
public class SpotFragment extends BaseFragment implements SpotAdapter.OnSpotClickedListener,
        View.OnClickListener {
    private View rootView;
    private RecyclerView recyclerView;
    private SpotAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Set on every scroll, then compared with the adapter's item count when scrolling stops.
     */
    private int lastVisiblePosition;
    private RelativeLayout noNetworkLayout;

    // 现价排序
    private TextView currentSortText;
    private ImageView currentSortIcon;
    // 涨跌排序
    private TextView chgSortText;
    private ImageView chgSortIcon;

    /**
     * Shared by both sort icons; fillAfter true (modes 1 and 3) keeps the rotated end pose, and
     * false lets the icon return to rest.
     */
    private Animation sortAnimation;

    /**
     * Only onClick changes this; every refreshList sorts by it.
     */
    private int sortMode = 0; // 排序模式：0：默认排序，1：现价-->：倒序，2：现价-->正序，3：涨跌-->倒序，4：涨跌-->正序
    /**
     * The same list object goes to the adapter on each refresh and is refilled in place, never
     * replaced.
     */
    private List<SpotTicker> tickers = new ArrayList<>();

    /**
     * Sorts in place with the stable Collections.sort, so pairs that compare equal keep their
     * order. Mode 0 uses the stock rank from LogicGlobal, smallest first; modes 1 to 4 compare the
     * price or change rate as doubles parsed at 6 places, with the operands swapped for descending
     * order. An unknown mode leaves the order unchanged.
     */
    private void sortTickers(final int mode) {
        if (null == tickers || tickers.size() == 0) {
            return;
        }
        Collections.sort(tickers, new Comparator<SpotTicker>() {
            public int compare(SpotTicker s1, SpotTicker s2) {
                if (mode == 0) {
                    // Without stock basics the pair compares as equal, and the stable sort leaves
                    // the entries where they were. Unknown codes sort after known ones.
                    if (null == LogicGlobal.stockBasics) {
                        return 0;
                    }

                    // s1 unknown and s2 known gives 1 - 0 = 1, so s1 moves after s2; both unknown
                    // gives 0.
                    if(LogicGlobal.getStockByCode(s1.getStockCode())==null || LogicGlobal.getStockByCode(s2.getStockCode())==null){
                        return (LogicGlobal.getStockByCode(s1.getStockCode())==null ? 1 : 0) - (LogicGlobal.getStockByCode(s2.getStockCode())==null ? 1 : 0);
                    }
                    // Rank ascending: rank 2 comes before rank 5. Each comparison looks up both
                    // codes again through getStockByCode.
                    if(LogicGlobal.getStockByCode(s1.getStockCode()).getRank() >
                            LogicGlobal.getStockByCode(s2.getStockCode()).getRank()){
                        return 1;
                    }else if(LogicGlobal.getStockByCode(s1.getStockCode()).getRank() <
                            LogicGlobal.getStockByCode(s2.getStockCode()).getRank()){
                        return -1;
                    }else{
                        return 0;
                    }
                } else if (mode == 1) {
                    // Descending: for prices 1.2 (s1) and 3.5 (s2) this returns
                    // Double.compare(3.5, 1.2) = 1, placing 1.2 after 3.5.
                    return Double.compare(MathHelper.toDouble(s2.getLast_price(), 6), MathHelper.toDouble(s1.getLast_price(), 6));
                } else if (mode == 2) {
                    return Double.compare(MathHelper.toDouble(s1.getLast_price(), 6), MathHelper.toDouble(s2.getLast_price(), 6));
                } else if (mode == 3) {
                    return Double.compare(MathHelper.toDouble(s2.getRise_fall_rate(), 6), MathHelper.toDouble(s1.getRise_fall_rate(), 6));
                } else if (mode == 4) {
                    return Double.compare(MathHelper.toDouble(s1.getRise_fall_rate(), 6), MathHelper.toDouble(s2.getRise_fall_rate(), 6));
                }
                return 0;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreateView. Registration lasts until the fragment itself
        // is destroyed, so events are still delivered while only the view is gone.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        // Price cycles from 0, 3 or 4 to 1 (descending), then 2 (ascending), then 0 (rank order);
        // change cycles from 0, 1 or 2 to 3, then 4, then 0. Choosing one header resets the other
        // icon.
        switch (view.getId()) {
            case R.id.tv_current:
            case R.id.iv_current_sort:
                if (sortMode == 0 || sortMode == 3 || sortMode == 4) {
                    sortMode = 1;
                    chgSortIcon.setImageResource(R.drawable.icon_not_choose);
                    currentSortIcon.setImageResource(R.drawable.icon_selected_choose);
                    sortAnimation.setFillAfter(true);
                    currentSortIcon.startAnimation(sortAnimation);
                    // needFilter is true, so the null data is never read; only the current rows
                    // are re-sorted.
                    refreshList(null, true);
                } else if (sortMode == 1) {
                    sortMode = 2;
                    chgSortIcon.setImageResource(R.drawable.icon_not_choose);
                    currentSortIcon.setImageResource(R.drawable.icon_selected_choose);
                    sortAnimation.setFillAfter(false);
                    currentSortIcon.startAnimation(sortAnimation);
                    refreshList(null, true);
                } else if (sortMode == 2) {
                    sortMode = 0;
                    chgSortIcon.setImageResource(R.drawable.icon_not_choose);
                    currentSortIcon.setImageResource(R.drawable.icon_not_choose);
                    sortAnimation.setFillAfter(false);
                    currentSortIcon.startAnimation(sortAnimation);
                    refreshList(null, true);
                }
                break;
            case R.id.tv_chg:
            case R.id.iv_chg_sort:
                if (sortMode == 0 || sortMode == 1 || sortMode == 2) {
                    sortMode = 3;
                    currentSortIcon.setImageResource(R.drawable.icon_not_choose);
                    chgSortIcon.setImageResource(R.drawable.icon_selected_choose);
                    sortAnimation.setFillAfter(true);
                    chgSortIcon.startAnimation(sortAnimation);
                    refreshList(null, true);
                } else if (sortMode == 3) {
                    sortMode = 4;
                    currentSortIcon.setImageResource(R.drawable.icon_not_choose);
                    chgSortIcon.setImageResource(R.drawable.icon_selected_choose);
                    sortAnimation.setFillAfter(false);
                    chgSortIcon.startAnimation(sortAnimation);
                    refreshList(null, true);
                } else if (sortMode == 4) {
                    sortMode = 0;
                    chgSortIcon.setImageResource(R.drawable.icon_not_choose);
                    currentSortIcon.setImageResource(R.drawable.icon_not_choose);
                    sortAnimation.setFillAfter(false);
                    chgSortIcon.startAnimation(sortAnimation);
                    refreshList(null, true);
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // onCreateView runs again each time the view is recreated while the registration survives,
        // and EventBus throws if a subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Inflated with no parent, so the root's layout params are not resolved against the
        // container.
        rootView = inflater.inflate(R.layout.fragment_spot, null);
        // 网络设置按钮
        noNetworkLayout = (RelativeLayout) rootView.findViewById(R.id.rl_no_network);
        noNetworkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system wireless settings screen.
                startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
            }
        });


        // 动画
        sortAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.array_rotate);
        sortAnimation.setInterpolator(new LinearInterpolator());


        // 排序按键
        currentSortText = (TextView) rootView.findViewById(R.id.tv_current);
        currentSortIcon = (ImageView) rootView.findViewById(R.id.iv_current_sort);
        chgSortText = (TextView) rootView.findViewById(R.id.tv_chg);
        chgSortIcon = (ImageView) rootView.findViewById(R.id.iv_chg_sort);

        currentSortText.setOnClickListener(this);
        currentSortIcon.setOnClickListener(this);
        chgSortText.setOnClickListener(this);
        chgSortIcon.setOnClickListener(this);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_list);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Change animations stay at their default here, so rows updated by notifyItemChanged may
        // cross-fade.
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // 滚动监听，记录最后可见位置
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // True once scrolling stops with the final row visible, for example position 19 of
                // 20 items.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisiblePosition + 1 == adapter.getItemCount()) {
                    SpotFragment.this.recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }, 500);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });

        // 设置数据
        if (adapter == null) {
            // Only a new adapter is given the tickers list; an adapter created earlier by
            // refreshList or updateTicker already holds it.
            adapter = new SpotAdapter(getActivity(), this);
            adapter.setTickers(tickers);
            recyclerView.setAdapter(adapter);
        } else {
            recyclerView.setAdapter(adapter);
        }


        return rootView;
    }

    /**
     * When needFilter is false, data replaces the rows and is read, so it must be non-null. When
     * needFilter is true, data is ignored and the current list is re-sorted. Passing tickers
     * itself needs true, because clearing first would leave nothing to copy. In both cases every
     * row is rebound.
     */
    public void refreshList(List<SpotTicker> data, boolean needFilter) {
        if (!needFilter) {
            tickers.clear();
            tickers.addAll(data);
        }
        sortTickers(sortMode);
        if (adapter == null) {
            adapter = new SpotAdapter(getActivity(), this);
        }
        adapter.setTickers(tickers);
        adapter.notifyDataSetChanged();
    }

    /**
     * 显示行情数据
     */
    public void updateTicker(SpotTicker ticker) {
        // Does nothing until the list has rows, so ticks never add new entries.
        if (null == tickers || tickers.size() <= 0) {
            return;
        }

        int trend = 0;  // 0:持平；1：上涨；2：下跌
        int index = 0;
        // Stops at the first entry with an equal stock code and skips nulls. If nothing matches,
        // index 0 is redrawn with trend 0.
        for (int i = 0; i < tickers.size(); ++i) {
            SpotTicker spot = tickers.get(i);
            if (null == spot) {
                continue;
            }
            // Compared with equals, so the incoming ticker's stock code must be non-null.
            if (ticker.getStockCode().equals(spot.getStockCode())) {
                index = i;
                // A new price of 101 against an old 100 gives trend 1; 99 gives 2; an equal price
                // leaves 0.
                if (ticker.getLast_price().compareTo(spot.getLast_price()) > 0) {
                    trend = 1;
                } else if (ticker.getLast_price().compareTo(spot.getLast_price()) < 0) {
                    trend = 2;
                }
                // Replaced in place with no re-sort, so the row keeps its position until the next
                // refreshList.
                tickers.set(i, ticker);
                break;
            }
        }

        if (adapter == null) {
            adapter = new SpotAdapter(getActivity(), this);
        }
        adapter.setTickersWithHighlight(tickers, trend, index);

        // Rebinds only this row; the highlight trend and index were handed to the adapter just
        // before.
        adapter.notifyItemChanged(index);
    }

    @Override
    public void onSpotClicked(int position) {
        return;
    }

    /**
     * Delivered on the main thread because the handler touches the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if ("refresh_collection".equals(event.getMessage())) {
            // Passing the fragment's own list with true makes refreshList re-sort the current rows
            // without clearing them.
            refreshList(tickers, true);
        }
    }
}
