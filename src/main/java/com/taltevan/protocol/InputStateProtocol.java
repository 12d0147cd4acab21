/*
 * Sends a typing notice for a target user on command 0x423 and turns incoming notices into
 * input-state process messages. The outgoing target id is taken from a hash key. An incoming uid
 * is rebuilt into a key of type 0 before it is posted.
 */
package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.objects.HashKeys;
import com.taltevan.processPM.ProcessMessage;

public class InputStateProtocol extends BaseProtocol{
	
	public static void sendInputState(CoService service,String key){
		InputStateProtocol sender = (InputStateProtocol) service
				.getProtocolHandler().getCCProtocol(
						0x423);
		// The id is stored on the registered instance, and onSend writes it as a single int.
		sender.userId = HashKeys.getId(key);
		sender.send();
	}
	private int userId;
	public InputStateProtocol(CoService service) {
		super(0x423, service);
	}
	@Override
	protected boolean onSend(PacketWriter writer) {
		writer.writeInt(this.userId);
		TaltevanLog.verbose("NsInputState 0x423 onSend uid="+this.userId);
		return true;
	}
	@Override
	protected boolean onRespond(int cmd, PacketReader reader) {
		int uid = reader.readInt();
		// The posted key is always of type 0, whatever kind of key the sender used.
		String userHash = HashKeys.makeKey(0, uid);
		ProcessMessage pm = ProcessMessage
				.inputState(userHash);
		m_service.sendPM(pm);
		TaltevanLog.verbose("NsInputState 0x423 onRespond uid="+uid);
		return false;
	}

}
