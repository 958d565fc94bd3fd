/*
 * Screen that binds a new phone number to the signed-in account, needing one code sent to the
 * account's existing email and one sent to the new number. A phone-code request first asks the
 * server whether the number is already registered; only a free number gets an SMS. Each code label
 * has its own 60-second countdown. The area code is picked in AreaActivity and comes back through
 * onActivityResult. After a successful bind the cached user is refreshed and saved through
 * DBCenter, and the screen closes.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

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

public class BindPhoneActivity extends SwipeBaseActivity {

    /**
     * Sent with the AreaActivity request and matched in onActivityResult.
     */
    private static final int REQUEST_CODE_AREA = 800;

    private TextView getEmailCodeText;
    private TextView getPhoneCodeText;
    private EditText emailCodeEdit;
    private EditText phoneCodeEdit;
    private Button bindButton;
    private EditText phoneEdit;
    private ImageView backButton;
    private RelativeLayout areaLayout;
    private TextView areaNameText;
    private TextView areaCodeText;
    private ImageView areaArrowIcon;
    private GeeVerifyUtils verifyUtils;
    /**
     * Kept so a new send can cancel the running countdown and onDestroy can stop it.
     */
    private EmailCodeTimer emailCodeTimer;
    private PhoneCodeTimer phoneCodeTimer;

    /**
     * Attached to the phone, phone-code and email-code fields; the area code text has no watcher.
     */
    private TextWatcher textWatcher = new TextWatcherImpl(){

        @Override
        public void afterTextChanged(Editable s) {
            updateBindButton();
        }
    };

    /**
     * Returns without feedback when there is no cached account or its email is empty. Unlike the
     * phone path, the label is disabled only after a successful send.
     */
    private void sendEmailCode(){
        UserAccount a = BTAccount.getInstance().getUserAccount();
        if (a == null){
            return;
        }

        String email = a.getEmail();
        if (TextUtils.isEmpty(email)){
            // 邮箱为空
            return;
        }

        // The phone argument is empty because the code goes to the email.
        BTAccount.getInstance().sendVerifyCode(verifyUtils,email, "", "BindPhoneVerifyCode", new IResponse<Void>(){

            @Override
            public void onResponse(String type, String reason, Void c) {
                if (TextUtils.equals(type,"OK") && TextUtils.equals(reason, "Success")) {
                    getEmailCodeText.setEnabled(false);
                    // Cancelling first stops an older countdown from also writing to the label.
                    if (emailCodeTimer != null) {
                        emailCodeTimer.cancel();
                    }
                    emailCodeTimer = new EmailCodeTimer(60 * 1000, 1000);
                    emailCodeTimer.start();
                    ToastUtil.showToast(BindPhoneActivity.this,getString(R.string.str_verify_code_send));
                } else {
                    ToastUtil.showToast(BindPhoneActivity.this,reason);
                }
            }
        });
    }

    /**
     * The number is sent as area code, a space, then the number, e.g. "+44" and "7700900" give
     * "+44 7700900". The area text has a leading "+" once onActivityResult has set it. The same
     * string is used for the existence check, the SMS and submitBinding.
     */
    private void sendPhoneCode(){
        String phone = phoneEdit.getText().toString();
        String areaCode = areaCodeText.getText().toString();
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(areaCode)){
            ToastUtil.showToast(this,getString(R.string.str_account_empty));
            return;
        }

        // The email argument is empty, so only the phone string is checked.
        BTAccount.getInstance().checkAccountExist("", areaCode + " " + phone, new IResponse<Boolean>(){

            @Override
            public void onResponse(String type, String reason, Boolean exist) {
                if (TextUtils.equals(type,"OK") && TextUtils.equals(reason, "Success")) {
                    if (exist){
                        ToastUtil.showToast(BindPhoneActivity.this, getString(R.string.str_account_already_exist));
                    }else {
                        BTAccount.getInstance().sendVerifyCode(verifyUtils,"", areaCode + " " + phone, "BindPhoneVerifyCode", new IResponse<Void>(){

                            @Override
                            public void onResponse(String type, String reason, Void c) {
                                if (TextUtils.equals(type,"OK") && TextUtils.equals(reason, "Success")) {
                                    getPhoneCodeText.setEnabled(false);
                                    if (phoneCodeTimer != null) {
                                        phoneCodeTimer.cancel();
                                    }
                                    phoneCodeTimer = new PhoneCodeTimer(60 * 1000, 1000);
                                    phoneCodeTimer.start();
                                    ToastUtil.showToast(BindPhoneActivity.this,getString(R.string.str_verify_code_send));
                                } else {
                                    ToastUtil.showToast(BindPhoneActivity.this,reason);
                                }
                            }
                        });
                    }
                } else {
                    // A failed check shows a generic failure message rather than the server's
                    // reason.
                    ToastUtil.showToast(BindPhoneActivity.this,getString(R.string.str_get_verify_code_failed));
                }
            }
        });
    }

    private class EmailCodeTimer extends CountDownTimer {

        public EmailCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            getEmailCodeText.setEnabled(true);
            getEmailCodeText.setText(R.string.str_get_code);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division gives whole seconds, e.g. 12 900 ms left shows "12".
            getEmailCodeText.setText(millisUntilFinished / 1000 + "");
        }
    }

    private class PhoneCodeTimer extends CountDownTimer {

        public PhoneCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            getPhoneCodeText.setEnabled(true);
            getPhoneCodeText.setText(R.string.str_get_code);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            getPhoneCodeText.setText(millisUntilFinished / 1000 + "");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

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
     * All four must hold: area text longer than one character (so "+" alone fails and "+1"
     * passes), and at least six characters of phone number and of each code, e.g. phone "12345"
     * keeps it disabled.
     */
    private void updateBindButton(){
        String phone = phoneEdit.getText().toString();
        String areaCode = areaCodeText.getText().toString();
        String emailCode = emailCodeEdit.getText().toString();
        String phoneCode = phoneCodeEdit.getText().toString();

        if (areaCode.length() > 1 && phone.length() >= 6 && emailCode.length() >= 6 && phoneCode.length() >= 6){
            bindButton.setEnabled(true);
        }else{
            bindButton.setEnabled(false);
        }
    }


    /**
     * Repeats updateBindButton's checks; if they fail, nothing happens.
     */
    private void submitBinding(){
        String phone = phoneEdit.getText().toString();
        String areaCode = areaCodeText.getText().toString();
        String emailCode = emailCodeEdit.getText().toString();
        String phoneCode = phoneCodeEdit.getText().toString();

        if (areaCode.length() > 1 && phone.length() >= 6 && emailCode.length() >= 6 && phoneCode.length() >= 6){

            BindData bindData = new BindData();
            bindData.setPhone(areaCode + " " + phone);
            bindData.setEmail_code(emailCode);
            bindData.setSms_code(phoneCode);

            // Disabled while the request is pending to block duplicate binds; the callback
            // re-enables it.
            bindButton.setEnabled(false);

            // 绑定手机
            BTAccount.getInstance().bindPhone(bindData, new IResponse<UserAccount>(){

                @Override
                public void onResponse(String type, String reason, UserAccount o) {
                    bindButton.setEnabled(true);
                    if (TextUtils.equals(type,"OK") && TextUtils.equals(reason, "Success")) {
                        // 绑定成功
                        ToastUtil.showToast(BindPhoneActivity.this,getString(R.string.str_bind_succeed));

                        // 更新缓存的账户信息
                        BTAccount.getInstance().refreshUserMe(new IResponse<UserAccount>(){

                            @Override
                            public void onResponse(String type, String reason, UserAccount o) {
                                // The refresh reply's own arguments are ignored; the cached
                                // account is read instead. The key prefers the email and falls
                                // back to the phone, and is stored with the current time and the
                                // account's local JSON. This callback touches no views, so it can
                                // finish after finish() has run.
                                UserAccount a = BTAccount.getInstance().getUserAccount();
                                if (a != null){
                                    String phoneOrEmail = "";
                                    if (!TextUtils.isEmpty(a.getEmail())){
                                        phoneOrEmail = a.getEmail();
                                    }else{
                                        phoneOrEmail = a.getPhone();
                                    }
                                    int status = a.getAccount_status();
                                    long timestamp = System.currentTimeMillis();
                                    AccountInfo accountInfo = new AccountInfo(phoneOrEmail,status,timestamp);
                                    accountInfo.setExtra(a.toLocalJson());
                                    DBCenter.getInstance().saveAccount(accountInfo);
                                }
                            }
                        });

                        // Runs right after the refresh starts, without waiting for it.
                        finish();
                    } else {
                        ToastUtil.showToast(BindPhoneActivity.this,reason);
                    }
                }
            });
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_AREA && resultCode == RESULT_CANCELED){
            if (data != null){
                String code = data.getStringExtra("area_code");
                String area = data.getStringExtra("area");
                // Empty extras leave the current text unchanged; the code gets a "+" prefix, which
                // the area click handler removes again.
                if (!TextUtils.isEmpty(code)){
                    areaCodeText.setText("+"+code);
                }

                if (!TextUtils.isEmpty(area)){
                    areaNameText.setText(area);
                }
            }
        }
    }

    @Override
    public void initViews() {
        super.initViews();

        phoneEdit = (EditText)findViewById(R.id.et_phone);
        phoneEdit.addTextChangedListener(textWatcher);

        phoneCodeEdit = (EditText)findViewById(R.id.et_phone_code);
        phoneCodeEdit.addTextChangedListener(textWatcher);

        emailCodeEdit = (EditText)findViewById(R.id.et_email_code);
        emailCodeEdit.addTextChangedListener(textWatcher);

        bindButton = (Button)findViewById(R.id.btn_bind);
        bindButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                submitBinding();
            }
        });

        backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        getPhoneCodeText = (TextView)findViewById(R.id.tv_get_phone_code);
        getPhoneCodeText.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                sendPhoneCode();
            }
        });

        getEmailCodeText = (TextView)findViewById(R.id.tv_get_email_code);
        getEmailCodeText.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                sendEmailCode();
            }
        });

        verifyUtils = new GeeVerifyUtils();
        verifyUtils.init(this);

        areaLayout = (RelativeLayout)findViewById(R.id.rl_area);
        areaLayout.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // AreaActivity gets the bare digits, e.g. "+86" becomes "86".
                String areaCode = areaCodeText.getText().toString().replace("+","");
                Intent intent = new Intent(BindPhoneActivity.this, AreaActivity.class);
                intent.putExtra("area_code",areaCode);
                // No launch options are given; the result comes back to onActivityResult under
                // REQUEST_CODE_AREA.
                ActivityCompat.startActivityForResult(BindPhoneActivity.this,intent,REQUEST_CODE_AREA,null);
            }
        });

        areaNameText = (TextView)findViewById(R.id.tv_area);
        areaCodeText = (TextView)findViewById(R.id.tv_area_code);
        // Only looked up here; nothing else in this class uses it.
        areaArrowIcon = (ImageView)findViewById(R.id.iv_area_code);


        updateBindButton();
    }

}
