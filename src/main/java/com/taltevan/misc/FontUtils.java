package com.taltevan.misc;

/**
 * A font file the server sends for rich text, and the chat text sizes.
 */
public class FontUtils {
    private final byte[] data;

    public FontUtils(byte[] data) {
        this.data = data;
    }

    /** A TrueType or OpenType font (or collection), by its first four bytes. */
    public boolean isValid() {
        if (data == null || data.length < 12) {
            return false;
        }
        String tag = new String(data, 0, 4, java.nio.charset.Charset.forName("ISO-8859-1"));
        return (data[0] == 0 && data[1] == 1 && data[2] == 0 && data[3] == 0)
                || tag.equals("OTTO") || tag.equals("true") || tag.equals("ttcf");
    }

    /** Chat text size in sp for the font setting: default (-1), big (0), middle (1), small (2). */
    public static float getTextSize(int level) {
        switch (level) {
            case 0:
                return 20;
            case 1:
                return 18;
            case 2:
                return 14;
            default:
                return 16;
        }
    }
}
