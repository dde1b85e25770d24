/*
 * Tests the content-provider-backed settings store and the preference cache layered over it. The
 * provider is reached through the resolver the manifest registers, with rows keyed by module and
 * key. Insert replaces a module's row for a key, while update and delete act on whatever the
 * selection matches. Get returns the first non-empty value for the current module and otherwise
 * the default. The cache's getters parse stored text into booleans, ints and string sets, while
 * saves and removes also mirror into SharedPreferences. Each test sets the module name and clears
 * the static cache first.
 */
package com.galverix.rounded.corner.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.galverix.rounded.corner.RoundedCornerApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

/**
 * The settings store every screen and service reads and writes through, reached as the manifest
 * registers the provider.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {
    /**
     * The module every store call in these tests is scoped to; "OTHER" rows must stay out of its
     * reads.
     */
    private static final String MODULE = "ROUNDEDCORNER";
    private Context context;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        // Set before each test because the module name is static and store reads and writes use
        // it.
        SettingsStore.moduleName = MODULE;
        CachedPreferences.cache.clear();
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
    }

    @Test
    public void appPreferencesRoundTripThroughTheManifestProvider() {
        CachedPreferences prefs = RoundedCornerApp.getPreferences(context);
        prefs.saveInt("radius_corner", 12);
        prefs.saveInt("radius_corner", 42);
        prefs.saveBoolean("edge_enable", true);
        prefs.saveString("edge_style", "blink_edge");
        prefs.saveStringSet("apps", new HashSet<>(Arrays.asList("a.b", "c.d")));

        // The two saves leave one row with the later value, 42, visible through the getter, getAll
        // and the mirrored SharedPreferences.
        assertEquals(42, prefs.getInt("radius_corner", 30));
        assertTrue(prefs.getBoolean("edge_enable", false));
        assertEquals("blink_edge", prefs.getString("edge_style", "flash_edge"));
        assertEquals(new HashSet<>(Arrays.asList("a.b", "c.d")), prefs.getStringSet("apps", null));
        assertEquals(1, rows("radius_corner"));
        assertEquals("42", SettingsStore.getAll(context).get("radius_corner"));
        assertEquals(42, prefs.preferences.getInt("radius_corner", 0));

        // Removing deletes the row and the SharedPreferences entry, so the getter falls back to
        // its default of 30.
        prefs.remove("radius_corner");
        assertEquals(0, rows("radius_corner"));
        assertFalse(prefs.preferences.contains("radius_corner"));
        assertEquals(30, prefs.getInt("radius_corner", 30));
    }

    @Test
    public void providerInsertIsAnUpsertOnModuleAndKeyAndUpdateDeleteActOnTheSelection() {
        insert(MODULE, "k", "1");
        insert(MODULE, "k", "2");
        insert("OTHER", "k", "3");
        // Inserting twice under the same module and key keeps one row with the latest value, while
        // the other module's insert adds its own separate row.
        assertEquals(1, rows("k"));
        assertEquals("2", SettingsStore.get(context, "k", "none"));

        ContentValues values = new ContentValues();
        values.put("VALUE", "4");
        // A selection on KEY alone spans modules: both the MODULE and the OTHER row are updated,
        // so 2 rows change.
        assertEquals(2, resolver.update(RoundedCornerProvider.contentUri, values, "KEY = ?", new String[]{"k"}));
        assertEquals("4", SettingsStore.get(context, "k", "none"));
        assertEquals(1, resolver.delete(RoundedCornerProvider.contentUri, "MODULE = ?", new String[]{"OTHER"}));
        // After the OTHER row is deleted, getAll shows only this module's single key.
        assertEquals("{k=4}", SettingsStore.getAll(context).toString());

        SettingsStore.remove(context, "k");
        assertEquals(0, rows("k"));
        assertTrue(SettingsStore.getAll(context).isEmpty());
    }

    @Test
    public void getGivesTheFirstNonEmptyValueElseTheDefault() {
        // Both a missing key and a stored empty string give the default.
        assertEquals("def", SettingsStore.get(context, "k", "def"));
        insert(MODULE, "k", "");
        assertEquals("def", SettingsStore.get(context, "k", "def"));
        // A second row under the same module and key, moved there from another module.
        insert("OTHER", "k", "v");
        ContentValues values = new ContentValues();
        values.put("MODULE", MODULE);
        // Moving a row in by update skips the insert's replace rule, so the module ends up with
        // two rows for "k", the empty one and "v"; get skips the empty value.
        resolver.update(RoundedCornerProvider.contentUri, values, "MODULE = ?", new String[]{"OTHER"});
        assertEquals(2, rows("k"));
        assertEquals("v", SettingsStore.get(context, "k", "def"));
    }

    @Test
    public void cachedPreferencesParseStoredText() {
        CachedPreferences prefs = RoundedCornerApp.getPreferences(context);
        // Booleans parse case-insensitively, so "TRUE" is true. Any other text, such as "yes", is
        // false, and that parsed false is what the static cache keeps.
        SettingsStore.put(context, "b1", "TRUE");
        SettingsStore.put(context, "b2", "yes");
        assertTrue(prefs.getBoolean("b1", false));
        assertFalse(prefs.getBoolean("b2", true));
        assertEquals(Boolean.FALSE, CachedPreferences.cache.get("b2"));

        SettingsStore.put(context, "n", "abc");
        try {
            // Text that is not a number makes getInt throw NumberFormatException instead of
            // returning the default.
            prefs.getInt("n", 1);
            fail("not a number");
        } catch (NumberFormatException expected) {
        }

        SettingsStore.put(context, "set", "a, b,a");
        // Sets are split on commas without trimming, so "a, b,a" gives "a" and " b", and the
        // repeated "a" collapses.
        assertEquals(new HashSet<>(Arrays.asList("a", " b")), prefs.getStringSet("set", null));
        HashSet<String> none = new HashSet<>();
        // A missing set returns the caller's own default instance, not a copy.
        assertSame(none, prefs.getStringSet("absent", none));
        prefs.putStringSet("put", new HashSet<>(Arrays.asList("a.png", "b.png")), true);
        assertEquals(new HashSet<>(Arrays.asList("a.png", "b.png")), prefs.getStringSet("put", null));

        // Without savetodb the value stays in SharedPreferences, which the getters do not read.
        prefs.putInt("local", 5, false);
        assertEquals(7, prefs.getInt("local", 7));
        prefs.putInt("local", 5, true);
        assertEquals(5, prefs.getInt("local", 7));
    }

    /**
     * Writes one row through the resolver; the provider's insert must return the content URI
     * itself.
     */
    private void insert(String module, String key, String value) {
        ContentValues values = new ContentValues();
        values.put("MODULE", module);
        values.put("KEY", key);
        values.put("VALUE", value);
        assertEquals(RoundedCornerProvider.contentUri, resolver.insert(RoundedCornerProvider.contentUri, values));
    }

    /**
     * Counts this module's rows for a key through a query, closing the cursor even when the count
     * fails.
     */
    private int rows(String key) {
        Cursor cursor = resolver.query(RoundedCornerProvider.contentUri, new String[]{"ID"},
                "MODULE = ? AND KEY = ?", new String[]{MODULE, key}, null);
        assertTrue(cursor != null);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }
}
