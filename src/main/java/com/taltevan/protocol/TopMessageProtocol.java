/*
 * Manages a group's pinned message on command 0xaa2. Sub-command 0 clears it, 1 sets the switch,
 * and 2 pins a message by its sequence number. The static helpers fill groupId, plus switchState
 * or msgSeq, on the registered instance before sending. onSend writes only the fields its
 * sub-command needs. Each reply carries its own sub-command byte, updates the Group through
 * setWebsite or setMaxMembers, and refreshes it. Replies 0 and 1 also push text to the group info
 * background object. Sub-command 3 has no sending helper and is handled only as a reply.
 */
package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.objects.Group;

public class TopMessageProtocol extends BaseProtocol2 {
	
	public static void clearTopMessages(CoService service,int groupId){
		TopMessageProtocol sender = (TopMessageProtocol) service
				.getProtocolHandler().getCCProtocol(
						0xaa2);
		sender.groupId = groupId;
		sender.send(0);
	}
	public static void setTopSwitch(CoService service,int groupId,byte switchState){
		TopMessageProtocol sender = (TopMessageProtocol) service
				.getProtocolHandler().getCCProtocol(
						0xaa2);
		sender.groupId = groupId;
		sender.switchState = switchState;
		sender.send(1);
	}
	public static void setTopMessage(CoService service,int groupId,int topSeq){
		TopMessageProtocol sender = (TopMessageProtocol) service
				.getProtocolHandler().getCCProtocol(
						0xaa2);
		sender.groupId = groupId;
		sender.msgSeq = topSeq;
		sender.send(2);
	}
	private int groupId;
	/**
	 * switchState and msgSeq keep their last values between calls, because each helper sets only
	 * the fields it uses.
	 */
	private byte switchState;
	private int msgSeq;
	
	public TopMessageProtocol(CoService service) {
		super(0xaa2, service);
	}

	@Override
	protected boolean onSend(int cmd, PacketWriter writer) {
		StringBuilder logbuilder = new StringBuilder();
		logbuilder.append("NsGroupTopMsg 0xaa2 onSend cmd=0x").append(cmd)
		.append(",gid=").append(groupId);
		switch (cmd) {
		// Every sub-command begins with the group id as an int.
		case 0x00:
			writer.writeInt(groupId);
			break;
		case 0x01:
			writer.writeInt(groupId);
			writer.writeByte(switchState);
			break;
		case 0x02:
			writer.writeInt(groupId);
			writer.writeInt(msgSeq);
			break;
		default:
			break;
		}
		TaltevanLog.debug(logbuilder.toString());
		return true;
	}

	@Override
	protected boolean onRespond(int cmd, PacketReader reader) {
		// The cmd argument is overwritten with the sub-command byte read from the reply.
		cmd = reader.readByte();
		StringBuilder logbuilder  = new StringBuilder();
		logbuilder.append("NsGroupTopMsg 0xaa2 onRespond cmd=0x").append(cmd)
		.append(",");
		switch(cmd){
		case 0x00:
			int gid = reader.readInt();
			String msg = reader.readString();
			// The reply's text is stored on the group through setWebsite, and the same text is
			// passed to the group info background object.
			Group group = m_service.getObjectManager().getGroup(gid);
			group.setWebsite(msg);
			m_service.refreshObject(group);
			m_service.getObjectManager().getGroupInfoBackground()
					.updateTopMsg(gid, msg);
			// The msgSeq logged here is the last value sent, not a value from this reply.
			logbuilder.append("gid=").append(gid).append(",msg=").append(msg)
			.append(",msgSeq=").append(msgSeq);
			break;
		case 0x01:
			int reult = reader.readByte();
			gid = reader.readInt();
			int topSwitch = reader.readByte();
			// Only result 0 changes the group. Switch 1 sets the text to "{}", and any other value
			// calls setMaxMembers(1). Either way, the group's current text is then pushed with
			// updateTopMsg.
			if(reult == 0){
				group = m_service.getObjectManager().getGroup(gid);
				if (topSwitch == 1) {
					group.setWebsite("{}");
				}else{
					group.setMaxMembers(1);
				}
				m_service.refreshObject(group);
				m_service.getObjectManager().getGroupInfoBackground().updateTopMsg(gid, group.getWebsite());	
			}
			logbuilder.append("result=").append(reult).append(",switch=").append(topSwitch)
			.append(",gid=").append(gid);
			break;
		case 0x02:
			reult = reader.readByte();
			gid = reader.readInt();
			// The returned sequence is only logged; on success the group gets setMaxMembers(0).
			int groupTopMsgSeq = reader.readInt();
			if (reult == 0) {
				group = m_service.getObjectManager().getGroup(gid);
				group.setMaxMembers(0);
				m_service.refreshObject(group);
			}
			logbuilder.append("result=").append(reult).append(",topSeq=")
			.append(groupTopMsgSeq).append(",gid=").append(gid);
			break;
		case 0x03:
			gid = reader.readInt();
			// The unread value is a single byte stored through setMaxMembers; for example, byte 2
			// stores 2.
			int unreadTopMsg = reader.readByte();
			group = m_service.getObjectManager().getGroup(gid);
			group.setMaxMembers(unreadTopMsg);
			m_service.refreshObject(group);
			logbuilder.append("unreadTopMsg=").append(unreadTopMsg).append(",gid=").append(gid);
			break;
		default:break;
		}
		TaltevanLog.debug(logbuilder.toString());
		return true;
	}

}
