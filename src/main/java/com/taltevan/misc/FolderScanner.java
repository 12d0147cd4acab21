package com.taltevan.misc;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.taltevan.core.MainApp;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Makes the thumbnails of album videos (by media id) on a worker thread, from start() on, and
 * hands each to its callback on the main thread with the id as args[0].
 */
public class FolderScanner {

    public interface ImageLoadCallback {
        void onImageLoaded(ImageView view, Bitmap bitmap, Object... args);
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private ExecutorService worker = null;

    public synchronized void start() {
        if (worker == null) {
            worker = Executors.newSingleThreadExecutor();
        }
    }

    public synchronized void loadThumbnail(final ImageView view, final MainApp app, final String id, final ImageLoadCallback callback) {
        start();
        worker.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = AlbumUtil.createVideoThumbnail(app, id);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onImageLoaded(view, bitmap, id);
                    }
                });
            }
        });
    }
}
