package com.taltevan.chatMsg.format;

import com.taltevan.chatMsg.tag.EmojiTagBuilder;

/**
 * The field string of a short video, as VideoMessageHandler keeps it and VideoChatMsg reads it:
 * fields joined by '|': 0 sub type, 1 file name, 2 video key, 3 width, 4 height, 5 icon key,
 * 6 size, 7 auto play, 8 duration, 9 uploaded size, 10 retry count, 11 md5, 12 local path.
 * A video is found by its sub type and duration.
 */
public class MsgFormatter {
    private static final int FIELDS = 13;

    public static String format(int subType, String videoKey, String md5, int duration, String iconKey,
                                String fileName, long size, int width, int height, long uploadedSize,
                                int autoPlay, String localPath) {
        return subType + "|" + clean(fileName) + "|" + clean(videoKey) + "|" + width + "|" + height + "|"
                + clean(iconKey) + "|" + size + "|" + autoPlay + "|" + duration + "|" + uploadedSize + "|0|"
                + clean(md5) + "|" + clean(localPath);
    }

    private static String clean(String s) {
        return s == null ? "" : s.replace('|', '_');
    }

    /** The fields, or null when the string has too few. */
    public static String[] parse(String s) {
        if (s == null) {
            return null;
        }
        String[] f = s.split("\\|", -1);
        return f.length >= FIELDS ? f : null;
    }

    public static int getModId(String[] f) {
        return Integer.parseInt(f[0]);
    }

    public static int getSubId(String[] f) {
        return Integer.parseInt(f[8]);
    }

    public static String getFileName(String[] f) {
        return f[1];
    }

    public static String getUrl(String[] f) {
        return f[2];
    }

    /** The server file id of a video field string: its video key when that is a number, else 0. */
    public static int getFileId(String s) {
        String[] f = parse(s);
        try {
            return f == null ? 0 : Integer.parseInt(f[2]);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The message text of a short video: a kind 9 tag that ChatMsgFactory writes as a video
     * segment. key becomes the sub type and the file size the size; the other values ride along.
     */
    public static String buildVideoText(int key, String thumbName, String description, int uid, String userName,
                                        String videoName, long size, int msgState, int downloadState,
                                        int targetId, int time, String extra) {
        String content = key + "|" + clean(thumbName) + "|" + clean(description) + "|" + uid + "|" + clean(userName)
                + "|" + clean(videoName) + "|" + size + "|" + msgState + "|" + downloadState + "|" + targetId + "|"
                + time + "|" + clean(extra);
        return EmojiTagBuilder.build(9, content);
    }
}
