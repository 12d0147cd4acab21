/*
 * Decodes an image file in two passes. The first reads only its size to pick a power-of-two
 * sample, and the second decodes at that sample. The pixels are then rotated by the angle that the
 * file's EXIF orientation tag gives.
 */
package com.taltevan.widget.modifyselfhead.clipwindow;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/** Loads a photo for the head clip window: sampled down near the asked size, turned upright. */
public final class BitmapLoader {

    private BitmapLoader() {
    }

    /** The photo at path, no more than about twice width x height, or null when it can't be read. */
    public static Bitmap loadBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while halving once more still leaves both sides at least the asked
        // size. A 4000x3000 photo asked at 500x500 stops at 4, because 8 would give only 375 rows,
        // and decodes to 1000x750.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        int degrees = readRotation(path);
        if (bitmap == null || degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Filtered rotation into a new bitmap; width and height swap for 90 and 270.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private static int readRotation(String path) {
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Mirrored orientations, unknown values and a missing tag all count as upright.
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
