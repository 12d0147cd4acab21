/*
 * Handles the server's reply to joining a group under command 0x476; onSend returns false, so this
 * class sends nothing itself. On result 0 it reads a fixed-order record of group attributes and
 * copies them into the cached Group. It then registers the group with the group background keyed
 * by its send limit, drops the group's cache, and notifies listeners with a NorGroupPacket of type
 * 2. Any other result code is ignored.
 */
package com.taltevan.protocol.group;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.objects.Group;
import com.taltevan.objects.HashKeys;
import com.taltevan.processPM.NorGroupPacket;
import com.taltevan.protocol.BaseProtocol2;

public class GroupJoinProtocol extends BaseProtocol2 {
	
	public GroupJoinProtocol(CoService service) {
		super(0x476, service);
	}

	@Override
	public boolean onSend(int subCMD, PacketWriter packetWriter) {
		return false;
	}

	@Override
	public void onRespond(PacketReader packetReader) {
		byte result = packetReader.readByte();
		TaltevanLog.debug("NsSafeGroupJoin sub0x" + result);
		switch (result) {
		case 0x00:
			int groupId = packetReader.readInt();
			TaltevanLog.debug("NsSafeGroupJoin gid = " + groupId);
			// Fields must be read strictly in wire order; the discarded reads skip values this
			// handler does not use, and removing one would shift every later field.
			packetReader.readInt();
			String groupName = packetReader.readString();
			byte level = packetReader.readByte();
			byte order = packetReader.readByte();
			String displayName = packetReader.readString();
			packetReader.readInt();
			boolean blockMsg = packetReader.readByte() == 1;
			int sendLimit = packetReader.readInt();
			packetReader.readString();
			packetReader.readByte();
			// showGroup, disableChatEdit, isVip, isHide and inviteLimit are true when their byte
			// is 0, whereas blockMsg and adminBlock are true when their byte is 1.
			boolean showGroup = packetReader.readByte() == 0;
			boolean disableChatEdit = packetReader.readByte() == 0;
			boolean isVip = packetReader.readByte() == 0;
			int vipLevel = packetReader.readShort();
			vipLevel = isVip ? vipLevel : -1;			// if not group vip, set level = -1
			boolean adminBlock = packetReader.readByte() == 1;
			String groupNotice = packetReader.readText();
			String groupIntro = packetReader.readText();
			boolean isHide = packetReader.readByte() == 0;
			boolean inviteLimit = packetReader.readByte() == 0;
			byte joinGroupType = packetReader.readByte();
			TaltevanLog.trace("mirror_zh", "NsSafeGroupJoin:onRespond:60:waterMarkFlag=" + vipLevel);
			// Setter names differ from the parsed names: groupName goes to setSignature,
			// groupNotice to setNicknameText, inviteLimit to setAllowJoin and vipLevel to
			// setRankId.
			Group group = m_service.getObjectManager().getGroup(groupId);

			group.setSignature(groupName);
			group.setLevel(level);
			group.setOrder(order);
			group.setDisplayName(displayName);
			group.setAdmin(adminBlock);
			group.setSendLimit(sendLimit);
			group.setVisible(showGroup);
			group.setLocked(disableChatEdit);
			group.setRankId(vipLevel);
			group.setBlocked(blockMsg);
			group.setHidden(isHide);
			group.setIntro(groupIntro);
			group.setNicknameText(groupNotice);
			group.setAllowJoin(inviteLimit);
			group.setExtra(joinGroupType);
			group.sendRankUpdate();
			m_service.getObjectManager().getGroupBG().addGroup(sendLimit, group);

			HashKeys.makeKey(1, groupId);
			m_service.getObjectManager().removeGroupCache(groupId);
			
			NorGroupPacket packet = NorGroupPacket.create(1);
			packet.setGroupId(groupId);
			packet.setName(groupName);
			packet.setCount(0, sendLimit);
			packet.setDisplayName(displayName);
			packet.setResult((byte) 0);
			packet.setType(2);
			m_service.sendPM(packet);

			break;
		default:
			break;
		}
	}

}
