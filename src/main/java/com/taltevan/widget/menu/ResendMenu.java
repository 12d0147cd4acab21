/*
 * One-row button menu that resends a message. A tap reads the current chat's hash key and then
 * takes one of two paths. A single short video goes to ShortVideoManager. Anything else has its
 * state updated in the current message list, the adapter refreshed, and a resend ProcessMessage
 * registered. Nothing happens when the message or the hash key is null.
 */
package com.taltevan.widget.menu;

import com.taltevan.activity.BaseActivity;
import com.taltevan.chatMsg.ChatMsgListener;
import com.taltevan.processPM.ProcessMessage;
import com.taltevan.viewData.MsgViewData;

import im.taltevan.R;

//重发消息的菜单
public class ResendMenu extends BaseButtonsMenu {

    public static ResendMenu create(BaseActivity activity, MsgViewData msgViewData) {
        ResendMenu menu = new ResendMenu(activity, msgViewData);
        menu.show();
        return menu;
    }

    private ResendMenu(BaseActivity activity, MsgViewData msgViewData) {
        super(activity);
        this.chatData = msgViewData;
        setItems(actionIds, actionTitles);
    }

    @Override
    protected void performAction(int actionId) {
        String hashKey;
        ChatMsgListener msgListener;
        switch (actionId) {
            case ACTION_RESEND: {
                hashKey = activity.getMainApp().getChatMsgManager().getHashKey();
                if (chatData != null && hashKey != null) {
                    // videoIndex is taken from the message only when it holds exactly one video
                    // id. Otherwise it stays -1 and the ordinary path is used.
                    int videoIndex = -1;
                    if (chatData.getVideoIds().size() == 1) {
                        videoIndex = chatData.getVideoIds().get(0);
                    }
                    // The video path needs extra flag 5 and an index above 0. For example, flag 5
                    // with index 0 still goes the ordinary path.
                    if (chatData.getExtraFlag() == 5
                            && videoIndex > 0) {
                        activity.getMainApp().getShortVideoManager()
                                .resend(activity, videoIndex);
                    } else {
                        msgListener = activity.getMainApp().getChatMsgManager()
                                .getCurrentMsgList();
                        // The list state is updated and the adapter refreshed before the resend
                        // request is registered. Without a current list, only the request is
                        // registered.
                        if (msgListener != null) {
                            msgListener.updateMsgState(-1, chatData.getMsgId());
                            activity.getMainApp().getChatMsgManager().refreshAdapter();
                        }
                        ProcessMessage processMessage = ProcessMessage
                                .createResend(hashKey, chatData.getMsgId());
                        activity.registerProcessMessage(processMessage);
                    }
                }
            }
            default: {
                break;
            }
        }
    }

    private static final int ACTION_RESEND = 0;
    private static final int[] actionIds = new int[] {ACTION_RESEND};
    private static final int[] actionTitles = new int[] {R.string.resend};
    private MsgViewData chatData = null;
}
