/*
 * FrameLayout whose height is measured from the width spec, which makes each grid cell square at
 * whatever width its column gives it.
 */
package com.galverix.rounded.corner.custom.img;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SquareFrameLayout extends FrameLayout {
    public SquareFrameLayout(Context context) {
        super(context);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Uses the width spec for both dimensions so the layout stays square
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The incoming height spec is ignored entirely, so layout height attributes have no effect
        // on the measured height.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
