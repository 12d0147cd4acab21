/*
 * Stickers are kept in drawing order, so later ones paint over earlier ones, and selected is the
 * one drawn with its frame and moved by drags. A touch-down picks the topmost sticker under the
 * finger, or none, and each move shifts it by the distance since the previous event.
 */
package com.taltevan.widget.editPicture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The photo editor's text layer: the picture at its own size with text stickers over it, which
 * the finger drags. Without multi-add a new sticker replaces the last one. finishEditing drops
 * the selection frame, so that drawing the view gives the finished picture.
 */
public class StickerLayerView extends View {

    private Bitmap picture;
    private final List<TextSticker> stickers = new ArrayList<>();
    private TextSticker selected = null;
    private boolean multiAdd = false;
    private float lastX;
    private float lastY;

    public StickerLayerView(Context context, Bitmap picture) {
        super(context);
        this.picture = picture;
    }

    public void setMultiAdd(boolean multiAdd) {
        this.multiAdd = multiAdd;
    }

    public void addSticker(TextSticker sticker) {
        // Without multi-add the list holds at most one sticker, the newest.
        if (!multiAdd) {
            stickers.clear();
        }
        stickers.add(sticker);
        // The new sticker starts selected, so it shows its frame.
        selected = sticker;
        invalidate();
    }

    public boolean hasStickers() {
        return !stickers.isEmpty();
    }

    public void finishEditing() {
        selected = null;
        invalidate();
    }

    /**
     * Returns 0 without a picture; StickerFactory reads these sizes to place and scale new text.
     */
    int getPictureWidth() {
        return picture == null ? 0 : picture.getWidth();
    }

    int getPictureHeight() {
        return picture == null ? 0 : picture.getHeight();
    }

    public void release() {
        stickers.clear();
        selected = null;
        picture = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Searches from the end because the last sticker is drawn on top; a touch on no
                // sticker clears the selection.
                selected = null;
                for (int i = stickers.size() - 1; i >= 0; i--) {
                    if (stickers.get(i).contains(x, y)) {
                        selected = stickers.get(i);
                        break;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (selected != null) {
                    // Moves by the change since the previous event, so the sticker keeps its
                    // offset from the finger.
                    selected.moveBy(x - lastX, y - lastY);
                }
                break;
            default:
                break;
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (picture != null && !picture.isRecycled()) {
            canvas.drawBitmap(picture, 0, 0, null);
        }
        for (TextSticker sticker : stickers) {
            sticker.draw(canvas, sticker == selected);
        }
    }
}
