/*
 * Member picker for adding friends to an existing normal group identified by a hash key. Attaching
 * the fragment sends a sub-command 7 GroupInfoPM for the group id and asks the permission manager
 * for members. The command-11 listener takes sub-command 8 member lists for the same group,
 * preselects every uid except the current user's and lowers the selection cap by the list length.
 * Confirming sends a NorGroupPacket with the group id and each selected key, and off ids are
 * disabled whenever the permission manager reloads.
 */
package com.taltevan.serialization.selectMember;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.taltevan.activity.BaseActivity;
import com.taltevan.core.MessageHandlers.MessageHandler;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.SearchFilter;
import com.taltevan.objects.HashKeys;
import com.taltevan.objmgr.SelectMemberFG;
import com.taltevan.processPM.GroupInfoPM;
import com.taltevan.processPM.NorGroupPacket;
import com.taltevan.viewData.BaseViewData;
import com.taltevan.viewData.UserViewData;

import im.taltevan.R;

import java.util.LinkedList;
import java.util.List;

/**
 * 邀请好友群聊，
 */
public class NormalGroupAddMemberItem extends SelectMemberItemBase {
    private String mNormalGroupHashKey;
    private transient SelectMemberFG mSelectMemberFG; //该对象不参与序列化

    public NormalGroupAddMemberItem(String normalGroupHashKey) {
        mTitleRes = R.string.group_manager_add_member;
        mNormalGroupHashKey = normalGroupHashKey;
        // Starting cap that each matching member list later reduces.
        mMaxSelectSize = 100000;
        mIsAbleSelectGroup = false;
    }

    @Override
    public void initSelectMemberFG(@NonNull SelectMemberFG fg) {
        super.initSelectMemberFG(fg);
        mSelectMemberFG = fg;
        GroupInfoPM pm = GroupInfoPM.forSubCmd(7);
        pm.setGroupId(HashKeys.getId(mNormalGroupHashKey));
        // setNeedUpdate(false) is set before the message is registered; the listener below reads
        // sub-command 8 replies for this group.
        pm.setNeedUpdate(false);
        mAct.registerProcessMessage(pm);
        mAct.getMainApp().getGroupPermissionManager().requestMembers(mAct);
    }

    @Override
    protected void initGetMemberFilter() {
        super.initGetMemberFilter();
        // super runs first, so the values assigned here are the final ones for these fields.
        mMaxCountToast = mAct.getString2(R.string.create_norgroup_members_greater_than_max);
        mRecentFilter = SearchFilter.getFilterGetRecentFriend();
        mSearchFilter = SearchFilter.getSearchFilterFriend();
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
    public boolean realConfirm(IndexedMap<String, BaseViewData> selected) {
        int i;
        //添加群成员
        NorGroupPacket packet = NorGroupPacket.create(5);
        packet.setGroupId(HashKeys.getId(mNormalGroupHashKey));
        //写入成员ID
        int size = selected.size();
        // Unlike the channel item, members are written as hash keys by index instead of being
        // turned into ids; the count equals the selection size.
        packet.setCount(size);
        for (i = 0; i < size; i++) {
            packet.setMemberHashKey(i, selected.keyAt(i));
        }
        mAct.registerProcessMessage(packet);
        return true;
    }

    @Override
    protected void registerBackgroundMsgHandler(BaseActivity activity) {
        activity.registerCmdListener(11, new MessageHandler() {
            @Override
            public void handleMessage(Message message) {
                GroupInfoPM pm = GroupInfoPM.fromBundle(message.getData());
                switch (pm.getSubCMD()) {
                    case 8: // 群成员列表
                        int hashKeyId = pm.getGroupId();
                        // Only lists for this group are used, and every reply is ignored when no
                        // hash key is set.
                        if (!TextUtils.isEmpty(mNormalGroupHashKey) && HashKeys.getId(mNormalGroupHashKey) == hashKeyId) {
                            int[] uids = pm.getIdList();
                            if (uids != null) {
                                // Stays -1 when there is no user view data, so then no uid is
                                // skipped.
                                int MyId = -1;
                                UserViewData uvd = activity.getMainApp().getUserViewData();
                                if (uvd != null) {
                                    MyId = uvd.getUserId();
                                }
                                List<String> tmp = new LinkedList<>();
                                for (int uid : uids) { //不能加自己
                                    if (uid != MyId) {
                                        tmp.add(HashKeys.makeKey(0, uid));
                                    }
                                }
                                mSelectMemberFG.addPreselectedMembers(tmp);
                                // Subtracts the whole list length, the current user included; 25
                                // uids leave 99975.
                                mMaxSelectSize -= uids.length;
                                mSelectMemberFG.refresh();
                            }
                        }
                        break;
                }
            }
        });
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
