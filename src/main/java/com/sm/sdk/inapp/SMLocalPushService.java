/*
 * Background service that, on each start, checks the push schedule in SMPushHelper for the current
 * hour and minute and may post a local notification. onStartCommand opens the SMSAVE preferences
 * and runs a PushLocal task. Its doInBackground looks up title, content and schema, builds the
 * notification and records the minute in LASTPUSH. onPostExecute then posts the notification on
 * the main thread if the scheduled package is not reported installed or is this app itself. The
 * helper is opened in onCreate and closed in onDestroy, which also sends a
 * com.sm.inapp.sdk.ServiceProgress broadcast.
 */
package com.sm.sdk.inapp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.sm.sdk.inapp.database.SMPushHelper;
import com.sm.sdk.inapp.util.SMUtil;

import java.util.Calendar;

import android.support.v4.app.NotificationCompat;

public class SMLocalPushService extends Service {

    /**
     * Assigned in onStartCommand before each PushLocal starts, and read by that task.
     */
    private SharedPreferences share;
    private SharedPreferences.Editor edit;

    private SMPushHelper smPushHelper;

    /**
     * Filled by checkTimeLimit for the current minute and then passed to push by doInBackground.
     */
    private String title = "";
    private String content = "";
    private String schema = "";

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("Run Service", "OnCreate");
        smPushHelper = new SMPushHelper(getApplicationContext());
        // The helper is opened here and closed only in onDestroy, so every PushLocal run started
        // in between can query it.
        smPushHelper.getReadableDatabase();
        smPushHelper.getWritableDatabase();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        share = getSharedPreferences("SMSAVE", 0);
        edit = share.edit();

        Log.e("Run Service", "Run");

        // Each start command launches a new task; repeated starts within one minute are filtered
        // by the LASTPUSH key.
        new PushLocal().execute();

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("LocalService", "onDestroy");
        smPushHelper.close();
        sendBroadcast(new Intent("com.sm.inapp.sdk.ServiceProgress"));
    }

    /**
     * The Calendar is captured when the task is constructed, so the LASTPUSH key and the package
     * check in onPostExecute use that moment's hour and minute.
     */
    private class PushLocal extends AsyncTask<Void, Void, Boolean> {

        Calendar calendar;
        NotificationManager notificationManager;
        NotificationCompat.Builder notificationCompat;

        public PushLocal() {
            calendar = Calendar.getInstance();
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationCompat = new NotificationCompat.Builder(getBaseContext());
        }

        @Override
        protected void onPostExecute(Boolean pushStatus) {
            super.onPostExecute(pushStatus);

            // The id is the current time cut to int, so posts at different times normally get
            // different ids and do not replace each other.
            int m_notificationId = (int) System.currentTimeMillis();

            // A notification appears when SMUtil.isPackageInstalled returns false for the
            // scheduled package, or when that package is this app's own; any other installed
            // package gets none.
            if (pushStatus) {

                if (!SMUtil.isPackageInstalled(smPushHelper.getPackageName(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)), getApplicationContext())) {
                    notificationManager.notify(m_notificationId, notificationCompat.build());
                } else if (smPushHelper.getPackageName(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)).equals(getPackageName())) {
                    //  If Application = Content it' s appid.
                    notificationManager.notify(m_notificationId, notificationCompat.build());
                }
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            Log.e("HOUR: ", "" + calendar.get(Calendar.HOUR_OF_DAY));
            Log.e("MINUTE: ", "" + calendar.get(Calendar.MINUTE));
            Log.e("SECOND: ", "" + calendar.get(Calendar.SECOND));

            // Key built from year, week, day of month, hour and minute. A run at 14:05 and one at
            // 14:06 on the same day give different keys, while a second run at 14:05 matches the
            // stored one.
            String checkLastPush = calendar.get(Calendar.YEAR) + "-" + calendar.get(Calendar.WEEK_OF_YEAR) + "-" + calendar.get(Calendar.DAY_OF_MONTH) + "-" + calendar.get(Calendar.HOUR_OF_DAY) + "-" + calendar.get(Calendar.MINUTE);

            // checkTimeLimit runs first and fills the fields that push reads. If nothing is
            // scheduled or the key matches, false is returned and onPostExecute posts nothing.
            if (checkTimeLimit() && !checkLastPush.equals(share.getString("LASTPUSH", ""))) {
                push(title, content, schema);
                // commit writes synchronously on this background thread, so the key is stored
                // before the result reaches onPostExecute.
                edit.putString("LASTPUSH", (calendar.get(Calendar.YEAR) + "-" + calendar.get(Calendar.WEEK_OF_YEAR) + "-" + calendar.get(Calendar.DAY_OF_MONTH) + "-" + calendar.get(Calendar.HOUR_OF_DAY) + "-" + calendar.get(Calendar.MINUTE)));
                edit.commit();
                return true;
            } else {
                return false;
            }
        }

        /**
         * Returns false only when all three values are empty; any one non-empty value counts as a
         * scheduled push.
         */
        private synchronized boolean checkTimeLimit() {
            Calendar calendar = Calendar.getInstance();

            title = smPushHelper.getTitle(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
            content = smPushHelper.getContent(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
            schema = smPushHelper.getSchema(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));

            if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content) && TextUtils.isEmpty(schema)) {
                return false;
            } else {
                return true;
            }
        }

        /**
         * Only configures the shared builder; onPostExecute does the posting.
         */
        private synchronized void push(String title, String content, String schema) {

            Intent intent;

            Log.e("SCHEMA", schema);

            Calendar calendar = Calendar.getInstance();

            if (smPushHelper.getType(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)) == SmInAppSDK.SM_APP_LIVE) {
                if (schema.contains("app://")) {
                    intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(schema + "?campaign=random&format=full"));
                    Log.e("OPEN_APP", schema);
                } else if (smPushHelper.getType(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)) == SmInAppSDK.SM_APP_LIVE) {
                    intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("app://" + getPackageName() + "?campaign=" + smPushHelper.getId(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)) + "&format=full"));
                    Log.e("OPEN_APP_LIVE", schema);
                } else {
                    intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(schema));
                    Log.e("OPEN_APP_DIE", schema);
                }
            } else {
                intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(schema));
            }

            PendingIntent pIntent = PendingIntent.getActivity(SMLocalPushService.this, 0, intent, 0);

            // The large icon comes from the helper for the same hour and minute as the text.
            Bitmap myicon = smPushHelper.getIcon(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));

            notificationCompat.setSmallIcon(R.drawable.sm_sdk_icon_bag)
                    .setLargeIcon(myicon)
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setContentIntent(pIntent)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(content));
        }
    }
}
