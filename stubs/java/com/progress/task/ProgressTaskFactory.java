package com.progress.task;

import android.content.Context;

/**
 * Stand-in for a progress-task library that no registry serves: makes a ProgressTask.
 */
public final class ProgressTaskFactory {

    private ProgressTaskFactory() {
    }

    public static ProgressTask create(Context context, String file, int quality, ProgressCallback callback) {
        return new ProgressTask(context, file, quality, callback);
    }
}
