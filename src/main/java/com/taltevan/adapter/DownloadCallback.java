/*
 * Download callback: start, completion with position, url and file, cancel, failure.
 */
package com.taltevan.adapter;

import java.io.File;

public interface DownloadCallback {
    void onStart();
    void onComplete(int position, String url, File file);
    void onCancel();
    void onFailed();
}
