package com.taltevan.chatMsg.tag;

/**
 * Builds the tags that stand for non-text parts inside a message text: "@!#kind&content#!@".
 * Kinds: 1 face, 2 image, 4 local file, 7 web file, 9 video, 11 copied part (CopyMgrHub),
 * 21 custom emoticon. format.ChatMsgFactory turns them into message segments.
 */
public class EmojiTagBuilder {
    public static final String START = "@!#";
    public static final String END = "#!@";

    public static String build(int kind, String content) {
        return START + kind + "&" + content + END;
    }
}
