package com.taltevan.task.taskMgr;

import android.content.Context;

/**
 * The TaskManager that log uploads run on.
 */
public class LogUploadTaskManager extends TaskManager {
    public LogUploadTaskManager(Context context, int threadCount, String name, int idleMillis, int retries) {
        super(context, threadCount, name, idleMillis, retries);
    }
}
