/*
 * Binds an Alipay account: the user enters the account, uploads a QR-code image and confirms with
 * an SMS code sent to the phone on record. initView finds the views, puts one watcher on both text
 * fields, sets up GeeVerifyUtils, prefills the name and any existing Alipay account, and then
 * computes the bind button state. Picking an image goes through PhotoHelper. onActivityResult
 * writes the chosen image to a temporary file, uploads it, and on success stores the returned URL
 * in qrCodeUrl. The bind button is enabled only with a non-empty account, a code of at least six
 * characters and a set qrCodeUrl; bindAccount then submits them through updateOTCAccount. The
 * activity is registered with EventBus from onCreate to onDestroy.
 */
package com.mellenia.oem.ui.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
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
import com.mellenia.oem.data.OTCAccount;
import com.mellenia.oem.data.OTCAccounts;
import com.mellenia.oem.data.UserAccount;
import com.mellenia.oem.helper.BTAccount;
import com.mellenia.oem.helper.PhotoHelper;
import com.mellenia.oem.uilogic.LogicGlobal;
import com.mellenia.oem.utils.verify.GeeVerifyUtils;
import com.bumptech.glide.Glide;
import com.magic.imageselector.utils.UriUtils;
import com.seldenix.common.base.SwipeBaseActivity;
import com.seldenix.common.model.EventMessage;
import com.seldenix.common.model.IResponse;
import com.seldenix.common.model.TextWatcherImpl;
import com.seldenix.common.utils.StringUtil;
import com.seldenix.common.utils.ToastUtil;
import com.seldenix.common.utils.UtilSystem;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BindAlipayActivity extends SwipeBaseActivity {

    /**
     * Passed to the image selector and matched again in onActivityResult.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 800;

    private GeeVerifyUtils verifyUtils;
    private EditText alipayEditText;
    private EditText phoneCodeEditText;
    private Button bindButton;
    private ImageView backButton;
    private TextView getPhoneCodeButton;
    private ImageView pickQrCode;
    private ImageView updateBindButton;
    private TextView loadExistingAccount;
    private EditText nameEditText;

    /**
     * Empty until fillExistingAccount finds a stored QR or an upload succeeds. While empty,
     * updateBindState keeps the bind button disabled.
     */
    private String qrCodeUrl;
    private PhoneCodeTimer phoneCodeTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with the unregister in onDestroy, so onCodeWindowClosed receives events only while
        // the activity exists.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_bind_alipay);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (phoneCodeTimer != null) {
            phoneCodeTimer.cancel();
        }
    }

    private void sendPhoneCode() {
        UserAccount userAccount = BTAccount.getInstance().getUserAccount();
        // Without a cached account, or with an empty phone, a toast is shown and nothing is sent.
        if (userAccount == null) {
            ToastUtil.showToast(this, getString(R.string.str_account_empty));
            return;
        }

        String phone = userAccount.getPhone();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast(this, getString(R.string.str_account_empty));
            return;
        }

        // Disabled before the request goes out. It is enabled again on failure, by the timer's
        // onFinish, or by a "close_code_window" event.
        getPhoneCodeButton.setEnabled(false);
        // The email argument is empty, so the code goes to the phone under the type
        // "OTCAccountVerifyCode".
        BTAccount.getInstance().sendVerifyCode(verifyUtils, "", phone, "OTCAccountVerifyCode", new IResponse<Void>() {
            @Override
            public void onResponse(String result1, String result2, Void response) {
                if (TextUtils.equals(result1, "OK") && TextUtils.equals(result2, "Success")) {
                    phoneCodeTimer = new PhoneCodeTimer(60 * 1000L, 1000L);
                    phoneCodeTimer.start();
                    ToastUtil.showToast(BindAlipayActivity.this, getString(R.string.str_verify_code_send));
                } else {
                    getPhoneCodeButton.setEnabled(true);
                    ToastUtil.showToast(BindAlipayActivity.this, result2);
                }
            }
        });
    }

    private void pickImage() {
        PhotoHelper.INSTANCE.openSelector((Context) this, REQUEST_CODE_PICK_IMAGE);
    }

    /**
     * One watcher serves both the account field and the code field, so an edit in either one
     * re-evaluates the bind button.
     */
    private TextWatcher inputWatcher = new TextWatcherImpl() {
        @Override
        public void afterTextChanged(Editable s) {
            updateBindState();
        }
    };

    /**
     * qrCodeUrl changes do not fire the watcher, so the upload callback calls this directly after
     * setting it.
     */
    private void updateBindState() {
        String alipayName = alipayEditText.getText().toString();
        String phoneCode = phoneCodeEditText.getText().toString();
        // With account "a", code "123456" and qrCodeUrl still empty, the button stays disabled. A
        // successful upload then enables it.
        if ((alipayName.length() >= 1) && (phoneCode.length() >= 6) && !TextUtils.isEmpty(qrCodeUrl)) {
            bindButton.setEnabled(true);
        } else {
            bindButton.setEnabled(false);
        }
    }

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
            getPhoneCodeButton.setText("" + millisUntilFinished / 1000);
        }
    }

    /**
     * Prefills the holder name and, if the user already has an Alipay account, its details.
     * Without a cached user it returns before reading the stored accounts.
     */
    private void fillExistingAccount() {
        UserAccount userAccount = BTAccount.getInstance().getUserAccount();
        if (userAccount != null) {
            // If the first name contains Chinese it is shown as last+first with no space;
            // otherwise as first, a space, then last.
            if (StringUtil.containsChinese(userAccount.getFirst_name())) {
                nameEditText.setText(userAccount.getLast_name() + userAccount.getFirst_name());
            } else {
                nameEditText.setText(userAccount.getFirst_name() + " " + userAccount.getLast_name());
            }
        } else {
            return;
        }

        OTCAccounts otcAccounts = BTAccount.getInstance().getOTCAccounts();
        if (otcAccounts == null) {
            return;
        }
        // Nothing is prefilled unless a stored Alipay entry exists with a non-empty account.
        if (otcAccounts.getAli_pay() != null && !TextUtils.isEmpty(otcAccounts.getAli_pay().getAccount())) {
            alipayEditText.setText(otcAccounts.getAli_pay().getAccount());
            // "http:" is put in front of the stored qr value. The result is both loaded into the
            // preview and kept in qrCodeUrl, so binding again without a new upload sends this
            // prefixed value.
            qrCodeUrl = "http:" + otcAccounts.getAli_pay().getQr();
            Glide.with(LogicGlobal.appContext).load(qrCodeUrl).into(pickQrCode);
            // The upload icon and text are hidden once a QR is shown. The QR image itself still
            // opens the picker when tapped.
            updateBindButton.setVisibility(View.GONE);
            loadExistingAccount.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing without a cached user. It checks the lengths again but not qrCodeUrl, relying
     * on updateBindState to keep the button disabled without one.
     */
    private void bindAccount() {
        UserAccount user = BTAccount.getInstance().getUserAccount();
        if (user == null) {
            return;
        }

        String alipayName = alipayEditText.getText().toString();
        String phoneCode = phoneCodeEditText.getText().toString();
        if ((alipayName.length() >= 1) && (phoneCode.length() >= 6)) {
            OTCAccount otcAccount = new OTCAccount();
            otcAccount.setAccount(alipayName);
            otcAccount.setQr(qrCodeUrl);
            // The account name is always last name then first name with no space. It comes from
            // the cached user, not from the text in nameEditText.
            otcAccount.setAccount_name(user.getLast_name() + user.getFirst_name());

            OTCAccounts otcAccounts = new OTCAccounts();
            otcAccounts.setAli_pay(otcAccount);
            otcAccounts.setCode(phoneCode);

            // Disabled during the request and enabled again in the callback, whatever the outcome.
            bindButton.setEnabled(false);
            BTAccount.getInstance().updateOTCAccount(otcAccounts, new IResponse<OTCAccounts>() {
                @Override
                public void onResponse(String result1, String result2, OTCAccounts response) {
                    bindButton.setEnabled(true);
                    if (TextUtils.equals(result1, "OK") && TextUtils.equals(result2, "Success")) {
                        ToastUtil.showToast(BindAlipayActivity.this, getString(R.string.str_bind_succeed));
                        finish();
                    } else {
                        ToastUtil.showToast(BindAlipayActivity.this, result2);
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the picker's request code, and only when data came back. The result code is
        // not looked at.
        if (requestCode == REQUEST_CODE_PICK_IMAGE && data != null) {
            // Only the first path in the "select_result" list is used.
            ArrayList<String> imgArray = data.getStringArrayListExtra("select_result");
            Uri imgUri = UriUtils.pathToUri(this, imgArray.get(0));
            File pickedFile = UtilSystem.uriToFile(imgUri, this);
            // If the URI cannot be turned into a file, the method returns and the screen is left
            // as it was.
            if (pickedFile == null) {
                return;
            }
            // The picked image is decoded and written to a new temporary file. That file is what
            // gets uploaded and is deleted in the callback.
            Bitmap bitmap = BitmapFactory.decodeFile(pickedFile.getAbsolutePath());
            final File updateSignature = UtilSystem.bitmapToFile(bitmap);
            // A placeholder and a loading animation stay shown while the upload runs.
            pickQrCode.setImageResource(R.drawable.bg_qrcode);
            updateBindButton.setVisibility(View.VISIBLE);
            Glide.with(this).load("file:///android_asset/preloading.gif").into(updateBindButton);
            BTAccount.getInstance().uploadImage(updateSignature, new IResponse<String>() {
                @Override
                public void onResponse(String result1, String result2, String url) {
                    // The upload icon comes back whatever the outcome. On success the next lines
                    // hide it again.
                    updateBindButton.setImageResource(R.drawable.icon_upload);
                    if (TextUtils.equals(result1, "OK") && TextUtils.equals(result2, "Success")) {
                        updateBindButton.setVisibility(View.GONE);
                        loadExistingAccount.setVisibility(View.GONE);
                        ContentResolver cr = getContentResolver();
                        try {
                            // The preview is decoded from the original URI. qrCodeUrl is set and
                            // the button re-evaluated only if this decoding succeeds; a
                            // FileNotFoundException leaves qrCodeUrl as it was.
                            Bitmap bitmap = UtilSystem.decodeUri(cr, imgUri);

                            pickQrCode.setImageBitmap(bitmap);
                            qrCodeUrl = url;
                            updateBindState();
                        } catch (FileNotFoundException e) {
                        }
                    } else {
                        ToastUtil.showToast(BindAlipayActivity.this, result2);
                        // After a failed upload the upload text is shown again, so the user can
                        // pick another image.
                        loadExistingAccount.setVisibility(View.VISIBLE);
                    }
                    // The temporary file is deleted after the upload, whatever the outcome.
                    updateSignature.delete();
                }
            });
        }
    }

    /**
     * Runs on the main thread because it touches a view. Events with any other key are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCodeWindowClosed(EventMessage message) {
        // Re-enables the code button when the "close_code_window" event arrives, so the user can
        // request a code again.
        if ("close_code_window".equals(message.getKey())) {
            getPhoneCodeButton.setEnabled(true);
        }
    }

    @Override
    public void initView() {
        super.initView();
        nameEditText = (EditText) findViewById(R.id.et_name);
        alipayEditText = (EditText) findViewById(R.id.et_alipay);
        alipayEditText.addTextChangedListener(inputWatcher);
        phoneCodeEditText = (EditText) findViewById(R.id.et_phone_code);
        phoneCodeEditText.addTextChangedListener(inputWatcher);
        pickQrCode = (ImageView) findViewById(R.id.iv_qrcode_icon);
        pickQrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage();
            }
        });

        updateBindButton = (ImageView) findViewById(R.id.iv_upload);
        updateBindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage();
            }
        });

        loadExistingAccount = (TextView) findViewById(R.id.tv_upload);
        loadExistingAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage();
            }
        });

        bindButton = (Button) findViewById(R.id.btn_bind);
        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindAccount();
            }
        });

        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        getPhoneCodeButton = (TextView) findViewById(R.id.tv_get_phone_code);
        getPhoneCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPhoneCode();
            }
        });

        verifyUtils = new GeeVerifyUtils();
        verifyUtils.init(this);

        // The views must be found first, because fillExistingAccount writes to them.
        // updateBindState runs last so the prefilled account and QR count toward the button state.
        fillExistingAccount();
        updateBindState();
    }

}
