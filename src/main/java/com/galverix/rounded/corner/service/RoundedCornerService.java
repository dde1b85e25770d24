/*
 * Keeps four small overlay windows pinned to the screen corners and draws a rounded mask or
 * picture in each, driven by stored global and per-app settings. onStartCommand loads the shared
 * settings and window manager, creates the four DecoratedCorner windows once, registers
 * ActionReceiver, and calls showOverlayFilter to size, place, fade and style them. When quick
 * launch is on, it also runs as a foreground service whose notification buttons send broadcasts
 * back to that receiver. The receiver flips per-app settings, redraws on configuration changes or
 * redraw requests, and rebuilds the notification. onDestroy unregisters the receiver, may schedule
 * a restart a second later, and removes the windows, leaving corners null so the next start
 * rebuilds them.
 */
package com.galverix.rounded.corner.service;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.galverix.rounded.corner.R;
import com.galverix.rounded.corner.RoundedCornerApp;
import com.galverix.rounded.corner.activity.DecoratedCorner;
import com.galverix.rounded.corner.activity.DummyActivity;
import com.galverix.rounded.corner.activity.RoundedCornerActivity;
import com.galverix.rounded.corner.util.BitmapUtils;
import com.galverix.rounded.corner.util.DonateProducts;
import com.galverix.rounded.corner.util.Logger;
import com.galverix.rounded.corner.util.SystemHelper;
import com.galverix.rounded.corner.provider.CachedPreferences;

import java.io.IOException;
import java.io.InputStream;

public class RoundedCornerService extends Service {

    public static int serviceMode = 1;

    /**
     * Static so every instance and the inner receiver read the same settings object; it is
     * assigned in onStartCommand, and every method that reads it assumes that has already
     * happened.
     */
    private static CachedPreferences settings;
    /**
     * Null until the first onStartCommand and again after onDestroy; when set it holds exactly
     * four views in the order top-left, top-right, bottom-left, bottom-right, which
     * showOverlayFilter relies on when it picks rotations and positions by index.
     */
    private DecoratedCorner[] corners;
    /**
     * Assigned in onStartCommand before any view is added or moved; addCorners, showOverlayFilter
     * and onDestroy all go through it.
     */
    private WindowManager windowManager;
    /**
     * One receiver instance for the service's lifetime, so startListener and stopListener can
     * unregister the same object that was registered.
     */
    private ActionReceiver receiver = new ActionReceiver();

    /**
     * Builds the params for one square corner window of size by size pixels; callers then set x
     * and y, which count from the top-left because of the START|TOP gravity.
     */
    private WindowManager.LayoutParams createLayoutParams(int size)
    {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();

        // Overlay window types differ by API level: system overlay up to 7.1, application overlay
        // from 8.0 on, where the older type can no longer be used for such windows.
        if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.N_MR1){
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
        }else{
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }

        params.width = size;
        params.height = size;

        // Not focusable and not touch-modal, so keys and touches outside the small square go to
        // the apps underneath; no-limits and in-screen let a corner sit flush against or under the
        // system bars.
        params.flags =
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED |
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                        WindowManager.LayoutParams.FLAG_FULLSCREEN |
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        params.format = PixelFormat.TRANSLUCENT;
        params.gravity = Gravity.START | Gravity.TOP;
        return params;
    }

    /**
     * Re-reads all corner settings and applies them to the four windows: size, position, image,
     * fade and colour. visible only switches every view between VISIBLE and GONE, while each
     * corner's own on/off setting is applied as a fade to 0 or to the computed alpha. Any
     * exception, such as a call before the windows exist, is logged and the method returns without
     * changes.
     */
    private void showOverlayFilter(boolean visible) {
        try {
            if (!visible) {
                for (int i = 0; i < 4; i++) {
                    corners[i].setVisibility(View.GONE);
                    corners[i].invalidate();
                    corners[i].forceLayout();
                }
            } else {
                for (int i = 0; i < 4; i++) {
                    corners[i].setVisibility(View.VISIBLE);
                    corners[i].invalidate();
                    corners[i].forceLayout();
                }
            }

            // Global defaults first; the block below replaces each one only when the current app
            // has its own settings turned on.
            int cornerRadius = settings.getInt("radius_corner", 30);
            int cornerColor = settings.getInt("color_corner", Color.BLACK);
            String cornerStyle = settings.getString("style_corner", "file:///android_asset/deco_imgs/_default.png");

            boolean isNavigation = settings.getBoolean("corner_navigation_bar", true);
            boolean cornerTopLeft = settings.getBoolean("corner_top_left", true);
            boolean cornerTopRight = settings.getBoolean("corner_top_right", true);
            boolean cornerBottomLeft = settings.getBoolean("corner_bottom_left", true);
            boolean cornerBottomRight = settings.getBoolean("corner_bottom_right", true);
            boolean isStatus = settings.getBoolean("corner_status_bar", true);
            int opacity = settings.getInt("opacity", 0);

            // KEY_CURRENT_PACKAGE is the app currently tracked; an empty value means no app, and
            // then only the global values are used.
            String packageName = settings.getString("KEY_CURRENT_PACKAGE", "");

            if (packageName != null) {
                // custom_default_setting defaults to true, meaning the app follows the globals;
                // only an explicit false switches to the packageName-prefixed keys, each falling
                // back to its global key when missing.
                if (!packageName.equals("") && !settings.getBoolean(
                        packageName + "custom_default_setting", true)) {
                    cornerRadius = settings.getInt(packageName + "custom_radius_corner",
                            settings.getInt("radius_corner", 30));

                    opacity = settings.getInt(packageName + "custom_opacity",
                            settings.getInt("opacity", 0));

                    cornerColor = settings.getInt(packageName + "custom_color_corner",
                            settings.getInt("color_corner", Color.BLACK));

                    cornerStyle = settings.getString(packageName + "custom_style_corner",
                            settings.getString("style_corner", "file:///android_asset/deco_imgs/_default.png"));

                    isNavigation = settings.getBoolean(packageName + "custom_corner_navigation_bar",
                            settings.getBoolean("corner_navigation_bar", true));
                    cornerTopLeft = settings.getBoolean(packageName + "custom_corner_top_left",
                            settings.getBoolean("corner_top_left", true));
                    cornerTopRight = settings.getBoolean(packageName + "custom_corner_top_right",
                            settings.getBoolean("corner_top_right", true));
                    cornerBottomLeft = settings.getBoolean(packageName + "custom_corner_bottom_left",
                            settings.getBoolean("corner_bottom_left", true));
                    cornerBottomRight = settings.getBoolean(packageName + "custom_corner_bottom_right",
                            settings.getBoolean("corner_bottom_right", true));
                    isStatus = settings.getBoolean(packageName + "custom_corner_status_bar",
                            settings.getBoolean("corner_status_bar", true));


                }
            }

            // Calculate alpha for image and background
            float alpha = ((float) (100 - opacity)) / 100;

            int offsetY = 0;

            // With status-bar corners turned off, the two top corners move down by the status bar
            // height so they sit below the bar instead of over it.
            if (!isStatus) {
                offsetY = SystemHelper.getStatusBarHeight(getApplicationContext());
            }

            Display display = windowManager.getDefaultDisplay();
            final int height;
            final int width;
            // Real metrics include the navigation bar area, so bottom corners land at the very
            // edge of the physical screen; plain metrics stop above the bar, placing the bottom
            // corners above it.
            if (SystemHelper.hasNavigationBar(getApplicationContext()) && isNavigation) {
                final DisplayMetrics metrics = new DisplayMetrics();
                display.getRealMetrics(metrics);
                height = metrics.heightPixels;
                width = metrics.widthPixels;
            } else {
                final DisplayMetrics metrics = new DisplayMetrics();
                display.getMetrics(metrics);
                height = metrics.heightPixels;
                width = metrics.widthPixels;
            }

            // image stays null when the style is unchanged on API 21+, in which case each view
            // keeps the bitmap it already has.
            Bitmap image = null;
            // The bitmap is decoded only when the chosen style differs from what the first corner
            // already shows, or on every call below API 21.
            if (!cornerStyle.equals(corners[0].getCurrentStyle()) || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

                // Styles are either asset URLs, opened through the AssetManager after stripping
                // the URL prefix, or other sources handed to BitmapUtils.loadBitmap.
                if (cornerStyle.contains("file:///android_asset/")) {
                    try {
                        AssetManager assetManager = getApplicationContext().getAssets();
                        if (cornerStyle.equalsIgnoreCase("file:///android_asset/deco_imgs/_default.png")) { // default image bitmap for API 21+ devices is null
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                try (InputStream ips = assetManager.open("deco_imgs/_default.png")) {
                                    image = BitmapFactory.decodeStream(ips);
                                }
                            }
                        } else {
                            try (InputStream ips = assetManager.open(cornerStyle.replace("file:///android_asset/", ""))) {
                                image = BitmapFactory.decodeStream(ips);
                            }
                            // Picture styles use a window three times the radius setting; a radius
                            // of 30 gives a 90 pixel square.
                            cornerRadius = cornerRadius * 3; // reset size
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    image = BitmapUtils.loadBitmap(getApplicationContext(), cornerStyle);
                    cornerRadius = cornerRadius * 3; // reset size
                }
            }

            // Fix size layout for custom bitmap
            if (!cornerStyle.contains("file:///android_asset/"))
                cornerColor = 0;
            // When a non-default style did not need reloading, the block above was skipped, so the
            // tripling is applied here instead; either way a non-default style ends up at three
            // times the radius.
            if (image == null && !cornerStyle.equalsIgnoreCase("file:///android_asset/deco_imgs/_default.png"))
                cornerRadius = cornerRadius * 3;

            // Every view gets the same radius, whether or not its corner is turned on.
            for (int i = 0; i < corners.length; i++) {
                corners[i].setRadius(cornerRadius);
            }

            // One params object is reused for all four corners; only x and y change before each
            // updateViewLayout, and width and height stay at cornerRadius.
            WindowManager.LayoutParams cornerParams = createLayoutParams(cornerRadius);

            // The single source image is rotated per corner: 90 degrees for top-left, 180 for
            // top-right, none for bottom-left and 270 for bottom-right.
            if (cornerTopLeft) {
                cornerParams.x = 0;
                cornerParams.y = 0 + offsetY;
                if (image != null)
                    corners[0].setBitmap(SystemHelper.rotateBitmap(image, 90));
                // The fade runs over 500 ms toward the computed alpha; the view was added at alpha
                // 0, so the first call fades it in.
                corners[0].animate().alpha(alpha).setDuration(500);
                windowManager.updateViewLayout(corners[0], cornerParams);
            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                    corners[0].setBitmap(SystemHelper.rotateBitmap(image, 90));
                else if (image != null)
                    corners[0].setBitmap(SystemHelper.rotateBitmap(image, 90));
                corners[0].animate().alpha(0).setDuration(500);
            }
            if (cornerTopRight) {
                // Right corners start one window width from the right edge: with width 1080 and
                // radius 30, x is 1050.
                cornerParams.x = width - cornerRadius;
                cornerParams.y = 0 + offsetY;
                if (image != null)
                    corners[1].setBitmap(SystemHelper.rotateBitmap(image, 180));
                corners[1].animate().alpha(alpha).setDuration(500);
                windowManager.updateViewLayout(corners[1], cornerParams);

            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                    corners[1].setBitmap(SystemHelper.rotateBitmap(image, 180));
                else if (image != null)
                    corners[1].setBitmap(SystemHelper.rotateBitmap(image, 180));
                corners[1].animate().alpha(0).setDuration(500);
            }
            if (cornerBottomLeft) {

                cornerParams.x = 0;
                // Bottom corners start one window height above the bottom: with height 2340 and
                // radius 90, y is 2250.
                cornerParams.y = height - cornerRadius;
                if (image != null)
                    corners[2].setBitmap(image);
                corners[2].animate().alpha(alpha).setDuration(500);
                windowManager.updateViewLayout(corners[2], cornerParams);
            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                    corners[2].setBitmap(image);
                else if (image != null)
                    corners[2].setBitmap(image);
                corners[2].animate().alpha(0).setDuration(500);
            }
            if (cornerBottomRight) {
                cornerParams.x = width - cornerRadius;
                cornerParams.y = height - cornerRadius;
                if (image != null)
                    corners[3].setBitmap(SystemHelper.rotateBitmap(image, 270));
                corners[3].animate().alpha(alpha).setDuration(500);
                windowManager.updateViewLayout(corners[3], cornerParams);
            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                    corners[3].setBitmap(SystemHelper.rotateBitmap(image, 270));
                else if (image != null)
                    corners[3].setBitmap(SystemHelper.rotateBitmap(image, 270));
                corners[3].animate().alpha(0).setDuration(500);
            }

            // Stores the style on every view; the next call compares against corners[0]'s stored
            // style to decide whether to decode the picture again.
            for (int i = 0; i < 4; i++) {
                corners[i].setStyle(cornerStyle);
                corners[i]
                        .setWidth(cornerRadius)
                        .setHeight(cornerRadius)
                        .setColor(cornerColor);

                corners[i].invalidate();
                corners[i].forceLayout();
            }

        } catch (Exception e) {
            Logger.error("showOverlayFilter: " + e.getMessage());
        }
    }

    /**
     * Creates the four corner views, adds each as its own overlay window and assigns which corner
     * it draws. Each starts at alpha 0 in a 10 pixel window, so nothing shows until
     * showOverlayFilter sizes, moves and fades it in.
     */
    private void addCorners() {
        for (int j = 0; j < 4; j++) {
            corners[j] = new DecoratedCorner(this.getApplicationContext());
            corners[j].setAlpha(0);

            // Immersive sticky is only available from API 19; older devices get the
            // layout-fullscreen and low-profile flags instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                corners[j].setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                | View.SYSTEM_UI_FLAG_FULLSCREEN);
            } else {
                corners[j].setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LOW_PROFILE
                );
            }

            WindowManager.LayoutParams cornerParams = createLayoutParams(10);
            windowManager.addView(corners[j], cornerParams);
        }

        // The order of these assignments must match the index order showOverlayFilter uses for
        // rotations and positions.
        corners[0].setCorner(DecoratedCorner.Corner.TOP_LEFT);
        corners[1].setCorner(DecoratedCorner.Corner.TOP_RIGHT);
        corners[2].setCorner(DecoratedCorner.Corner.BOTTOM_LEFT);
        corners[3].setCorner(DecoratedCorner.Corner.BOTTOM_RIGHT);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Uses the same id as refreshNotification, so later refreshes replace this notification
     * instead of adding another.
     */
    private void startForegroundNotification() {
        Notification notification = buildNotification();
        startForeground(DonateProducts.codeOffset, notification);
    }

    @SuppressLint("NewApi")
    private Notification buildNotification() {

        // Configure pending intent
        Intent notificationIntent = new Intent(this, RoundedCornerActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        // Configure notification client icon
        Bitmap icon = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher);

        // Configure action button
        PendingIntent disableIntent = PendingIntent.getBroadcast(this, 0,
                new Intent("action_notification_disable"), 0);

        PendingIntent notificationRoundedNavigationIntent = PendingIntent.getBroadcast(this, 0,
                new Intent("action_notification_rounded_navigation"), 0);

        PendingIntent notificationRoundedStatusIntent = PendingIntent.getBroadcast(this, 0,
                new Intent("action_notification_rounded_status"), 0);

        int label = R.string.quick_launch_disable, // disable action
                icon_action = R.drawable.ic_highlight_off_black_24dp,
                icon_action_navigation = R.drawable.ic_highlight_off_black_24dp,
                icon_action_status = R.drawable.ic_highlight_off_black_24dp;

        String packageName = settings.getString("KEY_CURRENT_PACKAGE", "");

        // _ENABLE defaults to true, so an app with no stored value shows the enable label and the
        // check icon.
        if (settings.getBoolean(packageName + "_ENABLE", true)) {
            label = R.string.quick_launch_enable;
            icon_action = R.drawable.ic_check_circle_black_24dp;
        }
        // Reads the per-app value with the global value as fallback, matching how the receiver
        // reads it when toggling.
        if (settings.getBoolean(packageName + "custom_corner_navigation_bar",
                settings.getBoolean("corner_navigation_bar", true))) {
            icon_action_navigation = R.drawable.ic_check_circle_black_24dp;
        }
        if (settings.getBoolean(packageName + "custom_corner_status_bar",
                settings.getBoolean("corner_status_bar", true))) {
            icon_action_status = R.drawable.ic_check_circle_black_24dp;
        }

        // The title adds the current app's label, so the notification names the app the buttons
        // will change.
        Notification.Builder builder = new Notification.Builder(this)
                .setContentTitle(getText(R.string.quick_launch_title) +
                        SystemHelper.getAppLabel(getApplicationContext(), packageName))
                .setContentText(getText(R.string.quick_launch_content))
                .setSmallIcon(R.drawable.ic_launcher)
                .setLargeIcon(Bitmap.createScaledBitmap(icon, 128, 128, false))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true) // Cancel notification after clicked receiver
                .setPriority(Notification.PRIORITY_MIN);

        // Actions with resource icon ids for API 20 to 22
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            builder.addAction(icon_action_status, getString(R.string.quick_launch_status)
                    , notificationRoundedStatusIntent);

            // The navigation button appears only when the device has a navigation bar and the
            // purchase check for the custom setting passes.
            if (SystemHelper.hasNavigationBar(getApplicationContext())
                    && SystemHelper.hasDonated(getApplicationContext(), "com.galverix.rounded.corner.custom.setting")) {
                builder.addAction(icon_action_navigation, getString(R.string.quick_launch_navigation)
                        , notificationRoundedNavigationIntent);
            }

            builder.addAction(icon_action, getString(label), disableIntent);

            // Actions with Icon objects from Android 6.0
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            builder.addAction(new Notification.Action.Builder(Icon.createWithResource(this, icon_action_status), getString(R.string.quick_launch_status)
                    , notificationRoundedStatusIntent).build());

            if (SystemHelper.hasNavigationBar(getApplicationContext())
                    && SystemHelper.hasDonated(getApplicationContext(), "com.galverix.rounded.corner.custom.setting")) {
                builder.addAction(new Notification.Action.Builder(Icon.createWithResource(this, icon_action_navigation), getString(R.string.quick_launch_navigation)
                        , notificationRoundedNavigationIntent).build());
            }

            builder.addAction(new Notification.Action.Builder(Icon.createWithResource(this, icon_action), getString(label), disableIntent).build());
        }

        // For oreo notification channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager;
            String NOTIFICATION_CHANNEL_ID = "rounded_channel_foreground";
            String channelName = getString(R.string.app_name);
            String channelDescription = getString(R.string.app_descrip);

            int importance = NotificationManager.IMPORTANCE_LOW;

            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, importance);
            notificationChannel.setDescription(channelDescription);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(getResources().getColor(R.color.material_dark_primary_text));
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);

            builder.setChannelId(NOTIFICATION_CHANNEL_ID);
        }
        return builder.build();
    }

    /**
     * Unregistering a receiver that is not registered throws; the exception is logged so teardown
     * continues.
     */
    private void stopListener() {
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            Logger.error("stopListener: " + e.getMessage());
        }
    }

    /**
     * Unregisters first so a repeated onStartCommand does not register the same receiver twice;
     * the failure when it was not registered yet is ignored.
     */
    private void startListener() {
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
        }

        IntentFilter intentFilter = new IntentFilter();
        // The first action carries custom commands in its extras; configuration changes trigger a
        // redraw, and the last three come from the notification buttons built in
        // buildNotification.
        intentFilter.addAction("com.galverix.rounded.corner");
        intentFilter.addAction("android.intent.action.CONFIGURATION_CHANGED");
        intentFilter.addAction("action_notification_disable");
        intentFilter.addAction("action_notification_rounded_navigation");
        intentFilter.addAction("action_notification_rounded_status");

        registerReceiver(receiver, intentFilter);
    }

    @Override
    @SuppressLint("NewApi")
    public void onDestroy() {
        try {
            Logger.debug("OnDestroy..............");
            stopListener();
            Logger.debug("OnDestroy1..............");
            // START_SERVICE_MANUALLY is read from the application preferences, not from the cached
            // settings used elsewhere in this class.
            boolean tryToRestart = RoundedCornerApp.getPreferences(this).getBoolean("START_SERVICE_MANUALLY", false);
            if (tryToRestart) {
                Logger.debug("restart service..............");
                Logger.debug("OnDestroy4..............");
                // The restart broadcast is limited to this app's package, so only this app's
                // receivers get it.
                sendBroadcast(new Intent("com.galverix.rounded.corner.service.RestartSensor").setPackage(getPackageName()));
                Logger.debug("OnDestroy5..............");
                Intent restartService = new Intent(getApplicationContext(), getClass());
                restartService.setPackage(getPackageName());
                // The alarm fires this service's start intent 1000 ms after now on the
                // elapsed-realtime clock, which does not wake the device.
                PendingIntent restartServicePI = PendingIntent.getService(getApplicationContext(), 0, restartService, 0);
                AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
                // API 23+ uses an exact alarm that also fires in idle mode, API 19 to 22 an exact
                // alarm, and older devices a plain set, which was already exact there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    alarmService.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, restartServicePI);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    alarmService.setExact(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, restartServicePI);
                } else {
                    alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, restartServicePI);
                }
                Logger.debug("OnDestroy6..............");
            }
            Logger.debug("OnDestroy2..............");
            try {
                if (corners != null) {
                    for (int j = 0; j < 4; j++) {
                        try {
                            // Each view is removed in its own try so a failure on one corner does
                            // not leave the others on screen.
                            windowManager.removeViewImmediate(corners[j]);
                        } catch (Exception e) {
                            Logger.error("removeViewImmediate: " + e.getMessage());
                        }
                    }
                    // Setting corners to null makes the next onStartCommand create and add a fresh
                    // set of windows.
                    corners = null;
                }
            } catch (Exception e) {
                Logger.error(e.getMessage());
            }
            Logger.debug("OnDestroy3..............");
            super.onDestroy();
        } catch (Exception e) {
            Logger.error("onDestroy exception: " + e.getMessage());
        }
    }

    @Override
    @SuppressLint("InlinedApi")
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            Logger.debug("Starting Service..............");

            // settings and windowManager must be set before addCorners and showOverlayFilter,
            // which both use them. A start while running keeps the corner windows it has.
            RoundedCornerApp application = (RoundedCornerApp) getApplication();
            settings = application.getSettings();
            windowManager = ((WindowManager) getSystemService(WINDOW_SERVICE));
            if (corners == null) {
                corners = new DecoratedCorner[4];
                addCorners();
            }
            startListener();
            // Draws with the current settings on every start, including starts after settings
            // changed.
            showOverlayFilter(true);
            // Only quick launch makes this a foreground service with a notification; otherwise the
            // base implementation is called and the service runs in the background.
            if (settings.getBoolean("quick_launch", false)) {
                startForegroundNotification(); // when start with quick launch
            } else {
                super.onStartCommand(intent, flags, startId);
            }

            // Records that the service is running; nothing in this class resets it.
            settings.saveBoolean("rounded_corner_service", true);

        } catch (Exception e) {
            Logger.error(e.getMessage());
        }

        return android.app.Service.START_STICKY;
    }

    /**
     * Re-posts the notification under the same id so the button labels and icons show the new
     * state; does nothing when quick launch is off.
     */
    public void refreshNotification() {
        if (settings.getBoolean("quick_launch", false)) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = buildNotification();
            notificationManager.notify(DonateProducts.codeOffset, notification);
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Logger.debug("onTaskRemoved..............");
        try {
            Intent intent = new Intent(this, DummyActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
        }
        this.onDestroy();
    }

    /**
     * Handles every broadcast registered in startListener on the service's behalf, reading and
     * writing the shared settings and calling back into the service to redraw or refresh the
     * notification. Any exception is logged and the broadcast is dropped.
     */
    class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                // Custom commands arrive under this action with the command name in the "action"
                // extra; an empty name matches none of the branches below.
                if ("com.galverix.rounded.corner".equalsIgnoreCase(action)) {
                    String customAction = "";
                    if (intent.getExtras().get("action") != null) {
                        customAction = intent.getExtras().get("action").toString();
                    }
                    Logger.debug("Received custom event " + customAction);
                    if ("rounded_corner_redraw".equalsIgnoreCase(customAction)) {
                        showOverlayFilter(true);
                    } else if ("clear_cached".equalsIgnoreCase(customAction)) {
                        // Empties the shared preference cache so later reads fetch stored values
                        // again.
                        CachedPreferences.cache.clear();
                    } else if ("rounded_corner_relocate".equalsIgnoreCase(customAction)) {
                        String packageName = settings.getString("KEY_CURRENT_PACKAGE", "");
                        if (packageName != null && !packageName.equals("")) {
                            // The app's _ENABLE flag, defaulting to true, decides whether all four
                            // corners are shown or hidden for it.
                            if (!settings.getBoolean(packageName + "_ENABLE", true)) {
                                showOverlayFilter(false);
                            } else {
                                showOverlayFilter(true);
                            }
                        } else {
                            showOverlayFilter(true);
                        }
                    } else if ("KEY_CHANGE_PACKAGE".equalsIgnoreCase(customAction)) {
                        refreshNotification();
                    }
                } else if (("com.galverix.glance.VIEW_SHOW_UP".equals(action))) {
                    // nothing to do for this action
                } else if (action.equals("android.intent.action.CONFIGURATION_CHANGED")) {
                    showOverlayFilter(true);
                } else if (action.equalsIgnoreCase("action_notification_disable")) {
                    String packageName = settings.getString("KEY_CURRENT_PACKAGE", "");
                    if (packageName != null && !packageName.equals("")) {
                        // Flips the current app's enable flag; the default true means the first
                        // press turns the app off.
                        settings.saveBoolean(packageName + "_ENABLE", !settings.getBoolean(packageName + "_ENABLE", true));

                        SystemHelper.emptyHook(getApplicationContext());
                    }
                    refreshNotification(); // refresh notification tray
                    SystemHelper.sendAction(getApplicationContext(), "rounded_corner_relocate");
                } else if (action.equalsIgnoreCase("action_notification_rounded_navigation")) {
                    String packageName = settings.getString("KEY_CURRENT_PACKAGE", "");
                    if (packageName != null && !packageName.equals("")) {
                        // custom setting for app
                        settings.saveBoolean(packageName + "custom_corner_navigation_bar", !
                                settings.getBoolean(packageName + "custom_corner_navigation_bar", settings.getBoolean("corner_navigation_bar", true)));

                        // When the app still follows the global defaults and the flipped value now
                        // differs from the global one, the app is switched to its own settings so
                        // showOverlayFilter reads the new value. Example: global true and no
                        // stored app value, the flip stores false, which differs, so
                        // custom_default_setting becomes false.
                        if (settings.getBoolean(packageName + "custom_default_setting", true)) {
                            if (settings.getBoolean(packageName + "custom_corner_navigation_bar",
                                    settings.getBoolean("corner_navigation_bar", true)
                            ) != settings.getBoolean("corner_navigation_bar", true)
                            ) {
                                settings.saveBoolean(packageName + "custom_default_setting", false);
                            }
                        }

                        SystemHelper.emptyHook(getApplicationContext());
                    }
                    refreshNotification(); // refresh notification tray
                    // Refreshes the button icons and passes the relocate action name to
                    // SystemHelper.sendAction after the settings change.
                    SystemHelper.sendAction(getApplicationContext(), "rounded_corner_relocate");
                } else if (action.equalsIgnoreCase("action_notification_rounded_status")) {
                    String packageName = settings.getString("KEY_CURRENT_PACKAGE", "");
                    if (packageName != null && !packageName.equals("")) {

                        // Same flip as the navigation button, on the app's status-bar setting,
                        // starting from the global value when the app has none stored.
                        settings.saveBoolean(packageName + "custom_corner_status_bar", !
                                settings.getBoolean(packageName + "custom_corner_status_bar", settings.getBoolean("corner_status_bar", true)));

                        // Switches the app to its own settings only when the new status-bar value
                        // differs from the global one, as in the navigation branch.
                        if (settings.getBoolean(packageName + "custom_default_setting", true)) {
                            if (settings.getBoolean(packageName + "custom_corner_status_bar",
                                    settings.getBoolean("corner_status_bar", true)
                            ) != settings.getBoolean("corner_status_bar", true)
                            ) {
                                settings.saveBoolean(packageName + "custom_default_setting", false);
                            }
                        }

                        SystemHelper.emptyHook(getApplicationContext());
                    }
                    refreshNotification(); // refresh notification tray
                    // Like the other buttons, refreshes the notification and passes the relocate
                    // action name to SystemHelper.sendAction.
                    SystemHelper.sendAction(getApplicationContext(), "rounded_corner_relocate");
                }
            } catch (Exception e) {
                Logger.error("RoundedCornerReceiver onReceive exception: " + e.getMessage());
            }
        }
    }
}
