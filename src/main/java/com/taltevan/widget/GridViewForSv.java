/*
 * A GridView that measures itself tall enough to show every row instead of limiting its height to
 * the size the parent offers.
 */
package com.taltevan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class GridViewForSv extends GridView {
    public GridViewForSv(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewForSv(Context context) {
        super(context);
    }

    public GridViewForSv(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST spec with a huge size makes GridView add up all row heights; shifting by 2
        // keeps the size within the bits a MeasureSpec holds for it.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
