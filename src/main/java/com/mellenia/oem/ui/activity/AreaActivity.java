/*
 * Shows the phone area codes loaded through BTMarket, lets the user filter them by typing, and
 * returns the tapped area's code and its name in the display language. The full list lives in
 * allAreas and is sorted once per load. The search watcher builds filteredAreas from it and hands
 * that list to the adapter, so editing or clearing the query never loses data. The area_code extra
 * marks the currently chosen code in the adapter.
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
import com.mellenia.oem.data.AreaData;
import com.mellenia.oem.data.UserAccount;
import com.mellenia.oem.helper.BTAccount;
import com.mellenia.oem.helper.BTMarket;
import com.mellenia.oem.ui.adapter.AreaAdapter;
import com.mellenia.oem.utils.Trans2PinYinUtil;
import com.seldenix.common.base.SwipeBaseActivity;
import com.seldenix.common.helper.LanguageHelper;
import com.seldenix.common.model.IResponse;
import com.seldenix.common.model.TextWatcherImpl;
import com.seldenix.common.uilogic.LogicLoadAnimation;
import com.seldenix.common.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AreaActivity extends SwipeBaseActivity implements AreaAdapter.OnAreaClickedListener {
  private RecyclerView recyclerView;
  private ImageView backButton;
  private EditText searchEditText;
  private AreaAdapter adapter;
  /**
   * Holds the full server list and is never filtered in place.
   */
  private List<AreaData> allAreas = new ArrayList<>();
  /**
   * Rebuilt from allAreas on every text change.
   */
  private List<AreaData> filteredAreas = new ArrayList<>();
  private LinearLayoutManager layoutManager;
  private int lastVisiblePosition = 0;
  private LogicLoadAnimation loadAnimation = new LogicLoadAnimation();
  private String areaCode;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_area);
    try {
      areaCode = getIntent().getStringExtra("area_code");
    } catch (Exception e) {
    }
    initViews();
  }

  @Override public void initViews() {
    super.initViews();
    backButton = (ImageView) findViewById(R.id.iv_back);
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        finish();
      }
    });
    searchEditText = (EditText) findViewById(R.id.et_search);
    searchEditText.addTextChangedListener(searchWatcher);
    recyclerView = (RecyclerView) findViewById(R.id.rv_list);
    //设置布局管理器
    layoutManager = new LinearLayoutManager(this);
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    recyclerView.setLayoutManager(layoutManager);
    //设置增加或删除条目的动画
    recyclerView.setItemAnimator(new DefaultItemAnimator());
    recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
      }

      @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
      }
    });
    if (adapter == null) {
      // Bound with the still-empty list so the RecyclerView has an adapter before the data
      // arrives.
      adapter = new AreaAdapter(this, this);
      adapter.updateAreas(allAreas, areaCode);
      recyclerView.setAdapter(adapter);
    } else {
      recyclerView.setAdapter(adapter);
    }

    // The overlay is shown before the request and dismissed at the start of the callback in both
    // outcomes.
    loadAnimation.show(this, (ViewGroup) recyclerView.getParent());
    loadAreas();
  }

  private void loadAreas() {
    BTMarket.getInstance().getPhoneCodes(new IResponse<List<AreaData>>() {
      @Override public void onResponse(String scode, String message, List<AreaData> list) {
        if (loadAnimation.isShowing()) {
          loadAnimation.dismiss();
        }
        if (TextUtils.equals(scode, "OK") && TextUtils.equals(message, "Success")) {
          allAreas.clear();
          allAreas.addAll(list);
          //排序
          Collections.sort(allAreas, new Comparator<AreaData>() {
            @Override public int compare(AreaData o1, AreaData o2) {
              if (o1 != null && o2 != null) {
                if (LanguageHelper.INSTANCE.isChinese(AreaActivity.this)) {
                  return o1.getCn_index()
                      .substring(0, 1)
                      .toUpperCase()
                      .compareTo(o2.getCn_index().substring(0, 1).toUpperCase());
                } else {
                  return o1.getUs_index()
                      .substring(0, 1)
                      .toUpperCase()
                      .compareTo(o2.getUs_index().substring(0, 1).toUpperCase());
                }
              }
              // Any pair involving a null entry compares as equal.
              return 0;
            }
          });
          if (adapter == null) {
            adapter = new AreaAdapter(AreaActivity.this, AreaActivity.this);
          }
          // Binds the full sorted list rather than filteredAreas.
          adapter.updateAreas(allAreas, areaCode);
          adapter.notifyDataSetChanged();
        } else {
          // On failure the previous list stays in place and the server message is shown.
          ToastUtil.show(AreaActivity.this, message);
        }
      }
    });
  }

  private TextWatcher searchWatcher = new TextWatcherImpl() {
    // An empty query matches every area because contains("") is true, so clearing the box shows
    // all of allAreas again. Matching runs against allAreas as it is now.
    @Override public void afterTextChanged(Editable editable) {
      filteredAreas.clear();
      if (LanguageHelper.INSTANCE.isChinese(AreaActivity.this)) {
        // Chinese mode matches case-sensitively against the pinyin of cn_name, cn_name itself or
        // the dialing code.
        for (AreaData areaData : allAreas) {
          if (Trans2PinYinUtil.toPinYin(areaData.getCn_name()).contains(editable.toString())
              || areaData.getCn_name().contains(editable.toString())
              || areaData.getCode().contains(editable.toString())) {
            filteredAreas.add(areaData);
          }
        }
      } else {
        // In other languages both sides are lower-cased for the name checks, so "fra" matches
        // "France". The code check stays a plain substring test, for example "33".
        for (AreaData areaData : allAreas) {
          if (Trans2PinYinUtil.toPinYin(areaData.getUs_name())
              .toLowerCase()
              .contains(editable.toString().toLowerCase())
              || areaData.getUs_name()
              .toLowerCase()
              .contains(editable.toString().toLowerCase())
              || areaData.getCode().contains(editable.toString())) {
            filteredAreas.add(areaData);
          }
        }
      }
      if (adapter == null) {
        adapter = new AreaAdapter(AreaActivity.this, AreaActivity.this);
      }
      adapter.updateAreas(filteredAreas, areaCode);
      adapter.notifyDataSetChanged();
    }
  };

  @Override protected void onDestroy() {
    BTAccount.getInstance().getUserMe(new IResponse<UserAccount>() {
      @Override public void onResponse(String scode, String message, UserAccount data) {
      }
    });
    super.onDestroy();
  }

  @Override protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    try {
      // Stores the new preselected code, which applies on the next updateAreas call.
      areaCode = intent.getStringExtra("area_code");
    } catch (Exception e) {
    }
  }

  public void resetList() {
    // Clears only the full list and rebinds it. filteredAreas is left as it is.
    allAreas.clear();
    if (adapter == null) {
      adapter = new AreaAdapter(this, this);
    }
    adapter.updateAreas(allAreas, areaCode);
    adapter.notifyDataSetChanged();
  }

  @Override public void onAreaClicked(AreaData area) {
    Intent intent = new Intent();
    // Also uses result code 0. The area code and the localized name go back in the extras.
    intent.putExtra("area_code", area.getCode());
    if (LanguageHelper.INSTANCE.isChinese(this)) {
      intent.putExtra("area", area.getCn_name());
    } else {
      intent.putExtra("area", area.getUs_name());
    }
    setResult(0, intent);
    finish();
  }
}
