package com.seldenix.common.views.pswkeyboard;

/**
 * Called by the password pad once all six digits are entered.
 */
public interface OnPasswordInputFinish {
    void inputFinish(String password);
}
