/*
 * Shows a paged list of wallet capital-flow records filtered by a coin code and a flow type, with
 * two dropdown popups to change either filter. initView wires the views and issues the first
 * request. Scrolling to the last row, or picking a filter, calls loadFlows, which asks BTAccount
 * for one page using the current coinCode, selectedType, pageIndex and pageSize. The response
 * either replaces or extends flowList, which WalletFundsFlowAdapter renders, and then advances
 * pageIndex. The load spinner, the empty image and a one-time no-more-data toast follow the
 * outcome of the latest request only.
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
import com.mellenia.oem.ui.adapter.WalletFundsFlowAdapter;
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

public class WalletFundsFlowActivity extends SwipeBaseActivity {
    private ImageView backButton;

	/**
	 * Spinner overlaid on the list's parent while a request runs; whether it is showing also
	 * blocks repeated paging loads from the scroll listener.
	 */
	private LogicLoadAnimation loadAnimation;
    
	/**
	 * One rotation animation shared by both dropdown arrows; its fill-after flag decides whether
	 * an arrow stays rotated after it plays.
	 */
	private Animation arrowAnimation;

    private TextView spotTypeView;
    private ImageView spotArrowView;
    private TextView typeView;
    private ImageView typeArrowView;
    private ImageView emptyView;

    private RecyclerView recyclerView;

    private WalletFundsFlowAdapter adapter;
    private LinearLayoutManager layoutManager;

    //列表页码,每页数据条数
    private int pageSize, pageIndex;
    
    /**
     * Coin filter sent with each request and shown as the spot label; it comes from the
     * "coin_code" extra or a spot-menu pick, and stays null if the extra is absent.
     */
    private String coinCode;

    /**
     * Rows shown so far across all loaded pages; the adapter is given this same list each time
     * records are set.
     */
    private List<CommonCapitalFlow> flowList;

    private PopupWindow spotPopup;
    private View spotDropdownView;
    private PairDropdownAdapter typeAdapter;
    private ListView spotListView;
    private SpotCoinAdapter spotAdapter;

    private PopupWindow typePopup;
    /**
     * Flow-type code passed to the server and to AssetsHelper for the label; it is 0 until a type
     * is picked.
     */
    private int selectedType;
    private View typeDropdownView;
    private ListView typeListView;

    /**
     * Page numbering starts at 1 here, while a filter pick resets it to 0, and loadFlows treats 0
     * as the page that replaces the list rather than appending to it.
     */
    public WalletFundsFlowActivity(){
        flowList = new ArrayList<>();
        loadAnimation = new LogicLoadAnimation();
        selectedType = 0;
        pageSize = 10;
        pageIndex = 1;
        noMoreData = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_record);

		// Reading the extra is wrapped so that any failure leaves coinCode null instead of
		// stopping the screen from opening.
		try {
			coinCode = getIntent().getStringExtra("coin_code");
		} catch (Exception e) {
		}

        //友盟统计
        MobclickAgent.onEvent(LogicGlobal.appContext,"ss_rc");
        initView();
    }

    @Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		try {
			// Only the stored code changes here; the list keeps its rows until the next loadFlows
			// call, which also relabels the spot filter.
			coinCode = intent.getStringExtra("coin_code");
		} catch (Exception e) {
		}
	}
    
    
    @Override
    public void initView() {
        super.initView();

        // The linear interpolator gives the arrow an even rotation speed over the whole animation.
        arrowAnimation = AnimationUtils.loadAnimation(this, R.anim.array_rotate);
        arrowAnimation.setInterpolator(new LinearInterpolator());

        backButton = findViewById(R.id.top_bar_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        emptyView = findViewById(R.id.iv_noresult);
        
        spotTypeView = findViewById(R.id.tv_spot_type);
        spotTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSpotMenu();
            }
        });
        spotArrowView = findViewById(R.id.iv_sel_spot_type);
        spotArrowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSpotMenu();
            }
        });

        typeView = findViewById(R.id.tv_type);
        typeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTypeMenu();
            }
        });
        typeArrowView = findViewById(R.id.iv_sel_type);
        typeArrowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTypeMenu();
            }
        });

        recyclerView = findViewById(R.id.rv_list);
        layoutManager = new LinearLayoutManager(LogicGlobal.appContext);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Paging fires when scrolling stops with the last adapter row visible. For
                // example, with 10 rows loaded the last visible position must be 9 (9 + 1 == 10).
                // A showing spinner means a load is already running, so the check below returns
                // early.
                if(newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition + 1 == adapter.getItemCount()){
                    //正在加载中
                    if(loadAnimation.isShowing()){ return; }

                    if(!noMoreData && !loadAnimation.isShowing()){
                        loadAnimation.show(WalletFundsFlowActivity.this, (ViewGroup) recyclerView.getParent());
                    }
                    // The request is posted 100 ms later on the view's queue rather than run
                    // inside the scroll callback. When noMoreData is set the spinner is skipped
                    // but a request still goes out, and an empty reply will not repeat the toast.
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadFlows();
                        }
                    }, 100L);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Kept current on every scroll so the idle-state check above can compare it with
                // the item count.
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });
        // In the flow shown, initView runs once from onCreate, so the adapter is created here and
        // bound to flowList.
        if(adapter == null) {
            adapter = new WalletFundsFlowAdapter(this);
            adapter.setRecords(flowList, 0);
            recyclerView.setAdapter(adapter);
        }else{
            recyclerView.setAdapter(adapter);
        }

        // First load uses the filter from the intent; the spinner is shown first so the response
        // handler has something to hide.
        loadAnimation.show(WalletFundsFlowActivity.this,(ViewGroup)recyclerView.getParent());
        loadFlows();
    }

    private int lastVisiblePosition;

    /**
     * Set only in loadFlows, when a successful response carries no rows, and cleared when a filter
     * is picked. So the no-more-data toast appears at most once per filter choice.
     */
    private boolean noMoreData;

    // Incremented per request; only the response to the latest request is applied.
    private int flowRequestSeq;
    //----------------------------------------------------------------------------------------------
    private void showSpotMenu(){
        // Builds a fresh dropdown of spot coins on every open; with a null or empty coin list
        // nothing opens.
        final List<SpotCoin> spots = LogicGlobal.globalData.getSpot_coins();
        if(spots == null || spots.size() <= 0){ return; }

        // An open menu is closed first so its dismiss listener rotates the arrow back before a new
        // popup and animation start.
        if (spotPopup != null && spotPopup.isShowing()) {
            spotPopup.dismiss();
        }

        spotAdapter = new SpotCoinAdapter(this, R.layout.item_drop_text, spots);

        LayoutInflater inflater = LayoutInflater.from(this);
        spotDropdownView = inflater.inflate(R.layout.view_dropdown,null);
        spotListView = spotDropdownView.findViewById(R.id.lv_dropdown);
        spotListView.setAdapter(spotAdapter);
        spotListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (spotPopup != null) {
                    // Picking a coin resets paging to 0 and clears noMoreData, so the next
                    // response replaces the list and can show the toast again.
                    coinCode = spots.get(i).getName();
                    pageIndex = 0;
                    noMoreData = false;
                    if(!noMoreData && !loadAnimation.isShowing()){
                        loadAnimation.show(WalletFundsFlowActivity.this, (ViewGroup) recyclerView.getParent());
                    }
                    loadFlows();
                    spotPopup.dismiss();
                }
            }
        });
        //下拉框高度限制在一行到十行之间
        int itemHeight = UtilSystem.dip2px(this, 5.0f)*2 + UtilSystem.dip2px(this, 40.0f) * spots.size();
        // Worked example where 1 dp is 1 px: 3 coins give 5*2 + 40*3 = 130, inside the bounds of
        // 50 (one row plus padding) and 400 (ten rows, no padding); 12 coins give 490, which is
        // clamped to 400.
        int h_min = UtilSystem.dip2px(this, 5.0f)*2 + UtilSystem.dip2px(this,40.0f)*1;
        int h_max = UtilSystem.dip2px(this,40.0f)*10;

        if (itemHeight > h_max) {
            itemHeight = h_max;
        } else if(itemHeight < h_min){
            itemHeight = h_min;
        }

        spotPopup = new PopupWindow(spotDropdownView, UtilSystem.dip2px(this,100.0f), itemHeight);
        spotPopup.setOutsideTouchable(true);
        spotPopup.setBackgroundDrawable(new BitmapDrawable());
        spotPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                arrowAnimation.setFillAfter(false);
                spotArrowView.startAnimation(arrowAnimation);
            }
        });
        // Fill-after keeps the arrow in its rotated end state while the menu is open; the dismiss
        // listener clears the flag and replays, so the arrow returns to rest when that run ends.
        arrowAnimation.setFillAfter(true);
        spotArrowView.startAnimation(arrowAnimation);
        spotPopup.setFocusable(true);
        int x = 0;
        spotPopup.showAsDropDown(spotTypeView,x,2);
    }

    private void showTypeMenu(){
        // Options arrive as label/code pairs; the label is displayed and the code in second is
        // what gets stored in selectedType.
        final List<Pair<String,Integer>> flowTypes = AssetsHelper.buildFlowTypeOptions(this);

        if (typePopup != null && typePopup.isShowing()) {
            typePopup.dismiss();
        }
        typeAdapter = new PairDropdownAdapter(this, R.layout.item_drop_text, flowTypes);

        LayoutInflater inflater = LayoutInflater.from(this);
        typeDropdownView = inflater.inflate(R.layout.view_dropdown,null);

        typeListView = typeDropdownView.findViewById(R.id.lv_dropdown);
        typeListView.setAdapter(typeAdapter);
        typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (typePopup != null) {
                    // Same reset as the spot menu: page 0 and a cleared noMoreData, so the reply
                    // replaces the list.
                    selectedType = flowTypes.get(i).second;
                    pageIndex = 0;
                    noMoreData = false;
                    if(!noMoreData && !loadAnimation.isShowing()){
                        loadAnimation.show(WalletFundsFlowActivity.this,(ViewGroup)recyclerView.getParent());
                    }
                    loadFlows();
                    typePopup.dismiss();
                }
            }
        });
        //下拉框高度限制在一行到十行之间
        int itemHeight = UtilSystem.dip2px(this, 5.0f)*2 + UtilSystem.dip2px(this, 40.0f) * flowTypes.size();
        int h_min = UtilSystem.dip2px(this, 5.0f)*2 + UtilSystem.dip2px(this,40.0f)*1;
        int h_max = UtilSystem.dip2px(this,40.0f)*10;

        if (itemHeight > h_max) {
            itemHeight = h_max;
        } else if(itemHeight < h_min){
            itemHeight = h_min;
        }

        typePopup = new PopupWindow(typeDropdownView, UtilSystem.dip2px(this,160.0f), itemHeight);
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

        // Shifts the popup left by 100 dp minus the anchor width; for example, a 60 dp wide type
        // label gives an offset of -40 dp.
        int x = -(UtilSystem.dip2px(this, 100.0f) - typeView.getWidth());
        typePopup.showAsDropDown(typeView,x,2);
    }

    //----------------------------------------------
    private void loadFlows(){

        // Both header labels are refreshed from the current filter before each request, so they
        // show what was last requested.
        spotTypeView.setText(coinCode);
        String txtType = AssetsHelper.getFlowTypeLabel(this, selectedType);
        typeView.setText(txtType);

        // Capturing the new sequence number lets a slower reply to an older filter be dropped, so
        // only the latest call hides the spinner and touches the list.
        final int requestId = ++flowRequestSeq;
        BTAccount.getInstance().getCapitalFlow(selectedType,coinCode,pageIndex,pageSize,new IResponse<List<CommonCapitalFlow>>() {
            @Override
            public void onResponse(String errorCode, String errorMsg, List<CommonCapitalFlow> data) {
                if(requestId != flowRequestSeq){ return; }

                if(loadAnimation.isShowing()){
                    loadAnimation.hide();
                }

                // Only the exact pair "OK" and "Success" counts as success; any other reply shows
                // errorMsg as a toast.
                if(TextUtils.equals(errorCode,"OK")
                        && TextUtils.equals(errorMsg,"Success")){

                    if(data != null && data.size() > 0){
                        if(flowList == null){
                            flowList = new ArrayList<>();
                        }
                        //分页,第一页需要清除旧数据
                        if(pageIndex == 0){
                            flowList.clear();
                            flowList.addAll(data);
                        }else{
                            flowList.addAll(data);
                        }
                        if(adapter == null){
                            adapter = new WalletFundsFlowAdapter(WalletFundsFlowActivity.this);
                            adapter.setRecords(flowList,0);
                        }
                        adapter.setRecords(flowList,0);
                        adapter.notifyDataSetChanged();

                        // Advances only after rows arrive, so an empty or failed page is asked for
                        // again on the next paging load.
                        pageIndex += 1;
                    }else{
                        // An empty first page clears any rows left from the previous filter and
                        // shows the empty image.
                        if(pageIndex == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                            resetList();
                        }
                        if(!noMoreData){
                            noMoreData = true;
                            ToastUtil.showToast(LogicGlobal.appContext,LogicGlobal.appContext.getResources().getString(R.string.str_no_more_data));
                        }
                    }

                    // Final visibility follows the list itself: appended pages keep the image
                    // hidden, and an empty later page leaves existing rows shown.
                    if(flowList != null && flowList.size() > 0){
                        emptyView.setVisibility(View.GONE);
                    }else{
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }else{
                    ToastUtil.showToast(LogicGlobal.appContext,errorMsg);
                    // On failure only a first-page request clears the list; a failed later page
                    // keeps what was already loaded and does not advance pageIndex.
                    if(pageIndex == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        resetList();
                    }
                }
            }
        });
    }

    //----------------------------------------------------------------------------------------------
    private void resetList(){
        // Empties flowList in place and hands it to the adapter again, so the shared list and the
        // display stay in step.
        flowList.clear();
        if(adapter == null){
            adapter = new WalletFundsFlowAdapter(WalletFundsFlowActivity.this);
        }
        adapter.setRecords(flowList,0);
        adapter.notifyDataSetChanged();
    }

    //----------------------------------------------------------------------------------------------
    //币币交易列表数据及适配器
    class SpotCoinAdapter extends ArrayAdapter<SpotCoin> {

        private int layoutResId;
        private List<SpotCoin> items;
        private Context context;

        public SpotCoinAdapter(Context context, int textViewResourceId, List<SpotCoin> objects) {
            super(context, textViewResourceId, objects);
            this.context = context;
            this.layoutResId = textViewResourceId;
            this.items = objects;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            // Reuses a recycled row's holder from its tag, so tv_text is looked up only when a row
            // is first inflated; each row shows the coin name.
            ViewHolder holder;
            if (convertView == null) {
                final LayoutInflater inflater = LayoutInflater.from(this.context);
                convertView = inflater.inflate(layoutResId, parent, false);

                holder = new ViewHolder();
                holder.label = (TextView) convertView.findViewById(R.id.tv_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final SpotCoin item = getItem(position);

            holder.label.setText(item.getName());

            return convertView;
        }

        class ViewHolder {
            TextView label;
        }
    }

    //----------------------------------------------------------------------------------------------
    //流水类型列表适配器
    class PairDropdownAdapter extends ArrayAdapter<Pair<String,Integer>> {

        private int layoutResId;
        private List<Pair<String,Integer>> items;
        private Context context;

        public PairDropdownAdapter(Context context, int textViewResourceId, List<Pair<String,Integer>> objects) {
            super(context, textViewResourceId, objects);
            this.context = context;
            this.layoutResId = textViewResourceId;
            this.items = objects;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            // Same holder reuse as the spot adapter; each row shows the pair's first element, the
            // label, while the click listener reads the code in second.
            ViewHolder holder;
            if (convertView == null) {
                final LayoutInflater inflater = LayoutInflater.from(this.context);
                convertView = inflater.inflate(layoutResId, parent, false);

                holder = new ViewHolder();
                holder.label = (TextView) convertView.findViewById(R.id.tv_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final Pair<String,Integer> item = getItem(position);

            holder.label.setText(item.first);

            return convertView;
        }

        class ViewHolder {
            TextView label;
        }
    }


}
