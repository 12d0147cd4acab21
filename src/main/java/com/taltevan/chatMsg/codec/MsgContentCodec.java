package com.taltevan.chatMsg.codec;

import com.taltevan.chatMsg.format.ChatMsgFactory;
import com.taltevan.chatMsg.tag.EmojiTagBuilder;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Between one tag of a message text and its bytes.
 */
public class MsgContentCodec {
    private static final Pattern TAG = Pattern.compile("@!#(\\d+)&(.*?#)!@", Pattern.DOTALL);

    /** The message bytes of a single tag of the given kind. */
    public static byte[] encode(int kind, String content) {
        return ChatMsgFactory.encode(EmojiTagBuilder.build(kind, content), null);
    }

    /**
     * {kind, content with the "#" of its end mark} of the first tag in text, or null when it holds
     * none.
     */
    public static String[] parseImage(String text) {
        if (text == null) {
            return null;
        }
        Matcher m = TAG.matcher(text);
        return m.find() ? new String[]{m.group(1), m.group(2)} : null;
    }
}
