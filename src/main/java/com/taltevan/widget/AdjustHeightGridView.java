package com.taltevan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * A grid that takes the height of all its rows (it sits in a ScrollView) and reports touches on
 * the blank part, where no cell is, with the touch's action.
 */
public class AdjustHeightGridView extends GridView {

    public interface OnTouchBlankPositionListener {
        /** Returns true when it consumed the touch. */
        boolean onTouchBlankPosition(int action);
    }

    private OnTouchBlankPositionListener blankListener = null;

    public AdjustHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTouchBlankPositionListener(OnTouchBlankPositionListener listener) {
        this.blankListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (blankListener != null && isEnabled()
                && pointToPosition((int) event.getX(), (int) event.getY()) == INVALID_POSITION
                && blankListener.onTouchBlankPosition(event.getActionMasked())) {
            return true;
        }
        return super.onTouchEvent(event);
    }
}
