// Stand-in for the FingerprintIdentify library (com.wei.android.lib.fingerprintidentify): the
// listener type its constructor takes.
package com.wei.android.lib.fingerprintidentify.base;

public abstract class BaseFingerprint {
    public interface FingerprintIdentifyExceptionListener {
        void onCatchException(Throwable exception);
    }
}
