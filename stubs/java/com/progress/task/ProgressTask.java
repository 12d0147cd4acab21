package com.progress.task;

import android.content.Context;

/**
 * Stand-in for a progress-task library that no registry serves. A task for one file at one
 * quality, made by ProgressTaskFactory; MainApp keeps it by its hash code.
 */
public class ProgressTask {

    private final Context context;
    private final String file;
    private final int quality;
    private final ProgressCallback callback;

    ProgressTask(Context context, String file, int quality, ProgressCallback callback) {
        this.context = context;
        this.file = file;
        this.quality = quality;
        this.callback = callback;
    }
}
