package com.galverix.bitmap_operations;

import android.graphics.Bitmap;

/**
 * The maker's own bitmap library, written in Java here. It keeps a copy of the pixels, so the
 * given bitmap is never changed, and each operation works on that copy. getBitmap() builds the
 * result.
 */
public class JniBitmapHolder {
    private final int width;
    private final int height;
    private final int[] pixels;

    public JniBitmapHolder(Bitmap bitmap) {
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
    }

    /**
     * Returns a new ARGB_8888 bitmap holding the pixels as they are now.
     */
    public Bitmap getBitmap() {
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Mirrors left and right: column x swaps with column width-1-x in every row.
     */
    public void flipHorizontal() {
        for (int y = 0; y < height; y++) {
            int row = y * width;
            for (int x = 0; x < width / 2; x++) {
                int tmp = pixels[row + x];
                pixels[row + x] = pixels[row + width - 1 - x];
                pixels[row + width - 1 - x] = tmp;
            }
        }
    }

    /**
     * Mirrors top and bottom: row y swaps with row height-1-y.
     */
    public void flipVertical() {
        int[] tmp = new int[width];
        for (int y = 0; y < height / 2; y++) {
            int top = y * width;
            int bottom = (height - 1 - y) * width;
            System.arraycopy(pixels, top, tmp, 0, width);
            System.arraycopy(pixels, bottom, pixels, top, width);
            System.arraycopy(tmp, 0, pixels, bottom, width);
        }
    }
}
