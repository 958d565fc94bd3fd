/*
 * Shows a user's open orders and plan orders for one contract in two tabs, each with its own
 * RecyclerView, adapter and backing list. When the BTContract cache has an entry, each load fills
 * the list from it first and then asks ReqHelper for a page. The reply replaces the list for page
 * 0 and appends for later pages. Websocket CUD messages patch single orders into both lists and
 * write them back to the cache, while login, order and progress events trigger reloads. Cancel-all
 * and single-order cancels go through ReqHelper, and a permission-denied reply asks for a password
 * and repeats the request.
 */
package com.seldenix.common.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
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
import com.seldenix.common.dialog.PromptWindow;
import com.seldenix.common.helper.BTContract;
import com.seldenix.common.helper.LogicWebSocket;
import com.seldenix.common.helper.ReqHelper;
import com.seldenix.common.model.Contract;
import com.seldenix.common.model.ContractAccount;
import com.seldenix.common.model.ContractOrder;
import com.seldenix.common.model.ContractOrders;
import com.seldenix.common.model.IResponse;
import com.seldenix.common.ui.adapter.ContractOpenOrderAdapter;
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

public class ContractOpenOrdersFragment extends BaseFragment implements LogicUserState.IUserStateListener, LogicContractOrder.IContractOrderListener, LogicWebSocket.IWebSocketListener {

    private View rootView;

    private RadioButton normalTab;

    private RadioButton planTab;

    private SmartRefreshLayout openOrdersRefresh;
    private RecyclerView openOrdersList;
    private LinearLayoutManager openOrdersLayoutManager;
    private ContractOpenOrderAdapter openOrdersAdapter;

    private SmartRefreshLayout planOrdersRefresh;
    private RecyclerView planOrdersList;
    private LinearLayoutManager planOrdersLayoutManager;
    private ContractPlanOrderAdapter planOrdersAdapter;

    private ImageView emptyImage;
    private TextView emptyText;

    private Button cancelAllButton;

    /**
     * Contract whose orders are shown. In switchContract, 0 gives the cancel-all button its
     * generic label, and updateOrderInLists ignores socket orders for any other contract.
     */
    private int contractId;

    private LinearLayout cancelAllLayout;

    private List<ContractOrder> openOrders = new ArrayList<>();
    private List<ContractOrder> planOrders = new ArrayList<>();

    /**
     * Passed with page to both order requests; nothing in this class changes it from 0.
     */
    private int pageIndex = 0;

    /**
     * Page of the latest reply from either tab, reused by tab clicks, onLoginChanged and
     * onCreateView. Both tabs share it, so after open-order page 2 arrives, a click on the plan
     * tab calls loadPlanOrders(2), which appends to the plan list instead of replacing it.
     */
    private int lastPage = 0;

    /**
     * With 0, the fragment uses fragment_open_order_plan, toasts NONETWORK errors and reloads on
     * order events. Any other value uses the trade layout. Only 1 adds list padding while the
     * cancel-all bar shows and polls in onProgress.
     */
    private int viewMode = 0;

    /**
     * 0 is the open-orders tab and 1 the plan-orders tab. It picks which list reloads, which
     * cancel-all runs and which list decides the shared empty views.
     */
    private int tabIndex = 0;

    /**
     * Shown over the open list's parent when the view is created; every load path hides it if it
     * is still showing, early returns included.
     */
    private LogicLoadAnimation loadAnimation = new LogicLoadAnimation();

    private LoadingDialog loadingDialog;

    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
    }

    /**
     * Set while a request for that tab is in flight. A second load during that time only redraws
     * from the cache and sends nothing; the reply clears the flag.
     */
    private boolean openOrdersLoading = false;
    private boolean planOrdersLoading = false;

    /**
     * When logged out or without a view, hides the animation and, if a view exists, empties the
     * list. Otherwise it shows the cached orders at once, then sends a request unless one is
     * pending. The reply dismisses the loading dialog, records lastPage and updates the list, the
     * empty views and the cancel-all bar.
     */
    public void loadOpenOrders(int page) {
        if (!SwapSDK.instance.isLoggedIn() || rootView == null) {
            if (loadAnimation.isShowing()) {
                loadAnimation.hide();
            }
            if (rootView != null) {
                refreshOpenOrdersAdapter();
            }
            return;
        }

        //同步获取合约订单
        List<ContractOrder> syncOrders = BTContract.getInstance().getOrders(contractId);
        // A cached entry replaces the whole list, so stored orders are on screen before the
        // network reply comes back.
        if (syncOrders != null) {
            openOrders.clear();
            openOrders.addAll(syncOrders);
            if (openOrdersAdapter == null) {
                openOrdersAdapter = new ContractOpenOrderAdapter(getActivity());
            }
            openOrdersAdapter.setOrders(openOrders);
            openOrdersAdapter.notifyDataSetChanged();

            // The bar appears only from two orders up: 1 order gives GONE and no padding, while 2
            // orders give VISIBLE and, in viewMode 1, 50dp converted by dip2px as bottom padding.
            // cancelAllLayout is null-checked because onCreateView sets rootView before it finds
            // this layout.
            if (cancelAllLayout != null) {
                if (viewMode == 1) {
                    openOrdersList.setPadding(0, 0, 0, openOrders.size() >= 2 ? UtilSystem.dip2px(getActivity(), 50.0F) : 0);
                }
                cancelAllLayout.setVisibility(openOrders.size() >= 2 ? View.VISIBLE : View.GONE);
            }
        }

        // While a request is pending, the animation is hidden and no second request goes out; the
        // pending reply will update the list.
        if (openOrdersLoading) {
            if (loadAnimation.isShowing()) {
                loadAnimation.hide();
            }
            return;
        }

        openOrdersLoading = true;
        ReqHelper.instance.userOrders(contractId, page, pageIndex, 3, new IResponse<List<ContractOrder>>() {
            @Override
            public void onResponse(String responseCode, String message, List<ContractOrder> responseData) {
                openOrdersLoading = false;

                // This closes the dialog that switchContract shows when backStack is true.
                loadingDialog.dismiss();

                if (loadAnimation.isShowing()) {
                    loadAnimation.hide();
                }

                lastPage = page;

                if (TextUtils.equals(responseCode, "OK") && TextUtils.equals(message, "Success")) {
                    // An empty or null OK reply clears the list whatever the page, which shows the
                    // empty image and text and hides the cancel-all bar.
                    if (responseData == null || responseData.size() <= 0) {
                        openOrders.clear();
                        openOrdersAdapter.setOrders(openOrders);
                        openOrdersAdapter.notifyDataSetChanged();
                        emptyImage.setVisibility(openOrders.size() > 0 ? View.GONE : View.VISIBLE);
                        emptyText.setVisibility(openOrders.size() > 0 ? View.GONE : View.VISIBLE);
                        if (cancelAllLayout != null) {
                            if (viewMode == 1) {
                                openOrdersList.setPadding(0, 0, 0, openOrders.size() >= 2 ? UtilSystem.dip2px(getActivity(), 50.0F) : 0);
                            }
                            cancelAllLayout.setVisibility(openOrders.size() >= 2 ? View.VISIBLE : View.GONE);
                        }
                    } else {
                        emptyImage.setVisibility(View.GONE);
                        emptyText.setVisibility(View.GONE);

                        // Page 0 replaces the list; later pages append without checking for orders
                        // already present.
                        if (page == 0) {
                            openOrders.clear();
                            openOrders.addAll(responseData);
                        } else {
                            openOrders.addAll(responseData);
                        }

                        if (openOrdersAdapter == null) {
                            openOrdersAdapter = new ContractOpenOrderAdapter(getActivity());
                        }
                        openOrdersAdapter.setOrders(openOrders);
                        openOrdersAdapter.notifyDataSetChanged();

                        if (cancelAllLayout != null) {
                            if (viewMode == 1) {
                                openOrdersList.setPadding(0, 0, 0, openOrders.size() >= 2 ? UtilSystem.dip2px(getActivity(), 50.0F) : 0);
                            }
                            cancelAllLayout.setVisibility(openOrders.size() >= 2 ? View.VISIBLE : View.GONE);
                        }
                    }
                } else {
                    // NONETWORK is toasted only in viewMode 0; other failure messages are not
                    // shown here.
                    if (TextUtils.equals(responseCode, "NONETWORK") && viewMode == 0) {
                        ToastUtil.show(SwapLogicGlobal.appContext, message);
                    }

                    // A failed page 0 empties the list and shows the empty views; a failed later
                    // page leaves the loaded orders in place.
                    if (page == 0) {
                        emptyImage.setVisibility(View.VISIBLE);
                        emptyText.setVisibility(View.VISIBLE);
                        refreshOpenOrdersAdapter();
                    }
                    if (cancelAllLayout != null) {
                        if (viewMode == 1) {
                            openOrdersList.setPadding(0, 0, 0, openOrders.size() >= 2 ? UtilSystem.dip2px(getActivity(), 50.0F) : 0);
                        }
                        cancelAllLayout.setVisibility(openOrders.size() >= 2 ? View.VISIBLE : View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Same flow as loadOpenOrders, but using the plan cache, the plan loading flag and the plan
     * adapter. The cancel-all bar follows the plan count, and no list padding is set.
     */
    private void loadPlanOrders(int page) {
        if (!SwapSDK.instance.isLoggedIn() || rootView == null) {
            if (loadAnimation.isShowing()) {
                loadAnimation.hide();
            }
            if (rootView != null) {
                refreshPlanOrdersAdapter();
            }
            return;
        }

        //同步获取计划订单
        List<ContractOrder> syncOrders = BTContract.getInstance().getPlanOrders(contractId);
        if (syncOrders != null) {
            planOrders.clear();
            planOrders.addAll(syncOrders);
            if (planOrdersAdapter == null) {
                planOrdersAdapter = new ContractPlanOrderAdapter(getActivity());
            }
            planOrdersAdapter.setOrders(planOrders);
            planOrdersAdapter.notifyDataSetChanged();

            cancelAllLayout.setVisibility(planOrders.size() >= 2 ? View.VISIBLE : View.GONE);
        }

        if (planOrdersLoading) {
            if (loadAnimation.isShowing()) {
                loadAnimation.hide();
            }
            return;
        }

        planOrdersLoading = true;
        ReqHelper.instance.userPlanOrders(contractId, page, pageIndex, 1, new IResponse<List<ContractOrder>>() {
            @Override
            public void onResponse(String responseCode, String message, List<ContractOrder> responseData) {
                planOrdersLoading = false;

                loadingDialog.dismiss();
                if (loadAnimation.isShowing()) {
                    loadAnimation.hide();
                }

                lastPage = page;

                if (TextUtils.equals(responseCode, "OK") && TextUtils.equals(message, "Success")) {
                    if (responseData == null || responseData.size() <= 0) {
                        planOrders.clear();
                        planOrdersAdapter.setOrders(planOrders);
                        planOrdersAdapter.notifyDataSetChanged();

                        emptyImage.setVisibility(planOrders.size() > 0 ? View.GONE : View.VISIBLE);
                        emptyText.setVisibility(planOrders.size() > 0 ? View.GONE : View.VISIBLE);

                        cancelAllLayout.setVisibility(planOrders.size() >= 2 ? View.VISIBLE : View.GONE);
                    } else {
                        emptyImage.setVisibility(View.GONE);
                        emptyText.setVisibility(View.GONE);

                        if (page == 0) {
                            planOrders.clear();
                            planOrders.addAll(responseData);
                        } else {
                            planOrders.addAll(responseData);
                        }
                        if (planOrdersAdapter == null) {
                            planOrdersAdapter = new ContractPlanOrderAdapter(getActivity());
                        }
                        planOrdersAdapter.setOrders(planOrders);
                        planOrdersAdapter.notifyDataSetChanged();

                        cancelAllLayout.setVisibility(planOrders.size() >= 2 ? View.VISIBLE : View.GONE);
                    }
                } else {
                    if (TextUtils.equals(responseCode, "NONETWORK") && viewMode == 0) {
                        ToastUtil.show(SwapLogicGlobal.appContext, message);
                    }

                    if (page == 0) {
                        emptyImage.setVisibility(View.VISIBLE);
                        emptyText.setVisibility(View.VISIBLE);
                        refreshPlanOrdersAdapter();
                    }
                    cancelAllLayout.setVisibility(planOrders.size() >= 2 ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    /**
     * In the open list, an order with status 1 or 2 replaces the entry with the same order id or,
     * if there is none, is added at the top; any other status removes the match. The plan list
     * does the same but keeps only status 1. Both lists are written back to BTContract, and the
     * empty views and bar follow only the visible tab.
     */
    private void updateOrderInLists(ContractOrder order) {
        //更新委托列表
        if(openOrders == null)
            return;

        // Orders for other contracts are dropped before either list is touched.
        if(order.getContract_id() != contractId)
            return;

        boolean updated = false;
        for(int i = 0; i < openOrders.size(); ++i) {
            ContractOrder order1 = openOrders.get(i);
            if(order1 == null)
                continue;

            if(order1.getOrder_id() == order.getOrder_id()) {
                if(order.getStatus() == 1 || order.getStatus() == 2) {
                    openOrders.set(i, order);
                } else {
                    // The loop breaks right after removing at i, so no index is skipped; only the
                    // first entry with this id changes.
                    openOrders.remove(i);
                }
                updated = true;
                break;
            }
        }

        if(!updated && (order.getStatus() == 1 || order.getStatus() == 2)) {
            openOrders.add(0, order);
        }

        // Creates and attaches an adapter when none exists yet, so a message handled before any
        // load still has one to draw into.
        if(openOrdersAdapter == null) {
            openOrdersAdapter = new ContractOpenOrderAdapter(getActivity());
            openOrdersList.setAdapter(openOrdersAdapter);
            openOrdersAdapter.setOrders(openOrders);
        }

        // Keeps the cache in step, because loadOpenOrders shows cached orders before each request.
        BTContract.getInstance().putOrders(contractId, openOrders);

        openOrdersAdapter.setOrders(openOrders);
        openOrdersAdapter.notifyDataSetChanged();

        // The empty views and the cancel-all bar are shared by both tabs, so only the visible
        // tab's list sets them.
        if(tabIndex == 0) {
            emptyImage.setVisibility(openOrders.size() > 0 ? View.GONE : View.VISIBLE);
            emptyText.setVisibility(openOrders.size() > 0 ? View.GONE : View.VISIBLE);
            if (viewMode == 1) {
                openOrdersList.setPadding(0, 0, 0, openOrders.size() >= 2 ? UtilSystem.dip2px(getActivity(), 50.0F) : 0);
            }
            cancelAllLayout.setVisibility(openOrders.size() >= 2 ? View.VISIBLE : View.GONE);
        }

        //更新计划委托列表
        if(planOrders == null)
            return;

        boolean planUpdated = false;
        for(int i = 0; i < planOrders.size(); ++i) {
            ContractOrder order1 = planOrders.get(i);
            if(order1 == null)
                continue;

            // For example, order 7 with status 2 replaces entry 7 in the open list but is removed
            // from the plan list if present there, since the plan list keeps only status 1.
            if(order1.getOrder_id() == order.getOrder_id()) {
                if(order.getStatus() == 1) {
                    planOrders.set(i, order);
                } else {
                    planOrders.remove(i);
                }
                planUpdated = true;
                break;
            }
        }

        if(!planUpdated && order.getStatus() == 1) {
            planOrders.add(0, order);
        }

        if(planOrdersAdapter == null) {
            planOrdersAdapter = new ContractPlanOrderAdapter(getActivity());
            planOrdersList.setAdapter(planOrdersAdapter);
            planOrdersAdapter.setOrders(planOrders);
        }

        BTContract.getInstance().putPlanOrders(contractId, planOrders);

        planOrdersAdapter.setOrders(planOrders);
        planOrdersAdapter.notifyDataSetChanged();

        if(tabIndex == 1) {
            emptyImage.setVisibility(planOrders.size() > 0 ? View.GONE : View.VISIBLE);
            emptyText.setVisibility(planOrders.size() > 0 ? View.GONE : View.VISIBLE);
            cancelAllLayout.setVisibility(planOrders.size() >= 2 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Only viewMode 0 reloads here, with the loading dialog shown; in viewMode 1 an order event
     * changes nothing.
     */
    @Override
    public void onOrderCancelled(ContractOrder order) {
        if (viewMode == 0) {
            switchContract(contractId, true);
        }
    }

    @Override
    public void onAccountChanged(ContractAccount account) {

    }

    @Override
    public void onOrderChanged(ContractOrder order) {
        if (viewMode == 0) {
            switchContract(contractId, true);
        }
    }

    @Override
    public void onTradeChanged(boolean isBuy) {

    }

    /**
     * Stores the id even when there is no view, so the next onCreateView loads this contract. With
     * a view, it relabels the cancel-all button, optionally shows the loading dialog and reloads
     * page 0 of the current tab. The label is the generic one for 0 or an unknown id; otherwise it
     * is the single-contract text formatted with the contract name.
     */
    @SuppressLint("StringFormatInvalid")
    public void switchContract(int contractId, boolean backStack) {
        this.contractId = contractId;

        if (rootView == null) {
            return;
        }

        if(contractId == 0) {
            cancelAllButton.setText(R.string.str_cancel_all_orders);
        } else {
            Contract contract = SwapLogicGlobal.findContract(contractId);
            if(contract != null) {
                String s = String.format(getString(R.string.str_cancel_all_orders_single), contract.getName());
                cancelAllButton.setText(s);
            } else {
                cancelAllButton.setText(R.string.str_cancel_all_orders);
            }
        }

        // The dialog is dismissed in the reply callback of the load below.
        if (backStack) {
            loadingDialog.show();
        }

        if (tabIndex == 0) {
            loadOpenOrders(0);
        } else if (tabIndex == 1) {
            loadPlanOrders(0);
        }
    }

    /**
     * Sends every non-null open order, copied from openOrders at call time, as one batch for
     * contractId. A permission-denied reply opens the password keyboard under the cancel-all
     * button and resends the whole batch after the input is hashed. OK/Success reloads page 0,
     * with an extra toast when the reply carries a non-empty list; any other reply is toasted.
     */
    private void cancelAllOpenOrders(String passwordMD5) {
        List<ContractOrder> ordersCopy = new ArrayList<>();
        ordersCopy.addAll(openOrders);

        ContractOrders orders = new ContractOrders();
        orders.setContract_id(contractId);

        for (int i = 0; i < ordersCopy.size(); i++) {
            ContractOrder order = ordersCopy.get(i);
            if (order == null) continue;

            orders.getOrders().add(order);
        }

        IResponse callback = new IResponse<List<Long>>() {
            //批量撤销
            @Override
            public void onResponse(String responseCode, String message, List<Long> responseData) {
                if (TextUtils.equals(responseCode, "ASSERT_PERMISSION_DENIED")) {
                    final PopEnterPassword popEnterPassword = new PopEnterPassword(ContractOpenOrdersFragment.this.getActivity());
                    popEnterPassword.showAtLocation(cancelAllButton, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    popEnterPassword.setOnPasswordInputFinish(new OnPasswordInputFinish() {
                        @Override
                        public void inputFinish(String password) {
                            cancelAllOpenOrders(UtilSystem.hashPassword(password));
                            popEnterPassword.dismiss();
                        }
                    });
                    return;
                }

                if (TextUtils.equals(responseCode, "OK") && TextUtils.equals(message, "Success")) {
                    if (responseData != null && responseData.size() > 0) {
                        ToastUtil.show(SwapLogicGlobal.appContext, getString(R.string.str_some_orders_cancel_failed));
                    }
                    loadOpenOrders(0);
                } else {
                    ToastUtil.show(SwapLogicGlobal.appContext, message);
                }
            }
        };

        ReqHelper.instance.cancelOrders(orders, callback);
    }

    /**
     * Same batch and password repeat as cancelAllOpenOrders, but for the plan list and sent
     * through cancelPlanOrders. On OK/Success it requests accounts and ignores that reply rather
     * than reloading the plan list, so the list changes only through later loads or socket
     * messages.
     */
    private void cancelAllPlanOrders(String passwordMD5) {
        List<ContractOrder> ordersCopy = new ArrayList<>();
        ordersCopy.addAll(planOrders);

        ContractOrders orders = new ContractOrders();
        orders.setContract_id(contractId);

        for (int i = 0; i < ordersCopy.size(); i++) {
            ContractOrder order = ordersCopy.get(i);
            if (order == null) continue;

            orders.getOrders().add(order);
        }

        IResponse callback = new IResponse<List<Long>>() {
            //批量撤销
            @Override
            public void onResponse(String responseCode, String message, List<Long> responseData) {
                if (TextUtils.equals(responseCode, "ASSERT_PERMISSION_DENIED")) {
                    final PopEnterPassword popEnterPassword = new PopEnterPassword(ContractOpenOrdersFragment.this.getActivity());
                    popEnterPassword.showAtLocation(cancelAllButton, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    popEnterPassword.setOnPasswordInputFinish(new OnPasswordInputFinish() {
                        @Override
                        public void inputFinish(String password) {
                            cancelAllPlanOrders(UtilSystem.hashPassword(password));
                            popEnterPassword.dismiss();
                        }
                    });
                    return;
                }

                if (TextUtils.equals(responseCode, "OK") && TextUtils.equals(message, "Success")) {
                    if (responseData != null && responseData.size() > 0) {
                        ToastUtil.show(SwapLogicGlobal.appContext, getString(R.string.str_some_orders_cancel_failed));
                    }
                    ReqHelper.instance.accounts(new IResponse<List<ContractAccount>>() {
                        @Override
                        public void onResponse(String responseCode, String message, List<ContractAccount> responseData) {
                        }
                    });
                } else {
                    ToastUtil.show(SwapLogicGlobal.appContext, message);
                }
            }
        };

        ReqHelper.instance.cancelPlanOrders(orders, callback);
    }

    /**
     * Asks for confirmation in a PromptWindow centred on the cancel-all button. Confirm dismisses
     * it and runs the cancel-all for the tab showing at that moment, passing an empty string on
     * this first attempt; cancel only dismisses.
     */
    private void showCancelAllDialog() {
        final PromptWindow promptWindow = new PromptWindow(ContractOpenOrdersFragment.this.getActivity());

        promptWindow.setTitle(getActivity().getString(R.string.str_tips));
        promptWindow.setContent(getActivity().getString(R.string.str_cancel_all_order_tips));
        promptWindow.setOkText(getActivity().getString(R.string.str_confirm));
        promptWindow.setCancelText(getActivity().getString(R.string.str_cancel));
        promptWindow.showAtLocation(cancelAllButton, Gravity.CENTER, 0, 0);

        promptWindow.getOkButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promptWindow.dismiss();
                if (tabIndex == 0) {
                    cancelAllOpenOrders("");
                } else if (tabIndex == 1) {
                    cancelAllPlanOrders("");
                }
            }
        });

        promptWindow.getCancelButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promptWindow.dismiss();
            }
        });

    }

    /**
     * Empties the list and hands it to the adapter, creating one if needed. Used when logged out,
     * on state changes and after a failed page-0 load.
     */
    private void refreshOpenOrdersAdapter() {
        openOrders.clear();
        if(openOrdersAdapter == null) {
            openOrdersAdapter = new ContractOpenOrderAdapter(getActivity());
        }
        openOrdersAdapter.setOrders(openOrders);
        openOrdersAdapter.notifyDataSetChanged();
    }

    private void refreshPlanOrdersAdapter() {
        planOrders.clear();
        if(planOrdersAdapter == null) {
            planOrdersAdapter = new ContractPlanOrderAdapter(getActivity());
        }
        planOrdersAdapter.setOrders(planOrders);
        planOrdersAdapter.notifyDataSetChanged();
    }

    /**
     * viewMode must be set before this runs. The three listeners added here are removed again in
     * onDestroy(). Adapters kept from an earlier view are reattached rather than rebuilt. The first load
     * runs last, after every view it touches has been found.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (viewMode == 0) {
            rootView = inflater.inflate(R.layout.fragment_open_order_plan, null);
        } else {
            rootView = inflater.inflate(R.layout.fragment_open_order_trade_plan, null);
        }

        LogicUserState.getInstance().addListener(this);
        LogicWebSocket.INSTANCE.addListener(this);
        LogicContractOrder.getInstance().addListener(this);

        openOrdersRefresh = rootView.findViewById(R.id.srl_list);
        planOrdersRefresh = rootView.findViewById(R.id.srl_plan);

        normalTab = rootView.findViewById(R.id.tab_normal);
        // A tab switch hides the empty views until the load decides them, swaps which refresh
        // layout is visible and loads lastPage for the new tab.
        normalTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabIndex = 0;
                emptyImage.setVisibility(View.GONE);
                emptyText.setVisibility(View.GONE);
                openOrdersRefresh.setVisibility(View.VISIBLE);
                planOrdersRefresh.setVisibility(View.GONE);
                loadOpenOrders(lastPage);
            }
        });
        planTab = rootView.findViewById(R.id.tab_plan);
        planTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabIndex = 1;
                emptyImage.setVisibility(View.GONE);
                emptyText.setVisibility(View.GONE);
                openOrdersRefresh.setVisibility(View.GONE);
                planOrdersRefresh.setVisibility(View.VISIBLE);
                loadPlanOrders(lastPage);
            }
        });

        loadingDialog = new LoadingDialog(getActivity());

        cancelAllLayout = rootView.findViewById(R.id.ll_cancel_all);
        cancelAllButton = rootView.findViewById(R.id.btn_cancel_all);
        cancelAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCancelAllDialog();
            }
        });

        emptyImage = rootView.findViewById(R.id.iv_noresult);
        emptyText = rootView.findViewById(R.id.tv_noresult);

        openOrdersList = rootView.findViewById(R.id.rv_list);
        openOrdersLayoutManager = new LinearLayoutManager(SwapLogicGlobal.appContext);
        openOrdersLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        openOrdersList.setLayoutManager(openOrdersLayoutManager);
        openOrdersList.setItemAnimator(new DefaultItemAnimator());
        if (openOrdersAdapter == null) {
            openOrdersAdapter = new ContractOpenOrderAdapter(getActivity());
            openOrdersAdapter.setOrders(openOrders);
            openOrdersList.setAdapter(openOrdersAdapter);
        } else {
            openOrdersList.setAdapter(openOrdersAdapter);
        }
        // Row clicks go to cancelOrder, and the adapter's action string becomes its third
        // argument.
        openOrdersAdapter.setOnItemClickListener(new ContractOpenOrderAdapter.OnClickListener() {
            @Override
            public void onItemClick(View v, ContractOrder order, String action) {
                cancelOrder(v, order, action);
            }
        });

        planOrdersList = rootView.findViewById(R.id.rv_plan);
        planOrdersLayoutManager = new LinearLayoutManager(SwapLogicGlobal.appContext);
        planOrdersLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        planOrdersList.setLayoutManager(planOrdersLayoutManager);
        // Only the plan list turns off change animations; the open list keeps the
        // DefaultItemAnimator defaults.
        planOrdersList.setItemAnimator(new DefaultItemAnimator());
        ((SimpleItemAnimator) planOrdersList.getItemAnimator()).setSupportsChangeAnimations(false);
        if (planOrdersAdapter == null) {
            planOrdersAdapter = new ContractPlanOrderAdapter(getActivity());
            planOrdersAdapter.setOrders(planOrders);
            planOrdersList.setAdapter(planOrdersAdapter);
        } else {
            planOrdersList.setAdapter(planOrdersAdapter);
        }

        //请求数据
        loadAnimation.show(getActivity(), (ViewGroup) openOrdersList.getParent());
        // The animation shown just above is hidden by this load once the reply arrives or on any
        // early return.
        loadOpenOrders(lastPage);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogicUserState.getInstance().removeListener(this);
        LogicWebSocket.INSTANCE.removeListener(this);
        LogicContractOrder.getInstance().removeListener(this);
    }

    /**
     * Reloads only the open list at lastPage, whichever tab is showing; when logged out,
     * loadOpenOrders just empties it.
     */
    @Override
    public void onLoginChanged(boolean loggedIn) {
        loadOpenOrders(lastPage);
    }

    /**
     * Cancels one order as a single-entry batch under the order's own contract id, which can
     * differ from contractId; null orders are ignored. The callback keeps the view to anchor a
     * password popup and keeps the order so the request can be repeated after a password is
     * entered.
     */
    void cancelOrder(View view, ContractOrder order, String passwordHash) {
        if (order == null) {
            return;
        }

        ContractOrders orders = new ContractOrders();
        orders.setContract_id(order.getContract_id());
        orders.getOrders().add(order);

        CancelOrderCallback callback = new CancelOrderCallback(this, view, order);
        ReqHelper.instance.cancelOrders(orders, callback);
    }

    @Override
    public void onProgress(int seconds) {
        // Mode 1 polls: while getUserVisibleHint() holds and the socket is disconnected, every call reloads page 0
        // of the current tab.
        if(viewMode == 1) {
            if (getUserVisibleHint()) {
                if(!LogicWebSocket.INSTANCE.getConnected()) {
                    if (tabIndex == 0) {
                        loadOpenOrders(0);
                    } else if (tabIndex == 1) {
                        loadPlanOrders(0);
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Whenever the hint changes, shown or hidden, and the fragment is added, reloads page 0 of the
     * current tab; without a view the load returns early.
     */
    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (isAdded()) {
            if (tabIndex == 0) {
                loadOpenOrders(0);
            } else if (tabIndex == 1) {
                loadPlanOrders(0);
            }
        }
    }

    /**
     * Empties both lists without requesting anything; the next load fills them again.
     */
    @Override
    public void onStateChanged(boolean loggedIn) {
        refreshOpenOrdersAdapter();
        refreshPlanOrdersAdapter();
    }

    /**
     * Only a group of exactly CUD is handled: "CUD" splits into one part and is processed, while
     * "CUD:5" gives two parts and is ignored. Each data entry's order object is parsed into a
     * ContractOrder and applied by updateOrderInLists. Entries without one are skipped, and
     * malformed JSON falls into the empty catch.
     */
    @Override
    public void onMessage(String message) {
        try {
            JSONObject object = new JSONObject(message);

            object.optString("action");
            String group = object.optString("group");

            if (TextUtils.isEmpty(group)) {
                return;
            }

            String[] groupSplits = group.split(":");
            if (groupSplits.length == 1 && TextUtils.equals(groupSplits[0], "CUD")) {
                JSONArray contractListArray = object.optJSONArray("data");
                if(contractListArray == null) {
                    return;
                }

                for (int i = 0; i < contractListArray.length(); ++i) {
                    JSONObject contractObject = contractListArray.optJSONObject(i);
                    if (contractObject == null) continue;

                    JSONObject orderObject = contractObject.optJSONObject("order");
                    if (orderObject == null) continue;

                    ContractOrder order = new ContractOrder();
                    order.fromJson(orderObject);
                    updateOrderInLists(order);
                }
            }
        } catch (JSONException e) {

        }
    }

}
