/*
 * A captioned list of UserInfo entries with a selectable flag, which is false until setSelectable
 * turns it on.
 */
package com.taltevan.viewData;

public class UserListViewData extends ListViewData<UserInfo> {
    private boolean selectable = false;

    public UserListViewData(String caption) {
        super(caption);
    }

    public void setSelectable(boolean flag) {
        selectable = flag;
    }

    public boolean isSelectable() {
        return selectable;
    }
}
