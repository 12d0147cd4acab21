/*
 * Sends a single security grade byte under protocol 1127 and posts the grade byte from the reply
 * as ResultLevelMessage 1.
 */
package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.processPM.ResultLevelMessage;

public class SetSecurityGradeProtocol extends BaseProtocol {
	/**
	 * Static, so every instance shares it; sendSecurityGrade writes it before send, and onSend
	 * reads it.
	 */
	private static byte securityGrade = 0;
	
	public SetSecurityGradeProtocol(CoService _service) {
		super(1127, _service);
		
	}

	public static void sendSecurityGrade(CoService _service, byte grade){
		SetSecurityGradeProtocol prot = (SetSecurityGradeProtocol) _service
				.getProtocolHandler().getCCProtocol(1127);
		SetSecurityGradeProtocol.securityGrade = grade;
		prot.send();
	}
	
	@Override
	protected boolean onSend(PacketWriter _writer) {
		_writer.write(securityGrade);
		return true;
	}

	@Override
	protected boolean onRespond(int cmd, PacketReader _reader) {
		// The reply holds only this byte, which is forwarded as the result.
		byte grade = _reader.readByte();
		TaltevanLog.debug("NsSetSecurityGradle:= "+grade);
		ResultLevelMessage msg = ResultLevelMessage.create(1);
		msg.setResult(grade);
		m_service.sendPM(msg);
		return true;
	}
}
