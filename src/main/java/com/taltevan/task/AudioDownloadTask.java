/*
 * Downloads one voice message into the audio folder in the background and, if the file is present
 * afterwards, asks the chat screens to refresh.
 */
package com.taltevan.task;

import android.content.Context;

import com.taltevan.core.CoService;
import com.taltevan.processPM.ProcessMessage;

import java.io.File;

/**
 * Downloads a voice message into the audio folder (U_AUD); the chat screens refresh once it is
 * there.
 */
public class AudioDownloadTask extends TaskBase {
    private final CoService service;
    private final String url;
    private final String fileName;
    private boolean done = false;

    public AudioDownloadTask(CoService service, String key, String url, String fileName) {
        super("AudioDownloadTask");
        this.service = service;
        this.url = url;
        this.fileName = fileName;
        setKey(0, fileName);
    }

    @Override
    public void doInBackground() {
        // The folder string is joined directly to the file name, so getDirectory's result has to
        // end in a path separator for the file to land inside the folder.
        File dest = new File(service.getStorageManager().getDirectory("U_AUD") + fileName);
        // A file that already exists counts as done without a second download; otherwise done is
        // what download reports.
        done = dest.exists() || download(url, dest);
    }

    @Override
    public void onPostExecute(Context context) {
        if (done) {
            service.sendPM(ProcessMessage.createRefresh());
        }
    }
}
