package com.mellevan.withsea.util;

import android.graphics.Bitmap;
import android.util.LruCache;

import java.util.ArrayList;

/**
 * App-wide bitmap cache (profile and room pictures, thumbnails), keyed by strings such as
 * "friend" + seq or roomseq + "_" + joins. Least recently used bitmaps go first once the cache
 * holds an eighth of the heap.
 */
public class MemoryCache {

    private static MemoryCache instance = null;

    private final LruCache<String, Bitmap> cache;

    private MemoryCache() {
        int maxBytes = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
        cache = new LruCache<String, Bitmap>(maxBytes) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public static synchronized MemoryCache getMemoryCache() {
        if (instance == null) {
            instance = new MemoryCache();
        }
        return instance;
    }

    public Bitmap get(String key) {
        return cache.get(key);
    }

    public void put(String key, Bitmap bitmap) {
        cache.put(key, bitmap);
    }

    public void remove(String key) {
        cache.remove(key);
    }

    /**
     * Keys that contain the given text, e.g. every cached picture that names a friend's seq.
     */
    public ArrayList<String> containKeys(String text) {
        ArrayList<String> keys = new ArrayList<String>();
        for (String key : cache.snapshot().keySet()) {
            if (key.contains(text)) {
                keys.add(key);
            }
        }
        return keys;
    }
}
