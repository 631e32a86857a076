/*
 * Stand-in for Parse analytics (the analytics service is not rebuilt): it logs each event.
 */
package com.parse;

import android.util.Log;

import java.util.Map;

public final class ParseAnalytics {

    private ParseAnalytics() {
    }

    public static void trackEventInBackground(String name, Map<String, String> dimensions) {
        Log.i("ParseAnalytics", name + " " + dimensions);
    }
}
