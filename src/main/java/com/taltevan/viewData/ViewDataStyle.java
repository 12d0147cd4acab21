package com.taltevan.viewData;

import com.taltevan.objects.CounterItem;

import im.taltevan.R;

public class ViewDataStyle {
    /**
     * Lookups depend on position in this array, so reordering it changes which color each index
     * yields.
     */
    public static final int[] COLOR_RES_IDS = {R.color.text_gray, R.color.conf_type_speaking, R.color.conf_type_no_connect};
    private CounterItem[] drawables = null;
    /**
     * Defaults differ by field. Fallback, tint, text, color and type start at -1; fill, padding,
     * background, shadow and stroke start at 0. Getters return these values unchanged.
     */
    private int fallbackRes = -1;
    private int fillRes = 0;
    private int paddingRes = 0;
    private int type = -1;
    private int backgroundRes = 0;
    private int color = -1;
    private int shadowRes = 0;
    private int strokeRes = 0;
    private int tintRes = -1;
    private int textRes = -1;

    /** Whether the user joined the conference (the reply's alt value, kept as paddingRes). */
    public int getJoinedFlag() {
        return paddingRes;
    }

    public ViewDataStyle(int type2) {
        this.type = type2;
    }

    public int getType() {
        return this.type;
    }

    public void setBackgroundRes(int backgroundRes2) {
        this.backgroundRes = backgroundRes2;
    }

    public int getTextRes() {
        return this.textRes;
    }

    public void setTextRes(int textRes2) {
        this.textRes = textRes2;
    }

    public int getTintRes() {
        return this.tintRes;
    }

    public void setTintRes(int tintRes2) {
        this.tintRes = tintRes2;
    }

    public void setShadowRes(int shadowRes2) {
        this.shadowRes = shadowRes2;
    }

    public int getShadowRes() {
        return this.shadowRes;
    }

    public void setColor(int color2) {
        this.color = color2;
    }

    public int getStrokeRes() {
        return this.strokeRes;
    }

    public void setStrokeRes(int strokeRes2) {
        this.strokeRes = strokeRes2;
    }

    public void setPaddingRes(int paddingRes2) {
        this.paddingRes = paddingRes2;
    }

    public int getFillRes() {
        return this.fillRes;
    }

    public void setFillRes(int fillRes2) {
        this.fillRes = fillRes2;
    }
}
