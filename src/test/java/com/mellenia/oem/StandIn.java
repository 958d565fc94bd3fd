package com.mellenia.oem;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellenia.oem.helper.ConfigHelper;
import com.mellenia.oem.stub.StubServer;
import com.seldenix.common.helper.SwapConfigHelper;
import com.seldenix.common.language.CatcheUtil;
import com.seldenix.common.language.MultiLanguageUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part of a run: the stand-in exchange server on the port that assets/config.properties
 * names, its certificate trusted, the app pointed at its test hosts, MainActivity started from the
 * launcher intent, and the main looper idled while answers arrive.
 */
public final class StandIn {
    /** The port of the test_* hosts in assets/config.properties and swap_config.properties. */
    public static final int PORT = 18443;
    private static StubServer server;

    private StandIn() {
    }

    public static synchronized StubServer server() {
        if (server == null) {
            try {
                server = new StubServer().start(PORT);
                server.installClientTrust();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /** Points the app at the stand-in's hosts, as a run on a phone would with its settings. */
    public static void pointApp() {
        server();
        Context app = RuntimeEnvironment.getApplication();
        freshLanguage(app);
        ConfigHelper.setProduction(false);
        ConfigHelper.loadConfig(app);
        ConfigHelper.selectLine(app);
        SwapConfigHelper.INSTANCE.applyUseProduction(false);
        SwapConfigHelper.loadConfig(app);
    }

    /**
     * The language singletons keep the first Application they see, once per process on a phone;
     * Robolectric keeps statics from test to test, so each run starts them afresh for its own app.
     */
    static void freshLanguage(Context app) {
        try {
            for (Class<?> c : new Class<?>[]{MultiLanguageUtil.class, CatcheUtil.class}) {
                java.lang.reflect.Field f = c.getDeclaredField("instance");
                f.setAccessible(true);
                f.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        MultiLanguageUtil.init(app);
    }

    /** Starts the activity that the launcher intent resolves to, as the phone's launcher does. */
    @SuppressWarnings("unchecked")
    public static ActivityController<MainActivity> launch() throws Exception {
        pointApp();
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().queryIntentActivities(intent, 0).get(0);
        intent.setClassName(app, info.activityInfo.name);
        Class<? extends Activity> start = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        return (ActivityController<MainActivity>) (ActivityController<?>) Robolectric.buildActivity(start, intent).setup();
    }

    /**
     * Idles the main looper until the condition holds or the time is up, moving its clock along with
     * the real time that passes, so that the app's own timers run; answers the condition.
     */
    public static boolean idleUntil(BooleanSupplier condition, long millis) {
        long last = System.currentTimeMillis();
        long end = last + millis;
        while (true) {
            long now = System.currentTimeMillis();
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    public static void idleFor(long millis) {
        idleUntil(() -> false, millis);
    }

    /** The texts of the shown views under the root, in screen order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) out.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
