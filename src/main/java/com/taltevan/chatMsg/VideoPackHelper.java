package com.taltevan.chatMsg;

/**
 * Packs a stored video entry into the text a forwarded video message is built from.
 */
public class VideoPackHelper {

    /** The entry's packed text, or null when there is no entry. */
    public static String pack(Object entry) {
        return entry == null ? null : entry.toString();
    }
}
