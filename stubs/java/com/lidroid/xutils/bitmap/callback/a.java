package com.lidroid.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

/**
 * Stand-in for xUtils 2's bitmap load callback under its obfuscated name (see
 * com.lidroid.xutils.a_2): a(container, uri, config) load started, a(..., total, current)
 * download progress, a(container, uri, bitmap, config, from) loaded, a(container, uri, drawable)
 * failed. All run on the main thread.
 */
public abstract class a<T extends View> {

    public void a(T container, String uri, BitmapDisplayConfig config) {
    }

    public void a(T container, String uri, BitmapDisplayConfig config, long total, long current) {
    }

    public abstract void a(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from);

    public abstract void a(T container, String uri, Drawable drawable);
}
