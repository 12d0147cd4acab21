package com.taltevan.chatMsg.tag;

import com.taltevan.chatMsg.ImgCopyMgr;
import com.taltevan.chatMsg.format.ChatMsgFactory;
import com.taltevan.misc.ByteArrayBuilder;

import java.nio.charset.Charset;

/**
 * A copied chat image: written as an image segment (0x02) naming the file.
 */
public class ImgUrlTagCodec {

    public static void decode(String params, ByteArrayBuilder out) {
        ImgCopyMgr.ImageDataHolder holder = new ImgCopyMgr.ImageDataHolder();
        holder.parseSpanStr(params);
        ChatMsgFactory.writeSegment(out, 0x02, (holder.getImageFileName() + "\0").getBytes(Charset.forName("GBK")));
    }
}
