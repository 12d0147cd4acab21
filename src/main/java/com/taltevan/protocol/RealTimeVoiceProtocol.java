/*
 * Runs real-time voice calls over 2129. Static senders look up the registered instance, set
 * channelId, opt, uids or clientFlag, and send a sub whose body onSend writes from those fields.
 * onRespond reads a leading sub byte and drives RealTimeVoiceMgr: invite result, incoming
 * invitation, close, join with server list, exit, taken elsewhere, member updates, kick or
 * transfer result, full sync and end. A sub-8 reply carries no uids, so onSend queues each
 * request's uids and opt in two FIFO deques and onRespond takes the oldest pair. The fields are
 * shared by every sender, so each send overwrites the values of the one before.
 */
package com.taltevan.protocol;

import android.os.Handler;
import android.os.Looper;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.misc.config.AppConfig;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.objects.HashKeys;
import com.taltevan.objmgr.DataHelper;
import com.taltevan.processPM.RealTimeVoicePM;
import com.taltevan.realTimeVoice.RealTimeVoiceMgr;

import im.taltevan.R;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedDeque;

public class RealTimeVoiceProtocol extends BaseProtocol2 {

	/**
	 * Written by sub 1 and sub 3 but set only by sendInviteUsers, so a close sends the flag of the
	 * last invite, or 0 if none was sent.
	 */
	private int clientFlag = 0;
	private byte opt = (-1);
	private int channelId = 0;
	/**
	 * lastOpt and kickedUids hold the pair for the sub-8 reply being handled; both are reset after
	 * each such reply.
	 */
	private byte lastOpt = (-1);
	private ArrayList<Integer> kickedUids;
	/**
	 * One entry per written sub-8 request, added in onSend; the head is the oldest request still
	 * waiting for its reply.
	 */
	private final ConcurrentLinkedDeque<ArrayList<Integer>> pendingKickedUids = new ConcurrentLinkedDeque<ArrayList<Integer>>();
	private final ConcurrentLinkedDeque<Byte> pendingOpts = new ConcurrentLinkedDeque<Byte>();
	private ArrayList<Integer> uids; // 用户id

	public RealTimeVoiceProtocol(CoService service) {
		super(2129, service);
	}

	// 发起实时语音：推送uid邀请对话
	public static void sendInviteUsers(CoService service,
									   ArrayList<Integer> uids, int clientFlag) {
		// Sub 1 sends the invitee list and client flag; a success reply with flag 3 stores the
		// channel and sends a join at once.
		RealTimeVoiceProtocol p = (RealTimeVoiceProtocol) service
				.getProtocolHandler()
				.getCCProtocol(2129);
        p.setUids(uids);
		p.setClientFlag(clientFlag);
		p.send(1);
	}

	private void setUids(ArrayList<Integer> uids) {
		this.uids = uids;
	}

	private void setClientFlag(int flag) {
		clientFlag = flag;
	}

	/**
	 * Sub 3 writes the channel id and the current clientFlag.
	 */
	public static void sendClose(CoService service, int channelId) {
		RealTimeVoiceProtocol p = (RealTimeVoiceProtocol) service
                .getProtocolHandler()
				.getCCProtocol(2129);
		p.setChannelId(channelId);
		p.send(3);
	}

	private void setChannelId(int id) {
		channelId = id;
	}

	/**
	 * Also sent by onRespond after a successful invite.
	 */
	public static void sendJoin(CoService service, int channelId) {
		RealTimeVoiceProtocol p = (RealTimeVoiceProtocol) service
                .getProtocolHandler()
				.getCCProtocol(2129);
		p.setChannelId(channelId);
		p.send(4);
	}

	/**
	 * Also sent from onRespond to turn down an invitation that arrives during a call.
	 */
	public static void sendExit(CoService service, int channelId) {
		RealTimeVoiceProtocol p = (RealTimeVoiceProtocol) service
                .getProtocolHandler()
				.getCCProtocol(2129);
		p.setChannelId(channelId);
		p.send(5);
	}

    /**
     * 转增或踢出操作
     * @param opt 1为踢出，0为转增
     * @param uids 操作对象uids
     */
	public static void sendOptionUsers(CoService service, int channelId,
			byte opt, ArrayList<Integer> uids) {
		// The channel, opt and uids must be set before sendPacket, since onSend copies them into
		// the queues.
		RealTimeVoiceProtocol p = (RealTimeVoiceProtocol) service.getProtocolHandler()
				.getCCProtocol(2129);
		p.setChannelId(channelId);
		p.setOpt(opt);
		p.setUids(uids);
		// A request that was not written gets no reply, so its queued list is dropped again.
		if (!p.sendPacket(8, false, 0)) {
			p.pendingKickedUids.pollLast();
			p.pendingOpts.pollLast();
		}
	}

	/**
	 * Sub 10 has no case in onSend, so it goes out with no body; it answers a sub-10 reply.
	 */
	private static void sendSync(CoService service) {
		RealTimeVoiceProtocol p = (RealTimeVoiceProtocol) service.getProtocolHandler()
				.getCCProtocol(2129);
		p.send(10);
	}

	/**
	 * Sub 12 writes the channel id and opt byte, with no uid list.
	 */
	public static void sendOption(CoService service, int channelId, byte opt) {
		RealTimeVoiceProtocol p = (RealTimeVoiceProtocol) service.getProtocolHandler()
				.getCCProtocol(2129);
		p.setChannelId(channelId);
		p.setOpt(opt);
		p.send(12);
	}

	private void setOpt(byte opt) {
		this.opt = opt;
	}

	@Override
	public boolean onSend(int subCMD, PacketWriter output) {
		// The log line grows while the body is written and is logged once at the end.
		String s = "realTimeVoice 0x851 onSend _subCMD=" + subCMD;
		switch (subCMD) {
		// Layout is short count, each uid as int, then int clientFlag: uids [5, 9] with flag 3
		// give short 2, int 5, int 9, int 3.
		case 1:
			s += ",size =" + this.uids.size() + ",uid = ";
			output.writeShort(this.uids.size());
            for (int uid : this.uids) {
				output.writeInt(uid);
				s += uid + ",";
			}
			output.writeInt(this.clientFlag);
			break;

		case 4:
			s += ",channelID=" + this.channelId;
			output.writeInt(this.channelId);
			break;

		// Unlike subs 4 and 5, close also carries the client flag.
		case 3:
			s += ",channelID=" + this.channelId;
			output.writeInt(this.channelId);
			output.writeInt(this.clientFlag);
			break;

		case 5:
			s += ",channelID=" + this.channelId;
			output.writeInt(this.channelId);
			break;

		case 8:
			s += ",channelID=" + this.channelId + ",opt=" + this.opt + ",size="
					+ this.uids.size() + ",uid = ";
            // The reply to 8 carries only a result byte, so the uids and opt are kept for
            // onRespond. kickedUids is a copy of the list the caller passed, queued in send order
            // and cleared when its reply arrives.
            this.kickedUids = new ArrayList<Integer>(this.uids);
            this.lastOpt = this.opt;
            pendingKickedUids.add(this.kickedUids);
            pendingOpts.add(this.opt);
            output.writeInt(this.channelId);
            output.writeByte(this.opt);
            // Here the uid count is an int, while sub 1 writes it as a short.
            output.writeInt(this.uids.size());
            for (int uid : this.uids) {
                output.writeInt(uid);
				s += uid + ",";
			}
			break;

		case 12:
			s += ",channelID=" + this.channelId + ",opt=" + this.opt;
			output.writeInt(this.channelId);
			output.writeByte(this.opt);
			break;
        // Subs with no case, such as 10, send no body but still report success.
        default:
            break;
		}
		TaltevanLog.info(s);
		return true;
	}

	@Override
	public void onRespond(PacketReader input) {
        // The first byte selects the reply type; every branch reads its own fields, and str
        // gathers a log line for the end.
        byte subcmd = input.readByte();
        RealTimeVoiceMgr voiceMgr = m_service.getRealTimeVoiceManager();
        String str = "realTimeVoice 0x851 onRespond _subid=" + subcmd;
        switch (subcmd) {
            case 1:// 发起实时语音回调
                int flag = input.readInt();
                byte res = input.readByte();
                int channelId = input.readInt();
                int createTime = input.readInt();
                str += ",res = " + res + ",channelID=" + channelId + ",createTime="
                        + createTime + ",client_flag=" + flag;
                // Only client flag 3 is acted on; replies with other flags are only logged.
                if (flag == 3) {
                    if (res == 0) {
                        voiceMgr.setChannelId(channelId);
                        sendJoin(m_service, channelId);
                    } else {
                        String tips = null;
                        // Codes 3 and 4 each have their own tip and every other code gets the
                        // generic one; the call ends before the tip is shown.
                        switch (res) {
                            default:
                                tips = m_service.getString(R.string.rtv_exception_please_recall);
                                break;
                            case 0x03:
                                tips = m_service.getString(R.string.rtv_other_terminal_speaking);
                                break;
                            case 0x04:
                                tips = m_service.getString(R.string.rtv_opp_speaking);
                        }
                        voiceMgr.endCall();
                        voiceMgr.sendCallNotice(1500, tips);
                    }
                }
                break;
            case 2:// 收到邀请通知
                // Fields are channel id, create time, inviter uid, an int logged as invite, then
                // the member count; the uid and opt pairs follow.
                channelId = input.readInt();
                createTime = input.readInt();
                int myUid = input.readInt();
                int isBusy = input.readInt();
                int destCnt = input.readInt();
                int currentUid = m_service.getUserSession().userId;
                str += ",isBusy=" + voiceMgr.isInCall()
                        + ",channelID=" + channelId
                        + ",createTime=" + createTime + ",createID=" + myUid
                        + ",invite=" + isBusy + ",myUid=" + currentUid
                        + ",num=" + destCnt + ",[";
                // When already in a call the invite is declined with an exit, and the member pairs
                // are left unread.
                if (voiceMgr.isInCall()) {
                    sendExit(m_service, channelId);
                } else {
                    // The call state is set first, then two forced messages go out: sub 1 with the
                    // call type and inviter's name, sub 11 with each member's name and opt.
                    voiceMgr.changeTypeAndState(1, 1);

                    RealTimeVoicePM realTimeVoicePM = RealTimeVoicePM.createWithSubCmd(1);
                    realTimeVoicePM.setSlot(voiceMgr.getCallType());
                    realTimeVoicePM.setPairFromString(voiceMgr
                            .getDisplayName(myUid));
                    m_service.sendPMForce(realTimeVoicePM);

                    RealTimeVoicePM rtvpm = RealTimeVoicePM.createWithSubCmd(11);
                    rtvpm.setCount(destCnt);
                    for (int i = 0; i < destCnt; i++) {
                        int destUid = input.readInt();
                        byte opt = input.readByte();
                        str += destUid + "/" + opt + ",";
                        rtvpm.setNameAt(i, voiceMgr.getDisplayName(destUid));
                        rtvpm.setByteAt(i, opt);
                    }
                    m_service.sendPMForce(rtvpm);
                    // The channel is stored, playback stopped and voice paused, and the chat with
                    // the inviter, key makeKey(0, inviter), is told of the call state.
                    voiceMgr.startGsmListener();
                    voiceMgr.setChannelId(channelId);
                    CoService.getInstance().getVoiceRecorder().stopPlay(1);

                    // 如果此时在语音播放，那么停止播放
                    DataHelper.notifyVoiceCall(m_service,
                            HashKeys.makeKey(0, myUid),
                            voiceMgr.getCallState());
                    m_service.pauseVoice();
                }
                str += "]";
                break;
            case 3:// 关闭连接回调
                channelId = input.readInt();
                str += ",channelID=" + channelId;
                // Builds with appType 3 send an extra byte after the channel id; it is read and
                // dropped.
                if (AppConfig.appType == 3) {
                    input.readByte();
                }
                // A close for any other channel leaves the current call running.
                if (channelId == voiceMgr.getChannelId()) {
                    voiceMgr.endCall();
                    voiceMgr.sendCallNotice(0, null);
                }
                break;
            case 4: {// 加入通道回调
                channelId = input.readInt();
                res = input.readByte();
                str += ",channelID=" + channelId + ",res=" + res;
                // 如果加入通道失败，直接低结束会话
                if (res != 0 || voiceMgr.getCallType() > 1) {
                    voiceMgr.endCall();
                    voiceMgr.sendCallNotice(0,
                            m_service.getString(R.string.rtv_con_join_fail));
                    break;
                }
                // Java evaluates arguments left to right, so the three reads take the short string
                // and two ints in packet order.
                voiceMgr.saveRoomParams(input.readShortString(), input.readInt(), input.readInt());
                voiceMgr.setChannelId(channelId);
                // Each server entry is a short string address, a skipped short and a short port.
                int rtvListSize = input.readShort();
                String[] rtvIps = new String[rtvListSize];
                int[] rtvPorts = new int[rtvListSize];
                for (int z = 0; z < rtvListSize; z++) {
                    rtvIps[z] = input.readShortString();
                    input.readShort();
                    rtvPorts[z] = input.readShort();
                }
                voiceMgr.setRtvLists(rtvIps, rtvPorts);
                // State 1 starts the call and state 0 reports the call parameters; other states
                // only keep the lists.
                if (voiceMgr.getCallState() == 1) {
                    voiceMgr.startRtvCall();
                } else if (voiceMgr.getCallState() == 0) {
                    voiceMgr.reportCallParams();
                }
            }
                break;
            case 5:
                channelId = input.readInt();
                res = input.readByte();
                str += ",channelID=" + channelId + ",res=" + res;
                // Only a successful exit from the current channel ends the call.
                if (res == 0 && channelId == voiceMgr.getChannelId()) {
                    voiceMgr.endCall();
                }
                break;
            case 6:
                channelId = input.readInt();
                str += ",channelID =" + channelId;
                if (channelId == voiceMgr.getChannelId()) {
                    // the call ends on the main thread, where its timer's tick could otherwise show its
                    // notification again after the end took it away
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            voiceMgr.endCall();
                            voiceMgr.sendCallNotice(0,
                                    m_service.getString(R.string.rtv_do_at_other_place));
                        }
                    });
                }
                break;
            case 7: {
                channelId = input.readInt();
                int listSize = input.readInt();

                // A list for another channel returns early, which also skips the verbose log at
                // the end.
                if (channelId != voiceMgr.getChannelId()) {
                    return;
                }
                RealTimeVoicePM rtvpm = RealTimeVoicePM.createWithSubCmd(12);
                rtvpm.setMode((byte) 2);
                rtvpm.setCount(listSize);
                int uid;
                byte opt;
                str += ",channelID=" + channelId + ",curChannelID="
                        + voiceMgr.getChannelId() + ",length=" + listSize + ",[";
                boolean changeGetParams = false;
                for (int i = 0; i < listSize; i++) {
                    uid = input.readInt();
                    opt = input.readByte();
                    String name = voiceMgr.getDisplayName(uid);
                    rtvpm.setNameAt(i, name);
                    str += name + "/" + opt + ",";
                    rtvpm.setByteAt(i, opt);
                    // Only the last opt-1 entry counts: with own uid 1, entries (1,1),(7,1) give
                    // true and (7,1),(1,1) give false.
                    if (opt == 1) {
                        changeGetParams = uid != m_service.getUserSession().userId;
                    }
                }
                str += "]";
                // 最后一个在线成员不是自己时，重新上传参数
                if (changeGetParams
                        && voiceMgr.getCallType() == 1
                        && voiceMgr.getCallState() == 0) {
                    voiceMgr.prepareVoiceCall();
                }
                m_service.sendPM(rtvpm);
            }
                break;
            case 8:
                res = input.readByte();
                // The head of both queues pairs this reply with the oldest sub-8 request: after
                // kicks for [3] and then [4], the first reply checks [3].
                ArrayList<Integer> pending = pendingKickedUids.poll();
                if (pending != null) {
                    kickedUids = pending;
                    lastOpt = pendingOpts.poll();
                }
                str += ",res=" + res + ",opt=" + lastOpt;
                // A failure shows a string; a successful kick (opt 1) whose list holds the own uid
                // ends the call.
                if (res != 0) {
                    m_service.sendStringPM(m_service.getString(R.string.fail_to_opt));
                } else if (this.lastOpt == 1
                        && kickedUids.contains(m_service.getUserSession().userId)) {
                    str += ", self quit!";
                    voiceMgr.endCall();
                    voiceMgr.sendCallNotice(0, null);
                }
                // Resetting here leaves no opt or uid list behind for the next reply.
                this.lastOpt = -1;
                kickedUids.clear();
                break;
            case 9: {
                channelId = input.readInt();
                destCnt = input.readInt();
                // Fields are channel id, an operator id kept in destCnt, opt byte, uid count and
                // the uids; appType 3 adds a trailing byte.
                byte opt = input.readByte();
                int listSize = input.readInt();
                str += ",channelID=" + channelId + ",optID=" + destCnt
                        + ",opt=" + opt + ",length=" + listSize + ",[";
                if (channelId != voiceMgr.getChannelId()) {
                    return;
                }
                boolean isOutCurrent = false;
                RealTimeVoicePM rtvpm = RealTimeVoicePM
                        .createWithSubCmd(12);
                rtvpm.setCount(listSize);
                rtvpm.setMode(opt);
                for (int k = 0; k < listSize; k++) {
                    int uid = input.readInt();
                    String display = voiceMgr.getDisplayName(uid);
                    str += ",tmpHashKey=" + display;
                    rtvpm.setNameAt(k, display);
                    // When the own uid is in a kick list the call ends and the member list is not
                    // forwarded.
                    if (opt == 1
                            && uid == m_service.getUserSession().userId) {
                        isOutCurrent = true;
                    }
                }

                if (AppConfig.appType == 3) {
                    input.readByte();
                }
                if (isOutCurrent) {
                    voiceMgr.endCall();
                    voiceMgr.sendCallNotice(0, null);
                } else {
                    m_service.sendPM(rtvpm);
                }
                str += "]";
            }
                break;
            case 10: {
                // Room data is stored before the server list, so startRtvCall runs with both in
                // place.
                channelId = input.readInt();
                String tmpHashKey = input.readShortString();
                destCnt = input.readInt();
                int capacity = input.readInt();
                voiceMgr.setChannelId(channelId);
                voiceMgr.saveRoomParams(tmpHashKey, destCnt, capacity);

                int m = input.readShort();
                String[] ips = new String[m];
                int[] ports = new int[m];
                for (int i = 0; i < m; i++) {
                    // This list reads addresses with readString, where sub 4 uses readShortString.
                    ips[i] = input.readString();
                    input.readShort();
                    ports[i] = input.readShort();
                }
                voiceMgr.setRtvLists(ips, ports);
                voiceMgr.startRtvCall();

                // destCnt is reused for the member count that follows the server list.
                destCnt = input.readInt();
                RealTimeVoicePM rtvpm = RealTimeVoicePM.createWithSubCmd(11);
                rtvpm.setCount(destCnt);
                for (int i = 0; i < destCnt; i++) {
                    int destUid = input.readInt();
                    byte opt = input.readByte();
                    rtvpm.setNameAt(i, voiceMgr.getDisplayName(destUid));
                    rtvpm.setByteAt(i, opt);
                }
                m_service.sendPM(rtvpm);
                // 接受到sub_cmd=10后，主动向服务器发送sub_cmd=10，告知已收到该消息
                sendSync(m_service);
                break;
            }
            case 11:
                // Only call type 1 is ended by this reply; it reads no fields.
                if (m_service.getRealTimeVoiceManager().getCallType() == 1) {
                    voiceMgr.endCall();
                    voiceMgr.sendCallNotice(0, null);
                }
                break;

        }
        // Subs 7 and 9 can return before this line, and then nothing is logged.
        TaltevanLog.verbose(str);
    }
}
