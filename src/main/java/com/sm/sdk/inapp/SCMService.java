/*
 * Registers the device for push messages, stores its registration id locally, then asks the server
 * for the device's country code and sends the id with that code. The whole chain runs through
 * Volley callbacks: onRegistered calls getLang, whose success listener calls sendRegID. Each push
 * message is URL-decoded, parsed from JSON into the shared message fields, reported to SMTracking
 * and handed to a SendNotification task. That task loads the icon and then either posts a text
 * notification or, for type 2, passes the icon to SendPushWithBanner, which loads a banner image
 * and posts a big-picture notification.
 */
package com.sm.sdk.inapp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.sm.sdk.inapp.network.SMNetworkOperator;
import com.sm.sdk.inapp.util.SMTracking;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

import android.support.v4.app.NotificationCompat;

/**
 * GCM receiver that registers the device, sends the registration id together with a country code
 * to the server, and turns push messages into notifications. The message fields are instance state
 * that each message overwrites, so each notification task keeps its own message's copy when it is
 * made.
 */
public final class SCMService extends GCMBaseIntentService {

    private final static String TAG = "SCMService";
    /**
     * Kept in a field so the country-code callback, which only receives the response, can send it.
     */
    private String registrationId = "";
    /**
     * onMessage assigns these one key at a time, so a message missing a later key still changes
     * the earlier fields even though it posts nothing.
     */
    private String title = "";
    private String content = "";
    private String link = "";
    private String image = "";
    private String action = "";
    private String banner = "";
    /**
     * 1 selects the plain text notification and 2 the banner notification; any other value posts
     * nothing.
     */
    private int type;
    /**
     * Set by SendNotification just before it builds SendPushWithBanner, whose constructor copies
     * it.
     */
    private Bitmap icon_notify;
    /**
     * Both builder fields are reassigned for every notification. They are used only inside
     * onPostExecute, which AsyncTask runs on the main thread, so two posts never interleave.
     */
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationCompat;
    /**
     * Filled in by the country-code callback just before sendRegID is called.
     */
    private String lang;

    public final static String APP_SERVER_URL = "http://api.push-server.example/push/register_remote_push.php";
    private SMNetworkOperator networkOperator;

    /**
     * Google API project id registered to
     * use GCM.
     */
    public SCMService() {
        super("YOUR_GCM_SENDER_ID");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Method called on device registered
     **/
    @Override
    protected void onRegistered(Context context, String registrationId) {
        Log.e(TAG, "Device registered");
        // networkOperator is assigned only here, and getLang and sendRegID dereference it, so they
        // work only after onRegistered has run.
        networkOperator = SMNetworkOperator.getInstance().init(getApplicationContext());
        this.registrationId = registrationId;
        // Mode 0 is MODE_PRIVATE. commit writes synchronously, so the id is saved before the
        // network chain starts.
        SharedPreferences sp = getSharedPreferences("SAVEFILE", 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("smgcm", registrationId);
        editor.commit();
        // Any failure in this chain is only logged, with no retry, so the server may never receive
        // this id.
        getLang();
    }

    private void getLang() {
        networkOperator.getLang(getLangSuccess(), getSendError());
    }

    /**
     * If the response lacks "countryCode", the JSONException is caught and sendRegID is never
     * called.
     */
    private Response.Listener<JSONObject> getLangSuccess() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    lang = response.getString("countryCode");
                    sendRegID(registrationId, lang);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    public void sendRegID(String regid, String lang) {
        networkOperator.sendRegId(regid, lang, getSendSuccess(), getSendError());
    }

    /**
     * The same listener serves the country-code request and the id upload, so its log line does
     * not say which of the two failed.
     */
    private Response.ErrorListener getSendError() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("SEND ERROR", "ERROR");
                error.printStackTrace();
            }
        };
    }

    private Response.Listener<JSONObject> getSendSuccess() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("REG: ", "SUCCESS");
            }
        };
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.i(TAG, "Device unregistered");
    }

    /**
     * Method called on Receiving a new message
     **/
    @Override
    protected void onMessage(Context context, Intent intent) {
        Log.e(TAG, "Received message");
        try {
            // The payload is a URL-encoded JSON string in the "m" extra. If the extra is absent,
            // decode throws, and the final catch handles it.
            String message = URLDecoder.decode(intent.getStringExtra("m"), "UTF-8");
            JSONObject json = new JSONObject(message);
            image = json.getString("icon");
            title = json.getString("title");
            content = json.getString("message");
            link = json.getString("url");
            action = json.getString("action");
            type = json.getInt("type");
            banner = json.getString("banner");
            // All seven keys are read before this point, so a message with any key missing is
            // neither tracked nor shown.
            new SMTracking(context, action, title, link);
            // The task copies the message fields when it is constructed, on this thread. A later
            // onMessage call therefore cannot change what this task posts.
            new SendNotification(context).execute();
            Log.e(TAG, json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDeletedMessages(Context context, int total) {
        Log.i(TAG, "Received deleted messages notification");
    }

    @Override
    public void onError(Context context, String errorId) {
        Log.i(TAG, "Received error: " + errorId);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        // log message
        Log.i(TAG, "Received recoverable error: " + errorId);
        // The retry decision is left to the base class.
        return super.onRecoverableError(context, errorId);
    }

    /**
     * Issues a notification to inform the user
     * that server has sent a message.
     */
    private class SendPushWithBanner extends AsyncTask<Void, Void, Bitmap> {
        Context ctx;
        // The message of the task that loaded its icon, which a later message can't change.
        String title, content, link, banner;
        Bitmap icon_notify;

        /**
         * Takes its text from the SendNotification task, not from the outer fields, which a newer
         * message may already have overwritten.
         */
        public SendPushWithBanner(Context context, SendNotification message) {
            super();
            ctx = context;
            title = message.title;
            content = message.content;
            link = message.link;
            banner = message.banner;
            icon_notify = SCMService.this.icon_notify;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(link));
            PendingIntent pIntent = PendingIntent.getActivity(ctx, 0,
                    intent, 0);
            // Same id scheme as the type-1 path in SendNotification.
            int id = (int) System.currentTimeMillis();
            notificationCompat = new NotificationCompat.Builder(getApplicationContext())
                    .setSmallIcon(R.drawable.sm_sdk_icon_bag)
                    .setLargeIcon(icon_notify)
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setContentIntent(pIntent)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setStyle(new NotificationCompat.BigPictureStyle()
                            .bigPicture(result)
                            .setBigContentTitle(content)
                            .setSummaryText(content));

            notificationManager.notify(id, notificationCompat.build());

        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            try {
                URL url = new URL(banner);
                HttpURLConnection connection = (HttpURLConnection) url
                        .openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                // The banner is not resized, and any failure returns null to onPostExecute.
                Bitmap myBitmap = BitmapFactory.decodeStream(input);
                input.close();
                connection.disconnect();
                return myBitmap;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    private class SendNotification extends AsyncTask<Void, Void, Bitmap> {
        Context ctx;
        // This message's fields, kept when the task is made, before a later message overwrites them.
        String image = SCMService.this.image, title = SCMService.this.title, content = SCMService.this.content,
                link = SCMService.this.link, banner = SCMService.this.banner;
        int type = SCMService.this.type;

        public SendNotification(Context context) {
            super();
            ctx = context;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            try {
                // The icon is scaled to 120x120 for use as the large icon. Any I/O failure, or data
                // that is not an image, returns null.
                URL url = new URL(image);
                HttpURLConnection connection = (HttpURLConnection) url
                        .openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                Bitmap myBitmap = BitmapFactory.decodeStream(input);
                input.close();
                connection.disconnect();
                return myBitmap == null ? null : getResizedBitmap(myBitmap, 120, 120);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            switch (type) {
                case 1:
                    notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
                    Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(link));
                    PendingIntent pIntent = PendingIntent.getActivity(ctx, 0,
                            intent, 0);
                    // The id is the current time in milliseconds, truncated to int, so each
                    // notification gets its own slot. Two posts in the same millisecond would
                    // share an id, and the later one would replace the earlier.
                    int id = (int) System.currentTimeMillis();
                    notificationCompat = new NotificationCompat.Builder(getApplicationContext())
                            .setSmallIcon(R.drawable.sm_sdk_icon_bag)
                            .setLargeIcon(result)
                            .setAutoCancel(true)
                            .setContentTitle(title)
                            .setContentText(content)
                            .setContentIntent(pIntent)
                            .setPriority(Notification.PRIORITY_MAX)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(content));

                    notificationManager.notify(id, notificationCompat.build());
                    break;

                case 2:
                    // The banner path depends on the icon: if the icon failed to load, a type-2
                    // message posts nothing.
                    if (result != null) {
                        // This must be assigned before the constructor below runs, because the
                        // constructor reads the outer field.
                        icon_notify = result;
                        new SendPushWithBanner(getApplicationContext(), this).execute();
                    }
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Scales each axis separately, so the aspect ratio is not kept. For example, a 240x60 bitmap
     * gives scales of 0.5 and 2.0 and comes out as 120x120.
     */
    private Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
        int width = bm.getWidth();
        int height = bm.getHeight();

        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bm, 0, 0, width, height,
                matrix, false);
    }
}
