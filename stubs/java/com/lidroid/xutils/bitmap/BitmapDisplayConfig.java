package com.lidroid.xutils.bitmap;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.lidroid.xutils.bitmap.core.BitmapSize;

/**
 * Stand-in for xUtils 2's bitmap display config (xUtils 2 is not served; see
 * com.lidroid.xutils.BitmapUtils). setShowOriginal(true) decodes images at their own size, false
 * at most at the max size; setLoadFailedDrawable sets what a failed load hands to the callback.
 */
public class BitmapDisplayConfig {

    private BitmapSize bitmapMaxSize;
    private Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;
    private boolean showOriginal;
    private Drawable loadFailedDrawable;

    public void setBitmapMaxSize(BitmapSize size) {
        this.bitmapMaxSize = size;
    }

    public BitmapSize getBitmapMaxSize() {
        return bitmapMaxSize;
    }

    public void setBitmapConfig(Bitmap.Config config) {
        this.bitmapConfig = config;
    }

    public Bitmap.Config getBitmapConfig() {
        return bitmapConfig;
    }

    public void setShowOriginal(boolean showOriginal) {
        this.showOriginal = showOriginal;
    }

    public boolean isShowOriginal() {
        return showOriginal;
    }

    public void setLoadFailedDrawable(Drawable drawable) {
        this.loadFailedDrawable = drawable;
    }

    public Drawable getLoadFailedDrawable() {
        return loadFailedDrawable;
    }
}
