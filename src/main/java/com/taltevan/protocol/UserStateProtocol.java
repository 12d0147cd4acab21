/*
 * Reads a uid and a state byte from command 1028 pushes and checks whether that uid is a friend,
 * but only logs the result and changes no state; onSend writes nothing and returns false.
 */
package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;

public class UserStateProtocol extends BaseProtocol {
	public UserStateProtocol(CoService coService) {
		super(1028, coService);
	}

	@Override
	public boolean onSend(PacketWriter packetWriter) {
		return false;
	}

	@Override
	public void onRespond(PacketReader packetReader) {
		int uid = packetReader.readInt();
		// readByte gives a signed byte, so any state value above 127 shows up as negative in the
		// log.
		int state = packetReader.readByte();
		
		boolean isContainFriend = m_service.getObjectManager().containsFriend(uid);
		TaltevanLog.info("protocol_info", "0x404, onRespond, uid= " + uid + ", state= " + state 
				+ ", isContainFriend= " + isContainFriend);
	}
}
