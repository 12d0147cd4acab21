/*
 * A BaseViewData with a position index, which is -1 until setIndex is called, and a stored mask
 * type.
 */
package com.taltevan.viewData;

public class IndexedViewData extends BaseViewData {
    private int index = -1;

    public IndexedViewData(int width, int height) {
        super(width, height);
    }

    public IndexedViewData(String key) {
        super(key);
    }

    private int maskType = 0;

    public void setMaskType(int type) {
        maskType = type;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
