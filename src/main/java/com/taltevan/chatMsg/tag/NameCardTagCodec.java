package com.taltevan.chatMsg.tag;

import com.taltevan.chatMsg.ChatMessage;
import com.taltevan.chatMsg.MsgCopyMgr.GroupNameCardCopyMgr;
import com.taltevan.chatMsg.MsgCopyMgr.NameCardCopyMgr;
import com.taltevan.chatMsg.format.ChatMsgFactory;
import com.taltevan.misc.ByteArrayBuilder;
import com.taltevan.net.PacketWriter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A copied name card. kind 0: a person's card, written as a card segment (0x9B) the way
 * CardSegParser reads it; kind 1: a group's card, written as a group card segment (0xD1).
 */
public class NameCardTagCodec {

    public static void decode(String params, ByteArrayBuilder out, ChatMessage msg, int kind) {
        if (kind == 1) {
            GroupNameCardCopyMgr.GroupNameCardDataHolder group = new GroupNameCardCopyMgr.GroupNameCardDataHolder();
            group.parseSpanStr(params);
            JSONObject o = new JSONObject();
            try {
                o.put("name", group.getName()).put("gid", group.getGid()).put("egowner", group.getHostName());
            } catch (JSONException e) {
                // not reached: every value is plain
            }
            PacketWriter w = new PacketWriter();
            w.writeString(o.toString());
            ChatMsgFactory.writeSegment(out, 0xD1, w.getBytes());
            return;
        }
        NameCardCopyMgr.NameCardDataHolder card = new NameCardCopyMgr.NameCardDataHolder();
        card.parseSpanStr(params);
        PacketWriter w = new PacketWriter();
        w.writeShort(1);
        w.writeByte(0);
        w.writeByte(msg != null && msg.getSendId() == card.getUid() ? 1 : 0);
        w.writeInt(card.getUid());
        w.writeString(card.getDigitID());
        w.writeString(card.getName());
        w.writeString(card.getDepartment());
        w.writeString(card.getJob());
        w.writeString(card.getPhone());
        w.writeString(card.getEmail());
        ChatMsgFactory.writeSegment(out, 0x9B, w.getBytes());
    }
}
