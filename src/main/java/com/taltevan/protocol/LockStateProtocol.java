/*
 * Receives lock-state notices on command 0x796 and passes them to the object manager; nothing is
 * sent, because onSend returns false. Only sub-command 1 is handled: a state byte of 0 means
 * locked and any other value means unlocked.
 */
package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;

public class LockStateProtocol extends BaseProtocol {
	public LockStateProtocol(CoService config) {
		super(0x796, config);
	}

	@Override
	public boolean onSend(PacketWriter writer) {
		return false;
	}

	@Override
	public void onRespond(PacketReader reader) {
		int subCmd = reader.readByte();

		switch (subCmd) {
		case 1: {
			boolean isLock = true;
			byte state = reader.readByte();
			// For example, state 0 gives setLocked(true), while 1 or 5 give setLocked(false).
			if (state == 0) {
				isLock = true;
			} else if(state == 1){
				isLock = false;
			}else {
				isLock = false;
			}
			TaltevanLog.info("protocol_info","0x796, respond, state="+state+", isLock="+isLock);
			m_service.getBackgroundManager().getObjMgr()
					.setLocked(isLock);
			break;
		}
		default:
			// Other sub-commands are ignored, and their remaining bytes are not read.
			break;
		}
	}
}
