package com.taltevan.widget.editPicture;

import android.content.Context;
import android.text.TextUtils;

/**
 * Makes the photo editor's text stickers, sized to the picture they go on: the text is a
 * fifteenth of the picture's width high, at least 16 sp.
 */
public class StickerFactory {

    private Context context;

    public StickerFactory(Context context) {
        this.context = context;
    }

    /**
     * A sticker of text for layer, padding pixels round it, its text starting at (x, y) in the
     * picture, moved inside it where the picture is smaller; null without a layer or text.
     */
    public TextSticker createTextSticker(String text, StickerLayerView layer, int padding, int x, int y) {
        if (layer == null || context == null || TextUtils.isEmpty(text)) {
            return null;
        }
        float minSize = 16 * context.getResources().getDisplayMetrics().scaledDensity;
        float size = Math.max(minSize, layer.getPictureWidth() / 15f);
        float left = Math.max(padding, Math.min(x, layer.getPictureWidth() / 2f));
        float baseline = Math.max(size + padding, Math.min(y, layer.getPictureHeight() - padding));
        return new TextSticker(text, size, padding, left, baseline);
    }

    public void release() {
        context = null;
    }
}
