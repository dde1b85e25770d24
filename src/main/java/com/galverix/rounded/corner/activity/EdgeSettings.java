/*
 * Holds the options for the animated edge views and the screen-corner mask in one mutable object
 * whose setters return it, so calls can be chained. The constructor fills every field through
 * resetDefaults. setDuration also picks the animation step, and setColors derives the color stops,
 * their positions and the two-color gradient from whatever is passed in. createEdgeView hands the
 * stored context and this same object to the chosen view, which reads its values back through the
 * getters.
 */
package com.galverix.rounded.corner.activity;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;

public class EdgeSettings {
    private Context context;
    private float width;
    private int duration;
    private float blurRadius;
    private int shadowColor;
    private int[] colors;
    private boolean animate;
    private boolean autoStart;
    private boolean repeat;
    private boolean loop;
    private float offset;
    /**
     * Span added to offset to get the end progress; set by setDuration or by the defaults.
     */
    private float step;
    /**
     * Fractional stop for each entry of colors; setColors always keeps both arrays the same
     * length.
     */
    private float[] positions;
    private int delay;
    private boolean reverse;
    private boolean clockwise;

    /**
     * Holds only the first one or two input colors; getStartColor and getEndColor read its ends.
     */
    private int[] gradientColors;

    private float cornerRadius;
    private int cornerColor;
    private boolean overNavigationBar;
    private boolean topLeft;
    private boolean topRight;
    private boolean bottomLeft;
    private boolean bottomRight;
    private boolean defaultStyle;

    public EdgeSettings(Context context) {
        this.context = context;
        // Without this every array would stay null, and getters that index them, such as
        // getStartColor, would fail.
        resetDefaults();
    }

    private void resetDefaults() {
        colors = new int[]{Color.RED, Color.MAGENTA, Color.YELLOW};
        gradientColors = new int[]{Color.RED, Color.MAGENTA};
        positions = new float[]{0f, .5f, 1f};
        width = 3;
        blurRadius = 10;
        // Set directly rather than through setDuration, so step stays 5 here although
        // setDuration(7000) would pick 4.
        duration = 7000;
        offset = -2.5f;
        step = 5f;
        delay = 0;
        reverse = true;
        shadowColor = Color.BLACK;
        animate = true;
        autoStart = true;
        repeat = true;
        loop = true;
        clockwise = false;
        cornerRadius = 30;
        cornerColor = Color.BLACK;
        overNavigationBar = true;
        topLeft = true;
        topRight = true;
        bottomLeft = true;
        bottomRight = true;
        defaultStyle = false;
    }

    /**
     * Matches the exact class object, not subclasses; any other class, including null, gets a
     * LightingEdgeView.
     */
    public EdgeView createEdgeView(Class cls) {
        if (cls == LightingEdgeView.class) {
            return new LightingEdgeView(context, this);
        } else if (cls == BlinkEdgeView.class) {
            return new BlinkEdgeView(context, this);
        }
        return new LightingEdgeView(context, this);
    }

    public EdgeSettings setWidth(float width) {
        this.width = width;
        return this;
    }

    /**
     * The step grows with the duration: up to 5000 ms gives 3, up to 7000 ms gives 4, and anything
     * longer gives 5. For 6000 ms the step is 4, so progress runs from -2.5 to 1.5.
     */
    public EdgeSettings setDuration(int duration) {
        this.duration = duration;
        if (duration <= 5000) {
            this.step = 3f;
        }else if (duration <= 7000) {
            this.step = 4f;
        } else {
            this.step = 5f;
        }
        return this;
    }

    public EdgeSettings setReverse(boolean reverse) {
        this.reverse = reverse;
        return this;
    }

    /**
     * One color becomes color, 0, color, where 0 is a fully transparent int color. Two are
     * mirrored as a, b, a so both ends of the gradient match. Three are used as given. Four or
     * more keep only the first four, spread over stops at thirds. For example RED, BLUE gives RED,
     * BLUE, RED at 0, .5 and 1. An empty call reaches the last branch and throws
     * ArrayIndexOutOfBoundsException on cl[0].
     */
    public EdgeSettings setColors(int ... cl){
        if(cl.length == 1){
            colors = new int[]{cl[0], 0, cl[0]};
            positions = new float[]{0f, .5f, 1f};
        } else if(cl.length == 2){
            colors = new int[]{cl[0], cl[1], cl[0]};
            positions = new float[]{0f, .5f, 1f};
        } else if(cl.length == 3){
            colors = new int[]{cl[0], cl[1], cl[2]};
            positions = new float[]{0f, .5f, 1f};
        } else {
            colors = new int[]{cl[0], cl[1], cl[2], cl[3]};
            positions = new float[]{0f, .33f, .66f, 1f};
        }
        // With two or more inputs only the first two enter the gradient, so setColors(RED, BLUE,
        // GREEN) gives RED, BLUE.
        if(cl.length == 1){
            gradientColors = new int[]{cl[0]};
        } else {
            gradientColors = new int[]{cl[0], cl[1]};
        }
        return this;
    }

    /**
     * Returns the stored array itself, so changes the caller makes to it change these settings.
     */
    public int[] getColors() {
        return colors;
    }

    public EdgeSettings setBlurRadius(float blurRadius) {
        this.blurRadius = blurRadius;
        return this;
    }

    public EdgeSettings setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
        return this;
    }

    public EdgeSettings setRepeat(boolean repeat) {
        this.repeat = repeat;
        return this;
    }


    public int[] getGradientColors() {
        return gradientColors;
    }

    public EdgeSettings setLoop(boolean loop) {
        this.loop = loop;
        return this;
    }

    public float[] getPositions() {
        return positions;
    }

    public EdgeSettings setAnimate(boolean animate) {
        this.animate = animate;
        return this;
    }

    public boolean isAnimate() {
        return animate;
    }

    public EdgeSettings setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
        return this;
    }

    public boolean isRepeat() {
        return repeat;
    }

    public EdgeSettings setClockwise(boolean clockwise) {
        this.clockwise = clockwise;
        return this;
    }

    public boolean isLoop() {
        return loop;
    }

    public boolean isAutoStart() {
        return autoStart;
    }

    public float getWidth() {
        return width;
    }

    public float getBlurRadius() {
        return blurRadius;
    }

    public int getDuration() {
        return duration;
    }

    public float getOffset() {
        return offset;
    }

    public float getStep() {
        return step;
    }

    public int getDelay() {
        return delay;
    }

    public boolean isReverse() {
        return reverse;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public boolean isClockwise() {
        return clockwise;
    }

    public EdgeSettings setRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        return this;
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    public EdgeSettings setCornerColor(int cornerColor) {
        this.cornerColor = cornerColor;
        return this;
    }

    public int getCornerColor() {
        return cornerColor;
    }

    /**
     * True sizes the view from the real metrics, over the navigation bar when there is one.
     */
    public EdgeSettings setNavigationBar(boolean overNavigationBar) {
        this.overNavigationBar = overNavigationBar;
        return this;
    }

    public boolean isOverNavigationBar() {
        return overNavigationBar;
    }

    public EdgeSettings setTopLeft(boolean topLeft) {
        this.topLeft = topLeft;
        return this;
    }

    public boolean isTopLeftEnabled() {
        return topLeft;
    }

    public EdgeSettings setTopRight(boolean topRight) {
        this.topRight = topRight;
        return this;
    }

    public boolean isTopRightEnabled() {
        return topRight;
    }

    public EdgeSettings setBottomLeft(boolean bottomLeft) {
        this.bottomLeft = bottomLeft;
        return this;
    }

    public boolean isBottomLeftEnabled() {
        return bottomLeft;
    }

    public EdgeSettings setBottomRight(boolean bottomRight) {
        this.bottomRight = bottomRight;
        return this;
    }

    public boolean isBottomRightEnabled() {
        return bottomRight;
    }

    /**
     * The corner mask is drawn only while the default corner style is on; a decoration image
     * draws its own corners.
     */
    public EdgeSettings setDefaultStyle(boolean defaultStyle) {
        this.defaultStyle = defaultStyle;
        return this;
    }

    /**
     * Reports the default-style flag; the four corner flags are kept separately.
     */
    public boolean isCornerEnabled() {
        return defaultStyle;
    }

    /**
     * With the defaults the progress range runs from -2.5 to 2.5.
     */
    public float getStartProgress() {
        return offset;
    }

    public float getEndProgress() {
        return offset + step;
    }

    /**
     * ValueAnimator.INFINITE keeps repeating; 0 plays the animation once.
     */
    public int getRepeatCount() {
        return repeat ? ValueAnimator.INFINITE : 0;
    }

    public int getStartColor() {
        return gradientColors[0];
    }

    /**
     * With a single gradient color the start and end colors are the same.
     */
    public int getEndColor() {
        return gradientColors[gradientColors.length - 1];
    }
}
