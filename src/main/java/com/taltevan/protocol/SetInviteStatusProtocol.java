/*
 * Sends an invite status update under protocol 2056 and posts the server's answer as StaffMessage
 * 9. sendInviteStatus writes the target, flag and status onto the shared instance before send, and
 * onSend writes them out in a fixed order.
 */
package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.processPM.StaffMessage;

/**
 * 设置交友邀请状态
 */
public class SetInviteStatusProtocol extends BaseProtocol {
	
	private int targetId = -1;
	private int inviteFlag = 0;
	private int inviteStatus = -1;

	public SetInviteStatusProtocol(CoService _service) {
		super(2056, _service);
	}

	public static void sendInviteStatus(CoService _service, int _targetId,
			int _flag, int _status) {
		SetInviteStatusProtocol prot = (SetInviteStatusProtocol) _service
				.getProtocolHandler().getCCProtocol(2056);
		prot.targetId = _targetId;
		prot.setStatus(_flag, _status);
		prot.send();
	}
	
	private void setStatus(int _flag, int _status){
		this.inviteFlag = _flag;
		this.inviteStatus = _status;
	}

	@Override
	public boolean onSend(PacketWriter _writer) {
		_writer.write(inviteFlag);
		// The status is narrowed to one byte, so 257 goes out as 1; the flag is written
		// unnarrowed.
		_writer.write((byte) inviteStatus);
		_writer.write(targetId);
		return true;
	}

	@Override
	public boolean onRespond(int cmd, PacketReader _reader) {
		// All four fields are read before the error is checked, so a failed reply must carry the
		// same layout.
		int error = _reader.readByte();
		int applyId = _reader.readInt();
		byte applyType = _reader.readByte();
		int comId = _reader.readInt();

		StaffMessage _pm = StaffMessage.create(9);

		_pm.setApplyIdAt(applyId, 0);
		_pm.setCompanyIdAt(comId, 0);
		// Only error 0 counts as success; every value is stored at index 0.
		if (error == 0) {
			_pm.setStatusResult(true);
		} else {
			_pm.setStatusResult(false);
		}

		_pm.setStaffStatusAt(applyType, 0);
		TaltevanLog.error("NsSetInviteStatus(onRespond): result="+applyType);
		m_service.sendPM(_pm);
		return true;
	}

}
