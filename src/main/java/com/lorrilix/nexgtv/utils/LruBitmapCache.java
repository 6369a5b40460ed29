package com.lorrilix.nexgtv.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * In-memory bitmap cache sized by bytes: an eighth of the memory the app may use. Serves as the
 * Volley ImageLoader's cache.
 */
public class LruBitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public LruBitmapCache() {
        this(getDefaultLruCacheSize());
    }

    public LruBitmapCache(int sizeInKiloBytes) {
        super(sizeInKiloBytes);
    }

    private static int getDefaultLruCacheSize() {
        // Sizes are in KiB. For example, 256 MiB of heap gives 262144 KiB and a 32768 KiB cache;
        // the cache never goes below 1024 KiB.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        return Math.max(1024, maxMemory / 8);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Measured in KiB to match the cache size. The minimum of 1 makes even very small bitmaps
        // count against the limit.
        return Math.max(1, value.getByteCount() / 1024);
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        // LruCache rejects null keys and values with an exception, so these are dropped instead.
        if (url != null && bitmap != null) {
            put(url, bitmap);
        }
    }
}
