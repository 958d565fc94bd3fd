/*
 * Shows the logged-in user's contract trade records in a vertical RecyclerView and reloads them
 * whenever order or login events arrive. onCreateView registers the fragment with LogicUserState
 * and LogicOrder, attaches the adapter, shows a loading overlay and starts the first load.
 * loadTradeRecords either clears the list when logged out or requests records for pageNum and
 * fills tradeList, which the adapter shares. setPageNum and the listener callbacks all end in that
 * same method, except onStateChanged, which only clears the rows.
 */
package com.seldenix.common.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seldenix.common.R;
import com.seldenix.common.SwapSDK;
import com.seldenix.common.base.BaseFragment;
import com.seldenix.common.helper.ReqHelper;
import com.seldenix.common.model.ContractAccount;
import com.seldenix.common.model.ContractTrade;
import com.seldenix.common.model.IResponse;
import com.seldenix.common.model.Order;
import com.seldenix.common.ui.adapter.ContractTradeRecordAdapter;
import com.seldenix.common.uilogic.LogicLoadAnimation;
import com.seldenix.common.uilogic.LogicOrder;
import com.seldenix.common.uilogic.LogicUserState;
import com.seldenix.common.uilogic.SwapLogicGlobal;
import com.seldenix.common.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 合约成交记录
 *
 */
@SuppressLint("ValidFragment")
public class ContractTradeRecordFragment extends BaseFragment implements
        LogicUserState.IUserStateListener, LogicOrder.IOrderListener {

    private View rootView;
    private RecyclerView recyclerView;
    /**
     * Backing list shared with the adapter; it is cleared and refilled in place, and setTrades is
     * handed this same list each time.
     */
    private List<ContractTrade> tradeList = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    private ContractTradeRecordAdapter adapter;
    private ImageView noResultImage;
    private TextView noResultText;
    /**
     * Index of the last row on screen, refreshed by the scroll listener set in onCreateView.
     */
    private int lastVisiblePosition;
    /**
     * Passed as the first argument of userTrades; changed from outside through setPageNum.
     */
    private int pageNum = 1;
    private int pageSize = 10;
    /**
     * Decides in loadTradeRecords whether new rows replace the list (0) or are appended, and
     * whether an empty page shows the no-more-data toast; this class only ever sets it to 0.
     */
    private int loadOffset = 0; //加载起始位置
    /**
     * Set once an empty or failed page arrives so the no-more-data toast shows at most once;
     * nothing in this class sets it back to false.
     */
    private boolean noMoreData = false;
    private LogicLoadAnimation loadAnimation = new LogicLoadAnimation();

    /**
     * 重置成交记录列表
     */
    private void resetTradeList() {
        // Empties the rows in place and rebinds them; an adapter created here before onCreateView
        // is the one onCreateView later attaches.
        if (tradeList == null) {
            tradeList = new ArrayList<>();
        }

        tradeList.clear();

        if (adapter == null) {
            adapter = new ContractTradeRecordAdapter(SwapLogicGlobal.appContext);
        }
        adapter.setTrades(tradeList);
        adapter.notifyDataSetChanged();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params from the container are not applied to the
        // root view.
        rootView = inflater.inflate(R.layout.fragment_open_order, null);
        // Both listeners are added each time the view is built and removed only in onDestroy, so the two
        // calls must stay paired.
        LogicUserState.getInstance().addListener(this);
        LogicOrder.getInstance().addListener(this);

        noResultImage = rootView.findViewById(R.id.iv_noresult);
        noResultText = rootView.findViewById(R.id.tv_noresult);

        recyclerView = rootView.findViewById(R.id.rv_list);
        layoutManager = new LinearLayoutManager(SwapLogicGlobal.appContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only the last visible position is recorded; the state-change callback above
                // keeps the default behaviour.
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });

        // The adapter and tradeList are fields, so a rebuilt view reattaches the existing adapter
        // with its rows instead of starting empty.
        if (adapter == null) {
            adapter = new ContractTradeRecordAdapter(SwapLogicGlobal.appContext);
            adapter.setTrades(tradeList);
            recyclerView.setAdapter(adapter);
        } else {
            recyclerView.setAdapter(adapter);
        }

        // The overlay stays until loadTradeRecords hides it, either at once when logged out or
        // when the response arrives.
        loadAnimation.show(getActivity(), (ViewGroup) recyclerView.getParent());
        loadTradeRecords();

        return rootView;
    }

    /**
     * 加载成交记录
     */
    private void loadTradeRecords() {
        // Logged out: no request is sent and the current rows are cleared.
        if (!SwapSDK.instance.isLoggedIn()) {
            if (loadAnimation.isShowing()) {
                loadAnimation.hide();
            }
            resetTradeList();
            return;
        }

        // Only pageNum is sent with this request; loadOffset and pageSize are not part of it.
        ReqHelper.instance.userTrades(pageNum, new IResponse<List<ContractTrade>>() {
            @Override
            public void onResponse(String status, String message, List<ContractTrade> data) {
                if (loadAnimation.isShowing()) {
                    loadAnimation.hide();
                }

                // Success needs both status OK and message Success; anything else, including OK
                // with another message, goes to the failure branch.
                if (TextUtils.equals(status, "OK") && TextUtils.equals(message, "Success")) {
                    if (data != null && data.size() > 0) {
                        noResultImage.setVisibility(View.GONE);
                        noResultText.setVisibility(View.GONE);
                        if (tradeList == null) {
                            tradeList = new ArrayList<>();
                        }

                        if (loadOffset == 0) {//清空数据后重新添加
                            tradeList.clear();
                            tradeList.addAll(data);
                        } else {
                            tradeList.addAll(data);
                        }

                        if (adapter == null) {
                            adapter = new ContractTradeRecordAdapter(SwapLogicGlobal.appContext);
                        }

                        // Handing over the same list also binds it to an adapter that was just
                        // created above.
                        adapter.setTrades(tradeList);
                        adapter.notifyDataSetChanged();
                    } else {
                        // An empty page clears any rows shown before. Example: with loadOffset 0
                        // the first empty response sets noMoreData and shows no toast; later empty
                        // responses leave noMoreData as it is.
                        resetTradeList();
                        noResultImage.setVisibility(View.VISIBLE);
                        noResultText.setVisibility(View.VISIBLE);

                        if (!noMoreData) {
                            noMoreData = true;
                            if (loadOffset != 0) {
                                ToastUtil.show(SwapLogicGlobal.appContext, SwapLogicGlobal.appContext.getResources().getString(R.string.str_no_more_data));
                            }
                        }
                    }
                } else {
                    //缺少网络状态
                    if (TextUtils.equals(status, "NONETWORK")) {
                        ToastUtil.show(SwapLogicGlobal.appContext, message);
                    }

                    // At offset 0 a failure also empties the list and shows the no-result views;
                    // with a nonzero offset the rows stay and only the one-time toast appears.
                    if (loadOffset == 0) {
                        noResultImage.setVisibility(View.VISIBLE);
                        noResultText.setVisibility(View.VISIBLE);

                        resetTradeList();
                    } else {
                        if (!noMoreData) {
                            noMoreData = true;
                            ToastUtil.show(SwapLogicGlobal.appContext, SwapLogicGlobal.appContext.getResources().getString(R.string.str_no_more_data));
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogicUserState.getInstance().removeListener(this);
        LogicOrder.getInstance().removeListener(this);
    }

    /**
     * 设置页码
     *
     * @param num
     */
    public void setPageNum(int num) {
        // Before onCreateView the value is only stored and the first load there uses it;
        // afterwards the list reloads from offset 0 at once.
        this.pageNum = num;
        if (rootView == null) {
            return;
        }
        loadOffset = 0;
        loadTradeRecords();
    }

    @Override
    public void onOrderUpdate(Order order) {
        // Each order update or completion sends one new request while logged in; there is no
        // throttling between events.
        loadTradeRecords();
    }

    @Override
    public void onLoginChanged(boolean aLong) {
        // Runs on both login and logout; loadTradeRecords handles the logged-out case by clearing
        // the rows.
        loadTradeRecords();
    }

    @Override
    public void onOrderComplete(Order order) {
        loadTradeRecords();
    }

    @Override
    public void onStateChanged(boolean isContract) {
        // Clears the rows without requesting new ones.
        resetTradeList();
    }

    /**
     * Account and trade changes leave this list untouched.
     */
    @Override
    public void onAccountChanged(ContractAccount contractAccount) {
    }

    @Override
    public void onTradeChanged(boolean isTrade) {
    }
}
