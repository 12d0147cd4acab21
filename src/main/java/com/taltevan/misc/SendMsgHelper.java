package com.taltevan.misc;

import com.taltevan.activity.BaseActivity;
import com.taltevan.processPM.PmRequest;
import com.taltevan.viewData.MsgViewData;

/**
 * MsgTextHelper for the private (safe) chat, whose messages go to the service as PmRequest.
 */
public class SendMsgHelper extends MsgTextHelper {

    /**
     * The private chat's send request (PmRequest sub 9) holding one message for the open private
     * chat: its sender, text and snap-chat settings; null when there is nothing to send.
     */
    public static PmRequest buildSendRequest(BaseActivity activity, MsgViewData data) {
        if (data == null) {
            return null;
        }
        PmRequest request = PmRequest.createWithSubCmd(9);
        request.setHashKey(activity.getMainApp().getSafeChatFragment().getChatHashKey());
        request.setGroupTotal(0, todayKey());
        request.setGroupMsgCount(1);
        request.setFromViewData(0, data);
        request.resetGroupIndex();
        return request;
    }
}
