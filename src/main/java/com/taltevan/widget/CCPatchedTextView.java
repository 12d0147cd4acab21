/*
 * A TextView that retries text, gravity and measure calls after an ArrayIndexOutOfBoundsException,
 * this time with the text as a plain String without spans. Below API 21, changing the background
 * resource resets the padding to the background's own padding plus the padding saved at
 * construction.
 */
package com.taltevan.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

public class CCPatchedTextView extends TextView {

    private int[] paddingBackup = null;

    public CCPatchedTextView(Context context) {
        super(context);
        // Saved right after the super constructor, so the backup includes padding from XML
        // attributes and the style.
        savePadding();
    }

    public CCPatchedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        savePadding();
    }

    public CCPatchedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        savePadding();
    }

    private void savePadding() {
        paddingBackup = new int[4];
        paddingBackup[0] = this.getPaddingLeft();
        paddingBackup[1] = this.getPaddingTop();
        paddingBackup[2] = this.getPaddingRight();
        paddingBackup[3] = this.getPaddingBottom();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (ArrayIndexOutOfBoundsException e){
            // Resetting the text to a plain String drops its spans before the single retry.
            this.setText(this.getText().toString());
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void setGravity(int gravity) {
        try {
            super.setGravity(gravity);
        } catch (ArrayIndexOutOfBoundsException e) {
            this.setText(this.getText().toString());
            super.setGravity(gravity);
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        try {
            super.setText(text, type);
        } catch (ArrayIndexOutOfBoundsException e) {
            // The plain String comes back through this same override with the default buffer type.
            this.setText(text.toString());
        }
    }

    @Override
    public void setBackgroundResource(int resid) {
        super.setBackgroundResource(resid);
        // The null check covers calls made before savePadding has run.
        if (paddingBackup != null && android.os.Build.VERSION.SDK_INT < 21) {
            // below API 21, add the initially saved padding on top of the background's own padding
            Rect bgPadding = new Rect();
            if (getBackground() != null) {
                getBackground().getPadding(bgPadding);
            }
            // Example: background padding 8 on the left and saved left padding 4 give a left
            // padding of 12.
            super.setPadding(bgPadding.left + paddingBackup[0], bgPadding.top + paddingBackup[1], bgPadding.right + paddingBackup[2], bgPadding.bottom + paddingBackup[3]);
        }
    }
}
