/*
 * Drives the running corner service under Robolectric. Each test seeds preferences through the
 * shared CachedPreferences and starts the service with runService. It then sends settings taps,
 * broadcasts or accessibility events, and reads the effect back from the stored values (stored),
 * the corner windows the shadow window manager holds (corners, win) and the foreground
 * notification (posted). Work posted on the main looper runs only when idle advances the paused
 * clock, so every action is followed by an idle before anything is asserted.
 */
package com.galverix.rounded.corner.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.TwoStatePreference;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;

import com.galverix.rounded.corner.R;
import com.galverix.rounded.corner.RoundedCornerApp;
import com.galverix.rounded.corner.activity.DecoratedCorner;
import com.galverix.rounded.corner.activity.RoundedCornerActivity;
import com.galverix.rounded.corner.provider.CachedPreferences;
import com.galverix.rounded.corner.provider.SettingsStore;
import com.galverix.rounded.corner.util.SystemHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import billing.BillingStandIn;

/**
 * The restart, the corner settings, the current app, the quick-launch notification and the
 * receiver's no-extras rule, driven against the running service.
 */
@RunWith(RobolectricTestRunner.class)
public class RoundedCornerServiceTest {
    /**
     * The app's own package, used as the front app and as the prefix of its per-app keys.
     */
    private static final String PKG = "com.galverix.rounded.corner";
    private Application app;
    private CachedPreferences cache;

    @Before
    public void setUp() {
        // BillingStandIn keeps owned products in static sets, so an earlier test's purchases would
        // otherwise still count here.
        BillingStandIn.resetForTest();
        // The preference cache is a static map; clearing it keeps values saved by an earlier test
        // from being read back here.
        CachedPreferences.cache.clear();
        app = RuntimeEnvironment.getApplication();
        cache = RoundedCornerApp.getPreferences(app);
    }

    @After
    public void tearDown() {
        BillingStandIn.resetForTest();
    }

    private static void idle(long ms) {
        // idleFor runs every main-looper task due within the span, delayed ones included; idle(0)
        // runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static ServiceController<RoundedCornerService> runService() {
        ServiceController<RoundedCornerService> c = Robolectric.buildService(RoundedCornerService.class).create().startCommand(0, 1);
        // The 600 ms lets delayed work posted while the service starts run before the caller reads
        // the windows.
        idle(600);
        return c;
    }

    /** The corner windows the service has added, in the order it added them. */
    public static List<DecoratedCorner> corners() {
        List<DecoratedCorner> out = new ArrayList<>();
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // Other views the window manager holds are skipped. The tests read the index as 0
        // top-left, 1 top-right, 2 bottom-left and 3 bottom-right.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews())
            if (v instanceof DecoratedCorner) out.add((DecoratedCorner) v);
        return out;
    }

    /** The window's own attributes (the four corners share one LayoutParams object). */
    private static WindowManager.LayoutParams win(int corner) {
        return corners().get(corner).getViewRootImpl().mWindowAttributes;
    }

    private String stored(String key) {
        // The "unset" default lets an assertion tell a missing key apart from a stored "false".
        return SettingsStore.get(app, key, "unset");
    }

    /** Binds the preference's row the way the list does; a switch row is also tapped. */
    private static View row(RoundedCornerActivity a, String key) {
        ListView list = (ListView) a.findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        // Rows are matched by preference key, and getView builds the row fresh, as the list would
        // when it scrolls the row in.
        for (int i = 0; i < adapter.getCount(); i++)
            if (key.equals(((Preference) adapter.getItem(i)).getKey())) {
                View v = adapter.getView(i, null, list);
                // On a switch row, performItemClick flips its checked state, which is how tests
                // tap switches off. Other rows are only bound, so that their child views can be
                // clicked.
                if (adapter.getItem(i) instanceof TwoStatePreference) list.performItemClick(v, i, i);
                return v;
            }
        // A missing key fails the test here instead of handing null to a later findViewById.
        throw new AssertionError("no row " + key);
    }

    /** Drags the row's seek bar to the value and lets go. */
    private static void slide(RoundedCornerActivity a, String key, int value) {
        SeekBar bar = (SeekBar) row(a, key).findViewById(R.id.seekbar);
        bar.setProgress(value);
        // setProgress alone does not end a drag, so the listener's onStopTrackingTouch is called
        // by hand, as a release would call it.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        idle(600);
    }

    /** A device whose real screen (520 px) is taller than the app area (470 px): a navigation bar. */
    private static void withNavigationBar() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // Only the real height is raised. This leaves a 50 px gap (520 − 470) below the app area.
        shadowOf(wm.getDefaultDisplay()).setRealHeight(520);
    }

    private static AccessibilityEvent front(String pkg) {
        // A window-state change carrying a package name is what the accessibility service takes as
        // a new front app.
        AccessibilityEvent e = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        e.setPackageName(pkg);
        return e;
    }

    private Notification posted(RoundedCornerService service) {
        // Looking the id up in the notification manager gives what is posted now, so this sees
        // each repost after the service updates the notification.
        return shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(shadowOf(service).getLastForegroundNotificationId());
    }

    private void broadcast(String action) {
        // The intent carries only an action, with no extras.
        app.sendBroadcast(new Intent(action));
        idle(600);
    }

    @Test
    public void destroyedServiceSchedulesRestartAndReceiverStartsItOnlyWhenNotRunning() {
        cache.saveBoolean("START_SERVICE_MANUALLY", true);
        // Destroying must remove all four corner windows, announce the restart and schedule an
        // alarm aimed back at the service.
        runService().destroy();
        assertTrue(corners().isEmpty());
        boolean restartSent = false;
        for (Intent i : shadowOf(app).getBroadcastIntents())
            restartSent |= "com.galverix.rounded.corner.service.RestartSensor".equals(i.getAction());
        assertTrue(restartSent);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(RoundedCornerService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        idle(0); // the manifest receiver gets the restart broadcast
        assertEquals(RoundedCornerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Listing the service as running makes the receiver see it. getNextStartedService already
        // consumed the first start, so null below means the second broadcast started nothing new.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, RoundedCornerService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        broadcast("com.galverix.rounded.corner.service.RestartSensor");
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void cornerSettingsAreStoredAndMoveResizeFadeTheRunningCorners() {
        withNavigationBar();
        RoundedCornerActivity a = Robolectric.buildActivity(RoundedCornerActivity.class).setup().get();
        runService();
        // The bottom y is the real height minus the default 30 px radius: 520 − 30 = 490.
        assertEquals(490, win(2).y); // bottom corners sit over the bar

        row(a, "corners_config").findViewById(R.id.corner_tr).performClick();
        idle(600);
        assertEquals("false", stored("corner_top_right"));
        // Turning off the top-right corner fades only window 1 to zero alpha; the top-left one
        // stays at 1.
        assertEquals(0f, corners().get(1).getAlpha(), 0.01f);
        assertEquals(1f, corners().get(0).getAlpha(), 0.01f);

        slide(a, "radius_corner", 40);
        assertEquals("40", stored("radius_corner"));
        // Radius 40 sizes each window at 40 px. The bottom-right one sits at 320 − 40 = 280 across
        // and 520 − 40 = 480 down.
        assertEquals(40, win(0).width);
        assertEquals(280, win(3).x);
        assertEquals(480, win(3).y);

        row(a, "corner_navigation_bar"); // tapped off
        idle(600);
        assertEquals("false", stored("corner_navigation_bar"));
        // With the bar no longer covered, y comes from the 470 px app area: 470 − 40 = 430.
        assertEquals(430, win(3).y); // above the bar now

        slide(a, "opacity", 30);
        assertEquals("30", stored("opacity"));
        // Opacity is a percentage taken off full alpha: 30 gives 1 − 0.30 = 0.7.
        assertEquals(0.7f, corners().get(0).getAlpha(), 0.01f);

        row(a, "corner_status_bar"); // tapped off
        idle(600);
        assertEquals("false", stored("corner_status_bar"));
        // The top corners drop by the framework's status bar height, read here the same way, while
        // the bottom ones keep 430.
        int statusBar = app.getResources().getDimensionPixelSize(
                app.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        assertTrue(statusBar > 0);
        assertEquals(statusBar, win(0).y);
        assertEquals(430, win(2).y);
    }

    @Test
    public void receiverIgnoresBroadcastWithoutExtras() {
        runService();
        // saveInt writes only to the preferences; nothing tells the service about the new value
        // yet.
        cache.saveInt("radius_corner", 60);
        // The action reaches the receiver, but without extras nothing changes: still four windows
        // at the default 30 px.
        broadcast("com.galverix.rounded.corner");
        assertEquals(4, corners().size());
        assertEquals(30, win(0).width);
        // The redraw action makes the service read the stored 60.
        SystemHelper.sendAction(app, "rounded_corner_redraw");
        idle(600);
        assertEquals(60, win(0).width);
    }

    @Test
    public void accessibilityReportsFrontAppAndCornersFollowItsSettings() {
        // Per-app keys are the package name followed by the setting name. Setting default_setting
        // to false makes this app use its own radius of 50.
        cache.saveBoolean("com.example.gamecustom_default_setting", false);
        cache.saveInt("com.example.gamecustom_radius_corner", 50);
        // An "_ENABLE" key set to false turns the corners off for that app alone.
        cache.saveBoolean("com.example.off_ENABLE", false);
        runService();
        RoundedCornerAccesibilityService acc = Robolectric.setupService(RoundedCornerAccesibilityService.class);

        acc.onAccessibilityEvent(front("com.example.game"));
        idle(600);
        assertEquals("com.example.game", stored("KEY_CURRENT_PACKAGE"));
        assertEquals(50, win(0).width);
        // The bottom-right corner moves in with the larger radius: 320 − 50 = 270.
        assertEquals(270, win(3).x);

        acc.onAccessibilityEvent(front("com.example.off"));
        idle(600);
        for (DecoratedCorner c : corners()) assertEquals(View.GONE, c.getVisibility());

        // A package with no keys of its own brings the corners back at the global 30 px radius.
        acc.onAccessibilityEvent(front("com.example.other"));
        idle(600);
        assertEquals(View.VISIBLE, corners().get(0).getVisibility());
        assertEquals(30, win(0).width);
    }

    @Test
    public void quickLaunchNotificationNamesFrontAppAndItsActionsToggleStoredValues() {
        cache.saveBoolean("quick_launch", true);
        cache.saveString("KEY_CURRENT_PACKAGE", PKG);
        RoundedCornerService service = runService().get();
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertNotNull(n);
        // The title is taken from the front app, here the app itself, so it ends with the app
        // name.
        assertTrue(n.extras.getCharSequence(Notification.EXTRA_TITLE).toString().endsWith(app.getString(R.string.app_name)));
        assertEquals(2, n.actions.length); // Robolectric's screen has no navigation bar: status and on/off only
        assertEquals(app.getString(R.string.quick_launch_status), n.actions[0].title.toString());
        assertEquals(app.getString(R.string.quick_launch_enable), n.actions[1].title.toString());

        withNavigationBar();
        SystemHelper.sendAction(app, "KEY_CHANGE_PACKAGE");
        idle(0);
        assertEquals(2, posted(service).actions.length); // the navigation action is for donors only
        BillingStandIn.ownForTest("com.galverix.rounded.corner.custom.setting");
        Robolectric.buildActivity(RoundedCornerActivity.class).setup(); // records what the store owns
        SystemHelper.sendAction(app, "KEY_CHANGE_PACKAGE");
        idle(0);
        // With the product owned and a bar present, the navigation action is second.
        assertEquals(app.getString(R.string.quick_launch_navigation), posted(service).actions[1].title.toString());

        // Disabling stores "false" under the front app's _ENABLE key and hides the corners. The
        // notification's third action then shows the disable title.
        broadcast("action_notification_disable");
        assertEquals("false", stored(PKG + "_ENABLE"));
        assertEquals(app.getString(R.string.quick_launch_disable), posted(service).actions[2].title.toString());
        assertEquals(View.GONE, corners().get(0).getVisibility());

        broadcast("action_notification_rounded_status");
        // The status action writes "false" both to the status-bar key and to default_setting, so
        // the app moves onto its own settings.
        assertEquals("false", stored(PKG + "custom_corner_status_bar"));
        assertEquals("false", stored(PKG + "custom_default_setting"));

        broadcast("action_notification_rounded_navigation");
        // The navigation action writes "false" to the front app's own navigation-bar key.
        assertEquals("false", stored(PKG + "custom_corner_navigation_bar"));
    }
}
