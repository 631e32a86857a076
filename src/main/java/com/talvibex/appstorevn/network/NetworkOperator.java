/*
 * Issues every server call as a GET JsonObjectRequest on the shared MyVolley queue. The caller's
 * listeners are passed straight to Volley, which delivers results on the main thread. One lazily
 * created instance is shared. Callers go through init(context) first, which picks up the queue and
 * the context used for the package name, so MyVolley.init must already have run.
 */
package com.talvibex.appstorevn.network;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.talvibex.appstorevn.MyApplication;

import org.json.JSONObject;

/**
 * The store server's calls. Each answers a JSON object; lists keep their items in "content".
 */
public final class NetworkOperator {

    /**
     * Every path built by api() starts from this base address.
     */
    private static final String API = "http://api.appstore.example/app/";

    private static NetworkOperator defaultInstance;

    private RequestQueue requestQueue;

    private Context context;

    /**
     * The instance is created on the first call. The second check inside the lock stops two
     * threads from each creating one.
     */
    public static NetworkOperator getInstance() {
        if (null == defaultInstance) {
            synchronized (NetworkOperator.class) {
                if (null == defaultInstance) {
                    defaultInstance = new NetworkOperator();
                }
            }
        }

        return defaultInstance;
    }

    /**
     * Returns this so calls can be chained. Each call replaces the stored context for every later
     * request.
     */
    public NetworkOperator init(Context context) {
        this.context = context;
        requestQueue = MyVolley.getRequestQueue();
        return this;
    }

    private void get(String url, Response.Listener<JSONObject> response, Response.ErrorListener responseError) {
        requestQueue.add(new JsonObjectRequest(Request.Method.GET, url, null, response, responseError));
    }

    private String api(String path) {
        // Appends the language with ? or &, depending on whether the path already has a query.
        // With lang "en", "apps.php?code=3" becomes "apps.php?code=3&hl=en", and "collections.php"
        // becomes "collections.php?hl=en".
        return API + path + (path.contains("?") ? "&" : "?") + "hl=" + MyApplication.lang;
    }

    /**
     * The only call not built by api(), so it goes to a different host and carries no hl
     * parameter.
     */
    public void getLang(Response.Listener<JSONObject> response, Response.ErrorListener responseError) {
        get("http://api-ip-global.sdk-three.example/json", response, responseError);
    }

    public void getAppTheme(Response.Listener<JSONObject> response, Response.ErrorListener responseError) {
        get(api("theme.php?package_name=" + context.getPackageName()), response, responseError);
    }

    public void getApiDownload(Response.Listener<JSONObject> response, Response.ErrorListener responseError) {
        get(api("gift.php?package_name=" + context.getPackageName()), response, responseError);
    }

    /**
     * The code is an int, so it needs no escaping. The string id and keyword calls below pass
     * their text through Uri.encode instead.
     */
    public void getApps(int code, Response.Listener<JSONObject> response, Response.ErrorListener responseError) {
        get(api("apps.php?code=" + code), response, responseError);
    }

    public void getBanner(int code, Response.Listener<JSONObject> response, Response.ErrorListener responseError) {
        get(api("banner.php?code=" + code), response, responseError);
    }

    public void getCollections(Response.Listener<JSONObject> response, Response.ErrorListener responseError) {
        get(api("collections.php"), response, responseError);
    }

    public void getCollectionApps(String id, Response.Listener<JSONObject> response, Response.ErrorListener responseError) {
        get(api("collection_apps.php?id=" + Uri.encode(id)), response, responseError);
    }

    /**
     * Uri.encode escapes the keyword, so "a b" is sent as "a%20b" and an & in the keyword cannot
     * start a new parameter.
     */
    public void search(String keyword, Response.Listener<JSONObject> response, Response.ErrorListener responseError) {
        get(api("search.php?q=" + Uri.encode(keyword)), response, responseError);
    }

    public void getWallCollection(Response.Listener<JSONObject> response, Response.ErrorListener responseError) {
        get(api("wallpaper_collections.php"), response, responseError);
    }

    public void getEbook(Response.Listener<JSONObject> response, Response.ErrorListener responseError) {
        get(api("ebooks.php"), response, responseError);
    }
}
