/*
 * Draws three concentric arcs opening to the right. While playing, a self-reposting Runnable
 * advances a frame counter and redraws every 300 ms. startPlaying and stopPlaying toggle the flag
 * and the Runnable, and detaching from the window stops it.
 */
package com.taltevan.widget.RecordTranslate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The voice bar of a voice message: three sound waves that light up one after another while the
 * message plays, and show whole when it doesn't.
 */
public class AudioPlayingView extends View {

    private static final long FRAME_MS = 300;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean playing = false;
    private int frame = 0;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            // Frames cycle 0, 1, 2; onDraw lights the waves up to the frame, so the lit waves grow
            // outward and then start over.
            frame = (frame + 1) % 3;
            invalidate();
            postDelayed(this, FRAME_MS);
        }
    };

    public AudioPlayingView(Context context) {
        this(context, null);
    }

    public AudioPlayingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
        paint.setColor(0xFF4A4A4A);
        setMinimumWidth((int) (60 * density));
        setMinimumHeight((int) (24 * density));
    }

    public void startPlaying() {
        // The guard keeps a single chain of frames running.
        if (!playing) {
            playing = true;
            frame = 0;
            post(nextFrame);
        }
    }

    public void stopPlaying() {
        playing = false;
        removeCallbacks(nextFrame);
        invalidate();
    }


    @Override
    protected void onDetachedFromWindow() {
        stopPlaying();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        float left = getPaddingLeft() + paint.getStrokeWidth();
        // Radii are one, two and three sixths of the smaller side, so the outer wave spans half of
        // it; a 24 dp tall view gives 4, 8 and 12 dp.
        float step = Math.min(getHeight(), getWidth()) / 6f;
        for (int i = 0; i < 3; i++) {
            paint.setAlpha(!playing || i <= frame ? 255 : 60);
            float r = step * (i + 1);
            canvas.drawArc(left - r, cy - r, left + r, cy + r, -45, 90, false, paint);
        }
    }
}
