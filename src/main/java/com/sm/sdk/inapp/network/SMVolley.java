/*
 * Holds one RequestQueue for the process, built by the first init from the application context.
 * Later init calls leave it unchanged, and getRequestQueue returns null until init has run.
 */
package com.sm.sdk.inapp.network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The SDK's own Volley queue, shared by every SDK request.
 */
public final class SMVolley {

    private static RequestQueue requestQueue;

    private SMVolley() {
    }

    public static void init(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
    }

    public static RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
