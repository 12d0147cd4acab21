package com.taltevan.widget.newDialog;

/**
 * How Dialog lays out its buttons: side by side, or one under another.
 */
public enum ButtonOrientation {
    HORIZONTAL,
    VERTICAL
}
