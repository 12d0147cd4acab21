package com.taltevan.widget.bar;

/**
 * A panel an input bar opens below its editor; it is released with the bar.
 */
public abstract class ToolPanelBase {
    public abstract void release();
}
