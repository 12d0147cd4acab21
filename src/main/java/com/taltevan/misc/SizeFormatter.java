package com.taltevan.misc;

import java.util.Locale;

/**
 * File sizes: read from packet bytes and shown to the user.
 */
public class SizeFormatter {

    /** Up to 8 bytes, little-endian (as in net/PacketWriter). */
    public static long toLong(byte[] bytes) {
        long value = 0;
        for (int i = Math.min(8, bytes.length) - 1; i >= 0; i--) {
            value = (value << 8) | (bytes[i] & 0xff);
        }
        return value;
    }

    /** E.g. "512B", "1.5KB", "20.0MB". */
    public static String formatSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size;
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f%s", value, units[unit]);
    }
}
