package com.taltevan.chatMsg;

/**
 * Small text helpers for chat file items.
 */
public class ChatMsgUtil {

    /** A remaining time in seconds as "2d 3h", "3h 5m" or "5m". */
    public static String formatRemainTime(long seconds) {
        long s = Math.max(0, seconds);
        long days = s / 86400;
        long hours = s % 86400 / 3600;
        long minutes = s % 3600 / 60;
        if (days > 0) {
            return days + "d " + hours + "h";
        }
        if (hours > 0) {
            return hours + "h " + minutes + "m";
        }
        return Math.max(1, minutes) + "m";
    }
}
