/*
 * Asks the server for a start-hardware check under command 0x884 with an empty body, and applies
 * each byte of the reply to the app preferences. onRespond reads a short count and then that many
 * result bytes, logging all of them and passing each one to applyResult.
 */
package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.prefs.AppInfoPrefs;

public class StartHardwareCheckProtocol extends BaseProtocol {

	public StartHardwareCheckProtocol(CoService service) {
		super(0x884, service);
	}
	
	public static void sendCheck() {
		CoService.getInstance().getProtocolHandler().getCCProtocol(0x884).send();
	}

	@Override
	public boolean onSend(PacketWriter writer) {
		return true;
	}

	@Override
	public boolean onRespond(int subId, PacketReader reader) {
		int len = reader.readShort();
		StringBuilder sb = new StringBuilder("[ " + len);
		byte result;
		for (int i = 0; i < len; i++) {
			result = reader.readByte();
			sb.append(" , ").append(result);
			applyResult(result);
		}
		TaltevanLog.info("debugTest", "NsCheckStartHardware(onRespond) : " + sb.append(" ]"));
		return true;
	}
	
	/**
	 * Only result 1 changes anything, and it switches the web-hardware start flag off; for example
	 * a reply [2, 1, 0] clears the flag once and ignores the other two bytes.
	 */
	private void applyResult(int result) {
		switch (result) {
		case 0x01:
			AppInfoPrefs.getInstance(m_service).setStartWebHardware(false);
			break;
		default:
			break;
		}
	}

}
