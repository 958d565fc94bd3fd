// Stand-in for the Geetest GT3 captcha SDK (com.geetest.sdk), which talks to Geetest's own servers:
// nothing here reaches them, so a captcha that the server asks for (need=true) fails at once through
// GT3Listener.onFailed. The stand-in exchange server answers captchCheck with need=false, which needs
// no captcha at all.
package com.geetest.sdk;

import android.content.Context;

public class GT3GeetestUtils {
    private GT3ConfigBean config;

    public GT3GeetestUtils(Context context) {
    }

    public void init(GT3ConfigBean config) {
        this.config = config;
    }

    public void startCustomFlow() {
    }

    public void getGeetest() {
        if (config != null && config.getListener() != null) {
            config.getListener().onFailed(new GT3ErrorBean("-1", "captcha service not available"));
        }
    }

    public void showSuccessDialog() {
    }

    public void showFailedDialog() {
    }
}
