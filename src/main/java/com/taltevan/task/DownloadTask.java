package com.taltevan.task;

import android.content.Context;

import com.taltevan.chatMsg.ChatMsgBase;
import com.taltevan.core.CoService;
import com.taltevan.offlinefile.OfflineFileManager;

import java.io.File;

/**
 * Downloads a contact's or app's icon to its path, or an offline file (the web disk's "move")
 * to its local file, reporting the file's result to the web file list (10 done, 13 failed).
 */
public class DownloadTask extends TaskBase {
    private final CoService service;
    private final String url;
    private final String path;
    private final ChatMsgBase file;
    private boolean done = false;

    public DownloadTask(CoService service, String key, String url, String path) {
        super("DownloadTask");
        this.service = service;
        this.url = url;
        this.path = path;
        this.file = null;
        setKey(0, key);
    }

    public DownloadTask(CoService service, OfflineFileManager manager, ChatMsgBase file) {
        super("DownloadTask");
        this.service = service;
        this.url = file.getMediaUrl();
        this.path = file.getLocalFile();
        this.file = file;
        setKey(1, String.valueOf(file.getMsgType()));
    }

    @Override
    public void doInBackground() {
        done = download(url, new File(path));
    }

    @Override
    public void onPostExecute(Context context) {
        if (file != null && !isStopped()) {
            service.getObjectManager().getWebFileListManager().processOptResult(file.getMsgType(), done ? 10 : 13);
        } else if (done) {
            service.refreshObjectByNameWithFlag(getTaskId(), false);
        }
    }
}
