/*
 * Shows one bitmap through a single Matrix that maps its pixels into view coordinates, and every
 * gesture edits that matrix. One-finger drags post a translation, pinches post a scale around the
 * focus, and after each change keepFrameCovered scales and shifts the photo back so it still
 * covers the frame. onSizeChanged places the frame, and fitToFrame resets the matrix whenever the
 * bitmap or the size changes. onDraw paints with the same matrix, and clip() reuses it to copy the
 * framed part at scale 1.
 */
package com.taltevan.widget.modifyselfhead.clipwindow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

/**
 * The head clip window: a photo that the fingers move and pinch under a fixed square frame,
 * centred with a margin each side; outside the frame the photo is dimmed. The photo always covers
 * the frame. clip() is the part of the photo inside the frame, at the photo's resolution.
 */
public class ClipImageLayout extends FrameLayout {

    /**
     * Maps bitmap pixels to view pixels. Only uniform scales and translations are ever posted, so
     * its X scale is the zoom in both directions.
     */
    private final Matrix matrix = new Matrix();
    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF frame = new RectF();
    private final int margin;
    private final ScaleGestureDetector scaleDetector;
    private Bitmap bitmap = null;
    private float lastX;
    private float lastY;

    public ClipImageLayout(Context context) {
        this(context, null);
    }

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips onDraw unless this flag is cleared.
        setWillNotDraw(false);
        margin = (int) (20 * getResources().getDisplayMetrics().density);
        dimPaint.setColor(0x99000000);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        framePaint.setColor(Color.WHITE);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                keepFrameCovered();
                invalidate();
                return true;
            }
        });
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        fitToFrame();
        invalidate();
    }

    /** The photo inside the frame, or null without a photo. */
    public Bitmap clip() {
        if (bitmap == null) {
            return null;
        }
        float scale = currentScale();
        // The frame's side in bitmap pixels: a 960 px frame at scale 1.28 gives 750. It is at
        // least 1 because a bitmap can't have a zero side.
        int side = Math.max(1, Math.round(frame.width() / scale));
        Bitmap result = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // Moves the frame's top-left to the origin and then undoes the zoom. The bitmap is then
        // drawn at its own resolution, with the framed part filling the result.
        Matrix toResult = new Matrix(matrix);
        toResult.postTranslate(-frame.left, -frame.top);
        toResult.postScale(1 / scale, 1 / scale);
        canvas.drawBitmap(bitmap, toResult, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The largest centred square that leaves a margin on each side of the shorter edge. For
        // 1080x1920 at density 3 the margin is 60 and the frame is (60, 480, 1020, 1440).
        float side = Math.min(w, h) - 2f * margin;
        frame.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
        fitToFrame();
    }

    /** Scales the photo to just cover the frame, centred on it. */
    private void fitToFrame() {
        matrix.reset();
        if (bitmap == null || frame.isEmpty()) {
            return;
        }
        // The larger ratio makes the photo's shorter side fill the frame. A 1000x750 photo in a
        // 960 frame gets max(0.96, 1.28) = 1.28, which gives 1280x960 with 160 px past each side
        // of the frame.
        float scale = Math.max(frame.width() / bitmap.getWidth(), frame.height() / bitmap.getHeight());
        matrix.postScale(scale, scale);
        matrix.postTranslate(frame.centerX() - bitmap.getWidth() * scale / 2,
                frame.centerY() - bitmap.getHeight() * scale / 2);
    }

    private float currentScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        // Valid only while the matrix has no rotation or skew.
        return values[Matrix.MSCALE_X];
    }

    /** Enlarges and moves the photo back where it would leave part of the frame bare. */
    private void keepFrameCovered() {
        RectF shown = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(shown);
        // How much the photo must grow to span the frame in both directions. For example, a photo
        // shown 800 wide under a 960 frame needs 1.2. The scale is applied around the frame centre
        // so the framed spot stays in place.
        float grow = Math.max(frame.width() / shown.width(), frame.height() / shown.height());
        if (grow > 1) {
            matrix.postScale(grow, grow, frame.centerX(), frame.centerY());
            shown.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            matrix.mapRect(shown);
        }
        // Once the photo is at least as large as the frame, at most one side per axis can lie
        // inside it. That side is moved out to the frame's edge.
        float dx = shown.left > frame.left ? frame.left - shown.left
                : shown.right < frame.right ? frame.right - shown.right : 0;
        float dy = shown.top > frame.top ? frame.top - shown.top
                : shown.bottom < frame.bottom ? frame.bottom - shown.bottom : 0;
        matrix.postTranslate(dx, dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        // Fed every event so it can see a pinch start and end.
        scaleDetector.onTouchEvent(event);
        float x = event.getX();
        float y = event.getY();
        // Drags only with one finger and outside a pinch, by the distance since the previous
        // event.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1
                && !scaleDetector.isInProgress()) {
            matrix.postTranslate(x - lastX, y - lastY);
            keepFrameCovered();
            invalidate();
        }
        // Stored for every event, including the down event, so the first move is measured from the
        // touch point.
        lastX = x;
        lastY = y;
        // Claiming the down event is what makes the view receive the later moves.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, null);
        Path outside = new Path();
        // With even-odd fill, the frame lies inside both rectangles and is left out, so only the
        // area around it is dimmed.
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        outside.addRect(frame, Path.Direction.CW);
        canvas.drawPath(outside, dimPaint);
        canvas.drawRect(frame, framePaint);
    }
}
