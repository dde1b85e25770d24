package com.galverix.rounded.corner;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.galverix.rounded.corner.provider.CachedPreferences;
import com.galverix.rounded.corner.provider.SettingsStore;
import com.galverix.rounded.corner.service.NotificationListener;
import com.galverix.rounded.corner.service.RoundedCornerService;
import com.galverix.rounded.corner.util.Logger;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the one CachedPreferences every screen and service reads and writes through, and starts
 * or stops the corner and edge services. The static methods use the instance set in onCreate.
 */
public class RoundedCornerApp extends Application {
    private static final String PREFERENCES_NAME = "com.galverix.rounded.corner.settings";
    private static RoundedCornerApp instance = null;
    private CachedPreferences preferences = null;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        initialize();
    }

    /**
     * Creates the preferences object on first use; later calls keep the same one.
     */
    public void initialize() {
        if (preferences == null) {
            preferences = new CachedPreferences(this, PREFERENCES_NAME);
        }
    }

    public CachedPreferences getPreferences() {
        initialize();
        return preferences;
    }

    public CachedPreferences getSettings() {
        return getPreferences();
    }

    public CachedPreferences getCachedPreferences() {
        return getPreferences();
    }

    /**
     * The context may be any context of this app; its application context is this class.
     */
    public static CachedPreferences getPreferences(Context context) {
        return ((RoundedCornerApp) context.getApplicationContext()).getPreferences();
    }

    public static CachedPreferences getSettings(Context context) {
        return getPreferences(context);
    }

    /**
     * Removes every setting stored in the provider from both stores, then drops the static cache
     * so no old value is served afterwards.
     */
    public void resetSettings() {
        try {
            HashMap<String, String> all = SettingsStore.getAll(this);
            if (all != null) {
                for (String key : all.keySet()) {
                    getPreferences().remove(key);
                }
            }
            CachedPreferences.cache.clear();
        } catch (Exception e) {
            Logger.error("resetSettings: " + e.getMessage());
        }
    }

    /**
     * Each map entry travels as an extra of the start intent, under its key.
     */
    private static void startAppService(Class<?> serviceClass, Map data) {
        try {
            Intent intent = new Intent(instance, serviceClass);
            if (data != null) {
                for (Object entry : data.entrySet()) {
                    Map.Entry item = (Map.Entry) entry;
                    intent.putExtra(String.valueOf(item.getKey()), (Serializable) item.getValue());
                }
            }
            instance.startService(intent);
        } catch (Exception e) {
            Logger.logException("startService " + serviceClass.getSimpleName(), e);
        }
    }

    private static void stopAppService(Class<?> serviceClass) {
        try {
            instance.stopService(new Intent(instance, serviceClass));
        } catch (Exception e) {
            Logger.logException("stopService " + serviceClass.getSimpleName(), e);
        }
    }

    public static void startRoundedCornerService(Map data) {
        startAppService(RoundedCornerService.class, data);
    }

    public static void stopRoundedCornerService() {
        stopAppService(RoundedCornerService.class);
    }

    public static void startEdgeService(Map data) {
        startAppService(NotificationListener.class, data);
    }

    public static void stopEdgeService() {
        stopAppService(NotificationListener.class);
    }
}
