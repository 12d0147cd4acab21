package com.taltevan.misc;

import android.text.InputFilter;

/**
 * Input limits for edit fields.
 */
public class DensityUtils {

    /** Filters that keep a field at most maxLength characters long. */
    public static InputFilter[] createLengthFilters(int maxLength) {
        return new InputFilter[]{new InputFilter.LengthFilter(maxLength)};
    }
}
