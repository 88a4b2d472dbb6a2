/*
 * Keeps downloaded image bytes keyed by URL in a synchronized LRU store capped at 4 MiB of total
 * array length, evicting the least recently used entries first.
 */
package com.fendabex.adiscope.core.offerwall.adv.widget;

import android.util.LruCache;

public class ImageCache {
    // 4 MiB, sized by byte count
    private LruCache<String, byte[]> cache = new LruCache<String, byte[]>(4194304) {
        @Override
        protected int sizeOf(String key, byte[] value) {
            return value == null ? 0 : value.length;
        }
    };

    public synchronized void put(String url, byte[] image) {
        // Null keys or values are dropped here because LruCache rejects them.
        if(url == null || image == null) {
            return;
        }
        cache.put(url, image);
    }

    public synchronized byte[] get(String url) {
        return cache.get(url);
    }
}
