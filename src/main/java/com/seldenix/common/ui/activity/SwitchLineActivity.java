/*
 * Lets the user choose among three connection lines, main and two spares, stored as 0, 1 or 2
 * under the "LineType" preference. initViews checks the row for the stored value. Tapping a row
 * moves the check mark, saves that row's number through PreferenceManager, posts a "switch_line"
 * EventMessage on the default EventBus for any subscriber, and closes the screen.
 */
package com.seldenix.common.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldenix.common.R;
import com.seldenix.common.base.BaseActivity;
import com.seldenix.common.model.EventMessage;
import com.seldenix.common.utils.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class SwitchLineActivity extends BaseActivity {

    private RelativeLayout mainLineLayout;
    private RelativeLayout spareLine1Layout;
    private RelativeLayout spareLine2Layout;
    private TextView mainLineText;
    private TextView spareLine1Text;
    private TextView spareLine2Text;
    private ImageView mainLineIcon;
    private ImageView spareLine1Icon;
    private ImageView spareLine2Icon;

    /**
     * Back only finishes; the stored line and the event bus are left untouched.
     */
    private ImageView backIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_line);
        this.initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void initViews() {
        super.initViews();
        backIcon = findViewById(R.id.iv_back);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mainLineText = findViewById(R.id.tv_main_line);
        spareLine1Text = findViewById(R.id.tv_spare_line1);
        spareLine2Text = findViewById(R.id.tv_spare_line2);

        mainLineIcon = findViewById(R.id.iv_main_line);
        spareLine1Icon = findViewById(R.id.iv_spare_line1);
        spareLine2Icon = findViewById(R.id.iv_spare_line2);

        mainLineLayout = findViewById(R.id.rl_main_line);
        mainLineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedIcon(mainLineIcon);
                // 0 is the main line, which is also the default read back when nothing has been
                // stored yet.
                PreferenceManager.getInstance(SwitchLineActivity.this).putInt("LineType", 0);
                // The event carries only its "switch_line" name with an empty payload, so a
                // receiver has to read the new value from the "LineType" preference.
                EventBus.getDefault().post(new EventMessage("switch_line", ""));
                finish();
            }
        });
        spareLine1Layout = findViewById(R.id.rl_spare_line1);
        spareLine1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedIcon(spareLine1Icon);
                PreferenceManager.getInstance(SwitchLineActivity.this).putInt("LineType", 1);
                EventBus.getDefault().post(new EventMessage("switch_line", ""));
                finish();
            }
        });

        spareLine2Layout = findViewById(R.id.rl_spare_line2);
        spareLine2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedIcon(spareLine2Icon);
                PreferenceManager.getInstance(SwitchLineActivity.this).putInt("LineType", 2);
                EventBus.getDefault().post(new EventMessage("switch_line", ""));
                finish();
            }
        });

        // Both spare rows are hidden here and shown again below, so they always end up visible.
        spareLine1Layout.setVisibility(View.GONE);
        spareLine2Layout.setVisibility(View.GONE);

        // stored line type -> check mark of its row
        Map<Integer, ImageView> selectMap = new HashMap<>();
        selectMap.put(0, mainLineIcon);
        selectMap.put(1, spareLine1Icon);
        selectMap.put(2, spareLine2Icon);

        spareLine1Layout.setVisibility(View.VISIBLE);
        spareLine2Layout.setVisibility(View.VISIBLE);

        // With no stored value this returns 0, so the main line is checked on first use. Only 0, 1
        // and 2 have entries in the map.
        int lineType = PreferenceManager.getInstance(SwitchLineActivity.this).getInt("LineType", 0);
        setSelectedIcon(selectMap.get(lineType));
    }


    /**
     * The three marks are cleared before the given one is shown, so exactly one row stays checked;
     * the argument must not be null.
     */
    private void setSelectedIcon(ImageView view){
        mainLineIcon.setVisibility(View.GONE);
        spareLine1Icon.setVisibility(View.GONE);
        spareLine2Icon.setVisibility(View.GONE);
        view.setVisibility(View.VISIBLE);
    }
}
