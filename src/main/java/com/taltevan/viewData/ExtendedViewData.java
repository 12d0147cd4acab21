/*
 * Adds a flag and an optional custom name to BaseViewData. A non-empty custom name replaces the
 * text as the display text.
 */
package com.taltevan.viewData;

import android.text.TextUtils;

public class ExtendedViewData extends BaseViewData {
    private String customName = null;
    private boolean flagged = false;

    /**
     * Whatever the parameter names, the first argument becomes BaseViewData's width and the second
     * its height.
     */
    ExtendedViewData(int height, int width) {
        super(height, width);
    }

    ExtendedViewData(String key) {
        super(key);
    }

    public void setFlagged(boolean value) {
        this.flagged = value;
    }

    public boolean isFlagged() {
        return this.flagged;
    }

    public void setCustomName(String name) {
        this.customName = name;
    }

    public String getCustomName() {
        return this.customName;
    }

    @Override
    public String getDisplayText() {
        // Example: with text "Ann", a custom name of "" or null shows "Ann", while "Annie" shows
        // "Annie".
        if (TextUtils.isEmpty(this.customName)) {
            return super.getDisplayText();
        }
        return this.customName;
    }
}
