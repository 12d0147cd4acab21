package com.taltevan.misc;

/**
 * Byte helpers; numbers are little-endian, as in the packets (see net/PacketWriter).
 */
public class ByteUtils {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static byte[] intToBytes(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    /** Lower-case hex of the bytes. */
    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(HEX[(b >> 4) & 0xf]).append(HEX[b & 0xf]);
        }
        return sb.toString();
    }
}
