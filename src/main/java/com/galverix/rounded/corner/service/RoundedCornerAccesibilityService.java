package com.galverix.rounded.corner.service;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

import com.galverix.rounded.corner.RoundedCornerApp;
import com.galverix.rounded.corner.provider.CachedPreferences;
import com.galverix.rounded.corner.util.Logger;
import com.galverix.rounded.corner.util.SystemHelper;

/**
 * Reports the app in front. When a window of another package comes up, its name is stored as
 * KEY_CURRENT_PACKAGE, and the corner service is told to refresh its notification and to apply
 * that app's settings.
 */
public class RoundedCornerAccesibilityService extends AccessibilityService {

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        try {
            if (event.getEventType() != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
                    || event.getPackageName() == null) {
                return;
            }
            String packageName = event.getPackageName().toString();
            CachedPreferences settings = RoundedCornerApp.getPreferences(this);
            // Windows of the app already in front, such as its dialogs, change nothing.
            if (packageName.equals(settings.getString("KEY_CURRENT_PACKAGE", ""))) {
                return;
            }
            Logger.debug("current package: " + packageName);
            settings.saveString("KEY_CURRENT_PACKAGE", packageName);
            SystemHelper.sendAction(getApplicationContext(), "KEY_CHANGE_PACKAGE");
            SystemHelper.sendAction(getApplicationContext(), "rounded_corner_relocate");
        } catch (Exception e) {
            Logger.error("onAccessibilityEvent: " + e.getMessage());
        }
    }

    @Override
    public void onInterrupt() {
    }
}
