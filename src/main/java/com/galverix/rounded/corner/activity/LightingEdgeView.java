/*
 * Animates a diagonal gradient across the edge band and fades the view out during the last tenth
 * of each play. The animator runs linearly from the start to the end progress for the duration and
 * repeat count in the settings. Each update shifts the gradient by progress times the screen size
 * and sets the view alpha. Ending, cancelling or reaching alpha 0 leaves the view GONE.
 */
package com.galverix.rounded.corner.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.galverix.rounded.corner.util.Logger;

public class LightingEdgeView extends EdgeView implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {

	public LightingEdgeView(Context context, EdgeSettings edgeSettings) {
		super(context, edgeSettings);
	}

	/**
	 * Works in whole percent of the duration, so alpha falls in steps of 0.1. E.g. duration 1000
	 * and playTime 950 give 95, so alpha is 1 - 5/10 = 0.5; at 900 or below it stays 1.0, and at
	 * or past the duration it is 0.
	 */
	private float computeAlpha(long playTime, long duration) {

		if (playTime >= duration) {
			return 0.0f;
		}

		int fadeOutOffset = (int) ((playTime * 100) / duration);

		if (fadeOutOffset >= 90) {
			return 1f - ((fadeOutOffset - 90) / 10f);
		} else
			return 1.0f;
	}

	@Override
	protected void initAnimator() {

		// Created from the EdgeView constructor, so only settings may be used here, not edgePaint.
		animator = ValueAnimator.ofFloat(settings.getStartProgress(), settings.getEndProgress());
		animator.setDuration(settings.getDuration());
		animator.setRepeatCount(settings.getRepeatCount());
		animator.setInterpolator(new LinearInterpolator());
		animator.addUpdateListener(this);
		animator.addListener(this);
	}

	@Override
	protected void updateShader(float width, float height, float progress) {
		float adjustedWidth = width * progress;
		float adjustedHeight = height * progress;

		// Diagonal gradient
		LinearGradient gradient = new LinearGradient(adjustedWidth,
				adjustedHeight, adjustedWidth + width, adjustedHeight + height, settings.getStartColor(),
				settings.getEndColor(), Shader.TileMode.REPEAT);

		edgePaint.setShader(gradient);

	}

	@Override
	protected void drawEdgeBitmap(Canvas canvas, Paint paint) {
		try {
			if (edgeBitmap != null)
				canvas.drawBitmap(edgeBitmap, 0, 0, paint);
		} catch (Exception e) {
			Logger.logException(e.getMessage(), e);
		}
	}

	@Override
	public void onAnimationCancel(Animator animation) {
		setVisibility(View.GONE);
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}

	@Override
	public void onAnimationStart(Animator animation) {
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		try {
			if (edgeBitmap != null) {



				// Once alpha reaches 0, later updates do nothing because of this check.
				if (getAlpha() > 0) {

					Object obj = this.animator.getAnimatedValue();
					if (obj != null) {
						float progress = (float) obj;
						// Equal consecutive progress values skip the alpha and shader work.
						if (this.lastProgress != progress) {
							this.lastProgress = progress;
							setAlpha(computeAlpha(animation.getCurrentPlayTime(), animation.getDuration()));
							if (getAlpha() == 0f) {
								// hide cancels the animator, which also triggers
								// onAnimationCancel.
								hide();
							} else {
								updateShader(screenWidth, screenHeight, progress);
								// Redraws the whole screen-sized area, because the shader moves
								// across every part of the band.
								invalidate(0, 0, screenWidth, screenHeight);
							}

						}
					}
				}
			}
		} catch (Exception e) {
			Logger.logException(e.getMessage(), e);
		}
	}

}
