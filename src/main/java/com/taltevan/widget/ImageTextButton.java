package com.taltevan.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A button drawn by its background image, with an optional text over it (the hold-to-talk key).
 */
@SuppressLint("AppCompatCustomView")
public class ImageTextButton extends TextView {
    public ImageTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(android.view.Gravity.CENTER);
        setClickable(true);
    }
}
