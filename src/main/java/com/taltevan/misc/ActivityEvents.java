/*
 * Unrelated static helpers: random lowercase alphanumeric strings, a low-memory hook that empties
 * the shared bitmap cache, and a decoder that reads an image's size first and then decodes it
 * subsampled.
 */
package com.taltevan.misc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.taltevan.widget.emoticon.BitmapCache;

import java.security.SecureRandom;

public class ActivityEvents {
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String randomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each character is drawn uniformly from the 36 in CHARS using SecureRandom.
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    /** Frees the cached pictures when the system runs low on memory. */
    public static void notifyLowMemory(Context context) {
        TaltevanLog.warn("ActivityEvents", "low memory in " + context.getClass().getSimpleName());
        BitmapCache.getInstance().clearCache();
    }

    /** The image decoded at a power-of-two sample size that fits it into maxWidth x maxHeight. */
    public static Bitmap decodeSampledBitmap(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The bounds-only pass fills outWidth and outHeight without allocating pixels.
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Example: a 4000x3000 image into 1000x1000 goes 1 to 2 to 4; at 4 it is 1000x750, which
        // fits, so the sample size is 4.
        while (options.outWidth / options.inSampleSize > maxWidth || options.outHeight / options.inSampleSize > maxHeight) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
