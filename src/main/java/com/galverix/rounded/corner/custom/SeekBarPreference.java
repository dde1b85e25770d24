/*
 * Preference whose whole row is the seek bar layout, with SeekBarController doing the work.
 * Binding, enabled state, dependency changes and values are all forwarded to it. The controller
 * gets this preference as its OnPersistListener, and onPersist stores each value it reports once
 * the change listener approves, then calls notifyChanged.
 */
package com.galverix.rounded.corner.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import com.galverix.rounded.corner.R;

public class SeekBarPreference extends Preference implements OnPersistListener {
	private SeekBarController seekBar;

	public SeekBarPreference(Context context) {
		super(context);
		init(null);
	}

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public SeekBarPreference(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(attrs);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public SeekBarPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		setLayoutResource(R.layout.preference_seekbar);
		seekBar = new SeekBarController(getContext(), attrs, this);
	}

	@Override
	public void onPersist(int currentValue) {
		if (callChangeListener(currentValue)) {
			persistInt(currentValue);
			notifyChanged();
		}
	}
	
	public void setCurrentValue(int currentValue) {
		seekBar.setCurrentValue(currentValue);
	}

	@Override
	public void onBindView(View view) {
		super.onBindView(view);
		seekBar.onBindView(view);
	}

	@Override
	public void onDependencyChanged(Preference dependency, boolean disableDependent) {
		super.onDependencyChanged(dependency, disableDependent);
		seekBar.onDependencyChanged(dependency, disableDependent);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// Reads the default as a string and parses it. A missing or non-numeric attribute makes
		// the parse throw, the exception is swallowed, and null is returned.
		String savedValue = a.getString(index);
		Integer newInitValue = null;
		try {
			newInitValue = Integer.parseInt((savedValue).toString());
		} catch (Exception e) {
		}
		return newInitValue;
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		// Half the span between the limits: with min 10 and max 50 this is 20. It is used only
		// when nothing has been persisted.
		int middle = (seekBar.getMaxValue() - seekBar.getMinValue()) / 2;
		if (restoreValue) {
			seekBar.restoreCurrentValue(getPersistedInt(middle));
		} else {
			seekBar.onSetInitialValue(restoreValue, defaultValue);
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		seekBar.setEnabled(enabled);
	}

	@Override
	public void setKey(String key) {
		// Hands the key and this preference's context to the controller's fields.
		seekBar.key = key;
		seekBar.context = getContext();
	}
}
