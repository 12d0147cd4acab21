/*
 * Holds a text style's font name, size, flag and RGB color, printed by toString, and maps a style
 * code to a text size.
 */
package com.taltevan.misc;

public class TextStyle {
	private int size;
	private int flag;
	private int colorRed;
	private int colorGreen;
	private int colorBlue;
	private String fontName;

    /**
     * Style 0 gives 22, 1 gives 18, 2 gives 12, and any other value gives 14.
     */
    public static float getTextSize(int style) {
        float textSize;
        switch (style) {
            case 0: textSize = 22; break;
            case 1:
                textSize = 18;
                break;
            case 2: textSize = 12; break;
            default:
                textSize = 14;
                break;
        }
        return textSize;
    }

    @Override
	public String toString() {
		return "[字体:" + fontName + ", 大小:" + size
			 + ", flag:" + flag
			 + ", 颜色:{" + colorRed + "," + colorGreen + "," + colorBlue + "}"
			 + "]";
	}
}
