/*
 * Checks that SystemHelper.rotateBitmap mirrors the bottom-left corner image instead of turning
 * it. A 4 × 3 image marked at one pixel must keep its size and carry the mark to the corner each
 * angle maps to.
 */
package com.galverix.rounded.corner.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The corner images are mirrored from the bottom-left one through JniBitmapHolder.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemHelperTest {

    @Test
    public void rotateBitmapMirrorsTheBottomLeftImageIntoEachCorner() {
        Bitmap bottomLeft = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        bottomLeft.eraseColor(Color.WHITE);
        // The only red pixel, at (0, 2), is the bottom-left corner, so each result is checked by
        // where that one pixel lands.
        bottomLeft.setPixel(0, 2, Color.RED);

        // 90 mirrors the mark to the top-left (0, 0), 180 to the top-right (3, 0) and 270 to the
        // bottom-right (3, 2).
        assertMarked(SystemHelper.rotateBitmap(bottomLeft, 90), 0, 0);
        assertMarked(SystemHelper.rotateBitmap(bottomLeft, 180), 3, 0);
        assertMarked(SystemHelper.rotateBitmap(bottomLeft, 270), 3, 2);
        // An angle of 45, not one of those three, leaves the mark where it was.
        assertMarked(SystemHelper.rotateBitmap(bottomLeft, 45), 0, 2);
        // The source is checked last, and it must still be marked only at (0, 2) after all four
        // calls.
        assertMarked(bottomLeft, 0, 2);
    }

    private static void assertMarked(Bitmap bitmap, int x, int y) {
        // The size must stay 4 × 3; a true quarter turn would give 3 × 4.
        assertEquals(4, bitmap.getWidth());
        assertEquals(3, bitmap.getHeight());
        for (int py = 0; py < 3; py++) {
            for (int px = 0; px < 4; px++) {
                int expected = px == x && py == y ? Color.RED : Color.WHITE;
                assertEquals("pixel " + px + "," + py, expected, bitmap.getPixel(px, py));
            }
        }
    }
}
