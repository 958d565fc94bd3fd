/*
 * Shows the signed-in user's account details and opens an editing screen from each row.
 * refreshAccountInfo reads the cached UserAccount from BTAccount and fills the uid, nickname,
 * email and phone rows at once. It then sends two asynchronous requests, one for KYC data and one
 * for OTC payment accounts, and their callbacks fill the KYC and pay-way rows later. The rows are
 * redrawn when initViews finishes, when an edit screen started with REQUEST_CODE_EDIT returns
 * result code 1, and when LogicUserState reports onUserAccountChanged. The listener is added in
 * onCreate and removed in onDestroy.
 */
package com.mellenia.oem.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.mellenia.oem.R;
import com.mellenia.oem.data.KYCData;
import com.mellenia.oem.data.OTCAccounts;
import com.mellenia.oem.data.UserAccount;
import com.mellenia.oem.helper.BTAccount;
import com.mellenia.oem.uilogic.LogicGlobal;
import com.mellenia.oem.uilogic.LogicUserState;
import com.seldenix.common.base.SwipeBaseActivity;
import com.seldenix.common.model.ContractAccount;
import com.seldenix.common.model.IResponse;
import com.seldenix.common.utils.StringUtil;
import com.seldenix.common.utils.ToastUtil;

public class AccountSettingActivity extends SwipeBaseActivity implements LogicUserState.IUserStateListener {

    /**
     * Request code shared by every edit screen started from this activity; onActivityResult
     * redraws the rows only for this code together with result code 1.
     */
    private static final int REQUEST_CODE_EDIT = 600;

    private ImageView backButton;

    private RelativeLayout uidLayout;
    private RelativeLayout nicknameLayout;
    private RelativeLayout emailLayout;
    private RelativeLayout phoneLayout;
    private View kycLayout;
    private RelativeLayout payWayLayout;

    private TextView uidText;
    private TextView nicknameText;
    private TextView emailText;
    private TextView phoneText;
    private TextView kycText;
    private TextView payWayText;

    private Button confirmButton;

    /**
     * Builds each row's text from the cached account. An empty nickname, email or phone is
     * replaced by a "not set" or "not bound" string in yellow, and that row's arrow icon is shown.
     * A filled value is shown in gray with the arrow hidden. When the account is null, the uid,
     * nickname and phone rows are cleared, no KYC request is made, and the pay-way request is
     * still sent.
     */
    private void refreshAccountInfo() {
        UserAccount account = BTAccount.getInstance().getUserAccount();
        String uid = "";        // ID
        String nickname = "";   // 昵称
        String email = "";      // 邮箱
        String phone = "";      // 电话
        if (account != null) {
            // Concatenating with "" turns the uid into a String whatever type getUid returns.
            uid = "" + account.getUid();
            // Null fields become "" so the TextUtils.isEmpty checks below treat null and empty the
            // same way.
            nickname = account.getAccount_name() == null ? "" : "" + account.getAccount_name();
            email = account.getEmail() == null ? "" : "" + account.getEmail();
            phone = account.getPhone() == null ? "" : "" + account.getPhone();

            if (TextUtils.isEmpty(nickname)) {
                nickname += getString(R.string.str_not_setted);
                nicknameText.setTextColor(getResources().getColor(R.color.colorYellowNormal));
                findViewById(R.id.iv_nickname_next).setVisibility(View.VISIBLE);
            } else {
                nicknameText.setTextColor(getResources().getColor(R.color.grayText));
                findViewById(R.id.iv_nickname_next).setVisibility(View.GONE);
            }

            if (TextUtils.isEmpty(email)) {
                email += getString(R.string.str_not_bind);
                emailText.setTextColor(getResources().getColor(R.color.colorYellowNormal));
                findViewById(R.id.iv_email_next).setVisibility(View.VISIBLE);
                // Email text is set inside each branch rather than with the other rows further
                // down, because the not-active branch sets a Spannable instead of a plain String.
                emailText.setText(email);
            } else {
                emailText.setTextColor(getResources().getColor(R.color.grayText));
                if (account.getStatus() == UserAccount.ACCOUNT_STATUE_NOTACTIVE) {
                    email = email + "(" + getString(R.string.str_not_active) + ")";
                    SpannableStringBuilder builder = new SpannableStringBuilder(email);
                    int length = email.length();
                    int index = email.indexOf("(");
                    builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.grayText)), 0, index,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorYellowNormal)), index,
                            length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    findViewById(R.id.iv_email_next).setVisibility(View.VISIBLE);
                    emailText.setText(builder);

                } else {
                    findViewById(R.id.iv_email_next).setVisibility(View.GONE);
                    emailText.setText(email);
                }
            }

            if (TextUtils.isEmpty(phone)) {
                phone += getString(R.string.str_not_bind);
                phoneText.setTextColor(getResources().getColor(R.color.colorYellowNormal));
                findViewById(R.id.iv_phone_next).setVisibility(View.VISIBLE);
            } else {
                phoneText.setTextColor(getResources().getColor(R.color.grayText));
                findViewById(R.id.iv_phone_next).setVisibility(View.GONE);
            }

            // The callback changes kycText only when status is "OK", msg is "Success" and data is
            // non-null. Otherwise, or for a kyc_status outside 1 to 5, the row keeps its previous
            // text.
            BTAccount.getInstance().getKYC(new IResponse<KYCData>() {
                @Override
                public void onResponse(String status, String msg, KYCData data) {
                    if (TextUtils.equals(status, "OK") && TextUtils.equals(msg, "Success")) {
                        if (data != null) {
                            if (data.getKyc_status() == 5) {
                                // A last name containing Chinese characters is shown first, with
                                // no space before the first name; other names are shown as "first
                                // last". The ID number follows after a space in both cases.
                                if (StringUtil.containsChinese(data.getLast_name())) {
                                    kycText.setText(data.getLast_name() + data.getFirst_name() + " " + data.getId_no());
                                } else {
                                    kycText.setText(data.getFirst_name() + " " + data.getLast_name() + " " + data.getId_no());
                                }
                                kycText.setTextColor(getResources().getColor(R.color.grayText));

                            } else if (data.getKyc_status() == 1) {
                                kycText.setText(R.string.str_kyc_not_verified);
                                kycText.setTextColor(getResources().getColor(R.color.colorYellowNormal));

                            } else if (data.getKyc_status() == 2 || data.getKyc_status() == 3) {
                                kycText.setText(R.string.str_kyc_reviewing);
                                kycText.setTextColor(getResources().getColor(R.color.colorYellowNormal));

                            } else if (data.getKyc_status() == 4) {
                                kycText.setText(R.string.str_kyc_rejected);
                                kycText.setTextColor(getResources().getColor(R.color.colorYellowNormal));
                            }
                        }
                    }
                }
            });
        }
        // Set unconditionally, so these rows show empty text when the account is null.
        uidText.setText(uid);
        nicknameText.setText(nickname);
        phoneText.setText(phone);

        // Requested whether or not an account is cached. Each bound method found on an available
        // OTC account is appended with a leading space. For example, a bank number plus an Alipay
        // account gives " <bank> <alipay>". A non-available status, or no bound method, shows the
        // not-bound string instead. A failed response leaves the row unchanged.
        BTAccount.getInstance().getOTCAccount(new IResponse<OTCAccounts>() {
            @Override
            public void onResponse(String status, String msg, OTCAccounts data) {
                if (TextUtils.equals(status, "OK") && TextUtils.equals(msg, "Success")) {
                    String payTypeText = "";
                    if (data != null && data.getStatus() == OTCAccounts.ACCOUNT_STATUS_AVAILABLE) {
                        if (data.getBank() != null && !TextUtils.isEmpty(data.getBank().getNumber())) {
                            payTypeText = " " + getString(R.string.str_bank);
                        }
                        if (data.getAli_pay() != null && !TextUtils.isEmpty(data.getAli_pay().getAccount())) {
                            payTypeText = payTypeText + " " + getString(R.string.str_alipay);
                        }
                        if (data.getPaypal() != null && !TextUtils.isEmpty(data.getPaypal().getAccount())) {
                            payTypeText = payTypeText + " " + getString(R.string.str_wechat_pay);
                        }
                    }

                    if (TextUtils.isEmpty(payTypeText)) {
                        payTypeText = getString(R.string.str_not_bind);
                    }
                    payWayText.setText(payTypeText);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result from the edit screens, such as a cancel, leaves the rows as they were.
        if (requestCode == REQUEST_CODE_EDIT && resultCode == 1) {
            refreshAccountInfo();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_setting);

        // Registering here lets onUserAccountChanged redraw the rows. The matching removeListener
        // in onDestroy stops callbacks once the activity is gone.
        LogicUserState.getInstance().addListener(this);

        // initViews ends by calling refreshAccountInfo, so the first render happens from here.
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogicUserState.getInstance().removeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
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

        findViewById(R.id.tv_switch_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        uidLayout = findViewById(R.id.rl_uid);
        uidLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // These text views must be bound before the refreshAccountInfo call at the end of
        // initViews, which writes to them.
        uidText = findViewById(R.id.tv_uid_value);
        nicknameText = findViewById(R.id.tv_nickname_value);
        emailText = findViewById(R.id.tv_email_value);
        phoneText = findViewById(R.id.tv_phone_value);
        payWayText = findViewById(R.id.tv_pay_way_value);
        kycText = findViewById(R.id.tv_kyc_value);

        nicknameLayout = findViewById(R.id.rl_nickname);
        nicknameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The nickname editor opens only for a cached account with no nickname, so a
                // nickname that is already set cannot be changed from this row.
                UserAccount acct = BTAccount.getInstance().getUserAccount();
                if (acct == null) {
                    return;
                }

                if (!TextUtils.isEmpty(acct.getAccount_name())) {
                    return;
                }
                Intent intent = new Intent(AccountSettingActivity.this, NickNameActivity.class);
                ActivityCompat.startActivityForResult(AccountSettingActivity.this, intent, REQUEST_CODE_EDIT, null);
            }
        });

        emailLayout = findViewById(R.id.rl_email);
        emailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserAccount acct = BTAccount.getInstance().getUserAccount();
                if (acct == null) {
                    return;
                }

                // With no email, the email-binding screen opens. With an email on an inactive
                // account, BindActivity opens. With an email on any other status, the tap does
                // nothing.
                if (TextUtils.isEmpty(acct.getEmail())) {
                    Intent intent = new Intent(AccountSettingActivity.this, BindEmailActivity.class);
                    ActivityCompat.startActivityForResult(AccountSettingActivity.this, intent, REQUEST_CODE_EDIT, null);
                } else {
                    if (acct.getStatus() == UserAccount.ACCOUNT_STATUE_NOTACTIVE) {
                        Intent intent = new Intent(AccountSettingActivity.this, BindActivity.class);
                        ActivityCompat.startActivityForResult(AccountSettingActivity.this, intent, REQUEST_CODE_EDIT, null);
                    }
                }
            }
        });

        phoneLayout = findViewById(R.id.rl_phone);
        phoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserAccount acct = BTAccount.getInstance().getUserAccount();
                if (acct == null) {
                    return;
                }

                // The inactive-status check comes first, so an inactive account goes to
                // BindActivity even when its phone is empty. Only other statuses with no phone
                // reach BindPhoneActivity.
                if (acct.getStatus() == UserAccount.ACCOUNT_STATUE_NOTACTIVE) {
                    Intent intent = new Intent(AccountSettingActivity.this, BindActivity.class);
                    ActivityCompat.startActivityForResult(AccountSettingActivity.this, intent, REQUEST_CODE_EDIT, null);
                } else if (TextUtils.isEmpty(acct.getPhone())) {
                    Intent intent = new Intent(AccountSettingActivity.this, BindPhoneActivity.class);
                    ActivityCompat.startActivityForResult(AccountSettingActivity.this, intent, REQUEST_CODE_EDIT, null);
                }
            }
        });

        payWayLayout = findViewById(R.id.rl_pay_way);
        payWayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserAccount acct = BTAccount.getInstance().getUserAccount();
                if (acct == null) {
                    return;
                }
                // Payment setup requires a bound phone first, then KYC_STATUS_ACTIVE on the cached
                // UserAccount. Each failed check shows a toast through the application context and
                // stops. This gate reads the account's own kyc_status, not the KYCData fetched for
                // display.
                if (TextUtils.isEmpty(acct.getPhone())) {
                    ToastUtil.showToast(LogicGlobal.appContext, getString(R.string.str_please_bind_phone));
                    return;
                }

                if (acct.getKyc_status() != UserAccount.KYC_STATUS_ACTIVE) {
                    ToastUtil.showToast(LogicGlobal.appContext, getString(R.string.str_please_verify_kyc));
                    return;
                }

                Intent intent = new Intent(AccountSettingActivity.this, PaywaySettingActivity.class);
                ActivityCompat.startActivityForResult(AccountSettingActivity.this, intent, REQUEST_CODE_EDIT, null);
            }
        });

        kycLayout = findViewById(R.id.rl_kyc);
        kycLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserAccount acct = BTAccount.getInstance().getUserAccount();
                if (acct == null) {
                    return;
                }

                // The KYC screen needs only a bound phone; the KYC status is not checked here.
                if (TextUtils.isEmpty(acct.getPhone())) {
                    ToastUtil.showToast(LogicGlobal.appContext, getString(R.string.str_please_bind_phone));
                    return;
                }
                Intent intent = new Intent(AccountSettingActivity.this, KYCVerifyActivity.class);
                ActivityCompat.startActivityForResult(AccountSettingActivity.this, intent, REQUEST_CODE_EDIT, null);
            }
        });

        // First population of the rows, placed after every findViewById above.
        refreshAccountInfo();
    }

    @Override
    public void onLoginStateChanged(boolean login) {

    }

    @Override
    public void onUserUpdated(UserAccount user) {

    }

    @Override
    public void onUserAccountChanged(UserAccount user) {
        // Only account-change events redraw the rows; login, user-update and contract-account
        // events fall into empty methods.
        refreshAccountInfo();
    }

    @Override
    public void onContractAccountChanged(ContractAccount account) {

    }
}
