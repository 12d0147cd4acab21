package com.taltevan.widget.checkbox;

import android.content.Context;
import android.util.AttributeSet;

import im.taltevan.R;

/**
 * The round mark in the corner of a picture or file that selects it.
 */
public class PhotoSelectImageCheckBox extends BaseImageCheckBox {
    public PhotoSelectImageCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs, R.drawable.widget_select_on, R.drawable.widget_select_off);
    }
}
