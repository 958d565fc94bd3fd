/*
 * Shows contract tickers in a RecyclerView with main contracts grouped first under sticky headers,
 * and lets the user sort them by last price or by rise/fall rate. Data comes in through
 * filterAndShowTickers, which keeps tradable tickers of contract type 2 or 3 and passes them to
 * applyTickers, and through updateTicker, which swaps one ticker in place and flags whether its
 * price rose or fell. The tickers list is the shared state: the adapter, the sticky-header
 * callbacks and the sort all work on this one list object, which is cleared and refilled but never
 * reassigned. Either data method may create the adapter before the view exists; onCreateView then
 * attaches that same adapter.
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
import com.mellenia.oem.ui.adapter.ISticky;
import com.mellenia.oem.ui.adapter.StickyItemDecoration;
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
 * 币合约
 */
public class CoinContractFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Tapping the current-price header cycles DEFAULT, ASC, DESC and back to DEFAULT, and the
     * change header cycles DEFAULT, CHG_DESC, CHG_ASC and back to DEFAULT. Tapping the other
     * header from any mode of one group jumps to that group's first mode. Per sortTickers, ASC
     * puts the highest last price first and DESC the lowest.
     */
    private final int SORT_MODE_DEFAULT = 0;
    private final int SORT_MODE_ASC = 1;
    private final int SORT_MODE_DESC = 2;
    private final int SORT_MODE_CHG_DESC = 3;
    private final int SORT_MODE_CHG_ASC = 4;

    /**
     * Read by every applyTickers call, so the chosen order also holds when fresh data replaces the
     * list.
     */
    private int sortMode = SORT_MODE_DEFAULT;

    private View rootView;
    private RecyclerView recyclerView;
    private LinearLayoutManager mLayoutManager;
    private RelativeLayout noNetworkLayout;

    private ContractAdapter adapter;

    private TextView currentText;
    private TextView chgText;
    private ImageView currentSortIcon;
    private ImageView chgSortIcon;

    private Animation rotateAnimation;

    /**
     * The same list object is given to the adapter and read by the sticky-header callbacks, so its
     * contents must stay in the sorted order those callbacks assume.
     */
    private List<ContractTicker> tickers = new ArrayList<>();

    /**
     * Refreshed by onScrolled with the layout manager's last visible adapter position.
     */
    private int lastVisiblePosition;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_contract_coin, null);

        noNetworkLayout = (RelativeLayout) rootView.findViewById(R.id.rl_no_network);
        noNetworkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                startActivity(intent);
            }
        });

        // Both sort icons share this one animation; each click sets fillAfter first to decide
        // whether the icon stays rotated after it ends.
        rotateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.array_rotate);
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnimation.setInterpolator(lin);

        currentText = (TextView) rootView.findViewById(R.id.tv_current);
        currentSortIcon = (ImageView) rootView.findViewById(R.id.iv_current_sort);
        chgText = (TextView) rootView.findViewById(R.id.tv_chg);
        chgSortIcon = (ImageView) rootView.findViewById(R.id.iv_chg_sort);

        currentText.setOnClickListener(this);
        currentSortIcon.setOnClickListener(this);
        chgText.setOnClickListener(this);
        chgSortIcon.setOnClickListener(this);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_list);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);

        // Turning off change animations lets the notifyItemChanged call in updateTicker redraw a
        // row in place instead of cross-fading it on every price tick.
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        recyclerView.addItemDecoration(new StickyItemDecoration(getActivity(), new ISticky() {
            @Override
            public boolean isSticky(int position) {
                // A header starts at row 0 and at the first non-main row that follows a main row.
                // This relies on sortTickers putting all main contracts first. The position == 0
                // test short-circuits, so position - 1 is never negative.
                return position == 0 || (!tickers.get(position).isMain() && tickers.get(position - 1).isMain());
            }

            @Override
            public String getGroupTitle(int position) {
                // The title comes from the row's own group, so rows 0 and the first non-main row
                // get different headers.
                return tickers.get(position).isMain() ?
                        getString(R.string.str_main) : getString(R.string.str_new);
            }
        }));

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (lastVisiblePosition + 1 == adapter.getItemCount()) {
                        CoinContractFragment.this.recyclerView.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                            }
                        }, 500);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisiblePosition = mLayoutManager.findLastVisibleItemPosition();
            }
        });

        // A recreated view reuses the existing adapter, which may already hold data from earlier
        // calls, so the list survives the view being rebuilt.
        if (adapter == null) {
            adapter = new ContractAdapter(getActivity());
            adapter.setData(tickers);
            recyclerView.setAdapter(adapter);
        } else {
            recyclerView.setAdapter(adapter);
        }
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Each branch sets the new mode first, then the icons, then re-sorts the current list; the
        // icon animation is started before the data refresh.
        if (v.getId() == R.id.tv_current || v.getId() == R.id.iv_current_sort) {
            switch (sortMode) {
                case SORT_MODE_DEFAULT:
                case SORT_MODE_CHG_DESC:
                case SORT_MODE_CHG_ASC:
                    sortMode = SORT_MODE_ASC;
                    chgSortIcon.setImageResource(R.drawable.icon_not_choose);
                    currentSortIcon.setImageResource(R.drawable.icon_selected_choose);
                    // fillAfter(true) keeps the icon in its rotated pose for the first mode of a
                    // group; the later steps use false, so the icon turns and then snaps back.
                    rotateAnimation.setFillAfter(true);
                    currentSortIcon.startAnimation(rotateAnimation);
                    // Passing null with bRefresh true keeps the current data and only re-sorts it
                    // under the new sortMode.
                    applyTickers(null, true);
                    break;
                case SORT_MODE_ASC:
                    sortMode = SORT_MODE_DESC;
                    chgSortIcon.setImageResource(R.drawable.icon_not_choose);
                    currentSortIcon.setImageResource(R.drawable.icon_selected_choose);
                    rotateAnimation.setFillAfter(false);
                    currentSortIcon.startAnimation(rotateAnimation);
                    applyTickers(null, true);
                    break;
                case SORT_MODE_DESC:
                    sortMode = SORT_MODE_DEFAULT;
                    chgSortIcon.setImageResource(R.drawable.icon_not_choose);
                    currentSortIcon.setImageResource(R.drawable.icon_not_choose);
                    rotateAnimation.setFillAfter(false);
                    currentSortIcon.startAnimation(rotateAnimation);
                    applyTickers(null, true);
                    break;
            }
        } else if (v.getId() == R.id.tv_chg || v.getId() == R.id.iv_chg_sort) {
            switch (sortMode) {
                case SORT_MODE_DEFAULT:
                case SORT_MODE_ASC:
                case SORT_MODE_DESC:
                    sortMode = SORT_MODE_CHG_DESC;
                    currentSortIcon.setImageResource(R.drawable.icon_not_choose);
                    chgSortIcon.setImageResource(R.drawable.icon_selected_choose);
                    rotateAnimation.setFillAfter(true);
                    chgSortIcon.startAnimation(rotateAnimation);
                    applyTickers(null, true);
                    break;
                case SORT_MODE_CHG_DESC:
                    sortMode = SORT_MODE_CHG_ASC;
                    currentSortIcon.setImageResource(R.drawable.icon_not_choose);
                    chgSortIcon.setImageResource(R.drawable.icon_selected_choose);
                    rotateAnimation.setFillAfter(false);
                    chgSortIcon.startAnimation(rotateAnimation);
                    applyTickers(null, true);
                    break;
                case SORT_MODE_CHG_ASC:
                    sortMode = SORT_MODE_DEFAULT;
                    chgSortIcon.setImageResource(R.drawable.icon_not_choose);
                    currentSortIcon.setImageResource(R.drawable.icon_not_choose);
                    rotateAnimation.setFillAfter(false);
                    chgSortIcon.startAnimation(rotateAnimation);
                    applyTickers(null, true);
                    break;
            }
        }
    }

    /**
     * 刷新合约的数据价格
     */
    public void updateTicker(ContractTicker newTicker) {
        // Finds the old ticker with the same contract id and replaces it in place without
        // re-sorting. For example, old last price 100.5 and new 101 give type 1; a new price of
        // 100 gives type 2; an equal price gives 0. The new ticker must not be null.
        if (tickers == null || tickers.size() <= 0)
            return;
        // 0 means the price is unchanged or no match was found, 1 means it rose and 2 means it
        // fell.
        int type = 0;
        // Stays 0 when no ticker matches, so row 0 is refreshed with type 0 and the list itself is
        // left unchanged.
        int position = 0;
        for (int i = 0; i < tickers.size(); i++) {
            ContractTicker oldTicker = tickers.get(i);
            if (oldTicker == null)
                continue;
            if (newTicker.getContract_id() == oldTicker.getContract_id()) {
                if (newTicker.getLast_price().compareTo(oldTicker.getLast_price()) > 0) {
                    type = 1;
                } else if (newTicker.getLast_price().compareTo(oldTicker.getLast_price()) < 0) {
                    type = 2;
                }
                newTicker.getFairPrice().compareTo(oldTicker.getFairPrice());
                //设置新的数值
                tickers.set(i, newTicker);
                position = i;
                break;
            }
        }
        if (adapter == null) {
            adapter = new ContractAdapter(getActivity());
        }
        // The adapter receives the change type and row so it can style that row by direction, then
        // only that one row is redrawn.
        adapter.updateData(tickers, type, position);
        adapter.notifyItemChanged(position);
    }

    private void sortTickers(int sortType) {
        if (tickers == null || tickers.size() == 0)
            return;
        // Collections.sort is stable, so tickers that compare equal keep their previous relative
        // order. In the price and rate modes, values that are equal after MathHelper.round to 6
        // places count as ties.
        Collections.sort(tickers, new Comparator<ContractTicker>() {
            @Override
            public int compare(ContractTicker lhs, ContractTicker rhs) {
                //主流合约永远排在前面
                if (lhs.isMain() && !rhs.isMain()) {
                    return -1;
                } else if (!lhs.isMain() && rhs.isMain()) {
                    return 1;
                }

                // Ties on getSort return 0. Contracts unknown to LogicGlobal sort after known
                // ones.
                if (sortType == SORT_MODE_DEFAULT) {
                    //默认按合约的排序值升序
                    Contract leftDetail = LogicGlobal.getContractById(lhs.getContract_id());
                    Contract rightDetail = LogicGlobal.getContractById(rhs.getContract_id());
                    if (leftDetail != null && rightDetail != null) {
                        if (leftDetail.getRank() > rightDetail.getRank()) {
                            return 1;
                        } else if (leftDetail.getRank() < rightDetail.getRank()) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                    // With exactly one side unknown this gives 1 when only the left is unknown, or
                    // -1 when only the right is unknown; with both unknown it gives 0.
                    return (leftDetail == null ? 1 : 0) - (rightDetail == null ? 1 : 0);
                } else if (sortType == SORT_MODE_ASC) {
                    //按现价降序
                    return Double.compare(MathHelper.round(rhs.getLast_price(), 6), MathHelper.round(lhs.getLast_price(), 6));
                } else if (sortType == SORT_MODE_DESC) {
                    //按现价升序
                    return Double.compare(MathHelper.round(lhs.getLast_price(), 6), MathHelper.round(rhs.getLast_price(), 6));
                } else if (sortType == SORT_MODE_CHG_DESC) {
                    //按涨跌幅降序
                    return Double.compare(MathHelper.round(rhs.getRise_fall_rate(), 6), MathHelper.round(lhs.getRise_fall_rate(), 6));
                } else if (sortType == SORT_MODE_CHG_ASC) {
                    //按涨跌幅升序
                    return Double.compare(MathHelper.round(lhs.getRise_fall_rate(), 6), MathHelper.round(rhs.getRise_fall_rate(), 6));
                }
                // Reached only for a mode outside the five constants; the list then keeps just the
                // main-first split.
                return 0;
            }
        });
    }

    /**
     * 设置数据源，重新排序并刷新界面
     *
     * @param bRefresh true-仅刷新界面,false-重置所有数据
     */
    private void applyTickers(List<ContractTicker> items, boolean bRefresh) {
        // With bRefresh false a null items list leaves everything untouched, while an empty list
        // clears the display.
        if (!bRefresh) {
            if (items == null)
                return;
            // The list is cleared and refilled instead of replaced, because the adapter and the
            // sticky-header callbacks hold this same object.
            tickers.clear();
            tickers.addAll(items);
        }
        // Sorting runs on every call, so new data is shown in the current mode's order.
        sortTickers(sortMode);
        // Creating the adapter here lets data arrive before onCreateView; that method then
        // attaches this adapter rather than making a new one.
        if (adapter == null) {
            adapter = new ContractAdapter(getActivity());
        }
        adapter.setData(tickers);
        // A full refresh is needed because sorting can move every row.
        adapter.notifyDataSetChanged();
    }

    /**
     * 根据合约类型，显示可交易的币种
     */
    public void filterAndShowTickers(List<ContractTicker> items) {
        // Null input leaves the current list as it is, while an empty list ends up clearing it.
        if (items == null) {
            return;
        }
        // This local list shadows the field; it is a fresh copy passed to applyTickers, which
        // copies its contents into the field.
        List<ContractTicker> tickers = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            ContractTicker ticker = items.get(i);
            // Null and non-tradable entries are skipped before any contract lookup.
            if (ticker == null || !ticker.isTradable()) {
                continue;
            }
            Contract contract = LogicGlobal.getContractById(ticker.getContract_id());
            // Tickers whose contract LogicGlobal does not know are dropped, along with every
            // contract type other than 2 or 3.
            if (contract != null && (contract.getContractType() == 2
                    || contract.getContractType() == 3)) {
                tickers.add(ticker);
            }
        }
        applyTickers(tickers, false);
    }

}
