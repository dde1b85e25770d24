/*
 * Robolectric tests for the non-corner rows of the settings screen: feedback by email with an
 * optional log, the donate product list, the one-time rating prompt, and rows that open store
 * pages or system battery settings. Each test builds the settings activity, clicks a preference
 * row by key and reads back the dialog it showed or the activity it started. A shared reset clears
 * billing ownership, the static preference cache and the logger's static flag and buffer.
 */
package com.galverix.rounded.corner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.galverix.rounded.corner.R;
import com.galverix.rounded.corner.RoundedCornerApp;
import com.galverix.rounded.corner.provider.CachedPreferences;
import com.galverix.rounded.corner.util.DonateProducts;
import com.galverix.rounded.corner.util.Logger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import billing.BillingStandIn;

/** The feedback, donate and link rows of the settings screen, and the rating prompt. */
@RunWith(RobolectricTestRunner.class)
public class SettingsLinksTest {

    /**
     * The same method runs before and after each test, so the logger's static debug flag and
     * buffer, billing ownership and cached values never carry over into another test class.
     */
    @Before
    @After
    public void reset() {
        BillingStandIn.resetForTest();
        CachedPreferences.cache.clear();
        Logger.debugEnabled = false;
        Logger.logBuffer = "";
    }

    /**
     * Skips list items that are not preferences, passes the adapter's real item id and idles the
     * main looper so the click's dialog or started activity exists before returning. It fails the
     * test when no row has the key.
     */
    static void clickRow(Activity activity, String key) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        ListAdapter rows = list.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) instanceof Preference && key.equals(((Preference) rows.getItem(i)).getKey())) {
                list.performItemClick(rows.getView(i, null, list), i, rows.getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no row " + key);
    }

    private static AlertDialog latest() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void feedbackSendsItsTextByEmailWithTheLog() {
        // Debug logging is on and the buffer is seeded so that attaching the log has known
        // content.
        Logger.debugEnabled = true;
        Logger.logBuffer = "12:00: started\n";
        RoundedCornerActivity activity = Robolectric.buildActivity(RoundedCornerActivity.class).setup().get();
        clickRow(activity, "feedback");
        AlertDialog dialog = latest();
        assertTrue(dialog.isShowing());
        View form = dialog.findViewById(R.id.feedback_content);
        ((EditText) form).setText("Corners flicker");
        ((CheckBox) dialog.findViewById(R.id.attach_log)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Sending goes through a chooser that wraps the ACTION_SEND mail intent as its
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The logger may append during the flow, so the check is that the seeded line is still at
        // the start; the mail then uses the buffer as it stands.
        assertTrue(Logger.logBuffer.startsWith("12:00: started\n"));
        // The body is the typed text, a blank line, then the whole log buffer.
        assertEquals("Corners flicker\n\n" + Logger.logBuffer, mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void donateListsTheProductsAndThePurchaseUnlocksNothing() {
        RoundedCornerActivity activity = Robolectric.buildActivity(RoundedCornerActivity.class).setup().get();
        clickRow(activity, "donate");
        ListView items = latest().getListView();
        // The dialog lists one entry per extended product id, in the same order.
        assertEquals(DonateProducts.extendedProductIds.length, items.getAdapter().getCount());
        assertEquals(DonateProducts.extendedProductIds[0], items.getAdapter().getItem(0));
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        CachedPreferences prefs = RoundedCornerApp.getPreferences(activity);
        // Buying a donation product must not record it as owned, must not switch off ads and must
        // keep the donate view visible.
        assertFalse(prefs.getBoolean(DonateProducts.extendedProductIds[0], false));
        assertFalse(activity.shouldShowAds("com.galverix.rounded.corner.noads"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.donate).getVisibility());
    }

    @Test
    public void theRatingPromptIsShownOncePerInstallAndOpensTheStorePage() {
        RoundedCornerActivity first = Robolectric.buildActivity(RoundedCornerActivity.class).setup().get();
        // A first launch shows the rating prompt on its own, without any row being clicked.
        AlertDialog prompt = latest();
        assertTrue(prompt.isShowing());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button opens the store page for this app's own package.
        assertEquals("market://details?id=" + first.getPackageName(),
                shadowOf(first).getNextStartedActivity().getDataString());
        // Clearing the recorded dialog means a null afterwards proves the second launch showed no
        // prompt.
        ShadowDialog.reset();
        Robolectric.buildActivity(RoundedCornerActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void otherAppAndGuideRowsOpenTheirTargets() {
        RoundedCornerActivity activity = Robolectric.buildActivity(RoundedCornerActivity.class).setup().get();
        // Each pair is a row key and the package whose store page that row must open with
        // ACTION_VIEW.
        String[][] rows = {{"glance", "com.galverix.glance"}, {"beatwave", "com.galverix.beatwave"},
                {"edge_launcher", "com.galverix.shortcut.htc"}, {"floating_bar", "com.galverix.shortcut"},
                {"hide_notify", "com.galverix.hidenotification"}};
        for (String[] row : rows) {
            clickRow(activity, row[0]);
            Intent market = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, market.getAction());
            assertEquals("market://details?id=" + row[1], market.getDataString());
        }
        // The battery row is started for a result, unlike the store links, so it is read from the
        // for-result queue.
        clickRow(activity, "battery_optimize");
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }
}
