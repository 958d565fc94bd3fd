/*
 * Drives two bottom popups inside a Robolectric activity by tapping their child views through
 * StandIn.tap. The password pad gets key presses matched by label in its gl_keyboard grid,
 * including one "<", and must report one six-digit entry only. The pick window must hand back the
 * tapped row's title and value and then close.
 */
package com.seldenix.common.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.util.Pair;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellenia.oem.StandIn;
import com.seldenix.common.R;
import com.seldenix.common.views.pickwindow.PickPopupWindow;
import com.seldenix.common.views.pswkeyboard.widget.PopEnterPassword;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The bottom pads: the password pad reports a six-digit entry, the pick window reports the tapped pair. */
@RunWith(RobolectricTestRunner.class)
public class PopupPadsTest {

    /**
     * Every child is scanned and matched by its label. A label missing from the grid presses
     * nothing, and a child that is not a TextView would throw on the cast.
     */
    private static void press(ViewGroup keypad, String key) {
        for (int i = 0; i < keypad.getChildCount(); i++) {
            TextView button = (TextView) keypad.getChildAt(i);
            if (key.contentEquals(button.getText())) StandIn.tap(button);
        }
    }

    @Test
    public void passwordPadReportsSixDigits() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PopEnterPassword pad = new PopEnterPassword(activity);
        pad.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        List<String> entries = new ArrayList<>();
        // The listener is set before any key is pressed, so the first complete entry is caught.
        pad.setOnPasswordInputFinish(entries::add);
        ViewGroup keypad = pad.getContentView().findViewById(R.id.gl_keyboard);
        // split("") yields single characters. "<" removes the fifth digit, the next 5 and 6
        // complete 123456, and 7 and 8 arrive after the entry is full without adding a second
        // report.
        for (String key : "12345<5678".split("")) press(keypad, key);
        assertEquals(List.of("123456"), entries);
        press(keypad, "9");
        // Pressing 9 after the entry is full must not report again.
        assertEquals(1, entries.size());
        ViewGroup boxes = pad.getContentView().findViewById(R.id.ll_password);
        // The sixth box must show the mask character, not the digit.
        assertEquals("\u25CF", ((TextView) boxes.getChildAt(5)).getText().toString());
    }

    @Test
    public void pickWindowReportsTappedPairAndCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Two choices, with index 0 passed as the starting one; row 1 is "20X".
        List<Pair<String, Integer>> items = List.of(Pair.create("10X", 10), Pair.create("20X", 20));
        Object[] picked = new Object[2];
        PickPopupWindow window = new PickPopupWindow(activity, items, 0, (title, value) -> {
            picked[0] = title;
            picked[1] = value;
        });
        window.showAtLocation(activity.getWindow().getDecorView(), 0, 0, 0);
        // The rows are the first child of the content view, one child per item.
        ViewGroup rows = (ViewGroup) ((ViewGroup) window.getContentView()).getChildAt(0);
        assertNull(picked[0]);
        StandIn.tap(rows.getChildAt(1));
        assertEquals("20X", picked[0]);
        assertEquals(20, picked[1]);
        // A tap must also dismiss the window.
        assertFalse(window.isShowing());
    }
}
