package com.sm.sdk.inapp.util;

import android.content.Context;

import com.sm.sdk.inapp.network.SMNetworkOperator;

/**
 * Records one GA event as soon as it is created.
 */
public class SMTracking {

    public SMTracking(Context context, String category, String action, String label) {
        SMNetworkOperator.getInstance().init(context).sendGAEvent(category, action, label, null, null);
    }
}
