/*
 * Stand-in for the AdMob interstitial (the ad network is not rebuilt): it never loads an ad, so
 * show() shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class InterstitialAd {

    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest adRequest) {
        Log.i("AdMob", "no ad network for " + adUnitId);
    }

    public void show() {
    }
}
