/*
 * An EditText that draws a 1.5dp line across its full width below the last text line. init sets
 * its own 7dp side and 5dp top and bottom padding, which replaces any padding from XML.
 */
package com.taltevan.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

import im.taltevan.R;

public class CCLineEditText extends EditText {
    private Context context = null;
    private Paint linePaint = null;

    public CCLineEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public CCLineEditText(Context context) {
        this(context, null);
    }

    public CCLineEditText(Context context, AttributeSet attrs) {
        // The platform edit text style is used as the default, so the view keeps the standard
        // EditText look.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    private void init(Context context) {
        this.context = context;

        // Paint for the line drawn below the text
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(dpToPx(1.5f));
        linePaint.setColor(context.getResources().getColor(R.color.white));
        linePaint.setAntiAlias(true);
        setPadding((int)dpToPx(7), (int)dpToPx(5), (int)dpToPx(7), (int)dpToPx(5));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int LINE_COUNT = getLineCount();
        final int LINE_HEIGHT = getLineHeight();
        final int paddingOffset = getPaddingBottom();
        // Draw the horizontal line below the last text line,
        // based on the line height and the bottom padding

        int y = LINE_COUNT * LINE_HEIGHT + paddingOffset;
        canvas.drawLine(0, y, getWidth(), y, linePaint);
    }

    private float dpToPx(float dp) {
        // Adding 0.5 makes an int cast round to the nearest pixel; the float stroke width also
        // keeps this extra half pixel.
        return dp * context.getResources().getDisplayMetrics().density + 0.5f;
    }

    public void setLineColor(int color) {
        linePaint.setColor(color);
    }
}
