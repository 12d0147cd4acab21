/*
 * Sends a friend's name card, made of user id, name and digit id, as a chat message to each
 * selected recipient. On confirm, the base dialog calls transmit, which builds one outgoing
 * MsgViewData through packNameCardData and packSelectedCardItem and queues one chat ProcessMessage
 * per recipient on the activity. Device entries are excluded from the recent and search lists.
 */
package com.taltevan.serialization.selectMember.transponder;

import com.taltevan.chatMsg.ChatMsgList;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.TimeUtil;
import com.taltevan.processPM.ProcessMessage;
import com.taltevan.viewData.UserViewData;
import com.taltevan.viewData.MsgViewData;
import com.taltevan.viewData.BaseViewData;

import im.taltevan.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareFriendItem extends TransponderItemBase {
    private int mUserId;
    private String mName;
    private String mDigitId;

    public ShareFriendItem(int uid, String name, String digitId) {
        mTitleRes = R.string.select_share_object;
        mUserId = uid;
        mName = name;
        mDigitId = digitId;
    }

    @Override
    protected void initGetMemberFilter() {
        super.initGetMemberFilter();
        mRecentFilter.mIsAcceptMyDevice = false;
        mSearchFilter.mIsAcceptMyDevice = false;
    }

    @Override
    protected boolean transmit(IndexedMap<String, BaseViewData> members) {
        boolean isSuccess = false;
        MsgViewData msgViewData = packNameCardData();
        // A null message means the server clock was not ready; returning false makes the dialog
        // handler skip the success toast and the activity switch.
        if (msgViewData != null) {
            isSuccess = true;
            for (int i = 0; i < members.size(); i++) {
                String uniqueKey = members.valueAt(i).getKey();
                ProcessMessage pm = ProcessMessage.createChatMsg(uniqueKey);
                // Each recipient gets a one-message batch at index 0, filed under the day key of
                // the message time formatted as yyyy.MM.dd. All recipients share the same
                // MsgViewData instance.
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
        mDialogStr = mAct.getString2(R.string.transmit_namecard) + mName;
        mSuccessToastStr = mAct.getString2(R.string.errcode_success);
    }

    private MsgViewData packNameCardData() {
        // Stays -1 when no user view data is available.
        int selfUid = -1;
        UserViewData user = mAct.getMainApp().getUserViewData();
        if (user != null) {
            selfUid = user.getUserId();
        }
        MsgViewData msgViewData = null;
        int second = TimeUtil.getServerSeconds();
        // A server time below 1 second is treated as unavailable: a slow-down toast is shown and
        // null is returned.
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

            obj.put("uid", mUserId);
            obj.put("name", mName);
            obj.put("digitId", mDigitId);
        } catch (Exception e) {
        }
        JSONArray jarr = new JSONArray();
        jarr.put(obj);
        // The text is the one-element JSON array wrapped between a fixed prefix and suffix. For
        // example, uid 5 gives a string that starts with @!#10&[{, holds uid 5, name and digitId,
        // and ends with }]#!@.
        return "@!#10&" + jarr.toString() + "#!@";
    }

}
