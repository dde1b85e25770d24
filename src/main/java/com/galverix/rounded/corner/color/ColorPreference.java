/*
 * Preference that stores one color as an int and shows it as a swatch in its widget area. A new
 * value goes through setColor, which lets the change listener veto it, then persists it and calls
 * notifyChanged, so the rebind makes onBindView redraw the swatch through ColorViewBinder as an
 * unchecked circle.
 */
package com.galverix.rounded.corner.color;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import com.galverix.rounded.corner.R;

public class ColorPreference extends Preference {
	private int color = 0;
	private int layoutResource = R.layout.pref_color_layout;
	private View colorView;
	private ColorShape shape = ColorShape.CIRCLE;

	public ColorPreference(Context context) {
		super(context);
		init(null, 0);
	}

	public ColorPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, 0);
	}

	public ColorPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs, defStyle);
	}

	private void init(AttributeSet attrs, int defStyle) {
		setWidgetLayoutResource(layoutResource);
	}

	/**
	 * Nothing changes when the change listener returns false. Otherwise the field, the stored
	 * value and the swatch all follow.
	 */
	public void setColor(int color) {
		if (callChangeListener(color)) {
			this.color = color;
			persistInt(color);
			notifyChanged();
		}
	}

	@Override
	protected void onAttachedToActivity() {
		super.onAttachedToActivity();

	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);

		colorView = view.findViewById(R.id.color_view);
		ColorViewBinder.applyColor(colorView, color, false, shape);
	}

	@Override
	protected void onClick() {
		super.onClick();
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// Reads the XML default as an int, with 0 as the fallback.
		return a.getInt(index, 0);
	}
	
	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		// Goes through setColor, so the initial value is also offered to the change listener.
		setColor(restoreValue ? getPersistedInt(0) : (Integer) defaultValue);
	}
}
