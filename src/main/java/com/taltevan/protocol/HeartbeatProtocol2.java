/*
 * Sends a body-less request through the instance registered for 2182; onSend writes nothing and
 * always reports success.
 */
package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.net.PacketWriter;

public class HeartbeatProtocol2 extends BaseProtocol {

	public HeartbeatProtocol2(CoService service) {
		super(2182, service);
	}

	public static void sendRequest() {
		HeartbeatProtocol2 protocol = (HeartbeatProtocol2) CoService.getInstance().getProtocolHandler()
				.getCCProtocol(2182);
		protocol.send();
	}


	@Override
	public boolean onSend(PacketWriter output) {
		return true;
	}

}
