package com.taltevan.widget;

/**
 * Told which row of a user list was chosen.
 */
public interface UserSelectListener {
    void onSelect(int position);
}
