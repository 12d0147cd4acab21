/*
 * Receives a table of numbered error texts and hands it to the chat message manager; onSend writes
 * nothing and returns false.
 */
package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.chatMsg.parse.SegmentDecoder.ErrorInfo;

public class ChatItemMapProtocol extends BaseProtocol 
{

	public ChatItemMapProtocol(CoService service) 
	{
		super(1865, service);
	}

	@Override
	public boolean onSend(PacketWriter pw)
	{
		return false;
	}

	@Override
	public void onRespond(PacketReader pr) 
	{
		// The count is a single signed byte, so a negative value reads no entries.
		int size = pr.readByte();
		TaltevanLog.info("0x749, size="+size);
		IndexedMap<Integer, ErrorInfo> errorIndexedMap = new IndexedMap<Integer, ErrorInfo>();
		for(int i = 0;i<size;i++)
		{
			int rType = pr.readVarInt();
			String info = pr.readString();
			errorIndexedMap.put(rType,new ErrorInfo(rType,info));
		}
		m_service.getChatMsgManager().updateErrors(errorIndexedMap);
	}

}
