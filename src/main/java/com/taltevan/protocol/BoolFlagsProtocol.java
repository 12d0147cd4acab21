/*
 * Pushes three on/off settings to the server under protocol 1666. sendSettings looks up the
 * registered instance, stores the flags in its fields and sends sub-command 2, whose onSend writes
 * each flag as one byte, 1 for true and 0 for false. Responses are ignored.
 */
package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;

public class BoolFlagsProtocol extends BaseProtocol2 {
    private boolean enabled = false;
    private boolean silent = false;
    private boolean hidden = false;

    public BoolFlagsProtocol(CoService service) {
        super(1666, service);
    }

    public static void sendSettings(CoService service, boolean el, boolean ns, boolean hi) {
        // The cast assumes the handler registered for 1666 is this class, and each call overwrites
        // the flags held by that one shared instance.
        BoolFlagsProtocol bfp = (BoolFlagsProtocol) service.getProtocolHandler().getCCProtocol(1666);
        bfp.setEnabled(el);
        bfp.setSilent(ns);
        bfp.setHidden(hi);
        bfp.send(2);
    }

    private void setEnabled(boolean enable) {
        enabled = enable;
    }

    private void setSilent(boolean silence) {
        silent = silence;
    }

    private void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    @Override
    public boolean onSend(int id, PacketWriter writer) {
        switch (id) {
            case 2: {
                writer.writeByte((byte)(enabled ? 1 : 0));
                writer.writeByte((byte)(silent ? 1 : 0));
                writer.writeByte((byte)(hidden ? 1 : 0));
                break;
            }
        }
        return true;
    }

    @Override
    public void onRespond(PacketReader reader) {
    }
}
