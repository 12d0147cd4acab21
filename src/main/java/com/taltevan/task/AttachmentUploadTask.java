/*
 * Uploads the file at path on a background thread and, unless the task was stopped, reports the
 * outcome to the web page through the service's background tasks. The task key is the prefix
 * followed by the path, which is what matchesFileId later recognizes.
 */
package com.taltevan.task;

import android.content.Context;

import com.taltevan.core.CoService;
import com.taltevan.objects.other.WebDataHolder;

import java.io.File;

/**
 * Uploads a file a web page attached and reports it to the page (result 0 done, 1 failed).
 */
public class AttachmentUploadTask extends TaskBase {
    /**
     * Every key this task sets starts with this prefix, so matchesFileId can tell attachment
     * uploads apart from other tasks' keys.
     */
    private static final String PREFIX = "attach_upload:";
    private final CoService service;
    private final int index;
    private final WebDataHolder webData;
    private final String path;
    private String url = null;

    public AttachmentUploadTask(CoService service, int index, WebDataHolder webData, String path) {
        super("AttachmentUploadTask");
        this.service = service;
        this.index = index;
        this.webData = webData;
        this.path = path;
        setKey(2, PREFIX + path);
    }

    /** Whether a task key is an attachment upload's. */
    public static boolean matchesFileId(String taskId) {
        return taskId != null && taskId.startsWith(PREFIX);
    }

    @Override
    public void doInBackground() {
        url = upload(new File(path));
    }

    @Override
    public void onPostExecute(Context context) {
        if (!isStopped()) {
            // On failure url stays null, so the page gets the local path, result 1 and progress 0;
            // on success it gets the uploaded address, result 0 and progress 100.
            service.getBackgroundTasks().notifyUploadResult(url == null ? path : url, url == null ? 1 : 0, webData, url == null ? 0 : 100);
        }
    }
}
