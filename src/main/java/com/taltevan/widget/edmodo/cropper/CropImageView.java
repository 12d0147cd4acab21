package com.taltevan.widget.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.taltevan.widget.edmodo.cropper.cropwindow.CropOverlayView;

/**
 * The photo editor's crop view: the served cropper library's view (the image with a movable crop
 * window), plus what the editor asks of it. a(degrees) turns the image, getmBitmap is the image as
 * turned, getCur* the crop window in that image's pixels. With crop disabled the window doesn't
 * move. The listener hears each time the user lets go of the window.
 */
public class CropImageView extends com.edmodo.cropper.CropImageView {

    private Bitmap bitmap = null;
    private boolean cropEnabled = true;
    private CropOverlayView.a changeListener = null;

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // rotateImage sets the turned image through here too.
        this.bitmap = bitmap;
        super.setImageBitmap(bitmap);
    }

    /** Turns the image clockwise by degrees; the crop window starts over. */
    public void a(int degrees) {
        rotateImage(degrees);
    }

    /** Forgets the image shown, before the next one is set. */
    public void a() {
        setImageBitmap(null);
    }

    /** Forgets the image and the listener. */
    public void b() {
        changeListener = null;
        setImageBitmap(null);
    }

    public Bitmap getmBitmap() {
        return bitmap;
    }

    public int getCurX() {
        return Math.round(getActualCropRect().left);
    }

    public int getCurY() {
        return Math.round(getActualCropRect().top);
    }

    public int getCurWidth() {
        RectF rect = getActualCropRect();
        return Math.min(Math.round(rect.width()), bitmap.getWidth() - getCurX());
    }

    public int getCurHeight() {
        RectF rect = getActualCropRect();
        return Math.min(Math.round(rect.height()), bitmap.getHeight() - getCurY());
    }

    public void setIsEnabledCrop(boolean enabled) {
        cropEnabled = enabled;
    }

    public void setOnViewChangedListener(CropOverlayView.a listener) {
        changeListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // A disabled crop keeps the touches from the crop window.
        return !cropEnabled || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return !cropEnabled || super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean handled = super.dispatchTouchEvent(event);
        if (cropEnabled && event.getActionMasked() == MotionEvent.ACTION_UP && changeListener != null) {
            changeListener.a();
        }
        return handled;
    }
}
