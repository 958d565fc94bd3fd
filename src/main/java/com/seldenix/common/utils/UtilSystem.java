package com.seldenix.common.utils;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * System helpers: sizes, password hashing, version name, files and the activities that run.
 */
public class UtilSystem {

    /** Class names of the started activities, the top one last. */
    private static final List<String> activities = new ArrayList<>();

    /** Follows the app's activities, so that the top and running ones are known. */
    public static void init(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle state) {
                activities.add(activity.getClass().getName());
            }
            @Override public void onActivityResumed(Activity activity) {
                String name = activity.getClass().getName();
                activities.remove(name);
                activities.add(name);
            }
            @Override public void onActivityDestroyed(Activity activity) {
                activities.remove(activity.getClass().getName());
            }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
        });
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int dpToPx(Context context, float dpValue) {
        return dip2px(context, dpValue);
    }

    /** Lower-case hex MD5 of the UTF-8 text. */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String toMD5(String text) {
        return md5(text);
    }

    /** Passwords travel and are stored as their MD5 hash, never in plain text. */
    public static String encryptPassword(String password) {
        return md5(password);
    }

    public static String encodePassword(String password) {
        return md5(password);
    }

    public static String hashPassword(String password) {
        return md5(password);
    }

    public static String encrypt(String password) {
        return md5(password);
    }

    public static String encode(String password) {
        return md5(password);
    }

    /** Signature of a signed websocket login: the hash of secret key and timestamp. */
    public static String sign(String text) {
        return md5(text);
    }

    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /** The callers name the top activity by its full or by its simple class name. */
    public static boolean isTopActivity(Context context, String className) {
        if (activities.isEmpty()) return false;
        String top = activities.get(activities.size() - 1);
        return top.equals(className) || top.endsWith("." + className);
    }

    public static boolean isActivityTop(Context context, String className) {
        return isTopActivity(context, className);
    }

    public static boolean isActivityOnTop(Context context, String className) {
        return isTopActivity(context, className);
    }

    public static boolean isActivityRunning(Context context, String className) {
        return activities.contains(className);
    }

    /** Opens the page in the app's web screen, with the title in its bar. */
    public static void openWebPage(Context context, String url, String title) {
        Intent intent = new Intent();
        intent.setClassName(context, "com.seldenix.common.ui.activity.HtmlActivity");
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    /** Opens the link in the phone's browser. */
    public static void openLink(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The picked image as a file: file URIs as they are, content URIs copied to the cache; null
     * when the copy fails.
     */
    public static File uriToFile(Uri uri, Context context) {
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        File file = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
            return null;
        }
        return file;
    }

    /** The image at the URI, decoded; the stream is closed whatever the outcome. */
    public static Bitmap decodeUri(ContentResolver resolver, Uri uri) throws FileNotFoundException {
        InputStream in = resolver.openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /** The bitmap as a JPEG file to upload. */
    public static File bitmapToFile(Bitmap bitmap) {
        try {
            File file = File.createTempFile("upload", ".jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            return file;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
