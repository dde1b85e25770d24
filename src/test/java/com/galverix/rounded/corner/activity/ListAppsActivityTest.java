/*
 * Tests the per-app list of launchable apps. install() adds fake apps to Robolectric's package
 * manager. The "custom_app" row on the settings screen is gated on the app's accessibility service
 * being enabled, and the list then loads in a background task that rows() waits for. Each row is
 * read as "label|status", with status coming from the app's preference keys: Default setting,
 * Custom setting or Disable. Rows are sorted by label and include this app as "Rounded Corner",
 * with billing and the preference cache cleared around each test.
 */
package com.galverix.rounded.corner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galverix.rounded.corner.R;
import com.galverix.rounded.corner.RoundedCornerApp;
import com.galverix.rounded.corner.provider.CachedPreferences;
import com.galverix.rounded.corner.service.RoundedCornerAccesibilityService;
import com.galverix.rounded.corner.service.RoundedCornerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import billing.BillingStandIn;

/** The per-app list, opened from the settings screen's "custom_app" row. */
@RunWith(RobolectricTestRunner.class)
public class ListAppsActivityTest {

    @Before
    @After
    public void reset() {
        BillingStandIn.resetForTest();
        CachedPreferences.cache.clear();
    }

    /** Installs an app with one launcher activity. */
    private static void install(String pkg, String label, boolean system) {
        // Adds the package plus a Main activity with a MAIN/LAUNCHER filter, so launcher queries
        // return it; nonLocalizedLabel supplies the label the list shows.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.name = label;
        info.applicationInfo.nonLocalizedLabel = label;
        // The system flag decides whether the app is hidden until system apps are shown.
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    /** Waits for the list to load in its background task, then returns "label|status" per row. */
    private static List<String> rows(ListAppsActivity activity, ListAdapter old) throws InterruptedException {
        ListView list = (ListView) activity.findViewById(R.id.list_apps);
        // Polls until the adapter is no longer the one passed in, trying up to 1000 times 10 ms
        // apart. Null waits for the first load, and passing the current adapter waits for the
        // reload a search or menu action causes.
        for (int i = 0; i < 1000 && list.getAdapter() == old; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<String> rows = new ArrayList<>();
        // Binds every row fresh and joins its title and status with "|".
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.item)).getText() + "|" + ((TextView) row.findViewById(R.id.item_status)).getText());
        }
        return rows;
    }

    /**
     * Searches the view tree depth first for a TextView showing exactly the given text.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shows(((ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }

    @Test
    public void theListNeedsAccessibilityAndOpensAnAppsSettings() throws Exception {
        install("org.example.zeta", "Zeta", false);
        install("org.example.alpha", "Alpha", false);
        RoundedCornerActivity settings = Robolectric.buildActivity(RoundedCornerActivity.class).setup().get();
        // Without the service enabled, the tap shows a dialog explaining why it is needed.
        SettingsLinksTest.clickRow(settings, "custom_app");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shows(dialog.getWindow().getDecorView(), settings.getString(R.string.accessibility_service_why)));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult access = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, access.intent.getAction());
        // The positive button opens accessibility settings for result with request code 101.
        assertEquals(101, access.requestCode);
        // Started in this task, so the result comes back when the user returns, and restarts the corners.
        assertEquals(0, access.intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        // Even a cancelled result restarts RoundedCornerService.
        shadowOf(settings).receiveResult(access.intent, Activity.RESULT_CANCELED, null);
        assertEquals(RoundedCornerService.class.getName(), shadowOf(settings).getNextStartedService().getComponent().getClassName());

        // Marks this app's accessibility service as enabled in secure settings, in the
        // package/class form.
        Settings.Secure.putInt(settings.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(settings.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                settings.getPackageName() + "/" + RoundedCornerAccesibilityService.class.getName());
        // With the service enabled, the row starts the list directly, and that intent is used to
        // build it.
        SettingsLinksTest.clickRow(settings, "custom_app");
        Intent open = shadowOf(settings).getNextStartedActivity();
        ListAppsActivity activity = Robolectric.buildActivity(ListAppsActivity.class, open).setup().get();
        assertEquals(Arrays.asList("Alpha|Default setting", "Rounded Corner|Default setting", "Zeta|Default setting"), rows(activity, null));

        ListView list = (ListView) activity.findViewById(R.id.list_apps);
        // Position 2 is Zeta once the rows are sorted by label.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        Intent app = shadowOf(activity).getNextStartedActivity();
        assertEquals(CustomAppSettingActivity.class.getName(), app.getComponent().getClassName());
        // The extras are the "key" and "title" that CustomAppSettingActivity reads.
        assertEquals("org.example.zeta", app.getStringExtra("key"));
        assertEquals("Zeta", app.getStringExtra("title"));
    }

    @Test
    public void searchSystemAppsAndResetAll() throws Exception {
        install("org.example.zeta", "Zeta", false);
        install("org.example.alpha", "Alpha", false);
        install("org.example.sys", "Sysapp", true);
        // A false _ENABLE value for an app shows as "Disable".
        RoundedCornerApp.getPreferences(RuntimeEnvironment.getApplication()).saveBoolean("org.example.zeta_ENABLE", false);
        ListAppsActivity activity = Robolectric.buildActivity(ListAppsActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.list_apps);
        assertTrue(rows(activity, null).contains("Zeta|Disable"));

        shadowOf(activity).clickMenuItem(R.id.action_search);
        EditText search = (EditText) activity.getActionBar().getCustomView().findViewById(R.id.editSearch);
        search.setText("ZE");
        // The uppercase "ZE" still leaves only Zeta, so the match ignores case.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(Arrays.asList("Zeta|Disable"), rows(activity, list.getAdapter()));

        // Showing system apps adds Sysapp and lists all four apps again, so the search no longer
        // narrows the rows.
        shadowOf(activity).clickMenuItem(R.id.show_system_app);
        assertEquals(Arrays.asList("Alpha|Default setting", "Rounded Corner|Default setting", "Sysapp|Default setting", "Zeta|Disable"),
                rows(activity, list.getAdapter()));

        // Resetting all removes each app's keys: Zeta is back to the default, and its _ENABLE key
        // reads the "gone" default.
        shadowOf(activity).clickMenuItem(R.id.reset_all_setting);
        assertTrue(rows(activity, list.getAdapter()).contains("Zeta|Default setting"));
        assertEquals("gone", RoundedCornerApp.getPreferences(activity).getString("org.example.zeta_ENABLE", "gone"));
    }

    @Test
    public void statusTellsDefaultCustomOrDisabled() throws Exception {
        install("org.example.a", "A", false);
        install("org.example.b", "B", false);
        install("org.example.c", "C", false);
        CachedPreferences prefs = RoundedCornerApp.getPreferences(RuntimeEnvironment.getApplication());
        // B only has custom_default_setting false, so it shows as Custom setting.
        prefs.saveBoolean("org.example.bcustom_default_setting", false);
        prefs.saveBoolean("org.example.ccustom_default_setting", false);
        // C is both custom and disabled, and the row shows Disable.
        prefs.saveBoolean("org.example.c_ENABLE", false);
        ListAppsActivity activity = Robolectric.buildActivity(ListAppsActivity.class).setup().get();
        assertEquals(Arrays.asList("A|Default setting", "B|Custom setting", "C|Disable", "Rounded Corner|Default setting"),
                rows(activity, null));
    }
}
