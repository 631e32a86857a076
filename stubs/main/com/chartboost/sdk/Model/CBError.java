/*
 * Stand-in for the Chartboost ad SDK's errors (the ad network is not rebuilt).
 */
package com.chartboost.sdk.Model;

public final class CBError {

    public enum CBImpressionError {
        NO_AD_FOUND
    }
}
