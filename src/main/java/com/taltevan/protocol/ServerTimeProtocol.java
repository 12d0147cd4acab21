/*
 * Requests the server clock with an empty body. On reply it stores the received value in TimeUtil,
 * asks ActivityMessage for a sync and logs the time formatted.
 */
package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.misc.TimeUtil;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.processPM.ActivityMessage;

public class ServerTimeProtocol extends BaseProtocol {

	public ServerTimeProtocol(CoService service) {
		super(1029, service);
	}

	@Override
	public boolean onSend(PacketWriter pw) {
		return true;
	}

	@Override
	public void onRespond(PacketReader pr) {
		// The reply is one int, passed unchanged to TimeUtil.setServerTime.
		int serverTime = pr.readInt();
		applyServerTime(m_service, serverTime);
	}

	private static void applyServerTime(CoService service, int ts) {
		TimeUtil.setServerTime(ts);
		ActivityMessage.requestSync(service);

		TaltevanLog.debug("NsGetServerTime, update server time:" + TimeUtil.formatTime(ts, "yyyy-MM-dd HH:mm:ss"));
	}
}
