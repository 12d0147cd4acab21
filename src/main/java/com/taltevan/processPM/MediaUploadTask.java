package com.taltevan.processPM;

import android.os.Bundle;

public class MediaUploadTask extends SubCmdMessage {
    public static final int STATUS_OK = 0;
    public static final int STATUS_FAILED = 1;

    private MediaUploadTask(int cmd) {
        super(cmd);
    }

    private MediaUploadTask(Bundle bundle) {
        super(bundle);
    }

    public static MediaUploadTask create(int sub) {
        MediaUploadTask pm = new MediaUploadTask(29);
        pm.setSubCMD(sub);
        return pm;
    }

    /**
     * Sub 8 back to the screens: the upload of path ended. The path is read back as getKey /
     * getLocalPath, the status (setStatus) as getResult / getResultCode, the address (setResult)
     * as getUrl / getResultUrl.
     */
    public static MediaUploadTask create(String path) {
        MediaUploadTask pm = create(8);
        pm.m_bundle.putString("s/path", path);
        return pm;
    }

    public static MediaUploadTask fromBundle(Bundle bundle) {
        return new MediaUploadTask(bundle);
    }

    // ---- accessors used by the callers, one bundle key each ("s/" + field + "/" + index...)

    public void setChatMode(boolean value) {
        m_bundle.putBoolean("s/chatMode", value);
    }

    public void setDstPath(String value) {
        m_bundle.putString("s/dstPath", value);
    }

    /** Sub 6: the pictures to upload, read back by getFiles (as setPaths). */
    public void setFilePaths(String[] value) {
        m_bundle.putStringArray("s/files", value);
    }

    public void setFiles(String[] value) {
        m_bundle.putStringArray("s/files", value);
    }

    public void setOriginal(boolean value) {
        m_bundle.putBoolean("s/original", value);
    }

    public void setPaths(String[] value) {
        m_bundle.putStringArray("s/files", value);
    }

    /** The uploaded picture's address. */
    public void setResult(String value) {
        m_bundle.putString("s/url", value);
    }

    public void setSrcPath(String value) {
        m_bundle.putString("s/srcPath", value);
    }

    public void setStatus(int value) {
        m_bundle.putInt("s/status", value);
    }

    public String[] getFiles() {
        return m_bundle.getStringArray("s/files");
    }

    public String getKey() {
        return getPath();
    }

    public String getLocalPath() {
        return getPath();
    }

    public String getPath() {
        return m_bundle.getString("s/path");
    }

    public int getProgress() {
        return m_bundle.getInt("s/progress");
    }

    public int getResult() {
        return m_bundle.getInt("s/status");
    }

    public int getResultCode() {
        return getResult();
    }

    public String getResultUrl() {
        return getUrl();
    }

    public String getUrl() {
        return m_bundle.getString("s/url");
    }

    public boolean isCompress() {
        return m_bundle.getBoolean("s/compress");
    }

    public boolean isHighQuality() {
        return m_bundle.getBoolean("s/highQuality");
    }
}
