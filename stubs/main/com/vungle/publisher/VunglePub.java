/*
 * Stand-in for the Vungle video ad SDK (the ad network is not rebuilt): it has no ad to play.
 */
package com.vungle.publisher;

import android.content.Context;

public final class VunglePub {

    private static final VunglePub INSTANCE = new VunglePub();

    public static VunglePub getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void playAd() {
    }
}
