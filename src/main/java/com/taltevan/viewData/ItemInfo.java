/*
 * Plain holder for an item's id, url, label, index and hint. Only the label starts as an empty
 * string; url and hint start null and index starts at 0 until set.
 */
package com.taltevan.viewData;

public class ItemInfo {
    private int id;
    private String url;
    private String label;

    private int index;
    private String hint;

    public ItemInfo(int id) {
        this.label = "";
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }
}
