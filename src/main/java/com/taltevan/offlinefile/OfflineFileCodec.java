/*
 * Builds the offline-file description that a file message carries. Each setter stores one field in
 * a JSON object under its wire name, and encode() turns the collected object into one Base64 line
 * of its UTF-8 bytes.
 */
package com.taltevan.offlinefile;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

/**
 * The offline-file description carried in a file message: a JSON object, sent Base64-encoded
 * (UTF-8, no line breaks).
 */
public class OfflineFileCodec {
    private final JSONObject json = new JSONObject();

    public static String encode(String json) {
        // With no setter called the object is "{}", which encodes to "e30=".
        return Base64.encodeToString(json.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }

    private void put(String name, Object value) {
        try {
            // JSONObject drops the key when the value is null, so a null name, URL, nick or media
            // key leaves that field out.
            json.put(name, value);
        } catch (JSONException e) {
            // plain values never fail
        }
    }

    public void setFileUrl(String url) {
        put("file_url", url);
    }

    public void setFileName(String name) {
        put("file_name", name);
    }

    public void setFileSize(long size) {
        put("file_size", size);
    }

    public void setFileId(int id) {
        put("file_id", id);
    }

    public void setOwnerId(int id) {
        put("src_num", id);
    }

    public void setSourceType(int type) {
        put("src_type", type);
    }

    public void setOwnerName(String name) {
        put("src_nick", name);
    }

    public void setUploadTime(long time) {
        put("create_time", time);
    }

    public void setMediaKey(String key) {
        put("media_key", key);
    }

    public String encode() {
        return encode(json.toString());
    }
}
