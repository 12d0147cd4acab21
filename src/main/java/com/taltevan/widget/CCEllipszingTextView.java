/*
 * A TextView that does its own truncation with "...". Each text change saves the full text and
 * sets a flag. The next onDraw lays the text out with StaticLayout at the current width and, when
 * it runs past maxLines, keeps the earlier lines. The last line is shortened one character at a
 * time until it fits on one line with "..." added. setEllipsize is ignored, and setLineSpacing
 * values are kept only for this measuring, not passed to TextView.
 */
package com.taltevan.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class CCEllipszingTextView extends TextView {

    private boolean needsEllipsize = false;
    private int maxLines = 1;
    private float lineSpacingAdd = 0;
    private float lineSpacingMult = 0;
    /**
     * Text as last set; setText calls from ellipsizeText also come back through onTextChanged and
     * replace it with the shortened text.
     */
    private String fullText = "";

    public CCEllipszingTextView(Context context) {
        super(context);
    }

    public CCEllipszingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CCEllipszingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        this.maxLines = maxLines;
        this.needsEllipsize = true;
    }

    @Override
    public void setEllipsize(TextUtils.TruncateAt where) {
        // Ellipsize settings are not respected
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        this.lineSpacingAdd = add;
        this.lineSpacingMult = mult;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {

        super.onTextChanged(text, start, before, after);
        if (fullText == null || !fullText.equals(text.toString())) {
            fullText = text.toString();
            needsEllipsize = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needsEllipsize) {
            ellipsizeText();
            // Cleared after ellipsizeText, which also undoes the flag raised by its own setText,
            // so the shortened text is not processed again on the next draw.
            needsEllipsize = false;
        }
        super.onDraw(canvas);
    }

    private void ellipsizeText() {
        StaticLayout staticLayout = buildLayout(fullText);
        if (staticLayout.getLineCount() <= maxLines) {
            return;
        }

        String newText = "";
        for (int i = 0; i < maxLines - 1; i++) {
            String line = fullText.substring(staticLayout.getLineStart(i), staticLayout.getLineEnd(i));
            // A newline is added where the layout only wrapped, so the kept lines break in the
            // same places as before.
            newText += line.endsWith("\n") ? line : line + "\n";
        }

        int start = staticLayout.getLineStart(maxLines - 1);
        int end = staticLayout.getLineEnd(maxLines - 1);

        // Shortens from the line's full end down to its start. With "hello world", "hello
        // world..." is tried first, then "hello worl...", and so on, until one fits on a single
        // line.
        for (int newEnd = end; newEnd >= start; newEnd--) {
            String lastLine = fullText.substring(start, newEnd) + "...";
            staticLayout = buildLayout(lastLine);
            if (staticLayout.getLineCount() == 1) {
                newText += lastLine;
                break;
            }
            if (newEnd == start) {
                newText += "...";
                break;
            }
        }
        setText(newText);
    }

    private StaticLayout buildLayout(CharSequence text) {
        // The width is the view width minus horizontal padding; the float arguments follow
        // StaticLayout's order, multiplier first and then the added spacing.
        return new StaticLayout(text, getPaint(), getWidth() - getPaddingLeft() - getPaddingRight(), Layout.Alignment.ALIGN_NORMAL, lineSpacingMult, lineSpacingAdd, false);
    }
}
