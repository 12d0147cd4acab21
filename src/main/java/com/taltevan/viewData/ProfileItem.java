/*
 * Holds one profile row: a name fixed at construction, plus a subtitle, an avatar address, a count
 * and a selected flag that callers change through setters. Every string starts as an empty string,
 * the count at 0 and the flag at false.
 */
package com.taltevan.viewData;

public class ProfileItem {
    private String name = "";
    private String subtitle = "";
    private String avatarUrl = "";
    private int count = 0;
    private boolean selected = false;

    public ProfileItem(String key) {
        name = key;
    }

    public String getName() {
        return name;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String value) {
        subtitle = value;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int n) {
        count = n;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatar) {
        avatarUrl = avatar;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean checked) {
        this.selected = checked;
    }
}
