/*
 * Decorates a RecyclerView with dividers: each item gets space reserved beneath it, and after
 * layout a strip is painted next to every attached child using a Drawable, a solid Paint, or both.
 * The private constructor checks the orientation and loads the theme's listDivider drawable. Each
 * public constructor runs it first, then either swaps in a resource drawable or adds a coloured
 * Paint with a custom size.
 */
package com.taltevan.misc;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * list itemdecoration
 */
public class ListDividerDecoration extends RecyclerView.ItemDecoration
{
    /**
     * Single-attribute array for obtainStyledAttributes, so index 0 of the returned TypedArray is
     * listDivider.
     */
    private static final int[] LIST_DIVIDER_ATTRS = { android.R.attr.listDivider };

    /**
     * 分割线的尺寸，默认是2px
     */
    private int dividerSize = 2;
    /**
     * 分割线的Drawable
     */
    private Drawable divider;
    /**
     * 分割线的样式，只有水平和垂直两种方向
     */
    private int orientation;
    /**
     * 画笔对象，用于实现代码方式的分割线
     */
    private Paint dividerPaint;

    private ListDividerDecoration(Context context, int orientation)
    {
        // Only LinearLayoutManager.VERTICAL and HORIZONTAL are accepted; any other value throws
        // before any field is set.
        if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL)
        {
            throw new IllegalArgumentException("请输入正确的参数！");
        }
        this.orientation = orientation;
        final TypedArray typedArray = context.obtainStyledAttributes(LIST_DIVIDER_ATTRS);
        divider = typedArray.getDrawable(0);
        // The drawable must be read before recycle(), which hands the TypedArray back for reuse.
        typedArray.recycle();
    }

    /**
     * 传递drawable的资源来进行初始化
     * @param context     上下文
     * @param orientation 方向
     * @param drawableId  资源，如果是Color，要转换成resource再传参
     */
    public ListDividerDecoration(Context context, int orientation, int drawableId)
    {
        this(context, orientation);
        // Replaces the theme drawable, and the divider thickness becomes its intrinsic height, so
        // the resource needs one; getIntrinsicHeight reports -1 when a drawable has no intrinsic
        // size.
        divider = ContextCompat.getDrawable(context, drawableId);
        dividerSize = divider.getIntrinsicHeight();
    }

    /**
     * 可以设置大小和色值
     * @param context       上下文
     * @param orientation   方向
     * @param dividerSize   大小(px)
     * @param dividerColor  颜色
     */
    public ListDividerDecoration(Context context, int orientation, int dividerSize, int dividerColor)
    {
        this(context, orientation);
        this.dividerSize = dividerSize;
        // The theme drawable loaded by the private constructor is kept, so both it and this filled
        // rectangle are drawn, with the rectangle on top.
        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setColor(dividerColor);
        dividerPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {
        super.getItemOffsets(outRect, view, parent, state);
        // Reserves dividerSize pixels under every item and nothing on the other sides, whichever
        // orientation is set.
        outRect.set(0, 0, 0, dividerSize);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state)
    {
        super.onDraw(c, parent, state);
        // VERTICAL draws strips below each child across the parent's width. HORIZONTAL draws
        // strips to the right of each child across its height.
        if (orientation == LinearLayoutManager.VERTICAL)
        {
            drawVertical(c, parent);
        }
        else
        {
            drawHorizontal(c, parent);
        }
    }

    private void drawVertical(Canvas canvas, RecyclerView parent)
    {
        final int left = parent.getPaddingLeft();
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        final int childSize = parent.getChildCount();
        for (int i = 0; i < childSize; i++)
        {
            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The strip spans the parent's width inside its padding and starts at the child's
            // bottom plus its bottom margin, so a child ending at 100 px with a 4 px margin and a
            // 2 px divider gets a strip from 104 to 106.
            final int top = child.getBottom() + layoutParams.bottomMargin;
            final int bottom = top + dividerSize;
            if (divider != null)
            {
                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
            }
            // Drawable and Paint are independent; whichever of them is non-null gets painted.
            if (dividerPaint != null)
            {
                canvas.drawRect(left, top, right, bottom, dividerPaint);
            }
        }
    }

    private void drawHorizontal(Canvas canvas, RecyclerView parent)
    {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();
        final int childSize = parent.getChildCount();
        for (int i = 0; i < childSize; i++)
        {
            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Mirrors drawVertical: the strip starts at the child's right edge plus its right
            // margin, is dividerSize wide, and spans the parent's height inside its padding.
            final int left = child.getRight() + layoutParams.rightMargin;
            final int right = left + dividerSize;
            if (divider != null)
            {
                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
            }
            if (dividerPaint != null)
            {
                canvas.drawRect(left, top, right, bottom, dividerPaint);
            }
        }
    }

}
