/*
 * Shows the launcher apps in a list, loaded off the UI thread by LoadAppsTask through AppLister.
 * Tapping an app opens CustomAppSettingActivity, with the row's tag as title and its list item as
 * key. The options menu opens a search bar in the action bar, resets all settings, or switches
 * system apps in or out. Closing or submitting the search, resetting and switching each start a
 * new task that reloads the list. searchOpen and showSystemApps are the shared state, and the task
 * hands its result back by casting its context to this activity.
 */
package com.galverix.rounded.corner.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galverix.rounded.corner.R;
import com.galverix.rounded.corner.RoundedCornerApp;
import com.galverix.rounded.corner.apps.AppLister;
import com.galverix.rounded.corner.custom.AppListAdapter;
import com.galverix.rounded.corner.util.SystemHelper;

import java.util.ArrayList;
import java.util.List;

public class ListAppsActivity extends BaseActivity {
	private Context appContext;
	private ListView listApps;
    private MenuItem searchItem;
    private EditText searchField;
    /**
     * Tracks whether the search bar is showing, so the search item either opens or closes it.
     */
    private boolean searchOpen = false;
    /**
     * Current choice for system apps, passed to every reload after the first.
     */
    private boolean showSystemApps = false;

	@SuppressLint("NewApi")
    @Override
	public void initContent(Bundle savedInstanceState) {
		setContentView(R.layout.activity_list_apps);
		
		listApps = (ListView) findViewById(R.id.list_apps);
            // setNavigationBarColor exists only from API 21 on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setNavigationBarColor(getResources().getColor(R.color.primary_color_dark));
            }
		appContext = this;
		// First load uses an empty query and no system apps, matching the initial false of
		// showSystemApps.
		new LoadAppsTask(appContext, "").execute(false);
		
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		
	}

	/**
	 * Builds two lists in the same order, label i belonging to package i, and replaces the adapter
	 * on each load.
	 */
	public void showApps(List<String> apps) {

        List<String> labels = new ArrayList<String>();
        List<String> appsPackage = new ArrayList<String>();
        AppLister appLister = new AppLister(this);

        for (String appPackage : apps) {
            appsPackage.add(appPackage);
            labels.add(appLister.getAppLabel(appPackage));
		}
		
		AppListAdapter adapter = new AppListAdapter(this, labels, appsPackage, true);
		listApps.setAdapter(adapter);
		listApps.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter item is cast to String and sent as the key; the row view's tag
				// supplies the title.
				String item = (String) listApps.getItemAtPosition(position);
				Intent intent = new Intent(getApplicationContext(), CustomAppSettingActivity.class);
				intent.putExtra("title", view.getTag().toString());
				intent.putExtra("key", item);
				startActivity(intent);
			}
		});
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.lst_apps_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
        case android.R.id.home:
            NavUtils.navigateUpFromSameTask(this);
            finish();
            // Returns here so the home press skips the super call below.
            return true;
        case R.id.action_search:
            toggleSearch();
            break;
        case R.id.reset_all_setting:
            RoundedCornerApp application = (RoundedCornerApp) getApplication();
            application.resetSettings();
            // After the reset, sends the rounded_corner_relocate action through SystemHelper, then
            // reloads keeping the current system-app choice.
            SystemHelper.sendAction(getApplicationContext(), "rounded_corner_relocate");
			new LoadAppsTask(appContext, "").execute(showSystemApps);
            break;
        case R.id.show_system_app:
            // The task gets the negated checked state before the item flips, so it loads the state
            // the item is about to show; the field then copies the new check. Since the item
            // starts unchecked, the first tap loads with system apps.
            new LoadAppsTask(appContext, "").execute(!item.isChecked());
            item.setChecked(!item.isChecked());
            showSystemApps = item.isChecked();
            break;
        default:
            break;
        }
        // The search, reset and system-app items still fall through to the super call after being
        // handled.
        return super.onOptionsItemSelected(item);
    }

    /**
     * keeps a reference to the search item so its icon can be switched
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        searchItem = menu.findItem(R.id.action_search);

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * toggles the search bar; closing it reloads the full list, submitting a query loads the matching apps
     */
    private void toggleSearch() {
        final ActionBar actionBar = getSupportActionBar();
        // Closing relies on searchField from an earlier open and on searchItem from
        // onPrepareOptionsMenu. The keyboard is hidden through the field's window token before the
        // reload with an empty query.
        if (searchOpen) {
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setDisplayShowTitleEnabled(true);
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);

            searchItem.setIcon(getResources().getDrawable(R.drawable.ic_search_black_24dp));
            searchOpen = false;
            new LoadAppsTask(appContext, "").execute(showSystemApps);
        } else {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(R.layout.search_bar);
            actionBar.setDisplayShowTitleEnabled(false);
            // The custom view is set again on each open, so the field and its listener are looked
            // up anew.
            searchField = (EditText) actionBar.getCustomView().findViewById(R.id.editSearch);
            searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        // The query is the field text at submit time; other editor actions return
                        // false and are left to the default handling.
                        new LoadAppsTask(appContext, v.getText().toString()).execute(showSystemApps);
                        return true;
                    }
                    return false;
                }
            });

            searchField.requestFocus();
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(searchField, InputMethodManager.SHOW_IMPLICIT);

            searchItem.setIcon(getResources().getDrawable(R.drawable.ic_clear_black_24dp));
            searchOpen = true;
        }
    }

	/**
	 * The parameter says whether to include system apps, and the query is fixed when the task is
	 * made. apps is filled in doInBackground and read in onPostExecute on the UI thread.
	 */
	public class LoadAppsTask extends AsyncTask<Boolean, Object, Boolean>{
        private ProgressDialog progressDialog;
		private Context context;
		private String query;
        List<String> apps;

		public LoadAppsTask(Context context, String query) {
			progressDialog = new ProgressDialog(context);
			this.context = context;
            this.query = query;
		}

        private boolean queryApps(boolean showSystemApps) {
            context.getPackageManager();
            AppLister appLister = new AppLister(context);
            apps = appLister.getLauncherPackages(showSystemApps, query);
            // Returns true once apps is filled, whatever the list holds, including an empty list.
            return true;
        }

        protected Boolean loadInBackground(Boolean... showSystemApps) {
            return queryApps(showSystemApps[0]);
		}

		protected void showResult(Boolean result) {
            ((ListAppsActivity) context).showApps(apps);
			// The failure toast can only show while the dialog is still up.
			if (progressDialog != null && progressDialog.isShowing()){
				progressDialog.dismiss();
				if(!result){
					Toast.makeText(context, R.string.can_not_load_app_icon, 5).show();
				}
			}
		}

		@Override
		protected Boolean doInBackground(Boolean... params) {	
			return loadInBackground(params);
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			showResult(result);
		}
		
		@Override
		protected void onPreExecute() {
			if(progressDialog == null){ progressDialog = new ProgressDialog(context); }
			// show can throw if the window is gone; the error is ignored so the load still runs.
			try{
				progressDialog.setMessage("Loading...");
				progressDialog.show();
			}catch(Exception ex){ }
		};
	}
}
