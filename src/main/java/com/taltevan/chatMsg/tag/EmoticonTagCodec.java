/*
 * Turns a copied custom emoticon's span string into a message segment: the holder parses params,
 * and its image file name goes into a kind-21 tag that ChatMsgFactory encodes into out.
 */
package com.taltevan.chatMsg.tag;

import com.taltevan.chatMsg.EmoticonCopyMgr;
import com.taltevan.chatMsg.format.ChatMsgFactory;
import com.taltevan.misc.ByteArrayBuilder;

/**
 * A copied custom emoticon: written as a custom emoticon segment.
 */
public class EmoticonTagCodec {

    public static void decode(String params, ByteArrayBuilder out) {
        EmoticonCopyMgr.EmoticonDataHolder holder = new EmoticonCopyMgr.EmoticonDataHolder();
        holder.parseSpanStr(params);
        out.writeBytes(ChatMsgFactory.encode(EmojiTagBuilder.build(21, holder.getImageFileName()), null));
    }
}
