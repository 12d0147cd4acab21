/*
 * Draws an array of texts into a grid of cells sized by the row and column weights, filling row by
 * row, with an optional rounded background behind them. Each setter stores its value and calls
 * invalidate, so the next onDraw uses it.
 */
package com.taltevan.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Texts laid out in a grid, row by row, each centred in its cell. Columns and rows take the
 * given shares of the width and height. It may draw a rounded background of its own.
 */
public class GridTextView extends View {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float[] columnWeights = new float[]{1f};
    private float[] rowWeights = new float[]{1f};
    private String[] texts = new String[0];
    private boolean roundBackground = false;
    private float radiusX = 0f;
    private float radiusY = 0f;

    public GridTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(0xFF333333);
        textPaint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setColumnWeights(int columns, float[] weights) {
        // Arrays.copyOf pads with 0 or cuts down to columns entries; a 0 weight gives a cell of no
        // width that still uses up its text.
        columnWeights = java.util.Arrays.copyOf(weights, columns);
        invalidate();
    }

    public void setRowWeights(int rows, float[] weights) {
        rowWeights = java.util.Arrays.copyOf(weights, rows);
        invalidate();
    }

    public void setText(String[] texts) {
        this.texts = texts;
        invalidate();
    }

    public void setRoundBackground(boolean round) {
        this.roundBackground = round;
        invalidate();
    }

    public void setRoundRadius(float radiusX, float radiusY) {
        this.radiusX = radiusX;
        this.radiusY = radiusY;
        invalidate();
    }

    public void setRoundBackgroundColor(int color) {
        backgroundPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (roundBackground) {
            canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), radiusX, radiusY, backgroundPaint);
        }
        int index = 0;
        float top = 0;
        for (float rowWeight : rowWeights) {
            // Weights are shares of the full size and are not normalized: with width 400 and
            // columns {0.25, 0.75}, the cells are 100 and 300 wide.
            float height = rowWeight * getHeight();
            float left = 0;
            for (float columnWeight : columnWeights) {
                float width = columnWeight * getWidth();
                // Texts fill cells in row order; cells past the array's end or with a null text
                // stay blank.
                if (index < texts.length && texts[index] != null) {
                    // ascent is negative, so subtracting the average of descent and ascent moves
                    // the baseline down and centres the glyphs vertically in the row.
                    float baseline = top + height / 2 - (textPaint.descent() + textPaint.ascent()) / 2;
                    canvas.drawText(texts[index], left + width / 2, baseline, textPaint);
                }
                index++;
                left += width;
            }
            top += height;
        }
    }
}
