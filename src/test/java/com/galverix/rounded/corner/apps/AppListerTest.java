/*
 * Tests the package query behind the per-app list against a shadow package manager. A helper
 * installs a package with a label, a system flag and activities whose MAIN filter carries either
 * the launcher or the default category. The test then checks which packages come back, in what
 * order, for different query strings and system-flag settings.
 */
package com.galverix.rounded.corner.apps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.text.SpannableString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Arrays;

/**
 * The per-app list lists what AppLister finds.
 */
@RunWith(RobolectricTestRunner.class)
public class AppListerTest {

    @Test
    public void listsLauncherPackagesOnceFilteredByQueryAndSystemFlagSortedByLabel() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // Zeta has two launcher activities but must appear only once; Hidden has only a
        // default-category filter and must never appear.
        install(pm, "com.b.zeta", "Zeta notes", false, true, "Main", "Second");
        install(pm, "com.a.alpha", new SpannableString("alpha Mail"), false, true, "Main"); // a styled label
        install(pm, "com.c.sys", "System Clock", true, true, "Main");
        install(pm, "com.d.hidden", "Hidden mail", false, false, "Main");
        String self = app.getPackageName();
        AppLister lister = new AppLister(app);

        // Only launcher packages are listed, ordered by label, and this app's own package is among
        // them. With system apps excluded, System Clock is left out.
        assertEquals(Arrays.asList("com.a.alpha", self, "com.b.zeta"), lister.getLauncherPackages(false, ""));
        // A null query behaves like an empty one, and including system apps adds the system
        // package in its label position.
        assertEquals(Arrays.asList("com.a.alpha", self, "com.c.sys", "com.b.zeta"), lister.getLauncherPackages(true, null));
        // The query is trimmed and matched case-insensitively: " MAIL " finds "alpha Mail", while
        // "Hidden mail" is not a launcher package.
        assertEquals(Arrays.asList("com.a.alpha"), lister.getLauncherPackages(false, " MAIL "));
        // With system apps included the query can match the system package; excluded, the same
        // query returns an empty list.
        assertEquals(Arrays.asList("com.c.sys"), lister.getLauncherPackages(true, "clock"));
        assertEquals(Arrays.asList(), lister.getLauncherPackages(false, "clock"));
        // A styled label comes back as its plain text.
        assertEquals("alpha Mail", lister.getAppLabel("com.a.alpha"));
    }

    private static void install(ShadowPackageManager pm, String pkg, CharSequence label, boolean system,
                                boolean launcher, String... activities) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        // The system flag is the only flag set, so non-system packages carry no flags at all.
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        pm.installPackage(info);
        for (String activity : activities) {
            ComponentName component = new ComponentName(pkg, pkg + "." + activity);
            pm.addActivityIfNotPresent(component);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            // Non-launcher packages get a default-category filter instead, so they resolve for
            // MAIN but not for the launcher category.
            filter.addCategory(launcher ? Intent.CATEGORY_LAUNCHER : Intent.CATEGORY_DEFAULT);
            pm.addIntentFilterForActivity(component, filter);
        }
    }
}
