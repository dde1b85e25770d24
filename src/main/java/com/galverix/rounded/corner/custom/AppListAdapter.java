/*
 * Builds one list row per package name, showing the label, an icon and a status line read from the
 * app's CachedPreferences. The packages list sets the item count, and labels is read at the same
 * position, so the two lists must line up. The context must be an Activity and its application a
 * RoundedCornerApp, since both are cast.
 */
package com.galverix.rounded.corner.custom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galverix.rounded.corner.R;
import com.galverix.rounded.corner.RoundedCornerApp;
import com.galverix.rounded.corner.provider.CachedPreferences;

import java.util.List;

public class AppListAdapter extends ArrayAdapter<String> {
	private final Context context;
	private final List<String> packages;
	private final List<String> labels;
	private final PackageManager packageManager;
	private final boolean showIcons;

	public AppListAdapter(Context context, List<String> labels, List<String> packages, boolean showIcons) {

		super(context, R.layout.list_app_row, packages);
		this.context = context;
		this.showIcons = showIcons;
		this.labels = labels;
		this.packages = packages;
		packageManager = context.getPackageManager();

	}

	@SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		// A new row is inflated on every call with no parent, which is what the lint suppression
		// covers.
		View listItem = inflater.inflate(R.layout.list_app_row, null, true);

		TextView appName = (TextView) listItem.findViewById(R.id.item);
		TextView appStatus = (TextView) listItem.findViewById(R.id.item_status);
		ImageView icon = (ImageView) listItem.findViewById(R.id.icon);

		String packageName = packages.get(position);
		CachedPreferences pref = ((RoundedCornerApp) getContext().getApplicationContext()).getPreferences();
		boolean enable = pref.getBoolean(packageName + "_ENABLE", true);
		// There are three outcomes. A disabled package shows Disable whatever its second flag
		// holds. An enabled one shows Default setting unless its custom_default_setting flag is
		// false. Both flags default to true.
		appStatus.setText(enable ? (pref.getBoolean(packageName + "custom_default_setting", true) ? "Default setting"
				: "Custom setting") : "Disable");

		appName.setText(labels.get(position));
		if (showIcons) {
			try {
				icon.setImageDrawable(packageManager.getApplicationIcon(packages.get(position)));
			} catch (Exception e) {
				icon.setImageResource(android.R.drawable.sym_def_app_icon);
			}
		} else {
			icon.setImageResource(android.R.drawable.sym_def_app_icon);
		}

		// The tag carries the displayed label.
		listItem.setTag(appName.getText());

		return listItem;
	}
}
