/*
 * A Volley request that sends its parameters as a form body and parses the reply with JSONTokener,
 * so the result is whatever the first JSON value is, cast to T. The constructor copies the
 * name-value pairs into a map that getParams hands to Volley. Parse failures go to the error
 * listener, and a successful result reaches the listener only when one is set.
 */
package com.sm.sdk.inapp.network;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONTokener;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Form request whose answer is a JSON object or array, as the listener wants. Both listeners may
 * be null. Tagged with the context that made it.
 */
public class SMPostRequest<T> extends Request<T> {

    private final Response.Listener<T> listener;
    private final Map<String, String> params = new HashMap<String, String>();

    public SMPostRequest(Context context, int method, String url, List<BasicNameValuePair> params,
                         Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        // A repeated name keeps its last value, since the map holds one value per key.
        for (BasicNameValuePair pair : params) {
            this.params.put(pair.getName(), pair.getValue());
        }
        setTag(context);
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            // The cast is unchecked. If the reply is an array but T is JSONObject, the
            // ClassCastException shows up when the listener receives the value, not here.
            return Response.success((T) new JSONTokener(json).nextValue(),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            // Both an unknown charset and bad JSON reach the error listener as a ParseError.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
