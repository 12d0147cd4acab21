/*
 * Group view data built with kind 1 whose isAllowed always answers false.
 * showFreezeWarningIfNeeded shows a toast and returns true only when the group is muted and not a
 * special type.
 */
package com.taltevan.viewData;

import com.taltevan.activity.BaseActivity;

import im.taltevan.R;

public class NorGroupViewData extends GroupViewData {
    public NorGroupViewData(int tableId) {
        super(1, tableId);
    }

    public boolean isAllowed(BaseActivity ac) {
        return false;
    }

    public boolean showFreezeWarningIfNeeded(BaseActivity ac) {
        if (isMuted() && !isSpecialType()) {
            ac.showToastRes(R.string.nornorgroup_is_freezed_not_send_msg);
            return true;
        }
        return false;
    }

}
