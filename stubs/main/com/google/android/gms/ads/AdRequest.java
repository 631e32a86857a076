/*
 * Stand-in for the AdMob ad request (the ad network is not rebuilt).
 */
package com.google.android.gms.ads;

public final class AdRequest {

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
