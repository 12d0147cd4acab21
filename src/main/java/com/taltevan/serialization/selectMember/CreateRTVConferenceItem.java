/*
 * Member picker for starting a conference call with up to 8 friends. Confirming reverses the
 * selection keys, starts the call with them and finishes this activity. Going back returns to the
 * call screen when the call state is 0 or 2, and otherwise to the previous activity. The
 * permission-manager callback greys out off ids using the fragment saved in initSelectMemberFG.
 */
package com.taltevan.serialization.selectMember;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.misc.ArrayUtil;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.SearchFilter;
import com.taltevan.objmgr.SelectMemberFG;
import com.taltevan.viewData.BaseViewData;

import im.taltevan.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;

/**
 * 创建电话会议
 */
public class CreateRTVConferenceItem extends SelectMemberItemBase {
    private transient SelectMemberFG mSelectMemberFG; //该对象不参与序列化

    public CreateRTVConferenceItem() {
        mTitleRes = R.string.select_rtv_object;
        mMaxSelectSize = 8;
        mIsAbleSelectGroup = false;
    }

    @Override
    public boolean realConfirm(IndexedMap<String, BaseViewData> selected) {
        // Reverses the list returned by keys() in place and then copies it into the ArrayList
        // handed to startRTVCall, so the call receives the keys in the opposite order to the map.
        Collections.reverse(selected.keys());
        ActivitySwitcher.startRTVCall(mAct, new ArrayList<String>(selected.keys()));
        mAct.getMainApp().getActivityStack().finishActivity(mAct.getActivityClassName());
        return false;
    }

    @Override
    protected void initGetMemberFilter() {
        mRecentFilter = SearchFilter.getFilterGetRecentFriend();
        mSearchFilter = SearchFilter.getSearchFilterFriend();
    }

    @Override
    public void initSelectMemberFG(@NonNull SelectMemberFG fg) {
        super.initSelectMemberFG(fg);
        mSelectMemberFG = fg;
        mSelectMemberFG.setBannedStringRes(R.string.other_side_refuse_phone);
        // Requests members so that the loadData callback can later disable the off ids.
        mAct.getMainApp().getGroupPermissionManager().requestMembers(mAct);
    }

    @Override
    public int[] displayButForbidden() {
        // Copies off ids in list order into an int array; an empty list gives an empty array.
        LinkedList<Integer> uids = mAct.getMainApp().getGroupPermissionManager().getOffIds();
        int[] array = new int[uids.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = uids.get(i).intValue();
        }
        return array;
    }

    @Override
    public void onBackActivity() {
        // The single state is wrapped in an array so that ArrayUtil.containsAny can test it
        // against 0 and 2 in one call.
        int status[] = {mAct.getMainApp().getRtvStateMgr().getRtvState()};
        if (ArrayUtil.containsAny(status, new int[]{0, 2})) {
            // 如果用户已经发起电话请求则返回实时通话
            mAct.overridePendingTransition(R.anim.fade_in, R.anim.base_slide_right_in);
            ActivitySwitcher.openRTVConferenceCalling(mAct);
            // After the call screen opens, this picker is finished so that it is not left on the
            // activity stack.
            mAct.getMainApp().getActivityStack().finishActivity(mAct.getActivityClassName());
        } else {
            mAct.switchToLastActivity();
        }
    }

    @Override
    protected void registerBackgroundMsgHandler(BaseActivity activity) {
        mAct.getMainApp().getGroupPermissionManager().loadData(activity, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // mSelectMemberFG is set only in initSelectMemberFG, so this callback depends on
                // that call having run.
                mSelectMemberFG.setDisabledIds(displayButForbidden());
                mSelectMemberFG.refresh();
                return false;
            }
        });
    }
}
