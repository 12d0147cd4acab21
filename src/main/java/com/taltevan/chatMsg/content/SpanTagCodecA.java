package com.taltevan.chatMsg.content;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The content of a custom emoticon tag (kind 21): its file name, size and image mode as JSON.
 */
public class SpanTagCodecA {

    public static String encode(String fileName, int imageSize, int imageMode) throws JSONException {
        return new JSONObject().put("name", fileName).put("imageSize", imageSize).put("imageMode", imageMode)
                .toString();
    }
}
