package com.taltevan.misc;

import java.text.Collator;
import java.util.Locale;

/**
 * The index letter of a name: the first letter in upper case, the pinyin initial of a Chinese
 * first character, the digit itself, or '#'.
 */
public class PinyinInitialUtil {
    /** The first character (in pinyin order) of each initial A to Z; "" where none begins. */
    private static final String[] BOUNDS = {"阿", "八", "嚓", "哒", "妸", "发", "旮", "哈", "", "讥", "咔", "垃", "痳",
            "拏", "噢", "妑", "七", "呥", "扨", "它", "", "", "穵", "夕", "丫", "帀"};
    private static final Collator COLLATOR = Collator.getInstance(Locale.CHINA);

    public static int getInitial(String name) {
        if (name == null || name.isEmpty()) {
            return '#';
        }
        char c = name.charAt(0);
        if (c >= 'a' && c <= 'z') {
            return c - 'a' + 'A';
        }
        if ((c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
            return c;
        }
        if (Character.UnicodeScript.of(c) != Character.UnicodeScript.HAN) {
            return '#';
        }
        String s = String.valueOf(c);
        int result = '#';
        synchronized (COLLATOR) {
            for (int i = 0; i < BOUNDS.length; i++) {
                if (!BOUNDS[i].isEmpty() && COLLATOR.compare(s, BOUNDS[i]) >= 0) {
                    result = 'A' + i;
                }
            }
        }
        return result;
    }
}
