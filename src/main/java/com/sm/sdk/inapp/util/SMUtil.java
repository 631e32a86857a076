/*
 * Static helpers: a package check that treats NameNotFoundException as not installed, and a setter
 * that writes the tracking flag to shared preferences.
 */
package com.sm.sdk.inapp.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.sm.sdk.inapp.common.SMConstant;

public final class SMUtil {

    private SMUtil() {
    }

    public static boolean isPackageInstalled(String packageName, Context context) {
        try {
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void setSMTracking(Context context, boolean tracking) {
        // commit writes synchronously on the calling thread; mode 0 is MODE_PRIVATE.
        context.getSharedPreferences(SMConstant.FILE, 0).edit().putBoolean(SMConstant.IS_TRACKING, tracking).commit();
    }
}
