/*
 * Binds an email address to the signed-in account after the user proves control of both that email
 * and the account's phone. Two separate code requests, each with its own 60-second countdown,
 * supply the email code and the SMS code. The shared text watcher enables the bind button once the
 * email and both codes each reach six characters. Submitting sends all three through bindEmail; on
 * success it refreshes the cached user and saves it to the local account database while the screen
 * closes.
 */
package com.mellenia.oem.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellenia.oem.R;
import com.mellenia.oem.data.BindData;
import com.mellenia.oem.data.UserAccount;
import com.mellenia.oem.helper.BTAccount;
import com.mellenia.oem.uilogic.db.AccountInfo;
import com.mellenia.oem.uilogic.db.DBCenter;
import com.mellenia.oem.utils.verify.GeeVerifyUtils;
import com.seldenix.common.base.SwipeBaseActivity;
import com.seldenix.common.model.IResponse;
import com.seldenix.common.model.TextWatcherImpl;
import com.seldenix.common.utils.ToastUtil;

public class BindEmailActivity extends SwipeBaseActivity {
    private Button submitButton;
    private ImageView backView;
    private EditText emailEdit;
    private EditText phoneCodeEdit;
    private EditText emailCodeEdit;
    private TextView getPhoneCodeView;
    private TextView getEmailCodeView;
    private GeeVerifyUtils verifyUtils;
    private BindEmailCodeTimer bindEmailCodeTimer;
    private BindEmailPhoneCodeTimer bindCodeTimer;

    /**
     * Attached to the email and both code fields, so every edit re-evaluates the bind button.
     */
    private TextWatcher textWatcher = new TextWatcherImpl() {
        @Override
        public void afterTextChanged(Editable editable) {
            refreshSubmitState();
        }
    };

    /**
     * First asks the server whether the typed email already belongs to an account, and requests an
     * email code only when it does not, so an address already in use gets no code. An empty field
     * shows a toast and sends nothing.
     */
    private void sendEmailCode() {
        final String email = emailEdit.getText().toString();
        if (TextUtils.isEmpty(email)) {
            ToastUtil.showToast(this, getString(R.string.str_account_empty));

            return;
        }

        BTAccount.getInstance().checkAccountExist(email, "", new IResponse<Boolean>() {
            @Override
            public void onResponse(String errorCode, String errorMsg, Boolean isExist) {
                if (TextUtils.equals(errorCode, "OK") && TextUtils.equals(errorMsg, "Success")) {
                    // An address already in use ends the flow here with a toast.
                    if (isExist) {
                        ToastUtil.showToast(BindEmailActivity.this, getString(R.string.str_account_already_exist));
                    } else {
                        BTAccount.getInstance().sendVerifyCode(verifyUtils, email, "", "BindEmailVerifyCode", new IResponse<Void>() {
                            @Override
                            public void onResponse(String errorCode, String errorMsg, Void data) {
                                if (TextUtils.equals(errorCode, "OK") && TextUtils.equals(errorMsg, "Success")) {
                                    ToastUtil.showToast(BindEmailActivity.this, getString(R.string.str_verify_code_send));
                                    // The link is disabled only after the send succeeds; the
                                    // countdown re-enables it when the minute ends.
                                    getEmailCodeView.setEnabled(false);

                                    bindEmailCodeTimer = new BindEmailCodeTimer(60000, 1000);
                                    bindEmailCodeTimer.start();
                                } else {
                                    ToastUtil.showToast(BindEmailActivity.this, errorMsg);
                                }
                            }
                        });
                    }
                } else {
                    // A failed existence check shows a generic failure message rather than the
                    // server's text.
                    ToastUtil.showToast(BindEmailActivity.this, getString(R.string.str_get_verify_code_failed));
                }
            }
        });
    }

    /**
     * Sends an SMS code to the phone on the cached account under the same "BindEmailVerifyCode"
     * purpose as the email code. With no cached account it returns without a message; with no
     * phone it shows a toast.
     */
    private void sendPhoneCode() {
        UserAccount userAccount = BTAccount.getInstance().getUserAccount();
        if (userAccount == null) {
            return;
        }

        final String phone = userAccount.getPhone();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast(this, getString(R.string.str_account_empty));

            return;
        }

        BTAccount.getInstance().sendVerifyCode(verifyUtils, "", phone, "BindEmailVerifyCode", new IResponse<Void>() {
            @Override
            public void onResponse(String errorCode, String errorMsg, Void data) {
                if (TextUtils.equals(errorCode, "OK") && TextUtils.equals(errorMsg, "Success")) {
                    ToastUtil.showToast(BindEmailActivity.this, getString(R.string.str_verify_code_send));
                    getPhoneCodeView.setEnabled(false);

                    // Kept in a field so onDestroy can cancel it; it runs apart from the email
                    // countdown, so both links can be counting down at once.
                    bindCodeTimer = new BindEmailPhoneCodeTimer(60000, 1000);
                    bindCodeTimer.start();
                } else {
                    ToastUtil.showToast(BindEmailActivity.this, errorMsg);
                }
            }
        });
    }

    private void refreshSubmitState() {
        String email = emailEdit.getText().toString();
        String phoneCode = phoneCodeEdit.getText().toString();
        String emailCode = emailCodeEdit.getText().toString();

        if (email.length() >= 6 &&
                phoneCode.length() >= 6 &&
                emailCode.length() >= 6) {

            submitButton.setEnabled(true);
        } else {

            submitButton.setEnabled(false);
        }
    }

    /**
     * Applies the same six-character rule again as a guard and returns silently if any field falls
     * short, before building the bind request.
     */
    private void submitBind() {
        String email = emailEdit.getText().toString();
        String emailCode = emailCodeEdit.getText().toString();
        String phoneCode = phoneCodeEdit.getText().toString();

        if (email.length() < 6 ||
                emailCode.length() < 6 ||
                phoneCode.length() < 6) {

            return;
        }

        BindData bindData = new BindData();
        bindData.setEmail(email);
        bindData.setEmail_code(emailCode);
        bindData.setSms_code(phoneCode);

        // Disabled while the request runs; the callback re-enables it before it checks the result.
        submitButton.setEnabled(false);

        BTAccount.getInstance().bindEmail(bindData, new IResponse<UserAccount>() {
            @Override
            public void onResponse(String errorCode, String errorMsg, UserAccount data) {
                submitButton.setEnabled(true);

                if (TextUtils.equals(errorCode, "OK") && TextUtils.equals(errorMsg, "Success")) {
                    ToastUtil.showToast(BindEmailActivity.this, getString(R.string.str_bind_succeed));
                    // Starts an asynchronous refresh of the user profile; finish() below does not
                    // wait for it, so the local save happens whenever the refresh answers.
                    BTAccount.getInstance().refreshUserMe(new IResponse<UserAccount>() {
                        @Override
                        public void onResponse(String errorCode, String errorMsg, UserAccount data) {
                            // Reads the cached account rather than the callback's data, and saves
                            // nothing if there is none.
                            UserAccount userAccount = BTAccount.getInstance().getUserAccount();
                            if (userAccount == null) {
                                return;
                            }

                            // The saved account key is the email, or the phone when the email is
                            // empty.
                            String account = !TextUtils.isEmpty(userAccount.getEmail()) ? userAccount.getEmail() : userAccount.getPhone();
                            // Stamped with the current time in milliseconds since the epoch.
                            AccountInfo accountInfo = new AccountInfo(account, userAccount.getAccount_status(), System.currentTimeMillis());
                            // The full account is stored as local JSON in the extra field, next to
                            // the key and status.
                            accountInfo.setExtra(userAccount.toLocalJson());

                            DBCenter.getInstance().saveAccount(accountInfo);

                        }
                    });

                    finish();
                } else {
                    ToastUtil.showToast(BindEmailActivity.this, errorMsg);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_email);
        initView();
    }


    @Override
    protected void onDestroy() {
        if (bindEmailCodeTimer != null) {
            bindEmailCodeTimer.cancel();
        }
        if (bindCodeTimer != null) {
            bindCodeTimer.cancel();
        }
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
    public void initView() {
        super.initView();
        emailEdit = findViewById(R.id.et_email);
        emailEdit.addTextChangedListener(textWatcher);

        phoneCodeEdit = findViewById(R.id.et_phone_code);
        phoneCodeEdit.addTextChangedListener(textWatcher);

        emailCodeEdit = findViewById(R.id.et_email_code);
        emailCodeEdit.addTextChangedListener(textWatcher);

        submitButton = findViewById(R.id.btn_bind);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitBind();
            }
        });

        backView = findViewById(R.id.iv_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        getPhoneCodeView = findViewById(R.id.tv_get_phone_code);
        getPhoneCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPhoneCode();
            }
        });

        getEmailCodeView = findViewById(R.id.tv_get_email_code);
        getEmailCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEmailCode();
            }
        });

        verifyUtils = new GeeVerifyUtils();
        verifyUtils.init(this);

        // Starts the bind button disabled, since all the fields are empty at this point.
        refreshSubmitState();
    }

    /**
     * Shows the wait on the email-code link: the remaining whole seconds on each tick (for
     * example, 42500 ms shows "42"), then the original label and the enabled state at the end.
     */
    private class BindEmailCodeTimer extends CountDownTimer {
        public BindEmailCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            getEmailCodeView.setEnabled(true);
            getEmailCodeView.setText(R.string.str_get_code);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            getEmailCodeView.setText(millisUntilFinished / 1000 + "");
        }
    }

    /**
     * Does the same for the phone-code link, on its own separate timer.
     */
    private class BindEmailPhoneCodeTimer extends CountDownTimer {
        public BindEmailPhoneCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            getPhoneCodeView.setEnabled(true);
            getPhoneCodeView.setText(R.string.str_get_code);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            getPhoneCodeView.setText(millisUntilFinished / 1000 + "");
        }
    }
}
