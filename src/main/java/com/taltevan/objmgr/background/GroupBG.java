package com.taltevan.objmgr.background;

import com.taltevan.core.CoService;
import com.taltevan.objmgr.ObjectManager;

public class GroupBG extends BackgroundMgr {
    public GroupBG(CoService service) {
        super(service);
    }

    @Override
    public void clean() {
    }

    @Override
    public void registerActivityMsgHandlers() {
    }
}
