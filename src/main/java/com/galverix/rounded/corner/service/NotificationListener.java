package com.galverix.rounded.corner.service;

import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.galverix.rounded.corner.R;
import com.galverix.rounded.corner.RoundedCornerApp;
import com.galverix.rounded.corner.activity.BlinkEdgeView;
import com.galverix.rounded.corner.activity.EdgeSettings;
import com.galverix.rounded.corner.activity.EdgeView;
import com.galverix.rounded.corner.activity.LightingEdgeView;
import com.galverix.rounded.corner.provider.CachedPreferences;
import com.galverix.rounded.corner.util.Logger;
import com.galverix.rounded.corner.util.SystemHelper;

/**
 * Lights the screen edge when a notification is posted, while edge_enable is on. The edge is built
 * from the same settings as the preview on the settings screen; an app with its own settings
 * (custom_default_setting false) uses its edge_custom_* values, and gets no light when its
 * edge_custom_enable is off.
 */
public class NotificationListener extends NotificationListenerService {

    private WindowManager windowManager;
    private EdgeView edgeView;

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // The app's own quick-launch notification is re-posted at every app switch; it lights
        // nothing.
        if (getPackageName().equals(sbn.getPackageName())) {
            return;
        }
        try {
            CachedPreferences cache = RoundedCornerApp.getPreferences(this);
            if (!cache.getBoolean("edge_enable", false)) {
                return;
            }
            EdgeView view = createEdgeView(cache, sbn.getPackageName());
            if (view != null) {
                showEdge(view);
            }
        } catch (Exception e) {
            Logger.logException(e.getMessage(), e);
        }
    }

    /**
     * Reads the edge keys with the same defaults as the preview; the duration is stored in
     * seconds. Returns null when the posting app has its own settings with the edge switched off.
     */
    private EdgeView createEdgeView(CachedPreferences cache, String packageName) {
        int primaryColor = cache.getInt("edge_primary_color", Color.RED);
        boolean isDefaultColor = cache.getBoolean("edge_default_color", true);
        int mixedColor = cache.getInt("edge_mixed_color", Color.MAGENTA);
        boolean enableMultiColor = cache.getBoolean("edge_enable_mixed", false);
        int size = cache.getInt("edge_size", 5);
        int duration = cache.getInt("edge_anim_duration", 7);
        String style = cache.getString("edge_style", "flash_edge");

        // Per-app keys are the package name joined directly to the key, falling back to the
        // global value, as the per-app settings screen stores and shows them.
        if (packageName != null && !cache.getBoolean(packageName + "custom_default_setting", true)) {
            if (!cache.getBoolean(packageName + "edge_custom_enable", true)) {
                return null;
            }
            primaryColor = cache.getInt(packageName + "edge_custom_primary_color", primaryColor);
            isDefaultColor = cache.getBoolean(packageName + "edge_custom_default_color", isDefaultColor);
            mixedColor = cache.getInt(packageName + "edge_custom_mixed_color", mixedColor);
            enableMultiColor = cache.getBoolean(packageName + "edge_custom_enable_mixed", enableMultiColor);
            size = cache.getInt(packageName + "edge_custom_size", size);
            duration = cache.getInt(packageName + "edge_custom_anim_duration", duration);
            style = cache.getString(packageName + "edge_custom_style", style);
        }

        int storedColor = primaryColor;
        if (isDefaultColor) {
            primaryColor = getResources().getColor(R.color.primary_color);
        }
        if (primaryColor == 0) {
            primaryColor = storedColor;
        }

        EdgeSettings edgeSettings = new EdgeSettings(this);
        if (enableMultiColor) {
            edgeSettings.setColors(primaryColor, mixedColor);
        } else {
            edgeSettings.setColors(primaryColor);
        }
        // The corner mask is drawn only with the corner service on and the bundled default style,
        // as in the preview.
        boolean isDecorated = cache.getBoolean("rounded_corner_service", false)
                && "file:///android_asset/deco_imgs/_default.png".equals(
                cache.getString("style_corner", "file:///android_asset/deco_imgs/_default.png"));
        return edgeSettings.setWidth(size)
                .setDuration(duration * 1000)
                .setRadius(cache.getInt("radius_corner", 30))
                .setCornerColor(cache.getInt("color_corner", Color.BLACK))
                .setNavigationBar(cache.getBoolean("corner_navigation_bar", true))
                .setTopLeft(cache.getBoolean("corner_top_left", true))
                .setTopRight(cache.getBoolean("corner_top_right", true))
                .setBottomLeft(cache.getBoolean("corner_bottom_left", true))
                .setBottomRight(cache.getBoolean("corner_bottom_right", true))
                .setDefaultStyle(isDecorated)
                .createEdgeView("blink_edge".equals(style) ? BlinkEdgeView.class : LightingEdgeView.class);
    }

    /**
     * Adds the edge as a full-screen overlay window in place of the previous one. The view runs
     * its animation when its window becomes visible and hides itself when it ends.
     */
    private void showEdge(EdgeView view) {
        removeEdge();
        if (windowManager == null) {
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        }
        // The preview's flags: not focusable or touchable, laid out over the whole screen with no
        // limits, hardware accelerated. From API 26 the overlay type is TYPE_APPLICATION_OVERLAY.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY, 17041208, PixelFormat.TRANSLUCENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        // With a navigation bar the real metrics include it, so the window spans the physical
        // screen.
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics screenSize = new DisplayMetrics();
        if (SystemHelper.hasNavigationBar(getApplicationContext())) {
            display.getRealMetrics(screenSize);
        } else {
            display.getMetrics(screenSize);
        }
        layoutParams.width = screenSize.widthPixels;
        layoutParams.height = screenSize.heightPixels;
        layoutParams.gravity = Gravity.TOP | Gravity.START;

        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN);
        view.setVisibility(View.VISIBLE);
        windowManager.addView(view, layoutParams);
        edgeView = view;
    }

    private void removeEdge() {
        if (edgeView != null) {
            try {
                edgeView.hide();
                windowManager.removeViewImmediate(edgeView);
            } catch (Exception e) {
                Logger.error("removeEdge: " + e.getMessage());
            }
            edgeView = null;
        }
    }

    @Override
    public void onDestroy() {
        try {
            removeEdge();
        } catch (Exception e) {
            Logger.error("onDestroy: " + e.getMessage());
        }
        super.onDestroy();
    }
}
