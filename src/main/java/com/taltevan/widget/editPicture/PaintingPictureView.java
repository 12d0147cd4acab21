/*
 * Each touch-down starts a Path and a Paint, which are appended together to paths and paints, so
 * index i of one pairs with index i of the other. Moves extend the path, and lifting the finger
 * ends it and tells the listener. Pen strokes carry a colour, while eraser and mosaic strokes
 * carry a shader over the picture or its cached coarse copy. Every change redraws the whole
 * surface through drawAll, which getBitmap also uses to render into a fresh bitmap.
 */
package com.taltevan.widget.editPicture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

/**
 * The photo editor's brush: the finger draws strokes over the picture, in a colour, as an eraser
 * (which paints the picture back) or as mosaic (which paints a coarse copy of it). The view is as
 * large as the picture, so a view pixel is a picture pixel. revoke takes the last stroke back;
 * getBitmap is the picture with its strokes.
 */
public class PaintingPictureView extends SurfaceView implements SurfaceHolder.Callback {

    public interface OnEditChangedListener {
        void onEditChanged();
    }

    private static final int MOSAIC_CELL = 16;

    /**
     * Pen stroke width in pixels is 4 dp, so 8 px at density 2; eraser and mosaic strokes are five
     * times wider.
     */
    private final float penWidth;
    private final List<Path> paths = new ArrayList<>();
    private final List<Paint> paints = new ArrayList<>();
    private Bitmap bitmap = null;
    /**
     * Cached coarse copy of bitmap, built on the first mosaic stroke and cleared when the picture
     * changes.
     */
    private Bitmap mosaic = null;
    private int color = Color.RED;
    private int tool = 0; // 0 pen, 1 eraser, 2 mosaic
    private Path currentPath = null;
    /**
     * Position of the previous touch event, used as the control point for the next quadratic
     * segment.
     */
    private float lastX;
    private float lastY;
    private OnEditChangedListener listener = null;

    public PaintingPictureView(Context context) {
        this(context, null);
    }

    public PaintingPictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        penWidth = 4 * getResources().getDisplayMetrics().density;
        getHolder().addCallback(this);
    }

    public void setEditViewChangedListener(OnEditChangedListener listener) {
        this.listener = listener;
    }

    /** The picture to draw on; the strokes so far stay. */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // The mosaic cache belongs to the old picture, so it is dropped here and rebuilt from this
        // one when next needed.
        mosaic = null;
        redraw();
    }

    public void setColor(int color) {
        this.color = color;
        tool = 0;
    }

    public void useEraser() {
        tool = 1;
    }

    public void useMosaic() {
        tool = 2;
    }

    public boolean hasEdits() {
        return !paths.isEmpty();
    }

    /** Takes the last stroke back; true while strokes are left to take back. */
    public boolean revoke() {
        if (!paths.isEmpty()) {
            paths.remove(paths.size() - 1);
            paints.remove(paints.size() - 1);
            redraw();
        }
        return !paths.isEmpty();
    }

    /** The picture with the strokes drawn in, or null before a picture is set. */
    public Bitmap getBitmap() {
        if (bitmap == null) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        drawAll(new Canvas(result));
        return result;
    }

    public void release() {
        paths.clear();
        paints.clear();
        bitmap = null;
        mosaic = null;
        listener = null;
    }

    /**
     * Builds a stroke's paint from the tool chosen when the finger goes down, so later tool or
     * colour changes leave earlier strokes as they were drawn.
     */
    private Paint newPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(tool == 0 ? penWidth : penWidth * 5);
        if (tool == 0) {
            paint.setColor(color);
        } else {
            // bitmap is non-null here because onTouchEvent, the only caller, returns early without
            // a picture; with the view as large as the picture, the shader lines each view pixel
            // up with the same picture pixel.
            Bitmap source = tool == 1 ? bitmap : mosaicOf(bitmap);
            paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
        return paint;
    }

    /** The picture in coarse cells, as large as the picture. */
    private Bitmap mosaicOf(Bitmap source) {
        if (mosaic == null) {
            // Example: a 1000x800 picture shrinks to 62x50 with filtering, then grows back
            // unfiltered to 1000x800, giving blocks of about 16 pixels; a side under 16 pixels
            // clamps to a single cell.
            int w = Math.max(1, source.getWidth() / MOSAIC_CELL);
            int h = Math.max(1, source.getHeight() / MOSAIC_CELL);
            Bitmap small = Bitmap.createScaledBitmap(source, w, h, true);
            mosaic = Bitmap.createScaledBitmap(small, source.getWidth(), source.getHeight(), false);
        }
        return mosaic;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a picture the touch is not taken, so no stroke can be started.
        if (bitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                currentPath = new Path();
                currentPath.moveTo(x, y);
                paths.add(currentPath);
                paints.add(newPaint());
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentPath != null) {
                    // Curves to the midpoint between the previous and current points, with the
                    // previous point as control, which smooths the stroke; the path's end trails
                    // the finger until it lifts.
                    currentPath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (currentPath != null) {
                    // A straight line to the final point closes the gap left by the midpoint
                    // curves.
                    currentPath.lineTo(x, y);
                    currentPath = null;
                    if (listener != null) {
                        listener.onEditChanged();
                    }
                }
                break;
            default:
                break;
        }
        // Stored for every action, including down, so the first move curves from the touch-down
        // point.
        lastX = x;
        lastY = y;
        redraw();
        return true;
    }

    private void drawAll(Canvas canvas) {
        canvas.drawColor(Color.BLACK);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
        for (int i = 0; i < paths.size(); i++) {
            canvas.drawPath(paths.get(i), paints.get(i));
        }
    }

    private void redraw() {
        SurfaceHolder holder = getHolder();
        // Before surfaceCreated, or after the surface is destroyed, there is nothing to draw on;
        // surfaceCreated redraws once the surface exists.
        if (holder.getSurface() == null || !holder.getSurface().isValid()) {
            return;
        }
        Canvas canvas = holder.lockCanvas();
        if (canvas != null) {
            drawAll(canvas);
            holder.unlockCanvasAndPost(canvas);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        redraw();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        redraw();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
