/*
 * Shows past orders or trades depending on mode. Mode 0 pages through SwapAPIHelper.getOrders with
 * request type 3, and mode 1 fetches the whole getUserTrades result in one call. Results go into
 * the shared orders list. offset marks where the next mode 0 page starts, and requestSeq
 * identifies the newest mode 0 request so late replies are dropped. Scrolling to the bottom loads
 * more in mode 0, while order events and user updates reset offset and fetch again. setMode must
 * come before onCreateView, which builds the adapter and runs the first load with the mode.
 */
package com.mellenia.oem.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mellenia.oem.R;
import com.mellenia.oem.data.UserAccount;
import com.mellenia.oem.helper.SwapAPIHelper;
import com.mellenia.oem.ui.adapter.OrderHistoryAdapter;
import com.mellenia.oem.uilogic.LogicGlobal;
import com.mellenia.oem.uilogic.LogicUserState;
import com.seldenix.common.base.BaseFragment;
import com.seldenix.common.model.ContractAccount;
import com.seldenix.common.model.IResponse;
import com.seldenix.common.model.Order;
import com.seldenix.common.uilogic.LogicLoadAnimation;
import com.seldenix.common.uilogic.LogicOrder;
import com.seldenix.common.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class OrderHistoryFragment extends BaseFragment implements LogicUserState.IUserStateListener, LogicOrder.IOrderListener {
    private View rootView;
    private OrderHistoryAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    private List<Order> orders = new ArrayList<>();
    /**
     * 0 pages through orders and 1 loads trades in one call; with any other value loadHistory does
     * nothing.
     */
    private int mode = 0;

    private ImageView noResultImage;

    private int pageSize = 10;
    /**
     * Start of the next mode 0 page. It grows by the rows each non-empty page returns, so a short
     * page of 4 after offset 20 gives 24.
     */
    private int offset = 0;
    private boolean noMoreData = false;
    /**
     * Raised by every mode 0 request and by a login change, and a reply whose captured number no
     * longer matches is dropped. For example, request A takes 1 and request B takes 2, so A's late
     * reply sees 1 != 2 and is ignored.
     */
    private int requestSeq = 0;

    private int lastVisiblePosition;
    private LogicLoadAnimation loadAnimation = new LogicLoadAnimation();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_open_order, null);
        LogicUserState.getInstance().addListener(this);
        LogicOrder.getInstance().addListener(this);

        noResultImage = rootView.findViewById(R.id.iv_noresult);
        recyclerView = rootView.findViewById(R.id.rv_list);
        layoutManager = new LinearLayoutManager(LogicGlobal.appContext);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                super.onScrollStateChanged(view, newState);
                // While the spinner is visible no further page is requested. The spinner is shown
                // only in mode 0 while more data may exist, but the mode 0 request is posted even
                // after noMoreData is set.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition + 1 == adapter.getItemCount()) {
                    if (loadAnimation.isShowing()) {
                        return;
                    }
                    if (!noMoreData && !loadAnimation.isShowing() && mode == 0) {
                        loadAnimation.show(getActivity(), (ViewGroup) recyclerView.getParent());
                    }
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //加载更多历史记录
                            if (mode == 0) {
                                loadHistory();
                            }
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

        // The adapter belongs to the fragment, so a recreated view gets the existing adapter and
        // its rows.
        if (adapter == null) {
            adapter = new OrderHistoryAdapter(LogicGlobal.appContext, mode);
            adapter.updateOrders(orders, mode);
            recyclerView.setAdapter(adapter);
        } else {
            recyclerView.setAdapter(adapter);
        }
        loadAnimation.show(getActivity(), (ViewGroup) recyclerView.getParent());
        loadHistory();
        return rootView;
    }


    /**
     * Empties the list and redraws, creating the list or adapter if missing. A newly created
     * adapter is not attached to the RecyclerView.
     */
    private void clearOrderList() {
        if (orders == null) {
            orders = new ArrayList<>();
        }
        orders.clear();
        if (adapter == null) {
            adapter = new OrderHistoryAdapter(LogicGlobal.appContext, mode);
        }
        adapter.updateOrders(orders, mode);
        adapter.notifyDataSetChanged();
    }

    /**
     * Fetches the page after the ones already loaded and appends it. The listeners below reset
     * offset first, so their reload starts from the first page and replaces the list.
     */
    private void loadHistory() {
        if (mode == 0) {
            // Captured before the call so the reply can check that it is still the newest request.
            final int seq = ++requestSeq;
            SwapAPIHelper.INSTANCE.getOrders("", 3, offset, pageSize, new IResponse<List<Order>>() {
                @Override
                public void onResponse(String code, String message, List<Order> data) {
                    // The spinner is hidden before the staleness check, so even a dropped reply
                    // removes it.
                    if (loadAnimation.isShowing()) {
                        loadAnimation.hide();
                    }
                    if (seq != requestSeq) {
                        return;
                    }
                    if (TextUtils.equals(code, "OK") && TextUtils.equals(message, "Success")) {
                        if (data != null && data.size() > 0) {
                            noResultImage.setVisibility(View.GONE);

                            if (orders == null) {
                                orders = new ArrayList<>();
                            }
                            // A first-page load replaces the list.
                            if (offset == 0) {
                                orders.clear();
                                orders.addAll(data);
                            } else {
                                orders.addAll(data);
                            }
                            if (adapter == null) {
                                adapter = new OrderHistoryAdapter(LogicGlobal.appContext, mode);
                            }
                            adapter.updateOrders(orders, mode);
                            adapter.notifyDataSetChanged();
                            offset += data.size();
                        } else {
                            if (offset == 0) {
                                noResultImage.setVisibility(View.VISIBLE);
                                clearOrderList();
                            }
                            // noMoreData is only cleared by a login change, so the no-more-data
                            // toast is shown at most once per login state.
                            if (!noMoreData) {
                                noMoreData = true;
                                Context ctx = LogicGlobal.appContext;
                                ToastUtil.showToast(ctx, ctx.getResources().getString(R.string.str_no_more_data));
                            }
                        }
                    } else {
                        if (TextUtils.equals(code, "NONETWORK")) {
                            ToastUtil.showToast(LogicGlobal.appContext, message);
                        }
                        if (offset == 0) {
                            noResultImage.setVisibility(View.VISIBLE);
                            clearOrderList();
                        } else {
                            if (!noMoreData) {
                                noMoreData = true;
                                Context ctx = LogicGlobal.appContext;
                                ToastUtil.showToast(ctx, ctx.getResources().getString(R.string.str_no_more_data));
                            }
                        }
                    }
                }
            });
        } else if (mode == 1) {
            SwapAPIHelper.INSTANCE.getUserTrades("", new IResponse<List<Order>>() {
                @Override
                public void onResponse(String code, String message, List<Order> data) {
                    if (loadAnimation.isShowing()) {
                        loadAnimation.hide();
                    }
                    // Each success replaces the list whole. A successful empty result leaves the
                    // current rows and the no-result view as they were.
                    if (TextUtils.equals(code, "OK") && TextUtils.equals(message, "Success")) {
                        if (data != null && data.size() > 0) {
                            noResultImage.setVisibility(View.GONE);
                            if (orders == null) {
                                orders = new ArrayList<>();
                            }
                            orders.clear();
                            orders.addAll(data);
                            if (adapter == null) {
                                adapter = new OrderHistoryAdapter(LogicGlobal.appContext, mode);
                            }
                            adapter.updateOrders(orders, mode);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        if (TextUtils.equals(code, "NONETWORK")) {
                            ToastUtil.showToast(LogicGlobal.appContext, message);
                        }
                        // Any failure in mode 1 clears the list, without the offset check that
                        // mode 0 uses.
                        noResultImage.setVisibility(View.VISIBLE);
                        clearOrderList();
                    }
                }
            });
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        LogicUserState.getInstance().removeListener(this);
        LogicOrder.getInstance().removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onLoginStateChanged(boolean login) {
        // Resets paging and raises requestSeq so a reply still pending from before the change is
        // discarded, then clears the rows.
        offset = 0;
        noMoreData = false;
        requestSeq++;
        clearOrderList();
    }

    @Override
    public void onUserAccountChanged(UserAccount u) {

    }

    @Override
    public void onContractAccountChanged(ContractAccount a) {

    }


    //监听订单是否成功
    @Override
    public void onOrderComplete(Order o) {
        // Restarts from the first page, so a non-empty result replaces the list. In mode 1 offset
        // is not used and the trades are simply fetched again.
        offset = 0;
        loadHistory();
    }


    public void setMode(int mode) {
        this.mode = mode;
    }


    //监听用户数据
    @Override
    public void onUserUpdated(UserAccount a) {
        // Same restart as onOrderComplete, triggered by a user update.
        offset = 0;
        loadHistory();
    }

    //监听更新订单数据
    @Override
    public void onOrderUpdate(Order o) {
        // Same restart as onOrderComplete, triggered by an order update.
        offset = 0;
        loadHistory();
    }

}
