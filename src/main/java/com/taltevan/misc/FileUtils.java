package com.taltevan.misc;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.webkit.MimeTypeMap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * File helpers, and the image steps of taking, clipping and uploading photos.
 */
public class FileUtils {
    /** Longest side of a photo after processing or compressing. */
    private static final int MAX_PHOTO_SIDE = 1280;
    /** Side of a clipped head image. */
    private static final int HEAD_SIDE = 640;

    public static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }

    /** Deletes a file, or a folder and everything in it (core.FileUtils.delete). */
    public static void delete(String path) {
        com.taltevan.core.FileUtils.delete(path);
    }

    public static boolean copyFile(String src, String dest) {
        if (src == null || dest == null || !new File(src).isFile()) {
            return false;
        }
        File out = new File(dest);
        if (out.getParentFile() != null) {
            out.getParentFile().mkdirs();
        }
        try (InputStream in = new FileInputStream(src); OutputStream os = new FileOutputStream(out)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                os.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The part after the last '/'. */
    public static String getFileName(String path) {
        return path == null ? "" : path.substring(path.lastIndexOf('/') + 1);
    }

    /** Names in the directory; null when it is no directory. */
    public static String[] listFileNames(String dir) {
        return new File(dir).list();
    }

    public static boolean isGif(File file) {
        byte[] head = new byte[4];
        try (InputStream in = new FileInputStream(file)) {
            return in.read(head) == 4 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8';
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean isApkFile(String path) {
        return path != null && path.toLowerCase(Locale.ROOT).endsWith(".apk");
    }

    /** From the extension; any type when unknown. */
    public static String getMimeType(String path) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(path);
        String type = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.ROOT));
        return type == null ? "*/*" : type;
    }

    /** The bitmap turned upright by the photo's EXIF orientation. */
    public static Bitmap correctOrientation(String path, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int degrees = 0;
        try {
            int o = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            degrees = o == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : o == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : o == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        } catch (IOException e) {
            return bitmap;
        }
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** A clipped head image brought down to HEAD_SIDE; smaller ones stay. */
    public static Bitmap scaleBitmap(Bitmap bitmap) {
        int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        return side <= HEAD_SIDE ? bitmap : BitmapUtils.scaleBitmap(bitmap, HEAD_SIDE / (float) side);
    }

    /** Writes a JPEG, lowering the quality until it fits maxBytes (or quality 10). */
    public static boolean saveBitmap(Bitmap bitmap, long maxBytes, String path) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, buffer);
        while (buffer.size() > maxBytes && quality > 10) {
            quality -= 10;
            buffer.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, buffer);
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            buffer.writeTo(out);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** A taken photo: decoded at most MAX_PHOTO_SIDE, turned upright and saved as JPEG to dest. */
    public static boolean processImageFile(String src, String dest) {
        Bitmap bitmap = decodeSampled(src);
        if (bitmap == null) {
            return false;
        }
        bitmap = correctOrientation(src, bitmap);
        return writeJpeg(bitmap, dest);
    }

    /**
     * Compresses an image to be uploaded into a JPEG beside it; returns its path, or null for a GIF
     * (format "gif") or an image that can't be read.
     */
    public static String compressImage(String format, String path) {
        if ("gif".equalsIgnoreCase(format)) {
            return null;
        }
        Bitmap bitmap = decodeSampled(path);
        if (bitmap == null) {
            return null;
        }
        String dest = path + "_c.jpg";
        return writeJpeg(correctOrientation(path, bitmap), dest) ? dest : null;
    }

    private static Bitmap decodeSampled(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int side = Math.max(options.outWidth, options.outHeight);
        options.inSampleSize = 1;
        while (side / options.inSampleSize > MAX_PHOTO_SIDE * 2) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        return side <= MAX_PHOTO_SIDE ? bitmap : BitmapUtils.scaleBitmap(bitmap, MAX_PHOTO_SIDE / (float) side);
    }

    private static boolean writeJpeg(Bitmap bitmap, String dest) {
        try (OutputStream out = new FileOutputStream(dest)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        } catch (IOException e) {
            return false;
        }
    }
}
