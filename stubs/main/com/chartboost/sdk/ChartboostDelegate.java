/*
 * Stand-in for the Chartboost ad SDK's delegate (the ad network is not rebuilt).
 */
package com.chartboost.sdk;

import com.chartboost.sdk.Model.CBError;

public abstract class ChartboostDelegate {

    public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
    }
}
