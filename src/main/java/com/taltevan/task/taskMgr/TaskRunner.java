package com.taltevan.task.taskMgr;

import android.content.Context;

/**
 * The service's TaskManager for short jobs, one at a time.
 */
public class TaskRunner extends TaskManager {
    public TaskRunner(Context context) {
        super(context, 1, "TaskRunner", 133, 0);
    }
}
