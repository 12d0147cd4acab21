/*
 * Measures the size in bytes of a file, or of a whole folder tree, in the background. It then
 * hands the path, the byte count and its formatted text to the callback. The task key joins the
 * tag and the path.
 */
package com.taltevan.task;

import android.content.Context;

import com.taltevan.misc.SizeFormatter;
import com.taltevan.task.callback.FileSizeCallback;

import java.io.File;

/**
 * Measures a file (a folder with all it holds).
 */
public class FileSizeTask extends TaskBase {
    private final String path;
    private final FileSizeCallback callback;
    private long size = 0;

    public FileSizeTask(String path, String tag, FileSizeCallback callback) {
        super("FileSizeTask");
        this.path = path;
        this.callback = callback;
        setKey(0, tag + ":" + path);
    }

    /**
     * Recursive: a file gives its length, and anything else gives the sum of its children. A path
     * that does not exist or cannot be listed gives 0, because listFiles returns null.
     */
    static long sizeOf(File f) {
        if (f.isFile()) {
            return f.length();
        }
        long total = 0;
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                total += sizeOf(c);
            }
        }
        return total;
    }

    @Override
    public void doInBackground() {
        // A null path reports size 0 without touching the file system.
        size = path == null ? 0 : sizeOf(new File(path));
    }

    @Override
    public void onPostExecute(Context context) {
        callback.onResult(path, size, SizeFormatter.formatSize(size));
    }
}
