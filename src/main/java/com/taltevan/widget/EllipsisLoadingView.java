/*
 * Animates the text as one, two, then three dots in turn, a step every 400 ms, only while the view
 * is shown.
 */
package com.taltevan.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows "." ".." "..." in turn while it is visible.
 */
@SuppressLint("AppCompatCustomView")
public class EllipsisLoadingView extends TextView {

    private int dots = 0;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            // Cycles 0→1→2→3→1: with dots at 3, 3 % 3 + 1 gives 1.
            dots = dots % 3 + 1;
            setText("...".substring(0, dots));
            if (isShown()) {
                postDelayed(this, 400);
            }
        }
    };

    public EllipsisLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onVisibilityChanged(android.view.View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Drops any pending step first, so repeated visibility changes never run two loops at
        // once.
        removeCallbacks(step);
        if (isShown()) {
            step.run();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the loop when the view leaves its window.
        removeCallbacks(step);
        super.onDetachedFromWindow();
    }
}
