/*
 * Presents a sign-in screen that takes either an email account or a phone number with area code,
 * plus a password, and prefills them from accounts saved in the local database. The login type (0
 * email, 1 phone) is shared state. It is restored from preferences, may be overridden by the bound
 * email or phone of a saved account, and is written back by setLoginType, which also swaps which
 * input row is visible. A text watcher reruns updateLoginButtonState on every edit, so the button
 * is enabled only once the active field and the password reach six characters. login hashes the
 * password with a time-based nonce, fills a CDLogin request and hands it to BTAccount, opening
 * MainActivity on an OK/Success reply. A popup lists saved accounts for quick selection, or for
 * removal behind a confirmation prompt.
 */
package com.mellenia.oem.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.mellenia.oem.MainActivity;
import com.mellenia.oem.R;
import com.mellenia.oem.data.CDLogin;
import com.mellenia.oem.data.UserAccount;
import com.mellenia.oem.helper.BTAccount;
import com.mellenia.oem.helper.ConfigHelper;
import com.mellenia.oem.uilogic.LogicGlobal;
import com.mellenia.oem.uilogic.db.AccountInfo;
import com.mellenia.oem.uilogic.db.DBCenter;
import com.mellenia.oem.utils.verify.GeeVerifyUtils;
import com.seldenix.common.base.BaseActivity;
import com.seldenix.common.dialog.PromptWindow;
import com.seldenix.common.model.IResponse;
import com.seldenix.common.model.TextWatcherImpl;
import com.seldenix.common.utils.PreferenceManager;
import com.seldenix.common.utils.StringUtil;
import com.seldenix.common.utils.ToastUtil;
import com.seldenix.common.utils.UtilSystem;
import com.seldenix.common.views.LoadingButton;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class LoginActivity extends BaseActivity {
    /**
     * Request code that ties the AreaActivity launch from either area-code control to the branch
     * in onActivityResult that writes the chosen code back.
     */
    private static final int REQUEST_AREA_CODE = 500;
    private EditText passwordInput;
    private TextView cancelView;
    private TextView createAccountView;
    private TextView forgetPasswordView;
    private RelativeLayout phoneLayout;
    private EditText phoneInput;
    private TextView areaCodeView;
    private ImageView areaCodeIcon;
    private LoadingButton loginButton;
    private LinearLayout accountLayout;
    EditText accountInput;
    ImageView dropdownIcon;
    private ListView dropdownList;
    /**
     * Rebuilt on every showAccountDropdown call; DeleteConfirmListener dismisses it, and delete
     * buttons exist only inside it.
     */
    PopupWindow dropdownPopup;
    /**
     * Snapshot of saved accounts taken when the popup opens; item clicks index into it by
     * position, and it is the same list object given to the adapter.
     */
    private List<AccountInfo> accounts;
    private View dropdownView;
    private AccountListAdapter accountAdapter;
    // 0: email login, 1: phone login
    private int loginType = 0;
    /**
     * Account from the "account" extra; when non-empty it replaces the latest saved account as the
     * source for prefilling in initViews.
     */
    private String pendingAccount;
    /**
     * Account from the "forget" extra; login compares its saved email with the account being
     * signed in to decide whether to request a gesture reset.
     */
    private String forgetAccount;
    private TextView emailLoginView;
    private TextView phoneLoginView;
    /**
     * Shared rotation for the dropdown arrow: run with fill-after when the popup opens so the
     * arrow stays turned, and again without it on dismiss so it returns.
     */
    private Animation arrowAnimation;

    private GeeVerifyUtils verifyUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Config is loaded and the saved login type read before initViews runs, so the prefill
        // logic starts from the stored type, defaulting to 0 (email).
        ConfigHelper.loadConfig(this);
        ConfigHelper.selectLine(this);
        loginType = PreferenceManager.getInstance(this).getInt("LoginType", 0);
        // An exception here is swallowed, leaving the fields null; a null pendingAccount is
        // treated by initViews as no pending account.
        try {
            pendingAccount = getIntent().getStringExtra("account");
            forgetAccount = getIntent().getStringExtra("forget");
        } catch (Exception e) {
        }
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Refreshes the type and extras for a reused instance but does not call initViews, so the
        // visible fields are not prefilled again.
        loginType = PreferenceManager.getInstance(this).getInt("LoginType", 0);
        try {
            pendingAccount = intent.getStringExtra("account");
            forgetAccount = intent.getStringExtra("forget");
        } catch (Exception e) {
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void initViews() {
        super.initViews();
        arrowAnimation = AnimationUtils.loadAnimation(this, R.anim.array_rotate);
        // Linear interpolation keeps the arrow turning at a constant speed.
        arrowAnimation.setInterpolator(new LinearInterpolator());
        accountLayout = findViewById(R.id.ll_account_alias);
        accountInput = findViewById(R.id.et_account_alias);
        passwordInput = findViewById(R.id.et_password);
        // The same watcher is attached to the account, password and phone inputs, so any edit
        // re-evaluates the button.
        accountInput.addTextChangedListener(textWatcher);
        passwordInput.addTextChangedListener(textWatcher);
        verifyUtils = new GeeVerifyUtils();
        verifyUtils.init(this);
        ImageView logo = findViewById(R.id.iv_logo);
        logo.setImageResource(R.drawable.ic_login_logo);
        phoneLayout = findViewById(R.id.ll_phone_number);
        phoneInput = findViewById(R.id.et_phone_number);
        phoneInput.addTextChangedListener(textWatcher);
        areaCodeView = findViewById(R.id.tv_area_code);
        areaCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label carries a leading "+" (added in onActivityResult); it is stripped so
                // AreaActivity receives the bare code, e.g. "+44" is sent as "44".
                String region_code = areaCodeView.getText().toString();
                region_code = region_code.replace("+", "");
                Intent intentAreaCode = new Intent(LoginActivity.this, AreaActivity.class);
                intentAreaCode.putExtra("area_code", region_code);
                ActivityCompat.startActivityForResult(LoginActivity.this, intentAreaCode, REQUEST_AREA_CODE, null);
            }

        });
        areaCodeIcon = findViewById(R.id.iv_area_code);
        // The icon beside the code label opens the same picker with the same request code.
        areaCodeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String region_code = areaCodeView.getText().toString();
                region_code = region_code.replace("+", "");
                Intent intentAreaCode = new Intent(LoginActivity.this, AreaActivity.class);
                intentAreaCode.putExtra("area_code", region_code);
                ActivityCompat.startActivityForResult(LoginActivity.this, intentAreaCode, REQUEST_AREA_CODE, null);
            }
        });
        loginButton = findViewById(R.id.btn_login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        cancelView = findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.this.finish();
            }
        });
        createAccountView = findViewById(R.id.tv_create_account);
        createAccountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, CreateAccountActivity.class);
                startActivity(intent);
                // Creating an account closes this screen rather than returning to it.
                LoginActivity.this.finish();
            }
        });
        findViewById(R.id.tv_create_account_half).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, CreateAccountActivity.class);
                startActivity(intent);
                LoginActivity.this.finish();
            }
        });
        forgetPasswordView = findViewById(R.id.tv_forget_password);
        forgetPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // Passes the email field text even in phone mode, where that field is hidden.
                intent.putExtra("account", accountInput.getText().toString());
                intent.setClass(LoginActivity.this, ForgetPasswordActivity.class);
                startActivity(intent);
            }
        });
        dropdownIcon = findViewById(R.id.iv_dropdown);
        // The arrow is hidden when no accounts are saved; DeleteConfirmListener hides it again
        // once the last one is gone.
        if (DBCenter.getInstance().getAllAccounts().size() == 0){
            dropdownIcon.setVisibility(View.GONE);
        }
        dropdownIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAccountDropdown();
            }
        });

        emailLoginView = findViewById(R.id.tv_email_login);
        emailLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switching type changes which row is visible and persists the choice; the button
                // is recomputed because the other field now decides it.
                setLoginType(0);
                updateLoginButtonState();
            }
        });
        phoneLoginView = findViewById(R.id.tv_phone_login);
        phoneLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setLoginType(1);
                updateLoginButtonState();
            }
        });

        // Prefill from the intent account if it exists in the database: a value containing "@" or
        // passing the email check selects email mode, anything else phone mode.
        if (!TextUtils.isEmpty(pendingAccount)) {
            AccountInfo account = DBCenter.getInstance().findAccount(pendingAccount);
            if (account != null) {
                if (StringUtil.isEmail(pendingAccount) || pendingAccount.contains("@")) {
                    loginType = 0;
                    accountInput.setText(pendingAccount);
                    accountInput.setSelection(pendingAccount.length());
                } else {
                    loginType = 1;
                }
                // The saved extra JSON may hold both a bound email and phone; each one present
                // fills its field, so both rows can be filled while only one is shown.
                UserAccount bindUser = new UserAccount();
                bindUser.fromLocalJson(account.getExtra());
                if (!TextUtils.isEmpty(bindUser.getEmail())) {
                    accountInput.setText(bindUser.getEmail());
                    accountInput.setSelection(bindUser.getEmail().length());
                }
                if (!TextUtils.isEmpty(bindUser.getPhone())) {
                    // The stored phone is split on spaces as code then number, e.g. "+44
                    // 7700900123" gives number "7700900123" and code label "+44".
                    String phone = bindUser.getPhone().split(" ")[1];
                    phoneInput.setText(phone);
                    phoneInput.setSelection(phone.length());
                    areaCodeView.setText(bindUser.getPhone().split(" ")[0]);
                }
            }
        } else {
            // With no intent account, the most recently used saved account fills the fields.
            // Missing email forces phone (1), then missing phone forces email (0): neither gives
            // 0, email only gives 0, phone only gives 1, and with both the stored preference
            // stands.
            AccountInfo account = DBCenter.getInstance().getLatestAccount();
            if (account != null) {
                if (StringUtil.isEmail(account.getEmail()) || account.getEmail().contains("@")) {
                    accountInput.setText(account.getEmail());
                    accountInput.setSelection(account.getEmail().length());
                }
                UserAccount bindUser = new UserAccount();
                bindUser.fromLocalJson(account.getExtra());
                if (!TextUtils.isEmpty(bindUser.getEmail())) {
                    accountInput.setText(bindUser.getEmail());
                    accountInput.setSelection(bindUser.getEmail().length());
                } else {
                    loginType = 1;
                }
                if (!TextUtils.isEmpty(bindUser.getPhone())) {
                    String phone = bindUser.getPhone().split(" ")[1];
                    phoneInput.setText(phone);
                    phoneInput.setSelection(phone.length());
                    areaCodeView.setText(bindUser.getPhone().split(" ")[0]);
                } else {
                    loginType = 0;
                }
            }
        }

        // Applies whichever type the branches chose, which also persists it and sets visibility,
        // then syncs the button.
        setLoginType(loginType);
        updateLoginButtonState();
    }

    private TextWatcher textWatcher = new TextWatcherImpl() {
        @Override
        public void afterTextChanged(Editable editable) {
            LoginActivity.this.updateLoginButtonState();
        }
    };

    /**
     * Enables login only when the active identifier field and the password both hold at least six
     * characters, e.g. a five-character password keeps it disabled whatever the account; a
     * loginType other than 0 or 1 leaves the button as it was.
     */
    private void updateLoginButtonState() {
        if (loginType == 0) {
            String account = accountInput.getText().toString();
            String pwd = passwordInput.getText().toString();
            if (account.length() >= 6 && pwd.length() >= 6) {
                loginButton.setEnabled(true);
            } else {
                loginButton.setEnabled(false);
            }
        } else if (loginType == 1) {
            String phone = phoneInput.getText().toString();
            String pwd = passwordInput.getText().toString();
            if (phone.length() >= 6 && pwd.length() >= 6) {
                loginButton.setEnabled(true);
            } else {
                loginButton.setEnabled(false);
            }
        }
    }

    private void login() {
        String account = "";
        if (loginType == 0) {
            account = accountInput.getText().toString();
        } else if (loginType == 1) {
            // Phone mode joins the area-code label, a space and the number, the same
            // space-separated form the dropdown splits apart.
            account = areaCodeView.getText() + " " + phoneInput.getText().toString();
        }
        String pwd = passwordInput.getText().toString();
        // Looks the entered account up among the saved accounts
        List<AccountInfo> accounts = DBCenter.getInstance().getAllAccounts();
        for (int i = 0; i < accounts.size(); i++) {
            AccountInfo account1 = accounts.get(i);
            if (account1 != null) {
                if (TextUtils.equals(account, account1.getEmail())) {
                    break;
                }
                String extra = account1.getExtra();
                if (!TextUtils.isEmpty(extra)) {
                    if (extra.contains(account)) {
                        break;
                    }
                }
            }
        }
        // Checks run in this order and stop at the first failure: empty account, empty password,
        // password under six characters. In phone mode the account is never empty, since it holds
        // at least the label and the space.
        if (TextUtils.isEmpty(account)) {
            //请输入帐号
            ToastUtil.show(this, getString(R.string.str_account_empty));
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            //请输入密码
            ToastUtil.show(this, getString(R.string.str_password_empty));
            return;
        }
        if (pwd.length() < 6) {
            ToastUtil.show(this, getString(R.string.str_password_too_short));
            return;
        }
        //统计用户登录事件
        MobclickAgent.onEvent(LogicGlobal.appContext, "ss_lg");
        // The nonce is the current time in milliseconds times 1000, e.g. 1,000 ms gives 1,000,000.
        // The sent password is md5(md5(password) + nonce as decimal text), and md5(password) is
        // also sent on its own.
        long mils = System.currentTimeMillis();
        long nonce = mils * 1000;
        String pwdHash = UtilSystem.md5(pwd);
        String encryptedPwd = UtilSystem.md5(pwdHash + Long.toString(nonce));
        CDLogin login = new CDLogin();
        login.setPassword(encryptedPwd);
        login.setPwdMd5(UtilSystem.md5(pwd));
        // Status starts at 1 and is replaced by the stored status when the account is already
        // saved locally.
        login.setStatus(1);
        login.setNonce(nonce);
        if (loginType == 0) {
            login.setEmail(account);
        } else if (loginType == 1) {
            // Phone mode sends the combined string as the phone and the label text, with its "+",
            // as the area code.
            login.setPhone(account);
            login.setArea_code(areaCodeView.getText().toString());
        }

        // For an account already saved locally, its stored status and verification data are
        // reused; if the "forget" account has the same email, the request also asks for a gesture
        // reset.
        AccountInfo dbAccountInfo = DBCenter.getInstance().findAccount(account);
        if (dbAccountInfo != null) {
            UserAccount userAccount = new UserAccount();
            userAccount.fromLocalJson(dbAccountInfo.getExtra());
            login.setStatus(userAccount.getAccount_status());
            login.setVerf_data(userAccount.getVerf_data());
            AccountInfo account1 = DBCenter.getInstance().findAccount(forgetAccount);
            if (account1 != null) {
                if (TextUtils.equals(dbAccountInfo.getEmail(), account1.getEmail())) {
                    login.setResetGesture(true);
                }
            }
        }

        // The label is captured before startLoading so the callback can restore it whatever the
        // outcome.
        final String buttonText = loginButton.getText();
        loginButton.startLoading("");
        BTAccount.getInstance().loginWithGeetest(verifyUtils, login, new IResponse<UserAccount>() {
            @Override
            public void onResponse(String s, String s1, UserAccount userAccount) {
                loginButton.stopLoading(buttonText);
                // Success needs both strings to be exactly "OK" and "Success"; any other reply
                // shows the second string as a toast and leaves the form open for another try.
                if (TextUtils.equals(s, "OK") && TextUtils.equals(s1, "Success")) {
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    LoginActivity.this.startActivity(intent);
                    LoginActivity.this.finish();
                } else {
                    ToastUtil.show(LoginActivity.this, s1);
                }
            }
        });
    }


    /**
     * List, adapter, view and popup are rebuilt on every open, so the list reflects the database
     * at that moment.
     */
    private void showAccountDropdown() {
        accounts = DBCenter.getInstance().getAllAccounts();
        accountAdapter = new AccountListAdapter(this, R.layout.item_account, accounts);
        dropdownView = LayoutInflater.from(this).inflate(R.layout.view_dropdown, null);
        dropdownList = dropdownView.findViewById(R.id.lv_dropdown);
        dropdownList.setAdapter(accountAdapter);
        dropdownList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (accounts != null && dropdownPopup != null) {
                    //再次根据已有的账号显示登录类型来选择选择账号
                    if (StringUtil.isEmail(accounts.get(i).getEmail()) || accounts.get(i).getEmail().contains("@")) {
                        accountInput.setText(accounts.get(i).getEmail());
                        accountInput.setSelection(accounts.get(i).getEmail().length());
                        loginType = 0;
                        setLoginType(loginType);
                    } else {
                        String[] split = accounts.get(i).getEmail().split(" ");
                        if (split.length > 1) {
                            areaCodeView.setText(split[0]);
                            phoneInput.setText(split[1]);
                            phoneInput.setSelection(split[1].length());
                            loginType = 1;
                            setLoginType(loginType);
                        }
                    }
                    dropdownPopup.dismiss();

                }
            }
        });
        // Height is 40dp per row plus 5dp padding top and bottom, clamped between one row with
        // padding and six rows. At 1px per dp: 3 accounts give 130; 8 give 330, capped at 240; 0
        // give 10, raised to 50.
        int interval = UtilSystem.dip2px(this, 5.0F);
        int height = UtilSystem.dip2px(this, 40.0F) * accounts.size() + 2 * interval;
        int minHeight = UtilSystem.dip2px(this, 40.0F) + 2*interval;
        int maxHeight = UtilSystem.dip2px(this, 40.0F) * 6 ;
        if (height > maxHeight) {
            height = maxHeight;
        } else if (height < minHeight) {
            height = minHeight;
        }
        // The width follows the account row, so the list lines up under the input.
        dropdownPopup = new PopupWindow(dropdownView, accountLayout.getWidth(), height);
        dropdownPopup.setOutsideTouchable(true);
        // The background drawable together with outside-touchable lets taps outside close the
        // popup, which fires the dismiss listener below.
        dropdownPopup.setBackgroundDrawable(new BitmapDrawable());
        dropdownPopup.setFocusable(true);
        dropdownPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                arrowAnimation.setFillAfter(false);
                dropdownIcon.startAnimation(arrowAnimation);
            }
        });

        arrowAnimation.setFillAfter(true);
        dropdownIcon.startAnimation(arrowAnimation);
        // Anchored under the input's parent, offset 2px right and 2px down.
        dropdownPopup.showAsDropDown((View) accountInput.getParent(), 2, 2);
    }

    /**
     * Shows each saved account's email column with a delete button; rows are recycled through an
     * ItemViewHolder kept as the view tag.
     */
    class AccountListAdapter extends ArrayAdapter<AccountInfo> {
        Context context;
        private int layoutResId;
        private List<AccountInfo> items;

        public AccountListAdapter(Context context, int layoutResId, List<AccountInfo> items) {
            super(context, layoutResId, items);
            this.context = context;
            this.layoutResId = layoutResId;
            this.items = items;
        }

        @NonNull
        @Override
        public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
            ItemViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ItemViewHolder();
                convertView = LayoutInflater.from(context).inflate(layoutResId, parent, false);
                viewHolder.accountText = convertView.findViewById(R.id.tv_account);
                viewHolder.deleteButton = convertView.findViewById(R.id.item_btn_del);
                convertView.setTag(viewHolder);
            }
            viewHolder = (ItemViewHolder) convertView.getTag();
            // The listener is replaced on each bind because recycled rows move to new positions;
            // the position captured here is the one the delete confirmation later resolves.
            viewHolder.deleteButton.setOnClickListener(new DeleteClickListener(AccountListAdapter.this, position));
            viewHolder.accountText.setText(getItem(position).getEmail());
            return convertView;
        }

        class ItemViewHolder {
            TextView accountText;
            Button deleteButton;
        }
    }

    /**
     * Opens a prompt centred on screen, anchored to the account input, and wires its buttons to
     * listeners that keep this listener and the prompt.
     */
    class DeleteClickListener implements View.OnClickListener {
        final AccountListAdapter adapter;
        final int position;

        DeleteClickListener(AccountListAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            final PromptWindow window = new PromptWindow(adapter.context);
            window.setTitle(adapter.context.getString(R.string.str_tips));
            window.setContent(adapter.context.getString(R.string.str_delete_account));
            window.setOkText(adapter.context.getString(R.string.str_confirm));
            window.setCancelText(adapter.context.getString(R.string.str_cancel));
            window.showAtLocation(accountInput, Gravity.CENTER, 0, 0);
            window.getOkButton().setOnClickListener(new DeleteConfirmListener(this, window));
            window.getCancelButton().setOnClickListener(new CancelDeleteListener(this, window));
        }
    }

    class DeleteConfirmListener implements View.OnClickListener {
        final DeleteClickListener clickListener;
        final PromptWindow window;

        DeleteConfirmListener(DeleteClickListener clickListener, PromptWindow window) {
            this.clickListener = clickListener;
            this.window = window;
        }

        @Override
        public void onClick(View v) {
            // Closes the prompt and the list and clears the email field first; the arrow is hidden
            // only if no saved accounts remain after the database call.
            window.dismiss();
            dropdownPopup.dismiss();
            accountInput.setText("");
            DBCenter.getInstance().hasAccount(clickListener.adapter.getItem(clickListener.position).getEmail());
            if (DBCenter.getInstance().getAllAccounts().size() == 0){
                dropdownIcon.setVisibility(View.GONE);
            }
        }
    }

    class CancelDeleteListener implements View.OnClickListener {
        final DeleteClickListener clickListener;
        final PromptWindow window;

        CancelDeleteListener(DeleteClickListener clickListener, PromptWindow window) {
            this.clickListener = clickListener;
            this.window = window;
        }

        @Override
        public void onClick(View v) {
            window.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_AREA_CODE) {
            // Accepts the picker's result only for resultCode 0 with data and a non-empty code,
            // then adds the "+" that the click handlers strip again.
            if (resultCode == 0 && data != null) {
                String region_code = data.getStringExtra("area_code");
                if (!TextUtils.isEmpty(region_code)) {
                    areaCodeView.setText("+" + region_code);
                }
            }
        }
    }

    /**
     * Stores the type, persists it under "LoginType" for the next launch, and shows the matching
     * input row together with the link to switch to the other mode.
     */
    private void setLoginType(int loginType) {
        this.loginType = loginType;
        PreferenceManager.getInstance(this).putInt("LoginType", this.loginType);
        if (this.loginType == 0) {
            phoneLayout.setVisibility(View.GONE);
            accountLayout.setVisibility(View.VISIBLE);
            phoneLoginView.setVisibility(View.VISIBLE);
            emailLoginView.setVisibility(View.GONE);

        } else if (this.loginType == 1) {
            phoneLayout.setVisibility(View.VISIBLE);
            accountLayout.setVisibility(View.GONE);
            phoneLoginView.setVisibility(View.GONE);
            emailLoginView.setVisibility(View.VISIBLE);

        }
    }
}
