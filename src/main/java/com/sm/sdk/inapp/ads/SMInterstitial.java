/*
 * Starts a full-screen or list ad screen after looking up the device's country. Each show method
 * asks the shared network operator for the country. On success the listener reads countryCode and
 * launches SMAdsActivity with the campaign id, country and format as extras. A network failure
 * goes to the optional listener as onLoadAdsFalse, while a JSON error is only printed. The push
 * helpers read the campaign and format query parameters from a VIEW intent's data URI.
 */
package com.sm.sdk.inapp.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.sm.sdk.inapp.SMAdsActivity;
import com.sm.sdk.inapp.common.SMConstant;
import com.sm.sdk.inapp.network.SMNetworkOperator;
import com.sm.sdk.inapp.network.SMVolley;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public class SMInterstitial {

    /**
     * Because the launch sets FLAG_ACTIVITY_NEW_TASK, this can be a non-Activity context as well.
     */
    private Context context;

    private SMNetworkOperator networkOperator;

    public static final String SM_ADS_LIST = "list";

    public static final String SM_ADS_FULL = "full";

    /**
     * Optional and may stay null; in this class only the network-error path calls it.
     */
    private SMLoadAdsListener smLoadAdsListener;

    public void setSmLoadAdsListener(SMLoadAdsListener smLoadAdsListener) {
        this.smLoadAdsListener = smLoadAdsListener;
    }

    public SMInterstitial(Context context) {
        // SMVolley must be initialised before the operator's init, which takes SMVolley's request
        // queue into the shared singleton.
        SMVolley.init(context);
        this.context = context;
        networkOperator = SMNetworkOperator.getInstance().init(context);
    }

    /**
     * The type is passed through unchecked; SM_ADS_LIST and SM_ADS_FULL are the values this class
     * itself uses.
     */
    public void showAdsWithId(String id , String type) {
        getLangAds(id , type);
    }

    public void showAdsList () {
        getLangAds("random", SM_ADS_LIST);
    }

    public void showAds () {
        getLangAds("random", SM_ADS_FULL);
    }

    private void getLangAds(final String id , final String type) {
        // Every call makes a fresh country lookup, and the ad activity starts only after that
        // lookup succeeds.
        networkOperator.getLang(getLangAdsSuccess(id , type) , getLangError());
    }

    private Response.Listener<JSONObject> getLangAdsSuccess(final String id , final String type) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A missing countryCode throws, the stack trace is printed, and the listener
                    // is not told.
                    String country_code = response.getString("countryCode");
                    cacheAds(country_code , id , type);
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
                if (smLoadAdsListener != null) {
                    smLoadAdsListener.onLoadAdsFalse();
                }
            }
        };
    }

    /**
     * For example, a VIEW intent with data ?campaign=42 calls getLangAds("42", "full"), since
     * format defaults to full. With no campaign, or with campaign=random, nothing is shown.
     */
    public void showAdsPush (Activity gameActivity) {
        Intent intent = gameActivity.getIntent();
        String action = intent.getAction();

        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = intent.getData();
            String id = uri.getQueryParameter("campaign");
            String format = uri.getQueryParameter("format");
            if (format == null) {
                format = SM_ADS_FULL;
            }

            if (id == null) {
                id = "random";
            }

            // Only an explicit campaign from the push triggers an ad; random is left to showAds.
            if (!id.equals("random")) {
                getLangAds(id , format);
            }
        }
    }

    /**
     * Returns null when the action is not VIEW or there is no campaign parameter. There is no
     * random default here.
     */
    public static String getAdsIdFromPush (Activity activity) {
        String id = null;
        Intent intent = activity.getIntent();
        String action = intent.getAction();

        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = intent.getData();
            id = uri.getQueryParameter("campaign");
        }

        return id;
    }

    /**
     * Defaults to full only for a VIEW intent; for any other action it returns null.
     */
    public static String getAdsFormatFromPush (Activity activity) {
        String format = null;
        Intent intent = activity.getIntent();
        String action = intent.getAction();

        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = intent.getData();
            format = uri.getQueryParameter("format");

            if (format == null) {
                format = SM_ADS_FULL;
            }
        }

        return format;
    }

    /**
     * Hands the three values to SMAdsActivity as extras under SMConstant keys, so the activity
     * must read them with the same keys.
     */
    private void cacheAds (String country , String adsId , String type) {
        Intent goAds = new Intent(context , SMAdsActivity.class);
        goAds.putExtra(SMConstant.SM_CPI_ID , adsId);
        goAds.putExtra(SMConstant.COUNTRY , country);
        goAds.putExtra(SMConstant.TYPE_ADS , type);
        // Starting an activity from a non-Activity context requires a new task.
        goAds.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(goAds);
    }

    public interface SMLoadAdsListener {
        void onLoadAdsComplete ();

        void onLoadAdsFalse ();
    }
}
