/*
 * Shows a user's contract orders in two tabs: open orders (fetched from userPlanOrders with type
 * 1) and plan orders (type 4, paged by planOffset). Server pages, websocket "CUD" pushes and
 * reloads triggered by login, order or visibility changes all write into two list fields, orders
 * and planOrders. After each change the list is handed back to its adapter and the view is
 * refreshed. The flags requesting and noMoreData and the tab enable states coordinate overlapping
 * loads. setOrderType, setSelectedTab and setContractId should be called before onCreateView,
 * which reads them to choose the layout and the first load.
 */
package com.seldenix.common.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.seldenix.common.R;
import com.seldenix.common.SwapSDK;
import com.seldenix.common.base.BaseFragment;
import com.seldenix.common.dialog.LoadingDialog;
import com.seldenix.common.helper.BTContract;
import com.seldenix.common.helper.LogicWebSocket;
import com.seldenix.common.helper.ReqHelper;
import com.seldenix.common.model.ContractAccount;
import com.seldenix.common.model.ContractOrder;
import com.seldenix.common.model.ContractOrders;
import com.seldenix.common.model.IResponse;
import com.seldenix.common.ui.adapter.ContractPlanHistoryAdapter;
import com.seldenix.common.ui.adapter.ContractPlanOrderAdapter;
import com.seldenix.common.uilogic.LogicContractOrder;
import com.seldenix.common.uilogic.LogicLoadAnimation;
import com.seldenix.common.uilogic.LogicUserState;
import com.seldenix.common.uilogic.SwapLogicGlobal;
import com.seldenix.common.utils.ToastUtil;
import com.seldenix.common.utils.UtilSystem;
import com.seldenix.common.views.pswkeyboard.OnPasswordInputFinish;
import com.seldenix.common.views.pswkeyboard.widget.PopEnterPassword;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself with the user-state, websocket and contract-order singletons in onCreateView
 * and unregisters in onDestroy, so callbacks can arrive while the fragment has no view.
 */
@SuppressLint("ValidFragment")
public class ContractPlanOrderFragment extends BaseFragment implements LogicUserState.IUserStateListener, LogicContractOrder.IContractOrderListener, LogicWebSocket.IWebSocketListener {

    /**
     * Stays null until onCreateView runs; loadOpenOrders and reloadForContract check it so they
     * never touch views that have not been inflated yet.
     */
    private View rootView;

    // 公共控件
    private RelativeLayout radioLayout;
    /**
     * Each tab is disabled while the other tab's request is in flight and re-enabled in that
     * request's callback, so the user cannot switch tabs mid-load.
     */
    private RadioButton normalTab, planTab;
    /**
     * Only one of the two is visible at a time, and selectedTab records which one.
     */
    private SmartRefreshLayout listRefreshLayout, planRefreshLayout;
    private LoadingDialog loadingDialog;
    /**
     * Shared by both tabs; each loader and updateOrderFromPush toggles it from the size of the
     * list it just changed.
     */
    private ImageView noResultImage;
    private TextView noResultText;

    // 普通订单控件
    private RecyclerView orderRecyclerView;
    private LinearLayoutManager orderLayoutManager;
    private ContractPlanOrderAdapter orderAdapter;
    /**
     * The same list reference is passed to orderAdapter.setOrders after every change, and also to
     * BTContract in updateOrderFromPush.
     */
    private List<ContractOrder> orders = new ArrayList<ContractOrder>();
    /**
     * pageSize is sent as-is as the page size of the open-order request; orderOffset stores the
     * offset of the last open-order response.
     */
    private int pageSize = 0, orderOffset = 0;

    // 计划委托控件
    private RecyclerView planRecyclerView;
    private LinearLayoutManager planLayoutManager;
    private ContractPlanHistoryAdapter planAdapter;
    /**
     * Replaced when a response has offset 0 and appended to otherwise, then handed to planAdapter.
     */
    private List<ContractOrder> planOrders = new ArrayList<ContractOrder>();
    /**
     * planOffset is the number of plan orders already loaded and becomes the next request's
     * offset; it returns to 0 only in reloadForContract and onStateChanged.
     */
    private int planPageSize = 10, planOffset = 0;
    /**
     * Updated on every scroll so the idle-state check can tell whether the last adapter row is on
     * screen.
     */
    private int lastVisibleItem;
    /**
     * Set once an empty or failed page arrives, so the "no more data" toast shows only once; only
     * reloadForContract clears it.
     */
    private boolean noMoreData = false;


    // 数据逻辑
    private int orderType = 0;  // 0=普通下单小窗口， 1=交易界面预览

    /**
     * Every reload path (tab clicks, visibility, login, progress, reloadForContract) branches on
     * this value to choose which list to fetch.
     */
    private int selectedTab = 0;    // 0=普通委托  1=计划委托

    private int contractId = 1;// 当前显示的合约

    /**
     * Shown over a list's parent before a load and hidden in each loader's early returns and
     * callbacks.
     */
    private LogicLoadAnimation loadAnimation = new LogicLoadAnimation();

    private boolean pendingRefresh = false;

    /**
     * Set by both loaders but checked only in loadPlanOrders, so a plan load is skipped while any
     * open-order or plan request is outstanding.
     */
    private boolean requesting = false;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // orderType is read only here to pick the layout, so changing it after the view exists
        // does not re-inflate.
        if (orderType == 0) {
            rootView = inflater.inflate(R.layout.fragment_open_order_plan, null);
        } else {
            rootView = inflater.inflate(R.layout.fragment_recycle_trade_plan, null);
        }
        // Registering on every view creation relies on the singletons' addListener handling repeat
        // registration; removal happens only in onDestroy.
        LogicUserState.getInstance().addListener(this);
        LogicWebSocket.INSTANCE.addListener(this);
        LogicContractOrder.getInstance().addListener(this);

        // 通用控件初始化
        radioLayout = rootView.findViewById(R.id.rl_radio);
        // In the small order window (type 0) the tab bar is hidden, so the fragment stays on
        // whatever selectedTab was set beforehand.
        if (orderType == 0) {
            radioLayout.setVisibility(View.GONE);
        } else {
            radioLayout.setVisibility(View.VISIBLE);
        }
        // 2层Tab
        listRefreshLayout = rootView.findViewById(R.id.srl_list);
        planRefreshLayout = rootView.findViewById(R.id.srl_plan);
        normalTab = rootView.findViewById(R.id.tab_normal);
        normalTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedTab = 0;
                // The empty-state views are cleared only for a logged-in user; when logged out
                // they keep their state, because the loaders just clear the lists.
                if (SwapSDK.instance.isLoggedIn()) {
                    noResultImage.setVisibility(View.GONE);
                    noResultText.setVisibility(View.GONE);
                }
                listRefreshLayout.setVisibility(View.VISIBLE);
                planRefreshLayout.setVisibility(View.GONE);
                // Open orders are always reloaded from offset 0 rather than appended.
                loadOpenOrders(0);
            }
        });
        planTab = rootView.findViewById(R.id.tab_plan);
        planTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedTab = 1;
                if (SwapSDK.instance.isLoggedIn()) {
                    noResultImage.setVisibility(View.GONE);
                    noResultText.setVisibility(View.GONE);
                }
                listRefreshLayout.setVisibility(View.GONE);
                planRefreshLayout.setVisibility(View.VISIBLE);
                // Uses the current planOffset rather than 0, so repeated taps continue paging.
                // Only reloadForContract and a state change reset planOffset.
                loadPlanOrders();
            }
        });

        // 对话框
        loadingDialog = new LoadingDialog(getActivity());
        // 背景
        noResultImage = rootView.findViewById(R.id.iv_noresult);
        noResultText = rootView.findViewById(R.id.tv_noresult);

        // 订单列表
        orderRecyclerView = rootView.findViewById(R.id.rv_list);
        // The application context is used instead of the activity, so the layout manager does not
        // hold the activity.
        orderLayoutManager = new LinearLayoutManager(SwapLogicGlobal.appContext);
        orderLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        orderRecyclerView.setLayoutManager(orderLayoutManager);
        orderRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // 关闭条目变化动画
        ((SimpleItemAnimator) orderRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Adapters are fields, so they survive view recreation; an existing one is reattached to
        // the new RecyclerView with its current list.
        if (orderAdapter == null) {
            orderAdapter = new ContractPlanOrderAdapter(getActivity());
            orderAdapter.setOrders(orders);
            orderRecyclerView.setAdapter(orderAdapter);
        } else {
            orderRecyclerView.setAdapter(orderAdapter);
        }
        // The click callback passes the row's order and a string to cancelOrder, which starts the
        // cancel request for that single order.
        orderAdapter.setOnItemClickListener(new ContractPlanOrderAdapter.OnClickListener() {
            @Override
            public void onItemClick(View view, ContractOrder contractOrder, String str) {
                cancelOrder(view, contractOrder, str);
            }
        });

        // 计划委托
        planRecyclerView = rootView.findViewById(R.id.rv_plan);
        planLayoutManager = new LinearLayoutManager(SwapLogicGlobal.appContext);
        planLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        planRecyclerView.setLayoutManager(planLayoutManager);
        planRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Infinite scroll for plan orders: once scrolling stops with the last row visible, the
        // next page is requested.
        planRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Example: with 10 rows, findLastVisibleItemPosition returns 9 when the last row
                // shows, and 9 + 1 == 10 triggers a load.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == planAdapter.getItemCount()) {
                    // The trade-page preview (type 1) never pages; loadPlanOrders would request
                    // offset 0 there anyway.
                    if (orderType == 1) {
                        return;
                    }
                    if (loadAnimation.isShowing()) {
                        return;
                    }
                    // When noMoreData is set, the animation is skipped but the delayed load below
                    // still runs, and it may fetch rows added since the last page.
                    if (!noMoreData && !loadAnimation.isShowing()) {
                        loadAnimation.show(getActivity(), (ViewGroup) planRecyclerView.getParent());
                    }
                    // The 100 ms delay lets the load animation appear before the request starts;
                    // loadPlanOrders hides it again if it returns early.
                    planRecyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadPlanOrders();
                        }
                    }, 100);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Tracks the last visible position during scrolling, because onScrollStateChanged
                // does not receive it.
                lastVisibleItem = planLayoutManager.findLastVisibleItemPosition();
            }
        });
        if (planAdapter == null) {
            planAdapter = new ContractPlanHistoryAdapter(SwapLogicGlobal.appContext);
            planAdapter.setOrders(planOrders);
            planRecyclerView.setAdapter(planAdapter);
        } else {
            planRecyclerView.setAdapter(planAdapter);
        }

        // 加载动画
        loadAnimation.show(getActivity(), (ViewGroup) orderRecyclerView.getParent());

        // 数据填充
        if (selectedTab == 0) {
            // 普通订单
            listRefreshLayout.setVisibility(View.VISIBLE);
            planRefreshLayout.setVisibility(View.GONE);
            // First fill when the view is created; the load animation shown just before is hidden
            // by the loader's callback or early return.
            loadOpenOrders(0);
        } else if (selectedTab == 1) {
            // 计划委托
            listRefreshLayout.setVisibility(View.GONE);
            planRefreshLayout.setVisibility(View.VISIBLE);
            loadPlanOrders();
        }

        return rootView;
    }

    /**
     * Empties the open-order list and redraws it, creating an adapter if none exists, so logout
     * and state changes leave a blank list.
     */
    private void clearOpenOrders() {
        orders.clear();
        if (orderAdapter == null) {
            orderAdapter = new ContractPlanOrderAdapter(getActivity());
        }
        orderAdapter.setOrders(orders);
        orderAdapter.notifyDataSetChanged();
    }

    /**
     * Same as clearOpenOrders for the plan list; it also recreates planOrders if it is null.
     */
    private void clearPlanOrders() {
        if (planOrders == null) {
            planOrders = new ArrayList<ContractOrder>();
        }
        planOrders.clear();
        if (planAdapter == null) {
            planAdapter = new ContractPlanHistoryAdapter(SwapLogicGlobal.appContext);
        }
        planAdapter.setOrders(planOrders);
        planAdapter.notifyDataSetChanged();
    }

    /**
     * Requests the next page of plan orders (type 4) starting at planOffset, or at 0 in the
     * preview, then merges the result into planOrders and updates the empty state.
     */
    private void loadPlanOrders() {
        if (!SwapSDK.instance.isLoggedIn()) {
            if (loadAnimation.isShowing()) {
                loadAnimation.hide();
            }
            clearPlanOrders();
            return;
        }
        // A request is already outstanding; the early return hides only the animation and leaves
        // the existing list as it is.
        if (requesting){
            if (loadAnimation.isShowing()) {
                loadAnimation.hide();
            }
            return;
        }
        final int offset;
        // The offset is captured in a final local variable, so the callback knows which page it
        // answered even if planOffset changes meanwhile.
        if (orderType == 1) {
            offset = 0;
        } else {
            offset = planOffset;
        }
        requesting = true;
        // Blocks switching to open orders until this callback re-enables the tab.
        normalTab.setEnabled(false);
        ReqHelper.instance.userPlanOrders(contractId, offset, planPageSize, 4, new IResponse<List<ContractOrder>>() {
            @Override
            public void onResponse(String code, String msg, List<ContractOrder> result) {
                normalTab.setEnabled(true);
                requesting = false;
                loadingDialog.dismiss();
                if (loadAnimation.isShowing()) {
                    loadAnimation.hide();
                }
                // planOffset is first rewound to the requested offset, so a late response replaces
                // or appends relative to its own page.
                planOffset = offset;
                if (TextUtils.equals(code, "OK") && TextUtils.equals(msg, "Success")) {
                    if (result != null && result.size() > 0) {
                        noResultImage.setVisibility(View.GONE);
                        noResultText.setVisibility(View.GONE);
                        if (planOrders == null) {
                            planOrders = new ArrayList<ContractOrder>();
                        }
                        // An offset of 0 means a fresh load, so earlier rows are dropped instead
                        // of duplicated.
                        if (planOffset == 0) {
                            // 清除一下之前的数据
                            planOrders.clear();
                            planOrders.addAll(result);
                        } else {
                            planOrders.addAll(result);
                        }
                        if (planAdapter == null) {
                            planAdapter = new ContractPlanHistoryAdapter(SwapLogicGlobal.appContext);
                        }
                        planAdapter.setOrders(planOrders);
                        planAdapter.notifyDataSetChanged();
                        // Example: a first page of 10 rows leaves planOffset at 10; the next
                        // scroll sends offset 10, and 3 more rows bring the list to 13 and
                        // planOffset to 13.
                        planOffset += result.size();
                    } else if (result == null || result.size() == 0) {
                        // An empty first page clears stale rows; an empty later page keeps what is
                        // already shown.
                        if (planOffset == 0) {
                            planOrders.clear();
                            planAdapter.setOrders(planOrders);
                            planAdapter.notifyDataSetChanged();
                        }
                        noResultImage.setVisibility(planOrders.size() > 0 ? View.GONE : View.VISIBLE);
                        noResultText.setVisibility(planOrders.size() > 0 ? View.GONE : View.VISIBLE);
                        // The toast appears only once per reset of noMoreData and only after at
                        // least one page (planOffset is not 0), never for the first page and never
                        // in the preview.
                        if (!noMoreData) {
                            noMoreData = true;
                            if (orderType == 0) {
                                // 交易界面预览的时候，不需要提示
                                if (planOffset != 0) {
                                    ToastUtil.showToast(SwapLogicGlobal.appContext, SwapLogicGlobal.appContext.getResources().getString(R.string.str_no_more_data));
                                }
                            }
                        }
                    }
                } else {
                    if (TextUtils.equals(code, "NONETWORK")) {
                        if (orderType == 0) {
                            ToastUtil.showToast(SwapLogicGlobal.appContext, msg);
                        }
                    }
                    // A failed later page also ends paging, and unlike the empty-page case this
                    // toast shows in both order types.
                    if (planOffset != 0 && !noMoreData) {
                        noMoreData = true;
                        ToastUtil.showToast(SwapLogicGlobal.appContext, SwapLogicGlobal.appContext.getResources().getString(R.string.str_no_more_data));
                    }
                }
            }
        });
    }

    /**
     * Loads open orders (type 1) from the given offset; every caller passes 0, so each load
     * replaces the list.
     */
    private void loadOpenOrders(final int offset) {
        if (!SwapSDK.instance.isLoggedIn() || rootView == null) {
            if (loadAnimation.isShowing()) {
                loadAnimation.hide();
            }
            if (rootView != null) {
                clearOpenOrders();
            }
            return;
        }
        // Marks a request in flight, which blocks loadPlanOrders until this callback clears the
        // flag; this method does not check the flag itself.
        requesting = true;
        planTab.setEnabled(false);
        // Uses the same endpoint as the plan list, with type 1 in place of 4 and pageSize in place
        // of planPageSize.
        ReqHelper.instance.userPlanOrders(contractId, offset, pageSize, 1, new IResponse<List<ContractOrder>>() {
            @Override
            public void onResponse(String code, String msg, List<ContractOrder> result) {
                planTab.setEnabled(true);
                requesting = false;
                loadingDialog.dismiss();
                if (loadAnimation.isShowing()) {
                    loadAnimation.hide();
                }
                orderOffset = offset;
                if (TextUtils.equals(code, "OK") && TextUtils.equals(msg, "Success")) {
                    if (result != null && result.size() > 0) {
                        noResultImage.setVisibility(View.GONE);
                        noResultText.setVisibility(View.GONE);
                        if (offset == 0) {
                            // 清除一下之前的数据
                            orders.clear();
                            orders.addAll(result);
                        } else {
                            orders.addAll(result);
                        }
                        if (orderAdapter == null) {
                            orderAdapter = new ContractPlanOrderAdapter(getActivity());
                        }
                        orderAdapter.setOrders(orders);
                        orderAdapter.notifyDataSetChanged();
                    } else if (result == null || result.size() == 0) {
                        // An empty success clears the list whatever the offset, so the empty-state
                        // image then always shows.
                        orders.clear();
                        orderAdapter.setOrders(orders);
                        orderAdapter.notifyDataSetChanged();
                        noResultImage.setVisibility(orders.size() > 0 ? View.GONE : View.VISIBLE);
                        noResultText.setVisibility(orders.size() > 0 ? View.GONE : View.VISIBLE);
                    }
                } else {
                    if (TextUtils.equals(code, "NONETWORK")) {
                        if (orderType == 0) {
                            ToastUtil.showToast(SwapLogicGlobal.appContext, msg);
                        }
                    }
                }
            }
        });
    }

    /**
     * Wraps the single order in a ContractOrders batch for its contract and sends it to
     * cancelPlanOrders; a null order sends nothing.
     */
    private void cancelOrder(View view, ContractOrder order, String action) {
        if (order == null) {
            return;
        }
        ContractOrders orders = new ContractOrders();
        orders.setContract_id(order.getContract_id());
        orders.getOrders().add(order);
        // The callback keeps the fragment, row view and order so it can retry after a password
        // prompt and reload the list afterwards.
        IResponse<List<Long>> cancelListener = new CancelOrderCallback(this, view, order);
        ReqHelper.instance.cancelPlanOrders(orders, cancelListener);
    }

    /**
     * Reloads the current tab whenever the hint changes and the fragment is attached, whether it
     * is becoming visible or hidden.
     */
    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (isAdded()) {
            if (selectedTab == 0) {
                // 普通订单
                loadOpenOrders(0);
            } else if (selectedTab == 1) {
                // 计划委托
                loadPlanOrders();
            }
        }
    }


    /**
     * The login flag is not inspected; each loader checks SwapSDK login itself and clears its list
     * when logged out.
     */
    @Override
    public void onLoginChanged(boolean login) {
        if (selectedTab == 0) {
            // 普通订单
            loadOpenOrders(0);
        } else if (selectedTab == 1) {
            // 计划委托
            loadPlanOrders();
        }
    }

    /**
     * A state change empties both lists and restarts plan paging. The next tab switch, visibility
     * change or reload fetches again.
     */
    @Override
    public void onStateChanged(boolean state) {
        clearOpenOrders();
        clearPlanOrders();
        planOffset = 0;
    }

    /**
     * Only stores the id; reloadForContract is the path that also refetches.
     */
    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

    /**
     * Read at view creation and on each reload; it does not switch the visible list by itself.
     */
    public void setSelectedTab(int selectedTab) {
        this.selectedTab = selectedTab;
    }

    /**
     * 0 is the small order window (hidden tabs, paging toasts, reload on order events); 1 is the
     * preview (tabs shown, no paging, reload on progress without a socket).
     */
    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    /**
     * Only the small window reacts; reloading through reloadForContract also resets noMoreData and
     * planOffset.
     */
    @Override
    public void onOrderChanged(ContractOrder order) {
        if (orderType == 0) {
            reloadForContract(contractId, false);
        }
    }

    @Override
    public void onOrderCancelled(ContractOrder order) {
        if (orderType == 0) {
            reloadForContract(contractId, false);
        }
    }

    /**
     * Account and trade events need no list changes here.
     */
    @Override
    public void onAccountChanged(ContractAccount account) {
    }

    @Override
    public void onTradeChanged(boolean volt) {

    }

    /**
     * Handles the cancel response: a permission error prompts for a password and retries, success
     * reloads open orders, and any other code shows the server message.
     */
    class CancelOrderCallback implements IResponse<List<Long>> {
        final ContractPlanOrderFragment fragment;
        final View view;
        final ContractOrder order;

        CancelOrderCallback(ContractPlanOrderFragment fragment, View view, ContractOrder order) {
            this.fragment = fragment;
            this.view = view;
            this.order = order;
        }

        @Override
        public void onResponse(String code, String msg, List<Long> result) {
            // Shows the password keypad at the bottom of the screen, anchored on the clicked row's
            // view.
            if (TextUtils.equals(code, "ASSERT_PERMISSION_DENIED")) {
                PopEnterPassword popupPassword = new PopEnterPassword(fragment.requireContext());
                // 显示窗口
                popupPassword.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                popupPassword.setOnPasswordInputFinish(new PasswordInputCallback(this, popupPassword));
            } else if (TextUtils.equals(code, "OK") && TextUtils.equals(msg, "Success")) {
                // A success can still come with a non-empty list, which triggers the
                // partial-failure toast before the reload.
                if (result != null && result.size() > 0) {
                    ToastUtil.showToast(SwapLogicGlobal.appContext, fragment.getString(R.string.str_some_orders_cancel_failed));
                }
                // Requests account data; its callback has an empty body, and open orders are
                // reloaded from offset 0 right after.
                ReqHelper.instance.accounts(new AccountsCallback(this));
                fragment.loadOpenOrders(0);
            } else {
                ToastUtil.showToast(SwapLogicGlobal.appContext, msg);
            }
        }

        /**
         * Called when the keypad finishes input, to retry the cancel.
         */
        class PasswordInputCallback implements OnPasswordInputFinish {
            final CancelOrderCallback callback;
            final PopEnterPassword password;

            PasswordInputCallback(CancelOrderCallback callback, PopEnterPassword password) {
                this.callback = callback;
                this.password = password;
            }

            @Override
            public void inputFinish(String pwd) {
                // The encoded password is passed as the third argument of cancelOrder for the same
                // view and order, and the popup is dismissed afterwards.
                String p = UtilSystem.encodePassword(pwd);
                callback.fragment.cancelOrder(callback.view, callback.order, p);
                password.dismiss();
            }
        }

        /**
         * Receives the account response after a successful cancel; its body does nothing with the
         * result.
         */
        class AccountsCallback implements IResponse<List<ContractAccount>> {
            final CancelOrderCallback callback;

            AccountsCallback(CancelOrderCallback callback) {
                this.callback = callback;
            }

            @Override
            public void onResponse(String code, String msg, List<ContractAccount> result) {
            }
        }


    }

    /**
     * Switches to a contract and restarts the current tab from offset 0, optionally with a
     * blocking loading dialog.
     */
    public void reloadForContract(int contractId, boolean dialog) {
        this.contractId = contractId;
        // Before onCreateView only the id is kept, and the first load then uses it; this also
        // keeps loadingDialog from being used before it is created.
        if (rootView == null) {
            return;
        }
        if (dialog) {
            loadingDialog.show();
        }
        // Resetting both values lets plan paging and its one-time toast start over for the new
        // contract.
        noMoreData = false;
        planOffset = 0;

        if (selectedTab == 0) {
            // 普通订单
            loadOpenOrders(0);
        } else if (selectedTab == 1) {
            // 计划委托
            loadPlanOrders();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Unregisters from all three singletons so pushes and state changes stop after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LogicUserState.getInstance().removeListener(this);
        LogicWebSocket.INSTANCE.removeListener(this);
        LogicContractOrder.getInstance().removeListener(this);
    }

    /**
     * Fallback polling for the preview: while this is the top page and the websocket is
     * disconnected, each progress tick reloads the current tab.
     */
    @Override
    public void onProgress(int value) {
        if (orderType == 1) {
            if (isTopLogicPage() && !LogicWebSocket.INSTANCE.getConnected()) {
                if (selectedTab == 0) {
                    // 普通订单
                    loadOpenOrders(0);
                } else if (selectedTab == 1) {
                    // 计划委托
                    loadPlanOrders();
                }
            }
        }
    }

    /**
     * Parses pushed JSON and applies each order from a "CUD" group message to both lists; other
     * groups and malformed JSON are ignored silently.
     */
    @Override
    public void onMessage(String message) {
        try {
            JSONObject json = new JSONObject(message);
            String action = json.optString("action");
            String channel = json.optString("group");
            if (TextUtils.isEmpty(channel)) {
                return;
            }
            // Example: group "CUD" splits to one part and is handled, while "CUD:1" splits to two
            // parts and is skipped.
            String[] parts = channel.split(":");
            if (parts.length == 1) {
                int sub = 0;
                String cmd = parts[sub++];
                if (TextUtils.equals(cmd, "CUD")) {
                    JSONArray array = json.optJSONArray("data");
                    if (array == null) {
                        return;
                    }
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.optJSONObject(i);
                        if (obj == null) {
                            continue;
                        }
                        JSONObject order = obj.optJSONObject("order");
                        if (order == null) {
                            continue;
                        }
                        ContractOrder contractOrder = new ContractOrder();
                        contractOrder.fromJson(order);
                        updateOrderFromPush(contractOrder);
                    }
                }
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Merges one pushed order into both lists by order id for the current contract, then redraws
     * both adapters and the visible tab's empty state.
     */
    private void updateOrderFromPush(ContractOrder order) {
        // Pushes for other contracts are dropped, since both lists hold only contractId.
        if (order.getContract_id() != contractId) {
            return;
        }
        if (orders == null) {
            return;
        }
        boolean found = false;
        for (int i = 0; i < orders.size(); i++) {
            ContractOrder o = orders.get(i);
            if (o == null) {
                continue;
            }
            if (o.getOrder_id() == order.getOrder_id()) {
                found = true;
                // In the open list only status 1 is kept: a matching order is replaced if still
                // status 1 and removed otherwise.
                if (order.getStatus() != 1) {
                    // 从当前委托列表中移除
                    orders.remove(i);
                } else {
                    orders.set(i, order);
                }
                break;
            }
        }
        // An unseen status-1 order goes to the top, so the newest appears first.
        if (!found) {
            if (order.getStatus() == 1) {
                orders.add(0, order);
            }
        }

        if (orderAdapter == null) {
            orderAdapter = new ContractPlanOrderAdapter(getActivity());
            orderRecyclerView.setAdapter(orderAdapter);
            orderAdapter.setOrders(orders);
        }
        // Publishes the updated open list for this contract to BTContract after every push.
        BTContract.getInstance().setPlanOrders(contractId, orders);
        orderAdapter.setOrders(orders);
        orderAdapter.notifyDataSetChanged();
        // The empty state follows the open list only while its tab is selected, so it does not
        // override the plan tab's view.
        if (selectedTab == 0) {
            noResultImage.setVisibility(orders.size() > 0 ? View.GONE : View.VISIBLE);
            noResultText.setVisibility(orders.size() > 0 ? View.GONE : View.VISIBLE);
        }
        if (planOrders == null) {
            return;
        }
        found = false;
        for (int i = 0; i < planOrders.size(); i++) {
            ContractOrder o = planOrders.get(i);
            if (o == null) {
                continue;
            }
            if (o.getOrder_id() == order.getOrder_id()) {
                found = true;
                // The plan list keeps only status 4, so a single push can move an order out of one
                // list and into the other.
                if (order.getStatus() == 4) {
                    planOrders.set(i, order);
                } else {
                    planOrders.remove(i);
                }
                break;
            }
        }
        // Unseen status-4 orders are inserted at the head of the plan list; planOffset is not
        // changed.
        if (!found) {
            if (order.getStatus() == 4) {
                planOrders.add(0, order);
            }
        }

        if (planAdapter == null) {
            planAdapter = new ContractPlanHistoryAdapter(getActivity());
            planRecyclerView.setAdapter(planAdapter);
            planAdapter.setOrders(planOrders);
        }
        planAdapter.setOrders(planOrders);
        planAdapter.notifyDataSetChanged();

        // The empty state follows the plan list only while the plan tab is selected.
        if (selectedTab == 1) {
            noResultImage.setVisibility(planOrders.size() > 0 ? View.GONE : View.VISIBLE);
            noResultText.setVisibility(planOrders.size() > 0 ? View.GONE : View.VISIBLE);
        }
    }
}
