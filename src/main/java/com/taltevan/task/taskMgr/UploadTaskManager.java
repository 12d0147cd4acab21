package com.taltevan.task.taskMgr;

import android.content.Context;

/**
 * The TaskManager that uploads run on, one at a time.
 */
public class UploadTaskManager extends TaskManager {
    public UploadTaskManager(Context context) {
        super(context, 1, "UploadTaskManager", 133, 1);
    }
}
