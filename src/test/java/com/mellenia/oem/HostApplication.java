package com.mellenia.oem;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The app as the host starts it (src/test/resources/robolectric.properties): a phone trusts the
 * stand-in exchange's certificate before the app process starts, so the stand-in runs and is
 * trusted before the app builds the clients it keeps (BTMarket's signed client is built here).
 * The host keeps the activities that live, and ends them with the test (onTerminate, StandIn.end).
 */
public class HostApplication extends MelleniaApplication {
    final List<Activity> live = new ArrayList<>();

    @Override
    public void onCreate() {
        StandIn.server();
        StandIn.freshPreferences();
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity a, Bundle state) { live.add(a); }
            @Override public void onActivityDestroyed(Activity a) { live.remove(a); }
            @Override public void onActivityStarted(Activity a) { }
            @Override public void onActivityResumed(Activity a) { }
            @Override public void onActivityPaused(Activity a) { }
            @Override public void onActivityStopped(Activity a) { }
            @Override public void onActivitySaveInstanceState(Activity a, Bundle state) { }
        });
    }

    @Override
    public void onTerminate() {
        StandIn.end();
        super.onTerminate();
    }
}
