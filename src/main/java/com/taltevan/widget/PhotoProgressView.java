/*
 * Draws a base bitmap with a second fill bitmap over it, showing the fill from the bottom up in
 * proportion to a progress value between 0 and 1. The constructor reads both bitmaps and the
 * starting progress from styled attributes. onMeasure sizes any non-exact side to the base bitmap
 * plus padding. onDraw scales both images together so the base fills the padded area. setProgress
 * clamps the value and schedules a redraw, and it can be called from any thread.
 */
package com.taltevan.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.FloatRange;
import android.util.AttributeSet;
import android.view.View;

import com.taltevan.res.StyleAttrs;

import im.taltevan.R;

/** 点点进度条
 */
public class PhotoProgressView extends View {
    /**
     * Fraction of the fill bitmap that is shown, kept within 0..1 by setProgress; onDraw uses it
     * to decide how many bottom rows of the fill to copy.
     */
    private double progress;
    private Bitmap baseBitmap;
    private Bitmap fillBitmap;
    private Paint paint = new Paint();
    /**
     * These three rects are allocated once and reset on every onDraw, so they are not reallocated
     * for each frame.
     */
    private Rect baseRect;
    private Rect fillDestRect;
    private Rect fillSrcRect;

    public PhotoProgressView(Context context) {
        this(context, null);
    }

    public PhotoProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray attributes = context.obtainStyledAttributes(attrs,
                StyleAttrs.Styleable.PhotoProgressView);
        // Indices 0, 1 and 2 are positions in StyleAttrs.Styleable.PhotoProgressView; an icon that
        // is not set falls back to the launcher drawable.
        int baseIcon = attributes.getResourceId(0, R.drawable.ic_launcher);
        int fillIcon = attributes.getResourceId(1, R.drawable.ic_launcher);
        progress = attributes.getFloat(2, 0f);
        attributes.recycle();
        baseBitmap = BitmapFactory.decodeResource(context.getResources(), baseIcon);
        fillBitmap = BitmapFactory.decodeResource(context.getResources(), fillIcon);
        baseRect = new Rect();
        fillDestRect = new Rect();
        fillSrcRect = new Rect();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Ideal size is the base bitmap plus padding and is used for an AT_MOST or UNSPECIFIED side. An EXACTLY
        // side keeps the size that super.onMeasure already set.
        int idealWidth = baseBitmap.getWidth() + getPaddingLeft() + getPaddingRight();
        int idealHeight = baseBitmap.getHeight() + getPaddingTop() + getPaddingBottom();

        // Example: a 40x40 base bitmap with 4 px of padding on each side measures 48x48 when
        // neither side is EXACTLY. When both sides are EXACTLY, no branch runs and the size from
        // super stands.
        if (widthMode != MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY) {
            setMeasuredDimension(idealWidth, idealHeight);
        } else if (widthMode != MeasureSpec.EXACTLY) {
            setMeasuredDimension(idealWidth, heightSize);
        } else if (heightMode != MeasureSpec.EXACTLY) {
            setMeasuredDimension(widthSize, idealHeight);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int centerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int centerHeight = getHeight() - getPaddingTop() - getPaddingBottom();

        // Both bitmaps are centered in the padded area; the offset goes negative when a bitmap is
        // larger than that area.
        int baseLeft = getPaddingLeft() + (centerWidth - baseBitmap.getWidth()) / 2;
        int baseTop = getPaddingTop() + (centerHeight - baseBitmap.getHeight()) / 2;
        baseRect.set(baseLeft, baseTop, baseLeft + baseBitmap.getWidth(), baseTop + baseBitmap.getHeight());

        // The source rect keeps only the bottom part of the fill bitmap. Example: height 100 and
        // progress 0.3 give top (int)(100 * 0.7) = 70, so rows 70..99 are copied. fillTop is
        // pushed down by the same 70, so those rows land at the bottom of the centered image.
        fillSrcRect.set(0, (int) (fillBitmap.getHeight() * (1 - progress)), fillBitmap.getWidth(), fillBitmap.getHeight());
        int fillLeft = getPaddingLeft() + (centerWidth - fillBitmap.getWidth()) / 2;
        int fillTop = getPaddingTop() + (centerHeight - fillBitmap.getHeight()) / 2 + fillSrcRect.top;
        fillDestRect.set(fillLeft, fillTop, fillLeft + fillBitmap.getWidth(), fillTop + fillSrcRect.height());

        canvas.save();
        // Scaling about the base rect's center stretches the base over the whole padded area. The
        // fill is drawn under the same transform, so it stays aligned with the base. save and
        // restore keep the scale from affecting later drawing.
        canvas.scale(centerWidth / (float) baseRect.width(), centerHeight / (float) baseRect.height(), baseRect.centerX(), baseRect.centerY());
        canvas.drawBitmap(baseBitmap, null, baseRect, paint);
        canvas.drawBitmap(fillBitmap, fillSrcRect, fillDestRect, paint);
        canvas.restore();
    }

    /**
     * 0 到 1
     */
    public void setProgress(@FloatRange(from = 0, to = 1.0) double p) {
        // Equality is checked against the raw argument before clamping, and the stored value
        // always ends up within 0..1. postInvalidate makes the call usable from non-UI threads.
        if (this.progress != p) {
            if (p < 0f) {
                p = 0f;
            } else if (p > 1f) {
                p = 1f;
            }
            progress = p;
            postInvalidate();
        }
    }
}
