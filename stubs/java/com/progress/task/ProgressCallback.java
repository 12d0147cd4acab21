package com.progress.task;

/**
 * Stand-in for a progress-task library that no registry serves: told the progress of a task.
 */
public interface ProgressCallback {
    void onProgress(int progress);
}
