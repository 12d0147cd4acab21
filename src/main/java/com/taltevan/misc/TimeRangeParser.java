package com.taltevan.misc;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A time range the server writes as two numbers (start and end seconds) with any separator.
 */
public class TimeRangeParser {
    private static final Pattern NUMBER = Pattern.compile("-?\\d+");

    /** {start, end}; 0 for a number that is missing. */
    public static int[] parse(String text) {
        int[] range = new int[2];
        if (text != null) {
            Matcher m = NUMBER.matcher(text);
            for (int i = 0; i < 2 && m.find(); i++) {
                try {
                    range[i] = Integer.parseInt(m.group());
                } catch (NumberFormatException e) {
                    range[i] = 0;
                }
            }
        }
        return range;
    }
}
