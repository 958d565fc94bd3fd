/*
 * Runs a two-step gesture setup. The first pattern of at least 4 cells is kept in firstPattern and
 * drawn on the indicator, and a second pattern must equal it. On a match, the pattern hash is
 * stored on the user account with status 3 and saved through DBCenter, then the screen returns
 * result 1 and closes. If the screen is destroyed before that and was opened with "cancel_setting"
 * true, onDestroy saves the account with status 2 instead; isSetupDone decides which of the two
 * paths applies.
 */
package com.mellenia.oem.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mellenia.oem.R;
import com.mellenia.oem.data.UserAccount;
import com.mellenia.oem.helper.BTAccount;
import com.mellenia.oem.uilogic.LogicGlobal;
import com.mellenia.oem.uilogic.db.AccountInfo;
import com.mellenia.oem.uilogic.db.DBCenter;
import com.star.lockpattern.util.LockPatternUtil;
import com.star.lockpattern.widget.LockPatternIndicator;
import com.star.lockpattern.widget.LockPatternView;
import com.seldenix.common.base.BaseActivity;
import com.seldenix.common.utils.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class GestureSettingActivity extends BaseActivity {

    private TextView cancelView;
    private LockPatternIndicator indicator;
    private LockPatternView patternView;
    private TextView infoView;
    private TextView tipsView;

    /**
     * Set only on a confirmed match; it stops onDestroy from overwriting the saved status.
     */
    private boolean isSetupDone = false;
    /**
     * Read from the "cancel_setting" extra; a failed read leaves it false.
     */
    private boolean cancelSettingRequested = false;

    /**
     * Each stage pairs the text and color shown in infoView; applyStage chooses the pattern
     * display mode.
     */
    private enum PatternStage {
        DEFAULT(R.string.str_create_gesture_default, R.color.grayText),
        CORRECT(R.string.str_create_gesture_correct, R.color.grayText),
        LESSERROR(R.string.str_create_gesture_less_error, R.color.colorRed),
        CONFIRMERROR(R.string.str_create_gesture_confirm_error, R.color.colorRed),
        CONFIRMCORRECT(R.string.str_create_gesture_confirm_correct, R.color.grayText);

        private int messageRes;
        private int colorRes;

        PatternStage(int strRes, int colorRes) {
            this.messageRes = strRes;
            this.colorRes = colorRes;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gesture_setting);

        try {
            Intent intent = getIntent();
            cancelSettingRequested = intent.getBooleanExtra("cancel_setting", false);
        } catch (Exception ex) {

        }

        initView();
    }

    @Override
    protected void onDestroy() {
        // Runs on any exit before confirmation, including the cancel button and the back key.
        if (!isSetupDone && cancelSettingRequested) {
            UserAccount userAccount = BTAccount.getInstance().getUserAccount();
            if (userAccount != null) {
                userAccount.setAccount_status(2);
                final String username;
                // The account's email is the saved name; the phone is used when the email is
                // empty.
                if (!TextUtils.isEmpty(userAccount.getEmail())) {
                    username = userAccount.getEmail();
                } else {
                    username = userAccount.getPhone();
                }

                final long now = System.currentTimeMillis();
                AccountInfo accountInfo = new AccountInfo(username, 2, now);
                accountInfo.setExtra(userAccount.toLocalJson());
                DBCenter.getInstance().saveAccount(accountInfo);
            }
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
    public void initView() {
        super.initView();

        cancelView = findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        indicator = findViewById(R.id.lpi_indicator);
        patternView = findViewById(R.id.lpv_gesture);
        patternView.setOnPatternListener(patternListener);
        infoView = findViewById(R.id.tv_gesture_info);
        tipsView = findViewById(R.id.tv_gesture_tips);
    }

    /**
     * Stays null until a first pattern of at least 4 cells is drawn. After that it is never
     * cleared, so every later drawing is treated as a confirmation attempt.
     */
    private List<LockPatternView.Cell> firstPattern = null;

    private void updateIndicator(){
        List<LockPatternView.Cell> pattern = firstPattern;
        if(null == pattern){
            return;
        }
        indicator.setIndicator(pattern);
    }

    private LockPatternView.OnPatternListener patternListener = new LockPatternView.OnPatternListener() {
        @Override
        public void onPatternComplete(List<LockPatternView.Cell> pattern) {
            // A copy is kept because the view may reuse the list it passes in. A pattern of 4 or
            // more cells becomes the first pattern; a shorter one only shows the too-short
            // message.
            if (firstPattern == null && pattern.size() >= 4) {
                firstPattern = new ArrayList<>(pattern);
                applyStage(PatternStage.CORRECT, pattern);

            } else if (firstPattern == null && pattern.size() < 4) {
                // 输入的长度不够
                applyStage(PatternStage.LESSERROR, pattern);
            } else if (firstPattern != null) {
                // Compared with List.equals, element by element and in order.
                if (firstPattern.equals(pattern)) {
                    applyStage(PatternStage.CONFIRMCORRECT, pattern);
                } else {
                    applyStage(PatternStage.CONFIRMERROR, pattern);
                }
            }

        }

        // A new stroke wipes any error pattern still on screen.
        @Override
        public void onPatternStart() {

            // 取消选中
            patternView.clearPattern();

            patternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
        }
    };

    private void applyStage(PatternStage stage, List<LockPatternView.Cell> pattern) {
        infoView.setTextColor(getResources().getColor(stage.colorRes));
        infoView.setText(stage.messageRes);
        switch (stage) {
            case DEFAULT:
                patternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
                break;
            case CORRECT:
                updateIndicator();
                patternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
                break;
            case LESSERROR:
                patternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
                break;
            case CONFIRMERROR:
                patternView.setPattern(LockPatternView.DisplayMode.ERROR);
                // The mismatched pattern is shown in error mode for 500 ms and then cleared.
                // firstPattern is kept, so the user only has to repeat the confirmation.
                patternView.postClearPatternRunnable(500L);
                break;
            case CONFIRMCORRECT:
                // Set before saving and finishing, so onDestroy skips its status-2 save.
                isSetupDone = true;
                saveGesture(pattern);
                patternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
                ToastUtil.showToast(LogicGlobal.appContext, GestureSettingActivity.this.getString(R.string.str_create_gesture_confirm_correct));
                // Result 1 tells the caller that setup finished.
                setResult(1);
                finish();
                break;

        }

    }

    /**
     * Stores the pattern hash on the account with status 3, then saves it locally under the same
     * email-or-phone name as onDestroy uses.
     */
    private void saveGesture(List<LockPatternView.Cell> pattern) {
        byte[] patternBytes = LockPatternUtil.patternToHash(pattern);
        UserAccount userAccount = BTAccount.getInstance().getUserAccount();
        if (userAccount != null) {
            userAccount.setAccount_status(3);
            try {
                // ISO-8859-1 maps each byte to exactly one char, so every hash byte value is kept
                // in the string.
                String verfData = new String(patternBytes, "ISO-8859-1");
                userAccount.setVerf_data(verfData);
            } catch (UnsupportedEncodingException e) {
            }

            final String username;
            if (!TextUtils.isEmpty(userAccount.getEmail())) {
                username = userAccount.getEmail();
            } else {
                username = userAccount.getPhone();
            }

            final long now = System.currentTimeMillis();
            AccountInfo accountInfo = new AccountInfo(username, 3, now);
            accountInfo.setExtra(userAccount.toLocalJson());
            DBCenter.getInstance().saveAccount(accountInfo);
        }
    }

}
