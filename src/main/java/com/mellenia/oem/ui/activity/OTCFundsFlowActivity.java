/*
 * Shows a paged list of OTC capital flow records for the signed-in account, filtered by a coin
 * code and a flow type. onCreate takes the starting coin code from the intent, and initViews wires
 * the controls, shows the load spinner and fetches the first page through loadFlows. Scrolling to
 * the last row asks for the next page, while picking a coin or type from a dropdown resets paging
 * and reloads from the first page. Paging state (pageNo, noMoreData) and the filterVersion counter
 * are shared between the scroll listener, the two popups and the reply handler in loadFlows.
 * filterVersion lets a reply tell whether the filter changed after its request was sent.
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
import com.mellenia.oem.data.CommonCapitalFlow;
import com.mellenia.oem.helper.AssetsHelper;
import com.mellenia.oem.helper.BTAccount;
import com.mellenia.oem.ui.adapter.OTCFundsFlowAdapter;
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

public class OTCFundsFlowActivity extends SwipeBaseActivity {
    private ImageView backButton;
    private ImageView noResultView;
    private TextView spotTypeView, typeText;
    private ImageView spotTypeArrow, typeArrow;
    private RecyclerView recyclerView;

    private View spotTypeDropdownView, typeDropdownView;
    private ListView spotTypeListView, typeListView;
    private SpotCoinDropdownAdapter spotTypeAdapter;
    private PairDropdownAdapter typeAdapter;
    private PopupWindow spotTypePopup, typePopup;
    private Animation arrowRotateAnim;

    private LinearLayoutManager layoutManager;
    private int lastVisiblePosition;
    private OTCFundsFlowAdapter adapter;

    /**
     * Holds every row loaded so far; the adapter is handed this same list, so appending here and
     * notifying redraws the growing list.
     */
    private List<CommonCapitalFlow> flowList = new ArrayList<>();

    private String coinCode;
    /**
     * Flow type id sent with each request, shown through AssetsHelper.getFlowTypeLabel and
     * replaced by the second value of the chosen dropdown pair.
     */
    private int typeId = 0;
    private int pageSize = 10;
    /**
     * Next page to request; 0 marks a filter reset, so the next successful reply replaces flowList
     * instead of appending to it.
     */
    private int pageNo = 1;
    /**
     * Bumped on every filter change; loadFlows captures it per request and drops replies whose
     * captured value no longer matches.
     */
    private int filterVersion = 0;
    /**
     * Set after the first empty successful reply so the no-more-data toast appears once; cleared
     * again on each filter change.
     */
    private boolean noMoreData = false;

    private LogicLoadAnimation loadAnimation = new LogicLoadAnimation();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_otc_record);

        // A failed read is swallowed, leaving coinCode as it was.
        try { coinCode = getIntent().getStringExtra("coin_code"); } catch (Exception ex) {}

        // Records an analytics event each time the screen is created.
        MobclickAgent.onEvent(LogicGlobal.appContext, "ss_rc");

        initViews();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only stores the new coin code; it is shown and sent the next time loadFlows runs.
        try { coinCode = intent.getStringExtra("coin_code"); } catch (Exception ex) {}
    }

    @Override
    public void initViews() {
        super.initViews();

        // One animation instance is shared by both arrows; each caller sets fillAfter before
        // starting it.
        arrowRotateAnim = AnimationUtils.loadAnimation(this, R.anim.array_rotate);
        arrowRotateAnim.setInterpolator(new LinearInterpolator());

        backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OTCFundsFlowActivity.this.finish();
            }
        });

        noResultView = findViewById(R.id.iv_noresult);

        spotTypeView = findViewById(R.id.tv_spot_type);
        spotTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSpotTypePopup();
            }
        });

        spotTypeArrow = findViewById(R.id.iv_sel_spot_type);
        spotTypeArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSpotTypePopup();
            }
        });

        typeText = findViewById(R.id.tv_type);
        typeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTypePopup();
            }
        });

        typeArrow = findViewById(R.id.iv_sel_type);
        typeArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTypePopup();
            }
        });

        recyclerView = findViewById(R.id.rv_list);

        layoutManager = new LinearLayoutManager(LogicGlobal.appContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // load the next page once scrolling stops at the last item
                if(newState == RecyclerView.SCROLL_STATE_IDLE && (lastVisiblePosition+1) == adapter.getItemCount()) {
                    // A visible spinner means a request is already in flight, so a second one is
                    // not queued.
                    if(loadAnimation.isShowing()) {
                        return;
                    }

                    if(!noMoreData && !loadAnimation.isShowing()) {
                        loadAnimation.show(OTCFundsFlowActivity.this, (ViewGroup) recyclerView.getParent());
                    }

                    // The request is still sent when noMoreData is set; the flag only keeps the
                    // spinner hidden, and the reply's toast is not repeated.
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadFlows();
                        }
                    }, 100);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Kept on each scroll so the idle check above can tell whether the list sits at
                // its end.
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });

        // An existing adapter is reused so the rows already in flowList stay visible.
        if(adapter == null) {
            adapter = new OTCFundsFlowAdapter(this);
            adapter.updateRecords(flowList, 0);
            recyclerView.setAdapter(adapter);
        } else {
            recyclerView.setAdapter(adapter);
        }

        // Since pageNo starts at 1, this first reply appends to the empty flowList rather than
        // going through the reset path.
        loadAnimation.show(this, (ViewGroup) recyclerView.getParent());

        loadFlows();
    }

    private void showSpotTypePopup() {
        // The coin list comes from global data; with no coins the dropdown does not open.
        final List<SpotCoin> items = LogicGlobal.globalData.getSpot_coins();
        if(items == null || items.size() <= 0) {
            return;
        }

        // Any popup still open is closed before a new one with a fresh adapter is built.
        if(spotTypePopup != null && spotTypePopup.isShowing()) {
            spotTypePopup.dismiss();
        }

        spotTypeAdapter = new SpotCoinDropdownAdapter(this, R.layout.item_drop_text, items);
        spotTypeDropdownView = LayoutInflater.from(this).inflate(R.layout.view_dropdown, null);
        spotTypeListView = spotTypeDropdownView.findViewById(R.id.lv_dropdown);
        spotTypeListView.setAdapter(spotTypeAdapter);
        spotTypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(spotTypePopup != null) {
                    coinCode = items.get(position).getName();
                    // pageNo 0 makes the reply replace the list, the version bump discards replies
                    // to requests made under the old coin, and noMoreData is cleared so paging can
                    // resume.
                    pageNo = 0;
                    filterVersion += 1;
                    noMoreData = false;

                    if(!noMoreData && !loadAnimation.isShowing()) {
                        loadAnimation.show(OTCFundsFlowActivity.this, (ViewGroup) recyclerView.getParent());
                    }

                    loadFlows();

                    // Dismissing runs the dismiss listener, which turns the arrow back.
                    spotTypePopup.dismiss();
                }
            }
        });

        int padding = UtilSystem.dip2px(this, 5.0F);
        int itemHeight = UtilSystem.dip2px(this, 40.0F);
        // Example at density 1: 3 coins give 3 * 40 + 2 * 5 = 130 px; 20 coins give 810 px, capped
        // at 10 * 40 = 400 px.
        int height = (items.size()*itemHeight) + (padding*2);
        // clamp the popup height between one row and ten rows
        if(height > (itemHeight*10)) {
            height = itemHeight*10;
        } else if(height < (itemHeight + (padding*2))) {
            height = itemHeight + (padding*2);
        }

        spotTypePopup = new PopupWindow(spotTypeDropdownView, UtilSystem.dip2px(this, 100.0F), height);
        spotTypePopup.setOutsideTouchable(true);
        // A background lets the outside-touchable popup be dismissed by a touch outside it.
        spotTypePopup.setBackgroundDrawable(new BitmapDrawable());
        spotTypePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                arrowRotateAnim.setFillAfter(false);
                spotTypeArrow.startAnimation(arrowRotateAnim);
            }
        });

        // fillAfter keeps the arrow in its rotated pose while the popup is open; the dismiss
        // listener clears it and plays the rotation again.
        arrowRotateAnim.setFillAfter(true);
        spotTypeArrow.startAnimation(arrowRotateAnim);

        spotTypePopup.setFocusable(true);
        spotTypePopup.showAsDropDown(spotTypeView, 0, 2);
    }

    private void showTypePopup() {
        // Options are rebuilt from AssetsHelper on each open; each pair holds a label and a type
        // id.
        final List<Pair<String, Integer>> items = AssetsHelper.buildFlowTypeOptions(this);

        if(typePopup != null && typePopup.isShowing()) {
            typePopup.dismiss();
        }

        typeAdapter = new PairDropdownAdapter(this, R.layout.item_drop_text, items);
        typeDropdownView = LayoutInflater.from(this).inflate(R.layout.view_dropdown, null);
        typeListView = typeDropdownView.findViewById(R.id.lv_dropdown);
        typeListView.setAdapter(typeAdapter);
        typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(typePopup != null) {
                    typeId = items.get(position).second;
                    // Same reset as the coin dropdown: replace on the next reply, invalidate older
                    // replies and allow paging again.
                    pageNo = 0;
                    filterVersion += 1;
                    noMoreData = false;

                    if(!noMoreData && !loadAnimation.isShowing()) {
                        loadAnimation.show(OTCFundsFlowActivity.this, (ViewGroup) recyclerView.getParent());
                    }

                    loadFlows();

                    typePopup.dismiss();
                }
            }
        });

        int padding = UtilSystem.dip2px(this, 5.0F);
        int itemHeight = UtilSystem.dip2px(this, 40.0F);
        int height = (items.size()*itemHeight) + (padding*2);
        // clamp the popup height between one row and ten rows
        if(height > (itemHeight*10)) {
            height = itemHeight*10;
        } else if(height < (itemHeight + (padding*2))) {
            height = itemHeight + (padding*2);
        }

        typePopup = new PopupWindow(typeDropdownView, UtilSystem.dip2px(this, 160.0F), height);
        typePopup.setOutsideTouchable(true);
        typePopup.setBackgroundDrawable(new BitmapDrawable());
        typePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                arrowRotateAnim.setFillAfter(false);
                typeArrow.startAnimation(arrowRotateAnim);
            }
        });

        arrowRotateAnim.setFillAfter(true);
        typeArrow.startAnimation(arrowRotateAnim);

        typePopup.setFocusable(true);
        // Shifts the popup left by 100 dp minus the label width; for example, a 60 px label at
        // density 1 gives an x offset of -40 px.
        typePopup.showAsDropDown(typeText, -(UtilSystem.dip2px(this, 100.0F) - typeText.getWidth()), 2);
    }

    private void loadFlows() {
        // Labels are refreshed from the current filter before the reply arrives, so they always
        // match the request being sent.
        spotTypeView.setText(coinCode);

        String typeString = AssetsHelper.getFlowTypeLabel(this, typeId);
        typeText.setText(typeString);

        // Pages count from 1, so the page 0 of a filter change asks for page 1.
        final int requestVersion = filterVersion;
        BTAccount.getInstance().getOTCCashUserBook(typeId, coinCode,
                Math.max(pageNo, 1), pageSize, new IResponse<List<CommonCapitalFlow>>() {
                    @Override
                    public void onResponse(String statusCode, String message, List<CommonCapitalFlow> items) {
                        // A stale reply is dropped without touching the spinner; the newer
                        // request's reply hides it.
                        if(requestVersion != filterVersion) {
                            return;
                        }

                        // The spinner is hidden on every current reply, including errors, so the
                        // scroll guard above cannot stay blocked.
                        if(loadAnimation.isShowing()) {
                            loadAnimation.hide();
                        }

                        // Both the status code and the message must match for the reply to count
                        // as success; anything else goes to the error branch.
                        if(TextUtils.equals(statusCode, "OK") && TextUtils.equals(message, "Success")) {
                            if(items != null && items.size() > 0) {
                                // Recreated if null so the add calls below cannot fail.
                                if(flowList == null)
                                    flowList = new ArrayList<>();

                                // Page 0 means the filter changed, so old rows from the previous
                                // coin or type are discarded.
                                if(pageNo == 0) {
                                    flowList.clear();
                                    flowList.addAll(items);
                                } else {
                                    flowList.addAll(items);
                                }

                                if(adapter == null) {
                                    adapter = new OTCFundsFlowAdapter(OTCFundsFlowActivity.this);
                                    adapter.updateRecords(flowList, 0);
                                }

                                // The whole list is handed over again and every row redrawn, not
                                // only the appended range.
                                adapter.updateRecords(flowList, 0);
                                adapter.notifyDataSetChanged();

                                // Advancing from the page just requested: pageNo 0 asks for page 1
                                // and becomes 2; pageNo 3 asks for page 3 and becomes 4. Empty or
                                // failed replies leave pageNo unchanged, so the next scroll asks
                                // for the same page again.
                                pageNo = Math.max(pageNo, 1) + 1;
                            } else {
                                // An empty first page after a filter change clears the old rows so
                                // none of the previous filter's records stay on screen.
                                if(pageNo == 0) {
                                    noResultView.setVisibility(View.VISIBLE);
                                    showEmptyState();
                                }

                                if(!noMoreData) {
                                    noMoreData = true;
                                    ToastUtil.showToast(LogicGlobal.appContext, LogicGlobal.appContext.getResources().getString(R.string
                                            .str_no_more_data));
                                }
                            }

                            // The empty-result image follows the final size of flowList, whatever
                            // branch ran above.
                            if(flowList == null || flowList.size() <= 0) {
                                noResultView.setVisibility(View.VISIBLE);
                            } else {
                                noResultView.setVisibility(View.GONE);
                            }
                        } else {
                            // The server message is shown as is; rows already loaded stay unless
                            // this was a reset request.
                            ToastUtil.showToast(LogicGlobal.appContext, message);

                            if(pageNo == 0) {
                                noResultView.setVisibility(View.VISIBLE);
                                showEmptyState();
                            }
                        }
                    }
                });
    }

    /**
     * Clears the shared list in place and pushes it to the adapter, creating one if needed, so the
     * list view shows no rows.
     */
    private void showEmptyState() {
        flowList.clear();

        if(adapter == null) {
            adapter = new OTCFundsFlowAdapter(this);
        }

        adapter.updateRecords(flowList, 0);
        adapter.notifyDataSetChanged();
    }

    /**
     * Dropdown adapter that shows each coin's name in a reused row view.
     */
    class SpotCoinDropdownAdapter extends ArrayAdapter<SpotCoin> {
        private Context context;
        private int layoutRes;
        private List<SpotCoin> items;

        public SpotCoinDropdownAdapter(Context context, int layoutRes, List<SpotCoin> items) {
            super(context, layoutRes, items);

            this.context = context;
            this.layoutRes = layoutRes;
            this.items = items;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when no recycled view is given; the holder on the view's
            // tag avoids repeated lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(layoutRes, parent, false);
                holder.textView = convertView.findViewById(R.id.tv_text);
                convertView.setTag(holder);
            } else {
                holder =(ViewHolder) convertView.getTag();
            }

            SpotCoin item = getItem(position);

            holder.textView.setText(item.getName());

            return convertView;
        }

        class ViewHolder {
            TextView textView;
        }
    }

    /**
     * Dropdown adapter that shows the label half of each label and type id pair.
     */
    class PairDropdownAdapter extends ArrayAdapter<Pair<String, Integer>> {
        private Context context;
        private int layoutRes;
        private List<Pair<String, Integer>> items;

        public PairDropdownAdapter(Context context, int layoutRes, List<Pair<String, Integer>> items) {
            super(context, layoutRes, items);

            this.context = context;
            this.layoutRes = layoutRes;
            this.items = items;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(layoutRes, parent, false);
                holder.textView = convertView.findViewById(R.id.tv_text);
                convertView.setTag(holder);
            } else {
                holder =(ViewHolder) convertView.getTag();
            }

            Pair<String, Integer> item = getItem(position);

            // Only the label is shown; the type id is read by the item click listener in
            // showTypePopup.
            holder.textView.setText(item.first);

            return convertView;
        }

        class ViewHolder {
            TextView textView;
        }
    }
}
