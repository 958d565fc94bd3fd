/*
 * Holds a user account parsed from a JSON object with snake_case keys and written back out by
 * toJson, including a list of UserAsset holdings. getAvailableValue and getFrozenValue convert
 * each asset's amount through Exchange.exchange2Eth and sum the results. They then rescale the sum
 * into the requested display currency using rates held in SwapLogicGlobal, and getTotalValue adds
 * the two. getAsset_password_effective_time_string turns the password effective time into
 * localized text through SwapLogicGlobal.appContext.
 */
package com.seldenix.common.model;

import com.seldenix.common.R;
import com.seldenix.common.uilogic.SwapLogicGlobal;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Account extends JsonData {

    /**
     * account_id
     */
    private long accountId;

    /**
     * account_type
     */
    private int accountType;

    /**
     * asset_password_effective_time
     */
    private long assetPasswordEffectiveTime = -2;

    /**
     * created_at
     */
    private String createdAt;

    /**
     * deposit_address
     */
    private String depositAddress;

    /**
     * email
     */
    private String email;

    /**
     * Neither fromJson nor toJson reads or writes this flag.
     */
    private boolean enabled;

    /**
     * account_name
     */
    private String accountName;

    /**
     * ga_key
     */
    private String gaKey;

    /**
     * kyc_type
     */
    private int kycType;
    /**
     * Read from and written to "kyc_status", separately from kycType.
     */
    private int kycStatus;

    /**
     * first_name
     */
    private String firstName;

    /**
     * last_name
     */
    private String lastName;

    /**
     * latest_login_at
     */
    private String latestLoginAt;

    /**
     * password
     */
    private String password;

    /**
     * phone
     */
    private String phone;

    /**
     * status
     */
    private int status;

    /**
     * Neither fromJson nor toJson reads or writes this field, so getUid returns whatever was set
     * before.
     */
    private String uid;

    /**
     * updated_at
     */
    private String updatedAt;

    /**
     * user_assets
     */
    private List<UserAsset> userAssets;

    /**
     * withdraw_address
     */
    private String withdrawAddress;

    /**
     * Both halves use the same currency code, so an unknown code or a null asset list makes the
     * total 0.
     */
    public double getTotalValue(final String capitalType)
    {
        return getAvailableValue(capitalType) + getFrozenValue(capitalType);
    }

    /**
     * Adds the exchange2Eth value of each non-null asset's available volume, then scales the sum
     * for capitalType, which must not be null because equals is called on it. "ETH" returns the
     * sum unchanged, "USD" multiplies it by rateD and "CNY" by rateE. Any other code gives 0.
     */
    public double getAvailableValue(final String capitalType)
    {
        if(userAssets != null){

            double valueBTC = 0;
            for(int i = 0; i < userAssets.size(); i ++)
                if(userAssets.get(i) != null) {
                    UserAsset asset = userAssets.get(i);
                    valueBTC += Exchange.exchange2Eth(asset.getCoin_code(), asset.getAvailableVol(), null);
                }

            // "BBX" divides by rateF and returns 0 when rateF is 0 to avoid dividing by zero; for
            // example, a sum of 2 with rateD 1800 and rateF 0.5 gives 7200.
            if(capitalType.equals("BBX"))
                return (SwapLogicGlobal.rateF == 0 ) ? 0 : (valueBTC * SwapLogicGlobal.rateD / SwapLogicGlobal.rateF);
            else if(capitalType.equals("ETH"))
                return valueBTC;
            else if(capitalType.equals("USD"))
                return valueBTC * SwapLogicGlobal.rateD;
            else if(capitalType.equals("CNY"))
                return valueBTC * SwapLogicGlobal.rateE;
            else
                return 0;
        }else
            return 0;
    }

    /**
     * Uses the same conversion as getAvailableValue but over freeze volumes. The currency branches
     * repeat, so a change to one must be made in both methods.
     */
    public double getFrozenValue(final String capitalType)
    {
        if(userAssets != null) {

            double valueBTC = 0;
            for(int i = 0; i < userAssets.size(); i ++)
                if(userAssets.get(i) != null) {
                    UserAsset asset = userAssets.get(i);
                    valueBTC += Exchange.exchange2Eth(asset.getCoin_code(), asset.getFreezeVol(), null);
                }
            if(capitalType.equals("BBX"))
                return (SwapLogicGlobal.rateF == 0 ) ? 0 : (valueBTC * SwapLogicGlobal.rateD / SwapLogicGlobal.rateF);
            else if(capitalType.equals("ETH"))
                return valueBTC;
            else if(capitalType.equals("USD"))
                return valueBTC * SwapLogicGlobal.rateD;
            else if(capitalType.equals("CNY"))
                return valueBTC * SwapLogicGlobal.rateE;
            else
                return 0;
        }else
            return 0;
    }

    /**
     * A null input leaves every field unchanged. Missing keys take the optX defaults: 0 for
     * numbers, "" for strings, and -2 for the effective time. password and uid are not read.
     */
    @Override
    public void fromJson(JSONObject jsonObject) {

        if(jsonObject == null)
            return;

        accountId = jsonObject.optLong("account_id");

        email = jsonObject.optString("email");
        phone = jsonObject.optString("phone");
        depositAddress = jsonObject.optString("deposit_address");
        withdrawAddress = jsonObject.optString("withdraw_address");

        accountType = jsonObject.optInt("account_type");
        status = jsonObject.optInt("status");

        latestLoginAt = jsonObject.optString("latest_login_at");
        createdAt = jsonObject.optString("created_at");
        updatedAt = jsonObject.optString("updated_at");

        assetPasswordEffectiveTime = jsonObject.optLong("asset_password_effective_time", -2);

        gaKey = jsonObject.optString("ga_key");

        kycType = jsonObject.optInt("kyc_type");
        kycStatus = jsonObject.optInt("kyc_status");

        firstName = jsonObject.optString("first_name");

        lastName = jsonObject.optString("last_name");

        accountName = jsonObject.optString("account_name");

        // The list is reused and cleared, so a second fromJson call replaces the holdings instead
        // of adding to them.
        if(userAssets == null)
            userAssets = new ArrayList<>();

        userAssets.clear();

        JSONArray jsonArray = jsonObject.optJSONArray("user_assets");
        if(jsonArray != null){
            try {
                // If an element is not an object, getJSONObject throws and the loop stops; the
                // assets already parsed stay in the list.
                for(int i = 0; i < jsonArray.length(); i ++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    if(object != null) {
                        UserAsset asset = new UserAsset();
                        asset.fromJson(object);
                        userAssets.add(asset);
                    }
                }
            } catch (JSONException e) {
            }
        }
    }

    public String getAccount_name() {
        return accountName;
    }

    /**
     * Both -1 and -2 map to str_no_fund_pwd, and 0 maps to str_effect_single. Positive values are
     * seconds: 5400 gives "1 <hours> 30<minutes>", 7200 gives "2 <hours>", 1800 gives "30
     * <minutes>". Values under 60, and negatives below -2, give "".
     */
    public String getAsset_password_effective_time_string() {

        if(assetPasswordEffectiveTime == -1 || assetPasswordEffectiveTime == -2)
            return SwapLogicGlobal.appContext.getString(R.string.str_no_fund_pwd);
        else
        if(assetPasswordEffectiveTime == 0)
            return SwapLogicGlobal.appContext.getString(R.string.str_effect_single);
        else{
            long hours = assetPasswordEffectiveTime / 3600;

            if(hours > 0){

                // Minutes are the remainder after the whole hours; leftover seconds are dropped.
                long mins = (assetPasswordEffectiveTime % 3600) / 60;
                if(mins > 0)
                    return "" + hours + " " + SwapLogicGlobal.appContext.getString(R.string.str_hours) + " " + mins + SwapLogicGlobal.appContext.getString(R.string.str_minutes);
                else
                    return "" + hours + " " + SwapLogicGlobal.appContext.getString(R.string.str_hours);
            }else{
                long mins = assetPasswordEffectiveTime / 60;

                if(mins > 0)
                    return "" + mins + " " + SwapLogicGlobal.appContext.getString(R.string.str_minutes);
                else
                    return "";
            }
        }
    }

    public String getCreated_at() {
        return createdAt;
    }

    public String getPassword() {
        return password;
    }

    public String getPhone() {
        return phone;
    }

    public int getStatus() {
        return status;
    }

    public String getUid() {
        return uid;
    }

    public void setCreated_at(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Writes every field except enabled and uid, including password. userAssets must be non-null,
     * as fromJson leaves it, because its size is read. A JSONException is swallowed and the partly
     * filled object is returned. Null string fields are left out, because put with a null value
     * removes the key.
     */
    @Override
    public JSONObject toJson() {

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("account_id", accountId);
            jsonObject.put("email", email);
            jsonObject.put("phone", phone);
            jsonObject.put("password", password);
            jsonObject.put("deposit_address", depositAddress);
            jsonObject.put("withdraw_address", withdrawAddress);
            jsonObject.put("account_type", accountType);
            jsonObject.put("status", status);
            jsonObject.put("latest_login_at", latestLoginAt);
            jsonObject.put("created_at", createdAt);
            jsonObject.put("updated_at", updatedAt);
            jsonObject.put("asset_password_effective_time", assetPasswordEffectiveTime);
            jsonObject.put("ga_key", gaKey);
            jsonObject.put("kyc_type", kycType);
            jsonObject.put("kyc_status", kycStatus);
            jsonObject.put("first_name", firstName);
            jsonObject.put("last_name", lastName);
            jsonObject.put("account_name", accountName);

            JSONArray jsonArray = new JSONArray();
            for(int i = 0; i < userAssets.size(); i ++)
                jsonArray.put(userAssets.get(i).toJson());

            jsonObject.put("user_assets", jsonArray);
        } catch (JSONException e) {
        }
        return jsonObject;
    }

    @Override
    public String toString() {
        // Returns the JSON text from toJson, password included.
        JSONObject jsonObject = toJson();
        if(jsonObject == null)
            return "";
        else
            return jsonObject.toString();
    }
}
