/*
 * Uploads the current user's safe-chat public key under command 625. onSend writes the session
 * user id, the session device id and the key stored in user data prefs for that id. A reply with
 * result 0 carries one more byte, an offline-message count, which is forwarded in a PM request as
 * a boolean offline flag.
 */
package com.taltevan.protocol.safechat;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.processPM.PmRequest;
import com.taltevan.protocol.BaseProtocol;

public class SafeChatUploadKeyProtocol extends BaseProtocol {

	private String pubKey;

	public SafeChatUploadKeyProtocol(CoService coService) {
		super(625, coService);
	}

	@Override
	protected boolean onSend(PacketWriter writer) {
		TaltevanLog.debug("NsSafeChatUploadKey 0x271 onSend");
		int userId = m_service.getUserSession().userId;
		writer.writeInt(userId);
		String deviceId = m_service.getUserSession().getDeviceId();
		writer.writeString(deviceId);
		// pubKey is reloaded from prefs on every send, so no caller needs to set it.
		pubKey = m_service.getUidLookup().getUserDataPrefs().getSafeChatPubKey(userId);
		writer.writeString(pubKey);
		TaltevanLog.verbose("NsSafeChatUploadKey 0x271 onSend userId="+userId+" deviceId = "+deviceId+",pubKey="+pubKey);
		return true;
	}

	@Override
	protected boolean onRespond(int cmd, PacketReader reader) {
		byte ret = reader.readByte();
		TaltevanLog.debug("NsSafeChatUploadKey 0x271 onResponse ret = " + ret);
		if (ret == 0) { // on success, pass on the offline flag
			// Any non-zero count becomes true; for example, 3 gives true and 0 gives false. A
			// non-zero result reads nothing further.
			byte offline_pm_num = reader.readByte();
			TaltevanLog.debug("NsSafeChatUploadKey 0x271 onResponse offline=" + offline_pm_num);
			m_service.sendPM(PmRequest.createWithOfflineFlag(offline_pm_num!=0));
		}
		return true;
	}

}
