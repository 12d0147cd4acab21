package com.taltevan.widget.checkbox;

/**
 * Told when a tap changes a BaseImageCheckBox; setChecked calls it not.
 */
public interface CheckChangeListener {
    void onCheckChanged(BaseImageCheckBox checkBox, boolean checked);
}
