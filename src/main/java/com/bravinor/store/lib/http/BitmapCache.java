/*
 * Provides one LRU bitmap cache keyed by URL for Volley's ImageLoader, created lazily on the first
 * getInstance call.
 */
package com.bravinor.store.lib.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/** The image memory cache shared by every ImageLoader: an LRU of up to 1/8 of the heap. */
public class BitmapCache implements ImageLoader.ImageCache {
    private static BitmapCache instance;
    private final LruCache<String, Bitmap> cache;

    private BitmapCache() {
        // The budget is in KB; for example, a 256 MB heap gives 262144 / 8 = 32768 KB.
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        cache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Size is counted in KB to match the budget, so a bitmap under 1 KB weighs 0.
                return value.getByteCount() / 1024;
            }
        };
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized BitmapCache getInstance(Context context) {
        if (instance == null) {
            instance = new BitmapCache();
        }
        return instance;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return cache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        cache.put(url, bitmap);
    }
}
