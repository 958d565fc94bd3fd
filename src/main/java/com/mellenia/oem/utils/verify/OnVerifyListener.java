/*
 * Receives a verification outcome: a pass flag plus a message or captcha result string.
 */
package com.mellenia.oem.utils.verify;

public interface OnVerifyListener {
    void onVerifyResult(boolean result, String resultStr);
}
