/*
 * Screen for entering a PayPal account, a QR-code image and an SMS code, then sending them
 * together as one binding request. initViews wires the listeners, fills the name and any
 * already-bound account from the cached BTAccount data, and sets the bind button's state. Picking
 * an image goes through the photo picker and onActivityResult, which uploads it and keeps the
 * returned URL in uploadedUrl for submitBinding. The code button sends an SMS to the account's
 * stored phone and starts a 60-second countdown; an EventBus message can also re-enable it, so
 * registration in onCreate is paired with unregistration in onDestroy.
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
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BindPaypalActivity extends SwipeBaseActivity {

    /**
     * Passed to the photo picker and matched again in onActivityResult to recognise its result.
     */
    private static final int REQUEST_CODE_PICK_PHOTO = 800;


    private ImageView backButton;
    private EditText nameEdit;
    private EditText paypalAccountEdit;
    private Button bindButton;
    private EditText phoneCodeEdit;
    /**
     * Stays null until an upload succeeds; submitBinding passes whatever it holds to setQr.
     */
    private String uploadedUrl;
    private TextView getCodeText;
    private GeeVerifyUtils verifyUtils;
    /**
     * Null until a code send succeeds; onDestroy cancels it so ticks stop touching views once the
     * screen is gone.
     */
    private VerifyCodeTimer verifyCodeTimer;
    private ImageView qrCodeImage;
    private ImageView uploadIcon;
    private TextView uploadHint;

    /**
     * Shared by the PayPal and code fields, so an edit to either one re-evaluates the bind button.
     */
    private TextWatcher textWatcher = new TextWatcherImpl(){

        @Override
        public void afterTextChanged(Editable s) {
            updateBindButton();
        }
    };

    /**
     * Sends the code to the phone stored on the cached account, not to anything typed on this
     * screen. The label stays disabled until the send fails, the countdown finishes, or a
     * close_code_window event arrives.
     */
    private void sendVerifyCode(){
        UserAccount a = BTAccount.getInstance().getUserAccount();
        if (a == null) {
            ToastUtil.showToast(this,getString(R.string.str_account_empty));
            return;
        }

        String phone = a.getPhone();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast(this,getString(R.string.str_account_empty));
            return;
        }

        // Disabled before the request so repeated taps can't start a second send while the first
        // is pending.
        getCodeText.setEnabled(false);
        // The email argument is empty because only the phone number is supplied.
        BTAccount.getInstance().sendVerifyCode(verifyUtils, "", phone, "OTCAccountVerifyCode", new IResponse<Void>(){

            @Override
            public void onResponse(String type, String reason, Void c) {
                // Success needs both type "OK" and reason "Success"; any other reply shows the
                // server's reason and makes the label tappable again.
                if (TextUtils.equals(type,"OK") && TextUtils.equals(reason, "Success")) {
                    // 60 000 ms in total with a tick every 1 000 ms, so the label counts down
                    // about once per second.
                    verifyCodeTimer = new VerifyCodeTimer(60 * 1000, 1000);
                    verifyCodeTimer.start();
                    ToastUtil.showToast(BindPaypalActivity.this,getString(R.string.str_verify_code_send));
                } else {
                    getCodeText.setEnabled(true);
                    ToastUtil.showToast(BindPaypalActivity.this,reason);
                }
            }
        });
    }


    /**
     * Inner class, so its callbacks can update getCodeText directly.
     */
    private class VerifyCodeTimer extends CountDownTimer {

        public VerifyCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            getCodeText.setEnabled(true);
            getCodeText.setText(R.string.str_get_code);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds by integer division, e.g. 45 500 ms left shows "45".
            getCodeText.setText(millisUntilFinished / 1000 + "");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_bind_paypal);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (verifyCodeTimer != null) {
            verifyCodeTimer.cancel();
        }
    }

    private void openPhotoPicker(){
        PhotoHelper.INSTANCE.openSelector((Context) this,REQUEST_CODE_PICK_PHOTO);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseCodeWindow(EventMessage message){
        if("close_code_window".equals(message.getKey())){
            // 关闭验证码弹窗
            getCodeText.setEnabled(true);
        }
    }

    /**
     * Called from the text watcher, after a successful upload and at the end of initViews. Needs
     * at least one character of account and six of code: "a" with "12345" stays disabled, while
     * "a" with "123456" enables it. The uploaded image is not part of the check.
     */
    private void updateBindButton(){
        String paypal = paypalAccountEdit.getText().toString();
        String phoneCode = phoneCodeEdit.getText().toString();
        if (paypal.length() >= 1 && phoneCode.length() >= 6){
            bindButton.setEnabled(true);
        }else{
            bindButton.setEnabled(false);
        }
    }

    /**
     * Missing account data returns early and leaves the fields empty. The name is last+first with
     * no space when StringUtil.isChinese is true for the first name; otherwise it is first, space,
     * last, e.g. "Anna" and "Lee" give "Anna Lee".
     */
    private void loadBoundData(){
        UserAccount a = BTAccount.getInstance().getUserAccount();
        if (a == null){
            return;
        }

        if (StringUtil.isChinese(a.getFirst_name())){
            nameEdit.setText(a.getLast_name() + a.getFirst_name());
        }else {
            nameEdit.setText(a.getFirst_name() + " " + a.getLast_name());
        }

        OTCAccounts accounts = BTAccount.getInstance().getOTCAccounts();
        if (accounts == null){
            return;
        }

        // Only a non-empty bound account is prefilled; the upload icon and hint are hidden because
        // the bound QR image takes their place.
        if (accounts.getPaypal() != null && !TextUtils.isEmpty(accounts.getPaypal().getAccount())){
            // 已经绑定的paypal
            paypalAccountEdit.setText(accounts.getPaypal().getAccount());

            // Glide gets the application context, so this load is not tied to the activity's
            // lifecycle.
            Glide.with(LogicGlobal.appContext).load("http:" + accounts.getPaypal().getQr()).into(qrCodeImage);
            uploadIcon.setVisibility(View.GONE);
            uploadHint.setVisibility(View.GONE);
        }
    }

    /**
     * Repeats the button's length checks and does nothing if they fail.
     */
    private void submitBinding(){
        UserAccount a = BTAccount.getInstance().getUserAccount();
        if (a == null){
            return;
        }

        String paypal = paypalAccountEdit.getText().toString();
        String phoneCode = phoneCodeEdit.getText().toString();

        if (paypal.length() >= 1 && phoneCode.length() >= 6){
            OTCAccount account = new OTCAccount();
            account.setAccount(paypal);
            account.setQr(uploadedUrl);
            // The account name is always last+first with no space, even where the on-screen name
            // has a space.
            account.setAccount_name(a.getLast_name()+a.getFirst_name());

            OTCAccounts accounts = new OTCAccounts();
            accounts.setPaypal(account);
            accounts.setCode(phoneCode);
            // Disabled to block a second submit while waiting; the callback re-enables it whatever
            // the outcome.
            bindButton.setEnabled(false);

            BTAccount.getInstance().updateOTCAccount(accounts, new IResponse<OTCAccounts>(){

                @Override
                public void onResponse(String type, String reason, OTCAccounts obj) {
                    bindButton.setEnabled(true);
                    if (TextUtils.equals(type,"OK") && TextUtils.equals(reason, "Success")) {
                        // 绑定成功
                        ToastUtil.showToast(BindPaypalActivity.this,getString(R.string.str_bind_succeed));
                        // The screen closes only on success; on failure it stays open with the
                        // input kept.
                        finish();
                    } else {
                        ToastUtil.showToast(BindPaypalActivity.this,reason);
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_PICK_PHOTO && data != null){

            // Only the first selected path is used.
            List<String> picLists = data.getStringArrayListExtra("select_result");
            Uri imageUri = UriUtils.pathToUri(BindPaypalActivity.this,picLists.get(0));//convert uri from file path
            File pickedFile = UtilSystem.uriToFile(imageUri,this);
            // If the path can't be turned into a file, nothing is uploaded and the current preview
            // stays.
            if (pickedFile == null) {
                return;
            }
            String imagePath = pickedFile.getAbsolutePath();//resolve the file path

            // Re-encoded into a new file for upload. That file is deleted once the upload ends.
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            File imgFile = UtilSystem.bitmapToFile(bitmap);

            // While uploading, the preview shows the blank QR background and the upload icon shows
            // an animated placeholder.
            qrCodeImage.setImageResource(R.drawable.bg_qrcode);

            uploadIcon.setVisibility(View.VISIBLE);

            Glide.with(this).load("file:///android_asset/preloading.gif").into(uploadIcon);

            BTAccount.getInstance().uploadImage(imgFile, new IResponse<String>(){

                @Override
                public void onResponse(String type, String reason, String url) {
                    // The static upload icon comes back in both outcomes, replacing the loading
                    // animation.
                    uploadIcon.setImageResource(R.drawable.icon_upload);
                    if (TextUtils.equals(type,"OK") && TextUtils.equals(reason, "Success")) {
                        uploadIcon.setVisibility(View.GONE);
                        uploadHint.setVisibility(View.GONE);

                        ContentResolver resolver = getContentResolver();
                        Bitmap b = null;
                        try {
                            // The preview is decoded from the picked image's URI, not from the
                            // re-encoded upload file. If decoding throws, uploadedUrl keeps its
                            // old value and the button is not re-evaluated.
                            b = UtilSystem.decodeUri(resolver, imageUri);
                            qrCodeImage.setImageBitmap(b);
                            uploadedUrl = url;
                            updateBindButton();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    } else {
                        ToastUtil.showToast(BindPaypalActivity.this,reason);
                        // On failure the hint reappears so the image can be picked again.
                        uploadHint.setVisibility(View.VISIBLE);
                    }
                    imgFile.delete();
                }
            });
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        nameEdit = (EditText)findViewById(R.id.et_name);
        paypalAccountEdit = (EditText)findViewById(R.id.et_paypal);
        paypalAccountEdit.addTextChangedListener(textWatcher);


        phoneCodeEdit = (EditText)findViewById(R.id.et_phone_code);
        phoneCodeEdit.addTextChangedListener(textWatcher);

        qrCodeImage = (ImageView)findViewById(R.id.iv_qrcode_icon);
        // The QR preview, upload icon and hint all open the same picker.
        qrCodeImage.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                openPhotoPicker();
            }
        });

        uploadIcon = (ImageView)findViewById(R.id.iv_upload);
        uploadIcon.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                openPhotoPicker();
            }
        });

        uploadHint = (TextView)findViewById(R.id.tv_upload);
        uploadHint.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                openPhotoPicker();
            }
        });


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

        getCodeText = (TextView)findViewById(R.id.tv_get_phone_code);
        getCodeText.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                sendVerifyCode();
            }
        });

        // Initialised with this activity before any code can be requested, since sendVerifyCode
        // passes it to BTAccount.
        verifyUtils = new GeeVerifyUtils();
        verifyUtils.init(this);

        loadBoundData();
        updateBindButton();
    }

}
