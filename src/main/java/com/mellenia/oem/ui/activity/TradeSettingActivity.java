/*
 * Shows the trade and security settings screen and keeps its rows in step with the account cached
 * by BTAccount. refreshSettings redraws every row from that account: the gesture and fingerprint
 * boxes from the status number (3 or 4), the fund password rows from the effective time, and the
 * Google auth label from ga_key. Unlock changes are checked against the login password, then
 * written to the cached account and to DBCenter. Fund password and Google key changes go to the
 * server. Child screens are opened with REQUEST_CODE, and onActivityResult refreshes when they
 * return. onCreate must build the fingerprint helper before initViews reads it.
 */
package com.mellenia.oem.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.mellenia.oem.R;
import com.mellenia.oem.data.GAData;
import com.mellenia.oem.data.UserAccount;
import com.mellenia.oem.helper.BTAccount;
import com.mellenia.oem.uilogic.LogicGlobal;
import com.mellenia.oem.uilogic.db.AccountInfo;
import com.mellenia.oem.uilogic.db.DBCenter;
import com.seldenix.common.base.SwipeBaseActivity;
import com.seldenix.common.dialog.PromptWindow;
import com.seldenix.common.dialog.VerifyPasswordWindow;
import com.seldenix.common.model.AssetPasswordData;
import com.seldenix.common.model.IResponse;
import com.seldenix.common.utils.PreferenceManager;
import com.seldenix.common.utils.ToastUtil;
import com.seldenix.common.utils.UtilSystem;
import com.seldenix.common.views.pswkeyboard.OnPasswordInputFinish;
import com.seldenix.common.views.pswkeyboard.widget.PopEnterPassword;
import com.seldenix.common.views.pswkeyboard.widget.PopEnterSetPassword;
import com.wei.android.lib.fingerprintidentify.FingerprintIdentify;
import com.wei.android.lib.fingerprintidentify.base.BaseFingerprint;

/**
 * Settings screen built on SwipeBaseActivity. Its layout must exist (onCreate) before initViews
 * looks up the views.
 */
public class TradeSettingActivity extends SwipeBaseActivity
{
    /**
     * One request code is shared by the effect-time, Google bind and gesture setting screens, so
     * onActivityResult cannot tell them apart and refreshes the same way for each.
     */
    private static final int REQUEST_CODE = 700;

    private ImageView ivBack;
    private RelativeLayout rlFundPwd;
    private RelativeLayout rlModifyFundPwd;
    private RelativeLayout rlFundPwdEffectTime;
    private TextView tvFundPwdEffectTimeValue;

    private RelativeLayout rlGoogleAuth;
    private TextView tvGoogleAuthOperate;
    private TextView tvGoogleAuthState;

    private RelativeLayout rlModifyGesture;
    private CheckBox cbGesture;
    private CheckBox cbFingerPrint;
    private RelativeLayout rlFingerPrint;
    /**
     * Set from the "auto_gesture" extra in onCreate and onNewIntent, and read only in initViews.
     * onNewIntent updates the field but does not itself open the gesture screen.
     */
    private boolean autoGesture = false;

    /**
     * Used only by initViews, to decide whether the fingerprint row is shown at all.
     */
    private FingerprintIdentify fingerprintIdentify;
    private CheckBox cbOrderConfirm;

    private CheckBox cbRiskTips;

    /**
     * Shows a bottom popup for a new fund password and sends it to the server. On success it
     * fetches the user again, so that refreshSettings sees an effective time other than -2 and
     * swaps the "set" row for the "modify" and effect-time rows.
     */
    private void showSetFundPassword()
    {
        PopEnterSetPassword popup = new PopEnterSetPassword(this);
        popup.showAtLocation(rlFundPwd, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        popup.getConfirmButton().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AssetPasswordData reqData = new AssetPasswordData();
                // The raw entry passes through UtilSystem.encryptPassword before it goes into the
                // request data.
                reqData.setAssetPassword(UtilSystem.encryptPassword(popup.getPassword()));

                BTAccount.getInstance().addAssetPassword(reqData, new IResponse<Void>()
                {
                    @Override
                    public void onResponse(String status, String errMsg, Void result)
                    {
                        // Both strings must match exactly. For example, status "OK" with any other
                        // message goes to the else branch and shows that message.
                        if (TextUtils.equals(status, "OK") && TextUtils.equals(errMsg, "Success")) {
                            ToastUtil.showToast(LogicGlobal.appContext, errMsg);
                            BTAccount.getInstance().getUserMe(new IResponse<UserAccount>()
                            {
                                @Override
                                public void onResponse(String status, String errMsg, UserAccount data)
                                {
                                    // Refreshes whatever getUserMe reports. refreshSettings reads
                                    // the cached account and does nothing if it is null.
                                    refreshSettings();
                                }
                            });
                        }
                        else {
                            ToastUtil.showToast(LogicGlobal.appContext, errMsg);
                        }
                    }
                });

                // Dismissed as soon as the request is issued. The response callbacks never touch
                // the popup, so a failure shows only the toast.
                popup.dismiss();
            }
        });
    }

    /**
     * Turns fingerprint unlock off after the login password is confirmed. With no cached account
     * nothing is shown. Cancel only closes the window, and the fingerprint box keeps the checked
     * state its click listener restored.
     */
    private void disableFingerprint()
    {
        final UserAccount account = BTAccount.getInstance().getUserAccount();
        if (account == null) {
            return;
        }

        final VerifyPasswordWindow window = new VerifyPasswordWindow(this);
        window.setTitle(getString(R.string.str_input_password));
        window.setOkText(getString(R.string.str_confirm));
        window.setCancelText(getString(R.string.str_cancel));
        window.showPasswordInput();
        window.showAtLocation(cbGesture, Gravity.CENTER, 0, 0);
        window.getOkButton().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Same comparison as in enableFingerprint. A wrong entry shows a toast and leaves
                // the window open for another try.
                String password = UtilSystem.encryptPassword(window.getPassword());
                if (TextUtils.equals(password, account.getPassword())) {
                    // status 2: no gesture or fingerprint unlock
                    account.setAccount_status(2);
                    account.setVerf_data(null);
                    // The local record is keyed by the email, or by the phone when there is none.
                    String emailOrPhone = !TextUtils.isEmpty(account.getEmail()) ? account.getEmail() : account.getPhone();
                    // The stored record gets the same status 2 as the account. toLocalJson runs
                    // after setAccount_status and setVerf_data, so the extra JSON already holds
                    // the new values.
                    AccountInfo accountInfo = new AccountInfo(emailOrPhone, 2, System.currentTimeMillis());
                    accountInfo.setExtra(account.toLocalJson());
                    DBCenter.getInstance().saveAccount(accountInfo);
                    // The fingerprint box becomes unchecked only here, after the account has been
                    // changed, because refreshSettings now reads status 2.
                    refreshSettings();
                    window.dismiss();
                }
                else {
                    ToastUtil.showToast(LogicGlobal.appContext, getString(R.string.str_password_not_correct));
                }
            }
        });

        window.getCancelButton().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                window.dismiss();
            }
        });
    }

    /**
     * Asks for a Google code in a popup that cannot be cancelled, and sends it to the server to
     * remove the Google key.
     */
    private void unbindGoogleAuth()
    {
        final PopEnterPassword popup = new PopEnterPassword(this);
        popup.setTitle(getString(R.string.str_input_google_code));
        popup.setCancelable(false);
        popup.showAtLocation(rlGoogleAuth, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        popup.setOnPasswordInputFinish(new OnPasswordInputFinish()
        {
            @Override
            public void inputFinish(String content)
            {
                GAData reqData = new GAData();
                // The entry is parsed with Long.parseLong, so it is taken as a decimal number. For
                // example, "123456" becomes 123456L.
                reqData.setGa_code(Long.parseLong(content));
                BTAccount.getInstance().deleteGAKey(reqData, new IResponse<Void>()
                {
                    @Override
                    public void onResponse(String status, String errMsg, Void result)
                    {
                        if (TextUtils.equals(status, "OK") && TextUtils.equals(errMsg, "Success"))
                        {
                            UserAccount account = BTAccount.getInstance().getUserAccount();
                            if (account != null) {
                                // The cached account is marked "unbound" by hand instead of being
                                // fetched again. The next row click then opens the bind screen.
                                // Only the label is updated here, not the other rows.
                                account.setGa_key("unbound");
                                tvGoogleAuthOperate.setText(R.string.str_bind);
                            }
                            // These toasts use the activity as context, while the other methods
                            // use LogicGlobal.appContext.
                            ToastUtil.showToast(TradeSettingActivity.this, getString(R.string.str_unbind_succeed));
                        }
                        else {
                            ToastUtil.showToast(TradeSettingActivity.this, errMsg);
                        }
                    }
                });
                // Closed right after the request is sent, before the server answers.
                popup.dismiss();
            }
        });
    }

    /**
     * Rebuilds every account-driven row from the cached account, so it is safe to call after any
     * change. With no account nothing is touched. For example, status 4 gives the gesture box
     * unchecked, the modify-gesture row hidden and the fingerprint box checked. Status 2 leaves
     * both boxes unchecked.
     */
    private void refreshSettings()
    {
        UserAccount account = BTAccount.getInstance().getUserAccount();
        if (account == null) {
            return;
        }

        // status 3: gesture unlock, status 4: fingerprint unlock
        int status = account.getAccount_status();
        cbGesture.setChecked(status == 3);
        rlModifyGesture.setVisibility(status == 3 ? View.VISIBLE : View.GONE);

        cbFingerPrint.setChecked(status == 4);

        // -2 means the fund password has not been set yet
        boolean isFundPwdEffectTimeSet = account.getAsset_password_effective_time() != -2L;
        // The four rows switch as a pair. With an effective time of -2 the tip and "set" rows show
        // and the effect-time and modify rows hide. Any other value gives the reverse.
        findViewById(R.id.tv_fund_pwd_tips).setVisibility(isFundPwdEffectTimeSet ? View.GONE : View.VISIBLE);
        rlFundPwd.setVisibility(isFundPwdEffectTimeSet ? View.GONE : View.VISIBLE);
        // The text is filled in even when the effect-time row is about to be hidden.
        tvFundPwdEffectTimeValue.setText(account.getAsset_password_effective_time_string());
        rlFundPwdEffectTime.setVisibility(isFundPwdEffectTimeSet ? View.VISIBLE : View.GONE);
        rlModifyFundPwd.setVisibility(!isFundPwdEffectTimeSet ? View.GONE : View.VISIBLE);

        // Only the exact string "unbound" counts as not bound. A null or any other key shows the
        // unbind label.
        boolean needBindGoogleAuth = TextUtils.equals(account.getGa_key(), "unbound");
        if (needBindGoogleAuth) {
            tvGoogleAuthOperate.setText(R.string.str_bind);
        }
        else {
            tvGoogleAuthOperate.setText(R.string.str_unbind);
        }
    }

    /**
     * Turns fingerprint unlock on. If gesture unlock is active (status 3), only a notice is shown:
     * both of its buttons just close it, so the status stays 3 and the box stays unchecked.
     * Otherwise the login password is checked and the status becomes 4.
     */
    private void enableFingerprint()
    {
        final UserAccount account = BTAccount.getInstance().getUserAccount();
        if (account == null) {
            return;
        }

        if (account.getAccount_status() == 3) {
            // Fills the format resource with the gesture unlock label, so the notice names the way
            // of unlocking that is already on.
            String tips = String.format(this.getString(R.string.str_support_only_one_way_login), this.getString(R.string.str_gesture_unlock));
            final PromptWindow promptWindow = new PromptWindow(this);
            promptWindow.setTitle(getString(R.string.str_tips));
            promptWindow.setContent(tips);
            promptWindow.setOkText(getString(R.string.str_confirm));
            promptWindow.setCancelText(getString(R.string.str_cancel));
            promptWindow.showAtLocation(rlFingerPrint, Gravity.CENTER, 0, 0);

            promptWindow.getOkButton().setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    promptWindow.dismiss();
                }
            });

            promptWindow.getCancelButton().setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    promptWindow.dismiss();
                }
            });
        }
        else {
            final VerifyPasswordWindow window = new VerifyPasswordWindow(this);
            window.setTitle(getString(R.string.str_input_password));
            window.setOkText(getString(R.string.str_confirm));
            window.setCancelText(getString(R.string.str_cancel));
            window.showPasswordInput();
            window.showAtLocation(cbGesture, Gravity.CENTER, 0, 0);
            window.getOkButton().setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The entry passes through UtilSystem.encryptPassword before it is compared with the stored
                    // password. A mismatch only shows a toast and keeps the window open.
                    String password = UtilSystem.encryptPassword(window.getPassword());
                    if (TextUtils.equals(password, account.getPassword())) {
                        // Status 4 goes on both the account and the stored AccountInfo, with
                        // verf_data cleared, the same as the disable path but with 4 in place of
                        // 2.
                        account.setAccount_status(4);
                        account.setVerf_data(null);
                        String emailOrPhone = !TextUtils.isEmpty(account.getEmail()) ? account.getEmail() : account.getPhone();
                        long updateTime = System.currentTimeMillis();
                        AccountInfo accountInfo = new AccountInfo(emailOrPhone, 4, updateTime);
                        accountInfo.setExtra(account.toLocalJson());
                        DBCenter.getInstance().saveAccount(accountInfo);
                        // The box shows checked only after this refresh reads status 4. The click
                        // listener unchecked it before this method ran.
                        refreshSettings();
                        window.dismiss();
                    }
                    else {
                        ToastUtil.showToast(LogicGlobal.appContext, getString(R.string.str_password_not_correct));
                    }
                }
            });

            window.getCancelButton().setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    window.dismiss();
                }
            });
        }
    }


    /**
     * Only results for REQUEST_CODE are handled. Result codes 0 to 3 each refresh the screen. Any
     * other code, such as Activity.RESULT_OK (-1), falls through with no refresh.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE) {
            switch (resultCode) {
                case 0:
                    refreshSettings();
                    break;
                case 1:
                    refreshSettings();
                    break;
                case 2:
                    refreshSettings();
                    break;
                case 3:
                    refreshSettings();
                    break;
            }
        }
    }

    /**
     * Reads the auto_gesture flag, builds the fingerprint helper, then binds the views. The order
     * matters, because initViews reads both fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_trade_setting);

        try {
            // A missing extra gives false. Any exception is swallowed, which also leaves the field
            // at false.
            autoGesture = getIntent().getBooleanExtra("auto_gesture", false);
        }catch (Exception e){}

        // This must exist before initViews() runs, because initViews() uses it to decide whether the fingerprint
        // row is shown.
        fingerprintIdentify =
                new FingerprintIdentify(getApplicationContext(), new BaseFingerprint.FingerprintIdentifyExceptionListener()
                {
                    @Override
                    public void onCatchException(Throwable exception)
                    {
                        // Fingerprint library exceptions are only logged under the activity's tag.
                        // The screen keeps working.
                        Log.w("TradeSettingActivity", "Exception：" + exception.getLocalizedMessage());
                    }
                });

        initViews();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Only stores the new flag. Nothing here opens the gesture screen or refreshes the rows.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            autoGesture = intent.getBooleanExtra("auto_gesture", false);
        }catch (Exception e){}
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Looks up every view and attaches its listener, opens the gesture screen if autoGesture is
     * set, then refreshes. refreshSettings comes last because it reads fields assigned above, and
     * calling it earlier would meet unassigned views.
     */
    @Override
    public void initViews()
    {
        super.initViews();

        // 风险提示
        cbRiskTips = (CheckBox) findViewById(R.id.cb_risk_tips);

        // Defaults to true when nothing has been saved yet. Each toggle is written to preferences
        // at once, with no confirm step.
        boolean isRiskTipsChecked = PreferenceManager.getInstance(this).getBoolean("TradeWarnConfirm", true);
        cbRiskTips.setChecked(isRiskTipsChecked);
        cbRiskTips.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                PreferenceManager.getInstance(TradeSettingActivity.this).putBoolean("TradeWarnConfirm", isChecked);
            }
        });

        // 委托下单二次确认
        cbOrderConfirm = (CheckBox) findViewById(R.id.cb_order_confirm);
        // Stored under "TradeConfirm" and also defaults to true. Changes are written on every
        // toggle.
        boolean isOrderConfirmChecked = PreferenceManager.getInstance(this).getBoolean("TradeConfirm", true);
        cbOrderConfirm.setChecked(isOrderConfirmChecked);
        cbOrderConfirm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                PreferenceManager.getInstance(TradeSettingActivity.this).putBoolean("TradeConfirm", isChecked);
            }
        });

        // 手势锁
        cbGesture = (CheckBox) findViewById(R.id.cb_gesture);
        // A click toggles the box before this listener runs. The box is set back here so that it
        // only shows checked once refreshSettings reads status 3 after the gesture screen returns.
        // Only clicks that check the box start anything; a click on the checked box leaves the
        // lock on, and the box stays checked.
        cbGesture.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (cbGesture.isChecked()) {
                    cbGesture.setChecked(false);
                    verifyGestureSetting(false);
                } else {
                    cbGesture.setChecked(true);
                }
            }
        });

        // Shown only while the status is 3, as set by refreshSettings. Its click passes
        // isModify=true, which skips the fingerprint notice.
        rlModifyGesture = (RelativeLayout) findViewById(R.id.rl_modify_gesture);
        rlModifyGesture.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                verifyGestureSetting(true);
            }
        });

        rlFingerPrint = (RelativeLayout) findViewById(R.id.rl_finger_print);
        // Whether the row is shown is decided once, here. refreshSettings changes only the box's
        // checked state, not this row's visibility.
        rlFingerPrint.setVisibility(fingerprintIdentify.isFingerprintEnable() ? View.VISIBLE : View.GONE);

        cbFingerPrint = (CheckBox) findViewById(R.id.cb_finger_print);
        // Same revert pattern as the gesture box. A box that just became checked is set back to
        // unchecked before enableFingerprint runs. A box that just became unchecked is set back to
        // checked before disableFingerprint runs. Its real state follows only from refreshSettings
        // after a password match.
        cbFingerPrint.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (cbFingerPrint.isChecked()) {
                    cbFingerPrint.setChecked(false);
                    enableFingerprint();
                } else {
                    cbFingerPrint.setChecked(true);
                    disableFingerprint();
                }
            }
        });

        // 设置资产密码
        rlFundPwd = (RelativeLayout) findViewById(R.id.rl_fund_pwd);
        rlFundPwd.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showSetFundPassword();
            }
        });

        tvFundPwdEffectTimeValue = (TextView) findViewById(R.id.tv_fund_pwd_effect_time_value);
        rlFundPwdEffectTime = (RelativeLayout) findViewById(R.id.rl_fund_pwd_effect_time);
        // Opened for a result, so returning from the effect-time screen goes through
        // onActivityResult and refreshes the displayed value.
        rlFundPwdEffectTime.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(TradeSettingActivity.this, SetFundPwdEffectTimeActivity.class);
                ActivityCompat.startActivityForResult(TradeSettingActivity.this, intent, REQUEST_CODE, null);
            }
        });

        // 修改资产密码
        rlModifyFundPwd = (RelativeLayout) findViewById(R.id.rl_modify_fund_pwd);
        rlModifyFundPwd.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Started without a request code, so coming back from this screen does not trigger
                // onActivityResult or a refresh.
                Intent intent = new Intent(TradeSettingActivity.this, ModifyFundPwdActivity.class);
                startActivity(intent);
            }
        });

        // 谷歌验证
        tvGoogleAuthOperate = (TextView) findViewById(R.id.tv_google_auth_operate);
        tvGoogleAuthState = (TextView) findViewById(R.id.tv_google_auth_state);
        rlGoogleAuth = (RelativeLayout) findViewById(R.id.rl_google_auth);
        rlGoogleAuth.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The choice is made from the cached account at click time, not from the label
                // text.
                UserAccount account = BTAccount.getInstance().getUserAccount();
                if (account == null) {
                    return;
                }
                boolean needBindGoogleAuth = TextUtils.equals(account.getGa_key(), "unbound");
                if (needBindGoogleAuth) {
                    Intent intent = new Intent(TradeSettingActivity.this, BindGoogleAuthActivity.class);
                    // On return, onActivityResult refreshes, and the label then follows whatever
                    // ga_key the cached account holds.
                    ActivityCompat.startActivityForResult(TradeSettingActivity.this, intent, REQUEST_CODE, null);
                }
                else {
                    unbindGoogleAuth();
                }
            }
        });

        // 返回
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        // 收到设置手势密码的消息
        if (autoGesture) {
            // Opens the gesture setting screen directly, with no password check, after every
            // listener is attached and before the final refresh.
            ActivityCompat.startActivityForResult(this, new Intent(this, GestureSettingActivity.class), REQUEST_CODE, null);
        }

        refreshSettings();
    }

    /**
     * Checks the login password and then opens the gesture setting screen. isModify is false for
     * the checkbox and true for the modify row. This method never changes the status itself. The
     * box follows whatever status refreshSettings reads once the gesture screen returns.
     */
    private void verifyGestureSetting(boolean isModify)
    {
        final UserAccount account = BTAccount.getInstance().getUserAccount();
        if (account == null) {
            return;
        }

        // For example, status 4 with isModify false shows the one-way notice first. Status 4 with
        // isModify true, or any other status, goes straight to the password window.
        if (account.getAccount_status() == 4 && !isModify) {
            String tips = String.format(this.getString(R.string.str_support_only_one_way_login), this.getString(R.string.str_fingerprint_unlock));
            final PromptWindow promptWindow = new PromptWindow(this);
            promptWindow.setTitle(getString(R.string.str_tips));
            promptWindow.setContent(tips);
            promptWindow.setOkText(getString(R.string.str_confirm));
            promptWindow.setCancelText(getString(R.string.str_cancel));
            promptWindow.showAtLocation(rlFingerPrint, Gravity.CENTER, 0, 0);

            promptWindow.getOkButton().setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Confirming the notice closes it and moves on to the same password check as
                    // the direct path. Cancelling it changes nothing.
                    promptWindow.dismiss();

                    final VerifyPasswordWindow window = new VerifyPasswordWindow(TradeSettingActivity.this);
                    window.setTitle(getString(R.string.str_input_password));
                    window.setOkText(getString(R.string.str_confirm));
                    window.setCancelText(getString(R.string.str_cancel));
                    window.showPasswordInput();
                    window.showAtLocation(cbGesture, Gravity.CENTER, 0, 0);
                    window.getOkButton().setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            String password = UtilSystem.encryptPassword(window.getPassword());
                            if (TextUtils.equals(password, account.getPassword())) {
                                // Fingerprint status 4 is not cleared here. Any change comes from
                                // the gesture screen's result and the refresh that follows.
                                Intent intent = new Intent(TradeSettingActivity.this, GestureSettingActivity.class);
                                ActivityCompat.startActivityForResult(TradeSettingActivity.this, intent, REQUEST_CODE, null);
                                window.dismiss();
                            }
                            else {
                                ToastUtil.showToast(LogicGlobal.appContext, getString(R.string.str_password_not_correct));
                            }
                        }
                    });

                    window.getCancelButton().setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            window.dismiss();
                        }
                    });
                }
            });

            promptWindow.getCancelButton().setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    promptWindow.dismiss();
                }
            });
        }
        else {
            // Covers every case except enabling while fingerprint is on. A wrong password shows a
            // toast and keeps the window open, and cancel only closes it.
            final VerifyPasswordWindow window = new VerifyPasswordWindow(this);
            window.setTitle(getString(R.string.str_input_password));
            window.setOkText(getString(R.string.str_confirm));
            window.setCancelText(getString(R.string.str_cancel));
            window.showPasswordInput();
            window.showAtLocation(cbGesture, Gravity.CENTER, 0, 0);
            window.getOkButton().setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    String password = UtilSystem.encryptPassword(window.getPassword());
                    if (TextUtils.equals(password, account.getPassword())) {
                        // 启动手势设置
                        Intent intent = new Intent(TradeSettingActivity.this, GestureSettingActivity.class);
                        ActivityCompat.startActivityForResult(TradeSettingActivity.this, intent, REQUEST_CODE, null);
                        window.dismiss();
                    }
                    else {
                        ToastUtil.showToast(LogicGlobal.appContext, getString(R.string.str_password_not_correct));
                    }
                }
            });

            window.getCancelButton().setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    window.dismiss();
                }
            });
        }
    }

}
