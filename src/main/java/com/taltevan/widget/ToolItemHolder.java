package com.taltevan.widget;

/**
 * Binds one tool panel entry to the row view it was created for.
 */
public interface ToolItemHolder {
    void bindData(ToolItemBase item);
}
