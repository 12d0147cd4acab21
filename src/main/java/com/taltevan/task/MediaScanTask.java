/*
 * Copies each listed chat picture into a taltevan folder under the public Pictures directory. It
 * reuses the cached copy when there is one and downloads the picture otherwise. The result map
 * pairs each destination path with 1 for saved or 0 for failed, and goes to the callback.
 */
package com.taltevan.task;

import android.content.Context;
import android.os.Environment;

import com.taltevan.core.CoService;
import com.taltevan.misc.FileUtils;
import com.taltevan.misc.IndexedMap;
import com.taltevan.task.callback.MediaScanCallback;

import java.io.File;
import java.util.List;

/**
 * Saves chat pictures into the phone's Pictures folder (from the cached copy, else downloaded),
 * and tells which were saved.
 */
public class MediaScanTask extends TaskBase {
    private final String hashKey;
    private final List<String> urls;
    private final MediaScanCallback callback;
    private final IndexedMap<String, Integer> result = new IndexedMap<>();

    public MediaScanTask(CoService service, String hashKey, List<String> urls, MediaScanCallback callback) {
        super("MediaScanTask");
        this.hashKey = hashKey;
        this.urls = urls;
        this.callback = callback;
    }

    @Override
    public void doInBackground() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "taltevan");
        // The folder is created before the null check, so it exists even when there is nothing to
        // save.
        dir.mkdirs();
        if (urls == null) {
            return;
        }
        for (String url : urls) {
            // Stopping ends the loop early, and pictures already handled stay in the result.
            if (isStopped()) {
                return;
            }
            String name = DownloadTask3.getCacheName(url);
            // The destination name is the URL's last part without its query, so two URLs with the
            // same last part write the same file.
            File dest = new File(dir, name);
            String cached = DownloadTask3.getFilePath(url);
            boolean ok = FileUtils.fileExists(cached) ? FileUtils.copyFile(cached, dest.getPath()) : download(url, dest);
            result.put(dest.getPath(), ok ? 1 : 0);
        }
    }

    @Override
    public void onPostExecute(Context context) {
        callback.onFinish(context, result, hashKey);
    }
}
