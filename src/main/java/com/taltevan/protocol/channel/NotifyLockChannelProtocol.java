/*
 * Handles command 2729, which reports a channel's lock state. Each message gives a channel id and
 * a lock byte; the byte is stored on the ChannelObject, then the manager and the service refresh
 * it.
 */
package com.taltevan.protocol.channel;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.objects.ChannelObject;
import com.taltevan.protocol.BaseProtocol;

public class NotifyLockChannelProtocol extends BaseProtocol {
	
	//CMD 2729
	
	public NotifyLockChannelProtocol(CoService service) {
		super(2729, service);
	}
	
	@Override
	public boolean onSend(PacketWriter writer) {
		return false;
	}
	
	@Override
	public boolean onRespond(int subID, PacketReader reader) {
		TaltevanLog.debug("NsNotifyLockChannel onRespond CMD:2729");
		
		int channelID = reader.readInt();
		// Only byte value 1 marks the channel locked; any other value clears it.
		boolean locked = reader.readByte() == 1;
		
		ChannelObject channel = m_service.getObjectManager().getChannel(channelID);
		channel.setLocked(locked);
		// Both the object manager and the service are told of the change, in that order, after the
		// flag is stored.
		m_service.getObjectManager().refreshChannel(channelID);
		
		m_service.refreshObject(channel);
		return true;
	}
}
