/*
 * Draws one dot per page of the attached pager's adapter, in a centred row, filling the current
 * page's dot and outlining the rest. setViewPager makes this indicator the pager's page-change
 * listener, taking it off any earlier pager, and reads the current page; onPageSelected then
 * updates the dot and redraws. Every page callback is passed on to the optional listener set
 * through setOnPageChangeListener. With no pager or adapter the count is 0, so the width is only
 * the padding and nothing is drawn.
 */
package com.taltevan.widget.com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under a pager, one a page, the current one filled, centred in the view.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private ViewPager pager = null;
    private ViewPager.OnPageChangeListener listener = null;
    private int currentPage = 0;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Three dp in pixels. For example, density 2 gives a 6 px radius, a 2 px outline and a 24
        // px slot per dot.
        radius = 3 * getResources().getDisplayMetrics().density;
        fillPaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(radius / 3);
        strokePaint.setColor(Color.GRAY);
    }

    @Override
    public void setViewPager(ViewPager pager) {
        if (this.pager != null) {
            this.pager.removeOnPageChangeListener(this);
        }
        this.pager = pager;
        // The pager must not be null here, because it is dereferenced without a check.
        pager.addOnPageChangeListener(this);
        currentPage = pager.getCurrentItem();
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    /**
     * currentPage is set even without a pager, in which case only the filled dot moves.
     */
    public void setCurrentItem(int item) {
        if (pager != null) {
            pager.setCurrentItem(item);
        }
        currentPage = item;
        invalidate();
    }

    private int pageCount() {
        return pager == null || pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each dot takes a slot of four radii. For example, 5 pages at radius 6 ask for 120 px
        // plus padding; resolveSize then fits this to the parent's spec.
        int width = (int) (pageCount() * radius * 4) + getPaddingLeft() + getPaddingRight();
        int height = (int) (radius * 4) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = pageCount();
        if (count == 0) {
            return;
        }
        float spacing = radius * 4;
        // Left edge of the centred block of slots. For example, a 200 px width without padding and
        // 5 slots of 24 gives 40, so the first centre is at 52.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - count * spacing) / 2;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            // Each dot sits in the middle of its slot.
            float x = left + spacing * i + spacing / 2;
            canvas.drawCircle(x, y, radius, i == currentPage ? fillPaint : strokePaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The position is stored before the redraw so that onDraw fills the new page's dot.
        currentPage = position;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
