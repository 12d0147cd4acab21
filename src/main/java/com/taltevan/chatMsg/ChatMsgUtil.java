package com.taltevan.chatMsg;

/**
 * Small text helpers for chat file items.
 */
public class ChatMsgUtil {

    /** A remaining time in seconds as whole days ("7"), a part of a day counted as one. */
    public static String formatRemainTime(long seconds) {
        return String.valueOf((Math.max(0, seconds) + 86399) / 86400);
    }
}
