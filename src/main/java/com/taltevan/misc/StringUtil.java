/*
 * Static string helpers for name lists, search highlighting and logs. Each method works only on
 * its arguments, except compare, which uses one shared Chinese-locale Collator and takes its lock
 * for every comparison.
 */
package com.taltevan.misc;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.Collator;
import java.util.Collection;
import java.util.Locale;

public class StringUtil {
    /**
     * Shared by every caller of compare, which locks on it for the length of each comparison.
     */
    private static final Collator COLLATOR = Collator.getInstance(Locale.CHINA);

    /** Orders names for lists (Chinese by pinyin); null sorts first. */
    public static int compare(String a, String b) {
        if (a == null || b == null) {
            // Null sorts before any string, and two nulls are equal: compare(null, "a") is -1 and
            // compare("a", null) is 1.
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        synchronized (COLLATOR) {
            return COLLATOR.compare(a, b);
        }
    }

    public static boolean isNumeric(String text) {
        if (text == null || text.isEmpty()) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            // Character.isDigit also accepts digits from scripts other than ASCII 0 to 9.
            if (!Character.isDigit(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static String repeat(String text, int count) {
        // A count of zero or less skips the loop and gives "".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(text);
        }
        return sb.toString();
    }

    /** Position of the keyword in the text, ignoring case; -1 when absent. */
    public static int findKeyword(String text, String keyword) {
        if (text == null || keyword == null) {
            return -1;
        }
        // Both sides are lower-cased with the root locale, so "Hello" and "LL" give 2; an empty
        // keyword gives 0.
        return text.toLowerCase(Locale.ROOT).indexOf(keyword.toLowerCase(Locale.ROOT));
    }

    /** The text with [start, end) in the colour; plain when the range is outside the text. */
    public static SpannableStringBuilder highlightRange(String text, int start, int end, int color) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // Only a non-empty range inside the text is coloured. For example, "abc" with start 1 and
        // end 3 colours "bc", while start 2 and end 2 leaves the text plain.
        if (start >= 0 && start < end && end <= text.length()) {
            builder.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /** The items joined by ","; "" for null. */
    public static String listToString(Collection<?> items) {
        if (items == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Object item : items) {
            // The comma goes before every item after the first. A null item is written as "null".
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(item);
        }
        return sb.toString();
    }

    /** The values joined by ", ", for logs. */
    public static String join(Object... values) {
        StringBuilder sb = new StringBuilder();
        // No values give "", and null values are written as "null".
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(values[i]);
        }
        return sb.toString();
    }

    /** At most maxLength characters; a cut text ends in "...". */
    public static String truncateText(String text, int maxLength) {
        // maxLength counts the kept characters before "...", so truncateText("abcdef", 3) gives
        // "abc...", six characters in all.
        if (text == null || text.length() <= maxLength) {
            return text;
        }
        return text.substring(0, maxLength) + "...";
    }

    /** The first maxLines lines of the text. */
    public static String truncateLines(String text, int maxLines) {
        if (text == null) {
            return null;
        }
        // end starts at -1 so the first search begins at 0. For "a\nb\nc" with 2 lines, end
        // becomes 1 and then 3, giving "a\nb". With fewer newlines than maxLines, the whole text
        // comes back.
        int end = -1;
        for (int i = 0; i < maxLines; i++) {
            end = text.indexOf('\n', end + 1);
            if (end < 0) {
                return text;
            }
        }
        return text.substring(0, end);
    }

    /** The entries in order, as "{key=value, ...}", for logs. */
    public static String dump(IndexedMap<?, ?> map) {
        if (map == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("{");
        // Walks by index, so the entries come out in the map's own order.
        for (int i = 0; i < map.size(); i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(map.keyAt(i)).append('=').append(map.valueAt(i));
        }
        return sb.append('}').toString();
    }

    public static String getStackTraceString(Throwable t) {
        // A null throwable gives "".
        if (t == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        // printStackTrace writes the whole trace, causes included, into the string writer.
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
}
