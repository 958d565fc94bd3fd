/*
 * Holds one account's profile fields and five lists of UserAsset holdings, and converts them to
 * and from JSON in two shapes. fromJson and toJson handle the server shape: profile fields plus
 * all asset lists. fromLocalJson and toLocalJson handle a smaller set of identity and session
 * fields. The balance methods pick one list by a flag constant, sum it through AssetsHelper, and
 * convert the sum using the shared rates in LogicGlobal. The lookup methods search one list by
 * coin code. setUserAsset swaps entries in user_assets and needs that list to exist already.
 */
package com.mellenia.oem.data;

import android.text.TextUtils;

import com.mellenia.oem.R;
import com.mellenia.oem.helper.AssetsHelper;
import com.mellenia.oem.uilogic.LogicGlobal;
import com.seldenix.common.model.JsonData;
import com.seldenix.common.model.UserAsset;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserAccount extends JsonData {

    /**
     * These flags choose the asset list in getBalanceOfAvailable and getBalanceBlockETH.
     * SWAP_ASSETS_FLAG selects contract_assets, and each other flag selects the list of the same
     * name.
     */
    public static final int USER_ASSETS_FLAG = 1;
    public static final int WALLET_ASSETS_FLAG = 2;
    public static final int OTC_ASSETS_FLAG = 3;
    public static final int SPOT_ASSETS_FLAG = 4;
    public static final int SWAP_ASSETS_FLAG = 5;

    public static final int ACCOUNT_STATUE_NOTACTIVE = 1;
    public static final int ACCOUNT_STATUE_ACTIVE = 2;

    public static final int KYC_STATUS_NOTACTIVE = 1;
    public static final int KYC_STATUS_EDIT = 2;
    public static final int KYC_STATUS_COMMITED = 3;
    public static final int KYC_STATUS_REJECT = 4;
    public static final int KYC_STATUS_ACTIVE = 5;

    private long account_id;

    /**
     * uid, password, verf_data, account_status, token, area_code and ssid are read only by
     * fromLocalJson and their setters. fromJson never assigns them, so a server refresh keeps the
     * values restored from the local form.
     */
    private String uid;

    private String email;

    private String phone;

    /**
     * Written by both toJson and toLocalJson, but read back only by fromLocalJson.
     */
    private String password;

    private String deposit_address;

    private String withdraw_address;

    private int account_type;

    private int status;

    private String latest_login_at;

    private String created_at;

    private String updated_at;

    private String verf_data;

    private int account_status;

    /**
     * getAsset_password_effective_time_string treats -1, -2 and 0 as special values and any other
     * value as seconds. The -2 start value lasts only until fromJson runs, because optLong gives 0
     * when the key is missing.
     */
    private long asset_password_effective_time = -2;

    private String ga_key;

    private String token;

    private int kyc_type;

    private int kyc_status;

    private String first_name;

    private String last_name;

    private String account_name;

    /**
     * fromJson creates each of the five lists on its first run and reuses it afterwards, clearing
     * and refilling the same object. A reference taken earlier from a getter therefore sees the
     * new contents.
     */
    private List<UserAsset> user_assets;

    private List<UserAsset> wallet_assets;

    private List<UserAsset> otc_assets;

    private List<UserAsset> spot_assets;

    private List<UserAsset> contract_assets;

    private String area_code;

    /**
     * resetGesture and isLogined exist only in memory; neither JSON form writes or reads them.
     */
    private boolean resetGesture;

    private boolean isLogined;

    private String ssid;

    /**
     * Overwrites the profile fields from a server object. A missing key does not leave a field
     * unchanged: the org.json opt defaults turn it into 0 or an empty string. A null object leaves
     * everything as it is.
     */
    @Override
    public void fromJson(JSONObject jsonObject)
    {
        if( jsonObject == null )
        {
            return;
        }

        account_id = jsonObject.optLong("account_id");
        email = jsonObject.optString("email");
        phone = jsonObject.optString("phone");
        deposit_address = jsonObject.optString("deposit_address");
        withdraw_address = jsonObject.optString("withdraw_address");
        account_type = jsonObject.optInt("account_type");
        status = jsonObject.optInt("status");
        latest_login_at = jsonObject.optString("latest_login_at");
        created_at = jsonObject.optString("created_at");
        updated_at = jsonObject.optString("updated_at");
        asset_password_effective_time = jsonObject.optLong("asset_password_effective_time");
        ga_key = jsonObject.optString("ga_key");
        kyc_type = jsonObject.optInt("kyc_type");
        kyc_status = jsonObject.optInt("kyc_status");
        first_name = jsonObject.optString("first_name");
        last_name = jsonObject.optString("last_name");
        account_name = jsonObject.optString("account_name");

        // Each asset array is parsed into its list. A non-object element makes getJSONObject
        // throw, the catch ends that loop, and the list keeps only the items parsed before it. For
        // example, an array of object, object, number, object yields two items.
        if(user_assets == null)
        {
            user_assets = new ArrayList<>();
        }
        // Clearing first means a missing or non-array key leaves this list empty, not stale.
        user_assets.clear();
        JSONArray userAssetsArray = jsonObject.optJSONArray("user_assets");
        if (userAssetsArray != null)
        {
            try
            {
                for(int i = 0;i < userAssetsArray.length(); i++ )
                {
                    JSONObject obj = userAssetsArray.getJSONObject(i);
                    if (obj != null)
                    {
                        UserAsset item = new UserAsset();
                        item.fromJson(obj);
                        user_assets.add(item);
                    }
                }
            }
            catch (Exception e)
            {
            }
        }

        if(wallet_assets == null)
        {
            wallet_assets = new ArrayList<>();
        }
        // Same steps as user_assets, applied to wallet_assets.
        wallet_assets.clear();
        JSONArray walletAssetsArray = jsonObject.optJSONArray("wallet_assets");
        if (walletAssetsArray != null)
        {
            try
            {
                for(int i = 0;i < walletAssetsArray.length(); i++ )
                {
                    JSONObject obj = walletAssetsArray.getJSONObject(i);
                    if (obj != null)
                    {
                        UserAsset item = new UserAsset();
                        item.fromJson(obj);
                        wallet_assets.add(item);
                    }
                }
            }
            catch (Exception e)
            {
            }
        }

        if(otc_assets == null)
        {
            otc_assets = new ArrayList<>();
        }
        // Same steps again, for otc_assets.
        otc_assets.clear();
        JSONArray otcAssetsArray = jsonObject.optJSONArray("otc_assets");
        if (otcAssetsArray != null)
        {
            try
            {
                for(int i = 0;i < otcAssetsArray.length(); i++ )
                {
                    JSONObject obj = otcAssetsArray.getJSONObject(i);
                    if (obj != null)
                    {
                        UserAsset item = new UserAsset();
                        item.fromJson(obj);
                        otc_assets.add(item);
                    }
                }
            }
            catch (Exception e)
            {
            }
        }

        if(spot_assets == null)
        {
            spot_assets = new ArrayList<>();
        }
        // Same steps again, for spot_assets.
        spot_assets.clear();
        JSONArray spotAssetsArray = jsonObject.optJSONArray("spot_assets");
        if (spotAssetsArray != null)
        {
            try
            {
                for(int i = 0;i < spotAssetsArray.length(); i++ )
                {
                    JSONObject obj = spotAssetsArray.getJSONObject(i);
                    if (obj != null)
                    {
                        UserAsset item = new UserAsset();
                        item.fromJson(obj);
                        spot_assets.add(item);
                    }
                }
            }
            catch (Exception e)
            {
            }
        }

        if(contract_assets == null)
        {
            contract_assets = new ArrayList<>();
        }
        // contract_assets is the list that SWAP_ASSETS_FLAG selects in the balance methods.
        contract_assets.clear();
        JSONArray contractAssetsArray = jsonObject.optJSONArray("contract_assets");
        if (contractAssetsArray != null)
        {
            try
            {
                for(int i = 0;i < contractAssetsArray.length(); i++ )
                {
                    JSONObject obj = contractAssetsArray.getJSONObject(i);
                    if (obj != null)
                    {
                        UserAsset item = new UserAsset();
                        item.fromJson(obj);
                        contract_assets.add(item);
                    }
                }
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * Builds the server-shaped object, including password, which fromJson does not read back.
     * org.json put with a null value removes the key, so null String fields are left out. Any
     * JSONException stops the remaining puts, and the partly filled object is returned.
     */
    @Override
    public JSONObject toJson()
    {
        JSONObject obj = new JSONObject();

        try {
            obj.put("account_id", account_id);
            obj.put("email", email);
            obj.put("phone", phone);
            obj.put("password", password);
            obj.put("deposit_address", deposit_address);
            obj.put("withdraw_address", withdraw_address);
            obj.put("account_type", account_type);
            obj.put("status", status);
            obj.put("latest_login_at", latest_login_at);
            obj.put("created_at", created_at);
            obj.put("updated_at", updated_at);
            obj.put("asset_password_effective_time", asset_password_effective_time);
            obj.put("ga_key", ga_key);
            obj.put("kyc_type", kyc_type);
            obj.put("kyc_status", kyc_status);
            obj.put("first_name", first_name);
            obj.put("last_name", last_name);
            obj.put("account_name", account_name);

            JSONArray userAssetsArray = new JSONArray();
            // The null test in the loop condition writes an empty array for a list that was never
            // created.
            for(int i = 0;user_assets != null && i < user_assets.size(); i++)
            {
                UserAsset asset = user_assets.get(i);
                JSONObject coinJson = asset.toJson();
                userAssetsArray.put(coinJson);
            }
            obj.put("user_assets", userAssetsArray);

            JSONArray otcAssetsArray = new JSONArray();
            for(int i = 0;otc_assets != null && i < otc_assets.size(); i++)
            {
                UserAsset asset = otc_assets.get(i);
                JSONObject coinJson = asset.toJson();
                otcAssetsArray.put(coinJson);
            }
            obj.put("otc_assets", otcAssetsArray);

            JSONArray walletAssetsArray = new JSONArray();
            for(int i = 0;wallet_assets != null && i < wallet_assets.size(); i++)
            {
                UserAsset asset = wallet_assets.get(i);
                JSONObject coinJson = asset.toJson();
                walletAssetsArray.put(coinJson);
            }
            obj.put("wallet_assets", walletAssetsArray);

            JSONArray spotAssetsArray = new JSONArray();
            for(int i = 0;spot_assets != null && i < spot_assets.size(); i++)
            {
                UserAsset asset = spot_assets.get(i);
                JSONObject coinJson = asset.toJson();
                spotAssetsArray.put(coinJson);
            }
            obj.put("spot_assets", spotAssetsArray);

            JSONArray contractAssetsArray = new JSONArray();
            for(int i = 0;contract_assets != null && i < contract_assets.size(); i++)
            {
                UserAsset asset = contract_assets.get(i);
                JSONObject coinJson = asset.toJson();
                contractAssetsArray.put(coinJson);
            }
            obj.put("contract_assets", contractAssetsArray);

        } catch (JSONException e) {

        }

        return obj;
    }

    @Override
    public String toString()
    {
        // The text includes password, because toJson writes it.
        JSONObject obj = toJson();
        if( obj == null )
        {
            return "";
        }
        return obj.toString();
    }


    /**
     * Restores the subset that toLocalJson saves; asset lists, kyc fields, names and addresses are
     * not touched. Invalid JSON makes the constructor throw before any assignment, so the object
     * stays unchanged. With valid JSON, absent keys become 0 or an empty string.
     */
    public void fromLocalJson(String local_user) {
        try {
            JSONObject localJson = new JSONObject(local_user);
            account_id = localJson.optLong("account_id");
            uid = localJson.optString("uid");
            email = localJson.optString("email");
            phone = localJson.optString("phone");
            area_code = localJson.optString("area_code");
            password = localJson.optString("password");

            account_type = localJson.optInt("account_type");
            status = localJson.optInt("status");
            latest_login_at = localJson.optString("latest_login_at");
            created_at = localJson.optString("created_at");
            updated_at = localJson.optString("updated_at");

            account_status = localJson.optInt("account_status");
            verf_data = localJson.optString("verf_data");
            token = localJson.optString("token");
            ssid = localJson.optString("ssid");
        }catch (JSONException e)
        {
        }

    }

    /**
     * Writes exactly the keys fromLocalJson reads, so the two round-trip. The one difference is
     * that a null String is omitted and comes back as an empty string.
     */
    public String toLocalJson() {
        JSONObject localJson = new JSONObject();
        try {
            localJson.put("account_id", account_id);
            localJson.put("uid", uid);
            localJson.put("email", email);
            localJson.put("phone", phone);
            localJson.put("area_code", area_code);
            localJson.put("password", password);

            localJson.put("account_type", account_type);
            localJson.put("status", status);
            localJson.put("latest_login_at", latest_login_at);
            localJson.put("created_at", created_at);
            localJson.put("updated_at", updated_at);

            localJson.put("account_status", account_status);
            localJson.put("verf_data", verf_data);
            localJson.put("token", token);
            localJson.put("ssid", ssid);
        }catch (JSONException e)
        {
        }
        return localJson.toString();
    }

    // assets function

    private double getBalanceOfAvailable(int flag)
    {
        // Sums AssetsHelper.sumEthBalance over the list that the flag selects; an unknown flag
        // returns 0.
        double balance = 0;
        switch (flag)
        {
            case WALLET_ASSETS_FLAG:
                balance = AssetsHelper.sumEthBalance(wallet_assets);
                break;
            case OTC_ASSETS_FLAG:
                balance = AssetsHelper.sumEthBalance(otc_assets);
                break;
            case SPOT_ASSETS_FLAG:
                balance = AssetsHelper.sumEthBalance(spot_assets);
                break;
            case USER_ASSETS_FLAG:
                balance = AssetsHelper.sumEthBalance(user_assets);
                break;
            case SWAP_ASSETS_FLAG:
                balance = AssetsHelper.sumEthBalance(contract_assets);
                break;
            default:
                break;

        }
        return balance;
    }

    /**
     * Works like getBalanceOfAvailable but sums AssetsHelper.sumEthValue. The cases are in a
     * different order but map the same flags to the same lists.
     */
    private double getBalanceBlockETH(int flag)
    {
        double balance = 0;
        switch (flag)
        {
            case USER_ASSETS_FLAG:
                balance = AssetsHelper.sumEthValue(user_assets);
                break;
            case WALLET_ASSETS_FLAG:
                balance = AssetsHelper.sumEthValue(wallet_assets);
                break;
            case OTC_ASSETS_FLAG:
                balance = AssetsHelper.sumEthValue(otc_assets);
                break;
            case SPOT_ASSETS_FLAG:
                balance = AssetsHelper.sumEthValue(spot_assets);
                break;
            case SWAP_ASSETS_FLAG:
                balance = AssetsHelper.sumEthValue(contract_assets);
                break;
            default:
                break;
        }
        return balance;
    }

    /**
     * Gives the same result as getBalanceOfAvailable(USER_ASSETS_FLAG).
     */
    private double getUserAssetBalance()
    {
        return AssetsHelper.sumEthBalance(user_assets);
    }

    /**
     * Converts the flag-selected sum into coin_code. ETH returns the sum unchanged, USD multiplies
     * it by secondaryRate, CNY by tertiaryRate, and BBX by secondaryRate divided by
     * quaternaryRate. Any other code returns 0. coin_code must be non-null because equals is
     * called on it.
     */
    public double getBalanceAvailable(String coin_code, int flag)
    {
        double balance = 0;

        double temp = getBalanceOfAvailable(flag);
        if (coin_code.equals("BBX")) {
            // Guards the division, so a quaternaryRate of 0 gives a BBX result of 0. Example: sum
            // 2, secondaryRate 3 and quaternaryRate 6 give 2 * 3 / 6 = 1.
            if (LogicGlobal.quaternaryRate == 0)
                return 0;
            balance = temp * LogicGlobal.secondaryRate / LogicGlobal.quaternaryRate;
        } else if (coin_code.equals("ETH")) {
            balance = temp;
        } else if (coin_code.equals("USD")) {
            balance = temp * LogicGlobal.secondaryRate;
        } else if (coin_code.equals("CNY")) {
            balance = temp * LogicGlobal.tertiaryRate;
        }
        return balance;
    }

    /**
     * Applies the same conversion as getBalanceAvailable to the getBalanceBlockETH sum. When
     * adding a coin code, keep both branch chains matching.
     */
    public double getBalanceBlock(String coin_code,int flag)
    {
        double balance = 0;
        double temp = getBalanceBlockETH(flag);
        if ( coin_code.equals("BBX"))
        {
            if(LogicGlobal.quaternaryRate == 0)
                return 0;
            balance = temp*LogicGlobal.secondaryRate / LogicGlobal.quaternaryRate;
        }
        else if (coin_code.equals("ETH"))
        {
            balance = temp;
        }
        else if (coin_code.equals("USD"))
        {
            balance = temp * LogicGlobal.secondaryRate;
        }
        else if (coin_code.equals("CNY"))
        {
            balance = temp * LogicGlobal.tertiaryRate;
        }
        return balance;
    }

    /**
     * The wallet total in coin_code is the available part plus the block part, each converted with
     * the same rates. An unknown code gives 0 + 0.
     */
    public double getWalletBalance(String coin_code)
    {
        return getBalanceAvailable(coin_code,WALLET_ASSETS_FLAG)+getBalanceBlock(coin_code,WALLET_ASSETS_FLAG);
    }

    /**
     * Looks up coin_code in wallet_assets through AssetsHelper. The Swap, Spot, OTC and User
     * lookups below do the same on their own lists, and Swap uses contract_assets.
     */
    public UserAsset getWalletAsset(String coin_code)
    {
        return AssetsHelper.findAssetByCoin(coin_code,wallet_assets);
    }

    public double getSwapBalance(String coin_code)
    {
        return getBalanceAvailable(coin_code,SWAP_ASSETS_FLAG)+getBalanceBlock(coin_code,SWAP_ASSETS_FLAG);
    }

    public UserAsset getSwapAsset(String coin_code)
    {
        return AssetsHelper.findAssetByCoin(coin_code,contract_assets);
    }

    public double getSpotBalance(String coin_code)
    {
        return getBalanceAvailable(coin_code,SPOT_ASSETS_FLAG)+getBalanceBlock(coin_code,SPOT_ASSETS_FLAG);
    }

    public UserAsset getSpotAsset(String coin_code)
    {
        return AssetsHelper.findAssetByCoin(coin_code,spot_assets);
    }

    public double getOTCBalance(String coin_code)
    {
        return getBalanceAvailable(coin_code,OTC_ASSETS_FLAG)+getBalanceBlock(coin_code,OTC_ASSETS_FLAG);
    }

    public UserAsset getOTCAsset(String coin_code)
    {
        return AssetsHelper.findAssetByCoin(coin_code,otc_assets);
    }

    public UserAsset getUserAsset(String coin_code)
    {
        return AssetsHelper.findAssetByCoin(coin_code,user_assets);
    }


    public long getAccount_id() {
        return account_id;
    }

    public void setAccount_id(long account_id) {
        this.account_id = account_id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDeposit_address() {
        return deposit_address;
    }

    public void setDeposit_address(String deposit_address) {
        this.deposit_address = deposit_address;
    }

    public String getWithdraw_address() {
        return withdraw_address;
    }

    public void setWithdraw_address(String withdraw_address) {
        this.withdraw_address = withdraw_address;
    }

    public int getAccount_type() {
        return account_type;
    }

    public void setAccount_type(int account_type) {
        this.account_type = account_type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getLatest_login_at() {
        return latest_login_at;
    }

    public void setLatest_login_at(String latest_login_at) {
        this.latest_login_at = latest_login_at;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getVerf_data() {
        return verf_data;
    }

    public void setVerf_data(String verf_data) {
        this.verf_data = verf_data;
    }

    public int getAccount_status() {
        return account_status;
    }

    public void setAccount_status(int account_status) {
        this.account_status = account_status;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getArea_code() {
        return area_code;
    }

    public void setArea_code(String area_code) {
        this.area_code = area_code;
    }

    public boolean isResetGesture() {
        return resetGesture;
    }

    public void setResetGesture(boolean resetGesture) {
        this.resetGesture = resetGesture;
    }

    public boolean isLogined() {
        return isLogined;
    }

    public void setLogined(boolean logined) {
        isLogined = logined;
    }

    public void setAsset_password_effective_time(long asset_password_effective_time) {
        this.asset_password_effective_time = asset_password_effective_time;
    }

    public long getAsset_password_effective_time() {
        return asset_password_effective_time;
    }

    /**
     * Turns the effective time into display text. -1, -2 and 0 map to fixed strings; other values
     * are seconds, shown as whole hours and minutes with the rest dropped.
     */
    public String getAsset_password_effective_time_string()
    {
        if (asset_password_effective_time == -1)
        {
            return LogicGlobal.appContext.getString(R.string.str_effect_forever);
        }
        else if (asset_password_effective_time == -2)
        {
            return LogicGlobal.appContext.getString(R.string.str_no_fund_pwd);
        }
        else if (asset_password_effective_time == 0)
        {
            return LogicGlobal.appContext.getString(R.string.str_effect_single);
        }
        else
        {
            long hours;
            long minutes;

            // Example: 5400 gives hours 1 and minutes 30, so the result is "1 <hours>
            // 30<minutes>", with no space before the minutes label in this branch. 7200 gives "2
            // <hours>" because zero minutes are dropped.
            hours = asset_password_effective_time / 3600;
            if( hours > 0 )
            {
                minutes = (asset_password_effective_time % 3600)/60;
                if( minutes > 0 )
                {
                    return hours+" "+LogicGlobal.appContext.getString(R.string.str_hours) +" " + minutes+LogicGlobal.appContext.getString(R.string.str_minutes);
                }

                return hours+" "+LogicGlobal.appContext.getString(R.string.str_hours);
            }

            // Under an hour, 90 gives "1 <minutes>". Fewer than 60 seconds, or a negative value
            // other than -1 and -2, falls through to the empty string.
            minutes = asset_password_effective_time / 60;
            if (minutes > 0)
            {
                return minutes+" "+LogicGlobal.appContext.getString(R.string.str_minutes);
            }

        }
        return "";
    }

    public String getGa_key() {
        return ga_key;
    }

    public void setGa_key(String ga_key) {
        this.ga_key = ga_key;
    }

    public int getKyc_type() {
        return kyc_type;
    }

    public void setKyc_type(int kyc_type) {
        this.kyc_type = kyc_type;
    }

    public int getKyc_status() {
        return kyc_status;
    }

    public void setKyc_status(int kyc_status) {
        this.kyc_status = kyc_status;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getAccount_name() {
        return account_name;
    }

    public void setAccount_name(String account_name) {
        this.account_name = account_name;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }


    public List<UserAsset> getUser_assets() {
        return user_assets;
    }

    public void setUser_assets(List<UserAsset> user_assets) {
        this.user_assets = user_assets;
    }

    public List<UserAsset> getWallet_assets() {
        return wallet_assets;
    }

    public void setWallet_assets(List<UserAsset> wallet_assets) {
        this.wallet_assets = wallet_assets;
    }

    public List<UserAsset> getOtc_assets() {
        return otc_assets;
    }

    public void setOtc_assets(List<UserAsset> otc_assets) {
        this.otc_assets = otc_assets;
    }

    public List<UserAsset> getSpot_assets() {
        return spot_assets;
    }

    public void setSpot_assets(List<UserAsset> spot_assets) {
        this.spot_assets = spot_assets;
    }

    public List<UserAsset> getContract_assets() {
        return contract_assets;
    }

    public void setContract_assets(List<UserAsset> contract_assets) {
        this.contract_assets = contract_assets;
    }

    /**
     * Replaces in place every entry whose coin code matches userAsset's, keeping its position;
     * nothing is added when no entry matches. user_assets must already exist, as it does after
     * fromJson, and userAsset must be non-null.
     */
    public void setUserAsset(UserAsset userAsset) {
        for (int i = 0; i < user_assets.size(); i++) {
            UserAsset pair = user_assets.get(i);
            if (pair != null &&TextUtils.equals(pair.getCoin_code(),userAsset.getCoin_code())) {
                user_assets.set(i, userAsset);
            }
        }
    }
}
