package com.taltevan.processPM;

import android.os.Bundle;

/**
 * PM_CLOSE_APP (50004): a client asks the service to close the app, and the service tells each
 * bound client, by its code, to close.
 */
public class CloseNotifyMessage extends BaseMessage {

    private CloseNotifyMessage(int cmd) {
        super(cmd);
    }

    private CloseNotifyMessage(Bundle bundle) {
        super(bundle);
    }

    public static CloseNotifyMessage create(int clientCode) {
        CloseNotifyMessage pm = new CloseNotifyMessage(PM_CLOSE_APP);
        pm.m_bundle.putInt("m_clientCode", clientCode);
        return pm;
    }

    public static CloseNotifyMessage fromBundle(Bundle bundle) {
        return new CloseNotifyMessage(bundle);
    }

    public int getClientCode() {
        return m_bundle.getInt("m_clientCode");
    }
}
