package com.taltevan.protocol.error;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.objects.HashKeys;
import com.taltevan.objmgr.DataHelper;
import com.taltevan.processPM.RealTimeVoicePM;
import com.taltevan.protocol.BaseProtocol2;
import com.taltevan.protocol.video.VideoLeaveProtocol;
import com.taltevan.realTimeVoice.RealTimeVoiceMgr;

/**
 * 2150: the room of a one-to-one video call. exitRoom leaves it after an engine error; the
 * video protocols (protocol.video) send the other requests on this command, and their replies
 * arrive here.
 * Wire:
 *   send sub 0 (exit after an error), 2 (continue), 3 (leave), 4 (cancel): i32 roomId
 *   send sub 1 (invite): i32 peerUid
 *   reply sub 1: i8 result (0 = room made), i32 peerUid, i32 roomId, str videoIp, i32 videoPort
 *   push  sub 1 (a user calls by video): i32 roomId, i32 callerUid, str videoIp, i32 videoPort
 *   reply sub 2 (this side's answer): i8 result, i32 roomId; push sub 2 (the peer answered): i32 roomId
 *   push  sub 5 (the room closed): i32 roomId
 *   other replies: i8 result, i32 roomId (only logged)
 */
public class ProtocolErrorHandler extends BaseProtocol2 {
    public static final int ID = 2150;

    private final int target;

    public ProtocolErrorHandler(CoService service) {
        this(service, 0);
    }

    /** A one-off request on this command about a room or a peer. */
    public ProtocolErrorHandler(CoService service, int target) {
        super(ID, service);
        this.target = target;
    }

    /** Sends a one-off request (room id or peer uid) with the given sub-command. */
    public static void sendRequest(CoService service, int sub, int target) {
        ProtocolErrorHandler p = new ProtocolErrorHandler(service, target);
        p.setProtocolHandler(service.getProtocolHandler());
        p.send(sub);
    }

    public static void exitRoom(int roomId) {
        sendRequest(CoService.getInstance(), 0, roomId);
    }

    @Override
    protected boolean onSend(int sub, PacketWriter writer) {
        writer.writeInt(target);
        return true;
    }

    @Override
    protected boolean onRespond(int seq, PacketReader reader) {
        int sub = reader.readByte();
        final RealTimeVoiceMgr mgr = m_service.getRealTimeVoiceManager();
        if (sub == 1 && seq == 0) {
            // a user calls by video: busy during a call, else it rings and the video page opens on him
            int roomId = reader.readInt();
            int caller = reader.readInt();
            String ip = reader.readString();
            int port = reader.readInt();
            if (mgr.isInCall()) {
                VideoLeaveProtocol.send(roomId);
            } else {
                mgr.changeTypeAndState(2, 1);
                mgr.saveVideoParams(roomId, ip, port);
                mgr.setPeerUid(caller);
                RealTimeVoicePM pm = RealTimeVoicePM.createWithSubCmd(1);
                pm.setSlot(2);
                pm.setPairFromString(mgr.getDisplayName(caller));
                m_service.sendPMForce(pm);
                DataHelper.notifyVoiceCall(m_service, HashKeys.makeKey(0, caller), mgr.getCallState());
            }
        } else if (sub == 1) {
            boolean ok = reader.readByte() == 0;
            reader.readInt();
            int roomId = reader.readInt();
            String ip = reader.readString();
            int port = reader.readInt();
            if (ok) {
                mgr.setRoomId(roomId);
                mgr.saveVideoParams(roomId, ip, port);
            } else {
                // no room (the peer can't be reached): the call ends on the main thread, after its start there
                // (the invite goes out before the ring starts, which this reply could otherwise stop halfway)
                mgr.endCallOnMainThread();
            }
        } else if (sub == 2) {
            // the call is answered, here (a reply) or by the peer (a push): the video call talks, its voice starts
            boolean ok = seq == 0 || reader.readByte() == 0;
            if (ok && reader.readInt() == mgr.getRoomId()) {
                mgr.changeTypeAndState(2, 2);
                mgr.startVoiceInVideo();
            }
        } else if (sub == 5) {
            if (reader.readInt() == mgr.getRoomId()) {
                // the room closed: the call ends on the main thread too
                mgr.endCallOnMainThread();
            }
        } else {
            int result = reader.readByte();
            TaltevanLog.debug("0x866 sub " + sub + " result " + result + " room " + reader.readInt());
        }
        return true;
    }
}
