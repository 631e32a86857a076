/*
 * Fetches remote settings at launch and then sends the user on to the next screen. onCreate first
 * sets every public static field back to its default. getLang then asks NetworkOperator for the
 * country code, and only its success starts getAppTheme. The theme reply fills those statics and
 * themeApps, which MainActivity and other screens read after this activity hands over. A failed
 * request or a missing JSON key at either step opens a retry dialog that starts again from
 * getLang. With status 0, the lock flag chooses between PlayActivity with the webview link and
 * MainActivity.
 */
package com.talvibex.appstorevn;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talvibex.appstorevn.model.ThemeApp;
import com.talvibex.appstorevn.network.NetworkOperator;
import com.talvibex.appstorevn.util.Util;
import com.sm.sdk.inapp.ads.SMInterstitial;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlashActivity extends AppCompatActivity {

    /**
     * Shared operator instance, set in onCreate before the first request; both requests in this
     * class go through it.
     */
    private NetworkOperator networkOperator;
    public static int theme = 1;


    /**
     * Tab definitions for the home pager, rebuilt from the theme reply; being static, the list
     * stays reachable after this activity finishes.
     */
    public static ArrayList<ThemeApp> themeApps = new ArrayList<>();
    /**
     * These statics hold the theme reply's settings for other screens: MainActivity reads
     * currentTab as its starting page, app_banner_cover for its header image, fanpage to show or
     * hide its button, adsexit to pick the exit ad and the turn flags to decide which ads to show.
     */
    public static int currentTab = 0;
    public static boolean showWallpaper = false;
    public static boolean showRingtone = false;
    public static String app_banner_cover = "";
    public static String app_menu_cover = "";
    public static int news_cat = 0;
    public static int news_list_cat = 0;
    public static int news_grid_cat = 0;
    public static boolean isDirect = true;
    public static boolean lock = false;
    public static String webview = "";
    public static boolean turnGoogle = false;
    /**
     * Ad id read from push data, and only on the non-lock route; null means there is none, so
     * MainActivity skips the direct ad and lets a Chartboost load failure fall back to the SM ad.
     */
    public static String adsid = null;
    public static String fanpage = "";
    public static boolean turnChartboost = false;
    public static int adsexit = 0;
    public static String adsformat = "";
    public static boolean turnSMAds = false;
    public static int adsFillRate = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flash);
        // Makes the Ebook/book folder on external storage before any request starts; see
        // createFolder.
        createFolder("book");
        // Statics survive between launches in the same process, so each is reset here; otherwise a
        // stale value from an earlier reply would steer routing or ads when this launch's request
        // fails partway.
        news_cat = 0;
        news_list_cat = 0;
        news_grid_cat = 0;
        // A relaunch in the same process starts with no tabs until the theme arrives.
        themeApps.clear();
        currentTab = 0;
        showWallpaper = false;
        showRingtone = false;
        app_banner_cover = "";
        app_menu_cover = "";
        isDirect = true;
        lock = false;
        webview = "";
        turnGoogle = false;
        adsid = null;
        fanpage = "";
        turnChartboost = false;
        adsexit = 0;
        adsformat = "";
        turnSMAds = false;
        adsFillRate = 0;
        // The operator must be ready before getLang sends the first request.
        networkOperator = NetworkOperator.getInstance().init(FlashActivity.this);
        getLang();
    }

    private void getLang()
    {
        // The success listener calls getAppTheme, so the theme request is only sent after a
        // country code has been stored.
        networkOperator.getLang(getLangSuccess(), getLangError());
    }

    private Response.Listener<JSONObject> getLangSuccess()
    {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Stores the country code app-wide; a reply without countryCode throws and
                    // leads to the retry dialog.
                    MyApplication.lang = response.getString("countryCode");
                    getAppTheme();
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    showError();
                }
            }
        };
    }

    private Response.ErrorListener getLangError()
    {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Log.e("LANG: ", "Err");
                showError();
            }
        };
    }

    private void getAppTheme()
    {
        networkOperator.getAppTheme(getAppthemeSuccess(), getAppthemeError());
    }

    private Response.Listener<JSONObject> getAppthemeSuccess()
    {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("THEME: ", response.toString());
                try {
                    // Only status 0 counts as success; any other status shows a toast and leaves
                    // this screen open with no retry dialog.
                    int status = response.getInt("status");
                    if(status == 0)
                    {
                        // Each get call throws JSONException when its key is missing or has the
                        // wrong type, which ends in showError; the fields already assigned before
                        // the failing key keep their new values.
                        JSONObject content = response.getJSONObject("content");
                        JSONArray tab = content.getJSONArray("tab");
                        currentTab = content.getInt("tabcurrent");
                        showRingtone = content.getBoolean("ringtone");
                        showWallpaper = content.getBoolean("wallpaper");
                        app_banner_cover = content.getString("app-banner-cover");
                        app_menu_cover = content.getString("app-menu-cover");
                        news_cat = content.getInt("news_cat");
                        news_list_cat = content.getInt("news_list_cat");
                        news_grid_cat = content.getInt("news_gird_cat");
                        isDirect = content.getBoolean("directMode");
                        lock = content.getBoolean("lock");
                        webview = content.getString("webview");
                        turnGoogle = content.getBoolean("turnGoogle");
                        fanpage = content.getString("fanpage");
                        turnChartboost = content.getBoolean("turnChartboost");
                        turnSMAds = content.getBoolean("turnSMAds");
                        adsexit  = content.getInt("adsexit");
                        adsFillRate = content.getInt("adsFillRate");

                        // One ThemeApp is added per entry in "tab", in the order the server sends
                        // them, in place of those a failed try appended before a retry.
                        themeApps.clear();
                        // Each tab object must carry title, fragment and news_cat, or the whole
                        // reply fails; for three tab objects themeApps ends with three items.
                        for(int i = 0; i < tab.length(); i++)
                        {
                            JSONObject jsonObject = tab.getJSONObject(i);
                            ThemeApp themeApp = new ThemeApp();
                            themeApp.setTitle(jsonObject.getString("title"));
                            themeApp.setFragment(jsonObject.getInt("fragment"));
                            themeApp.setNews_cate(jsonObject.getInt("news_cat"));
                            themeApps.add(themeApp);
                        }
                        // A locked app opens PlayActivity with the webview link and does not call
                        // finish, so this activity stays beneath it in the back stack.
                        if(lock)
                        {
                            Intent intent = new Intent(FlashActivity.this, PlayActivity.class);
                            intent.putExtra("LINK", webview);
                            startActivity(intent);
                        }
                        else
                        {
                            // The push ad id and format are read only on this route; MainActivity
                            // shows that ad at once when the id is not null.
                            adsid = SMInterstitial.getAdsIdFromPush(FlashActivity.this);
                            adsformat = SMInterstitial.getAdsFormatFromPush(FlashActivity.this);
                            Intent intent = new Intent(FlashActivity.this, MainActivity.class);
                            startActivity(intent);
                            // finish removes this screen so Back from MainActivity does not return
                            // to it.
                            finish();
                        }
                    }
                    else
                    {
                        Util.showToast(FlashActivity.this, getString(R.string.error_network));
                    }
                }
                catch (JSONException e1)
                {
                    e1.printStackTrace();
                    showError();
                }
            }
        };
    }

    private Response.ErrorListener getAppthemeError()
    {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Log.e("Theme: ", "Err");
                showError();
            }
        };
    }

    /**
     * The dialog can only be closed with its button; each press restarts the whole chain from
     * getLang, so the country code is fetched again even when only the theme request failed.
     */
    private void showError()
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(FlashActivity.this);
        dialog.setTitle(getString(R.string.alert));
        dialog.setCancelable(false);
        dialog.setMessage(getString(R.string.network_error));
        dialog.setNegativeButton(getString(R.string.try_again), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                getLang();
            }
        });
        dialog.show();
    }

    public void createFolder(String folderName) {
        // Builds a path under the external storage root: for example, book gives root/Ebook/book/.
        // mkdirs also creates Ebook if it is absent, and its boolean result is not checked.
        String path = Environment.getExternalStorageDirectory() + "/Ebook/" + folderName + "/";
        File folder = new File(path);
        if (!folder.exists())
            folder.mkdirs();
    }
}
