/*
 * Background manager that keeps no state and registers no message handlers; its constructor only
 * hands the service to the BackgroundMgr base.
 */
package com.taltevan.objmgr.background;

import com.taltevan.core.CoService;
import com.taltevan.objmgr.ObjectManager;

public class MemorandumBG extends BackgroundMgr {
    public MemorandumBG(CoService service, ObjectManager objectManager) {
        super(service);
    }

    @Override
    public void clean() {
    }

    @Override
    public void registerActivityMsgHandlers() {
    }
}
