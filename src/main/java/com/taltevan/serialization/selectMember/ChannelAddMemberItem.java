/*
 * Member-picker setup for adding people to a channel identified by a hash key. Attaching the
 * fragment sends a sub-command 13 ChannelMessage for the channel id and asks the permission
 * manager for members. The command-52 listener turns sub-command 13 member lists for this channel
 * into preselected entries, leaving out the current user, and lowers the selection cap, while the
 * permission-manager callback greys out off ids. Confirming sends a ChannelMessage with the
 * channel id and every selected member id. Both callbacks use the fragment saved in
 * initSelectMemberFG, so that call has to come first.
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
import com.taltevan.processPM.ChannelMessage;
import com.taltevan.viewData.BaseViewData;
import com.taltevan.viewData.UserViewData;

import im.taltevan.R;

import java.util.LinkedList;
import java.util.List;

/**
 * 频道添加成员
 */
public class ChannelAddMemberItem extends SelectMemberItemBase {
    private String mHashKey;
    /**
     * Because it is transient it is null after deserialization until initSelectMemberFG sets it
     * again.
     */
    private transient SelectMemberFG mSelectMemberFG; //该对象不参与序列化

    public ChannelAddMemberItem(String normalGroupHashKey) {
        mTitleRes = R.string.channel_manager_add_member;
        mHashKey = normalGroupHashKey;
        // Starting cap; every matching member list received later subtracts its own length from
        // it.
        mMaxSelectSize = 100000;
        mIsAbleSelectGroup = false;
    }

    @Override
    public void initSelectMemberFG(@NonNull SelectMemberFG fg) {
        super.initSelectMemberFG(fg);
        mSelectMemberFG = fg;
        ChannelMessage pm = ChannelMessage.create(13);
        // The channel is addressed by the numeric id HashKeys.getId derives from the hash key, the
        // same id the listener compares replies against.
        pm.setKeyId(0, HashKeys.getId(mHashKey));
        mAct.registerProcessMessage(pm);
        mAct.getMainApp().getGroupPermissionManager().requestMembers(mAct);
    }

    @Override
    protected void initGetMemberFilter() {
        super.initGetMemberFilter();
        // super runs first, so the values assigned here are the final ones for these fields.
        mMaxCountToast = mAct.getString2(R.string.create_channel_members_greater_than_max);
        mRecentFilter = SearchFilter.getFilterGetRecentFriend();
        mSearchFilter = SearchFilter.getSearchFilterFriend();
    }

    @Override
    public int[] displayButForbidden() {
        // Copies the permission manager's off ids into an int array in list order; an empty list
        // gives an empty array, and the callback below passes the result to setDisabledIds.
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
        //添加频道成员
        ChannelMessage packet = ChannelMessage.create(5);
        packet.setKeyId(0, HashKeys.getId(mHashKey));
        //写入成员ID
        int size = selected.size();
        packet.setMemberCount(size);
        int ids[] = new int[size];
        for (i = 0; i < size; i++) {
            ids[i] = HashKeys.getId(selected.keyAt(i));
        }
        packet.setMemberUids(ids);
        mAct.registerProcessMessage(packet);
        return true;
    }

    @Override
    protected void registerBackgroundMsgHandler(BaseActivity activity) {
        activity.registerCmdListener(52, new MessageHandler() {
            @Override
            public void handleMessage(Message message) {
                ChannelMessage pm = ChannelMessage.wrap(message.getData());
                switch (pm.getSubCMD()) {
                    //获取频道成员
                    case 13:
                        int hashKeyId = pm.getKeyId(0);
                        // Replies for other channels are ignored, and so is every reply when no
                        // hash key is set.
                        if (!TextUtils.isEmpty(mHashKey) && HashKeys.getId(mHashKey) == hashKeyId) {
                            int[] uids = pm.getMemberUids();
                            if (uids != null) {
                                // Stays -1 when there is no user view data, in which case no uid
                                // is skipped.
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
                                // Subtracts the whole reply length, so the current user's id
                                // counts too; 10 uids lower 100000 to 99990.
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
                // Each time the permission manager calls back, the disabled ids are recomputed
                // from getOffIds and the list is redrawn.
                mSelectMemberFG.setDisabledIds(displayButForbidden());
                mSelectMemberFG.refresh();
                return false;
            }
        });
    }
}
