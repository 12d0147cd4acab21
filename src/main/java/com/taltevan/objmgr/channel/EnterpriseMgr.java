package com.taltevan.objmgr.channel;

import com.taltevan.core.MainApp;
import com.taltevan.viewData.UserViewData;

/**
 * The enterprise the signed-in user is in: MainApp keeps it as the id of the user's view data
 * (setEnterpriseId); 0 before the user data is known.
 */
public class EnterpriseMgr extends ObservableManager {
    private final MainApp app;

    public EnterpriseMgr(MainApp app) {
        this.app = app;
    }

    public int getEnterpriseId() {
        UserViewData user = app.getUserViewData();
        return user == null ? 0 : user.getId();
    }
}
