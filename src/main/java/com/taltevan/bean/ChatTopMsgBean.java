package com.taltevan.bean;

public class ChatTopMsgBean {
    private boolean id = false;
    private boolean topMsgSwitch = false;
    private String content = "";

    public boolean getId() {
        return id;
    }

    public boolean getTopMsgSwitch() {
        return topMsgSwitch;
    }

    public String getContent() {
        return content;
    }
}
