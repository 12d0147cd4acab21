package com.taltevan.misc;

public class ChatMsgHelper {
}
