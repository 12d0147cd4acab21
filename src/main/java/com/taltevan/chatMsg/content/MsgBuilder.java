package com.taltevan.chatMsg.content;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The content of a web file message (tag kind 7), as JSON; format.ChatMsgFactory writes it as a
 * web file segment.
 */
public class MsgBuilder {

    public static String build(String fileName, String isRed, String nsId, String dirId, String size,
                               String senderId, String senderNum, boolean original, String fileJson) {
        JSONObject o = new JSONObject();
        try {
            o.put("fileName", fileName);
            o.put("isRed", toInt(isRed));
            o.put("nsId", toInt(nsId));
            o.put("dirId", toInt(dirId));
            o.put("size", toLong(size));
            o.put("senderId", toInt(senderId));
            o.put("senderNum", senderNum);
            o.put("original", original);
            o.put("file", fileJson == null ? "" : fileJson);
        } catch (JSONException e) {
            // not reached: every value is plain
        }
        return o.toString();
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static long toLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
