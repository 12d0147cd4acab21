package com.taltevan.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.StatFs;

import com.taltevan.misc.TaltevanLog;
import com.taltevan.misc.UrlConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's directories and file helpers. Directories come by key: the keys of
 * UrlConfig.dirPaths lie under the app's files directory, those of UrlConfig.uploadPaths under
 * the current user's directory "user/KEY/" (set by init or setCurrentUser; null before). Each
 * directory is created on first use and ends with '/'.
 */
public class FileUtils {
    private static final int MAX_IMAGE_SIDE = 1280;

    private Context context;
    private String userDir;

    public FileUtils() {
    }

    public FileUtils(Context context) {
        this.context = context;
    }

    private String root() {
        Context c = context;
        if (c == null) {
            c = MainApp.getInstance() != null ? MainApp.getInstance() : CoService.getInstance();
        }
        return c.getFilesDir().getAbsolutePath() + "/";
    }

    private static String find(String[] pairs, String key) {
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            if (pairs[i].equals(key)) {
                return pairs[i + 1].endsWith("/") ? pairs[i + 1] : pairs[i + 1] + "/";
            }
        }
        return null;
    }

    /** The directory for key, or null when key is unknown or needs a user and none is set. */
    public String getDirectory(String key) {
        String path = find(UrlConfig.dirPaths, key);
        String dir = null;
        if (path != null) {
            dir = root() + path;
        } else if ((path = find(UrlConfig.uploadPaths, key)) != null && userDir != null) {
            dir = userDir + path;
        }
        if (dir != null) {
            ensureDirectory(dir);
        }
        return dir;
    }

    /** The app's files directory. */
    public String getRootPath() {
        return root();
    }

    /** The relative path of a key, e.g. "misc/" for U_MISC, or null when unknown. */
    public String getName(String key) {
        String path = find(UrlConfig.dirPaths, key);
        return path != null ? path : find(UrlConfig.uploadPaths, key);
    }

    /** The service's storage for a logged-in user. */
    public void init(Context context, String userKey) {
        this.context = context.getApplicationContext();
        setCurrentUser(userKey);
    }

    public void setCurrentUser(String userKey) {
        userDir = root() + "user/" + userKey + "/";
        ensureDirectory(userDir);
    }

    /** Selects the storage of an account (for a uid key, its digit id's, as the login cached it); always returns 0. */
    public int loadAccount(String accountKey) {
        String[] cached = CoService.getInstance().getUidLookup().getUserAccountPrefs().getAccount(accountKey);
        setCurrentUser(cached != null ? cached[2] : accountKey);
        return 0;
    }

    /** Opens the user's database (selecting digitId's storage if none is set); 0 on success. */
    public int openDatabase(String digitId) {
        if (userDir == null) {
            setCurrentUser(digitId);
        }
        CoService service = CoService.getInstance();
        return service.getDataManager().open(service, getDirectory("U_DATA"), false);
    }

    /** Forgets the user's storage (logout). */
    public void release() {
        userDir = null;
    }

    public CacheHolder getCacheHolder() {
        return new CacheHolder();
    }

    /** The cache directory's content. */
    public class CacheHolder {
        public void clearCache() {
            deleteDir(getDirectory("CACHE"));
        }
    }

    /** Bytes free for the app on the storage of its files. */
    public long getAvailableSpace() {
        StatFs stat = new StatFs(root());
        return stat.getAvailableBytes();
    }

    public static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }

    /** A file that exists and is not empty. */
    public static boolean isValid(String path) {
        return path != null && new File(path).length() > 0;
    }

    public static boolean isLocalPath(String uri) {
        return uri != null && uri.startsWith("/");
    }

    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }

    /** Deletes a file, or a directory and everything in it. */
    public static void delete(String path) {
        deleteDir(path);
    }

    /** Deletes a directory and everything in it. */
    public static void deleteDir(String path) {
        if (path == null) {
            return;
        }
        File dir = new File(path);
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteDir(f.getPath());
                } else {
                    f.delete();
                }
            }
        }
        dir.delete();
    }

    public static void ensureDirectory(String path) {
        File dir = new File(path);
        if (!dir.exists() && !dir.mkdirs()) {
            TaltevanLog.error("cannot create " + path);
        }
    }

    public static String[] listFileNames(String dir) {
        return new File(dir).list();
    }

    /** The part after the last '/'. */
    public static String getFileName(String path) {
        return path == null ? "" : path.substring(path.lastIndexOf('/') + 1);
    }

    public static boolean copyFile(String src, String dst) {
        File parent = new File(dst).getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            TaltevanLog.error("copy " + src + " to " + dst + " failed: " + e);
            return false;
        }
    }

    /** True when the file starts with the GIF signature. */
    public static boolean isGif(File file) {
        byte[] head = new byte[3];
        try (InputStream in = new FileInputStream(file)) {
            return in.read(head) == 3 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F';
        } catch (IOException e) {
            return false;
        }
    }

    /** The bitmap turned upright as the photo's EXIF orientation says. */
    public static Bitmap correctOrientation(String path, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int degrees = 0;
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        } catch (IOException e) {
            // no EXIF: as is
        }
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** The bitmap scaled down so that its longer side is at most 1280 pixels. */
    public static Bitmap scaleBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (side <= MAX_IMAGE_SIDE) {
            return bitmap;
        }
        float scale = (float) MAX_IMAGE_SIDE / side;
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
    }

    /** Saves as JPEG, lowering the quality until the file fits in maxBytes. */
    public static boolean saveBitmap(Bitmap bitmap, long maxBytes, String path) {
        for (int quality = 90; quality >= 30; quality -= 15) {
            try (OutputStream out = new FileOutputStream(path)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            } catch (IOException e) {
                TaltevanLog.error("save " + path + " failed: " + e);
                return false;
            }
            if (new File(path).length() <= maxBytes) {
                break;
            }
        }
        return true;
    }

    /** Reads a photo, turns it upright, scales it down and saves it as JPEG to dst. */
    public static boolean processImageFile(String src, String dst) {
        Bitmap bitmap = scaleBitmap(correctOrientation(src, decode(src)));
        return bitmap != null && saveBitmap(bitmap, Long.MAX_VALUE, dst);
    }

    /** Compresses the image at path in place (a GIF stays as it is); path, or null on failure. */
    public static String compressImage(String extension, String path) {
        if ("gif".equalsIgnoreCase(extension)) {
            return path;
        }
        return processImageFile(path, path) ? path : null;
    }

    private static Bitmap decode(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        int side = Math.max(bounds.outWidth, bounds.outHeight);
        while (side / (options.inSampleSize == 0 ? 1 : options.inSampleSize) > 2 * MAX_IMAGE_SIDE) {
            options.inSampleSize = options.inSampleSize == 0 ? 2 : options.inSampleSize * 2;
        }
        return BitmapFactory.decodeFile(path, options);
    }
}
