/*
 * Lists the logged-in account's orders of request type 2, optionally narrowed to one symbol, and
 * lets the user cancel all of them at once. Pages come from SwapAPIHelper.getOrders into the
 * shared orders list, and offset holds where the next page starts. Scrolling to the last row asks
 * for the next page, while order events, filter changes and reload() start again at offset 0.
 * WebSocket messages in the SUD group patch single rows in place without a fetch. Cancel-all
 * passes through a confirmation popup and can loop back through a password prompt. setMode must be
 * called before the view is created, because onCreateView picks the layout from it.
 */
package com.mellenia.oem.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mellenia.oem.R;
import com.mellenia.oem.data.UserAccount;
import com.mellenia.oem.helper.BTAccount;
import com.mellenia.oem.helper.BTMarket;
import com.mellenia.oem.helper.SwapAPIHelper;
import com.mellenia.oem.ui.adapter.OpenOrderAdapter;
import com.mellenia.oem.uilogic.LogicGlobal;
import com.mellenia.oem.uilogic.LogicSpotWebSocket;
import com.mellenia.oem.uilogic.LogicUserState;
import com.seldenix.common.base.BaseFragment;
import com.seldenix.common.dialog.LoadingDialog;
import com.seldenix.common.dialog.PromptWindow;
import com.seldenix.common.model.ContractAccount;
import com.seldenix.common.model.IResponse;
import com.seldenix.common.model.Order;
import com.seldenix.common.model.Orders;
import com.seldenix.common.uilogic.LogicLoadAnimation;
import com.seldenix.common.uilogic.LogicOrder;
import com.seldenix.common.utils.ToastUtil;
import com.seldenix.common.utils.UtilSystem;
import com.seldenix.common.views.pswkeyboard.OnPasswordInputFinish;
import com.seldenix.common.views.pswkeyboard.widget.PopEnterPassword;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenOrdersFragment extends BaseFragment implements OpenOrderAdapter.OnOpenOrderClickedListener, LogicUserState.IUserStateListener, LogicOrder.IOrderListener, LogicSpotWebSocket.IWebSocketListener {
    private static final String TAG = "OpenOrdersFragment";

    private View rootView;
    private OpenOrderAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    private LinearLayout cancelAllLayout;
    private Button cancelAllButton;

    private ImageView noResultImage;
    private TextView noResultText;

    /**
     * Shared list behind the adapter. loadOrders, resetAdapter and the WebSocket updates all
     * change this same instance, then hand it to adapter.setOrders and notify the adapter.
     */
    private List<Order> orders = new ArrayList<>();
    private int pageSize = 10;
    /**
     * Index of the first order of the next page. After a non-empty page it becomes the requested
     * offset plus the rows returned, so asking at 10 and getting 10 rows leaves 20.
     */
    private int offset = 0;
    /**
     * Mode also decides whether no-network toasts appear, whether onProgress reloads, and whether
     * pushed orders are filtered by symbol.
     */
    private int mode = 0; // 0:order page 1:trade activity

    /**
     * Empty means no filter. It is passed as-is to getOrders and, in mode 1, compared with each
     * pushed order's stock code.
     */
    private String symbol = "";
    /**
     * Set by an empty page or a failed request, and cleared only by a non-empty first page. It
     * only keeps the bottom spinner from showing; it does not stop the next-page request.
     */
    private boolean noMoreData = false;
    private LoadingDialog loadingDialog;

    /**
     * Refreshed on every scroll so the idle handler can tell whether the last row is on screen.
     */
    private int lastVisiblePosition;

    private LogicLoadAnimation loadAnimation = new LogicLoadAnimation();

    /**
     * Asks for confirmation before cancelling every order now in the list. Confirming calls
     * cancelOrders with an empty token, which takes the path without a password.
     */
    private void showCancelAllDialog() {
        PromptWindow window = new PromptWindow(getActivity());
        window.setTitle(getActivity().getString(R.string.str_tips));
        window.setContent(getActivity().getString(R.string.str_cancel_all_order_tips));
        window.setOkText(getActivity().getString(R.string.str_confirm));
        window.setCancelText(getActivity().getString(R.string.str_cancel));
        window.showAtLocation(cancelAllButton, Gravity.CENTER, 0, 0);

        window.getOkButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
                cancelOrders("");
            }
        });
        window.getCancelButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout is chosen only here, so a later setMode does not change it.
        if (mode == 0) {
            rootView = inflater.inflate(R.layout.fragment_open_order, null);
        } else {
            rootView = inflater.inflate(R.layout.fragment_open_order_trade, null);
        }
        // These three registrations are removed in onDestroy.
        LogicUserState.getInstance().addListener(this);
        LogicOrder.getInstance().addListener(this);
        LogicSpotWebSocket.INSTANCE.addListener(this);

        loadingDialog = new LoadingDialog(getActivity());

        cancelAllLayout = rootView.findViewById(R.id.ll_cancel_all);
        cancelAllButton = rootView.findViewById(R.id.btn_cancel_all);
        cancelAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCancelAllDialog();
            }
        });

        noResultImage = rootView.findViewById(R.id.iv_noresult);
        noResultText = rootView.findViewById(R.id.tv_noresult);
        recyclerView = rootView.findViewById(R.id.rv_list);
        layoutManager = new LinearLayoutManager(LogicGlobal.appContext);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                super.onScrollStateChanged(view, newState);
                // Fires when scrolling stops with the last adapter row visible, for example 10
                // rows loaded and lastVisiblePosition at 9. The spinner shows only while more data
                // may exist, but the request is posted either way.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition + 1 == adapter.getItemCount()) {
                    if (!noMoreData && !loadAnimation.isShowing()) {
                        loadAnimation.show(getActivity(), (ViewGroup) recyclerView.getParent());
                    }
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadOrders(offset);
                        }
                    }, 100);
                }
            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });

        // The adapter belongs to the fragment rather than the view, so a recreated view gets the
        // existing adapter and its rows.
        if (adapter == null) {
            adapter = new OpenOrderAdapter(getActivity(), this);
            adapter.setOrders(orders);
            recyclerView.setAdapter(adapter);
        } else {
            recyclerView.setAdapter(adapter);
        }
        // Each view creation loads from the current offset. The first time that is page 0; after a
        // recreation it appends the page after the rows already held.
        loadAnimation.show(getActivity(), (ViewGroup) recyclerView.getParent());
        loadOrders(offset);
        return rootView;
    }


    /**
     * Empties the shared list and redraws. It runs after a login change and when a first page
     * comes back empty or fails. If it has to create an adapter, it does not attach it to the
     * RecyclerView.
     */
    private void resetAdapter() {
        orders.clear();
        if (adapter == null) {
            adapter = new OpenOrderAdapter(LogicGlobal.appContext, this);
        }
        adapter.setOrders(orders);
        adapter.notifyDataSetChanged();
    }


    /**
     * Restarts at the first page, so a non-empty result replaces the list instead of adding to it.
     */
    public void reload() {
        offset = 0;
        loadOrders(offset);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        LogicUserState.getInstance().removeListener(this);
        LogicOrder.getInstance().removeListener(this);
        LogicSpotWebSocket.INSTANCE.removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Fetches one page for the current symbol starting at the given offset and merges it into the
     * list. Without a login no request is made; only the loading dialog and spinner are dismissed.
     */
    private void loadOrders(int offset) {
        if (!BTAccount.getInstance().isLogined()) {
            loadingDialog.dismiss();
            if (loadAnimation.isShowing()) {
                loadAnimation.hide();
            }
            return;
        }
        SwapAPIHelper.INSTANCE.getOrders(symbol, 2, offset, pageSize, new IResponse<List<Order>>() {
            @Override
            public void onResponse(String code, String message, List<Order> data) {
                loadingDialog.dismiss();
                if (loadAnimation.isShowing()) {
                    loadAnimation.hide();
                }
                // The field is first set back to the offset this request used and later raised by
                // the rows returned. A request at 0 that gets 7 rows therefore leaves 7, however
                // far the field had moved in between.
                OpenOrdersFragment.this.offset = offset;
                // Success needs code OK and message Success together; any other pair goes to the
                // error branch.
                if (TextUtils.equals(code, "OK") && TextUtils.equals(message, "Success")) {
                    if (data != null && data.size() > 0) {
                        noResultImage.setVisibility(View.GONE);
                        noResultText.setVisibility(View.GONE);

                        // A page at offset 0 replaces the list and turns paging back on; any later
                        // page is appended.
                        if (offset == 0) {
                            noMoreData = false;
                            orders.clear();
                            orders.addAll(data);
                        } else {
                            orders.addAll(data);
                        }
                        if (adapter == null) {
                            adapter = new OpenOrderAdapter(getActivity(), OpenOrdersFragment.this);
                        }
                        adapter.setOrders(orders);
                        adapter.notifyDataSetChanged();
                        OpenOrdersFragment.this.offset += data.size();

                        // The cancel-all bar shows only with two or more orders, so it stays
                        // hidden for a single order.
                        cancelAllLayout.setVisibility(orders.size() >= 2 ? View.VISIBLE : View.GONE);
                    } else {
                        if (!noMoreData) {
                            noMoreData = true;
                        }

                        // An empty later page keeps the rows already shown. Only an empty first
                        // page shows the no-result view and clears the list.
                        if (offset == 0) {
                            noResultImage.setVisibility(View.VISIBLE);
                            noResultText.setVisibility(View.VISIBLE);
                            resetAdapter();
                        }
                        cancelAllLayout.setVisibility(orders.size() >= 2 ? View.VISIBLE : View.GONE);
                    }
                } else {
                    // A no-network error is shown as a toast only in mode 0; other error codes
                    // show nothing.
                    if (TextUtils.equals(code, "NONETWORK")) {
                        if (mode == 0) {
                            ToastUtil.showToast(LogicGlobal.appContext, message);
                        }
                    }
                    if (offset == 0) {
                        noResultImage.setVisibility(View.VISIBLE);
                        noResultText.setVisibility(View.VISIBLE);
                        resetAdapter();
                    }
                    if (!noMoreData) {
                        noMoreData = true;
                    }
                    cancelAllLayout.setVisibility(orders.size() >= 2 ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    @Override
    public void onOrderClicked(Order order) {

    }

    @Override
    public void onLoginStateChanged(boolean login) {
        // Clears the rows on any login change. Offset and noMoreData stay as they were, so the
        // next load starts from the stored offset.
        resetAdapter();
    }

    @Override
    public void onUserAccountChanged(UserAccount u) {

    }

    @Override
    public void onContractAccountChanged(ContractAccount a) {

    }

    @Override
    public void onUserUpdated(UserAccount a) {
        // Reloads from the stored offset. When that is above 0, the next page is appended rather
        // than the first page being refreshed.
        loadOrders(offset);
    }


    //监听订单是否成功
    @Override
    public void onOrderComplete(Order o) {
        // Both branches refetch from the first page, so a non-empty result replaces the current
        // rows.
        if (!LogicSpotWebSocket.INSTANCE.isConnected()) {
            offset = 0;
            loadOrders(offset);
        } else {
            offset = 0;
            loadOrders(offset);
        }
    }

    //监听更新订单数据
    @Override
    public void onOrderUpdate(Order o) {
        // As in onOrderComplete, this restarts at page 0 whether or not the socket is connected.
        if (!LogicSpotWebSocket.INSTANCE.isConnected()) {
            offset = 0;
            loadOrders(offset);
        } else {
            offset = 0;
            loadOrders(offset);
        }
    }


    /**
     * Cancels every non-null order in the current list. An empty token sends the batch as JSON
     * through cancelOrders; a token from the password prompt goes through cancelOrderList. On
     * ASSERT_PERMISSION_DENIED the user is asked for a password and this method runs again with
     * the encoded token.
     */
    private void cancelOrders(final String token) {
        List<Order> list = new ArrayList<>();
        // Copies the rows so the loop works on a snapshot taken at call time.
        list.addAll(orders);
        // This local Orders batch shadows the orders field for the rest of the method.
        final Orders orders = new Orders();
        orders.setNonce(System.currentTimeMillis());
        long ts = System.currentTimeMillis() / 1000;
        for (int i = 0; i < list.size(); i++) {
            Order o = list.get(i);
            if (o != null) {
                orders.addOrder(o);
            }
        }
        IResponse<List<Long>> response = new IResponse<List<Long>>() {
            @Override
            public void onResponse(String code, String message, List<Long> data) {
                if (TextUtils.equals(code, "ASSERT_PERMISSION_DENIED")) {
                    final PopEnterPassword passwordInputPop = new PopEnterPassword(getActivity());
                    passwordInputPop.showAtLocation(cancelAllButton, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    passwordInputPop.setOnPasswordInputFinish(new OnPasswordInputFinish() {
                        @Override
                        public void inputFinish(String passwordText) {
                            String token = UtilSystem.encodePassword(passwordText);
                            cancelOrders(token);
                            passwordInputPop.dismiss();
                        }
                    });
                } else if (TextUtils.equals(code, "OK") && TextUtils.equals(message, "Success")) {
                    // With code OK, a non-empty returned list shows the partial-failure message.
                    // The user account is refetched in either case, and its result is not used
                    // here.
                    if (data != null && data.size() > 0) {
                        ToastUtil.showToast(LogicGlobal.appContext, getString(R.string.str_some_orders_cancel_failed));
                    }
                    BTAccount.getInstance().getUserMe(new IResponse<UserAccount>() {
                        @Override
                        public void onResponse(String code, String message, UserAccount data) {

                        }
                    });
                }
                else {
                    ToastUtil.showToast(LogicGlobal.appContext, message);
                }
            }
        };
        if (TextUtils.isEmpty(token)) {
            BTMarket.getInstance().cancelOrders(orders.toJson(),  response);
        } else {
            BTMarket.getInstance().cancelOrderList(orders,token,response);
        }
    }

    /**
     * Stores the filter even before the view exists, so the first load in onCreateView uses it.
     * Once the view exists, a null or empty symbol is stored as the empty string, the cancel-all
     * button is relabelled, and page 0 is loaded.
     */
    public void filterBySymbol(String symbol, boolean loading) {
        this.symbol = symbol;
        if (rootView == null) {
            return;
        }
        if (TextUtils.isEmpty(symbol)) {
            this.symbol = "";
            cancelAllButton.setText(R.string.str_cancel_all_orders);
        } else {
            this.symbol = symbol;
            String format = String.format(getString(R.string.str_cancel_all_orders_single), this.symbol);
            cancelAllButton.setText(format);
        }
        // When loading is true, the blocking dialog is shown; the response callback dismisses it.
        if (loading) {
            loadingDialog.show();
        }
        loadOrders(0);
    }

    /**
     * Only stores the filter; nothing reloads until the next load call.
     */
    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }


    //--------------------------Websocket begin----------------------------
    @Override
    public void onProgress(int percent) {
        // Only in mode 1, while the main activity is on top and the socket is not connected, does
        // each progress callback refetch page 0.
        if (mode == 1 && UtilSystem.isActivityTop(LogicGlobal.appContext,
                "com.mellenia.oem.MainActivity") && !LogicSpotWebSocket.INSTANCE.isConnected()) {
            loadOrders(0);
        }
    }

    @Override
    public void onMessage(String message) {
        // Routing uses the group field. A group with no colon is matched whole, so SUD is handled,
        // while SUD:x splits into two parts and is ignored. A message with no group returns early.
        try {
            JSONObject jo = new JSONObject(message);
            String action = jo.optString("action");
            String cmd = jo.optString("group");
            if (TextUtils.isEmpty(cmd)) {
                return;
            }
            String[] list = cmd.split(":");
            if (list.length == 1) {
                switch (list[0]) {
                    case "SUD":
                        updateSingleOrder(jo, message);
                        break;
                    default:
                        break;
                }
            }
        } catch (JSONException e) {
            // malformed messages are ignored
        }
    }

    /**
     * Expects data to be an array whose elements each hold an order object. Elements without one
     * are skipped, and each parsed order is merged through updateOrder.
     */
    private void updateSingleOrder(JSONObject jo, String message) {
        Log.d("WebSocket", "updateSingleOrder: " + message);
        JSONArray array = jo.optJSONArray("data");
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject intro = array.optJSONObject(i);
            if (intro != null) {
                JSONObject orderObj = intro.optJSONObject("order");
                if (orderObj != null) {
                    Order order = new Order();
                    order.fromJson(orderObj);
                    updateOrder(order);
                }
            }
        }
    }

    /**
     * Merges one pushed order into the list by order id. Status 1 or 2 keeps the row: a known id
     * is replaced in place and an unknown id is inserted at the top. Any other status removes a
     * matching row, so an unknown id with status 3 changes nothing.
     */
    private void updateOrder(Order order) {
        if (orders == null) {
            return;
        }
        // In mode 1, orders for other symbols are dropped. Mode 0 accepts every symbol even when a
        // filter is set.
        if (mode == 1) {
            if (!order.getStockCode().equals(symbol)) {
                return;
            }
        }
        int index = -1;
        for (int i = 0; i < orders.size(); i++) {
            Order item = orders.get(i);
            if (item != null && item.getOrder_id() == order.getOrder_id()) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            if (order.getStatus() == 1 || order.getStatus() == 2) {
                orders.set(index, order);
            } else {
                orders.remove(index);
            }
        } else {
            if (order.getStatus() == 1 || order.getStatus() == 2) {
                orders.add(0, order);
            }
        }
        // Unlike resetAdapter, this path also attaches a newly created adapter to the
        // RecyclerView.
        if (adapter == null) {
            adapter = new OpenOrderAdapter(getActivity(), this);
            recyclerView.setAdapter(adapter);
            adapter.setOrders(orders);
        }
        adapter.setOrders(orders);
        adapter.notifyDataSetChanged();
    }
    //--------------------------Websocket end----------------------------
}
