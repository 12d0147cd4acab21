package com.taltevan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The four boxes of a lock code: one dot in each box for every digit typed so far.
 */
public class InputPswLayout extends LinearLayout {

    private static final int BOXES = 4;
    private final TextView[] boxes = new TextView[BOXES];

    public InputPswLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < BOXES; i++) {
            boxes[i] = new TextView(context);
            boxes[i].setGravity(Gravity.CENTER);
            boxes[i].setTextSize(24);
            boxes[i].setBackgroundColor(0xFFEEEEEE);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 4, 0, size / 4, 0);
            addView(boxes[i], params);
        }
    }

    /** Shows as many dots as code has characters. */
    public void setData(String code) {
        int length = code == null ? 0 : code.length();
        for (int i = 0; i < BOXES; i++) {
            boxes[i].setText(i < length ? "\u25CF" : "");
        }
    }
}
