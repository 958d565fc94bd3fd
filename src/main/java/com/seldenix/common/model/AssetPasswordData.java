/*
 * Carries an asset password together with how long it stays in effect and the email, SMS and GA
 * verification codes. fromJson and toJson map these fields to snake_case JSON keys.
 * describeEffectiveTime renders the effective time as localized text using the Context the caller
 * passes in.
 */
package com.seldenix.common.model;

import android.content.Context;

import com.seldenix.common.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AssetPasswordData extends JsonData {

    public String getAssetPassword() {
        return assetPassword;
    }

    /**
     * A null input leaves the fields unchanged. Missing keys give "" for strings, 0 for ga_code
     * and -2 for the effective time.
     */
    @Override
    public void fromJson(JSONObject jsonObject) {

        if(jsonObject == null)
            return;

        assetPassword = jsonObject.optString("asset_password");

        assetPasswordEffectiveTime = jsonObject.optLong("asset_password_effective_time", -2);

        emailCode = jsonObject.optString("email_code");

        smsCode = jsonObject.optString("sms_code");

        // optLong also accepts a numeric string and gives 0 when the value can't be read as a
        // number.
        gaCode = jsonObject.optLong("ga_code");
    }

    /**
     * asset_password_effective_time
     */
    private long assetPasswordEffectiveTime = -2;

    public long getAsset_password_effective_time() {
        return assetPasswordEffectiveTime;
    }

    /**
     * email_code
     */
    private String emailCode;

    public String getEmail_code() {
        return emailCode;
    }

    /**
     * ga_code
     */
    private long gaCode;

    public long getGa_code() {
        return gaCode;
    }

    /**
     * sms_code
     */
    private String smsCode;

    public String getSms_code() {
        return smsCode;
    }

    /**
     * asset_password
     */
    private String assetPassword;

    /**
     * The value follows the codes that describeEffectiveTime reads: -1, -2, 0, or a positive
     * number of seconds.
     */
    public void setAsset_password_effective_time(long asset_password_effective_time) {
        this.assetPasswordEffectiveTime = asset_password_effective_time;
    }

    public void setEmail_code(String email_code) {
        this.emailCode = email_code;
    }

    public void setGa_code(long ga_code) {
        this.gaCode = ga_code;
    }

    public void setSms_code(String sms_code) {
        this.smsCode = sms_code;
    }

    /**
     * Null string fields are left out because put with a null value removes the key; a
     * JSONException is swallowed and the partial object is returned.
     */
    @Override
    public JSONObject toJson() {

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("asset_password", assetPassword);
            jsonObject.put("asset_password_effective_time", assetPasswordEffectiveTime);
            jsonObject.put("email_code", emailCode);
            jsonObject.put("sms_code", smsCode);
            jsonObject.put("ga_code", gaCode);
        } catch (JSONException e) {
        }
        return jsonObject;
    }

    @Override
    public String toString() {
        JSONObject jsonObject = toJson();
        if(jsonObject == null)
            return "";
        else
            return jsonObject.toString();
    }

    public void setAssetPassword(String assetPassword) {
        this.assetPassword = assetPassword;
    }

    /**
     * -1 gives str_effect_forever, -2 gives str_no_fund_pwd and 0 gives str_effect_single. Unlike
     * Account, which shows -1 as no password, -1 here means forever. Positive values are seconds
     * split into whole hours and leftover minutes, with seconds dropped: 3660 gives "1 <hours>
     * 1<minutes>" and 59 gives "".
     */
    public String describeEffectiveTime(final Context context) {

        if(assetPasswordEffectiveTime == -1)
            return context.getString(R.string.str_effect_forever);
        else
        if(assetPasswordEffectiveTime == -2)
            return context.getString(R.string.str_no_fund_pwd);
        else
        if(assetPasswordEffectiveTime == 0)
            return context.getString(R.string.str_effect_single);
        else{
            long hours = assetPasswordEffectiveTime / 3600;

            if(hours > 0){

                long mins = (assetPasswordEffectiveTime % 3600) / 60;
                if(mins > 0)
                    return "" + hours + " " + context.getString(R.string.str_hours) + " " + mins + context.getString(R.string.str_minutes);
                else
                    return "" + hours + " " + context.getString(R.string.str_hours);
            }else{
                // Under one hour only whole minutes are shown; anything under 60 seconds yields an
                // empty string.
                long mins = assetPasswordEffectiveTime / 60;

                if(mins > 0)
                    return "" + mins + " " + context.getString(R.string.str_minutes);
                else
                    return "";
            }
        }
    }
}
