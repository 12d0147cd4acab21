/*
 * Receives results of channel management requests on protocol 2726 and never sends, as onSend
 * returns false. Each reply opens with a sub-id, a result byte and a channel id before the
 * sub-type's own fields, and in both handled branches a result of 0 means success.
 */
package com.taltevan.protocol.channel;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.objects.ChannelObject;
import com.taltevan.processPM.ChannelMessage;
import com.taltevan.protocol.BaseProtocol;

public class ChannelManageResultProtocol extends BaseProtocol {

    public ChannelManageResultProtocol(CoService cs) {
        super(2726, cs);
    }

    @Override
    public boolean onSend(PacketWriter pw) {
        return false;
    }
    @Override
    protected boolean onRespond(int sessionID, PacketReader pr) {
        boolean retval = true;
        byte subID = pr.readByte();
        byte result = pr.readByte();
        int cid = pr.readInt();
        TaltevanLog.verbose("NsChannelManageResult, 0xaa6, subID= " + subID + ", result= " + result+",cid="+cid);
        switch (subID) {
            case 0x0: {
                // The type byte is read whatever the result, but only a non-zero result turns into
                // a type 3 channel message carrying the channel id, result and type.
                byte type = pr.readByte();
                if (result != 0x0) {
                    ChannelMessage channelMessage = ChannelMessage.create(3);
                    channelMessage.setKeyId(0,cid);
                    channelMessage.setResultByte(result);
                    channelMessage.putByte(0,type);
                    m_service.sendPM(channelMessage);
                }
            }
            break;
            case 0x2: {//删除频道
                int len = pr.readCount();
                TaltevanLog.debug("bgq 0xaa6 len:" + len);
                // The uid and mute-type pairs are read and logged whatever the result; only
                // success then marks the channel unavailable and removes its group info.
                for(int i = 0;i<len;i++){
                    int uid= pr.readInt();
                    byte muteType = pr.readByte();
                    TaltevanLog.debug("bgq 0xaa6 uid:"+uid+",type:"+muteType);
                }
                if (result == 0x0) {
                    ChannelObject channelObject = m_service.getObjectManager().getChannel(cid);
                    channelObject.setAvailable(false);
                    m_service.getObjectManager().getGroupInfoBackground().removeGroup(cid);
                }

            }
            break;
            default:
                break;
        }
        return retval;
    }
}
