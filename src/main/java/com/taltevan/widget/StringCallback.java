package com.taltevan.widget;

/**
 * Hands back a text that a dialog produced.
 */
public interface StringCallback {
    void onResult(String message);
}
