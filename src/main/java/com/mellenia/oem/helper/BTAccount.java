/*
 * Keeps the signed-in user's session in a process-wide singleton and wraps the account,
 * verification-code, withdrawal, KYC, GA key and OTC endpoints as asynchronous calls. Each request
 * goes through HttpUtils, and each reply is read as a JSON envelope of errno, message and data.
 * The caller's IResponse gets the errno and message plus a parsed model or null, with "ERROR" for
 * unparsable JSON and "NONETWORK" for a transport failure. login and register replace the
 * in-memory UserAccount, built from response headers and data, save a snapshot through DBCenter
 * and notify LogicUserState; logout saves that snapshot and clears the session. init must be
 * called with a Context before any request, and jumpToLoginByAccount later reads the DBCenter
 * records to pick a login screen.
 */
package com.mellenia.oem.helper;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.mellenia.oem.R;
import com.mellenia.oem.data.BindData;
import com.mellenia.oem.data.CDActive;
import com.mellenia.oem.data.CDLogin;
import com.mellenia.oem.data.CDRegister;
import com.mellenia.oem.data.CDResetPwd;
import com.mellenia.oem.data.CDWithdraw;
import com.mellenia.oem.data.CaptchaBean;
import com.mellenia.oem.data.CommonCapitalFlow;
import com.mellenia.oem.data.DepositAddress;
import com.mellenia.oem.data.GAData;
import com.mellenia.oem.data.GeetestBean;
import com.mellenia.oem.data.KYCData;
import com.mellenia.oem.data.OTCAccounts;
import com.mellenia.oem.data.OTCOrder;
import com.mellenia.oem.data.OTCPrice;
import com.mellenia.oem.data.Rebate;
import com.mellenia.oem.data.RechargeData;
import com.mellenia.oem.data.UserAccount;
import com.mellenia.oem.data.WithdrawAddress;
import com.mellenia.oem.ui.activity.GestureUnlockActivity;
import com.mellenia.oem.ui.activity.LoginActivity;
import com.mellenia.oem.uilogic.LogicSpotWebSocket;
import com.mellenia.oem.uilogic.LogicSwapWebSocket;
import com.mellenia.oem.uilogic.LogicUserState;
import com.mellenia.oem.uilogic.db.AccountInfo;
import com.mellenia.oem.uilogic.db.DBCenter;
import com.mellenia.oem.utils.HttpUtils;
import com.mellenia.oem.utils.verify.GeeVerifyUtils;
import com.mellenia.oem.utils.verify.OnVerifyListener;
import com.seldenix.common.ext.GsonExKt;
import com.seldenix.common.helper.LogHelper;
import com.seldenix.common.model.AssetPasswordData;
import com.seldenix.common.model.IResponse;
import com.seldenix.common.model.Record;
import com.seldenix.common.model.Reward;
import com.seldenix.common.utils.PreferenceManager;
import com.wei.android.lib.fingerprintidentify.FingerprintIdentify;
import com.wei.android.lib.fingerprintidentify.base.BaseFingerprint;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Headers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BTAccount {

    private static final String TAG = "BTAccount";

    /**
     * Application context stored by init. Every request hands it to HttpUtils.getInstance, and
     * every network-error path reads str_no_network from it, so init must run before any call in
     * this class.
     */
    private Context context;

    public static final String ACTIVE_VERIFY_CODE = "ActiveVerifyCode";

    public static final String RESET_PASSWORD_VERIFY_CODE = "ResetPasswordVerifyCode";

    public static final String REGISTER_VERIFY_CODE = "RegisterVerifyCode";

    public static final String WITHDRAW_VERIFY_CODE = "WithdrawVerifyCode";

    public static final String BIND_EMAIL_VERIFY_CODE = "BindEmailVerifyCode";

    public static final String BIND_PHONE_VERIFY_CODE = "BindPhoneVerifyCode";

    public static final String RESET_ASSET_PASSWORD_VERIFY_CODE = "ResetAssetPasswordVerifyCode";

    public static final String OTC_ACCOUNT_VERIFY_CODE = "OTCAccountVerifyCode";

    /**
     * Action name that loginWithGeetest passes to the verifier's verify call.
     */
    public static final String LOGIN_ACTION = "login";

    /**
     * The live session; a non-null value is all that isLogined checks. login and register replace
     * it with a fresh object, getUserMe, refreshUserMe and activate update it in place, and logout
     * sets it to null.
     */
    private UserAccount userAccount;

    /**
     * Created on the first status-4 lookup in jumpToLoginByAccount and reused by later calls. It
     * is built on this.context, so init must have run before that lookup.
     */
    private FingerprintIdentify fingerprintIdentify;

    /**
     * Static cache of the OTC account. getOTCAccount and updateOTCAccount set it on success,
     * setOTCAccounts sets it directly, and getOTCAccount clears it to null when the reply has no
     * data object; logout does not touch it.
     */
    private static OTCAccounts otcAccounts;

    private static BTAccount instance;

    /**
     * Lazily creates the one instance on first call; its context and session stay empty until init
     * and login fill them.
     */
    public static BTAccount getInstance(){
        if (instance == null) {
            instance = new BTAccount();
        }
        return instance;
    }

    /**
     * Only the in-memory session decides this; no token or server state is checked.
     */
    public boolean isLogined() {
        return userAccount != null;
    }

    /**
     * Fetches the rebate summary from data.rebate. If either data or data.rebate is missing, the
     * callback gets the server's errno and message with a null Rebate, so callers must check the
     * result as well as the code.
     */
    public void getRebates(final IResponse<Rebate> callback) {
        HttpUtils.getInstance(context).get("/ifaccount/rebates", new HttpUtils.HttpCallback() {

            @Override
            public void onSuccess(Headers headers, String response) {
                try {

                    // Reply envelope used throughout this class: optString turns a missing errno
                    // or message into "", and data is read as an object here, or as an array where
                    // the endpoint returns a list.
                    JSONObject json = new JSONObject(response);
                    String code = json.optString("errno");
                    String msg = json.optString("message");
                    JSONObject data = json.optJSONObject("data");
                    // Missing data and missing rebate both answer with null, so the same errno can
                    // arrive with or without a result.
                    if (data == null) {
                        callback.onResponse(code, msg, null);
                        return;
                    }

                    JSONObject e = data.optJSONObject("rebate");
                    if (e == null) {
                        callback.onResponse(code, msg, null);
                        return;
                    }

                    Rebate rebate = new Rebate();
                    rebate.fromJson(e);
                    callback.onResponse(code, msg, rebate);
                } catch (JSONException e) {
                    // Unparsable JSON becomes code "ERROR" with the exception text as the message;
                    // every method below follows the same convention.
                    Log.e(TAG, "rebates : " + e.toString());
                    callback.onResponse("ERROR", e.toString(), null);
                }
            }

            @Override
            public void onError(String errMg) {
                Log.e(TAG, "rebates : " + errMg);
                // A transport failure reports "NONETWORK" with the localized no-network text; the
                // errMg text is only logged.
                callback.onResponse("NONETWORK", context.getString(R.string.str_no_network), null);
            }

        });
    }

    /**
     * Reloads the profile into the existing userAccount. callback may be null here. If no one is
     * logged in, the reply is parsed but not stored, and the callback gets null next to the
     * server's errno.
     */
    public void getUserMe(final IResponse<UserAccount> callback) {
        HttpUtils.getInstance(context).get("/ifaccount/users/me", new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(Headers headers, String response) {
                try {
                    com.seldenix.common.helper.LogHelper.log("userMe=" + response);
                    JSONObject json = new JSONObject(response);
                    String code = json.optString("errno");
                    String msg = json.optString("message");
                    JSONObject data = json.optJSONObject("data");
                    if (data == null) {
                        if (callback != null) {
                            callback.onResponse(code, msg, null);
                        }
                        return;
                    }


                    // fromJson updates the current object in place, so references already held
                    // elsewhere see the new fields without a new assignment.
                    if (userAccount != null) {
                        userAccount.fromJson(data);
                        userAccount.setLogined(true);
                    }
                    if (callback != null) {
                        callback.onResponse(code, msg, userAccount);
                    }
                    // Runs after the callback and also when userAccount is null, so listeners for
                    // userAccountCode may receive a null account.
                    LogicUserState.getInstance().notifyUserAccountChanged(LogicUserState.userAccountCode, userAccount);
                } catch (JSONException e) {
                    com.seldenix.common.helper.LogHelper.log("userMe : " + e.toString());
                    if (callback != null) {
                        callback.onResponse("ERROR", e.toString(), null);
                    }
                }
            }

            @Override
            public void onError(String errMg) {
                com.seldenix.common.helper.LogHelper.log("userMe : " + errMg);
                if (callback != null) {
                    callback.onResponse("NONETWORK", context.getString(R.string.str_no_network), null);
                }
            }

        });
    }

    /**
     * Same request and storage as getUserMe, except that after the callback it notifies with
     * userUpdateCode first and then userAccountCode, so listeners registered under either code
     * hear about the refresh.
     */
    public void refreshUserMe(final IResponse<UserAccount> callback) {
        HttpUtils.getInstance(context).get("/ifaccount/users/me", new HttpUtils.HttpCallback() {

            @Override
            public void onSuccess(Headers headers, String response) {
                try {
                    LogHelper.log("/ifaccount/users/me=" + response);
                    JSONObject json = new JSONObject(response);
                    String code = json.optString("errno");
                    String msg = json.optString("message");
                    JSONObject data = json.optJSONObject("data");
                    if (data == null) {
                        if (callback != null) {
                            callback.onResponse(code, msg, null);
                        }
                        return;
                    }

                    if (userAccount != null) {
                        userAccount.fromJson(data);
                        userAccount.setLogined(true);

                    }

                    if(callback!=null) {
                        callback.onResponse(code, msg, userAccount);
                    }

                    // Both notifications also fire when no session exists, passing null.
                    LogicUserState.getInstance().notifyUserAccountChanged(LogicUserState.userUpdateCode, userAccount);
                    LogicUserState.getInstance().notifyUserAccountChanged(LogicUserState.userAccountCode, userAccount);
                } catch (JSONException e) {
                    Log.e(TAG, "userMe : " + e.toString());
                    if(callback!=null) {
                        callback.onResponse("ERROR", e.toString(), null);
                    }
                }
            }

            @Override
            public void onError(String errMg) {
                Log.e(TAG, "userMe : " + errMg);
                if(callback!=null) {
                    callback.onResponse("NONETWORK", context.getString(R.string.str_no_network), null);
                }
            }

        });
    }

    /**
     * Keeping the application context instead of the caller's avoids tying an Activity's lifetime
     * to this process-wide singleton.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Builds the query by joining the values as given. For example, type 1, coin "BTC", offset 0
     * and limit 20 give "/ifaccount/rewards?coin=BTC&type=1&offset=0&limit=20". The list comes
     * from data.rewards.
     */
    public void getRewards(final int type, String coin, final int offset, final int limit, final IResponse<List<Reward>> callback) {
        String url = "/ifaccount/rewards?coin=" + coin + "&type=" + type + "&offset=" + offset + "&limit=" + limit;
        HttpUtils.getInstance(context).get(url, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(Headers headers, String response) {
                try {

                    JSONObject json = new JSONObject(response);
                    String code = json.optString("errno");
                    String msg = json.optString("message");
                    JSONObject data = json.optJSONObject("data");
                    if (data == null) {
                        callback.onResponse(code, msg, null);
                        return;
                    }

                    JSONArray json_rewards = data.optJSONArray("rewards");
                    if (json_rewards == null) {
                        callback.onResponse(code, msg, null);
                        return;
                    }

                    List<Reward> rewards = new ArrayList<>();
                    // org.json's getJSONObject throws for an element that is not an object, so one
                    // bad element ends the parse with "ERROR" and no partial list. An empty array
                    // yields an empty list rather than null.
                    for (int i = 0; i < json_rewards.length(); i++) {
                        JSONObject json_reward = json_rewards.getJSONObject(i);
                        if (json_reward != null) {
                            Reward reward = new Reward();
                            reward.fromJson(json_reward);
                            rewards.add(reward);
                        }
                    }

                    callback.onResponse(code, msg, rewards);

                } catch (JSONException e) {
                    Log.e(TAG, "getReward : " + e.toString());
                    callback.onResponse("ERROR", e.toString(), null);
                }
            }

            @Override
            public void onError(String errMg) {
                Log.e(TAG, "getReward : " + errMg);
                callback.onResponse("NONETWORK", context.getString(R.string.str_no_network), null);
            }

        });
    }

    /**
     * Returns the static cache last filled by getOTCAccount, updateOTCAccount or setOTCAccounts;
     * it is null until one of them stores a value.
     */
    public OTCAccounts getOTCAccounts() {

        return otcAccounts;
    }

    /**
     * Static setter for the same cache the instance methods read; passing null clears it.
     */
    public static void setOTCAccounts(OTCAccounts otcAccounts) {
        BTAccount.otcAccounts = otcAccounts;
    }

    public UserAccount getUserAccount() {
        return userAccount;
    }

    /**
     * Queries KYC status. When no user is logged in it returns at once and never invokes the
     * callback, so a caller waiting for an answer must check isLogined first.
     */
    public void getKYC(final IResponse<KYCData> callback) {
        if (!isLogined()) {
            return;
        }

        // The query action is carried in the URL and the POST body is an empty string.
        HttpUtils.getInstance(context).postJson("/ifaccount/KYCAuth?action=query", "", new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(Headers headers, String response) {
                try {
                    Log.e(TAG, "queryKYC : " + response);
                    JSONObject json = new JSONObject(response);
                    String code = json.optString("errno");
                    String msg = json.optString("message");
                    JSONObject data = json.optJSONObject("data");
                    if (data == null) {
                        callback.onResponse(code, msg, null);
                        return;
                    }

                    KYCData kycData = new KYCData();
                    kycData.fromJson(data);
                    callback.onResponse(code, msg, kycData);

                } catch (JSONException e) {
                    Log.e(TAG, "queryKYC : " + e.toString());
                    callback.onResponse("ERROR", e.toString(), null);
                }
            }

            @Override
            public void onError(String errMsg) {
                Log.e(TAG, "queryKYC : " + errMsg);
                callback.onResponse("NONETWORK", context.getString(R.string.str_no_network), null);
            }
        });
    }

    /**
     * Replaces the session directly, without saving to DBCenter or notifying LogicUserState as
     * login and register do.
     */
    public void setUserAccount(UserAccount userAccount) {
        this.userAccount = userAccount;
    }

    /**
     * Posts bindData's toString as the body. The callback's UserAccount is null on every path, so
     * only errno and message tell the outcome, and the session is not updated here.
     */
    public void bindPhone(BindData bindData, final IResponse<UserAccount> callback) {
        HttpUtils.getInstance(context).postJson("/ifaccount/bindPhone", bindData.toString(), new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(Headers headers, String response) {
                try {

                    JSONObject json = new JSONObject(response);
                    String code = json.optString("errno");
                    String msg = json.optString("message");
                    JSONObject data = json.optJSONObject("data");
                    if (data == null) {
                        callback.onResponse(code, msg, null);
                        return;
                    }


                    callback.onResponse(code, msg, null);

                } catch (JSONException e) {
                    Log.e(TAG, "bindPhone : " + e.toString());
                    callback.onResponse("ERROR", e.toString(), null);
                }
            }

            @Override
            public void onError(String errMsg) {
                Log.e(TAG, "bindPhone : " + errMsg);
                callback.onResponse("NONETWORK", context.getString(R.string.str_no_network), null);
            }
        });
    }

    /**
     * Queries saved withdrawal addresses, filtering by whatever withdrawAddress serializes to.
     * Here data is a top-level JSON array, not an object; if it is absent or not an array,
     * optJSONArray gives null and the callback gets null.
     */
    public void getWithdrawAddresses(WithdrawAddress withdrawAddress, final IResponse<List<WithdrawAddress>> callback) {
        HttpUtils.getInstance(context).postJson("/ifaccount/withdrawAddress?action=query", withdrawAddress.toString(), new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(Headers headers, String response) {
                try {

                    JSONObject json = new JSONObject(response);
                    String code = json.optString("errno");
                    String msg = json.optString("message");
                    JSONArray json_addresses = json.optJSONArray("data");
                    if (json_addresses == null) {
                        callback.onResponse(code, msg, null);
                        return;
                    }

                    List<WithdrawAddress> withdrawAddresses = new ArrayList<>();
                    // Each array element must be an object; getJSONObject throws otherwise, and
                    // the whole call then reports "ERROR".
                    for (int i = 0; i < json_addresses.length(); i++) {
                        JSONObject json_address = json_addresses.getJSONObject(i);
                        if (json_address != null) {
                            WithdrawAddress address = new WithdrawAddress();
                            address.fromJson(json_address);
                            withdrawAddresses.add(address);
                        }
                    }

                    callback.onResponse(code, msg, withdrawAddresses);

                } catch (JSONException e) {
                    Log.e(TAG, "getWithdrawAddress : " + e.toString());
                    callback.onResponse("ERROR", e.toString(), null);
                }
            }

            @Override
            public void onError(String errMsg) {
                Log.e(TAG, "getWithdrawAddress : " + errMsg);
                callback.onResponse("NONETWORK", context.getString(R.string.str_no_network), null);
            }
        });
    }

    /**
     * Opens LoginActivity from the given context, and a null context returns without doing
     * anything. Whatever record or status DBCenter returns, each path ends in the same start with
     * no extras.
     */
    public void jumpToLogin(Context context) {
        if (context == null) return;

        AccountInfo accountInfo = DBCenter.getInstance().getLatestAccount();
        if (accountInfo == null) {
            Intent aIntent = new Intent();
            aIntent.setClass(context, LoginActivity.class);
            context.startActivity(aIntent);
            return;
        }

        if (accountInfo.getStatus() == 1) {
            Intent aIntent = new Intent();
            aIntent.setClass(context, LoginActivity.class);
            context.startActivity(aIntent);
        } else if (accountInfo.getStatus() == 2) {
            Intent aIntent = new Intent();
            aIntent.setClass(context, LoginActivity.class);
            context.startActivity(aIntent);
        } else {
            Intent aIntent = new Intent();
            aIntent.setClass(context, LoginActivity.class);
            context.startActivity(aIntent);
        }
    }

    /**
     * Asks the server whether the given action needs a captcha. The result is never null: missing
     * data, unparsable JSON and network failure all pass false, and a data object without "need"
     * also gives false through optBoolean's default.
     */
    public void checkCaptchaNeeded(String action, final IResponse<Boolean> callback) {
        String url = "/ifaccount/captchCheck?action=" + action;
        HttpUtils.getInstance(context).get(url, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(Headers headers, String response) {
                try {

                    JSONObject json = new JSONObject(response);
                    String code = json.optString("errno");
                    String msg = json.optString("message");
                    JSONObject data = json.optJSONObject("data");
                    if (data == null) {
                        callback.onResponse(code, msg, false);
                        return;
                    }

                    boolean ret = data.optBoolean("need");
                    callback.onResponse(code, msg, ret);

                } catch (JSONException e) {
                    Log.e(TAG, "captchCheck : " + e.toString());
                    callback.onResponse("ERROR", e.toString(), false);
                }
            }

            @Override
            public void onError(String errMsg) {
                Log.e(TAG, "captchCheck : " + errMsg);
                callback.onResponse("NONETWORK", context.getString(R.string.str_no_network), false);
            }
        });
    }

    /**
     * Resets the asset password's effective time. Only errno and message are read, any data in the
     * reply is ignored, and the callback's value is null on every path.
     */
    public void resetAssetPasswordEffectiveTime(AssetPasswordData assetPasswordData, final IResponse<Void> callback) {
        HttpUtils.getInstance(context).postJson("/ifaccount/assetPasswordEffectiveTime?action=reset", assetPasswordData.toString(), new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(Headers headers, String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    String code = json.optString("errno");
                    String msg = json.optString("message");
                    callback.onResponse(code, msg, null);
                } catch (JSONException e) {
                    Log.e(TAG, "resetAssetPasswordEffectTime : " + e.toString());
                    callback.onResponse("ERROR", e.toString(), null);
                }
            }

            @Override
            public void onError(String errMsg) {
                Log.e(TAG, "resetAssetPasswordEffectTime : " + errMsg);
                callback.onResponse("NONETWORK", context.getString(R.string.str_no_network), null);
            }
        });
    }

    /**
     * Fetches reference prices for coinCode, which is joined into the query as given, from a
     * top-level data array.
     */
    public void getReferPrices(String coinCode, final IResponse<List<OTCPrice>> callback) {
        String url = "/ifaccount/otc/referPrice?coin_code=" + coinCode;
        HttpUtils.getInstance(context).get(url, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(Headers headers, String response) {
                try {
                    LogHelper.log("referPrice="+response);
                    JSONObject json = new JSONObject(response);
                    String code = json.optString("errno");
                    String msg = json.optString("message");
                    JSONArray array = json.optJSONArray("data");

                    if (array == null) {
                        callback.onResponse(code, msg, null);
                        return;
                    }
                    List<OTCPrice> prices =new ArrayList<>();
                    // Every element of the array produces one OTCPrice, so a parsed list always
                    // has the array's length.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.optJSONObject(i);
                        OTCPrice price = new OTCPrice();
                        price.fromJson(object);
                        prices.add(price);
                    }

                    callback.onResponse(code, msg, prices);

                } catch (JSONException e) {
                    Log.e(TAG, "referPrice : " + e.toString());
                    callback.onResponse("ERROR", e.toString(), null);
                }
            }

            @Override
            public void onError(String errMsg) {
                Log.e(TAG, "referPrice : " + errMsg);
                callback.onResponse("NONETWORK", context.getString(R.string.str_no_network), null);
            }
        });
    }

    /**
     * group is appended only when non-empty. For example, coin "USDT" with group "" gives
     * "/ifaccount/address?coin=USDT", and group "g1" adds "&group=g1".
     */
    public void getDepositAddress(String coin, String group, final IResponse<DepositAddress> callback) {
        String url;
        if (TextUtils.isEmpty(group)) {
            url = "/ifaccount/address?coin=" + coin;
        } else {
            url = "/ifaccount/address?coin=" + coin + "&group=" + group;
        }

        HttpUtils.getInstance(context).get(url, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(Headers headers, String response) {
                try {

                    JSONObject json = new JSONObject(response);
                    String code = json.optString("errno");
                    String msg = json.optString("message");
                    JSONObject data = json.optJSONObject("data");
                    if (data == null) {
                        callback.onResponse(code, msg, null);
                        return;
                    }

                    DepositAddress depositAddress = new DepositAddress();
                    depositAddress.fromJson(data);
                    callback.onResponse(code, msg, depositAddress);

                } catch (JSONException e) {
                    Log.e(TAG, "getAddress : " + e.toString());
                    callback.onResponse("ERROR", e.toString(), null);
                }
            }

            @Override
            public void onError(String errMsg) {
                Log.e(TAG, "getAddress : " + errMsg);
                callback.onResponse("NONETWORK", context.getString(R.string.str_no_network), null);
            }
        });
    }

    /**
     * Loads the OTC account and mirrors the result into the static cache before calling back.
     */
    public void getOTCAccount(final IResponse<OTCAccounts> callback) {

        HttpUtils.getInstance(context).get("/ifaccount/otc/account", new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(Headers headers, String response) {
                try {

                    JSONObject json = new JSONObject(response);
                    String code = json.optString("errno");
                    String msg = json.optString("message");
                    JSONObject data = json.optJSONObject("data");
                    if (data == null) {
                        // A reply without data clears the cache, so getOTCAccounts then reports no
                        // account. Parse and network failures leave the previous cache untouched.
                        otcAccounts = null;
                        callback.onResponse(code, msg, null);
                        return;
                    }

                    OTCAccounts oTCAccounts = new OTCAccounts();
                    oTCAccounts.fromJson(data);
                    // The cache is written before the callback runs, so code inside the callback
                    // can already read the new value through getOTCAccounts.
                    otcAccounts = oTCAccounts;
                    callback.onResponse(code, msg, oTCAccounts);

                } catch (JSONException e) {
                    Log.e(TAG, "getOTCAccount : " + e.toString());
                    callback.onResponse("ERROR", e.toString(), null);
                }
            }

            @Override
            public void onError(String errMsg) {
                Log.e(TAG, "getOTCAccount : " + errMsg);
                callback.onResponse("NONETWORK", context.getString(R.string.str_no_network), null);
            }
        });
    }

    /**
     * Pages OTC cash records from data.list. The type argument goes into action while the query's
     * own type is fixed at 8; getCapitalFlow uses the same shape against /ifaccount with type 4.
     */
    public void getOTCCashUserBook(int type, String coin, int page, int size, final IResponse<List<CommonCapitalFlow>> callback) {
        // For example, type 0, coin "BTC", page 1 and size 20 give
        // "/ifotc/cashUserBook?coin=BTC&action=0&page=1&limit=20&type=8".
        String url = "/ifotc/cashUserBook?coin=" + coin + "&action="+type+"&page="+page+"&limit="+size+"&type=8";
        HttpUtils.getInstance(context).get(url, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(Headers headers, String response) {
                try {

                    JSONObject json = new JSONObject(response);
                    String code = json.optString("errno");
                    String msg = json.optString("message");
                    JSONObject data = json.optJSONObject("data");
                    if (data == null) {
                        callback.onResponse(code, msg, null);
                        return;
                    }

                    JSONArray json_flows = data.optJSONArray("list");
                    if (json_flows == null) {
                        callback.onResponse(code, msg, null);
                        return;
                    }

                    List<CommonCapitalFlow> flows = new ArrayList<>();
                    for (int i = 0; i < json_flows.length(); i++) {
                        JSONObject json_flow = json_flows.getJSONObject(i);
                        if (json_flow != null) {
                            CommonCapitalFlow flow = new CommonCapitalFlow();
                            flow.fromJson(json_flow);
                            flows.add(flow);
                        }
                    }

                    callback.onResponse(code, msg, flows);

                } catch (JSONException e) {
                    Log.e(TAG, "getOTCCashUserBook : " + e.toString());
                    callback.onResponse("ERROR", e.toString(), null);
                }
            }

            @Override
            public void onError(String errMg) {
                Log.e(TAG, "getOTCCashUserBook : " + errMg);
                callback.onResponse("NONETWORK", context.getString(R.string.str_no_network), null);
            }

        });
    }

    /**
     * Confirms receipt for an OTC order by posting {"order_id": orderId}, and returns a new
     * OTCOrder parsed from the server's reply.
     */
    public void confirmOTCOrderReceipt(long orderId, final IResponse<OTCOrder> callback) {
        JSONObject object = new JSONObject();
        // The catch exists only because put declares JSONException; with a fixed non-null key and
        // a long value it is not taken, so the body always holds the id.
        try {
            object.put("order_id", orderId);
        } catch (JSONException e) {
        }

        HttpUtils.getInstance(context).postJson("/ifaccount/otc/order?action=receipt", object.toString(), new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(Headers headers, String response) {
                try {

                    JSONObject json = new JSONObject(response);
                    String code = json.optString("errno");
                    String msg = json.optString("message");
                    JSONObject data = json.optJSONObject("data");
                    if (data == null) {
                        callback.onResponse(code, msg, null);
                        return;
                    }

                    OTCOrder otcOrder = new OTCOrder();
                    otcOrder.fromJson(data);
                    callback.onResponse(code, msg, otcOrder);

                } catch (JSONException e) {
                    Log.e(TAG, "cancelOTCOrder : " + e.toString());
                    callback.onResponse("ERROR", e.toString(), null);
                }
            }

            @Override
            public void onError(String errMsg) {
                Log.e(TAG, "cancelOTCOrder : " + errMsg);
                callback.onResponse("NONETWORK", context.getString(R.string.str_no_network), null);
            }
        });
    }

    /**
     * Deletes the address described by withdrawAddress. Only errno and message come back, and the
     * callback's value is null on every path.
     */
    public void deleteWithdrawAddress(WithdrawAddress withdrawAddress, final IResponse<Void> callback) {
        HttpUtils.getInstance(context).postJson("/ifaccount/withdrawAddress?action=delete", withdrawAddress.toString(), new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(Headers headers, String response) {
                try {

                    JSONObject json = new JSONObject(response);
                    String code = json.optString("errno");
                    String msg = json.optString("message");

                    callback.onResponse(code, msg, null);

                } catch (JSONException e) {
                    Log.e(TAG, "deleteWithdrawAddress : " + e.toString());
                    callback.onResponse("ERROR", e.toString(), null);
                }
            }

            @Override
            public void onError(String errMsg) {
                Log.e(TAG, "deleteWithdrawAddress : " + errMsg);
                callback.onResponse("NONETWORK", context.getString(R.string.str_no_network), null);
            }
        });
    }

    /**
     * Resets the asset password. As with the other asset-password calls, only errno and message
     * are read.
     */
    public void resetAssetPassword(AssetPasswordData assetPasswordData, final IResponse<Void> callback) {
        HttpUtils.getInstance(context).postJson("/ifaccount/assetPassword?action=reset", assetPasswordData.toString(), new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(Headers headers, String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    String code = json.optString("errno");
                    String msg = json.optString("message");
                    callback.onResponse(code, msg, null);
                } catch (JSONException e) {
                    Log.e(TAG, "resetAssetPassword : " + e.toString());
                    callback.onResponse("ERROR", e.toString(), null);
                }
            }

            @Override
            public void onError(String errMsg) {
                Log.e(TAG, "resetAssetPassword : " + errMsg);
                callback.onResponse("NONETWORK", context.getString(R.string.str_no_network), null);
            }
        });
    }

    /**
     * Queries the GA key with an empty POST body and parses data into a new GAData.
     */
    public void getGAKey(final IResponse<GAData> callback) {
        HttpUtils.getInstance(context).postJson("/ifaccount/GAKey?action=query", "", new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(Headers headers, String response) {
                try {

                    JSONObject json = new JSONObject(response);
                    String code = json.optString("errno");
                    String msg = json.optString("message");
                    JSONObject data = json.optJSONObject("data");
                    if (data == null) {
                        callback.onResponse(code, msg, null);
                        return;
                    }

                    GAData gaData = new GAData();
                    gaData.fromJson(data);
                    callback.onResponse(code, msg, gaData);

                } catch (JSONException e) {
                    Log.e(TAG, "getGAKey : " + e.toString());
                    callback.onResponse("ERROR", e.toString(), null);
                }
            }

            @Override
            public void onError(String errMsg) {
                Log.e(TAG, "getGAKey : " + errMsg);
                callback.onResponse("NONETWORK", context.getString(R.string.str_no_network), null);
            }
        });
    }

    /**
     * Chooses the screen for a login prompt. An empty account reads the most recent stored record,
     * and any other value looks up the record for that account; a missing record opens
     * LoginActivity at once. Status then decides: 1, 2 and unlisted values open LoginActivity, 3
     * depends on the stored extra, and 4 on fingerprint support. Only the named-account path
     * passes the stored email as the "account" extra.
     */
    public void jumpToLoginByAccount(Context context, String account) {
        if (context == null) return;

        if (TextUtils.isEmpty(account)) {
            AccountInfo accountInfo = DBCenter.getInstance().getLatestAccount();
            if (accountInfo == null) {
                Intent aIntent = new Intent();
                aIntent.setClass(context, LoginActivity.class);
                context.startActivity(aIntent);
                return;
            }
            if (accountInfo.getStatus() == 1) {
                Intent aIntent = new Intent();
                aIntent.setClass(context, LoginActivity.class);
                context.startActivity(aIntent);

            } else if (accountInfo.getStatus() == 2) {
                Intent aIntent = new Intent();
                aIntent.setClass(context, LoginActivity.class);
                context.startActivity(aIntent);

            } else if (accountInfo.getStatus() == 3) {
                // The extra holds the toLocalJson snapshot that login, register and logout save;
                // when it is present, the gesture screen opens instead of the login form.
                if (!TextUtils.isEmpty(accountInfo.getExtra())) {
                    context.startActivity(new Intent(context, GestureUnlockActivity.class));
                } else {
                    Intent aIntent = new Intent();
                    aIntent.setClass(context, LoginActivity.class);
                    context.startActivity(aIntent);
                }

            } else if (accountInfo.getStatus() == 4) {
                // Built on the application context in this.context, not on the method's argument,
                // and kept for later calls once built.
                if (fingerprintIdentify == null) {
                    fingerprintIdentify = new FingerprintIdentify(this.context.getApplicationContext(), new BaseFingerprint.FingerprintIdentifyExceptionListener() {
                        @Override
                        public void onCatchException(Throwable exception) {
                            Log.w(TAG, "Exception：" + exception.getLocalizedMessage());
                        }
                    });
                }

                // When fingerprints are usable nothing is started here; only the unusable case
                // falls back to LoginActivity.
                if (!fingerprintIdentify.isFingerprintEnable()) {
                    Intent aIntent = new Intent();
                    aIntent.setClass(context, LoginActivity.class);
                    context.startActivity(aIntent);
                }
            } else {
                Intent aIntent = new Intent();
                aIntent.setClass(context, LoginActivity.class);
                context.startActivity(aIntent);
            }
        } else {
            // Named-account path: each LoginActivity opened below carries the record's email under
            // "account", whatever name the lookup used.
            AccountInfo accountInfo = DBCenter.getInstance().findAccount(account);
            if (accountInfo == null) {
                Intent aIntent = new Intent();
                aIntent.setClass(context, LoginActivity.class);
                context.startActivity(aIntent);
                return;
            }
            if (accountInfo.getStatus() == 1) {
                Intent aIntent = new Intent(context, LoginActivity.class);
                aIntent.putExtra("account", accountInfo.getEmail());
                context.startActivity(aIntent);
            } else if (accountInfo.getStatus() == 2) {
                Intent aIntent = new Intent(context, LoginActivity.class);
                aIntent.putExtra("account", accountInfo.getEmail());
                context.startActivity(aIntent);
            } else if (accountInfo.getStatus() == 3) {
                // The reverse of the empty-account branch: a status-3 record with a stored extra
                // starts no activity, and only a record without one gets the login form.
                if (TextUtils.isEmpty(accountInfo.getExtra())) {
                    Intent aIntent = new Intent(context, LoginActivity.class);
                    aIntent.putExtra("account", accountInfo.getEmail());
                    context.startActivity(aIntent);
                }

            } else if (accountInfo.getStatus() == 4) {
                if (fingerprintIdentify == null) {
                    fingerprintIdentify = new FingerprintIdentify(this.context.getApplicationContext(), new BaseFingerprint.FingerprintIdentifyExceptionListener() {
                        @Override
                        public void onCatchException(Throwable exception) {
                            Log.w(TAG, "Exception：" + exception.getLocalizedMessage());
                        }
                    });
                }

                // As above, usable fingerprints mean no activity is started from here.
                if (!fingerprintIdentify.isFingerprintEnable()) {
                    Intent aIntent = new Intent(context, LoginActivity.class);
                    aIntent.putExtra("account", accountInfo.getEmail());
                    context.startActivity(aIntent);
                }
            } else {
                Intent aIntent = new Intent(context, LoginActivity.class);
                aIntent.putExtra("account", accountInfo.getEmail());
                context.startActivity(aIntent);
            }
        }
    }

    /**
     * Adds the GA key in gaData. The reply's data is ignored and the callback's value is null on
     * every path.
     */
    public void setGAKey(GAData gaData, final IResponse<Void> callback) {
        HttpUtils.getInstance(context).postJson("/ifaccount/GAKey?action=add", gaData.toString(), new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(Headers headers, String response) {
                try {

                    JSONObject json = new JSONObject(response);
                    String code = json.optString("errno");
                    String msg = json.optString("message");
                    callback.onResponse(code, msg, null);

                } catch (JSONException e) {
                    Log.e(TAG, "setGAKey : " + e.toString());
                    callback.onResponse("ERROR", e.toString(), null);
                }
            }

            @Override
            public void onError(String errMsg) {
                Log.e(TAG, "setGAKey : " + errMsg);
                callback.onResponse("NONETWORK", context.getString(R.string.str_no_network), null);
            }
        });
    }

    /**
     * Fetches one OTC order, passing its id in the query string.
     */
    public void getOTCOrder(long orderId, final IResponse<OTCOrder> callback) {
        String url = "/ifaccount/otc/order?order_id=" + orderId;
        HttpUtils.getInstance(context).get(url, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(Headers headers, String response) {
                try {

                    JSONObject json = new JSONObject(response);
                    String code = json.optString("errno");
                    String msg = json.optString("message");
                    JSONObject data = json.optJSONObject("data");
                    if (data == null) {
                        callback.onResponse(code, msg, null);
                        return;
                    }

                    OTCOrder otcOrder = new OTCOrder();
                    otcOrder.fromJson(data);
                    callback.onResponse(code, msg, otcOrder);

                } catch (JSONException e) {
                    Log.e(TAG, "getOTCOrder : " + e.toString());
                    callback.onResponse("ERROR", e.toString(), null);
                }
            }

            @Override
            public void onError(String errMsg) {
                Log.e(TAG, "getOTCOrder : " + errMsg);
                callback.onResponse("NONETWORK", context.getString(R.string.str_no_network), null);
            }
        });
    }

    /**
     * Runs the verifier for the "login" action and posts the login only after the listener reports
     * success. A JSON result (the captcha dialog's) is parsed as GeetestBean and its three fields
     * are copied into cdLogin. Any other result (empty, or the verifier's plain success message when
     * no captcha was needed) sends three empty strings. On failure the callback gets
     * "ERROR" with the verifier's result as its message, and login is never called.
     */
    public void loginWithGeetest(GeeVerifyUtils geeVerifyUtils, CDLogin cdLogin, final IResponse<UserAccount> callback) {
        OnVerifyListener onVerifyListener = new OnVerifyListener() {
            @Override
            public void onVerifyResult(boolean isSuccess, String result) {
                if (isSuccess) {
                    if (!TextUtils.isEmpty(result) && result.startsWith("{")) {
                        GeetestBean geetestBean = GsonExKt.fromJson(result, GeetestBean.class);
                        cdLogin.setGeetest_challenge(geetestBean.getGeetest_challenge());
                        cdLogin.setGeetest_validate(geetestBean.getGeetest_validate());
                        cdLogin.setGeetest_seccode(geetestBean.getGeetest_seccode());
                    } else {
                        cdLogin.setGeetest_challenge("");
                        cdLogin.setGeetest_validate("");
                        cdLogin.setGeetest_seccode("");
                    }
                    login(cdLogin, callback);
                } else {
                    callback.onResponse("ERROR", result, null);
                }
            }
        };
        geeVerifyUtils.verify(LOGIN_ACTION);
        geeVerifyUtils.setOnVerifyListener(onVerifyListener);
    }

    /**
     * Posts the credentials. When the reply carries a data object, the result becomes the new
     * session, is saved to DBCenter and is announced. Callers may use this directly or through
     * loginWithGeetest.
     */
    public void login(CDLogin cdLogin, final IResponse<UserAccount> callback) {
        // With a session already open, both socket clients drop their "unicast" subscription,
        // disconnect and schedule a reconnect with argument 1. This happens before the new
        // credentials are posted, so it takes place even if the login then fails.
        if (isLogined()) {
            LogicSwapWebSocket.INSTANCE.sendTopicAction("unsubscribe", "unicast", 0);
            LogicSwapWebSocket.INSTANCE.disconnect();
            LogicSwapWebSocket.INSTANCE.scheduleReconnect(1);

            LogicSpotWebSocket.INSTANCE.sendTopicAction("unsubscribe", "unicast", null);
            LogicSpotWebSocket.INSTANCE.closeSocket();
            LogicSpotWebSocket.INSTANCE.scheduleReconnect(1);
        }
        HttpUtils.getInstance(context).postJson("/ifaccount/login", cdLogin.toString(), new HttpUtils.HttpCallback() {

            @Override
            public void onSuccess(Headers headers, String response) {
                LogHelper.log("login="+response);
                try {

                    JSONObject json = new JSONObject(response);
                    String code = json.optString("errno");
                    String msg = json.optString("message");
                    JSONObject data = json.optJSONObject("data");
                    if (data == null) {
                        callback.onResponse(code, msg, null);
                        return;
                    }

                    // The session identifiers come from the X-Ssid, X-Token and X-Uid response
                    // headers, and the password, status, verf data and reset flag come from the
                    // request. fromJson runs last, so any of these it also fills takes the value
                    // from the body.
                    UserAccount account = new UserAccount();
                    account.setSsid(headers.get("X-Ssid"));
                    account.setToken(headers.get("X-Token"));
                    account.setUid(headers.get("X-Uid"));
                    account.setPassword(cdLogin.getPwdMd5());
                    account.setAccount_status(cdLogin.getStatus());
                    account.setVerf_data(cdLogin.getVerf_data());
                    account.setResetGesture(cdLogin.isResetGesture());
                    account.fromJson(data);
                    // The area code is the phone's first space-separated token: "+1 5550100" gives
                    // "+1", and a phone without a space is used whole.
                    if (!TextUtils.isEmpty(account.getPhone())) {
                        account.setArea_code(account.getPhone().split(" ")[0]);
                    }

                    // The session object is replaced rather than updated, so references to the
                    // previous UserAccount keep the old data.
                    userAccount = account;
                    userAccount.setLogined(true);

                    // The stored record is keyed by email when present, otherwise by phone, and
                    // carries the status, the current time in milliseconds and the toLocalJson
                    // snapshot that jumpToLoginByAccount checks for status 3.
                    boolean isEmail = !TextUtils.isEmpty(account.getEmail());
                    String name = isEmail ? account.getEmail() : account.getPhone();
                    AccountInfo accountInfo = new AccountInfo(name, account.getAccount_status(), System.currentTimeMillis());
                    accountInfo.setExtra(account.toLocalJson());
                    DBCenter.getInstance().saveAccount(accountInfo);
                    // The callback runs before listeners get userUpdateCode and before
                    // GestureErrorTimes is reset to 0, so a caller reading that preference inside
                    // the callback still sees the old count.
                    callback.onResponse(code, msg, userAccount);
                    LogicUserState.getInstance().notifyUserAccountChanged(LogicUserState.userUpdateCode, userAccount);
                    PreferenceManager.getInstance(context).putInt("GestureErrorTimes", 0);
                } catch (JSONException e) {
                    Log.e(TAG, "login : " + e.toString());
                    callback.onResponse("ERROR", e.toString(), null);
                }
            }

            @Override
            public void onError(String errMsg) {
                Log.e(TAG, "login : " + errMsg);
                callback.onResponse("NONETWORK", context.getString(R.string.str_no_network), null);
            }
        });
    }

    /**
     * Saves the current account before dropping it. The token is blanked first, so the toLocalJson
     * snapshot is taken with an empty token. The record is keyed by email, or by phone when email
     * is empty, which gives the same key login uses. Afterwards isLogined is false and
     * BTContract's state is cleared; with no session open, only the optional notification below
     * runs.
     */
    public void logout(boolean isLocked, boolean isGestureReset) {
        if (this.userAccount != null) {
            this.userAccount.setToken("");
            String name = TextUtils.isEmpty(userAccount.getEmail()) ? userAccount.getPhone() : userAccount.getEmail();
            AccountInfo accountInfo = new AccountInfo(name, userAccount.getAccount_status(), System.currentTimeMillis());
            accountInfo.setExtra(userAccount.toLocalJson());
            DBCenter.getInstance().saveAccount(accountInfo);
            this.userAccount = null;

            com.seldenix.common.helper.BTContract.getInstance().clear();
        }
        // isGestureReset reaches listeners only together with userLogoutCode. Without isLocked, no
        // login-state notification is sent at all.
        if (isLocked)
            LogicUserState.getInstance().notifyLoginStateChanged(LogicUserState.userLogoutCode, isGestureReset);
    }

    /**
     * Registers the user and, when the reply has data, opens the returned session in one step,
     * much as login does but without the socket teardown.
     */
    public void register(CDRegister registerData, final IResponse<UserAccount> callback) {
        HttpUtils.getInstance(context).postJson("/ifaccount/users/register", registerData.toString(), new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(Headers headers, String response) {
                try {

                    JSONObject json = new JSONObject(response);
                    String code = json.optString("errno");
                    String msg = json.optString("message");
                    JSONObject data = json.optJSONObject("data");
                    if (data == null) {
                        callback.onResponse(code, msg, null);
                        return;
                    }

                    UserAccount account = new UserAccount();
                    account.setSsid(headers.get("X-Ssid"));
                    account.setToken(headers.get("X-Token"));
                    account.setUid(headers.get("X-Uid"));
                    account.setPassword(registerData.getPassword());
                    // New registrations are stored with status 1, which jumpToLoginByAccount sends
                    // to the plain login form.
                    account.setAccount_status(1);
                    account.fromJson(data);
                    // The condition tests the phone parsed from the reply, but the area code is
                    // taken from the first space-separated token of the request's phone.
                    if (!TextUtils.isEmpty(account.getPhone())) {
                        account.setArea_code(registerData.getPhone().split(" ")[0]);
                    }

                    userAccount = account;
                    userAccount.setLogined(true);

                    boolean isEmail = !TextUtils.isEmpty(account.getEmail());
                    String name = isEmail ? account.getEmail() : account.getPhone();
                    AccountInfo accountInfo = new AccountInfo(name, account.getAccount_status(), System.currentTimeMillis());
                    accountInfo.setExtra(account.toLocalJson());
                    DBCenter.getInstance().saveAccount(accountInfo);

                    // Passes the new account, notifies with userUpdateCode only and leaves
                    // GestureErrorTimes untouched, unlike login.
                    callback.onResponse(code, msg, account);
                    LogicUserState.getInstance().notifyUserAccountChanged(LogicUserState.userUpdateCode, account);
                } catch (JSONException e) {
                    Log.e(TAG, "register : " + e.toString());
                    callback.onResponse("ERROR", e.toString(), null);
                }
            }

            @Override
            public void onError(String errMsg) {
                Log.e(TAG, "register : " + errMsg);
                callback.onResponse("NONETWORK", context.getString(R.string.str_no_network), null);
            }
        });
    }

    /**
     * Activates the account and updates the current session in place without notifying listeners.
     * Without a session, the callback gets null beside the server's errno.
     */
    public void activate(CDActive active, final IResponse<UserAccount> callback) {
        HttpUtils.getInstance(context).postJson("/ifaccount/users/active", active.toString(), new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(Headers headers, String response) {
                try {

                    JSONObject json = new JSONObject(response);
                    String code = json.optString("errno");
                    String msg = json.optString("message");
                    JSONObject data = json.optJSONObject("data");
                    if (data == null) {
                        callback.onResponse(code, msg, null);
                        return;
                    }

                    if (userAccount != null) {
                        userAccount.fromJson(data);
                        userAccount.setLogined(true);
                    }

                    callback.onResponse(code, msg, userAccount);
                } catch (JSONException e) {
                    Log.e(TAG, "active : " + e.toString());
                    callback.onResponse("ERROR", e.toString(), null);
                }
            }

            @Override
            public void onError(String errMsg) {
                Log.e(TAG, "active : " + errMsg);
                callback.onResponse("NONETWORK", context.getString(R.string.str_no_network), null);
            }
        });
    }

    /**
     * Same handling as bindPhone: the callback's value is null on every path, and the session is
     * not updated.
     */
    public void bindEmail(BindData data, final IResponse<UserAccount> callback) {
        HttpUtils.getInstance(context).postJson("/ifaccount/bindEmail", data.toString(), new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(Headers headers, String response) {
                try {

                    JSONObject json = new JSONObject(response);
                    String code = json.optString("errno");
                    String msg = json.optString("message");
                    JSONObject data = json.optJSONObject("data");
                    if (data == null) {
                        callback.onResponse(code, msg, null);
                        return;
                    }


                    callback.onResponse(code, msg, null);

                } catch (JSONException e) {
                    Log.e(TAG, "bindEmail : " + e.toString());
                    callback.onResponse("ERROR", e.toString(), null);
                }
            }

            @Override
            public void onError(String errMsg) {
                Log.e(TAG, "bindEmail : " + errMsg);
                callback.onResponse("NONETWORK", context.getString(R.string.str_no_network), null);
            }
        });
    }

    /**
     * Installs the listener before verify starts. type serves as both the verifier action and the
     * verifyCode type. On success a JSON result (the captcha dialog's) is passed on as the Geetest
     * data, any other result as none, with validate and id left empty. On failure the callback
     * gets "ERROR" with the result text.
     */
    public void sendVerifyCode(GeeVerifyUtils geeVerifyUtils, String email, String phone, String type, final IResponse<Void> callback) {
        geeVerifyUtils.setOnVerifyListener(new OnVerifyListener() {

            @Override
            public void onVerifyResult(boolean isSuccess, String result) {
                if (isSuccess) {
                    if (!TextUtils.isEmpty(result) && result.startsWith("{"))
                        requestVerifyCode(email, phone, type, "", "", result, callback);
                    else
                        requestVerifyCode(email, phone, type, "", "", "", callback);
                } else callback.onResponse("ERROR", result, null);
            }
        });
        geeVerifyUtils.verify(type);
    }

    public void requestVerifyCode(String email, String phone, String type, String validate, String code, String geetestData, final IResponse<Void> callback) {
        String url = "";
        try {
            if (!TextUtils.isEmpty(email))
                url = "/ifaccount/verifyCode?email=" + URLEncoder.encode(email, "utf-8") + "&type=" + type;
            else if (!TextUtils.isEmpty(phone))
                url = "/ifaccount/verifyCode?phone=" + URLEncoder.encode(phone, "utf-8") + "&type=" + type;
        } catch (Exception e) {
            // Encoding failures are only printed, and the request below is still sent with
            // whatever url holds.
            e.printStackTrace();
        }

        JSONObject object = new JSONObject();

        // validate and id are added only when non-empty. The three Geetest fields are always
        // written, from geetestData when it is given, otherwise from a new GeetestBean's defaults.
        try {
            if (!TextUtils.isEmpty(validate))
                object.put("validate", validate);
            if (!TextUtils.isEmpty(code))
                object.put("id", code);
            GeetestBean geetestBean;
            if (TextUtils.isEmpty(geetestData)) {
                geetestBean = new GeetestBean();
            } else {
                geetestBean = GsonExKt.fromJson(geetestData, GeetestBean.class);
            }
            object.put("geetest_challenge", geetestBean.getGeetest_challenge());
            object.put("geetest_validate", geetestBean.getGeetest_validate());
            object.put("geetest_seccode", geetestBean.getGeetest_seccode());

        } catch (Exception e) {
            // A failure while building the body is only printed, and the request goes out with the
            // fields written so far.
            e.printStackTrace();
        }


        HttpUtils.getInstance(context).postJson(url, object.toString(), new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(Headers headers, String response) {
                try {
                    LogHelper.log("verifyCode=" + response);
                    JSONObject json = new JSONObject(response);
                    String code = json.optString("errno");
                    String msg = json.optString("message");
                    JSONObject data = json.optJSONObject("data");
                    if (data == null) {
                        callback.onResponse(code, msg, null);
                        return;
                    }

                    // As in the bind calls, the presence of data makes no difference to the
                    // callback, which gets null either way.
                    callback.onResponse(code, msg, null);

                } catch (JSONException e) {
                    Log.e(TAG, "verifyCode : " + e.toString());
                    callback.onResponse("ERROR", e.toString(), null);
                }
            }

            @Override
            public void onError(String errMsg) {
                Log.e(TAG, "verifyCode : " + errMsg);
                callback.onResponse("NONETWORK", context.getString(R.string.str_no_network), null);
            }
        });
    }

    /**
     * Fetches an image captcha: data.id becomes the bean's code and data.captcha its image, and
     * the constructor takes the image first.
     */
    public void getCaptcha(final IResponse<CaptchaBean> callback) {
        HttpUtils.getInstance(context).get("/ifaccount/captcha", new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(Headers headers, String response) {
                try {

                    JSONObject json = new JSONObject(response);
                    String errorCode = json.optString("errno");
                    String msg = json.optString("message");
                    JSONObject data = json.optJSONObject("data");
                    if (data == null) {
                        callback.onResponse(errorCode, msg, null);
                        return;
                    }

                    String code = data.optString("id");
                    String image = data.optString("captcha");

                    CaptchaBean bean = new CaptchaBean(image, code);

                    callback.onResponse(errorCode, msg, bean);

                } catch (JSONException e) {
                    Log.e(TAG, "captchCheck : " + e.toString());
                    callback.onResponse("ERROR", e.toString(), null);
                }
            }

            @Override
            public void onError(String errMsg) {
                Log.e(TAG, "captchCheck : " + errMsg);
                callback.onResponse("NONETWORK", context.getString(R.string.str_no_network), null);
            }
        });
    }

    /**
     * Resets the password; the callback's value is null on every path.
     */
    public void resetPassword(CDResetPwd resetPwdData, final IResponse<UserAccount> callback) {
        HttpUtils.getInstance(context).postJson("/ifaccount/users/resetPassword", resetPwdData.toString(), new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(Headers headers, String response) {
                try {

                    JSONObject json = new JSONObject(response);
                    String code = json.optString("errno");
                    String msg = json.optString("message");
                    // The in-memory password follows the new one only when errno is exactly "OK"
                    // and a session exists; the DBCenter record is not rewritten here.
                    if (TextUtils.equals(code, "OK") && userAccount != null)
                        userAccount.setPassword(resetPwdData.getPassword());

                    callback.onResponse(code, msg, null);

                } catch (JSONException e) {
                    Log.e(TAG, "resetPwd : " + e.toString());
                    callback.onResponse("ERROR", e.toString(), null);
                }
            }

            @Override
            public void onError(String errMsg) {
                Log.e(TAG, "resetPwd : " + errMsg);
                callback.onResponse("NONETWORK", context.getString(R.string.str_no_network), null);
            }
        });
    }

    /**
     * Asks whether an account exists, by email when non-empty, otherwise by phone, URL-encoded as
     * UTF-8 as in requestVerifyCode.
     */
    public void checkAccountExist(String email, String phone, final IResponse<Boolean> callback) {
        String url = "";
        try {
            if (!TextUtils.isEmpty(email))
                url = "/ifaccount/users/check?email=" + URLEncoder.encode(email, "utf-8");
            else if (!TextUtils.isEmpty(phone))
                url = "/ifaccount/users/check?phone=" + URLEncoder.encode(phone, "utf-8");
        } catch (UnsupportedEncodingException e) {
        }

        HttpUtils.getInstance(context).get(url, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(Headers headers, String response) {
                try {

                    JSONObject json = new JSONObject(response);
                    String code = json.optString("errno");
                    String msg = json.optString("message");
                    JSONObject data = json.optJSONObject("data");
                    // Missing data gives null here rather than false, unlike checkCaptchaNeeded,
                    // so callers must handle three outcomes.
                    if (data == null) {
                        callback.onResponse(code, msg, null);
                        return;
                    }

                    // A data object without "exist" gives false through optBoolean's default.
                    boolean ret = data.optBoolean("exist");
                    callback.onResponse(code, msg, ret);

                } catch (JSONException e) {
                    Log.e(TAG, "checkAccountExist : " + e.toString());
                    callback.onResponse("ERROR", e.toString(), null);
                }
            }

            @Override
            public void onError(String errMsg) {
                Log.e(TAG, "checkAccountExist : " + errMsg);
                callback.onResponse("NONETWORK", context.getString(R.string.str_no_network), null);
            }

        });
    }

    /**
     * Posts a withdrawal from cdWithdraw's toString; the callback's value is null with or without
     * data, so only errno shows success.
     */
    public void withdraw(CDWithdraw cdWithdraw, final IResponse<Void> callback) {
        HttpUtils.getInstance(context).postJson("/ifaccount/withdraw", cdWithdraw.toString(), new HttpUtils.HttpCallback() {

            @Override
            public void onSuccess(Headers headers, String response) {
                try {
                    LogHelper.logWithTag("withdraw", response);
                    JSONObject json = new JSONObject(response);
                    String code = json.optString("errno");
                    String msg = json.optString("message");
                    JSONObject data = json.optJSONObject("data");
                    if (data == null) {
                        callback.onResponse(code, msg, null);
                        return;
                    }


                    callback.onResponse(code, msg, null);

                } catch (JSONException e) {
                    Log.e(TAG, "withdraw : " + e.toString());
                    callback.onResponse("ERROR", e.toString(), null);
                }
            }

            @Override
            public void onError(String errMsg) {
                Log.e(TAG, "withdraw : " + errMsg);
                callback.onResponse("NONETWORK", context.getString(R.string.str_no_network), null);
            }

        });
    }

    /**
     * Same endpoint and handling as withdraw, but sent through postJsonWithPassword together with
     * validate.
     */
    public void withdrawWithValidate(CDWithdraw cdWithdraw, String validate, final IResponse<Void> callback) {
        HttpUtils.getInstance(context).postJsonWithPassword("/ifaccount/withdraw", cdWithdraw.toString(), validate, new HttpUtils.HttpCallback() {

            @Override
            public void onSuccess(Headers headers, String response) {
                try {
                    LogHelper.logWithTag("withdraw", response);
                    JSONObject json = new JSONObject(response);
                    String code = json.optString("errno");
                    String msg = json.optString("message");
                    JSONObject data = json.optJSONObject("data");
                    if (data == null) {
                        callback.onResponse(code, msg, null);
                        return;
                    }


                    callback.onResponse(code, msg, null);

                } catch (JSONException e) {
                    Log.e(TAG, "withdraw : " + e.toString());
                    callback.onResponse("ERROR", e.toString(), null);
                }
            }

            @Override
            public void onError(String errMsg) {
                Log.e(TAG, "withdraw : " + errMsg);
                callback.onResponse("NONETWORK", context.getString(R.string.str_no_network), null);
            }

        });
    }

    /**
     * type is added to the query only when non-empty. For example, type "", coin "BTC", offset 0
     * and limit 10 give "/ifaccount/settles?coin=BTC&offset=0&limit=10". Records come from
     * data.settles.
     */
    public void getSettles(String type, String coin, int offset, int limit, final IResponse<List<Record>> callback) {
        String url;
        if (!TextUtils.isEmpty(type))
            url = "/ifaccount/settles?type=" + type + "&coin=" + coin + "&offset=" + offset + "&limit=" + limit;
        else
            url = "/ifaccount/settles?coin=" + coin + "&offset=" + offset + "&limit=" + limit;

        HttpUtils.getInstance(context).get(url, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(Headers headers, String response) {
                try {

                    JSONObject json = new JSONObject(response);
                    String code = json.optString("errno");
                    String msg = json.optString("message");
                    JSONObject data = json.optJSONObject("data");
                    if (data == null) {
                        callback.onResponse(code, msg, null);
                        return;
                    }

                    JSONArray json_records = data.optJSONArray("settles");
                    if (json_records == null) {
                        callback.onResponse(code, msg, null);
                        return;
                    }

                    List<Record> records = new ArrayList<>();
                    for (int i = 0; i < json_records.length(); i++) {
                        JSONObject json_record = json_records.getJSONObject(i);
                        if (json_record != null) {
                            Record record = new Record();
                            record.fromJson(json_record);
                            records.add(record);
                        }
                    }

                    callback.onResponse(code, msg, records);

                } catch (JSONException e) {
                    Log.e(TAG, "getRecord : " + e.toString());
                    callback.onResponse("ERROR", e.toString(), null);
                }
            }

            @Override
            public void onError(String errMg) {
                Log.e(TAG, "getRecord : " + errMg);
                callback.onResponse("NONETWORK", context.getString(R.string.str_no_network), null);
            }

        });
    }

    /**
     * Pages capital-flow records from data.list, with the type argument as action and the query's
     * type fixed at 4; each parsed flow is also logged.
     */
    public void getCapitalFlow(int type, String coin, int page, int size, final IResponse<List<CommonCapitalFlow>> callback) {
        // For example, type 2, coin "ETH", page 1 and size 10 give
        // "/ifaccount/cashUserBook?coin=ETH&action=2&page=1&limit=10&type=4".
        String url = "/ifaccount/cashUserBook?coin=" + coin + "&action="+type+"&page="+page+"&limit="+size+"&type=4";
        HttpUtils.getInstance(context).get(url, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(Headers headers, String response) {
                try {

                    JSONObject json = new JSONObject(response);
                    String code = json.optString("errno");
                    String msg = json.optString("message");
                    JSONObject data = json.optJSONObject("data");
                    if (data == null) {
                        callback.onResponse(code, msg, null);
                        return;
                    }

                    JSONArray json_flows = data.optJSONArray("list");
                    if (json_flows == null) {
                        callback.onResponse(code, msg, null);
                        return;
                    }

                    List<CommonCapitalFlow> flows = new ArrayList<>();
                    for (int i = 0; i < json_flows.length(); i++) {
                        JSONObject json_flow = json_flows.getJSONObject(i);
                        if (json_flow != null) {
                            CommonCapitalFlow flow = new CommonCapitalFlow();
                            flow.fromJson(json_flow);
                            flows.add(flow);
                            LogHelper.logWithTag("-----", flow.toString());
                        }
                    }

                    callback.onResponse(code, msg, flows);

                } catch (JSONException e) {
                    Log.e(TAG, "getReward : " + e.toString());
                    callback.onResponse("ERROR", e.toString(), null);
                }
            }

            @Override
            public void onError(String errMg) {
                Log.e(TAG, "getReward : " + errMg);
                callback.onResponse("NONETWORK", context.getString(R.string.str_no_network), null);
            }

        });
    }

    /**
     * Posts a recharge amount; the callback's value is null on every path.
     */
    public void rechargeAmount(RechargeData rechargeData, final IResponse<Void> callback) {
        HttpUtils.getInstance(context).postJson("/ifaccount/rechargeAmount", rechargeData.toString(), new HttpUtils.HttpCallback() {

            @Override
            public void onSuccess(Headers headers, String response) {
                try {

                    JSONObject json = new JSONObject(response);
                    String code = json.optString("errno");
                    String msg = json.optString("message");
                    JSONObject data = json.optJSONObject("data");
                    if (data == null) {
                        callback.onResponse(code, msg, null);
                        return;
                    }


                    callback.onResponse(code, msg, null);

                } catch (JSONException e) {
                    Log.e(TAG, "rechargeAmount : " + e.toString());
                    callback.onResponse("ERROR", e.toString(), null);
                }
            }

            @Override
            public void onError(String errMsg) {
                Log.e(TAG, "rechargeAmount : " + errMsg);
                callback.onResponse("NONETWORK", context.getString(R.string.str_no_network), null);
            }

        });
    }

    /**
     * Adds an address and returns the server's version of it, parsed from data, rather than the
     * object passed in.
     */
    public void addWithdrawAddress(WithdrawAddress withdrawAddress, final IResponse<WithdrawAddress> callback) {
        HttpUtils.getInstance(context).postJson("/ifaccount/withdrawAddress?action=add", withdrawAddress.toString(), new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(Headers headers, String response) {
                try {

                    JSONObject json = new JSONObject(response);
                    String code = json.optString("errno");
                    String msg = json.optString("message");
                    JSONObject data = json.optJSONObject("data");
                    if (data == null) {
                        callback.onResponse(code, msg, null);
                        return;
                    }

                    WithdrawAddress address = new WithdrawAddress();
                    address.fromJson(data);

                    callback.onResponse(code, msg, address);

                } catch (JSONException e) {
                    Log.e(TAG, "addWithdrawAddress : " + e.toString());
                    callback.onResponse("ERROR", e.toString(), null);
                }
            }

            @Override
            public void onError(String errMsg) {
                Log.e(TAG, "addWithdrawAddress : " + errMsg);
                callback.onResponse("NONETWORK", context.getString(R.string.str_no_network), null);
            }
        });
    }

    /**
     * Adds an asset password; only errno and message come back.
     */
    public void addAssetPassword(AssetPasswordData assetPasswordData, final IResponse<Void> callback) {
        HttpUtils.getInstance(context).postJson("/ifaccount/assetPassword?action=add", assetPasswordData.toString(), new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(Headers headers, String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    String code = json.optString("errno");
                    String msg = json.optString("message");
                    callback.onResponse(code, msg, null);
                } catch (JSONException e) {
                    Log.e(TAG, "addAssetPassword : " + e.toString());
                    callback.onResponse("ERROR", e.toString(), null);
                }
            }

            @Override
            public void onError(String errMsg) {
                Log.e(TAG, "addAssetPassword : " + errMsg);
                callback.onResponse("NONETWORK", context.getString(R.string.str_no_network), null);
            }
        });
    }

    /**
     * Deletes the GA key described by gaData; only errno and message come back.
     */
    public void deleteGAKey(GAData gaData, final IResponse<Void> callback) {
        HttpUtils.getInstance(context).postJson("/ifaccount/GAKey?action=delete", gaData.toString(), new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(Headers headers, String response) {
                try {

                    JSONObject json = new JSONObject(response);
                    String code = json.optString("errno");
                    String msg = json.optString("message");
                    callback.onResponse(code, msg, null);

                } catch (JSONException e) {
                    Log.e(TAG, "delGAKey : " + e.toString());
                    callback.onResponse("ERROR", e.toString(), null);
                }
            }

            @Override
            public void onError(String errMsg) {
                Log.e(TAG, "delGAKey : " + errMsg);
                callback.onResponse("NONETWORK", context.getString(R.string.str_no_network), null);
            }
        });
    }

    /**
     * Posts KYC data for update. The reply's data is ignored and the callback's value is null on
     * every path.
     */
    public void updateKYC(KYCData kycData, final IResponse<Void> callback) {
        HttpUtils.getInstance(context).postJson("/ifaccount/KYCAuth?action=update", kycData.toString(), new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(Headers headers, String response) {
                try {

                    JSONObject json = new JSONObject(response);
                    String code = json.optString("errno");
                    String msg = json.optString("message");

                    callback.onResponse(code, msg, null);

                } catch (JSONException e) {
                    Log.e(TAG, "updateKYC : " + e.toString());
                    callback.onResponse("ERROR", e.toString(), null);
                }
            }

            @Override
            public void onError(String errMsg) {
                Log.e(TAG, "updateKYC : " + errMsg);
                callback.onResponse("NONETWORK", context.getString(R.string.str_no_network), null);
            }
        });
    }

    /**
     * Updates the OTC account. The server's version is parsed from data into a new object and
     * cached before the callback runs.
     */
    public void updateOTCAccount(OTCAccounts oTCAccounts, final IResponse<OTCAccounts> callback) {
        HttpUtils.getInstance(context).postJson("/ifaccount/otc/account?action=update", oTCAccounts.toString(), new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(Headers headers, String response) {
                try {

                    Log.e(TAG, "updateOTCAccount : " + response);
                    JSONObject json = new JSONObject(response);
                    String code = json.optString("errno");
                    String msg = json.optString("message");
                    JSONObject data = json.optJSONObject("data");
                    // Unlike getOTCAccount, a reply without data leaves the cache as it was.
                    if (data == null) {
                        callback.onResponse(code, msg, null);
                        return;
                    }

                    OTCAccounts oTCAccounts = new OTCAccounts();
                    oTCAccounts.fromJson(data);
                    otcAccounts = oTCAccounts;
                    callback.onResponse(code, msg, oTCAccounts);

                } catch (JSONException e) {
                    Log.e(TAG, "updateOTCAccount : " + e.toString());
                    callback.onResponse("ERROR", e.toString(), null);
                }
            }

            @Override
            public void onError(String errMsg) {
                Log.e(TAG, "updateOTCAccount : " + errMsg);
                callback.onResponse("NONETWORK", context.getString(R.string.str_no_network), null);
            }
        });
    }

    /**
     * Submits a new OTC order. The callback gets a fresh OTCOrder parsed from data, not the one
     * passed in.
     */
    public void submitOTCOrder(OTCOrder otcOrder, final IResponse<OTCOrder> callback) {
        HttpUtils.getInstance(context).postJson("/ifaccount/otc/order?action=submit", otcOrder.toString(), new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(Headers headers, String response) {
                try {

                    JSONObject json = new JSONObject(response);
                    String code = json.optString("errno");
                    String msg = json.optString("message");
                    JSONObject data = json.optJSONObject("data");
                    if (data == null) {
                        callback.onResponse(code, msg, null);
                        return;
                    }

                    OTCOrder otcOrder = new OTCOrder();
                    otcOrder.fromJson(data);
                    callback.onResponse(code, msg, otcOrder);

                } catch (JSONException e) {
                    Log.e(TAG, "submitOTCOrder : " + e.toString());
                    callback.onResponse("ERROR", e.toString(), null);
                }
            }

            @Override
            public void onError(String errMsg) {
                Log.e(TAG, "submitOTCOrder : " + errMsg);
                callback.onResponse("NONETWORK", context.getString(R.string.str_no_network), null);
            }
        });
    }

    /**
     * Posts the order to the payment action through postJsonWithPassword with validate;
     * payOTCOrder uses the same action with a plain body of order id and paid type.
     */
    public void submitOTCOrderWithPayment(OTCOrder otcOrder, String validate, final IResponse<OTCOrder> callback) {
        HttpUtils.getInstance(context).postJsonWithPassword("/ifaccount/otc/order?action=payment", otcOrder.toString(), validate, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(Headers headers, String response) {
                try {

                    JSONObject json = new JSONObject(response);
                    String code = json.optString("errno");
                    String msg = json.optString("message");
                    JSONObject data = json.optJSONObject("data");
                    if (data == null) {
                        callback.onResponse(code, msg, null);
                        return;
                    }

                    OTCOrder otcOrder = new OTCOrder();
                    otcOrder.fromJson(data);
                    callback.onResponse(code, msg, otcOrder);

                } catch (JSONException e) {
                    Log.e(TAG, "submitOTCOrder : " + e.toString());
                    callback.onResponse("ERROR", e.toString(), null);
                }
            }

            @Override
            public void onError(String errMsg) {
                Log.e(TAG, "submitOTCOrder : " + errMsg);
                callback.onResponse("NONETWORK", context.getString(R.string.str_no_network), null);
            }
        });
    }

    /**
     * The body is {"order_id": orderId, "paid_type": paidType}, and the reply's data is parsed
     * into a new OTCOrder.
     */
    public void payOTCOrder(long orderId, int paidType, final IResponse<OTCOrder> callback) {
        JSONObject object = new JSONObject();
        try {
            object.put("order_id", orderId);
            object.put("paid_type", paidType);
        } catch (JSONException e) {
        }

        HttpUtils.getInstance(context).postJson("/ifaccount/otc/order?action=payment", object.toString(), new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(Headers headers, String response) {
                try {

                    JSONObject json = new JSONObject(response);
                    String code = json.optString("errno");
                    String msg = json.optString("message");
                    JSONObject data = json.optJSONObject("data");
                    if (data == null) {
                        callback.onResponse(code, msg, null);
                        return;
                    }

                    OTCOrder otcOrder = new OTCOrder();
                    otcOrder.fromJson(data);
                    callback.onResponse(code, msg, otcOrder);

                } catch (JSONException e) {
                    Log.e(TAG, "paymentOTCOrder : " + e.toString());
                    callback.onResponse("ERROR", e.toString(), null);
                }
            }

            @Override
            public void onError(String errMsg) {
                Log.e(TAG, "paymentOTCOrder : " + errMsg);
                callback.onResponse("NONETWORK", context.getString(R.string.str_no_network), null);
            }
        });
    }

    /**
     * Cancels an order by id and returns the order as the server reports it after cancellation.
     */
    public void cancelOTCOrder(long orderId, final IResponse<OTCOrder> callback) {
        JSONObject object = new JSONObject();
        try {
            object.put("order_id", orderId);
        } catch (JSONException e) {
        }

        HttpUtils.getInstance(context).postJson("/ifaccount/otc/order?action=cancel", object.toString(), new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(Headers headers, String response) {
                try {

                    JSONObject json = new JSONObject(response);
                    String code = json.optString("errno");
                    String msg = json.optString("message");
                    JSONObject data = json.optJSONObject("data");
                    if (data == null) {
                        callback.onResponse(code, msg, null);
                        return;
                    }

                    OTCOrder otcOrder = new OTCOrder();
                    otcOrder.fromJson(data);
                    callback.onResponse(code, msg, otcOrder);

                } catch (JSONException e) {
                    Log.e(TAG, "cancelOTCOrder : " + e.toString());
                    callback.onResponse("ERROR", e.toString(), null);
                }
            }

            @Override
            public void onError(String errMsg) {
                Log.e(TAG, "cancelOTCOrder : " + errMsg);
                callback.onResponse("NONETWORK", context.getString(R.string.str_no_network), null);
            }
        });
    }

    /**
     * Same body and handling as cancelOTCOrder, but sent through postJsonWithPassword together
     * with validate.
     */
    public void cancelOTCOrderWithValidate(long orderId,String validate, final IResponse<OTCOrder> callback) {
        JSONObject object = new JSONObject();
        try {
            object.put("order_id", orderId);
        } catch (JSONException e) {
        }

        HttpUtils.getInstance(context).postJsonWithPassword("/ifaccount/otc/order?action=cancel", object.toString(),validate, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(Headers headers, String response) {
                try {

                    JSONObject json = new JSONObject(response);
                    String code = json.optString("errno");
                    String msg = json.optString("message");
                    JSONObject data = json.optJSONObject("data");
                    if (data == null) {
                        callback.onResponse(code, msg, null);
                        return;
                    }

                    OTCOrder otcOrder = new OTCOrder();
                    otcOrder.fromJson(data);
                    callback.onResponse(code, msg, otcOrder);

                } catch (JSONException e) {
                    Log.e(TAG, "cancelOTCOrder : " + e.toString());
                    callback.onResponse("ERROR", e.toString(), null);
                }
            }

            @Override
            public void onError(String errMsg) {
                Log.e(TAG, "cancelOTCOrder : " + errMsg);
                callback.onResponse("NONETWORK", context.getString(R.string.str_no_network), null);
            }
        });
    }

    /**
     * Paging goes in the POST body as limit and offset rather than in the query, and the orders
     * come from data.otc_orders.
     */
    public void getOTCOrders(int limit, int offset, final IResponse<List<OTCOrder>> callback) {
        JSONObject object = new JSONObject();
        try {
            object.put("limit", limit);
            object.put("offset", offset);
        } catch (JSONException e) {
        }

        HttpUtils.getInstance(context).postJson("/ifaccount/otc/orders?action=query", object.toString(), new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(Headers headers, String response) {
                try {
                    LogHelper.log(response);
                    JSONObject json = new JSONObject(response);
                    String code = json.optString("errno");
                    String msg = json.optString("message");
                    JSONObject data = json.optJSONObject("data");
                    if (data == null) {
                        callback.onResponse(code, msg, null);
                        return;
                    }

                    JSONArray json_orders = data.optJSONArray("otc_orders");
                    if (json_orders == null) {
                        callback.onResponse(code, msg, null);
                        return;
                    }

                    List<OTCOrder> orders = new ArrayList<>();
                    for (int i = 0; i < json_orders.length(); i++) {
                        JSONObject json_order = json_orders.getJSONObject(i);
                        if (json_order != null) {
                            OTCOrder otcOrder = new OTCOrder();
                            otcOrder.fromJson(json_order);
                            orders.add(otcOrder);
                        }
                    }

                    callback.onResponse(code, msg, orders);

                } catch (JSONException e) {
                    Log.e(TAG, "getOTCOrders : " + e.toString());
                    callback.onResponse("ERROR", e.toString(), null);
                }
            }

            @Override
            public void onError(String errMsg) {
                Log.e(TAG, "getOTCOrders : " + errMsg);
                callback.onResponse("NONETWORK", context.getString(R.string.str_no_network), null);
            }
        });
    }

    /**
     * The upload URL comes from the config model rather than a fixed path. The result is data.url,
     * which optString turns into "" when absent.
     */
    public void uploadImage(File file, final IResponse<String> callback) {
        HttpUtils.getInstance(context).uploadImage(ConfigHelper.INSTANCE.getConfigModel().getBturl_upload_image(), file, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(Headers headers, String response) {
                try {

                    JSONObject json = new JSONObject(response);
                    String code = json.optString("errno");
                    String msg = json.optString("message");
                    JSONObject data = json.optJSONObject("data");
                    if (data == null) {
                        callback.onResponse(code, msg, null);
                        return;
                    }

                    String url = data.optString("url");
                    callback.onResponse(code, msg, url);

                } catch (JSONException e) {
                    Log.e(TAG, "uploadImage : " + e.toString());
                    callback.onResponse("ERROR", e.toString(), null);
                }
            }

            @Override
            public void onError(String errMsg) {
                Log.e(TAG, "uploadImage : " + errMsg);
                callback.onResponse("NONETWORK", context.getString(R.string.str_no_network), null);
            }
        });
    }

    /**
     * Posts account_name and returns the data's account_name, which optString turns into "" when
     * absent.
     */
    public void getAccountName(String name, final IResponse<String> callback) {
        JSONObject object = new JSONObject();
        try {
            object.put("account_name", name);
        } catch (JSONException e) {
        }
        HttpUtils.getInstance(context).postJson("/ifaccount/user/accountName", object.toString(), new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(Headers headers, String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    String code = json.optString("errno");
                    String msg = json.optString("message");
                    JSONObject data = json.optJSONObject("data");
                    if (data == null) {
                        callback.onResponse(code, msg, null);
                        return;
                    }

                    String user_name = data.optString("account_name");
                    callback.onResponse(code, msg, user_name);

                } catch (JSONException e) {
                    Log.e(TAG, "accountName : " + e.toString());
                    callback.onResponse("ERROR", e.toString(), null);
                }
            }

            @Override
            public void onError(String errMsg) {
                Log.e(TAG, "accountName : " + errMsg);
                callback.onResponse("NONETWORK", context.getString(R.string.str_no_network), null);
            }
        });
    }

}
