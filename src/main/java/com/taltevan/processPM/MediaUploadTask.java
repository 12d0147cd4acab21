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

    public void setFilePaths(String[] value) {
        m_bundle.putStringArray("s/filePaths", value);
    }

    public void setFiles(String[] value) {
        m_bundle.putStringArray("s/files", value);
    }

    public void setOriginal(boolean value) {
        m_bundle.putBoolean("s/original", value);
    }

    public void setPaths(String[] value) {
        m_bundle.putStringArray("s/paths", value);
    }

    public void setResult(int value) {
        m_bundle.putInt("s/result", value);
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
        return m_bundle.getString("s/key");
    }

    public String getLocalPath() {
        return m_bundle.getString("s/localPath");
    }

    public String getPath() {
        return m_bundle.getString("s/path");
    }

    public int getProgress() {
        return m_bundle.getInt("s/progress");
    }

    public int getResult() {
        return m_bundle.getInt("s/result");
    }

    public int getResultCode() {
        return m_bundle.getInt("s/resultCode");
    }

    public String getResultUrl() {
        return m_bundle.getString("s/resultUrl");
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
