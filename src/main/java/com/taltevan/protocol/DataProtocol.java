package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.objects.HashKeys;
import com.taltevan.processPM.ProcessMessage;

/**
 * 1848: clearing of the user's private-chat records on the server. The request half is
 * ResetProtocol (same command); this instance takes the reply and the clears made on other
 * devices.
 * Wire:
 *   reply sub 0 (all cleared): i8 result (0 = done), i32 clearTime
 *   push  sub 1 (one chat cleared elsewhere): i32 peerUid, i32 clearTime
 */
public class DataProtocol extends BaseProtocol2 {
    public static final int ID = 1848;

    public DataProtocol(CoService service) {
        super(ID, service);
    }

    @Override
    protected boolean onRespond(int seq, PacketReader reader) {
        int sub = reader.readByte();
        if (sub == 0) {
            byte result = reader.readByte();
            int clearTime = reader.readInt();
            TaltevanLog.debug("0x738 reset result=" + result);
            if (result == 0) {
                m_service.getChatSessionManager().clearAllSafeChats(clearTime);
                m_service.sendPM(ProcessMessage.create(76));
            }
        } else if (sub == 1) {
            int peer = reader.readInt();
            int clearTime = reader.readInt();
            m_service.getChatSessionManager().clearChat(HashKeys.makeKey(0, peer), clearTime);
        }
        return true;
    }
}
