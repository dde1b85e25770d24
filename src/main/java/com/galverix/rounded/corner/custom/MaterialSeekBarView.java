/*
 * Seek bar used as a plain layout view rather than as a preference. It inflates the seek bar
 * layout into itself and builds a SeekBarController over it. Every getter and setter forwards
 * straight to that controller, which holds the value, range, interval and unit.
 */
package com.galverix.rounded.corner.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.galverix.rounded.corner.R;

public class MaterialSeekBarView extends FrameLayout {
	private SeekBarController seekBar;
	private OnPersistListener persistListener;

	public MaterialSeekBarView(Context context) {
		super(context);
		init(null);
	}

	public MaterialSeekBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public MaterialSeekBarView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(attrs);
	}

	void init(AttributeSet attrs) {
		View view = inflate(getContext(), R.layout.preference_seekbar, this);
		// The controller receives the listener field as it stands during construction. A listener
		// set afterwards reaches it only through setOnPersistListener.
		seekBar = new SeekBarController(getContext(), attrs, view, persistListener);
	}

	public int getCurrentValue() {
		return seekBar.getCurrentValue();
	}

	public int getInterval() {
		return seekBar.getInterval();
	}

	public int getMaxValue() {
		return seekBar.getMaxValue();
	}

	public String getMeasurementUnit() {
		return seekBar.getMeasurementUnit();
	}

	public int getMinValue() {
		return seekBar.getMinValue();
	}

	public void setCurrentValue(int currentValue) {
		seekBar.setCurrentValue(currentValue);
	}

	public void setInterval(int chunk) {
		seekBar.setInterval(chunk);
	}

	public void setMaxValue(int maxValue) {
		seekBar.setMaxValue(maxValue);
	}

	public void setMeasurementUnit(String measurementUnit) {
		seekBar.setMeasurementUnit(measurementUnit);
	}

	public void setMinValue(int minValue) {
		seekBar.setMinValue(minValue);
	}

	/**
	 * Keeps the listener here and forwards it to the controller.
	 */
	public void setOnPersistListener(OnPersistListener listener) {
		this.persistListener = listener;
		seekBar.setOnPersistListener(persistListener);
	}
}
