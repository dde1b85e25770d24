package com.galverix.rounded.corner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.preference.Preference;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ActionMenuView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Switch;

import com.flask.colorpicker.ColorPickerView;
import com.galverix.rounded.corner.R;
import com.galverix.rounded.corner.RoundedCornerApp;
import com.galverix.rounded.corner.custom.CornersPreference;
import com.galverix.rounded.corner.provider.CachedPreferences;
import com.galverix.rounded.corner.provider.SettingsStore;
import com.galverix.rounded.corner.service.RoundedCornerService;
import com.galverix.rounded.corner.service.RoundedCornerServiceTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import billing.BillingStandIn;

/**
 * The start, the corner switch, the colour picker and the corner bitmask rule, driven from the
 * settings screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RoundedCornerActivityTest {
    /**
     * The application instance that services are started against; the overlay test reads its
     * started, stopped and alarm queues.
     */
    private Application app;

    @Before
    public void setUp() {
        BillingStandIn.resetForTest();
        CachedPreferences.cache.clear();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        BillingStandIn.resetForTest();
    }

    /**
     * setup() takes the activity through create, start and resume. Idling the paused main looper
     * then runs any work posted during start-up before the test asserts.
     */
    private RoundedCornerActivity start() {
        RoundedCornerActivity a = Robolectric.buildActivity(RoundedCornerActivity.class).setup().get();
        idle(0);
        return a;
    }

    /**
     * Advances the main looper's clock by the given time and runs every task due by then; 0 runs
     * only what is already due.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static RoundedCornerActivity.PrefsFragment prefs(Activity a) {
        return (RoundedCornerActivity.PrefsFragment) a.getFragmentManager().findFragmentById(R.id.main_settings);
    }

    /**
     * Returns keys in adapter order, so an index here is also the row's list position; every
     * adapter item is cast to Preference.
     */
    private static List<String> rowKeys(Activity a) {
        ListAdapter adapter = ((ListView) a.findViewById(android.R.id.list)).getAdapter();
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) keys.add(((Preference) adapter.getItem(i)).getKey());
        return keys;
    }

    /** Binds the preference's row the way the list does. */
    private static View row(Activity a, String key) {
        ListView list = (ListView) a.findViewById(android.R.id.list);
        // Getting the view with a null convertView inflates and binds a fresh row, just as the
        // list does for an unrecycled row.
        int pos = rowKeys(a).indexOf(key);
        return list.getAdapter().getView(pos, null, list);
    }

    private static void clickRow(Activity a, String key) {
        ListView list = (ListView) a.findViewById(android.R.id.list);
        int pos = rowKeys(a).indexOf(key);
        // Clicking through the ListView reaches the preference screen's item-click handling, which
        // opens dialogs and fires the row's click listener; the position is also passed as the id.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
    }

    /**
     * Depth-first, pre-order search that can match the root itself. It returns the first view of
     * the class and null when the tree has none.
     */
    private static View find(View root, Class<?> cls) {
        if (cls.isInstance(root)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), cls);
                if (v != null) return v;
            }
        }
        return null;
    }

    private static Switch actionSwitch(Activity a) {
        return (Switch) a.getWindow().getDecorView().findViewById(R.id.switchForActionBar);
    }

    /** The window's own attributes (the four corners share one LayoutParams object). */
    private static WindowManager.LayoutParams win(View v) {
        // Reads the layout params held by the view's root; the assertions on x, y and width depend
        // on the window the view was added with.
        return v.getViewRootImpl().mWindowAttributes;
    }

    private static int drawnColor(View corner) {
        // Renders the corner into a 20x20 ARGB bitmap and samples one pixel in from the top-left
        // edge, where the filled colour is expected.
        Bitmap b = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        corner.draw(new Canvas(b));
        return b.getPixel(1, 1);
    }

    @Test
    public void splashForwardsToSettingsWhoseRowsAndDonateFollowNoadsLock() {
        // The splash screen only forwards: its next started intent must name the settings
        // activity, and it must already be finishing.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(RoundedCornerActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Building with the forwarded intent checks that the settings screen accepts what the
        // splash sends.
        RoundedCornerActivity a = Robolectric.buildActivity(RoundedCornerActivity.class, next).setup().get();
        assertTrue(rowKeys(a).containsAll(Arrays.asList("corners_config", "radius_corner", "color_corner", "opacity",
                "style_corner", "corner_status_bar", "quick_launch", "custom_app", "edge_enable", "edge_style",
                "feedback", "donate", "glance")));
        assertFalse(rowKeys(a).contains("corner_navigation_bar")); // Robolectric's screen has no navigation bar
        assertEquals(View.VISIBLE, a.findViewById(R.id.donate).getVisibility());
        // With nothing owned, the donate view and the disable-ads menu item are both shown.
        assertTrue(menu(a).findItem(R.id.disableads).isVisible());

        // Owning the no-ads product is checked when a new activity is built, so a second instance
        // is created instead of reusing the first.
        BillingStandIn.ownForTest("com.galverix.rounded.corner.noads");
        RoundedCornerActivity paid = Robolectric.buildActivity(RoundedCornerActivity.class).setup().get();
        assertEquals(View.GONE, paid.findViewById(R.id.donate).getVisibility());
        assertFalse(menu(paid).findItem(R.id.disableads).isVisible());
    }

    @Test
    public void actionBarSwitchAsksForOverlayThenRunsServiceWithFourCornerWindows() {
        RoundedCornerActivity a = start();
        Switch sw = actionSwitch(a);
        // Overlays are not yet allowed, so the click must open the system overlay-permission
        // screen for a result rather than start the service.
        sw.performClick();
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        Intent ask = asked.intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
        assertEquals(102, asked.requestCode);
        // A cancelled result with overlays still not allowed must leave the switch off and start
        // no service.
        shadowOf(a).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertFalse(sw.isChecked());
        assertNull(shadowOf(app).getNextStartedService());

        // Once the platform reports overlay permission, the same click goes straight to starting
        // the service and checks the switch.
        ShadowSettings.setCanDrawOverlays(true);
        sw.performClick();
        assertTrue(sw.isChecked());
        assertEquals(RoundedCornerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Starting a service from the activity only records the intent, so the service is built
        // and started here to run its code.
        ServiceController<RoundedCornerService> service = Robolectric.buildService(RoundedCornerService.class).create().startCommand(0, 1);
        // Gives the service's posted or delayed work 600 ms of looper time before the windows are
        // inspected.
        idle(600);
        List<DecoratedCorner> c = RoundedCornerServiceTest.corners();
        assertEquals(4, c.size());
        // 320x470 screen, radius 30 by default: top-left, top-right, bottom-left, bottom-right.
        int[][] at = {{0, 0}, {290, 0}, {0, 440}, {290, 440}};
        // Right and bottom corners sit at screen size minus radius: 320 - 30 = 290 and 470 - 30 =
        // 440, and each window is 30 wide at full opacity.
        for (int i = 0; i < 4; i++) {
            assertEquals(at[i][0], win(c.get(i)).x);
            assertEquals(at[i][1], win(c.get(i)).y);
            assertEquals(30, win(c.get(i)).width);
            assertEquals(1f, c.get(i).getAlpha(), 0.01f);
        }
        service.startCommand(0, 2); // started again from the app: the same four windows
        idle(600);
        assertEquals(4, RoundedCornerServiceTest.corners().size());

        // Turning the switch off must record a stop for the corner service; destroying it must
        // then remove every corner window and leave no alarm scheduled.
        sw.performClick();
        assertFalse(sw.isChecked());
        assertTrue(stopped(RoundedCornerService.class));
        service.destroy();
        assertTrue(RoundedCornerServiceTest.corners().isEmpty());
        assertNull(shadowOf((android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }

    @Test
    public void colourPickerStoresChosenColourAndCancelRestoresTheOpeningOne() {
        RoundedCornerActivity a = start();
        Robolectric.buildService(RoundedCornerService.class).create().startCommand(0, 1);
        idle(600);
        // The swatch colour before any change; the picked colour must differ from it for the later
        // assertions to prove anything.
        int opened = swatch(a);

        clickRow(a, "color_corner");
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // The swatches are taken as children of the picker view's second child, and the first
        // swatch's background colour is the value the test expects to be stored.
        ViewGroup swatches = (ViewGroup) ((ViewGroup) find(picker.getWindow().getDecorView(), ColorPickerView.class)).getChildAt(1);
        View first = swatches.getChildAt(0);
        first.performClick();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        int chosen = ((android.graphics.drawable.ColorDrawable) first.getBackground()).getColor();
        assertTrue(chosen != opened);
        // The colour is stored as the decimal string of its int value, and the settings row's
        // swatch and the running service's corner drawing both pick it up.
        assertEquals(String.valueOf(chosen), SettingsStore.get(a, "color_corner", "none"));
        assertEquals(chosen, swatch(a));
        assertEquals(chosen, drawnColor(RoundedCornerServiceTest.corners().get(0)));

        clickRow(a, "color_corner");
        picker = (AlertDialog) ShadowDialog.getLatestDialog();
        swatches = (ViewGroup) ((ViewGroup) find(picker.getWindow().getDecorView(), ColorPickerView.class)).getChildAt(2);
        swatches.getChildAt(3).performClick();
        // Picking a swatch writes to the store at once, before any button is pressed, which is why
        // cancelling has to put the old value back.
        assertTrue(!String.valueOf(chosen).equals(SettingsStore.get(a, "color_corner", "none")));
        // The negative button restores the colour the dialog opened with, in the store, the row
        // swatch and the drawn corner.
        picker.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertEquals(String.valueOf(chosen), SettingsStore.get(a, "color_corner", "none"));
        assertEquals(chosen, swatch(a));
        assertEquals(chosen, drawnColor(RoundedCornerServiceTest.corners().get(0)));

        clickRow(a, "edge_mixed_color"); // an edge colour: same picker, its own key and swatch
        picker = (AlertDialog) ShadowDialog.getLatestDialog();
        View edge = ((ViewGroup) ((ViewGroup) find(picker.getWindow().getDecorView(), ColorPickerView.class)).getChildAt(1)).getChildAt(4);
        edge.performClick();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        int edgeColour = ((android.graphics.drawable.ColorDrawable) edge.getBackground()).getColor();
        // The edge colour goes under its own key and swatch and leaves the corner colour alone.
        assertEquals(String.valueOf(edgeColour), SettingsStore.get(a, "edge_mixed_color", "none"));
        assertEquals(edgeColour, swatch(a, "edge_mixed_color"));
    }

    /**
     * Drains the application's stopped-service queue, so each recorded stop is consumed. It
     * returns true as soon as an intent names the class.
     */
    private boolean stopped(Class<?> cls) {
        for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; )
            if (cls.getName().equals(i.getComponent().getClassName())) return true;
        return false;
    }

    private static int swatch(Activity a) {
        return swatch(a, "color_corner");
    }

    /**
     * Binds the row and reads the default colour of the GradientDrawable shown in its colour view.
     */
    private static int swatch(Activity a, String key) {
        ImageView v = (ImageView) row(a, key).findViewById(R.id.color_view);
        return ((GradientDrawable) v.getDrawable()).getColor().getDefaultColor();
    }

    @Test
    public void cornerMaskIsBuiltFromTheFourFlagsAndDecodedOnChange() {
        CachedPreferences cache = RoundedCornerApp.getPreferences(app);
        cache.saveBoolean("corner_top_left", false);
        cache.saveBoolean("corner_bottom_right", false);
        start();
        assertEquals("5", SettingsStore.get(app, "corners_config", "none"));

        // The stored mask is removed so that the next start derives it again from the flags
        // instead of reading the old 5.
        cache.remove("corners_config");
        for (String k : new String[]{"corner_top_left", "corner_top_right", "corner_bottom_left", "corner_bottom_right"})
            cache.saveBoolean(k, false);
        RoundedCornerActivity a = start();
        assertEquals("15", SettingsStore.get(app, "corners_config", "none"));

        ((CornersPreference) prefs(a).findPreference("corners_config")).setCorners(2 | 8); // top-left and bottom-right
        assertEquals("true", SettingsStore.get(app, "corner_top_left", "?"));
        assertEquals("false", SettingsStore.get(app, "corner_top_right", "?"));
        assertEquals("false", SettingsStore.get(app, "corner_bottom_left", "?"));
        assertEquals("true", SettingsStore.get(app, "corner_bottom_right", "?"));
    }

    /**
     * Reads the options menu from the first ActionMenuView found in the window's decor tree.
     */
    private static android.view.Menu menu(Activity a) {
        return ((ActionMenuView) find(a.getWindow().getDecorView(), ActionMenuView.class)).getMenu();
    }
}
