package com.taltevan.chatMsg.format;

import com.taltevan.chatMsg.ChatMessage;
import com.taltevan.chatMsg.MsgCopyMgr.CopyMgrHub;
import com.taltevan.chatMsg.parse.RawSegment;
import com.taltevan.misc.ByteArrayBuilder;
import com.taltevan.net.PacketWriter;
import com.taltevan.viewData.AtMentionViewData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Encodes a message text into the segments chatMsg/parse/SegmentDecoder reads back. A segment is
 * a type byte, a length field (RawSegment.encodeLength) and the payload. Plain text becomes
 * UTF-8 text segments (0x12); the tags of tag.EmojiTagBuilder become: face and image 0x02
 * (GBK name ended by NUL), local file 0x64, web file 0x9F, video 0xAD, custom emoticon 0x48
 * (JSON), place 0xCB (JSON string), copied parts through CopyMgrHub.dispatchTag; a mention
 * "@\u202cX;\u2007" becomes a coloured user segment 0x1A (X is the user id when it is a number).
 */
public class ChatMsgFactory {
    private static final Charset GBK = Charset.forName("GBK");
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Pattern TAG = Pattern.compile("@!#(\\d+)&(.*?)#!@", Pattern.DOTALL);
    private static final Pattern MENTION = Pattern.compile(AtMentionViewData.MENTION_PATTERN);

    /** msg may be null; copied quotes then fall back to their text. */
    public static byte[] encode(String text, ChatMessage msg) {
        ByteArrayBuilder out = new ByteArrayBuilder();
        if (text == null) {
            return out.toByteArray();
        }
        int pos = 0;
        while (pos < text.length()) {
            Matcher tag = TAG.matcher(text);
            Matcher mention = MENTION.matcher(text);
            boolean hasTag = tag.find(pos);
            boolean hasMention = mention.find(pos);
            if (!hasTag && !hasMention) {
                writeText(out, text.substring(pos));
                break;
            }
            Matcher next = !hasMention || (hasTag && tag.start() <= mention.start()) ? tag : mention;
            writeText(out, text.substring(pos, next.start()));
            if (next == tag) {
                writeTag(out, Integer.parseInt(tag.group(1)), tag.group(2), tag.group(), msg);
            } else {
                writeMention(out, mention.group(2), msg);
            }
            pos = next.end();
        }
        return out.toByteArray();
    }

    public static void writeSegment(ByteArrayBuilder out, int type, byte[] data) {
        out.writeByte((byte) type);
        out.writeBytes(RawSegment.encodeLength(data.length));
        out.writeBytes(data);
    }

    private static void writeText(ByteArrayBuilder out, String text) {
        if (text.isEmpty()) {
            return;
        }
        byte[] bytes = text.getBytes(UTF8);
        // A length field holds at most 65535; longer texts are cut into several text segments,
        // which the decoder joins again.
        for (int start = 0; start < bytes.length; ) {
            int end = Math.min(bytes.length, start + 60000);
            while (end < bytes.length && (bytes[end] & 0xC0) == 0x80) {
                end--;
            }
            byte[] part = new byte[end - start];
            System.arraycopy(bytes, start, part, 0, part.length);
            writeSegment(out, 0x12, part);
            start = end;
        }
    }

    private static void writeTag(ByteArrayBuilder out, int kind, String content, String whole, ChatMessage msg) {
        switch (kind) {
            case 1:
                writeSegment(out, 0x02, ("image\\EMOTION\\" + content + "\0").getBytes(GBK));
                break;
            case 2:
                writeSegment(out, 0x02, (content + "\0").getBytes(GBK));
                break;
            case 4:
                writeSegment(out, 0x64, (content.endsWith("\0") ? content : content + "\0").getBytes(GBK));
                break;
            case 7:
                writeSegment(out, 0x9F, webFile(content));
                break;
            case 9:
                writeSegment(out, 0xAD, video(content));
                break;
            case 11:
                CopyMgrHub.dispatchTag(content, out, msg);
                break;
            case 21:
                writeSegment(out, 0x48, customEmoticon(content));
                break;
            case 13: {
                // a place (ShareLocationItem): its JSON as a string, as LocationSegParser reads it
                PacketWriter place = new PacketWriter();
                place.writeString(content);
                writeSegment(out, 0xCB, place.getBytes());
                break;
            }
            default:
                writeText(out, whole);
        }
    }

    /**
     * The segment shows the mention as "@name": a user's name as the message's service knows it
     * (ChatMessage.setFromText hands the message in), else the mention's own text.
     */
    private static void writeMention(ByteArrayBuilder out, String who, ChatMessage msg) {
        int uid = 0;
        try {
            uid = Integer.parseInt(who.trim());
        } catch (NumberFormatException e) {
            // a name, not an id
        }
        String name = uid == 0 || msg == null ? who : msg.getService().getObjectManager().getContact(uid).getName();
        writeSegment(out, 0x1A, userColour(uid, "@" + name));
    }

    /** A colour segment with one user: byte, count, then per user an int, the id and the text. */
    public static byte[] userColour(int uid, String text) {
        PacketWriter w = new PacketWriter();
        w.writeByte(0);
        w.writeShort(1);
        w.writeInt(0);
        w.writeInt(uid);
        w.writeString(text);
        return w.getBytes();
    }

    /** content is SpanTagCodecA JSON, or a plain file name. */
    private static byte[] customEmoticon(String content) {
        JSONObject item;
        try {
            item = new JSONObject(content);
        } catch (JSONException e) {
            item = new JSONObject();
            try {
                item.put("name", content).put("imageMode", 1);
            } catch (JSONException ignored) {
                // not reached: keys and values are plain
            }
        }
        try {
            item.put("version", 1);
        } catch (JSONException ignored) {
            // not reached
        }
        PacketWriter w = new PacketWriter();
        w.writeString(new JSONArray().put(item).toString());
        return w.getBytes();
    }

    private static void writeLong(PacketWriter w, long value) {
        w.writeInt((int) value);
        w.writeInt((int) (value >>> 32));
    }

    /** content is content.MsgBuilder JSON; written in WebFileParser's version 5 layout. */
    private static byte[] webFile(String content) {
        JSONObject o;
        try {
            o = new JSONObject(content);
        } catch (JSONException e) {
            o = new JSONObject();
        }
        String name = o.optString("fileName");
        PacketWriter w = new PacketWriter();
        w.writeInt(5);
        w.writeText("");
        w.writeString(o.optString("server"));
        // the file's id: SendChatProtocol offers the server the file under this field (info 7)
        w.writeInt(o.optInt("nsId"));
        writeLong(w, o.optLong("size"));
        w.writeText("");
        w.writeString(o.optString("path", "0"));
        w.writeText(name);
        w.writeByte(0);
        w.writeInt(o.optInt("nsId"));
        writeLong(w, o.optLong("size"));
        w.writeInt(0);
        w.writeInt(o.optInt("isRed"));
        w.writeByte(name.endsWith("/") ? 1 : 0);
        w.writeByte(o.optBoolean("original") ? 1 : 0);
        w.writeString(name);
        JSONObject extra = new JSONObject();
        try {
            extra.put("dir_id", o.optInt("dirId")).put("file_name", name);
        } catch (JSONException ignored) {
            // not reached
        }
        w.writeString(extra.toString());
        return w.getBytes();
    }

    /** content is the field list of MsgFormatter.buildVideoText; written as VideoMessageHandler reads. */
    private static byte[] video(String content) {
        String[] f = content.split("\\|", -1);
        String thumb = f.length > 1 ? f[1] : "";
        String name = f.length > 5 ? f[5] : "";
        long size = 0;
        int key = 0;
        try {
            key = Integer.parseInt(f[0]);
            size = f.length > 6 ? Long.parseLong(f[6]) : 0;
        } catch (NumberFormatException e) {
            // keep zero
        }
        PacketWriter w = new PacketWriter();
        w.writeString(name);
        w.writeString("");
        w.writeInt(0);
        w.writeString(thumb);
        w.writeString(name);
        writeLong(w, size);
        w.writeInt(0);
        w.writeInt(0);
        writeLong(w, size);
        w.writeString(f.length > 11 ? f[11] : "");
        w.writeInt(key);
        w.writeInt(0);
        return w.getBytes();
    }
}
