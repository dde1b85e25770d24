package com.galverix.rounded.corner.activity;

import android.content.Context;
import android.widget.RelativeLayout;

import com.galverix.rounded.corner.R;

/**
 * Body of the accessibility dialog: explains why the app asks for accessibility access before the
 * user is sent to the system settings.
 */
public class DialogForAccessibilityService extends RelativeLayout {

	public DialogForAccessibilityService(Context context) {
		super(context);
		inflate(context, R.layout.dialog_accessibility_service, this);
	}
}
