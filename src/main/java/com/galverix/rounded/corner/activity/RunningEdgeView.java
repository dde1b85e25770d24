/*
 * Animates a highlight that runs along the screen border. A ValueAnimator counts 0 to 40 and back,
 * and each new value moves two positions, A and B, 15 pixels further along the perimeter and
 * redraws the screen area. updateShader places each position on a side and wraps it after a full
 * lap, and drawEdgeBitmap paints position A as red blurred rectangles. The animator, settings,
 * screen size and lastProgress come from EdgeView.
 */
package com.galverix.rounded.corner.activity;

import android.animation.ValueAnimator;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.galverix.rounded.corner.util.Logger;

public class RunningEdgeView extends EdgeView implements ValueAnimator.AnimatorUpdateListener {
    /**
     * Head and tail of each position along the perimeter; startA and startB tell whether both ends
     * lie on one side.
     */
    private int tailA, headA, startA;
    private int tailB, headB, startB;
    /**
     * Counts updates that land on either end of the 0 to 40 range.
     */
    private int cycleCount;
    private int repeatCount;

    @Override
    protected void initAnimator() {
        // Each second counts 0 to 40 and back. The first run is not a repeat, so 7000 ms gives 6
        // repeats: seven runs of one second.
        animator = ValueAnimator.ofInt(0, 40);
        animator.setDuration(1000);
        // Durations under 1000 ms give -1, the value of ValueAnimator.INFINITE, so the animation
        // repeats forever; durations from 1000 to 1999 ms give no repeat.
        repeatCount = settings.getDuration() / 1000 - 1;
        animator.setRepeatCount(repeatCount);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(this);
    }

    @Override
    protected void updateShader(float w, float h, float progress) {
        if (progress == 0 || progress == 40) {
            cycleCount++;
        }
        // Head and tail both move 15, so the gap between them never changes.
        headA = headA + 15;
        tailA = tailA + 15;
        // A is measured clockwise from the top-left corner: the top spans 0 to w, the right side
        // runs to w + h, the bottom to 2w + h and the left side to 2(w + h). When head and tail
        // lie on one stretch, startA equals headA; otherwise it is that boundary minus headA.
        if (tailA <= w) {
            startA = headA;
        } else {
            if (tailA <= w + h) {
                if (headA >= w) {
                    startA = headA;
                } else {
                    startA = (int) w - headA;
                }
            } else {
                if (tailA <= 2 * w + h) {
                    if (headA >= w + h) {
                        startA = headA;
                    } else {
                        startA = (int) (w + h) - headA;
                    }
                } else {
                    if (tailA <= 2 * (w + h)) {
                        if (headA >= 2 * w + h) {
                            startA = headA;
                        } else {
                            startA = (int) (2 * w + h) - headA;
                        }
                    } else if (tailA > 2 * (w + h)) {
                        // Once both ends pass a full lap they are pulled back by the perimeter.
                        // With w 1080 and h 2340 the lap is 6840, so a head at 6845 restarts at 5.
                        if (headA >= 2 * (w + h)) {
                            headA = headA - (int)(2 * (w + h));
                            tailA = tailA - (int)(2 * (w + h));
                            startA = headA;
                        } else {
                            startA = (int) (2 * (w + h)) - headA;
                        }
                    }
                }
            }
        }


        headB = headB + 15;
        tailB = tailB + 15;
        // B uses the same scheme, but its first stretch has length h and the next w, so its
        // boundaries are h, w + h, 2h + w and 2(w + h).
        if (tailB <= h) {
            startB = headB;
        } else if (tailB <= w + h) {
            if (headB >= h) {
                startB = headB;
            } else {
                startB = (int) h - headB;
            }
        } else if (tailB <= 2 * h + w) {
            if (headB >= w + h) {
                startB = headB;
            } else {
                startB = (int) (w + h) - headB;
            }
        } else if (tailB <= 2 * (w + h)) {
            if (headB >= 2 * h + w) {
                startB = headB;
            } else {
                startB = (int) (2 * h + w) - headB;
            }
        } else if (tailB > 2 * (w + h)) {
            if (headB >= 2 * (w + h)) {
                headB = headB - (int)(2 * (w + h));
                tailB = tailB - (int)(2 * (w + h));
                startB = headB;
            } else {
                startB = (int) (2 * (w + h)) - headB;
            }
        }

    }

    @Override
    protected void drawEdgeBitmap(Canvas cacheCanvas, Paint paint) {
        paint.setColor(Color.RED);
        float width = settings.getWidth();
        // BlurMaskFilter needs a software layer on hardware-accelerated views, so this view is
        // switched to one.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // The blur reaches the stroke width plus 5 outside each rectangle, so width 3 gives radius
        // 8.
        paint.setMaskFilter(new BlurMaskFilter(settings.getWidth()+5, BlurMaskFilter.Blur.OUTER));
        // An equal start and head means the segment sits on one side and needs one rectangle;
        // otherwise it wraps a corner, and two rectangles are drawn, one on each side.
        if (startA == headA) {
            if (headA < screenWidth) {
                cacheCanvas.drawRect(headA, 0, tailA, width, paint);
            } else if (headA < screenWidth + screenHeight) {
                // On the right side the vertical position is the distance past the top edge, which
                // is headA minus the screen width.
                cacheCanvas.drawRect(screenWidth - width, headA - screenWidth, screenWidth, tailA - screenWidth, paint);
            } else if (headA < (screenWidth * 2) + screenHeight) {
                cacheCanvas.drawRect((screenWidth * 2) + screenHeight - tailA, screenHeight - width, (screenWidth * 2) + screenHeight - headA, screenHeight, paint);
            } else if (headA < (screenWidth + screenHeight) * 2) {
                cacheCanvas.drawRect(0, ((screenWidth + screenHeight) * 2) - tailA, width, ((screenWidth + screenHeight) * 2) - headA, paint);
            }
        } else {

            if (headA < screenWidth) {
                cacheCanvas.drawRect(headA, 0, screenWidth, width, paint);
                cacheCanvas.drawRect(screenWidth - width, 0, screenWidth, tailA - screenWidth, paint);
            } else if (headA < screenWidth + screenHeight) {
                cacheCanvas.drawRect(screenWidth - width, headA - screenWidth, screenWidth, screenHeight, paint);
                cacheCanvas.drawRect((screenWidth * 2) + screenHeight - tailA, screenHeight - width, screenWidth, screenHeight, paint);
            } else if (headA < (screenWidth * 2) + screenHeight) {
                cacheCanvas.drawRect(0, screenHeight - width, (screenWidth * 2) + screenHeight - headA, screenHeight, paint);
                cacheCanvas.drawRect(0, ((screenWidth + screenHeight) * 2) - tailA, width, screenHeight, paint);
            } else if (headA < (screenWidth + screenHeight) * 2) {
                cacheCanvas.drawRect(0, 0, width, ((screenWidth + screenHeight) * 2) - headA, paint);
                cacheCanvas.drawRect(0, 0, tailA - ((screenWidth + screenHeight) * 2), width, paint);
            }
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {

        try {
          Object val = animator.getAnimatedValue();
          int value;
          if(val != null){
                value = (Integer) val;
                // Repeated values are skipped, so A and B move once per distinct animator value.
                if(lastProgress != value){
                    lastProgress = value;
                    updateShader(screenWidth, screenHeight, value);
                    invalidate(0, 0, screenWidth, screenHeight);
                }
            }
        } catch (Exception e) {
            Logger.logException(e.getMessage(), e);
        }

    }

    protected RunningEdgeView() {
        super(null, null);
    }
}
