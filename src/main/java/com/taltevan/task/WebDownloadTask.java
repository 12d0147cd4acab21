package com.taltevan.task;

import android.content.Context;

import com.taltevan.core.CoService;
import com.taltevan.objects.other.WebAttachment;
import com.taltevan.objects.other.WebDataHolder;

import java.io.File;

/**
 * Downloads a web page's attachment (file id on the file server) to its local path (by its name
 * in the download folder when it has none); the attachment ends in state 1 (downloaded) or 3
 * (stopped or failed), and the page hears its state and the result (0 done, 1 failed).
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
        if (attachment.getFilePath().isEmpty()) {
            attachment.setFilePath(new File(service.getStorageManager().getDirectory("U_DOWNLOAD"), attachment.getFileName()).getPath());
        }
        attachment.setState(2);
        service.getBackgroundTasks().notifyAttachmentChanged(attachment);
        done = download(webData.m_fileID, new File(attachment.getFilePath()));
    }

    @Override
    public void onPostExecute(Context context) {
        attachment.setState(done ? 1 : 3);
        service.getBackgroundTasks().postAttachmentUpdate(attachment);
        service.getBackgroundTasks().notifyAttachmentChanged(attachment);
        service.getBackgroundTasks().notifyDownloadResult(done ? 0 : 1, webData.m_fileID);
    }
}
