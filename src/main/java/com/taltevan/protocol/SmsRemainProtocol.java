/*
 * Reads one int from the server reply and stores it on the signed-in user's UserCategory through
 * setCategoryId, then refreshes that object; the request body is empty.
 */
package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.objmgr.CipherConfig;
import com.taltevan.objects.UserCategory;

public class SmsRemainProtocol extends BaseProtocol {

	public SmsRemainProtocol(CoService service) {
		super(1873, service);
	}

	@Override
	public boolean onSend(PacketWriter pw) {
		return true;
	}

	@Override
	public void onRespond(PacketReader pr) {
		int remain = pr.readInt();
		CipherConfig user = m_service.getUserSession();
		// The value always goes to the current session user, never to an id taken from the packet.
		UserCategory category = m_service.getObjectManager().getUser(user.userId);
		category.setCategoryId(remain);
		m_service.refreshObject(category);
		TaltevanLog.wtf("debugTest", "NsGetSmsRemain,onRespond:" + remain);
	}
}
