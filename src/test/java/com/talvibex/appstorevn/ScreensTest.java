/*
 * Opens single screens directly with Robolectric and checks what each shows or starts. It covers
 * the play and web views, the tracking web view that hands off to the store, APK and ebook
 * downloads, the app and download managers, info, wallpaper collections, search, a collection's
 * list and app detail. Each test starts the stub server and sets the static language to VN first.
 * The open helper builds a screen from string extras given as name/value pairs, and row and loaded
 * read back a list row's text or a web view's last URL.
 */
package com.talvibex.appstorevn;

import static com.talvibex.appstorevn.Start.idleUntil;
import static com.talvibex.appstorevn.Start.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sm.sdk.inapp.tracking.SMWebview;
import com.talvibex.appstorevn.model.Apps;
import com.talvibex.appstorevn.util.JsonUtil;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Base URL of stub-served files; only the collection banner here uses it.
     */
    private static final String FILES = "http://cdn.appstore.example/files/";

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // lang is static and outlives each test, so it is set every time rather than left to
        // whatever ran before.
        MyApplication.lang = "VN";
    }

    private static <T extends Activity> T open(Class<T> screen, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // Extras alternate key and value; an odd count reads past the array's end and throws.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static ListView list(Activity activity) {
        return activity.findViewById(R.id.list);
    }

    /** The text of the list's row at position. */
    private static String row(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        // id 0 means the row view itself is the TextView; any other id is looked up inside the
        // row.
        return ((TextView) (id == 0 ? row : row.findViewById(id))).getText().toString();
    }

    private static String loaded(Activity activity) {
        // Reads the URL that Robolectric's web view shadow last recorded as loaded.
        return shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void playAndWebviewLoadTheirLink() {
        PlayActivity play = open(PlayActivity.class, "LINK", "http://play.appstore.example/snake/");
        assertEquals("http://play.appstore.example/snake/", loaded(play));
        assertTrue(((WebView) play.findViewById(R.id.webview)).getSettings().getJavaScriptEnabled());
        // An empty LINK_TYPE is passed, and the NAME extra is expected to become the screen title.
        WebviewActivity web = open(WebviewActivity.class, "LINK", "http://spin.example/", "LINK_TYPE", "", "NAME", "Spin");
        assertEquals("http://spin.example/", loaded(web));
        assertEquals("Spin", web.getTitle().toString());
    }

    @Test
    public void openFollowsTheLinkUntilTheStore() {
        OpenActivity open = open(OpenActivity.class, "LINK", "http://track.appstore.example/click?app=chess", "ID", "6");
        WebView webView = open.findViewById(R.id.webview);
        assertEquals("http://track.appstore.example/click?app=chess", loaded(open));
        SMWebview client = (SMWebview) shadowOf(webView).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(webView, "market://details?id=com.example.chess"));
        assertEquals("market://details?id=com.example.chess", next(open).getDataString());
        assertTrue(open.isFinishing());
    }

    @Test
    public void downloadSavesTheApkAndTheManagerInstallsIt() throws Exception {
        DownloadActivity download = open(DownloadActivity.class, "NAME", "Puzzle Town", "LINK", StubServer.data()
                .getJSONArray("apps").getJSONObject(1).getString("link"), "PACKAGE_NAME", "com.example.puzzletown", "type", "app");
        // The download link is app entry 1's, so the stub server serves the APK. Once it is saved
        // as Appstore/Apps/<package>.apk, an install intent with the package-archive type is
        // expected and the screen finishes.
        Intent install = next(download);
        File apk = new File(Environment.getExternalStorageDirectory(), "Appstore/Apps/com.example.puzzletown.apk");
        assertEquals("file://" + apk, install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(apk.length() > 0);
        assertTrue(download.isFinishing());

        // The manager lists the saved file by name, and clicking row 0 starts the same file URI.
        DownloadManagerActivity manager = open(DownloadManagerActivity.class);
        ListView list = list(manager);
        assertEquals("com.example.puzzletown.apk", row(list, 0, 0));
        list.performItemClick(null, 0, 0);
        assertEquals("file://" + apk, next(manager).getDataString());
    }

    @Test
    public void appManagerLaunchesAnInstalledApp() {
        Device.install("com.example.chess");
        AppManagerActivity manager = open(AppManagerActivity.class);
        ListView list = list(manager);
        // The row is found by scanning for the package name, so its position in the list does not
        // matter.
        for (int i = 0; i < list.getCount(); i++) {
            if (row(list, i, 0).equals("com.example.chess")) {
                list.performItemClick(null, i, i);
            }
        }
        // The .Main class name comes from the launcher entry that Device.install registers.
        assertEquals("com.example.chess.Main", next(manager).getComponent().getClassName());
    }

    @Test
    public void infoShowsNameAndVersion() {
        String info = ((TextView) open(InfoActivity.class).findViewById(R.id.info)).getText().toString();
        // Passing info as the message shows the actual text if the check fails.
        assertTrue(info, info.startsWith("AppStore VN 1.0\n\n"));
    }

    @Test
    public void ebookDownloadsABookThenOpensIt() {
        EBookActivity ebooks = open(EBookActivity.class);
        ListView list = list(ebooks);
        idleUntil(() -> list.getCount() == 2);
        assertEquals("The Tale of Kieu - Nguyen Du", row(list, 0, 0));
        // The first click downloads b1.epub and opens it as epub. The second click opens the
        // existing file, and the stub server records one book request only, so the file is not
        // fetched again.
        list.performItemClick(null, 0, 0);
        Intent read = next(ebooks);
        File book = new File(Environment.getExternalStorageDirectory(), "Ebook/book/b1.epub");
        assertEquals("file://" + book, read.getDataString());
        assertEquals("application/epub+zip", read.getType());
        assertTrue(book.length() > 0);
        list.performItemClick(null, 0, 0);
        assertEquals("file://" + book, shadowOf(ebooks).getNextStartedActivity().getDataString());
        assertEquals(1, StubServer.kept("/files/book.epub").size());
    }

    @Test
    public void wallpaperCollectionsAreListed() {
        ListView list = list(open(WallpaperCollectionActivity.class));
        idleUntil(() -> list.getCount() == 2);
        assertEquals("Mountains", row(list, 0, R.id.name));
        assertEquals("12 pictures", row(list, 0, R.id.num_pics));
    }

    @Test
    public void searchTakesAKeywordAndListsWhatMatches() throws Exception {
        SearchKeyActivity key = open(SearchKeyActivity.class);
        key.findViewById(R.id.search).performClick();
        // An empty keyword only raises a toast. Once text is entered, it is passed on as the
        // SEARCH extra.
        assertEquals(key.getString(R.string.input_keyword), ShadowToast.getTextOfLatestToast());
        ((EditText) key.findViewById(R.id.keyword)).setText("chess");
        key.findViewById(R.id.search).performClick();
        assertEquals("chess", next(key).getStringExtra("SEARCH"));

        ListView found = list(open(SearchActivity.class, "SEARCH", "chess"));
        idleUntil(() -> found.getCount() == 1);
        assertEquals("Chess Master", row(found, 0, R.id.name));
        ListView none = list(open(SearchActivity.class, "SEARCH", "zzz"));
        // A search with no match gives no count to wait for. The test waits for the second search
        // request, sleeps briefly for its response, and drains the main looper before checking
        // that the list stayed empty.
        idleUntil(() -> StubServer.kept("/app/search.php").size() == 2);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, none.getCount());
    }

    @Test
    public void collectionListsItsAppsNotInstalled() {
        Device.install("com.example.musicbox");
        CollectionActivity collection = open(CollectionActivity.class, "ID", "c2", "BANNER", FILES + "banner.png",
                "NAME", "Daily tools", "DES", "Apps for every day.");
        ListView list = list(collection);
        // With com.example.musicbox installed, three rows are expected. Child 0 shows the DES
        // text, followed by Photo Studio and Chess Master.
        idleUntil(() -> list.getCount() == 3);
        assertEquals("Apps for every day.", ((TextView) list.getChildAt(0).findViewById(R.id.desc)).getText().toString());
        assertEquals("Photo Studio", row(list, 1, R.id.name));
        assertEquals("Chess Master", row(list, 2, R.id.name));
    }

    @Test
    public void detailShowsTheRowDescriptionAndScreenshots() throws Exception {
        // The Apps object is parsed from stub entry 3 and passed whole as the APPS extra.
        Apps apps = JsonUtil.getApps(new JSONObject().put("content", new org.json.JSONArray()
                .put(StubServer.data().getJSONArray("apps").get(3))), new ArrayList<Apps>()).get(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra(DetailActivity.APPS, apps);
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        assertEquals("Photo Studio", ((TextView) detail.findViewById(R.id.name)).getText().toString());
        assertEquals("Photo Studio for every day.", ((TextView) detail.findViewById(R.id.desc)).getText().toString());
        // Two screenshot views are expected for this entry.
        assertEquals(2, ((LinearLayout) detail.findViewById(R.id.screenshots)).getChildCount());
    }
}
