package com.taltevan.misc;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.core.MainApp;
import com.taltevan.objects.HashKeys;
import com.taltevan.viewData.UserViewData;
import com.zallarix.sdk.contact.ContactSDKCallback2;
import com.zallarix.sdk.contact.model.ContactInfo;

import java.util.ArrayList;

/**
 * Chat actions started from outside the chat screen.
 */
public class ChatMsgHelper {
    private final MainApp app;

    public ChatMsgHelper(MainApp app) {
        this.app = app;
    }

    /**
     * Hands the targets picked for a share started in the contact SDK (JSON of "frd", "dis",
     * "eg", "ng" ids) back to the SDK, which shares the contacts chosen on its own screen.
     */
    public void share(String targets) {
        UserViewData user = app.getUserViewData();
        app.getContactSdk().share(app.getActivityStack().getTopActivity(), user == null ? "" : user.getUserKey(), "",
                new ArrayList<ContactInfo>(), targets, new ContactSDKCallback2() {
                    @Override
                    public void onSuccess(Object result) {
                        TaltevanLog.info("ChatMsgHelper", "share done: " + result);
                    }

                    @Override
                    public void onException(Throwable error) {
                        TaltevanLog.error("ChatMsgHelper share failed", error);
                    }
                });
    }

    /** Opens the chat with the object (bizMode 0 a person, 1 anything else). */
    public void openConversation(BaseActivity activity, String hashKey, int bizMode) {
        ActivitySwitcher.switchToChatActivity(activity, hashKey, "");
    }

    /** A long press on a sender's head: shows who it is. */
    public void showMessageMenu(BaseActivity activity, int uid) {
        ActivitySwitcher.openFriendDetailByKey(activity, HashKeys.makeKey(0, uid));
    }
}
