package com.sm.sdk.inapp.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * GET request answered by a JSON object, tagged with the context that made it.
 */
public class SMGetRequest extends JsonObjectRequest {

    public SMGetRequest(Context context, String url, JSONObject jsonBody, Response.Listener<JSONObject> listener,
                        Response.ErrorListener errorListener) {
        super(Request.Method.GET, url, jsonBody, listener, errorListener);
        setTag(context);
    }
}
