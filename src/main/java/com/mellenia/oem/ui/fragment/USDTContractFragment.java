/*
 * Shows contract tickers in a RecyclerView, sorted in one of five orders chosen through two header
 * toggles. setTickers filters incoming tickers and hands them to refreshList, which copies them
 * into the shared tickers list, sorts it in place with sortTickers and pushes it to the adapter.
 * onClick and the EventBus reload path call refreshList on the list already held. updateTicker
 * swaps one entry in place and redraws only its row. Any of these can create the adapter before
 * onCreateView runs, and onCreateView then attaches that existing adapter.
 */
package com.mellenia.oem.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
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
import com.seldenix.common.model.MessageEvent;
import com.seldenix.common.utils.MathHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class USDTContractFragment extends BaseFragment implements View.OnClickListener  {

    private View rootView;
    /**
     * Working list shown by the adapter; refreshList clears and refills this same instance rather
     * than replacing it, and sortTickers reorders it in place.
     */
    private List<ContractTicker> tickers = new ArrayList<>();
    private RelativeLayout noNetworkLayout;
    private LinearLayoutManager layoutManager;
    private Animation rotateAnimation;
    private RecyclerView recyclerView;
    private ContractAdapter adapter;
    //当前页面可见View中 最后一条可见View的position
    private int lastVisiblePosition;
    /**
     * Sort mode passed to sortTickers: 0 contract rank, 1 and 2 last price falling and rising, 3
     * and 4 rise/fall rate falling and rising. Only onClick changes it.
     */
    private int sortState = 0;

    private TextView currentSortText;
    private ImageView currentSortIcon;
    private TextView changeSortText;
    private ImageView changeSortIcon;

    /**
     * Re-sorts and redisplays the list already held, without new data.
     */
    private void reload() {
        refreshList(tickers, true);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Sorts tickers in place by the given mode. An unknown mode makes every pair compare equal,
     * and since Collections.sort is stable the order stays as it was. Price and rate modes compare
     * values after MathHelper.round to 6 places, so values equal at that precision keep their
     * relative order.
     */
    public void sortTickers(int type) {

        if (tickers == null || tickers.size() == 0) {
            return;
        }

        Collections.sort(tickers, new Comparator<ContractTicker>() {
            @Override
            public int compare(ContractTicker o1, ContractTicker o2) {

                if (type == 0) {
                    Contract c1 = LogicGlobal.getContractById(o1.getContract_id());
                    Contract c2 = LogicGlobal.getContractById(o2.getContract_id());
                    // A ticker whose contract is not in LogicGlobal sorts after one that is: c1
                    // missing and c2 present gives 1 - 0 = 1, and both missing gives 0.
                    if (c1 == null || c2 == null) {
                        return (c1 == null ? 1 : 0) - (c2 == null ? 1 : 0);
                    }
                    // Lower rank first.
                    if (c1.getRank() > c2.getRank()) {
                        return 1;
                    }
                    else if (c1.getRank() < c2.getRank()) {
                        return -1;
                    }
                    return 0;
                }
                else if (type == 1) {
                    // Higher price first: 1.5 against 1.2 returns -1, so o1 comes before o2.
                    if (MathHelper.round(o1.getLast_price(), 6) > MathHelper.round(o2.getLast_price(), 6)) {
                        return -1;
                    }
                    return MathHelper.round(o1.getLast_price(), 6) < MathHelper.round(o2.getLast_price(), 6) ? 1 : 0;
                }
                else if (type == 2) {
                    // Mirror of mode 1: lower price first.
                    if (MathHelper.round(o1.getLast_price(), 6) > MathHelper.round(o2.getLast_price(), 6)) {
                        return 1;
                    }
                    return MathHelper.round(o1.getLast_price(), 6) < MathHelper.round(o2.getLast_price(), 6) ? -1 : 0;
                }
                else if (type == 3) {
                    // Higher rise/fall rate first.
                    if (MathHelper.round(o1.getRise_fall_rate(), 6) > MathHelper.round(o2.getRise_fall_rate(), 6)) {
                        return -1;
                    }
                    return MathHelper.round(o1.getRise_fall_rate(), 6) < MathHelper.round(o2.getRise_fall_rate(), 6) ? 1 : 0;
                }
                else if (type == 4) {
                    // Lower rate first.
                    if (MathHelper.round(o1.getRise_fall_rate(), 6) > MathHelper.round(o2.getRise_fall_rate(), 6)) {
                        return 1;
                    }
                    return MathHelper.round(o1.getRise_fall_rate(), 6) < MathHelper.round(o2.getRise_fall_rate(), 6) ? -1 : 0;
                }

                return 0;
            }
        });

    }



    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Each header cycles through three states. Clicking one header while the other header's
        // mode is active jumps straight to the clicked header's first state.
        switch (v.getId()) {
            case R.id.tv_current:
            case R.id.iv_current_sort:
                // Price header: 0/3/4 -> 1 (falling), 1 -> 2 (rising), 2 -> 0 (rank order).
                // Example: from rate mode 4, one click gives price falling, a second gives price
                // rising and a third gives rank order.
                if (sortState == 0 || sortState == 3 || sortState == 4) {
                    sortState = 1;
                    changeSortIcon.setImageResource(R.drawable.icon_not_choose);
                    currentSortIcon.setImageResource(R.drawable.icon_selected_choose);
                    // With fill-after the icon keeps the animation's end pose while mode 1 is
                    // active; in the next two states it springs back after playing.
                    rotateAnimation.setFillAfter(true);
                    //Animation操作的view
                    currentSortIcon.startAnimation(rotateAnimation);

                    // The null argument is ignored because tempData is true; the current list is
                    // re-sorted with the new sortState.
                    refreshList(null, true);
                }
                else if (sortState == 1) {
                    sortState = 2;
                    changeSortIcon.setImageResource(R.drawable.icon_not_choose);
                    currentSortIcon.setImageResource(R.drawable.icon_selected_choose);
                    rotateAnimation.setFillAfter(false);
                    //Animation操作的view
                    currentSortIcon.startAnimation(rotateAnimation);

                    refreshList(null, true);
                }
                else if (sortState == 2) {
                    sortState = 0;
                    changeSortIcon.setImageResource(R.drawable.icon_not_choose);
                    currentSortIcon.setImageResource(R.drawable.icon_not_choose);
                    rotateAnimation.setFillAfter(false);
                    //Animation操作的view
                    currentSortIcon.startAnimation(rotateAnimation);

                    refreshList(null, true);
                }

                break;
            case R.id.tv_chg:
            case R.id.iv_chg_sort:

                // Rate header follows the same cycle: 0/1/2 -> 3, 3 -> 4, 4 -> 0, resetting the
                // price icon each time.
                if (sortState == 0 || sortState == 1 || sortState == 2) {
                    sortState = 3;
                    currentSortIcon.setImageResource(R.drawable.icon_not_choose);
                    changeSortIcon.setImageResource(R.drawable.icon_selected_choose);
                    rotateAnimation.setFillAfter(true);
                    //Animation操作的view
                    changeSortIcon.startAnimation(rotateAnimation);

                    refreshList(null, true);
                }
                else if (sortState == 3) {
                    sortState = 4;
                    currentSortIcon.setImageResource(R.drawable.icon_not_choose);
                    changeSortIcon.setImageResource(R.drawable.icon_selected_choose);
                    rotateAnimation.setFillAfter(false);
                    //Animation操作的view
                    changeSortIcon.startAnimation(rotateAnimation);

                    refreshList(null, true);
                }
                else if (sortState == 4) {
                    sortState = 0;
                    changeSortIcon.setImageResource(R.drawable.icon_not_choose);
                    currentSortIcon.setImageResource(R.drawable.icon_not_choose);
                    rotateAnimation.setFillAfter(false);
                    //Animation操作的view
                    changeSortIcon.startAnimation(rotateAnimation);

                    refreshList(null, true);
                }
                break;
        }
    }

    /**
     * Replaces the entry that has the same contract_id with the new ticker and redraws that one
     * row. tag tells the adapter the price direction: 1 if the new last price is higher, 2 if
     * lower, 0 if equal. If no entry matches, tag and index stay 0, so updateData receives 0, 0
     * and row 0 is redrawn. Does nothing while the list is empty.
     */
    public void updateTicker(ContractTicker ticker) {

        if (tickers == null || tickers.size() <= 0) {
            return;
        }

        int tag = 0;
        int index = 0;
        for(int i = 0; i < tickers.size(); i++) {

            ContractTicker t = tickers.get(i);
            if (t == null) {
                continue;
            }
            if (ticker.getContract_id() == t.getContract_id()) {
                if (ticker.getLast_price().compareTo(t.getLast_price()) > 0) {
                    tag = 1;
                }
                else if (ticker.getLast_price().compareTo(t.getLast_price()) < 0) {
                    tag = 2;
                }
                // 合理价格的变化不做标记
                ticker.getFairPrice().compareTo(t.getFairPrice());
                // The incoming object itself is stored, so later sorts and lookups see this
                // instance.
                tickers.set(i, ticker);
                index = i;
                break;
            }
        }
        // Can run before onCreateView; the adapter made here is attached there.
        if (adapter == null) {
            adapter = new ContractAdapter(getActivity());
        }
        adapter.updateData(tickers, tag, index);
        adapter.notifyItemChanged(index);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Unregistered in onDestroy. Registering twice without that call would fail.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Inflated without a parent, so layout_ attributes on the layout's root are not applied.
        rootView = inflater.inflate(R.layout.fragment_contract_usdt, null);
        noNetworkLayout = (RelativeLayout) rootView.findViewById(R.id.rl_no_network);
        // Tapping the no-network banner opens the system wireless settings screen.
        noNetworkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
            }
        });

        // One animation object is shared by both sort icons; the linear interpolator gives it a
        // constant speed.
        rotateAnimation = AnimationUtils.loadAnimation(getActivity(),R.anim.array_rotate);
        rotateAnimation.setInterpolator(new LinearInterpolator());

        currentSortText = (TextView) rootView.findViewById(R.id.tv_current);
        currentSortIcon = (ImageView) rootView.findViewById(R.id.iv_current_sort);
        changeSortText = (TextView) rootView.findViewById(R.id.tv_chg);
        changeSortIcon = (ImageView) rootView.findViewById(R.id.iv_chg_sort);

        currentSortText.setOnClickListener(this);
        currentSortIcon.setOnClickListener(this);
        changeSortText.setOnClickListener(this);
        changeSortIcon.setOnClickListener(this);

        // Change animations are turned off below, so notifyItemChanged from updateTicker redraws a
        // row without the default cross-fade.
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_list);
        layoutManager = new LinearLayoutManager(getActivity());
        //设置为垂直布局，这也是默认的
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // 设置布局管理器
        recyclerView.setLayoutManager(layoutManager);
        //设置增加或删除条目的动画
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // onScrolled keeps lastVisiblePosition current for the idle check in onScrollStateChanged.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //屏幕处于停止滚动状态  判断lastVisiblePosition + 1 == 条目总数
                if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                        lastVisiblePosition + 1 == adapter.getItemCount()) {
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
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });

        // An adapter created earlier by updateTicker or refreshList already got its data from
        // those calls, so it is attached without setData; a new one is bound to the shared tickers
        // list.
        if (adapter == null) {
            adapter = new ContractAdapter(getActivity());
            adapter.setData(tickers);
            recyclerView.setAdapter(adapter);
        }
        else {
            recyclerView.setAdapter(adapter);
        }

        return rootView;
    }

    /**
     * With tempData true the argument is ignored and the current list is only re-sorted. Otherwise
     * a null argument does nothing, and a list replaces the contents of this.tickers. In both
     * cases the result is sorted by sortState and the whole adapter is refreshed.
     */
    private void refreshList(List<ContractTicker> tickers, boolean tempData) {

        List<ContractTicker> lt = null;
        if (tempData) {
            lt = this.tickers;
        }
        else {
            if (tickers == null) {
                return;
            }
            // Clearing and refilling keeps the same list instance, which is also what setData
            // receives below.
            this.tickers.clear();
            this.tickers.addAll(tickers);
            lt = this.tickers;
        }

        sortTickers(sortState);

        if (adapter == null) {
            adapter = new ContractAdapter(getActivity());
        }
        adapter.setData(lt);
        adapter.notifyDataSetChanged();
    }

    /**
     * Keeps only non-null tickers that are tradable and whose getDecimals() is exactly 1, then
     * replaces the list with them. Example: from three tickers with decimals 1, 1 and 2, where one
     * of the first two is not tradable, one remains. A null argument leaves the list as it is,
     * while an empty one clears it.
     */
    public void setTickers(List<ContractTicker> tickers) {

        if (tickers == null) {
            return;
        }

        List<ContractTicker> ls = new ArrayList<>();
        for(int i = 0; i < tickers.size(); i++) {

            ContractTicker ticker = tickers.get(i);
            if (ticker == null) {
                continue;
            }
            if (!ticker.isTradable()) {
                continue;
            }

            if (!(ticker.getDecimals() == 1)) {
                continue;
            }

            ls.add(ticker);
        }


        refreshList(ls, false);
    }

    /**
     * Delivered on the main thread, so reload can touch the adapter directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        if ("refresh_collection" == messageEvent.getMessage()) {
            reload();
        }
    }

}
