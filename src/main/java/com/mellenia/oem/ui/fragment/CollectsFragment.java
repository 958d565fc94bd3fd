/*
 * Shows the list held by LogicCollects in a RecyclerView, lets the user order it by last price or
 * rise/fall rate, and redraws single rows as tickers arrive. onCreateView wires the views,
 * registers on EventBus and attaches a CollectsAdapter that is given the collects list. A
 * refresh_collection event or an outside call to reloadCollects(false) copies the list from
 * LogicCollects, sorts it by sortMode and prunes entries whose stock or contract status is outside
 * the kept range. Taps on the two column headers cycle sortMode and re-sort the cached list
 * without copying it again. updateContractTicker and updateSpotTicker store the new ticker in
 * LogicGlobal and refresh only the matching row; the adapter may be created lazily by whichever of
 * these runs first, and onCreateView attaches that same instance.
 */
package com.mellenia.oem.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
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
import com.mellenia.oem.ui.adapter.CollectsAdapter;
import com.mellenia.oem.uilogic.LogicGlobal;
import com.seldenix.common.base.BaseFragment;
import com.seldenix.common.model.Collect;
import com.seldenix.common.model.Contract;
import com.seldenix.common.model.ContractTicker;
import com.seldenix.common.model.MessageEvent;
import com.seldenix.common.model.SpotTicker;
import com.seldenix.common.model.Stock;
import com.seldenix.common.uilogic.LogicCollects;
import com.seldenix.common.utils.MathHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the click listener for the four sort header views; the no-network banner uses its own
 * anonymous listener instead.
 */
public class CollectsFragment extends BaseFragment implements View.OnClickListener{

    private View rootView;
    private RelativeLayout noNetworkLayout;
    private ImageView noResultImage;
    private Animation rotateAnimation;
    private TextView currentSortText;
    private ImageView currentSortIcon;
    private TextView changeSortText;
    private ImageView changeSortIcon;
    private RecyclerView recyclerView;
    private CollectsAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Index of the last row on screen, refreshed on every scroll callback and read when scrolling
     * stops to tell whether the end of the list is showing.
     */
    private int lastVisiblePosition;

    /**
     * 0 is newest first by getTime, 1 is last price high to low, 2 low to high, 3 is rise/fall
     * rate high to low, 4 low to high; onClick is the only place that changes it.
     */
    private int sortMode=0;
    /**
     * Working list given to the adapter; it is sorted and pruned in place, so its order is the row
     * order and an index found in it is used as the adapter position.
     */
    private List<Collect> collects= new ArrayList<>();

    /**
     * Sorts in place; Collections.sort is stable, so entries that compare equal keep their current
     * order, and a mode outside 0..4 returns 0 for every pair and leaves the list unchanged.
     */
    private void sortCollects(final int mode){
        if(collects==null||collects.size()==0) return;
        Collections.sort(collects, new Comparator<Collect>() {
            @Override
            public int compare(Collect o1, Collect o2) {
                int retVal=0;
                if(mode==0){
                    // Larger time goes first: items with times 200 and 100 come out as 200, then
                    // 100.
                    if(o1.getTime()>o2.getTime()){
                        retVal=-1;
                    }else if(o1.getTime()<o2.getTime()){
                        retVal=1;
                    }
                }else if(mode==1){
                    // o2 is passed before o1 to get descending order; modes 2 and 4 pass o1 first
                    // for ascending.
                    retVal=Double.compare(MathHelper.round(o2.getLastPrice(),6),MathHelper.round(o1.getLastPrice(),6));
                }else if(mode==2){
                    retVal=Double.compare(MathHelper.round(o1.getLastPrice(),6),MathHelper.round(o2.getLastPrice(),6));
                }else if(mode==3){
                    retVal=Double.compare(MathHelper.round(o2.getRiseFallRate(),6),MathHelper.round(o1.getRiseFallRate(),6));
                }else if(mode==4){
                    retVal=Double.compare(MathHelper.round(o1.getRiseFallRate(),6),MathHelper.round(o2.getRiseFallRate(),6));
                }
                return retVal;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register in onCreateView, whose isRegistered guard lets that method run
        // again for the same instance without registering twice.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        // Text and icon of a header share one branch, so tapping either cycles that column: price
        // goes 1, 2, 0 and change goes 3, 4, 0, and coming from the other column always starts at
        // its descending mode.
        switch (view.getId()){
            case R.id.tv_current:
            case R.id.iv_current_sort:
                if(sortMode==0||sortMode==3||sortMode==4){
                    sortMode=1;
                    changeSortIcon.setImageResource(R.drawable.icon_not_choose);
                    currentSortIcon.setImageResource(R.drawable.icon_selected_choose);
                    // fillAfter true holds the icon in its rotated end state while descending
                    // order is active; the next tap uses false so the icon returns to its start
                    // state after rotating.
                    rotateAnimation.setFillAfter(true);
                    currentSortIcon.startAnimation(rotateAnimation);
                    // true re-sorts and re-prunes the cached list only, without copying it from
                    // LogicCollects again.
                    reloadCollects(true);
                }else if(sortMode==1){
                    sortMode=2;
                    changeSortIcon.setImageResource(R.drawable.icon_not_choose);
                    currentSortIcon.setImageResource(R.drawable.icon_selected_choose);
                    rotateAnimation.setFillAfter(false);
                    currentSortIcon.startAnimation(rotateAnimation);
                    reloadCollects(true);
                }else if(sortMode==2){
                    sortMode=0;
                    changeSortIcon.setImageResource(R.drawable.icon_not_choose);
                    currentSortIcon.setImageResource(R.drawable.icon_not_choose);
                    rotateAnimation.setFillAfter(false);
                    currentSortIcon.startAnimation(rotateAnimation);
                    reloadCollects(true);
                }
                break;
            case R.id.tv_chg:
            case R.id.iv_chg_sort:
                if(sortMode==0||sortMode==1||sortMode==2){
                    sortMode=3;
                    currentSortIcon.setImageResource(R.drawable.icon_not_choose);
                    changeSortIcon.setImageResource(R.drawable.icon_selected_choose);
                    rotateAnimation.setFillAfter(true);
                    changeSortIcon.startAnimation(rotateAnimation);
                    reloadCollects(true);
                }else if(sortMode==3){
                    sortMode=4;
                    currentSortIcon.setImageResource(R.drawable.icon_not_choose);
                    changeSortIcon.setImageResource(R.drawable.icon_selected_choose);
                    rotateAnimation.setFillAfter(false);
                    changeSortIcon.startAnimation(rotateAnimation);
                    reloadCollects(true);
                }else if(sortMode==4){
                    sortMode=0;
                    changeSortIcon.setImageResource(R.drawable.icon_not_choose);
                    currentSortIcon.setImageResource(R.drawable.icon_not_choose);
                    rotateAnimation.setFillAfter(false);
                    changeSortIcon.startAnimation(rotateAnimation);
                    reloadCollects(true);
                }
                break;
                default:
                    break;
        }
    }

    /**
     * With isSortOnly false the list is first replaced from LogicCollects and the empty-state
     * image toggled; in both cases it is then sorted, pruned and pushed to the adapter with a full
     * refresh.
     */
    public void reloadCollects(boolean isSortOnly){
        if(!isSortOnly){
            collects.clear();
            collects.addAll(LogicCollects.getInstance().getCollects());
            // noResultImage is null until onCreateView has run, so a reload before the view exists
            // skips the empty-state toggle.
            if(noResultImage!=null){
                noResultImage.setVisibility(LogicCollects.getInstance().getCollects().size()>0?View.GONE:View.VISIBLE);
            }
        }
        sortCollects(sortMode);

        if(adapter==null){
            // Made here when no view has been built yet; onCreateView later attaches this same
            // instance rather than making a new one.
            adapter= new CollectsAdapter(getActivity());
        }

        // drop collects whose stock or contract is no longer tradable
        int num = collects.size();
        for (int i = 0; i < num; i++) {
            Collect collect = collects.get(i);
            if (collect != null) {
                boolean isRemove = false;
                // A name containing "/" is looked up as a stock code, any other name as a contract
                // name.
                if(collect.getName().contains("/")){
                    Stock stock = LogicGlobal.getStockByCode(collect.getName());
                    if(stock == null){
                        // A missing stock is removed only once stockBasics holds data, so entries
                        // survive while that reference list is still null or empty; contracts
                        // follow the same rule with contractBasics.
                        if(LogicGlobal.stockBasics != null && LogicGlobal.stockBasics.size() > 0){
                            isRemove = true;
                        }
                    }else {
                        // Only status 1 keeps a stock.
                        if(stock.getStatus() == 1){
                            isRemove = false;
                        }else {
                            isRemove =true;
                        }
                    }
                }else {
                    Contract contract = LogicGlobal.getContractByName(collect.getName());
                    if(contract == null){
                        if(LogicGlobal.contractBasics != null && LogicGlobal.contractBasics.size() > 0){
                            isRemove = true;
                        }
                    }else {
                        // Contract statuses 3 through 6 inclusive are kept; any other value
                        // removes the entry.
                        if(contract.getStatus() >= 3
                                && contract.getStatus() <= 6){
                            isRemove = false;
                        }else {
                            isRemove =true;
                        }
                    }
                }
                if(isRemove){
                    // Removal also goes to LogicCollects, so the entry leaves the source list, not
                    // only this view.
                    LogicCollects.getInstance().removeCollect(collect.getName());
                    // i-- and num-- make the next pass read the element that slid into slot i:
                    // with [A, B, C] and B removed at i=1, the loop returns to i=1, now holding C,
                    // and num drops to 2. Removal keeps the remaining order, so the earlier sort
                    // still holds.
                    collects.remove(i--);
                    num--;
                }
            }
        }

        adapter.setCollects(collects);
        // A full refresh because sorting and pruning can move or drop any row.
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.fragment_collects,null);
        // Guarded because onCreateView can run more than once for the same fragment instance,
        // while unregister happens only in onDestroy.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }

        noNetworkLayout = rootView.findViewById(R.id.rl_no_network);
        // Tapping the no-network banner sends the user to the system wireless settings screen.
        noNetworkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                startActivity(intent);
            }
        });
        noResultImage=rootView.findViewById(R.id.iv_noresult);

        rotateAnimation= AnimationUtils.loadAnimation(getActivity(), R.anim.array_rotate);
        // A linear interpolator turns the sort icon at constant speed.
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnimation.setInterpolator(lin);
        currentSortText=rootView.findViewById(R.id.tv_current);
        currentSortIcon=rootView.findViewById(R.id.iv_current_sort);
        changeSortText=rootView.findViewById(R.id.tv_chg);
        changeSortIcon=rootView.findViewById(R.id.iv_chg_sort);

        currentSortText.setOnClickListener(this);
        currentSortIcon.setOnClickListener(this);
        changeSortText.setOnClickListener(this);
        changeSortIcon.setOnClickListener(this);

        recyclerView=rootView.findViewById(R.id.rv_list);
        layoutManager = new LinearLayoutManager(getActivity());
        // 设置布局管理器
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Change animations are turned off so the frequent notifyItemChanged calls from ticker
        // updates redraw a row in place instead of cross-fading it.
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // lastVisiblePosition + 1 equal to the item count means the last row is on screen
                // when scrolling stops; with 10 items that is position 9.
                if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                        lastVisiblePosition+1 == adapter.getItemCount()) {
                    CollectsFragment.this.recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        }
                    },500);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Stored on each scroll so onScrollStateChanged can compare it without querying
                // the layout manager again.
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });

        // Reuses an adapter already built by reloadCollects or a ticker update, so data loaded
        // before the view existed shows up at once.
        if(adapter==null){
            adapter= new CollectsAdapter(getActivity());
            adapter.setCollects(collects);
            recyclerView.setAdapter(adapter);
        }else{
            recyclerView.setAdapter(adapter);
        }

        return rootView;
    }

    /**
     * Finds the row whose name equals the ticker symbol, replaces the entry with the same contract
     * id in LogicGlobal.contractTickers, then redraws only that row. When collects is empty
     * nothing happens at all, the global list included.
     */
    public void updateContractTicker(ContractTicker contractTicker, int contractSize){
        if (collects != null && collects.size() > 0){
            int j = -1;
            for (int i = 0; i < collects.size(); i++) {
                Collect collect = collects.get(i);
                // TextUtils.equals tolerates null on either side; the first matching row wins and
                // j stays -1 when none matches.
                if (collect != null && TextUtils.equals(contractTicker.getSymbol(), collect.getName())) {
                    j = i;
                    break;
                }
            }

            if (adapter == null) {
                adapter = new CollectsAdapter(getActivity());
            }

            for (int k = 0; k < LogicGlobal.contractTickers.size(); k++) {
                ContractTicker ct = LogicGlobal.contractTickers.get(k);
                // Matched by contract id, not symbol; only the first match is replaced, and a
                // ticker not already in the list is not added.
                if (ct != null && contractTicker.getContract_id() == ct.getContract_id()) {
                    LogicGlobal.contractTickers.set(k, contractTicker);
                    break;
                }
            }

            if (j >= 0) {
                // j is a valid adapter position because the adapter is handed this same ordered
                // list; contractSize is passed through unchanged.
                adapter.setCollectsWithState(collects, contractSize, j);
                adapter.notifyItemChanged(j);
            }
        }
    }

    /**
     * Same flow as updateContractTicker, but rows and LogicGlobal.spotTickers entries are both
     * matched by stock code.
     */
    public void updateSpotTicker(SpotTicker spotTicker, int spotSize){
        if (collects != null && collects.size() > 0){
            int j = -1;
            for(int i = 0; i < collects.size(); i++){
                Collect collect = collects.get(i);
                if (collect != null && TextUtils.equals(spotTicker.getStockCode(), collect.getName())) {
                    j = i;
                    break;
                }
            }

            if (adapter == null) {
                adapter = new CollectsAdapter(getActivity());
            }

            for (int k = 0; k < LogicGlobal.spotTickers.size(); k++) {
                SpotTicker st = LogicGlobal.spotTickers.get(k);
                if (st != null && spotTicker.getStockCode().equals(st.getStockCode())) {
                    LogicGlobal.spotTickers.set(k, spotTicker);
                    break;
                }
            }

            if (j >= 0) {
                adapter.setCollectsWithState(collects, spotSize, j);
                adapter.notifyItemChanged(j);
            }
        }
    }

    /**
     * Delivered on the main thread, since reloadCollects touches views and the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event){
        if("refresh_collection" == event.getMessage()){
            reloadCollects(false);
        }
    }
}
