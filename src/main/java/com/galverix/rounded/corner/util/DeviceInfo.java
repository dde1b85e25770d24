/*
 * Answers device questions by testing the Build.MANUFACTURER string or by reading an Android
 * system property through the getprop command. Only isMiui uses the property reader; the other
 * checks are separate string tests.
 */
package com.galverix.rounded.corner.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Locale;

public class DeviceInfo {

    public static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        try {
            // Runs a getprop process and keeps only the first line of its output; any failure
            // returns null, and readLine also gives null if the process printed nothing.
            Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (Exception ex) {
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                }
            }
        }
        return line;
    }

	public static boolean isOppoDevice(){
		boolean result=false;
		try{
        // Upper-casing first makes all three matches case-insensitive; any exception leaves the
        // result false.
        if(Build.MANUFACTURER.toUpperCase(Locale.getDefault()).contains("OPPO")||Build.MANUFACTURER.toUpperCase(Locale.getDefault()).contains("ONEPLUS")||Build.MANUFACTURER.toUpperCase(Locale.getDefault()).contains("ONE PLUS"))
        {
        	result=true;
        }
		}catch(Exception exc)
		{
			
		}
		return result;
	}
    
	 public static boolean isSamsung(Context context)
	    {
	        return Build.MANUFACTURER.toUpperCase(Locale.getDefault()).contains("SAMSUNG");
	    }

    /** 检测是否为魅族设备 */
    public static boolean isMeizu() {
        String brand = Build.MANUFACTURER;
        // Unlike the checks above, this contains test is case-sensitive, and so is the Huawei
        // check below.
        if (brand.contains("Meizu"))
            return true;
        return false;
    }

    /** 检测是否为华为设备 */
    public static boolean isHuawei() {
        String brand = Build.MANUFACTURER;
        if (brand.contains("Huawei"))
            return true;
        return false;
    }

    public static boolean isMiui() {
        // A null from getSystemProperty counts as empty, so a failed read reports false.
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
    }
}
