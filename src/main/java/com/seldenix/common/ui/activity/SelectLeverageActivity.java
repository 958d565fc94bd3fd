/*
 * Lets the user pick a leverage for one contract from a fixed list: a full-position row plus
 * gradual rows at 100x, 50x, 20x, 10x, 5x and 3x. The contract id and current leverage arrive as
 * intent extras. initViews looks the contract up through SwapLogicGlobal, shows only the gradual
 * rows whose multiplier lies within the contract's minimum and maximum, and checks the row for the
 * current leverage. Tapping a row moves the check mark, reports the chosen value and the row's
 * label to the LogicContractSetting singleton, and closes the screen.
 */
package com.seldenix.common.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldenix.common.R;
import com.seldenix.common.base.BaseActivity;
import com.seldenix.common.dialog.PromptWindow;
import com.seldenix.common.model.Contract;
import com.seldenix.common.uilogic.LogicContractSetting;
import com.seldenix.common.uilogic.SwapLogicGlobal;

import java.util.HashMap;
import java.util.Map;

public class SelectLeverageActivity extends BaseActivity {

    private RelativeLayout fullPositionLayout;
    private RelativeLayout gradually100Layout;
    private RelativeLayout gradually50Layout;
    private RelativeLayout layout3x;
    /**
     * Bound to the rl_gradually_20 row, the one that reports 20.
     */
    private RelativeLayout gradually10Layout;
    private RelativeLayout gradually5Layout;
    private RelativeLayout gradually3Layout;
    private TextView fullPosition100Text;
    private TextView gradually100Text;
    private TextView gradually50Text;
    private TextView gradually20Text;
    private TextView gradually10Text;
    private TextView gradually5Text;
    private TextView gradually3Text;
    private ImageView fullPosition100Icon;
    private ImageView gradually100Icon;
    private ImageView gradually50Icon;
    private ImageView gradually20Icon;
    private ImageView gradually10Icon;
    private ImageView gradually5Icon;
    private ImageView gradually3Icon;
    private ImageView helpIcon;

    private ImageView backIcon;
    /**
     * Falls back to 0 when the caller sends no extra, and is only used to look the contract up in
     * initViews.
     */
    private int contractId;
    /**
     * Current leverage from the caller, where 0 means the full-position row; it picks which check
     * mark is shown when the screen opens.
     */
    private int leverage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_account);
        try {
            // getIntExtra returns the default 0 when the extra is absent, so both fields always
            // hold a number.
            contractId = getIntent().getIntExtra("contractId", 0);
            leverage = getIntent().getIntExtra("leverage", 0);
        }catch (Exception e){}
        this.initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            // Replaces both stored values with the new intent's extras, with the same 0 defaults
            // as onCreate.
            contractId = intent.getIntExtra("contractId", 0);
            leverage = intent.getIntExtra("leverage", 0);
        }catch (Exception e){}
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void initViews() {
        super.initViews();
        backIcon = findViewById(R.id.iv_back);
        // Backing out finishes without notifying LogicContractSetting, so the setting is left as
        // it was.
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        helpIcon = findViewById(R.id.iv_help);
        helpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The explanation opens centred on the screen, anchored to the help icon; with an
                // empty close text, either button only dismisses the window.
                final PromptWindow promptWindow = new PromptWindow(SelectLeverageActivity.this);
                promptWindow.setTitle(getString(R.string.str_full_gradually));
                promptWindow.setContent(getString(R.string.str_full_gradually_intro));
                promptWindow.setOkText(getString(R.string.str_isee));
                promptWindow.setCloseText("");
                promptWindow.showAtLocation(helpIcon, Gravity.CENTER, 0, 0);
                promptWindow.getOkButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        promptWindow.dismiss();
                    }
                });
                promptWindow.getCloseButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        promptWindow.dismiss();
                    }
                });
            }
        });

        fullPosition100Text = findViewById(R.id.tv_full_100);
        gradually100Text = findViewById(R.id.tv_gradually_100);
        gradually50Text = findViewById(R.id.tv_gradually_50);
        gradually20Text = findViewById(R.id.tv_gradually_20);
        gradually10Text = findViewById(R.id.tv_gradually_10);
        gradually5Text = findViewById(R.id.tv_gradually_5);
        gradually3Text = findViewById(R.id.tv_gradually_3);

        // These labels are placeholders: once a contract is found, the full-position label is
        // rewritten with the contract's maximum.
        fullPosition100Text.setText(getString(R.string.str_full_position) + "100X");
        gradually100Text.setText(getString(R.string.str_gradually_position) + "100X");
        gradually50Text.setText(getString(R.string.str_gradually_position) + "50X");
        gradually20Text.setText(getString(R.string.str_gradually_position) + "20X");
        gradually10Text.setText(getString(R.string.str_gradually_position) + "10X");
        gradually5Text.setText(getString(R.string.str_gradually_position) + "5X");
        gradually3Text.setText(getString(R.string.str_gradually_position) + "3X");

        fullPosition100Icon = findViewById(R.id.iv_full_100);
        gradually100Icon = findViewById(R.id.iv_gradually_100);
        gradually50Icon = findViewById(R.id.iv_gradually_50);
        gradually20Icon = findViewById(R.id.iv_gradually_20);
        gradually10Icon = findViewById(R.id.iv_gradually_10);
        gradually5Icon = findViewById(R.id.iv_gradually_5);
        gradually3Icon = findViewById(R.id.iv_gradually_3);

        fullPositionLayout = findViewById(R.id.rl_full_100);
        fullPositionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedIcon(fullPosition100Icon);
                // The full-position row reports 0 rather than a multiplier, along with the label
                // currently shown. The listener reports first and then finishes.
                LogicContractSetting.getInstance().notifySettingEvent(0, fullPosition100Text.getText().toString());
                finish();
            }
        });

        gradually100Layout = findViewById(R.id.rl_gradually_100);
        gradually100Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedIcon(gradually100Icon);
                LogicContractSetting.getInstance().notifySettingEvent(100, gradually100Text.getText().toString());
                finish();
            }
        });
        gradually50Layout = findViewById(R.id.rl_gradually_50);
        gradually50Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedIcon(gradually50Icon);
                LogicContractSetting.getInstance().notifySettingEvent(50, gradually50Text.getText().toString());
                finish();
            }
        });
        // Same pattern as the other gradual rows: move the check mark, report 20 with the label,
        // then close.
        layout3x = findViewById(R.id.rl_gradually_20);
        layout3x.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedIcon(gradually20Icon);
                LogicContractSetting.getInstance().notifySettingEvent(20, gradually20Text.getText().toString());
                finish();
            }
        });
        gradually10Layout = findViewById(R.id.rl_gradually_10);
        gradually10Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedIcon(gradually10Icon);
                LogicContractSetting.getInstance().notifySettingEvent(10, gradually10Text.getText().toString());
                finish();
            }
        });
        gradually5Layout = findViewById(R.id.rl_gradually_5);
        gradually5Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedIcon(gradually5Icon);
                LogicContractSetting.getInstance().notifySettingEvent(5, gradually5Text.getText().toString());
                finish();
            }
        });

        gradually3Layout = findViewById(R.id.rl_gradually_3);
        gradually3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedIcon(gradually3Icon);
                LogicContractSetting.getInstance().notifySettingEvent(3, gradually3Text.getText().toString());
                finish();
            }
        });

        // Every gradual row starts hidden, so if no contract is found only the full-position row
        // can be chosen.
        gradually100Layout.setVisibility(View.GONE);
        gradually50Layout.setVisibility(View.GONE);
        layout3x.setVisibility(View.GONE);
        gradually10Layout.setVisibility(View.GONE);
        gradually5Layout.setVisibility(View.GONE);
        gradually3Layout.setVisibility(View.GONE);

        final Contract contract = SwapLogicGlobal.findContract(contractId);
        // Returning here leaves the full label at "100X" and sets no check mark from this method.
        if (contract == null) {
            return;
        }

        // Both limits arrive as strings; Integer.parseInt throws NumberFormatException if either
        // is not a plain decimal integer.
        int minLeverage = Integer.parseInt(contract.getMinLeverage());
        int maxLeverage = Integer.parseInt(contract.getMaxLeverage());

        // leverage value -> check mark of its row; 0 stands for full position
        Map<Integer, ImageView> selectMap = new HashMap<>();
        // The keys are the same values each row passes to notifySettingEvent, so the mark shown on
        // open matches what the row would report.
        selectMap.put(0, fullPosition100Icon);
        selectMap.put(100, gradually100Icon);
        selectMap.put(50, gradually50Icon);
        selectMap.put(20, gradually20Icon);
        selectMap.put(10, gradually10Icon);
        selectMap.put(5, gradually5Icon);
        selectMap.put(3, gradually3Icon);

        // For example, a contract with maximum 75 gets the full-position label followed by "75X".
        fullPosition100Text.setText(getString(R.string.str_full_position) + maxLeverage + "X");

        // only offer the leverages inside the contract's allowed range
        if (100 <= maxLeverage && 100 >= minLeverage) {
            gradually100Layout.setVisibility(View.VISIBLE);
        }
        if (50 <= maxLeverage && 50 >= minLeverage) {
            gradually50Layout.setVisibility(View.VISIBLE);
        }
        if (20 <= maxLeverage && 20 >= minLeverage) {
            layout3x.setVisibility(View.VISIBLE);
        }
        if (10 <= maxLeverage && 10 >= minLeverage) {
            gradually10Layout.setVisibility(View.VISIBLE);
        }
        if (5 <= maxLeverage && 5 >= minLeverage) {
            gradually5Layout.setVisibility(View.VISIBLE);
        }
        if (3 <= maxLeverage && 3 >= minLeverage) {
            gradually3Layout.setVisibility(View.VISIBLE);
        }

        // A leverage of 0 checks the full-position row and 20 checks the 20x row. The map only has
        // the seven listed values as keys.
        setSelectedIcon(selectMap.get(leverage));
    }

    /**
     * All seven marks are hidden before the given one is shown, so afterwards exactly one row
     * carries the check mark; the argument must not be null.
     */
    private void setSelectedIcon(ImageView view) {
        fullPosition100Icon.setVisibility(View.GONE);
        gradually100Icon.setVisibility(View.GONE);
        gradually50Icon.setVisibility(View.GONE);
        gradually20Icon.setVisibility(View.GONE);
        gradually10Icon.setVisibility(View.GONE);
        gradually5Icon.setVisibility(View.GONE);
        gradually3Icon.setVisibility(View.GONE);
        view.setVisibility(View.VISIBLE);
    }
}
