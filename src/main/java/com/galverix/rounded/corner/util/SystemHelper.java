/*
 * Static helpers that query or act on the Android system: display and navigation-bar checks,
 * service and accessibility state, package lookups, power saving, market links, app broadcasts,
 * donation status from cached preferences, and bitmap rotation through JniBitmapHolder. The
 * methods share no state; each works only from the Context and arguments it is given.
 */
package com.galverix.rounded.corner.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.galverix.bitmap_operations.JniBitmapHolder;
import com.galverix.rounded.corner.RoundedCornerApp;
import com.galverix.rounded.corner.provider.CachedPreferences;

public class SystemHelper {
/**
 * Only exactly 90, 180 and 270 select holder calls, and 180 runs flipVertical() before
 * flipHorizontal(). Any other angle, including 0 or -90, returns holder.getBitmap() with no calls
 * made.
 */
public static Bitmap rotateBitmap(Bitmap bitmap,float rotationDegree)
{
    JniBitmapHolder holder=new JniBitmapHolder(bitmap);
    if(rotationDegree==90)
    {
        holder.flipVertical();
    }else if(rotationDegree==180)
    {
        holder.flipVertical();
        holder.flipHorizontal();
    }else if(rotationDegree==270)
    {
        holder.flipHorizontal();
    }
    return holder.getBitmap();
}
public static void openMarket(Context context,String product_id)
{
		try
		{
			Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id="+product_id));
			context.startActivity(intent);
		}catch(Exception e)
		{
			Logger.error(e.getMessage());
		}
}
public static boolean hasNavigationBar(Context context)
{
boolean hasSoftwareKeys=false;

// getRealMetrics exists from API 17, so newer devices compare the full screen size with the size
// given to apps.
if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1) 
{
    Display d = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

    DisplayMetrics realDisplayMetrics = new DisplayMetrics();
    d.getRealMetrics(realDisplayMetrics);

    int realHeight = realDisplayMetrics.heightPixels;
    int realWidth = realDisplayMetrics.widthPixels;

    DisplayMetrics displayMetrics = new DisplayMetrics();
    d.getMetrics(displayMetrics);

    int displayHeight = displayMetrics.heightPixels;
    int displayWidth = displayMetrics.widthPixels;

    // Any shortfall counts: a real 1080x1920 screen against a 1080x1794 app area differs by 126
    // pixels in height, so a navigation bar is reported.
    hasSoftwareKeys =  (realWidth - displayWidth) > 0 || (realHeight - displayHeight)>0;
} 
else 
{
    boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
    boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

    // Older devices are judged by hardware keys, and software keys are reported only when there is
    // neither a permanent menu key nor a back key.
    hasSoftwareKeys =  !hasMenuKey && !hasBackKey;
}
return hasSoftwareKeys;
}
public static boolean isServiceRunning(Context context,Class<?> serviceClass) {
    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    // Integer.MAX_VALUE asks for every running service, and a match is made on the fully qualified
    // class name.
    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {

        if (serviceClass.getName().equals(service.service.getClassName())) {
            return true;
        }
    }
    return false;
}
public static void emptyHook(Context context)
{
	
}
public static void sendAction(Context context,String action)
{
	// Receivers must register for this exact action string and read the "action" extra to get the
	// command.
	Intent intent = new Intent("com.galverix.rounded.corner");
	intent.putExtra("action", action);
	context.sendBroadcast(intent);
}
public static boolean isAccessibilityServiceEnabled(Context context,Class<?> serviceClass) {
    // Builds the package/fully.qualified.ClassName form that is compared with each colon-separated
    // entry of the secure setting.
    String service = context.getApplicationContext().getPackageName() + "/" + serviceClass.getCanonicalName();
    int accessibilityEnabled = 0;
    try {
        // If the setting cannot be read, the value stays 0 and the method returns false.
        accessibilityEnabled = Settings.Secure.getInt(context.getApplicationContext().getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
    } catch (Exception ignored) {
    }
    TextUtils.SimpleStringSplitter colonSplitter = new TextUtils.SimpleStringSplitter(':');

    if (accessibilityEnabled == 1) {
        String settingValue = Settings.Secure.getString(
                context.getApplicationContext().getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (settingValue != null) {
            colonSplitter.setString(settingValue);
            while (colonSplitter.hasNext()) {
                String accessibilityService = colonSplitter.next();
                if (accessibilityService.equalsIgnoreCase(service)) {
                    return true;
                }
            }
        }
    }
    return false;
}
public static int getStatusBarHeight(Context context) {
    int result = 0;
    int resourceId = 0;
    try
    {
	    // Looks up the platform's status_bar_height dimension; the result stays 0 when it is
	    // absent or the lookup throws.
	    resourceId = context.getResources().getIdentifier("status_bar_height", "dimen",
	            "android");
	    if (resourceId > 0) {
	        result = context.getResources().getDimensionPixelSize(resourceId);
	    }
    }catch(Exception e)
    {
    	
    }
    return result;
}
public static String getAppLabel(Context context, String packageName) {
    PackageManager pm = context.getPackageManager();
    ApplicationInfo ai;
    try {
        ai = pm.getApplicationInfo(packageName, 0);
    } catch (final PackageManager.NameNotFoundException e) {
        ai = null;
    }
    // A package that is not installed gives "(unknown)" instead of an exception.
    return ai != null ? pm.getApplicationLabel(ai).toString() : "(unknown)";
}
@SuppressLint("NewApi")
public static boolean isPowerSaveMode(Context context)
{
	boolean result = false;
	PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
	// isPowerSaveMode exists from API 21, so older versions always report false.
	if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
	{
		if (powerManager.isPowerSaveMode()){
		    result = true;
		}
	}
	return result;
}
public static boolean hasDonated(Context context,String defaultProductId)
{
	boolean result=false;
	// The cast requires context to be the RoundedCornerApp instance; any other Context throws
	// ClassCastException.
	CachedPreferences prefs=((RoundedCornerApp)context).getPreferences();
	for(int i=0;i<DonateProducts.productIds.length;i++)
	{
		if(prefs.getBoolean(DonateProducts.productIds[i], false))
		{
			result=true;
			break;
		}
	}
	// The default id is checked only when none of the listed ids is stored as true.
	if(!result)
	{
		if(prefs.getBoolean(defaultProductId, false))
		{
			result=true;
		}
	}
	return result;
}


public static boolean isPackageInstalled(Context context, String packagename) {
	boolean result = true;
	PackageManager pm = context.getPackageManager();
	try {
		// Any exception, including NameNotFoundException for a missing package, turns the result
		// to false.
		pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
	} catch (Exception e) {
		result = false;
	}

	return result;
}
}
