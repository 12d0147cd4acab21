package com.taltevan.task;

import android.content.Context;

import com.taltevan.chatMsg.ChatMsgBase;
import com.taltevan.core.CoService;
import com.taltevan.offlinefile.OfflineFileManager;

import java.io.File;

/**
 * Downloads an offline file (its address is the file's title, its name the media url, as
 * ChatMsgBase.applyMessage keeps them) into the download folder and reports the result to the web
 * file list (1 downloaded, 3 failed). getSize() is what is left to download.
 */
public class FileTransferTask extends TaskBase {
    private final CoService service;
    private final ChatMsgBase file;
    private final long total;
    private boolean done = false;

    public FileTransferTask(CoService service, OfflineFileManager manager, ChatMsgBase file) {
        super("FileTransferTask");
        this.service = service;
        this.file = file;
        this.total = file instanceof com.taltevan.chatMsg.VideoChatMsg ? ((com.taltevan.chatMsg.VideoChatMsg) file).getFileSize() : 0;
        setKey(1, String.valueOf(file.getMsgType()));
    }

    public long getSize() {
        return Math.max(0, total - transferred);
    }

    @Override
    public void doInBackground() {
        File dest = new File(service.getStorageManager().getDirectory("U_DOWNLOAD"), file.getMediaUrl());
        done = download(file.getTitle(), dest);
        if (done) {
            file.setExtraInfo(dest.getPath());
        }
    }

    @Override
    public void onPostExecute(Context context) {
        if (!isStopped()) {
            service.getObjectManager().getWebFileListManager().processOptResult(file.getMsgType(), done ? 1 : 3);
        }
    }
}
