package com.taltevan.misc;

public class ChatConstants {
    /** The system account that forwarded messages come from and go to (see SendChatProtocol). */
    public static final int FORWARD_TARGET = 694038984;
}
