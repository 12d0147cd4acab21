/*
 * Member picker for choosing members to invite, driven by the group permission manager. Attaching
 * the fragment requests permission settings; whenever the manager reloads, the callback puts the
 * manager's member ids into the first group's list, disables ids whose status is 0 and preselects
 * ids whose value is 1. Confirming reads an id from each selected view data, passes those ids to
 * updateAdmins, appends them to the manager's member ids and shows a success toast. Every callback
 * uses the fragment stored by initSelectMemberFG.
 */
package com.taltevan.serialization.selectMember;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.SparseIntArray;
import android.widget.Toast;

import com.taltevan.activity.BaseActivity;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.SearchFilter;
import com.taltevan.objects.HashKeys;
import com.taltevan.objmgr.SelectMemberFG;
import com.taltevan.objmgr.channel.GroupPermissionManager;
import com.taltevan.viewData.BaseViewData;
import com.taltevan.viewData.ListOption;
import com.taltevan.viewData.SelectMemberViewData;

import im.taltevan.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 选择要邀请的成员
 */
public class InvitePmSelectMemberItem extends SelectMemberItemBase {
    private transient SelectMemberFG mSelectMemberFG; //该对象不参与序列化

    public InvitePmSelectMemberItem() {
        mIsAbleSelectNorGroup = false;
        mIsAbleSelectMySelf = false;
        isExpandFirstFriendGroup = true;
        mIsAbleConfirmNone = false;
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
    public void initSelectMemberFG(@NonNull SelectMemberFG fg) {
        super.initSelectMemberFG(fg);
        mSelectMemberFG = fg;
        mAct.getMainApp().getGroupPermissionManager().requestSettings(mAct);
    }

    @Override
    public int[] displayButForbidden() {
        GroupPermissionManager groupPermissionManager = mAct.getMainApp().getGroupPermissionManager();
        ArrayList<Integer> uids = new ArrayList<>();
        // Status map entries with value 0 become disabled ids, in key order; {12→0, 15→1, 20→0}
        // gives [12, 20].
        SparseIntArray tmpSIA = groupPermissionManager.getStatusMap();
        for (int i = 0; i < tmpSIA.size(); i++) {
            if (tmpSIA.valueAt(i) == 0) {
                uids.add(tmpSIA.keyAt(i));
            }
        }
        int[] array = new int[uids.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = uids.get(i).intValue();
        }
        return array;
    }

    @Override
    public int[] defaultSelectedMember() {
        GroupPermissionManager groupPermissionManager = mAct.getMainApp().getGroupPermissionManager();
        ArrayList<Integer> uids = new ArrayList<>();
        // Reads the value map rather than the status map, and entries with value 1 become
        // preselected; {12→1, 15→0} gives [12].
        SparseIntArray tmpSIA = groupPermissionManager.getValueMap();
        for (int i = 0; i < tmpSIA.size(); i++) {
            if (tmpSIA.valueAt(i) == 1) {
                uids.add(tmpSIA.keyAt(i));
            }
        }
        int[] array = new int[uids.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = uids.get(i).intValue();
        }
        return array;
    }

    @Override
    protected boolean realConfirm(IndexedMap<String, BaseViewData> selected) {
        GroupPermissionManager permission = mAct.getMainApp().getGroupPermissionManager();
        // Sized from the selection and filled from getHeight on each view data; a null value
        // leaves 0 in its slot.
        int[] ListUids = new int[selected.size()];
        for (int i = 0; i < selected.values().size(); i++) {
            BaseViewData uvd = selected.values().get(i);
            if (uvd != null) {
                ListUids[i] = uvd.getHeight();
            }
        }
        permission.updateAdmins(mAct, ListUids);
        // Appends the new ids after the existing member ids: members [3, 4] plus selected [7] give
        // [3, 4, 7].
        int[] allUids = Arrays.copyOf(permission.getMemberIds(), permission.getMemberIds().length + ListUids.length);
        System.arraycopy(ListUids, 0, allUids, permission.getMemberIds().length, ListUids.length);
        permission.setMemberIds(allUids);
        Toast.makeText(mAct, mAct.getString2(R.string.setting_success), Toast.LENGTH_SHORT).show();
        return true;
    }

    /**
     * 把已添加的刷新到列表中
     */
    private void refreshListUids() {
        // Works only on the group at index 0; if that group or its member map is missing, nothing
        // is refreshed.
        SelectMemberFG.GroupItem vtp = mSelectMemberFG.getGroupItem(0);
        if (vtp != null) {
            IndexedMap<String, BaseViewData> lastList = mSelectMemberFG.getGroupMembers().get(vtp.getKey());
            if (lastList != null) {
                //获取已选的列表
                int[] ListUids = mAct.getMainApp().getGroupPermissionManager().getMemberIds();
                for (int uid : ListUids) {
                    String member = HashKeys.makeKey(0, uid);
                    // Entries with empty text are filled from the contact manager's record for
                    // that uid; since setDisabled(true) runs last, they always end up disabled.
                    SelectMemberViewData uvd = (SelectMemberViewData) mSelectMemberFG.createViewData(member);
                    if ("".equals(uvd.getText())) {
                        ListOption option = mAct.getMainApp().getContactMgr().findContact(uid);
                        uvd.setText(option.getText());
                        uvd.setSubtitle(option.getSubtitle());
                        uvd.setTitle(option.getTitle());
                        uvd.setHint(option.getHint());
                        uvd.setDisabled(option.isDisabled());
                        uvd.setDisabled(true);
                    }
                    lastList.put(member, uvd);
                }
                // The group shows its members and the added uids.
                vtp.setCount(lastList.size());
                mSelectMemberFG.refresh();
            }
        }
    }

    @Override
    protected void registerBackgroundMsgHandler(BaseActivity activity) {
        //增加回调函数,监听成员增删刷新后
        mAct.getMainApp().getGroupPermissionManager().loadData(activity, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // The list is rebuilt first, and the final refresh then draws the disabled and
                // default-selected ids applied after it.
                refreshListUids();
                mSelectMemberFG.setDisabledIds(displayButForbidden());
                mSelectMemberFG.setDefaultSelected(defaultSelectedMember());
                mSelectMemberFG.refresh();
                return false;
            }
        });
    }
}
