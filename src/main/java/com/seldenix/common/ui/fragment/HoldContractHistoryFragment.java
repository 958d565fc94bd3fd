/*
 * Lists the user's historical contract positions a page at a time, appending the next page when
 * the user scrolls to the end of the list. loadPositions asks for pageSize rows from loadOffset
 * and advances the offset by the rows received. The loading flag and requestSeq allow one request
 * at a time and drop a response that belongs to a page number replaced by setPageNum. The overlay
 * shown during a load also stops the scroll listener from starting another. Login changes reload
 * or clear the list, and onStateChanged only clears it.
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
import com.seldenix.common.base.BaseFragment;
import com.seldenix.common.helper.ReqHelper;
import com.seldenix.common.model.ContractAccount;
import com.seldenix.common.model.ContractPosition;
import com.seldenix.common.model.IResponse;
import com.seldenix.common.ui.adapter.HoldContractHistoryAdapter;
import com.seldenix.common.uilogic.LogicLoadAnimation;
import com.seldenix.common.uilogic.LogicUserState;
import com.seldenix.common.uilogic.SwapLogicGlobal;
import com.seldenix.common.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 持仓历史合约
 *
 */
@SuppressLint("ValidFragment")
public class HoldContractHistoryFragment extends BaseFragment implements LogicUserState.IUserStateListener {

    private View rootView;
    private RecyclerView recyclerView;
    private List<ContractPosition> positionList = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    private HoldContractHistoryAdapter adapter;
    private ImageView noResultImage;
    private TextView noResultText;
    /**
     * Compared with the adapter's item count to detect that the last row is on screen.
     */
    private int lastVisiblePosition;
    private int pageSize = 10;
    /**
     * Advanced by the size of each non-empty page; at 0 the next response replaces the list
     * instead of appending to it.
     */
    private int loadOffset = 0; //加载起始位置
    /**
     * Set when an empty or failed later page arrives, so the no-more-data toast shows once;
     * setPageNum clears it.
     */
    private boolean noMoreData = false;
    private LogicLoadAnimation loadAnimation = new LogicLoadAnimation();
    /**
     * True from sending a request until its matching response arrives, or until setPageNum clears
     * it.
     */
    private boolean loading = false;
    private int pageNum = 1;
    /**
     * Bumped by setPageNum; each request remembers the value it was sent with.
     */
    private int requestSeq = 0;

    /**
     * 重置持仓列表
     */
    private void resetPositionList() {
        // Empties the rows in place and rebinds; it does not touch loadOffset, noMoreData or the
        // no-result views.
        if (positionList == null) {
            positionList = new ArrayList<>();
        }

        positionList.clear();

        if (adapter == null) {
            adapter = new HoldContractHistoryAdapter(SwapLogicGlobal.appContext);
        }
        adapter.setPositions(positionList);
        adapter.notifyDataSetChanged();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_open_order, null);
        // Added each time the view is built and removed only in onDestroy; the two calls must stay
        // paired.
        LogicUserState.getInstance().addListener(this);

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
                // The overlay doubles as a busy flag: while it shows, reaching the end starts no
                // load. Once noMoreData is set the overlay is skipped, but the delayed request is
                // still sent after 100 ms.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && (lastVisiblePosition + 1 == adapter.getItemCount())) {
                    if (loadAnimation.isShowing()) {
                        return;
                    }

                    if (!noMoreData && !loadAnimation.isShowing()) {
                        loadAnimation.show(getActivity(), (ViewGroup) recyclerView.getParent());
                    }
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadPositions();
                        }
                    }, 100);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });

        // Reuses an existing adapter so a rebuilt view keeps the rows already loaded.
        if (adapter == null) {
            adapter = new HoldContractHistoryAdapter(SwapLogicGlobal.appContext);
            adapter.setPositions(positionList);
            recyclerView.setAdapter(adapter);
        } else {
            recyclerView.setAdapter(adapter);
        }

        // This overlay also keeps the scroll listener from starting a second load until the first
        // response hides it.
        loadAnimation.show(getActivity(), (ViewGroup) recyclerView.getParent());
        loadPositions();

        return rootView;
    }

    /**
     * 加载历史持仓列表
     */
    private void loadPositions() {
        // Only one request at a time; loading is cleared when the response arrives or the page
        // type changes.
        if (loading) return;
        loading = true;
        // The sequence captured here is compared on return; setPageNum bumps requestSeq so a late
        // response for the old page is ignored.
        final int seq = requestSeq;

        // Asks for pageSize rows starting at loadOffset. Example: after pages of 10 and 3 rows,
        // loadOffset is 13 and this request starts there.
        ReqHelper.instance.userPositions(pageNum, 4, loadOffset, pageSize, new IResponse<List<ContractPosition>>() {
            @Override
            public void onResponse(String status, String message, List<ContractPosition> data) {
                // A stale response returns before clearing loading, because a newer request is in
                // flight and owns that flag.
                if (seq != requestSeq) {
                    return;
                }
                loading = false;
                if (loadAnimation.isShowing()) {
                    loadAnimation.hide();
                }

                if (TextUtils.equals(status, "OK") && TextUtils.equals(message, "Success")) {
                    if (data != null && data.size() > 0) {
                        noResultImage.setVisibility(View.GONE);
                        noResultText.setVisibility(View.GONE);
                        if (positionList == null) {
                            positionList = new ArrayList<>();
                        }

                        if (loadOffset == 0) {//清空数据后重新添加
                            positionList.clear();
                            positionList.addAll(data);
                        } else {
                            positionList.addAll(data);
                        }

                        if (adapter == null) {
                            adapter = new HoldContractHistoryAdapter(SwapLogicGlobal.appContext);
                        }

                        adapter.setPositions(positionList);
                        adapter.notifyDataSetChanged();
                        // Example: loadOffset 0 with 10 rows returned becomes 10, so the next
                        // request starts at row 10.
                        loadOffset = loadOffset + data.size();
                    } else {
                        // An empty page past the first keeps loaded rows; the no-result views show
                        // only when nothing is loaded.
                        if (loadOffset == 0) {
                            resetPositionList();
                        }
                        noResultImage.setVisibility(positionList.size() > 0 ? View.GONE : View.VISIBLE);
                        noResultText.setVisibility(positionList.size() > 0 ? View.GONE : View.VISIBLE);
                        // The toast is skipped for an empty first page and shown at most once
                        // until setPageNum clears noMoreData.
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

                    // A failure keeps the current rows even at offset 0; past the first page it is
                    // treated as the end of the data.
                    if (loadOffset != 0 && !noMoreData) {
                        noMoreData = true;
                        ToastUtil.show(SwapLogicGlobal.appContext, SwapLogicGlobal.appContext.getResources().getString(R.string.str_no_more_data));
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
    }

    @Override
    public void onLoginChanged(boolean b) {
        // Logged out: no request is sent and the current rows are cleared. Otherwise it reloads
        // from the current offset without resetting the list first.
        if (!b) {
            loadOffset = 0;
            resetPositionList();
            return;
        }
        loadPositions();
    }

    @Override
    public void onStateChanged(boolean isContract) {
        // Clears the rows but leaves loadOffset and noMoreData unchanged.
        resetPositionList();
    }

    /**
     * 设置页码
     *
     * @param num
     */
    public void setPageNum(int num) {
        this.pageNum = num;
        // Before the view exists only the value is stored, and the first load in onCreateView uses
        // it.
        if (rootView == null) {
            return;
        }
        // Resets paging and detaches any request in flight, so the new page number loads at once
        // from offset 0.
        noMoreData = false;
        loadOffset = 0;
        requestSeq++;
        loading = false;
        loadPositions();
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
