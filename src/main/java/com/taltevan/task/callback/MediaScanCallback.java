package com.taltevan.task.callback;

import android.content.Context;

import com.taltevan.misc.IndexedMap;

/**
 * The images saved to the gallery, on the main thread: each path with 1 when it was saved, 0 not.
 */
public interface MediaScanCallback {
    void onFinish(Context context, IndexedMap<String, Integer> result, String hashKey);
}
