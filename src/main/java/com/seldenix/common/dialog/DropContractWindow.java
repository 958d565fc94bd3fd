/*
 * Shows a dropdown list of contract tickers split into tabs, keeps the list sorted by contract
 * rank, and reports the contract the user picks. Each tab stores a type code in selectedTab (0, 1,
 * 3 or 5), highlights itself and calls loadContracts, which asks AssetHelper for tickers of that
 * type and hands them to updateList. updateList refills the shared contracts list, sorts it using
 * ranks looked up through SwapLogicGlobal, and refreshes ContractDropAdapter. A tap in the adapter
 * arrives at onContractClicked and is passed on to the OnDropClickedListener the caller set.
 */
package com.seldenix.common.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.seldenix.common.R;
import com.seldenix.common.helper.AssetHelper;
import com.seldenix.common.model.Contract;
import com.seldenix.common.model.ContractTicker;
import com.seldenix.common.ui.adapter.ContractDropAdapter;
import com.seldenix.common.uilogic.LogicCollects;
import com.seldenix.common.uilogic.SwapLogicGlobal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DropContractWindow extends PopupWindow implements ContractDropAdapter.OnContractDropClickedListener {

    private RadioButton usdtTab;
    private RadioButton inverseTab;
    private RadioButton simulationTab;
    private RadioButton optionalTab;

    /**
     * Type code of the active tab. It starts at 0, matching the highlight bindViews gives the USDT
     * tab, and only the values 0, 1, 3 and 5 select tickers in loadContracts.
     */
    private int selectedTab = 0;

    private RecyclerView recyclerView;
    private ContractDropAdapter adapter;
    private LinearLayoutManager layoutManager;

    /**
     * Shared backing list: updateList clears and refills this same instance rather than replacing
     * it, and this instance is what the adapter receives.
     */
    private List<ContractTicker> contracts = new ArrayList<>();

    private int selectedIndex;

    private OnDropClickedListener dropClickedListener;
    private Context context;

    // constructor.
    public DropContractWindow(Context context) {
        super();

        this.context = context;

        // A null inflater stops construction before bindViews, so no tab, list or adapter is set
        // up.
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater == null) {
            return;
        }
        View root = layoutInflater.inflate(R.layout.view_dropdown_contract, null);
        setContentView(root);
        // Full width, but only as tall as the tabs and list need.
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        update();
        // set background.
        setBackgroundDrawable(new BitmapDrawable());
        // bind views.
        bindViews(root);
    }

    /**
     * Runs only once SwapLogicGlobal.contractTickers exists; otherwise the displayed list is left
     * as it was. A selectedTab outside 0, 1, 3 and 5 leaves tickers as the empty list, which
     * updateList turns into an empty display.
     */
    private void loadContracts() {
        if (SwapLogicGlobal.contractTickers != null) {
            List<ContractTicker> tickers = new ArrayList<>();
            if (selectedTab == 0) {
                tickers = AssetHelper.INSTANCE.filterTickersByType(0);
            } else if (selectedTab == 1) {
                tickers = AssetHelper.INSTANCE.filterTickersByType(1);
            } else if (selectedTab == 3) {
                tickers = AssetHelper.INSTANCE.filterTickersByType(3);
            } else if (selectedTab == 5) {
                tickers = AssetHelper.INSTANCE.filterTickersByType(5);
            }
            updateList(tickers, false);
        }
    }

    private void bindViews(View v) {
        optionalTab = (RadioButton) v.findViewById(R.id.tab_optional);
        // This first visibility follows unpaired collects, but the ticker-count checks near the
        // end of bindViews run later and decide the tab's final visibility.
        if (LogicCollects.getInstance().hasUnpairedCollect())
            optionalTab.setVisibility(View.VISIBLE);
        else
            optionalTab.setVisibility(View.GONE);

        // This listener reads usdtTab, inverseTab and simulationTab, which are assigned further
        // down; that works because a click can only arrive after bindViews has returned.
        optionalTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tab listener sets its type code, paints its own background colorDefault and
                // the other three transparent, then reloads the list; tapping this tab, for
                // example, sets selectedTab to 5 and shows type 5 tickers.
                selectedTab = 5;
                usdtTab.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                inverseTab.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                simulationTab.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                optionalTab.setBackgroundColor(context.getResources().getColor(R.color.colorDefault));

                loadContracts();
            }
        });

        usdtTab = (RadioButton) v.findViewById(R.id.tab_usdt);
        usdtTab.setBackgroundColor(context.getResources().getColor(R.color.colorDefault));
        usdtTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedTab = 0;
                usdtTab.setBackgroundColor(context.getResources().getColor(R.color.colorDefault));
                inverseTab.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                simulationTab.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                optionalTab.setBackgroundColor(context.getResources().getColor(R.color.transparent));

                loadContracts();
            }
        });

        inverseTab = (RadioButton) v.findViewById(R.id.tab_inverse);
        inverseTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectedTab = 1;
                usdtTab.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                inverseTab.setBackgroundColor(context.getResources().getColor(R.color.colorDefault));
                simulationTab.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                optionalTab.setBackgroundColor(context.getResources().getColor(R.color.transparent));

                loadContracts();
            }
        });

        simulationTab = (RadioButton) v.findViewById(R.id.tab_simulation);
        // As with the optional tab, this first visibility is overridden later by the type 3
        // ticker-count check.
        if(SwapLogicGlobal.hasFuturesContract()){
            simulationTab.setVisibility(View.VISIBLE);
        } else {
            simulationTab.setVisibility(View.INVISIBLE);
        }
        simulationTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedTab = 3;
                usdtTab.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                inverseTab.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                simulationTab.setBackgroundColor(context.getResources().getColor(R.color.colorDefault));
                optionalTab.setBackgroundColor(context.getResources().getColor(R.color.transparent));

                loadContracts();
            }
        });

        recyclerView = (RecyclerView) v.findViewById(R.id.rv_list);
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The animator is set first because the next statement casts it to SimpleItemAnimator to
        // turn off change animations, so rebinding rows does not cross-fade them.
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // The adapter receives the shared contracts list here, so the loadContracts call at the
        // end of bindViews fills what it displays.
        if (adapter == null) {
            adapter = new ContractDropAdapter(context, this);
            adapter.setContracts(contracts);
            recyclerView.setAdapter(adapter);
        } else {
            recyclerView.setAdapter(adapter);
        }

        // tabs without any contracts are hidden
        if (AssetHelper.INSTANCE.filterTickersByType(0).size() == 0) {
            usdtTab.setVisibility(View.GONE);
        } else {
            usdtTab.setVisibility(View.VISIBLE);
        }

        if (AssetHelper.INSTANCE.filterTickersByType(1).size() == 0) {
            inverseTab.setVisibility(View.GONE);
        } else {
            inverseTab.setVisibility(View.VISIBLE);
        }

        // A tab with zero tickers of its type is hidden: if filterTickersByType(3) returns an
        // empty list, the simulation tab becomes GONE even when hasFuturesContract was true.
        if (AssetHelper.INSTANCE.filterTickersByType(3).size() == 0) {
            simulationTab.setVisibility(View.GONE);
        } else {
            simulationTab.setVisibility(View.VISIBLE);
        }

        if (AssetHelper.INSTANCE.filterTickersByType(5).size() == 0) {
            optionalTab.setVisibility(View.GONE);
        } else {
            optionalTab.setVisibility(View.VISIBLE);
        }

        // Fills the list for the default tab, type 0, so the dropdown opens populated when tickers
        // are already loaded.
        loadContracts();
    }

    /**
     * A null list is ignored and the current items stay, while an empty list clears the display.
     */
    private void updateList(List<ContractTicker> tickers, boolean clearSelect) {
        if (tickers == null) {
            return;
        }

        contracts.clear();
        contracts.addAll(tickers);

        sortContracts();

        // Covers a call that arrives before bindViews has created the adapter.
        if (adapter == null) {
            adapter = new ContractDropAdapter(context, this);
        }

        adapter.setContracts(contracts);
        // A full refresh is used because the whole list may have changed order and membership.
        adapter.notifyDataSetChanged();
    }

    /**
     * Sorts in place by ascending contract rank, with tickers whose contract SwapLogicGlobal
     * cannot find placed last. Example: ranks 3 and 1 plus one unknown id come out as rank 1, rank
     * 3, unknown. Collections.sort is stable, so equal ranks and multiple unknowns keep their
     * filtered order.
     */
    private void sortContracts() {
        if (contracts == null || contracts.size() == 0) {
            return;
        }
        Collections.sort(contracts, new Comparator<ContractTicker>() {
            @Override
            public int compare(ContractTicker o1, ContractTicker o2) {
                int contractId1 = o1.getContract_id();
                int contractId2 = o2.getContract_id();

                Contract contract1 = SwapLogicGlobal.findContract(contractId1);
                Contract contract2 = SwapLogicGlobal.findContract(contractId2);

                // Contract ids not found by SwapLogicGlobal sort after those that are found.
                if (contract1 == null || contract2 == null) {
                    if (contract1 == contract2) {
                        return 0;
                    }
                    return contract1 == null ? 1 : -1;
                }

                // Lower rank sorts first. Equal ranks return 0.
                if (contract1.getRank() > contract2.getRank()) {
                    return 1;
                }
                else if (contract1.getRank() < contract2.getRank()) {
                    return -1;
                }
                else {
                    return 0;
                }
            }
        });
    }

    /**
     * Replaces any earlier listener; while it is null, picks from the list are dropped.
     */
    public void setDropClickedListener(OnDropClickedListener listener) {
        dropClickedListener = listener;
    }

    @Override
    public void onContractClicked(int contractId) {
        // The contract id from ContractDropAdapter is forwarded unchanged.
        if (dropClickedListener != null) {
            dropClickedListener.onDropItemClicked(contractId);
        }
    }

    /**
     * Callers implement this to learn which contract id the user picked from the dropdown.
     */
    public interface OnDropClickedListener {
        void onDropItemClicked(int contractId);
    }

}
