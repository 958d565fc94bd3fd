/*
 * Resets the asset (fund) password. The user types a numeric password twice and a verification
 * code sent by email or SMS, then taps Next. Every edit re-checks the inputs and enables Next only
 * when they pass. If the account has a Google Authenticator key, a popup collects that code before
 * the request goes out. The shared codeType field is chosen in initViews from the cached account,
 * can be changed in the dropdown, and decides both where sendVerifyCode sends the code and which
 * field submitResetPassword fills. SendCodeTimer locks the get-code view for 60 seconds after each
 * send.
 */
package com.mellenia.oem.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.mellenia.oem.R;
import com.mellenia.oem.data.UserAccount;
import com.mellenia.oem.helper.BTAccount;
import com.mellenia.oem.utils.verify.GeeVerifyUtils;
import com.seldenix.common.base.BaseActivity;
import com.seldenix.common.model.AssetPasswordData;
import com.seldenix.common.model.IResponse;
import com.seldenix.common.model.TextWatcherImpl;
import com.seldenix.common.utils.NumberUtil;
import com.seldenix.common.utils.ToastUtil;
import com.seldenix.common.utils.UtilSystem;
import com.seldenix.common.views.pswkeyboard.OnPasswordInputFinish;
import com.seldenix.common.views.pswkeyboard.widget.PopEnterPassword;

import java.util.ArrayList;
import java.util.List;

public class ModifyFundPwdActivity extends BaseActivity {

    private static final int CLICK_DELAY_MS = 500;

    private ImageView backButton;
    private Button nextButton;
    private EditText passwordInput;
    private EditText passwordRepeatInput;
    private EditText codeInput;
    private TextView getCodeView;
    private GeeVerifyUtils geeVerifier;
    private PopupWindow dropdownPopup;
    private View dropdownView;
    private ListView dropdownList;
    private TextView codeTypeView;
    private ImageView codeTypeArrow;
    /**
     * Also picks which address sendVerifyCode uses and whether submitResetPassword fills
     * email_code or sms_code. It stays 0 when no account is cached or no branch in initViews
     * matches.
     */
    private int codeType = 0; // 0 = email, 1 = phone
    private Animation arrowAnimation;
    private DropdownAdapter dropdownAdapter;
    private SendCodeTimer sendCodeTimer;

    /**
     * One watcher is shared by all three inputs, so an edit in any of them re-runs the full
     * Next-button check.
     */
    private TextWatcher textWatcher = new TextWatcherImpl() {
        @Override
        public void afterTextChanged(Editable s) {
            updateNextButtonState();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_fund_password);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops pending onTick and onFinish callbacks, so they never write to
        // getCodeView after the screen is destroyed.
        if (sendCodeTimer != null) {
            sendCodeTimer.cancel();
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
    public void initViews() {
        super.initViews();

        // A single animation serves both opening and closing the dropdown; showCodeTypeDropdown
        // and its dismiss listener toggle fillAfter to hold or release the rotated end state.
        arrowAnimation = AnimationUtils.loadAnimation(this, R.anim.array_rotate);
        arrowAnimation.setInterpolator(new LinearInterpolator());

        backButton = (ImageView) findViewById(R.id.back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        passwordInput = (EditText)findViewById(R.id.et_password);
        passwordRepeatInput = (EditText)findViewById(R.id.et_password_repeat);
        passwordInput.addTextChangedListener(textWatcher);
        passwordRepeatInput.addTextChangedListener(textWatcher);

        codeInput = (EditText)findViewById(R.id.et_code);
        codeInput.addTextChangedListener(textWatcher);

        getCodeView = (TextView)findViewById(R.id.tv_get_code);
        getCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendVerifyCode();
            }
        });

        nextButton = (Button)findViewById(R.id.btn_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextClicked();
            }
        });

        codeTypeView = findViewById(R.id.tv_code_type);
        codeTypeArrow = findViewById(R.id.iv_code_type);

        // This instance is initialised with the activity and passed into every sendVerifyCode call
        // below.
        geeVerifier = new GeeVerifyUtils();
        geeVerifier.init(this);

        UserAccount account = BTAccount.getInstance().getUserAccount();
        if (account != null) {
            String phoneNumber = account.getPhone();
            String email = account.getEmail();
            int status = account.getStatus();
            // Initial channel: phone plus email with status other than 1 defaults to phone and
            // shows the arrow so the user can switch. Phone alone gives phone with no arrow. Email
            // alone with status other than 1 gives email. Anything else leaves codeType 0 and
            // keeps the label from the layout.
            if (!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(email) && status != 1) {
                // has phoneNumber and email
                codeType = 1;
                codeTypeArrow.setVisibility(View.VISIBLE);
                codeTypeView.setText(R.string.str_phone_code);
            } else if (!TextUtils.isEmpty(phoneNumber)) {
                // phone only usable
                codeType = 1;
                codeTypeArrow.setVisibility(View.GONE);
                codeTypeView.setText(R.string.str_phone_code);
            } else if (!TextUtils.isEmpty(email) && status != 1) {
                // email only usable
                codeType = 0;
                codeTypeArrow.setVisibility(View.GONE);
                codeTypeView.setText(R.string.str_email_code);
            }
        }

        // Click listeners are attached only when the arrow was made visible above, which happens
        // only when both channels are usable. Single-channel accounts therefore can't open the
        // dropdown.
        if (codeTypeArrow.getVisibility() == View.VISIBLE) {
            codeTypeArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(@NonNull View arrowOrText) {
                    showCodeTypeDropdown();
                }
            });
            codeTypeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(@NonNull View arrowOrText) {
                    showCodeTypeDropdown();
                }
            });
        }

        // Runs once with empty fields so Next starts disabled.
        updateNextButtonState();
    }


    /**
     * All three fields need at least 6 characters, the password must pass NumberUtil.isNumeric,
     * and both password fields must match exactly. For example, code "482910" with password
     * "123456" twice enables Next, while "12345a" twice or "123456"/"123457" leaves it disabled.
     */
    private void updateNextButtonState() {
        String code = codeInput.getText().toString();
        String pwd = passwordInput.getText().toString();
        String pwdRep = passwordRepeatInput.getText().toString();
        if (code.length() >= 6 && pwd.length() >= 6 && pwdRep.length() >= 6 && NumberUtil.isNumeric(pwd) && pwd.equals(pwdRep)) {
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
        }
    }

    /**
     * An empty ga_code means no authenticator code is attached; otherwise it is parsed as a long.
     * The password goes out as UtilSystem.hashPassword output, not as typed. Success requires
     * status "OK" and code "Success"; any other reply shows the server's code as a toast and keeps
     * the screen open.
     */
    private void submitResetPassword(String ga_code) {
        String pwd = passwordInput.getText().toString();
        String code = codeInput.getText().toString();
        AssetPasswordData data = new AssetPasswordData();
        data.setAssetPassword(UtilSystem.hashPassword(pwd));
        if (codeType == 0) {
            data.setEmail_code(code);
        } else if (codeType == 1) {
            data.setSms_code(code);
        }
        if (!TextUtils.isEmpty(ga_code)) {
            data.setGa_code(Long.parseLong(ga_code));
        }
        // Disabled while the request is pending so repeated taps can't send duplicate resets; the
        // callback re-enables it on every reply.
        nextButton.setEnabled(false);
        BTAccount.getInstance().resetAssetPassword(data, new IResponse<Void>() {
            @Override
            public void onResponse(String status, String code, Void data) {
                nextButton.setEnabled(true);
                if (TextUtils.equals(status, "OK") && TextUtils.equals(code, "Success")) {
                    ToastUtil.show(ModifyFundPwdActivity.this, getString(R.string.str_resetpwd_succeed));
                    finish();
                } else {
                    ToastUtil.show(ModifyFundPwdActivity.this, code);
                }
            }
        });
    }

    private void onNextClicked() {
        // The keyboard is hidden first so it doesn't stay over the bottom-anchored authenticator
        // popup.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
        }
        final UserAccount account = BTAccount.getInstance().getUserAccount();
        if (account != null) {
            // The literal "unbound" skips the authenticator step, and so does a missing account in
            // the else branch below.
            if (TextUtils.equals(account.getGa_key(), "unbound")) {
                submitResetPassword("");
            } else {
                // Google Authenticator code required
                final PopEnterPassword popEnterPassword = new PopEnterPassword(this);
                popEnterPassword.setTitle(getString(R.string.str_input_google_code));
                popEnterPassword.setCancelable(false);
                popEnterPassword.showAtLocation(nextButton, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                popEnterPassword.setOnPasswordInputFinish(new OnPasswordInputFinish() {
                    @Override
                    public void inputFinish(String passwordText) {
                        submitResetPassword(passwordText);
                        popEnterPassword.dismiss();
                    }
                });
            }
        } else {
            submitResetPassword("");
        }
    }

    /**
     * Both branches differ only in whether the email or the phone goes into the request. If no
     * account is cached, an empty address is sent. The countdown starts before the reply arrives,
     * so the view stays locked for the full period even when sending fails.
     */
    private void sendVerifyCode() {
        if (codeType == 0) {
            String email = "";
            UserAccount account = BTAccount.getInstance().getUserAccount();
            if (account != null) {
                email = account.getEmail();
            }
            getCodeView.setEnabled(false);
            // 60000 ms total with a 1000 ms tick gives about 60 countdown updates before onFinish
            // re-enables the view.
            sendCodeTimer = new SendCodeTimer(60000, 1000);
            sendCodeTimer.start();
            BTAccount.getInstance().sendVerifyCode(geeVerifier, email, "", "ResetAssetPasswordVerifyCode", new IResponse<Void>() {
                @Override
                public void onResponse(String status, String code, Void data) {
                    if (TextUtils.equals(status, "OK") && TextUtils.equals(code, "Success")) {
                        ToastUtil.show(ModifyFundPwdActivity.this, getString(R.string.str_verify_code_send));
                    } else {
                        ToastUtil.show(ModifyFundPwdActivity.this, code);
                    }
                }
            });
        } else {
            String phoneNumber = "";
            final UserAccount account = BTAccount.getInstance().getUserAccount();
            if (account != null) {
                phoneNumber = account.getPhone();
            }
            getCodeView.setEnabled(false);
            sendCodeTimer = new SendCodeTimer(60000, 1000);
            sendCodeTimer.start();
            BTAccount.getInstance().sendVerifyCode(geeVerifier, "", phoneNumber, "ResetAssetPasswordVerifyCode", new IResponse<Void>() {
                @Override
                public void onResponse(String status, String code, Void data) {
                    if (TextUtils.equals(status, "OK") && TextUtils.equals(code, "Success")) {
                        ToastUtil.show(ModifyFundPwdActivity.this, getString(R.string.str_verify_code_send));
                    } else {
                        ToastUtil.show(ModifyFundPwdActivity.this, code);
                    }
                }
            });
        }
    }

    /**
     * Index 0 is email and 1 is phone, matching the order of items added in showCodeTypeDropdown;
     * the dropdown passes its row index straight in.
     */
    private void setCodeType(int codeType) {
        this.codeType = codeType;
        if (codeType == 0) {
            codeTypeView.setText(R.string.str_email_code);
        } else if (codeType == 1) {
            codeTypeView.setText(R.string.str_phone_code);
        }
    }

    private void showCodeTypeDropdown() {
        // The list is rebuilt on every call, but the adapter below is created only once, so it
        // keeps the list from the first call.
        List<String> items = new ArrayList<String>();
        items.add(getResources().getString(R.string.str_email_code));
        items.add(getResources().getString(R.string.str_phone_code));
        // Dismissing an open popup first keeps repeated taps from stacking windows; the dismiss
        // also runs the arrow's return animation.
        if (dropdownPopup != null && dropdownPopup.isShowing()) {
            dropdownPopup.dismiss();
        }

        if (dropdownAdapter == null) {
            dropdownAdapter = new DropdownAdapter(this, R.layout.item_drop_text, items);
        }

        // A fresh view and list are inflated on each open and bound to the reused adapter.
        dropdownView = LayoutInflater.from(ModifyFundPwdActivity.this).inflate(R.layout.view_dropdown, null);
        dropdownList = dropdownView.findViewById(R.id.lv_dropdown);
        dropdownList.setAdapter(dropdownAdapter);
        dropdownList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                if (dropdownPopup != null) {
                    setCodeType(index);
                    dropdownPopup.dismiss();
                }
            }
        });
          // Height is rows × 40dp plus 5dp padding top and bottom, clamped to 50dp–400dp. With the
          // 2 items: 2×40 + 10 = 90dp, which lies inside the bounds, converted to pixels by
          // dip2px.
          int vGap = UtilSystem.dip2px(this, 5.0f);
            int unitHeight = UtilSystem.dip2px(this, 40f);
            int minHeight = vGap * 2 + unitHeight;
            int maxHeight = unitHeight * 10;
            int height = items.size() * unitHeight + vGap * 2;
            if (height > maxHeight) {
                height = maxHeight;
            } else if (height < minHeight) {
                height = minHeight;
            }
        // Width is 1.5 times the label's measured width. This runs from a click, after layout, so
        // getWidth already has a value.
        dropdownPopup = new PopupWindow(dropdownView, (int)(codeTypeView.getWidth() * 1.5), height);

        dropdownPopup.setOutsideTouchable(true);
        // Giving the popup a background drawable lets setOutsideTouchable dismiss it on outside
        // taps on older Android releases.
        dropdownPopup.setBackgroundDrawable(new BitmapDrawable());
        dropdownPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // On dismiss the same rotation is replayed without fillAfter, so the arrow doesn't
                // keep the opened pose.
                arrowAnimation.setFillAfter(false);
                codeTypeArrow.startAnimation(arrowAnimation);
            }
        });
        arrowAnimation.setFillAfter(true);
        codeTypeArrow.startAnimation(arrowAnimation);
        // Focusable lets the popup take touches and the back key while it is open.
        dropdownPopup.setFocusable(true);
        dropdownPopup.showAsDropDown(codeTypeView, 0, 2);
    }

    /**
     * Shows each string in the tv_text view of item_drop_text. Row views are recycled through a
     * ViewHolder stored as the row's tag.
     */
    class DropdownAdapter extends ArrayAdapter<String> {
        private Context context;
        private int layoutResourceId;
        private List<String> data;

        public DropdownAdapter(Context context, int resource, List<String> data) {
            super(context, resource, data);
            this.context = context;
            this.layoutResourceId = resource;
            this.data = data;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            View row = convertView;
            // Only newly inflated rows get a holder; recycled rows already carry one from the
            // branch below, so the tag cast never sees a row without it.
            if (row == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                row = inflater.inflate(layoutResourceId, parent, false);

                ViewHolder holder = new ViewHolder();
                holder.textView = row.findViewById(R.id.tv_text);
                row.setTag(holder);
            }

            String item = getItem(position);
            ViewHolder holder = (ViewHolder)row.getTag();
            holder.textView.setText(item);
            return row;
        }

        class ViewHolder {
            TextView textView;
        }
    }

    /**
     * Counts down on the main thread and updates getCodeView. It is started only by sendVerifyCode
     * and cancelled in onDestroy.
     */
    private class SendCodeTimer extends CountDownTimer {

        public SendCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Restores the clickable "get code" label once the wait is over.
            getCodeView.setEnabled(true);
            getCodeView.setText(R.string.str_get_code);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left by integer division, for example 59400 ms shows "59".
            getCodeView.setText("" + (millisUntilFinished / 1000));
        }
    }
}
