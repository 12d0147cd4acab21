package com.taltevan.misc.media.listener;

/**
 * Told that the data it shows changed.
 */
public interface DataChangedListener {
    void onDataChanged();
}
