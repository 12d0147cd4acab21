package com.taltevan.misc;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.objects.HashKeys;

/**
 * Chat actions started from outside the chat screen.
 */
public class ChatMsgHelper {

    /** Opens the chat with the object (bizMode 0 a person, 1 anything else). */
    public void openConversation(BaseActivity activity, String hashKey, int bizMode) {
        ActivitySwitcher.switchToChatActivity(activity, hashKey, "");
    }

    /** A long press on a sender's head: shows who it is. */
    public void showMessageMenu(BaseActivity activity, int uid) {
        ActivitySwitcher.openFriendDetailByKey(activity, HashKeys.makeKey(0, uid));
    }
}
