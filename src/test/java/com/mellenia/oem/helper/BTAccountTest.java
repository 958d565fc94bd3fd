/*
 * Checks the account login flow against a running server. A wrong password must come back with an
 * errno other than OK and leave no login. The right one must return OK and store the account token
 * in the latest DBCenter record. The API keys fetched after that must then let a signed accounts
 * request succeed. The steps depend on their order: logout first, so the failed attempt starts
 * logged out, and the key update before the accounts call, since that call is signed with what
 * SwapSDK holds.
 */
package com.mellenia.oem.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.mellenia.oem.StandIn;
import com.mellenia.oem.data.CDLogin;
import com.mellenia.oem.data.UserAccount;
import com.mellenia.oem.uilogic.db.DBCenter;
import com.seldenix.common.SwapSDK;
import com.seldenix.common.helper.ReqHelper;
import com.seldenix.common.utils.UtilSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/** Login through BTAccount, then the contract API keys and a signed contract call with them. */
@RunWith(RobolectricTestRunner.class)
public class BTAccountTest {

    /** Built as LoginActivity builds it: md5(md5(pwd) + nonce) with a microsecond nonce. */
    private static CDLogin login(String email, String pwd) {
        // Milliseconds times 1000 give a microsecond-scaled nonce whose last three digits are
        // always zero; for example, 12345 ms becomes 12345000.
        long nonce = System.currentTimeMillis() * 1000;
        CDLogin login = new CDLogin();
        // The hex MD5 of the password is joined with the nonce's decimal digits and hashed again,
        // so the same password yields a new value for every nonce; setNonce below must carry this
        // same nonce.
        login.setPassword(UtilSystem.md5(UtilSystem.md5(pwd) + nonce));
        login.setPwdMd5(UtilSystem.md5(pwd));
        login.setStatus(1);
        login.setNonce(nonce);
        login.setEmail(email);
        return login;
    }

    private static String[] call(CDLogin cd) {
        AtomicReference<String[]> out = new AtomicReference<>();
        // The callback keeps only errno and msg as a two-element array; the account argument is
        // ignored and read later from BTAccount and DBCenter.
        BTAccount.getInstance().login(cd, (errno, msg, account) -> out.set(new String[]{errno, msg}));
        // The login answers through a callback, so the call polls the AtomicReference through
        // StandIn.idleUntil for up to 10000 and asserts on its result before reading the answer.
        assertTrue(StandIn.idleUntil(() -> out.get() != null, 10000));
        return out.get();
    }

    @Test
    public void loginStoresTokenAndApiKeysSignContractCalls() {
        StandIn.pointApp();
        BTAccount.getInstance().logout(false, false);
        // Any errno other than "OK" counts as a refusal, so the test does not pin one error code.
        assertFalse("OK".equals(call(login("demo@example.com", "Wrong12345"))[0]));
        assertFalse(BTAccount.getInstance().isLogined());

        String[] ok = call(login("demo@example.com", "Demo12345"));
        assertEquals("OK", ok[0]);
        UserAccount stored = new UserAccount();
        // The stored record's extra field is JSON; it is parsed back into a UserAccount so its
        // token can be compared with the in-memory account.
        stored.fromLocalJson(DBCenter.getInstance().getLatestAccount().getExtra());
        assertFalse(stored.getToken().isEmpty());
        assertEquals(BTAccount.getInstance().getUserAccount().getToken(), stored.getToken());
        assertEquals("demo@example.com", DBCenter.getInstance().getLatestAccount().getEmail());

        // As MainActivity.refreshAuthToken: the keys go to SwapSDK, which RequestHelper signs with.
        AtomicReference<Object> keys = new AtomicReference<>();
        // The auth info is set before errno is recorded, so once the wait sees keys filled,
        // SwapSDK already holds the info the accounts request needs.
        UpdateTokenHelper.instance.updateAccountApiKey((errno, msg, info) -> {
            SwapSDK.instance.setAuthInfo(info);
            keys.set(errno);
        }, RuntimeEnvironment.getApplication());
        assertTrue(StandIn.idleUntil(() -> keys.get() != null, 10000));
        assertNotNull(SwapSDK.instance.getAuthInfo());
        AtomicReference<Object[]> accounts = new AtomicReference<>();
        // The request must answer "OK" with a non-empty list, which the auth info set above makes
        // possible.
        ReqHelper.instance.accounts((errno, msg, list) -> accounts.set(new Object[]{errno, list}));
        assertTrue(StandIn.idleUntil(() -> accounts.get() != null, 10000));
        assertEquals("OK", accounts.get()[0]);
        assertFalse(((java.util.List<?>) accounts.get()[1]).isEmpty());
    }
}
