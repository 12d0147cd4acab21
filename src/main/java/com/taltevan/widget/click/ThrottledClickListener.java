package com.taltevan.widget.click;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that ignores taps coming within half a second of the last handled one, so a
 * double tap doesn't open a picker twice. onThrottledClick returns true when it handled the tap.
 */
public abstract class ThrottledClickListener implements View.OnClickListener {

    private static final long INTERVAL_MS = 500;
    private long lastHandled = -INTERVAL_MS;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastHandled >= INTERVAL_MS && onThrottledClick()) {
            lastHandled = now;
        }
    }

    protected abstract boolean onThrottledClick();
}
