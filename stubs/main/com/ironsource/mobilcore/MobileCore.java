/*
 * Stand-in for the MobileCore ad SDK (the ad network is not rebuilt): with no ad to show, an
 * interstitial is confirmed at once.
 */
package com.ironsource.mobilcore;

import android.app.Activity;

public final class MobileCore {

    public enum LOG_TYPE {
        DEBUG
    }

    public enum AD_UNITS {
        INTERSTITIAL
    }

    private MobileCore() {
    }

    public static void init(Activity activity, String devHash, LOG_TYPE logType, AD_UNITS... adUnits) {
    }

    public static void showInterstitial(Activity activity, CallbackResponse callback) {
        callback.onConfirmation(CallbackResponse.TYPE.INTERSTITIAL_QUIT);
    }
}
