/*
 * Lets the user choose between a main line (type 1) and a spare line (type 2) and returns the
 * choice as the activity result code. The current type comes from the address_type extra,
 * defaulting to 1, and decides which check mark is shown.
 */
package com.mellenia.oem.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mellenia.oem.R;
import com.seldenix.common.base.BaseActivity;

public class AddressTypeActivity extends BaseActivity {
  private ImageView backButton;
  private RelativeLayout mainLineLayout, spareLine1Layout;
  private ImageView mainLineCheck, spareLine1Check;
  /**
   * 1 means the main line and 2 the spare line. The value defaults to 1 when the extra is missing.
   */
  private int addressType = 1;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_address_type);
    try {
      addressType = getIntent().getIntExtra("address_type", 1);
    } catch (Exception e) {
    }

    initViews();
  }

  @Override protected void onStart() {
    super.onStart();
  }

  @Override public void initViews() {
    super.initViews();
    backButton = (ImageView) findViewById(R.id.iv_back);
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        finish();
      }
    });
    mainLineCheck = (ImageView) findViewById(R.id.iv_main_line);
    spareLine1Check = (ImageView) findViewById(R.id.iv_spare_line1);
    mainLineLayout = (RelativeLayout) findViewById(R.id.rl_main_line);
    mainLineLayout.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Tapping the line that is already selected does nothing: no result is set and the screen
        // stays open.
        if (addressType == 1) return;
        mainLineCheck.setVisibility(View.VISIBLE);
        spareLine1Check.setVisibility(View.GONE);
        // The choice is carried only by the result code, 1 or 2, with no data Intent.
        setResult(1);
        finish();
      }
    });
    spareLine1Layout = (RelativeLayout) findViewById(R.id.rl_spare_line1);
    spareLine1Layout.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (addressType == 2) return;
        mainLineCheck.setVisibility(View.GONE);
        spareLine1Check.setVisibility(View.VISIBLE);
        setResult(2);
        finish();
      }
    });

    updateCheckMarks();
  }

  /**
   * Any type other than 1 or 2 leaves both marks as the layout defines them.
   */
  private void updateCheckMarks(){
    if (addressType == 1){
      mainLineCheck.setVisibility(View.VISIBLE);
      spareLine1Check.setVisibility(View.GONE);
    }else if (addressType == 2){
      mainLineCheck.setVisibility(View.GONE);
      spareLine1Check.setVisibility(View.VISIBLE);
    }
  }

  @Override protected void onDestroy() {
    super.onDestroy();
  }

  @Override protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    try {
      addressType = intent.getIntExtra("address_type", 1);
    } catch (Exception e) {
    }
    // Refreshes the marks so a reused instance shows the newly passed type.
    updateCheckMarks();
  }
}
