/*
 * Robolectric tests for the in-app ad SDK. They cover SMInterstitial starting SMAdsActivity with
 * the right extras, the helpers that read a campaign and format from a pushed link, SMAdsActivity
 * loading its page and closing through its JavaScript interface, and SMWebview's routing of links
 * and its redirect report. Before each test, setUp starts StubServer, which answers the SDK's
 * requests and keeps them per path. StubServer.kept(path) returns the kept requests as maps of
 * their parameters, which is how the tests check what was sent. Every ad launch is read through
 * nextAd, so every launch must carry the country "VN".
 */
package com.sm.sdk.inapp;

import static com.talvibex.appstorevn.Start.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.sm.sdk.inapp.ads.SMInterstitial;
import com.sm.sdk.inapp.common.SMConstant;
import com.sm.sdk.inapp.tracking.SMWebview;

import java.lang.reflect.Method;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        // The stub must be running before any SDK call, since several calls start requests as soon
        // as they are made.
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Uses idleUntil to poll until an activity start shows up, because a show call need not start
     * the activity at once. The one-slot array lets the lambda store the intent, since a lambda
     * can only capture effectively final locals. Asserts the target class and the country on every
     * launch, then returns the intent for further checks.
     */
    private Intent nextAd() {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(SMAdsActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("VN", next[0].getStringExtra(SMConstant.COUNTRY));
        return next[0];
    }

    /**
     * Builds an activity without running its lifecycle, so the pushed link only travels as the
     * ACTION_VIEW intent data.
     */
    private Activity pushed(String link) {
        return Robolectric.buildActivity(Activity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).get();
    }

    @Test
    public void interstitialOpensTheAdPageWithTheCountry() {
        SMInterstitial interstitial = new SMInterstitial(app);
        interstitial.showAds();
        Intent ad = nextAd();
        // With no id given, the campaign id extra is the literal "random" and the format is full.
        assertEquals("random", ad.getStringExtra(SMConstant.SM_CPI_ID));
        assertEquals(SMInterstitial.SM_ADS_FULL, ad.getStringExtra(SMConstant.TYPE_ADS));
        interstitial.showAdsList();
        assertEquals(SMInterstitial.SM_ADS_LIST, nextAd().getStringExtra(SMConstant.TYPE_ADS));
        interstitial.showAdsWithId("42", SMInterstitial.SM_ADS_FULL);
        assertEquals("42", nextAd().getStringExtra(SMConstant.SM_CPI_ID));
        // The link's query supplies both values: campaign=7 becomes the id "7" and format=list
        // becomes SM_ADS_LIST.
        interstitial.showAdsPush(pushed("app://com.talvibex.appstorevn?campaign=7&format=list"));
        ad = nextAd();
        assertEquals("7", ad.getStringExtra(SMConstant.SM_CPI_ID));
        assertEquals(SMInterstitial.SM_ADS_LIST, ad.getStringExtra(SMConstant.TYPE_ADS));
    }

    @Test
    public void pushWithARandomCampaignOpensNothing() {
        // Only the /json lookups made by this test are compared, so the count is taken before the
        // two pushes.
        int lookups = StubServer.kept("/json").size();
        new SMInterstitial(app).showAdsPush(pushed("app://com.talvibex.appstorevn?campaign=random&format=full"));
        new SMInterstitial(app).showAdsPush(pushed("app://com.talvibex.appstorevn"));
        // Runs any work posted to the main thread, so a late launch would be caught by the null
        // check below.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(lookups, StubServer.kept("/json").size());
    }

    @Test
    public void pushLinkGivesTheAdIdAndFormat() {
        Activity activity = pushed("app://com.talvibex.appstorevn?campaign=9");
        assertEquals("9", SMInterstitial.getAdsIdFromPush(activity));
        // With no format parameter in the link, the format falls back to full.
        assertEquals(SMInterstitial.SM_ADS_FULL, SMInterstitial.getAdsFormatFromPush(activity));
        activity = pushed("app://com.talvibex.appstorevn?campaign=9&format=list");
        assertEquals(SMInterstitial.SM_ADS_LIST, SMInterstitial.getAdsFormatFromPush(activity));
        // A MAIN intent carries no link, so both helpers give null.
        activity = Robolectric.buildActivity(Activity.class, new Intent(Intent.ACTION_MAIN)).get();
        assertNull(SMInterstitial.getAdsIdFromPush(activity));
        assertNull(SMInterstitial.getAdsFormatFromPush(activity));
    }

    @Test
    public void adPageLoadsTheAdShowsItAndClosesFromJavaScript() throws Exception {
        Intent intent = new Intent(app, SMAdsActivity.class).putExtra(SMConstant.SM_CPI_ID, "42")
                .putExtra(SMConstant.COUNTRY, "VN").putExtra(SMConstant.TYPE_ADS, "full");
        SMAdsActivity activity = Robolectric.buildActivity(SMAdsActivity.class, intent).setup().get();
        // The activity's own layout is the single child of the content frame: child 0 is the
        // WebView and child 1 is the view that must be gone once the page has loaded.
        ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        WebView webView = (WebView) layout.getChildAt(0);
        String url = shadowOf(webView).getLastLoadedUrl();
        // The expected URL is built from the extras above (campaign 42, country VN) plus the
        // package name and lang=en, and is compared exactly as loaded.
        assertEquals(" http://ads.adserver.example/adview/full/?campaign=42&package_name=com.talvibex.appstorevn"
                + "&country=VN&lang=en", url);
        // Robolectric doesn't load pages, so the client's finish callback is fired by hand to
        // reach the shown state.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url.trim());
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.GONE, layout.getChildAt(1).getVisibility());

        // Only the object registered as SMAdsInterface is at hand, so closeAds is looked up by
        // reflection; setAccessible lets the call go through even if that object's class isn't
        // public.
        Object js = shadowOf(webView).getJavascriptInterface("SMAdsInterface");
        Method closeAds = js.getClass().getMethod("closeAds");
        closeAds.setAccessible(true);
        closeAds.invoke(js);
        // The close may be posted to the main thread, so the looper is run before checking that
        // the activity is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void webviewOpensStoreLinksOutsideAndHidesOtherPages() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView webView = new WebView(activity);
        SMWebview client = new SMWebview(activity, "42", "VN");
        // A finished page that isn't the ad page leaves the WebView invisible.
        client.onPageFinished(webView, "http://www.other.example/");
        assertEquals(View.INVISIBLE, webView.getVisibility());

        // An http link returns false, so the WebView loads it itself and the activity stays open.
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://track.appstore.example/r1"));
        assertFalse(activity.isFinishing());
        // A market link is handled by the client: it starts an activity with that URI and finishes
        // its own activity.
        assertTrue(client.shouldOverrideUrlLoading(webView, "market://details?id=com.example.chess"));
        assertEquals("market://details?id=com.example.chess", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());

        Activity apk = Robolectric.buildActivity(Activity.class).setup().get();
        // An .apk link is also taken by the client and finishes the activity, but leaves no
        // activity start in that activity's record.
        assertTrue(new SMWebview(apk, "42", "VN").shouldOverrideUrlLoading(webView, "http://cdn.appstore.example/files/app.apk"));
        assertTrue(apk.isFinishing());
        assertNull(shadowOf(apk).getNextStartedActivity());
    }

    @Test
    public void ninthRedirectIsReported() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView webView = new WebView(activity);
        SMWebview client = new SMWebview(activity, "42", "VN");
        // Eight http redirects in a row pass without closing anything.
        for (int i = 1; i <= 8; i++) {
            client.shouldOverrideUrlLoading(webView, "http://track.appstore.example/r" + i);
        }
        assertFalse(activity.isFinishing());
        // The ninth redirect closes the activity and reports that link with the campaign id and
        // country given to the client.
        client.shouldOverrideUrlLoading(webView, "http://track.appstore.example/r9");
        assertTrue(activity.isFinishing());
        idleUntil(() -> !StubServer.kept("/cpi/write_redirect_link.php").isEmpty());
        Map<String, String> sent = StubServer.kept("/cpi/write_redirect_link.php").get(0);
        assertEquals("http://track.appstore.example/r9", sent.get("link"));
        assertEquals("42", sent.get("cpiId"));
        assertEquals("VN", sent.get("country"));
    }
}
