/*
 * Collects the paths of the picked items when the task is built, then sums their sizes in the
 * background with FileSizeTask.sizeOf. The total goes to the selection view.
 */
package com.taltevan.task;

import android.content.Context;

import com.taltevan.misc.IndexedMap;
import com.taltevan.objmgr.channel.FileSelectHolder;
import com.taltevan.view.webdisk.FileSelectView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Adds up the sizes of the files picked on the file selection screen and shows the total there.
 */
public class SelectedFileSizeTask extends TaskBase {
    private final List<String> paths = new ArrayList<>();
    private final FileSelectView view;
    private long total = 0;

    public SelectedFileSizeTask(IndexedMap<String, FileSelectHolder.FileItem> items, FileSelectView view) {
        super("SelectedFileSizeTask");
        this.view = view;
        // The paths are gathered into this task's own list at construction, so later changes to
        // the map don't change what is counted.
        for (int i = 0; i < items.size(); i++) {
            paths.add(items.valueAt(i).getPath());
        }
    }

    @Override
    public void doInBackground() {
        for (String p : paths) {
            // A folder counts with everything it holds, and a missing or unreadable path adds 0.
            total += FileSizeTask.sizeOf(new File(p));
        }
    }

    @Override
    public void onPostExecute(Context context) {
        view.updateSelectedSize(total);
    }
}
