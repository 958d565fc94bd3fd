/*
 * Holds one shared OkHttp client, a main-thread Handler and the last application context given to
 * getInstance. builder() resolves the path against the bturl host and adds the language and device
 * headers. It also adds the session headers whenever a user account with a token is held. enqueue
 * runs the call in the background, reads the whole body there, and posts the outcome to the main
 * thread.
 */
package com.mellenia.oem.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mellenia.oem.data.UserAccount;
import com.mellenia.oem.helper.BTAccount;
import com.mellenia.oem.helper.ConfigHelper;
import com.seldenix.common.uilogic.LogicLanguage;
import com.seldenix.common.utils.UtilSystem;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The app's client of the exchange API (ConfigHelper's bturl host): sends the session of the
 * logged-in account (X-Ssid, X-Token, X-Uid, as the login replied them) and the language, and
 * answers on the main thread: onSuccess with the reply headers and body of any 2xx reply (callers
 * read errno themselves), onError otherwise.
 */
public class HttpUtils {

    /**
     * onError is optional. Its default does nothing, so a caller that overrides only onSuccess
     * silently ignores failures.
     */
    public static abstract class HttpCallback {
        public abstract void onSuccess(Headers headers, String body);

        public void onError(String errMg) {
        }
    }

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Shared by all requests, so its connection pool and threads are reused. Uploads get a longer
     * write timeout than reads do.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build();
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static HttpUtils instance;
    /**
     * Set only through getInstance. Until then, requests go out in English and without the Bbx-Ver
     * header.
     */
    private static Context context;

    public static HttpUtils getInstance(Context ctx) {
        if (ctx != null) {
            // The application context is stored, so an Activity passed in is not held after it
            // closes.
            context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        }
        if (instance == null) {
            instance = new HttpUtils();
        }
        return instance;
    }

    private static String resolveUrl(String path) {
        // Absolute URLs, including https ones, pass through unchanged. Anything else is appended
        // to the bturl host.
        if (path.startsWith("http")) {
            return path;
        }
        return ConfigHelper.getBturlHost() + path;
    }

    private static Request.Builder builder(String path) {
        String language = context != null && LogicLanguage.isChineseLanguage(context) ? "zh-cn" : "en";
        Request.Builder builder = new Request.Builder().url(resolveUrl(path))
                .header("Accept-Language", language)
                .header("tc-Language", language)
                .header("Bbx-Dev", "Android");
        if (context != null) {
            builder.header("Bbx-Ver", UtilSystem.getVersionName(context));
        }
        UserAccount account = BTAccount.getInstance().getUserAccount();
        // Session headers are sent only with a non-empty token. A missing ssid or uid is sent as
        // an empty value.
        if (account != null && !TextUtils.isEmpty(account.getToken())) {
            builder.header("X-Ssid", nonNull(account.getSsid()))
                    .header("X-Token", account.getToken())
                    .header("X-Uid", nonNull(account.getUid()));
        }
        return builder;
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    public static void get(String path, HttpCallback callback) {
        enqueue(builder(path).get().build(), callback);
    }

    public static void postJson(String path, String body, HttpCallback callback) {
        // A null body is sent as an empty JSON-typed body.
        enqueue(builder(path).post(RequestBody.create(JSON, body == null ? "" : body)).build(), callback);
    }

    /** The same POST with the fund password (already encoded by the caller) in X-Password. */
    public static void postJsonWithPassword(String path, String body, String password, HttpCallback callback) {
        enqueue(builder(path).header("X-Password", nonNull(password))
                .post(RequestBody.create(JSON, body == null ? "" : body)).build(), callback);
    }

    public static void uploadImage(String url, File file, HttpCallback callback) {
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/*"), file))
                .build();
        enqueue(builder(url).post(body).build(), callback);
    }

    private static void enqueue(Request request, final HttpCallback callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // String.valueOf turns a null exception message into "null", so onError always
                // receives text.
                final String message = String.valueOf(e.getMessage());
                handler.post(() -> {
                    if (callback != null) callback.onError(message);
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final Headers headers = response.headers();
                final int code = response.code();
                final String body;
                try {
                    // The body is read here on OkHttp's thread, because string() blocks on the
                    // network. A read error is passed on as a failure.
                    body = response.body() != null ? response.body().string() : "";
                } catch (IOException e) {
                    response.close();
                    onFailure(call, e);
                    return;
                }
                // Closing releases the connection once the body has been read.
                response.close();
                handler.post(() -> {
                    if (callback == null) return;
                    // Only 2xx codes reach onSuccess. For example, a 404 calls onError("404 "
                    // followed by the body).
                    if (code >= 200 && code < 300) {
                        callback.onSuccess(headers, body);
                    } else {
                        callback.onError(code + " " + body);
                    }
                });
            }
        });
    }
}
