/*
 * A RelativeLayout that, after setInterceptEvent(true), takes every touch event away from its
 * children; by default it passes them through.
 */
package com.taltevan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class CCInterceptTouchLayout extends RelativeLayout {
    private boolean interceptEvent = false;
    public CCInterceptTouchLayout(Context context) {
        super(context);
    }

    public CCInterceptTouchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true routes the rest of the gesture to this layout's own onTouchEvent, and the
        // children get a cancel.
        return interceptEvent;
    }

    public void setInterceptEvent(boolean intercept) {
        interceptEvent = intercept;
    }
}
