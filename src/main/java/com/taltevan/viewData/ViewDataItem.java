/*
 * Pairs a group id and a position with a label and an ItemInfo built from the position. getKeyText
 * returns that ItemInfo's URL.
 */
package com.taltevan.viewData;

import android.support.annotation.NonNull;

public class ViewDataItem {
    private int groupId;
    private int position;
    private String label;
    private ItemInfo key;

    public ViewDataItem(int groupId, int position) {
        this.groupId = groupId;
        this.position = position;
        // Created once here and never reassigned, which is why getKey can promise a non-null
        // result.
        this.key = new ItemInfo(position);
    }

    public int getPosition() {
        return this.position;
    }

    public String getLabel() {
        return this.label;
    }

    public void setLabel(String label2) {
        this.label = label2;
    }

    @NonNull
    public ItemInfo getKey() {
        return this.key;
    }

    public String getKeyText() {
        return this.key.getUrl();
    }
}
