/*
 * Stores bitmaps for Volley's ImageLoader in an LRU map, evicting the least recently used once
 * their pixel bytes pass 10 MB.
 */
package com.zallevik.ebochong.utils;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * 功能： volley 图片内存缓存
 */
public class BitmapCache implements ImageLoader.ImageCache {

    private LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>(10 * 1024 * 1024) {
        // 定义图片大小尺寸
        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Row bytes times height, so the limit counts pixel memory, not entries.
            return value.getRowBytes() * value.getHeight();
        }
    };

    @Override
    public Bitmap getBitmap(String s) {
        return bitmapCache.get(s);
    }

    @Override
    public void putBitmap(String s, Bitmap bitmap) {
        bitmapCache.put(s, bitmap);
    }
}
