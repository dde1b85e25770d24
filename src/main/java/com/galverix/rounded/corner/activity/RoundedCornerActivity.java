/*
 * Runs the settings screen for screen-corner overlays and an edge-lighting effect. The action-bar
 * switch starts or stops RoundedCornerService, but only after overlay permission is confirmed; the
 * result comes back under request code 102. The nested PrefsFragment writes each change to
 * CachedPreferences and broadcasts redraw or relocate actions. Edge-lighting changes call the
 * activity's showEdgePreview, which keeps at most one preview overlay attached through
 * WindowManager until onStop or onDestroy removes it. The fragment handles its own request codes:
 * 101 for accessibility settings and 103 for overlay permission.
 */
package com.galverix.rounded.corner.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.galverix.rounded.corner.R;
import com.galverix.rounded.corner.RoundedCornerApp;
import com.galverix.rounded.corner.util.Logger;
import com.galverix.rounded.corner.util.DeviceInfo;
import com.galverix.rounded.corner.util.SystemHelper;
import com.galverix.rounded.corner.color.ColorPreference;
import com.galverix.rounded.corner.color.ColorPreference2;
import com.galverix.rounded.corner.custom.CornersPreference;
import com.galverix.rounded.corner.custom.SeekBarPreference;
import com.galverix.rounded.corner.provider.CachedPreferences;
import com.galverix.rounded.corner.service.NotificationListener;
import com.galverix.rounded.corner.service.RoundedCornerAccesibilityService;
import com.galverix.rounded.corner.service.RoundedCornerService;

import java.util.HashMap;
import java.util.Map;

public class RoundedCornerActivity extends BaseActivity {
    /**
     * Reused by every showEdgePreview call; its setters return the same builder, so values from an
     * earlier preview persist until they are overwritten.
     */
    private EdgeSettings edgeSettings;
    private WindowManager windowManager;
    /**
     * The single preview overlay currently attached to the window manager, or null once a
     * lifecycle callback has removed it.
     */
    private EdgeView edgeView;
    /**
     * Only assigned in onCreateOptionsMenu, so calls to updateSwitchState made before the menu
     * exists fail and end in its catch block.
     */
    private Switch actionBarSwitch;
    /**
     * The activity's own record of whether the corner service runs. It is seeded from
     * isServiceRunning when the menu is built and flipped by each toggle, so it can differ from
     * the real service state if something else stops the service.
     */
    private boolean serviceEnabled;
    /**
     * Set true once overlay permission is known to be granted, either directly or via the 102
     * result. It gates whether switching on actually starts the service.
     */
    private boolean overlayGranted = false;

    /**
     * Calling setChecked here fires the switch listener whenever the checked state really changes.
     * The listener's guards make that second call a no-op; for example, a denied permission sets
     * overlayGranted false first.
     */
    private void updateSwitchState(boolean on) {
        try {
            if (on) {
                setTitle(R.string.start_msg);
                actionBarSwitch.setChecked(true);
            } else {
                setTitle(R.string.stop_msg);
                actionBarSwitch.setChecked(false);
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * Maps the stored edge style to a view class: "blink_edge" gives BlinkEdgeView, and
     * "flash_edge" or any unknown value gives LightingEdgeView.
     */
    private Class getEdgeViewClass(String style) {
        Class cls = LightingEdgeView.class;
        if ("flash_edge".equals(style)) {
            cls = LightingEdgeView.class;
        } else if ("blink_edge".equals(style)) {
            cls = BlinkEdgeView.class;
        }
        return cls;
    }

    /**
     * Flips the corner service based on the cached serviceEnabled value, then updates the switch
     * and title to match. Only the stop path writes rounded_corner_service=false to the
     * preferences.
     */
    private void toggleRoundedCornerService() {
        if (serviceEnabled) {
            RoundedCornerApp.getPreferences(this).saveBoolean("rounded_corner_service", false);
            RoundedCornerApp.stopRoundedCornerService();
        } else {
            RoundedCornerApp.startRoundedCornerService(new HashMap());
        }
        // The flag is flipped before updateSwitchState, so the listener fired by setChecked sees
        // the new state. For example, after starting, serviceEnabled is true and the switch
        // already reads on, so nothing re-toggles.
        serviceEnabled = !serviceEnabled;
        updateSwitchState(serviceEnabled);
    }

    /**
     * Rebuilds the preview from the current preference values and adds it as a full-screen
     * overlay. The fragment calls this after every edge-lighting change, and this method reads
     * those values back from CachedPreferences.
     */
    private void showEdgePreview() {
        try {
            // Any existing preview is detached first so that repeated calls replace the overlay
            // instead of stacking views. The exception from removing a view that was never added
            // is ignored.
            windowManager.removeViewImmediate(edgeView);
        } catch (Exception e) {
        }

        try {
            edgeView = null;
            final CachedPreferences cache = RoundedCornerApp.getPreferences(this);

            final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY, 17041208,
                    PixelFormat.TRANSLUCENT);

            // From Android O, the system-overlay window type is replaced with the
            // application-overlay type.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            }

            Display display = windowManager.getDefaultDisplay();

            // display size
            int height = 0;
            int width = 0;
            boolean hasNavigation = SystemHelper.hasNavigationBar(getApplicationContext());
            // With a navigation bar, the real display metrics are used so the overlay also spans
            // the area behind the bar. Without one, the regular metrics are used.
            if (hasNavigation) {
                DisplayMetrics screenSize = new DisplayMetrics();
                display.getRealMetrics(screenSize);
                height = screenSize.heightPixels;
                width = screenSize.widthPixels;
            } else {
                DisplayMetrics screenSize = new DisplayMetrics();
                display.getMetrics(screenSize);
                height = screenSize.heightPixels;
                width = screenSize.widthPixels;
            }

            layoutParams.width = width;
            layoutParams.height = height;
            layoutParams.gravity = Gravity.TOP | Gravity.START;

            // Colour precedence: when edge_default_color is on, the theme's primary colour
            // resource wins over the stored colour. If that resolves to 0, the stored colour
            // (default red) is read again.
            int primaryColor = cache.getInt("edge_primary_color", Color.RED);
            final boolean isDefaultColor = cache.getBoolean("edge_default_color", true);
            if (isDefaultColor) {
                primaryColor = getResources().getColor(R.color.primary_color);
            }
            if (primaryColor == 0) {
                primaryColor = cache.getInt("edge_primary_color", Color.RED);
            }
            int mixedColor = cache.getInt("edge_mixed_color", Color.MAGENTA);
            final boolean enableMultiColor = cache.getBoolean("edge_enable_mixed", false);
            // The mixed colour is only applied when edge_enable_mixed is on; otherwise the
            // settings get a single colour.
            if (enableMultiColor) {
                edgeSettings.setColors(primaryColor, mixedColor);
            } else {
                edgeSettings.setColors(primaryColor);
            }

            final String style = cache.getString("edge_style", "flash_edge");
            Class cls = getEdgeViewClass(style);
            // Defaults when keys are absent: edge width 5, corner radius 30, corner colour black,
            // navigation-bar corners on, and all four corners on.
            edgeView =
                    edgeSettings.setWidth(cache.getInt("edge_size", 5))
                            .setRadius(cache.getInt("radius_corner", 30))
                            .setCornerColor(cache.getInt("color_corner", Color.BLACK))
                            .setNavigationBar(cache.getBoolean("corner_navigation_bar", true))
                            .setTopLeft(cache.getBoolean("corner_top_left", true))
                            .setTopRight(cache.getBoolean("corner_top_right", true))
                            .setBottomLeft(cache.getBoolean("corner_bottom_left", true))
                            .setBottomRight(cache.getBoolean("corner_bottom_right", true)).createEdgeView(cls);
            // True only when the corner service preference is on and style_corner is the bundled
            // default image, including when style_corner was never stored.
            boolean isDecorated =
                    cache.getBoolean("rounded_corner_service", false) && "file:///android_asset/deco_imgs/_default.png".equals(
                            cache.getString("style_corner", "file:///android_asset/deco_imgs/_default.png"));
            edgeSettings.setDefaultStyle(isDecorated);
            edgeView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN);
            edgeView.setVisibility(View.VISIBLE);
            // Adding the overlay needs draw-over-apps permission from Android M onward. A failure
            // here lands in the catch and is only logged, so no preview appears.
            windowManager.addView(edgeView, layoutParams);
        } catch (Exception e) {
            Logger.logException(e.getMessage(), e);
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void initContent(Bundle savedInstanceState) {
        try {
            setContentView(R.layout.activity_rounded_corner);

            // On Lollipop and later, the navigation bar is tinted and the preference list gets a
            // one-pixel divider.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setNavigationBarColor(this.getResources().getColor(R.color.primary_color_dark));
                ListView lv = (ListView) findViewById(android.R.id.list);
                lv.setDivider(new ColorDrawable(0xff888888));
                lv.setDividerHeight(1);
            }

            windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

            edgeSettings = new EdgeSettings(this);

            showFeedbackDialog();
            showInterstitial();

            final View donateView = findViewById(R.id.donate);
            final TextView donateTxt = (TextView) findViewById(R.id.txtDonate);
            // The donate label shows the purchase item's text only when that text contains
            // "Discount"; a missing entry falls back to the plain donate string.
            Map items = getPurchaseItemDetails();
            String discountTxt = (String) items.get("com.galverix.rounded.corner.donate.five_dolar");
            Logger.debug("discount: " + discountTxt);
            if (discountTxt != null && discountTxt.contains("Discount")) {
                donateTxt.setText(discountTxt);
            } else {
                donateTxt.setText(R.string.donate);
            }
            // The donate view is hidden whenever shouldShowAds returns true for the no-ads item.
            // The options menu applies the opposite condition to the hide-ads item.
            if (shouldShowAds("com.galverix.rounded.corner.noads")) {
                donateView.setVisibility(View.GONE);
            } else {
                donateView.setVisibility(View.VISIBLE);
            }
            donateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDonateDialog();
                }
            });
        } catch (Exception e) {
            Logger.error("initActivity: " + e.getMessage());
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 102 is the overlay-permission screen opened by the action-bar switch. A
        // grant starts the service via toggle, because serviceEnabled is still false here. A
        // denial turns the switch back off.
        if (requestCode == 102) {
            try {
                if (Settings.canDrawOverlays(this)) {
                    overlayGranted = true;
                    toggleRoundedCornerService();
                } else {
                    overlayGranted = false;
                    updateSwitchState(false);
                }
            } catch (Exception e) {
                Logger.error(e.getMessage());
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.settings_menu, menu);

            final MenuItem serviceMenuItem = menu.findItem(R.id.myswitch);
            // The switch lives inside the action view of the menu item, so it exists only once the
            // menu has been inflated.
            actionBarSwitch = (Switch) MenuItemCompat.getActionView(serviceMenuItem).findViewById(R.id.switchForActionBar);
            serviceEnabled = SystemHelper.isServiceRunning(this, RoundedCornerService.class);
            // The switch is set to the current state before the listener is attached below, so
            // this initial setChecked cannot trigger a toggle.
            updateSwitchState(serviceEnabled);
            actionBarSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                @SuppressLint("NewApi")
                public void onCheckedChanged(CompoundButton compoundButton, boolean isOn) {
                    // Switching on while the service is off checks the overlay permission. If it
                    // is missing, the settings screen opens with code 102 and the toggle is left
                    // to onActivityResult. On pre-M devices, permission counts as granted.
                    if (!serviceEnabled && isOn) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (!Settings.canDrawOverlays(getApplicationContext())) {
                                Toast.makeText(getApplicationContext(), R.string.draw_over_others_alert, 5).show();
                                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                                startActivityForResult(intent, 102);
                            } else {
                                overlayGranted = true;
                            }
                        } else {
                            overlayGranted = true;
                        }
                    }

                    // Switching off always toggles because serviceEnabled is true. Switching on
                    // toggles only when permission is already confirmed, so a pending permission
                    // request does not start the service.
                    if (overlayGranted || serviceEnabled) {
                        toggleRoundedCornerService();
                    }
                }
            });

            MenuItem hideAdsItem = menu.findItem(R.id.disableads);
            if (!shouldShowAds("com.galverix.rounded.corner.noads")) {
                hideAdsItem.setVisible(true);
            } else {
                hideAdsItem.setVisible(false);
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
        return true;
    }

    /**
     * Mirrors onStop. Nulling edgeView after removal means whichever callback runs second skips
     * the removal. super.onDestroy runs inside the same try block, after the cleanup.
     */
    @Override
    public void onDestroy() {
        try {
            hideInterstitial();
            if (edgeView != null) {
                try {
                    edgeView.hide();
                    windowManager.removeViewImmediate(edgeView);
                } catch (Exception e) {
                }
                edgeView = null;
            }
            super.onDestroy();
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    @Override
    public void onStop() {
        try {
            hideInterstitial();
            // Leaving the screen hides and detaches the preview, so the overlay does not stay over
            // other apps. showEdgePreview builds a new one on the next change.
            if (edgeView != null) {
                try {
                    edgeView.hide();
                    windowManager.removeViewImmediate(edgeView);
                } catch (Exception e) {
                }
                edgeView = null;
            }
            super.onStop();
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * Hosts the preference list and handles its clicks and changes. Handlers persist values
     * through CachedPreferences and reach the enclosing activity through getActivity casts, so the
     * fragment relies on being attached to a RoundedCornerActivity.
     */
    public static class PrefsFragment extends PreferenceFragment
            implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

        /**
         * Opens the system screen where the user grants or revokes notification access. Code 113
         * is not among the codes this fragment's onActivityResult handles.
         */
        private void openNotificationListenerSettings() {
            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivityForResult(intent, 113);
        }

        /**
         * Shows a colour wheel for one preference key. Each live selection saves and displays the
         * colour at once, OK saves it again and can redraw the preview, and Cancel writes defColor
         * back. For example, if the corner colour is opened at black and dragged to red, red is
         * saved; Cancel then restores black.
         */
        private void showColorPicker(final Preference preference, final String key, final int defColor, final String broadcastAction, boolean needAlpha, final boolean redrawWhenDone) {
            try {
                ColorPickerDialogBuilder.with(getActivity()).setTitle(R.string.choose_color).initialColor(defColor)
                        .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER).showAlphaSlider(needAlpha).density(12).setOnColorSelectedListener(new com.flask.colorpicker.OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int selectedColor) {
                        RoundedCornerApp.getPreferences(getActivity()).saveInt(key, selectedColor);
                        // The two colour preference classes are handled separately and only the
                        // matching one is updated. Other preference types still get the value
                        // saved to the cache.
                        if (preference instanceof ColorPreference) {
                            ColorPreference colorPreference = (ColorPreference) preference;
                            colorPreference.setColor(selectedColor);
                        } else if (preference instanceof ColorPreference2) {
                            ColorPreference2 colorPreference2 = (ColorPreference2) preference;
                            colorPreference2.setColor(selectedColor);
                        }
                        // A null or empty action skips the broadcast. The edge colour pickers pass
                        // null and depend on redrawWhenDone instead.
                        if (broadcastAction != null && !broadcastAction.isEmpty()) {
                            SystemHelper.sendAction(getActivity(), broadcastAction);
                        }
                    }
                }).setPositiveButton(R.string.choose_ok, new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                        RoundedCornerApp.getPreferences(getActivity()).saveInt(key, selectedColor);
                        if (preference instanceof ColorPreference) {
                            ColorPreference colorPreference = (ColorPreference) preference;
                            colorPreference.setColor(selectedColor);
                        } else if (preference instanceof ColorPreference2) {
                            ColorPreference2 colorPreference2 = (ColorPreference2) preference;
                            colorPreference2.setColor(selectedColor);
                        }
                        if (broadcastAction != null && !broadcastAction.isEmpty()) {
                            SystemHelper.sendAction(getActivity(), broadcastAction);
                        }
                        // Only the OK button refreshes the edge preview, so colours picked live
                        // but not confirmed are not shown in the overlay.
                        if (redrawWhenDone) {
                            ((RoundedCornerActivity) getActivity()).showEdgePreview();
                        }
                    }
                }).setNegativeButton(R.string.choose_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel restores the colour that was stored when the dialog opened,
                        // undoing any live selections already written above.
                        RoundedCornerApp.getPreferences(getActivity()).saveInt(key, defColor);
                        if (preference instanceof ColorPreference) {
                            ColorPreference colorPreference = (ColorPreference) preference;
                            colorPreference.setColor(defColor);
                        } else if (preference instanceof ColorPreference2) {
                            ColorPreference2 colorPreference2 = (ColorPreference2) preference;
                            colorPreference2.setColor(defColor);
                        }
                        if (broadcastAction != null && !broadcastAction.isEmpty()) {
                            SystemHelper.sendAction(getActivity(), broadcastAction);
                        }
                    }
                }).build().show();
            } catch (Exception e) {
                Logger.logException(e.getMessage(), e);
            }
        }

        /**
         * Explains the accessibility requirement and, on OK, opens the accessibility settings with
         * code 101. onActivityResult then starts the corner service whether or not the user
         * enabled anything.
         */
        private void showAccessibilityDialog(final boolean customApp) {
            try {
                DialogForAccessibilityService dialogAccess = new DialogForAccessibilityService(getActivity());
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setIcon(R.drawable.ic_launcher);
                builder.setTitle(R.string.app_name);
                builder.setView(dialogAccess);
                builder.setNegativeButton(R.string.choose_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton(R.string.choose_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            if (customApp) {
                            }
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                            // No new task: the system would cancel the result at once, before the
                            // user has chosen anything.
                            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            startActivityForResult(intent, 101);
                        } catch (Exception e) {
                            Logger.error(e.getMessage());
                        }
                        dialog.dismiss();
                    }
                });
                builder.create();
                builder.show();
            } catch (Exception e) {
                Logger.error(e.getMessage());
            }
        }

        /**
         * The secure setting holds the enabled notification listeners as one string. A substring
         * match on this app's flattened component name decides the result, and a missing setting
         * counts as disabled.
         */
        private boolean isNotificationListenerEnabled(Context context, Class<?> notificationListenerClass) {
            ComponentName componentName = new ComponentName(context, notificationListenerClass);
            String flat = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
            return flat != null && flat.contains(componentName.flattenToString());
        }

        /**
         * Starts or stops the listener service, then sets the edge_enable switch to the system's
         * actual grant state rather than to the requested value.
         */
        private void toggleNotificationListener(boolean enabled) {
            if (enabled) {
                Intent listenerIntent = new Intent(getActivity(), NotificationListener.class);
                getActivity().startService(listenerIntent);
            } else {
                Intent listenerIntent = new Intent(getActivity(), NotificationListener.class);
                getActivity().stopService(listenerIntent);
            }
            SwitchPreference edgeEnablePref = (SwitchPreference) findPreference("edge_enable");
            edgeEnablePref.setChecked(isNotificationListenerEnabled(getActivity(), NotificationListener.class));
        }

        @Override
        @SuppressLint("NewApi")
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            try {
                // Code 101 comes from the accessibility dialog and code 103 from the edge_enable
                // overlay request. Other codes, such as 1010 from the battery screen, fall
                // through.
                if (requestCode == 101) {
                    RoundedCornerApp.startRoundedCornerService(new HashMap());
                    if (SystemHelper.isAccessibilityServiceEnabled(getActivity(), RoundedCornerAccesibilityService.class)) {

                    }
                } else if (requestCode == 103) {
                    // After an overlay grant, edge lighting is stored as on and previewed. If
                    // notification access is still missing, its settings screen opens next;
                    // onResume later resyncs the switch from the actual grant.
                    if (Settings.canDrawOverlays(getActivity())) {
                        RoundedCornerApp.getPreferences(getActivity()).saveBoolean("edge_enable", true);
                        ((RoundedCornerActivity) getActivity()).showEdgePreview();

                        if (!isNotificationListenerEnabled(getActivity(), NotificationListener.class)) {
                            openNotificationListenerSettings();
                            toggleNotificationListener(true);
                        }
                    }
                }
            } catch (Exception e) {
                Logger.error(e.getMessage());
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            try {
                super.onCreate(savedInstanceState);
                ((RoundedCornerApp) getActivity().getApplication()).initialize();

                // Preference widgets from the XML persist into this named shared-preferences file,
                // while the handlers below write through CachedPreferences.
                getPreferenceManager().setSharedPreferencesName("com.galverix.rounded.corner.settings");
                addPreferencesFromResource(R.xml.main_settings);
                final CachedPreferences cache = RoundedCornerApp.getPreferences(getActivity());


                CornersPreference cornersConfig = (CornersPreference) findPreference("corners_config");
                cornersConfig.setOnPreferenceChangeListener(this);
                // -1 means no stored corner mask. One is derived once from the four per-corner
                // booleans, which onPreferenceChange later keeps in sync with the mask.
                int defConfig = cache.getInt("corners_config", -1);
                if (defConfig == -1) {
                    // corner bits: 1 bottom-left, 2 top-left, 4 top-right, 8 bottom-right
                    int val = 0;
                    // Example: if only the top-left and top-right corners are stored as on, val =
                    // 2 | 4 = 6.
                    val = val | (cache.getBoolean("corner_bottom_left", true) ? 1 : 0);
                    val = val | (cache.getBoolean("corner_top_left", true) ? 2 : 0);
                    val = val | (cache.getBoolean("corner_top_right", true) ? 4 : 0);
                    val = val | (cache.getBoolean("corner_bottom_right", true) ? 8 : 0);
                    // All four corners off would give an empty mask, so the mask falls back to 15,
                    // meaning all corners.
                    if (val == 0) {
                        val = 1 + 2 + 4 + 8;
                    }
                    cache.saveInt("corners_config", val);
                    cornersConfig.setCornersSilently(val);
                }

                ColorPreference colorCornerPref = (ColorPreference) findPreference("color_corner");
                colorCornerPref.setColor(cache.getInt("color_corner", Color.BLACK));
                colorCornerPref.setOnPreferenceClickListener(this);

                SeekBarPreference radius = (SeekBarPreference) findPreference("radius_corner");
                radius.setOnPreferenceChangeListener(this);

                Preference mailPref = findPreference("feedback");
                mailPref.setOnPreferenceClickListener(this);

                Preference donatePref = findPreference("donate");
                donatePref.setOnPreferenceClickListener(this);

                Preference otherApp = findPreference("glance");
                otherApp.setOnPreferenceClickListener(this);


                otherApp = findPreference("beatwave");
                otherApp.setOnPreferenceClickListener(this);


                Preference edgeLauncher = findPreference("edge_launcher");
                edgeLauncher.setOnPreferenceClickListener(this);

                Preference styleCorner = findPreference("style_corner");
                styleCorner.setOnPreferenceClickListener(this);

                final PreferenceCategory prefsCategory = (PreferenceCategory) findPreference("settings");
                try {
                    SwitchPreference cornerNavigation = (SwitchPreference) findPreference("corner_navigation_bar");
                    // Devices without a navigation bar lose this option. When the bar exists,
                    // changes send rounded_corner_relocate.
                    if (!SystemHelper.hasNavigationBar(getActivity())) {
                        prefsCategory.removePreference(cornerNavigation);
                    } else {
                        cornerNavigation.setOnPreferenceChangeListener(this);
                    }
                } catch (Exception e) {
                    // not supported
                }

                Preference customApp = findPreference("custom_app");
                customApp.setOnPreferenceClickListener(this);


                SwitchPreference cornerQuickApp = (SwitchPreference) findPreference("quick_launch");
                cornerQuickApp.setOnPreferenceChangeListener(this);

                SwitchPreference cornerStatusBar = (SwitchPreference) findPreference("corner_status_bar");
                cornerStatusBar.setOnPreferenceChangeListener(this);

                final PreferenceScreen root = (PreferenceScreen) findPreference("main_setting_pref");
                final PreferenceCategory guide = (PreferenceCategory) findPreference("guide");
                final Preference pref1 = findPreference("miui");
                final Preference pref2 = findPreference("miui_1");
                boolean showGuide = false;
                CharSequence str1 = "";
                CharSequence str2 = "";
                // Device-specific checks pick the guide title and up to two red summaries.
                // Branches without a second summary remove pref2, and showGuide records that the
                // guide section has content.
                if (DeviceInfo.isMiui()) {
                    showGuide = true;
                    pref1.setTitle("");
                    guide.setTitle(R.string.miui);
                    str1 = getText(R.string.miui_sum);
                    str2 = getText(R.string.miui_sum_1);
                } else if (DeviceInfo.isHuawei()) {
                    pref1.setTitle("");
                    guide.setTitle(R.string.emui);
                    showGuide = true;
                    str1 = getText(R.string.emui_sum);
                    str2 = getText(R.string.emui_sum_1);
                } else if (DeviceInfo.isMeizu()) {
                    guide.removePreference(pref2);
                    pref1.setTitle("");
                    guide.setTitle(R.string.flyme);
                    showGuide = true;
                    str1 = getText(R.string.flyme_sum);
                } else if (DeviceInfo.isOppoDevice()) {
                    pref1.setTitle("");
                    guide.setTitle(R.string.coloros);
                    showGuide = true;
                    str1 = getText(R.string.coloros_sum);
                    str2 = getText(R.string.coloros_sum_1);
                } else if (DeviceInfo.isSamsung(getActivity())) {
                    pref1.setTitle("");
                    guide.setTitle(R.string.samsung);
                    showGuide = true;
                    str1 = "";
                    str2 = getText(R.string.samsung_sum);
                } else {
                    guide.removePreference(pref2);
                }
                // The red span covers the whole text; for an empty summary, the span covers zero
                // characters.
                Spannable wordtoSpan = new SpannableString(str1);
                wordtoSpan.setSpan(new ForegroundColorSpan(Color.RED), 0, wordtoSpan.length(),
                        0);
                pref1.setSummary(wordtoSpan);
                wordtoSpan = new SpannableString(str2);
                wordtoSpan.setSpan(new ForegroundColorSpan(Color.RED), 0, wordtoSpan.length(),
                        0);
                pref2.setSummary(wordtoSpan);


                SeekBarPreference opacity = (SeekBarPreference) findPreference("opacity");
                opacity.setOnPreferenceChangeListener(this);

                Preference floatingBar = findPreference("floating_bar");
                floatingBar.setOnPreferenceClickListener(this);


                PreferenceCategory cat = (PreferenceCategory) findPreference("pref_notification");
                final SwitchPreference edgeEnablePref = (SwitchPreference) findPreference("edge_enable");
                final ColorPreference edgePrimaryColor = (ColorPreference) findPreference("edge_primary_color");
                final ColorPreference2 edgeMixedColor = (ColorPreference2) findPreference("edge_mixed_color");
                SeekBarPreference edgeSize = (SeekBarPreference) findPreference("edge_size");
                SeekBarPreference edgeAnimDuration = (SeekBarPreference) findPreference("edge_anim_duration");
                ListPreference edgeStyleList = (ListPreference) findPreference("edge_style");

                edgePrimaryColor.setColor(cache.getInt("edge_primary_color", Color.RED));
                edgeMixedColor.setColor(cache.getInt("edge_mixed_color", Color.MAGENTA));
                // Colour swatches and the mixed toggle are loaded from the cache, because their
                // current values live there rather than in the fragment's preference file.
                edgeMixedColor.setChecked(cache.getBoolean("edge_enable_mixed", false));

                edgePrimaryColor.setOnPreferenceClickListener(this);
                edgeMixedColor.setOnPreferenceClickListener(this);
                edgeSize.setOnPreferenceChangeListener(this);
                edgeEnablePref.setOnPreferenceChangeListener(this);
                edgeAnimDuration.setOnPreferenceChangeListener(this);
                edgeStyleList.setOnPreferenceChangeListener(this);
                edgeMixedColor.setListener(new ColorPreference2.ToggleListener() {
                    @Override
                    public boolean onToggle(Preference preference, boolean checked) {
                        // Toggling the mixed colour saves the flag and redraws the preview
                        // immediately, without going through onPreferenceChange.
                        cache.saveBoolean("edge_enable_mixed", checked);
                        ((RoundedCornerActivity) getActivity()).showEdgePreview();
                        return false;
                    }
                });

                SwitchPreference defaultColorPref = (SwitchPreference) findPreference("edge_default_color");
                defaultColorPref.setOnPreferenceChangeListener(this);
                // Before Lollipop, the default-colour switch is removed and unchecked. The custom
                // primary colour is editable only while that switch is off.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    cat.removePreference(defaultColorPref);
                    defaultColorPref.setChecked(false);
                }
                edgePrimaryColor.setEnabled(!defaultColorPref.isChecked());

                Preference hideNotify = findPreference("hide_notify");
                hideNotify.setOnPreferenceClickListener(this);
                // The hide-notification entry stays only on Android O and later when that package
                // is not installed. From Android M on, the first guide entry is removed regardless
                // of device.
                if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !SystemHelper.isPackageInstalled(getActivity(), "com.galverix.hidenotification"))) {
                    guide.removePreference(hideNotify);
                } else {
                    showGuide = true;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    guide.removePreference(pref1);
                }

                Preference batteryOptimize = findPreference("battery_optimize");
                batteryOptimize.setOnPreferenceClickListener(this);
                // The battery entry stays only on M and later when the app is not exempt from
                // battery optimisation.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PowerManager powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
                    boolean isIgnoringBatteryOptimizations = powerManager.isIgnoringBatteryOptimizations(getActivity().getPackageName());
                    if (isIgnoringBatteryOptimizations) {
                        guide.removePreference(batteryOptimize);
                    } else {
                        showGuide = true;
                    }
                } else {
                    guide.removePreference(batteryOptimize);
                }

                // If no branch marked the guide as useful, the whole category is removed from the
                // root screen.
                if (!showGuide) {
                    root.removePreference(guide);
                }
            } catch (Exception e) {
                Logger.error(e.getMessage());
            }
        }

        @Override
        @SuppressLint("NewApi")
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            try {
                // Every change first broadcasts clear_cached on this app's action, even changes
                // that are later rejected or not matched by any key below.
                Intent eventIntent = new Intent("com.galverix.rounded.corner");
                eventIntent.putExtra("action", "clear_cached");
                getActivity().sendBroadcast(eventIntent);

                final CachedPreferences cache = RoundedCornerApp.getPreferences(getActivity());

                if ("corners_config".equals(preference.getKey())) {

                    // Decodes the corner mask with the same bits used in onCreate. For example, 9
                    // = 1 | 8 turns on bottom-left and bottom-right and turns off both top
                    // corners.
                    int value = Integer.parseInt(newValue.toString());
                    cache.saveBoolean("corner_top_left", (value & 2) > 0);
                    cache.saveBoolean("corner_top_right", (value & 4) > 0);
                    cache.saveBoolean("corner_bottom_left", (value & 1) > 0);
                    cache.saveBoolean("corner_bottom_right", (value & 8) > 0);
                    SystemHelper.sendAction(getActivity(), "rounded_corner_redraw");
                } else if ("radius_corner".equalsIgnoreCase(preference.getKey())) {
                    cache.saveInt("radius_corner", Integer.parseInt(newValue.toString()));
                    SystemHelper.sendAction(getActivity(), "rounded_corner_redraw");
                } else if ("corner_navigation_bar".equalsIgnoreCase(preference.getKey())) {
                    // Boolean values are compared as strings, so anything other than "true" is
                    // stored as false.
                    cache.saveBoolean("corner_navigation_bar", newValue.toString().equals("true"));
                    SystemHelper.sendAction(getActivity(), "rounded_corner_relocate");
                } else if ("corner_status_bar".equalsIgnoreCase(preference.getKey())) {
                    cache.saveBoolean("corner_status_bar", newValue.toString().equals("true"));
                    SystemHelper.sendAction(getActivity(), "rounded_corner_relocate");
                } else if ("quick_launch".equalsIgnoreCase(preference.getKey())) {
                    // The value is saved and accepted whether or not accessibility is enabled. If
                    // it is enabled and the service is running, the service restarts with a map
                    // carrying the new foreground flag; otherwise the accessibility dialog is
                    // shown.
                    cache.saveBoolean("quick_launch", (Boolean) newValue);
                    if (SystemHelper.isAccessibilityServiceEnabled(getActivity(), RoundedCornerAccesibilityService.class)) {
                        if (SystemHelper.isServiceRunning(getActivity(), RoundedCornerService.class)) {
                            RoundedCornerApp.stopRoundedCornerService();
                            final Map<String, Boolean> data = new HashMap<String, Boolean>();
                            data.put("foreground_changed", true);
                            data.put("foreground_changed_value", (Boolean) newValue);
                            RoundedCornerApp.startRoundedCornerService(data);
                        }
                    } else {
                        showAccessibilityDialog(true);
                    }
                } else if ("opacity".equals(preference.getKey())) {
                    cache.saveInt("opacity", Integer.parseInt(newValue.toString()));
                    SystemHelper.sendAction(getActivity(), "rounded_corner_redraw");
                } else if ("edge_enable".equals(preference.getKey())) {
                    // Turning edge lighting on is rejected and a purchase started whenever
                    // shouldShowAds returns false for the lighting item. Returning false leaves
                    // the switch unchanged.
                    if ((Boolean) newValue
                            && !((RoundedCornerActivity) getActivity()).shouldShowAds("com.galverix.rounded.corner.lighting_edge")) {
                        ((RoundedCornerActivity) getActivity()).purchaseItem("com.galverix.rounded.corner.lighting_edge");
                        return false;
                    }
                    // Without overlay permission on Android M and later, the change is rejected
                    // and the permission screen opens. The 103 result finishes enabling.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getActivity())) {
                        Toast.makeText(getActivity(), R.string.draw_over_others_alert, 5).show();
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getActivity().getPackageName()));
                        startActivityForResult(intent, 103);
                        return false;
                    }
                    cache.saveBoolean("edge_enable", (Boolean) newValue);
                    // Enabling previews the effect and asks for notification access if needed.
                    // Disabling opens the access screen only while access is still granted, so the
                    // user can revoke it, and then stops the listener service.
                    if ((Boolean) newValue) {
                        ((RoundedCornerActivity) getActivity()).showEdgePreview();

                        if (!isNotificationListenerEnabled(getActivity(), NotificationListener.class)) {
                            openNotificationListenerSettings();
                            toggleNotificationListener(true);
                        }
                    } else {
                        if (isNotificationListenerEnabled(getActivity(), NotificationListener.class)) {
                            openNotificationListenerSettings();
                        }
                        toggleNotificationListener(false);
                    }
                } else if ("edge_size".equals(preference.getKey())) {
                    cache.saveInt("edge_size", Integer.parseInt(newValue.toString()));
                    ((RoundedCornerActivity) getActivity()).showEdgePreview();
                } else if ("edge_anim_duration".equals(preference.getKey())) {
                    cache.saveInt("edge_anim_duration", Integer.parseInt(newValue.toString()));
                } else if ("edge_default_color".equals(preference.getKey())) {
                    cache.saveBoolean("edge_default_color", newValue.toString().equals("true"));
                    ColorPreference defColor = (ColorPreference) findPreference("edge_primary_color");
                    // The primary colour picker is enabled only while the default-colour switch is
                    // off, matching the colour precedence in showEdgePreview.
                    defColor.setEnabled(!(Boolean) newValue);
                    ((RoundedCornerActivity) getActivity()).showEdgePreview();
                } else if ("edge_style".equals(preference.getKey())) {
                    cache.saveString("edge_style", newValue.toString());
                    ((RoundedCornerActivity) getActivity()).showEdgePreview();
                }
                // Marks the result as OK after a handled change; onResume resets it to CANCELED.
                // For the early rejections above, the result is not set.
                getActivity().setResult(Activity.RESULT_OK);
            } catch (Exception e) {
                Logger.error("onPreferenceChange exception: " + e.getMessage());
            }
            // True lets the framework store the new value. Exceptions are logged but still return
            // true.
            return true;
        }


        @Override
        public boolean onPreferenceClick(Preference preference) {
            try {
                final Intent eventIntent = new Intent("com.galverix.rounded.corner");
                eventIntent.putExtra("action", "clear_cached");
                getActivity().sendBroadcast(eventIntent);
                final CachedPreferences cache = RoundedCornerApp.getPreferences(getActivity());
                // Dispatches on the preference key. Market entries open store pages for other
                // packages, and colour keys open the picker with the stored colour as the value to
                // restore on Cancel.
                if ("color_corner".equals(preference.getKey())) {
                    showColorPicker(preference, "color_corner", cache.getInt("color_corner", Color.BLACK), "rounded_corner_redraw", true, false);
                } else if ("feedback".equals(preference.getKey())) {
                    ((RoundedCornerActivity) getActivity()).showContactDialog();
                } else if ("donate".equals(preference.getKey())) {
                    ((RoundedCornerActivity) getActivity()).showDonateDialog();
                } else if ("glance".equalsIgnoreCase(preference.getKey())) {
                    SystemHelper.openMarket(getActivity(), "com.galverix.glance");
                } else if ("beatwave".equalsIgnoreCase(preference.getKey())) {
                    SystemHelper.openMarket(getActivity(), "com.galverix.beatwave");
                } else if ("notifySticker".equalsIgnoreCase(preference.getKey())) {
                    SystemHelper.openMarket(getActivity(), "com.galverix.notification.stickers");
                } else if ("floating_bar".equalsIgnoreCase(preference.getKey())) {
                    SystemHelper.openMarket(getActivity(), "com.galverix.shortcut");
                } else if ("edge_launcher".equalsIgnoreCase(preference.getKey())) {
                    SystemHelper.openMarket(getActivity(), "com.galverix.shortcut.htc");
                } else if ("custom_app".equals(preference.getKey())) {
                    // The app list opens only when the accessibility service is enabled; otherwise
                    // the dialog explains how to enable it.
                    if (SystemHelper.isAccessibilityServiceEnabled(getActivity(), RoundedCornerAccesibilityService.class)) {
                        //show list
                        startActivity(new Intent(getActivity(), ListAppsActivity.class));
                    } else {
                        showAccessibilityDialog(false);
                    }
                } else if ("style_corner".equals(preference.getKey())) {
                    startActivity(new Intent(getActivity(), DecoImageActivity.class));
                } else if ("edge_primary_color".equals(preference.getKey())) {
                    // Edge colour pickers hide the alpha slider, send no broadcast and redraw the
                    // preview on OK. The corner colour picker above does the opposite for each of
                    // these.
                    showColorPicker(preference, "edge_primary_color", cache.getInt("edge_primary_color", Color.RED), null, false, true);
                } else if ("edge_mixed_color".equals(preference.getKey())) {
                    showColorPicker(preference, "edge_mixed_color", cache.getInt("edge_mixed_color", Color.MAGENTA), null, false, true);
                } else if ("hide_notify".equalsIgnoreCase(preference.getKey())) {
                    SystemHelper.openMarket(getActivity(), "com.galverix.hidenotification");
                } else if ("battery_optimize".equalsIgnoreCase(preference.getKey())) {
                    startActivityForResult(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS), 1010);
                }
            } catch (Exception e) {
            }
            return true;
        }

        @Override
        public void onResume() {
            try {
                super.onResume();
                // Starts each visit with a CANCELED result, so OK is reported only if a preference
                // changed after this resume.
                getActivity().setResult(Activity.RESULT_CANCELED);
                final CachedPreferences cache = RoundedCornerApp.getPreferences(getActivity());
                final SwitchPreference pref = (SwitchPreference) findPreference("edge_enable");
                // edge_enable follows the system's notification-access state, which covers
                // returning from the access screen. The matching edge service is then started or
                // stopped.
                pref.setChecked(isNotificationListenerEnabled(getActivity(), NotificationListener.class));
                cache.saveBoolean("edge_enable", pref.isChecked());
                if (pref.isChecked()) {
                    RoundedCornerApp.startEdgeService(new HashMap());
                } else {
                    RoundedCornerApp.stopEdgeService();
                }
            } catch (Exception e) {

                Logger.error(e.getMessage());
            }
        }
    }
}
