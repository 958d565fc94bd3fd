/*
 * Shows a paged list of account settlement records in a RecyclerView, filtered by coin and by
 * action type. onCreate reads the starting coin code and record type from the intent, then
 * initViews builds the list and requests the first page through loadRecords. Scrolling to the last
 * row requests the next page, and picking a filter in either dropdown dialog resets paging to
 * offset 0 before reloading. loadRecords shares pageOffset, noMoreData, the records list and the
 * loading overlay with these callers. A request counter makes sure only the newest response
 * changes the list.
 */
package com.mellenia.oem.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mellenia.oem.R;
import com.mellenia.oem.dialog.ActionDropDialog;
import com.mellenia.oem.dialog.CoinDropDialog;
import com.mellenia.oem.helper.AssetsHelper;
import com.mellenia.oem.helper.BTAccount;
import com.mellenia.oem.ui.adapter.SpotFundsFlowAdapter;
import com.mellenia.oem.uilogic.LogicGlobal;
import com.seldenix.common.base.SwipeBaseActivity;
import com.seldenix.common.model.IResponse;
import com.seldenix.common.model.Record;
import com.seldenix.common.model.SpotCoin;
import com.seldenix.common.uilogic.LogicLoadAnimation;
import com.seldenix.common.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DwRecordActivity extends SwipeBaseActivity implements View.OnClickListener{
    private TextView titleView;
    private ImageView backButton;

    private TextView coinTypeView;
    private ImageView coinTypeArrow;

    private TextView actionTypeView;
    private ImageView actionTypeArrow;

    private ImageView emptyView;
    private RecyclerView rvRecordList;
    private LinearLayoutManager layoutManager;
    /**
     * Adapter position of the last visible row, refreshed on every scroll. The idle check compares
     * it with the item count to detect that the end of the list is showing.
     */
    private int lastVisiblePosition;
    private SpotFundsFlowAdapter adapter;
    private List<Record> records = new ArrayList<>();
    /**
     * pageOffset counts the rows received for the current filters and is sent as the next
     * request's offset. After a first page of 10 and a second page of 4 it is 14. Picking a filter
     * sets it back to 0, so the next response replaces the list instead of appending to it.
     */
    private int pageSize = 10;
    private int pageOffset = 0;

    /**
     * 0 means no action filter: loadRecords then sends an empty action code. Any other value is
     * mapped through AssetsHelper.getTypeKeyByIndex.
     */
    private int actionType;
    private String coinCode;
    private String title;
    /**
     * Read from the "type" extra (default 0) and passed to the adapter with every setRecords call.
     */
    private int recordType;

    private Animation rotateAnimation;
    /**
     * Set when an empty page arrives, so the "no more data" toast appears only once per filter and
     * the loading overlay is not shown again for later scrolls. Picking a filter clears it.
     */
    private boolean noMoreData = false;
    private LogicLoadAnimation loadAnimation = new LogicLoadAnimation();
    // Incremented per request; only the response to the latest request is applied.
    private int recordRequestSeq;

    @Override
    public void initViews() {
        super.initViews();

        // One animation object is shared by both dropdown arrows. Each show and dismiss sets
        // fillAfter again before starting it.
        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.array_rotate);
        rotateAnimation.setInterpolator(new LinearInterpolator());

        titleView = findViewById(R.id.tv_title);
        titleView.setText(getResources().getString(R.string.str_deposit_withdraw_title));

        backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        coinTypeView = findViewById(R.id.tv_coin_type);
        coinTypeView.setOnClickListener(this);

        coinTypeArrow = findViewById(R.id.iv_sel_coin_type);
        coinTypeArrow.setOnClickListener(this);

        actionTypeView =  findViewById(R.id.tv_action_type);
        actionTypeView.setOnClickListener(this);
        actionTypeArrow =  findViewById(R.id.iv_action_type);
        actionTypeArrow.setOnClickListener(this);

        emptyView = findViewById(R.id.iv_noresult);

        rvRecordList = findViewById(R.id.rv_list);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvRecordList.setLayoutManager(layoutManager);
        rvRecordList.setItemAnimator(new DefaultItemAnimator());
        // Paging trigger: when scrolling stops with the last row visible, the next page is
        // requested. For example, position 9 of 10 rows gives lastVisiblePosition + 1 == 10.
        rvRecordList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                        lastVisiblePosition + 1 == adapter.getItemCount()) {
                    // A visible overlay means a request is still in flight, so no second one is
                    // started.
                    if (loadAnimation.isShowing()) {
                        return;
                    }
                    // Once the end has been reached the request still goes out, but without
                    // showing the overlay.
                    if (!noMoreData && !loadAnimation.isShowing()) {
                        loadAnimation.show(DwRecordActivity.this,
                                (ViewGroup) rvRecordList.getParent());
                    }
                    // loadRecords runs 100 ms later from the list's message queue rather than
                    // inside the scroll callback.
                    rvRecordList.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadRecords();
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

        // The adapter is given the records list here. Later loads refill that same list and call
        // setRecords again.
        if (adapter == null) {
            adapter = new SpotFundsFlowAdapter(this);
            adapter.setRecords(records, recordType);
            rvRecordList.setAdapter(adapter);
        } else {
            rvRecordList.setAdapter(adapter);
        }

        // Requests the first page for the intent's coin code, with pageOffset 0 and no action
        // filter.
        loadRecords();
    }

    private void showActionDialog() {
        // fillAfter true leaves the arrow in the animation's end pose while the dropdown is open.
        // The dismiss callback sets it false and replays the animation, so afterwards the arrow
        // goes back to its resting pose.
        rotateAnimation.setFillAfter(true);
        actionTypeArrow.startAnimation(rotateAnimation);

        List<Pair<String, Integer>> actions = AssetsHelper.buildTransferTypeOptions(DwRecordActivity.this);
        ActionDropDialog.INSTANCE.show(
                DwRecordActivity.this,
                actionTypeView,
                actions,
                new ActionDropDialog.ClickItemCallback() {
                    @Override
                    public void onItemSelected(int action) {
                        // Resetting pageOffset and noMoreData makes the next response replace the
                        // list, and lets the end-of-data toast appear again for the new filter.
                        pageOffset = 0;
                        actionType = action;
                        noMoreData = false;
                        if (!noMoreData && !loadAnimation.isShowing()) {
                            loadAnimation.show(DwRecordActivity.this,
                                    (ViewGroup) rvRecordList.getParent());
                        }
                        // The label is set from the chosen index right away, before the response
                        // arrives.
                        actionTypeView.setText(AssetsHelper.getBillTypeLabel(DwRecordActivity.this, action));
                        loadRecords();
                    }
                },
                new ActionDropDialog.ClickOnDismissCallback() {
                    @Override
                    public void onDismiss() {
                        rotateAnimation.setFillAfter(false);
                        actionTypeArrow.startAnimation(rotateAnimation);
                    }
                }
        );
    }

    private void showCoinDialog() {
        rotateAnimation.setFillAfter(true);
        coinTypeArrow.startAnimation(rotateAnimation);
        List<SpotCoin> coins = LogicGlobal.globalData.getSpot_coins();
        CoinDropDialog.INSTANCE.show(
                DwRecordActivity.this,
                coinTypeView,
                coins,
                new CoinDropDialog.ClickItemCallback() {
                    @Override
                    public void onItemSelected(@NotNull SpotCoin coin) {
                        pageOffset = 0;
                        // Only coinCode is stored here. loadRecords copies it into coinTypeView
                        // when it runs.
                        coinCode = coin.getName();
                        noMoreData = false;
                        if (!noMoreData && !loadAnimation.isShowing()) {
                            loadAnimation.show(DwRecordActivity.this,
                                    (ViewGroup) rvRecordList.getParent());
                        }
                        loadRecords();
                    }
                },
                new CoinDropDialog.ClickOnDismissCallback() {
                    @Override
                    public void onDismiss() {
                        rotateAnimation.setFillAfter(false);
                        coinTypeArrow.startAnimation(rotateAnimation);
                    }
                }
        );
    }

    /**
     * Requests one page of pageSize rows at pageOffset for the current coin and action filters. It
     * then merges the page into records, or marks the end of the data, or shows the empty image.
     */
    private void loadRecords() {
        // The coin label is refreshed from coinCode on every load. This is how a coin picked in
        // the dialog, or one from the intent, reaches the view.
        coinTypeView.setText(coinCode);
        String actionCode = "";
        if (actionType != 0){
            actionCode = AssetsHelper.getTypeKeyByIndex(actionType);
        }
        // The callback keeps this id. If another loadRecords runs in the meantime,
        // recordRequestSeq moves on (for example 2 against 1) and this older response is dropped,
        // including its overlay dismissal.
        final int requestId = ++recordRequestSeq;
        BTAccount.getInstance().getSettles(actionCode, coinCode, pageOffset, pageSize, new IResponse<List<Record>>() {
            @Override
            public void onResponse(String code, String msg, List<Record> res) {
                if (requestId != recordRequestSeq) {
                    return;
                }
                // The overlay is closed for any current response, whether it succeeded or failed.
                if(loadAnimation.isShowing()) {
                    loadAnimation.dismiss();
                }
                // Success needs both code "OK" and msg "Success". Any other pair only toasts msg
                // and leaves the list and pageOffset unchanged.
                if(TextUtils.equals(code, "OK") && TextUtils.equals(msg, "Success")) {
                    if (res != null && res.size() > 0) {
                        if (records == null) {
                            records = new ArrayList<>();
                        }

                        // Offset 0 means a first page or a new filter, so the earlier rows are
                        // discarded rather than appended to.
                        if (pageOffset == 0) {
                            records.clear();
                            records.addAll(res);
                        } else {
                            records.addAll(res);
                        }

                        if (adapter == null) {
                            adapter = new SpotFundsFlowAdapter(DwRecordActivity.this);
                            adapter.setRecords(records, recordType);
                        }
                        adapter.setRecords(records, recordType);
                        adapter.notifyDataSetChanged();
                        // The offset advances by the rows actually received, not by pageSize.
                        pageOffset += res.size();
                    } else if(!noMoreData) {
                        noMoreData = true;
                        ToastUtil.showToast(DwRecordActivity.this, getString(R.string.str_no_more_data));
                    }

                    // A null result or an empty first page clears the list and shows the empty
                    // image. An empty later page keeps the rows already shown.
                    if (res == null || (res.isEmpty() && pageOffset == 0)) {
                        // For an empty first page this undoes the flag set just above. So the
                        // toast appears on every empty first page, and a later scroll shows the
                        // overlay again.
                        noMoreData = false;
                        showEmptyState();
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                } else {
                    ToastUtil.showToast(DwRecordActivity.this, msg);
                }
            }
        });
    }

    /**
     * Empties the shared records list and passes it to the adapter again, so no rows stay on
     * screen behind the empty image.
     */
    private void showEmptyState() {
        records.clear();
        if (adapter == null) {
            adapter = new SpotFundsFlowAdapter(this);
        }
        adapter.setRecords(records, recordType);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        if (view == coinTypeView || view == coinTypeArrow) {
            showCoinDialog();
        } else if (view == actionTypeView || view == actionTypeArrow) {
            showActionDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dwrecord);
        try {
            title = this.getIntent().getStringExtra("title");
            coinCode = this.getIntent().getStringExtra("coin_code");
            recordType = this.getIntent().getIntExtra("type", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reports an analytics event each time the screen is created.
        MobclickAgent.onEvent(LogicGlobal.appContext, "ss_as");
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Issues a getUserMe request with a null callback before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        BTAccount.getInstance().getUserMe(null);
        super.onDestroy();
    }

    /**
     * Only updates the fields. Nothing is reloaded here, so a new coin code takes effect on the
     * next loadRecords call.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            title = intent.getStringExtra("title");
            coinCode = intent.getStringExtra("coin_code");
            recordType = intent.getIntExtra("type", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
