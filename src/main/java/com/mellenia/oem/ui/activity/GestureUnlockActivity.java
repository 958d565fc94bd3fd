/*
 * Reads the latest stored account and its saved JSON snapshot, then waits for a drawn pattern. A
 * pattern equal to the snapshot's verf_data leads to login(), which rebuilds the login request and
 * goes to MainActivity on success. Each wrong pattern raises a persisted counter and flashes the
 * error state. Reaching the limit, or tapping "forgot gesture", hands over to LoginActivity and
 * closes this screen.
 */
package com.mellenia.oem.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mellenia.oem.MainActivity;
import com.mellenia.oem.R;
import com.mellenia.oem.data.CDLogin;
import com.mellenia.oem.data.UserAccount;
import com.mellenia.oem.helper.BTAccount;
import com.mellenia.oem.uilogic.db.AccountInfo;
import com.mellenia.oem.uilogic.db.DBCenter;
import com.mellenia.oem.utils.verify.GeeVerifyUtils;
import com.seldenix.common.base.BaseActivity;
import com.seldenix.common.model.IResponse;
import com.seldenix.common.utils.PreferenceManager;
import com.seldenix.common.utils.ToastUtil;
import com.seldenix.common.utils.UtilSystem;
import com.star.lockpattern.util.LockPatternUtil;
import com.star.lockpattern.widget.LockPatternView;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Unlocks the latest stored account (status 3) with its gesture. A pattern matching the stored
 * verf_data logs in with the stored password hash. Each wrong pattern counts up
 * "GestureErrorTimes"; at MAX_ERROR_TIMES, as with "forgot gesture", LoginActivity opens with the
 * account name as the "forget" extra.
 */
public class GestureUnlockActivity extends BaseActivity {
    /**
     * Compared with the persisted counter, which is read from preferences on each wrong pattern
     * rather than kept in this activity.
     */
    private static final int MAX_ERROR_TIMES = 5;

    private LockPatternView patternView;
    private TextView infoView;
    private AccountInfo accountInfo;
    private final UserAccount account = new UserAccount();
    private GeeVerifyUtils verifyUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_unlock);
        // The snapshot's extra JSON supplies the password hash, gesture data and contact fields
        // that login() sends. The code uses it without a null check.
        accountInfo = DBCenter.getInstance().getLatestAccount();
        account.fromLocalJson(accountInfo.getExtra());
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        // Created before the listeners, since login() passes it to loginWithGeetest.
        verifyUtils = new GeeVerifyUtils();
        verifyUtils.init(this);
        infoView = findViewById(R.id.tv_gesture_info);
        patternView = findViewById(R.id.lpv_gesture);
        patternView.setOnPatternListener(patternListener);
        findViewById(R.id.tv_forget_gesture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                forgetGesture();
            }
        });
    }

    private LockPatternView.OnPatternListener patternListener = new LockPatternView.OnPatternListener() {
        @Override
        public void onPatternComplete(List<LockPatternView.Cell> pattern) {
            // Compared the way GestureSettingActivity stores it: the hash bytes as ISO-8859-1.
            String drawn = new String(LockPatternUtil.patternToHash(pattern), StandardCharsets.ISO_8859_1);
            // The drawn string is never null, so an account with no stored verf_data never
            // matches.
            if (TextUtils.equals(drawn, account.getVerf_data())) {
                login();
                return;
            }
            PreferenceManager preferences = PreferenceManager.getInstance(GestureUnlockActivity.this);
            // The count lives in preferences, so wrong patterns from earlier launches of this
            // screen add to it.
            int errorTimes = preferences.getInt("GestureErrorTimes", 0) + 1;
            preferences.putInt("GestureErrorTimes", errorTimes);
            infoView.setTextColor(getResources().getColor(R.color.colorRed));
            infoView.setText(R.string.str_create_gesture_confirm_error);
            patternView.setPattern(LockPatternView.DisplayMode.ERROR);
            // The red error pattern stays for 500 ms and then clears, so the user can draw again.
            patternView.postClearPatternRunnable(500L);
            // With the limit at 5, a stored count of 4 becomes 5 on this wrong pattern and opens
            // LoginActivity.
            if (errorTimes >= MAX_ERROR_TIMES) {
                forgetGesture();
            }
        }

        @Override
        public void onPatternStart() {
            // A new stroke first wipes any error pattern still shown from the previous attempt.
            patternView.clearPattern();
            patternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
        }
    };

    /** Builds the CDLogin as LoginActivity does, from the snapshot's password hash and gesture. */
    private void login() {
        // Milliseconds times 1000. For example, a clock of 2 ms gives a nonce of 2000.
        long nonce = System.currentTimeMillis() * 1000;
        CDLogin login = new CDLogin();
        // The stored hash is salted with the nonce's decimal digits. For a hash "ab" and nonce
        // 2000, the code sends md5("ab2000") together with the raw hash and the nonce itself.
        login.setPassword(UtilSystem.md5(account.getPassword() + Long.toString(nonce)));
        login.setPwdMd5(account.getPassword());
        login.setStatus(account.getAccount_status());
        login.setVerf_data(account.getVerf_data());
        login.setNonce(nonce);
        // Email login is preferred. The phone and area code are sent only when the snapshot has no
        // email.
        if (!TextUtils.isEmpty(account.getEmail())) {
            login.setEmail(account.getEmail());
        } else {
            login.setPhone(account.getPhone());
            login.setArea_code(account.getArea_code());
        }
        BTAccount.getInstance().loginWithGeetest(verifyUtils, login, new IResponse<UserAccount>() {
            @Override
            public void onResponse(String s, String s1, UserAccount userAccount) {
                // Only the errno/message pair "OK"/"Success" counts as a login. Any other reply
                // shows its message and leaves the user on this screen to try again.
                if (TextUtils.equals(s, "OK") && TextUtils.equals(s1, "Success")) {
                    startActivity(new Intent(GestureUnlockActivity.this, MainActivity.class));
                    finish();
                } else {
                    ToastUtil.show(GestureUnlockActivity.this, s1);
                }
            }
        });
    }

    private void forgetGesture() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("forget", accountInfo.getEmail());
        startActivity(intent);
        // Finishing this screen keeps Back from returning to the pattern after LoginActivity
        // opens.
        finish();
    }
}
