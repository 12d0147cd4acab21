package com.taltevan.task;

import android.content.Context;

import com.taltevan.core.CoService;
import com.taltevan.task.callback.DownloadCallback;

import java.io.File;

/**
 * Downloads the preview picture of a short video message into the image folder.
 */
public class VideoTask extends TaskBase {
    private final String hashKey;
    private final String fileName;
    private final String url;
    private final DownloadCallback callback;
    private int result = 0;

    public VideoTask(CoService service, String hashKey, String fileName, String url, DownloadCallback callback) {
        super("VideoTask");
        this.hashKey = hashKey;
        this.fileName = fileName;
        this.url = url;
        this.callback = callback;
        setKey(0, fileName);
    }

    @Override
    public void doInBackground() {
        result = download(url, new File(DownloadTask3.getFilePath(fileName))) ? 1 : 0;
    }

    @Override
    public void onPostExecute(Context context) {
        callback.onDownloadFinished(context, result, fileName, url, hashKey, fileName);
    }
}
