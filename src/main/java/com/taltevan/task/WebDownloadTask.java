package com.taltevan.task;

import android.content.Context;

import com.taltevan.core.CoService;
import com.taltevan.objects.other.WebAttachment;
import com.taltevan.objects.other.WebDataHolder;

import java.io.File;

/**
 * Downloads a web page's attachment (file id on the file server) to its local path; the
 * attachment ends in state 1 (downloaded) or 3 (stopped or failed), and the page hears the
 * result (0 done, 1 failed).
 */
public class WebDownloadTask extends TaskBase {
    private final CoService service;
    private final WebAttachment attachment;
    private final WebDataHolder webData;
    private boolean done = false;

    public WebDownloadTask(CoService service, WebAttachment attachment, WebDataHolder webData) {
        super("WebDownloadTask");
        this.service = service;
        this.attachment = attachment;
        this.webData = webData;
        setKey(2, webData.m_fileID);
    }

    @Override
    public void doInBackground() {
        attachment.setState(2);
        done = download(webData.m_fileID, new File(attachment.getFilePath()));
    }

    @Override
    public void onPostExecute(Context context) {
        attachment.setState(done ? 1 : 3);
        service.getBackgroundTasks().notifyDownloadResult(done ? 0 : 1, webData.m_fileID);
    }
}
