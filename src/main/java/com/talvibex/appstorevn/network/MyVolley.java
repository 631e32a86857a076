/*
 * Holds one app-wide Volley request queue and an image loader built on it, both static. init must
 * run before the getters return anything other than null. Calling init again replaces both the
 * queue and the loader.
 */
package com.talvibex.appstorevn.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public final class MyVolley {

    private static RequestQueue requestQueue;
    private static ImageLoader imageLoader;

    private MyVolley() {
    }

    public static void init(Context context) {
        requestQueue = Volley.newRequestQueue(context);
        // The default sizeOf counts entries, so this cache keeps up to 50 bitmaps whatever their
        // byte size.
        final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(50);
        // The cache adapter simply forwards the loader's lookups and stores to the LruCache, using
        // the image URL as the key.
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    public static RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public static ImageLoader getImageLoader() {
        return imageLoader;
    }
}
