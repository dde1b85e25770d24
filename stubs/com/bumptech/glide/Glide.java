// Stand-in for Glide, the image loading library, with the members the app calls: decodes an
// android_asset (or other content) URI or encoded bytes and sets the bitmap on an ImageView,
// with a placeholder while loading and an error image when decoding fails.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import java.io.InputStream;

public class Glide {
    private static final String ASSET_PREFIX = "file:///android_asset/";

    private final Context context;
    private Uri uri;
    private byte[] bytes;
    private int placeholderId;
    private int errorId;

    private Glide(Context context) {
        this.context = context;
    }

    /** Starts a request. */
    public static Glide with(Context context) {
        return new Glide(context);
    }

    /** Loads from a URI. */
    public Glide load(Uri uri) {
        this.uri = uri;
        return this;
    }

    /** Loads from encoded image bytes. */
    public Glide load(byte[] bytes) {
        this.bytes = bytes;
        return this;
    }

    /** Kept for the call chain: the result is always a bitmap. */
    public Glide asBitmap() {
        return this;
    }

    /** Kept for the call chain: the ImageView's own scale type places the bitmap. */
    public Glide centerCrop() {
        return this;
    }

    /** Kept for the call chain: nothing is animated. */
    public Glide dontAnimate() {
        return this;
    }

    /** Sets the drawable shown until the image is set. */
    public Glide placeholder(int placeholderId) {
        this.placeholderId = placeholderId;
        return this;
    }

    /** Sets the drawable shown when the image can't be decoded. */
    public Glide error(int errorId) {
        this.errorId = errorId;
        return this;
    }

    /**
     * Decodes the image and sets it on the view.
     */
    public void into(ImageView view) {
        if (placeholderId != 0)
            view.setImageResource(placeholderId);
        Bitmap bitmap = null;
        try {
            if (bytes != null) {
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            } else if (uri != null) {
                String path = uri.toString();
                InputStream in = path.startsWith(ASSET_PREFIX)
                        ? context.getAssets().open(path.substring(ASSET_PREFIX.length()))
                        : context.getContentResolver().openInputStream(uri);
                try {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            }
        } catch (Exception e) {
            bitmap = null;
        }
        if (bitmap != null)
            view.setImageBitmap(bitmap);
        else if (errorId != 0)
            view.setImageResource(errorId);
    }
}
