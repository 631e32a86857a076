/*
 * Abstract startup gate that decides whether the host app opens, is locked or is paid. Subclasses
 * supply the four callbacks. The constructor starts a two-step chain: a country lookup stores the
 * country code in the static lang, and then a status request that embeds lang in its URL. Network
 * failure at either step calls onLoadFail. Malformed JSON is only printed, so then no callback
 * fires.
 */
package com.sm.sdk.inapp.lock;

import android.content.Context;
import android.content.SharedPreferences;

import com.sm.sdk.inapp.network.SMNetworkOperator;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SMLock {

    private String link_ads = "";

    private Context context;

    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    private SMNetworkOperator networkOperator;

    /**
     * This value is static and shared. SMNetworkOperator.getLockStatus reads it for the hl
     * parameter, and it stays "en" until a lookup succeeds.
     */
    public static String lang = "en";

    public SMLock(Context context) {
        this.context = context;
        networkOperator = SMNetworkOperator.getInstance().init(context);
        sharedPreferences = context.getSharedPreferences("smlock", 0);
        editor = sharedPreferences.edit();
        // The chain starts here, so a subclass only has to construct the object; the results
        // arrive later through the callbacks.
        getLang();
    }

    private void getLang() {
        networkOperator.getLang(getLangSuccess() , getLangError());
    }

    private Response.Listener<JSONObject> getLangSuccess() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // This must be set before getLockStatus runs, because the status URL reads
                    // lang when it is built.
                    lang = response.getString("countryCode");
                    getLockStatus();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private Response.ErrorListener getLangError() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onLoadFail();
            }
        };
    }

    private void getLockStatus() {
        networkOperator.getLockStatus(getStatusSuccess() , getStatusError());
    }

    private Response.ErrorListener getStatusError() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onLoadFail();
            }
        };
    }

    private Response.Listener<JSONObject> getStatusSuccess() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    boolean lock = response.getBoolean("lock");
                    boolean paid = response.getBoolean("paid");
                    // values unused, but a missing field aborts the whole response
                    response.getBoolean("paid_first");
                    response.getBoolean("die");

                    // link_ads is optional; when it is absent, the previous value (initially
                    // empty) is kept.
                    if (response.has("link_ads")) {
                        link_ads = response.getString("link_ads");
                    }

                    response.getInt("duration");
                    response.getString("web");

                    // Lock wins over paid. For example, lock=true with paid=true calls only
                    // onLock.
                    if (lock) {
                        onLock();
                    } else if (paid) {
                        onPaid();
                    } else {
                        onOpenApp();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    public abstract void onOpenApp();

    public abstract void onLock();

    public abstract void onPaid();

    public abstract void onLoadFail();
}
