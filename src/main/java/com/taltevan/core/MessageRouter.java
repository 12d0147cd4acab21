package com.taltevan.core;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.taltevan.misc.TaltevanLog;
import com.taltevan.processPM.BaseMessage;

/**
 * UI-side sender for code that has no activity at hand: posts a process message to CoService's
 * dispatcher in this process, as MessageDispatcher describes.
 */
public class MessageRouter {

    public boolean send(BaseMessage pm) {
        CoService service = CoService.getInstance();
        if (service == null) {
            TaltevanLog.warn("MessageRouter: service not running, dropped " + BaseMessage.getCMDString(pm.getCMD()));
            return false;
        }
        Message msg = Message.obtain(null, pm.getCMD());
        msg.setData(pm.getBundle());
        try {
            new Messenger(service.getClientManager().getBinder()).send(msg);
            return true;
        } catch (RemoteException e) {
            return false;
        }
    }
}
