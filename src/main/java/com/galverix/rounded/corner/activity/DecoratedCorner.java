/*
 * A View that paints one screen corner, either as a filled arc region in a solid color or as a
 * tinted bitmap stretched to a given width and height. Callers configure it through chainable
 * setters (width, height, color, bitmap, style) and plain setters for corner and radius before it
 * draws. onDraw needs style set, and the path branch also needs corner and radius. The path is
 * used only when style equals the default asset path on Lollipop or later; otherwise the bitmap is
 * drawn if one is set.
 */
package com.galverix.rounded.corner.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.galverix.rounded.corner.util.Logger;

@SuppressLint({"DrawAllocation", "Recycle"})
public class DecoratedCorner extends View {

    // 변수설정
    private int width, height;
    private int radius;
    private int color;

    private Bitmap bitmap;

    // Asset path compared in onDraw against the default path to choose between the path and the
    // bitmap.
    private String style;

    public DecoratedCorner setWidth(int width) {
        this.width = width;
        return this;
    }

    public DecoratedCorner setHeight(int height) {
        this.height = height;
        return this;
    }


    public void setCorner(Corner corner) {
        this.corner = corner;
    }

    public DecoratedCorner setColor(int color) {
        this.color = color;
        return this;
    }


    public void setRadius(int radius) {
        this.radius = radius;
    }

    public enum Corner {
        TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT
    }

    private Corner corner;

    public DecoratedCorner(Context context) {
        this(context, null);
    }

    public DecoratedCorner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DecoratedCorner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Fills the region between the square corner and a quarter circle inside a radius-by-radius
    // box. For TOP_LEFT with radius 10, the arc runs on the circle bounded by (0,0)-(20,20) from
    // 180° for 90°, i.e. from (0,10) to (10,0). The path then goes to (0,0) and closes. Because
    // forceMoveTo is true, each arc starts a new contour at its own start point.
    @SuppressLint("NewApi")
    public Path createPath() {
        Path path = new Path();
        switch (corner) {
            case TOP_LEFT:
                path.moveTo(0, 0);
                path.lineTo(0, radius);
                path.arcTo(0, 0, radius * 2, radius * 2, 180, 90, true);
                path.lineTo(0, 0);
                break;
            case TOP_RIGHT:
                path.moveTo(radius, 0);
                path.lineTo(0, 0);
                // The circle is centred at (0, radius), so the arc runs from (0,0) to (radius,
                // radius) and the corner point (radius, 0) lies outside it.
                path.arcTo(-radius, 0, radius, radius * 2, 270, 90, true);
                path.lineTo(radius, 0);
                break;
            case BOTTOM_LEFT:
                path.moveTo(0, radius);
                path.lineTo(radius, radius);
                path.arcTo(0, -radius, radius * 2, radius, 90, 90, true);
                path.lineTo(0, radius);
                break;
            case BOTTOM_RIGHT:
                path.moveTo(radius, radius);
                path.lineTo(radius, 0);
                path.arcTo(-radius, -radius, radius, radius, 0, 90, true);
                path.lineTo(radius, radius);
                break;
        }
        path.close();
        return path;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }



    @Override
    protected void onDraw(Canvas canvas) {

        try {
            super.onDraw(canvas);
            // Clears to fully transparent first, so an earlier frame never shows under the new
            // drawing.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            if (style.equals("file:///android_asset/deco_imgs/_default.png")
                    && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP
                    ) {
                Paint p = new Paint();
                p.setStrokeWidth(2.0f);
                p.setDither(true);
                p.setStrokeJoin(Paint.Join.ROUND);
                p.setStrokeCap(Paint.Cap.ROUND);
                p.setAntiAlias(true);
                p.setColor(color);
                canvas.drawPath(createPath(), p);
            } else if (bitmap != null) {
                // Stretches the bitmap to width by height from the setters; both stay 0 unless
                // set, which gives an empty rectangle.
                Rect rect = new Rect(0, 0, width, height);
                BitmapDrawable bd = new BitmapDrawable(super.getResources(), bitmap);
                // SRC_ATOP recolors only the bitmap's non-transparent pixels, keeping its shape
                // and alpha.
                bd.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                bd.setBounds(rect);
                bd.draw(canvas);
            }

        } catch (Exception e) {
            Logger.error("onDraw: " + e.getMessage());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public DecoratedCorner setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        return this;
    }

    public DecoratedCorner setStyle(String style) {
        this.style = style;
        return this;
    }

    public Corner getCorner() {
        return this.corner;
    }

    public String getCurrentStyle() {
        return style;
    }

    public int getRadius() {
        return this.radius;
    }
}
