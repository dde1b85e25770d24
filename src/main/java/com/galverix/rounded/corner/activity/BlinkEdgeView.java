/*
 * Draws the edge bitmap with a paint whose color and alpha blink. A ValueAnimator runs from 0 to 1
 * and back in 500 ms passes. Each update sets the paint alpha from the progress, and each repeat
 * switches which of the first two gradient colors is used. onAnimationUpdate redraws only when the
 * progress has changed, and the view hides itself when the animation ends or is cancelled.
 */
package com.galverix.rounded.corner.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.animation.LinearInterpolator;

import com.galverix.rounded.corner.util.Logger;

public class BlinkEdgeView extends EdgeView implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener{
    /**
     * Counts the completed passes, and its parity picks the color. onAnimationRepeat increments it
     * and updateShaderDefaults resets it to 0.
     */
    private int repeatIndex = 0;
    public BlinkEdgeView(Context context, EdgeSettings settings) {
        super(context, settings);
    }
    @Override
    protected void initAnimator() {
        //repeat count must be odd value to switch different color
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(500);
        // Each pass is 500 ms, so a duration of 3000 gives 6, which is raised to 7 repeats, or 8
        // passes. With REVERSE the last pass runs from 1 to 0, so the edge ends faded out. A
        // duration under 500 gives 0, which is raised to 1.
        int repeatCount = settings.getDuration()/500;
        animator.setRepeatCount(repeatCount%2==1?repeatCount:(repeatCount+1));
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(this);
        animator.addListener(this);
    }
    @Override
    protected void updateShader(float width, float height, float progress) {
        if(settings.getGradientColors().length > 1) {
            // Odd passes use color 0 and even passes use color 1, and colors after the second are
            // ignored. The switch happens at each pass boundary.
            if(repeatIndex%2==1) edgePaint.setColor(settings.getGradientColors()[0]);
            else edgePaint.setColor(settings.getGradientColors()[1]);
        }
        else edgePaint.setColor(settings.getGradientColors()[0]);
        // The alpha is set after setColor because setColor also replaces the alpha. A progress of
        // 0.5 gives 127.
        edgePaint.setAlpha((int) (255*progress));
    }
    @Override
    protected void drawEdgeBitmap(Canvas canvas, Paint paint){
        try{
            if(edgeBitmap!=null) canvas.drawBitmap(edgeBitmap, 0, 0, paint);
        }catch (Exception e){
            Logger.logException(e.getMessage(),e);
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void updateShaderDefaults(EdgeView thisRef, float width, float height, float progress, int flag, Object flagDefaultValues) {
        // Acts only when flagDefaultValues is null. It restarts the pass count so the blink begins
        // on color 1, and keeps lastProgress from being negative.
        if (flagDefaultValues == null){
            if(lastProgress < 0) lastProgress = 0;
            repeatIndex = 0;
            thisRef.updateShader(width, height, progress);
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        setVisibility(GONE);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        setVisibility(GONE);
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        // Runs at each pass boundary and flips the color parity for the next pass.
        repeatIndex ++;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        try{
            if(edgeBitmap!=null){
                Object obj = animator.getAnimatedValue();
                if(obj != null) {
                    float p = (float) obj;
                    // Equal values are skipped, so invalidate runs only when the value has
                    // changed.
                    if (lastProgress != p) {
                        lastProgress = p;
                        updateShader(screenWidth, screenHeight, p);
                        invalidate(0, 0, screenWidth, screenHeight);
                    }
                }
            }
        }catch (Exception e){
            Logger.logException(e.getMessage(), e);
        }
    }
}
