// Stand-in for the FingerprintIdentify library (com.wei.android.lib.fingerprintidentify), which no
// registry here serves: this device has no fingerprint hardware, so fingerprints are never enabled.
package com.wei.android.lib.fingerprintidentify;

import android.content.Context;

import com.wei.android.lib.fingerprintidentify.base.BaseFingerprint;

public class FingerprintIdentify {
    public FingerprintIdentify(Context context, BaseFingerprint.FingerprintIdentifyExceptionListener listener) {
    }

    public boolean isFingerprintEnable() {
        return false;
    }
}
