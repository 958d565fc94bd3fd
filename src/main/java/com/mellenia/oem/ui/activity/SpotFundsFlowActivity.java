/*
 * Shows a paged list of spot-account fund records for one coin, filtered by record type. onCreate
 * reads the coin from the launching intent, and initViews wires the coin and type dropdown popups
 * and the RecyclerView, then starts the first load. Choosing a coin or type resets offset and
 * noMoreData and reloads; letting the list come to rest on its last item fetches the next page at
 * the current offset. loadRecords turns typeIndex into a request type string and label, tags each
 * request with a growing sequence number so only the newest response is applied, then replaces or
 * extends records, advances offset and toggles the empty image.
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
import com.seldenix.common.utils.UtilSystem;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SpotFundsFlowActivity extends SwipeBaseActivity {
    private PopupWindow spotPopup;
    private ImageView backButton;
    private ImageView spotTypeArrow;
    private TextView spotTypeText;
    private Animation arrowAnimation;
    private ListView spotListView;
    private View spotDropdownView;
    private CoinDropdownAdapter spotAdapter;
    private String coinCode;
    private PopupWindow typePopup;
    private View typeDropdownView;
    private ListView typeListView;
    private PairDropdownAdapter typeAdapter;
    private TextView typeText;
    private ImageView typeArrow;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Despite its name this holds the last visible item index, refreshed on every scroll and read
     * when scrolling stops to decide whether the bottom has been reached.
     */
    private int firstVisiblePosition;
    private SpotFundsFlowAdapter adapter;
    private ImageView emptyView;

    /**
     * The activity owns this list and hands it to the adapter again after every change; offset 0
     * responses clear and refill it, and later pages are appended to it.
     */
    private List<Record> records = new ArrayList<>();
    /**
     * Holds the second value of the chosen type option; loadRecords maps 0 to 10 onto request
     * types, and 6 or any other value falls to the default branch.
     */
    private int typeIndex = 0;
    private int pageSize = 10;
    /**
     * Counts records received for the current coin and type, e.g. two full pages of 10 make it 20;
     * a new selection sets it to 0, which also makes the next success replace the list instead of
     * appending.
     */
    private int offset = 0;
    /**
     * Set once an empty page arrives, so the "no more data" toast is shown only once per coin and
     * type; picking another coin or type sets it back to false.
     */
    private boolean noMoreData = false;
    private LogicLoadAnimation loadAnimation = new LogicLoadAnimation();
    /**
     * Incremented for every request; each callback compares its captured value, so if request 3
     * answers after request 4 was sent, the late answer is dropped.
     */
    private int requestSeq = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_record);
        try {
            // getStringExtra gives null when the extra is absent, so coinCode can stay null and is
            // then passed to the request as is.
            coinCode = getIntent().getStringExtra("coin_code");
        } catch (Exception e) {
        }
        MobclickAgent.onEvent(LogicGlobal.appContext, "ss_rc");
        initViews();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            // Only the coin is updated here; nothing reloads until the next selection or paging
            // call runs loadRecords.
            coinCode = intent.getStringExtra("coin_code");
        } catch (Exception e) {
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        // Both arrows share this one animation: fillAfter true keeps an arrow in its end state
        // while its popup is open, and on dismiss the animation replays with fillAfter false so
        // the arrow does not stay in that state.
        arrowAnimation = AnimationUtils.loadAnimation(this, R.anim.array_rotate);
        arrowAnimation.setInterpolator(new LinearInterpolator());
        backButton = (ImageView) findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        emptyView = (ImageView) findViewById(R.id.iv_noresult);
        spotTypeText = (TextView) findViewById(R.id.tv_spot_type);
        spotTypeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSpotDropdown();
            }
        });
        spotTypeArrow = findViewById(R.id.iv_sel_spot_type);
        spotTypeArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSpotDropdown();
            }
        });
        typeText = (TextView) findViewById(R.id.tv_type);
        typeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTypeDropdown();
            }
        });
        typeArrow = findViewById(R.id.iv_sel_type);
        typeArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTypeDropdown();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        layoutManager = new LinearLayoutManager(LogicGlobal.appContext);
        // 1 is LinearLayoutManager.VERTICAL.
        layoutManager.setOrientation(1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Example: with 10 items and last visible index 9, 9 + 1 equals 10, so the bottom
                // is reached and the next page is requested.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && (firstVisiblePosition + 1) == adapter.getItemCount()) {
                    // A showing load animation marks a request in flight, so returning here keeps
                    // a second page request from stacking on the first.
                    if (loadAnimation.isShowing()) {
                        return;
                    }
                    if (!noMoreData && !loadAnimation.isShowing()) {
                        loadAnimation.show(SpotFundsFlowActivity.this, (ViewGroup) SpotFundsFlowActivity.this.recyclerView.getParent());
                    }
                    // The request is still sent when noMoreData is true, just without the
                    // animation; its empty answer then only refreshes the empty image, since the
                    // toast is shown once.
                    SpotFundsFlowActivity.this.recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadRecords();
                        }
                    }, 100);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                firstVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });

        // The adapter is bound to the same records list that responses later fill.
        if (adapter == null) {
            adapter = new SpotFundsFlowAdapter(this);
            adapter.setRecords(records, 0);
            recyclerView.setAdapter(adapter);
        } else {
            recyclerView.setAdapter(adapter);
        }

        // The animation goes up before the first request so the scroll listener treats loading as
        // in flight.
        loadAnimation.show(this, (ViewGroup) recyclerView.getParent());
        loadRecords();
    }

    private void showSpotDropdown() {
        // Raw list from global data; entries are cast to SpotCoin when one is clicked.
        List coins = LogicGlobal.globalData.getSpot_coins();
        if (coins == null || coins.size() <= 0) {
            return;
        }

        // The popup, adapter and list are rebuilt on every open, so they reflect the current
        // global coin list.
        if (spotPopup != null && spotPopup.isShowing()) {
            spotPopup.dismiss();
        }

        spotAdapter = new CoinDropdownAdapter(this, R.layout.item_drop_text, coins);
        spotDropdownView = LayoutInflater.from(this).inflate(R.layout.view_dropdown, null);
        spotListView = (ListView) spotDropdownView.findViewById(R.id.lv_dropdown);
        spotListView.setAdapter(spotAdapter);
        spotListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (spotPopup != null) {
                    // The chosen coin name becomes coinCode, and offset 0 plus noMoreData false
                    // make the next response replace the list and allow the no-more-data toast
                    // again.
                    coinCode = ((SpotCoin) coins.get(position)).getName();
                    offset = 0;
                    noMoreData = false;
                    if (!noMoreData && !loadAnimation.isShowing()) {
                        loadAnimation.show(SpotFundsFlowActivity.this, (ViewGroup) recyclerView.getParent());
                    }
                    loadRecords();
                    spotPopup.dismiss();
                }
            }
        });
        int padding = UtilSystem.dip2px(this, 5.0F);
        int itemHeight = UtilSystem.dip2px(this, 40.0F);
        // Popup is at least one item tall and at most ten items tall
        int popupHeight = coins.size() * itemHeight + padding * 2;
        int minHeight = padding * 2 + itemHeight;
        int maxHeight = itemHeight * 10;
        if (popupHeight > maxHeight) {
            popupHeight = maxHeight;
        } else if (popupHeight < minHeight) {
            popupHeight = minHeight;
        }
        spotPopup = new PopupWindow(spotDropdownView, UtilSystem.dip2px(this, 100.0F), popupHeight);
        spotPopup.setOutsideTouchable(true);
        // A background drawable lets the outside-touchable, focusable popup be dismissed by
        // touches outside it.
        spotPopup.setBackgroundDrawable(new BitmapDrawable());
        spotPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                arrowAnimation.setFillAfter(false);
                spotTypeArrow.startAnimation(arrowAnimation);
            }
        });
        arrowAnimation.setFillAfter(true);
        spotTypeArrow.startAnimation(arrowAnimation);
        spotPopup.setFocusable(true);
        spotPopup.showAsDropDown(spotTypeText, 0, 2);
    }

    private void showTypeDropdown() {
        // Each option pairs a display label (first) with the type index (second) that loadRecords
        // understands.
        List options = AssetsHelper.buildBillTypeOptions(this);
        if (typePopup != null && typePopup.isShowing()) {
            typePopup.dismiss();
        }

        typeAdapter = new PairDropdownAdapter(this, R.layout.item_drop_text, options);
        typeDropdownView = LayoutInflater.from(this).inflate(R.layout.view_dropdown, null);
        typeListView = typeDropdownView.findViewById(R.id.lv_dropdown);
        typeListView.setAdapter(typeAdapter);
        typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (typePopup != null) {
                    // Only the index is kept; the label shown afterwards comes from the switch in
                    // loadRecords, not from the option text.
                    typeIndex = ((Integer) ((Pair) options.get(position)).second);
                    offset = 0;
                    noMoreData = false;
                    if (!noMoreData && !loadAnimation.isShowing()) {
                        loadAnimation.show(SpotFundsFlowActivity.this, (ViewGroup) recyclerView.getParent());
                    }
                    loadRecords();
                    typePopup.dismiss();
                }
            }
        });
        int padding = UtilSystem.dip2px(this, 5.0F);
        int itemHeight = UtilSystem.dip2px(this, 40.0F);
        // Popup is at least one item tall and at most ten items tall
        int popupHeight = options.size() * itemHeight + padding * 2;
        int minHeight = padding * 2 + itemHeight;
        int maxHeight = itemHeight * 10;
        if (popupHeight > maxHeight) {
            popupHeight = maxHeight;
        } else if (popupHeight < minHeight) {
            popupHeight = minHeight;
        }
        typePopup = new PopupWindow(typeDropdownView, UtilSystem.dip2px(this, 130.0F), popupHeight);
        typePopup.setOutsideTouchable(true);
        typePopup.setBackgroundDrawable(new BitmapDrawable());
        typePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                arrowAnimation.setFillAfter(false);
                typeArrow.startAnimation(arrowAnimation);
            }
        });
        arrowAnimation.setFillAfter(true);
        typeArrow.startAnimation(arrowAnimation);
        typePopup.setFocusable(true);
        // Shifts the popup left by 100dp minus the label width, e.g. a 60dp label gives a 40dp
        // shift; a label wider than 100dp gives a positive shift.
        int xOffset = -(UtilSystem.dip2px(this, 100.0F) - typeText.getWidth());
        typePopup.showAsDropDown(typeText, xOffset, 2);
    }

    private void loadRecords() {
        // Labels are refreshed on every load, so they always show the coin and type actually
        // requested.
        spotTypeText.setText(coinCode);

        String type;
        // Types 1 and 5 both request deposits; 0 and the default both send an empty type, but only
        // 0 shows the "all" label while the default shows "--".
        switch (typeIndex) {

            case 1:
            case 5:
                type = "deposit";
                typeText.setText(R.string.str_deposit);
                break;
            case 2:
                type = "withdraw";
                typeText.setText(R.string.str_withdraw);
                break;
            case 0:
                type = "";
                typeText.setText(R.string.str_all);
                break;
            case 4:
                type = "bouns";
                typeText.setText(R.string.str_reward);
                break;
            case 3:
                type = "airdrop";
                typeText.setText(R.string.str_drop);
                break;
            case 7:
                type = "transferE2C";
                typeText.setText(R.string.str_bbaccount_bb2contract);
                break;
            case 8:
                type = "transferC2E";
                typeText.setText(R.string.str_bbaccount_contract2bb);
                break;
            case 9:
                type = "OTCIN";
                typeText.setText(R.string.str_c2c_transfer_in);
                break;
            case 10:
                type = "OTCOUT";
                typeText.setText(R.string.str_c2c_transfer_out);
                break;
            default:

                typeText.setText("--");
                type = "";
                break;

        }

        // Captured before the call so the callback can tell whether a newer request has started
        // since.
        final int seq = ++requestSeq;
        BTAccount.getInstance().getSettles(type, coinCode, offset, pageSize, new IResponse<List<Record>>() {
            @Override
            public void onResponse(String status, String message, List<Record> records) {
                if (seq != requestSeq) {
                    return;
                }
                // Any current response ends the loading state, which also reopens paging in the scroll
                // listener.
                if (loadAnimation.isShowing()) {
                    loadAnimation.hide();
                }
                // Success needs both status "OK" and message "Success"; anything else shows the
                // message as a toast.
                if (TextUtils.equals(status, "OK") && TextUtils.equals(message, "Success")) {
                    if (records != null && records.size() > 0) {
                        if (SpotFundsFlowActivity.this.records == null) {
                            SpotFundsFlowActivity.this.records = new ArrayList<>();
                        }
                        // At offset 0 the first page replaces whatever the previous coin or type
                        // left; later pages extend the list.
                        if (offset == 0) {
                            SpotFundsFlowActivity.this.records.clear();
                            SpotFundsFlowActivity.this.records.addAll(records);
                        } else {
                            SpotFundsFlowActivity.this.records.addAll(records);
                        }
                        if (adapter == null) {
                            adapter = new SpotFundsFlowAdapter(SpotFundsFlowActivity.this);
                            adapter.setRecords(SpotFundsFlowActivity.this.records, 0);
                        }
                        adapter.setRecords(SpotFundsFlowActivity.this.records, 0);
                        adapter.notifyDataSetChanged();
                        // Advances by what actually arrived, e.g. a page of 7 moves offset from 20
                        // to 27, and the next request starts there.
                        offset += records.size();
                    } else {
                        // An empty first page clears the list and shows the empty image; an empty
                        // later page keeps the pages already loaded.
                        if (offset == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                            resetRecords();
                        }
                        if (!noMoreData) {
                            noMoreData = true;
                            Context appContext = LogicGlobal.appContext;
                            ToastUtil.show(appContext, appContext.getResources().getString(R.string.str_no_more_data));
                        }
                    }
                    // Visibility is decided from the list itself, so an empty later page after
                    // loaded ones leaves the image hidden.
                    if (SpotFundsFlowActivity.this.records != null && SpotFundsFlowActivity.this.records.size() > 0) {
                        emptyView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    ToastUtil.show(LogicGlobal.appContext, message);
                    // A failure after the first page keeps the list and offset, so the next scroll
                    // to the bottom asks for the same page again.
                    if (offset == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        resetRecords();
                    }
                }
            }
        });
    }

    /**
     * Empties the shared list in place, creating the adapter if needed, and refreshes the view so
     * stale rows disappear.
     */
    private void resetRecords() {
        records.clear();
        if (adapter == null) {
            adapter = new SpotFundsFlowAdapter(SpotFundsFlowActivity.this);
        }
        adapter.setRecords(records, 0);
        adapter.notifyDataSetChanged();
    }

    /**
     * Renders each SpotCoin as its name in the tv_text view of the given row layout, for the coin
     * popup.
     */
    class CoinDropdownAdapter extends ArrayAdapter<SpotCoin> {
        private Context context;
        private int layoutResId;
        private List<SpotCoin> items;

        public CoinDropdownAdapter(Context context, int layoutResId, List<SpotCoin> items) {
            super(context, layoutResId, items);
            this.context = context;
            this.layoutResId = layoutResId;
            this.items = items;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            ViewHolder holder;
            // A new row stores its holder in the view tag; recycled rows read it back instead of
            // looking the text view up again.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(layoutResId, parent, false);
                holder.textView = (TextView) convertView.findViewById(R.id.tv_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            SpotCoin option = getItem(position);
            holder.textView.setText(option.getName());

            return convertView;
        }

        class ViewHolder {
            TextView textView;
        }
    }

    /**
     * Renders each option's label (first) for the type popup; the index (second) is not shown and
     * is read by the click listener.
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

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {

            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(layoutResId, parent, false);
                holder.textView = (TextView) convertView.findViewById(R.id.tv_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // getItem reads from the list given to the ArrayAdapter constructor, the same options
            // list the click listener indexes.
            Pair<String, Integer> option = getItem(position);
            holder.textView.setText(option.first);

            return convertView;
        }

        class ViewHolder {
            TextView textView;
        }
    }
}
