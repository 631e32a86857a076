package com.sm.sdk.inapp.network;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;

import org.json.JSONArray;

/**
 * Request answered by a JSON array, tagged with the context that made it.
 */
public class SMStringRequest extends JsonArrayRequest {

    public SMStringRequest(Context context, int method, String url, Response.Listener<JSONArray> listener,
                           Response.ErrorListener errorListener) {
        super(method, url, null, listener, errorListener);
        setTag(context);
    }
}
