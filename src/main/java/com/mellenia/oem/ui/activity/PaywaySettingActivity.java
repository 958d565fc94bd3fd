/*
 * Shows the user's three payment methods, held in bank, Alipay and paypal rows, and opens a
 * binding screen when a row is tapped. loadPaymentAccounts fetches them through BTAccount's
 * getOTCAccount. It fills each row with the stored account and a modify label, or a not-set text
 * and a set-up label when the account is missing or empty. The data reloads from initViews, on
 * every resume (such as after returning from a binding screen) and whenever LogicUserState reports
 * a changed user account.
 */
package com.mellenia.oem.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellenia.oem.R;
import com.mellenia.oem.data.OTCAccounts;
import com.mellenia.oem.data.UserAccount;
import com.mellenia.oem.helper.BTAccount;
import com.mellenia.oem.uilogic.LogicUserState;
import com.seldenix.common.base.SwipeBaseActivity;
import com.seldenix.common.model.ContractAccount;
import com.seldenix.common.model.IResponse;

/**
 * 支付设置
 */
public class PaywaySettingActivity extends SwipeBaseActivity implements LogicUserState.IUserStateListener {
    private static final int DEFAULT_LIMIT = 600;
    private TextView bankStatusText;
    private TextView alipayStatusText;
    private TextView paypalStatusText;
    private TextView bankNumberText;
    private TextView alipayAccountText;
    private TextView paypalAccountText;
    private ImageView backButton;
    private RelativeLayout bankRow;
    private RelativeLayout alipayRow;
    private RelativeLayout paypalRow;

    /**
     * Ignores an unsuccessful response, a null result and any status other than
     * ACCOUNT_STATUS_AVAILABLE, so in those cases the rows keep whatever text they showed before.
     * The three rows are filled independently, and each needs a non-null entry with a non-empty
     * number or account to count as set.
     */
    private void loadPaymentAccounts() {
        BTAccount.getInstance().getOTCAccount(new IResponse<OTCAccounts>() {
            @Override
            public void onResponse(String code, String info, OTCAccounts result) {
                // Success requires the code "OK" and the info "Success" together.
                if (!TextUtils.equals(code, "OK") || !TextUtils.equals(info, "Success")) {
                    return;
                }
                if (result == null) {
                    return;
                }
                if (result.getStatus() == OTCAccounts.ACCOUNT_STATUS_AVAILABLE) {
                    if (result.getBank() != null && !TextUtils.isEmpty(result.getBank().getNumber())) {
                        bankNumberText.setText(result.getBank().getNumber());
                        bankStatusText.setText(R.string.str_go_modify);
                                          } else {
                         bankNumberText.setText(R.string.str_not_setted);
                         bankStatusText.setText(R.string.str_go_setting);
                     }

                    if (result.getAli_pay() != null && !TextUtils.isEmpty(result.getAli_pay().getAccount())) {
                        alipayAccountText.setText(result.getAli_pay().getAccount());
                        alipayStatusText.setText(R.string.str_go_modify);
                                           } else {
                          alipayAccountText.setText(R.string.str_not_setted_alipay);
                          alipayStatusText.setText(R.string.str_go_setting);
                      }

                    if (result.getPaypal() != null && !TextUtils.isEmpty(result.getPaypal().getAccount())) {
                        paypalAccountText.setText(result.getPaypal().getAccount());
                        paypalStatusText.setText(R.string.str_go_modify);
                                           } else {
                          paypalAccountText.setText(R.string.str_not_setted_wechat);
                          paypalStatusText.setText(R.string.str_go_setting);
                      }
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payway_setting);
        // The listener is registered here and removed in onDestroy, so user-account changes reload
        // the rows for as long as the activity exists.
        LogicUserState.getInstance().addListener(this);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogicUserState.getInstance().removeListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so an account bound or changed on one of the binding
        // screens is shown when the user comes back.
        loadPaymentAccounts();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void initViews() {
        super.initViews();

        backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The status texts show the modify or set-up label, and the account texts show the stored
        // number or account. The paypal fields use the wechat ids and the wechat not-set string as
        // they stand.
        bankStatusText = findViewById(R.id.tv_bank_value);
        alipayStatusText = findViewById(R.id.tv_alipay_value);
        paypalStatusText = findViewById(R.id.tv_wechat_pay_value);
        bankNumberText = findViewById(R.id.tv_bank_account);
        alipayAccountText = findViewById(R.id.tv_alipay_account);
        paypalAccountText = findViewById(R.id.tv_wechat_account);

        // Each row starts its own binding activity and does not wait for a result; the refresh
        // comes from onResume.
        bankRow = findViewById(R.id.rl_bank);
        bankRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(PaywaySettingActivity.this, BindBankActivity.class);
                startActivity(intent);
            }
        });

        alipayRow = findViewById(R.id.rl_alipay);
        alipayRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(PaywaySettingActivity.this, BindAlipayActivity.class);
                startActivity(intent);
            }
        });

        paypalRow = findViewById(R.id.rl_wechat_pay);
        paypalRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(PaywaySettingActivity.this, BindPaypalActivity.class);
                startActivity(intent);
            }
        });

        loadPaymentAccounts();
    }

    @Override
    public void onUserAccountChanged(UserAccount userAccount) {
        loadPaymentAccounts();
    }

    @Override
    public void onContractAccountChanged(ContractAccount contractAccount) {

    }

    @Override
    public void onLoginStateChanged(boolean isLogined) {

    }

    @Override
    public void onUserUpdated(UserAccount userAccount) {

    }
}
