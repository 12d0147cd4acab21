/*
 * An ImageViewData with both key parts fixed at 0, carrying an order and a position. Only
 * subclasses and same-package code can construct it.
 */
package com.taltevan.viewData;

public class BlankViewData extends ImageViewData {
    private int order;
    private int position;

    public int getOrder() {
        return this.order;
    }

    public void setPosition(int value) {
        this.position = value;
    }

    protected BlankViewData() {
        super(0, 0);
    }
}
