package com.taltevan.task;

import android.content.Context;

import com.taltevan.core.CoService;
import com.taltevan.objects.other.WebDataHolder;

import java.io.File;

/**
 * Fetches the preview picture of a web disk file ([server]/file/preview/[file id]) into the
 * cache folder and gives its path to the page (null when there is none).
 */
public class PreviewTask extends TaskBase {
    private final CoService service;
    private final WebDataHolder webData;
    private String path = null;

    public PreviewTask(CoService service, WebDataHolder webData) {
        super("PreviewTask");
        this.service = service;
        this.webData = webData;
        setKey(0, "preview:" + webData.m_fileID);
    }

    @Override
    public void doInBackground() {
        File dest = new File(service.getStorageManager().getDirectory("CACHE") + "preview_" + webData.m_fileID);
        path = dest.exists() || download("preview/" + webData.m_fileID, dest) ? dest.getPath() : null;
    }

    @Override
    public void onPostExecute(Context context) {
        service.getBackgroundTasks().notifyPreviewPath(webData.m_fileID, path);
    }
}
