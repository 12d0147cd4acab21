package com.taltevan.chatMsg.tag;

import com.taltevan.chatMsg.ChatMessage;
import com.taltevan.chatMsg.MsgCopyMgr.QuoteCopyMgr;
import com.taltevan.chatMsg.SpanData.BaseQuoteDataInfo;
import com.taltevan.chatMsg.format.ChatMsgFactory;
import com.taltevan.misc.ByteArrayBuilder;

/**
 * A copied quote: each quoted message's own bytes, found by fingerprint in the chat it came
 * from, are written inside a quote segment (0x10). A message that is no longer stored is quoted
 * as the text "[引用]".
 */
public class QuoteTagCodec {

    public static void decode(String params, ByteArrayBuilder out, ChatMessage msg) {
        QuoteCopyMgr.QuoteDataHolder holder = new QuoteCopyMgr.QuoteDataHolder();
        holder.parseSpanStr(params);
        for (BaseQuoteDataInfo info : holder.getBaseQuoteInfo()) {
            ChatMessage quoted = msg == null ? null : msg.getService().getChatMsgManager()
                    .findByFingerprint(holder.getOwnerHashkey(), info.getFingerprint());
            byte[] inner = quoted != null && quoted.getRawBytes() != null
                    ? quoted.getRawBytes() : ChatMsgFactory.encode("[引用]", null);
            ChatMsgFactory.writeSegment(out, 0x10, inner);
        }
    }
}
