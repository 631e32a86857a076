/*
 * Tests the SMUpdate task: it sends version_code 1 to the update check and, depending on the
 * stub's entry for this package, shows no dialog, shows a dialog that opens a store link, or
 * downloads an APK and starts its installer. The shadow routes Apache DefaultHttpClient requests
 * through the JVM's proxy setting; instrumenting org.apache.http.impl.client lets Robolectric
 * apply it to AbstractHttpClient. The latest field is the live server entry, which tests edit
 * before calling check.
 */
package com.sm.sdk.inapp;

import static com.talvibex.appstorevn.Start.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;

import com.sm.sdk.inapp.util.SMUpdate;

import java.io.File;
import java.net.ProxySelector;

import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "org.apache.http.impl.client", shadows = UpdateTest.ShadowProxyRoute.class)
public class UpdateTest {

    /** Routes DefaultHttpClient through the JVM's proxy setting, as the rest of the app is. */
    @Implements(AbstractHttpClient.class)
    public static class ShadowProxyRoute {
        @RealObject
        private AbstractHttpClient client;

        @Implementation
        protected HttpRoutePlanner createHttpRoutePlanner() {
            // ProxySelectorRoutePlanner asks ProxySelector.getDefault for each route, so requests
            // follow the JVM-wide proxy choice.
            return new ProxySelectorRoutePlanner(client.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault());
        }
    }

    private Activity activity;
    private JSONObject latest;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // This object is what the stub answers from, so a test's changes show up in the next
        // check.
        latest = StubServer.data().getJSONObject("updates").getJSONObject(activity.getPackageName());
    }

    private AlertDialog check() {
        // Runs the update check on the AsyncTask and waits for it to finish. Asserts that
        // version_code 1 was sent, then returns the latest dialog, which is null if none was
        // shown.
        SMUpdate update = new SMUpdate(activity, "user");
        update.execute();
        idleUntil(() -> update.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals("1", StubServer.kept("/app/check_update.php").get(0).get("version_code"));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void noUpdateShowsNothing() throws Exception {
        // When the server reports the same version that is sent, no dialog appears.
        latest.put("version_code", 1);
        assertNull(check());
    }

    @Test
    public void storeUpdateOpensTheStoreLink() throws Exception {
        latest.put("on_store", true).put("download", "market://details?id=com.talvibex.appstorevn");
        AlertDialog dialog = check();
        // The message names the server's version name.
        assertEquals("Version 1.1 is out.", shadowOf(dialog).getMessage().toString());
        // The positive button opens the store link; the looper is idled so the started activity is
        // recorded.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.talvibex.appstorevn", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void apkUpdateIsDownloadedAndInstalled() throws Exception {
        // The Download folder on external storage must exist before the file is saved into it.
        new File(Environment.getExternalStorageDirectory(), "Download").mkdirs();
        check().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        File apk = new File(Environment.getExternalStorageDirectory(), "Download/ChoiLuon.apk");
        // The installer intent points at the saved file with the APK MIME type, and the file must
        // not be empty.
        assertEquals("file://" + apk, next[0].getDataString());
        assertEquals("application/vnd.android.package-archive", next[0].getType());
        assertTrue(apk.length() > 0);
    }
}
