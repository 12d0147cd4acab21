/*
 * Gesture handling is split between onInterceptTouchEvent and onTouchEvent, which share the down
 * point, the child under it and the dragging flag. The intercept step records these on each
 * ACTION_DOWN and claims the gesture once a move qualifies; onTouchEvent then shifts the children
 * through moveChildren and, at the end, dismisses or springs back. moveChildren also fades the
 * black background set in the constructor.
 */
package com.taltevan.widget.uk.co.senab.photoview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A full-screen layout that the user drags down to leave. A downward drag that starts on a child
 * the listener accepts (canDrag) moves the children with the finger, smaller as they go when drag
 * scale is on, over a background that fades. Let go past a fifth of the height, the listener's
 * onDismiss runs; before that, the children spring back.
 */
public class DragFrameLayout extends FrameLayout {

    public interface DragListener {
        void onDragStart();

        void onDismiss();

        boolean canDrag(View view);
    }

    private final int touchSlop;
    private DragListener listener = null;
    private boolean dragScale = false;
    private boolean dragging = false;
    private float downX;
    private float downY;
    /**
     * The child found at ACTION_DOWN; null when the press lands on no visible child, and that null
     * is what canDrag receives.
     */
    private View downChild = null;

    public DragFrameLayout(Context context) {
        this(context, null);
    }

    public DragFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setBackgroundColor(Color.BLACK);
    }

    public void setListener(DragListener listener) {
        this.listener = listener;
    }

    /** Whether the children shrink while dragged down. */
    public void setDragScale(boolean dragScale) {
        this.dragScale = dragScale;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downChild = childAt(downX, downY);
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                // Only one finger moving down past the slop and mostly vertically qualifies: with
                // slop 16, dx 10 and dy 25 pass (25 > 20), while dx 15 and dy 25 fail (25 < 30).
                if (event.getPointerCount() == 1 && dy > touchSlop && dy > Math.abs(dx) * 2
                        && listener != null && listener.canDrag(downChild)) {
                    dragging = true;
                    listener.onDragStart();
                }
                break;
            default:
                break;
        }
        // Returning true takes the events from the children, so onTouchEvent receives the rest of
        // the gesture.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging) {
            return super.onTouchEvent(event);
        }
        float dx = event.getX() - downX;
        // Movement above the down point is clamped to zero, so children never rise above where
        // they started.
        float dy = Math.max(0, event.getY() - downY);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                moveChildren(dx, dy);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Only a release past a fifth of the height dismisses (height 1000 needs dy over
                // 200); a cancel always springs back.
                if (event.getActionMasked() == MotionEvent.ACTION_UP && dy > getHeight() / 5f && listener != null) {
                    listener.onDismiss();
                } else {
                    moveChildren(0, 0);
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void moveChildren(float dx, float dy) {
        // At height 1000 and dy 300, fraction is 0.3, giving scale 0.85 with dragScale and alpha
        // 178; a zero height gives 0 rather than dividing by it.
        float fraction = getHeight() > 0 ? Math.min(1f, dy / getHeight()) : 0f;
        float scale = dragScale ? 1f - fraction / 2 : 1f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setTranslationX(dx);
            child.setTranslationY(dy);
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
        getBackground().setAlpha((int) (255 * (1f - fraction)));
    }

    /** The topmost visible child under the point, or null. */
    private View childAt(float x, float y) {
        // Searches from the last child down, since later children draw above earlier ones; bounds
        // are layout positions, ignoring translations from moveChildren.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child.getVisibility() == VISIBLE && x >= child.getLeft() && x < child.getRight()
                    && y >= child.getTop() && y < child.getBottom()) {
                return child;
            }
        }
        return null;
    }
}
