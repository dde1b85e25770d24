/*
 * Covers the lighting edge from three entry points: the "edge_enable" switch on the main settings
 * screen, the live preview that screen shows in a window, and NotificationListener lighting the
 * edge for posted notifications. Edge windows are found by asking Robolectric's window manager
 * shadow for every added view that is an EdgeView, so an empty list means none is attached.
 * Overlay permission is a static Robolectric setting and, like billing and the preference cache,
 * is reset before and after each test.
 */
package com.galverix.rounded.corner.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.graphics.Color;
import android.os.Process;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Switch;

import com.galverix.rounded.corner.R;
import com.galverix.rounded.corner.RoundedCornerApp;
import com.galverix.rounded.corner.color.ColorPreference2;
import com.galverix.rounded.corner.provider.CachedPreferences;
import com.galverix.rounded.corner.service.NotificationListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

import billing.BillingStandIn;

/**
 * The lighting edge switch, its preview on the settings screen and the edge lit by a
 * posted notification.
 */
@RunWith(RobolectricTestRunner.class)
public class LightingEdgeTest {
    /**
     * Product id that unlocks the edge switch.
     */
    private static final String LIGHTING_EDGE = "com.galverix.rounded.corner.lighting_edge";

    @Before
    @After
    public void reset() {
        BillingStandIn.resetForTest();
        CachedPreferences.cache.clear();
        // Revokes the overlay grant so one test's permission cannot carry into another.
        ShadowSettings.setCanDrawOverlays(false);
    }

    @Test
    public void edgeSwitchIsLockedThenNeedsOverlayAndListenerAccessAndShowsPreview() {
        ActivityController<RoundedCornerActivity> locked = Robolectric.buildActivity(RoundedCornerActivity.class).setup();
        // The permission is granted while locked, so the refusal that follows can come only from
        // the lock.
        ShadowSettings.setCanDrawOverlays(true);
        tap(locked.get(), "edge_enable");
        // A locked tap leaves the switch off, writes neither key, starts nothing and opens no
        // window.
        assertFalse(switchOn(locked.get()));
        assertFalse(prefs().getBoolean("edge_enable", false));
        assertFalse(prefs().getBoolean(LIGHTING_EDGE, false));
        assertNull(shadowOf(locked.get()).getNextStartedActivity());
        assertTrue(edgeWindows().isEmpty());
        // Destroyed so its windows cannot be counted as the next instance's.
        locked.pause().stop().destroy();

        BillingStandIn.ownForTest(LIGHTING_EDGE);
        // Owned but without overlay permission, the first tap asks for it with request code 103
        // and stores nothing.
        ShadowSettings.setCanDrawOverlays(false);
        RoundedCornerActivity activity = Robolectric.buildActivity(RoundedCornerActivity.class).setup().get();
        tap(activity, "edge_enable");
        ShadowActivity.IntentForResult overlay = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());
        assertEquals(103, overlay.requestCode);
        assertFalse(prefs().getBoolean("edge_enable", false));

        ShadowSettings.setCanDrawOverlays(true);
        // Once permission is granted, the tap stores the switch, opens the notification listener
        // settings and starts NotificationListener.
        tap(activity, "edge_enable");
        assertTrue(prefs().getBoolean("edge_enable", false));
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(NotificationListener.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
        List<EdgeView> edges = edgeWindows();
        assertEquals(1, edges.size());
        assertTrue(edges.get(0) instanceof LightingEdgeView);
        int primary = activity.getResources().getColor(R.color.primary_color);
        // With no colours chosen, the preview uses the app's primary colour, mirrored around 0 as
        // a single setColors call would give.
        assertArrayEquals(new int[]{primary, 0, primary}, edges.get(0).settings.getColors());
    }

    @Test
    public void previewFollowsStyleSizeAndColoursAndLeavesWithTheScreen() {
        ActivityController<RoundedCornerActivity> controller = Robolectric.buildActivity(RoundedCornerActivity.class).setup();
        RoundedCornerActivity activity = controller.get();
        // Turning the default colour off makes the preview use the stored primary and mixed
        // colours.
        prefs().saveBoolean("edge_default_color", false);
        prefs().saveInt("edge_primary_color", Color.BLUE);
        prefs().saveInt("edge_mixed_color", Color.GREEN);
        ColorPreference2 mixed = (ColorPreference2) fragment(activity).findPreference("edge_mixed_color");
        ListView list = (ListView) fragment(activity).getView().findViewById(android.R.id.list);
        // Keeps one bound row view aside, so it can be bound again later as a recycled view.
        View recycled = mixed.getView(null, list);
        ((Switch) mixed.getView(null, list).findViewById(R.id.sw_enable_color)).performClick();
        // Toggling the switch inside the row stores edge_enable_mixed.
        assertTrue(prefs().getBoolean("edge_enable_mixed", false));
        // Choosing blink_edge must replace the preview with a BlinkEdgeView.
        change(activity, "edge_style", "blink_edge");
        List<EdgeView> edges = edgeWindows();
        assertEquals(1, edges.size());
        assertTrue(edges.get(0) instanceof BlinkEdgeView);
        // With mixed on, the colours run primary, mixed, primary, as setColors(BLUE, GREEN) gives.
        assertArrayEquals(new int[]{Color.BLUE, Color.GREEN, Color.BLUE}, edges.get(0).settings.getColors());

        change(activity, "edge_style", "flash_edge");
        // The chosen size reaches the preview's settings as a width of 12.
        change(activity, "edge_size", 12);
        edges = edgeWindows();
        assertEquals(1, edges.size());
        assertTrue(edges.get(0) instanceof LightingEdgeView);
        assertEquals(12f, edges.get(0).settings.getWidth(), 0f);
        // Binding the older row again sets its switch without a toggle: the preview is kept.
        mixed.getView(recycled, list);
        // Identity with the earlier window proves the preview was not rebuilt.
        assertSame(edges.get(0), edgeWindows().get(0));

        // Pausing and stopping the screen removes the preview window.
        controller.pause().stop();
        assertTrue(edgeWindows().isEmpty());
    }

    @Test
    public void postedNotificationLightsTheEdgeWithThePostingAppsSettings() {
        // Only created; the test calls onNotificationPosted itself.
        ServiceController<NotificationListener> controller = Robolectric.buildService(NotificationListener.class).create();
        NotificationListener listener = controller.get();
        listener.onNotificationPosted(posted("com.other.app"));
        // Nothing is lit while edge_enable is unset.
        assertTrue(edgeWindows().isEmpty());

        prefs().saveBoolean("edge_enable", true);
        // The duration is stored in seconds, so 3 becomes 3000 ms.
        prefs().saveInt("edge_anim_duration", 3);
        listener.onNotificationPosted(posted("com.other.app"));
        List<EdgeView> edges = edgeWindows();
        assertEquals(1, edges.size());
        assertTrue(edges.get(0) instanceof LightingEdgeView);
        assertEquals(3000, edges.get(0).settings.getDuration());
        int primary = listener.getResources().getColor(R.color.primary_color);
        assertArrayEquals(new int[]{primary, 0, primary}, edges.get(0).settings.getColors());

        // With its custom_default_setting false, the posting app's own keys (package name plus
        // "edge_custom_style" and the like) decide the style and size.
        prefs().saveBoolean("com.own.appcustom_default_setting", false);
        prefs().saveString("com.own.appedge_custom_style", "blink_edge");
        prefs().saveInt("com.own.appedge_custom_size", 9);
        listener.onNotificationPosted(posted("com.own.app"));
        edges = edgeWindows();
        // The new notification's edge replaces the previous one, so there is still one window.
        assertEquals(1, edges.size());
        assertTrue(edges.get(0) instanceof BlinkEdgeView);
        assertEquals(9f, edges.get(0).settings.getWidth(), 0f);

        // Held so the test can check that the following posts leave this window in place.
        EdgeView shown = edges.get(0);
        prefs().saveBoolean("com.off.appcustom_default_setting", false);
        // An app with its own settings and its edge turned off lights nothing.
        prefs().saveBoolean("com.off.appedge_custom_enable", false);
        listener.onNotificationPosted(posted("com.off.app"));
        // The app's own quick-launch notification, re-posted at each app switch, lights nothing.
        listener.onNotificationPosted(posted(listener.getPackageName()));
        edges = edgeWindows();
        assertEquals(1, edges.size());
        // Identity, not equality: the same window is still attached.
        assertTrue(edges.get(0) == shown);

        controller.destroy();
        // Destroying the listener removes its edge window.
        assertTrue(edgeWindows().isEmpty());
    }

    private static CachedPreferences prefs() {
        return RoundedCornerApp.getPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Keeps only EdgeView instances from every view the window manager shadow holds.
     */
    private static List<EdgeView> edgeWindows() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        List<EdgeView> edges = new ArrayList<>();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (view instanceof EdgeView) {
                edges.add((EdgeView) view);
            }
        }
        return edges;
    }

    private static PreferenceFragment fragment(RoundedCornerActivity activity) {
        // Main settings fragment, looked up by its container id.
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.main_settings);
    }

    private static boolean switchOn(RoundedCornerActivity activity) {
        return ((android.preference.SwitchPreference) fragment(activity).findPreference("edge_enable")).isChecked();
    }

    /** The user taps the row of the key in the settings list. */
    private static void tap(RoundedCornerActivity activity, String key) {
        PreferenceFragment fragment = fragment(activity);
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == fragment.findPreference(key)) {
                // Passes no view, so the click is driven by position alone.
                list.performItemClick(null, i, adapter.getItemId(i));
                return;
            }
        }
        // Fails naming the key when no row shows that preference.
        fail("no row " + key);
    }

    /** The value the row's list dialog or seek bar hands to the screen. */
    private static void change(RoundedCornerActivity activity, String key, Object value) {
        Preference pref = fragment(activity).findPreference(key);
        // Calls the preference's change listener directly, as its dialog or seek bar would, and
        // requires it to accept the value.
        assertTrue(pref.getOnPreferenceChangeListener().onPreferenceChange(pref, value));
    }

    private static StatusBarNotification posted(String pkg) {
        // A notification record for the given package, with id 1, a fixed uid, an empty
        // Notification and the current user; only the package varies between posts.
        return new StatusBarNotification(pkg, pkg, 1, null, 10123, 0, new Notification(),
                Process.myUserHandle(), null, 0L);
    }
}
