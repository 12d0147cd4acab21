package com.taltevan.misc;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.core.MainApp;
import com.taltevan.misc.audio.play.PlayStateListener;
import com.taltevan.objects.AddressData;
import com.taltevan.objects.HashKeys;
import com.taltevan.serialization.location.MsgDetailLocationItem;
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

    /**
     * A tapped link in a message, by the span's type: 3 and 13 a web address, 8 a voice message's
     * file (played), 15 a place ("latitude,longitude", label its name), 19 a group's key, 20 a
     * phone number. Files and videos (5) open from their own rows.
     */
    public void open(String target, String label, int type, String msgId) {
        BaseActivity activity = app.getActivityStack().getTopActivity();
        if (activity == null || target == null) {
            return;
        }
        switch (type) {
            case 3:
            case 13:
                ActivitySwitcher.openWebBrowser(activity, target, label, 0, false, true);
                break;
            case 15: {
                String[] latLng = target.split(",");
                if (latLng.length != 2) {
                    break;
                }
                AddressData address = new AddressData();
                address.setLatitude(Double.parseDouble(latLng[0]));
                address.setLongitude(Double.parseDouble(latLng[1]));
                address.setPlaceName(label);
                MsgDetailLocationItem item = new MsgDetailLocationItem(address);
                item.setChatActivityHashKey(app.getChatMsgManager().getHashKey());
                item.setChatActivityName(app.getChatMsgManager().getChatName());
                item.setMsgFingerprint(msgId);
                item.setFromChat(true);
                ActivitySwitcher.openDetailLocation(activity, item);
                break;
            }
            case 8:
                app.getAudioController().play(msgId, target, 0, (PlayStateListener) null);
                break;
            case 19:
                ActivitySwitcher.openNorGroupInfo(activity, target);
                break;
            case 20:
                PhoneCallMonitor.makePhoneCall(activity, target);
                break;
            default:
                break;
        }
    }
}
