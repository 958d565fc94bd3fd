/*
 * Starts every activity the package manager lists for the app, one after another, with no user
 * logged in but a locked account stored, then pauses, stops and destroys it. Each activity gets
 * the coin and stock extras its callers send. Any throwable from building, idling or teardown is
 * recorded with the activity's class name instead of ending the loop, so a single run reports
 * every screen that fails.
 */
package com.mellenia.oem;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.mellenia.oem.helper.BTAccount;
import com.mellenia.oem.uilogic.db.AccountInfo;
import com.mellenia.oem.uilogic.db.DBCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Each activity of the manifest starts, shows its layout and closes, logged out, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    @SuppressWarnings("unchecked")
    public void everyDeclaredActivityStarts() throws Exception {
        StandIn.pointApp();
        BTAccount.getInstance().logout(false, false);
        // The locked account that GestureUnlockActivity's caller (BTAccount.jumpToLoginByAccount) has stored.
        AccountInfo locked = new AccountInfo("demo@example.com", 3, System.currentTimeMillis());
        // The extra is set before the save, so the stored row already carries an empty JSON object
        // when the lock screen reads it.
        locked.setExtra("{}");
        DBCenter.getInstance().saveAccount(locked);
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ActivityInfo[] activities = pm.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(),
                PackageManager.GET_ACTIVITIES).activities;
        List<String> crashes = new ArrayList<>();
        for (ActivityInfo info : activities) {
            try {
                // The cast is unchecked and throws nothing here; a name that cannot be loaded
                // throws ClassNotFoundException, which the catch below records like any other
                // failure.
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.name);
                // The extras their callers always send (HoldSwapCoinsAdapter, SpotAdapter).
                Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls)
                        .putExtra("coin_code", "USDT").putExtra("stock_code", "BTC/USDT");
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
                // Work the activity queued during setup gets a short idle period to run, and
                // possibly throw, before the teardown.
                StandIn.idleFor(200);
                controller.pause().stop().destroy();
            } catch (Throwable e) {
                crashes.add(info.name + ": " + e);
            }
        }
        // The joined list is the failure message, so a failing run names each crashed activity on
        // its own line.
        assertEquals(String.join("\n", crashes), 0, crashes.size());
    }
}
