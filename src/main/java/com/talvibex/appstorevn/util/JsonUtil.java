/*
 * Converts server responses into model lists. Each method walks the response's required "content"
 * array and appends one model per element to the list the caller passes in, then returns that same
 * list. Keys read with getString, getInt, getJSONArray or getBoolean are required: a missing key
 * throws JSONException partway through, and elements already appended stay in the caller's list.
 * Only keys checked with has() are optional, and when they are absent the model keeps its own
 * defaults. Some parsers also filter or annotate their results: installed packages are dropped, ad
 * placeholders are inserted among news items, and ebooks are marked by whether a local file
 * exists.
 */
package com.talvibex.appstorevn.util;

import android.content.Context;

import com.talvibex.appstorevn.model.Apps;
import com.talvibex.appstorevn.model.Collection;
import com.talvibex.appstorevn.model.EBook;
import com.talvibex.appstorevn.model.News;
import com.talvibex.appstorevn.model.Wallpaper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    /**
     * Reads "paid", "sticky" and "link_type" only when present. Every other field, including the
     * "screenshots" array, must be present.
     */
    public static ArrayList<Apps> getApps(JSONObject response, ArrayList<Apps> list) throws JSONException {
        // Throws if "content" is missing. An empty array leaves the list unchanged.
        JSONArray array = response.getJSONArray("content");
        for (int i = 0; i < array.length(); i++) {
            JSONObject data = array.getJSONObject(i);
            Apps apps = new Apps();
            apps.setId(data.getString("id"));
            apps.setName(data.getString("name"));
            apps.setLink(data.getString("link"));
            apps.setDesc(data.getString("desc"));
            apps.setSize(data.getString("size"));
            apps.setIcon(data.getString("icon"));
            apps.setBanner(data.getString("banner"));
            apps.setDeveloper(data.getString("developer"));
            apps.setCategory(data.getString("category"));
            apps.setRate(data.getInt("rate"));
            apps.setInstalls(data.getString("installs"));
            apps.setVersion(data.getString("version"));
            apps.setYoutube(data.getString("youtube"));
            apps.setPackage_name(data.getString("package_name"));
            if (data.has("paid")) {
                apps.setPaid(data.getInt("paid"));
            }
            if (data.has("sticky")) {
                apps.setSticky(data.getInt("sticky"));
            }
            // Screenshot URLs are copied in array order. An empty array gives an empty list, not
            // null.
            JSONArray array_ss = data.getJSONArray("screenshots");
            ArrayList<String> list_ss = new ArrayList<>();
            for (int j = 0; j < array_ss.length(); j++) {
                list_ss.add(array_ss.getString(j));
            }
            apps.setScreenshot(list_ss);
            if (data.has("link_type")) {
                apps.setLink_type(data.getString("link_type"));
            }
            // Because the caller's list is appended to, calling twice with the same list
            // accumulates items, for example across pages.
            list.add(apps);
        }
        return list;
    }

    /**
     * Parses exactly the same keys and rules as getApps, so a format change must be made in both
     * methods.
     */
    public static ArrayList<Apps> getBanner(JSONObject response, ArrayList<Apps> list) throws JSONException {
        JSONArray array = response.getJSONArray("content");
        for (int i = 0; i < array.length(); i++) {
            JSONObject data = array.getJSONObject(i);
            Apps apps = new Apps();
            apps.setId(data.getString("id"));
            apps.setName(data.getString("name"));
            apps.setLink(data.getString("link"));
            apps.setDesc(data.getString("desc"));
            apps.setSize(data.getString("size"));
            apps.setIcon(data.getString("icon"));
            apps.setBanner(data.getString("banner"));
            apps.setDeveloper(data.getString("developer"));
            apps.setCategory(data.getString("category"));
            apps.setRate(data.getInt("rate"));
            apps.setInstalls(data.getString("installs"));
            apps.setVersion(data.getString("version"));
            apps.setYoutube(data.getString("youtube"));
            apps.setPackage_name(data.getString("package_name"));
            if (data.has("paid")) {
                apps.setPaid(data.getInt("paid"));
            }
            if (data.has("sticky")) {
                apps.setSticky(data.getInt("sticky"));
            }
            JSONArray array_ss = data.getJSONArray("screenshots");
            ArrayList<String> list_ss = new ArrayList<>();
            for (int j = 0; j < array_ss.length(); j++) {
                list_ss.add(array_ss.getString(j));
            }
            apps.setScreenshot(list_ss);
            if (data.has("link_type")) {
                apps.setLink_type(data.getString("link_type"));
            }
            list.add(apps);
        }
        return list;
    }

    /**
     * Differs from getApps in three ways: it requires "short_desc", it ignores "sticky", and it
     * drops any app that is installed on the device.
     */
    public static ArrayList<Apps> getAppsDes(Context context, JSONObject response, ArrayList<Apps> list) throws JSONException {
        JSONArray array = response.getJSONArray("content");
        for (int i = 0; i < array.length(); i++) {
            JSONObject data = array.getJSONObject(i);
            Apps apps = new Apps();
            apps.setId(data.getString("id"));
            apps.setName(data.getString("name"));
            apps.setLink(data.getString("link"));
            apps.setDesc(data.getString("desc"));
            apps.setSize(data.getString("size"));
            apps.setPackage_name(data.getString("package_name"));
            apps.setShort_desc(data.getString("short_desc"));
            apps.setIcon(data.getString("icon"));
            apps.setBanner(data.getString("banner"));
            apps.setDeveloper(data.getString("developer"));
            apps.setCategory(data.getString("category"));
            apps.setRate(data.getInt("rate"));
            apps.setInstalls(data.getString("installs"));
            apps.setVersion(data.getString("version"));
            apps.setYoutube(data.getString("youtube"));
            if (data.has("paid")) {
                apps.setPaid(data.getInt("paid"));
            }
            JSONArray array_ss = data.getJSONArray("screenshots");
            ArrayList<String> list_ss = new ArrayList<>();
            for (int j = 0; j < array_ss.length(); j++) {
                list_ss.add(array_ss.getString(j));
            }
            apps.setScreenshot(list_ss);
            if (data.has("link_type")) {
                apps.setLink_type(data.getString("link_type"));
            }
            // The check runs after the whole element is parsed, so a malformed element throws even
            // when its app is installed. The context is used only for this check.
            if (!Util.isPackageInstalled(apps.getPackage_name(), context)) {
                list.add(apps);
            }
        }
        return list;
    }

    /**
     * Each collection carries a required nested "apps" array. Its apps are parsed with the same
     * keys as getAppsDes, but none are filtered by install state and "sticky" is not read.
     */
    public static ArrayList<Collection> getCollections(JSONObject response, ArrayList<Collection> list) throws JSONException {
        JSONArray array = response.getJSONArray("content");
        for (int i = 0; i < array.length(); i++) {
            JSONObject data = array.getJSONObject(i);
            Collection collection = new Collection();
            collection.setId(data.getString("id"));
            collection.setName(data.getString("name"));
            collection.setBanner(data.getString("banner"));
            collection.setDes(data.getString("desc"));
            JSONArray array_app = data.getJSONArray("apps");
            ArrayList<Apps> list_app = new ArrayList<>();
            for (int j = 0; j < array_app.length(); j++) {
                JSONObject dataapp = array_app.getJSONObject(j);
                Apps app = new Apps();
                app.setId(dataapp.getString("id"));
                app.setName(dataapp.getString("name"));
                app.setLink(dataapp.getString("link"));
                app.setDesc(dataapp.getString("desc"));
                app.setSize(dataapp.getString("size"));
                app.setPackage_name(dataapp.getString("package_name"));
                app.setShort_desc(dataapp.getString("short_desc"));
                app.setIcon(dataapp.getString("icon"));
                app.setBanner(dataapp.getString("banner"));
                app.setDeveloper(dataapp.getString("developer"));
                app.setCategory(dataapp.getString("category"));
                app.setRate(dataapp.getInt("rate"));
                app.setInstalls(dataapp.getString("installs"));
                app.setVersion(dataapp.getString("version"));
                app.setYoutube(dataapp.getString("youtube"));
                if (dataapp.has("paid")) {
                    app.setPaid(dataapp.getInt("paid"));
                }
                JSONArray array_ss = dataapp.getJSONArray("screenshots");
                ArrayList<String> list_ss = new ArrayList<>();
                for (int k = 0; k < array_ss.length(); k++) {
                    list_ss.add(array_ss.getString(k));
                }
                app.setScreenshot(list_ss);
                if (dataapp.has("link_type")) {
                    app.setLink_type(dataapp.getString("link_type"));
                }
                // If any nested app throws, its collection is never added, although earlier
                // collections stay in the list.
                list_app.add(app);
            }
            // Every collection gets its own list, which may be empty if "apps" is empty.
            collection.setList_app(list_app);
            list.add(collection);
        }
        return list;
    }

    /**
     * All five keys are required, and "num_pics" must be readable as an int.
     */
    public static ArrayList<Wallpaper> getWallCollection(JSONObject response, ArrayList<Wallpaper> list) throws JSONException {
        JSONArray array = response.getJSONArray("content");
        for (int i = 0; i < array.length(); i++) {
            JSONObject data = array.getJSONObject(i);
            Wallpaper wallpaper = new Wallpaper();
            wallpaper.setId(data.getString("id"));
            wallpaper.setName(data.getString("name"));
            wallpaper.setCover(data.getString("cover"));
            wallpaper.setDesc(data.getString("desc"));
            wallpaper.setNum_pics(data.getInt("num_pics"));
            list.add(wallpaper);
        }
        return list;
    }

    /**
     * Inserts an ad placeholder before every element whose index is a nonzero multiple of 5. For
     * example, 12 elements yield 14 entries: items 0 to 4, an ad, items 5 to 9, an ad, then items
     * 10 and 11.
     */
    public static ArrayList<News> getNews(JSONObject response, ArrayList<News> list) throws JSONException {
        JSONArray array = response.getJSONArray("content");
        for (int i = 0; i < array.length(); i++) {
            JSONObject data = array.getJSONObject(i);
            // The i > 0 test keeps index 0, where 0 % 5 is also 0, from getting an ad in front of
            // it.
            if (i > 0 && i % 5 == 0) {
                // The placeholder sets only showAds, so every other field keeps the News defaults.
                News news_ad = new News();
                news_ad.setShowAds(true);
                list.add(news_ad);
                // This branch parses the same keys as the else branch. The only difference is the
                // ad entry added before it.
                News news = new News();
                news.setId(data.getString("ID"));
                news.setThumb(data.getString("thumb"));
                news.setGuid(data.getString("guid"));
                news.setPost_date(data.getString("post_date"));
                news.setPost_title(data.getString("post_title"));
                news.setShowAds(false);
                news.setApp(data.getString("app"));
                news.setGiftcode(data.getBoolean("giftcode"));
                news.setPaid(data.getBoolean("paid"));
                list.add(news);

            } else {
                News news = new News();
                news.setId(data.getString("ID"));
                news.setThumb(data.getString("thumb"));
                news.setGuid(data.getString("guid"));
                news.setPost_date(data.getString("post_date"));
                news.setPost_title(data.getString("post_title"));
                news.setShowAds(false);
                news.setApp(data.getString("app"));
                news.setGiftcode(data.getBoolean("giftcode"));
                news.setPaid(data.getBoolean("paid"));
                list.add(news);
            }
        }
        return list;
    }

    /**
     * Parses the same keys as getNews but inserts no ad placeholders, and showAds is always false.
     */
    public static ArrayList<News> getNewsGrid(JSONObject response, ArrayList<News> list) throws JSONException {
        JSONArray array = response.getJSONArray("content");
        for (int i = 0; i < array.length(); i++) {
            JSONObject data = array.getJSONObject(i);
            News news = new News();
            news.setId(data.getString("ID"));
            news.setThumb(data.getString("thumb"));
            news.setGuid(data.getString("guid"));
            news.setPost_date(data.getString("post_date"));
            news.setPost_title(data.getString("post_title"));
            news.setShowAds(false);
            news.setApp(data.getString("app"));
            news.setGiftcode(data.getBoolean("giftcode"));
            news.setPaid(data.getBoolean("paid"));
            list.add(news);
        }

        return list;
    }

    /**
     * All keys except "cover" are required, and "rate" must be readable as an int.
     */
    public static ArrayList<EBook> getEbook(JSONObject jsonObject, ArrayList<EBook> list) throws JSONException {
        JSONArray array = jsonObject.getJSONArray("content");
        for (int i = 0; i < array.length(); i++) {
            JSONObject data = array.getJSONObject(i);
            EBook book = new EBook();
            book.setId(data.getString("id"));
            book.setAuthor(data.getString("author"));
            book.setDownload(data.getString("download"));
            book.setRate(data.getInt("rate"));
            book.setName(data.getString("name"));
            book.setFile(data.getString("file"));
            // Without "cover", the avatar keeps the EBook default.
            if (data.has("cover")) {
                book.setAvatar(data.getString("cover"));
            }
            // Download state is derived from a file named after the id. For example, id "42"
            // checks for "42.epub", so two books sharing an id share the same state.
            if (Util.isFilePresent(data.getString("id") + ".epub")) {
                book.setIsDownload(true);
            } else {
                book.setIsDownload(false);
            }
            list.add(book);
        }
        return list;
    }
}
