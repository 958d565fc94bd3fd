/*
 * Each setting is stored as a small int equal to its button's position in the array handed to
 * bind. The array order therefore fixes the stored values and must match what LogicContractSetting
 * reads. When the "contractId" extra names a known contract, the coin-unit button is labelled with
 * that contract's base coin.
 */
package com.seldenix.common.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.seldenix.common.R;
import com.seldenix.common.base.SwipeBaseActivity;
import com.seldenix.common.model.Contract;
import com.seldenix.common.uilogic.LogicContractSetting;
import com.seldenix.common.uilogic.SwapLogicGlobal;

/**
 * The contract trade settings: volume unit (contracts or coin), plan-order execution (limit or
 * market), trigger price type (latest, fair, index), plan-order life (24 hours or 7 days) and the
 * price the position PnL uses (latest or fair). Each choice is saved at once and announced to the
 * LogicContractSetting listeners.
 */
public class ContractSettingActivity extends SwipeBaseActivity {

    /**
     * Lets each group write its chosen index through its own LogicContractSetting setter.
     */
    private interface Setter {
        void set(int value);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contract_setting);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A missing extra gives id 0. If no contract is found, the coin button keeps its layout
        // text.
        Contract contract = SwapLogicGlobal.findContract(getIntent().getIntExtra("contractId", 0));
        if (contract != null) {
            ((RadioButton) findViewById(R.id.rb_unit_coin)).setText(contract.getBaseCoin());
        }
        // Button order sets the stored values: contracts is 0 and coin is 1.
        bind(R.id.rg_unit, new int[]{R.id.rb_unit_contract, R.id.rb_unit_coin},
                LogicContractSetting.getContractUnit(this), value -> LogicContractSetting.setContractUnit(this, value));
        bind(R.id.rg_execution, new int[]{R.id.rb_execution_limit, R.id.rb_execution_market},
                LogicContractSetting.getExecution(this), value -> LogicContractSetting.setExecution(this, value));
        // Three buttons here: latest is 0, fair is 1 and index is 2.
        bind(R.id.rg_trigger, new int[]{R.id.rb_trigger_latest, R.id.rb_trigger_fair, R.id.rb_trigger_index},
                LogicContractSetting.getTriggerPriceType(this), value -> LogicContractSetting.setTriggerPriceType(this, value));
        bind(R.id.rg_effective, new int[]{R.id.rb_effective_24h, R.id.rb_effective_7d},
                LogicContractSetting.getStrategyEffectiveTime(this), value -> LogicContractSetting.setStrategyEffectiveTime(this, value));
        bind(R.id.rg_pnl, new int[]{R.id.rb_pnl_latest, R.id.rb_pnl_fair},
                LogicContractSetting.getPnlCalculate(this), value -> LogicContractSetting.setPnlCalculate(this, value));
    }

    /**
     * Button i of the group stands for value i.
     */
    private void bind(int groupId, final int[] buttonIds, int current, final Setter setter) {
        RadioGroup group = findViewById(groupId);
        // A stored value outside the array, such as -1 or 2 for a two-button group, leaves no
        // button checked instead of indexing out of bounds.
        if (current >= 0 && current < buttonIds.length) {
            // The button is checked before the listener is attached. Otherwise this initial check
            // would fire the listener, save the same value again and notify the listeners.
            group.check(buttonIds[current]);
        }
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                for (int i = 0; i < buttonIds.length; i++) {
                    if (buttonIds[i] == checkedId) {
                        // The value is saved before the listeners are notified, so they read the
                        // new value. A checked id that is not in the array, such as -1 when the
                        // group is cleared, saves nothing.
                        setter.set(i);
                        LogicContractSetting.getInstance().notifySettingChanged();
                    }
                }
            }
        });
    }
}
