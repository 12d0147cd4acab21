package com.taltevan.objmgr.background;

import com.taltevan.core.CoService;
import com.taltevan.objmgr.ObjectManager;

public class BoardInfoBG extends BackgroundMgr {
    public BoardInfoBG(CoService service) {
        super(service);
    }

    @Override
    public void clean() {
    }

    @Override
    public void registerActivityMsgHandlers() {
    }
}
