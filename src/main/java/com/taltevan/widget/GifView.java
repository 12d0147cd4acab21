/*
 * Displays an animated GIF by passing its encoded bytes to a native decoder and drawing each
 * decoded frame as a bitmap. Each setGifImage overload turns its source into a byte array for
 * setGifDecoderImage. That method opens a decoder handle and sizes a bitmap and a direct pixel
 * buffer to the decoded frame. On each draw the native side renders the current frame into the
 * pixel buffer, which is copied into the bitmap and drawn, scaled if setScale was called. Frames
 * step only when a caller invokes advanceFrame, and release frees the native decoder and the
 * bitmap.
 */
package com.taltevan.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;

public class GifView
        extends View {

    public GifView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public GifView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GifView(Context context) {
        this(context, null);
    }

    static {
        // Loads the native library once when the class is initialised; every native method below
        // depends on it.
        System.loadLibrary("gifView");
    }


    private native int Decode(byte[] buffer);

    private native void Release(int decoder);

    private native int GetDecodeWidth(int decoder);

    private native int GetDecodeHeight(int decoder);

    private native void Render(int decoder, ShortBuffer bitmap);

    private native void MoveFrameJni(int decoder);

    private native void SetCurrentFrame(int decoder, int frameNum);

    private native void SetIsPause(int decoder, boolean isPause);


    /**
     * Handle returned by Decode; 0 means no decoder is open, which release, setGifDecoderImage and
     * onMeasure check.
     */
    private int nativeHandle = 0;
    private long lastFrameTime;

    private boolean paused = false;
    /**
     * -1 marks a size not yet read, so the first updateBitmap always creates a bitmap and the
     * scaled getters know to query the decoder.
     */
    private int decodeWidth = -1;
    private int decodeHeight = -1;
    private float scale = 1.f;
    /**
     * Becomes true on the first setScale call and stays true; only onDraw reads it, while
     * onMeasure and the scaled getters apply scale regardless.
     */
    private boolean scaled = false;
    private ShortBuffer pixelBuffer = null;

    private Bitmap bitmap;

    private GifImageType imageType = GifImageType.SYNC_DECODER;

    public void release() {
        if (nativeHandle != 0) {
            Release(nativeHandle);
            // Zeroing the handle makes repeated release calls no-ops.
            nativeHandle = 0;
        }
        if (bitmap != null) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmap = null;
        }
    }

    public enum GifImageType {
        WAIT_FINISH(0),
        SYNC_DECODER(1),
        COVER(2);

        GifImageType(int i) {
            nativeInt = i;
        }

        final int nativeInt;
    }

    /**
     * Drains the stream in 4 KB chunks into memory; on an IOException it prints the trace and
     * returns null, and it leaves the stream for the caller to close.
     */
    private byte[] readStream(InputStream is) {
        byte[] data = null;
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        try {
            while ((len = is.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
            data = outStream.toByteArray();
            outStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }

    private void setGifDecoderImage(byte[] bytes) {
        if (nativeHandle != 0) {
            Release(nativeHandle);
        }
        nativeHandle = Decode(bytes);
        // This must run before the allocation below because it sets decodeWidth and decodeHeight
        // from the new decoder.
        updateBitmap();
        // Two shorts per pixel give four bytes, matching ARGB_8888; a 100 by 50 frame gets 20000
        // bytes, or 10000 shorts.
        pixelBuffer = ByteBuffer.allocateDirect(decodeWidth * decodeHeight * 2 * 2).asShortBuffer();
        // Restarts the advanceFrame timer so the first frame shows for a full interval.
        lastFrameTime = System.currentTimeMillis();
    }

    public void setGifImage(byte[] gif) {
        setGifDecoderImage(gif);
    }

    public void setGifImage(String path) {
        File file = new File(path);
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            setGifImage(is);
        } catch (FileNotFoundException e) {
            // A missing file only prints a trace, so the previous image stays in place.
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void setGifImage(InputStream is) {
        setGifDecoderImage(readStream(is));
    }

    public void setGifImage(int resId) {
        InputStream is = getResources().openRawResource(resId);
        try {
            setGifDecoderImage(readStream(is));
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The native side writes the current frame into pixelBuffer before it is copied below.
        Render(nativeHandle, pixelBuffer);
        if (bitmap == null)
            updateBitmap();
        if (bitmap != null) {
            // copyPixelsFromBuffer reads from the buffer's current position, so it is rewound to
            // the start of the frame on every draw.
            pixelBuffer.position(0);
            bitmap.copyPixelsFromBuffer(pixelBuffer);
            if (scaled) {
                // Scaling the canvas draws the decode-sized bitmap at scale times its size,
                // matching the size onMeasure asks for.
                canvas.scale(scale, scale);
            }
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
    }

    private void updateBitmap() {
        int newWidth = GetDecodeWidth(nativeHandle);
        int newHeight = GetDecodeHeight(nativeHandle);
        // The bitmap is recreated only when the frame size changes, so repeated calls keep the
        // same bitmap.
        if (newWidth != decodeWidth || newHeight != decodeHeight) {
            bitmap = Bitmap.createBitmap(
                    newWidth,
                    newHeight,
                    Bitmap.Config.ARGB_8888);
        }
        decodeWidth = newWidth;
        decodeHeight = newHeight;
    }

    public void resume() {
        if (paused) {
            paused = false;
            // Clears the native pause flag and restarts the animation from frame 0; calling resume
            // when not paused changes nothing.
            SetIsPause(nativeHandle, paused);
            SetCurrentFrame(nativeHandle, 0);
        }
    }

    public void setPause(boolean paused) {
        this.paused = paused;
        // Unlike resume, this always passes the flag to the decoder and keeps the current frame.
        SetIsPause(nativeHandle, paused);
    }

    public void setGifImageType(GifImageType type) {
        imageType = type;
    }

    public void advanceFrame() {
        // Steps at most once per 125 ms. Called 100 ms after the last step it does nothing; at 130
        // ms it steps and restarts the timer. It does not invalidate the view.
        if (System.currentTimeMillis() - lastFrameTime >= 125) {
            MoveFrameJni(nativeHandle);
            lastFrameTime = System.currentTimeMillis();
        }
    }

    public int getScaledWidth() {
        if (decodeWidth == -1) {
            updateBitmap();
        }
        // The cast truncates; width 201 at scale 0.75 gives 150.75 and returns 150.
        return (int) (decodeWidth * scale);
    }

    public int getScaledHeight() {
        if (decodeHeight == -1) {
            updateBitmap();
        }
        return (int) (decodeHeight * scale);
    }

    public int getFirstWidth() {
        // Asks the decoder directly instead of using the cached decodeWidth.
        return GetDecodeWidth(nativeHandle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int pleft = getPaddingLeft();
        final int pright = getPaddingRight();
        final int ptop = getPaddingTop();
        final int pbottom = getPaddingBottom();

        int widthSize;
        int heightSize;
        // Without a decoder the content is 1 by 1 pixel.
        if (nativeHandle == 0) {
            widthSize = 1;
            heightSize = 1;
        } else {
            widthSize = (int) (GetDecodeWidth(nativeHandle) * scale);
            heightSize = (int) (GetDecodeHeight(nativeHandle) * scale);
        }

        heightSize = heightSize + (ptop + pbottom);
        widthSize = widthSize + (pleft + pright);
        // A 100 by 80 frame at scale 2 with 10 px padding on each side asks for 220 by 180; the
        // suggested minimums and the parent's spec via resolveSize may still change that.
        widthSize = Math.max(widthSize, getSuggestedMinimumWidth());
        heightSize = Math.max(heightSize, getSuggestedMinimumHeight());

        this.setMeasuredDimension(resolveSize(widthSize, widthMeasureSpec), resolveSize(heightSize, heightMeasureSpec));
    }

    public void setScale(float scale) {
        // Takes effect on the next measure and draw; it requests neither.
        this.scale = scale;
        this.scaled = true;
    }
}
