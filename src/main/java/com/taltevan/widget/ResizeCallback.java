package com.taltevan.widget;

/**
 * Told by CCResizeLayout when the soft input shows or hides: whether it shows now, and how much
 * the layout shrank (negative when it grew).
 */
public interface ResizeCallback {
    void onResize(boolean softInputShown, int heightChange);
}
