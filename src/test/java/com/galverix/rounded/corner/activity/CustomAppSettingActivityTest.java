/*
 * Exercises the per-app settings screen through Robolectric. Each test opens the screen with a
 * package name as the "key" extra and drives it through preference rows, the action-bar switch and
 * the menu. Assertions read the shared CachedPreferences, where each per-app value sits under the
 * package name joined to the setting key, for example PKG + "custom_radius_corner". Billing
 * ownership and the preference cache are static, so they are cleared around every test. The first
 * test follows the lock from refused to owned, and the second checks which value each row
 * displays.
 */
package com.galverix.rounded.corner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.galverix.rounded.corner.R;
import com.galverix.rounded.corner.RoundedCornerApp;
import com.galverix.rounded.corner.custom.SeekBarPreference;
import com.galverix.rounded.corner.provider.CachedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import billing.BillingStandIn;

/** One app's own settings, and the per-app fallbacks to the global values. */
@RunWith(RobolectricTestRunner.class)
public class CustomAppSettingActivityTest {
    /**
     * Package the screen is opened for; every per-app key in the assertions starts with it.
     */
    private static final String PKG = "org.example.app";
    /**
     * Product id handed to BillingStandIn.ownForTest and shouldShowAds; owning it unlocks the
     * per-app controls.
     */
    private static final String LOCK = "com.galverix.rounded.corner.custom.setting";

    /**
     * Runs both before and after each test, so neither static ownership nor cached preference
     * values carry from one test into the next.
     */
    @Before
    @After
    public void reset() {
        BillingStandIn.resetForTest();
        CachedPreferences.cache.clear();
    }

    /**
     * Adds PKG to Robolectric's package manager and gives it an icon drawable, so the screen can
     * look the package up when open() builds it.
     */
    @Before
    public void installApp() {
        PackageInfo info = new PackageInfo();
        info.packageName = PKG;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PKG;
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(info);
        pm.setApplicationIcon(PKG, new ColorDrawable(Color.BLUE));
    }

    /**
     * Builds the activity through create, start and resume, with the "key" and "title" extras the
     * screen reads. Each call makes a fresh instance, which is how a test sees a state changed
     * after an earlier instance was built.
     */
    private static CustomAppSettingActivity open() {
        return Robolectric.buildActivity(CustomAppSettingActivity.class,
                new Intent().putExtra("key", PKG).putExtra("title", "App")).setup().get();
    }

    /**
     * Looks the key up in the preference fragment held in R.id.pref_specific_time.
     */
    private static Preference pref(Activity activity, String key) {
        return ((PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.pref_specific_time)).findPreference(key);
    }

    /** The row showing a setting, as the screen binds it. */
    private static View row(Activity activity, String key) {
        // Matches rows by identity with the Preference object and has the adapter bind a fresh
        // view, so the result shows what the screen binds at that moment.
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) == pref(activity, key))
                return list.getAdapter().getView(i, null, list);
        // Fails with the key named when no row shows that preference.
        throw new AssertionError("no row " + key);
    }

    private static void clickRow(Activity activity, String key) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // Binds a real row view first, then finds the position again, because row() returns only
        // the view and performItemClick needs both.
        View row = row(activity, key);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) == pref(activity, key))
                list.performItemClick(row, i, i);
        // Idles the main looper so work posted by the click handler runs before the assertions
        // read preferences.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anAppsOwnSettingsAreStoredUnderItsKeysBehindTheLock() {
        CachedPreferences prefs = RoundedCornerApp.getPreferences(RuntimeEnvironment.getApplication());
        CustomAppSettingActivity activity = open();
        ((Switch) activity.getWindow().getDecorView().findViewById(R.id.switchForActionBar)).performClick();
        // The default of true in getBoolean makes the assertion prove that a false was actually
        // written under PKG + "_ENABLE".
        assertFalse(prefs.getBoolean(PKG + "_ENABLE", true));

        // Locked: turning "use default settings" off is refused and the purchase does not pay.
        clickRow(activity, "custom_default_setting");
        // While locked the switch stays checked, and the "unset" default shows that nothing was
        // stored for the app.
        assertTrue(((SwitchPreference) pref(activity, "custom_default_setting")).isChecked());
        assertEquals("unset", prefs.getString(PKG + "custom_default_setting", "unset"));
        // The per-app controls stay disabled while the app uses the default settings.
        assertFalse(pref(activity, "custom_radius_corner").isEnabled());
        assertFalse(activity.shouldShowAds(LOCK));

        BillingStandIn.ownForTest(LOCK);
        // A new instance is built after ownership is recorded, and the same click now goes
        // through.
        activity = open();
        clickRow(activity, "custom_default_setting");
        // The default of true again proves that false was written.
        assertFalse(prefs.getBoolean(PKG + "custom_default_setting", true));
        // Every per-app control is usable now, also where the navigation bar row is left out.
        assertTrue(pref(activity, "custom_radius_corner").isEnabled());
        assertTrue(pref(activity, "custom_corner_status_bar").isEnabled());
        assertTrue(pref(activity, "edge_custom_size").isEnabled());
        ((SeekBarPreference) pref(activity, "custom_radius_corner")).onPersist(55);
        assertEquals(55, prefs.getInt(PKG + "custom_radius_corner", 0));
        // Reads the current state first so the toggle assertion holds whatever the initial value;
        // the click must store its negation.
        boolean statusBar = ((SwitchPreference) pref(activity, "custom_corner_status_bar")).isChecked();
        clickRow(activity, "custom_corner_status_bar");
        assertEquals(!statusBar, prefs.getBoolean(PKG + "custom_corner_status_bar", statusBar));
        clickRow(activity, "custom_style_corner");
        // Tapping the style row starts an activity that receives the package as "package_name".
        assertEquals(PKG, shadowOf(activity).getNextStartedActivity().getStringExtra("package_name"));

        // The global radius is set to 20 before reset, so reading 20 back under the app's key
        // shows that reset copies the global value rather than clearing it.
        prefs.saveInt("radius_corner", 20);
        shadowOf(activity).clickMenuItem(R.id.reset_setting);
        assertTrue(prefs.getBoolean(PKG + "custom_default_setting", false));
        assertEquals(20, prefs.getInt(PKG + "custom_radius_corner", 0));
        // Reset finishes this screen and starts another one for the same package.
        assertTrue(activity.isFinishing());
        assertEquals(PKG, shadowOf(activity).getNextStartedActivity().getStringExtra("key"));
    }

    @Test
    public void theScreenShowsTheAppsOwnValueElseTheGlobalOne() {
        CachedPreferences prefs = RoundedCornerApp.getPreferences(RuntimeEnvironment.getApplication());
        // The globals are radius 40 and opacity 70, and only opacity has an app value (12). The
        // radius row must show the global 40, while the opacity row shows 12 over 70.
        prefs.saveInt("radius_corner", 40);
        prefs.saveInt("opacity", 70);
        prefs.saveInt(PKG + "custom_opacity", 12);
        CustomAppSettingActivity activity = open();
        assertEquals("40 px", ((TextView) row(activity, "custom_radius_corner").findViewById(R.id.seekbar_value)).getText().toString());
        assertEquals("12 %", ((TextView) row(activity, "custom_opacity").findViewById(R.id.seekbar_value)).getText().toString());

        // One app's status-bar switch turned off leaves another app's switch on the global value.
        BillingStandIn.ownForTest(LOCK);
        activity = open();
        // Default settings are turned off first, because the status-bar switch is disabled while
        // they are on.
        clickRow(activity, "custom_default_setting");
        clickRow(activity, "custom_corner_status_bar");
        assertFalse(prefs.getBoolean(PKG + "custom_corner_status_bar", true));
        // The other package has no keys of its own, so its status-bar switch must show the global
        // value, checked.
        Activity other = Robolectric.buildActivity(CustomAppSettingActivity.class,
                new Intent().putExtra("key", "org.example.other").putExtra("title", "Other")).setup().get();
        assertTrue(((SwitchPreference) pref(other, "custom_corner_status_bar")).isChecked());
    }
}
