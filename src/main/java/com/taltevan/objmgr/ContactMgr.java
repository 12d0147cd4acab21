package com.taltevan.objmgr;

import android.os.Message;
import android.text.TextUtils;

import com.taltevan.activity.BaseActivity;
import com.taltevan.core.MainApp;
import com.taltevan.core.MessageHandlers;
import com.taltevan.objects.HashKeys;
import com.taltevan.processPM.GroupInfoProcess;
import com.taltevan.processPM.SpManagePacket;
import com.taltevan.viewData.BaseViewData;
import com.taltevan.viewData.ListOption;

import java.util.ArrayList;

/**
 * The UI's view of contacts: the option of a user (kept by ViewDataMgr, which asks the service
 * for it on first use), the name to show for a user id, and the lists that show contacts, which
 * redraw when the service sends contact info to the attached activity.
 */
public class ContactMgr {
    private final MainApp app;
    private final ArrayList<HistoryDataMgr.ObjectListener> observers = new ArrayList<>();

    public ContactMgr(MainApp app) {
        this.app = app;
    }

    /** The option of the user with this id. */
    public ListOption findContact(int uid) {
        return (ListOption) app.getViewDataMgr().getObject(HashKeys.makeKey(0, uid));
    }

    /** The option of a user's hash key, null for a key of another kind. */
    public ListOption findContact(String hashKey) {
        BaseViewData data = TextUtils.isEmpty(hashKey) ? null : app.getViewDataMgr().getObject(hashKey);
        return data instanceof ListOption ? (ListOption) data : null;
    }

    /**
     * The name shown for a user: the remark when useTitle and set, else the nickname;
     * when both are empty, the id itself if orId, else "".
     */
    public String getDisplayName(BaseActivity activity, int uid, boolean useTitle, boolean orId) {
        ListOption contact = findContact(uid);
        String name = useTitle && !TextUtils.isEmpty(contact.getRemark()) ? contact.getRemark() : contact.getText();
        if (TextUtils.isEmpty(name)) {
            name = orId ? String.valueOf(uid) : "";
        }
        return name;
    }

    public void addObserver(HistoryDataMgr.ObjectListener observer) {
        synchronized (observers) {
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        }
    }

    public void removeObserver(HistoryDataMgr.ObjectListener observer) {
        synchronized (observers) {
            observers.remove(observer);
        }
    }

    /**
     * Redraws the lists when the service sends info on users (object info, command 2); the
     * contact list (FriendListMgr) takes the friend groups and their infos from the same screen.
     */
    public void attachActivity(BaseActivity activity) {
        app.getFriendListMgr().registerListeners(activity);
        // the friend groups, so that every screen's friend-group updates find theirs
        activity.registerProcessMessage(SpManagePacket.create(4));
        activity.registerCmdListener(2, new MessageHandlers.MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                GroupInfoProcess info = GroupInfoProcess.fromBundle(msg.getData());
                for (int i = 0; i < info.getOption(); i++) {
                    String key = info.getEntryText(i);
                    if (key != null && HashKeys.getType(key) == 0) {
                        notifyObservers();
                        return;
                    }
                }
            }
        });
    }

    private void notifyObservers() {
        ArrayList<HistoryDataMgr.ObjectListener> copy;
        synchronized (observers) {
            copy = new ArrayList<>(observers);
        }
        for (HistoryDataMgr.ObjectListener observer : copy) {
            observer.invalidateViews();
        }
    }
}
