/*
 * Keeps no disk cache across instances: a downloaded image stays in the given file or in the app's
 * cache directory, and only this object's map remembers which file a uri came from, where xUtils 2
 * keeps an LRU disk cache keyed by uri.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.core.BitmapSize;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for xUtils 2's BitmapUtils (no xUtils 2 artifact is served, and the code calls a form
 * of display() that takes the file to cache in). It loads an image for a view: from the memory
 * cache, else from the given file when it already holds the image, else from the uri (an http(s)
 * address is downloaded into the file, reporting progress; anything else is read as a local path),
 * decoding it as the config says, off the main thread. Callbacks run on the main thread.
 */
public class BitmapUtils {

    private final Context context;
    private final LruCache<String, Bitmap> memoryCache;
    private final Map<String, File> files = new ConcurrentHashMap<String, File>();
    private final ExecutorService loader = Executors.newFixedThreadPool(3);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BitmapUtils(Context context) {
        this.context = context.getApplicationContext();
        int kilobytes = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        memoryCache = new LruCache<String, Bitmap>(kilobytes) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount() / 1024;
            }
        };
    }

    /** Clears the memory cache. */
    public void clearMemoryCache() {
        memoryCache.evictAll();
    }

    /** The file the image of uri was loaded from, or null if it wasn't loaded. */
    public File getBitmapFileFromDiskCache(String uri) {
        return uri == null ? null : files.get(uri);
    }

    public <T extends View> void display(final T container, final String uri, final File file, final BitmapDisplayConfig config,
            final BitmapLoadCallBack<T> callback) {
        final Drawable failed = config.getLoadFailedDrawable();
        if (uri == null || uri.length() == 0) {
            callback.onLoadFailed(container, uri, failed);
            return;
        }
        Bitmap cached = memoryCache.get(uri);
        if (cached != null) {
            callback.onLoadCompleted(container, uri, cached, config, BitmapLoadFrom.MEMORY_CACHE);
            return;
        }
        callback.onLoadStarted(container, uri, config);
        // Loads are not tied to the container: xUtils 2 cancels an earlier pending load for the
        // same view, while here each load runs through to its own callback.
        loader.execute(new Runnable() {
            @Override
            public void run() {
                File source;
                BitmapLoadFrom from = BitmapLoadFrom.DISK_CACHE;
                try {
                    if (file != null && file.length() > 0) {
                        source = file;
                    } else if (uri.startsWith("http://") || uri.startsWith("https://")) {
                        // With no file given, a download goes to the app's cache directory under
                        // the uri's hash code rather than into an xUtils disk cache.
                        source = file != null ? file : new File(context.getCacheDir(), "bitmap_" + uri.hashCode());
                        download(container, uri, source, config, callback);
                        from = BitmapLoadFrom.URI;
                    } else {
                        source = new File(uri.startsWith("file://") ? uri.substring("file://".length()) : uri);
                    }
                } catch (IOException e) {
                    source = null;
                }
                final Bitmap bitmap = source == null ? null : decode(source, config);
                if (bitmap != null) {
                    files.put(uri, source);
                    memoryCache.put(uri, bitmap);
                }
                final BitmapLoadFrom loadedFrom = from;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            callback.onLoadCompleted(container, uri, bitmap, config, loadedFrom);
                        } else {
                            callback.onLoadFailed(container, uri, failed);
                        }
                    }
                });
            }
        });
    }

    private <T extends View> void download(final T container, final String uri, File target, final BitmapDisplayConfig config,
            final BitmapLoadCallBack<T> callback) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
        File partial = new File(target.getPath() + ".part");
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            final long total = connection.getContentLength();
            File dir = target.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(partial);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    final long current = done;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLoading(container, uri, config, Math.max(total, 0), current);
                        }
                    });
                }
            } finally {
                out.close();
                in.close();
            }
            if (!partial.renameTo(target)) {
                throw new IOException("cannot write " + target);
            }
        } finally {
            partial.delete();
            connection.disconnect();
        }
    }

    /** Decodes the file in the config's format, scaled down by powers of two to the max size. */
    private static Bitmap decode(File file, BitmapDisplayConfig config) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = config.getBitmapConfig();
        BitmapSize max = config.getBitmapMaxSize();
        if (!config.isShowOriginal() && max != null && max.getWidth() > 0 && max.getHeight() > 0) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), bounds);
            int sample = 1;
            while (bounds.outWidth / (sample * 2) >= max.getWidth()
                    && bounds.outHeight / (sample * 2) >= max.getHeight()) {
                sample *= 2;
            }
            options.inSampleSize = sample;
        }
        return BitmapFactory.decodeFile(file.getPath(), options);
    }
}
