/*
 * Stands in for an item known only by its key. The key and its two parsed parts pass through,
 * text, subtitle and hint read as "", and the item always reports itself disabled and in need of
 * refresh, whatever the inherited setters stored.
 */
package com.taltevan.viewData;

public class PlaceholderViewData extends BaseViewData {
    private static final String TAG = PlaceholderViewData.class.getSimpleName();

    public PlaceholderViewData(String key) {
        super(key);
    }

    @Override
    public int getHeight() {
        return super.getHeight();
    }

    @Override
    public int getWidth() {
        return super.getWidth();
    }

    @Override
    public String getKey() {
        return super.getKey();
    }

    @Override
    public String getText() {
        return "";
    }

    @Override
    public String getSubtitle() {
        return "";
    }

    @Override
    public String getHint() {
        return "";
    }

    @Override
    public boolean isNeedsRefresh() {
        return true;
    }

    @Override
    public boolean isDisabled() {
        return true;
    }
}
