package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.net.PacketReader;
import com.taltevan.processPM.SpeakingPM;

/**
 * 2104: who is speaking in the voice room of the current multi-party call; shown on the call
 * screen (SpeakingPM 2).
 * Wire:
 *   push: i32 channelId, u16 n, [i32 uid]*n
 */
public class ChatRoomProtocol extends BaseProtocol {

    public ChatRoomProtocol(CoService service) {
        super(2104, service);
    }

    @Override
    protected void onRespond(PacketReader reader) {
        int channelId = reader.readInt();
        int n = reader.readUnsignedShort();
        SpeakingPM pm = SpeakingPM.createWithSubCmd(2);
        pm.setSpeakingNumber(n);
        for (int i = 0; i < n; i++) {
            pm.setSpeakingUid(i, reader.readInt());
        }
        if (channelId == m_service.getRealTimeVoiceManager().getChannelId()) {
            m_service.sendPM(pm);
        }
    }
}
