/*
 * Drives the settings, lock, fund password, update, web, share and OTC flows of the app through
 * Robolectric against the StandIn server, and checks screens, stored preferences, toasts and the
 * recorded requests. Each test begins at the MainActivity launched in start, then walks screens by
 * tapping views and building whichever activity the tapped one started (next, click, fromUser).
 * Popups are found through the latest PopupWindow, and the digit pad is typed by matching button
 * text. Request checks call mark before an action and since after it, so they look only at traffic
 * the action caused.
 */
package com.mellenia.oem;

import static com.mellenia.oem.StandIn.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.Environment;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.mellenia.oem.data.*;
import com.mellenia.oem.helper.*;
import com.mellenia.oem.ui.activity.*;
import com.mellenia.oem.ui.fragment.*;
import com.mellenia.oem.uilogic.db.DBCenter;
import com.seldenix.common.constants.BTConstants;
import com.seldenix.common.language.MultiLanguageUtil;
import com.seldenix.common.model.AssetPasswordData;
import com.seldenix.common.utils.*;
import com.star.lockpattern.util.LockPatternUtil;
import com.star.lockpattern.widget.LockPatternView;
import java.util.*;
import java.util.function.BooleanSupplier;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

/** Issue 10: settings, lock, fund password, update, web, share and OTC jobs from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    /**
     * Every account login registers gets this password, and the password popups that guard the
     * lock settings are typed with it.
     */
    static final String PWD = "Pass12345";
    MainActivity main;

    @Before
    public void start() throws Exception {
        // The permissions are granted before the launch, so MainActivity already holds them when
        // it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        main = launch().get();
    }

    /**
     * Takes the intent the activity last started, which removes it from the shadow's queue, then
     * builds the named class from that intent and takes it through setup and visible. The test
     * fails if nothing was started, and an unknown class name becomes an AssertionError.
     */
    static Activity next(Activity from) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", i);
        try {
            return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().visible().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static Activity click(Activity a, int id) { tap(a.findViewById(id)); return next(a); }

    /**
     * Returns the content only while the latest popup is still showing, so a dismissed popup
     * counts as none and the result is null.
     */
    static View shown() {
        PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return w != null && w.isShowing() ? w.getContentView() : null;
    }

    /**
     * The first call to shown only checks that a popup is showing; the second returns its content.
     */
    static View popup() { assertNotNull(shown()); return shown(); }

    static void ok() { tap(popup().findViewById(R.id.btn_ok)); }

    /**
     * All waits in these tests share an 8000 ms budget and return false when the condition is not
     * met by then.
     */
    static boolean until(BooleanSupplier c) { return idleUntil(c, 8000); }

    /**
     * Waits until a showing popup holds the keyboard grid, then for each digit taps the first
     * touchable Button whose text equals it. For "135790" it taps 1, 3, 5, 7, 9 and 0 in turn. A
     * digit that has no matching button is passed over without any error.
     */
    static void pad(String digits) {
        assertTrue(until(() -> shown() != null && shown().findViewById(R.id.gl_keyboard) != null));
        for (char c : digits.toCharArray())
            for (View b : popup().getTouchables()) if (b instanceof Button && ((Button) b).getText().toString().equals("" + c)) { tap(b); break; }
    }

    /**
     * Sets the text directly, without key events, so only the field's text listeners see the
     * change.
     */
    static void type(View root, int id, String text) { ((TextView) root.findViewById(id)).setText(text); }

    static String toast() { return ShadowToast.getTextOfLatestToast(); }

    /** A fresh stand-in account (or the given email), logged in as LoginActivity logs in. */
    static String login(String name) {
        // A bare name gets a nanoTime suffix so each call makes a new account; for example "fund"
        // becomes "fund" plus that number plus "@example.com", registered on the server with PWD.
        // A full email is used as it is and is not registered, so it must already exist there.
        String email = name.contains("@") ? name : name + System.nanoTime() + "@example.com";
        if (!name.contains("@")) server().addAccount(email, PWD);
        CDLogin cd = new CDLogin();
        // The nonce is milliseconds times 1000, and the password sent is md5 of md5(PWD) joined
        // with that nonce. The plain md5 of PWD travels separately as pwdMd5.
        long nonce = System.currentTimeMillis() * 1000;
        cd.setEmail(email);
        cd.setNonce(nonce);
        cd.setPassword(UtilSystem.md5(UtilSystem.md5(PWD) + nonce));
        cd.setPwdMd5(UtilSystem.md5(PWD));
        cd.setStatus(1);
        // The callback ignores the outcome; the wait on isLogined below is what tells success, and
        // a failed login fails that assertion after the wait runs out.
        BTAccount.getInstance().login(cd, (c, m, a) -> { });
        assertTrue(until(() -> BTAccount.getInstance().isLogined()));
        return email;
    }

    /** The KYC status the user tab has loaded (it opens the OTC page only at 5). */
    int kycStatusShown() {
        // Reads the private kycStatus field by reflection from the first TabUserFragment attached
        // to MainActivity, and returns -1 when none is attached.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof TabUserFragment) {
                try {
                    java.lang.reflect.Field field = TabUserFragment.class.getDeclaredField("kycStatus");
                    field.setAccessible(true);
                    return field.getInt(f);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        return -1;
    }

    /**
     * Taps the user tab, idles, then settles the pager so the tab's fragment has a view before it
     * is looked up and returned.
     */
    View user() {
        tap(main.findViewById(R.id.maintab_user));
        idleFor(300);
        settle(main.findViewById(R.id.vp_list));
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof TabUserFragment) return f.requireView();
        throw new AssertionError("no user tab");
    }

    Activity fromUser(int id) { tap(user().findViewById(id)); return next(main); }

    /** Answers whether the action ends the process (System.exit), which is stopped here. */
    @SuppressWarnings("removal")
    static boolean endsProcess(Runnable action) {
        // Installs a SecurityManager that allows every permission but throws on exit, so
        // System.exit inside the action ends up as a SecurityException out of run and the answer
        // is true. Any other SecurityException also gives true. The finally removes the manager
        // whether the action returns or throws.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(java.security.Permission p) { }
            @Override public void checkExit(int status) { throw new SecurityException(); }
        });
        try {
            action.run();
            return false;
        } catch (SecurityException e) {
            return true;
        } finally {
            System.setSecurityManager(null);
        }
    }

    static void draw(LockPatternView v, int... cells) {
        // s is the side of one cell in a 3×3 grid taken from the shorter view side, and cell c is
        // touched at the centre of column c%3, row c/3. In a 300×300 view, cell 5 gives s = 100, x
        // = 250 and y = 150.
        float s = Math.min(v.getWidth(), v.getHeight()) / 3f;
        // Sends cells.length + 1 events, timed 0, 1, 2 and so on: a down on the first cell, a move
        // on each later cell, then an up repeated on the last. For {0,1,2} that is down 0, move 1,
        // move 2, up 2. At least one cell is needed, since an empty array indexes -1.
        for (int i = 0; i <= cells.length; i++) {
            int c = cells[Math.min(i, cells.length - 1)], a = i == 0 ? 0 : i == cells.length ? 1 : 2; // down, up, move
            v.dispatchTouchEvent(MotionEvent.obtain(0, i, a, (c % 3 + .5f) * s, (c / 3 + .5f) * s, 0));
        }
    }

    /** The requests served after the given one (the stand-in keeps the latest 500). */
    static List<RecordedRequest> since(RecordedRequest mark) {
        List<RecordedRequest> all = server().requests();
        // Searches backwards by identity. When the mark is no longer among the kept requests, i
        // falls to -1 and every kept request is returned.
        int i = all.size() - 1;
        while (i >= 0 && all.get(i) != mark) i--;
        return all.subList(i + 1, all.size());
    }

    /**
     * Throws when no request has been recorded yet, because the index is then -1.
     */
    static RecordedRequest mark() { List<RecordedRequest> all = server().requests(); return all.get(all.size() - 1); }

    @Test
    public void languageRestartsMainActivityInChineseThenEnglish() {
        try {
            // Each round picks the language, expects the pick to call System.exit and start
            // MainActivity, rebuilds MainActivity from that intent, and checks the settings title
            // in the new language. Non-socket requests made since the pick must carry the language
            // code in both language headers.
            for (String lang : new String[]{"zh-cn", "en"}) {
                Activity pick = click(fromUser(R.id.iv_setting), R.id.rl_language);
                ListView list = pick.findViewById(R.id.listView);
                RecordedRequest mark = mark();
                // English is the first row of the list and Simplified Chinese the second.
                assertTrue(endsProcess(() -> tapItem(list, lang.equals("en") ? 0 : 1)));
                Intent restart = shadowOf(pick).getNextStartedActivity();
                assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
                StandIn.end(); // the process has ended, its screens, sockets and timers with it
                StandIn.pointApp();
                // MainActivity is rebuilt from the intent the picker issued, as a relaunched
                // process would start it.
                main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
                idleFor(1500);
                assertTrue(texts(fromUser(R.id.iv_setting).getWindow().getDecorView()).contains(lang.equals("en") ? "Settings" : "设置"));
                for (RecordedRequest r : since(mark)) {
                    // WebSocket upgrade requests are left out; only the plain requests are held to
                    // the language headers.
                    if (r.getHeader("Upgrade") != null) continue;
                    assertEquals(r.getPath(), lang, r.getHeader("Accept-Language"));
                    assertEquals(lang, r.getHeader("tc-Language"));
                }
            }
        } finally {
            // The reset runs whether the rounds pass or fail.
            MultiLanguageUtil.getInstance().setLanguage(-1);
        }
    }

    @Test
    public void lineSwitchMovesRestAndSocketsToTheChosenLine() {
        // rows and names are indexed by line type: 0 is the main line, 1 and 2 the spare lines.
        // The order 1, 2, 0 makes the last round the main line.
        int[] rows = {R.id.rl_main_line, R.id.rl_spare_line1, R.id.rl_spare_line2}, names = {R.string.str_main_line, R.string.str_spare_line1, R.string.str_spare_line2};
        for (int type : new int[]{1, 2, 0}) {
            Activity lines = click(fromUser(R.id.iv_setting), R.id.rl_switch_line);
            assertEquals(List.of(lines.getString(names[type])), texts(lines.findViewById(rows[type]))); // the row holds its name
            RecordedRequest mark = mark();
            tap(lines.findViewById(rows[type]));
            assertTrue(lines.isFinishing());
            assertEquals(type, PreferenceManager.getInstance(main).getInt("LineType", -1));
            // Checking for an update from the About screen makes the app send requests after the
            // switch, on the new line.
            tap(click(fromUser(R.id.iv_setting), R.id.rl_version).findViewById(R.id.btn_check_update));
            String host = type == 1 ? "localhost:18443" : "127.0.0.1:18443", prefix = type == 2 ? "/v1/" : "/";
            // Both a socket upgrade and a plain request must reach the expected host and prefix.
            for (boolean socket : new boolean[]{true, false})
                assertTrue(until(() -> since(mark).stream().anyMatch(r -> (r.getHeader("Upgrade") != null) == socket
                        && host.equals(r.getHeader("Host")) && r.getPath().startsWith(prefix) && (type == 2 || !r.getPath().startsWith("/v1/")))));
            assertTrue(until(() -> since(mark).stream().anyMatch(r -> r.getHeader("Upgrade") != null && r.getHeader("tc-Dev") != null // the contract socket
                    && host.equals(r.getHeader("Host")) && r.getPath().equals(prefix + "ifcontract/realTime"))));
            // The stored host gains a "/v1" suffix only for line type 2.
            assertEquals("https://" + host + (type == 2 ? "/v1" : ""), BTConstants.INSTANCE.getNonNullHost());
        }
    }

    @Test
    public void gestureLockIsSetByDrawingTheSamePatternTwice() {
        String email = login("gesture");
        Activity trade = fromUser(R.id.rl_security);
        CheckBox gesture = trade.findViewById(R.id.cb_gesture);
        tap(gesture);
        type(popup(), R.id.et_password, PWD);
        ok();
        Intent i = shadowOf(trade).getNextStartedActivityForResult().intent;
        Activity g = Robolectric.buildActivity(GestureSettingActivity.class, i).setup().visible().get();
        LockPatternView pattern = g.findViewById(R.id.lpv_gesture);
        TextView info = g.findViewById(R.id.tv_gesture_info);
        // A three-cell pattern is refused as too short, a four-cell one is taken as the first
        // drawing, and a different four-cell pattern fails confirmation. Drawing the first pattern
        // again then sets the lock with result code 1.
        int[][] draws = {{0, 1, 2}, {0, 1, 2, 5}, {0, 3, 6, 7}};
        int[] says = {R.string.str_create_gesture_less_error, R.string.str_create_gesture_correct, R.string.str_create_gesture_confirm_error};
        for (int n = 0; n < 3; n++) {
            draw(pattern, draws[n]);
            assertEquals(g.getString(says[n]), info.getText().toString());
        }
        draw(pattern, 0, 1, 2, 5);
        assertEquals(1, shadowOf(g).getResultCode());
        // The result is handed back to the security screen as the system would deliver it.
        shadowOf(trade).receiveResult(i, 1, null);
        assertTrue(gesture.isChecked());
        tap(gesture); // the lock stays on, and the box shows it
        assertTrue(gesture.isChecked());
        UserAccount saved = new UserAccount();
        saved.fromLocalJson(DBCenter.getInstance().findAccount(email).getExtra());
        assertEquals(3, DBCenter.getInstance().findAccount(email).getStatus());
        List<LockPatternView.Cell> cells = new ArrayList<>();
        // Index c maps to row c/3 and column c%3, the same mapping draw uses. The hash bytes are
        // read as ISO-8859-1, so each byte becomes one char, to compare with the stored verf_data
        // string.
        for (int c : new int[]{0, 1, 2, 5}) cells.add(LockPatternView.Cell.of(c / 3, c % 3));
        assertEquals(new String(LockPatternUtil.patternToHash(cells), java.nio.charset.StandardCharsets.ISO_8859_1), saved.getVerf_data());
    }

    @Test
    public void gestureUnlockRefusesAndCountsAWrongPatternLogsInWithTheRightOneOrForgets() {
        String email = login("unlock");
        Activity trade = fromUser(R.id.rl_security);
        tap(trade.findViewById(R.id.cb_gesture));
        type(popup(), R.id.et_password, PWD);
        ok();
        Activity set = Robolectric.buildActivity(GestureSettingActivity.class, shadowOf(trade).getNextStartedActivityForResult().intent).setup().visible().get();
        // Drawing the same pattern twice sets the lock without checking the prompts, which the
        // previous test covers.
        for (int n = 0; n < 2; n++) draw(set.findViewById(R.id.lpv_gesture), 0, 1, 2, 5);
        // The old token is kept so the unlock later can be shown to bring a new one.
        String token = BTAccount.getInstance().getUserAccount().getToken();
        tap(fromUser(R.id.iv_setting).findViewById(R.id.btn_logout));
        ok();
        // With a gesture lock stored for the account, the login button opens GestureUnlockActivity
        // instead of the login form.
        Activity unlock = fromUser(R.id.btn_login);
        assertTrue(unlock instanceof GestureUnlockActivity);
        draw(unlock.findViewById(R.id.lpv_gesture), 0, 3, 6, 7);
        assertEquals(unlock.getString(R.string.str_create_gesture_confirm_error), ((TextView) unlock.findViewById(R.id.tv_gesture_info)).getText().toString());
        assertEquals(1, PreferenceManager.getInstance(unlock).getInt("GestureErrorTimes", 0));
        assertFalse(BTAccount.getInstance().isLogined());
        Activity forgot = click(unlock, R.id.tv_forget_gesture);
        // Forgetting the gesture opens LoginActivity with the account's email in the "forget"
        // extra.
        assertTrue(forgot instanceof LoginActivity && email.equals(forgot.getIntent().getStringExtra("forget")));
        unlock = fromUser(R.id.btn_login);
        RecordedRequest mark = mark();
        draw(unlock.findViewById(R.id.lpv_gesture), 0, 1, 2, 5);
        // The right pattern logs in through /ifaccount/login by itself, and the user tab hides its
        // login row.
        assertTrue(until(() -> BTAccount.getInstance().isLogined() && user().findViewById(R.id.rl_login).getVisibility() == View.GONE));
        assertTrue(since(mark).stream().anyMatch(r -> r.getPath().equals("/ifaccount/login")));
        UserAccount now = BTAccount.getInstance().getUserAccount();
        assertTrue(email.equals(now.getEmail()) && !now.getToken().isEmpty() && !now.getToken().equals(token));
        // The default of -1 means the assertion proves the error count was written back as 0, not
        // just left absent.
        assertEquals(0, PreferenceManager.getInstance(unlock).getInt("GestureErrorTimes", -1));
    }

    @Test
    public void fundPasswordIsSetGivenAValidityAndChangedWithACode() {
        String email = login("fund");
        Activity trade = fromUser(R.id.rl_security);
        tap(trade.findViewById(R.id.rl_fund_pwd));
        type(popup(), R.id.et_password, "13579");
        assertFalse(popup().findViewById(R.id.btn_confirm).isEnabled()); // only six digits are handed on
        type(popup(), R.id.et_password, "135790");
        tap(popup().findViewById(R.id.btn_confirm));
        View effect = trade.findViewById(R.id.rl_fund_pwd_effect_time);
        assertTrue(until(() -> effect.getVisibility() == View.VISIBLE));
        TextView validity = trade.findViewById(R.id.tv_fund_pwd_effect_time_value);
        assertEquals(trade.getString(R.string.str_effect_single), validity.getText().toString());
        tap(effect);
        Intent i = shadowOf(trade).getNextStartedActivityForResult().intent;
        Activity times = Robolectric.buildActivity(SetFundPwdEffectTimeActivity.class, i).setup().visible().get();
        RecyclerView rv = times.findViewById(R.id.rv_list);
        assertEquals(times.getString(R.string.str_effect_forever), texts(rv.getChildAt(3)).get(0)); // the -1 option
        // Row 0 is chosen twice. A wrong password gets the "Wrong fund password" toast and keeps
        // the screen open; the right one finishes it, and the label then reads "2" and hours.
        for (String pwd : new String[]{"111111", "135790"}) {
            tap(row(rv, 0));
            pad(pwd);
            assertTrue(until(() -> toast() != null && (pwd.equals("111111") ? toast().equals("Wrong fund password") : times.isFinishing())));
        }
        // The result code of the validity screen is handed back to the security screen as the
        // system would.
        shadowOf(trade).receiveResult(i, shadowOf(times).getResultCode(), null);
        assertEquals("2 " + trade.getString(R.string.str_hours), validity.getText().toString());
        Activity modify = click(trade, R.id.rl_modify_fund_pwd);
        tap(modify.findViewById(R.id.tv_get_code));
        assertTrue(until(() -> modify.getString(R.string.str_verify_code_send).equals(toast())));
        View m = modify.getWindow().getDecorView();
        // The code is the one StandIn last sent to this email.
        type(m, R.id.et_code, server().lastCode(email));
        type(m, R.id.et_password, "246800");
        type(m, R.id.et_password_repeat, "246800");
        tap(modify.findViewById(R.id.btn_next));
        assertTrue(until(modify::isFinishing));
        assertEquals(modify.getString(R.string.str_resetpwd_succeed), toast());
    }

    @Test
    public void tradeSwitchesAreStoredAndFingerprintNeedsHardware() {
        login("switches");
        Activity trade = fromUser(R.id.rl_security);
        int[] boxes = {R.id.cb_order_confirm, R.id.cb_risk_tips};
        for (int box : boxes) tap(trade.findViewById(box));
        // Both preferences default to true here, so false proves the taps wrote them.
        assertFalse(PreferenceManager.getInstance(trade).getBoolean("TradeConfirm", true));
        assertFalse(PreferenceManager.getInstance(trade).getBoolean("TradeWarnConfirm", true));
        Activity again = fromUser(R.id.rl_security);
        for (int box : boxes) assertFalse(((CheckBox) again.findViewById(box)).isChecked());
        // The fingerprint row stays hidden on the reopened screen.
        assertEquals(View.GONE, again.findViewById(R.id.rl_finger_print).getVisibility());
    }

    @Test
    public void aboutShowsTheVersionAndAForcedUpdateEndsTheAppIfDeclined() {
        Activity about = click(fromUser(R.id.iv_setting), R.id.rl_version);
        assertEquals("1.0.6", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        try {
            // The first published version makes the check find 1.0.7 and report version=7 in its
            // request; dismissing that popup must end the process and finish About.
            server().publishVersion(8, 2, "1.0.7");
            RecordedRequest mark = mark();
            tap(about.findViewById(R.id.btn_check_update));
            assertTrue(until(() -> shown() != null && texts(shown()).contains(about.getString(R.string.str_found_new_version) + "1.0.7")));
            assertTrue(since(mark).stream().anyMatch(r -> r.getPath().startsWith("/ifglobal/checkUpdate?platform=1&version=7&")));
            assertTrue(endsProcess(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss()));
            assertTrue(about.isFinishing());

            server().publishVersion(9, 1, "1.0.8");
            // External storage is mounted and its directory made before the second check, whose
            // accepted update is expected to fetch /files/app-9.apk and start an install intent.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            Environment.getExternalStorageDirectory().mkdirs();
            Activity second = click(fromUser(R.id.iv_setting), R.id.rl_version);
            tap(second.findViewById(R.id.btn_check_update));
            assertTrue(until(() -> shown() != null && texts(shown()).contains(second.getString(R.string.str_cancel))));
            ok();
            assertTrue(toast(), until(second::isFinishing));
            assertEquals("application/vnd.android.package-archive", shadowOf(second).getNextStartedActivity().getType());
            assertTrue(server().requests().stream().anyMatch(r -> r.getPath().equals("/files/app-9.apk")));
        } finally {
            // The published version is reset whether the test passes or fails.
            server().publishVersion(0, 0, "");
        }
    }

    @Test
    public void webPagesOpenAtTheBuiltUrlsAndOtcKeepsItsGates() {
        // Logged out, the OTC row leads to LoginActivity.
        assertTrue(fromUser(R.id.rl_otc_item) instanceof LoginActivity);
        String email = login("web");
        String[] urls = {BTConstants.INSTANCE.getHelpCenterUrl(), BTConstants.INSTANCE.getContractGuideUrl(), "https://www.exchange.example/usercenter/friends"};
        int[] rows = {R.id.rl_help, R.id.rl_guide, R.id.rl_invite};
        for (int n = 0; n < 3; n++) {
            Activity page = fromUser(rows[n]);
            // The invite page keeps its WebView under a different id than the help and guide
            // pages.
            assertEquals(urls[n], shadowOf((WebView) page.findViewById(n == 2 ? R.id.webView : R.id.wb)).getLastLoadedUrl());
        }
        tap(user().findViewById(R.id.rl_otc_item));
        assertTrue(texts(popup()).contains(main.getString(R.string.str_please_verify_kyc)));
        // Without KYC the OTC row only shows the verify popup and starts no activity.
        assertNull(shadowOf(main).getNextStartedActivity());
        KYCData kyc = new KYCData();
        kyc.setNationality("CN"); kyc.setFirst_name("A"); kyc.setLast_name("B"); kyc.setId_no("X1"); kyc.setId_photo1("p");
        boolean[] sent = {false};
        BTAccount.getInstance().updateKYC(kyc, (c, m, d) -> sent[0] = "OK".equals(c));
        assertTrue(until(() -> sent[0])); // the KYC is in before the logout
        // Logging out and back in makes the user tab load the KYC status again, which must reach 5
        // before the OTC page opens.
        BTAccount.getInstance().logout(true, false);
        login(email);
        assertTrue(until(() -> kycStatusShown() == 5));
        WebView web = fromUser(R.id.rl_otc_item).findViewById(R.id.webView);
        assertEquals("https://127.0.0.1:18443/otc", shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getJavascriptInterface("__app__") instanceof JSInteractive);
        // The JavaScript bridge is registered as "__app__", and the user agent carries the
        // logged-in uid.
        assertTrue(web.getSettings().getUserAgentString().contains("BbxApp/const (uid " + BTAccount.getInstance().getUserAccount().getUid()));
    }

    @Test
    public void shareBuildsTheImageWithItsQrAndMeetsWeChat() {
        Intent i = new Intent(main, SpotTickerOneActivity.class).putExtra("stock_code", "BTC/USDT");
        ActivityController<SpotTickerOneActivity> c = Robolectric.buildActivity(SpotTickerOneActivity.class, i).setup().visible();
        Activity ticker = c.get();
        idleFor(1000);
        tap(ticker.findViewById(R.id.iv_share));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // The dialog shows the QR code and the share image only once both have drawables.
        for (int id : new int[]{R.id.iv_qrcode, R.id.iv_share}) assertNotNull(((ImageView) d.findViewById(id)).getDrawable());
        idleFor(300);
        tap(d.findViewById(R.id.share_weixin));
        // Tapping WeChat shows the not-installed toast and closes the dialog.
        assertEquals(ticker.getString(R.string.str_wx_not_install), toast());
        assertFalse(d.isShowing());
        c.pause().stop().destroy();
    }

    @Test
    public void otcBuySellPayReceiveCancelListAndFlows() {
        login("otc");
        AssetPasswordData fund = new AssetPasswordData();
        // The fund password is set to the digits pad types later, so the order and cancel steps
        // can pass its check.
        fund.setAssetPassword(UtilSystem.encryptPassword("135790"));
        boolean[] set = {false};
        BTAccount.getInstance().addAssetPassword(fund, (c, m, d) -> set[0] = "OK".equals(c));
        assertTrue(until(() -> set[0]));
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().visible().get();
        TabOtcFragment tab = new TabOtcFragment();
        // The OTC tab is hosted in a plain AppCompatActivity and committed now, so its child
        // fragments exist at once.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        idleFor(500);
        // The child list is read once: index 0 is the buy side and index 1 the sell side.
        List<Fragment> sides = tab.getChildFragmentManager().getFragments();
        assertTrue(until(() -> ((TextView) sides.get(0).requireView().findViewById(R.id.et_price)).getText().length() > 0));
        // Round 0 buys and then transfers, round 1 sells and then receives, and round 2 buys and
        // then cancels.
        int[] buttons = {R.id.btn_transfer_money, R.id.btn_receive_money, R.id.btn_cancel_order};
        for (int n = 0; n < 3; n++) {
            // The first child of the tab layout holds the tab views; index 1 is the sell tab and
            // index 0 the buy tab.
            tap(((ViewGroup) ((ViewGroup) tab.requireView().findViewById(R.id.otcTabLayout)).getChildAt(0)).getChildAt(n == 1 ? 1 : 0)); // the buy or sell tab
            settle(tab.requireView().findViewById(R.id.otcViewPager));
            View side = sides.get(n == 1 ? 1 : 0).requireView();
            if (n == 0) { // an amount of a lone point is no number: buying does nothing
                type(side, R.id.et_amount, ".");
                tap(side.findViewById(R.id.btn_buy));
                assertNull(shown());
            }
            if (n == 1) { // picking the currency on the sell side keeps the sell price
                idleFor(500);
                TextView price = side.findViewById(R.id.et_price);
                String sell = price.getText().toString();
                tap(side.findViewById(R.id.tv_amount_unit));
                tap(((ViewGroup) ((ViewGroup) popup()).getChildAt(0)).getChildAt(0));
                assertEquals(sell, price.getText().toString());
            }
            type(side, R.id.et_volume, n == 1 ? "120" : "150");
            tap(side.findViewById(n == 1 ? R.id.btn_sell : R.id.btn_buy));
            assertTrue(texts(popup()).toString().contains(n == 1 ? "Sell120USDT" : "Buy150USDT"));
            ok();
            pad("135790");
            // peek leaves the intent queued, so next can still take it and build the detail
            // screen.
            assertTrue(until(() -> shadowOf(host).peekNextStartedActivity() != null));
            Activity detail = next(host);
            View button = detail.findViewById(buttons[n]);
            assertTrue(until(() -> button.getVisibility() == View.VISIBLE));
            assertNull(detail.findViewById(R.id.iv_load)); // the loading overlay is gone
            if (n == 1) assertEquals("6222000000000002", ((TextView) detail.findViewById(R.id.tv_account_value)).getText().toString()); // the seller's own card
            tap(button);
            // Cancelling an order asks for the fund password again.
            if (n == 2) pad("135790");
            assertTrue(until(detail::isFinishing));
        }
        tap(tab.requireView().findViewById(R.id.iv_trade_record));
        RecyclerView orders = next(host).findViewById(R.id.rv_list);
        // Three orders were placed in the rounds above, so the record list must show three.
        assertTrue(until(() -> orders.getAdapter() != null && orders.getAdapter().getItemCount() == 3));
        Intent flows = new Intent(host, OTCFundsFlowActivity.class).putExtra("coin_code", "USDT");
        RecyclerView fl = Robolectric.buildActivity(OTCFundsFlowActivity.class, flows).setup().get().findViewById(R.id.rv_list);
        assertTrue(until(() -> fl.getAdapter() != null && fl.getAdapter().getItemCount() == 2));
    }
}
