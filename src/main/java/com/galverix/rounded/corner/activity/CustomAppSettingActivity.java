/*
 * A per-app settings screen for the corner overlay and the edge effect. The static packageName
 * comes from the launching intent's "key" extra, and every value the fragment reads or writes is
 * stored under that prefix. Reads fall back to the global key and then to a literal default. Each
 * accepted preference change is saved and then broadcast as "rounded_corner_redraw". The activity
 * adds an action-bar switch stored under packageName + "_ENABLE". It also has a reset item that
 * copies the global values into the per-app keys and restarts the screen.
 */
package com.galverix.rounded.corner.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.flask.colorpicker.ColorPickerView;
import com.galverix.rounded.corner.R;
import com.galverix.rounded.corner.RoundedCornerApp;
import com.galverix.rounded.corner.color.ColorPreference;
import com.galverix.rounded.corner.color.ColorPreference2;
import com.galverix.rounded.corner.custom.CornersPreference;
import com.galverix.rounded.corner.custom.SeekBarPreference;
import com.galverix.rounded.corner.provider.CachedPreferences;
import com.galverix.rounded.corner.service.RoundedCornerAccesibilityService;
import com.galverix.rounded.corner.util.Logger;
import com.galverix.rounded.corner.util.SystemHelper;

@SuppressLint("NewApi")
public class CustomAppSettingActivity extends BaseActivity {
    /**
     * Static so that the static nested fragment can read it. Keys are formed by plain
     * concatenation with no separator, so "pkg" + "custom_opacity" becomes "pkgcustom_opacity".
     * initContent must assign it before the fragment reads it.
     */
    private static String packageName = "";
    private CachedPreferences prefs;
    private Switch enableSwitch;

    @SuppressWarnings("deprecation")
    public static class AppPrefsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener,Preference.OnPreferenceClickListener {
        /**
         * Assigned in onCreate, then used by every change and click handler and by the mixed-color
         * toggle listener.
         */
        private static CachedPreferences sharedPrefs;
        /**
         * Sends a broadcast with the intent action "com.galverix.rounded.corner" and the real
         * command in the "action" extra.
         */
        public void sendAction(Context context, String action) {
            Intent intent = new Intent("com.galverix.rounded.corner");
            intent.putExtra("action", action);
            context.sendBroadcast(intent);
        }
        /**
         * Callers pass the value of custom_default_setting, so true (use defaults) disables every
         * custom row and false enables them.
         */
        public void setSettingsEnabled(boolean disable) {
            ((SeekBarPreference) findPreference("custom_radius_corner")).setEnabled(!disable);
            ((SeekBarPreference) findPreference("custom_opacity")).setEnabled(!disable);
            findPreference("custom_color_corner").setEnabled(!disable);
            ((CornersPreference) findPreference("custom_corners_config")).setEnabled(!disable);
            // The navigation bar row is removed on devices without one.
            Preference navigationBar = findPreference("custom_corner_navigation_bar");
            if (navigationBar != null) navigationBar.setEnabled(!disable);
            ((SwitchPreference) findPreference("custom_corner_status_bar")).setEnabled(!disable);
            findPreference("custom_style_corner").setEnabled(!disable);
            SwitchPreference edgeEnableSwitch = (SwitchPreference) findPreference("edge_custom_enable");
            edgeEnableSwitch.setEnabled(!disable);
            ColorPreference edgePrimaryColor = (ColorPreference) findPreference("edge_custom_primary_color");
            edgePrimaryColor.setEnabled(!disable);
            ((ColorPreference2) findPreference("edge_custom_mixed_color")).setEnabled(!disable);
            ((SeekBarPreference) findPreference("edge_custom_size")).setEnabled(!disable);
            ((SeekBarPreference) findPreference("edge_custom_anim_duration")).setEnabled(!disable);
            ((ListPreference) findPreference("edge_custom_style")).setEnabled(!disable);
            // Null once onCreate has removed this row before Lollipop.
            SwitchPreference defaultColorSwitch = (SwitchPreference) findPreference("edge_custom_default_color");
            if(defaultColorSwitch != null){
                defaultColorSwitch.setEnabled(!disable);
                // When the rows are enabled, the primary color row is enabled only while the
                // default-color switch is off, because that color is not used otherwise.
                if(!disable){
                    edgePrimaryColor.setEnabled(!defaultColorSwitch.isChecked());
                }
            }
        }
        /**
         * Each of the three dialog paths saves to key, updates the swatch and sends action when it
         * is non-empty. onColorSelected saves on every pick, so the overlay previews the color
         * live. needAlpha shows or hides the alpha slider.
         */
        private void showColorPicker(final Preference preference, final String key, final int defaultColor, final String action, boolean needAlpha, boolean redrawWhenDone){
            com.flask.colorpicker.builder.ColorPickerDialogBuilder.with(getActivity())
                .setTitle(R.string.choose_color)
                .initialColor(defaultColor)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .showAlphaSlider(needAlpha)
                .density(12)
                .setOnColorSelectedListener(new com.flask.colorpicker.OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int selectedColor) {
                        RoundedCornerApp.getPreferences(getActivity()).saveInt(key, selectedColor);
                        if(preference instanceof  ColorPreference){
                            ((ColorPreference) preference).setColor(selectedColor);
                        }else if(preference instanceof  ColorPreference2){
                            ((ColorPreference2) preference).setColor(selectedColor);
                        }
                        if(action != null && !action.isEmpty()) SystemHelper.sendAction(getActivity(), action);
                    }
                })
                .setPositiveButton(R.string.choose_ok, new com.flask.colorpicker.builder.ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int selectedColor, Integer[] values) {
                        RoundedCornerApp.getPreferences(getActivity()).saveInt(key, selectedColor);
                        if(preference instanceof  ColorPreference){
                            ((ColorPreference) preference).setColor(selectedColor);
                        }else if(preference instanceof  ColorPreference2){
                            ((ColorPreference2) preference).setColor(selectedColor);
                        }
                        if(action != null && !action.isEmpty()) SystemHelper.sendAction(getActivity(), action);
                    }
                })
                .setNegativeButton(R.string.choose_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel writes back defaultColor, the value that was current when the
                        // dialog opened, which undoes any live picks.
                        RoundedCornerApp.getPreferences(getActivity()).saveInt(key, defaultColor);
                        if(preference instanceof  ColorPreference){
                            ((ColorPreference) preference).setColor(defaultColor);
                        }else if(preference instanceof  ColorPreference2){
                            ((ColorPreference2) preference).setColor(defaultColor);
                        }
                        if(action != null && !action.isEmpty()) SystemHelper.sendAction(getActivity(), action);
                    }
                })
                .build().show();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Only request code 101 is handled here, and the activity forwards its results to this
            // method.
            if(requestCode == 101){
                try{
                    SystemHelper.isAccessibilityServiceEnabled(getActivity(), RoundedCornerAccesibilityService.class);
                }catch (Exception e){
                    Logger.error(e.getMessage());

                }
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            try{
                super.onCreate(savedInstanceState);
                sharedPrefs = ((RoundedCornerApp) getActivity().getApplication()).getCachedPreferences();
                // The file name is set before addPreferencesFromResource, so the preferences built
                // from the XML use this file.
                getPreferenceManager().setSharedPreferencesName("com.galverix.rounded.corner.settings");
                addPreferencesFromResource(R.xml.custom_app_setting);
                SwitchPreference customDefaultSetting = ((SwitchPreference) findPreference("custom_default_setting"));
                customDefaultSetting.setOnPreferenceChangeListener(this);
                // The default of true means custom settings start disabled, and the next line
                // greys out the rows to match.
                customDefaultSetting.setChecked(sharedPrefs.getBoolean(packageName + "custom_default_setting", true));
                setSettingsEnabled(sharedPrefs.getBoolean(packageName + "custom_default_setting", true));
                final SeekBarPreference radiusPref = (SeekBarPreference) findPreference("custom_radius_corner");
                // Uses a three-level fallback, pkg + "custom_radius_corner", then "radius_corner",
                // then 30. Every row below follows the same pattern.
                radiusPref.setCurrentValue(sharedPrefs.getInt(packageName + "custom_radius_corner", sharedPrefs.getInt("radius_corner", 30)));
                radiusPref.setOnPreferenceChangeListener(this);
                final SeekBarPreference opacityPref = (SeekBarPreference) findPreference("custom_opacity");
                opacityPref.setCurrentValue(sharedPrefs.getInt(packageName + "custom_opacity", sharedPrefs.getInt("opacity", 0)));
                opacityPref.setOnPreferenceChangeListener(this);
                final ColorPreference colorPreference = (ColorPreference) findPreference("custom_color_corner");
                colorPreference.setColor(sharedPrefs.getInt(packageName + "custom_color_corner", sharedPrefs.getInt("color_corner", Color.BLACK)));
                colorPreference.setOnPreferenceClickListener(this);
                final CornersPreference cornersPref = (CornersPreference) findPreference("custom_corners_config");
                // 15 sets all four corner bits (1, 2, 4 and 8), so all corners are on by default.
                cornersPref.setCorners(sharedPrefs.getInt(packageName + "custom_corners_config", sharedPrefs.getInt("corners_config", 15)));
                cornersPref.setOnPreferenceChangeListener(this);
                // The inner try lets a failure in the navigation-bar row skip only that row and
                // not the rest of the setup.
                try{
                    PreferenceScreen appSettingTitle = (PreferenceScreen) findPreference("app_setting_title");
                    final SwitchPreference navigationBarPref = ((SwitchPreference) findPreference("custom_corner_navigation_bar"));
                    navigationBarPref.setChecked(sharedPrefs.getBoolean(packageName + "custom_corner_navigation_bar", sharedPrefs.getBoolean("corner_navigation_bar", true)));
                    // Without a navigation bar the row is removed and gets no listener, and
                    // setSettingsEnabled checks for null for this reason.
                    if(!SystemHelper.hasNavigationBar(getActivity())){
                        appSettingTitle.removePreference(navigationBarPref);
                    }else navigationBarPref.setOnPreferenceChangeListener(this);
                }catch (Exception e){}
                final SwitchPreference statusBarPref = ((SwitchPreference) findPreference("custom_corner_status_bar"));
                statusBarPref.setChecked(sharedPrefs.getBoolean(packageName + "custom_corner_status_bar", sharedPrefs.getBoolean("corner_status_bar", true)));
                statusBarPref.setOnPreferenceChangeListener(this);
                final Preference stylePref = findPreference("custom_style_corner");
                stylePref.setOnPreferenceClickListener(this);
                PreferenceCategory glowingEdgeCategory = (PreferenceCategory) findPreference("pref_notification");
                final SwitchPreference edgeEnableSwitch = (SwitchPreference) findPreference("edge_custom_enable");
                ColorPreference edgePrimaryColor = (ColorPreference) findPreference("edge_custom_primary_color");
                ColorPreference2 edgeMixedColor = (ColorPreference2) findPreference("edge_custom_mixed_color");
                final SeekBarPreference edgeSize = (SeekBarPreference) findPreference("edge_custom_size");
                final SeekBarPreference edgeDuration = (SeekBarPreference) findPreference("edge_custom_anim_duration");
                final ListPreference listStyle = (ListPreference) findPreference("edge_custom_style");
                edgePrimaryColor.setColor(sharedPrefs.getInt(packageName + "edge_custom_primary_color", sharedPrefs.getInt("edge_primary_color", Color.RED)));
                edgeMixedColor.setColor(sharedPrefs.getInt(packageName + "edge_custom_mixed_color", sharedPrefs.getInt("edge_mixed_color", Color.MAGENTA)));
                edgeMixedColor.setChecked(sharedPrefs.getBoolean(packageName + "edge_custom_enable_mixed", sharedPrefs.getBoolean("edge_enable_mixed", false)));
                edgeSize.setCurrentValue(sharedPrefs.getInt(packageName + "edge_custom_size", sharedPrefs.getInt("edge_size", 5)));
                edgeEnableSwitch.setChecked(sharedPrefs.getBoolean(packageName + "edge_custom_enable", true));
                edgeDuration.setCurrentValue(sharedPrefs.getInt(packageName + "edge_custom_anim_duration", sharedPrefs.getInt("edge_anim_duration", 7)));
                listStyle.setValue(sharedPrefs.getString(packageName + "edge_custom_style", sharedPrefs.getString("edge_style", "flash_edge")));
                edgePrimaryColor.setOnPreferenceClickListener(this);
                edgeMixedColor.setOnPreferenceClickListener(this);
                edgeSize.setOnPreferenceChangeListener(this);
                edgeEnableSwitch.setOnPreferenceChangeListener(this);
                edgeDuration.setOnPreferenceChangeListener(this);
                listStyle.setOnPreferenceChangeListener(this);
                // The toggle writes straight to the per-app key and bypasses onPreferenceChange,
                // so it sends no redraw broadcast.
                edgeMixedColor.setListener(new ColorPreference2.ToggleListener() {
                    @Override
                    public boolean onToggle(Preference preference, boolean toggle) {
                        sharedPrefs.saveBoolean(packageName + "edge_custom_enable_mixed", toggle);
                        return false;
                    }
                });
                SwitchPreference defaultColor = (SwitchPreference) findPreference("edge_custom_default_color");
                defaultColor.setOnPreferenceChangeListener(this);
                defaultColor.setChecked(sharedPrefs.getBoolean(packageName + "edge_custom_default_color", sharedPrefs.getBoolean("edge_default_color", true)));
                // Before Lollipop the default-color option is removed and unchecked, so the
                // primary color row becomes the only way to pick a color.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    glowingEdgeCategory.removePreference(defaultColor);
                    defaultColor.setChecked(false);
                }
                // Runs after the pre-Lollipop uncheck so it sees the final switch state. The
                // primary color is enabled only when custom settings are active and the default
                // color is off.
                edgePrimaryColor.setEnabled(sharedPrefs.getBoolean(packageName + "custom_default_setting", true) ? false : !defaultColor.isChecked());
            }catch (Exception e){
                Logger.error(e.getMessage());
            }
        }
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            try{
                // Runs before every change is handled. onPreferenceClick and the enable switch
                // call it the same way.
                SystemHelper.emptyHook(getActivity());
                if ("custom_default_setting".equals(preference.getKey())) {
                    boolean enable = (Boolean) newValue;
                    // The check runs only when switching away from defaults toward custom values.
                    // If shouldShowAds returns false for this item id, purchaseItem starts and
                    // returning false rejects the change, so nothing is saved.
                    if(!enable){
                        if(!((CustomAppSettingActivity) getActivity()).shouldShowAds("com.galverix.rounded.corner.custom.setting")){
                            ((CustomAppSettingActivity) getActivity()).purchaseItem("com.galverix.rounded.corner.custom.setting");
                            return false;
                        }
                    }
                    sharedPrefs.saveBoolean(packageName + "custom_default_setting", enable);
                    // Passes the new value straight through, so checking "use defaults" disables
                    // the custom rows.
                    setSettingsEnabled(enable);
                } else if ("custom_corner_top_left".equalsIgnoreCase(preference.getKey()) || "custom_corner_top_right".equalsIgnoreCase(preference.getKey())
                        || "custom_corner_bottom_left".equalsIgnoreCase(preference.getKey()) || "custom_corner_bottom_right".equalsIgnoreCase(preference.getKey())
                        || "custom_corner_navigation_bar".equalsIgnoreCase(preference.getKey()) || "custom_corner_status_bar".equalsIgnoreCase(preference.getKey())) {
                    // These six keys all map to a boolean under the same name with the package
                    // prefix.
                    sharedPrefs.saveBoolean(packageName + preference.getKey(), (Boolean) newValue);
                } else if ("custom_corners_config".equalsIgnoreCase(preference.getKey())){
                    // Corner bits are 1 for bottom-left, 2 for top-left, 4 for top-right and 8 for
                    // bottom-right. For example, 6 turns on top-left and top-right and turns off
                    // both bottom corners.
                    int val = Integer.parseInt(newValue.toString());
                    sharedPrefs.saveBoolean(packageName + "custom_corner_top_left", (val & 2) > 0);
                    sharedPrefs.saveBoolean(packageName + "custom_corner_top_right", (val & 4) > 0);
                    sharedPrefs.saveBoolean(packageName + "custom_corner_bottom_left", (val & 1) > 0);
                    sharedPrefs.saveBoolean(packageName + "custom_corner_bottom_right", (val & 8) > 0);
                    sharedPrefs.saveInt(packageName + "custom_corners_config", (Integer)newValue);
                } else if ("custom_radius_corner".equals(preference.getKey())) {
                    sharedPrefs.saveInt(packageName + "custom_radius_corner", (Integer) newValue);
                } else if ("custom_opacity".equals(preference.getKey())) {
                    sharedPrefs.saveInt(packageName + "custom_opacity", (Integer) newValue);
                }else if ("edge_custom_enable".equals(preference.getKey())) {
                    sharedPrefs.saveBoolean(packageName + "edge_custom_enable", (Boolean) newValue);
                }else if ("edge_custom_size".equals(preference.getKey())) {
                    sharedPrefs.saveInt(packageName + "edge_custom_size", Integer.parseInt(newValue.toString()));
                }else if ("edge_custom_anim_duration".equals(preference.getKey())) {
                    sharedPrefs.saveInt(packageName + "edge_custom_anim_duration", Integer.parseInt(newValue.toString()));
                }else if ("edge_custom_default_color".equals(preference.getKey())) {
                    // The value is stored as true only when its text is exactly "true". Toggling
                    // the switch also enables or disables the primary color row right away.
                    sharedPrefs.saveBoolean(packageName + "edge_custom_default_color", newValue.toString().equals("true"));
                    ((ColorPreference) findPreference("edge_custom_primary_color")).setEnabled(!(Boolean)newValue);
                }else if ("edge_custom_style".equals(preference.getKey())) {
                    sharedPrefs.saveString(packageName + "edge_custom_style", newValue.toString());
                }
                // Every branch, including keys that match nothing, ends in a redraw broadcast. It
                // is skipped only by the purchase return or an exception.
                sendAction(getActivity(), "rounded_corner_redraw");
            }catch (Exception e){
                Logger.error(e.getMessage());
            }
            // Returning true lets the preference keep the new value. This happens even after a
            // logged exception.
            return true;
        }
        @Override
        public boolean onPreferenceClick(Preference preference) {
            SystemHelper.emptyHook(getActivity());
            if ("custom_color_corner".equals(preference.getKey())) {
                // The corner color gets an alpha slider and a redraw action. The two edge colors
                // below get neither, so they are only saved.
                showColorPicker(preference, packageName + "custom_color_corner", sharedPrefs.getInt(packageName + "custom_color_corner", sharedPrefs.getInt("color_corner", Color.BLACK)), "rounded_corner_redraw", true, false);
            }else if ("custom_style_corner".equals(preference.getKey())) {
                // The style row opens DecoImageActivity and passes the package prefix as
                // "package_name" so that screen can store its choice for this app.
                Intent deco = new Intent(getActivity(), DecoImageActivity.class);
                deco.putExtra("package_name",packageName);
                startActivity(deco);
            }else if("edge_custom_primary_color".equals(preference.getKey())){
                showColorPicker(preference, packageName + "edge_custom_primary_color", sharedPrefs.getInt(packageName + "edge_custom_primary_color", sharedPrefs.getInt("edge_primary_color", Color.RED)), null, false, true);
            }else if("edge_custom_mixed_color".equals(preference.getKey())){
                showColorPicker(preference, packageName + "edge_custom_mixed_color", sharedPrefs.getInt(packageName + "edge_custom_mixed_color", sharedPrefs.getInt("edge_mixed_color", Color.MAGENTA)), null, false, true);
            }
            return true;
        }
        @Override
        public void onResume() {
            try{
                super.onResume();
                // Resets the result to Activity.RESULT_CANCELED on every resume.
                getActivity().setResult(Activity.RESULT_CANCELED);
            }catch (Exception e){
                Logger.error(e.getMessage());
            }
        }
    }

    /**
     * Reads the global "corners_config" bitmask, which defaults to 15, using the same bit mapping
     * as onPreferenceChange. For example, 9 (1 + 8) makes both bottom corners true and both top
     * corners false. Any other key returns true.
     */
    private static boolean isCornerEnabled(CachedPreferences sPrefs, String key) {
        int corner = sPrefs.getInt("corners_config",15);
        if("corner_top_left".equals(key)){
            return (corner & 2) > 0;
        }else if("corner_top_right".equals(key)){
            return (corner & 4) > 0;
        }else if("corner_bottom_left".equals(key)){
            return (corner & 1) > 0;
        }else if("corner_bottom_right".equals(key)){
            return (corner & 8) > 0;
        }
        return true;
    }

    /**
     * A null enableSwitch or any other failure is caught and logged.
     */
    private void updateSwitch(boolean enable){
        try{
            if(enable){
                enableSwitch.setChecked(true);
            }else {
                enableSwitch.setChecked(false);
            }
        }catch (Exception e){
            Logger.error(e.getMessage());
        }
    }

    @Override
    public void initContent(Bundle bundle) {
        try{
            // Needs the "title" and "key" extras. If they are missing, getExtras returns null, and
            // the NullPointerException is not caught, because only NameNotFoundException is
            // handled.
            Bundle b = getIntent().getExtras();
            setTitle(b.getString("title"));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                getWindow().setNavigationBarColor(getResources().getColor(R.color.primary_color_dark));
            // Assigned before setContentView, so a fragment created from the layout reads this
            // package's prefix.
            packageName = b.getString("key");
            setContentView(R.layout.custom_app_setting);
            PackageManager pm = getApplicationContext().getPackageManager();
            prefs = ((RoundedCornerApp) getApplication()).getCachedPreferences();
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // Throws NameNotFoundException if the package is not installed. By then the title and
            // layout are already set, so only the icon is missing.
            getSupportActionBar().setIcon(pm.getApplicationIcon(packageName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try{
            // Forwards results to the fragment with id pref_specific_time. If the lookup returns
            // null, the exception is logged.
            getSupportFragmentManager().findFragmentById(R.id.pref_specific_time).onActivityResult(requestCode,resultCode,data);
        }catch (Exception e){
            Logger.error(e.getMessage());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            // Inflate the menu items for use in the action bar
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.app_menu, menu);

            MenuItem menuItem = menu.findItem(R.id.myswitch);
            View rootView = MenuItemCompat.getActionView(menuItem);

            enableSwitch = (Switch) rootView.findViewById(R.id.switchForActionBar);
            // The switch starts from packageName + "_ENABLE", which defaults to true. It is set
            // before the listener is attached, so this first setChecked does not trigger a save.
            updateSwitch(prefs.getBoolean(packageName + "_ENABLE",true));
            enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateSwitch(isChecked);
                    // Saves every toggle right away, with no confirmation and no redraw broadcast.
                    prefs.saveBoolean(packageName + "_ENABLE",isChecked);
                    SystemHelper.emptyHook(getApplicationContext());
                }
            });
        }catch (Exception e){
            Logger.error(e.getMessage());
        }
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only reset_setting is handled. Every item, including this one, is then passed to the
        // superclass.
        switch (item.getItemId()) {
            case R.id.reset_setting:
                // Sets the screen back to "use defaults", and each line below copies the current
                // global value, or its literal default, into the per-app key.
                prefs.saveBoolean(packageName + "custom_default_setting", true);

                prefs.saveInt(packageName + "custom_color_corner", prefs.getInt("color_corner", Color.BLACK));
                prefs.saveInt(packageName + "custom_radius_corner",  prefs.getInt("radius_corner", 30));
                prefs.saveInt(packageName + "custom_opacity",  prefs.getInt("opacity", 0));

                // The four corner booleans are taken from the global bitmask, so they match the
                // custom_corners_config value written after them.
                prefs.saveBoolean(packageName + "custom_corner_top_left", isCornerEnabled(prefs, "corner_top_left"));
                prefs.saveBoolean(packageName + "custom_corner_top_right", isCornerEnabled(prefs, "corner_top_right"));
                prefs.saveBoolean(packageName + "custom_corner_bottom_left", isCornerEnabled(prefs, "corner_bottom_left"));
                prefs.saveBoolean(packageName + "custom_corner_bottom_right", isCornerEnabled(prefs, "corner_bottom_right"));
                prefs.saveInt(packageName + "custom_corners_config",  prefs.getInt("corners_config", 15));
                prefs.saveBoolean(packageName + "custom_corner_navigation_bar", prefs.getBoolean("corner_navigation_bar", true));
                prefs.saveBoolean(packageName + "custom_corner_status_bar", prefs.getBoolean("corner_status_bar", true));
                prefs.saveString(packageName + "custom_style_corner", prefs.getString("style_corner", "file:///android_asset/deco_imgs/_default.png"));

                prefs.saveBoolean(packageName + "edge_custom_enable", true);
                prefs.saveInt(packageName + "edge_custom_primary_color", prefs.getInt("edge_primary_color", Color.RED));
                prefs.saveInt(packageName + "edge_custom_mixed_color", prefs.getInt("edge_mixed_color", Color.MAGENTA));
                prefs.saveBoolean(packageName + "edge_custom_enable_mixed", prefs.getBoolean("edge_enable_mixed", false));
                prefs.saveInt(packageName + "edge_custom_size", prefs.getInt("edge_size", 5));
                prefs.saveInt(packageName + "edge_custom_anim_duration", prefs.getInt("edge_anim_duration", 7));
                prefs.saveBoolean(packageName + "edge_custom_default_color", prefs.getBoolean("edge_default_color", true));
                prefs.saveString(packageName + "edge_custom_style", prefs.getString("edge_style", "flash_edge"));

                SystemHelper.emptyHook(getApplicationContext());

                // Sends "rounded_corner_relocate" instead of the redraw action used for single
                // changes.
                SystemHelper.sendAction(getApplicationContext(), "rounded_corner_relocate");

                Intent intent = getIntent();
                // The screen restarts with transitions suppressed on both sides of finish and the
                // launching intent reused, so the fragment reloads the reset values and the extras
                // are kept.
                overridePendingTransition(0, 0);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                finish();
                overridePendingTransition(0, 0);
                startActivity(intent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
