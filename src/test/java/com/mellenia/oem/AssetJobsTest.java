/*
 * Runs the asset screens from MainActivity against the StandIn server, logging in as one seeded
 * user before each test, and checks balances, deposits, withdrawals, the address book, transfers,
 * records and fund flows. The tests run in name order because later ones read state left by
 * earlier ones: c_withdraw leaves the 9889 USDT that e_transfer expects, and f_records and g_flows
 * count rows made by earlier tests. Helpers move between screens by taking the next started intent
 * and building that activity with Robolectric. They return a finished child's result to its parent
 * by hand. Requests report through the shared static code.
 */
package com.mellenia.oem;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.*;
import android.view.View;
import android.widget.*;
import androidx.recyclerview.widget.RecyclerView;
import com.google.zxing.*;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.mellenia.oem.data.*;
import com.mellenia.oem.helper.*;
import com.mellenia.oem.ui.activity.*;
import com.seldenix.common.SwapSDK;
import com.seldenix.common.dialog.PromptWindow;
import com.seldenix.common.model.*;
import com.seldenix.common.utils.UtilSystem;
import org.junit.*;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;
import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Issue 8's jobs from MainActivity against the stand-in, in order, as assets@example.com of stubs/server/market.json. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AssetJobsTest {
    /**
     * The code of the last reply. It is reset by reply() and set by its callback, so ok() waits
     * for the request just sent. This works only with one request in flight at a time.
     */
    static String code;
    MainActivity main;

    @Before
    public void logIn() throws Exception { // as LoginActivity does
        main = StandIn.launch().get();
        // Kept so the wait below can tell when the login has replaced the auth info (compared by
        // reference).
        AuthInfo before = SwapSDK.instance.getAuthInfo();
        CDLogin l = new CDLogin();
        // The nonce is milliseconds times 1000. The password sent is md5(md5(plain) + nonce), so
        // the server can check it against that nonce.
        long nonce = System.currentTimeMillis() * 1000;
        l.setEmail("assets@example.com");
        l.setPassword(UtilSystem.md5(UtilSystem.md5("Assets12345") + nonce));
        l.setNonce(nonce);
        l.setStatus(1);
        BTAccount.getInstance().login(l, reply());
        // Waits for both the new auth info and the user account, since the overview figures need
        // the account.
        until(() -> SwapSDK.instance.getAuthInfo() != before && user() != null);
        StandIn.idleFor(1000);
        StandIn.settle(main.findViewById(R.id.vp_list)); // MainActivity shows the user page on the login
    }
    static UserAccount user() { return BTAccount.getInstance().getUserAccount(); }
    /**
     * Polls for up to 10000 and fails the test if the condition never holds.
     */
    static void until(BooleanSupplier c) { assertTrue(StandIn.idleUntil(c, 10000)); }
    /**
     * The callback keeps only the code. The message and data are ignored.
     */
    static <T> IResponse<T> reply() { code = null; return (c, m, d) -> code = c; }
    /**
     * Waits for the pending reply, then requires it to be "OK".
     */
    static void ok() { until(() -> code != null); assertEquals("OK", code); }
    /**
     * Joins every visible text with "|", so await can match neighbouring labels and values such as
     * "Total|10000.0000" in one string.
     */
    static String screen(Activity a) { return String.join("|", StandIn.texts(a.getWindow().getDecorView())); }
    /**
     * The failure message carries the whole screen, to show what was there instead.
     */
    static void await(Activity a, String s) { assertTrue(s + " not in " + screen(a), StandIn.idleUntil(() -> screen(a).contains(s), 10000)); }
    static void click(Activity a, int id) { StandIn.tap(a.findViewById(id)); }
    static void type(Activity a, int id, String s) { ((EditText) a.findViewById(id)).setText(s); }
    static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }
    /**
     * The latest popup of the whole application, so confirm and pick act on whichever window
     * opened last.
     */
    static PopupWindow popup() { return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow(); }
    /**
     * Fails with a cast error if the latest popup is not a PromptWindow.
     */
    static void confirm() { StandIn.tap(((PromptWindow) popup()).getOkButton()); }
    /**
     * Idles first so that a toast posted after the click has appeared.
     */
    static String toast() { StandIn.idleFor(300); return ShadowToast.getTextOfLatestToast(); }
    static int rows(Activity a) { return ((RecyclerView) a.findViewById(R.id.rv_list)).getAdapter().getItemCount(); }

    /**
     * Taps a view, then requires that the screen it started is of the class asked for.
     */
    static <T extends Activity> T go(Activity from, int id, Class<T> cls) { click(from, id); return open(from, cls); }
    /**
     * Opens the coin picker, taps a row and returns the picker's result to the screen.
     */
    static void coin(Activity parent, int row) { // 0 USDT, 1 BTC, 2 ETH, 3 EOS
        SelectCoinActivity coins = go(parent, R.id.rl_select_coin, SelectCoinActivity.class);
        StandIn.tap(row(coins, row));
        answer(parent, coins);
    }
    /**
     * Builds the activity from the captured intent, so its extras reach it, then idles 500 so its
     * first requests can answer.
     */
    static <T extends Activity> T open(Activity from, Class<T> cls) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        T a = Robolectric.buildActivity(cls, i).setup().get();
        StandIn.idleFor(500);
        return a;
    }
    /**
     * The child must already have finished itself. Its own intent stands in for the request
     * intent, together with its result code and result data.
     */
    static void answer(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        StandIn.idleFor(800);
    }
    static View row(Activity a, int pos) { return StandIn.row(a.findViewById(R.id.rv_list), pos); }
    /**
     * Tapping a row opens that coin's window, and tapping an item starts a screen. The intent is
     * returned without launching that screen.
     */
    static Intent menu(Activity a, int row, int item) { // a coin's click window
        StandIn.tap(row(a, row));
        StandIn.tap(popup().getContentView().findViewById(item));
        return shadowOf(a).getNextStartedActivity();
    }
    static void pick(int pos) { // a row of the drop-down list shown last
        StandIn.tapItem(popup().getContentView().findViewById(R.id.lv_dropdown), pos);
        StandIn.idleFor(800);
    }
    /**
     * Scrolling does nothing until the list has a size, hence the layout first. The large scroll
     * reaches the end. setScrollState is not public, so reflection sets dragging then idle, and
     * listeners that act on the drag-to-idle change run as after a real fling.
     */
    static void more(Activity a) throws Exception { // scrolls the list to its end and lets go
        RecyclerView rv = a.findViewById(R.id.rv_list);
        rv.layout(0, 0, 1000, 600);
        rv.scrollBy(0, 100000);
        Method state = RecyclerView.class.getDeclaredMethod("setScrollState", int.class);
        state.setAccessible(true);
        state.invoke(rv, RecyclerView.SCROLL_STATE_DRAGGING);
        state.invoke(rv, RecyclerView.SCROLL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }
    /**
     * Reads the pixels of the QR image's bitmap and decodes them with ZXing. decode throws when no
     * code is found, which fails the test.
     */
    static String qr(Activity a) throws Exception {
        Bitmap b = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.iv_qrcode_icon)).getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
    }
    /**
     * Waits for the server's OK before returning.
     */
    static void credit(String coin, String address, String amount) { // a deposit arriving: the stand-in credits a positive amount (the notify sends 0)
        RechargeData r = new RechargeData();
        r.setCoin_code(coin);
        r.setAddress(address);
        r.setAmount(amount);
        BTAccount.getInstance().rechargeAmount(r, reply());
        ok();
    }
    /**
     * Refreshes the cached user account from the server before reading the coin's available
     * volume.
     */
    static double wallet(String coin) {
        BTAccount.getInstance().getUserMe(reply());
        ok();
        return Double.parseDouble(user().getWalletAsset(coin).getAvailableVol());
    }

    @Test
    public void a_overviews() {
        await(main, "Spot account|2000.00 USDT"); // EOS has no market: the USDT figures count USDT alone
        await(main, "Wallet account|10000.00 USDT");
        await(main, "Fiat account|500.00 USDT");
        UserWalletActivity wallet = go(main, R.id.rl_wallet, UserWalletActivity.class);
        // The wallet page shows the same 10000 USDT total as the overview.
        await(wallet, "10000.00 USDT|Hide amounts|≈71000.00 CNY");
        // One row for each of USDT, BTC, ETH and EOS.
        assertEquals(4, rows(wallet));
        await(wallet, "USDT|Total|10000.0000|Available|10000.0000|Frozen|0.0000|EOS|Total|500.0000");
        int[] items = {R.id.tv_deposit, R.id.tv_withdraw, R.id.tv_transfer};
        Class<?>[] screens = {DepositActivity.class, WithdrawActivity.class, FundsTransferActivity.class};
        // Each of the three items in row 1's window starts its own screen, and each carries
        // coin_code EOS.
        for (int i = 0; i < 3; i++) {
            Intent next = menu(wallet, 1, items[i]);
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals("EOS", next.getStringExtra("coin_code"));
        }
        UserSpotActivity spot = go(main, R.id.rl_bb, UserSpotActivity.class);
        await(spot, "2000.00 USDT");
        // The spot account's transfer passes account_type 2, and the OTC account's on the next
        // lines passes 3.
        assertEquals(2, menu(spot, 0, R.id.tv_transfer).getIntExtra("account_type", 0));
        UserOTCActivity otc = go(main, R.id.rl_otc, UserOTCActivity.class);
        await(otc, "500.00 USDT");
        assertEquals(3, menu(otc, 1, R.id.tv_transfer).getIntExtra("account_type", 0));
        UserSwapActivity swap = go(main, R.id.rl_ct, UserSwapActivity.class);
        until(() -> rows(swap) == 2); // USDT and BTC contract accounts
        StandIn.tap(row(swap, 0));
        // Tapping a contract account row opens its positions screen.
        open(swap, ContractPositionsActivity.class);
    }

    @Test
    public void b_deposit() throws Exception {
        DepositActivity dep = go(main, R.id.rl_deposit, DepositActivity.class);
        // The address text has loaded once it is longer than two characters.
        until(() -> text(dep, R.id.tv_deposit_address).length() > 2);
        String erc20 = text(dep, R.id.tv_deposit_address);
        // The QR code encodes exactly the address shown.
        assertEquals(erc20, qr(dep));
        click(dep, R.id.tab_trc20); // another chain, another address
        until(() -> !text(dep, R.id.tv_deposit_address).equals(erc20));
        coin(dep, 2); // ETH, deposit style 2: the notify button
        // The notify button appears only after the coin has changed.
        until(() -> dep.findViewById(R.id.btn_notify).isShown());
        click(dep, R.id.btn_notify);
        until(() -> !dep.findViewById(R.id.btn_notify).isEnabled()); // taken: the five-minute cooldown runs
        coin(dep, 3); // USDT, BTC, ETH, EOS
        // For this coin the tag field shows the user's account id.
        until(() -> text(dep, R.id.tv_address_tag).equals(String.valueOf(user().getAccount_id()))); // EOS: a memo
        String eos = text(dep, R.id.tv_deposit_address);
        // The EOS address and its QR code agree as well.
        assertEquals(eos, qr(dep));
        confirm(); // the memo caution
        // A long press on the QR image offers to save it, and the prompt that follows is
        // confirmed.
        dep.findViewById(R.id.iv_qrcode_icon).performLongClick();
        confirm(); // save the QR code
        File dir = new File(Environment.getExternalStorageDirectory(), "images/Photo");
        // Exactly one file is expected, so the folder must start empty in each run.
        until(() -> dir.list() != null && dir.list().length == 1);
        credit("EOS", eos, "20");
        // The 500 EOS from the overview plus the 20 credited make 520.
        assertEquals(520, wallet("EOS"), 1e-9);
    }

    @Test
    public void c_withdraw() {
        // The form asks for a fund password, so one is registered first, encrypted with
        // encryptPassword. The same six digits are typed below.
        AssetPasswordData fund = new AssetPasswordData(); // a fund password, as TradeSettingActivity sets it
        fund.setAssetPassword(UtilSystem.encryptPassword("246810"));
        BTAccount.getInstance().addAssetPassword(fund, reply());
        ok();
        // A saved USDT address of type 1, which the address book will list.
        WithdrawAddress book = new WithdrawAddress(); // an address, as AddAddressActivity saves it
        book.setCoin_code("USDT");
        book.setAddress("0xfeed0000000000000000000000000000000000ff");
        book.setType(1);
        BTAccount.getInstance().addWithdrawAddress(book, reply());
        ok();
        // Refreshes the cached account before the screen opens. The returned value is not used.
        wallet("USDT");
        WithdrawActivity w = go(main, R.id.rl_withdraw, WithdrawActivity.class);
        assertEquals("1USDT", text(w, R.id.et_fee)); // from withdrawal_configs
        AddressManagerActivity list = go(w, R.id.iv_address_manager, AddressManagerActivity.class);
        until(() -> rows(list) > 0);
        // Picking the first saved address returns it to the form.
        StandIn.tap(row(list, 0));
        answer(w, list);
        assertEquals(book.getAddress(), text(w, R.id.et_withdraw_address));
        click(w, R.id.tv_get_code);
        // Waits for the code-sent toast, so the server has issued a code.
        until(() -> w.getString(R.string.str_verify_code_send).equals(ShadowToast.getTextOfLatestToast()));
        // Reads the code that the StandIn server last issued for the account's phone.
        type(w, R.id.et_code, StandIn.server().lastCode("86 13900000008"));
        type(w, R.id.et_password, "246810");
        type(w, R.id.et_withdrawal, "5"); // 4 would arrive: under the minimum of 10
        click(w, R.id.btn_confirm);
        assertEquals(w.getString(R.string.str_minium_withdraw) + " 10USDT", toast());
        // 20000 is more than the 10000 USDT held.
        type(w, R.id.et_withdrawal, "20000");
        click(w, R.id.btn_confirm);
        assertEquals(w.getString(R.string.str_not_surricient_funds), toast());
        type(w, R.id.et_withdrawal, "111");
        // With the 1 USDT fee, 111 typed means 110 arrives.
        assertEquals("110USDT", text(w, R.id.tv_fact_balance_value));
        click(w, R.id.btn_confirm);
        until(() -> popup() instanceof PromptWindow && popup().isShowing());
        confirm();
        // Confirming the prompt submits and closes the screen.
        assertTrue(w.isFinishing());
        assertEquals(9889, wallet("USDT"), 1e-9); // 110 sent and 1 fee
    }

    @Test
    public void d_addresses() {
        WithdrawActivity eth = go(main, R.id.rl_withdraw, WithdrawActivity.class);
        click(eth, R.id.tab_trc20); // left checked on USDT when the coin changes
        // Row 2 is ETH.
        coin(eth, 2);
        for (int line : new int[]{R.id.rl_spare_line1, R.id.rl_main_line}) { // internal, then external again
            AddressTypeActivity kind = go(eth, R.id.rl_address_type, AddressTypeActivity.class);
            click(kind, line);
            answer(eth, kind);
        }
        assertEquals(View.GONE, eth.findViewById(R.id.usdtView).getVisibility()); // an external ETH address offers no USDT networks
        type(eth, R.id.et_withdrawal, "1");
        // 1 ETH typed, less a 0.005 fee, leaves 0.995.
        assertEquals("0.995ETH", text(eth, R.id.tv_fact_balance_value)); // and the hidden TRC20 tab waives no fee
        WithdrawActivity w = go(main, R.id.rl_withdraw, WithdrawActivity.class);
        AddressManagerActivity list = go(w, R.id.iv_address_manager, AddressManagerActivity.class);
        // Taken before adding, so the wait below can expect exactly one more row.
        int before = rows(list);
        AddAddressActivity add = go(list, R.id.btn_add_address, AddAddressActivity.class);
        // The scan button starts the capture screen. The address is typed by hand instead.
        click(add, R.id.iv_qrcode);
        open(add, SimpleCaptureActivity.class);
        type(add, R.id.et_address, "0xbeef00000000000000000000000000000000000a");
        type(add, R.id.et_remark, "hot");
        click(add, R.id.btn_confirm);
        // Saving closes the form, and the list reloads with one more row.
        until(() -> add.isFinishing() && rows(list) == before + 1);
        AddAddressActivity eos = go(list, R.id.btn_add_address, AddAddressActivity.class);
        // Row 3 is EOS.
        coin(eos, 3);
        type(eos, R.id.et_address, "eosexchange1");
        type(eos, R.id.et_remark, "eos");
        AddressTypeActivity kind = go(eos, R.id.rl_address_type, AddressTypeActivity.class);
        click(kind, R.id.rl_spare_line1); // an internal address needs no memo
        answer(eos, kind);
        // With no memo typed, confirm is enabled only because the address is internal.
        assertTrue(eos.findViewById(R.id.btn_confirm).isEnabled());
        kind = go(eos, R.id.rl_address_type, AddressTypeActivity.class);
        click(kind, R.id.rl_main_line); // back to an external one, with its memo
        answer(eos, kind);
        // Back on an external address, the memo is typed before saving.
        type(eos, R.id.et_address_tag, "778899");
        click(eos, R.id.btn_confirm);
        until(() -> eos.isFinishing() && rows(list) == 1 && screen(list).contains("eosexchange1:778899")); // the list moves to EOS
        // Edit mode shows each row's delete button. The prompt is confirmed and the only row goes.
        click(list, R.id.tv_edit);
        StandIn.tap(row(list, 0).findViewById(R.id.iv_delete));
        confirm();
        until(() -> rows(list) == 0);
    }

    @Test
    public void e_transfer() {
        FundsTransferActivity t = go(main, R.id.rl_funds_transfer, FundsTransferActivity.class);
        // Opens the drop-down for the receiving account.
        click(t, R.id.lrRight);
        pick(3); // wallet -> OTC
        assertEquals(t.getString(R.string.str_otc_account), text(t, R.id.tv_contract_account));
        // The 9889 USDT left by c_withdraw.
        await(t, "9889 USDT");
        type(t, R.id.et_amount, "100000");
        click(t, R.id.btn_next);
        // 100000 is over the balance, so the transfer is refused with a toast.
        assertEquals("Insufficient balance", toast());
        type(t, R.id.et_amount, "100");
        click(t, R.id.btn_next);
        until(t::isFinishing);
        // 9889 - 100 = 9789 in the wallet, and 500 + 100 = 600 in the fiat account.
        await(main, "Wallet account|9789.00 USDT");
        await(main, "Fiat account|600.00 USDT");
    }

    @Test
    public void f_records() {
        DepositActivity dep = go(main, R.id.rl_deposit, DepositActivity.class);
        until(() -> text(dep, R.id.tv_deposit_address).length() > 2);
        // Credits 50 USDT to the address the deposit screen shows.
        credit("USDT", text(dep, R.id.tv_deposit_address), "50");
        DwRecordActivity rec = go(dep, R.id.tv_record, DwRecordActivity.class);
        until(() -> rows(rec) == 2); // this deposit and c_withdraw's withdrawal
        click(rec, R.id.tv_action_type);
        pick(1); // deposits
        // The one USDT deposit just credited.
        until(() -> rows(rec) == 1);
        click(rec, R.id.tv_coin_type);
        pick(3); // EOS
        // b_deposit's 20 EOS.
        await(rec, "EOS|Deposit|Deposit|Amount|+20 EOS");
        click(rec, R.id.tv_coin_type);
        pick(1); // BTC: no deposits
        // With no rows, the empty-result image shows.
        until(() -> rows(rec) == 0 && rec.findViewById(R.id.iv_noresult).isShown());
    }

    @Test
    public void g_flows() throws Exception {
        // Each request moves 1 USDT out of the wallet (4): ten to spot (1), one to the contract
        // account (2), one to OTC (8).
        for (int to : new int[]{1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 8}) { // as FundsTransferActivity submits them
            ContractTransfer t = new ContractTransfer();
            t.setCoin_code("USDT");
            t.setVol("1");
            t.setFrom(4);
            t.setTo(to);
            BTContract.getInstance().transferFunds(t, reply());
            ok();
        }
        UserWalletActivity wallet = go(main, R.id.rl_wallet, UserWalletActivity.class);
        WalletFundsFlowActivity wf = go(wallet, R.id.tv_account_details, WalletFundsFlowActivity.class);
        // The first page holds ten rows, and more asks for the next.
        until(() -> rows(wf) == 10);
        more(wf);
        // The twelve transfers plus three older rows make 15.
        until(() -> rows(wf) == 15); // and the withdrawal, the deposit and the transfer to OTC
        click(wf, R.id.tv_type);
        pick(14); // to the spot account
        // Only the ten transfers to spot remain, and no OTC row.
        until(() -> rows(wf) == 10 && !screen(wf).contains("OTC"));
        UserSpotActivity spot = go(main, R.id.rl_bb, UserSpotActivity.class);
        SpotFundsFlowActivity sf = go(spot, R.id.tv_account_details, SpotFundsFlowActivity.class);
        // Spot's flow shows the ten rows arriving from the wallet.
        until(() -> rows(sf) == 10);
        UserSwapActivity swap = go(main, R.id.rl_ct, UserSwapActivity.class);
        SwapFundsFlowActivity cf = go(swap, R.id.tv_account_details, SwapFundsFlowActivity.class);
        // One contract row of 1 USDT, with the contract balance after it.
        await(cf, "From wallet|Amount|1|Fee|0|Balance|3001");
        click(cf, R.id.tv_contract_type);
        pick(3); // EOS: no flows, the USDT rows go
        until(() -> cf.findViewById(R.id.iv_noresult).isShown() && !screen(cf).contains("From wallet"));
        UserOTCActivity otc = go(main, R.id.rl_otc, UserOTCActivity.class);
        OTCFundsFlowActivity of = go(otc, R.id.tv_account_details, OTCFundsFlowActivity.class);
        // e_transfer's 100 and this test's 1.
        until(() -> rows(of) == 2);
        await(of, "From wallet|Amount|+ 1");
        click(of, R.id.tv_type);
        pick(0); // all types anew, from the first page
        until(() -> rows(of) == 2);
        more(of);
        StandIn.idleFor(1500);
        assertEquals(2, rows(of)); // the next page is the second, not the first again
    }
}
