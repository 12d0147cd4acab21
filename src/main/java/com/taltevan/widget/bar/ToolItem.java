package com.taltevan.widget.bar;

import com.taltevan.widget.ToolItemBase;

/**
 * A button of the tool panel: a label, an icon and what a tap does. A flagged item shows a red
 * dot until the flag is cleared.
 */
public class ToolItem extends ToolItemBase {
    private final String text;
    private final int iconRes;
    private final ToolPanel.ItemCallback callback;
    private boolean flagged;
    private int tintColorRes = 0;

    public ToolItem(String text, int iconRes, ToolPanel.ItemCallback callback) {
        this(text, iconRes, false, callback);
    }

    public ToolItem(String text, int iconRes, boolean flagged, ToolPanel.ItemCallback callback) {
        this.text = text;
        this.iconRes = iconRes;
        this.flagged = flagged;
        this.callback = callback;
    }

    public String getText() {
        return text;
    }

    public int getIconRes() {
        return iconRes;
    }

    /** Whether the item is flagged (shows its red dot). */
    public boolean isSelected() {
        return flagged;
    }

    public void hideRedDot() {
        flagged = false;
    }

    /** The colour (resource) the icon is drawn in; 0 keeps its own colours. */
    public void setTintColor(int colorRes) {
        tintColorRes = colorRes;
    }

    int getTintColor() {
        return tintColorRes;
    }

    void click() {
        if (callback != null) {
            callback.onItemClick(this);
        }
    }
}
