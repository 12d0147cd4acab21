package com.taltevan.widget.menu.optionmenu;

import com.taltevan.activity.BaseActivity;
import com.taltevan.misc.IndexedMap;
import com.taltevan.widget.newDialog.Dialog;

/**
 * An option menu shown as a Dialog item list. A subclass fills menuItems in initMenu (key = the
 * action id, value = its title), builds the dialog from them, and runs the chosen key in
 * onButtonClick. indexMap, when a subclass makes one, holds the keys shown but not selectable.
 */
public abstract class BaseOptionMenu {

    protected BaseActivity activity = null;
    protected IndexedMap<Integer, String> menuItems = new IndexedMap<Integer, String>();
    protected IndexedMap<Integer, Integer> indexMap = null;
    protected Dialog dialog = null;

    protected BaseOptionMenu(BaseActivity activity) {
        this.activity = activity;
    }

    protected abstract void initMenu();

    protected abstract void onButtonClick(int buttonId);

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
