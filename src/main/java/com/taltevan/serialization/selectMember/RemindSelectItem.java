/*
 * Sets up the member picker for one reminder. The picker starts with the keys passed to the
 * constructor already selected, and it may be confirmed with nothing chosen. On confirm, all
 * chosen keys are written onto the reminder item found, or created, by id. It narrows the
 * inherited filters so the recent list leaves out the user's own device and search uses the
 * reminder filter.
 */
package com.taltevan.serialization.selectMember;

import android.support.annotation.NonNull;

import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.ObjectList;
import com.taltevan.misc.SearchFilter;
import com.taltevan.objmgr.SelectMemberFG;
import com.taltevan.viewData.BaseViewData;
import com.taltevan.viewData.NorGroupViewData;
import com.taltevan.viewData.ReminderData;

import im.taltevan.R;

import java.util.List;

public class RemindSelectItem extends SelectMemberItemBase {
    private List<String> mSelectedHashKeys;
    private int mRemindId;
    public RemindSelectItem(int remindId, List<String> selectedHashKeys) {
        mTitleRes = R.string.select_reminder;
        mRemindId = remindId;
        mSelectedHashKeys = selectedHashKeys;
        // This flag is only exposed through isAbleConfirmNone for the picker to read, because the
        // base confirm path lets an empty map through unless single select is on.
        mIsAbleConfirmNone = true;
    }
    @Override
    public void initSelectMemberFG(@NonNull SelectMemberFG smFG) {
        super.initSelectMemberFG(smFG);
        smFG.addSelectedMembers(mSelectedHashKeys);
    }

    @Override
    public boolean realConfirm(IndexedMap<String, BaseViewData> bvdMap) {
        ObjectList<String> okArr = new ObjectList<>();
        // The loop walks the map from its last index to its first, so okArr holds the keys in
        // reverse of the map's order.
        for(int i = bvdMap.size() - 1; i >=0 ; --i) {
            okArr.add(bvdMap.keyAt(i));
        }
        // The item is looked up or created by mRemindId, and setHotkeys is skipped when that
        // yields null.
        ReminderData remindData = mAct.getMainApp().getItemManager().getOrCreateItem(mRemindId);
        if(remindData != null) {

            remindData.setHotkeys(okArr);
        }
        // Returning true lets the base confirm go on to switchToNextActivity.
        return true;
    }

    @Override
    public boolean checkDataValid(BaseViewData bvd) {
       if (bvd.getType() == 1) {
           NorGroupViewData nvd = (NorGroupViewData)bvd;
           if (nvd.isAllowed(mAct) || nvd.showFreezeWarningIfNeeded(mAct)) {
               return false;
           }
       }
       return super.checkDataValid(bvd);
    }

    protected void initGetMemberFilter() {
        super.initGetMemberFilter();
        mRecentFilter.mIsAcceptMyDevice = false;
        // This replaces the search filter after the base filters are built, while the channel
        // filter from the base stays as is.
        mSearchFilter = SearchFilter.getSearchFilterRemind();
    }
}
