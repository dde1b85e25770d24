/*
 * Drives the decoration image picker. The grid loads bundled asset images plus a "pick your own"
 * tile on a worker thread. A tap stores the chosen path under "style_corner", or under an app's
 * own key when the screen is opened with "package_name", and broadcasts a redraw. Leaving the
 * screen without owning the img_corner product puts the default image back. Tests poll the main
 * looper while the grid loads and wait on AsyncTask's serial executor for an import, with static
 * billing and the preference cache cleared around each test.
 */
package com.galverix.rounded.corner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;

import org.robolectric.RuntimeEnvironment;

import com.galverix.rounded.corner.R;
import com.galverix.rounded.corner.RoundedCornerApp;
import com.galverix.rounded.corner.provider.CachedPreferences;
import com.galverix.rounded.corner.service.RoundedCornerService;
import com.galverix.rounded.corner.service.RoundedCornerServiceTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import billing.BillingStandIn;

/** The decoration image grid, the user's own images and the img_corner lock on leaving. */
@RunWith(RobolectricTestRunner.class)
public class DecoImageActivityTest {
    /**
     * Prefix of every stored style that names a bundled image.
     */
    private static final String ASSETS = "file:///android_asset/deco_imgs/";
    /**
     * Value written back when leaving while locked and after clearing the user's image.
     */
    private static final String DEFAULT = ASSETS + "_default.png";
    /**
     * One application context serves the preferences, the broadcast log and the file storage.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    @After
    public void reset() {
        BillingStandIn.resetForTest();
        CachedPreferences.cache.clear();
    }

    private CachedPreferences prefs() {
        return RoundedCornerApp.getPreferences(app);
    }

    /** Waits for the grid to list the given number of tiles (the list loads on a worker thread). */
    private static GridView grid(Activity activity, int tiles) throws InterruptedException {
        // Tries up to 1000 times, 10 ms apart (about ten seconds), idling the main looper each
        // time so the worker thread's result reaches the adapter.
        GridView grid = (GridView) activity.findViewById(R.id.recyclerView);
        for (int i = 0; i < 1000 && (grid.getAdapter() == null || grid.getAdapter().getCount() != tiles); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked after the loop, so a timeout fails with expected and actual tile counts instead
        // of hanging.
        assertEquals(tiles, grid.getAdapter().getCount());
        return grid;
    }

    /** Taps the tile at a position, as the user does. */
    private static void tap(GridView grid, int position) {
        ((ViewGroup) grid.getAdapter().getView(position, null, grid)).getChildAt(0).performClick();
        // Runs work the click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean redrawSent() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Looks only at the most recent broadcast and returns false when nothing was sent.
        return !sent.isEmpty() && "rounded_corner_redraw".equals(sent.get(sent.size() - 1).getStringExtra("action"));
    }

    @Test
    public void choosingAnImageStoresItAndLeavingFallsBackWhileLocked() throws Exception {
        ActivityController<DecoImageActivity> c = Robolectric.buildActivity(DecoImageActivity.class).setup();
        // _custom, _default, corner_quarter, corner_triangle
        tap(grid(c.get(), 4), 2);
        // Position 2 is corner_quarter in the listed order; a DEFAULT default means any other
        // value proves a write.
        assertEquals(ASSETS + "corner_quarter.png", prefs().getString("style_corner", DEFAULT));
        assertTrue(redrawSent());
        // With none of the user's images stored yet, "clear" keeps the chosen one.
        shadowOf(c.get()).clickMenuItem(R.id.clear_custom_image);
        assertEquals(ASSETS + "corner_quarter.png", prefs().getString("style_corner", DEFAULT));
        // Pausing and stopping while locked resets the style to DEFAULT; the "" default shows the
        // key is really set.
        c.pause().stop();
        assertEquals(DEFAULT, prefs().getString("style_corner", ""));
    }

    @Test
    public void pickYourOwnImportsAPngAndClearForgetsIt() throws Exception {
        ActivityController<DecoImageActivity> c = Robolectric.buildActivity(DecoImageActivity.class).setup();
        DecoImageActivity activity = c.get();
        tap(grid(activity, 4), 0);
        // Tile 0 starts a chooser for result with request code 25, wrapping an ACTION_GET_CONTENT
        // intent for PNG files.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(25, chooser.requestCode);
        Intent get = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        assertEquals("image/png", get.getType());

        // A 300 by 200 red PNG in the cache directory, handed over as a file Uri.
        File png = new File(app.getCacheDir(), "mine.png");
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result is delivered while the screen is stopped, as it would be while the chooser is
        // in front.
        c.pause().stop();
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // The save runs on AsyncTask's serial executor; a task queued after it runs once it is written.
        CountDownLatch saved = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(saved::countDown);
        // Fails if the save has not finished within ten seconds.
        assertTrue(saved.await(10, TimeUnit.SECONDS));
        Bitmap imported = BitmapFactory.decodeStream(app.openFileInput("mine.png"));
        // The import is stored in app files under its original name and scaled to 192 by 192, even
        // though the source is 300 by 200.
        assertEquals(192, imported.getWidth());
        assertEquals(192, imported.getHeight());
        // Restarting reloads the grid, which now lists five tiles including the import.
        c.restart().start().resume();
        GridView grid = grid(activity, 5);
        // Starts the corner service so the test can check that the running corners follow the
        // chosen style.
        Robolectric.buildService(RoundedCornerService.class).create().startCommand(0, 1);
        tap(grid, 0);
        // Position 0 now holds the imported image, which is stored by its bare file name rather
        // than an asset URI.
        assertEquals("mine.png", prefs().getString("style_corner", DEFAULT));
        assertEquals("mine.png", RoundedCornerServiceTest.corners().get(0).getCurrentStyle());

        // The running corners are redrawn with the default, not the forgotten picture.
        shadowOf(activity).clickMenuItem(R.id.clear_custom_image);
        // Delivers the redraw posted by the clear action.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DEFAULT, prefs().getString("style_corner", ""));
        for (DecoratedCorner corner : RoundedCornerServiceTest.corners())
            assertEquals(DEFAULT, corner.getCurrentStyle());
        // A fresh screen lists only the four original tiles, so the import was removed.
        grid(Robolectric.buildActivity(DecoImageActivity.class).setup().get(), 4);
    }

    @Test
    public void openedForAnAppStoresItsOwnKeyAndAnOwnedImageIsKept() throws Exception {
        // Owning img_corner means the chosen image is kept when the screen is left.
        BillingStandIn.ownForTest("com.galverix.rounded.corner.img_corner");
        ActivityController<DecoImageActivity> c = Robolectric.buildActivity(DecoImageActivity.class,
                new Intent().putExtra("package_name", "org.example.app")).setup();
        tap(grid(c.get(), 4), 3);
        c.pause().stop();
        // The app key is the package name joined directly to "custom_style_corner", with no
        // separator.
        assertEquals(ASSETS + "corner_triangle.png", prefs().getString("org.example.appcustom_style_corner", DEFAULT));
        // The "none" default shows that the global key was never written.
        assertEquals("none", prefs().getString("style_corner", "none"));
    }
}
