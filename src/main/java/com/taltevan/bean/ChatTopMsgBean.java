package com.taltevan.bean;

public class ChatTopMsgBean {
}
