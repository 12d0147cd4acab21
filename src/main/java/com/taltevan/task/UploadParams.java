package com.taltevan.task;

/**
 * What a finished short video upload tells the video list to send: the video's files and its
 * message's fields.
 */
public class UploadParams {
    private final int keyId;
    private final String sessionKey;
    private final String thumbName;
    private final String description;
    private final String videoName;
    private final long videoSize;
    private final int msgState;
    private final int downloadState;
    private final int targetId;
    private final int time;
    private final String extra;

    public UploadParams(int keyId, String sessionKey, String thumbName, String description, String videoName,
                        long videoSize, int msgState, int downloadState, int targetId, int time, String extra) {
        this.keyId = keyId;
        this.sessionKey = sessionKey;
        this.thumbName = thumbName;
        this.description = description;
        this.videoName = videoName;
        this.videoSize = videoSize;
        this.msgState = msgState;
        this.downloadState = downloadState;
        this.targetId = targetId;
        this.time = time;
        this.extra = extra;
    }

    public int getKeyId() {
        return keyId;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public String getThumbName() {
        return thumbName;
    }

    public String getDescription() {
        return description;
    }

    public String getVideoName() {
        return videoName;
    }

    public long getVideoSize() {
        return videoSize;
    }

    public int getMsgState() {
        return msgState;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public int getTargetId() {
        return targetId;
    }

    public int getTime() {
        return time;
    }

    public String getExtra() {
        return extra;
    }
}
