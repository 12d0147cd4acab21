/*
 * Static helpers for int arrays and parsing: contains scans a value list, containsAny checks each
 * value of one array against another through contains, and parseInt trims and parses text,
 * returning the given default for null or malformed input.
 */
package com.taltevan.misc;

/**
 * Small checks on int arrays.
 */
public class ArrayUtil {

    public static boolean contains(int value, int... values) {
        if (values == null) {
            // A null list contains nothing, so containsAny with null candidates is false too.
            return false;
        }
        for (int v : values) {
            if (v == value) {
                return true;
            }
        }
        return false;
    }

    /** True when any value of the first array is among the second. */
    public static boolean containsAny(int[] values, int[] candidates) {
        if (values == null) {
            return false;
        }
        for (int v : values) {
            if (contains(v, candidates)) {
                return true;
            }
        }
        return false;
    }

    public static int parseInt(String text, int defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
