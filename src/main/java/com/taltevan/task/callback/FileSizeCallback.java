package com.taltevan.task.callback;

/**
 * A file's size in bytes and as text, on the main thread.
 */
public interface FileSizeCallback {
    void onResult(String path, long size, String sizeText);
}
