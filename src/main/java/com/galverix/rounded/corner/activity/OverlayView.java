/*
 * A FrameLayout that inflates the view_overlay layout into itself from every constructor. If
 * inflation throws, the message goes to Logger.error and the frame stays empty instead of the
 * exception reaching the caller.
 */
package com.galverix.rounded.corner.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.galverix.rounded.corner.R;
import com.galverix.rounded.corner.util.Logger;

public class OverlayView extends FrameLayout {

	public OverlayView(Context context) {
		super(context);
		inflateLayout(context);

	}

	public OverlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflateLayout(context);
	}

	public OverlayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflateLayout(context);
	}

	@SuppressLint("ClickableViewAccessibility") 
	private void inflateLayout(Context context) {
		try {
			inflate(context, R.layout.view_overlay, this);
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
	}

}
