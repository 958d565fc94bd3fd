/*
 * Activates the account with a verification code sent to an email address. The email field is
 * prefilled from the cached account. Tapping get-code sends an "ActiveVerifyCode" request through
 * BTAccount, passing the GeeVerifyUtils instance. On success it disables that button and starts a
 * 60-second countdown that shows the remaining seconds on it. The bind button stays disabled until
 * the code field holds at least six characters. bind submits the code through activate and, on
 * success, sets result 1 and finishes. onDestroy cancels any running countdown.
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
import com.mellenia.oem.data.CDActive;
import com.mellenia.oem.data.UserAccount;
import com.mellenia.oem.helper.BTAccount;
import com.mellenia.oem.utils.verify.GeeVerifyUtils;
import com.seldenix.common.base.SwipeBaseActivity;
import com.seldenix.common.model.IResponse;
import com.seldenix.common.model.TextWatcherImpl;
import com.seldenix.common.utils.ToastUtil;

public class BindActivity extends SwipeBaseActivity {

    private GeeVerifyUtils verifyUtils;
    private EditText codeEditText;
    private EditText bindAccount;
    private Button bindButton;
    private ImageView backButton;
    private TextView getCodeButton;
    /**
     * Null until the first successful code request. Each later success replaces it with a new
     * timer.
     */
    private ResendCodeTimer resendCodeTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind);
        initView();
    }

    private void sendCode() {
        // The address is sent exactly as typed, with no check here.
        String email = bindAccount.getText().toString();
        BTAccount.getInstance().sendVerifyCode(verifyUtils, email, "", "ActiveVerifyCode", new IResponse<Void>() {
            @Override
            public void onResponse(String result1, String result2, Void response) {
                if (TextUtils.equals(result1, "OK") && TextUtils.equals(result2, "Success")) {
                    // The button is disabled only after the server accepts the request. The
                    // timer's onFinish enables it again.
                    getCodeButton.setEnabled(false);
                    // 60 * 1000 ms gives a 60-second countdown, ticking once per 1000 ms.
                    resendCodeTimer = new ResendCodeTimer(60 * 1000L, 1000L);
                    resendCodeTimer.start();
                    ToastUtil.showToast(BindActivity.this, getString(R.string.str_verify_code_send));
                } else {
                    ToastUtil.showToast(BindActivity.this, result2);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The timer exists only after a successful send, hence the null check. Cancelling stops
        // further ticks from writing to the button once the activity is gone.
        if (resendCodeTimer != null) {
            resendCodeTimer.cancel();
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

    private void updateBindState() {
        String code = codeEditText.getText().toString();
        // "12345" leaves the button disabled, while "123456" or anything longer enables it. There
        // is no upper limit.
        if (code.length() >= 6) {
            bindButton.setEnabled(true);
        } else {
            bindButton.setEnabled(false);
        }
    }

    /**
     * As a field initializer the watcher already exists when initView registers it on the code
     * field.
     */
    private TextWatcher codeWatcher = new TextWatcherImpl() {
        @Override
        public void afterTextChanged(Editable s) {
            updateBindState();
        }
    };

    private class ResendCodeTimer extends CountDownTimer {
        public ResendCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            getCodeButton.setEnabled(true);
            getCodeButton.setText(R.string.str_get_code);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 4500 ms remaining shows "4".
            getCodeButton.setText("" + millisUntilFinished / 1000);
        }
    }

    private void bind() {
        String code = codeEditText.getText().toString();
        CDActive cdActive = new CDActive();
        cdActive.setCode(code);
        // The button stays disabled while the request is in flight and is enabled again in the
        // callback, whatever the outcome.
        bindButton.setEnabled(false);
        BTAccount.getInstance().activate(cdActive, new IResponse<UserAccount>() {
            @Override
            public void onResponse(String result1, String result2, UserAccount response) {
                bindButton.setEnabled(true);
                if (TextUtils.equals(result1, "OK") && TextUtils.equals(result2, "Success")) {
                    ToastUtil.showToast(BindActivity.this, getString(R.string.str_active_succeed));
                    // Result code 1 tells the caller that activation succeeded.
                    setResult(1);
                    finish();
                } else {
                    ToastUtil.showToast(BindActivity.this, result2);
                }
            }
        });
    }

    @Override
    public void initView() {
        super.initView();
        bindAccount = (EditText) findViewById(R.id.et_email);
        // The cached account may be null. In that case the email field stays empty for the user to
        // fill.
        UserAccount userAccount = BTAccount.getInstance().getUserAccount();
        if (userAccount != null) {
            bindAccount.setText(userAccount.getEmail());
        }
        codeEditText = (EditText) findViewById(R.id.et_code);
        codeEditText.addTextChangedListener(codeWatcher);

        bindButton = (Button) findViewById(R.id.btn_bind);
        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bind();
            }
        });

        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        getCodeButton = (TextView) findViewById(R.id.tv_get_code);
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });

        verifyUtils = new GeeVerifyUtils();
        // verifyUtils must be initialised here, before sendCode can pass it to sendVerifyCode.
        verifyUtils.init(this);

        // Runs once at start. The code field is empty then, so the bind button begins disabled.
        updateBindState();
    }
}
