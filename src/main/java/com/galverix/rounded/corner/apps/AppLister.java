package com.galverix.rounded.corner.apps;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.galverix.rounded.corner.util.SystemHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Finds the installed apps that have a launcher activity, for the per-app settings list.
 */
public class AppLister {
    private final Context context;

    public AppLister(Context context) {
        this.context = context;
    }

    /**
     * Gives "(unknown)" when the package isn't installed.
     */
    public String getAppLabel(String packageName) {
        return SystemHelper.getAppLabel(context, packageName);
    }

    /**
     * Each package is listed once, even when it has several launcher activities. System apps are
     * left out unless asked for, and a non-empty query keeps only labels containing it, ignoring
     * case. The result is sorted by label.
     */
    public List<String> getLauncherPackages(boolean showSystemApps, String query) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        String filter = query == null ? "" : query.trim().toLowerCase(Locale.getDefault());

        final Map<String, String> labels = new HashMap<>();
        for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
            ApplicationInfo app = info.activityInfo.applicationInfo;
            if (labels.containsKey(app.packageName)) {
                continue;
            }
            if (!showSystemApps && (app.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                continue;
            }
            String label = String.valueOf(pm.getApplicationLabel(app));
            if (!filter.isEmpty() && !label.toLowerCase(Locale.getDefault()).contains(filter)) {
                continue;
            }
            labels.put(app.packageName, label);
        }

        List<String> packages = new ArrayList<>(labels.keySet());
        Collections.sort(packages, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return labels.get(a).compareToIgnoreCase(labels.get(b));
            }
        });
        return packages;
    }
}
