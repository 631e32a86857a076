/*
 * Tests for the push paths of the SDK. SCMService handles GCM registration and message intents,
 * and message payloads become notifications with images fetched from StubServer. Local pushes are
 * stored through SMPushHelper and posted by the SMPush receiver or by SMLocalPushService, and
 * SmInAppSDK.init fills the push table, sets the alarm and starts the services. setUp fixes the
 * device id and keeps the shadow notification manager, whose count is what most tests check.
 * Notifications and requests are produced off the calling thread, so the tests wait for them with
 * idleUntil instead of checking at once.
 */
package com.sm.sdk.inapp;

import static com.talvibex.appstorevn.Start.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.provider.Settings;

import com.google.android.gcm.GCMBaseIntentService;
import com.sm.sdk.inapp.database.SMPushHelper;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowNotificationManager;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * The icon URL served by StubServer; its fetches are counted in pictureMessagePostsTheBanner.
     */
    private static final String ICON = "http://cdn.appstore.example/files/icon.png";

    private Application app;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        // A fixed ANDROID_ID gives every request a known device id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Sends the messages, one after another, to one service. */
    private void message(JSONObject... jsons) throws Exception {
        // Each payload is turned into JSON text, URL-encoded and put under the extra "m" of a
        // RECEIVE intent, then passed straight to onStartCommand with start id 1.
        SCMService service = Robolectric.buildService(SCMService.class).create().get();
        for (JSONObject json : jsons) {
            service.onStartCommand(new Intent(GCMBaseIntentService.ACTION_RECEIVE)
                    .putExtra("m", URLEncoder.encode(json.toString(), "UTF-8")), 0, 1);
        }
    }

    /**
     * Builds a payload with every key set; tests remove or override keys from it, and the type
     * selects how the message is shown.
     */
    private JSONObject push(int type) throws Exception {
        return new JSONObject().put("icon", ICON).put("title", "Sale").put("message", "Half price today")
                .put("url", "http://www.appstore.example/sale").put("action", "push").put("type", type)
                .put("banner", "http://cdn.appstore.example/files/banner.png");
    }

    @Test
    public void registrationSendsTheIdWithTheCountry() {
        SCMService service = Robolectric.buildService(SCMService.class).create().get();
        // The registration id arrives as the extra "registration_id", as a GCM registration intent
        // carries it.
        service.onStartCommand(new Intent(GCMBaseIntentService.ACTION_REGISTRATION).putExtra("registration_id", "reg-1"), 0, 1);
        idleUntil(() -> !StubServer.kept("/push/register_remote_push.php").isEmpty());
        Map<String, String> sent = StubServer.kept("/push/register_remote_push.php").get(0);
        assertEquals("reg-1", sent.get("token"));
        assertEquals("VN", sent.get("country"));
        assertEquals(app.getPackageName(), sent.get("package_name"));
        // The token is also kept locally, in the SAVEFILE preferences under "smgcm".
        assertEquals("reg-1", app.getSharedPreferences("SAVEFILE", 0).getString("smgcm", null));
    }

    @Test
    public void textMessagePostsANotificationAndRecordsTheEvent() throws Exception {
        message(push(1));
        // The notification is posted only after its icon is fetched, so the test waits for the
        // count to reach 1.
        idleUntil(() -> notifications.size() == 1);
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("Sale", notification.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(notification.getLargeIcon());
        assertEquals("http://www.appstore.example/sale",
                shadowOf(notification.contentIntent).getSavedIntent().getData().toString());
        // The message is also recorded as an analytics event, with category "push" and the title
        // as action.
        idleUntil(() -> !StubServer.kept("/collect").isEmpty());
        Map<String, String> event = StubServer.kept("/collect").get(0);
        assertEquals("push", event.get("ec"));
        assertEquals("Sale", event.get("ea"));
        // With invalid image data no longer allowed, Robolectric's BitmapFactory gives null for
        // the epub, so this checks that a message whose icon can't be decoded is still posted.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        message(push(1).put("icon", "http://cdn.appstore.example/files/book.epub"));
        idleUntil(() -> notifications.size() == 2);
    }

    @Test
    public void pictureMessagePostsTheBanner() throws Exception {
        // Both payloads go to one service: a type 2 and a type 3 message, the second with another
        // title.
        message(push(2), push(3).put("title", "Other"));
        // Only one notification is expected, and it is the type 2 one titled "Sale" with the
        // banner as its big picture.
        idleUntil(() -> notifications.size() == 1);
        Notification notification = notifications.getAllNotifications().get(0);
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));
        assertEquals("Sale", notification.extras.getString(Notification.EXTRA_TITLE));
        // Three image fetches are expected in all, across the icon and banner paths.
        assertEquals(3, StubServer.kept("/files/icon.png").size() + StubServer.kept("/files/banner.png").size());
    }

    @Test
    public void messageMissingAKeyPostsNothing() throws Exception {
        JSONObject json = push(1);
        json.remove("banner");
        // A payload missing "banner" is sent first, then a type 3 one, then a complete type 1 one.
        message(json);
        message(push(3));
        message(push(1));
        idleUntil(() -> notifications.size() == 1);
        // Sleeping and then running the main looper give late work a chance to post a second
        // notification before the count is checked.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, notifications.size());
        // Two events are expected even though only one notification appears.
        assertEquals(2, StubServer.kept("/collect").size());
    }

    /** Stores a push for this minute, waiting out the end of a minute. */
    private Calendar storePushNow(String schema, String packageName, int type) throws Exception {
        // Within the last five seconds of a minute, waits six seconds so the stored hour and
        // minute still match the clock when the code under test reads it.
        if (Calendar.getInstance().get(Calendar.SECOND) >= 55) {
            Thread.sleep(6000);
        }
        Calendar now = Calendar.getInstance();
        SMPushHelper helper = new SMPushHelper(app);
        // Clearing the table leaves this row as the only push.
        helper.clear();
        // Stores id "77" with the current hour and minute, title "Hot", message "New game", the
        // link, package name and type, and null for the last argument.
        helper.add("77", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), "Hot", "New game", schema,
                packageName, type, null);
        helper.close();
        return now;
    }

    @Test
    public void localPushPostsOnceAMinuteOpeningTheLiveAppsAds() throws Exception {
        storePushNow("app://" + app.getPackageName(), app.getPackageName(), SmInAppSDK.SM_APP_LIVE);
        // Two receives in the same minute must give only one notification.
        new SMPush().onReceive(app, new Intent());
        new SMPush().onReceive(app, new Intent());
        assertEquals(1, notifications.size());
        Intent open = shadowOf(notifications.getAllNotifications().get(0).contentIntent).getSavedIntent();
        // The notification opens the app's own scheme with campaign=random&format=full appended.
        assertEquals("app://" + app.getPackageName() + "?campaign=random&format=full", open.getDataString());
    }

    @Test
    public void localPushServiceSkipsAnotherInstalledApp() throws Exception {
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        // The stored push points at a package the package manager reports as installed, so the
        // service must post nothing for it.
        shadowOf(app.getPackageManager()).installPackage(other);
        storePushNow("market://details?id=com.example.other", "com.example.other", 0);
        Robolectric.buildService(SMLocalPushService.class).create().startCommand(0, 1);
        // The LASTPUSH entry in SMSAVE shows that the service has run; the short sleep and idle
        // then give a late post time to show.
        idleUntil(() -> app.getSharedPreferences("SMSAVE", 0).contains("LASTPUSH"));
        Thread.sleep(200);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, notifications.size());

        storePushNow("market://details?id=com.example.new", "com.example.new", 0);
        // Removes the LASTPUSH entry written by the first run, so the second run starts from the
        // same stored state.
        app.getSharedPreferences("SMSAVE", 0).edit().clear().commit();
        Robolectric.buildService(SMLocalPushService.class).create().startCommand(0, 1);
        idleUntil(() -> notifications.size() == 1);
        assertEquals(Uri.parse("market://details?id=com.example.new"),
                shadowOf(notifications.getAllNotifications().get(0).contentIntent).getSavedIntent().getData());
    }

    @Test
    public void initFillsThePushTableAndSetsTheAlarm() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // "UA-1" is the value expected later in SmInAppSDK.gaid.
        SmInAppSDK.getInstance().init(activity, "UA-1");
        SMPushHelper helper = new SMPushHelper(app);
        // The table is filled asynchronously: there is a titled push at 9:00 and a type 0 push at
        // 20:30.
        idleUntil(() -> "New games".equals(helper.getTitle(9, 0)) && helper.getType(20, 30) == 0);
        assertNotNull(helper.getIcon(9, 0));
        // A minute with no row gives an empty title, not null.
        assertEquals("", helper.getTitle(20, 31));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // The alarm repeats every 60 000 ms and fires the SMPush receiver.
        assertEquals(60 * 1000, alarm.getIntervalMs());
        assertEquals(SMPush.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // Exactly two services are expected, in this order: the GCM registration intent, which
        // must resolve to SCMService, then SMLocalPushService.
        List<Intent> services = List.of(shadowOf(app).getNextStartedService(), shadowOf(app).getNextStartedService());
        assertEquals(GCMBaseIntentService.ACTION_REGISTRATION, services.get(0).getAction());
        assertEquals(SCMService.class.getName(), app.getPackageManager().resolveService(services.get(0), 0).serviceInfo.name);
        assertEquals(SMLocalPushService.class.getName(), services.get(1).getComponent().getClassName());
        assertEquals("UA-1", SmInAppSDK.gaid);
    }

    @Test
    public void onDestroyCancelsTheRequestsOfItsActivity() throws Exception {
        // A null second argument is passed here, as it plays no part in the cancel check.
        SmInAppSDK sdk = SmInAppSDK.getInstance().init(Robolectric.buildActivity(Activity.class).setup().get(), null);
        sdk.onDestroy();
        // Polls for about one second, 20 times 50 ms, running the main looper each time so any
        // request that escaped the cancel would be recorded.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        assertTrue(StubServer.kept("/push/get_local_messages").isEmpty());
    }
}
