/*
 * Callback that hands one AccountObject to the implementer through onObjectSelected.
 */
package com.taltevan.adapter;

import com.taltevan.objmgr.AccountObject;

public interface OnObjectSelectListener {
    public void onObjectSelected(AccountObject obj);
}
