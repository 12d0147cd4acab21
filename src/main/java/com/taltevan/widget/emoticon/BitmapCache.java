/*
 * A process-wide cache of decoded asset bitmaps, keyed by asset path and shared by the face, emoji
 * and tab views. loadBitmap decodes on a miss, scales the result and stores it, and clearCache
 * empties the cache.
 */
package com.taltevan.widget.emoticon;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.taltevan.misc.BitmapUtils;
import com.taltevan.misc.ScreenInfo;

public class BitmapCache {
    private static BitmapCache instance;
    private BitmapCache() {
    }
    /**
     * Lazily creates the single instance, taking the lock only while it is still null.
     */
    public static BitmapCache getInstance() {
        if (instance == null) {
            synchronized (BitmapCache.class) {
                if (instance == null) {
                    instance = new BitmapCache();
                }
            }
        }
        return instance;
    }
    /**
     * sizeOf is not overridden, so the limit of 100 counts entries and the least recently used
     * bitmap is evicted first.
     */
    private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(100);
    private void putCache(String url, Bitmap bitmap) {
        this.cache.put(url, bitmap);
    }
    public Bitmap loadBitmap(Context context, String filePath) {
        Bitmap bitmap = this.cache.get(filePath);
        if (bitmap == null) {
            // A null decode is not cached, so a missing file is decoded again on every call.
            Bitmap faceBitmap = BitmapUtils.decodeAsset(context, filePath);
            if (faceBitmap == null) {
                bitmap = null;
            } else {
                float scale = 1.0f;
                // Emoji assets are shrunk to 70 percent. If the screen's picture scale isn't 1,
                // the result is scaled again by half that scale. E.g. with picScale 3, a face
                // scales by 1.5 and an emoji by 0.7 * 1.5.
                if (filePath.contains("png_new_emoji")) {
                    scale = 0.7f;
                }
                bitmap = BitmapUtils.scaleBitmap(faceBitmap, scale);
                if (ScreenInfo.getPicScale() != 1.0f) {
                    bitmap = BitmapUtils.scaleBitmap(bitmap, ScreenInfo.getPicScale() * 0.5f);
                }
                this.putCache(filePath, bitmap);
            }
        }
        return bitmap;
    }
    public void clearCache() {
        this.cache.evictAll();
    }
}
