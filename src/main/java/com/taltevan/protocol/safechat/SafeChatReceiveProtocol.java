/*
 * Reports receipt of a safe-chat message to the server under command 2186, and routes server
 * packets on the same command to SafeChatMsgHandler. sendReceiveReport fills the fields of the
 * instance that the protocol handler returns for 2186, then sends sub-command 0, which onSend
 * writes from those fields. Incoming packets begin with a sub-id byte: 0 carries a received
 * message, 1 an offline message count, and 2 starts a sync after login. Any other sub-id is read
 * and ignored.
 */
package com.taltevan.protocol.safechat;

import com.taltevan.chatMsg.SafeChatMsgHandler;
import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.protocol.BaseProtocol2;

public class SafeChatReceiveProtocol extends BaseProtocol2 {
    /**
     * These report fields are set by sendReceiveReport just before send(0), and onSend reads them
     * back. They live on the one shared instance, so each report overwrites the previous one.
     */
    private int userId;
    private int serverMsgId;
    private int compareId;
    private String deviceId;
    private String jsonStr;
    private int serverTime;
    private final SafeChatMsgHandler helper;

    public SafeChatReceiveProtocol(CoService coService) {
        super(2186, coService);
        helper = new SafeChatMsgHandler(coService);
    }

    public static void sendReceiveReport(int userId,int serverMsgId,int compareId,int serverTime,String deviceId,String jsonStr){
        SafeChatReceiveProtocol protocol = (SafeChatReceiveProtocol) CoService.getInstance().getProtocolHandler().getCCProtocol(2186);
        protocol.userId = userId;
        protocol.serverMsgId = serverMsgId;
        protocol.serverTime = serverTime;
        protocol.compareId = compareId;
        protocol.deviceId = deviceId;
        protocol.jsonStr = jsonStr;
        protocol.send(0);
        TaltevanLog.verbose("0x88a onSend subCMD= 0 :uid="+userId+",serverMsgId="+serverMsgId+",serverTime="+serverTime+",compareId="+compareId+",deviceID="+deviceId+",jsonStr="+jsonStr);
    }

    @Override
    public boolean onSend(int subCmd, PacketWriter writer) {
        TaltevanLog.info("NsReceiveSafeChat, 0x88a, onSend, subCMD= " + Integer.toHexString(subCmd));
        switch (subCmd) {
            case 0:
                // Wire order is four ints (user id, server message id, server time, compare id),
                // then the device id and the JSON string. Server time goes before compare id,
                // which differs from the parameter order of sendReceiveReport.
                writer.writeInt(userId);
                writer.writeInt(serverMsgId);
                writer.writeInt(serverTime);
                writer.writeInt(compareId);
                writer.writeString(deviceId);
                writer.writeString(jsonStr);
                break;
        }
        return true;
    }

    @Override
    public boolean onRespond(int cmd, PacketReader reader) {
        byte subId = reader.readByte();
        TaltevanLog.info("NsReceiveSafeChat, 0x88a, onRespond, subID= " + Integer.toHexString(subId));
        switch (subId) {
            case 0:
                helper.handleReceiveMsg(reader);
                break;
            case 1:
                helper.handleOfflineMsgNum(reader);
                break;
            case 2:
                helper.syncAfterLogin();
                break;
        }
        return false;
    }

}
