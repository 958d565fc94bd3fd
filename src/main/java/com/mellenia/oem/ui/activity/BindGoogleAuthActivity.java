/*
 * Sets up Google Authenticator-style two-factor authentication. On creation it fetches a secret
 * key and shows it as text and as a QR code built from an otpauth TOTP URI. The user can copy the
 * key, or long-press the QR code to save it as a JPEG on external storage in a background task.
 * Once six characters are typed, bind sends the code as a number through setGAKey; success marks
 * the cached account as bound, returns result 1 and closes the screen.
 */
package com.mellenia.oem.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mellenia.oem.R;
import com.mellenia.oem.data.GAData;
import com.mellenia.oem.data.UserAccount;
import com.mellenia.oem.helper.BTAccount;
import com.mellenia.oem.uilogic.LogicGlobal;
import com.seldenix.common.base.SwipeBaseActivity;
import com.seldenix.common.dialog.PromptWindow;
import com.seldenix.common.model.IResponse;
import com.seldenix.common.model.TextWatcherImpl;
import com.seldenix.common.uilogic.QRCodeUtil;
import com.seldenix.common.utils.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;

public class BindGoogleAuthActivity extends SwipeBaseActivity {
    private Button bindButton;
    private TextView longPressTipView;
    private ImageView qrCodeView;
    private EditText codeEdit;
    private TextView serialNumberView;
    private ImageView backView;
    private Button copyButton;
    private ClipboardManager clipboardManager;
    /**
     * Holds the most recent copied clip; rebuilt on every tap of the copy button.
     */
    private ClipData clipData;

    private TextWatcher textWatcher = new TextWatcherImpl() {
        @Override
        public void afterTextChanged(Editable editable) {
            refreshSubmitState();
        }
    };

    /**
     * On success it shows the key and its QR code; a null payload leaves both as they are. On
     * failure it replaces the image with a white color resource and shows "--" as the key, which
     * the copy button would then copy.
     */
    private void loadGoogleAuthKey() {
        BTAccount.getInstance().getGAKey(new IResponse<GAData>() {
            @Override
            public void onResponse(String errorCode, String errorMsg, GAData data) {
                if (TextUtils.equals(errorCode, "OK") && TextUtils.equals(errorMsg, "Success")) {
                    if (data == null) {

                        return;
                    }

                    serialNumberView.setText(data.getGa_key());

                    // The URI carries the login name with every space removed as its label, the
                    // key as its secret and an upper-cased issuer; for example, the login name "a
                    // b" becomes the label "ab".
                    String qrStr = "otpauth://totp/" + data.getLogin_name().replace(" ", "") +
                            "?secret=" + data.getGa_key() + "&issuer=" + "demoexchange".toUpperCase();
                    // Renders the URI as a 480 by 480 pixel bitmap.
                    Bitmap qrBitmap = QRCodeUtil.createQRCode(qrStr, 480, 480);
                    qrCodeView.setImageBitmap(qrBitmap);
                } else {
                    ToastUtil.showToast(BindGoogleAuthActivity.this, errorMsg);
                    qrCodeView.setImageResource(R.color.whiteText);
                    serialNumberView.setText("--");
                }
            }
        });
    }

    /**
     * Enables bind once the code field holds at least six characters.
     */
    private void refreshSubmitState() {
        String code = codeEdit.getText().toString();
        if (code.length() >= 6) {
            bindButton.setEnabled(true);
        } else {
            bindButton.setEnabled(false);
        }
    }

    /**
     * Parses the typed code as a long before sending, so a code such as "012345" is sent as the
     * number 12345.
     */
    private void bindGoogleAuth() {
        String code = codeEdit.getText().toString();

        GAData gaData = new GAData();
        gaData.setGa_code(Long.parseLong(code));
        bindButton.setEnabled(false);
        BTAccount.getInstance().setGAKey(gaData, new IResponse<Void>() {
            @Override
            public void onResponse(String errorCode, String errorMsg, Void data) {
                bindButton.setEnabled(true);

                if (TextUtils.equals(errorCode, "OK") && TextUtils.equals(errorMsg, "Success")) {
                    UserAccount userAccount = BTAccount.getInstance().getUserAccount();
                    if (userAccount != null) {
                        // Marks the cached account as bound by setting its key to the marker
                        // "bind", without fetching the account again.
                        userAccount.setGa_key("bind");
                    }

                    ToastUtil.showToast(BindGoogleAuthActivity.this, getString(R.string.str_bind_succeed));
                    // Result code 1 tells the calling screen that the bind succeeded.
                    setResult(1);
                    finish();
                } else {
                    ToastUtil.showToast(BindGoogleAuthActivity.this, errorMsg);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_google_auth);

        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        initView();

        loadGoogleAuthKey();
    }

    @Override
    protected void onDestroy() {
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

        codeEdit = findViewById(R.id.et_code);
        codeEdit.addTextChangedListener(textWatcher);

        bindButton = findViewById(R.id.btn_bind);
        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bindGoogleAuth();
            }
        });

        longPressTipView = findViewById(R.id.tv_long_press);

        qrCodeView = findViewById(R.id.iv_qrcode_icon);
        // Opens a confirm prompt over the QR image. Confirming takes the view's drawing cache and
        // saves it in the background; returning false reports the long click as not consumed.
        qrCodeView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                final PromptWindow promptWindow = new PromptWindow(BindGoogleAuthActivity.this);
                promptWindow.setTitle(getString(R.string.str_tips));
                promptWindow.setContent(getString(R.string.str_save_photo_tips));
                promptWindow.setOkText(getString(R.string.str_confirm));
                promptWindow.setCancelText(getString(R.string.str_cancel));
                promptWindow.showAtLocation(qrCodeView, Gravity.CENTER, 0, 0);
                promptWindow.getOkButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The cache turned on here is turned off in QrSaveTask.onPostExecute, so
                        // it is kept until the file has been written.
                        qrCodeView.setDrawingCacheEnabled(true);
                        Bitmap bmp = qrCodeView.getDrawingCache();
                        if (bmp != null) {
                            new QrSaveTask().execute(bmp);
                        }

                        promptWindow.dismiss();
                    }
                });

                promptWindow.getCancelButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        promptWindow.dismiss();
                    }
                });

                return false;
            }
        });

        serialNumberView = findViewById(R.id.tv_serial_number);

        copyButton = findViewById(R.id.btn_copy);
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies whatever text the key view currently shows.
                clipData = ClipData.newPlainText("Address", serialNumberView.getText());
                clipboardManager.setPrimaryClip(clipData);
                ToastUtil.showToast(LogicGlobal.appContext, getString(R.string.str_copy_succeed));
            }
        });


        backView = findViewById(R.id.iv_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        refreshSubmitState();
    }

    /**
     * Compresses the bitmap to a quality-100 JPEG in images/Photo under external storage, creating
     * the folder if needed. The file is named from the local time in yyyyMMddHHmmss form, plus
     * ".jpg".
     */
    private class QrSaveTask extends AsyncTask<Bitmap, Void, String> {
        @Override
        protected String doInBackground(Bitmap... params) {
            // Starts as the failure message; any exception along the way leaves it as it is, so
            // the toast then reports failure.
            String result = getResources().getString(R.string.str_save_failed);
            try {
                String path = Environment.getExternalStorageDirectory().toString();
                File file = new File(path + "/images/Photo");
                if (!file.exists()) {
                    file.mkdirs();
                }
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                File qrfile = new File(file.getAbsolutePath(), format.format(new java.util.Date()) + ".jpg");
                FileOutputStream out = new FileOutputStream(qrfile);
                params[0].compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();

                // The success message ends with the folder path, not the file name.
                result = getResources().getString(R.string.str_save_succeed) + file.getAbsolutePath();

            } catch (Exception e) {
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread after the save: it shows the outcome and then releases the
            // drawing cache.
            Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
            qrCodeView.setDrawingCacheEnabled(false);
        }
    }
}
