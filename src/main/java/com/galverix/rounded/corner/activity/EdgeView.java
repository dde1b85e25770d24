/*
 * An abstract full-screen overlay that draws a border band and rounded corner masks into ALPHA_8
 * bitmaps and colors them at draw time through Paints. Subclasses supply the animator (created in
 * the constructor through initAnimator), the shader update and the edge drawing. When the view
 * gets a nonzero size, onSizeChanged resets the shader to progress 0 and rebuilds the bitmaps from
 * the display size. Window visibility starts or cancels the animator, and hide, a configuration
 * change or a detach stop it. Each onDraw paints the corner mask over the edge.
 */
package com.galverix.rounded.corner.activity;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.galverix.rounded.corner.util.Logger;
import com.galverix.rounded.corner.util.SystemHelper;

public abstract class EdgeView extends View {

	protected Paint edgePaint;
	protected Paint cornerPaint;

	protected ValueAnimator animator;

	protected EdgeSettings settings;

	protected int screenWidth;
	protected int screenHeight;

	protected Bitmap edgeBitmap;
	protected Bitmap cornerBitmap;

	/**
	 * Sizes both bitmaps to the display and not to the view. With a navigation bar and the
	 * over-navigation-bar setting, real metrics include the bar area; otherwise getMetrics gives
	 * the usable area. ALPHA_8 keeps only coverage, so the color comes from the paint passed to
	 * drawBitmap.
	 */
	private void createBitmaps() {
		try {

			Display display = ((WindowManager) getContext().getSystemService(
					Context.WINDOW_SERVICE)).getDefaultDisplay();

			if (SystemHelper.hasNavigationBar(getContext())) {
				if (settings.isOverNavigationBar()) {
					DisplayMetrics metrics = new DisplayMetrics();
					display.getRealMetrics(metrics);
					screenHeight = metrics.heightPixels;
					screenWidth = metrics.widthPixels;
				} else {
					DisplayMetrics metrics = new DisplayMetrics();
					display.getMetrics(metrics);
					screenHeight = metrics.heightPixels;
					screenWidth = metrics.widthPixels;
				}

			} else {
				DisplayMetrics metrics = new DisplayMetrics();
				display.getMetrics(metrics);
				screenHeight = metrics.heightPixels;
				screenWidth = metrics.widthPixels;
			}


			if (drawEdge) {
				edgeBitmap = Bitmap.createBitmap(screenWidth, screenHeight,
						Bitmap.Config.ALPHA_8);
				Canvas edgeCanvas = new Canvas(edgeBitmap);

				Paint paint = new Paint();
				paint.setAntiAlias(true);

				float edgeSize = settings.getWidth();
				// 1 top 2 bottom 3 left 4 right
				edgeCanvas.drawRect(0, 0, screenWidth, edgeSize, paint);
				edgeCanvas.drawRect(0, screenHeight - edgeSize, screenWidth,
						screenHeight, paint);
				edgeCanvas.drawRect(0, edgeSize, edgeSize, screenHeight
						- edgeSize, paint);
				edgeCanvas.drawRect(screenWidth - edgeSize, edgeSize,
						screenWidth, screenHeight - edgeSize, paint);

				if (settings.isCornerEnabled()) {
					// Corners in the edge bitmap are inset by edgeSize so they round the inner
					// side of the band.
					drawCorners(edgeCanvas, paint, screenWidth, screenHeight,
							edgeSize, settings.getCornerRadius());
				}

			} else {
				edgeBitmap = null;
			}

			if (settings.isCornerEnabled()) {
				cornerBitmap = Bitmap.createBitmap(screenWidth, screenHeight,
						Bitmap.Config.ALPHA_8);
				Canvas cornerCanvas = new Canvas(cornerBitmap);

				// The corner mask sits at the screen edge itself (inset 0) and is drawn with
				// cornerPaint in the corner color.
				drawCorners(cornerCanvas, cornerPaint, screenWidth,
						screenHeight, 0, settings.getCornerRadius());
			} else {
				cornerBitmap = null;
			}

		} catch (Exception e) {
			// Prevent App Shutdown!
			hide();
			// On any failure the view is hidden and both the animator and the bitmaps are dropped,
			// so nothing is drawn or animated afterwards.
			animator = null;
			edgeBitmap = null;
			cornerBitmap = null;
		}
	}

	public EdgeView(Context context, EdgeSettings edgeSettings) {
		super(context);

		// settings is assigned before initAnimator because subclasses read durations and colors
		// from it there; edgePaint does not exist yet during that call.
		this.settings = edgeSettings;

		this.drawEdge = true;
		
		initAnimator();
		edgePaint = new Paint();
		edgePaint.setAntiAlias(true);

		cornerPaint = new Paint();
		cornerPaint.setAntiAlias(true);
		cornerPaint.setColor(settings.getCornerColor());

		// With -999 as the start value, any first progress other than -999 counts as a change.
		lastProgress = -999;

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Both orientations hide the overlay instead of rebuilding it for the new size.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			hide();
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			hide();
		}
	}

	protected abstract void initAnimator();

	protected abstract void updateShader(float width, float height,
			float progress);

	protected abstract void drawEdgeBitmap(Canvas canvas, Paint paint);

	// Bit 4 of the flag resets the progress to zero
	protected void updateShaderDefaults(EdgeView thisRef, float width,
			float height, float progress, int flag,
			Object flagDefaultValues) {
		// A non-null flagDefaultValues skips the update entirely; with flag & 4 set, the given
		// progress is replaced by 0.
		if (flagDefaultValues == null) {
			boolean setProgressToZero = (flag & 4) != 0;
			if (setProgressToZero) {
				progress = 0f;
			}
			thisRef.updateShader(width, height, progress);
		}
	}

	/**
	 * Each corner is a closed shape from the corner point along one side by the radius, then a
	 * cubic curve back to the other side, with its second control point at the corner point. This
	 * fills the area between the corner and the curve. A disabled corner gets radius 0, so its
	 * path collapses to a point. Example: radius 40 and edgeAdjust 8 give a top-left shape
	 * spanning (8,8), (48,8) and (8,48).
	 */
	protected void drawCorners(Canvas canvas, Paint paint, int width,
			int height, float edgeAdjust, float radius) {

		float radiusTopLeft = settings.isTopLeftEnabled() ? radius : 0.0f;
		Path cornerTopLeft = new Path();
		cornerTopLeft.moveTo(edgeAdjust, edgeAdjust);
		cornerTopLeft.lineTo(edgeAdjust + radiusTopLeft, edgeAdjust);
		cornerTopLeft.cubicTo(edgeAdjust + radiusTopLeft, edgeAdjust,
				edgeAdjust, edgeAdjust, edgeAdjust, edgeAdjust + radiusTopLeft);
		cornerTopLeft.lineTo(edgeAdjust, edgeAdjust);
		canvas.drawPath(cornerTopLeft, paint);

		float radiusTopRight = settings.isTopRightEnabled() ? radius : 0.0f;
		Path cornerTopRight = new Path();
		cornerTopRight.moveTo(width - edgeAdjust, edgeAdjust);
		cornerTopRight.lineTo(width - edgeAdjust, edgeAdjust + radiusTopRight);
		cornerTopRight.cubicTo(width - edgeAdjust, edgeAdjust + radiusTopRight,
				width - edgeAdjust, edgeAdjust, width - edgeAdjust
						- radiusTopRight, edgeAdjust);
		cornerTopRight.lineTo(width - edgeAdjust - radiusTopRight, edgeAdjust);
		canvas.drawPath(cornerTopRight, paint);

		float radiusBottomLeft = settings.isBottomLeftEnabled() ? radius : 0.0f;
		Path cornerBottomLeft = new Path();
		cornerBottomLeft.moveTo(edgeAdjust, height - edgeAdjust);
		cornerBottomLeft.lineTo(edgeAdjust, height - radiusBottomLeft
				- edgeAdjust);
		cornerBottomLeft.cubicTo(edgeAdjust, height - radiusBottomLeft
				- edgeAdjust, edgeAdjust, height - edgeAdjust, edgeAdjust
				+ radiusBottomLeft, height - edgeAdjust);
		cornerBottomLeft.lineTo(edgeAdjust + radiusBottomLeft, height
				- edgeAdjust);
		canvas.drawPath(cornerBottomLeft, paint);

		float radiusBottomRight = settings.isBottomRightEnabled() ? radius : 0.0f;
		Path cornerBottomRight = new Path();
		cornerBottomRight.moveTo(width - edgeAdjust, height - edgeAdjust);
		cornerBottomRight.lineTo(width - edgeAdjust, height
				- radiusBottomRight - edgeAdjust);
		cornerBottomRight.cubicTo(width - edgeAdjust, height
				- radiusBottomRight - edgeAdjust, width - edgeAdjust, height
				- edgeAdjust, width - edgeAdjust - radiusBottomRight, height
				- edgeAdjust);
		cornerBottomRight.lineTo(width - edgeAdjust - radiusBottomRight,
				height - edgeAdjust);
		canvas.drawPath(cornerBottomRight, paint);
	}

	protected boolean drawEdge;

	/**
	 * Cancelling the animator also fires any cancel listener a subclass registered.
	 */
	public final void hide() {
		setVisibility(View.GONE);

		if (animator != null) {
			animator.cancel();
		}

	}

	protected float lastProgress;

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The animator and edge bitmap are dropped here, but cornerBitmap is kept.
		hide();
		animator = null;
		edgeBitmap = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			// The subclass draws the edge first, so the corner mask lands on top of it.
			drawEdgeBitmap(canvas, edgePaint);
			if (cornerBitmap != null)
				canvas.drawBitmap(cornerBitmap, 0, 0, cornerPaint);
		} catch (Exception e) {
			Logger.logException(e.getMessage(), e);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		try {
			super.onSizeChanged(w, h, oldw, oldh);
			// Flag 0x4 forces progress 0, so the shader starts from its initial offset for the new
			// size.
			updateShaderDefaults(this, w, h, 0f, 0x4, null);
			// A zero dimension cannot back a bitmap, so the edge bitmap is cleared instead of
			// rebuilt.
			if (h > 0 && w > 0) {
				createBitmaps();
			} else {
				edgeBitmap = null;
			}

		} catch (Exception e) {
			Logger.logException(e.getMessage(), e);
		}
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);

		switch (visibility) {
			case VISIBLE:
				// The animator is null after a detach or a failed bitmap build, and then nothing
				// starts.
				if (animator != null) {
					animator.start();
				}
				break;
			case GONE:
			case INVISIBLE:
				// If our animator is currently running then cancel it; we
				// don't need
				// the update listener to be called if we're not onscreen
				if (animator != null && animator.isRunning()
						&& animator.isStarted()) {
					animator.cancel();
				}
				break;
		}
	}

}
