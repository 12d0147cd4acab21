package com.taltevan.widget;

/**
 * Told which tab of a tab bar was tapped.
 */
public interface OnTabClickListener {
    void onTabClick(int index);
}
