/*
 * Member picker for inviting more friends into a running voice conference. Members already in the
 * call are preselected and reduce the cap. Confirming sends a sub-command 6 RealTimeVoicePM with
 * mode 0 and the reversed selection keys, opens the call screen and finishes this activity. Back
 * returns to the call when the call state is 0 or 2, and otherwise to the previous activity.
 */
package com.taltevan.serialization.selectMember;

import android.support.annotation.NonNull;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.misc.ArrayUtil;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.SearchFilter;
import com.taltevan.objmgr.SelectMemberFG;
import com.taltevan.processPM.RealTimeVoicePM;
import com.taltevan.viewData.BaseViewData;

import im.taltevan.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 邀请好友加入到语音会议，
 */
public class RTVConferenceAddMemberItem extends SelectMemberItemBase {
    private List<String> mExistMembers;

    public RTVConferenceAddMemberItem(@NonNull List<String> existMembers) {
        mExistMembers = existMembers;
        // The cap shrinks as existing members grow: 3 in the call give 9 − 3 + 1 = 7. The list
        // must not be null because size() is called on it.
        mMaxSelectSize = 9 - mExistMembers.size() + 1;
        mIsAbleSelectGroup = false;
        mTitleRes = R.string.select_rtv_object;
        mUnableSelectedStringRes = R.string.added;
    }

    @Override
    public void initSelectMemberFG(@NonNull SelectMemberFG fg) {
        super.initSelectMemberFG(fg);
        // Existing members are passed as given, so they must already be in the key form the
        // fragment expects.
        fg.addPreselectedMembers(mExistMembers);
    }


    @Override
    protected void initGetMemberFilter() {
        mRecentFilter = SearchFilter.getFilterGetRecentFriend();
        mSearchFilter = SearchFilter.getSearchFilterFriend();
    }

    @Override
    public boolean realConfirm(IndexedMap<String, BaseViewData> selected) {
        RealTimeVoicePM rtvPM = RealTimeVoicePM.createWithSubCmd(6);
        rtvPM.setMode((byte) 0);
        // Reverses the key list in place and then copies it into the ArrayList that setStringList
        // receives.
        Collections.reverse(selected.keys());
        rtvPM.setStringList(new ArrayList<String>(selected.keys()));
        mAct.registerProcessMessage(rtvPM);
        ActivitySwitcher.openRTVConferenceCalling(mAct);
        mAct.getMainApp().getActivityStack().finishActivity(mAct.getActivityClassName());
        return false;
    }

    @Override
    public void onBackActivity() {
        // The single state is wrapped in an array so that ArrayUtil.containsAny can test it
        // against 0 and 2 in one call.
        int status[] = {mAct.getMainApp().getRtvStateMgr().getRtvState()};
        if (ArrayUtil.containsAny(status, new int[]{0, 2})) { // 如果用户已经发起电话请求则返回实时通话
            mAct.overridePendingTransition(R.anim.fade_in, R.anim.base_slide_right_in);
            ActivitySwitcher.openRTVConferenceCalling(mAct);
            mAct.getMainApp().getActivityStack().finishActivity(mAct.getActivityClassName());
        } else {
            mAct.switchToLastActivity();
        }
    }
}
