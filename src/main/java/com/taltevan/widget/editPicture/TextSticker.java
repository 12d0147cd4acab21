package com.taltevan.widget.editPicture;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * A line of text placed on a picture by the photo editor, at a position in picture pixels. After
 * changing its colour, refresh measures it again. A selected sticker shows a frame.
 */
public class TextSticker {

    private final String text;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int padding;
    private final RectF bounds = new RectF();
    private float x;
    private float y;

    TextSticker(String text, float textSize, int padding, float x, float y) {
        this.text = text;
        this.padding = padding;
        this.x = x;
        this.y = y;
        paint.setTextSize(textSize);
        paint.setColor(Color.RED);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2);
        framePaint.setColor(Color.WHITE);
        refresh();
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    /** Measures the text again at its position. */
    public void refresh() {
        Rect textBounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), textBounds);
        bounds.set(x - padding, y + textBounds.top - padding, x + textBounds.right + padding, y + textBounds.bottom + padding);
    }

    void moveBy(float dx, float dy) {
        x += dx;
        y += dy;
        refresh();
    }

    boolean contains(float px, float py) {
        return bounds.contains(px, py);
    }

    void draw(Canvas canvas, boolean selected) {
        canvas.drawText(text, x, y, paint);
        if (selected) {
            canvas.drawRect(bounds, framePaint);
        }
    }
}
