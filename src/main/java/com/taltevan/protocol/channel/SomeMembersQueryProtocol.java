/*
 * Queries command 2728 for a subset of a channel's members and forwards the returned uids.
 * sendSomeMembersQuery stores the channel and user ids on the instance the handler returns, then
 * sends sub-command 0. The reply's uid list is copied into an int array and posted as
 * ChannelMessage 8.
 */
package com.taltevan.protocol.channel;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.CCProtocolHandler;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.processPM.ChannelMessage;
import com.taltevan.protocol.BaseProtocol2;

public class SomeMembersQueryProtocol extends BaseProtocol2 {
	
	private int channelId = 0;
	private int userId = 0;
	
	public static void sendSomeMembersQuery(CCProtocolHandler handler, int channelID, int uid) {
		SomeMembersQueryProtocol ccProtocol = (SomeMembersQueryProtocol) handler
				.getCCProtocol(2728);
		ccProtocol.channelId = channelID;
		ccProtocol.userId = uid;
		ccProtocol.send(0);
	}
	
	public SomeMembersQueryProtocol(CoService service) {
		super(2728, service);
	}
	
	@Override
	public boolean onSend(int subID, PacketWriter writer) {
		
		switch (subID) {
			case 0:
				writer.writeInt(this.channelId);
				writer.writeShort(this.userId);
				break;
		}
		
		return true;
	}
	
	@Override
	public void onRespond(PacketReader reader) {
		byte subID = reader.readByte();
		
		m_service.getObjectManager();
		
		// Sub IDs other than 0 are ignored after their first byte is read.
		switch (subID) {
			case 0: {
				int channelid = reader.readInt();
				int size = reader.readCount();
				
				// The array is sized from the count, so an empty reply still posts a message with
				// a zero-length uid list.
				int[] visibleMemberIds = new int[size];
				TaltevanLog.verbose("NsChannelSomeMembersQuery, 0xaa8-0x0, len= " + size);
				for (int i = 0; i < size; i++) {
					int userId = reader.readInt();
					
					visibleMemberIds[i] = userId;
				}
				
				ChannelMessage channelRPC = ChannelMessage.create(8);
				channelRPC.setMemberUids(visibleMemberIds);
				
				m_service.sendPM(channelRPC);
				break;
			}
		}
	}
	
}
