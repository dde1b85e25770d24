/*
 * Reads settings from the provider-backed SettingsStore and writes them to a private
 * SharedPreferences file, optionally mirroring each write into SettingsStore. Every getter takes
 * its value from SettingsStore, converts the stored text back to an int, boolean or comma-split
 * set, and records the result in the static cache map shared by all instances. Writers commit to
 * SharedPreferences first and then store the value as text through SettingsStore: put* methods do
 * so only when savetodb is true, save* methods always do. Only the getters write to cache.
 */
package com.galverix.rounded.corner.provider;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galverix.rounded.corner.util.Logger;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class CachedPreferences {
    /**
     * Shared by all instances and keyed by the names passed to the getters; it holds the last
     * value each getter returned, as an Integer, Boolean, String or HashSet.
     */
    public static HashMap<String, Object> cache = new HashMap<>();
    public SharedPreferences preferences = null;
    private Context context = null;

    public CachedPreferences(Context context, String preferenceName) {
        try {
            this.context = context;
            // If getSharedPreferences throws, the stack trace is printed and preferences stays
            // null.
            this.preferences = this.context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getInt(String namespace, int defaultValue) {
        // The default is passed as text and parsed back, so a missing key returns defaultValue; a
        // stored value that is not a decimal integer makes parseInt throw NumberFormatException.
        int returnValue = Integer.parseInt(SettingsStore.get(context, namespace, String.valueOf(defaultValue)));
        cache.put(namespace, returnValue);
        return returnValue;
    }


    public SharedPreferences.Editor getEditor() {
        return preferences.edit();
    }

    public Boolean getBoolean(String namespace, boolean defaultvalue) {
        // Only text equal to "true", ignoring case, gives true; any other stored text, such as
        // "yes" or "1", gives false.
        boolean returnvalue = SettingsStore.get(context, namespace, String.valueOf(defaultvalue)).equalsIgnoreCase("true");
        cache.put(namespace, returnvalue);
        Logger.debug("set cached: " + namespace + "=" + returnvalue);
        return returnvalue;
    }

    public String getString(String namespace, String defaultvalue) {
        String returnvalue = SettingsStore.get(context, namespace, defaultvalue);
        Logger.debug("set cached: " + namespace + "=" + returnvalue);
        cache.put(namespace, returnvalue);
        return returnvalue;
    }

    public HashSet<String> getStringSet(String namespace, HashSet<String> defaultvalue) {
        // Splits on commas without trimming. An absent key gives defaultvalue.
        String stored = SettingsStore.get(context, namespace, null);
        // For example, stored "a,b" gives {"a","b"}, and " a" keeps its leading space;
        // String.split drops trailing empty pieces, so "a,," gives {"a"}.
        HashSet<String> returnvalue = stored == null ? defaultvalue : new HashSet<>(Arrays.asList(stored.split(",")));
        Logger.debug("set cached: " + namespace + "=" + returnvalue);
        cache.put(namespace, returnvalue);
        return returnvalue;
    }

    public void remove(String namespace) {
        try {

            // Removes the key from the SharedPreferences file first and then from the provider
            // table; an exception from either step is swallowed, and a failure in the first step
            // skips the second.
            getEditor().remove(namespace).commit();
            SettingsStore.remove(context, namespace);
        } catch (Exception e) {
        }
    }

    public void putInt(String key, int value, boolean savetodb) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        // commit writes synchronously, so the SharedPreferences value is stored before the
        // optional SettingsStore write runs.
        editor.commit();
        if (savetodb) {
            SettingsStore.put(this.context, key, String.valueOf(value));
        }
    }

    public void putString(String key, String value, boolean savetodb) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
        if (savetodb) {
            SettingsStore.put(this.context, key, value);
        }
    }

    public void putStringSet(String key, HashSet<String> value, boolean savetodb) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet(key, value);
        editor.commit();
        if (savetodb) {
            // Joined with the same comma that getStringSet splits on.
            SettingsStore.put(this.context, key, TextUtils.join(",", value));
        }
    }

    public void putBoolean(String key, boolean value, boolean savetodb) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
        if (savetodb) {
            SettingsStore.put(this.context, key, String.valueOf(value));
        }
    }

    public void saveInt(String key, int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
        SettingsStore.put(this.context, key, String.valueOf(value));
    }

    public void saveString(String key, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
        SettingsStore.put(this.context, key, value);
    }

    public void saveStringSet(String key, HashSet<String> value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet(key, value);
        editor.commit();
        // Joined with the same comma that getStringSet splits on.
        SettingsStore.put(this.context, key, TextUtils.join(",", value));
    }


    public void saveBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
        SettingsStore.put(this.context, key, String.valueOf(value));
    }

}
