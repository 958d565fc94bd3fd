/*
 * Checks four settings rules under Robolectric. Each language type set through MultiLanguageUtil
 * reads back, and only types 1 and 2 count as Chinese. The stored LineType decides the hosts that
 * ConfigHelper.selectLine picks. Logging in by a saved account passes the email on unless the
 * account's status is 3. Checking for updates against published versions 6 and 7 gives only the
 * tips toast. Tests that change shared state put it back in finally blocks.
 */
package com.mellenia.oem;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.mellenia.oem.data.UserAccount;
import com.mellenia.oem.helper.BTAccount;
import com.mellenia.oem.helper.ConfigHelper;
import com.mellenia.oem.ui.activity.AboutActivity;
import com.mellenia.oem.uilogic.db.AccountInfo;
import com.mellenia.oem.uilogic.db.DBCenter;
import com.seldenix.common.language.MultiLanguageUtil;
import com.seldenix.common.uilogic.LogicLanguage;
import com.seldenix.common.utils.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The rules the settings jobs rest on: language, line and lock choice, update version comparison. */
@RunWith(RobolectricTestRunner.class)
public class SettingsRulesTest {

    @Test
    public void languageChoiceDecidesScreensAndRequests() {
        StandIn.pointApp();
        Context app = RuntimeEnvironment.getApplication();
        MultiLanguageUtil util = MultiLanguageUtil.getInstance();
        try {
            // Walks types 0 to 4, so the last type set is 4 until the finally block runs.
            for (int type = 0; type <= 4; type++) {
                util.setLanguage(type);
                assertEquals(type, util.getLanguageType());
                assertEquals(type == 1 || type == 2, LogicLanguage.isChineseLanguage(app));
            }
        } finally {
            // Puts the language type back to -1 so later tests do not start from type 4.
            util.setLanguage(-1);
        }
    }

    @Test
    public void lineTypePicksTheHostsAndAnUnknownOneKeepsThem() {
        StandIn.pointApp();
        Context app = RuntimeEnvironment.getApplication();
        // Entry 3 is checked after the unknown value 7 is stored, and it equals entry 2: an
        // unknown line type leaves the hosts picked for type 2 in place.
        String[] expect = {"https://127.0.0.1:18443", "https://localhost:18443", "https://127.0.0.1:18443/v1", "https://127.0.0.1:18443/v1"};
        try {
            for (int type = 0; type <= 3; type++) {
                // The fourth pass stores 7 instead of 3, so the unknown case runs straight after
                // type 2.
                PreferenceManager.getInstance(app).putInt("LineType", type == 3 ? 7 : type);
                ConfigHelper.selectLine(app);
                assertEquals(expect[type], ConfigHelper.getBturlHost());
                assertEquals(expect[type], ConfigHelper.getSwapUrl());
            }
        } finally {
            // Stores line type 0 again so other tests see the first hosts.
            PreferenceManager.getInstance(app).putInt("LineType", 0);
        }
    }

    @Test
    public void loginByAccountHonoursTheGestureLock() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Status 1 must pass the email on as the "account" extra; status 3 must not.
        for (int status : new int[]{1, 3}) {
            String email = "lock" + status + "@example.com";
            UserAccount u = new UserAccount();
            u.setEmail(email);
            u.setAccount_status(status);
            AccountInfo info = new AccountInfo(email, status, System.currentTimeMillis());
            info.setExtra(u.toLocalJson());
            DBCenter.getInstance().saveAccount(info);
            BTAccount.getInstance().jumpToLoginByAccount(from, email);
            Intent started = shadowOf(from).getNextStartedActivity();
            // For status 3 the check passes whether no activity started or one started without the
            // "account" extra.
            assertEquals(status == 3 ? null : email, started == null ? null : started.getStringExtra("account"));
        }
        UserAccount phoneUser = new UserAccount(); // a phone account saved later leaves the others as they were
        phoneUser.setPhone("13800000000");
        // A phone-only account saved with an empty email and status 2.
        AccountInfo phoneInfo = new AccountInfo("", 2, System.currentTimeMillis());
        phoneInfo.setExtra(phoneUser.toLocalJson());
        DBCenter.getInstance().saveAccount(phoneInfo);
        BTAccount.getInstance().jumpToLoginByAccount(from, "lock1@example.com");
        // After the phone account was saved, the status-1 account still passes its email on.
        assertEquals("lock1@example.com", shadowOf(from).getNextStartedActivity().getStringExtra("account"));
    }

    @Test
    public void onlyANewerVersionOpensTheUpdateWindow() throws Exception {
        StandIn.launch();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        try {
            for (int version : new int[]{6, 7}) {
                StandIn.server().publishVersion(version, 2, "old");
                // Clears earlier toasts so the wait below can only end on the toast from this tap.
                ShadowToast.reset();
                StandIn.tap(about.findViewById(R.id.btn_check_update));
                assertTrue(StandIn.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 8000));
                assertEquals(about.getString(R.string.str_update_tips), ShadowToast.getTextOfLatestToast());
                // No popup window means the update window stayed closed for both versions.
                assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
            }
        } finally {
            StandIn.server().publishVersion(0, 0, "");
        }
    }
}
