/*
 * Draws the screen-corner mask, reading every setting from the cached preferences on each onDraw
 * call. Global keys give the radius, color, style, navigation-bar choice and four corner flags.
 * When the current package has its custom default flag off, keys prefixed with that package name
 * override them. The screen size comes from either the real or the usable display metrics. The
 * default style paints color outside a rounded rectangle; any other style loads an asset image and
 * tints a rotated copy into each enabled corner.
 */
package com.galverix.rounded.corner.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.galverix.rounded.corner.RoundedCornerApp;
import com.galverix.rounded.corner.provider.CachedPreferences;
import com.galverix.rounded.corner.util.Logger;
import com.galverix.rounded.corner.util.SystemHelper;

import java.io.IOException;
import java.io.InputStream;

@SuppressLint({ "DrawAllocation", "Recycle" })
public class RoundedView extends View {
	// Used for the preferences, the window service and the assets while drawing.
	Context context;
	
	public RoundedView(Context context) {
		this(context, null);
	}

	public RoundedView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundedView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
    protected void onDetachedFromWindow() {
    	super.onDetachedFromWindow();
    }

    @SuppressWarnings("deprecation")
    @Override 
	protected void onDraw(Canvas canvas) {
		try {
			super.onDraw(canvas);

			CachedPreferences preferences = RoundedCornerApp.getPreferences(context);

			// Clears the whole canvas first so corners from an earlier draw with other settings do
			// not stay.
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

			int currentRadius = preferences.getInt("radius_corner", 30);
			int currentColor = preferences.getInt("color_corner", Color.BLACK);
			String currentStyle = preferences.getString("style_corner", "file:///android_asset/deco_imgs/_default.png");

			boolean isShowedOnNavigationBar = preferences.getBoolean("corner_navigation_bar", true);
			boolean isShowedCornerTopLeft = preferences.getBoolean("corner_top_left", true);
			boolean isShowedCornerTopRight = preferences.getBoolean("corner_top_right", true);
			boolean isShowedCornerBottomLeft = preferences.getBoolean("corner_bottom_left", true);
			boolean isShowedCornerBottomRight = preferences.getBoolean("corner_bottom_right", true);

			// An empty string means no package is stored, and the global values are kept.
			String currentApp = preferences.getString("KEY_CURRENT_PACKAGE", "");

			// per-app settings override the global ones unless the app uses the defaults
			if(currentApp != null && !currentApp.equals("") && !preferences.getBoolean(currentApp + "custom_default_setting", true)){
				// Each custom value falls back to its global value, so an app overrides only the
				// keys it has stored.
				currentRadius = preferences.getInt(currentApp + "custom_radius_corner", preferences.getInt("radius_corner", 30));
				currentColor = preferences.getInt(currentApp + "custom_color_corner", preferences.getInt("color_corner", Color.BLACK));
				currentStyle = preferences.getString(currentApp + "custom_style_corner", preferences.getString("style_corner", "file:///android_asset/deco_imgs/_default.png"));

				isShowedOnNavigationBar = preferences.getBoolean(currentApp + "custom_corner_navigation_bar", preferences.getBoolean("corner_navigation_bar", true));
				isShowedCornerTopLeft = preferences.getBoolean(currentApp + "custom_corner_top_left", preferences.getBoolean("corner_top_left", true));
				isShowedCornerTopRight = preferences.getBoolean(currentApp + "custom_corner_top_right", preferences.getBoolean("corner_top_right", true));
				isShowedCornerBottomLeft = preferences.getBoolean(currentApp + "custom_corner_bottom_left", preferences.getBoolean("corner_bottom_left", true));
				isShowedCornerBottomRight = preferences.getBoolean(currentApp + "custom_corner_bottom_right", preferences.getBoolean("corner_bottom_right", true));
			}

			int height;
			int width;
			Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

			// getRealMetrics gives the full display including the navigation bar, so the corners
			// sit at the true screen edge; otherwise getMetrics is used, which may be smaller.
			if(SystemHelper.hasNavigationBar(context) && isShowedOnNavigationBar){
				DisplayMetrics metrics = new DisplayMetrics();
				display.getRealMetrics(metrics);
				height = metrics.heightPixels;
				width = metrics.widthPixels;
			}else{
				DisplayMetrics metrics = new DisplayMetrics();
				display.getMetrics(metrics);
				height = metrics.heightPixels;
				width = metrics.widthPixels;
			}
				if(currentStyle.equalsIgnoreCase("file:///android_asset/deco_imgs/_default.png")){

					Rect screenRectangle = new Rect(0, 0, width, height);
					RectF rectangleF = new RectF(screenRectangle);

					Paint paint = new Paint();

					paint.setStrokeWidth(2f);
					paint.setDither(true);
					paint.setStrokeJoin(Paint.Join.ROUND);
					paint.setStrokeCap(Paint.Cap.ROUND);
					paint.setAntiAlias(true);
					paint.setColor(Color.WHITE);

					// White marks the area that stays clear; its rounded corners leave the screen
					// corners undrawn.
					canvas.drawRoundRect(rectangleF, currentRadius, currentRadius, paint);

					// A disabled corner gets a white square, radius by radius, so no color is left
					// there and that corner looks square.
					if(!isShowedCornerTopLeft)
					{
						Rect corner = new Rect(0, 0, currentRadius, currentRadius);
						canvas.drawRect(corner, paint);
					}

					if(!isShowedCornerTopRight)
					{
						Rect corner = new Rect(width - currentRadius, 0, width, currentRadius);
						canvas.drawRect(corner, paint);
					}

					if(!isShowedCornerBottomLeft)
					{
						Rect corner = new Rect(0, height - currentRadius, currentRadius, height);
						canvas.drawRect(corner, paint);
					}

					if(!isShowedCornerBottomRight)
					{
						Rect corner = new Rect(width - currentRadius, height - currentRadius, width, height);
						canvas.drawRect(corner, paint);
					}

					// SRC_OUT keeps the corner color only where nothing was drawn and clears the
					// white, leaving color just outside the arcs. With radius 30, each enabled
					// corner shows color in its 30 by 30 square outside the curve.
					canvas.drawColor(currentColor, PorterDuff.Mode.SRC_OUT);
				}else{

					AssetManager assetManager = context.getAssets();
					Bitmap mBitmap = null;
					
					// The asset path is the style string without the asset URL prefix.
					// try-with-resources closes the stream, and an IOException leaves the bitmap
					// null so no corner is drawn.
					try (InputStream ips = assetManager.open(currentStyle.replace("file:///android_asset/", ""))) {
						mBitmap = BitmapFactory.decodeStream(ips);
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					if(mBitmap != null){
						// The image is drawn unrotated at bottom left and turned 90, 180 and 270
						// degrees for top left, top right and bottom right. Each copy fills a
						// square three radii wide, so radius 30 gives 90 by 90 pixels.
						if(isShowedCornerTopLeft)
						{
							Bitmap mBitmapRotate = SystemHelper.rotateBitmap(mBitmap, 90);
							Rect myRec = new Rect(0, 0, currentRadius * 3, currentRadius * 3);
							BitmapDrawable bmpDrawable = new BitmapDrawable(getResources(), mBitmapRotate);
							// SRC_ATOP paints the corner color over the image's opaque pixels and
							// keeps its transparency.
							bmpDrawable.setColorFilter(currentColor, PorterDuff.Mode.SRC_ATOP);
							bmpDrawable.setBounds(myRec);
							bmpDrawable.draw(canvas);
						}
						
						if(isShowedCornerTopRight)
						{
							Bitmap mBitmapRotate = SystemHelper.rotateBitmap(mBitmap, 180);
							Rect myRec = new Rect(width - currentRadius * 3, 0, width, currentRadius * 3);
							BitmapDrawable bmpDrawable = new BitmapDrawable(getResources(), mBitmapRotate);
							bmpDrawable.setColorFilter(currentColor, PorterDuff.Mode.SRC_ATOP);
							bmpDrawable.setBounds(myRec);
							bmpDrawable.draw(canvas);
						}
						
						if(isShowedCornerBottomLeft)
						{
							Rect myRec = new Rect(0, height - currentRadius * 3, currentRadius * 3, height);
							BitmapDrawable bmpDrawable = new BitmapDrawable(getResources(), mBitmap);
							bmpDrawable.setColorFilter(currentColor, PorterDuff.Mode.SRC_ATOP);
							bmpDrawable.setBounds(myRec);
							bmpDrawable.draw(canvas);
						}
						
						if(isShowedCornerBottomRight)
						{
							Bitmap mBitmapRotate = SystemHelper.rotateBitmap(mBitmap, 270);
							Rect myRec = new Rect(width - currentRadius * 3, height - currentRadius * 3, width, height);
							BitmapDrawable bmpDrawable = new BitmapDrawable(getResources(), mBitmapRotate);
							bmpDrawable.setColorFilter(currentColor, PorterDuff.Mode.SRC_ATOP);
							bmpDrawable.setBounds(myRec);
							bmpDrawable.draw(canvas);
						}
					}
				}
		} catch (Exception e) {
			Logger.error("onDraw: " + e.getMessage());
		}
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

}
