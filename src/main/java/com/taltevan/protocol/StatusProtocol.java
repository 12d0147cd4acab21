/*
 * Sends an empty request and forwards the two bytes of the reply, result then level, as
 * ResultLevelMessage 0.
 */
package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.processPM.ResultLevelMessage;

public class StatusProtocol extends BaseProtocol {

	public StatusProtocol(CoService service) {
		super(1128, service);
	}

	public static void sendEmptyRequest(CoService service) {
		StatusProtocol protocol = (StatusProtocol) service
				.getProtocolHandler().getCCProtocol(1128);
		protocol.send();
	}

	@Override
	protected boolean onSend(PacketWriter pw) {
		return true;
	}

	@Override
	protected boolean onRespond(int type, PacketReader pr) {

		// The subtype argument is ignored; every reply is read as result and level and is reported
		// as handled by returning true.
		byte result = pr.readByte();
		byte level = pr.readByte();
		ResultLevelMessage resultMessage = ResultLevelMessage.create(0);
		resultMessage.setResult(result);
		resultMessage.setLevel(level);
		m_service.sendPM(resultMessage);
		return true;
	}

}
