package com.taltevan.task;

import android.content.Context;

import com.taltevan.core.CoService;
import com.taltevan.core.MainApp;
import com.taltevan.misc.DigestUtil;
import com.taltevan.task.callback.DownloadCallback;

import java.io.File;

/**
 * Downloads a chat image into the app's image folder (U_IMG), and names the files of chat
 * images: a name from a URL is its last part, and a cached copy is kept under that name.
 */
public class DownloadTask3 extends TaskBase {
    private final String hashKey;
    private final String url;
    private final String fileName;
    private final DownloadCallback callback;
    private int result = 0;

    public DownloadTask3(CoService service, String hashKey, String url, String fileName, DownloadCallback callback, int flag) {
        super("DownloadTask3");
        this.hashKey = hashKey;
        this.url = url;
        this.fileName = fileName;
        this.callback = callback;
        setKey(flag, getCacheName(fileName));
    }

    @Override
    public void doInBackground() {
        result = download(url, new File(getFilePath(fileName))) ? 1 : 0;
    }

    @Override
    public void onPostExecute(Context context) {
        if (callback != null) {
            callback.onDownloadFinished(context, result, fileName, url, hashKey, getCacheName(fileName));
        }
    }

    /** A file name made from any text (its MD5). */
    public static String hash(String text) {
        return DigestUtil.md5Hex(text);
    }

    /** The last part of a URL or path. */
    public static String getOriginalName(String url) {
        if (url == null) {
            return "";
        }
        String s = url;
        int q = s.indexOf('?');
        if (q >= 0) {
            s = s.substring(0, q);
        }
        return s.substring(Math.max(s.lastIndexOf('/'), s.lastIndexOf('\\')) + 1);
    }

    /** The address of the smaller copy of an "original-" image. */
    public static String getUrlName(String url) {
        return url == null ? null : url.replace("/original-", "/");
    }

    /** The name a file is cached under: its last part. */
    public static String getCacheName(String name) {
        return getOriginalName(name);
    }

    /** The cached name without its extension. */
    public static String getBaseName(String path) {
        String name = getOriginalName(path);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** Where the cached copy of the file or address lives. */
    public static String getFilePath(String nameOrUrl) {
        return MainApp.getInstance().getUserImagePath(getCacheName(nameOrUrl));
    }

    /** Whether the cached copy is missing. */
    public static boolean needsDownload(String cacheName, int ownerId) {
        return !new File(getFilePath(cacheName)).exists();
    }

    /** 2 the full-size copy of an image ("original-"), 1 a GIF, 0 a plain image. */
    public static int getModelType(String fileName) {
        String name = getOriginalName(fileName);
        if (name.startsWith("original-")) {
            return 2;
        }
        return name.toLowerCase(java.util.Locale.ROOT).endsWith(".gif") ? 1 : 0;
    }

    /** Plain images and GIFs come in with their message; full-size copies only when asked for. */
    public static boolean shouldDownload(int modelType, int chatType) {
        return modelType != 2;
    }
}
