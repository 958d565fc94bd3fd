/*
 * Shows a contract's order history in two switchable lists, normal orders and plan orders, each
 * paged from ReqHelper and kept current by order updates pushed over LogicWebSocket. requestOrders
 * and requestPlanOrders fetch a page at the list's stored offset, then replace or append rows,
 * advance the offset and set the shared empty view. The scroll listeners, tab buttons, visibility
 * changes, contract switches and login events all lead into those two methods. onMessage parses
 * pushed updates, and updateOrder applies each one to both lists in place. mode must be set before
 * onCreateView: it picks the layout and chooses between scroll paging (0) and first-page reloads
 * polled through onProgress while the socket is down (1).
 */
package com.seldenix.common.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.seldenix.common.R;
import com.seldenix.common.SwapSDK;
import com.seldenix.common.base.BaseFragment;
import com.seldenix.common.dialog.LoadingDialog;
import com.seldenix.common.helper.LogicWebSocket;
import com.seldenix.common.helper.ReqHelper;
import com.seldenix.common.model.ContractAccount;
import com.seldenix.common.model.ContractOrder;
import com.seldenix.common.model.IResponse;
import com.seldenix.common.ui.adapter.ContractEntrustHistoryAdapter;
import com.seldenix.common.ui.adapter.ContractPlanHistoryAdapter;
import com.seldenix.common.uilogic.LogicLoadAnimation;
import com.seldenix.common.uilogic.LogicUserState;
import com.seldenix.common.uilogic.SwapLogicGlobal;
import com.seldenix.common.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds two parallel sets of state, one per tab, which share the empty view, the spinner, the
 * loading dialog, contractId and mode.
 */
@SuppressLint("ValidFragment")
public class ContractEntrustHistoryFragment extends BaseFragment implements LogicUserState.IUserStateListener, LogicWebSocket.IWebSocketListener {

    private View rootView;

    private SmartRefreshLayout orderRefreshLayout;
    /**
     * Holds the last visible item position from findLastVisibleItemPosition, updated on every
     * scroll and compared with the item count to detect the end of the list.
     */
    private int orderFirstVisiblePosition;
    private RecyclerView orderRecyclerView;
    private LinearLayoutManager orderLayoutManager;
    private ContractEntrustHistoryAdapter orderAdapter;
    /**
     * Rows of the normal tab: cleared on logout or on an offset-0 reload, appended to on later
     * pages and edited in place by updateOrder.
     */
    private List<ContractOrder> orders = new ArrayList<>();
    private int orderPageSize = 10;
    /**
     * Number of rows already loaded, used as the offset of the next page; after pages of 10 and 3
     * rows it is 13. Only reloadForContract resets it to 0 directly.
     */
    private int orderOffset = 0;
    /**
     * Once true, the end-of-list toast is not repeated and scroll paging stops showing the
     * spinner; only reloadForContract clears it.
     */
    private boolean orderNoMoreShown = false;

    /**
     * The plan fields below play the same roles as the order fields above, for the plan tab.
     */
    private SmartRefreshLayout planRefreshLayout;
    private int planFirstVisiblePosition;
    private RecyclerView planRecyclerView;
    private LinearLayoutManager planLayoutManager;
    private ContractPlanHistoryAdapter planAdapter;
    private List<ContractOrder> planOrders = new ArrayList<>();
    private int planPageSize = 10;
    private int planOffset = 0;
    private boolean planNoMoreShown = false;

    private ImageView emptyImage;
    private TextView emptyText;

    private LoadingDialog loadingDialog;

    /**
     * 0 inflates the paged layout with scroll paging and toasts; 1 inflates the other layout,
     * always requests offset 0 and polls from onProgress.
     */
    private int mode = 0;
    /**
     * 0 selects the normal orders tab and 1 the plan orders tab; reloads fetch only the tab named
     * here.
     */
    private int currentTab = 0;
    private RadioButton normalTabButton;
    private RadioButton planTabButton;

    /**
     * One spinner shared by both lists; requests hide it when they finish or are dropped.
     */
    private LogicLoadAnimation loadAnimation = new LogicLoadAnimation();

    /**
     * Set while a request for that list is in flight, so a second call returns instead of issuing
     * a duplicate.
     */
    private boolean orderLoading = false;
    private boolean planLoading = false;

    /**
     * Contract whose orders are shown; pushed updates for other contracts are ignored, and a
     * response for a stale value triggers a new request.
     */
    private int contractId = 1;

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogicUserState.getInstance().removeListener(this);
        LogicWebSocket.INSTANCE.removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Polls the current tab only in mode 1, only while visible and only while the socket reports
     * disconnected; the progress value is not used.
     */
    @Override
    public void onProgress(int progress) {
        if (mode == 1 && getUserVisibleHint()) {
            if (LogicWebSocket.INSTANCE.getConnected() == false) {
                switch (currentTab) {
                case 0:
                    requestOrders();
                    break;
                case 1:
                    requestPlanOrders();
                    break;
                }
            }
        }
    }

    /**
     * Stores the id only; unlike reloadForContract, it neither resets offsets nor fetches.
     */
    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

    /**
     * Must be called before onCreateView, which reads mode to pick the layout.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When isAdded() holds, the current tab is reloaded from its stored offset.
        if(isAdded()){
            // In mode 0 the stored offset points past the loaded rows, so this fetches and appends
            // the next page; in mode 1 it refetches the first page.
            switch (currentTab) {
            case 0:
                requestOrders();
                break;
            case 1:
                requestPlanOrders();
                break;
            }
        }
    }

    /**
     * Empties the normal list and refreshes its adapter, for logout and failed first-page loads.
     * It creates an adapter if none exists but does not attach it to the RecyclerView, and it
     * leaves the empty view alone.
     */
    private void showOrders() {
        if (orders == null) {
            orders = new ArrayList<>();
        }
        orders.clear();
        if (orderAdapter == null) {
            orderAdapter = new ContractEntrustHistoryAdapter(SwapLogicGlobal.appContext);
        }
        orderAdapter.setOrders(orders);
        orderAdapter.notifyDataSetChanged();
    }

    /**
     * Applies one pushed order to both lists by order id. Status 4 replaces the matching row, or
     * is inserted at the top if no row matches. Any other status removes the matching row and is
     * otherwise ignored.
     */
    private void updateOrder(ContractOrder order) {
        if (orders == null) {
            return;
        }
        if (order.getContract_id() != contractId) {
            return;
        }
        boolean replaced = false;
        for (int i = 0; i < orders.size(); i++) {
            ContractOrder o = orders.get(i);
            if (o == null) {
                continue;
            }
            // Example: with rows 7 and 9, an update for id 9 with status 2 leaves only row 7; the
            // same update with status 4 replaces row 9 where it stands.
            if (o.getOrder_id() == order.getOrder_id()) {
                if (order.getStatus() == 4) {
                    orders.set(i, order);
                } else {
                    orders.remove(i);
                }
                replaced = true;
                // The break is needed after remove(i), since the indices past i have shifted.
                break;
            }
        }
        if (!replaced && order.getStatus() == 4) {
            orders.add(0, order);
        }
        if (orderAdapter == null) {
            orderAdapter = new ContractEntrustHistoryAdapter(getActivity());
            orderRecyclerView.setAdapter(orderAdapter);
            orderAdapter.setOrders(orders);
        }
        orderAdapter.setOrders(orders);
        orderAdapter.notifyDataSetChanged();
        // The shared empty view reflects only the tab being shown.
        if (currentTab == 0) {
            emptyImage.setVisibility(orders.size() > 0 ? View.GONE : View.VISIBLE);
            emptyText.setVisibility(orders.size() > 0 ? View.GONE : View.VISIBLE);
        }

        // The same update then goes through the plan list, so an id present in both lists changes
        // in both.
        if (planOrders == null) {
            return;
        }
        replaced = false;
        for (int i = 0; i < planOrders.size(); i++) {
            ContractOrder o = planOrders.get(i);
            if (o == null) {
                continue;
            }
            if (o.getOrder_id() == order.getOrder_id()) {
                if (order.getStatus() == 4) {
                    planOrders.set(i, order);
                } else {
                    planOrders.remove(i);
                }
                replaced = true;
                break;
            }
        }
        if (!replaced && order.getStatus() == 4) {
            planOrders.add(0, order);
        }
        if (planAdapter == null) {
            planAdapter = new ContractPlanHistoryAdapter(getActivity());
            planRecyclerView.setAdapter(planAdapter);
            planAdapter.setOrders(planOrders);
        }
        planAdapter.setOrders(planOrders);
        planAdapter.notifyDataSetChanged();
        if (currentTab == 1) {
            emptyImage.setVisibility(planOrders.size() > 0 ? View.GONE : View.VISIBLE);
            emptyText.setVisibility(planOrders.size() > 0 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Switches contracts and restarts both lists at offset 0, but fetches only the current tab;
     * the other tab starts again from its first page when it is next requested. Before the view
     * exists only the id is stored, and onCreateView's first load uses it. If a request is already
     * in flight, the new call is dropped; the pending response sees the changed contract and
     * requests again.
     */
    public void reloadForContract(int contract_id, boolean show_loading) {
        this.contractId = contract_id;
        if (rootView == null) {
            return;
        }
        // The dialog is dismissed by the response to a request for the current contract.
        if (show_loading && SwapSDK.INSTANCE.isLoggedIn()) {
            loadingDialog.show();
        }

        orderNoMoreShown = false;
        orderOffset = 0;
        planNoMoreShown = false;
        planOffset = 0;

        switch (currentTab) {
        case 0:
            requestOrders();
            break;
        case 1:
            requestPlanOrders();
            break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout depends on mode, so setMode must come first.
        if(mode == 0) {
            rootView = inflater.inflate(R.layout.fragment_open_order_plan, null);
        } else {
            rootView = inflater.inflate(R.layout.fragment_recycle_trade_plan, null);
        }
        // Registered here and removed in onDestroy; onMessage and onLoginChanged use views created below.
        LogicUserState.getInstance().addListener(this);
        LogicWebSocket.INSTANCE.addListener(this);
        orderRefreshLayout = rootView.findViewById(R.id.srl_list);
        planRefreshLayout = rootView.findViewById(R.id.srl_plan);

        normalTabButton = rootView.findViewById(R.id.tab_normal);
        // A tab switch hides the empty view until the response sets it, swaps the visible refresh
        // layout and loads that tab from its stored offset.
        normalTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentTab = 0;
                emptyImage.setVisibility(View.GONE);
                emptyText.setVisibility(View.GONE);
                orderRefreshLayout.setVisibility(View.VISIBLE);
                planRefreshLayout.setVisibility(View.GONE);
                requestOrders();
            }
        });

        planTabButton = rootView.findViewById(R.id.tab_plan);
        planTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentTab = 1;
                emptyImage.setVisibility(View.GONE);
                emptyText.setVisibility(View.GONE);
                orderRefreshLayout.setVisibility(View.GONE);
                planRefreshLayout.setVisibility(View.VISIBLE);
                requestPlanOrders();
            }
        });

        loadingDialog = new LoadingDialog(getActivity());

        emptyImage = rootView.findViewById(R.id.iv_noresult);
        emptyText = rootView.findViewById(R.id.tv_noresult);
        orderRecyclerView = rootView.findViewById(R.id.rv_list);
        orderLayoutManager = new LinearLayoutManager(SwapLogicGlobal.appContext);
        orderLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        orderRecyclerView.setLayoutManager(orderLayoutManager);
        orderRecyclerView.setItemAnimator(new DefaultItemAnimator());
        orderRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads the next page once scrolling settles and the stored position plus one
                // matches orderAdapter.getItemCount().
                if (newState == RecyclerView.SCROLL_STATE_IDLE && orderFirstVisiblePosition + 1 == orderAdapter.getItemCount()) {
                    // Mode 1 has no paging, and a spinner already showing is taken as a load under
                    // way.
                    if (mode == 1) {
                        return;
                    }
                    if (loadAnimation.isShowing()) {
                        return;
                    }
                    // Example: with 10 rows and last visible index 9, 9 + 1 == 10, so the next
                    // page is requested at offset 10. After the end has been reached the spinner
                    // is skipped, but the request is still posted.
                    if (orderNoMoreShown == false && !loadAnimation.isShowing()) {
                        loadAnimation.show(getActivity(), (ViewGroup) orderRecyclerView.getParent());
                    }
                    orderRecyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            requestOrders();
                        }
                    }, 100);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                orderFirstVisiblePosition = orderLayoutManager.findLastVisibleItemPosition();
            }
        });
        // An adapter kept from an earlier view is reattached with its rows, so a recreated view
        // keeps its list.
        if (orderAdapter == null) {
            orderAdapter = new ContractEntrustHistoryAdapter(SwapLogicGlobal.appContext);
            orderAdapter.setOrders(orders);
            orderRecyclerView.setAdapter(orderAdapter);
        } else {
            orderRecyclerView.setAdapter(orderAdapter);
        }

        planRecyclerView = rootView.findViewById(R.id.rv_plan);
        planLayoutManager = new LinearLayoutManager(SwapLogicGlobal.appContext);
        planLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        planRecyclerView.setLayoutManager(planLayoutManager);
        planRecyclerView.setItemAnimator(new DefaultItemAnimator());
        planRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads the next plan page once scrolling settles and the stored position plus one
                // matches planAdapter.getItemCount().
                if (newState == RecyclerView.SCROLL_STATE_IDLE && planFirstVisiblePosition + 1 == planAdapter.getItemCount()) {
                    // Same paging rules as the order list above, applied to the plan list.
                    if (mode == 1) {
                        return;
                    }
                    if (loadAnimation.isShowing()) {
                        return;
                    }
                    if (planNoMoreShown == false && !loadAnimation.isShowing()) {
                        loadAnimation.show(getActivity(), (ViewGroup) planRecyclerView.getParent());
                    }
                    planRecyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            requestPlanOrders();
                        }
                    }, 100);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                planFirstVisiblePosition = planLayoutManager.findLastVisibleItemPosition();
            }
        });
        if (planAdapter == null) {
            planAdapter = new ContractPlanHistoryAdapter(SwapLogicGlobal.appContext);
            planAdapter.setOrders(planOrders);
            planRecyclerView.setAdapter(planAdapter);
        } else {
            planRecyclerView.setAdapter(planAdapter);
        }

        // The first load always targets the normal list, with the spinner over it.
        loadAnimation.show(getActivity(), (ViewGroup) orderRecyclerView.getParent());
        requestOrders();

        return rootView;
    }

    /**
     * Reloads only the normal list at its stored offset, whichever tab is showing; when logged
     * out, requestOrders just clears it.
     */
    @Override
    public void onLoginChanged(boolean loggedIn) {
        requestOrders();
    }

    /**
     * Clears both lists without a request; the empty view is left as it was.
     */
    @Override
    public void onStateChanged(boolean loggedIn) {
        showOrders();
        showPlanOrders();
    }

    @Override
    public void onMessage(String msg) {
        // A message that is not a JSON object fails in the JSONObject constructor and is dropped
        // by the catch, with no list changed.
        try {

            JSONObject jsonObject = new JSONObject(msg);

            jsonObject.optString("action");

            String group = jsonObject.optString("group");

            if (TextUtils.isEmpty(group)) {
                return;
            }

            // Only a group whose single part is CUD is handled. String.split drops trailing empty
            // parts, so "CUD:" still yields one part, while "CUD:1" yields two and is ignored.
            String[] cmds = group.split(":");

            if (cmds.length != 1) {
                return;
            }
            if (TextUtils.equals(cmds[0], "CUD")) {
                JSONArray data = jsonObject.optJSONArray("data");
                if (data == null) {
                    return;
                }
                for (int j = 0; j < data.length(); j++) {
                    JSONObject item = data.optJSONObject(j);
                    if (item == null) {
                        continue;
                    }
                    // Items without an order object are skipped; each order found becomes a
                    // ContractOrder passed to updateOrder.
                    JSONObject order = item.optJSONObject("order");
                    if (order != null) {
                        ContractOrder o = new ContractOrder();
                        o.fromJson(order);
                        updateOrder(o);
                    }
                }
            }
        } catch (JSONException ignored) {

        }
    }

    @Override
    public void onTradeChanged(boolean trading) {}

    @Override
    public void onAccountChanged(ContractAccount account) {}

    /**
     * Fetches one page of normal orders for contractId at the stored offset, with page size 10 and
     * a fixed 4 as the fourth argument. When logged out, it sends no request and only clears the
     * list.
     */
    private void requestOrders() {
        // Logged out: no request; the spinner and the rows are cleared.
        if (!SwapSDK.INSTANCE.isLoggedIn()) {
            if (loadAnimation.isShowing()) {
                loadAnimation.hide();
            }
            showOrders();
            return;
        }

        // A call made while a request is in flight is dropped after hiding any spinner; the
        // pending response still updates the list.
        if (orderLoading) {
            if (loadAnimation.isShowing()) {
                loadAnimation.hide();
            }
            return;
        }

        // mode 1 always reloads from the first page
        int offset = mode == 1 ? 0 : orderOffset;
        // Captured so the callback can detect a contract change and restore the offset it asked
        // for.
        final int requestOffset = offset;
        final int requestContract = contractId;
        orderLoading = true;
        ReqHelper.INSTANCE.userOrders(contractId, offset, orderPageSize, 4, new IResponse<List<ContractOrder>>() {
            @Override
            public void onResponse(String code, String msg, List<ContractOrder> data) {
                orderLoading = false;
                // A stale response is discarded and the list fetched again for the new contract;
                // the dialog and spinner stay up until that second response arrives.
                if (requestContract != contractId) {
                    requestOrders();
                    return;
                }
                loadingDialog.dismiss();
                if (loadAnimation.isShowing()) {
                    loadAnimation.hide();
                }

                // In mode 1 this undoes the previous page's advance, so every response replaces
                // the list instead of appending.
                orderOffset = requestOffset;

                // Only code OK with message Success counts as success; anything else falls through
                // to the failure handling below.
                if (TextUtils.equals(code, "OK") && TextUtils.equals(msg, "Success")) {
                    if (data != null && data.size() > 0) {
                        emptyImage.setVisibility(View.GONE);
                        emptyText.setVisibility(View.GONE);

                        if (orders == null) {
                            orders = new ArrayList<>();
                        }

                        // Example: offset 0 with 10 rows replaces the list and sets orderOffset to
                        // 10; the next page at offset 10 with 3 rows appends them and sets it to
                        // 13.
                        if (orderOffset == 0) {
                            orders.clear();
                            orders.addAll(data);
                        } else {
                            orders.addAll(data);
                        }
                        if (orderAdapter == null) {
                            orderAdapter = new ContractEntrustHistoryAdapter(SwapLogicGlobal.appContext);
                        }
                        orderAdapter.setOrders(orders);
                        orderAdapter.notifyDataSetChanged();
                        orderOffset += data.size();
                    } else {
                        // An empty page at offset 0 clears the list; at a later offset the loaded
                        // rows stay.
                        if (orderOffset == 0) {
                            orders.clear();
                            orderAdapter.setOrders(orders);
                            orderAdapter.notifyDataSetChanged();
                        }
                        emptyImage.setVisibility(orders.size() > 0 ? View.GONE : View.VISIBLE);
                        emptyText.setVisibility(orders.size() > 0 ? View.GONE : View.VISIBLE);
                        // The flag is set on the first empty page even when no toast is shown
                        // (offset 0 or mode 1), which also silences the end-of-list toast later
                        // on.
                        if (!orderNoMoreShown) {
                            orderNoMoreShown = true;
                            if (mode == 0 && orderOffset != 0) {
                                ToastUtil.show(SwapLogicGlobal.appContext, SwapLogicGlobal.appContext.getResources().getString(R.string.str_no_more_data));
                            }
                        }
                    }
                    return;
                }

                // A NONETWORK failure in mode 0 also shows the returned message; every failure
                // then continues below.
                if (TextUtils.equals(code, "NONETWORK")) {
                    if (mode == 0) {
                        ToastUtil.show(SwapLogicGlobal.appContext, msg);
                    }
                }
                // A failed first page clears the list and shows the empty view; a failed later
                // page keeps the rows and is reported once as the end of data.
                if (orderOffset == 0) {
                    emptyImage.setVisibility(View.VISIBLE);
                    emptyText.setVisibility(View.VISIBLE);
                    showOrders();
                } else {
                    if (!orderNoMoreShown) {
                        orderNoMoreShown = true;
                        ToastUtil.show(SwapLogicGlobal.appContext, SwapLogicGlobal.appContext.getResources().getString(R.string.str_no_more_data));
                    }
                }
            }
        });
    }

    /**
     * Plan counterpart of showOrders.
     */
    private void showPlanOrders() {
        if (planOrders == null) {
            planOrders = new ArrayList<>();
        }
        planOrders.clear();
        if (planAdapter == null) {
            planAdapter = new ContractPlanHistoryAdapter(SwapLogicGlobal.appContext);
        }
        planAdapter.setOrders(planOrders);
        planAdapter.notifyDataSetChanged();
    }

    /**
     * Same flow as requestOrders, using userPlanOrders, planOffset, planLoading and the plan
     * adapter; the empty view, spinner and dialog are shared with the normal list.
     */
    private void requestPlanOrders() {
        if (!SwapSDK.INSTANCE.isLoggedIn()) {
            if (loadAnimation.isShowing()) {
                loadAnimation.hide();
            }
            showPlanOrders();
            return;
        }

        if (planLoading) {
            if (loadAnimation.isShowing()) {
                loadAnimation.hide();
            }
            return;
        }

        // mode 1 always reloads from the first page
        int offset = mode == 1 ? 0 : planOffset;
        final int requestOffset = offset;
        final int requestContract = contractId;
        planLoading = true;
        ReqHelper.INSTANCE.userPlanOrders(contractId, offset, planPageSize, 4, new IResponse<List<ContractOrder>>() {
            @Override
            public void onResponse(String code, String msg, List<ContractOrder> data) {
                planLoading = false;
                // A response for a previous contract is discarded and the plan list fetched again
                // for the current one.
                if (requestContract != contractId) {
                    requestPlanOrders();
                    return;
                }
                loadingDialog.dismiss();
                if (loadAnimation.isShowing()) {
                    loadAnimation.hide();
                }

                // Restoring the requested offset makes mode 1 replace the plan list on every
                // response.
                planOffset = requestOffset;

                if (TextUtils.equals(code, "OK") && TextUtils.equals(msg, "Success")) {
                    if (data != null && data.size() > 0) {
                        emptyImage.setVisibility(View.GONE);
                        emptyText.setVisibility(View.GONE);

                        if (planOrders == null) {
                            planOrders = new ArrayList<>();
                        }

                        if (planOffset == 0) {
                            planOrders.clear();
                            planOrders.addAll(data);
                        } else {
                            planOrders.addAll(data);
                        }
                        if (planAdapter == null) {
                            planAdapter = new ContractPlanHistoryAdapter(SwapLogicGlobal.appContext);
                        }
                        planAdapter.setOrders(planOrders);
                        planAdapter.notifyDataSetChanged();
                        planOffset += data.size();
                    } else {
                        // An empty first page clears the plan list; at later offsets the loaded
                        // rows stay.
                        if (planOffset == 0) {
                            planOrders.clear();
                            planAdapter.setOrders(planOrders);
                            planAdapter.notifyDataSetChanged();
                        }
                        emptyImage.setVisibility(planOrders.size() > 0 ? View.GONE : View.VISIBLE);
                        emptyText.setVisibility(planOrders.size() > 0 ? View.GONE : View.VISIBLE);
                        if (!planNoMoreShown) {
                            planNoMoreShown = true;
                            if (mode == 0 && planOffset != 0) {
                                ToastUtil.show(SwapLogicGlobal.appContext, SwapLogicGlobal.appContext.getResources().getString(R.string.str_no_more_data));
                            }
                        }
                    }
                    return;
                }

                if (TextUtils.equals(code, "NONETWORK")) {
                    if (mode == 0) {
                        ToastUtil.show(SwapLogicGlobal.appContext, msg);
                    }
                }
                // A failed first page clears the plan list; a failed later page keeps the rows and
                // shows the end-of-data toast once.
                if (planOffset == 0) {
                    emptyImage.setVisibility(View.VISIBLE);
                    emptyText.setVisibility(View.VISIBLE);
                    showPlanOrders();
                } else {
                    if (!planNoMoreShown) {
                        planNoMoreShown = true;
                        ToastUtil.show(SwapLogicGlobal.appContext, SwapLogicGlobal.appContext.getResources().getString(R.string.str_no_more_data));
                    }
                }
            }
        });
    }

}
