/*
 * Handles the server's first-login notice for command 1875. The response marks the login history
 * as a first login, force-sends login message 19 and then passes a login packet to the service.
 * onSend writes nothing and returns false.
 */
package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.processPM.LoginMessage;
import com.taltevan.processPM.PmLoginPacket;

public class FirstLoginNotifyProtocol extends BaseProtocol {
	public FirstLoginNotifyProtocol(CoService coService) {
		super(1875, coService);
	}

	@Override
	public boolean onSend(PacketWriter packetWriter) {
		return false;
	}

	@Override
	public void onRespond(PacketReader packetReader) {
		TaltevanLog.info("protocol_info", "0x753, onRespond. first-login notify.");
		m_service.getObjectManager().getLoginHistory().setFirstLogin(true);
		m_service.sendPMForce(LoginMessage.create(19));
		PmLoginPacket.sendToService(m_service);
	}
}
