package com.taltevan.objects;

/**
 * An image of a chat: its message sequence and position in the message, name (the thumbnail)
 * and url (the full picture), time and sender. combine() is the day it belongs to, which the
 * image list uses as its section header.
 */
public class ChatImage {
    private int chatSeq = 0;
    private int picIdx = 0;
    private int header_id = 0;
    private String header_name = "";
    private String url = "";
    private boolean check = false;
    private int index = 0;
    private String name = "";
    private int time = 0;
    private int uid = 0;
    private String key = "";
    private String nailUrl = "";

    public ChatImage(int chatSeq, String name, String url, int time, int picIdx, int uid) {
        this.chatSeq = chatSeq;
        // The row id: unique per picture of a message.
        this.index = chatSeq * 100 + picIdx;
        this.name = name;
        this.url = url;
        this.time = time;
        this.picIdx = picIdx;
        this.uid = uid;
    }

    /** An image of the chat with this key. */
    public ChatImage(String key, String name, String url, int time, int picIdx, int uid) {
        this(0, name, url, time, picIdx, uid);
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    /** The image's day, "yyyy-MM-dd". */
    public String combine() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(new java.util.Date(time * 1000L));
    }

    public int getChatSeq() {
        return chatSeq;
    }

    public int getPicIdx() {
        return picIdx;
    }

    public String getUrl() {
        return url;
    }

    public boolean isCheck() {
        return check;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public int getTime() {
        return time;
    }

    public int getUid() {
        return uid;
    }

    public int getHeader_id() {
        return header_id;
    }

    public String getNailUrl() {
        return nailUrl;
    }

    public String getHeader_name() {
        return header_name;
    }

    public void setHeader_id(int header_id) {
        this.header_id = header_id;
    }

    public void setHeader_name(String header_name) {
        this.header_name = header_name;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
