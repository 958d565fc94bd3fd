/*
 * Runs a server-driven captcha check for a named action and reports a pass or fail through one
 * OnVerifyListener. init must run first: it builds the GT3GeetestUtils and GT3ConfigBean, loads
 * both result messages and wires geetestListener into the config. verify then asks the server
 * whether a captcha is needed. If it is not, success is reported at once. Otherwise the server's
 * register JSON goes into the config and the dialog starts, and its outcome comes back through
 * geetestListener or, for failures and closes, through handler.
 */
package com.mellenia.oem.utils.verify;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.mellenia.oem.R;
import com.mellenia.oem.utils.HttpUtils;
import com.geetest.sdk.GT3ConfigBean;
import com.geetest.sdk.GT3ErrorBean;
import com.geetest.sdk.GT3GeetestUtils;
import com.geetest.sdk.GT3Listener;
import com.seldenix.common.helper.LanguageHelper;

import okhttp3.Headers;

import org.json.JSONException;
import org.json.JSONObject;

public class GeeVerifyUtils {
    private final static String TAG = "GeeVerifyUtils";
    private GT3GeetestUtils geetestUtils = null;
    private GT3ConfigBean configBean = null;
    private OnVerifyListener listener = null;
    // Any message posted here reports a failed verification
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // The message's what value is ignored, so onFailed and onClosed, which both post 1,
            // report the same failMessage.
            if (listener != null) {
                listener.onVerifyResult(false, failMessage);
            }
        }
    };
    private Context context;
    /**
     * Both messages are loaded from string resources in init and stay null until then.
     */
    private String failMessage;
    private String successMessage;

    /**
     * Sets up the dialog to not close on an outside touch and to use 10000 for both timeouts. The
     * listener is attached before geetestUtils.init, so the config handed to the SDK already
     * carries it.
     */
    public void init(Context context) {
        this.context = context;
        geetestUtils = new GT3GeetestUtils(context);
        configBean = new GT3ConfigBean();
        configBean.setPattern(1);
        configBean.setCanceledOnTouchOutside(false);
        // English is set for any locale LanguageHelper does not report as Chinese; otherwise no
        // language is set on the config.
        if (!LanguageHelper.INSTANCE.isChinese(context))
            configBean.setLang("en");
        failMessage = this.context.getString(R.string.str_fingerprint_verify_failed_1);
        successMessage = this.context.getString(R.string.str_fingerprint_verify_succeed);
        configBean.setTimeout(10000);
        configBean.setWebviewTimeout(10000);
        configBean.setListener(geetestListener);
        geetestUtils.init(configBean);
    }

    /**
     * The captcha dialog appears only if the server says it is needed, so a result can arrive
     * without any dialog shown.
     */
    public void verify(String action) {
        requestCaptchaCheck(action);
    }

    /**
     * The listener to get verify result
     */
    private GT3Listener geetestListener = new GT3Listener() {


        @Override
        public void onStatistics(String result) {
        }


        /**
         * Dialog result: a non-empty result means the captcha was passed
         */
        @Override
        public void onDialogResult(String result) {
            super.onDialogResult(result);
            Log.d(TAG, "onDialogResult: " + result);
            try {
                if (!TextUtils.isEmpty(result)) {
                    // On success, the success dialog is shown before the listener is told.
                    geetestUtils.showSuccessDialog();
                    if (listener != null) {
                        // The raw dialog result is passed as resultStr, not successMessage, so
                        // listeners get different strings for a passed captcha and a skipped one.
                        listener.onVerifyResult(true, result);
                    }
                } else {
                    if (listener != null) {
                        listener.onVerifyResult(false, failMessage);
                    }
                    // For an empty result the listener hears first and the failed dialog follows;
                    // the catch below shows the dialog first.
                    geetestUtils.showFailedDialog();
                }
            } catch (Exception e) {
                e.printStackTrace();
                geetestUtils.showFailedDialog();
                if (listener != null) {
                    listener.onVerifyResult(false, failMessage);
                }
            }
        }

        @Override
        public void onButtonClick() {

        }

        @Override
        public void onSuccess(String result) {

        }

        @Override
        public void onReceiveCaptchaCode(int num) {

        }

        /**
         * onFailed callback
         *
         * @param errorBean errorBean
         */
        @Override
        public void onFailed(GT3ErrorBean errorBean) {
            // Posting to handler delivers the failure on the handler's looper thread instead of
            // inside this SDK callback.
            handler.sendEmptyMessage(1);
            Log.d(TAG, "onFailed: " + errorBean);
        }

        @Override
        public void onClosed(int num) {
            // Closing the dialog is reported as a failure just like an SDK error.
            handler.sendEmptyMessage(1);
        }
    };

    /**
     * Picks the outcome from the response. With data {"need":false}, success is reported with
     * successMessage. With need true and a register object, the captcha flow starts. A missing
     * data object, need true with no register, unparsable JSON or a request error each report
     * failMessage.
     */
    private void requestCaptchaCheck(String action) {
        String routerUrl = "/ifaccount/captchCheck?action=" + action;
        HttpUtils.getInstance(context);
        HttpUtils.get(routerUrl, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(Headers headers, String result) {
                try {
                    JSONObject resultObject = new JSONObject(result);
                    String errno = resultObject.optString("errno");
                    String message = resultObject.optString("message");
                    JSONObject dataObject=resultObject.optJSONObject("data");
                    if(dataObject==null){
                        if (listener != null) {
                            listener.onVerifyResult(false, failMessage);
                        }
                    }
                    else {
                        // optBoolean returns false when "need" is absent, so data {} counts as not
                        // needed and reports success.
                        boolean need=dataObject.optBoolean("need");
                        if(need){
                            JSONObject registerObject = dataObject.optJSONObject("register");
                            if(registerObject!=null){
                                geetestUtils.startCustomFlow();
                                // The server's register object is put into the config after
                                // startCustomFlow and before getGeetest, so getGeetest runs with
                                // that data.
                                configBean.setApi1Json(registerObject);
                                geetestUtils.getGeetest();
                            }
                            else{
                                if (listener != null) {
                                    listener.onVerifyResult(false, failMessage);
                                }
                            }
                        }
                        else{
                            if (listener != null) {
                                listener.onVerifyResult(true, successMessage);
                            }
                        }

                    }
                } catch (JSONException e) {
                    if (listener != null) {
                        listener.onVerifyResult(false, failMessage);
                    }
                }
            }

            @Override
            public void onError(String error) {
                if (listener != null) {
                    listener.onVerifyResult(false, failMessage);
                }
            }
        });
    }

    /**
     * Every report is null-checked, so a null listener drops results silently; replacing it
     * redirects any pending callbacks.
     */
    public void setOnVerifyListener(OnVerifyListener listener) {
        this.listener = listener;
    }
}
