/*
 * Tests the install-referrer receiver, the four outcomes SMLock reports from the status server,
 * and the JSON shapes SMNetworkOperator hands to its callbacks. StubServer answers from data that
 * tests edit in place, and its FAILING set makes a path fail. Each request runs in the background,
 * so results are awaited with idleUntil.
 */
package com.sm.sdk.inapp;

import static com.talvibex.appstorevn.Start.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import com.sm.sdk.inapp.common.SMConstant;
import com.sm.sdk.inapp.lock.SMLock;
import com.sm.sdk.inapp.network.SMNetworkOperator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StatusTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        // A fixed ANDROID_ID makes the device_id sent with tracking predictable.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
    }

    @Test
    public void installReferrerIsSentWithTheCountry() {
        // The manifest must register SMTrackingReceiver for the INSTALL_REFERRER broadcast within
        // this package.
        assertEquals(SMTrackingReceiver.class.getName(), app.getPackageManager().queryBroadcastReceivers(
                new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName()), 0).get(0).activityInfo.name);
        new SMTrackingReceiver().onReceive(app, new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=fanpage"));
        // With no referrer extra, the source sent is "Google Play".
        new SMTrackingReceiver().onReceive(app, new Intent("com.android.vending.INSTALL_REFERRER"));
        // Both reports run in the background and may finish in either order, so sources are
        // checked as a set.
        idleUntil(() -> StubServer.kept("/api/tracking_install.php").size() == 2);
        List<String> sources = new ArrayList<>();
        for (Map<String, String> sent : StubServer.kept("/api/tracking_install.php")) {
            assertEquals("VN", sent.get("country"));
            assertEquals("device-1", sent.get("device_id"));
            sources.add(sent.get("source"));
        }
        assertTrue(sources.contains("utm_source=fanpage"));
        assertTrue(sources.contains("Google Play"));
        // After tracking, the IS_TRACKING flag is set in the SMConstant.FILE preferences.
        assertTrue(app.getSharedPreferences(SMConstant.FILE, 0).getBoolean(SMConstant.IS_TRACKING, false));
    }

    private String status() {
        String[] outcome = new String[1];
        // Creating the SMLock starts the status check; no further call is needed. Each callback
        // records its outcome in the one-slot array, and the helper waits until one of them has
        // fired.
        new SMLock(app) {
            @Override
            public void onOpenApp() {
                outcome[0] = "open";
            }

            @Override
            public void onLock() {
                outcome[0] = "lock";
            }

            @Override
            public void onPaid() {
                outcome[0] = "paid";
            }

            @Override
            public void onLoadFail() {
                outcome[0] = "fail";
            }
        };
        idleUntil(() -> outcome[0] != null);
        return outcome[0];
    }

    @Test
    public void lockGetsEachOutcomeOfTheStatusServer() throws Exception {
        assertEquals("open", status());
        // The status request carries the country as its hl parameter.
        assertEquals("VN", StubServer.kept("/app_status.php").get(0).get("hl"));
        // This row is the live object the stub answers from, so the edits below change the next
        // answer and stay in place for the rest of the test.
        JSONObject row = StubServer.data().getJSONObject("status").getJSONObject(app.getPackageName());
        row.put("paid", true);
        assertEquals("paid", status());
        // paid is still true here, so lock wins over paid.
        row.put("lock", true);
        assertEquals("lock", status());
        // A failing status request gives onLoadFail.
        StubServer.FAILING.add("/app_status.php");
        assertEquals("fail", status());
        // The failing /json lookup is added with /app_status.php still failing, and the outcome is
        // again onLoadFail.
        StubServer.FAILING.add("/json");
        assertEquals("fail", status());
    }

    @Test
    public void networkOperatorDeliversObjectsAndArrays() {
        SMNetworkOperator operator = SMNetworkOperator.getInstance().init(app);
        Object[] answers = new Object[3];
        // Three requests are in flight at once; each callback stores its answer in its own slot,
        // and each call passes null as its last argument.
        operator.sendTracking("VN", response -> answers[0] = response, null);
        operator.getApiDownload("VN", response -> answers[1] = response, null);
        operator.getPushLocal("US", response -> answers[2] = response, null);
        idleUntil(() -> answers[0] != null && answers[1] != null && answers[2] != null);
        // The tracking and download answers arrive as JSON arrays, and the local push answer
        // arrives as an object whose "content" array holds the pushes.
        assertEquals("VN", ((JSONArray) answers[0]).optJSONObject(0).optString("country"));
        JSONArray cpi = (JSONArray) answers[1];
        assertEquals(2, cpi.length());
        assertEquals("com.example.galaxyracer", cpi.optJSONObject(0).optString("package_name"));
        JSONArray pushes = ((JSONObject) answers[2]).optJSONArray("content");
        assertEquals(1, pushes.length());
        assertEquals("Hello", pushes.optJSONObject(0).optString("title"));
    }
}
