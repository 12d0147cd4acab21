package com.taltevan.task.callback;

import android.content.Context;

/**
 * The end of a download, on the main thread: result 1 done, 0 failed; localName is the name the
 * file has in the app's image folder.
 */
public interface DownloadCallback {
    void onDownloadFinished(Context context, int result, String fileName, String url, String hashKey, String localName);
}
