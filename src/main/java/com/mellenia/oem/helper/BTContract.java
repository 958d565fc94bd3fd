/*
 * Keeps the client-side cache for contract trading and fills it from the server: the user's
 * contract accounts, held positions grouped by settle coin and by contract, and the buy and sell
 * order lists of each contract. Each fetch method builds a query URL, sends it through HttpUtils,
 * reads the JSON envelope (errno, message, data) into model objects, updates this cache or the
 * LogicGlobal and SwapLogicGlobal statics, and then reports through the IResponse callback. The
 * instance is shared through getInstance, and init must run first so that network failures can be
 * reported with a localised message. Parse failures are reported with errno "ERROR" and network
 * failures with "NONETWORK".
 */
package com.mellenia.oem.helper;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mellenia.oem.R;
import com.mellenia.oem.uilogic.LogicGlobal;
import com.mellenia.oem.uilogic.LogicUserState;
import com.mellenia.oem.utils.HttpUtils;
import com.seldenix.common.model.Contract;
import com.seldenix.common.model.ContractAccount;
import com.seldenix.common.model.ContractBasic;
import com.seldenix.common.model.ContractOrder;
import com.seldenix.common.model.ContractOrderSize;
import com.seldenix.common.model.ContractPosition;
import com.seldenix.common.model.ContractTicker;
import com.seldenix.common.model.ContractTransfer;
import com.seldenix.common.model.IResponse;
import com.seldenix.common.uilogic.SwapLogicGlobal;
import com.seldenix.common.utils.MathHelper;
import com.seldenix.common.utils.NumberUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lazily created shared instance; all screens that call getInstance read and write the same
 * accounts, positions and order maps.
 */
public class BTContract {

    private static final String TAG = "BTContract";

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static BTContract instance;
    private Context context;
    /**
     * Set by addAccounts and reset by clearAccounts, so callers can tell an empty list that was
     * loaded from one that has not been loaded yet.
     */
    boolean accountsLoaded = false;
    /**
     * Looked up by coin code; getAccount and updateAccount act on the first entry with a matching
     * code.
     */
    private List<ContractAccount> accounts = new ArrayList<ContractAccount>();
    /**
     * Keyed by coin name; filled by the all-contracts branch of fetchUserPositions or by
     * fetchUserPositionsByCoin, and only with positions fetched with status 1. A key may map to
     * null when the last fetch for that coin found none.
     */
    private Map<String, List<ContractPosition>> positionsByCoin = new HashMap<>();
    /**
     * Keyed by the contract_id passed to fetchUserPositions, where 0 holds the result for all
     * contracts; the value is null when that fetch returned no positions.
     */
    private Map<Integer, List<ContractPosition>> positionsByContract = new HashMap<>();

    /**
     * Order lists per contract id, set from outside through setBuyOrders and setSellOrders;
     * getOrderSize reads both maps.
     */
    private Map<Integer, List<ContractOrder>> buyOrders = new HashMap<>();
    private Map<Integer, List<ContractOrder>> sellOrders = new HashMap<>();

    /**
     * Returns the one instance, creating it on the first call.
     */
    public static BTContract getInstance() {
        if (instance == null) {
            instance = new BTContract();
        }
        return instance;
    }

    /**
     * Empties the list in place rather than replacing it, so a list reference obtained earlier
     * from getAccounts also becomes empty.
     */
    public void clearAccounts() {
        if (accounts != null) {
            accounts.clear();
        }
        accountsLoaded = false;
    }

    public boolean isAccountsLoaded() {
        return accountsLoaded;
    }

    public List<ContractAccount> getAccounts() {
        return accounts;
    }

    /**
     * Returns the first account whose coin code equals coin_code, or null when none matches;
     * TextUtils.equals treats two nulls as equal, so a null code matches an account whose code is
     * null.
     */
    public ContractAccount getAccount(String coin_code) {
        ContractAccount account;
        for (int i = 0; i < accounts.size(); i++) {
            account = accounts.get(i);
            if (account != null) {
                if (TextUtils.equals(account.getCoin_code(), coin_code)) {
                    return account;
                }
            }
        }
        return null;
    }

    /**
     * A contract_id of 0 or less requests every ticker; a positive id requests one, for example 7
     * gives "/ifcontract/tickers?contractID=7".
     */
    public void fetchTickers(final int contract_id, final IResponse<List<ContractTicker>> callback) {
        String url = "/ifcontract/tickers";
        if (contract_id > 0) {
            url += "?contractID=" + contract_id;
        }
        HttpUtils.get(url, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(Headers headers, String result) {
                ContractTicker ticker;
                JSONObject subJson, dataJson;
                JSONArray subArray;
                try {
                    JSONObject json = new JSONObject(result);
                    String errno = json.optString("errno");
                    String message = json.optString("message");
                    dataJson = json.optJSONObject("data");
                    // A response without a data object or without a tickers array is still passed
                    // on with the server's errno and message, but with a null list and no change
                    // to the globals.
                    if (dataJson == null) {
                        if (callback != null) {
                            callback.onResponse(errno, message, null);
                        }
                        return;
                    }
                    subArray = dataJson.optJSONArray("tickers");
                    if (subArray == null) {
                        if (callback != null) {
                            callback.onResponse(errno, message, null);
                        }
                        return;
                    }
                    List<ContractTicker> list = new ArrayList<>();
                    for (int i = 0; i < subArray.length(); i++) {
                        subJson = subArray.getJSONObject(i);
                        if (subJson != null) {
                            ticker = new ContractTicker();
                            ticker.fromJson(subJson);
                            list.add(ticker);
                        }
                    }
                    // Only a fetch with contract_id 0 replaces the global ticker lists; any other
                    // id merges just the first returned ticker into LogicGlobal and leaves
                    // SwapLogicGlobal as it was.
                    if (contract_id == 0) {
                        LogicGlobal.contractTickers = list;
                        // The contract screens (positions, order forms) read tickers from SwapLogicGlobal.
                        SwapLogicGlobal.contractTickers = list;
                    } else {
                        if (list.size() > 0) {
                            LogicGlobal.updateContractTicker(contract_id, list.get(0));
                        }
                    }
                    // The callback runs after the globals are updated, so it can read the new
                    // tickers from them.
                    if (callback != null) {
                        callback.onResponse(errno, message, list);
                    }
                } catch (JSONException jsonEx) {
                    // getJSONObject throws when an element is not an object, which ends the whole
                    // parse here rather than skipping that element.
                    Log.e(TAG, "tickers : " + jsonEx.toString());
                    if (callback != null) {
                        callback.onResponse("ERROR", jsonEx.toString(), null);
                    }
                }
            }

            @Override
            public void onError(String err) {
                Log.e(TAG, "tickers : " + err);
                // Without init having set the context there is no string to report, so the
                // callback is not called at all on a network failure.
                if (callback != null && context != null) {
                    callback.onResponse("NONETWORK", context.getString(R.string.str_no_network), null);
                }
            }
        });
    }

    /**
     * Appends without checking coin codes already present, so a second call without clearAccounts
     * can add duplicates, and getAccount then returns the earlier entry.
     */
    public void addAccounts(List<ContractAccount> newAccounts) {
        if (accounts != null) {
            accounts.addAll(newAccounts);
        }
        accountsLoaded = true;
    }

    /**
     * Finds the position for one contract and side by mapping the contract to its settle coin
     * through the LogicGlobal catalogue and scanning that coin's cached list; it returns null when
     * the contract is unknown, the coin has no cached positions, or no entry matches both
     * contract_id and positionType.
     */
    public ContractPosition getPosition(int contract_id, int positionType) {
        ContractPosition result;
        Contract contract = LogicGlobal.getContractById(contract_id);
        if (contract == null) {
            return null;
        }
        String coinName = contract.getSettleCoin();
        List<ContractPosition> list = positionsByCoin.get(coinName);
        if (list == null || list.size() <= 0) {
            return null;
        }
        for (int i = 0; i < list.size(); i++) {
            result = list.get(i);
            if (result != null) {
                if (result.getContract_id() == contract_id && result.getPositionType() == positionType) {
                    return result;
                }
            }
        }
        return null;
    }

    /**
     * Replaces the first account with the same coin code as newAccount; if there is none the list
     * stays unchanged, so this cannot add a new coin. newAccount must not be null.
     */
    public void updateAccount(ContractAccount newAccount) {
        ContractAccount curr;
        for (int i = 0; i < this.accounts.size(); i++) {
            curr = this.accounts.get(i);
            if (curr != null) {
                if (TextUtils.equals(curr.getCoin_code(), newAccount.getCoin_code())) {
                    this.accounts.set(i, newAccount);
                    return;
                }
            }
        }
    }

    /**
     * Returns the cached list itself, or null when the coin was never fetched or its last fetch
     * found no positions.
     */
    public List<ContractPosition> getPositions(String coin) {
        return positionsByCoin.get(coin);
    }

    /**
     * Null until setBuyOrders has stored a list for this contract.
     */
    public List<ContractOrder> getBuyOrders(int contract_id) {
        return buyOrders.get(contract_id);
    }

    public List<ContractOrder> getSellOrders(int contract_id) {
        return sellOrders.get(contract_id);
    }

    /**
     * Replaces any earlier list for the contract; a null list makes getBuyOrders return null
     * again.
     */
    public void setBuyOrders(int contract_id, List<ContractOrder> list) {
        buyOrders.put(contract_id, list);
    }

    public void setSellOrders(int contract_id, List<ContractOrder> list) {
        sellOrders.put(contract_id, list);
    }

    /**
     * Sums the unfilled part of every order whose way equals orderWay across both the buy and the
     * sell lists of the contract. For example, vol 10 with doneVol 4 at price 2.5 adds 6 to the
     * volume total and 15 to the value total.
     */
    public ContractOrderSize getOrderSize(int contract_id, int orderWay) {
        ContractOrderSize orderSize = new ContractOrderSize();
        double sumBuySize = 0;
        double sumSellSize = 0;

        // Sum the open volume and value of the orders on the given side
        List<ContractOrder> list = buyOrders.get(contract_id);
        ContractOrder order;
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                order = list.get(i);
                if (order != null) {
                    if (order.getWay() == orderWay) {
                        // Open volume is the ordered volume minus the filled volume, and its value
                        // is that volume times the order's price.
                        double openVol = MathHelper.subtract(order.getVol(), order.getDoneVol());
                        sumSellSize += openVol;
                        sumBuySize += MathHelper.multiply(openVol, MathHelper.toDouble(order.getPrice()));
                    }
                }
            }
        }
        list = sellOrders.get(contract_id);
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                order = list.get(i);
                if (order != null) {
                    if (order.getWay() == orderWay) {
                        double openVol = MathHelper.subtract(order.getVol(), order.getDoneVol());
                        sumSellSize += openVol;
                        sumBuySize += MathHelper.multiply(openVol, MathHelper.toDouble(order.getPrice()));
                    }
                }
            }
        }

        // Without the contract in the catalogue no precision is known, so both sizes are left
        // unset on the returned object.
        Contract contract = LogicGlobal.getContractById(contract_id);
        if (contract != null) {
            DecimalFormat sellFormat = NumberUtil.getDecimalFormat(contract.getValueDecimals());
            DecimalFormat buyFormat = NumberUtil.getDecimalFormat(contract.getVolPrecision());
            // The volume total goes into sellSize, formatted with the contract's volume precision,
            // and the value total goes into buySize, formatted with its value decimals; with a
            // volume precision of 0 the example's 6 is shown as "6".
            orderSize.setSellSize(buyFormat.format(sumSellSize));
            orderSize.setBuySize(sellFormat.format(sumBuySize));
        }
        return orderSize;
    }

    /**
     * The exchange parameter is always sent; a positive contract_id adds a second parameter, for
     * example 3 gives "/ifcontract/contracts?exchange=mellenia&contractID=3".
     */
    public void fetchContracts(final int contract_id, final IResponse<List<ContractBasic>> callback) {
        String url = "/ifcontract/contracts";
        url += "?exchange=" + "mellenia";
        if (contract_id > 0) {
            url += "&contractID=" + contract_id;
        }
        HttpUtils.get(url, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(Headers headers, String result) {
                ContractBasic contract;
                JSONObject subJson;
                JSONArray subArray;
                JSONObject dataJson;
                try {
                    JSONObject json = new JSONObject(result);
                    String errno = json.optString("errno");
                    String message = json.optString("message");
                    dataJson = json.optJSONObject("data");
                    if (dataJson == null) {
                        if (callback != null) {
                            callback.onResponse(errno, message, null);
                        }
                        return;
                    }
                    subArray = dataJson.optJSONArray("contracts");
                    if (subArray == null) {
                        if (callback != null) {
                            callback.onResponse(errno, message, null);
                        }
                        return;
                    }
                    List<ContractBasic> contracts = new ArrayList<>();
                    for (int i = 0; i < subArray.length(); i++) {
                        subJson = subArray.getJSONObject(i);
                        if (subJson != null) {
                            contract = new ContractBasic();
                            contract.fromJson(subJson);
                            contracts.add(contract);
                        }
                    }
                    // Only a fetch of all contracts replaces the whole global list. A single
                    // contract_id fetch is passed to the callback only.
                    if (contract_id <= 0) {
                        LogicGlobal.contractBasics = contracts;
                        // The contract models (ContractTicker) and screens of com.seldenix.common look
                        // contracts up in SwapLogicGlobal, so the catalogue is shared with it.
                        SwapLogicGlobal.contractList = contracts;
                    }
                    // The observer notice with updateCodeThree follows the callback on every
                    // parsed response that has a contracts array, including single-contract
                    // fetches that changed no global list; early returns and parse errors send no
                    // notice.
                    if (callback != null) {
                        callback.onResponse(errno, message, contracts);
                    }
                    // 加载后，通知观察者
                    LogicGlobal.getInstance().notifyUpdate(LogicGlobal.updateCodeThree);
                } catch (JSONException jsonEx) {
                    Log.e(TAG, "contracts : " + jsonEx.toString());
                    if (callback != null) {
                        callback.onResponse("ERROR", jsonEx.toString(), null);
                    }
                }
            }

            @Override
            public void onError(String err) {
                Log.e(TAG, "contracts : " + err);
                if (callback != null && context != null) {
                    callback.onResponse("NONETWORK", context.getString(R.string.str_no_network), null);
                }
            }
        });
    }

    /**
     * 初始化，也就是保存上下文
     *
     * @param context
     */
    public void init(Context context) {
        // Keeps the application context rather than the caller's, so holding it in the shared
        // instance does not keep a screen alive; it is read only to build the no-network message.
        this.context = context.getApplicationContext();
    }

    /**
     * Builds the query from whichever filters are positive. For example, contract_id 0, status 1,
     * offset 0 and size 20 give "/ifcontract/userPositions?status=1&offset=0&size=20", while
     * contract_id 5 with status 0 and size 0 gives "?contractID=5". Paging is only sent when size
     * is positive.
     */
    public void fetchUserPositions(final int contract_id, int status, final int offset, final int size, final IResponse<List<ContractPosition>> callback) {
        String url = "/ifcontract/userPositions";
        if (contract_id > 0) {
            url += "?contractID=" + contract_id;
            if (status > 0) {
                url += "&status=" + status;
            }
            if (size > 0) {
                url += "&offset=" + offset;
                url += "&size=" + size;
            }
        } else {
            if (status > 0) {
                url += "?status=" + status;
            }
            if (size > 0) {
                // The first parameter after the path needs "?", so offset takes "&" only when
                // status was already added.
                url += (status > 0 ? "&" : "?") + "offset=" + offset;
                url += "&size=" + size;
            }
        }
        HttpUtils.get(url, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(Headers headers, String result) {
                ContractPosition position;
                JSONObject subJson;
                JSONArray subArray;
                JSONObject dataJson;
                try {
                    JSONObject json = new JSONObject(result);
                    String errno = json.optString("errno");
                    String message = json.optString("message");
                    dataJson = json.optJSONObject("data");
                    if (dataJson == null) {
                        // Unlike the tickers and contracts fetches, the success path calls the
                        // callback without a null check, so callers are expected to pass one.
                        callback.onResponse(errno, message, null);
                        return;
                    }
                    subArray = dataJson.optJSONArray("positions");
                    if (subArray == null) {
                        callback.onResponse(errno, message, null);
                        return;
                    }
                    List<ContractPosition> list = new ArrayList<>();
                    for (int i = 0; i < subArray.length(); i++) {
                        subJson = subArray.getJSONObject(i);
                        if (subJson != null) {
                            position = new ContractPosition();
                            position.fromJson(subJson);
                            list.add(position);
                        }
                    }
                    if (list.size() > 0) {
                        // 仓位仅仅只判断持有中的！
                        if (status == 1) {
                            // Only held positions (status 1) are cached; a fetch for another
                            // status reaches the callback without touching either map.
                            positionsByContract.put(contract_id, list);
                            // 如果用户选择了所有币种，那么，还要。。。
                            if (contract_id == 0) {
                                // An all-contracts fetch rebuilds positionsByCoin from scratch,
                                // grouped by the settle coin of each position's contract. Coins
                                // absent from this result disappear from the map.
                                positionsByCoin.clear();
                                for (int i = 0; i < list.size(); i++) {
                                    position = list.get(i);
                                    if (position != null) {
                                        Contract posContract = LogicGlobal.getContractById(position.getContract_id());
                                        // Falls back to the position's contract name as the
                                        // grouping key when its contract is not in the catalogue,
                                        // so such positions are kept under that name instead of a
                                        // settle coin.
                                        String coinName = posContract != null ? posContract.getSettleCoin() : position.getContractName();
                                        List<ContractPosition> sub = positionsByCoin.get(coinName);
                                        if (sub == null) {
                                            sub = new ArrayList<>();
                                            positionsByCoin.put(coinName, sub);
                                        }
                                        sub.add(position);
                                    }
                                }
                            }
                        }
                    } else {
                        // An empty result clears the contract's entry whatever status was asked
                        // for, but leaves positionsByCoin as it was.
                        positionsByContract.put(contract_id, null);
                    }
                    // The callback gets the parsed list even when status is not 1 and nothing was
                    // cached.
                    callback.onResponse(errno, message, list);
                    // 反应到大结单
                    LogicUserState.getInstance().notifyContractAccountChanged(LogicUserState.contractAccountCode, (ContractAccount) null);
                } catch (JSONException jsonEx) {
                    Log.e(TAG, "userPositions : " + jsonEx.toString());
                    callback.onResponse("ERROR", jsonEx.toString(), null);
                }
            }

            @Override
            public void onError(String err) {
                Log.e(TAG, "userPositions : " + err);
                if (callback != null && context != null) {
                    callback.onResponse("NONETWORK", context.getString(R.string.str_no_network), null);
                }
            }
        });
    }

    /**
     * Works like fetchUserPositions but filters by coin code and caches straight under coinCode;
     * an empty coinCode sends no coin filter, and the result is then stored under that empty or
     * null key.
     */
    public void fetchUserPositionsByCoin(final String coinCode, int status, final int offset, final int size, final IResponse<List<ContractPosition>> callback) {
        String url = "/ifcontract/userPositions";
        if (!TextUtils.isEmpty(coinCode)) {
            url += "?coinCode=" + coinCode;
            if (status > 0) {
                url += "&status=" + status;
            }
            if (size > 0) {
                url += "&offset=" + offset;
                url += "&size=" + size;
            }
        } else {
            if (status > 0) {
                url += "?status=" + status;
            }
            if (size > 0) {
                url += (status > 0 ? "&" : "?") + "offset=" + offset;
                url += "&size=" + size;
            }
        }
        HttpUtils.get(url, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(Headers headers, String result) {
                ContractPosition position;
                JSONObject subJson;
                JSONArray subArray;
                JSONObject dataJson;
                try {
                    JSONObject json = new JSONObject(result);
                    String errno = json.optString("errno");
                    String message = json.optString("message");
                    dataJson = json.optJSONObject("data");
                    if (dataJson == null) {
                        callback.onResponse(errno, message, null);
                        return;
                    }
                    subArray = dataJson.optJSONArray("positions");
                    if (subArray == null) {
                        // Unlike a missing data object, a missing positions array clears the
                        // cached entry for the coin.
                        positionsByCoin.put(coinCode, null);
                        callback.onResponse(errno, message, null);
                        return;
                    }
                    List<ContractPosition> list = new ArrayList<>();
                    for (int i = 0; i < subArray.length(); i++) {
                        subJson = subArray.getJSONObject(i);
                        if (subJson != null) {
                            position = new ContractPosition();
                            position.fromJson(subJson);
                            list.add(position);
                        }
                    }
                    if (list.size() > 0) {
                        // 仓位仅仅只判断持有中的！
                        if (status == 1) {
                            // Replaces the coin's list whole, so positions absent from this
                            // response no longer appear in getPositions or getPosition for that
                            // coin.
                            positionsByCoin.put(coinCode, list);
                        }
                    } else {
                        // An empty array clears the coin's cache whatever status was asked for.
                        positionsByCoin.put(coinCode, null);
                    }
                    callback.onResponse(errno, message, list);
                    // 反应到大结单
                    LogicUserState.getInstance().notifyContractAccountChanged(LogicUserState.contractAccountCode, (ContractAccount) null);
                } catch (JSONException jsonEx) {
                    Log.e(TAG, "userPositions : " + jsonEx.toString());
                    callback.onResponse("ERROR", jsonEx.toString(), null);
                }
            }

            @Override
            public void onError(String err) {
                Log.e(TAG, "userPositions : " + err);
                if (callback != null && context != null) {
                    callback.onResponse("NONETWORK", context.getString(R.string.str_no_network), null);
                }
            }
        });
    }


    /**
     * Asks the server about transfers for one account type, for example acctype 2 gives
     * "/ifaccount/transferFunds?type=2".
     */
    public void checkTransferFunds(int acctype, final IResponse<JSONObject> callback) {
        HttpUtils.get(
                String.format("%s?type=%s", "/ifaccount/transferFunds", acctype),
                new HttpUtils.HttpCallback() {
                    @Override
                    public void onSuccess(Headers headers, String result) {
                        try {
                            JSONObject responseJson = new JSONObject(result);
                            String errno = responseJson.optString("errno");
                            String message = responseJson.optString("message");
                            // The data object is handed over only when errno is "OK"; any other
                            // errno reaches the callback with null data.
                            if ("OK".equals(errno)) {
                                callback.onResponse(errno, message, responseJson.optJSONObject("data"));
                            } else {
                                callback.onResponse(errno, message, null);
                            }
                        } catch (Exception exception) {
                            // Any exception, not only a JSON one, is reported as "ERROR" with the
                            // exception text as the message.
                            Log.e(TAG, "canTransferFunds : " + exception.toString());
                            callback.onResponse("ERROR", exception.toString(), null);
                        }
                    }

                    @Override
                    public void onError(String err) {
                        Log.e(TAG, "canTransferFunds : " + err);
                        if (callback != null && context != null) {
                            callback.onResponse("NONETWORK", context.getString(R.string.str_no_network), null);
                        }
                    }
                }
        );
    }

    /**
     * Posts the transfer's string form as the JSON body, so ContractTransfer.toString must yield
     * the request JSON.
     */
    public void transferFunds(ContractTransfer transfer, final IResponse<Void> callback) {
        HttpUtils.postJson(
                "/ifaccount/transferFunds",
                transfer.toString(),
                new HttpUtils.HttpCallback() {
                    @Override
                    public void onSuccess(Headers headers, String result) {
                        try {
                            JSONObject responseJson = new JSONObject(result);
                            String errno = responseJson.optString("errno");
                            String message = responseJson.optString("message");
                            // Only errno and message are passed on; the callback gets no data, and
                            // the caller decides success from errno.
                            callback.onResponse(errno, message, null);
                        } catch (JSONException exception) {
                            Log.e(TAG, "transferFunds : " + exception.toString());
                            callback.onResponse("ERROR", exception.toString(), null);
                        }
                    }

                    @Override
                    public void onError(String err) {
                        Log.e(TAG, "transferFunds : " + err);
                        if (callback != null && context != null) {
                            callback.onResponse("NONETWORK", context.getString(R.string.str_no_network), null);
                        }
                    }
                }
        );
    }
}
