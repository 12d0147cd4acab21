package com.taltevan.objects;

import com.taltevan.core.CoService;

/**
 * A chat object with members that others speak in (groups, channels): the last line said, who
 * said it, its note, message flags and the send limit (2 while sending is being watched).
 */
public class BaseObject extends ChatObject {
    private String lastChat = "";
    private int lastSpeakerId = 0;
    private String lastSpeakerName = "";
    private String note = "";
    private byte msgFlag = 0;
    private int sendLimit = -1;

    public BaseObject(CoService service, int kind, int objectId) {
        super(service, kind, objectId);
    }

    /** True when title is the object's id (category 0) or part of its name. */
    public boolean matchesIdOrName(int category, String title) {
        if (category == 0 && title.equals(String.valueOf(objectId))) {
            return true;
        }
        return getName().toLowerCase().contains(title);
    }

    public String getLastChat() {
        return lastChat;
    }

    public void setLastChat(String lastChat) {
        this.lastChat = lastChat == null ? "" : lastChat;
    }

    public int getLastSpeakerId() {
        return lastSpeakerId;
    }

    public void setLastSpeakerId(int lastSpeakerId) {
        this.lastSpeakerId = lastSpeakerId;
    }

    public String getLastSpeakerName() {
        return lastSpeakerName;
    }

    public void setLastSpeakerName(String lastSpeakerName) {
        this.lastSpeakerName = lastSpeakerName == null ? "" : lastSpeakerName;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note == null ? "" : note;
    }

    public byte getMsgFlag() {
        return msgFlag;
    }

    public void setMsgFlag(byte msgFlag) {
        this.msgFlag = msgFlag;
    }

    public int getSendLimit() {
        return sendLimit;
    }

    public void setSendLimit(int sendLimit) {
        this.sendLimit = sendLimit;
    }

    // From the recent-record list: its number for the object (a group's member limit, a channel's
    // priority) and the pinned message's text shown under the name.
    private int sourceType = 0;
    private String subtitle = "";

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle == null ? "" : subtitle;
    }
}
