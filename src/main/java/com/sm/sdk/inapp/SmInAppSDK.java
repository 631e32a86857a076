/*
 * Starts the SDK through a singleton that is built on first use. init stores the context and ad id
 * and sets up the Volley queue and the network operator. It then registers with GCM and chains two
 * requests: the language lookup's countryCode feeds the local push request, and that request's
 * content array goes to a background task. The task empties the push table and refills it,
 * fetching each icon over the network. init also schedules a broadcast to SMPush every minute,
 * starting now, and starts SMLocalPushService; onDestroy relies on the context that init stored.
 */
package com.sm.sdk.inapp;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.android.volley.Response;
import com.google.android.gcm.GCMRegistrar;
import com.sm.sdk.inapp.common.SMConstant;
import com.sm.sdk.inapp.database.SMPushHelper;
import com.sm.sdk.inapp.network.SMNetworkOperator;
import com.sm.sdk.inapp.network.SMVolley;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry point of the SDK: registers for push, keeps the local pushes of this country and checks
 * them once a minute.
 */
public final class SmInAppSDK {

    /**
     * Local push type of an app that is live: its pushes open the app's own ads.
     */
    public static int SM_APP_LIVE = 1;

    /**
     * Static so it can be read without the instance; every init call overwrites it, and it stays
     * null until the first one.
     */
    public static String gaid;

    private static SmInAppSDK defaultInstance;

    private Context context;

    private SMNetworkOperator networkOperator;

    /**
     * Synchronized so two threads calling it first cannot build two instances; once built, the
     * instance is never replaced.
     */
    public static synchronized SmInAppSDK getInstance() {
        if (defaultInstance == null) {
            defaultInstance = new SmInAppSDK();
        }
        return defaultInstance;
    }

    /**
     * Calling it again repeats every step, including the GCM registration; the alarm replaces the
     * earlier one because the same PendingIntent matches.
     */
    public SmInAppSDK init(Context context, String gaid) {
        SmInAppSDK.gaid = gaid;
        this.context = context;
        // SMVolley builds its queue only once, so an earlier call from the application leaves that
        // queue in place.
        SMVolley.init(context);
        networkOperator = SMNetworkOperator.getInstance().init(context);
        GCMRegistrar.register(context, SMConstant.SENDER_ID);
        // No error listener is given, so if the lookup fails no push request follows and the
        // stored pushes stay as they were.
        networkOperator.getLang(getLangSuccess(), null);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent push = PendingIntent.getBroadcast(context, 0, new Intent(context, SMPush.class), 0);
        // RTC rather than RTC_WAKEUP, so a sleeping device does not wake for it; the first
        // broadcast is due at once, then every 60 * 1000 = 60000 ms.
        alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), 60 * 1000, push);
        context.startService(new Intent(context, SMLocalPushService.class));
        return this;
    }

    public void onDestroy() {
        // Cancels the queued requests whose tag equals the context given to init.
        SMVolley.getRequestQueue().cancelAll(context);
    }

    private Response.Listener<JSONObject> getLangSuccess() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // getString throws when countryCode is missing; the push request is then
                    // skipped and only a stack trace is printed.
                    networkOperator.getPushLocal(response.getString("countryCode"), getPushSuccess(), null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private Response.Listener<JSONObject> getPushSuccess() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // If content is missing, no task runs and the stored pushes are kept. The task
                    // receives the application context rather than the caller's context.
                    new SavePush(context.getApplicationContext()).execute(response.getJSONArray("content"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Replaces the stored pushes, with each icon downloaded as image bytes.
     */
    private static class SavePush extends AsyncTask<JSONArray, Void, Void> {
        private final Context context;

        SavePush(Context context) {
            this.context = context;
        }

        @Override
        protected Void doInBackground(JSONArray... params) {
            // Clearing first leaves only the latest list. If parsing fails partway, the rows added
            // before the failure stay and the rest are not stored.
            SMPushHelper smPushHelper = new SMPushHelper(context);
            smPushHelper.clear();
            try {
                for (int i = 0; i < params[0].length(); i++) {
                    JSONObject push = params[0].getJSONObject(i);
                    // Every key is required: a missing one throws and ends the loop, so later
                    // pushes are lost. A failed icon download only stores a null icon.
                    smPushHelper.add(push.getString("id"), push.getInt("hour"), push.getInt("minute"),
                            push.getString("title"), push.getString("content"), push.getString("schema"),
                            push.getString("package_name"), push.getInt("type"), download(push.getString("icon")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reached after success and after a JSONException alike, so the database is closed in
            // both cases.
            smPushHelper.close();
            return null;
        }

        /**
         * Reads 1024-byte chunks into memory until the stream ends. It returns null on any
         * IOException, which includes a malformed link because MalformedURLException is one.
         */
        private byte[] download(String link) {
            try {
                InputStream input = new URL(link).openStream();
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                byte[] data = new byte[1024];
                int count;
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }
                input.close();
                return output.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
