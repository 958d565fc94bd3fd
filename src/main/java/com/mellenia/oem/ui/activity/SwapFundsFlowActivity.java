/*
 * Shows a paged list of contract cash-book records for one coin, filtered by coin and by record
 * type through two popup dropdowns. onCreate takes the coin code from the launching intent,
 * falling back to USDT, then initView wires the views and makes the first request. loadFundsFlow
 * asks SwapAPIHelper for one page using coinCode, typeId, pageSize and pageOffset, and merges the
 * reply into cashBooks, the same list the RecyclerView adapter shows. Scrolling to the last row
 * asks for the next page, while picking a coin or type resets pageOffset to 0 and reloads. A
 * request counter makes sure only the newest reply changes the screen.
 */
package com.mellenia.oem.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mellenia.oem.R;
import com.mellenia.oem.data.ContractCashBook;
import com.mellenia.oem.helper.AssetsHelper;
import com.mellenia.oem.helper.BTAccount;
import com.mellenia.oem.helper.SwapAPIHelper;
import com.mellenia.oem.ui.adapter.SwapFundsFlowAdapter;
import com.mellenia.oem.uilogic.LogicGlobal;
import com.seldenix.common.base.SwipeBaseActivity;
import com.seldenix.common.model.IResponse;
import com.seldenix.common.model.SpotCoin;
import com.seldenix.common.uilogic.LogicLoadAnimation;
import com.seldenix.common.utils.ToastUtil;
import com.seldenix.common.utils.UtilSystem;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps paging state (pageOffset, noMoreData, loading, requestSeq) in fields, so every load path
 * in this screen reads and updates the same counters.
 */
public class SwapFundsFlowActivity extends SwipeBaseActivity
{
    /**
     * Widgets for the coin picker: the label, its rotating arrow, and a popup that is rebuilt each
     * time it opens.
     */
    private TextView contractTypeView;
    private ImageView contractArrowView;
    private PopupWindow contractPopup;
    private View contractDropdownView;
    private SpotCoinDropdownAdapter contractAdapter;
    private ListView contractList;

    private TextView typeView;
    private ImageView typeArrowView;
    private PopupWindow typePopup;
    private View typeDropdownView;
    private PairDropdownAdapter typeAdapter;
    private ListView typeList;

    private RecyclerView recyclerView;
    private SwapFundsFlowAdapter adapter;
    private ImageView backButton;
    private ImageView noResultView;

    /**
     * Coin symbol sent with every page request and shown in contractTypeView; it is never left
     * empty because an empty extra falls back to USDT.
     */
    private String coinCode;
    private List<ContractCashBook> cashBooks = new ArrayList<>();

    /**
     * Selected record type; 0 sends no type filter, and any other value is sent as a one-element
     * type array.
     */
    private int typeId = 0;

    /**
     * Despite the name, onScrolled stores the last visible adapter position here, and the scroll
     * listener compares it with the item count.
     */
    private int firstVisiblePosition;
    private LinearLayoutManager layoutManager;
    private int pageSize = 10;
    /**
     * Number of records already loaded, used as the offset of the next page; it grows by each
     * page's actual size and is reset to 0 when the filter changes.
     */
    private int pageOffset = 0;
    private Animation arrowAnimation;
    /**
     * Set after the first empty successful page; while true, scroll-triggered loads still run but
     * no longer show the spinner.
     */
    private boolean noMoreData = false;
    private LogicLoadAnimation loadAnimation = new LogicLoadAnimation();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_funds_flow);

        try {
            // A missing or empty extra falls back to USDT, and any exception while reading the
            // intent is swallowed, so coinCode keeps whatever value it had.
            coinCode = getIntent().getStringExtra("coin_code");
            if (TextUtils.isEmpty(coinCode)) {
                coinCode = "USDT";
            }
        } catch (Exception e) {
        }

        MobclickAgent.onEvent(LogicGlobal.appContext, "ss_as");

        initView();
    }

    @Override
    protected void onDestroy() {
        BTAccount.getInstance().getUserMe(null);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        try {
            // Only stores the new code; the label and list change when loadFundsFlow next runs,
            // because that method is what writes coinCode into contractTypeView.
            coinCode = newIntent.getStringExtra("coin_code");
            if (TextUtils.isEmpty(coinCode)) {
                coinCode = "USDT";
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void initView() {
        super.initView();
        // One rotation animation is shared by both arrows; each dropdown toggles its fillAfter so
        // the arrow stays rotated while open and springs back on dismiss.
        arrowAnimation = AnimationUtils.loadAnimation(this, R.anim.array_rotate);
        LinearInterpolator lin = new LinearInterpolator();
        arrowAnimation.setInterpolator(lin);

        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        noResultView = findViewById(R.id.iv_noresult);

        contractTypeView = findViewById(R.id.tv_contract_type);
        contractTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                showContractDropdown();
            }
        });
        contractArrowView = findViewById(R.id.iv_sel_contract_type);
        contractArrowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                showContractDropdown();
            }
        });

        typeView = findViewById(R.id.tv_type);
        typeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                showTypeDropdown();
            }
        });
        typeArrowView = findViewById(R.id.iv_sel_type);
        typeArrowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTypeDropdown();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.rv_list);

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Drives infinite scrolling: the next page is requested when scrolling stops with the last
        // row visible.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                super.onScrollStateChanged(view, newState);
                // Example: with 10 rows loaded and row index 9 the last one visible, 9 + 1 == 10,
                // so the next page is requested; if row 8 is the last one visible, nothing
                // happens.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && (firstVisiblePosition + 1) == adapter.getItemCount()) {
                	// A visible spinner means a load is already pending, so a second trigger is
                	// ignored.
                	if(loadAnimation.isShowing()) {
                		return;
                	}
                    if (!noMoreData) {
                        if (!loadAnimation.isShowing()) {
                            loadAnimation.show(SwapFundsFlowActivity.this, (ViewGroup) recyclerView.getParent());
                        }
                    }
                    // The load runs 100 ms later on the view's message queue rather than inside
                    // the scroll callback; loadFundsFlow itself drops it if a paged request is
                    // still in flight.
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadFundsFlow();
                        }
                    }, 100);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                firstVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });

        // Reuses an existing adapter if there is one; either way it is bound to cashBooks, so
        // later changes to that list appear after notifyDataSetChanged.
        if (adapter == null) {
            adapter = new SwapFundsFlowAdapter(this);
            adapter.setItems(cashBooks);
            recyclerView.setAdapter(adapter);
        } else {
            recyclerView.setAdapter(adapter);
        }

        // First request: pageOffset is 0 here, so the reply replaces whatever the list holds.
        loadFundsFlow();
    }

    private void showContractDropdown() {
        // With no spot coins in the global data the picker does not open at all, and the arrow
        // does not rotate.
        final List<SpotCoin> spotCoins = LogicGlobal.globalData.getSpot_coins();
        if (spotCoins == null || spotCoins.size() <= 0) {
            return;
        }

        // Reset the previous popup if showing
        if (contractPopup != null && contractPopup.isShowing()) {
            contractPopup.dismiss();
        }

        // The adapter, inflated view and list are recreated each time the popup opens, so a
        // changed coin list is picked up on the next open.
        contractAdapter = new SpotCoinDropdownAdapter(this, R.layout.item_drop_text, spotCoins);

        LayoutInflater inflate = LayoutInflater.from(this);
        contractDropdownView = inflate.inflate(R.layout.view_dropdown, null);
        contractList = (ListView) contractDropdownView.findViewById(R.id.lv_dropdown);
        contractList.setAdapter(contractAdapter);

        // Dismiss popup after clicked
        contractList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (contractPopup != null) {
                    // Selecting a coin restarts paging from offset 0; the reply then replaces the
                    // list instead of appending to it.
                    coinCode = spotCoins.get(position).getName();
                    pageOffset = 0;
                    if (!noMoreData) {
                        if (!loadAnimation.isShowing()) {
                            loadAnimation.show(SwapFundsFlowActivity.this, (ViewGroup) recyclerView.getParent());
                        }
                    }
                    loadFundsFlow();
                    contractPopup.dismiss();
                }
            }
        });

        // Dynamically adjust the height of the popup
        final int screenMargin = UtilSystem.dip2px(this, 5);
        final float dropdownItemHeight = 40;
        // Height is 5 dp top and bottom margins plus 40 dp per coin, clamped to between one row
        // with margins and ten rows without margins; with dip2px giving 2 px per dp, 3 coins give
        // 10 + 240 + 10 = 260 px, and 25 coins give 2020 px, cut to 800 px.
        int dropdownHeight = screenMargin + spotCoins.size() * UtilSystem.dip2px(this, dropdownItemHeight) + screenMargin;
        int dropdownHeightMin = screenMargin + UtilSystem.dip2px(this, dropdownItemHeight) + screenMargin;
        int dropdownHeightMax = UtilSystem.dip2px(this, dropdownItemHeight) * 10;
        if (dropdownHeight > dropdownHeightMax) {
            dropdownHeight = dropdownHeightMax;
        } else if (dropdownHeight < dropdownHeightMin) {
            dropdownHeight = dropdownHeightMin;
        }

        // Fixed 100 dp wide popup, placed 2 px below the coin label.
        contractPopup = new PopupWindow(contractDropdownView, UtilSystem.dip2px(this, 100), dropdownHeight);
        // Outside touches dismiss the popup only when a background drawable is set, hence the
        // empty BitmapDrawable; focusable lets the back key close it too.
        contractPopup.setOutsideTouchable(true);
        contractPopup.setBackgroundDrawable(new BitmapDrawable());

        // Replaying the rotation with fillAfter off returns the arrow to its resting pose once the
        // popup closes, whether by a pick or an outside touch.
        contractPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                arrowAnimation.setFillAfter(false);
                contractArrowView.startAnimation(arrowAnimation);
            }
        });

        arrowAnimation.setFillAfter(true);
        contractArrowView.startAnimation(arrowAnimation);

        contractPopup.setFocusable(true);
        contractPopup.showAsDropDown(contractTypeView, 0, 2);
    }

    private void showTypeDropdown() {
        // Each option pairs a display label with a type id; the id is what loadFundsFlow sends,
        // and 0 means all types.
        final List<Pair<String, Integer>> types = AssetsHelper.buildOrderTypeOptions(this);

        // Reset the previous popup if showing
        if (typePopup != null && typePopup.isShowing()) {
            typePopup.dismiss();
        }

        typeAdapter = new PairDropdownAdapter(this, R.layout.item_drop_text, types);

        LayoutInflater inflate = LayoutInflater.from(this);
        typeDropdownView = inflate.inflate(R.layout.view_dropdown, null);
        typeList = (ListView) typeDropdownView.findViewById(R.id.lv_dropdown);
        typeList.setAdapter(typeAdapter);

        // Dismiss popup after clicked
        typeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (typePopup != null) {
                    // Stores the option's id, resets paging and reloads, in the same way a coin
                    // pick does.
                    typeId = types.get(position).second;
                    pageOffset = 0;
                    if (!noMoreData) {
                        if (!loadAnimation.isShowing()) {
                            loadAnimation.show(SwapFundsFlowActivity.this, (ViewGroup) recyclerView.getParent());
                        }
                    }
                    loadFundsFlow();
                    typePopup.dismiss();
                }
            }
        });

        // Dynamically adjust the height of the popup
        final int screenMargin = UtilSystem.dip2px(this, 5);
        final float dropdownItemHeight = 40;
        // Same sizing rule as the coin picker: margins plus 40 dp per option, clamped between one
        // and ten rows.
        int dropdownHeight = screenMargin + types.size() * UtilSystem.dip2px(this, dropdownItemHeight) + screenMargin;
        int dropdownHeightMin = screenMargin + UtilSystem.dip2px(this, dropdownItemHeight) + screenMargin;
        int dropdownHeightMax = UtilSystem.dip2px(this, dropdownItemHeight) * 10;
        if (dropdownHeight > dropdownHeightMax) {
            dropdownHeight = dropdownHeightMax;
        } else if (dropdownHeight < dropdownHeightMin) {
            dropdownHeight = dropdownHeightMin;
        }

        typePopup = new PopupWindow(typeDropdownView, UtilSystem.dip2px(this, 160), dropdownHeight);
        typePopup.setOutsideTouchable(true);
        typePopup.setBackgroundDrawable(new BitmapDrawable());

        typePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                arrowAnimation.setFillAfter(false);
                typeArrowView.startAnimation(arrowAnimation);
            }
        });

        arrowAnimation.setFillAfter(true);
        typeArrowView.startAnimation(arrowAnimation);

        typePopup.setFocusable(true);
        // Popup is 160 dp wide and shifted left by (100 dp minus the label's width); for a label
        // 60 dp wide, that is a 40 dp shift to the left.
        typePopup.showAsDropDown(typeView,
                -((UtilSystem.dip2px(this, 100)  - typeView.getWidth())), 2);
    }

    /**
     * True from sending a request until its reply, if still the newest, arrives.
     */
    private boolean loading = false;
    /**
     * Increases once per request sent; each callback compares its own captured number with this
     * one.
     */
    private int requestSeq = 0;

    private void loadFundsFlow() {
        // Only one page request runs at a time: scroll triggers that arrive while one is pending
        // are dropped, not queued. A coin or type change (offset 0) is sent at once, and the reply
        // to the earlier request is then dropped.
        if (loading && pageOffset != 0) {
            return;
        }

        // Labels are refreshed from the current state on every load, which is how picks and
        // onNewIntent become visible.
        contractTypeView.setText(coinCode);
        typeView.setText(AssetsHelper.getOrderTypeLabel(this, typeId));

        int[] cashFlowTypes = null;
        if (typeId != 0) {
            cashFlowTypes = new int[] { typeId };
        }
        loading = true;
        // A stale reply returns before touching loading, so the flag stays set until the newest
        // request answers.
        final int seq = ++requestSeq;
        SwapAPIHelper.INSTANCE.cashBooks(0, cashFlowTypes, coinCode, pageSize, pageOffset, new IResponse<List<ContractCashBook>>() {
            @Override
            public void onResponse(String resultCode, String message, List<ContractCashBook> cashBookList) {
                if (seq != requestSeq) {
                    return;
                }
                loading = false;
                if (loadAnimation.isShowing()) {
                    loadAnimation.hide();
                }
                // A reply counts as success only when the code is OK and the message is Success;
                // anything else is shown to the user as a toast.
                if (TextUtils.equals(resultCode, "OK") && TextUtils.equals(message, "Success")) {
                    if (cashBookList != null && cashBookList.size() > 0) {
                        if (cashBooks == null) {
                            cashBooks = new ArrayList<>();
                        }
                        // Offset 0 replaces the list and any other offset appends, so a filter
                        // change never mixes old and new records.
                        if (pageOffset == 0) {
                            cashBooks.clear();
                            cashBooks.addAll(cashBookList);
                        } else {
                            cashBooks.addAll(cashBookList);
                        }
                        if (adapter == null) {
                            adapter = new SwapFundsFlowAdapter(SwapFundsFlowActivity.this);
                            adapter.setItems(cashBooks);
                        }
                        adapter.setItems(cashBooks);
                        adapter.notifyDataSetChanged();

                        // Example: with pageSize 10, a full first page moves the offset to 10, and
                        // a following page of 4 moves it to 14.
                        pageOffset += cashBookList.size();
                    } else {
                        // An empty first page clears old rows; an empty later page keeps them and
                        // only marks the end of the data.
                        if (pageOffset == 0) {
                            clearFundsList();
                        }
                        noResultView.setVisibility((cashBooks.size() > 0) ? View.GONE : View.VISIBLE);
                        // The no-more-data toast appears only once, because the flag is never
                        // reset in this class.
                        if (!noMoreData) {
                            noMoreData = true;
                            ToastUtil.showToast(SwapFundsFlowActivity.this, getString(R.string.str_no_more_data));
                        }
                    }
                    // Final visibility of the empty-state image depends only on whether the list
                    // now holds any rows, and overrides the value set just above.
                    if (cashBooks != null && cashBooks.size() > 0) {
                        noResultView.setVisibility(View.GONE);
                    } else {
                        noResultView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // On a failed later page the rows already loaded stay visible; only a failed
                    // first page empties the list.
                    ToastUtil.showToast(SwapFundsFlowActivity.this, message);
                    if (pageOffset == 0) {
                        noResultView.setVisibility(View.VISIBLE);
                        clearFundsList();
                    }
                }
            }
        });
    }

    /**
     * Empties the shared list in place and rebinds it, creating an adapter if none exists yet, so
     * the RecyclerView shows no rows.
     */
    private void clearFundsList() {
        cashBooks.clear();
        if (adapter == null) {
            adapter = new SwapFundsFlowAdapter(SwapFundsFlowActivity.this);
        }
        adapter.setItems(cashBooks);
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows each spot coin's name in a dropdown row; the layout passed in must contain a TextView
     * with id tv_text.
     */
    class SpotCoinDropdownAdapter extends ArrayAdapter<SpotCoin> {
        private Context context;
        private int layoutResId;
        private List<SpotCoin> items;

        public SpotCoinDropdownAdapter(Context context, int layoutResId, List<SpotCoin> items) {
            super(context, layoutResId, items);
            this.context = context;
            this.layoutResId = layoutResId;
            this.items = items;
        }

        /**
         * Caches the row's TextView in the view's tag, so recycled rows skip findViewById.
         */
        class ViewHolder {
            TextView textView;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            ViewHolder holder;

            // A null convertView means there is no recycled row, so one is inflated and its holder
            // attached; otherwise the holder comes back from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(layoutResId, parent, false);
                holder.textView = (TextView) convertView.findViewById(R.id.tv_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            SpotCoin item = getItem(position);
            holder.textView.setText(item.getName());

            return convertView;
        }
    }

    /**
     * Same row recycling as the coin adapter, but shows the pair's label and leaves the id for the
     * click handler.
     */
    class PairDropdownAdapter extends ArrayAdapter<Pair<String, Integer>> {
        private Context context;
        private int layoutResId;
        private List<Pair<String, Integer>> items;

        public PairDropdownAdapter(Context context, int layoutResId, List<Pair<String, Integer>> items) {
            super(context, layoutResId, items);
            this.context = context;
            this.layoutResId = layoutResId;
            this.items = items;
        }

        class ViewHolder {
            TextView textView;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(layoutResId, parent, false);
                holder.textView = (TextView) convertView.findViewById(R.id.tv_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Pair<String, Integer> item = getItem(position);
            // Only the label is displayed; the integer half is read by showTypeDropdown when the
            // row is tapped.
            holder.textView.setText(item.first);

            return convertView;
        }
    }
}
