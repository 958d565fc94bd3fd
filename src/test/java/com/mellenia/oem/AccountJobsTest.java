/*
 * Drives the app's account features end to end under Robolectric, starting from the MainActivity
 * that StandIn launches. Results are checked on screen and in BTAccount, DBCenter and the server
 * StandIn exposes. start grants permissions, launches the app and keeps the user tab's view, which
 * every tab tap later uses. Each opened screen is followed by popping its started intent with next
 * or ForResult and building that activity, and back hands a result to its opener by hand; waits
 * poll through StandIn.idleUntil.
 */
package com.mellenia.oem;

import static com.mellenia.oem.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.*;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.magic.imageselector.ImageSelectorActivity;
import com.mellenia.oem.data.UserAccount;
import com.mellenia.oem.helper.BTAccount;
import com.mellenia.oem.stub.StubServer;
import com.mellenia.oem.ui.activity.*;
import com.mellenia.oem.ui.fragment.TabUserFragment;
import com.mellenia.oem.uilogic.db.AccountInfo;
import com.mellenia.oem.uilogic.db.DBCenter;

import java.io.*;
import java.util.function.BooleanSupplier;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** Issue 7's account jobs, each from MainActivity through the app's screens against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private MainActivity main;
    private View tab;

    /**
     * Permissions are granted on the application before launch, so the app's runtime permission
     * checks succeed.
     */
    @Before
    public void start() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        main = StandIn.launch().get();
        // tab stays null unless a TabUserFragment is attached with a view, and the tab-based
        // helpers then throw.
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof TabUserFragment) tab = f.getView();
    }

    /**
     * Pops the next intent recorded on from, asserts its target class and builds that activity
     * through setup to resumed; when nothing was started the intent is null and the call throws.
     * Each call consumes one intent, so calls must follow starts in order.
     */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(type, i).setup().get();
    }

    /** A screen started for a result by clicking a view; back() hands its result to the opener. */
    static final class ForResult<T extends Activity> {
        /**
         * from is the opener, r the recorded request with its intent and request code, a the
         * started screen.
         */
        final Activity from; final IntentForResult r; final T a;
        ForResult(Activity from, int id, Class<T> type) {
            // Clicks the view on the opener first; the click must start an activity for result, or
            // reading r's intent fails.
            click(this.from = from, id);
            r = shadowOf(from).getNextStartedActivityForResult();
            a = Robolectric.buildActivity(type, r.intent).setup().get();
        }
        /**
         * Waits for a to finish, then replays its result code and data into the opener under the
         * recorded request, which runs the opener's onActivityResult.
         */
        T back() { done(a); shadowOf(from).receiveResult(r.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent()); return a; }
    }

    /** Types texts into fields: id, text, id, text... */
    static void fill(Activity a, Object... idText) {
        // Arguments go in id, text pairs; an odd count throws at the missing text, and each id
        // must name a TextView, EditText included.
        for (int i = 0; i < idText.length; i += 2) ((TextView) a.findViewById((Integer) idText[i])).setText((String) idText[i + 1]);
    }
    /**
     * Fails the test when StandIn.tap reports that the tap did not happen.
     */
    static void click(Activity a, int id) { assertTrue(StandIn.tap(a.findViewById(id))); }
    static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    /** Each field says, while empty, what goes in it. */
    static void hinted(Activity a, int... fields) { for (int f : fields) assertNotNull(((TextView) a.findViewById(f)).getHint()); }
    /**
     * Polls until the condition holds, returning false if it still fails within the 10000 limit.
     */
    static boolean wait(BooleanSupplier c) { return StandIn.idleUntil(c, 10000); }
    static void done(Activity a) { assertTrue(wait(a::isFinishing)); }
    static String str(int id) { return RuntimeEnvironment.getApplication().getString(id); }
    /**
     * Only the latest toast counts, so a toast replaced by a later one before the check is missed.
     */
    static boolean toast(String t) { return wait(() -> t.equals(ShadowToast.getTextOfLatestToast())); }
    /**
     * Content of the most recently shown popup window; throws when none was shown.
     */
    static View popup() { return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(); }
    /**
     * 1 << 30 is the exact measure mode, so the view is measured and laid out at exactly 1080 by
     * 1920 pixels, letting lists create their rows before their texts are read.
     */
    static View laidOut(View v) { v.measure(1080 | 1 << 30, 1920 | 1 << 30); v.layout(0, 0, 1080, 1920); return v; }

    /** Taps the view (or list row) under root that shows the text. */
    static boolean tap(View root, String text) {
        // A view matches when the texts under it include the text and it is a TextView or has a
        // click listener, so a clickable row is tapped as a whole. Otherwise its children are
        // searched depth first, and the first match in child order wins.
        if (StandIn.texts(root).contains(text) && (root instanceof TextView || root.hasOnClickListeners())) return StandIn.tap(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++)
            if (tap(((ViewGroup) root).getChildAt(i), text)) return true;
        return false;
    }

    /** Taps the named row of a picker's list, scrolling the list down to it as a finger does. */
    static void pick(ForResult<?> area, String name) {
        RecyclerView list = area.a.findViewById(rv_list);
        // Waits until the list has an adapter with items before searching it.
        assertTrue(wait(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0));
        while (!tap(list, name)) {
            // Fails with the name once the list cannot scroll further, rather than looping
            // forever.
            assertTrue(name + " not in the list", list.canScrollVertically(1));
            // Scrolls by one list height, then idles so the newly bound rows exist before the next
            // search.
            list.scrollBy(0, list.getHeight());
            StandIn.idleFor(20);
        }
        // The tapped row closes the picker, and back then passes the choice to the opener.
        area.back();
    }

    /** Taps a get-code button and types the code the stand-in then sent to the target. */
    static void code(Activity a, int button, String target, int field) {
        // Remembers the last code sent to the target, so a code sent earlier to the same target is
        // not accepted; the wait needs a new, non-null code.
        String old = StandIn.server().lastCode(target);
        click(a, button);
        assertTrue(wait(() -> StandIn.server().lastCode(target) != null && !StandIn.server().lastCode(target).equals(old)));
        fill(a, field, StandIn.server().lastCode(target));
    }

    /** Opens the image picker by the view and picks a photo from the phone's gallery. */
    static void photo(Activity from, int id) throws Exception {
        ForResult<ImageSelectorActivity> sel = new ForResult<>(from, id, ImageSelectorActivity.class);
        // An 8 by 8 PNG written to a temp file serves as the gallery photo.
        File f = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(f)) { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out); }
        // The selector itself starts a screen for result; that request is answered with RESULT_OK
        // and the file's URI before the selector's own result goes back to from.
        shadowOf(sel.a).receiveResult(shadowOf(sel.a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        sel.back();
    }

    /** Taps the bottom bar's user tab and waits until its page has slid into the window. */
    void userTab() {
        click(main, maintab_user);
        StandIn.settle(main.findViewById(vp_list));
    }

    /** The login opens in email mode: its switch offers the phone login, and the email field shows. */
    static void emailMode(LoginActivity login) {
        assertTrue(login.findViewById(tv_phone_login).isShown() && login.findViewById(et_account_alias).isShown());
    }

    LoginActivity loginScreen() {
        userTab();
        // The tab's login button opens the login screen from MainActivity.
        StandIn.tap(tab.findViewById(btn_login));
        return next(main, LoginActivity.class);
    }

    /** Logs in through the user tab; a phone number logs in under China's code. */
    void login(String account, String password) {
        LoginActivity login = loginScreen();
        // An @ keeps the email form the login opens with; any other account switches to phone mode
        // and picks China's area code first.
        if (account.contains("@")) {
            emailMode(login);
            fill(login, et_account_alias, account);
        } else {
            click(login, tv_phone_login);
            pick(new ForResult<>(login, tv_area_code, AreaActivity.class), "China");
            fill(login, et_phone_number, account);
        }
        fill(login, et_password, password);
        click(login, btn_login);
        // The login screen finishing marks a successful login.
        done(login);
    }

    AccountSettingActivity accountScreen() {
        StandIn.tap(tab.findViewById(iv_head));
        return next(main, AccountSettingActivity.class);
    }

    @Test
    public void registerByEmailAndByPhone() {
        LoginActivity login = loginScreen();
        click(login, tv_create_account);
        CreateAccountActivity reg = next(login, CreateAccountActivity.class);
        click(reg, tv_email_reg);
        hinted(reg, et_account_alias, tv_area_code, et_phone_number, et_password, et_password_repeat);
        // System.nanoTime makes the address differ on each run, so each run registers an address
        // not used before.
        String email = "reg" + System.nanoTime() + "@example.com";
        fill(reg, et_account_alias, email);
        code(reg, tv_get_email_code, email, et_email_code);
        fill(reg, et_password, "Secret123", et_password_repeat, "Secret123");
        click(reg, btn_create_account);
        done(reg);
        // The new account is logged in: BTAccount holds the email and the user tab hides its login
        // row.
        assertEquals(email, BTAccount.getInstance().getUserAccount().getEmail());
        assertTrue(wait(() -> tab.findViewById(rl_login).getVisibility() == View.GONE));

        reg = Robolectric.buildActivity(CreateAccountActivity.class).setup().get(); // as MainActivity.onLogin opens it
        pick(new ForResult<>(reg, tv_area_code, AreaActivity.class), "United Kingdom");
        // The remainder mod 10000000000 keeps at most ten digits, e.g. 12345678901234 becomes
        // 5678901234; leading zeros drop, so it can be shorter.
        String phone = String.valueOf(System.nanoTime() % 10000000000L);
        fill(reg, et_phone_number, phone);
        // The code's target is the dialing code 44 directly followed by the number, while the
        // stored phone reads +44, a space, then the number.
        code(reg, tv_get_phone_code, "44" + phone, et_phone_code);
        fill(reg, et_password, "Secret123", et_password_repeat, "Secret123");
        View form = reg.getWindow().getDecorView();
        assertTrue(wait(() -> form.findViewById(iv_load) == null)); // the spinner goes when the code is sent
        click(reg, btn_create_account);
        done(reg);
        assertEquals("+44 " + phone, BTAccount.getInstance().getUserAccount().getPhone());
    }

    @Test
    public void loginRightAndWrongPassword() {
        LoginActivity login = loginScreen();
        emailMode(login);
        fill(login, et_account_alias, "demo@example.com", et_password, "Wrong12345");
        click(login, btn_login); // captchCheck answers need=false first
        assertTrue(toast("Wrong password"));
        assertFalse(BTAccount.getInstance().isLogined());
        fill(login, et_password, "Demo12345");
        click(login, btn_login);
        done(login);
        // Reads the account that the login saved in the database back into a UserAccount, whose
        // token must equal the live one and not be empty.
        UserAccount saved = new UserAccount();
        saved.fromLocalJson(DBCenter.getInstance().getLatestAccount().getExtra());
        assertEquals(BTAccount.getInstance().getUserAccount().getToken(), saved.getToken());
        assertFalse(saved.getToken().isEmpty());
    }

    @Test
    public void forgottenPassword() {
        LoginActivity login = loginScreen();
        emailMode(login);
        fill(login, et_account_alias, "reset@example.com");
        assertEquals("Forgot password?", text(login, tv_forget_password)); // the link reads
        click(login, tv_forget_password);
        // Resetting through the email code returns to the same login screen, which is still open.
        ForgetPasswordActivity reset = next(login, ForgetPasswordActivity.class);
        click(reset, tv_email);
        hinted(reset, et_account_alias, tv_area_code, et_phone_number, et_password, et_password_repeat);
        code(reset, tv_get_email_code, "reset@example.com", et_email_code);
        fill(reset, et_password, "Renewed123", et_password_repeat, "Renewed123");
        click(reset, btn_next);
        done(reset);
        // The password used before the reset now fails, and the new one logs in.
        fill(login, et_password, "Reset12345");
        click(login, btn_login);
        assertTrue(toast("Wrong password"));
        fill(login, et_password, "Renewed123");
        click(login, btn_login);
        done(login);
    }

    @Test
    public void activateUnverifiedAccount() {
        login("fresh@example.com", "Fresh12345");
        // For this unverified account the deposit row opens the bind screen first; after binding,
        // the same row reaches deposits.
        StandIn.tap(tab.findViewById(rl_deposit));
        BindActivity bind = next(main, BindActivity.class);
        // The bind screen already shows the account's email, which is also the code's target.
        code(bind, tv_get_code, text(bind, et_email), et_code);
        click(bind, btn_bind);
        done(bind);
        StandIn.tap(tab.findViewById(rl_deposit));
        next(main, DepositActivity.class);
    }

    @Test
    public void bindEmailRefusesExistingThenBinds() {
        login("13600000001", "Bind12345");
        AccountSettingActivity settings = accountScreen();
        // Only the started screen is kept, and back is never called; the test waits for the
        // settings value instead.
        BindEmailActivity bind = new ForResult<>(settings, rl_email, BindEmailActivity.class).a;
        fill(bind, et_email, "demo@example.com");
        // An address already in use is refused with the account-exists toast.
        click(bind, tv_get_email_code);
        assertTrue(toast(str(R.string.str_account_already_exist)));
        String email = "bound" + System.nanoTime() + "@example.com";
        fill(bind, et_email, email);
        code(bind, tv_get_email_code, email, et_email_code);
        // This account logged in by phone under China, so its phone code goes to 86 followed by
        // the number.
        code(bind, tv_get_phone_code, "8613600000001", et_phone_code);
        click(bind, btn_bind);
        assertTrue(wait(() -> StandIn.texts(settings.findViewById(tv_email_value)).contains(email)));
    }

    @Test
    public void bindPhoneRefusesExistingThenBinds() {
        login("bind@example.com", "Bind12345");
        AccountSettingActivity settings = accountScreen();
        BindPhoneActivity bind = new ForResult<>(settings, rl_phone, BindPhoneActivity.class).a;
        pick(new ForResult<>(bind, rl_area, AreaActivity.class), "China");
        fill(bind, et_phone, "13700000007");
        click(bind, tv_get_phone_code);
        assertTrue(toast(str(R.string.str_account_already_exist)));
        // 135 plus the last eight digits of nanoTime, e.g. a remainder of 12345678 gives
        // 13512345678; a smaller remainder gives a shorter number.
        String phone = "135" + System.nanoTime() % 100000000L;
        fill(bind, et_phone, phone);
        code(bind, tv_get_phone_code, "86" + phone, et_phone_code);
        code(bind, tv_get_email_code, "bind@example.com", et_email_code);
        click(bind, btn_bind);
        // The settings value shows +86, a space and the number.
        assertTrue(wait(() -> text(settings, tv_phone_value).equals("+86 " + phone)));
    }

    @Test
    public void googleAuthenticatorBindAndUnbind() {
        login("ga@example.com", "Ga123456");
        StandIn.tap(tab.findViewById(rl_security));
        TradeSettingActivity trade = next(main, TradeSettingActivity.class);
        ForResult<BindGoogleAuthActivity> bind = new ForResult<>(trade, rl_google_auth, BindGoogleAuthActivity.class);
        // Waits for the 16-character key that the bind screen loads, shown along with its QR
        // image.
        assertTrue(wait(() -> text(bind.a, tv_serial_number).length() == 16));
        assertNotNull(((android.widget.ImageView) bind.a.findViewById(iv_qrcode_icon)).getDrawable());
        String key = text(bind.a, tv_serial_number);
        // %06d pads the code to six digits, e.g. 4213 becomes 004213.
        fill(bind.a, et_code, String.format("%06d", StubServer.gaCode(key)));
        click(bind.a, btn_bind);
        bind.back();
        // After binding, the operate label offers unbinding, and clicking the row again opens a
        // keypad popup.
        assertEquals(str(R.string.str_unbind), text(trade, tv_google_auth_operate));
        click(trade, rl_google_auth);
        // Each digit is tapped by its text on the latest popup, with the code computed again from
        // the key.
        for (char c : String.format("%06d", StubServer.gaCode(key)).toCharArray()) tap(popup(), String.valueOf(c));
        assertTrue(toast(str(R.string.str_unbind_succeed)));
        assertEquals(str(R.string.str_bind), text(trade, tv_google_auth_operate));
    }

    @Test
    public void kycWithThreePhotos() throws Exception {
        login("13600000002", "Kyc12345");
        AccountSettingActivity settings = accountScreen();
        ForResult<KYCVerifyActivity> kyc = new ForResult<>(settings, rl_kyc, KYCVerifyActivity.class);
        // Waits until the form's fields are enabled before picking and typing.
        assertTrue(wait(() -> kyc.a.findViewById(et_last_name).isEnabled()));
        hinted(kyc.a, tv_area, et_last_name, et_first_name, tv_certificate, et_id_number);
        pick(new ForResult<>(kyc.a, rl_area, AreaKYCActivity.class), "United Kingdom");
        click(kyc.a, rl_certificate);
        // The document type is chosen by tapping the driver's license text in the popup.
        tap(popup(), str(R.string.str_driver_license));
        fill(kyc.a, et_first_name, "Ann", et_last_name, "Lee", et_id_number, "DL12345");
        // Each of the three image views goes through the image picker in turn.
        for (int id : new int[]{iv_id_positive, iv_id_reserve, iv_hand_held}) photo(kyc.a, id);
        // The form is ready once the hand-held upload placeholder is gone and the submit button is
        // enabled.
        assertTrue(wait(() -> kyc.a.findViewById(iv_upload_hand_held).getVisibility() == View.GONE && kyc.a.findViewById(btn_bind).isEnabled()));
        click(kyc.a, btn_bind);
        kyc.back();
        // The settings row shows first name, last name and ID number separated by spaces.
        assertTrue(wait(() -> "Ann Lee DL12345".equals(text(settings, tv_kyc_value))));
    }

    /** In Chinese the picker lists 中国, and picking it fixes the document type to ID card. */
    @Test
    @Config(qualifiers = "zh-rCN")
    public void kycChinaLocksIdCardInChinese() {
        login("nick@example.com", "Nick12345"); // not the KYC account, whose form kycWithThreePhotos leaves passed and locked
        ForResult<KYCVerifyActivity> kyc = new ForResult<>(accountScreen(), rl_kyc, KYCVerifyActivity.class);
        assertTrue(wait(() -> kyc.a.findViewById(et_last_name).isEnabled()));
        pick(new ForResult<>(kyc.a, rl_area, AreaKYCActivity.class), str(R.string.str_china));
        assertFalse(kyc.a.findViewById(rl_certificate).isEnabled());
        assertEquals(str(R.string.str_id_card), text(kyc.a, tv_certificate));
    }

    @Test
    public void nicknameChangesName() {
        login("nick@example.com", "Nick12345");
        // The account as MainActivity.loadLocalAccount restores it at a start, before /users/me answers: it keeps no nickname.
        UserAccount restored = new UserAccount();
        restored.fromLocalJson(DBCenter.getInstance().getLatestAccount().getExtra());
        BTAccount.getInstance().setUserAccount(restored);
        AccountSettingActivity settings = accountScreen();
        // With no nickname kept, the row shows the not-set text.
        assertEquals(str(R.string.str_not_setted), text(settings, tv_nickname_value));
        ForResult<NickNameActivity> nick = new ForResult<>(settings, rl_nickname, NickNameActivity.class);
        fill(nick.a, et_nickname, "Neo");
        click(nick.a, btn_save);
        // back replays the nickname screen's result into settings, which then shows the new name.
        nick.back();
        assertEquals("Neo", text(settings, tv_nickname_value));
    }

    @Test
    public void paymentMethodsSavedAndShown() throws Exception {
        login("13600000003", "Pay12345");
        AccountSettingActivity settings = accountScreen();
        PaywaySettingActivity pay = new ForResult<>(settings, rl_pay_way, PaywaySettingActivity.class).a;
        for (int s : new int[]{tv_bank_value, tv_alipay_value, tv_wechat_pay_value}) assertEquals(str(R.string.str_go_setting), text(pay, s)); // a new account's rows offer to set up
        click(pay, rl_bank);
        BindBankActivity bank = next(pay, BindBankActivity.class);
        hinted(bank, et_name, tvPayTpye, tv_bank, etBank, et_branch_bank, et_number);
        // The name field comes prefilled from the account.
        assertEquals("Lei Li", text(bank, et_name));
        fill(bank, etBank, "Test Bank", et_branch_bank, "Harbour Road", et_number, "6222020200112233");
        code(bank, tv_get_phone_code, "8613600000003", et_phone_code);
        click(bank, btn_bind);
        done(bank);
        click(pay, rl_alipay);
        BindAlipayActivity ali = next(pay, BindAlipayActivity.class);
        hinted(ali, et_name, et_alipay);
        fill(ali, et_alipay, "ali@example.com");
        code(ali, tv_get_phone_code, "8613600000003", et_phone_code);
        photo(ali, iv_qrcode_icon);
        // The bind tap is retried inside the wait until the screen finishes, rather than asserted
        // once.
        assertTrue(wait(() -> StandIn.tap(ali.findViewById(btn_bind)) && ali.isFinishing()));
        click(pay, rl_wechat_pay);
        // The wechat pay row opens the BindPaypalActivity form, which takes an uploaded photo
        // before binding.
        BindPaypalActivity paypal = next(pay, BindPaypalActivity.class);
        fill(paypal, et_paypal, "pp@example.com");
        code(paypal, tv_get_phone_code, "8613600000003", et_phone_code);
        photo(paypal, iv_upload);
        // The upload placeholder hides once the photo is in place.
        assertTrue(wait(() -> paypal.findViewById(iv_upload).getVisibility() == View.GONE));
        click(paypal, btn_bind);
        done(paypal);
        // A freshly opened payment screen reads the saved methods back.
        PaywaySettingActivity again = new ForResult<>(settings, rl_pay_way, PaywaySettingActivity.class).a;
        assertTrue(wait(() -> "pp@example.com".equals(text(again, tv_wechat_account))));
        assertFalse(BTAccount.getInstance().getOTCAccounts().getPaypal().getQr().isEmpty()); // the uploaded QR is bound
        assertEquals("6222020200112233", text(again, tv_bank_account));
        assertEquals("ali@example.com", text(again, tv_alipay_account));
        click(again, rl_bank); // the bank form shows the saved branch
        assertEquals("Harbour Road", text(next(again, BindBankActivity.class), et_branch_bank));
    }

    @Test
    public void logoutEndsSession() {
        login("demo@example.com", "Demo12345");
        long uid = Long.parseLong(BTAccount.getInstance().getUserAccount().getUid());
        // After login the server reports at least one unicast socket for the user id, and logout
        // must bring that count to zero.
        assertTrue(wait(() -> StandIn.server().unicastSockets(uid) > 0));
        StandIn.tap(tab.findViewById(iv_setting));
        SettingActivity setting = next(main, SettingActivity.class);
        click(setting, btn_logout);
        // Logout goes through the OK button of a confirmation popup.
        assertTrue(StandIn.tap(popup().findViewById(btn_ok)));
        assertFalse(BTAccount.getInstance().isLogined());
        assertTrue(wait(() -> StandIn.server().unicastSockets(uid) == 0));
        assertEquals(View.VISIBLE, tab.findViewById(rl_login).getVisibility());
        for (int i = 0; i < 7; i++) { // older saved accounts fill the list past its six rows
            AccountInfo old = new AccountInfo("old" + i + "@example.com", 2, i + 1);
            DBCenter.getInstance().saveAccount(old);
        }
        LoginActivity login = loginScreen(); // the saved account is offered again
        // The logged-out account is filled into the alias field again.
        assertEquals("demo@example.com", text(login, et_account_alias));
        click(login, iv_dropdown);
        // The dropdown popup is laid out first so its list creates rows whose texts can be read.
        assertTrue(StandIn.texts(laidOut(popup())).contains("demo@example.com"));
        PopupWindow drop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = drop.getContentView().findViewById(lv_dropdown);
        drop.getContentView().measure(drop.getWidth() | 1 << 30, drop.getHeight() | 1 << 30); // at the popup's own size
        drop.getContentView().layout(0, 0, drop.getWidth(), drop.getHeight());
        while (list.canScrollVertically(1)) list.scrollListBy(list.getHeight()); // scrolled to its end as a finger does, the list reuses the rows it scrolled past
        View last = list.getChildAt(list.getChildCount() - 1);
        assertEquals("old0@example.com", ((TextView) last.findViewById(tv_account)).getText().toString());
        // Deleting a row asks for confirmation in another popup.
        StandIn.tap(last.findViewById(item_btn_del));
        assertTrue(StandIn.tap(popup().findViewById(btn_ok)));
        assertNull(DBCenter.getInstance().findAccount("old0@example.com")); // that row's account is deleted
        assertNotNull(DBCenter.getInstance().findAccount("demo@example.com"));
    }
}
