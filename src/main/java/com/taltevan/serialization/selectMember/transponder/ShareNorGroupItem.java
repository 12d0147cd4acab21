/*
 * Shares a group's name card, made of group id, name and an owner value, as a chat message to each
 * selected recipient. When the selection fragment is set up, it requests group info with sub
 * command 19. The background handler registered for command 11 stores the reply's value in
 * mHostName when the group id matches. transmit then builds the card through packNameCardData and
 * packSelectedCardItem and queues one chat ProcessMessage per recipient. If the user confirms
 * before that reply is handled, the card carries the empty initial owner value.
 */
package com.taltevan.serialization.selectMember.transponder;

import android.os.Message;
import android.support.annotation.NonNull;

import com.taltevan.activity.BaseActivity;
import com.taltevan.chatMsg.ChatMsgList;
import com.taltevan.core.MessageHandlers;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.TimeUtil;
import com.taltevan.objmgr.SelectMemberFG;
import com.taltevan.processPM.GroupInfoPM;
import com.taltevan.processPM.ProcessMessage;
import com.taltevan.viewData.UserViewData;
import com.taltevan.viewData.MsgViewData;
import com.taltevan.viewData.BaseViewData;

import im.taltevan.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareNorGroupItem extends TransponderItemBase {
    private int mGroupId = 0;
    private String mGroupName = "";
    /**
     * Written only by the background reply handler and read by packSelectedCardItem as egowner.
     */
    private String mHostName = "";

    public ShareNorGroupItem(int groupId, String name) {
        mTitleRes = R.string.select_share_object;
        mGroupId = groupId;
        mGroupName = name;
    }

    @Override
    public void initSelectMemberFG(@NonNull SelectMemberFG fg) {
        super.initSelectMemberFG(fg);
        // The request goes out once per fragment setup; the answer arrives later through the
        // handler set up in registerBackgroundMsgHandler.
        GroupInfoPM groupInfoPM = GroupInfoPM
                .forSubCmdType1(19);
        groupInfoPM.setGroupId(mGroupId);
        mAct.registerProcessMessage(groupInfoPM);
    }

    @Override
    protected void initGetMemberFilter() {
        // super runs first because it replaces both filters with new objects.
        super.initGetMemberFilter();
        mRecentFilter.mIsAcceptMyDevice = false;
        mSearchFilter.mIsAcceptMyDevice = false;
    }

    @Override
    protected boolean transmit(IndexedMap<String, BaseViewData> members) {
        boolean isSuccess = false;
        MsgViewData msgViewData = packNameCardData();
        // Null means no usable server time; returning false keeps the dialog from showing success
        // or leaving the screen.
        if (msgViewData != null) {
            isSuccess = true;
            for (int i = 0; i < members.size(); i++) {
                String uniqueKey = members.valueAt(i).getKey();
                ProcessMessage pm = ProcessMessage.createChatMsg(uniqueKey);
                // Each recipient gets a one-message batch under the day key of the message time,
                // and all recipients share the same MsgViewData.
                pm.setGroupTotal(0, ChatMsgList.toDayKey(TimeUtil.formatTime(msgViewData.getMsgTime(), "yyyy.MM.dd")));
                pm.setGroupMsgCount(1);
                pm.setFromViewData(0, msgViewData);
                pm.resetGroupIndex();
                mAct.registerProcessMessage(pm);
            }
        }
        return isSuccess;
    }

    @Override
    protected void initDialog() {
        mDialogStr = mAct.getString2(R.string.transmit_groupnamecard) + mGroupName;
        mSuccessToastStr = mAct.getString2(R.string.errcode_success);
    }

    @Override
    protected void registerBackgroundMsgHandler(BaseActivity act) {
        super.registerBackgroundMsgHandler(act);
        // Replies with other sub commands, or for a different group id, leave mHostName unchanged.
        act.registerCmdListener(11, new MessageHandlers.MessageHandler() {

            @Override
            public void handleMessage(Message msg) {
                GroupInfoPM groupInfoPM = GroupInfoPM.fromBundle(msg.getData());
                int type = groupInfoPM.getSubCMD();
                switch (type) {

                    case 19:
                        int groupId = groupInfoPM.getGroupId();
                        TaltevanLog.verbose("dev ShareNorGroupItem onBackGroundMsg  groupid=" + groupId + " hostName=" + groupInfoPM.getAvatarUrl());
                        if (groupId == mGroupId) {
                            mHostName = groupInfoPM.getAvatarUrl();

                        }

                        break;
                }
            }
        });
    }

    private MsgViewData packNameCardData() {
        int selfUid = -1;
        UserViewData user = mAct.getMainApp().getUserViewData();
        if (user != null) {
            selfUid = user.getUserId();
        }
        MsgViewData msgViewData = null;
        int second = TimeUtil.getServerSeconds();
        // A server time below 1 means it is not available yet, so the user is told to slow down
        // and no message is built.
        if (second < 1) {
            mAct.showToastRes(R.string.please_slow_send_speed);
        } else {
            msgViewData = new MsgViewData(mAct.getMainApp());
            msgViewData.setChatIndex(selfUid);
            msgViewData.setOutgoing(true);
            String msgText = packSelectedCardItem();
            msgViewData.setPlainText(msgText);
        }
        return msgViewData;
    }

    private String packSelectedCardItem() {

        JSONObject obj = new JSONObject();
        try {

            obj.put("gid", mGroupId);
            obj.put("name", mGroupName);
            // Uses whatever mHostName holds at send time, which is empty until the matching group
            // info reply has been handled.
            obj.put("egowner", mHostName);
        } catch (Exception e) {
        }
        JSONArray jarr = new JSONArray();
        jarr.put(obj);
        // Same layout as the friend card: a one-element array between this fixed prefix and the
        // shared suffix.
        return "@!#16&" + jarr.toString() + "#!@";
    }
}
