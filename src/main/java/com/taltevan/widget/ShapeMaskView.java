/*
 * Clips the image to the opaque area of a shape drawable and then draws an optional stroke
 * drawable on top. onDraw paints the image into an offscreen layer and draws a cached bitmap of
 * the shape over it with DST_IN. This keeps image pixels only where the shape is opaque. Restoring
 * the layer then composites the result. The cached bitmap is rebuilt after a new shape is set or
 * when the view's size changes.
 */
package com.taltevan.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image cut to the outline of a shape drawable (a chat bubble), with a stroke drawable drawn
 * over its edge.
 */
@SuppressLint("AppCompatCustomView")
public class ShapeMaskView extends ImageView {

    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable shapeMask = null;
    private Drawable strokeMask = null;
    private Bitmap maskBitmap = null;

    public ShapeMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // DST_IN keeps the destination (the image) scaled by the source's alpha, so wherever the
        // mask bitmap is transparent the image is erased.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    public void setShapeMask(Drawable mask) {
        this.shapeMask = mask;
        // Dropping the cache makes the next onDraw render the new shape.
        this.maskBitmap = null;
        invalidate();
    }

    public void setStrokeMask(Drawable stroke) {
        this.strokeMask = stroke;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (shapeMask == null || width == 0 || height == 0) {
            super.onDraw(canvas);
        } else {
            // The layer holds only this view's image, so DST_IN cuts that image and not what the
            // parent drew beneath it.
            int layer = canvas.saveLayer(0, 0, width, height, null);
            super.onDraw(canvas);
            // The mask must match the view pixel for pixel, so any size change, such as 200x100 to
            // 200x120, rebuilds it.
            if (maskBitmap == null || maskBitmap.getWidth() != width || maskBitmap.getHeight() != height) {
                maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                shapeMask.setBounds(0, 0, width, height);
                shapeMask.draw(new Canvas(maskBitmap));
            }
            canvas.drawBitmap(maskBitmap, 0, 0, maskPaint);
            canvas.restoreToCount(layer);
        }
        // This runs after the layer is restored, so the stroke is never masked; it is also drawn
        // when no shape is set.
        if (strokeMask != null) {
            strokeMask.setBounds(0, 0, width, height);
            strokeMask.draw(canvas);
        }
    }
}
