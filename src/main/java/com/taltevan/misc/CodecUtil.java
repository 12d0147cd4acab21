package com.taltevan.misc;

/**
 * Object types on the wire, as ChatTypeMapper maps them.
 */
public class CodecUtil {

    public static byte encodeType(byte type) {
        return (byte) ChatTypeMapper.toServerType(type);
    }

    public static int decodeType(byte type) {
        return ChatTypeMapper.fromServerType(type);
    }
}
