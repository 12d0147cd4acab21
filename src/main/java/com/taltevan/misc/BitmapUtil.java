package com.taltevan.misc;

/**
 * BitmapUtils under another name.
 */
public class BitmapUtil extends BitmapUtils {

    public BitmapUtil(android.content.Context context) {
        super(context);
    }
}
