/*
 * Manages a channel's pinned message over protocol 2731. Three static helpers fetch, toggle and
 * acknowledge it by loading channelId, plus a switch flag or a sequence, onto the instance the
 * handler holds and sending sub-commands 0 to 2. Replies update the channel's pinned text or
 * unread flag and refresh the channel; replies 0 and 1 also push the text to group info. Reply 3
 * is a server notice that no request here asks for.
 */
package com.taltevan.protocol.channel;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.objects.ChannelObject;
import com.taltevan.protocol.BaseProtocol2;

public class ChannelMsgTopProtocol extends BaseProtocol2 {

    /**
     * Set by the helpers before each send; switchFlag and msgSeq keep their last values between
     * requests.
     */
    private int channelId;
    private byte switchFlag;
    private int msgSeq;

    public static void requestTopMessage(CoService service, int cid) {
        ChannelMsgTopProtocol crtr = (ChannelMsgTopProtocol) service.getProtocolHandler()
                .getCCProtocol(2731);
        crtr.channelId = cid;
        crtr.send(0);
    }

    public static void setTopSwitch(CoService service, int cid, int topSwitch) {
        ChannelMsgTopProtocol crtr = (ChannelMsgTopProtocol) service.getProtocolHandler()
                .getCCProtocol(2731);
        crtr.channelId = cid;
        // Only the low eight bits of topSwitch are sent.
        crtr.switchFlag = (byte)topSwitch;
        crtr.send(1);
    }

    public static void setTopMsgSeq(CoService service, int cid, int seq) {
        ChannelMsgTopProtocol crtr = (ChannelMsgTopProtocol) service.getProtocolHandler()
                .getCCProtocol(2731);
        crtr.channelId = cid;
        crtr.msgSeq = seq;
        crtr.send(2);
    }

    public ChannelMsgTopProtocol(CoService service) {
        super(2731, service);
    }

    @Override
    protected boolean onSend(int cmd, PacketWriter pw) {
        boolean retval = true;
        String log = "NsChannelMsgTop 0xaab onSend cmd=0x"+cmd+",gid="+channelId;
        switch (cmd) {
            case 0:
                pw.writeInt(channelId);
                break;
            case 1:
                pw.writeInt(channelId);
                pw.writeByte(switchFlag);
                break;
            case 2:
                pw.writeInt(channelId);
                pw.writeInt(msgSeq);
                break;
            default:
                break;
        }
        TaltevanLog.debug(log);
        return retval;
    }

    @Override
    protected boolean onRespond(int sessionID, PacketReader pr) {
        boolean retval = true;

        byte cmd = pr.readByte();
        String log = "NsChannelMsgTop 0xaab onRespond cmd=0x"+cmd+",";
        switch (cmd) {
            case 0: {
                int cid = pr.readInt();
                String topMsg = pr.readString();
                ChannelObject channel = m_service.getObjectManager().getChannel(cid);
                channel.setTopMsg(topMsg);
                m_service.refreshObject(channel);
                m_service.getObjectManager().getGroupInfoBackground().updateTopMsg(cid,topMsg);
                // msgSeq here is the last value stored by setTopMsgSeq, not a field of this reply.
                log += "cid="+cid+",msg="+topMsg+",msgSeq="+msgSeq;
            }
            break;
            case 1: {
                byte resultCode = pr.readByte();
                int cid = pr.readInt();
                byte result = pr.readByte();
                // A non-zero resultCode leaves the channel untouched and is only logged. On
                // success, switch 1 replaces the pinned text with an empty JSON object, and any
                // other value marks a pinned message as unread; group info then gets the channel's
                // current text either way.
                if(resultCode == 0){
                    ChannelObject channel = m_service.getObjectManager().getChannel(cid);
                    if(result == 1) //表示关闭消息置顶，置顶图标设为不可见。
                        channel.setTopMsg("{}");
                    else
                        channel.setUnreadTopMsg(1);
                    m_service.refreshObject(channel);
                    m_service.getObjectManager().getGroupInfoBackground().updateTopMsg(cid, channel.getTopMsg());
                }
                log += "result="+resultCode+",switch="+result+",cid="+cid;
            }
            break;
            case 2: {
                byte resultCode = pr.readByte();
                int cid = pr.readInt();
                int curMsgSeq = pr.readInt();
                // curMsgSeq is only logged; success clears the unread flag.
                if(resultCode == 0){
                    ChannelObject channel = m_service.getObjectManager().getChannel(cid);
                    channel.setUnreadTopMsg(0);
                    m_service.refreshObject(channel);
                }

                log += "result="+resultCode+",topSeq="+curMsgSeq+",cid="+cid;
            }
            break;
            case 3: {//通知是否存在未读的置顶消息
                int cid = pr.readInt();
                // The flag byte is stored as the unread marker without checking, so whatever value
                // the server sends reaches the channel.
                byte flag = pr.readByte();
                ChannelObject channel = m_service.getObjectManager().getChannel(cid);
                channel.setUnreadTopMsg(flag);
                m_service.refreshObject(channel);

                log += "unreadTopMsg="+flag+",cid="+cid;
            }
            break;
            default:
                break;
        }
        TaltevanLog.debug(log);
        return retval;
    }
}
