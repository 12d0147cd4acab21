package com.taltevan.chatMsg.format;

import com.taltevan.misc.ByteArrayBuilder;
import com.taltevan.misc.FontUtils;

/**
 * Writes text (with its tags) as message segments, see ChatMsgFactory. fontUtils is the font the
 * server last sent for rich text.
 */
public class RichTextBuilder {
    public static FontUtils fontUtils = null;

    public static void write(String text, ByteArrayBuilder builder) {
        builder.writeBytes(ChatMsgFactory.encode(text, null));
    }
}
