/*
 * Wraps the app's market and global REST endpoints: each public method builds a request path (or,
 * for posts, a JSON body), sends it through HttpUtils or the signing RequestHelper, and reads the
 * reply envelope of errno, message and data. It turns data into model objects and passes errno,
 * message and the result to an IResponse callback. Transport failures go through onError and
 * become "NONETWORK" with a localized string, and parse failures are caught as JSONException.
 * Several queries also write into the static state of LogicGlobal and SwapLogicGlobal and fire
 * notifyUpdate codes, and the order calls notify LogicOrder listeners once their callback has run.
 * setContext must run before any request, because the HttpUtils methods hand the context to
 * HttpUtils.getInstance and every failure branch reads the no-network string from it.
 */
package com.mellenia.oem.helper;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mellenia.oem.R;
import com.mellenia.oem.data.AreaData;
import com.mellenia.oem.data.AreaKYC;
import com.mellenia.oem.data.CDStockTrade;
import com.mellenia.oem.data.CoinBrief;
import com.mellenia.oem.data.GlobalData;
import com.mellenia.oem.data.SpotData;
import com.mellenia.oem.uilogic.LogicGlobal;
import com.mellenia.oem.utils.HttpUtils;
import com.google.gson.Gson;
import com.seldenix.common.helper.RequestHelper;
import com.seldenix.common.model.Depth;
import com.seldenix.common.model.IResponse;
import com.seldenix.common.model.LogInfo;
import com.seldenix.common.model.Order;
import com.seldenix.common.model.Orders;
import com.seldenix.common.model.SDStockTrade;
import com.seldenix.common.model.SpotTicker;
import com.seldenix.common.model.StockBasic;
import com.seldenix.common.uilogic.SwapLogicGlobal;
import com.seldenix.common.uilogic.LogicOrder;
import com.seldenix.common.utils.MathHelper;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Headers;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BTMarket {

    /**
     * Prefix for every Log.e call; each message also names the operation, so the origin of a
     * logged failure stays traceable.
     */
    private static final String TAG = "BTMarket";

    /**
     * Lazily created shared instance returned by getInstance; the public constructor can still
     * create separate instances, and each of those has its own context and RequestHelper.
     */
    private static BTMarket instance = null;

    /**
     * Application context set by setContext; it is null until then, so the HttpUtils calls and the
     * no-network messages depend on setContext having run first.
     */
    private Context context;
    /**
     * Used only by the signed cancel calls (cancelOrders, cancelOrderWithSign, cancelOrder); every
     * other method goes through the static HttpUtils helpers instead.
     */
    private RequestHelper requestHelper;
    /**
     * Starts true and is cleared by the first ticker list that querySpotTickers parses, so
     * updateCodeTwo fires on that first load only; it is public and static, so other code can set
     * it back to true to make the next load notify again.
     */
    public static boolean firstTickerLoad = true;

    /**
     * Creates the RequestHelper here, so signed requests work without setContext; the
     * HttpUtils-based methods still need a context.
     */
    public BTMarket(){
        requestHelper = new RequestHelper();
    }

    /**
     * Creates the instance on the first call and returns the same object afterwards; the null
     * check has no synchronization, so the first call is expected to come from a single thread.
     */
    public static BTMarket getInstance(){
        if (instance == null){
            instance = new BTMarket();
        }

        return instance;
    }

    /**
     * Keeps only the application context and not the caller's, so an Activity passed in is not
     * held by this long-lived object.
     */
    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * 获取国际区号
     * @param callback 响应回调
     */
    public void getPhoneCodes(final IResponse<List<AreaData>> callback){
        // The HttpUtils calls in this class repeat this getInstance(context) call immediately
        // before the static request, so HttpUtils always has the current context when it sends.
        HttpUtils.getInstance(context);
        HttpUtils.get("/ifglobal/phoneCode", new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(Headers headers, String result) {
                try {
                    Log.e(TAG, "getPhoneCode : " + result);
                    JSONObject object = new JSONObject(result);
                    // optString returns an empty string for a missing key, so errno and message
                    // are never null when they reach the callback.
                    String errno = object.optString("errno");
                    String message = object.optString("message");
                    JSONObject data = object.optJSONObject("data");
                    // A reply without a data object is still passed on with its errno and message,
                    // so the caller can show a server error even though the list is null.
                    if (data == null){
                        callback.onResponse(errno, message, null);
                        return;
                    }

                    // The phone codes are nested one level deeper, under data.codes, while most
                    // endpoints here put their payload directly under data.
                    JSONArray codes = data.optJSONArray("codes");
                    if (codes == null)
                        return;

                    List<AreaData> areas = new ArrayList<>();
                    // getJSONObject throws JSONException for an element that is not an object, so
                    // one malformed entry sends the whole call to the ERROR branch instead of
                    // being skipped.
                    for (int i=0;i<codes.length();i++){
                        JSONObject code = codes.getJSONObject(i);
                        if (code != null){
                            AreaData area = new AreaData();
                            area.fromJson(code);
                            areas.add(area);
                        }
                    }

                    callback.onResponse(errno, message, areas);
                }catch (JSONException e){
                    Log.e(TAG, "getPhoneCode : " + e.toString());
                    // Parse failures report "ERROR" with the exception text as the message, which
                    // keeps them distinct from "NONETWORK" when the caller checks errno.
                    callback.onResponse("ERROR", e.toString(), null);
                }
            }

            @Override
            public void onError(String exception) {
                Log.e(TAG, "getPhoneCode : " + exception);

                // Transport failures replace the raw exception text with the localized no-network
                // string, so the user never sees the raw exception, which is only logged.
                callback.onResponse("NONETWORK", context.getString(R.string.str_no_network), null);
            }
        });
    }

    /**
     * Loads the list of KYC areas from /ifglobal/areas; unlike getPhoneCodes, the array sits
     * directly under data, and the result is handed to the caller without being cached anywhere.
     */
    public void getAreas(IResponse<List<AreaKYC>> response){
        HttpUtils.getInstance(context);
        HttpUtils.get("/ifglobal/areas", new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(Headers headers, String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    String errno = object.optString("errno");
                    String message = object.optString("message");
                    // The reply is read as a top-level array; if data is an object instead,
                    // optJSONArray returns null and the method returns here.
                    JSONArray datas = object.optJSONArray("data");
                    if (datas == null)
                        return;

                    List<AreaKYC> areas = new ArrayList<>();
                    for (int i=0;i<datas.length();i++){
                        JSONObject data = datas.getJSONObject(i);
                        if (data != null){
                            AreaKYC area = new AreaKYC();
                            area.fromJson(data);
                            areas.add(area);
                        }
                    }

                    response.onResponse(errno, message, areas);
                }catch (JSONException e){
                    response.onResponse("ERROR", e.toString(), null);
                }
            }

            @Override
            public void onError(String exception) {
                Log.e(TAG, "getAreas : " + exception);
                response.onResponse("NONETWORK", context.getString(R.string.str_no_network), null);
            }
        });
    }

    /**
     * Fetches global settings, stores them in LogicGlobal, derives the shared exchange rates from
     * them and then notifies listeners; every callback use is null-checked, so it can be called
     * with a null callback just to refresh the shared state.
     */
    public void queryGlobal(final IResponse<GlobalData> callback){
        HttpUtils.getInstance(context);
        HttpUtils.get("/ifglobal/global", new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(Headers headers, String result) {
                try {
                    JSONObject object = new JSONObject(result);

                    String errno = object.optString("errno");
                    String message = object.optString("message");
                    JSONObject data = object.optJSONObject("data");
                    if (data == null) {
                        if (callback != null)
                            callback.onResponse(errno, message, null);
                        return;
                    }

                    // Builds a fresh GlobalData and swaps it into LogicGlobal whole, so readers
                    // see either the old object or the new one and never a half-filled one.
                    GlobalData globalData = new GlobalData();
                    globalData.fromJson(data);

                    // Later calls depend on this object: queryUserConfigs and refreshUserConfigs
                    // patch fields into LogicGlobal.globalData, and both use the one stored here.
                    LogicGlobal.globalData = globalData;
                    // Both inputs are rounded to 6 decimals before use, so everything derived from
                    // them carries the same precision.
                    LogicGlobal.primaryRate = MathHelper.round(globalData.getUsd_rate("CNY"), 6);
                    LogicGlobal.secondaryRate = MathHelper.round(globalData.getCoin_price_usd("ETH"), 6);
                    // tertiaryRate is the product of the two rounded rates; with a CNY rate of 7.1
                    // and an ETH price of 2000 it becomes 7.1 * 2000 = 14200.
                    LogicGlobal.tertiaryRate = LogicGlobal.primaryRate * LogicGlobal.secondaryRate;

                    if (callback != null)
                        callback.onResponse(errno, message, globalData);

                    // The notification comes after the rates are stored and after the callback, so
                    // listeners on updateCodeOne read the new values.
                    LogicGlobal.getInstance().notifyUpdate(LogicGlobal.updateCodeOne);
                }catch (JSONException e){
                    Log.e(TAG, "queryGlobal : " + e.toString());

                    if (callback != null)
                        callback.onResponse("ERROR", e.toString(), null);
                }
            }

            @Override
            public void onError(String exception) {
                Log.e(TAG, "queryGlobal : " + exception);

                if (callback != null)
                    callback.onResponse("NONETWORK", context.getString(R.string.str_no_network), null);
            }
        });
    }
    /**
     *
     * @param callback 响应回调
     */
    public void querySpotTickers(final IResponse<List<SpotTicker>> callback){
        HttpUtils.getInstance(context);
        HttpUtils.get("/ifmarket/spotTickers", new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(Headers headers, String result) {
                try {
                    JSONObject object = new JSONObject(result);

                    String errno = object.optString("errno");
                    String message = object.optString("message");

                    JSONArray tickers = object.optJSONArray("data");
                    if (tickers == null) {
                        if (callback != null)
                            callback.onResponse(errno, message, null);
                        return;
                    }

                    List<SpotTicker> tts = new ArrayList<>();
                    for (int i = 0; i < tickers.length(); i++) {
                        JSONObject t = tickers.getJSONObject(i);
                        if (t != null){
                            SpotTicker st = new SpotTicker();
                            st.fromJson(t);
                            tts.add(st);

                            // Only the ETH/BBX pair derives rates; if several entries carry that
                            // code, the last one processed wins.
                            if (st.getStockCode().equals("ETH/BBX")){
                                // quaternaryRate is secondaryRate divided by the rounded last
                                // price; with secondaryRate 2000 and a last price of 4 it is 2000
                                // / 4 = 500. It uses whatever queryGlobal last stored, so the
                                // value is only current once queryGlobal has completed.
                                LogicGlobal.quaternaryRate = LogicGlobal.secondaryRate/ MathHelper.round(st.getLast_price(), 6);
                                // quinaryRate scales that by primaryRate; continuing the example,
                                // 500 * 7.1 = 3550.
                                LogicGlobal.quinaryRate = LogicGlobal.quaternaryRate * LogicGlobal.primaryRate;
                            }
                        }
                    }

                    // The same list object is shared by both globals, so changes made through one
                    // are seen through the other.
                    LogicGlobal.spotTickers = tts;
                    SwapLogicGlobal.spotTickers = tts;
                    // The flag is checked and cleared before the callback, so the first-load
                    // notification fires even when callback is null.
                    if (firstTickerLoad) {
                        firstTickerLoad = false;
                        LogicGlobal.getInstance().notifyUpdate(LogicGlobal.updateCodeTwo);
                    }
                    if (callback != null)
                        callback.onResponse(errno, message, tts);
                }catch (JSONException e){
                    Log.e(TAG, "querySpotTickers : " + e.toString());

                    if (callback != null)
                        callback.onResponse("ERROR", e.toString(), null);
                }
            }

            @Override
            public void onError(String exception) {
                Log.e(TAG, "querySpotTickers : " + exception);

                if (callback != null)
                    callback.onResponse("NONETWORK", context.getString(R.string.str_no_network), null);
            }
        });
    }

    /**
     * 获取合约最新价格信息
     * @param callback 响应回调
     */
    public void querySpotTickerOne(String stockCode, final IResponse<SpotTicker> callback){
        String url ;
        // With an empty code the path ends in a bare "?", so the server receives no stockCode at
        // all.
        if (!TextUtils.isEmpty(stockCode)){
            url = "/ifmarket/spotTickerOne?stockCode=" + stockCode;
        }else {
            url = "/ifmarket/spotTickerOne?";
        }

        HttpUtils.getInstance(context);
        HttpUtils.get(url, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(Headers headers, String result) {
                try {
                    JSONObject object = new JSONObject(result);

                    String errno = object.optString("errno");
                    String message = object.optString("message");

                    JSONObject data = object.optJSONObject("data");
                    if (data == null) {
                        callback.onResponse(errno, message, null);
                        return;
                    }

                    // A data object without realtime_ticker is treated like a missing data object.
                    JSONObject tickerData = data.optJSONObject("realtime_ticker");
                    if (tickerData == null){
                        callback.onResponse(errno, message, null);
                        return;
                    }

                    SpotTicker ticker = new SpotTicker();
                    ticker.fromJson(tickerData);
                    callback.onResponse(errno, message, ticker);
                }catch (JSONException e){
                    Log.e(TAG, "querySpotTickerOne : " + e.toString());

                    callback.onResponse("ERROR", e.toString(), null);
                }
            }

            @Override
            public void onError(String exception) {
                Log.e(TAG, "querySpotTickerOne : " + exception);

                callback.onResponse("NONETWORK", context.getString(R.string.str_no_network), null);
            }
        });
    }

    /**
     * 获取用户配置，并更新币种价格
     * @param callback 响应回调
     */
    public void queryUserConfigs(final IResponse<GlobalData> callback){
        HttpUtils.getInstance(context);
        // The timestamp parameter is sent empty here, so the URL is the same on every call, while
        // refreshUserConfigs fills it with the current time.
        HttpUtils.get("/ifglobal/userConfigs?timestamp=", new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(Headers headers, String result) {
                try {
                    JSONObject object = new JSONObject(result);

                    String errno = object.optString("errno");
                    String message = object.optString("message");

                    JSONObject data = object.optJSONObject("data");
                    if (data == null) {
                        if (callback != null)
                            callback.onResponse(errno, message, null);
                        return;
                    }

                    GlobalData configurations = new GlobalData();
                    configurations.fromJson(data);
                    // An empty or missing price list does not replace the stored one, so a partial
                    // reply keeps the last known prices; this writes into LogicGlobal.globalData
                    // as stored by queryGlobal.
                    if (configurations.getCoin_prices() != null && configurations.getCoin_prices().size() > 0)
                        LogicGlobal.globalData.setCoin_prices(configurations.getCoin_prices());
                    if (callback != null)
                        callback.onResponse(errno, message, configurations);
                }catch (JSONException e){
                    Log.e(TAG, "queryUserConfigs : " + e.toString());

                    if (callback != null)
                        callback.onResponse("ERROR", e.toString(), null);
                }
            }

            @Override
            public void onError(String exception) {
                Log.e(TAG, "queryUserConfigs : " + exception);

                if (callback != null)
                    callback.onResponse("NONETWORK", context.getString(R.string.str_no_network), null);
            }
        });
    }



    /**
     * Reloads the same configuration but copies only the withdrawal configs into the shared
     * GlobalData and then fires updateCodeOne; unlike queryUserConfigs it calls the callback
     * without a null check, so a callback is required.
     */
    public void refreshUserConfigs(final IResponse<GlobalData> callback){
        // Appending System.currentTimeMillis makes every request URL different, for example
        // "/ifglobal/userConfigs?timestamp=1700000000000".
        String url = "/ifglobal/userConfigs?timestamp=" + System.currentTimeMillis();
        HttpUtils.getInstance(context);
        HttpUtils.get(url, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(Headers headers, String result) {
                try {
                    JSONObject object = new JSONObject(result);

                    String errno = object.optString("errno");
                    String message = object.optString("message");

                    JSONObject data = object.optJSONObject("data");
                    if (data == null) {
                        callback.onResponse(errno, message, null);
                        return;
                    }

                    GlobalData configurations = new GlobalData();
                    configurations.fromJson(data);
                    // If queryGlobal has not stored a GlobalData yet, the withdrawal configs are
                    // only returned to the caller and not cached.
                    if (LogicGlobal.globalData != null)
                        LogicGlobal.globalData.setWithdrawal_configs(configurations.getWithdrawal_configs());

                    callback.onResponse(errno, message, configurations);

                    // updateCodeOne is the same code queryGlobal fires, so its listeners rerun
                    // after either call.
                    LogicGlobal.getInstance().notifyUpdate(LogicGlobal.updateCodeOne);
                }catch (JSONException e){
                    Log.e(TAG, "queryUserConfigs : " + e.toString());

                    callback.onResponse("ERROR", e.toString(), null);
                }
            }

            @Override
            public void onError(String exception) {
                Log.e(TAG, "queryUserConfigs : " + exception);

                callback.onResponse("NONETWORK", context.getString(R.string.str_no_network), null);
            }
        });
    }

    /**
     * 提交委托单
     * @param order 订单数据
     * @param callback 响应回调
     */
    public void submitOrder(final Order order, final IResponse<String> callback){
        HttpUtils.getInstance(context);
        // The body is whatever Order.toString produces, so that method's output is the wire format
        // of this request.
        HttpUtils.postJson("/ifmarket/submitOrder", order.toString(), new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(Headers headers, String result) {
                try {
                    JSONObject object = new JSONObject(result);

                    String errno = object.optString("errno");
                    String message = object.optString("message");
                    JSONObject data = object.optJSONObject("data");

                    if (data == null){
                        callback.onResponse(errno, message, null);
                        return;
                    }

                    // optString yields an empty string when order_id is absent, so the caller gets
                    // "" rather than null in that case.
                    String orderId = data.optString("order_id");
                    callback.onResponse(errno, message, orderId);

                    // EVENT_ORDER_COMPLETE carries the submitted Order object, not a server copy,
                    // and fires after the callback has run.
                    LogicOrder.getInstance().notifyListeners(LogicOrder.EVENT_ORDER_COMPLETE, order);
                }catch (JSONException e){
                    Log.e(TAG, "submitOrder : " + e.toString());

                    callback.onResponse("ERROR", e.toString(), null);
                }
            }

            @Override
            public void onError(String exception) {
                Log.e(TAG, "submitOrder : " + exception);

                callback.onResponse("NONETWORK", context.getString(R.string.str_no_network), null);
            }
        });
    }

    /**
     * Same endpoint and reply handling as submitOrder, but the request goes through
     * postJsonWithPassword with the extra sign argument.
     */
    public void submitOrderWithSign(final Order order, String sign, final IResponse<String> callback){
        HttpUtils.getInstance(context);
        HttpUtils.postJsonWithPassword("/ifmarket/submitOrder", order.toString(), sign, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(Headers headers, String result) {
                try {
                    JSONObject object = new JSONObject(result);

                    String errno = object.optString("errno");
                    String message = object.optString("message");
                    JSONObject data = object.optJSONObject("data");

                    if (data == null){
                        callback.onResponse(errno, message, null);
                        return;
                    }

                    String orderId = data.optString("order_id");
                    callback.onResponse(errno, message, orderId);

                    LogicOrder.getInstance().notifyListeners(LogicOrder.EVENT_ORDER_COMPLETE, order);
                }catch (JSONException e){
                    Log.e(TAG, "submitOrder : " + e.toString());

                    callback.onResponse("ERROR", e.toString(), null);
                }
            }

            @Override
            public void onError(String exception) {
                Log.e(TAG, "submitOrder : " + exception);

                callback.onResponse("NONETWORK", context.getString(R.string.str_no_network), null);
            }
        });
    }

    /**
     * 批量取消订单
     * @param order 订单数据
     * @param callback 响应回调
     */
    public void cancelOrderList(Orders order,String securityKey, final IResponse<List<Long>> callback){
        HttpUtils.getInstance(context);
        HttpUtils.postJsonWithPassword("/ifmarket/cancelOrders", order.toString(),securityKey, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(Headers headers, String result) {
                try {
                    JSONObject object = new JSONObject(result);

                    String errno = object.optString("errno");
                    String message = object.optString("message");
                    JSONObject data = object.optJSONObject("data");

                    if (data == null){
                        callback.onResponse(errno, message, null);
                        return;
                    }

                    // A reply without a failed array yields an empty list, which the caller can
                    // read as all cancelled.
                    List<Long> failedOrders = new ArrayList<>();
                    JSONArray orders = data.optJSONArray("failed");
                    if (orders != null){
                        for (int i=0;i<orders.length();i++){
                            // getLong throws JSONException on a non-numeric entry, which moves the
                            // whole call to the ERROR branch after no callback has run yet.
                            long failed = orders.getLong(i);
                            failedOrders.add(failed);
                        }
                    }

                    // The update event fires after the callback with a null payload, so listeners
                    // have to reload the order list rather than patch a single order.
                    callback.onResponse(errno, message, failedOrders);

                    //更新委托
                    LogicOrder.getInstance().notifyListeners(LogicOrder.EVENT_ORDER_UPDATE, null);
                }catch (JSONException e){
                    Log.e(TAG, "cancelOrder : " + e.toString());

                    callback.onResponse("ERROR", e.toString(), null);
                }
            }

            @Override
            public void onError(String exception) {
                Log.e(TAG, "cancelOrder : " + exception);

                callback.onResponse("NONETWORK", context.getString(R.string.str_no_network), null);
            }
        });
    }

    /**
     * 批量取消委托（签名请求）
     * @param cancel 取消订单数据
     * @param callback 响应回调，返回取消失败的订单
     */
    public void cancelOrders(JSONObject cancel, final IResponse<List<Long>> callback){
        requestHelper.postSigned("/ifmarket/cancelOrders", cancel, new RequestHelper.RequestCallback() {
            @Override
            public void onResult(@Nullable String result, boolean isSuccess, @NotNull String errorCode) {
                // isSuccess and errorCode are not consulted; the outcome is judged only from the
                // parsed envelope in result.
                try {
                    JSONObject object = new JSONObject(result);

                    String errno = object.optString("errno");
                    String message = object.optString("message");
                    JSONObject data = object.optJSONObject("data");

                    if (data == null){
                        callback.onResponse(errno, message, null);
                        return;
                    }

                    List<Long> failedOrders = new ArrayList<>();
                    JSONArray orders = data.optJSONArray("failed");
                    if (orders != null){
                        for (int i=0;i<orders.length();i++){
                            long failed = orders.getLong(i);
                            failedOrders.add(failed);
                        }
                    }

                    callback.onResponse(errno, message, failedOrders);

                    //更新委托
                    LogicOrder.getInstance().notifyListeners(LogicOrder.EVENT_ORDER_UPDATE, null);
                }catch (JSONException e){
                    Log.e(TAG, "cancelOrder : " + e.toString());

                    callback.onResponse("NONETWORK", context.getString(R.string.str_no_network), null);
                }
            }
        },new LogInfo());
    }

    /**
     * 取消委托
     * @param cancel 取消订单数据
     * @param callback 响应回调
     */
    public void cancelOrderWithSign(JSONObject cancel, String sign, final IResponse<String> callback){

        Gson gson = new Gson();

        // Gson maps the cancel request onto an Order before sending, so the update event can carry
        // an Order; this runs synchronously, so a Gson parse failure throws to the caller before
        // any request goes out.
        final Order order = gson.fromJson(cancel.toString(), Order.class);

            // The request is signed by RequestHelper.postSigned and not by the sign argument; a
            // new LogInfo goes with each call.
            requestHelper.postSigned("/ifmarket/cancelOrder", cancel, new RequestHelper.RequestCallback() {
                @Override
                public void onResult(@Nullable String result, boolean isSuccess, @NotNull String errorCode) {
                    try {
                        JSONObject object = new JSONObject(result);

                        String errno = object.optString("errno");
                        String message = object.optString("message");
                        JSONObject data = object.optJSONObject("data");

                        if (data == null){
                            callback.onResponse(errno, message, null);
                            return;
                        }

                        String orderId = data.optString("order_id");
                        callback.onResponse(errno, message, orderId);


                        //更新委托
                        LogicOrder.getInstance().notifyListeners(LogicOrder.EVENT_ORDER_UPDATE, order);
                    }catch (JSONException e){
                        Log.e(TAG, "cancelOrder : " + e.toString());

                        callback.onResponse("NONETWORK", context.getString(R.string.str_no_network), null);
                    }
                }
            },new LogInfo());

    }

    /**
     * Same request and event as cancelOrderWithSign without the sign argument; its parse-failure
     * branch reports errno "ERROR", but with the no-network text as the message.
     */
    public void cancelOrder(JSONObject cancel, final IResponse<String> callback){

        Gson gson = new Gson();

        // The Order is captured as final so the callback can send it with EVENT_ORDER_UPDATE once
        // the reply arrives.
        final Order order = gson.fromJson(cancel.toString(), Order.class);

        // Only a reply that contains data produces the update event; an error envelope returns
        // before listeners are told.
        requestHelper.postSigned("/ifmarket/cancelOrder", cancel, new RequestHelper.RequestCallback() {
            @Override
            public void onResult(@Nullable String result, boolean isSuccess, @NotNull String errorCode) {
                try {
                    JSONObject object = new JSONObject(result);

                    String errno = object.optString("errno");
                    String message = object.optString("message");
                    JSONObject data = object.optJSONObject("data");

                    if (data == null){
                        callback.onResponse(errno, message, null);
                        return;
                    }

                    String orderId = data.optString("order_id");
                    callback.onResponse(errno, message, orderId);


                    //更新委托
                    LogicOrder.getInstance().notifyListeners(LogicOrder.EVENT_ORDER_UPDATE, order);
                }catch (JSONException e){
                    Log.e(TAG, "cancelOrder : " + e.toString());

                    callback.onResponse("ERROR", context.getString(R.string.str_no_network), null);
                }
            }
        },new LogInfo());


    }

    /**
     * 获取市场深度数据
     * @param stockCode 合约代码
     * @param unit 深度
     * @param callback 响应回调
     */
    public void queryDepth(String stockCode, int unit, final IResponse<Depth> callback){
        // The path is built in two steps so the count parameter can be added whether or not a code
        // was given.
        String url;
        if (!TextUtils.isEmpty(stockCode)){
            url = "/ifmarket/queryDepth?stockCode=" + stockCode;
        }else{
            url = "/ifmarket/queryDepth?";
        }

        // A count is sent only when unit is positive, so zero or a negative unit leaves depth size
        // to the server; code "BTC/USDT" with unit 20 gives
        // "/ifmarket/queryDepth?stockCode=BTC/USDT&count=20", and an empty code with unit 5 gives
        // "/ifmarket/queryDepth?&count=5".
        if (unit > 0){
            url += "&count=" + unit;
        }

        HttpUtils.getInstance(context);
        HttpUtils.get(url, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(Headers headers, String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    String errno = object.optString("errno");
                    String message = object.optString("message");
                    JSONObject data = object.optJSONObject("data");
                    if (data == null){
                        callback.onResponse(errno, message, null);
                        return;
                    }

                    Depth depth = new Depth();
                    depth.fromJson(data);
                    callback.onResponse(errno, message, depth);
                }catch (JSONException e){
                    Log.e(TAG, "queryDepth : " + e.toString());

                    callback.onResponse("ERROR", e.toString(), null);
                }
            }

            @Override
            public void onError(String exception) {
                Log.e(TAG, "queryDepth : " + exception);

                callback.onResponse("NONETWORK", context.getString(R.string.str_no_network), null);
            }
        });
    }

    /**
     * Fetches candle data from the v2 endpoint; with an empty stockCode the time range, unit and
     * resolution are all dropped and only "/ifmarket/v2/spot?" is requested.
     */
    public void querySpotByResolution(String stockCode, long startTime, long endTime, int kType, String resolution, final IResponse<List<SpotData>> callback){
        String url;
        if (TextUtils.isEmpty(stockCode)){
            url = "/ifmarket/v2/spot?";
        }else{
            url = "/ifmarket/v2/spot?stockCode=" + stockCode;
            url += "&startTime="+startTime;
            url += "&endTime=" + endTime;
            // kType travels as the unit parameter; resolution is appended as given, so a null
            // becomes the text "null" in the URL.
            url += "&unit=" +kType;
            url += "&resolution=" +resolution;
        }

        HttpUtils.getInstance(context);
        HttpUtils.get(url, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(Headers headers, String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    String errno = object.optString("errno");
                    String message = object.optString("message");
                    JSONArray data = object.optJSONArray("data");
                    if (data == null){
                        callback.onResponse(errno, message, null);
                        return;
                    }

                    List<SpotData> datas = new ArrayList<>();
                    for (int i=0;i<data.length();i++){
                        JSONObject d = data.getJSONObject(i);
                        if (d != null){
                            SpotData sd = new SpotData();
                            sd.fromJson(d);
                            datas.add(sd);
                        }
                    }

                    callback.onResponse(errno, message, datas);
                }catch (JSONException e){
                    Log.e(TAG, "querySpot : " + e.toString());

                    callback.onResponse("ERROR", e.toString(), null);
                }
            }

            @Override
            public void onError(String exception) {
                Log.e(TAG, "querySpot : " + exception);

                callback.onResponse("NONETWORK", context.getString(R.string.str_no_network), null);
            }
        });
    }

    /**
     * 获取实时成交数据
     * @param stockCode 合约代码
     * @param start 开始时间
     * @param end 结束时间
     * @param callback 相应回调
     */
    public void querySpot(String stockCode, long start, long end, final IResponse<List<SpotData>> callback){
        String url;
        if (TextUtils.isEmpty(stockCode)){
            // As in the v2 call, an empty code drops the start and end times too, since they are
            // appended only in the else branch.
            url = "/ifmarket/spot?";
        }else{
            url = "/ifmarket/spot?stockCode=" + stockCode;
            url += "&startTime="+start;
            url += "&endTime=" + end;
        }

        HttpUtils.getInstance(context);
        HttpUtils.get(url, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(Headers headers, String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    String errno = object.optString("errno");
                    String message = object.optString("message");
                    JSONArray data = object.optJSONArray("data");
                    if (data == null){
                        callback.onResponse(errno, message, null);
                        return;
                    }

                    List<SpotData> datas = new ArrayList<>();
                    for (int i=0;i<data.length();i++){
                        JSONObject d = data.getJSONObject(i);
                        if (d != null){
                            SpotData sd = new SpotData();
                            sd.fromJson(d);
                            datas.add(sd);
                        }
                    }

                    callback.onResponse(errno, message, datas);
                }catch (JSONException e){
                    Log.e(TAG, "querySpot : " + e.toString());

                    callback.onResponse("ERROR", e.toString(), null);
                }
            }

            @Override
            public void onError(String exception) {
                Log.e(TAG, "querySpot : " + exception);

                callback.onResponse("NONETWORK", context.getString(R.string.str_no_network), null);
            }
        });
    }

    /**
     * 获取分时数据
     * @param stockCode 合约代码
     * @param start 开始时间
     * @param end 结束时间
     * @param callback 响应回调
     */
    public void querySpotHour(String stockCode, long start, long end, final IResponse<List<SpotData>> callback){
        String url;
        if (TextUtils.isEmpty(stockCode)){
            url = "/ifmarket/spothour?";
        }else{
            url = "/ifmarket/spothour?stockCode=" + stockCode;
            url += "&startTime="+start;
            url += "&endTime=" + end;
        }

        HttpUtils.getInstance(context);
        HttpUtils.get(url, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(Headers headers, String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    String errno = object.optString("errno");
                    String message = object.optString("message");
                    JSONArray data = object.optJSONArray("data");
                    if (data == null){
                        callback.onResponse(errno, message, null);
                        return;
                    }

                    List<SpotData> datas = new ArrayList<>();
                    for (int i=0;i<data.length();i++){
                        JSONObject d = data.getJSONObject(i);
                        if (d != null){
                            SpotData sd = new SpotData();
                            sd.fromJson(d);
                            datas.add(sd);
                        }
                    }

                    callback.onResponse(errno, message, datas);
                }catch (JSONException e){
                    Log.e(TAG, "querySpotHour : " + e.toString());

                    callback.onResponse("ERROR", e.toString(), null);
                }
            }

            @Override
            public void onError(String exception) {
                Log.e(TAG, "querySpotHour : " + exception);

                callback.onResponse("NONETWORK", context.getString(R.string.str_no_network), null);
            }
        });
    }

    /**
     * 获取日K数据
     * @param stockCode 合约代码
     * @param start 开始时间
     * @param end 结束时间
     * @param callback 响应回调
     */
    public void querySpotDaily(String stockCode, long start, long end, final IResponse<List<SpotData>> callback){
        String url;
        if (TextUtils.isEmpty(stockCode)){
            url = "/ifmarket/spotdaily?";
        }else{
            url = "/ifmarket/spotdaily?stockCode=" + stockCode;
            url += "&startTime="+start;
            url += "&endTime=" + end;
        }

        HttpUtils.getInstance(context);
        HttpUtils.get(url, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(Headers headers, String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    String errno = object.optString("errno");
                    String message = object.optString("message");
                    JSONArray data = object.optJSONArray("data");
                    if (data == null){
                        callback.onResponse(errno, message, null);
                        return;
                    }

                    List<SpotData> datas = new ArrayList<>();
                    for (int i=0;i<data.length();i++){
                        JSONObject d = data.getJSONObject(i);
                        if (d != null){
                            SpotData sd = new SpotData();
                            sd.fromJson(d);
                            datas.add(sd);
                        }
                    }

                    callback.onResponse(errno, message, datas);
                }catch (JSONException e){
                    Log.e(TAG, "querySpotDaily : " + e.toString());

                    callback.onResponse("ERROR", e.toString(), null);
                }
            }

            @Override
            public void onError(String exception) {
                Log.e(TAG, "querySpotDaily : " + exception);

                callback.onResponse("NONETWORK", context.getString(R.string.str_no_network), null);
            }
        });
    }

    /**
     * 根据合约获取合约代码信息
     * @param stockCode 合约代码
     * @param callback 响应回调
     */
    public void queryContracts(String stockCode, final IResponse<List<StockBasic>> callback){
        String url;
        if (!TextUtils.isEmpty(stockCode)){
            url = "/ifmarket/stocks?stockCode=" + stockCode;
        }else {
            url = "/ifmarket/stocks";
        }

        HttpUtils.getInstance(context);
        HttpUtils.get(url, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(Headers headers, String result) {
                try {
                    JSONObject object = new JSONObject(result);

                    String errno = object.optString("errno");
                    String message = object.optString("message");
                    JSONObject data = object.optJSONObject("data");
                    if (data == null){
                        if (callback != null)
                            callback.onResponse(errno, message, null);
                        return;
                    }

                    // Pairs sit under data.stocks; when that array is missing the callback gets
                    // null and the stored catalogue is left unchanged.
                    JSONArray stocks = data.optJSONArray("stocks");
                    if (stocks == null){
                        if (callback != null)
                            callback.onResponse(errno, message, null);
                        return;
                    }

                    List<StockBasic> stockBasics = new ArrayList<>();
                    for (int i=0;i<stocks.length();i++){
                        JSONObject stock = stocks.getJSONObject(i);
                        if (stock != null){
                            StockBasic stockBasic = new StockBasic();
                            stockBasic.fromJson(stock);
                            stockBasics.add(stockBasic);
                        }
                    }

                    // Querying with a stockCode also replaces the stored catalogue, so afterwards
                    // it holds only the pairs returned for that code.
                    LogicGlobal.stockBasics = stockBasics;
                    // The order book and trade lists of com.seldenix.common take a pair's scales from
                    // SwapLogicGlobal, so the catalogue is shared with it.
                    SwapLogicGlobal.stockList = stockBasics;
                    if (callback != null)
                        callback.onResponse(errno, message, stockBasics);
                    // updateCodeFour fires after both globals are set and after the callback, so
                    // listeners see the new catalogue.
                    LogicGlobal.getInstance().notifyUpdate(LogicGlobal.updateCodeFour);
                }catch (JSONException e){
                    Log.e(TAG, "contracts : " + e.toString());

                    if (callback != null)
                        callback.onResponse("ERROR", e.toString(), null);
                }
            }

            @Override
            public void onError(String exception) {
                Log.e(TAG, "contracts : " + exception);

                if (callback != null)
                    callback.onResponse("NONETWORK", context.getString(R.string.str_no_network), null);
            }
        });
    }

    /**
     * Fetches the description of one coin; unlike most queries here, both outcomes go through a
     * single if/else and not an early return.
     */
    public void queryCoinBrief(String coinCode, final IResponse<CoinBrief> callback){
        // coinCode is appended without an empty check, so an empty code still sends "coinCode="
        // with no value.
        String url = "/ifglobal/coinBrief?coinCode=" + coinCode;
        HttpUtils.getInstance(context);
        HttpUtils.get(url, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(Headers headers, String result) {
                try {
                    JSONObject object = new JSONObject(result);

                    String errno = object.optString("errno");
                    String message = object.optString("message");
                    JSONObject data = object.optJSONObject("data");
                    if (data != null){
                        CoinBrief brief = new CoinBrief();
                        brief.fromJson(data);
                        callback.onResponse(errno, message, brief);
                    }else
                        callback.onResponse(errno, message, null);
                }catch (JSONException e){
                    Log.e(TAG, "queryCoinBrief : " + e.toString());

                    callback.onResponse("ERROR", e.toString(), null);
                }
            }

            @Override
            public void onError(String exception) {
                Log.e(TAG, "queryCoinBrief : " + exception);

                callback.onResponse("NONETWORK", context.getString(R.string.str_no_network), null);
            }
        });
    }

    /**
     * 获取最近成交记录
     * @param trade  合约和时间数据
     * @param callback 相应回调
     */
    public void queryStockTrades(CDStockTrade trade, final IResponse<List<SDStockTrade>> callback){
        // Posts the pair and time data as a JSON body built by CDStockTrade.toString, and reads
        // the reply from data.trades.
        HttpUtils.getInstance(context);
        HttpUtils.postJson("/ifmarket/getStockTrades", trade.toString(), new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(Headers headers, String result) {
                try {
                    JSONObject object = new JSONObject(result);

                    String errno = object.optString("errno");
                    String message = object.optString("message");
                    JSONObject data = object.optJSONObject("data");
                    if (data == null){
                        callback.onResponse(errno, message, null);
                        return;
                    }

                    // As in the other nested replies, a missing level returns null with the
                    // server's errno and message; an empty trades array returns an empty list.
                    JSONArray tradeArrays = data.optJSONArray("trades");
                    if (tradeArrays == null){
                        callback.onResponse(errno, message, null);
                        return;
                    }

                    List<SDStockTrade> trades = new ArrayList<>();
                    for (int i=0;i<tradeArrays.length();i++){
                        JSONObject st = tradeArrays.getJSONObject(i);
                        if (st != null){
                            SDStockTrade stockTrade = new SDStockTrade();
                            stockTrade.fromJson(st);
                            trades.add(stockTrade);
                        }
                    }

                    callback.onResponse(errno, message, trades);
                }catch (JSONException e){
                    Log.e(TAG, "getStockTrades : " + e.toString());

                    callback.onResponse("ERROR", e.toString(), null);
                }
            }

            @Override
            public void onError(String exception) {
                Log.e(TAG, "getStockTrades : " + exception);

                callback.onResponse("NONETWORK", context.getString(R.string.str_no_network), null);
            }
        });
    }

}
