package com.taltevan.widget.listener;

/**
 * Told when the item at the top of a recent list changes.
 */
public interface ListListener {
    void onTopItemChanged(boolean top);
}
