package com.taltevan.bean;

public class ChatTopMsgBean {
    private int id = 0;
    private int topMsgSwitch = 0;
    private String content = "";

    public int getId() {
        return id;
    }

    public int getTopMsgSwitch() {
        return topMsgSwitch;
    }

    public String getContent() {
        return content;
    }
}
