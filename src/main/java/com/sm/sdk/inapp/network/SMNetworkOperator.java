/*
 * Process-wide singleton that builds Volley requests and adds them to one shared queue. It covers
 * push registration and local messages, install and activity tracking, analytics events, CPI
 * links, country lookup and app lock status. Each public method pairs a fixed endpoint with a
 * parameter list from a private helper, and results go only to the caller's listeners. init must
 * run before any request, because it sets the context and the queue. Many parameter lists add the
 * package name, the lowercase default-locale language and a device id from SMDeviceHelper.
 */
package com.sm.sdk.inapp.network;

import android.content.Context;

import com.sm.sdk.inapp.SmInAppSDK;
import com.sm.sdk.inapp.lock.SMLock;
import com.sm.sdk.inapp.util.SMDeviceHelper;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public final class SMNetworkOperator {

    /**
     * Created lazily by getInstance and shared by SMLock, SMInterstitial and any other caller.
     */
    private static SMNetworkOperator defaultInstance;

    private RequestQueue requestQueue;

    private Context context;

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static SMNetworkOperator getInstance() {
        if (null == defaultInstance) {
            synchronized (SMNetworkOperator.class) {
                if (null == defaultInstance) {
                    defaultInstance = new SMNetworkOperator();
                }
            }
        }

        return defaultInstance;
    }

    /**
     * Returns this so callers can chain getInstance().init(context). Each call replaces the
     * context and queue for every user of the singleton. It relies on SMVolley being initialised
     * first.
     */
    public SMNetworkOperator init(Context context) {
        this.context = context;
        requestQueue = SMVolley.getRequestQueue();
        return this;
    }

    /////////////////////////// Push //////////////////////////////////////////

    public void sendRegId(String regId, String country, Response.Listener<JSONObject> response,
                          Response.ErrorListener responseError) {

        // The endpoint is fixed; SMPostRequest receives the token, package, country, language and
        // device id pairs.
        SMPostRequest postRequest = new SMPostRequest(context,
                Request.Method.POST, "http://api.sdk-one.example/push/register_remote_push.php", getSendRegParam(regId , country), response, responseError);

        requestQueue.add(postRequest);
    }

    private List<BasicNameValuePair> getSendRegParam(String regId, String country) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("token" , regId));
        params.add(new BasicNameValuePair("package_name" , context.getPackageName()));
        params.add(new BasicNameValuePair("os" , "android"));
        params.add(new BasicNameValuePair("country" , country));
        // Lowercasing with Locale.ENGLISH keeps the result independent of the default locale's
        // case rules, such as the Turkish dotless i.
        String language = Locale.getDefault().getLanguage().toLowerCase(Locale.ENGLISH);
        params.add(new BasicNameValuePair("language" , language));
        params.add(new BasicNameValuePair("device_id", SMDeviceHelper.getDeviceId(context)));

        return params;
    }

    public void getLang(Response.Listener<JSONObject> response, Response.ErrorListener responseError) {
        // Takes no parameters; SMLock and SMInterstitial read countryCode from the JSON response.
        SMGetRequest request = new SMGetRequest(context, "http://api-ip-global.sdk-three.example/json", null, response, responseError);

        requestQueue.add(request);
    }

    public void getPushLocal(String countryCode, Response.Listener<JSONObject> response,
                             Response.ErrorListener responseError) {
        SMPostRequest postRequest = new SMPostRequest(context,
                Request.Method.POST, "http://api.sdk-one.example/push/get_local_messages", getPushParams(countryCode), response, responseError);

        requestQueue.add(postRequest);
    }


    /**
     * The keys here are countrycode and lang, unlike the country and language used in
     * getSendRegParam, so each list must match its own endpoint.
     */
    private List<BasicNameValuePair> getPushParams(String countryCode) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("package_name", context.getPackageName()));
        params.add(new BasicNameValuePair("countrycode", countryCode));
        String language = Locale.getDefault().getLanguage().toLowerCase(Locale.ENGLISH);
        params.add(new BasicNameValuePair("lang" , language));

        return params;
    }

    /////////////////////////////// Push End ////////////////////////////////////

    ////////////////////////////// Report /////////////////////////////////////////

    public void sendReferrer(String referrer, String lang, Response.Listener<JSONObject> response,
                             Response.ErrorListener responseError) {
        SMPostRequest request = new SMPostRequest(context,
                Request.Method.POST, "http://report.sdk-one.example/api/tracking_install.php", getReferrerParams(referrer, lang), response, responseError);

        requestQueue.add(request);
    }

    private List<BasicNameValuePair> getReferrerParams(String referrer, String lang) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        // Prefixing with an empty string turns a null referrer into the text "null" instead of a
        // null value.
        params.add(new BasicNameValuePair("source", "" + referrer));
        params.add(new BasicNameValuePair("package_name", context.getPackageName()));
        params.add(new BasicNameValuePair("country", lang));
        params.add(new BasicNameValuePair("device_id", SMDeviceHelper.getDeviceId(context)));
        String language = Locale.getDefault().getLanguage().toLowerCase(Locale.ENGLISH);
        params.add(new BasicNameValuePair("lang", language));

        return params;
    }

    public void sendTracking(String country, Response.Listener<JSONArray> response,
                             Response.ErrorListener responseError) {
        // Unlike most calls here, this one delivers a JSONArray to its listener.
        SMPostRequest request = new SMPostRequest(context,
                Request.Method.POST, "http://report.sdk-one.example/api/tracking_active.php", getTrackingParams(country), response, responseError);

        requestQueue.add(request);
    }

    private List<BasicNameValuePair> getTrackingParams(String country) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("package_name", context.getPackageName()));
        params.add(new BasicNameValuePair("country", country));
        params.add(new BasicNameValuePair("device_id", SMDeviceHelper.getDeviceId(context)));
        String language = Locale.getDefault().getLanguage().toLowerCase(Locale.ENGLISH);
        params.add(new BasicNameValuePair("lang", language));

        return params;
    }

    public void getApiDownload(String country, Response.Listener<JSONArray> response, Response.ErrorListener responseError) {
        // The query is built by concatenation and fixed to the first 20 results (limit=20,
        // start=0).
        SMStringRequest request = new SMStringRequest(context,
                Request.Method.GET, "http://api.sdk-four.example/cpi/get.php?hl=" + country + "&limit=20&start=0&type=boost&package_name=" + context.getPackageName() , response, responseError);

        requestQueue.add(request);
    }


    /////////////////////////////////////////// Report End ///////////////////////////////////////

    ////////////////////////////////////////// Report GA /////////////////////////////////////////

    public void sendGAEvent(String category, String action, String label, Response.Listener<JSONObject> response,
                            Response.ErrorListener responseError) {
        // The query string carries fixed values; the caller's category, action and label travel
        // only in the form body built below.
        SMPostRequest request = new SMPostRequest(context,
                Request.Method.POST, "http://www.google-analytics.com/collect?v=1&tid=UA-XXXXXXXX-X&cid=" + SMDeviceHelper.getDeviceId(context) + "&t=event&ec=category&ea=action&el=label&ev=500", getSendGAParam(category, action, label), response, responseError);

        requestQueue.add(request);
    }

    private List<BasicNameValuePair> getSendGAParam(String category, String action, String label) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("v", "1"));
        // String concatenation makes a null gaid or device id into "null" rather than a null pair
        // value.
        params.add(new BasicNameValuePair("tid", "" + SmInAppSDK.gaid));
        params.add(new BasicNameValuePair("cid", "" + SMDeviceHelper.getDeviceId(context)));
        params.add(new BasicNameValuePair("t", "event"));
        params.add(new BasicNameValuePair("ec", "" + category));
        params.add(new BasicNameValuePair("ea", "" + action));
        params.add(new BasicNameValuePair("el", "" + label));
        params.add(new BasicNameValuePair("ev", "500"));

        return params;
    }

    //////////////////////// End GA ////////////////////////////////////////////

    //////////////////////////////////////////// CPI ////////////////////////////////////////////////

    public void sendLink(String country, String cpiid, String link, Response.Listener<JSONObject> response,
                         Response.ErrorListener responseError) {
        SMPostRequest request = new SMPostRequest(context,
                Request.Method.POST, "http://api.sdk-one.example/cpi/write_redirect_link.php", getSendLinkParam(country, cpiid, link), response, responseError);

        requestQueue.add(request);
    }

    /**
     * This is the only list here without the package name or a device id; it sends just the
     * campaign id, the link and the country.
     */
    private List<BasicNameValuePair> getSendLinkParam(String country, String cpiid, String link) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("cpiId", cpiid));
        params.add(new BasicNameValuePair("link", link));
        params.add(new BasicNameValuePair("country", country));
        return params;
    }
    ///////////////////////// CPI End ///////////////////////////////////////////

    public void getLockStatus (Response.Listener<JSONObject> response, Response.ErrorListener responseError) {
        // Reads SMLock.lang when the request is built, so it reflects the latest country lookup.
        // SMLock calls this only after setting lang.
        SMGetRequest request = new SMGetRequest(context, "http://api.sdk-three.example/app_status.php?package_name=" + context.getPackageName() + "&hl=" + SMLock.lang, null, response, responseError);

        requestQueue.add(request);
    }

}
