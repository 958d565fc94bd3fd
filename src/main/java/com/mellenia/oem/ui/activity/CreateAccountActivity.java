/*
 * Runs the sign-up screen, where a user registers with either an email address or an area code
 * plus phone number, a verification code and a password. Every edit to a watched field and every
 * mode or agreement change re-runs updateSubmitState, which enables the create button only when
 * the current mode's fields pass length, digit and match checks. The code buttons call
 * requestVerifyCode, which first asks BTAccount whether the account exists and only then sends a
 * code, starting a 60-second countdown that re-enables the button when it ends. submitRegistration
 * repeats the checks, builds a CDRegister and finishes the activity on a successful server reply.
 * The loginType field (0 email, 1 phone) is the shared state that every method branches on.
 */
package com.mellenia.oem.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.mellenia.oem.R;
import com.mellenia.oem.data.CDRegister;
import com.mellenia.oem.data.UserAccount;
import com.mellenia.oem.helper.BTAccount;
import com.mellenia.oem.uilogic.LogicGlobal;
import com.mellenia.oem.utils.verify.GeeVerifyUtils;
import com.seldenix.common.base.BaseActivity;
import com.seldenix.common.constants.BTConstants;
import com.seldenix.common.helper.LanguageHelper;
import com.seldenix.common.model.EventMessage;
import com.seldenix.common.model.IResponse;
import com.seldenix.common.model.TextWatcherImpl;
import com.seldenix.common.ui.activity.HtmlActivity;
import com.seldenix.common.uilogic.LogicLoadAnimation;
import com.seldenix.common.utils.NumberUtil;
import com.seldenix.common.utils.PreferenceManager;
import com.seldenix.common.utils.ToastUtil;
import com.seldenix.common.utils.UtilSystem;
import com.seldenix.common.views.LoadingButton;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 *  创建账户
 *  1.选择邮箱和手机号注册，密码至少8位，两次密码相同，需同意协议
 */

public class CreateAccountActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Request code passed when the area picker is launched and matched again in onActivityResult,
     * so only that picker's result can change the area code label.
     */
    private final static int REQUEST_AREA_CODE = 500;
    //是否勾选风险条款
    private CheckBox riskCheckBox;
    //隐藏/显示密码
    private CheckBox eyeCheckBox;
    //标题
    private TextView titleText, loginText, cancelText, riskText;

    private TextView emailRegText, phoneRegText;
    private LinearLayout accountAliasLayout, emailCodeLayout, phoneCodeLayout;
    private RelativeLayout phoneNumberLayout;


    //邮箱，邮箱验证码，手机验证码，手机号
    private EditText accountAliasEdit, emailCodeEdit, phoneCodeEdit, phoneNumberEdit;

    //密码，  再次输入密码，邀请码
    private EditText passwordEdit, passwordRepeatEdit, inviteCodeEdit;

    // email，手机号获取验证码
    private TextView emailCodeButton, phoneCodeButton, areaCodeText;
    // 国家码图标
    private ImageView areaCodeImage;

    private LoadingButton createAccountButton;

    // 0 :邮箱注册，1：手机号注册
    private int loginType = 1;
    /**
     * Created and initialised with this activity in initViews, then handed to every sendVerifyCode
     * call, so it must exist before either code button can be pressed.
     */
    private GeeVerifyUtils geeVerifier;
    private LogicLoadAnimation loadAnimation = new LogicLoadAnimation();
    /**
     * Kept as fields so onDestroy can cancel them; each successful send replaces the reference
     * with a new timer.
     */
    private CountDownTimer emailCodeTimer, phoneCodeTimer;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is matched by the unregister call in onDestroy; handleEventMessage only
        // receives events between these two calls.
        EventBus.getDefault().register(this);
        this.setContentView(R.layout.activity_create_account);
        MobclickAgent.onEvent(LogicGlobal.appContext, "ss_rg");

        // Must run after setContentView, because initViews looks up every view in that layout and
        // would get null references before it.
        initViews();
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
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Cancelling stops later onTick and onFinish calls from updating the code buttons of a
        // destroyed activity.
        if (emailCodeTimer != null) {
            emailCodeTimer.cancel();
        }
        if (phoneCodeTimer != null) {
            phoneCodeTimer.cancel();
        }
    }


    @Override
    public void initViews() {
        super.initViews();
        titleText = findViewById(R.id.tv_title);
        accountAliasLayout = findViewById(R.id.ll_account_alias);
        accountAliasEdit = (EditText) findViewById(R.id.et_account_alias);
        phoneCodeEdit = (EditText) findViewById(R.id.et_phone_code);
        emailCodeEdit = (EditText) findViewById(R.id.et_email_code);
        passwordEdit = (EditText) findViewById(R.id.et_password);
        passwordRepeatEdit = (EditText) findViewById(R.id.et_password_repeat);
        inviteCodeEdit = (EditText) findViewById(R.id.et_invitation_code);
        // Each watched field re-runs updateSubmitState after every edit. The invite code field is
        // not watched, because it is optional and never affects whether the button is enabled.
        accountAliasEdit.addTextChangedListener(textWatcher);
        emailCodeEdit.addTextChangedListener(textWatcher);
        phoneCodeEdit.addTextChangedListener(textWatcher);
        passwordEdit.addTextChangedListener(textWatcher);
        passwordRepeatEdit.addTextChangedListener(textWatcher);
        emailRegText = findViewById(R.id.tv_email_reg);
        phoneRegText = findViewById(R.id.tv_phone_reg);
        emailRegText.setOnClickListener(this);
        phoneRegText.setOnClickListener(this);
        phoneNumberLayout = findViewById(R.id.ll_phone_number);
        phoneNumberEdit = (EditText) findViewById(R.id.et_phone_number);
        phoneNumberEdit.addTextChangedListener(textWatcher);
        areaCodeText = (TextView) findViewById(R.id.tv_area_code);
        areaCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label shows the code with a leading plus, so "+44" is passed to the picker
                // as "44"; onActivityResult adds the plus back.
                String code = areaCodeText.getText().toString().replace("+", "");
                Intent intent = new Intent(CreateAccountActivity.this, AreaActivity.class);
                intent.putExtra("area_code", code);
                ActivityCompat.startActivityForResult(CreateAccountActivity.this, intent, REQUEST_AREA_CODE, null);
            }
        });
        areaCodeImage = (ImageView) findViewById(R.id.iv_area_code);
        // The arrow icon launches the same picker with the same extra as the label, so tapping
        // either one has the same effect.
        areaCodeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String code = areaCodeText.getText().toString().replace("+", "");
                Intent intent = new Intent(CreateAccountActivity.this, AreaActivity.class);
                intent.putExtra("area_code", code);
                ActivityCompat.startActivityForResult(CreateAccountActivity.this, intent, REQUEST_AREA_CODE, null);
            }
        });

        geeVerifier = new GeeVerifyUtils();
        geeVerifier.init(this);

        createAccountButton = findViewById(R.id.btn_create_account);
        createAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRegistration();
            }
        });

        emailCodeLayout = findViewById(R.id.ll_email_code);
        phoneCodeLayout = findViewById(R.id.ll_phone_code);
        emailCodeButton = (TextView) findViewById(R.id.tv_get_email_code);
        // Both code buttons call the same method, which picks the email or phone flow from
        // loginType rather than from the button that was tapped.
        emailCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestVerifyCode();
            }
        });
        phoneCodeButton = (TextView) findViewById(R.id.tv_get_phone_code);
        phoneCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestVerifyCode();
            }
        });

        cancelText = (TextView) findViewById(R.id.tv_cancel);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateAccountActivity.this.finish();
            }
        });

        loginText = (TextView) findViewById(R.id.tv_login);
        loginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening login also finishes this screen, so pressing back from login does not
                // come back to the half-filled form.
                Intent intent = new Intent();
                intent.setClass(CreateAccountActivity.this, LoginActivity.class);
                CreateAccountActivity.this.startActivity(intent);
                CreateAccountActivity.this.finish();
            }
        });

        findViewById(R.id.tv_login_half).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(CreateAccountActivity.this, LoginActivity.class);
                CreateAccountActivity.this.startActivity(intent);
                CreateAccountActivity.this.finish();
            }
        });

        riskCheckBox = (CheckBox) findViewById(R.id.cb_read_risk);
        // Checked at start, so the agreement condition in updateSubmitState is met until the user
        // unticks it.
        riskCheckBox.setChecked(true);
        riskCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                updateSubmitState();
            }
        });

        eyeCheckBox = (CheckBox) findViewById(R.id.cb_close_eyes);
        // A checked eye box means masked input, so the password starts hidden. Only passwordEdit
        // is switched; the repeat field keeps its own input type.
        eyeCheckBox.setChecked(true);
        eyeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }

            }
        });

        riskText = findViewById(R.id.tv_read_risk);
        String read_risk = "";
        String rt = getString(R.string.str_read_risk);
        read_risk = Html.fromHtml(rt + "<font  color='blue'>" + getString(R.string.str_risk_statement) + " </font>").toString();
        // Both branches set the same text; only the Chinese branch also installs
        // LinkMovementMethod on the view.
        if (!LanguageHelper.INSTANCE.isChinese(this)) {
            riskText.setText(read_risk);
        } else {
            riskText.setText(read_risk);
            riskText.setMovementMethod(LinkMovementMethod.getInstance());
        }


        // Tapping anywhere on the agreement line opens the terms page in HtmlActivity, titled with
        // the risk statement string.
        riskText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CreateAccountActivity.this, HtmlActivity.class);
                intent.putExtra("url", BTConstants.instance.getTermsUrl());
                intent.putExtra("title", getString(R.string.str_risk_statement));
                CreateAccountActivity.this.startActivity(intent);
            }
        });
        // Starts in phone mode and then evaluates the button once, so with empty fields the create
        // button starts disabled.
        switchRegisterMode(1);
        updateSubmitState();
    }


    /**
     * Can be called more than once; it only hides an overlay that is currently showing.
     */
    public void hideLoading() {
        if (loadAnimation.isShowing()) {
            loadAnimation.hide();
        }
    }

    /**
     * The showing check keeps a single overlay, which is attached to the rootView container with
     * an empty loading text.
     */
    public void showLoading() {
        if (loadAnimation.isShowing()) {
            return;
        }
        if (!loadAnimation.isShowing()) {
            loadAnimation.show(CreateAccountActivity.this, (ViewGroup) findViewById(R.id.rootView));
            loadAnimation.setLoadingText("");
        }
    }

    /**
     * Stores the mode and shows the matching inputs. The code rows use INVISIBLE, so they keep
     * their space in the layout, while the account rows use GONE and take none. A value other than
     * 0 or 1 is stored but changes no views.
     */
    private void switchRegisterMode(int type) {
        this.loginType = type;
        if (this.loginType == 0) {
            titleText.setText(R.string.str_email_regist);
            phoneNumberLayout.setVisibility(View.GONE);
            accountAliasLayout.setVisibility(View.VISIBLE);
            phoneRegText.setVisibility(View.VISIBLE);
            emailRegText.setVisibility(View.GONE);
            emailCodeLayout.setVisibility(View.VISIBLE);
            phoneCodeLayout.setVisibility(View.INVISIBLE);

        } else if (this.loginType == 1) {
            titleText.setText(R.string.str_phone_regists);
            phoneNumberLayout.setVisibility(View.VISIBLE);
            accountAliasLayout.setVisibility(View.GONE);
            phoneRegText.setVisibility(View.GONE);
            emailRegText.setVisibility(View.VISIBLE);
            emailCodeLayout.setVisibility(View.INVISIBLE);
            phoneCodeLayout.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Returns false and shows a toast when the invite code is empty; any non-empty text counts as
     * valid.
     */
    private boolean checkInviteCode(String inviteCode) {
        if (TextUtils.isEmpty(inviteCode)) {
            ToastUtil.showToastRes(this, R.string.str_fill_in_invite_code);
            return false;
        }
        return true;
    }


    /**
     * Repeats most of the updateSubmitState checks against the current field text but does not
     * check the verification code length. Each failed check returns without a message, since a
     * disabled button is the only feedback.
     */
    private void submitRegistration() {
        String email = accountAliasEdit.getText().toString();
        String phoneNumber = phoneNumberEdit.getText().toString();
        String areaCode = areaCodeText.getText().toString();
        String emailCode = emailCodeEdit.getText().toString();
        String phoneCode = phoneCodeEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        String passwordRepeat = passwordRepeatEdit.getText().toString();
        String inviteCode = inviteCodeEdit.getText().toString();

        if (password.length() < 8 || passwordRepeat.length() < 8) {
            return;
        }

        // A password such as "12345678" is long enough but made only of digits, so it stops here.
        if (NumberUtil.isAllDigits(password)) {
            return;
        }

        if (!password.equals(passwordRepeat)) {
            return;
        }

        if (!riskCheckBox.isChecked()) {
            return;
        }
        // account_type records the mode for the server: 1 for email sign-up and 2 for phone
        // sign-up.
        CDRegister registerInfo = new CDRegister();
        if (this.loginType == 0) {
            if (email.length() < 6) {
                return;
            } else {
                registerInfo.setCode(emailCode);
                registerInfo.setEmail(email);
                registerInfo.setAccount_type(1);
            }
        } else if (this.loginType == 1) {
            if (phoneNumber.length() < 6) {
                return;
            } else {
                registerInfo.setCode(phoneCode);
                // The phone is sent as the label text, plus included, then a space and the number,
                // for example "+44 1234567", while area_code gets "+44" alone. checkAccountExist
                // and sendVerifyCode use the same combined form.
                registerInfo.setPhone(areaCode + " " + phoneNumber);
                registerInfo.setArea_code(areaCode);
                registerInfo.setAccount_type(2);
            }
        }
        // Only the result of UtilSystem.encryptPassword is placed in the request, never the typed
        // text.
        registerInfo.setPassword(UtilSystem.encryptPassword(password));
        if (!TextUtils.isEmpty(inviteCode)) {
            // Only a non-empty invite code is parsed, as a decimal long; an empty field leaves
            // inviter_id unset.
            registerInfo.setInviter_id(Long.parseLong(inviteCode));
        }
        // The button's text is saved before startLoading so the same text can be restored when the
        // response arrives, whether it succeeds or fails.
        final String lastText = createAccountButton.getText();
        createAccountButton.startLoading("");
        BTAccount.getInstance().register(registerInfo, new IResponse<UserAccount>() {
            @Override
            public void onResponse(String code, String message, UserAccount userAccount) {
                createAccountButton.stopLoading(lastText);
                // Success needs both code "OK" and message "Success". The chosen mode is saved
                // under "LoginType" before the screen closes.
                if (TextUtils.equals(code, "OK") && TextUtils.equals(message, "Success")) {
                    PreferenceManager preferenceManager = PreferenceManager.getInstance(CreateAccountActivity.this);
                    preferenceManager.putInt("LoginType", loginType);
                    CreateAccountActivity.this.finish();
                } else {
                    // On any other reply the server message is shown and the screen stays open, so
                    // the user can correct the input and submit again.
                    ToastUtil.showToast(CreateAccountActivity.this, message);
                }
            }
        });
    }

    /**
     * Enables the create button only when every check passes. Each check that fails disables it
     * and returns at once, so the button only becomes enabled on the last line.
     */
    private void updateSubmitState() {
        String password, passwordRepeat, emailCode;
        if (this.loginType == 0) {
            String email = accountAliasEdit.getText().toString();
            emailCode = emailCodeEdit.getText().toString();
            password = passwordEdit.getText().toString();
            passwordRepeat = passwordRepeatEdit.getText().toString();
            // In email mode the address needs at least 6 characters, the code at least 6, and both
            // passwords at least 8.
            if (email.length() < 6 || emailCode.length() < 6 || password.length() < 8 || passwordRepeat.length() < 8) {
                createAccountButton.setEnabled(false);
                return;
            }
        } else if (this.loginType == 1) {
            String phoneNumber = phoneNumberEdit.getText().toString();
            // In phone mode the variable named emailCode holds the SMS code, and it is held to the
            // same 6-character minimum.
            emailCode = phoneCodeEdit.getText().toString();
            password = passwordEdit.getText().toString();
            passwordRepeat = passwordRepeatEdit.getText().toString();
            if (phoneNumber.length() < 6 || emailCode.length() < 6 || password.length() < 8 || passwordRepeat.length() < 8) {
                createAccountButton.setEnabled(false);
                return;
            }
        } else {
            // For any mode other than 0 or 1 the button is left in whatever state it already had.
            return;
        }
        // Example: "abc12345" passes this check, while "12345678" disables the button even though
        // it has 8 characters.
        if (com.seldenix.common.utils.NumberUtil.isAllDigits(password)) {
            createAccountButton.setEnabled(false);
            return;
        }

        if (!password.equals(passwordRepeat)) {
            createAccountButton.setEnabled(false);
            return;
        }

        if (!riskCheckBox.isChecked()) {
            createAccountButton.setEnabled(false);
            return;
        }

        createAccountButton.setEnabled(true);
    }

    /**
     * Checks that the account does not exist yet before asking for a code. The code button stays
     * disabled from the tap until the reply, so repeated taps cannot start parallel requests.
     */
    private void requestVerifyCode() {
        String email = accountAliasEdit.getText().toString();
        String phoneNumber = phoneNumberEdit.getText().toString();
        String areaCode = areaCodeText.getText().toString();

        if (this.loginType == 0) {
            // Only emptiness is checked here; the 6-character minimum is applied only by
            // updateSubmitState and submitRegistration.
            if (TextUtils.isEmpty(email)) {
                ToastUtil.showToast(this, getString(R.string.str_account_empty));
                return;
            }
            emailCodeButton.setEnabled(false);
            this.showLoading();
            // The phone argument is an empty string, so the lookup is made by email alone.
            BTAccount.getInstance().checkAccountExist(email, "", new IResponse<Boolean>() {
                @Override
                public void onResponse(String code, String message, Boolean aBoolean) {
                    if (TextUtils.equals(code, "OK") && TextUtils.equals(message, "Success")) {
                        // True means the account already exists, so the button is enabled again
                        // and no code is sent.
                        if (aBoolean) {
                            emailCodeButton.setEnabled(true);
                            hideLoading();
                            ToastUtil.showToast(CreateAccountActivity.this, getString(R.string.str_account_already_exist));
                        } else {
                            // Email mode keeps the button disabled and hides the loading view
                            // before the code is sent. The button is enabled again on failure or
                            // when the countdown ends.
                            emailCodeButton.setEnabled(false);
                            hideLoading();
                            BTAccount.getInstance().sendVerifyCode(geeVerifier, email, "", "RegisterVerifyCode", new IResponse<Void>() {
                                @Override
                                public void onResponse(String code, String message, Void result) {
                                    if (TextUtils.equals(code, "OK")
                                            && TextUtils.equals(message, "Success")) {
                                        ToastUtil.showToast(CreateAccountActivity.this, getString(R.string.str_verify_code_send));
                                        emailCodeTimer = new EmailCodeTimer(60000, 1000).start();
                                    } else {
                                        ToastUtil.showToast(CreateAccountActivity.this, message);
                                        emailCodeButton.setEnabled(true);
                                    }
                                }
                            });
                        }
                    } else {
                        // Any reply other than OK/Success from the existence check enables the
                        // button again and shows a generic failure message.
                        emailCodeButton.setEnabled(true);
                        hideLoading();
                        ToastUtil.showToast(CreateAccountActivity.this, getString(R.string.str_get_verify_code_failed));
                    }
                }
            });

        } else if (this.loginType == 1) {
            // The phone flow needs both a number and a non-empty area code label before it will
            // query the server.
            if (TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(areaCode)) {
                ToastUtil.showToast(this, getString(R.string.str_account_empty));
                return;
            }
            // Unlike the email flow, the loading overlay stays up here through the existence check
            // and the send call, until sendVerifyCode replies.
            phoneCodeButton.setEnabled(false);
            this.showLoading();
            BTAccount.getInstance().checkAccountExist("", areaCode + " " + phoneNumber, new IResponse<Boolean>() {
                @Override
                public void onResponse(String code, String message, Boolean aBoolean) {
                    if (TextUtils.equals(code, "OK") && TextUtils.equals(message, "Success")) {
                        if (aBoolean) {
                            phoneCodeButton.setEnabled(true);
                            hideLoading();
                            ToastUtil.showToast(CreateAccountActivity.this, getString(R.string.str_account_already_exist));
                        } else {
                            phoneCodeButton.setEnabled(false);
                            BTAccount.getInstance().sendVerifyCode(geeVerifier, "", areaCode + " " + phoneNumber, "RegisterVerifyCode",
                                    new IResponse<Void>() {
                                        @Override
                                        public void onResponse(String code, String message, Void result) {
                                            // Hidden first, so the overlay goes away whether
                                            // sending succeeded or failed.
                                            hideLoading();
                                            if (TextUtils.equals(code, "OK")
                                                    && TextUtils.equals(message, "Success")) {
                                                ToastUtil.showToast(CreateAccountActivity.this, getString(R.string.str_verify_code_send));
                                                // 60000 ms with 1000 ms ticks gives a countdown of
                                                // about 60 seconds; the button stays disabled until
                                                // the timer's onFinish runs.
                                                phoneCodeTimer = new PhoneCodeTimer(60000, 1000).start();

                                            } else {
                                                ToastUtil.showToast(CreateAccountActivity.this, message);
                                                phoneCodeButton.setEnabled(true);
                                            }
                                        }
                                    });
                        }
                    } else {
                        phoneCodeButton.setEnabled(true);
                        hideLoading();
                        ToastUtil.showToast(CreateAccountActivity.this, getString(R.string.str_get_verify_code_failed));
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Accepts only the picker's request code, a result code of 0 and non-null data; any other
        // result leaves the label unchanged.
        if (requestCode == REQUEST_AREA_CODE && resultCode == 0 && data != null) {
            String code = data.getStringExtra("area_code");
            if (!TextUtils.isEmpty(code)) {
                // The plus is added back here, so "44" from the picker is shown as "+44".
                areaCodeText.setText("+" + code);
            }
        }
    }

    //监听输入信息，动态改变提交按钮状态，根据值的变化判断按钮的使能状态
    private TextWatcher textWatcher = new TextWatcherImpl() {
        // The field initialiser runs before onCreate, so the watcher exists by the time initViews
        // attaches it to the fields.
        @Override
        public void afterTextChanged(Editable editable) {
            updateSubmitState();
        }
    };

    /**
     * A span that passes clicks on to the given listener and draws its text underlined in the
     * colorTextSelector colour.
     */
    class ListenerSpan extends ClickableSpan implements android.view.View.OnClickListener {
        private final View.OnClickListener listener;

        public ListenerSpan(View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View view) {
            listener.onClick(view);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Runs after the default styling, so this colour replaces the default link colour.
            ds.setColor(CreateAccountActivity.this.getResources().getColor(R.color.colorTextSelector));
            ds.setUnderlineText(true);
        }
    }

    /**
     * Handles only the two mode links; any other view id is ignored. The button state is checked
     * again because the required fields differ between the two modes.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_phone_reg) {
            switchRegisterMode(1);
            updateSubmitState();
        } else if (id == R.id.tv_email_reg) {
            switchRegisterMode(0);
            updateSubmitState();
        }
    }

    /**
     * Counts down on the phone code button and gives back the button and its default label when
     * the time runs out.
     */
    private class PhoneCodeTimer extends CountDownTimer {

        public PhoneCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            phoneCodeButton.setEnabled(true);
            phoneCodeButton.setText(R.string.str_get_code);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division floors the remaining time, so 42700 ms left shows as "42".
            phoneCodeButton.setText("" + millisUntilFinished / 1000);
        }
    }

    private class EmailCodeTimer extends CountDownTimer {

        public EmailCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // This is where the email button becomes usable again after a successful send.
            emailCodeButton.setEnabled(true);
            emailCodeButton.setText(R.string.str_get_code);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            emailCodeButton.setText("" + millisUntilFinished / 1000);
        }
    }


    /**
     * Runs on the main thread, so it can change views directly. The "close_code_window" key
     * enables both code buttons and hides the overlay; other keys are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEventMessage(EventMessage eventMessage) {
        String action = eventMessage.getKey();
        if ("close_code_window".equals(action)) {
            emailCodeButton.setEnabled(true);
            phoneCodeButton.setEnabled(true);
            this.hideLoading();
            return;
        }
    }
}
