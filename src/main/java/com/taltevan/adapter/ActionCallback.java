/*
 * Callback pair telling a listener that something was shown or hidden.
 */
package com.taltevan.adapter;

public interface ActionCallback {
    void onShow();
    void onHide();
}
