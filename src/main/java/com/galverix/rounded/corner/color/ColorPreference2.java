/*
 * Color preference whose widget row also holds an on/off switch. The color follows the same path
 * as in ColorPreference: setColor asks the change listener, persists the value and triggers a
 * rebind that redraws the swatch. The switch state lives only in the checked field and is not
 * stored. onBindView copies that field onto the switch, and user toggles write it back and are
 * reported to the ToggleListener.
 */
package com.galverix.rounded.corner.color;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.galverix.rounded.corner.R;

public class ColorPreference2 extends Preference {
	private int color = Color.RED;
	private Switch enableSwitch;
	private boolean checked = true;
	private int layoutResource = R.layout.pref_color_layout2;
	private View colorView;
	private ToggleListener toggleListener = null;
	private ColorShape shape = ColorShape.CIRCLE;

	public ColorPreference2(Context context) {
		super(context);
		init(null, Color.RED);
	}

	public ColorPreference2(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, Color.RED);
	}

	public ColorPreference2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs, defStyle);
	}

	private void init(AttributeSet attrs, int defStyle) {
		toggleListener = null;
		setWidgetLayoutResource(layoutResource);
	}
	
	/**
	 * Passes a toggle to the listener and returns its answer, or false when no listener is set.
	 */
	private boolean notifyToggle(boolean checked) {
		return (toggleListener != null) ? toggleListener.onToggle(this, checked) : false;
	}

	public void setColor(int color) {
		if (callChangeListener(color)) {
			this.color = color;
			persistInt(color);
			notifyChanged();
		}
	}

	public void setListener(ToggleListener toggleListener) {
		this.toggleListener = toggleListener;
	}

	/**
	 * Before the row is bound, only the field changes. After binding, a differing value also flips
	 * the switch, whose attached listener then stores the value and calls notifyToggle.
	 */
	public void setChecked(boolean checked) {
		this.checked = checked;
		if (enableSwitch != null) {
			enableSwitch.setChecked(this.checked);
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

		enableSwitch = (Switch) view.findViewById(R.id.sw_enable_color);
		// A recycled row still holds its last listener, so it is cleared and the state applied
		// before the listener is attached; rebinding then fires no toggle callback.
		enableSwitch.setOnCheckedChangeListener(null);
		enableSwitch.setChecked(checked);
		enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean checked) {
				// Keeps the field in step so the next rebind shows the user's choice.
				ColorPreference2.this.checked = checked;
				notifyToggle(checked);
			}
		});
	}

	@Override
	protected void onClick() {
		super.onClick();
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getInt(index, Color.RED);
	}
	
	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		// Red is the fallback when nothing has been persisted.
		setColor(restoreValue ? getPersistedInt(Color.RED) : (Integer) defaultValue);
	}
	
	/**
	 * Receives switch toggles along with the preference that raised them.
	 */
	public interface ToggleListener {
		boolean onToggle(Preference preference, boolean checked);
	}
}
