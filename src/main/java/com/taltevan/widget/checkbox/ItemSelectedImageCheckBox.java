package com.taltevan.widget.checkbox;

import android.content.Context;
import android.util.AttributeSet;

import im.taltevan.R;

/**
 * The on/off switch at the end of a settings row.
 */
public class ItemSelectedImageCheckBox extends BaseImageCheckBox {
    public ItemSelectedImageCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs, R.drawable.widget_switch_on, R.drawable.widget_switch_off);
    }
}
