/*
 * Holds the data of one web file being sent as a message, under the session key it is kept by.
 * This class offers read access only.
 */
package com.taltevan.task;

import com.taltevan.chatMsg.ChatMessage;

/**
 * A web file being sent as a message, kept by the web file list under its session key.
 */
public class MsgData {
    private final String key;
    /**
     * chatMsg and oldMsg start null, and their getters return them as they are.
     */
    private ChatMessage chatMsg;
    private ChatMessage oldMsg;
    private String hashKey;
    private String name;
    private String fileName;
    private String tag;
    /**
     * jsonData starts as an empty string, while the other text fields start null and the numbers
     * start at 0.
     */
    private String jsonData = "";
    private String msgData;
    private int fileId;
    private int dirId;
    private int targetId;
    private int createTime;
    private int userFlag;
    private long size;

    public MsgData(String key) {
        this.key = key;
        // hashKey begins as the session key, so for a new object getHashKey and getKey return the
        // same text.
        this.hashKey = key;
    }

    public String getKey() {
        return key;
    }

    public ChatMessage getChatMsg() {
        return chatMsg;
    }

    public ChatMessage getOldMsg() {
        return oldMsg;
    }

    public String getHashKey() {
        return hashKey;
    }

    public String getName() {
        return name;
    }

    public String getFileName() {
        return fileName;
    }

    public String getTag() {
        return tag;
    }

    public String getJsonData() {
        return jsonData;
    }

    public String getMsgData() {
        return msgData;
    }

    public int getFileId() {
        return fileId;
    }

    public int getDirId() {
        return dirId;
    }

    public int getTargetId() {
        return targetId;
    }

    public int getCreateTime() {
        return createTime;
    }

    public int getUserFlag() {
        return userFlag;
    }

    public long getSize() {
        return size;
    }
}
