/*
 * Shows remote pictures through the shared Universal Image Loader singleton, which is set up with
 * its default configuration on first use. Both display paths turn the Uri into an address string
 * and ask for memory and disk caching, and the clear methods empty those two caches.
 */
package com.taltevan.misc.imageEngine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * ImageEngine over Universal Image Loader: pictures are fetched once and kept in its memory and
 * disk caches.
 */
public class DefaultImageEngine extends ImageEngine {

    public DefaultImageEngine(Context context) {
        super(context);
    }

    /**
     * Initialises the process-wide loader lazily on each call, so no separate setup step is needed
     * before the first display or clear.
     */
    private ImageLoader loader() {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(context));
        }
        return loader;
    }

    /**
     * A null Uri, or one whose text is empty, becomes a null address, which the loader treats as
     * an empty address.
     */
    private static String address(Uri uri) {
        return uri == null || uri.toString().isEmpty() ? null : uri.toString();
    }

    @Override
    public void displayUri(Context ctx, ImageView view, Uri uri, Drawable placeholder) {
        // The same placeholder is set for loading, for an empty address and for failure.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholder).showImageForEmptyUri(placeholder).showImageOnFail(placeholder)
                .cacheInMemory(true).cacheOnDisk(true).build();
        loader().displayImage(address(uri), view, options);
    }

    @Override
    public void displayUri(Context ctx, ImageView view, Uri uri, final Listener listener) {
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
        // A wrapper is made only when a listener is given. It maps the loader's start and
        // completed load to onLoadStart and onLoadEnd.
        loader().displayImage(address(uri), view, options, listener == null ? null : new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View v) {
                listener.onLoadStart();
            }

            @Override
            public void onLoadingComplete(String imageUri, View v, Bitmap loadedImage) {
                listener.onLoadEnd();
            }

            @Override
            public void onLoadingFailed(String imageUri, View v, FailReason failReason) {
            }
        });
    }

    @Override
    public void clearMemory() {
        loader().clearMemoryCache();
    }

    @Override
    public void clearDisk() {
        loader().clearDiskCache();
    }
}
