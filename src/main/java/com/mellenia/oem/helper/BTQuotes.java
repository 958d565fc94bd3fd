/*
 * Fetches market data from the server's quote endpoints over HTTP GET and turns each JSON reply
 * into ticker or quote objects, which it delivers through an IResponse callback. A process-wide
 * singleton holds the application context, so init must run before any query: every request hands
 * that context to HttpUtils, and the network-error path reads a localized string from it. Each
 * query builds a path, calls HttpUtils.get, and in onSuccess parses an envelope of errno, message
 * and data, passing the server's errno and message through unchanged. A parse failure reports the
 * code ERROR with the exception text, a transport failure reports NONETWORK, and in both cases the
 * data is null. Only queryTickers also stores its result in the shared LogicGlobal.tickers.
 */
package com.mellenia.oem.helper;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mellenia.oem.R;
import com.mellenia.oem.data.QuoteData;
import com.mellenia.oem.data.TickerOne;
import com.mellenia.oem.uilogic.LogicGlobal;
import com.mellenia.oem.utils.HttpUtils;
import com.seldenix.common.model.IResponse;
import com.seldenix.common.model.Ticker;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Headers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BTQuotes {

    private static final String TAG = "BTQuotes";
    /**
     * Application context set by init; it stays null until then, and every query and error handler
     * uses it.
     */
    private Context context;

    private static BTQuotes instance;

    /**
     * Created lazily on the first call, and later calls return that same object, so the context
     * set once by init is shared by all callers.
     */
    public static BTQuotes getInstance() {
        if (instance == null) instance = new BTQuotes();
        return instance;
    }

    public void init(Context context){
        // Keeps the application context rather than the caller's, so an Activity passed in is not
        // held by this long-lived singleton.
        this.context = context.getApplicationContext();
    }

    public void queryTickers(final IResponse<List<Ticker>> callback) {

        // Called for its effect with the stored context before the static get; the returned value
        // is not used.
        HttpUtils.getInstance(context);
        HttpUtils.get("/ifquotes/tickers", new HttpUtils.HttpCallback() {

            @Override
            public void onSuccess(Headers headers, String responseString) {
                try {
                    JSONObject jo = new JSONObject(responseString);
                    // optString yields an empty string when a key is absent, so errno and message
                    // are non-null when handed to the callback.
                    String errno = jo.optString("errno");
                    String message = jo.optString("message");
                    JSONArray arr = jo.optJSONArray("data");
                    // optJSONArray returns null when data is missing or is not an array, as in an
                    // error reply; the server's errno and message are still passed on, with null
                    // data.
                    if (arr == null) {
                        callback.onResponse(errno, message, null);
                        return;
                    }
                    List<Ticker> tickers = new ArrayList<>();
                    for (int i = 0; i < arr.length(); i++) {
                        // getJSONObject throws JSONException for an element that is not an object,
                        // which abandons the whole list and sends the ERROR reply below instead of
                        // skipping that element.
                        JSONObject obj = arr.getJSONObject(i);
                        if (obj == null) continue;
                        Ticker ticker = new Ticker();
                        ticker.fromJson(obj);
                        tickers.add(ticker);
                    }
                    // Published to the shared LogicGlobal.tickers before the callback runs, so the
                    // callback and later readers see the same list; it is replaced only when a
                    // data array was parsed in full.
                    LogicGlobal.tickers = tickers;
                    callback.onResponse(errno, message, tickers);
                } catch (JSONException e) {
                    Log.e(TAG, "queryTickers : " + e.toString());
                    // A malformed body is reported as code ERROR with the exception text as the
                    // message.
                    callback.onResponse("ERROR", e.toString(), null);
                }
            }

            @Override
            public void onError(String responseString) {
                Log.e(TAG, "queryTickers : " + responseString);
                // Transport failures become NONETWORK with a localized message; the raw response
                // text is only logged.
                callback.onResponse("NONETWORK", context.getString(R.string.str_no_network), null);
            }

        });

    }

    public void queryTickerOne(String coinCode, final IResponse<TickerOne> callback) {
        // With an empty or null coinCode the path ends in a bare question mark and no parameter is
        // sent; for example, coinCode BTC gives /ifquotes/tickerOne?coinCode=BTC.
        String path = "/ifquotes/tickerOne?";
        if (!TextUtils.isEmpty(coinCode)) {
            path += "coinCode=" + coinCode;
        }
        HttpUtils.getInstance(context);
        HttpUtils.get(path, new HttpUtils.HttpCallback() {

            @Override
            public void onSuccess(Headers headers, String responseString) {
                try {
                    JSONObject jo = new JSONObject(responseString);
                    String errno = jo.optString("errno");
                    String message = jo.optString("message");
                    // Here data is a single object rather than an array; if it is missing or not
                    // an object, the reply carries null.
                    JSONObject obj = jo.optJSONObject("data");

                    if (obj == null) {
                        callback.onResponse(errno, message, null);
                        return;
                    }
                    TickerOne ticker = new TickerOne();
                    ticker.fromJson(obj);
                    callback.onResponse(errno, message, ticker);

                } catch (JSONException e) {
                    Log.e(TAG, "queryTickerOne : " + e.toString());
                    callback.onResponse("ERROR", e.toString(), null);
                }
            }

            @Override
            public void onError(String responseString) {
                Log.e(TAG, "queryTickerOne : " + responseString);
                callback.onResponse("NONETWORK", context.getString(R.string.str_no_network), null);
            }

        });
    }


    public void queryQuotes(String coinCode, long startTime, long endTime, final IResponse<List<QuoteData>> callback) {

        String path = "/ifquotes/quote?";
        if (!TextUtils.isEmpty(coinCode)) {
            // The time range is appended only together with coinCode, so an empty coinCode also
            // drops startTime and endTime. For example, ("ETH", 1000, 2000) gives
            // /ifquotes/quote?coinCode=ETH&startTime=1000&endTime=2000, with the values
            // concatenated without URL encoding.
            path += "coinCode=" + coinCode + "&startTime=" + startTime + "&endTime=" + endTime;
        }

        HttpUtils.getInstance(context);
        HttpUtils.get(path, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(Headers headers, String responseString) {
                try {
                    JSONObject jo = new JSONObject(responseString);
                    final String errno = jo.optString("errno");
                    final String message = jo.optString("message");
                    JSONArray arr = jo.optJSONArray("data");

                    if (arr == null) {
                        callback.onResponse(errno, message, null);
                        return;
                    }

                    // An empty data array yields an empty list, not null, so callers can tell "no
                    // quotes" from a missing data field.
                    List<QuoteData> list = new ArrayList<>();

                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject obj = arr.getJSONObject(i);
                        if (obj == null) continue;

                        QuoteData quoteData = new QuoteData();
                        quoteData.fromJson(obj);
                        list.add(quoteData);
                    }

                    callback.onResponse(errno, message, list);
                } catch (JSONException e) {
                    Log.e(TAG, "queryQuotes : " + e.toString());
                    callback.onResponse("ERROR", e.toString(), null);
                }
            }

            @Override
            public void onError(String responseString) {
                Log.e(TAG, "queryQuotes : " + responseString);
                callback.onResponse("NONETWORK", context.getString(R.string.str_no_network), null);
            }
        });
    }

    /**
     * Sends the same request and does the same parsing as queryQuotes on the same path, with unit
     * and resolution added to the query.
     */
    public void queryQuotesWithUnit(String coinCode, long startTime, long endTime, int unit, String resolution, final IResponse<List<QuoteData>> callback) {

        String path = "/ifquotes/quote?";
        if (!TextUtils.isEmpty(coinCode)) {
            // resolution goes through string concatenation, so a null resolution is sent as the
            // text null.
            path += "coinCode=" + coinCode + "&startTime=" + startTime + "&endTime=" + endTime + "&unit=" + unit + "&resolution=" + resolution;
        }

        HttpUtils.getInstance(context);
        HttpUtils.get(path, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(Headers headers, String responseString) {
                try {
                    JSONObject jo = new JSONObject(responseString);
                    final String errno = jo.optString("errno");
                    final String message = jo.optString("message");
                    JSONArray arr = jo.optJSONArray("data");

                    if (arr == null) {
                        callback.onResponse(errno, message, null);
                        return;
                    }

                    List<QuoteData> list = new ArrayList<>();

                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject obj = arr.getJSONObject(i);
                        if (obj == null) continue;

                        QuoteData quoteData = new QuoteData();
                        quoteData.fromJson(obj);
                        list.add(quoteData);
                    }

                    callback.onResponse(errno, message, list);
                } catch (JSONException e) {
                    Log.e(TAG, "queryQuotes : " + e.toString());
                    callback.onResponse("ERROR", e.toString(), null);
                }
            }

            @Override
            public void onError(String responseString) {
                Log.e(TAG, "queryQuotes : " + responseString);
                callback.onResponse("NONETWORK", context.getString(R.string.str_no_network), null);
            }
        });
    }

    /**
     * Parses the same way as queryQuotes, but against the quoteDaily path.
     */
    public void queryQuotesDaily(String coinCode, long startTime, long endTime, final IResponse<List<QuoteData>> callback) {

        String path = "/ifquotes/quoteDaily?";
        if (!TextUtils.isEmpty(coinCode)) {
            path += "coinCode=" + coinCode + "&startTime=" + startTime + "&endTime=" + endTime;
        }

        HttpUtils.getInstance(context);
        HttpUtils.get(path, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(Headers headers, String responseString) {
                try {
                    JSONObject jo = new JSONObject(responseString);
                    final String errno = jo.optString("errno");
                    final String message = jo.optString("message");
                    JSONArray arr = jo.optJSONArray("data");

                    if (arr == null) {
                        callback.onResponse(errno, message, null);
                        return;
                    }

                    List<QuoteData> list = new ArrayList<>();

                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject obj = arr.getJSONObject(i);
                        if (obj == null) continue;

                        QuoteData quoteData = new QuoteData();
                        quoteData.fromJson(obj);
                        list.add(quoteData);
                    }

                    callback.onResponse(errno, message, list);
                } catch (JSONException e) {
                    Log.e(TAG, "queryQuotesDaily : " + e.toString());
                    callback.onResponse("ERROR", e.toString(), null);
                }
            }

            @Override
            public void onError(String responseString) {
                Log.e(TAG, "queryQuotesDaily : " + responseString);
                callback.onResponse("NONETWORK", context.getString(R.string.str_no_network), null);
            }
        });
    }

    /**
     * Parses the same way as queryQuotes, but against the quotehour path.
     */
    public void queryQuotesHour(String coinCode, long startTime, long endTime, final IResponse<List<QuoteData>> callback) {

        String path = "/ifquotes/quotehour?";
        if (!TextUtils.isEmpty(coinCode)) {
            path += "coinCode=" + coinCode + "&startTime=" + startTime + "&endTime=" + endTime;
        }

        HttpUtils.getInstance(context);
        HttpUtils.get(path, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(Headers headers, String responseString) {
                try {
                    JSONObject jo = new JSONObject(responseString);
                    final String errno = jo.optString("errno");
                    final String message = jo.optString("message");
                    JSONArray arr = jo.optJSONArray("data");

                    if (arr == null) {
                        callback.onResponse(errno, message, null);
                        return;
                    }

                    List<QuoteData> list = new ArrayList<>();

                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject obj = arr.getJSONObject(i);
                        if (obj == null) continue;

                        QuoteData quoteData = new QuoteData();
                        quoteData.fromJson(obj);
                        list.add(quoteData);
                    }

                    callback.onResponse(errno, message, list);
                } catch (JSONException e) {
                    Log.e(TAG, "queryQuotesHour : " + e.toString());
                    callback.onResponse("ERROR", e.toString(), null);
                }
            }

            @Override
            public void onError(String responseString) {
                Log.e(TAG, "queryQuotesHour : " + responseString);
                callback.onResponse("NONETWORK", context.getString(R.string.str_no_network), null);
            }
        });
    }


}
