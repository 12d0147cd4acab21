package com.taltevan.misc;

/**
 * Told when the toolbar's back button is pressed.
 */
public interface BackListener {
    void onBackClick();
}
