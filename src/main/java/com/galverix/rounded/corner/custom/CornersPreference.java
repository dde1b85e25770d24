/*
 * Preference holding a four-bit mask of enabled corners, drawn as four corner images in its widget
 * area. Each bind looks up the images, gives them one shared click listener, and tints each with
 * the accent color when its bit is set or with the disabled color when it is clear. A click flips
 * one bit and passes the mask to setCorners. If the change listener agrees, setCorners persists
 * the mask and calls notifyChanged, so the tints are redrawn.
 */
package com.galverix.rounded.corner.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.galverix.rounded.corner.R;

public class CornersPreference extends Preference {
	// Bit mask of enabled corners: 1 bottom-left, 2 top-left, 4 top-right, 8 bottom-right
	private int corners = 1 | 2 | 4 | 8;
	private int layoutResource = R.layout.pref_corners_layout;

	private ImageView cornerBl;
	private ImageView cornerTl;
	private ImageView cornerTr;
	private ImageView cornerBr;

	public CornersPreference(Context context) {
		super(context);
		init(null, corners);
	}

	public CornersPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, corners);
	}

	private void init(AttributeSet attrs, int defStyle) {
		setWidgetLayoutResource(layoutResource);
	}

	public void setCorners(int corners) {
		if (callChangeListener(corners)) {
			this.corners = corners;
			persistInt(corners);
			notifyChanged();
		}
	}
	
	/**
	 * Only replaces the field. Nothing is persisted, no listener is asked, and the images keep
	 * their tint until the next bind.
	 */
	public void setCornersSilently(int corners) {
		this.corners = corners;
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);

		cornerBl = (ImageView) view.findViewById(R.id.corner_bl);
		cornerTl = (ImageView) view.findViewById(R.id.corner_tl);
		cornerTr = (ImageView) view.findViewById(R.id.corner_tr);
		cornerBr = (ImageView) view.findViewById(R.id.corner_br);

		CornerClickListener onCornerClickListener = new CornerClickListener();
		cornerBl.setOnClickListener(onCornerClickListener);
		cornerTl.setOnClickListener(onCornerClickListener);
		cornerTr.setOnClickListener(onCornerClickListener);
		cornerBr.setOnClickListener(onCornerClickListener);

		final int disableColor = ContextCompat.getColor(getContext(), R.color.corner_disable);
		final int enableColor = ContextCompat.getColor(getContext(), R.color.accent_color);
		
		cornerBl.setColorFilter((corners & 1) > 0 ? enableColor : disableColor);
		cornerTl.setColorFilter((corners & 2) > 0 ? enableColor : disableColor);
		cornerTr.setColorFilter((corners & 4) > 0 ? enableColor : disableColor);
		cornerBr.setColorFilter((corners & 8) > 0 ? enableColor : disableColor);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// 15 sets all four bits, so every corner starts enabled.
		return a.getInt(index, 15);
	}
	
	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		setCorners(restoreValue ? getPersistedInt(15) : (Integer) defaultValue);
	}
	
	private class CornerClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			int c = 0;
			if (view == cornerBl) {
				c = 1;
			} else if (view == cornerTl) {
				c = 2;
			} else if (view == cornerTr) {
				c = 4;
			} else if (view == cornerBr) {
				c = 8;
			}
			
			// XOR toggles just the clicked corner's bit: with all corners on (15), a top-right
			// click gives 15 ^ 4 = 11. A view that matches no corner leaves c at 0, so the mask is
			// resubmitted unchanged.
			int corners = CornersPreference.this.corners ^ c;
			setCorners(corners);
		}
	}
}
