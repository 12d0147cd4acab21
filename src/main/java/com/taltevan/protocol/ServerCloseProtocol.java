/*
 * Handles the server-initiated close notice under protocol 1026; onSend returns false, so this
 * protocol never sends. onRespond reads a message, a flag and a type. It may wipe the saved
 * account, then clears the login history flag, posts LoginMessage 7 and stops audio.
 */
package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.objmgr.AccountObject;
import com.taltevan.operation.LoginCallback;
import com.taltevan.processPM.LoginMessage;

public class ServerCloseProtocol extends BaseProtocol {
	
	public ServerCloseProtocol(CoService _service) {
		super(1026, _service);
	}

	@Override
	public boolean onSend(PacketWriter _writer) {
		return false;
	}

	@Override
	public void onRespond(PacketReader _reader) {
		String str = _reader.readString();
		
		final byte isre = _reader.readByte();
		final byte _type = _reader.readByte();
		
		TaltevanLog.verbose("NsServerCloseNotify, isre: " + isre + ", _type: "
				+ _type + ", str: " + str);

		// Flag 4 clears and saves the stored account; if no account was loaded, this step is
		// skipped.
		if (isre == 4) {
			AccountObject acc = AccountObject.load(m_service
					.getStorageManager().getDirectory("MISC"));
			if (acc != null) {
				acc.clear();
				acc.save(m_service.getStorageManager(), true);
			}
		}

		m_service.clearLoginHistoryFlag();

		LoginMessage loginPm = LoginMessage.create(7);

		// Type 2 posts return type 2 and reports the account as invalid; type 1 posts return type
		// 3. Any other type posts the message with neither a return type nor a reason set.
		if (_type == 2) {
			loginPm.setLoginReturnType(2);
			loginPm.setLoginFailReason(str);

			LoginCallback.onAccountInvalid(m_service, m_service
					.getUserSession().account);
		} else if (_type == 1) {
			loginPm.setLoginReturnType(3);
			loginPm.setLoginFailReason(str);
		}

		m_service.sendPM(loginPm);

		m_service.getAudioManager().stop();
	}

}
