/*
 * Detail-screen item for a location sent in a chat message. Setters record the chat's hash key and
 * name, the message fingerprint, and whether the screen was opened from chat. The overrides use
 * these to return to that chat and to open a forward menu.
 */
package com.taltevan.serialization.location;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.ChatActivity;
import com.taltevan.objects.AddressData;
import com.taltevan.widget.menu.ForwardMenu;

public class MsgDetailLocationItem extends DetailLocationItemBase {

    private boolean mIsFromChat = false;
    private String mChatActivityHashKey = null;
    private String mChatActivityName = null;
    private String mMsgFingerprint = null;

    public MsgDetailLocationItem(AddressData addressData) {
        super(addressData);
    }

    public void setFromChat(boolean isFromChat){
        mIsFromChat = isFromChat;
    }

    public void setChatActivityHashKey(String activityHasKey){
        mChatActivityHashKey = activityHasKey;
    }

    public void setChatActivityName(String activityName){
        mChatActivityName = activityName;
    }

    public void setMsgFingerprint(String msgFingerprint){
        mMsgFingerprint = msgFingerprint;
    }

    @Override
    public void onBackActivity(BaseActivity act) {
        String activityName = act.getMainApp().getActivityStack().getPreviousActivityName();
        // Back switches to the saved chat and then runs onBackPressed only when the previous
        // activity on the app's stack is ChatActivity. Otherwise the base behaviour returns to the
        // last activity.
        if(activityName != null && activityName.equals(ChatActivity.class.getName())){
            if(mIsFromChat){
                // The stack is asked to refresh only for items marked as opened from chat.
                act.getMainApp().getActivityStack().setNeedRefresh(true);
            }

            ActivitySwitcher.switchToChatActivity(act, mChatActivityHashKey, mChatActivityName);
            act.onBackPressed();
        }else{
            super.onBackActivity(act);
        }
    }

    @Override
    public boolean transLocation() {
        return true;
    }

    @Override
    public void clickTransLocation(BaseActivity act) {
        ForwardMenu.create(act, mMsgFingerprint, mChatActivityHashKey);
    }
}
