/*
 * Carries one image of an outgoing message through its upload: the local and compressed paths,
 * thumbnail path, fingerprint, resulting url, original-size flag, retry flag and the hash key of
 * its message. Plain getters and setters share these fields, and the service is fixed at
 * construction.
 */
package com.taltevan.objects.other;

import com.taltevan.chatMsg.ChatMessage;

import com.taltevan.core.CoService;

/** An image of a message being sent: its files, its upload state and the message it belongs to. */
public class SendingImage {
    private final CoService service;

    public SendingImage(CoService service) {
        this.service = service;
    }

    /**
     * String fields start as empty text, so getters return "" rather than null before anything is
     * set.
     */
    private String path = "";
    private String fingerprint = "";
    private String url = "";
    private String compressedPath = "";
    private String thumbPath = "";
    private boolean original = false;
    private String hashKey = "";
    private boolean retry = false;
    private String key = "";
    private ChatMessage message;
    private String filePath = "";
    private int imageId = 0;

    public String getPath() {
        return path;
    }

    public String getKey() {
        return key;
    }

    public String getCompressedPath() {
        return compressedPath;
    }

    public boolean isOriginal() {
        return original;
    }

    public ChatMessage getMessage() {
        return message;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getImageId() {
        return imageId;
    }

    /**
     * Returns the value stored by setHashKey; the message key and the hash key are one field.
     */
    public String getMsgKey() {
        return hashKey;
    }

    /**
     * Setters store what they get, so null replaces the empty-text default and later getters
     * return null.
     */
    public void setFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCompressedPath(String compressedPath) {
        this.compressedPath = compressedPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public void setOriginal(boolean original) {
        this.original = original;
    }

    public void setHashKey(String hashKey) {
        this.hashKey = hashKey;
    }

    public void setRetry(boolean retry) {
        this.retry = retry;
    }

    public String getFingerprint() {
        return fingerprint;
    }

    public String getUrl() {
        return url;
    }
}
