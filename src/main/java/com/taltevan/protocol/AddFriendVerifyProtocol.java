/*
 * Drives command 1840, which has three sub-commands sharing the same fields. Sub 1 sends a verify
 * result: the target, a verify type and, for type 2, the group and requester. Sub 2 sends a reply
 * message from requester to target, and sub 3 queries the verify state between them. Each static
 * helper sets the fields it needs on the handler-held instance and calls send with its
 * sub-command, and onSend writes the layout for that sub. onRespond reads the sub byte first, then
 * the matching reply layout, and turns it into PmShieldPacket tips or localized string messages.
 */
package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.processPM.PmShieldPacket;

import im.taltevan.R;

public class AddFriendVerifyProtocol extends BaseProtocol2
{
	/**
	 * These defaults hold until a helper sets them; this class never resets them, so a field a
	 * helper leaves alone keeps its last value.
	 */
	private int targetUid = -1;
	private int groupId = -1;
	private int requesterUid = -1;
	private byte verifyType = -1;
	private String message = "";

	public static void sendVerifyResult(CoService service, int targetUid, int groupID, int requesterUid) {
		AddFriendVerifyProtocol cc = (AddFriendVerifyProtocol) service.getProtocolHandler().getCCProtocol(1840);
		cc.setTargetUid(targetUid);
		// The type is always 2 here, so sub 1 always appends the group and requester ids for this
		// helper.
		cc.setVerifyType((byte)2);
		cc.setGroupId(groupID);
		cc.setRequesterUid(requesterUid);
		cc.send(1);
	}

    public static void sendVerifyReply(CoService service, int from, int to, String msg) {
        AddFriendVerifyProtocol pp = (AddFriendVerifyProtocol) service.getProtocolHandler().getCCProtocol(1840);
        pp.setRequesterUid(from);
        pp.setTargetUid(to);
        pp.setMessage(msg);
        pp.send(2);
    }

    public static void sendVerifyQuery(CoService service, int uid, int id) {
        AddFriendVerifyProtocol p = (AddFriendVerifyProtocol) service.getProtocolHandler().getCCProtocol(1840);
        p.setTargetUid(uid);
        p.setRequesterUid(id);
        p.send(3);
    }

	private void setTargetUid(int targetUid) {
		this.targetUid = targetUid;
	}

	private void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	private void setVerifyType(byte verifyType) {
		this.verifyType = verifyType;
	}

	private void setRequesterUid(int requesterUid) {
		this.requesterUid = requesterUid;
	}

	private void setMessage(String message) {
		this.message = message;
	}


	public AddFriendVerifyProtocol(CoService service)
	{
		super(1840, service);
	}

	@Override
	public boolean onSend(int subCMD, PacketWriter wr)
	{
		TaltevanLog.trace("dev_trace", "NsAddFriendVerify:onSend:83:subCMD=" + subCMD);
		switch (subCMD){
			case 1:
				wr.write(targetUid);
				wr.write(verifyType);
				// Any other verify type writes only the target and the type byte.
				if(verifyType == 2) {
					wr.write(groupId);
					wr.write(requesterUid);
				}
				break;
            case 2:
                // Subs 2 and 3 write the requester before the target, the reverse of sub 1.
                wr.write(requesterUid);
                wr.write(targetUid);
                wr.writeString(message);
                break;
            case 3:
            	wr.write(requesterUid);
            	wr.write(targetUid);
            	break;
            // An unknown sub writes nothing here but still returns true, so the send goes ahead.
            default:
			break;
		}

		return true;
	}

	@Override
	public void onRespond(PacketReader rd)
	{
		byte subCmd = rd.readByte();
		TaltevanLog.trace("dev_trace", "NsAddFriendVerify:onRespond:110:subID=" + subCmd);
		switch (subCmd)
		{
            case 1:
                // Every field is read, including those thrown away, so the reader stays aligned
                // with the reply layout.
                int id = rd.readInt();
                byte res=rd.readByte();
                String nickName=rd.readString();
                String pinyinInitials=rd.readString();
                rd.readInt();
                rd.readByte();
                byte[] byData=rd.readBytes(2);
                String pingyin=rd.readString();
				String sign=rd.readString();
                rd.readString();
                rd.readString();
				// Results 1 and 2 both refresh the contact's profile and are reported as 0; any
				// other result is passed to the tip unchanged.
				if(res==1||res==2){
                    com.taltevan.objects.ContactInfo2 c= m_service.getObjectManager().getContact(id);
                    c.setNickname(nickName);
                    c.setInitials(pinyinInitials);
                    c.setAvatar(byData);
                    c.setPinyin(pingyin);
					c.setSignature(sign);
                    res=0;
                }
                PmShieldPacket p = PmShieldPacket.create(4);
                p.setFriendUid(0, id);
                p.setResult(res);
                m_service.sendPM(p);
                break;
            case 2:
                int toId = rd.readInt();
                int uid = rd.readInt();
                // Type 0 forwards the server's message as a type 16 packet; types 1 to 4 show a
                // fixed string, and 3 and 4 show the same one.
                byte type = rd.readByte();
                String errMsg = rd.readString();
                switch(type) {
                    case 0:
                        PmShieldPacket pm = PmShieldPacket.create(16);
                        pm.setToUid(0, toId);
                        pm.setFriendUid(0, uid);
                        pm.setMessage(0, errMsg);
                        m_service.sendPM(pm);
                        break;
                    case 1:
                        m_service.sendStringPM(m_service.getStringRes(R.string.opp_already_refuse_your_msg));
                        break;
                    case 2:
                        m_service.sendStringPM(m_service.getStringRes(R.string.send_msg_too_busy));
                        break;
                    case 3:
                        m_service.sendStringPM(m_service.getStringRes(R.string.reply_msg_fail));
                        break;
                    case 4:
                        m_service.sendStringPM(m_service.getStringRes(R.string.reply_msg_fail));
                        break;
					default:
						break;
                }
            // Ends the outer switch's case 2; the inner switch has its own breaks.
            break;
            case 3:
                // uid, id and p were declared in earlier cases; the switch body is one scope, so
                // they are assigned here, not redeclared.
                uid = rd.readInt();
                id = rd.readInt();
                byte state = rd.readByte();
                // Only state 0 produces a tip; any other state is dropped silently.
                if(state == 0) {
                	p = PmShieldPacket.create(4);
                	p.setFriendUid(0, id);
                	p.setToUid(0, uid);
                	p.setResult((byte)0);
                	m_service.sendPM(p);
                }
            break;
		}
	}
}
