package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * The chat's message list: an ExpandableListView whose drawing can be held back while the
 * adapter puts the scroll position back after older messages were loaded above, so the jump is
 * not seen, and which lets go of its adapter and listeners when the chat closes.
 */
public class CCExpListView extends ExpandableListView {

    private boolean drawEnabled = true;

    public CCExpListView(Context context) {
        super(context);
    }

    public CCExpListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CCExpListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Draws again, from the position set meanwhile. */
    public void setEnableDraw() {
        drawEnabled = true;
        invalidate();
    }

    /** Stops drawing the rows until setEnableDraw(). */
    public void setDisableDraw() {
        drawEnabled = false;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (drawEnabled) {
            super.dispatchDraw(canvas);
        }
    }

    /** Drops the adapter and the listeners, so the closed chat can be collected. */
    public void releaseAllResource() {
        setOnScrollListener(null);
        setOnTouchListener(null);
        setOnGroupClickListener(null);
        setOnItemLongClickListener(null);
        setAdapter((ExpandableListAdapter) null);
        drawEnabled = true;
    }
}
