package com.taltevan.misc;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Input limits for edit fields.
 */
public class DensityUtils {

    /** Filters that keep a field at most maxLength characters long. */
    public static InputFilter[] createLengthFilters(int maxLength) {
        return new InputFilter[]{new InputFilter.LengthFilter(maxLength)};
    }

    /** Told when an edit was cut to the limit. */
    public interface LimitListener {
        void onLimit();
    }

    /** Keeps a field at most maxLength characters long, telling the listener when it cut an edit. */
    public static InputFilter lengthFilter(int maxLength, final LimitListener listener) {
        return new InputFilter.LengthFilter(maxLength) {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                CharSequence result = super.filter(source, start, end, dest, dstart, dend);
                if (result != null && listener != null) {
                    listener.onLimit();
                }
                return result;
            }
        };
    }
}
