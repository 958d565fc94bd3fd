/*
 * Shows a searchable list of areas fetched through BTMarket and returns the tapped area's long and
 * short names to the caller as the activity result. initView finds the views, gives the list an
 * adapter bound to the shared allAreas list, shows a loading animation and calls loadAreas. The
 * response callback dismisses the animation and, on an "OK"/"Success" pair, refills allAreas and
 * refreshes the adapter. Each edit of the search field rebuilds filteredAreas from allAreas and
 * gives that list to the adapter instead. Every list update also passes areaName, which is read
 * from the launching intent's "area" extra.
 */
package com.mellenia.oem.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mellenia.oem.R;
import com.mellenia.oem.data.AreaKYC;
import com.mellenia.oem.data.UserAccount;
import com.mellenia.oem.helper.BTAccount;
import com.mellenia.oem.helper.BTMarket;
import com.mellenia.oem.ui.adapter.AreaKYCAdapter;
import com.mellenia.oem.utils.Trans2PinYinUtil;
import com.seldenix.common.base.SwipeBaseActivity;
import com.seldenix.common.helper.LanguageHelper;
import com.seldenix.common.model.IResponse;
import com.seldenix.common.model.TextWatcherImpl;
import com.seldenix.common.uilogic.LogicLoadAnimation;
import com.seldenix.common.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class AreaKYCActivity extends SwipeBaseActivity implements AreaKYCAdapter.OnAreaClickedListener {

    private AreaKYCAdapter adapter;
    private int visibleItemPosition;
    /**
     * allAreas holds the full server list. filteredAreas stays empty until the first search edit
     * and is then rebuilt on every edit.
     */
    private List<AreaKYC> allAreas = new ArrayList<>();
    private List<AreaKYC> filteredAreas = new ArrayList<>();
    private LogicLoadAnimation loadAnimation = new LogicLoadAnimation();

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private EditText refreshList;
    private ImageView backButton;
    private String areaName;

    /**
     * An area is kept when its long name, or the pinyin of that name, contains the typed text. In
     * a Chinese locale the match is case-sensitive. Otherwise both sides are lowercased first, so
     * typing "chi" keeps an area named "China".
     */
    private TextWatcher searchWatcher = new TextWatcherImpl() {
        @Override
        public void afterTextChanged(Editable s) {
            // Clearing first means each edit filters the full list again, not the previous result.
            // An empty query keeps every area, because every string contains "".
            filteredAreas.clear();
            if (LanguageHelper.INSTANCE.isChinese(AreaKYCActivity.this)) {
                for (AreaKYC areaKYC : allAreas) {
                    if (Trans2PinYinUtil.getPinYin(areaKYC.getLong_name()).contains(s.toString()) || areaKYC.getLong_name().contains(s.toString())) {
                        filteredAreas.add(areaKYC);
                    }
                }
            } else {
                for (AreaKYC areaKYC : allAreas) {
                    if (Trans2PinYinUtil.getPinYin(areaKYC.getLong_name()).toLowerCase().contains(s.toString().toLowerCase()) || areaKYC.getLong_name().toLowerCase().contains(s.toString().toLowerCase())) {
                        filteredAreas.add(areaKYC);
                    }
                }
            }

            // initView normally creates the adapter already. This only covers a null adapter.
            if (adapter == null) {
                adapter = new AreaKYCAdapter(AreaKYCActivity.this, AreaKYCActivity.this);
            }
            // From here the adapter shows filteredAreas. A later loadAreas response hands it
            // allAreas again, whatever text is in the search field.
            adapter.updateAreas(filteredAreas, areaName);
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Success needs both result1 "OK" and result2 "Success". Any other pair shows result2 as a
     * toast and leaves the list unchanged. The loading animation is dismissed in both cases.
     */
    private void loadAreas() {
        BTMarket.getInstance().getAreas(new IResponse<List<AreaKYC>>() {
            @Override
            public void onResponse(String result1, String result2, List<AreaKYC> response) {
                if (loadAnimation.isShowing()) {
                    loadAnimation.dismiss();
                }
                if (TextUtils.equals(result1, "OK") && TextUtils.equals(result2, "Success")) {
                    // allAreas is cleared and refilled in place, so the list object the search
                    // watcher reads stays the same one.
                    allAreas.clear();
                    allAreas.addAll(response);
                    if (adapter == null) {
                        adapter = new AreaKYCAdapter(AreaKYCActivity.this, AreaKYCActivity.this);
                    }
                    adapter.updateAreas(allAreas, areaName);
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtil.showToast(AreaKYCActivity.this, result2);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area);
        // The "area" extra may be absent. Any exception here is swallowed and leaves areaName
        // null, which is then passed on to the adapter.
        try {
            areaName = getIntent().getStringExtra("area");
        } catch (Exception e) {
        }
        initView();
    }

    @Override
    protected void onDestroy() {
        // Requests the current user from BTAccount while the activity is closing and ignores the
        // reply.
        BTAccount.getInstance().getUserMe(new IResponse<UserAccount>() {
            @Override
            public void onResponse(String result1, String result2, UserAccount response) {
            }
        });
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            // The new name reaches the adapter only on its next updateAreas call.
            areaName = intent.getStringExtra("area");
        } catch (Exception e) {
        }
    }

    @Override
    public void initView() {
        super.initView();
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        refreshList = (EditText) findViewById(R.id.et_search);
        refreshList.addTextChangedListener(searchWatcher);
        recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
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
                // Records the last visible item position after each scroll.
                visibleItemPosition = layoutManager.findLastVisibleItemPosition();
            }
        });

        // On the first initView the adapter is created over allAreas, which is still empty. The
        // list therefore shows no rows until loadAreas answers.
        if (adapter == null) {
            adapter = new AreaKYCAdapter(this, this);
            adapter.updateAreas(allAreas, areaName);
            recyclerView.setAdapter(adapter);
        } else {
            recyclerView.setAdapter(adapter);
        }

        // The animation is attached to the list's parent view group. The loadAreas callback
        // dismisses it.
        loadAnimation.show(this, (ViewGroup) recyclerView.getParent());
        loadAreas();
    }

    /**
     * Clears allAreas and pushes the now-empty list to the adapter, so the list shows no rows
     * afterwards.
     */
    public void showAllAreas() {
        allAreas.clear();
        if (adapter == null) {
            adapter = new AreaKYCAdapter(this, this);
        }
        adapter.updateAreas(allAreas, areaName);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAreaClicked(AreaKYC areaKYC) {
        Intent intent = new Intent();
        intent.putExtra("area", areaKYC.getLong_name());
        intent.putExtra("short", areaKYC.getShort_name());
        // Result code 0 has the same value as RESULT_CANCELED, so a caller has to read the "area"
        // and "short" extras rather than test for RESULT_OK.
        setResult(0, intent);
        finish();
    }
}
