/*
 * Returns the ANDROID_ID secure setting, read through the given context's content resolver, or
 * null when the setting is absent.
 */
package com.sm.sdk.inapp.util;

import android.content.Context;
import android.provider.Settings;

public final class SMDeviceHelper {

    private SMDeviceHelper() {
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
