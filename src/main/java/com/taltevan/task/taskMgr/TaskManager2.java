/*
 * Thin TaskManager subclass whose constructors pass context, thread count, name and idle millis
 * straight through, with retries 0 in the four-argument form.
 */
package com.taltevan.task.taskMgr;

import android.content.Context;

/**
 * TaskManager under another name.
 */
public class TaskManager2 extends TaskManager {

    public TaskManager2(Context context, int threadCount, String name, int idleMillis) {
        super(context, threadCount, name, idleMillis, 0);
    }

    public TaskManager2(Context context, int threadCount, String name, int idleMillis, int retries) {
        super(context, threadCount, name, idleMillis, retries);
    }
}
