/*
 * Carries one entry drawn through the image engine's web-app display: image and extra URLs,
 * caption, pixel size, duration, frame count and index, type id and selected state. The int
 * constructor fixes the key's first part at 4. loadImage hands the whole object to the engine.
 * loadDrawable supplies an action drawable only for key second parts 21 and 22.
 */
package com.taltevan.viewData;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.misc.imageEngine.ImageEngine;

public class StickerViewData extends BaseViewData {
    private String caption = "";
    private int duration = -1;
    private String extraUrl = "";
    private int frameCount = 0;
    private int frameIndex = -1;
    private String imageUrl = null;
    private int pixelHeight = -1;
    private int pixelWidth = -1;
    private boolean selected = false;
    private int typeId = 0;

    public StickerViewData(String key) {
        super(key);
    }

    public StickerViewData(int pixelHeight2) {
        // The argument becomes the key's second part, height in BaseViewData. It is not the
        // pixelHeight field, which stays -1 until setPixelHeight is called.
        super(4, pixelHeight2);
    }

    public void setCaption(String caption2) {
        this.caption = caption2;
    }

    public int getTypeId() {
        return this.typeId;
    }

    public void setTypeId(int typeId2) {
        this.typeId = typeId2;
    }

    public int getFrameCount() {
        return this.frameCount;
    }

    public void setFrameCount(int frameCount2) {
        this.frameCount = frameCount2;
    }

    public void setSelected(boolean selected2) {
        this.selected = selected2;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public int getPixelWidth() {
        return this.pixelWidth;
    }

    public void setPixelWidth(int pixelWidth2) {
        this.pixelWidth = pixelWidth2;
    }

    public int getPixelHeight() {
        return this.pixelHeight;
    }

    public void setPixelHeight(int pixelHeight2) {
        this.pixelHeight = pixelHeight2;
    }

    public int getDuration() {
        return this.duration;
    }

    public void setDuration(int duration2) {
        this.duration = duration2;
    }

    public String getExtraUrl() {
        return this.extraUrl;
    }

    public void setExtraUrl(String extraUrl2) {
        this.extraUrl = extraUrl2;
    }

    public String getThumbnailName() {
        String result = "";
        if (!TextUtils.isEmpty(this.imageUrl)) {
            // The result is "h_" plus whatever follows the last character with code 47. Without
            // that character, or with a null or empty URL, the result is "". A URL ending in that
            // character gives just "h_".
            int ds_index = this.imageUrl.lastIndexOf(47);
            if (ds_index != -1) {
                result = "h_" + this.imageUrl.substring(ds_index + 1);
            }
        }
        return result;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public void setImageUrl(String imageUrl2) {
        this.imageUrl = imageUrl2;
    }

    public void setFrameIndex(int value) {
        this.frameIndex = value;
    }

    public int getFrameIndex() {
        return this.frameIndex;
    }

    @Override
    public void loadImage(BaseActivity activity, ImageView view) {
        activity.getMainApp().getImageEngine().displayWebApp(this, activity, view);
    }

    public Drawable loadDrawable(BaseActivity activity) {
        // A null activity returns null before the image engine is reached.
        if (activity == null) {
            return null;
        }
        ImageEngine imageEngine = activity.getMainApp().getImageEngine();
        // Tests getHeight, the key's second part. Any other value returns null.
        if (getHeight() == 21 || getHeight() == 22) {
            return imageEngine.getActionDrawable(activity, getHeight());
        }
        return null;
    }
}
