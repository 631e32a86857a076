/*
 * Stand-in for the MobileCore ad SDK's callback (the ad network is not rebuilt).
 */
package com.ironsource.mobilcore;

public interface CallbackResponse {

    enum TYPE {
        INTERSTITIAL_QUIT
    }

    void onConfirmation(TYPE type);
}
