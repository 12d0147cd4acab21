/*
 * Handles server replies under command 0x750; onSend returns false, so nothing is sent from here.
 * Every reply starts with a result byte, a group id and a skipped byte. Result 0 carries an invite
 * mode and a level, which are forwarded as GroupInfoPM 18 only when the mode is non-zero. Result 2
 * carries a member list.
 */
package com.taltevan.protocol.group;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.processPM.GroupInfoPM;
import com.taltevan.processPM.NorGroupPacket;
import com.taltevan.protocol.BaseProtocol;

public class GroupRequestProtocol extends BaseProtocol {
	
	public GroupRequestProtocol(CoService service) {
		super(0x750, service);
	}

	@Override
	public boolean onSend(PacketWriter packetWriter) {
		return false;
	}

	@Override
	public void onRespond(PacketReader packetReader) {
		byte result = packetReader.readByte();
		int groupId = packetReader.readInt();
		packetReader.readByte();

		switch (result) {
		case 0x00:
			// set invite mode in group
			byte inviteMode = packetReader.readByte();
			byte groupLevel = packetReader.readByte();
			if (inviteMode != 0) {
				GroupInfoPM pm = GroupInfoPM.forSubCmdType1(18);
				pm.setGroupId(groupId);
				pm.setRole(inviteMode);
				pm.setLevel(groupLevel);
				m_service.sendPM(pm);	
			}
			break;
		case 0x02:
			// group member list
			byte res = packetReader.readByte();
			int len = packetReader.readShort();
			TaltevanLog.debug("bgq 0x750 res:" + res + ",len:" + len);
			// Member entries are only read and logged, which consumes them from the packet. The
			// cached group is rebuilt and pushed only when res is 0, while the type 1
			// NorGroupPacket carries res in every case.
			for (int i = 0; i < len; i++) {
				int uid = packetReader.readInt();
				byte role = packetReader.readByte();
				TaltevanLog.debug("bgq 0x750 uid:" + uid + ",type:" + role);
			}
			if (res == 0) {
				m_service.getObjectManager().getGroup(groupId).buildPacket();
				m_service.getObjectManager().getGroupInfoBackground().pushGroupInfo(groupId);
			}
			NorGroupPacket p = NorGroupPacket.create(1);
			p.setGroupId(groupId);
			p.setResult(res);
			if (res == 0) {
				m_service.getObjectManager().getGroup(groupId).buildPacket();
				m_service.getObjectManager().getGroupInfoBackground().pushGroupInfo(groupId);
			}
			p.setType(1);
			m_service.sendPM(p);
			break;
		default:
			break;
		}
	}

}
