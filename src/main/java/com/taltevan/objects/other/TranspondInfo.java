/*
 * Tracks a file forward: the file id given at construction, the ids and session key of the target,
 * the fingerprint and the message that shows it. save hands the whole object to the share database
 * reached through the service, and remove deletes by file id, so both refer to the record through
 * fileId.
 */
package com.taltevan.objects.other;

import com.taltevan.chatMsg.ChatMessage;

import com.taltevan.core.CoService;

/**
 * A file forward in progress: the new file (fileId, keyed by nsId) made from the original, and
 * the message that shows it in the target session. Kept in the database until it completes.
 */
public class TranspondInfo {
    private final CoService service;

    public TranspondInfo(CoService service, int fileId) {
        this.service = service;
        this.fileId = fileId;
    }

    public int getNsId() {
        return nsId;
    }

    public int getOriginId() {
        return originId;
    }

    public int getTargetNsId() {
        return targetNsId;
    }

    public String getFingerprint() {
        return fingerprint;
    }

    /**
     * Run after the setters for nsId, originId, targetNsId, session key, fingerprint and message,
     * so the database call sees them.
     */
    public void save() {
        service.getDataManager().getShareDb().save(this);
    }

    /**
     * Passes only fileId, the constructor's value, which has no setter and so stays fixed.
     */
    public void remove() {
        service.getDataManager().getShareDb().delete(fileId);
    }

    private int fileId = 0;
    private String target = "";
    private int keyId = 0;
    private int nsId = 0;
    private int originId = 0;
    private int targetNsId = 0;
    private String sessionKey = "";
    private String fingerprint = "";
    /**
     * Null until setChatMsg, so getChatMsg may return null.
     */
    private ChatMessage chatMsg;
    private int sourceId = 0;

    public int getFileId() {
        return fileId;
    }

    public String getTarget() {
        return target;
    }

    public int getKeyId() {
        return keyId;
    }

    public ChatMessage getChatMsg() {
        return chatMsg;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public int getSourceId() {
        return sourceId;
    }

    public void setNsId(int nsId) {
        this.nsId = nsId;
    }

    public void setOriginId(int originId) {
        this.originId = originId;
    }

    public void setTargetNsId(int targetNsId) {
        this.targetNsId = targetNsId;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void setFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
    }

    public void setChatMsg(ChatMessage chatMsg) {
        this.chatMsg = chatMsg;
    }
}
