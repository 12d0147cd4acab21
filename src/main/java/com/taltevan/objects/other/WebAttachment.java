package com.taltevan.objects.other;

/**
 * A file attached to a web message: its key, id, name, size and local path, and how much of it
 * has been transferred (state 0 idle, 1 transferring, 2 done, 3 failed).
 */
public class WebAttachment {
    private final String key;

    public WebAttachment(String key) {
        this.key = key;
        // The key is the file id in text form.
        try {
            fileID = key == null ? 0 : Integer.parseInt(key.trim());
        } catch (NumberFormatException e) {
            fileID = 0;
        }
    }

    public String getKey() {
        return key;
    }

    /** Back to idle with nothing transferred. */
    public void resetState() {
        state = 0;
        doneSize = 0;
    }

    private int fileID = 0;
    private int state = 0;
    private String filePath = "";
    private String fileName = "";
    private int fileSize = 0;
    private int doneSize = 0;

    public int getFileID() {
        return fileID;
    }

    public int getState() {
        return state;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public int getFileSize() {
        return fileSize;
    }

    public int getDoneSize() {
        return doneSize;
    }

    public void setState(int state) {
        this.state = state;
    }

    private int createTime = 0;
    private int hdirID = 0;
    private int sendID = 0;

    public void setFileName(String fileName) {
        this.fileName = fileName == null ? "" : fileName;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath == null ? "" : filePath;
    }

    /** Upload time (server seconds). */
    public int getCreateTime() {
        return createTime;
    }

    public void setCreateTime(int createTime) {
        this.createTime = createTime;
    }

    public void setHdirID(int hdirID) {
        this.hdirID = hdirID;
    }

    public void setSendID(int sendID) {
        this.sendID = sendID;
    }
}
