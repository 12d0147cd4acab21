/*
 * Sends the session user's id and device id under command 624 and only logs the one-byte result
 * that comes back; nothing is stored.
 */
package com.taltevan.protocol.safechat;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.protocol.BaseProtocol;

public class SafeChatCheckKeyProtocol extends BaseProtocol {

	public SafeChatCheckKeyProtocol(CoService coService) {
		super(624, coService);
	}

	@Override
	protected boolean onSend(PacketWriter writer) {
		// Payload order is the user id as an int, then the device id as a short string.
		writer.writeInt(m_service.getUserSession().userId);
		writer.writeShortString(m_service.getUserSession().getDeviceId());
		TaltevanLog.debug("NsSafeChatCheckKey onSend");
		return true;
	}

	@Override
	protected boolean onRespond(int cmd, PacketReader reader) {
		TaltevanLog.debug("NsSafeChatCheckKey onResponse result = " + reader.readByte());
		return true;
	}

	@Override
	public void onRespond(PacketReader reader) {
		super.onRespond(reader);
		// Reads one result byte after the base class has handled the reader; the value is only
		// logged.
		TaltevanLog.debug("NsSafeChatCheckKey onResponse result = " + reader.readByte());
	}
}
