/*
 * Resets a forgotten password through either an email address (mode 0) or a phone number with area
 * code (mode 1), with phone as the starting mode. Every input runs the same watcher, which enables
 * the submit button only when the fields of the current mode pass length, complexity and match
 * rules. Getting a code first checks that the account exists, then sends a verification code and
 * starts a 60-second countdown on that mode's button. Submitting builds a CDResetPwd from the
 * fields of the current mode, encodes the password and sends the reset, closing the screen on
 * success. The area code is picked in AreaActivity and comes back through onActivityResult.
 */
package com.mellenia.oem.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.mellenia.oem.R;
import com.mellenia.oem.data.CDResetPwd;
import com.mellenia.oem.data.UserAccount;
import com.mellenia.oem.helper.BTAccount;
import com.mellenia.oem.uilogic.LogicGlobal;
import com.mellenia.oem.utils.verify.GeeVerifyUtils;
import com.seldenix.common.base.BaseActivity;
import com.seldenix.common.model.IResponse;
import com.seldenix.common.model.TextWatcherImpl;
import com.seldenix.common.utils.NumberUtil;
import com.seldenix.common.utils.ToastUtil;
import com.seldenix.common.utils.UtilSystem;
import com.seldenix.common.views.LoadingButton;
import com.umeng.analytics.MobclickAgent;

public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Request code used to start AreaActivity. onActivityResult accepts only results that carry
     * this code.
     */
    private static final int AREA_REQUEST_CODE = 500;

    private TextView titleView;
    private LoadingButton submitButton;
    private TextView cancelButton;
    private EditText accountInput;
    private EditText passwordInput;
    private EditText passwordRepeatInput;
    private EditText phoneNumberInput;

    private CheckBox hidePasswordCheckBox;
    /**
     * 0 selects email, 1 selects phone. It decides which fields are validated, submitted and used
     * to request codes, and only switchMode changes it.
     */
    private int mode = 1;
    /**
     * Account from the "account" extra. It is prefilled into the email field, not the phone field.
     */
    private String initialAccount;
    private EditText emailCodeInput;
    private EditText phoneCodeInput;
    private TextView getEmailCodeButton;
    private TextView getPhoneCodeButton;
    private LinearLayout accountLayout;
    private TextView emailTab;
    private TextView phoneTab;
    private RelativeLayout phoneLayout;
    private TextView areaCodeView;
    private ImageView areaCodeArrow;
    private LinearLayout emailCodeLayout;
    private LinearLayout phoneCodeLayout;
    private GeeVerifyUtils geeVerifyUtils;
    private EmailCodeTimer emailCodeTimer;
    private PhoneCodeTimer phoneCodeTimer;

    /**
     * Attached to every text input, so any edit checks the submit button again against the current
     * mode.
     */
    private TextWatcher inputWatcher = new TextWatcherImpl() {
        @Override
        public void afterTextChanged(Editable s) {
            updateSubmitEnabled();
        }
    };

    /**
     * The button is enabled only when the identifier and the code each have at least 6 characters,
     * the password and its repeat have at least 8, NumberUtil.isNumeric rejects the password, and
     * both entries are equal. For example, "12345678" twice stays disabled, while "abc12345"
     * twice, with valid identifier and code, is enabled.
     */
    private void updateSubmitEnabled() {
        if (mode == 0) {
            String account = accountInput.getText().toString();
            String emailCode = emailCodeInput.getText().toString();
            String password = passwordInput.getText().toString();
            String confirm = passwordRepeatInput.getText().toString();
            // The email-mode rules are the same as the phone-mode rules. Only the identifier and
            // code fields differ.
            if (account.length() < 6 || emailCode.length() < 6 ||
                    password.length() < 8 || confirm.length() < 8 || NumberUtil.isNumeric(password) ||
                    !password.equals(confirm)) {
                submitButton.setEnabled(false);
            } else {
                submitButton.setEnabled(true);
            }
        } else if (mode == 1) {
            String phoneNumber = phoneNumberInput.getText().toString();
            String phoneCode = phoneCodeInput.getText().toString();
            String password = passwordInput.getText().toString();
            String confirm = passwordRepeatInput.getText().toString();
            if (phoneNumber.length() < 6 || phoneCode.length() < 6 ||
                    password.length() < 8 || confirm.length() < 8 || NumberUtil.isNumeric(password) ||
                    !password.equals(confirm)) {
                submitButton.setEnabled(false);
            } else {
                submitButton.setEnabled(true);
            }
        }
    }

    /**
     * Reads all fields, but puts only those of the current mode into the request. The other mode's
     * inputs are ignored, even if they have text.
     */
    private void submitReset() {
        String account = accountInput.getText().toString();
        String phoneNumber = phoneNumberInput.getText().toString();
        String areaCode = areaCodeView.getText().toString();
        String emailCode = emailCodeInput.getText().toString();
        String phoneCode = phoneCodeInput.getText().toString();
        String password = passwordInput.getText().toString();

        CDResetPwd cdResetPwd = new CDResetPwd();
        if (mode == 0) {
            cdResetPwd.setEmail(account);
            cdResetPwd.setCode(emailCode);
        } else if (mode == 1) {
            // The phone identifier is the area code text (which carries a leading "+" once set
            // from AreaActivity), a space, and the number. For example, "+44" and "123456" give
            // "+44 123456". The area code is also sent on its own.
            cdResetPwd.setPhone(areaCode + " " + phoneNumber);
            cdResetPwd.setArea_code(areaCode);
            cdResetPwd.setCode(phoneCode);
        }

        // The password is sent only in the form returned by UtilSystem.encodePassword, never as
        // typed.
        cdResetPwd.setPassword(UtilSystem.encodePassword(password));
        // The current label is saved so it can be put back when the response arrives.
        String origin = submitButton.getText();
        submitButton.startLoading("");
        BTAccount.getInstance().resetPassword(
                cdResetPwd,
                new IResponse<UserAccount>() {
                    @Override
                    public void onResponse(String code, String msg, UserAccount result) {
                        // The label is restored for both success and failure, before the outcome
                        // is checked.
                        submitButton.stopLoading(origin);
                        if (TextUtils.equals(code, "OK") && TextUtils.equals(msg, "Success")) {
                            ToastUtil.showToast(ForgetPasswordActivity.this,
                                    getString(R.string.str_reset_pwd_succeed));
                            finish();
                        } else {
                            ToastUtil.showToast(ForgetPasswordActivity.this, msg);
                        }
                    }
                }
        );
    }

    /**
     * Counts down the email code button: it shows the remaining whole seconds each tick and
     * re-enables the button when time runs out.
     */
    private class EmailCodeTimer extends CountDownTimer {
        public EmailCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            getEmailCodeButton.setEnabled(true);
            getEmailCodeButton.setText(R.string.str_get_code);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction. For example, 59400 ms left shows "59".
            getEmailCodeButton.setText(millisUntilFinished / 1000 + "");
        }
    }

    /**
     * Same countdown as EmailCodeTimer, but for the phone code button.
     */
    private class PhoneCodeTimer extends CountDownTimer {
        public PhoneCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            getPhoneCodeButton.setEnabled(true);
            getPhoneCodeButton.setText(R.string.str_get_code);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            getPhoneCodeButton.setText(millisUntilFinished / 1000 + "");
        }
    }

    /**
     * Two-step request for the current mode. It first asks whether the account exists, and only if
     * it does, asks for a verification code with purpose "ResetPasswordVerifyCode". Empty input
     * stops it before any request.
     */
    private void sendVerifyCode() {
        String account = accountInput.getText().toString();
        String phoneNumber = phoneNumberInput.getText().toString();
        String areaCode = areaCodeView.getText().toString();

        if (mode == 0) {
            if (TextUtils.isEmpty(account)) {
                ToastUtil.showToast(this, getString(R.string.str_account_empty));
                return;
            }

            // In email mode the account goes in the first argument and the phone argument is
            // empty. Phone mode swaps the two.
            BTAccount.getInstance().checkAccountExist(
                    account,
                    "",
                    new IResponse<Boolean>() {
                        @Override
                        public void onResponse(String code, String msg, Boolean result) {
                            if (TextUtils.equals(code, "OK") && TextUtils.equals(msg, "Success")) {
                                // A successful check that reports no such account shows the
                                // "account not exist" toast, and no code is sent.
                                if (result) {
                                    BTAccount.getInstance().sendVerifyCode(
                                            geeVerifyUtils,
                                            account,
                                            "",
                                            "ResetPasswordVerifyCode",
                                            new IResponse<Void>() {
                                                @Override
                                                public void onResponse(String code, String msg, Void result) {
                                                    if (TextUtils.equals(code, "OK") && TextUtils.equals(msg, "Success")) {
                                                        ToastUtil.showToast(ForgetPasswordActivity.this,
                                                                getString(R.string.str_verify_code_send));
                                                        // The button stays disabled until
                                                        // EmailCodeTimer.onFinish, 60 seconds later, which
                                                        // blocks repeated sends.
                                                        getEmailCodeButton.setEnabled(false);
                                                        emailCodeTimer = new EmailCodeTimer(60 * 1000, 1000);
                                                        emailCodeTimer.start();
                                                    } else {
                                                        ToastUtil.showToast(ForgetPasswordActivity.this, msg);
                                                    }
                                                }
                                            }
                                    );
                                } else {
                                    ToastUtil.showToast(ForgetPasswordActivity.this,
                                            getString(R.string.str_account_not_exist));
                                }
                            } else {
                                // A failed existence check shows a generic failure string rather
                                // than the server's msg.
                                ToastUtil.showToast(ForgetPasswordActivity.this,
                                        getString(R.string.str_get_verify_code_failed));
                            }
                        }
                    }
            );
        } else if (mode == 1) {
            // Phone mode needs both the number and the area code. Either one empty shows the same
            // toast as an empty email.
            if (TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(areaCode)) {
                ToastUtil.showToast(this, getString(R.string.str_account_empty));
                return;
            }
            // The identifier is built the same way as in submitReset, so the check, the code and
            // the reset all refer to the same account string.
            BTAccount.getInstance().checkAccountExist(
                    "",
                    areaCode + " " + phoneNumber,
                    new IResponse<Boolean>() {
                        @Override
                        public void onResponse(String code, String msg, Boolean result) {
                            if (TextUtils.equals(code, "OK") && TextUtils.equals(msg, "Success")) {
                                if (result) {
                                    BTAccount.getInstance().sendVerifyCode(
                                            geeVerifyUtils,
                                            "",
                                            areaCode + " " + phoneNumber,
                                            "ResetPasswordVerifyCode",
                                            new IResponse<Void>() {
                                                @Override
                                                public void onResponse(String code, String msg, Void result) {
                                                    if (TextUtils.equals(code, "OK") && TextUtils.equals(msg, "Success")) {
                                                        ToastUtil.showToast(ForgetPasswordActivity.this,
                                                                getString(R.string.str_verify_code_send));
                                                        getPhoneCodeButton.setEnabled(false);
                                                        phoneCodeTimer = new PhoneCodeTimer(60 * 1000, 1000);
                                                        phoneCodeTimer.start();
                                                    } else {
                                                        ToastUtil.showToast(ForgetPasswordActivity.this, msg);
                                                    }
                                                }
                                            }
                                    );
                                } else {
                                    ToastUtil.showToast(ForgetPasswordActivity.this,
                                            getString(R.string.str_account_not_exist));
                                }
                            } else {
                                ToastUtil.showToast(ForgetPasswordActivity.this,
                                        getString(R.string.str_get_verify_code_failed));
                            }
                        }
                    }
            );
        }
    }

    /**
     * Takes the picked area code only for AREA_REQUEST_CODE with result code 0 and a non-empty
     * extra. It adds a leading "+", which the area-code click handlers remove again before passing
     * the code back to AreaActivity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AREA_REQUEST_CODE && resultCode == 0) {
            if (data != null) {
                String areaCode = data.getStringExtra("area_code");
                if (!TextUtils.isEmpty(areaCode)) {
                    areaCodeView.setText("+" + areaCode);
                }
            }
        }
    }

    /**
     * Shows the other identifier mode, then checks the submit button again, since validity depends
     * on which fields the mode uses.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_email) {
            switchMode(0);
            updateSubmitEnabled();
        } else if (id == R.id.tv_phone) {
            switchMode(1);
            updateSubmitEnabled();
        }
    }

    /**
     * The extra has to be read before initViews, because initViews copies initialAccount into the
     * email field.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        try {
            initialAccount = this.getIntent().getStringExtra("account");
        } catch (Exception e) {

        }

        MobclickAgent.onEvent(LogicGlobal.appContext, "ss_rs");
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Cancels any countdown still running, so no ticks update this activity's buttons after it is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        if (emailCodeTimer != null) {
            emailCodeTimer.cancel();
        }
        if (phoneCodeTimer != null) {
            phoneCodeTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Updates only the stored account. The email field keeps what initViews wrote into it.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            initialAccount = intent.getStringExtra("account");
        } catch (Exception e) {

        }
    }

    /**
     * Finds and wires all views, then starts in phone mode with the submit state already worked
     * out.
     */
    @Override
    public void initViews() {
        super.initViews();

        titleView = (TextView) findViewById(R.id.tv_title);

        accountLayout = findViewById(R.id.ll_account_alias);
        accountInput = (EditText) findViewById(R.id.et_account_alias);
        // The text is set before the watcher is attached, so it triggers no check. The
        // updateSubmitEnabled call at the end of this method covers it.
        accountInput.setText(initialAccount);
        phoneCodeInput = (EditText) findViewById(R.id.et_phone_code);
        emailCodeInput = (EditText) findViewById(R.id.et_email_code);
        passwordInput = (EditText) findViewById(R.id.et_password);
        passwordRepeatInput = (EditText) findViewById(R.id.et_password_repeat);
        accountInput.addTextChangedListener(inputWatcher);
        emailCodeInput.addTextChangedListener(inputWatcher);
        phoneCodeInput.addTextChangedListener(inputWatcher);
        passwordInput.addTextChangedListener(inputWatcher);
        passwordRepeatInput.addTextChangedListener(inputWatcher);

        emailTab = (TextView) findViewById(R.id.tv_email);
        phoneTab = (TextView) findViewById(R.id.tv_phone);
        emailTab.setOnClickListener(this);
        phoneTab.setOnClickListener(this);

        phoneLayout = (RelativeLayout) findViewById(R.id.ll_phone_number);
        phoneNumberInput = (EditText) findViewById(R.id.et_phone_number);
        // Changing the area code does not run the watcher. Only the phone number and the code
        // fields of this mode do.
        phoneNumberInput.addTextChangedListener(inputWatcher);
        areaCodeView = (TextView) findViewById(R.id.tv_area_code);
        // Opens AreaActivity with the current area code, without its "+", so the picker gets the
        // bare code.
        areaCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String areaCode = areaCodeView.getText().toString();
                areaCode = areaCode.replace("+", "");
                Intent intent = new Intent(ForgetPasswordActivity.this,
                        AreaActivity.class);
                intent.putExtra("area_code", areaCode);
                ActivityCompat.startActivityForResult(ForgetPasswordActivity.this,
                        intent, AREA_REQUEST_CODE, null);
            }
        });
        // Same action as tapping the area code text.
        areaCodeArrow = (ImageView) findViewById(R.id.iv_area_code);
        areaCodeArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String areaCode = areaCodeView.getText().toString();
                areaCode = areaCode.replace("+", "");
                Intent intent = new Intent(ForgetPasswordActivity.this,
                        AreaActivity.class);
                intent.putExtra("area_code", areaCode);
                ActivityCompat.startActivityForResult(ForgetPasswordActivity.this,
                        intent, AREA_REQUEST_CODE, null);
            }
        });

        // Submit stays disabled until updateSubmitEnabled accepts the fields of the current mode.
        submitButton = (LoadingButton) findViewById(R.id.btn_next);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitReset();
            }
        });
        cancelButton = (TextView) findViewById(R.id.tv_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        emailCodeLayout = findViewById(R.id.ll_email_code);
        phoneCodeLayout = findViewById(R.id.ll_phone_code);
        getEmailCodeButton = (TextView) findViewById(R.id.tv_get_email_code);
        // Both code buttons call sendVerifyCode, which chooses the email or phone branch from
        // mode, not from the button that was tapped.
        getEmailCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendVerifyCode();
            }
        });
        getPhoneCodeButton = (TextView) findViewById(R.id.tv_get_phone_code);
        getPhoneCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendVerifyCode();
            }
        });

        hidePasswordCheckBox = (CheckBox) findViewById(R.id.cb_close_eyes);
        // Checked means hidden. It is set before the listener is attached, so no callback fires
        // here. Only passwordInput switches input type, and passwordRepeatInput keeps the type the
        // layout gives it.
        hidePasswordCheckBox.setChecked(true);
        hidePasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }else{
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
            }
        });

        // Initialised here, before any code can be requested, because sendVerifyCode passes it to
        // every send request.
        geeVerifyUtils = new GeeVerifyUtils();
        geeVerifyUtils.init(this);

        // Phone mode is the default, and the first check runs here because the watchers have not
        // fired yet.
        switchMode(1);
        updateSubmitEnabled();
    }

    /**
     * Stores the mode and shows only that mode's identifier row, code row and title. The visible
     * tab is always the one that switches to the other mode.
     */
    private void switchMode(int mode) {
        this.mode = mode;
        if (mode == 0) {
            titleView.setText(R.string.str_email_retrieval);
            phoneLayout.setVisibility(View.GONE);
            accountLayout.setVisibility(View.VISIBLE);
            phoneTab.setVisibility(View.VISIBLE);
            emailTab.setVisibility(View.GONE);

            emailCodeLayout.setVisibility(View.VISIBLE);
            // The unused code row is set to INVISIBLE, so unlike the GONE identifier row it keeps
            // its space in the layout.
            phoneCodeLayout.setVisibility(View.INVISIBLE);
        } else if (mode == 1) {
            titleView.setText(R.string.str_phone_retrieval);
            phoneLayout.setVisibility(View.VISIBLE);
            accountLayout.setVisibility(View.GONE);
            phoneTab.setVisibility(View.GONE);
            emailTab.setVisibility(View.VISIBLE);

            emailCodeLayout.setVisibility(View.INVISIBLE);
            phoneCodeLayout.setVisibility(View.VISIBLE);
        }
    }
}
