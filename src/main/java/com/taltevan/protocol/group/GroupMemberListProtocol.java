/*
 * Requests the member list of one group and hands the server's answer to the group handler.
 * sendMemberQuery takes the instance the handler returns for 0x829, stores the group id and uid in
 * its fields, and sends sub-command 0, which onSend writes from those fields. onRespond reads a
 * sub-command byte and parses only sub-command 0, turning the reply into an int array that goes to
 * notifyMemberList.
 */
package com.taltevan.protocol.group;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.CCProtocolHandler;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.objmgr.ObjectManager;
import com.taltevan.protocol.BaseProtocol2;

public class GroupMemberListProtocol extends BaseProtocol2 {

	private int groupId = 0;
	private int targetUid = 0;

	public GroupMemberListProtocol(CoService service) {
		super(0x829, service);
	}

	public static void sendMemberQuery(CCProtocolHandler handler, int gid, int uid) {
		GroupMemberListProtocol protocol = (GroupMemberListProtocol) handler
				.getCCProtocol(0x829);
		protocol.setGroupId(gid);
		protocol.setTargetUid(uid);
		protocol.send(0);
	}

	private void setGroupId(int groupId2) {
		groupId = groupId2;
	}

	private void setTargetUid(int uid) {
		targetUid = uid;
	}

	@Override
	public boolean onSend(int subID, PacketWriter out) {
		switch (subID) {
		case 0: {
			out.writeInt(groupId);
			out.writeShort(targetUid);
			out.writeByte((byte) 3);
		}
		}
		return true;
	}

	@Override
	public void onRespond(PacketReader in) {
		final int subID = in.readByte();
		ObjectManager objectManager = m_service.getObjectManager();
		switch (subID) {
		case 0: {
			final int gid = in.readInt();
			// The count read here sizes the array, so a count of 0 gives an empty member list.
			final int memberCount = in.readShort();
			int[] members = new int[memberCount];
			TaltevanLog.verbose("testCreateNormalGroup, 0x829-0x0, len= "
					+ memberCount);
			for (int i = 0; i < memberCount; i++) {
				members[i] = in.readInt();
			}

			// The trailing byte is read and dropped to consume the rest of the reply.
			in.readByte();
			objectManager.getGroupBG().notifyMemberList(gid, members);
			return;
		}
		}
	}

}
