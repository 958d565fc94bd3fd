/*
 * Checks with Robolectric that the account screens enable their submit buttons only for
 * well-formed input, and that the registration screen's country-code picker hands back a code that
 * is shown with a leading plus. The fill, click, emailMode, str and text helpers come from the
 * static import of AccountJobsTest.
 */
package com.mellenia.oem;

import static com.mellenia.oem.AccountJobsTest.*;
import static com.mellenia.oem.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.mellenia.oem.ui.activity.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The rules the account jobs rest on: form checks, country codes. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    /**
     * idText holds pairs of view id and text, passed to fill. Fields keep their text between
     * calls, so each call changes only the fields it names and inherits the rest from earlier
     * calls.
     */
    static boolean enabled(Activity a, int button, Object... idText) {
        fill(a, idText);
        return a.findViewById(button).isEnabled();
    }

    @Test
    public void formsRefuseHarmlessMistakes() {
        CreateAccountActivity reg = Robolectric.setupActivity(CreateAccountActivity.class);
        // Switches registration to its email form before the email fields are filled.
        click(reg, tv_email_reg);
        int go = btn_create_account, pwd = et_password, again = et_password_repeat;
        // The baseline that passes: an email, a six-digit code, and an eight-character password
        // mixing letters and digits, repeated exactly.
        assertTrue(enabled(reg, go, et_account_alias, "a@b.com", et_email_code, "123456", pwd, "abcd1234", again, "abcd1234"));
        // Only the repeat changes here, so a mismatch alone is enough to disable the button.
        assertFalse(enabled(reg, go, again, "abcd1235"));
        // A password made only of digits is refused even when both copies match.
        assertFalse(enabled(reg, go, pwd, "12345678", again, "12345678"));
        // Seven characters are refused where eight passed, so registration needs at least eight.
        assertFalse(enabled(reg, go, pwd, "abc1234", again, "abc1234"));
        // A five-digit code disables the button even with a valid password restored.
        assertFalse(enabled(reg, go, et_email_code, "12345", pwd, "abcd1234", again, "abcd1234"));
        StandIn.tap(reg.findViewById(cb_read_risk)); // terms unticked
        // The code is six digits again, so the unticked box is the only thing keeping the button
        // off.
        assertFalse(enabled(reg, go, et_email_code, "123456"));

        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        emailMode(login);
        // Login refuses five characters but accepts six on the next line, a shorter minimum than
        // registration's.
        assertFalse(enabled(login, btn_login, et_account_alias, "a@b.com", et_password, "12345"));
        assertTrue(enabled(login, btn_login, et_password, "123456"));
        ForgetPasswordActivity reset = Robolectric.setupActivity(ForgetPasswordActivity.class);
        click(reset, tv_email);
        // The reset screen refuses a digits-only password, just as registration does.
        assertFalse(enabled(reset, btn_next, et_account_alias, "a@b.com", et_email_code, "123456", pwd, "12345678", again, "12345678"));
        assertFalse(enabled(Robolectric.setupActivity(BindActivity.class), btn_bind, et_code, "12345"));
    }

    @Test
    public void countryCodeIsPickedWithItsPlus() {
        CreateAccountActivity reg = Robolectric.setupActivity(CreateAccountActivity.class);
        fill(reg, et_phone_number, "7700900123");
        click(reg, tv_get_phone_code); // no country yet
        // The toast is the str_account_empty string, not a code-sent message.
        assertEquals(str(R.string.str_account_empty), ShadowToast.getTextOfLatestToast());
        click(reg, tv_area_code);
        // The picker is started for a result, and its area_code extra is empty because no country
        // has been picked yet.
        Intent picker = shadowOf(reg).getNextStartedActivityForResult().intent;
        assertEquals("", picker.getStringExtra("area_code"));
        // Answers the picker with request code 0 and a bare "44". The screen adds the plus itself
        // and shows "+44".
        shadowOf(reg).receiveResult(picker, 0, new Intent().putExtra("area_code", "44"));
        assertEquals("+44", text(reg, tv_area_code));
    }
}
