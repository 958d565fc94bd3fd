package com.mellenia.oem;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.mellenia.oem.helper.BTAccount;
import com.mellenia.oem.helper.ConfigHelper;
import com.mellenia.oem.stub.StubServer;
import com.mellenia.oem.uilogic.LogicSpotWebSocket;
import com.mellenia.oem.uilogic.LogicSwapWebSocket;
import com.seldenix.common.SwapSDK;
import com.seldenix.common.helper.LogicWebSocket;
import com.seldenix.common.helper.SwapConfigHelper;
import com.seldenix.common.language.CatcheUtil;
import com.seldenix.common.language.MultiLanguageUtil;
import com.seldenix.common.uilogic.LogicCollects;
import com.seldenix.common.utils.PreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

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
    /** Whether the app was started since the last end(), and whether end() closed the contract socket. */
    private static boolean appStarted, contractSocketClosed;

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
        if (contractSocketClosed) { // a new process opens it when LogicWebSocket is first used
            contractSocketClosed = false;
            LogicWebSocket.INSTANCE.connect();
        }
        appStarted = true;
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

    /**
     * PreferenceManager keeps the preferences of the first Application it sees, and LogicCollects the
     * favourites it loaded from them, once per process on a phone; Robolectric keeps statics from test
     * to test but gives each test fresh preferences, so each start of the app drops the kept
     * instances, as a new process starts without them.
     */
    static void freshPreferences() {
        ReflectionHelpers.setStaticField(PreferenceManager.class, "instance", null);
        ReflectionHelpers.setStaticField(LogicCollects.class, "instance", null);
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
     * Ends what a test started, so that none of its work reaches the main looper of the next test:
     * the live activities are closed, last started first (MainActivity stops LogicTimer), the user
     * is logged out, the sockets are closed as MainActivity.releaseResources closes them and the
     * contract socket is disconnected, and the main looper idles until the app's calls and timers
     * have stopped.
     */
    public static void end() {
        List<Activity> live = ((HostApplication) RuntimeEnvironment.getApplication()).live;
        for (int i = live.size() - 1; i >= 0; i--) close(live.get(i));
        if (appStarted) { // the app's singletons need its settings (pointApp)
            BTAccount.getInstance().logout(false, false);
            SwapSDK.instance.logout();
            LogicSwapWebSocket.instance.disconnect();
            LogicSpotWebSocket.instance.closeSocket();
            LogicWebSocket.INSTANCE.disconnect(); // nothing in the app closes it
            contractSocketClosed = true;
            appStarted = false;
        }
        if (!idleUntil(() -> appThreads().isEmpty(), 10000)) {
            throw new IllegalStateException("still running after the test: " + appThreads());
        }
    }

    /** Ends a finished activity as the system does: paused, stopped, destroyed, its window removed. */
    public static void close(Activity activity) {
        ((ActivityController<?>) ReflectionHelpers.getField(shadowOf(activity), "controller")).close();
    }

    /**
     * The threads of the app's calls in flight (OkHttp names its thread after the call while it
     * runs, a websocket's for as long as it is open) and of its timers.
     */
    static List<String> appThreads() {
        List<String> out = new ArrayList<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            String name = t.getName();
            if (name.startsWith("OkHttp https://") || name.startsWith("Timer-")) out.add(name);
        }
        return out;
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

    /**
     * Taps the view as a finger does, the only way the job tests tap: it must be shown, have a size
     * and, once the pages holding it have come to rest and its scrolling parents (a ScrollView, a
     * collapsing bar) have scrolled to it as a finger would scroll them, lie inside its window;
     * answers performClick's result. Fails, naming the view, where a finger can't reach.
     */
    public static boolean tap(View view) {
        String name = view.getId() == View.NO_ID ? view.toString() : view.getResources().getResourceName(view.getId());
        if (!view.isShown()) throw new AssertionError(name + " is not shown");
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20)); // lets a pending layout pass run
        if (view.getWidth() <= 0 || view.getHeight() <= 0) throw new AssertionError(name + " has no size");
        for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) { // waits, as a finger does, for a sliding page to rest
            if (v.getParent() instanceof ViewPager) settle((ViewPager) v.getParent());
        }
        view.requestRectangleOnScreen(new android.graphics.Rect(0, 0, view.getWidth(), view.getHeight()), true);
        swipeBar(view);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        android.graphics.Rect shown = new android.graphics.Rect();
        View root = view.getRootView();
        if (!view.getGlobalVisibleRect(shown) || !shown.intersect(0, 0, root.getWidth(), root.getHeight())) {
            int[] at = new int[2];
            view.getLocationOnScreen(at);
            throw new AssertionError(name + " lies outside its window (at " + at[0] + "," + at[1] + " of " + root.getWidth() + "x" + root.getHeight() + ")");
        }
        return view.performClick();
    }

    /**
     * Where the view sits on a page with a collapsing bar (a CoordinatorLayout holding an
     * AppBarLayout, in the bar or in the content that scrolls under it) and reaches past the page,
     * swipes the bar, as far as it scrolls, until the view shows: up when the view reaches below the
     * page, down when the bar was swiped up over it, as a finger's swipe on the page would;
     * requestRectangleOnScreen does not move such a bar.
     */
    static void swipeBar(View view) {
        for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
            if (!(v.getParent() instanceof CoordinatorLayout)) continue;
            CoordinatorLayout page = (CoordinatorLayout) v.getParent();
            for (int i = 0; i < page.getChildCount(); i++) {
                if (!(page.getChildAt(i) instanceof AppBarLayout)) continue;
                AppBarLayout bar = (AppBarLayout) page.getChildAt(i);
                android.graphics.Rect r = new android.graphics.Rect(0, 0, view.getWidth(), view.getHeight());
                page.offsetDescendantRectToMyCoords(view, r);
                int by = r.bottom > page.getHeight() ? page.getHeight() - r.bottom : Math.max(-r.top, 0);
                AppBarLayout.Behavior swipe = (AppBarLayout.Behavior) ((CoordinatorLayout.LayoutParams) bar.getLayoutParams()).getBehavior();
                if (by != 0 && swipe != null) {
                    swipe.setTopAndBottomOffset(Math.min(0, Math.max(swipe.getTopAndBottomOffset() + by, -bar.getTotalScrollRange())));
                    page.requestLayout();
                    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20)); // the content under the bar follows it
                }
            }
        }
    }

    /**
     * The row that the shown list laid out at the adapter position, once the list has scrolled to it
     * as a finger would scroll it; fails where the list has not laid the row out.
     */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20)); // lets the list lay the row out
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) throw new AssertionError("row " + position + " of " + list + " is not laid out");
        return holder.itemView;
    }

    /**
     * Taps the row of the shown list at the position as a finger does: the row the list laid out,
     * once scrolled to it, goes through tap, and a row without a click listener of its own then
     * reaches the list's item click as the list hands a finger's tap on to it; answers whether a
     * listener took the tap.
     */
    public static boolean tapItem(AbsListView list, int position) {
        list.setSelection(position);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20)); // lets the list lay the row out
        View child = list.getChildAt(position - list.getFirstVisiblePosition());
        if (child == null) throw new AssertionError("row " + position + " of " + list + " is not laid out");
        return tap(child) || list.performItemClick(child, position, list.getItemIdAtPosition(position));
    }

    /**
     * Idles while the pager slides to its current page, until it rests there. A pager moves as the
     * display draws it, one computeScroll a frame; Robolectric draws no frames, so each idle step
     * here makes the call that the frame's draw would make.
     */
    public static void settle(ViewPager pager) {
        if (!idleUntil(() -> {
            pager.computeScroll();
            return pager.getScrollX() == pager.getCurrentItem() * (pager.getWidth() + pager.getPageMargin());
        }, 5000)) {
            throw new AssertionError("the pager did not come to rest on page " + pager.getCurrentItem());
        }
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
