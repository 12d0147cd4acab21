package com.taltevan.misc.audio.callback;

/**
 * A screen that can draw itself again.
 */
public interface RefreshableView {
    void refreshView();
}
