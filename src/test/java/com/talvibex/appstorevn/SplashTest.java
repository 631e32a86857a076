/*
 * Runs the splash screen against the stub server and checks where it leads. It goes home with the
 * theme tabs, to the play page when the theme is locked, to a retry dialog after each failed
 * attempt, and only to a toast when the theme status is not zero. Tests edit the shared stub data
 * or the FAILING set before the splash or a retry runs. retryDialog waits for each new dialog in
 * turn.
 */
package com.talvibex.appstorevn;

import static com.talvibex.appstorevn.Start.idleUntil;
import static com.talvibex.appstorevn.Start.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.talvibex.appstorevn.model.ThemeApp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    private JSONObject theme;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // A reference into the stub data; tests edit it in place before building the splash.
        theme = StubServer.data().getJSONObject("theme");
    }

    private FlashActivity splash() {
        return Robolectric.buildActivity(FlashActivity.class).setup().get();
    }

    @Test
    public void splashOpensHomeWithTheThemeTabs() {
        FlashActivity flash = splash();
        // The splash is expected to start home and finish. It sends hl=VN with the theme request
        // and fills the static tab list with four titles, starting on tab 1 with no ad id.
        assertEquals(MainActivity.class.getName(), next(flash).getComponent().getClassName());
        assertTrue(flash.isFinishing());
        assertEquals("VN", MyApplication.lang);
        assertEquals("VN", StubServer.kept("/app/theme.php").get(0).get("hl"));
        List<String> titles = new ArrayList<>();
        for (ThemeApp themeApp : FlashActivity.themeApps) {
            titles.add(themeApp.getTitle());
        }
        assertEquals(List.of("Games", "Apps", "Collections", "HTML5"), titles);
        assertEquals(1, FlashActivity.currentTab);
        assertNull(FlashActivity.adsid);
    }

    @Test
    public void lockOpensThePlayPage() throws Exception {
        // With lock set, the splash opens the notice page in PlayActivity and stays open.
        theme.getJSONObject("content").put("lock", true);
        FlashActivity flash = splash();
        Intent play = next(flash);
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("http://play.appstore.example/notice.html", play.getStringExtra("LINK"));
        assertFalse(flash.isFinishing());
    }

    /** The retry dialog that comes after previous, once it shows. */
    private AlertDialog retryDialog(AlertDialog previous) {
        // Waits until a different dialog is the latest and is showing, then checks that the
        // previous one was dismissed. Each retry therefore has to produce a new dialog.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != previous && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(previous != null && previous.isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void failuresOfferARetryThatStartsOver() throws Exception {
        StubServer.FAILING.add("/json");
        FlashActivity flash = splash();
        AlertDialog dialog = retryDialog(null);
        assertEquals(flash.getString(R.string.network_error), shadowOf(dialog).getMessage().toString());
        StubServer.FAILING.clear();
        Object ip = StubServer.data().remove("ip");
        StubServer.data().put("ip", new JSONObject());
        // The negative button retries. The attempts fail in turn on an empty ip object, on a theme
        // without adsexit and on a failing theme request, before a clean retry reaches home.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        dialog = retryDialog(dialog);
        StubServer.data().put("ip", ip);
        Object adsexit = theme.getJSONObject("content").remove("adsexit");
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        dialog = retryDialog(dialog);
        theme.getJSONObject("content").put("adsexit", adsexit);
        StubServer.FAILING.add("/app/theme.php");
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        dialog = retryDialog(dialog);
        StubServer.FAILING.clear();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(MainActivity.class.getName(), next(flash).getComponent().getClassName());
        // Across all the attempts, the theme request is recorded three times.
        assertEquals(3, StubServer.kept("/app/theme.php").size());
    }

    @Test
    public void statusOtherThanZeroOnlyToasts() throws Exception {
        // A theme status of 1 leads only to the error toast: no screen is started and no dialog is
        // shown.
        theme.put("status", 1);
        FlashActivity flash = splash();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(flash.getString(R.string.error_network), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(flash).getNextStartedActivity());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
