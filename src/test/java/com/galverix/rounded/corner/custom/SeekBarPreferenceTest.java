/*
 * Tests the seek bar preferences, first as a row bound on the settings screen and then as a
 * standalone view built from an attribute set. A drag is simulated by calling the bar's change
 * listener around setProgress. The tests read the row's value label, the app's cached preferences
 * and the preference's SharedPreferences to check clamping, persistence and vetoing. The second
 * test records values sent to the persist listener to check step snapping from the minimum.
 */
package com.galverix.rounded.corner.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galverix.rounded.corner.R;
import com.galverix.rounded.corner.RoundedCornerApp;
import com.galverix.rounded.corner.activity.RoundedCornerActivity;
import com.galverix.rounded.corner.provider.CachedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The seek bar rows (radius, opacity, edge size and duration): clamping,
 * interval steps and persisting through the change listener.
 */
@RunWith(RobolectricTestRunner.class)
public class SeekBarPreferenceTest {

    @Before
    public void setUp() {
        CachedPreferences.cache.clear();
    }

    @Test
    public void dragClampsToTheRangeAndPersistsUnlessVetoed() {
        RoundedCornerActivity activity = Robolectric.buildActivity(RoundedCornerActivity.class).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.main_settings);
        // The edge size row is clamped to 1..20 here: 500 is shown as "20 px" and -5 is stored as
        // 1.
        SeekBarPreference edgeSize = (SeekBarPreference) fragment.findPreference("edge_size");
        View row = rowView(fragment, edgeSize);
        SeekBar bar = (SeekBar) row.findViewById(R.id.seekbar);
        TextView value = (TextView) row.findViewById(R.id.seekbar_value);
        CachedPreferences cache = RoundedCornerApp.getPreferences(activity);

        drag(bar, 500);
        assertEquals("20 px", value.getText().toString());
        assertEquals(20, cache.getInt("edge_size", 5));
        // A committed drag lands both in the app's preference store and in the preference's own
        // SharedPreferences.
        assertEquals(20, edgeSize.getSharedPreferences().getInt("edge_size", -1));

        drag(bar, -5);
        assertEquals(1, cache.getInt("edge_size", 5));
        assertEquals(1, edgeSize.getSharedPreferences().getInt("edge_size", -1));

        // A change listener that returns false vetoes the new value, so dragging to 8 leaves the
        // stored 1 in place.
        edgeSize.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                return false;
            }
        });
        drag(bar, 8);
        assertEquals(1, edgeSize.getSharedPreferences().getInt("edge_size", -1));
    }

    @Test
    public void dragSnapsToIntervalsFromTheMinimum() {
        // A standalone view with min 1, max 20 and interval 5, so its steps count from 1: 1, 6,
        // 11, 16, then the maximum 20.
        MaterialSeekBarView view = new MaterialSeekBarView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet()
                        .addAttribute(R.attr.min, "1")
                        .addAttribute(android.R.attr.max, "20")
                        .addAttribute(R.attr.interval, "5")
                        .build());
        final List<Integer> persisted = new ArrayList<>();
        view.setOnPersistListener(new OnPersistListener() {
            @Override
            public void onPersist(int value) {
                persisted.add(value);
            }
        });
        SeekBar bar = (SeekBar) view.findViewById(R.id.seekbar);
        drag(bar, 7);
        drag(bar, 2);
        drag(bar, 19);
        // 7 snaps to 6, 2 to 1, and 19, past the last step 16, ends at the maximum 20; each drag
        // persists exactly one value.
        assertEquals("[6, 1, 20]", persisted.toString());
        // Snapping changes only the persisted value; the bar stays at the raw 19.
        assertEquals(19, bar.getProgress());
    }

    /** A user's drag: touch, move to the progress, release. */
    private static void drag(SeekBar bar, int progress) {
        // The listener is taken from the shadow so that this test can call the touch start and
        // stop around setProgress, in the same order as a real drag.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onStopTrackingTouch(bar);
    }

    /**
     * Matches the adapter item by identity rather than by key and returns a freshly bound row. It
     * fails the test when the preference has no row.
     */
    private static View rowView(PreferenceFragment fragment, Preference pref) {
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == pref) {
                return adapter.getView(i, null, list);
            }
        }
        fail("no row " + pref.getKey());
        return null;
    }
}
