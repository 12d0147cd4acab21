package com.taltevan.misc;

import com.taltevan.activity.BaseActivity;
import com.taltevan.chatMsg.ChatMsgList;
import com.taltevan.processPM.ProcessMessage;
import com.taltevan.viewData.MsgViewData;

/**
 * Text typed for a message: cleaned before it is encoded, and the message built for the service.
 */
public class MsgTextHelper {

    /** One kind of line break ("\n") and no trailing line breaks. */
    public static String normalize(String text) {
        if (text == null) {
            return null;
        }
        String s = text.replace("\r\n", "\n").replace('\r', '\n');
        int end = s.length();
        while (end > 0 && s.charAt(end - 1) == '\n') {
            end--;
        }
        return s.substring(0, end);
    }

    /** The text without control characters other than line breaks and tabs. */
    public static String toPlainText(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\n' || c == '\t' || !Character.isISOControl(c)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** The day key the service groups today's messages under. */
    protected static int todayKey() {
        return ChatMsgList.toDayKey(TimeUtil.formatTime(TimeUtil.getServerSeconds(), "yyyy.MM.dd"));
    }

    /**
     * The normal chat's send message (ProcessMessage sub 9) holding one message, for the chat open
     * in the chat manager; null when there is nothing to send.
     */
    public static ProcessMessage buildSendPM(BaseActivity activity, MsgViewData data) {
        if (data == null) {
            return null;
        }
        ProcessMessage pm = ProcessMessage.createChatMsg(activity.getMainApp().getChatMsgManager().getHashKey());
        pm.setGroupTotal(0, todayKey());
        pm.setGroupMsgCount(1);
        pm.setFromViewData(0, data);
        pm.resetGroupIndex();
        return pm;
    }
}
