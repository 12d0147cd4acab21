/*
 * Changes the account password under protocol 2072 as a blocking call. sendPassword stores the old
 * and new passwords on the shared instance, sends sub-command 0, and returns whatever WaitForReply
 * returns for the 40000 limit. onRespond handles sub-command 0 by posting LoginMessage 25 with the
 * result code and a text.
 */
package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.CCProtocolHandler;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.objmgr.CipherConfig;
import com.taltevan.processPM.LoginMessage;

import im.taltevan.R;

public class SetPasswordProtocol extends BaseProtocol2 {
	public SetPasswordProtocol(CoService _service) {
		super(2072, _service);
	}

	private String oldPassword = null;
	private String newPassword = null;

	public static boolean sendPassword(CCProtocolHandler _cchandler,
			String _oldPassword, String _newPassword) {
		SetPasswordProtocol prot = (SetPasswordProtocol) _cchandler
				.getCCProtocol(2072);
		prot.oldPassword = _oldPassword;
		prot.newPassword = _newPassword;
		prot.send(0);

		// The caller is held until WaitForReply returns.
		return prot.WaitForReply(40000);
	}

	@Override
	public boolean onSend(int cmd, PacketWriter _writer) {
		switch (cmd) {
		case 0:
			_writer.writeString(oldPassword);
			_writer.writeString(newPassword);
			break;

		default:
			break;
		}

		return true;
	}

	@Override
	public void onRespond(PacketReader _reader) {
		int subCMDType = _reader.readByte();

		switch (subCMDType) {
		case 0: {
			byte result = _reader.readByte();

			LoginMessage _loginMsg = LoginMessage
					.create(25);

			_loginMsg.setPasswordResult(result);

			// A non-zero result carries a reason string. The session's alarm code is set to -18
			// and its stored password is emptied.
			if (result != 0) {
				String failureStr = _reader.readString();

				_loginMsg.setPasswordSetResult(failureStr);

				// 使原密码失效
				CipherConfig accObj = m_service.getUserSession();
				accObj.alarmCode = -18;
				accObj.password = "";

			} else {
				// Success text comes from resources rather than from the packet.
				_loginMsg.setPasswordSetResult(m_service
						.getString(R.string.setting_success));
			}

			TaltevanLog.verbose("NsSetPassword, sendNsSetPassword, result: "
					+ result);

			m_service.sendPM(_loginMsg);
		}
			break;

		// Other sub-commands read nothing more and post nothing.
		default:
			break;
		}

	}

}
