/*
 * Member picker for choosing friends to start a normal group, with a related id given to the
 * constructor that defaults to 0. Confirming stores an id from each selected view data in the user
 * settings, opens the create-group screen with the related id and finishes this activity. Off ids
 * from the permission manager are disabled each time its data loads.
 */
package com.taltevan.serialization.selectMember;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.SearchFilter;
import com.taltevan.objmgr.SelectMemberFG;
import com.taltevan.viewData.BaseViewData;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 邀好友群聊，
 */
public class NorGroupSelectMemberItem extends SelectMemberItemBase {
    private transient SelectMemberFG mSelectMemberFG; //该对象不参与序列化
    private int mRelateId;

    public NorGroupSelectMemberItem() {
        this(0);
    }

    public NorGroupSelectMemberItem(int departGroupID) {
        mIsAbleSelectNorGroup = false;
        mIsAbleSelectMySelf = false;
        isExpandFirstFriendGroup = true;
        mIsAbleConfirmNone = true;
        mRelateId = departGroupID;
    }

    @Override
    public void initSelectMemberFG(@NonNull SelectMemberFG fg) {
        super.initSelectMemberFG(fg);
        mSelectMemberFG = fg;
        mAct.getMainApp().getGroupPermissionManager().requestMembers(mAct);
    }

    @Override
    public void onBackActivity() {
        super.onBackActivity();
    }

    @Override
    protected void initGetMemberFilter() {
        mRecentFilter = SearchFilter.getFilterGetRecentFriend();
        mSearchFilter = SearchFilter.getSearchFilterFriend();
        // The search filter's mIsAcceptUser follows mIsAbleSelectMySelf, which the constructor
        // sets to false.
        mSearchFilter.mIsAcceptUser = mIsAbleSelectMySelf;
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
    protected boolean realConfirm(IndexedMap<String, BaseViewData> selected) {
        ArrayList<Integer> listUids = new ArrayList<>();
        // Null values are skipped, so the stored list can be shorter than the selection; each id
        // comes from getHeight.
        for (BaseViewData uvd : selected.values()) {
            if (uvd != null) {
                listUids.add(uvd.getHeight());
            }
        }
        // The ids are handed over through setSelectedIds; openCreateNormalGroup receives only
        // mRelateId.
        mAct.getMainApp().getUserSettings().setSelectedIds(listUids);
        ActivitySwitcher.openCreateNormalGroup(mAct, mRelateId);
        mAct.getMainApp().getActivityStack().finishActivity(mAct.getActivityClassName());
        return false;
    }

    @Override
    protected void registerBackgroundMsgHandler(BaseActivity activity) {
        //增加回调函数,监听成员增删刷新后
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
