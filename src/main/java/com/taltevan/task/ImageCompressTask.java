/*
 * Decodes the source picture in the background and writes a thumbnail whose longest side is at
 * most THUMB_SIDE pixels. It then picks the path to send: the source itself when the picture goes
 * in full, otherwise a compressed copy placed at destPath. When the work is done, everything goes
 * to the callback.
 */
package com.taltevan.task;

import android.content.Context;
import android.graphics.Bitmap;

import com.taltevan.core.CoService;
import com.taltevan.misc.BitmapUtils;
import com.taltevan.misc.FileUtils;

/**
 * Gets a picture ready to send: a compressed copy at destPath (unless it goes in full) and a
 * small preview at thumbPath. The callback hears result 0, or 1 when the picture can't be read.
 */
public class ImageCompressTask extends TaskBase {
    private static final int THUMB_SIDE = 200;

    public interface Callback {
        void onResult(int result, String text, int index, String path, String url, String compressedPath,
                      String thumbPath, boolean original, boolean retry);
    }

    private final String text;
    private final int index;
    private final String path;
    private final String destPath;
    private final String thumbPath;
    private final boolean original;
    private final Callback callback;
    private int result = 0;
    private String compressed = null;

    public ImageCompressTask(CoService service, String hashKey, String text, int index, String source, String path,
                             String destPath, String thumbPath, boolean original, Callback callback) {
        super("ImageCompressTask");
        this.text = text;
        this.index = index;
        this.path = source;
        this.destPath = destPath;
        this.thumbPath = thumbPath;
        this.original = original;
        this.callback = callback;
        // Here path is the constructor argument, not the source picture kept in this.path, so the
        // task is keyed by that argument.
        setKey(2, path);
    }

    @Override
    public void doInBackground() {
        Bitmap bitmap = BitmapUtils.decodeFile(path);
        if (bitmap == null) {
            // A picture that can't be decoded leaves compressed null, and the callback still hears
            // result 1.
            result = 1;
            return;
        }
        int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // Example: a 1000x800 picture has side 1000, so it is scaled by 200/1000 = 0.2 to 200x160.
        // A picture whose longest side is 200 or less is used unscaled.
        Bitmap thumb = side <= THUMB_SIDE ? bitmap : BitmapUtils.scaleBitmap(bitmap, THUMB_SIDE / (float) side);
        FileUtils.saveBitmap(thumb, Long.MAX_VALUE, thumbPath);
        if (original) {
            compressed = path;
        } else {
            // The extension is the text after the last dot anywhere in the path, or empty when
            // there is no dot.
            String ext = path.contains(".") ? path.substring(path.lastIndexOf('.') + 1) : "";
            String out = FileUtils.compressImage(ext, path);
            // If compression yields nothing or the copy fails, the source picture is sent instead,
            // so compressed is never null after a successful decode.
            compressed = out != null && FileUtils.copyFile(out, destPath) ? destPath : path;
        }
    }

    @Override
    public void onPostExecute(Context context) {
        // No address exists yet at this stage, so url is passed empty and retry false.
        callback.onResult(result, text, index, path, "", compressed, thumbPath, original, false);
    }
}
