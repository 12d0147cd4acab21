package com.taltevan.res;

import im.taltevan.R;

/**
 * The custom attributes of the app's own widgets (res/values/util_attrs.xml). Each widget reads
 * them by index, so every styleable there lists its attributes in the order the widget uses.
 */
public class StyleAttrs {
    public static class Styleable {
        public static final int[] CommonTitleTextView = R.styleable.CommonTitleTextView;
        public static final int[] roundProgressBar = R.styleable.roundProgressBar;
        public static final int[] CommonViewRL = R.styleable.CommonViewRL;
        public static final int[] PhotoProgressView = R.styleable.PhotoProgressView;
        public static final int[] CommonEditView = R.styleable.CommonEditView;
        public static final int[] RTVBottomButton = R.styleable.RTVBottomButton;
    }
}
