package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.objects.HashKeys;
import com.taltevan.objmgr.DataHelper;
import com.taltevan.processPM.RealTimeVoicePM;
import com.taltevan.realTimeVoice.RealTimeVoiceMgr;

/**
 * 2119: signalling of one-to-one voice calls (multi-party calls use RealTimeVoiceProtocol 2129).
 * Options: 0 resume, 1 join, 2 busy/interrupted, 3 hang up, 4 paused (by a phone call).
 * Wire:
 *   send sub 0 (end the call of a former session): i32 sessionId
 *   send sub 1 (option on the current call):       i32 channelId, i8 opt, i8 flag
 *   send sub 2 (call a user):                      i32 peerUid, i8 opt, i8 flag
 *   send sub 3 (the call rings: the callee's screen shows it): i32 channelId
 *   reply sub 1: i8 result, i8 the option it answers (a taken answer joins the room)
 *   reply sub 2: i8 result (0 = ringing), i32 peerUid, i32 channelId
 *   push  sub 1 (the peer's option):               i32 channelId, i8 opt
 *   push  sub 2 (a user calls):                    i32 channelId, i32 callerUid
 *   other replies: i8 result (only logged)
 */
public class HangupProtocolSender extends BaseProtocol2 {
    private int target;
    private byte opt;
    private byte flag;

    public HangupProtocolSender(CoService service) {
        super(2119, service);
    }

    private static void send(CoService service, int sub, int target, byte opt, byte flag) {
        HangupProtocolSender p = (HangupProtocolSender) service.getProtocolHandler().getCCProtocol(2119);
        p.target = target;
        p.opt = opt;
        p.flag = flag;
        p.send(sub);
    }

    public static void send(CoService service, int sessionId) {
        send(service, 0, sessionId, (byte) 0, (byte) 0);
    }

    public static void send(CoService service, byte opt, int channelId, byte flag) {
        send(service, 1, channelId, opt, flag);
    }

    public static void sendHangupTo(CoService service, byte opt, int channelId, byte flag) {
        send(service, 1, channelId, opt, flag);
    }

    public static void sendHangupOpt(CoService service, byte opt) {
        send(service, 1, service.getRealTimeVoiceManager().getChannelId(), opt, (byte) 0);
    }

    public static void sendHangupSpecial(CoService service, int opt, int peerUid, int flag) {
        send(service, 2, peerUid, (byte) opt, (byte) flag);
    }

    public static void sendHangupChannel(CoService service, int channelId) {
        send(service, 3, channelId, (byte) 0, (byte) 0);
    }

    @Override
    protected boolean onSend(int sub, PacketWriter writer) {
        writer.writeInt(target);
        if (sub == 1 || sub == 2) {
            writer.writeByte(opt);
            writer.writeByte(flag);
        }
        return true;
    }

    @Override
    protected boolean onRespond(int seq, PacketReader reader) {
        int sub = reader.readByte();
        RealTimeVoiceMgr mgr = m_service.getRealTimeVoiceManager();
        if (sub == 2 && seq == 0) {
            // a user calls: busy during a call, else it rings and the one-to-one screen opens on him
            int channelId = reader.readInt();
            int caller = reader.readInt();
            if (mgr.isInCall()) {
                sendHangupTo(m_service, (byte) 2, channelId, (byte) 3);
            } else {
                mgr.changeTypeAndState(0, 1);
                mgr.setChannelId(channelId);
                mgr.setPeerUid(caller);
                RealTimeVoicePM pm = RealTimeVoicePM.createWithSubCmd(1);
                pm.setSlot(0);
                pm.setPairFromString(mgr.getDisplayName(caller));
                m_service.sendPMForce(pm);
                mgr.startGsmListener();
                DataHelper.notifyVoiceCall(m_service, HashKeys.makeKey(0, caller), mgr.getCallState());
            }
        } else if (sub == 2) {
            boolean ok = reader.readByte() == 0;
            reader.readInt();
            int channelId = reader.readInt();
            if (ok) {
                mgr.setChannelId(channelId);
            } else {
                mgr.sendCallNotice(0, null);
                mgr.endCall();
            }
        } else if (sub == 1 && seq == 0) {
            int channelId = reader.readInt();
            int peerOpt = reader.readByte();
            if (channelId == mgr.getChannelId() && (peerOpt == 2 || peerOpt == 3)) {
                // the peer hung up: the call ends on the main thread
                mgr.endCallOnMainThread();
            } else if (channelId == mgr.getChannelId() && peerOpt == 1) {
                // the peer answered: join the room (its reply starts the engine) and start the call
                RealTimeVoiceProtocol.sendJoin(m_service, channelId);
                mgr.startRtvCall();
            }
        } else {
            int result = reader.readByte();
            TaltevanLog.debug("0x847 sub " + sub + " result " + result);
            if (sub == 1 && result == 0 && reader.readByte() == 1) {
                // the answer is taken: the engine logs in and joins the room (its reply starts the call)
                m_service.getVoiceRecorder().startEngine(mgr.getCallType());
                RealTimeVoiceProtocol.sendJoin(m_service, mgr.getChannelId());
            }
        }
        return true;
    }
}
