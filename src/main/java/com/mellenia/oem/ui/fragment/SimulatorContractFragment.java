/*
 * Shows a sortable list of contract tickers and keeps it live. setTickers keeps only tradable
 * tickers with four decimals and passes them to refreshList, which replaces the shared tickers
 * list, re-sorts it by sortMode and pushes it to the adapter. Clicks on the price or change
 * headers cycle sortMode and re-sort the same list in place. updateTicker swaps one ticker into
 * the list by contract id and redraws only that row with a rise, fall or flat highlight. Any of
 * these paths may create the adapter, so data can arrive before onCreateView attaches it to the
 * RecyclerView.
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
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.mellenia.oem.R;
import com.mellenia.oem.ui.adapter.ContractAdapter;
import com.mellenia.oem.uilogic.LogicGlobal;
import com.seldenix.common.base.BaseFragment;
import com.seldenix.common.model.Contract;
import com.seldenix.common.model.ContractTicker;
import com.seldenix.common.utils.MathHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 模拟合约行情列表，可按现价或涨跌排序
 */
public class SimulatorContractFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;
    private RecyclerView recyclerView;
    private ContractAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Set from the layout manager on every scroll, then compared with the adapter's item count
     * when scrolling stops.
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
     * One rotate animation shared by both sort icons; with fillAfter true (modes 1 and 3) the icon
     * keeps its rotated end pose, with false it returns to rest after playing.
     */
    private Animation sortAnimation;

    /**
     * Only onClick changes this; sortTickers reads it on every refreshList.
     */
    private int sortMode = 0; // 排序模式：0：默认排序，1：现价-->：倒序，2：现价-->正序，3：涨跌-->倒序，4：涨跌-->正序
    /**
     * The same list object is handed to the adapter on each refresh; it is cleared and refilled
     * rather than replaced.
     */
    private List<ContractTicker> tickers = new ArrayList<>();

    private void sortTickers(final int mode) {
        if (null == tickers || tickers.size() == 0) {
            return;
        }
        Collections.sort(tickers, new Comparator<ContractTicker>() {
            public int compare(ContractTicker s1, ContractTicker s2) {
                if (mode == 0) {
                    Contract contract1 = LogicGlobal.getContractById(s1.getContract_id());
                    Contract contract2 = LogicGlobal.getContractById(s2.getContract_id());

                    // If either contract is unknown, the known one sorts first: contract1 null and
                    // contract2 found gives 1 - 0 = 1, so s1 goes after s2; both null gives 0.
                    if (null == contract1 || null == contract2) {
                        return (contract1 == null ? 1 : 0) - (contract2 == null ? 1 : 0);
                    }

                    if (contract1.getRank() > contract2.getRank()) {
                        return 1;
                    } else if (contract1.getRank() < contract2.getRank()) {
                        return -1;
                    } else {
                        return 0;
                    }
                } else if (mode == 1) {
                    // Descending: s2 is compared first, so for s1 = 1.2 and s2 = 3.5 the result is
                    // Double.compare(3.5, 1.2) = 1 and 1.2 moves after 3.5.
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
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        // Each header cycles three states. Price goes from 0, 3 or 4 to 1 (descending), then 2
        // (ascending), then back to 0 (rank order). Change goes from 0, 1 or 2 to 3, then 4, then
        // 0. Picking one header resets the other icon, so at most one column shows as selected.
        switch (view.getId()) {
            case R.id.tv_current:
            case R.id.iv_current_sort:
                if (sortMode == 0 || sortMode == 3 || sortMode == 4) {
                    sortMode = 1;
                    chgSortIcon.setImageResource(R.drawable.icon_not_choose);
                    currentSortIcon.setImageResource(R.drawable.icon_selected_choose);
                    sortAnimation.setFillAfter(true);
                    currentSortIcon.startAnimation(sortAnimation);
                    // direct is true, so the null list is never read; the current tickers are only
                    // re-sorted and redrawn.
                    refreshList(null, true);
                } else if (sortMode == 1) {
                    sortMode = 2;
                    chgSortIcon.setImageResource(R.drawable.icon_not_choose);
                    currentSortIcon.setImageResource(R.drawable.icon_selected_choose);
                    sortAnimation.setFillAfter(false);
                    currentSortIcon.startAnimation(sortAnimation);
                    refreshList(null, true);
                } else if (sortMode == 2) {
                    // The third click goes back to rank order and clears both icons; the animation
                    // still plays, but with fillAfter false the icon does not stay rotated.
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

    /**
     * 显示行情数据
     */
    public void updateTicker(ContractTicker ticker) {
        // Does nothing until setTickers has supplied rows, so ticks never add new rows.
        if (null == tickers || tickers.size() <= 0) {
            return;
        }

        int trend = 0;  // 0:持平；1：上涨；2：下跌
        int index = 0;
        // Linear search by contract id that stops at the first match and skips null entries. If
        // nothing matches, index stays 0 and trend stays 0, so row 0 is rebound with no highlight.
        for (int i = 0; i < tickers.size(); ++i) {
            ContractTicker spot = tickers.get(i);
            if (null == spot) {
                continue;
            }
            if (ticker.getContract_id() == spot.getContract_id()) {
                index = i;
                // Trend compares the new last price with the price it replaces: a tick at 101
                // replacing 100 gives 1 (rise), and equal prices leave 0.
                if (ticker.getLast_price().compareTo(spot.getLast_price()) > 0) {
                    trend = 1;
                } else if (ticker.getLast_price().compareTo(spot.getLast_price()) < 0) {
                    trend = 2;
                }
                ticker.getFairPrice().compareTo(spot.getFairPrice());
                // The entry is replaced without re-sorting, so under modes 1 to 4 the row keeps
                // its place until the next refreshList.
                tickers.set(i, ticker);
                break;
            }
        }

        if (adapter == null) {
            adapter = new ContractAdapter(getActivity());
        }
        adapter.setTickersWithHighlight(tickers, trend, index);

        // Only this row is rebound; the other rows keep their bound views.
        adapter.notifyItemChanged(index);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout params are not resolved against the
        // container.
        rootView = inflater.inflate(R.layout.fragment_contract_usdt, null);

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
        // DefaultItemAnimator is a SimpleItemAnimator, so the cast on the next line holds; with
        // change animations off, the per-tick notifyItemChanged calls do not cross-fade rows.
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);


        // 滚动监听，记录最后可见位置
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // True once scrolling stops with the final row visible, for example
                // lastVisiblePosition 19 with 20 items.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisiblePosition + 1 == adapter.getItemCount()) {
                    SimulatorContractFragment.this.recyclerView.postDelayed(new Runnable() {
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
            // A new adapter gets the current tickers. An adapter that already exists, created by
            // an earlier refresh or tick before the view existed, already has them and is only
            // attached.
            adapter = new ContractAdapter(getActivity());
            adapter.setTickers(tickers);
            recyclerView.setAdapter(adapter);
        } else {
            recyclerView.setAdapter(adapter);
        }


        return rootView;
    }

    /**
     * When direct is false, data replaces tickers, and a null data keeps the old rows. When direct
     * is true, data is not read and the current list is only re-sorted. In both cases the whole
     * list is sent again and every row is rebound.
     */
    private void refreshList(List<ContractTicker> data, boolean direct) {
        if (!direct) {
            if (data == null) {
                return;
            }
            tickers.clear();
            tickers.addAll(data);
        }
        sortTickers(sortMode);
        if (adapter == null) {
            adapter = new ContractAdapter(getActivity());
        }
        adapter.setTickers(tickers);
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds a new filtered list so the caller's list is never stored. It keeps only non-null,
     * tradable entries whose decimals equal 4, in their input order until sorting. A null argument
     * changes nothing, while an empty list clears the rows.
     */
    public void setTickers(List<ContractTicker> data) {
        if (data == null) {
            return;
        }
        List<ContractTicker> list = new ArrayList<>();
        int size = data.size();
        for (int i = 0; i < size; i++) {
            ContractTicker tickerData = data.get(i);
            if (tickerData != null && tickerData.isTradable() && tickerData.getDecimals() == 4) {
                list.add(tickerData);
            }
        }
        refreshList(list, false);
    }
}
