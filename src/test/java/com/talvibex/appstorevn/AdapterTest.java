/*
 * Tests the store's list adapters: AppAdapter rows and where a tap on them leads, BannerAdapter
 * pages, and CollectionAdapter rows. setUp parses the apps from StubServer's "apps" data with
 * JsonUtil.getApps, wrapping them under "content" as that method reads them. AppAdapter starts its
 * screens after a delay, so taps go through tap, which advances the main looper by 400 ms before
 * reading the started activity.
 */
package com.talvibex.appstorevn;

import static com.talvibex.appstorevn.Start.idleUntil;
import static com.talvibex.appstorevn.Start.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talvibex.appstorevn.adapter.AppAdapter;
import com.talvibex.appstorevn.adapter.BannerAdapter;
import com.talvibex.appstorevn.adapter.CollectionAdapter;
import com.talvibex.appstorevn.database.PairHelper;
import com.talvibex.appstorevn.model.Apps;
import com.talvibex.appstorevn.model.Collection;
import com.talvibex.appstorevn.network.NetworkOperator;
import com.talvibex.appstorevn.util.JsonUtil;

import java.time.Duration;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AdapterTest {

    private Activity activity;
    /** The server's apps: free sticky, paid, html5, free, free, paid. */
    private ArrayList<Apps> apps;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        apps = JsonUtil.getApps(new JSONObject().put("content", StubServer.data().getJSONArray("apps")), new ArrayList<Apps>());
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps the button, then gives the adapter's delay its 400 ms. */
    private Intent tap(View button) {
        button.performClick();
        // Advancing the looper clock by 400 ms runs the delayed start. The result is null when
        // nothing was started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void appRowsShowTheirStateAndStickyBanner() {
        // Device.install is applied to com.example.photostudio before the adapter is built, since
        // rows read the install state when they are bound.
        Device.install("com.example.photostudio");
        AppAdapter adapter = new AppAdapter(activity, R.layout.item_layout, apps);
        ListView list = new ListView(activity);
        View row = adapter.getView(0, null, list);
        assertEquals("Galaxy Racer", text(row, R.id.name));
        // Size and download count are shown as formatted text, such as "11 Mb" and "10,000+".
        assertEquals("11 Mb", text(row, R.id.size));
        assertEquals("10,000+", text(row, R.id.total_download));
        assertEquals(activity.getString(R.string.free_install), text(row, R.id.state));
        // The sticky app at position 0 shows its banner.
        assertEquals(View.VISIBLE, row.findViewById(R.id.banner).getVisibility());
        // Reusing row 0 for the html5 app checks that a recycled row hides the banner again.
        row = adapter.getView(2, row, list);
        assertEquals(activity.getString(R.string.play_now), text(row, R.id.state));
        assertEquals(View.GONE, row.findViewById(R.id.banner).getVisibility());
        assertEquals(activity.getString(R.string.open), text(adapter.getView(3, null, list), R.id.state));
    }

    @Test
    public void appRowTapsRouteByInstallLinkTypeAndPayment() {
        Device.install("com.example.photostudio");
        // A pair row with value 1 for com.example.chess is stored before the adapter reads it.
        ContentValues pair = new ContentValues();
        pair.put("package_name", "com.example.chess");
        pair.put("value", 1);
        new PairHelper(activity).getWritableDatabase().insert("pair", null, pair);
        AppAdapter adapter = new AppAdapter(activity, R.layout.item_layout, apps);
        ListView list = new ListView(activity);
        // The expected screen for each position; null stands for a start whose class name ends in
        // ".Main".
        String[] screens = {OpenActivity.class.getName(), DownloadActivity.class.getName(), PlayActivity.class.getName(),
                null, OpenActivity.class.getName(), OpenActivity.class.getName()};
        for (int i = 0; i < apps.size(); i++) {
            Intent intent = tap(adapter.getView(i, null, list).findViewById(R.id.download));
            // The app name is the assertion message, so a failure shows which row went wrong.
            assertEquals(apps.get(i).getName(), screens[i], intent.getComponent().getClassName().endsWith(".Main") ? null
                    : intent.getComponent().getClassName());
            // The LINK extra must equal the app's link exactly when a named screen is expected.
            assertEquals(apps.get(i).getLink().equals(intent.getStringExtra("LINK")), screens[i] != null);
        }
        Intent download = tap(adapter.getView(1, null, list).findViewById(R.id.download));
        assertEquals("com.example.puzzletown", download.getStringExtra("PACKAGE_NAME"));
        assertEquals("app", download.getStringExtra("type"));
        Intent open = tap(adapter.getView(0, null, list).findViewById(R.id.download));
        assertEquals("1", open.getStringExtra("ID"));
        assertEquals("Galaxy Racer", open.getStringExtra("NAME"));
        PackageInfo noLauncher = new PackageInfo();
        noLauncher.packageName = "com.example.musicbox";
        // A PackageInfo with no activities is installed, so this package has no launch entry;
        // tapping row 4 must then start nothing.
        shadowOf(activity.getPackageManager()).installPackage(noLauncher);
        assertNull(tap(adapter.getView(4, null, list).findViewById(R.id.download)));
    }

    @Test
    public void bannerPagesOpenTheDetailOrTheApp() {
        ViewPager pager = new ViewPager(activity);
        BannerAdapter adapter = new BannerAdapter(activity, apps);
        pager.setAdapter(adapter);
        View page = (View) adapter.instantiateItem(pager, 1);
        assertEquals("Puzzle Town", text(page, R.id.name));
        // The size line is the localized label followed by the size, for example "Size 12Mb".
        assertEquals(activity.getString(R.string.size) + " 12Mb", text(page, R.id.size));
        assertEquals(DownloadActivity.class.getName(), tap(page.findViewById(R.id.download_gp)).getComponent().getClassName());
        // The banner click starts the detail screen without the adapter's delay, so no looper
        // advance is needed here.
        page.findViewById(R.id.banner_layout).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Puzzle Town", ((Apps) detail.getSerializableExtra(DetailActivity.APPS)).getName());
        adapter.destroyItem(pager, 1, page);
        // Destroying the page removes its view from the pager.
        assertEquals(0, pager.getChildCount());
        // Pages show the shared placeholder while their banner fails; swiping on destroys the first ones.
        StubServer.FAILING.add("/files/banner.png");
        activity.setContentView(pager);
        shadowOf(Looper.getMainLooper()).idle();
        pager.setCurrentItem(4, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Destroying pages must not recycle the bitmap of the shared placeholder drawable.
        assertFalse(((BitmapDrawable) activity.getDrawable(R.drawable.icon_default_land)).getBitmap().isRecycled());
    }

    @Test
    public void collectionRowsOpenTheCollectionAndTheirApps() {
        ArrayList<Collection> collections = new ArrayList<>();
        // The callback parses the response into the list; a parse error is rethrown as an
        // AssertionError so the test fails instead of waiting until idleUntil gives up.
        NetworkOperator.getInstance().init(activity).getCollections(response -> {
            try {
                JsonUtil.getCollections(response, collections);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, null);
        idleUntil(() -> collections.size() == 2);
        // Row 1 is built with no view to reuse, so it must bind the second collection from
        // scratch.
        View row = new CollectionAdapter(activity, R.layout.item_collection, collections).getView(1, null, new ListView(activity));
        assertEquals("Daily tools", text(row, R.id.name));
        assertEquals("Chess Master", text(row, R.id.title3));
        // Both the row and its "more" button open CollectionActivity with the collection's id and
        // description.
        row.performClick();
        Intent collection = shadowOf(activity).getNextStartedActivity();
        assertEquals(CollectionActivity.class.getName(), collection.getComponent().getClassName());
        assertEquals("c2", collection.getStringExtra("ID"));
        assertEquals("Apps for every day.", collection.getStringExtra("DES"));
        row.findViewById(R.id.more).performClick();
        assertEquals("c2", shadowOf(activity).getNextStartedActivity().getStringExtra("ID"));
        row.findViewById(R.id.app2).performClick();
        // Tapping the second app opens that app's detail, and no further activity may be started
        // after it.
        assertEquals("Music Box", ((Apps) next(activity).getSerializableExtra(DetailActivity.APPS)).getName());
        assertNull(shadowOf(activity).getNextStartedActivity());
        ArrayList<Apps> two = collections.get(0).getList_app();
        // Cuts the first collection down to two apps, then rebinds the recycled row for it.
        two.subList(2, two.size()).clear();
        row = new CollectionAdapter(activity, R.layout.item_collection, collections).getView(0, row, new ListView(activity));
        assertEquals(two.get(1).getName(), text(row, R.id.title2));
        // With only two apps, the third slot stays in the layout but is hidden as INVISIBLE.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.app3).getVisibility());
    }
}
