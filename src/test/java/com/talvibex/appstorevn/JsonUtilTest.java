/*
 * Checks how JsonUtil turns JSON content arrays from the stub server's data into model lists. It
 * covers defaults for optional app fields, the behaviour when a required key is missing, dropping
 * of installed packages, apps nested in collections, the extra entries news lists get, and ebook
 * download state read from external storage. The content helper wraps any items in the {"content":
 * [...]} shape that each parser is given.
 */
package com.talvibex.appstorevn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Environment;

import com.talvibex.appstorevn.model.Apps;
import com.talvibex.appstorevn.model.Collection;
import com.talvibex.appstorevn.model.EBook;
import com.talvibex.appstorevn.model.News;
import com.talvibex.appstorevn.util.JsonUtil;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilTest {

    /**
     * App entries from the stub data, picked by index in each test.
     */
    private JSONArray apps;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        apps = StubServer.data().getJSONArray("apps");
    }

    /**
     * Builds {"content": [items]}, so a test can feed a chosen subset of entries in a chosen
     * order.
     */
    private static JSONObject content(Object... items) throws JSONException {
        return new JSONObject().put("content", new JSONArray(java.util.Arrays.asList(items)));
    }

    @Test
    public void appsKeepOptionalDefaultsAndStopAtAMissingKey() throws Exception {
        // Copying through toString leaves the stub data untouched while the copy loses its youtube
        // key.
        JSONObject broken = new JSONObject(apps.getJSONObject(0).toString());
        broken.remove("youtube");
        ArrayList<Apps> list = new ArrayList<>();
        // Entries are appended one at a time: entry 4 is already in the list when the broken copy
        // throws, and the JSONException reaches the caller.
        try {
            JsonUtil.getApps(content(apps.getJSONObject(4), broken), list);
            fail();
        } catch (JSONException expected) {
            assertEquals(1, list.size());
        }
        Apps music = list.get(0);
        // Entry 4 yields 0 for paid and sticky, null for link type, and two screenshots.
        assertEquals(0, music.getPaid());
        assertEquals(0, music.getSticky());
        assertNull(music.getLink_type());
        assertEquals(2, music.getScreenshot().size());
        // getBanner appends to the same list, so its entry lands at index 1, after the entry
        // parsed above.
        Apps banner = JsonUtil.getBanner(content(apps.getJSONObject(2)), list).get(1);
        assertEquals("html5", banner.getLink_type());
        assertEquals(1, JsonUtil.getApps(content(apps.getJSONObject(0)), new ArrayList<Apps>()).get(0).getSticky());
    }

    @Test
    public void appsDesDropsInstalledApps() throws Exception {
        // With com.example.snake installed, entries 1, 2 and 3 give two apps. Entry 2 is dropped,
        // which leaves entry 3, Photo Studio, second.
        Device.install("com.example.snake");
        ArrayList<Apps> list = JsonUtil.getAppsDes(RuntimeEnvironment.getApplication(),
                content(apps.getJSONObject(1), apps.getJSONObject(2), apps.getJSONObject(3)), new ArrayList<Apps>());
        assertEquals(2, list.size());
        assertEquals("Photo Studio", list.get(1).getName());
    }

    @Test
    public void collectionsCarryTheirOwnApps() throws Exception {
        // Collection apps are not filtered the same way: all three nested entries remain,
        // including the installed Snake HTML5. An empty apps array gives an empty list.
        Device.install("com.example.snake");
        JSONObject top = new JSONObject().put("id", "c1").put("name", "Top").put("banner", "b").put("desc", "d")
                .put("apps", new JSONArray().put(apps.get(0)).put(apps.get(1)).put(apps.get(2)));
        // A copy of the first collection with a new id and no apps.
        JSONObject empty = new JSONObject(top.toString()).put("id", "c3").put("apps", new JSONArray());
        ArrayList<Collection> list = JsonUtil.getCollections(content(top, empty), new ArrayList<Collection>());
        assertEquals(3, list.get(0).getList_app().size());
        assertEquals("Snake HTML5", list.get(0).getList_app().get(2).getName());
        assertEquals(0, list.get(1).getList_app().size());
    }

    @Test
    public void newsGetAnAdBeforeEveryFifthItem() throws Exception {
        JSONObject[] news = new JSONObject[12];
        for (int i = 0; i < news.length; i++) {
            news[i] = new JSONObject().put("ID", "" + i).put("thumb", "t").put("guid", "g").put("post_date", "d")
                    .put("post_title", "p").put("app", "a").put("giftcode", false).put("paid", true);
        }
        // Twelve news items give 14 entries in the list form, two more than the input, while the
        // grid form adds none.
        assertEquals(14, JsonUtil.getNews(content((Object[]) news), new ArrayList<News>()).size());
        assertEquals(12, JsonUtil.getNewsGrid(content((Object[]) news), new ArrayList<News>()).size());
    }

    @Test
    public void ebookIsDownloadedWhenItsFileIsPresent() throws Exception {
        // An empty file under external storage at Ebook/book/b1.epub is enough to mark the first
        // book as downloaded. The second book has no file and is not marked.
        File book = new File(Environment.getExternalStorageDirectory(), "Ebook/book/b1.epub");
        book.getParentFile().mkdirs();
        book.createNewFile();
        ArrayList<EBook> list = JsonUtil.getEbook(new JSONObject().put("content", StubServer.data().getJSONArray("ebooks")),
                new ArrayList<EBook>());
        assertTrue(list.get(0).isDownload());
        assertFalse(list.get(1).isDownload());
        assertEquals("Nguyen Du", list.get(0).getAuthor());
    }
}
