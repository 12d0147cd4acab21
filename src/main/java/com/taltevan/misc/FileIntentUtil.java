/*
 * Builds Android intents for files and links: opening a file in another app, installing an APK,
 * capturing a photo into a given file, and getting new images indexed by the media scanner. On API
 * 24 and above, files are shared through a FileProvider content URI with read permission granted.
 * Its authority is the app package name plus ".provider". Older versions use a plain file URI.
 * openFile hands APKs to installApk, and saveBitmap writes a JPEG and then calls
 * notifyMediaScanner.
 */
package com.taltevan.misc;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.taltevan.activity.BaseActivity;
import com.taltevan.core.MainApp;

import im.taltevan.R;

import java.io.File;

/**
 * Helper class for intents to make user choose from browser/app/etc to open file
 */
public class FileIntentUtil {

    /**
     * Returns true when uri starts with the prefix for the scheme code: 0 http, 1 https, 2 assets,
     * 3 file (or a path starting with "./" or "/"), 4 intent. A null or empty uri, or any other
     * code, gives false.
     */
    public static boolean hasScheme(String uri, int scheme) {
        boolean res = false;

        if (!TextUtils.isEmpty(uri)) {
            switch (scheme) {
                case 0:
                    res = uri.startsWith("http://");
                    break;
                case 1:
                    res = uri.startsWith("https://");
                    break;
                case 3:
                    res = uri.startsWith("file://") || uri.startsWith("./") || uri.startsWith("/");
                    break;
                case 4:
                    res = uri.startsWith("intent://");
                    break;
                case 2:
                    res = uri.startsWith("assets://");
                    break;
            }
        }

        return res;
    }

    // 对不合法的 Web 链接做编码处理
    public static String encodeLink(String link) {
        // Empty or null links, and links ending in the fixed "?uid=&sKey=" suffix, are returned
        // unchanged; all others are rebuilt by UrlEncoder.encodeUrl.
        return TextUtils.isEmpty(link) || link.endsWith("?uid=&sKey=") ? link : UrlEncoder.encodeUrl(link);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets the intent start from a non-activity context.
     */
    private static Intent createViewIntent() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Returns null if either argument is null. On API 24 and above, a MediaStore image row is
     * inserted with the file path as its DATA column, and the returned content URI becomes the
     * camera output. The intent is only built here, not started.
     */
    public static Intent createImageCaptureIntent(Context context, File imageFile) {
        if (context == null || imageFile == null)
            return null;

        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        Uri imaUri;
        if (Build.VERSION.SDK_INT >= 24) {
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.Media.DATA, imageFile.getPath());
            imaUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imaUri);
        } else {
            imaUri = Uri.fromFile(imageFile);
        }

        intent.putExtra("orientation", 0);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imaUri);
        return intent;
    }

    /**
     * Scans one file per instance in a set order. scan() stores the path and MIME type and then
     * connects. onMediaScannerConnected reads those fields, starts the scan and clears them, so
     * they must be set before connect(). onScanCompleted disconnects. It connects with the MainApp
     * instance rather than the caller's context.
     */
    private static class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
        private MediaScannerConnection scanner = null;

        private MediaScanClient() {
            scanner = new MediaScannerConnection(MainApp.getInstance(), this);
        }

        private String path;
        private String mimeType;

        private void scan(String path, String mimeType) {
            this.path = path;
            this.mimeType = mimeType;
            scanner.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            // 通知media scanner服务扫描指定文件
            scanner.scanFile(path, mimeType);
            path = null;
            mimeType = null;
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            scanner.disconnect();
        }
    }

     /*
     * 当通过摄像头或者用户编辑相片时，原相册不会刷新，需要调用系统的广播通知进行刷新
     */

    public static void notifyMediaScanner(Context context, File file) {
        if (context == null || file == null)
            return;

        if (Build.VERSION.SDK_INT >= 19) { // 4.4
            String path = file.getPath();
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            // With no dot in the path, lastIndexOf gives -1 and substring(0) passes the whole path
            // as the extension; for "/x/p12.jpg" the lookup uses "jpg". Each call makes its own
            // client, so the stored fields are never shared.
            String mimeType = mime.getMimeTypeFromExtension(file.getPath().substring(file.getPath().lastIndexOf(".")+1));
            MediaScanClient client = new MediaScanClient();
            client.scan(path, mimeType);
        } else {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri;
            if (Build.VERSION.SDK_INT >= 24) {
                uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName()
                        + ".provider", file);
            } else {
                uri = Uri.fromFile(file);
            }
            intent.setData(uri);
            context.sendBroadcast(intent);
        }
    }

    public static boolean saveBitmap(BaseActivity activity, Bitmap bmp) {
        if (bmp == null || activity == null)
            return false;

        // The target is DCIM/Camera under the app root path. mkdir creates only that last level,
        // so the root must already exist.
        String rawPath = MainApp.getInstance().getFileUtils().getRootPath() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator;
        File rawDic = new File(rawPath);
        if (!rawDic.exists()) {
            rawDic.mkdir();
        }

        // The name is "p" plus the server time in seconds, so 12345 seconds gives p12345.jpg.
        String filePath = rawPath + "p" + TimeUtil.getServerSeconds() + ".jpg";
        boolean flag = BitmapUtil.saveToFile(bmp, filePath);
        // The bitmap is scanned and recycled only after a successful save, so callers must not
        // draw it after a true result.
        if (flag) {
            notifyMediaScanner(activity, new File(filePath));
            bmp.recycle();
        }
        return flag;
    }

    public static void installApk(final BaseActivity activity, File file) {
        if (activity == null || file == null || !file.exists() || file.isDirectory())
            return;

        Intent intent = createViewIntent();
        if (Build.VERSION.SDK_INT >= 24) {
            try {
                // setFlags replaces the NEW_TASK flag from createViewIntent, leaving only the read
                // grant the installer needs for the content URI.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri uri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName()
                        + ".provider", file);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                activity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                activity.startActivity(intent);
            } catch (Exception e1) {
                try {
                    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                    intent.setComponent(new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.PackageInstallerActivity"));
                    activity.startActivity(intent);
                } catch (Exception e2) {
                    intent.setDataAndType(Uri.fromFile(file), "*/*");
                    activity.startActivity(intent);
                }
                e1.printStackTrace();
            }
        }
    }

    public static void openFile(BaseActivity activity, String filePath) {
        // A null or empty path returns silently, while a missing file or a directory shows a
        // toast; activity must be non-null from here on.
        if (filePath == null || filePath.equals(""))
            return;

        File file = new File(filePath);
        if (!file.exists() || file.isDirectory()) {
            activity.showToast(activity.getString2(R.string.the_file_is_lost_or_broken));
            return;
        }

        if (FileUtil.isApkFile(file.getAbsolutePath())) {
            installApk(activity, file);
            return;
        }

        Intent intent = new Intent();
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", file);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        String type = FileUtil.getMimeType(filePath);
        intent.setAction(android.content.Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type);

        // Any failure to start, such as no app handling the MIME type, shows a toast instead of
        // throwing.
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            activity.showToast(activity.getString2(R.string.no_app_for_this_file));
        } catch (Throwable e) {
            activity.showToast(activity.getString2(R.string.no_app_for_this_file));
        }
    }

}
