/*
 * Drives the home screen under Robolectric against a local stub server. It checks the theme tabs
 * and their lists, the ad shown on start, push links, the floating menu, drawer navigation, the
 * gift and search menu items, the double-back exit and the launch-count rating prompt. Every test
 * restarts the stub server in setUp. Tests get their activities, started intents and condition
 * waits from the Start helpers. The opened helper skips ad screens so an assertion sees the screen
 * a click actually led to.
 */
package com.talvibex.appstorevn;

import static com.talvibex.appstorevn.Start.home;
import static com.talvibex.appstorevn.Start.idleUntil;
import static com.talvibex.appstorevn.Start.next;
import static com.talvibex.appstorevn.Start.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.sm.sdk.inapp.SMAdsActivity;
import com.sm.sdk.inapp.common.SMConstant;
import com.talvibex.appstorevn.util.Vote;

import java.time.Duration;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private JSONObject theme;

    @Before
    public void setUp() throws Exception {
        // Started before any activity is built, because the tests later wait on requests that the
        // stub server records.
        StubServer.start();
        theme = StubServer.data().getJSONObject("theme").getJSONObject("content");
    }

    /** The next screen that main opens, past the ads. */
    private Intent opened(Activity main) {
        Intent intent = next(main);
        // Ad screens may be started ahead of the real target. Each intent whose component class is
        // SMAdsActivity is discarded and the next one taken. An intent with no component, such as
        // a chooser, compares against null and so ends the loop.
        while (SMAdsActivity.class.getName().equals(intent.getComponent() == null ? null : intent.getComponent().getClassName())) {
            intent = next(main);
        }
        return intent;
    }

    /**
     * Requires an explicit intent: getComponent returns null for an implicit one such as a
     * chooser, and this line would then throw.
     */
    private String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void homeShowsTheThemeTabsOnTheStartTab() {
        MainActivity main = home(null);
        ViewPager pager = main.findViewById(R.id.viewPager);
        // Four theme tabs are expected, with the pager starting on index 1. The tab strip marks
        // the current tab in white and the others in gray.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.indicator)).getChildAt(0);
        assertEquals("Collections", ((TextView) tabs.getChildAt(2)).getText().toString());
        assertEquals(main.getResources().getColor(R.color.white), ((TextView) tabs.getChildAt(1)).getCurrentTextColor());
        assertEquals(main.getResources().getColor(R.color.gray_text_indicator), ((TextView) tabs.getChildAt(0)).getCurrentTextColor());
        // Tab contents load asynchronously. The wait ends only once the cover image has been
        // requested and pages 1, 2 and 3 hold 4, 2 and 3 rows.
        idleUntil(() -> !StubServer.kept("/files/cover.png").isEmpty() && page(main, 1).getCount() == 4 && page(main, 2).getCount() == 2 && page(main, 3).getCount() == 3);
        ListView apps = page(main, 1);
        assertEquals("Galaxy Racer", ((TextView) apps.getAdapter().getView(1, null, apps).findViewById(R.id.name)).getText().toString());
        // Child 0 of the first app list is itself a ViewPager with two pages, so the app rows
        // start at adapter position 1.
        assertEquals(2, ((ViewPager) apps.getChildAt(0)).getAdapter().getCount());
    }

    @Test
    public void homeShowsTheSmAdWhenChartboostHasNone() throws Exception {
        // Without a push link, the first intent from home is expected to be the SM ad with
        // campaign id "random" and type "full".
        Intent ad = next(home(null));
        assertEquals(SMAdsActivity.class.getName(), screen(ad));
        assertEquals("random", ad.getStringExtra(SMConstant.SM_CPI_ID));
        assertEquals("full", ad.getStringExtra(SMConstant.TYPE_ADS));

    }

    @Test
    public void pushLinkShowsItsAdInsteadOfTheFallback() {
        // The deep link's query values are expected to reach the ad intent: campaign=42 becomes
        // SM_CPI_ID "42" and format=list becomes TYPE_ADS "list".
        Intent push = new Intent(Intent.ACTION_VIEW, Uri.parse("app://com.talvibex.appstorevn?campaign=42&format=list"));
        assertEquals(FlashActivity.class.getName(), push.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()).getClassName());
        MainActivity main = home(push);
        Intent ad = next(main);
        assertEquals("42", ad.getStringExtra(SMConstant.SM_CPI_ID));
        assertEquals("list", ad.getStringExtra(SMConstant.TYPE_ADS));
        // After pending main-looper work has run, nothing more may start, so the fallback ad is
        // not shown as well as the linked one.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void floatingMenuSharesAndOpensFanpageAndSpin() throws Exception {
        MainActivity main = home(null);
        main.findViewById(R.id.share).performClick();
        // Share goes through a chooser whose wrapped intent carries the store page URL as its
        // text.
        Intent chooser = opened(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=com.talvibex.appstorevn", share.getStringExtra(Intent.EXTRA_TEXT));
        main.findViewById(R.id.fanpage).performClick();
        assertEquals("http://fanpage.appstore.example/", opened(main).getStringExtra("LINK"));
        main.findViewById(R.id.spin).performClick();
        Intent spin = opened(main);
        assertEquals(WebviewActivity.class.getName(), screen(spin));
        assertEquals("http://spin.example/", spin.getStringExtra("LINK"));

        // fanpage is a static field on FlashActivity, so a fresh home must be built to see the
        // effect of clearing it. With an empty link, the fanpage button is expected to be gone.
        FlashActivity.fanpage = "";
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, main.findViewById(R.id.fanpage).getVisibility());
    }

    @Test
    public void drawerPositionsOpenTheirScreens() {
        MainActivity main = home(null);
        // The navigation drawer fragment's root view is the ListView whose rows are clicked.
        ListView drawer = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        ViewPager pager = main.findViewById(R.id.viewPager);
        // Each case pairs a drawer position with its expected outcome. An Integer is the pager tab
        // the row selects. A String is the action of a chooser that wraps a message/rfc822 email
        // intent. A Class is the screen the row starts. Positions 0, 4 and 8 are not checked.
        Object[][] cases = {{1, 0}, {2, AppManagerActivity.class}, {3, 3}, {5, Intent.ACTION_CHOOSER}, {6, InfoActivity.class},
                {7, EBookActivity.class}, {9, DownloadManagerActivity.class}, {10, WallpaperCollectionActivity.class}};
        for (Object[] c : cases) {
            int position = (Integer) c[0];
            // performItemClick needs a row view, so one is built from the adapter; the same number
            // is passed as both position and id.
            drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
            if (c[1] instanceof Integer) {
                assertEquals(c[1], pager.getCurrentItem());
            } else if (c[1] instanceof String) {
                Intent mail = opened(main);
                assertEquals(c[1], mail.getAction());
                assertEquals("message/rfc822", ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
            } else {
                assertEquals(((Class<?>) c[1]).getName(), screen(opened(main)));
            }
        }
    }

    @Test
    public void giftOpensTheFirstListedAppNotInstalled() {
        // Because the first listed app's package is installed, the gift action is expected to pass
        // it over and open the puzzletown tracking link in OpenActivity.
        Device.install("com.example.galaxyracer");
        MainActivity main = home(null);
        shadowOf(main).clickMenuItem(R.id.action_gift);
        Intent open = opened(main);
        assertEquals(OpenActivity.class.getName(), screen(open));
        assertEquals("http://track.appstore.example/click?app=puzzletown", open.getStringExtra("LINK"));
        shadowOf(main).clickMenuItem(R.id.action_search);
        assertEquals(SearchKeyActivity.class.getName(), screen(opened(main)));
        WebView webView = Robolectric.buildActivity(OpenActivity.class, open).setup().get().findViewById(R.id.webview);
        // Nine redirects are fed to the tracking web view's client. The single report recorded
        // afterwards carries only the last one, r9, with cpiId 0 and country VN.
        for (int i = 1; i <= 9; i++) {
            shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://track.appstore.example/r" + i);
        }
        idleUntil(() -> !StubServer.kept("/cpi/write_redirect_link.php").isEmpty());
        Map<String, String> sent = StubServer.kept("/cpi/write_redirect_link.php").get(0);
        assertEquals("0", sent.get("cpiId"));
        assertEquals("http://track.appstore.example/r9", sent.get("link"));
        assertEquals("VN", sent.get("country"));
        // A second home is built from the same intent, its gift action is clicked, and the
        // activity is destroyed right away. The latest dialog must not be left showing once its
        // activity is gone.
        ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup();
        shadowOf(left.get()).clickMenuItem(R.id.action_gift);
        left.destroy();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void backTwiceWithinThreeSecondsExitsWithTheChosenAd() throws Exception {
        MainActivity main = home(null);
        // Takes the start-up ad off the queue so that the later next call sees only what the back
        // presses start.
        next(main);
        main.onBackPressed();
        assertEquals(main.getString(R.string.backpress), ShadowToast.getTextOfLatestToast());
        // The first back press only shows a toast. Idling 3001 ms, just past the three-second
        // window, makes the next press count as a first press again, so a third press is needed
        // before home finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3001));
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        Intent ad = next(main);
        assertEquals(SMAdsActivity.class.getName(), screen(ad));
        // With FlashActivity.adsexit set to 0 and then 3, two quick back presses still finish a
        // freshly built home. Only finishing is checked for these values.
        for (int adsexit : new int[]{0, 3}) {
            FlashActivity.adsexit = adsexit;
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.onBackPressed();
            main.onBackPressed();
            assertTrue(main.isFinishing());
        }
    }

    @Test
    public void voteAsksForARatingOnTheFifthLaunch() {
        // Calls one to four show no dialog. The fifth shows one, and accepting it starts the
        // market link for this app. After the recorded dialogs are reset, five more calls show
        // none.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (int i = 0; i < 4; i++) {
            Vote.rate(activity);
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        Vote.rate(activity);
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.talvibex.appstorevn", shadowOf(activity).getNextStartedActivity().getDataString());
        ShadowAlertDialog.reset();
        for (int i = 0; i < 5; i++) {
            Vote.rate(activity);
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
