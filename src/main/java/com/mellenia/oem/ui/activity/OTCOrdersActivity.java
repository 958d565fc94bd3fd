/*
 * Shows a list of OTC orders with a coin selector above it. Orders are fetched through BTAccount's
 * getOTCOrders, copied into one shared list and pushed to an OTCOrderAdapter on a vertical
 * RecyclerView. Loads start from initViews, onResume, a dropdown pick and an order click, and the
 * isRequesting flag lets only one request run at a time. The dropdown is a PopupWindow holding a
 * ListView of the coins from LogicGlobal; a pick stores the coin code, shows a loading overlay and
 * reloads.
 */
package com.mellenia.oem.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.mellenia.oem.data.OTCOrder;
import com.mellenia.oem.data.UserAccount;
import com.mellenia.oem.helper.BTAccount;
import com.mellenia.oem.ui.adapter.OTCOrderAdapter;
import com.mellenia.oem.uilogic.LogicGlobal;
import com.seldenix.common.base.SwipeBaseActivity;
import com.seldenix.common.model.IResponse;
import com.seldenix.common.model.OTCCoin;
import com.seldenix.common.uilogic.LogicLoadAnimation;
import com.seldenix.common.utils.ToastUtil;
import com.seldenix.common.utils.UtilSystem;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 法币订单列表
 */
public class OTCOrdersActivity extends SwipeBaseActivity implements OTCOrderAdapter.OnOTCOrderClickedListener {
    private ImageView backButton;
    private TextView ordersTitleText;
    private LinearLayoutManager layoutManager;
    private OTCOrderAdapter orderAdapter;
    /**
     * Backing list shared with the adapter: loadOrders and clearOrders clear and refill this same
     * instance and pass it to updateOrders, so the adapter and the activity always see the same
     * contents.
     */
    private List<OTCOrder> orders = new ArrayList();
    private boolean isLoading = false;
    private LogicLoadAnimation loadAnimation = new LogicLoadAnimation();
    /**
     * Set from the launching intent, with USDT when the extra is empty, or from a dropdown pick.
     * loadOrders writes it to the selector label before it sends its request.
     */
    private String coinCode;
    private TextView contractTypeText;
    private ImageView contractTypeArrow;
    private Animation arrowAnimation;
    private PopupWindow coinPopup;
    private View dropdownView;
    private ListView coinListView;
    private RecyclerView recyclerView;
    /**
     * True from the moment a request is sent until its callback runs. While it is set loadOrders
     * returns at once, so a second call during a load is dropped rather than queued.
     */
    private boolean isRequesting = false;
    private ImageView noResultImage;
    private CoinAdapter coinAdapter;
    private int lastVisiblePosition;

    /**
     * Rebuilds the adapter, list view and popup on every open, so a coin list that changed in
     * LogicGlobal shows up the next time the selector is tapped.
     */
    private void showCoinDropdown() {
        final List<OTCCoin> coins = LogicGlobal.getOtcCoins();
        // Closes a popup that is still open before a new one replaces the field, so two windows
        // are never shown at once.
        if (coinPopup != null && coinPopup.isShowing()) {
            coinPopup.dismiss();
        }
        coinAdapter = new CoinAdapter(this, R.layout.item_drop_text, coins);
        dropdownView = LayoutInflater.from(this).inflate(R.layout.view_dropdown, null);
        coinListView = dropdownView.findViewById(R.id.lv_dropdown);
        coinListView.setAdapter(coinAdapter);
        coinListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (coins == null || coinPopup == null) {
                    return;
                }
                coinCode = coins.get(position).getCoin_code();
                if (!isLoading && !loadAnimation.isShowing()) {
                    loadAnimation.show(OTCOrdersActivity.this, (ViewGroup) recyclerView.getParent());
                }
                loadOrders();
                coinPopup.dismiss();
            }
        });
        // The height fits every row plus top and bottom padding, clamped to between one row and
        // ten rows. At density 3 the padding is 15px and a row is 120px, so 3 coins give 3*120+30
        // = 390px, 12 coins give 1470px and are cut to 1200px, and an empty list rises to the
        // 150px minimum.
        int padding = UtilSystem.dip2px(this, 5.0F);
        int itemHeight = UtilSystem.dip2px(this, 40.0F);
        int desiredHeight = coins.size() * itemHeight + 2 * padding;
        int minWindowHeight = itemHeight + 2 * padding;
        int maxWindowHeight = 10 * itemHeight;
        if (desiredHeight > maxWindowHeight) {
            desiredHeight = maxWindowHeight;
        } else if (desiredHeight < minWindowHeight) {
            desiredHeight = minWindowHeight;
        }
    
        // The popup is twice as wide as the coin label and opens 2px below it.
        coinPopup = new PopupWindow(dropdownView, contractTypeText.getWidth() * 2, desiredHeight);
        coinPopup.setOutsideTouchable(true);
        // A background drawable is set so that, together with outside-touchable, a touch outside
        // the popup dismisses it.
        coinPopup.setBackgroundDrawable(new BitmapDrawable());
        coinPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // With fill-after off, the arrow returns to its laid-out state when this replay
                // ends.
                arrowAnimation.setFillAfter(false);
                contractTypeArrow.startAnimation(arrowAnimation);
            }
        });
        // Fill-after keeps the arrow in the animation's end state for as long as the popup stays
        // open.
        arrowAnimation.setFillAfter(true);
        contractTypeArrow.startAnimation(arrowAnimation);
        coinPopup.setFocusable(true);
        coinPopup.showAsDropDown(contractTypeText, 0, 2);
    }

    /**
     * Sends one request, then handles three outcomes in its callback. Success with rows replaces
     * the list, success with no rows clears it, and failure shows the server's info text and
     * clears it. The no-result image is shown exactly when the list ends up empty.
     */
    private void loadOrders() {
        if (isRequesting) {
            return;
        }
        contractTypeText.setText(coinCode);
        isRequesting = true;
        BTAccount.getInstance().getOTCOrders(100, 0, new IResponse<List<OTCOrder>>() {
            @Override
            public void onResponse(String code, String info, List<OTCOrder> result) {
                // Cleared before any branch runs, so a failed or empty response still allows the
                // next load.
                isRequesting = false;
                if (loadAnimation.isShowing()) {
                    loadAnimation.hide();
                }
                // A response counts as a success only when the code is "OK" and the info is
                // "Success"; anything else goes to the error branch.
                if (TextUtils.equals(code, "OK") && TextUtils.equals(info, "Success")) {
                    if (result != null && result.size() > 0) {
                        if (orders == null) {
                            orders = new ArrayList();
                        }
                        // Cleared and refilled in place rather than replaced, because the adapter
                        // holds this same list.
                        orders.clear();
                        orders.addAll(result);
                        if (orderAdapter == null) {
                            orderAdapter = new OTCOrderAdapter(OTCOrdersActivity.this, OTCOrdersActivity.this);
                            orderAdapter.updateOrders(orders);
                        }
                        orderAdapter.updateOrders(orders);
                        orderAdapter.notifyDataSetChanged();
                    } else {
                        // An empty or null result on success clears the rows that are showing
                        // rather than leaving stale ones.
                        clearOrders();
                        noResultImage.setVisibility(orders.size() > 0 ? View.GONE : View.VISIBLE);
                    }
                    if (null != orders && orders.size() > 0) {
                        noResultImage.setVisibility(View.GONE);
                    } else {
                        noResultImage.setVisibility(View.VISIBLE);
                    }
                } else {
                    // The info string from the response is shown as the toast text.
                    ToastUtil.showToast(OTCOrdersActivity.this, info);
                    noResultImage.setVisibility(View.VISIBLE);
                    clearOrders();
                }
            }
        });
    }

    /**
     * Empties the shared list and refreshes the adapter, creating the adapter first if it does not
     * exist yet.
     */
    private void clearOrders() {
        orders.clear();
        if (orderAdapter == null) {
            orderAdapter = new OTCOrderAdapter(this, this);
        }
        orderAdapter.updateOrders(orders);
        orderAdapter.notifyDataSetChanged();
    }

    @Override
    public void onOrderClicked(OTCOrder order) {
        // Any order click triggers a full reload of the list.
        loadOrders();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otc_orders);
        try {
            coinCode = getIntent().getStringExtra("coin_code");
            if (TextUtils.isEmpty(coinCode)) {
                coinCode = "USDT";
            }
        } catch (Exception e) {
        }
        MobclickAgent.onEvent(LogicGlobal.appContext, "ss_as");

        initViews();
    }

    @Override
    protected void onDestroy() {
        // Asks for the current user again as the screen closes; the callback ignores the response.
        BTAccount.getInstance().getUserMe(new IResponse<UserAccount>() {
            @Override
            public void onResponse(String code, String info, UserAccount result) {
            }
        });
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            // Only the stored code changes here. After onNewIntent the activity is resumed, and
            // onResume's loadOrders writes the new code to the label.
            coinCode = intent.getStringExtra("coin_code");
            if (TextUtils.isEmpty(coinCode)) {
                coinCode = "USDT";
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadOrders();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void initViews() {
        super.initViews();
        arrowAnimation = AnimationUtils.loadAnimation(this, R.anim.array_rotate);
        arrowAnimation.setInterpolator(new LinearInterpolator());
        backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        noResultImage = findViewById(R.id.iv_noresult);

        contractTypeText = findViewById(R.id.tv_contract_type);
        contractTypeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCoinDropdown();
            }
        });

        contractTypeArrow = findViewById(R.id.iv_sel_contract_type);
        contractTypeArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCoinDropdown();
            }
        });

        recyclerView = findViewById(R.id.rv_list);
        layoutManager = new LinearLayoutManager(this);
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
                // Records the index of the last visible row on every scroll.
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });

        // The adapter is attached before the first load, so a response can fill the list straight
        // away.
        if (orderAdapter == null) {
            orderAdapter = new OTCOrderAdapter(this, this);
            orderAdapter.updateOrders(orders);
            recyclerView.setAdapter(orderAdapter);
        } else {
            recyclerView.setAdapter(orderAdapter);
        }

        // Starts the first load during onCreate. onResume calls loadOrders again, but that call
        // returns early while this request is still running.
        loadOrders();
    }

    class CoinAdapter extends ArrayAdapter<OTCCoin> {
        private Context context;
        private int layoutResId;
        private List<OTCCoin> coins;

        public CoinAdapter(Context context, int layoutResId, List<OTCCoin> objects) {
            super(context, layoutResId, objects);
            this.context = context;
            this.layoutResId = layoutResId;
            this.coins = objects;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            // Standard view-holder reuse: a new row is inflated and tagged with its holder only
            // when convertView is null, and a reused row gets its holder back from the tag. Each
            // row shows only the coin's code.
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(layoutResId, parent, false);
                viewHolder.label = convertView.findViewById(R.id.tv_text);
                convertView.setTag(viewHolder);
            }

            viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.label.setText(getItem(position).getCoin_code());

            return convertView;
        }

        class ViewHolder {
            TextView label;
        }
    }
}
