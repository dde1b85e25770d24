package com.galverix.rounded.corner.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galverix.rounded.corner.R;
import com.galverix.rounded.corner.util.Logger;

/**
 * Holds the range and value of a seek bar row and drives the views of preference_seekbar. The
 * value is shown while dragging and handed to the persist listener only when the drag ends.
 */
public class SeekBarController implements SeekBar.OnSeekBarChangeListener {
	private static final int DEFAULT_MIN_VALUE = 0;
	private static final int DEFAULT_MAX_VALUE = 100;
	private static final int DEFAULT_INTERVAL = 1;

	String key;
	Context context;

	private int minValue = DEFAULT_MIN_VALUE;
	private int maxValue = DEFAULT_MAX_VALUE;
	private int interval = DEFAULT_INTERVAL;
	private int currentValue = DEFAULT_MIN_VALUE;
	private String measurementUnit = "";
	private boolean enabled = true;
	private boolean dependencyMet = true;

	private SeekBar seekBar;
	private TextView valueView;
	private OnPersistListener persistListener;

	/**
	 * For a preference: the views come later, through onBindView.
	 */
	public SeekBarController(Context context, AttributeSet attrs, OnPersistListener persistListener) {
		this.context = context;
		this.persistListener = persistListener;
		readAttributes(attrs);
	}

	/**
	 * For a standalone view whose layout is already inflated.
	 */
	public SeekBarController(Context context, AttributeSet attrs, View view, OnPersistListener persistListener) {
		this(context, attrs, persistListener);
		onBindView(view);
	}

	/**
	 * Reads android:max, android:defaultValue and the app's min, interval and unit. Without
	 * attributes the range is 0 to 100 in steps of 1, starting at the minimum.
	 */
	private void readAttributes(AttributeSet attrs) {
		if (attrs == null) {
			return;
		}
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SeekBarController);
		try {
			minValue = a.getInt(R.styleable.SeekBarController_min, DEFAULT_MIN_VALUE);
			maxValue = a.getInt(R.styleable.SeekBarController_android_max, DEFAULT_MAX_VALUE);
			interval = a.getInt(R.styleable.SeekBarController_interval, DEFAULT_INTERVAL);
			currentValue = a.getInt(R.styleable.SeekBarController_android_defaultValue, minValue);
			String unit = a.getString(R.styleable.SeekBarController_unit);
			measurementUnit = unit == null ? "" : unit;
		} catch (Exception e) {
			Logger.error("SeekBarController attributes: " + e.getMessage());
		} finally {
			a.recycle();
		}
	}

	public void onBindView(View view) {
		seekBar = (SeekBar) view.findViewById(R.id.seekbar);
		valueView = (TextView) view.findViewById(R.id.seekbar_value);
		seekBar.setOnSeekBarChangeListener(this);
		updateViews();
		applyEnabled();
	}

	/**
	 * The bar counts from 0, so its maximum is the range width and its progress the value less
	 * the minimum.
	 */
	private void updateViews() {
		if (seekBar != null) {
			seekBar.setMax(maxValue - minValue);
			seekBar.setProgress(currentValue - minValue);
			showValue(currentValue);
		}
	}

	/**
	 * The progress snaps to the nearest interval from the minimum and stays within the maximum.
	 * With min 1 and interval 5, progress 7 gives 1 + 5 = 6.
	 */
	private int toValue(int progress) {
		int step = Math.max(interval, 1);
		int value = minValue + Math.round((float) progress / step) * step;
		return Math.min(value, maxValue);
	}

	private void showValue(int value) {
		if (valueView != null) {
			valueView.setText(measurementUnit.isEmpty() ? String.valueOf(value) : value + " " + measurementUnit);
		}
	}

	private void applyEnabled() {
		if (seekBar != null) {
			seekBar.setEnabled(enabled && dependencyMet);
			valueView.setEnabled(enabled && dependencyMet);
		}
	}

	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		if (fromUser) {
			showValue(toValue(progress));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar bar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar bar) {
		currentValue = toValue(bar.getProgress());
		bar.setProgress(currentValue - minValue);
		showValue(currentValue);
		Logger.debug("seek bar " + key + " = " + currentValue);
		if (persistListener != null) {
			persistListener.onPersist(currentValue);
		}
	}

	public void onDependencyChanged(Preference dependency, boolean disableDependent) {
		dependencyMet = !disableDependent;
		applyEnabled();
	}

	/**
	 * Used for a preference that is not restored from storage; a missing XML default leaves the
	 * value as it is.
	 */
	public void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		if (!restoreValue && defaultValue instanceof Integer) {
			setCurrentValue((Integer) defaultValue);
		}
	}

	public void restoreCurrentValue(int value) {
		setCurrentValue(value);
	}

	/**
	 * Shows the value without persisting it.
	 */
	public void setCurrentValue(int value) {
		currentValue = value;
		updateViews();
	}

	public int getCurrentValue() {
		return currentValue;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		applyEnabled();
	}

	public int getMinValue() {
		return minValue;
	}

	public void setMinValue(int minValue) {
		this.minValue = minValue;
		updateViews();
	}

	public int getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
		updateViews();
	}

	public int getInterval() {
		return interval;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public String getMeasurementUnit() {
		return measurementUnit;
	}

	public void setMeasurementUnit(String measurementUnit) {
		this.measurementUnit = measurementUnit == null ? "" : measurementUnit;
		showValue(currentValue);
	}

	public void setOnPersistListener(OnPersistListener persistListener) {
		this.persistListener = persistListener;
	}
}
