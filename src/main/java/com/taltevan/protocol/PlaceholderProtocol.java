/*
 * Registers command 1409 with a protocol that adds nothing to outgoing packets and ignores every
 * reply.
 */
package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;

public class PlaceholderProtocol extends BaseProtocol
{

	public PlaceholderProtocol(CoService service)
	{
		super(1409, service);
	}

	@Override
	public boolean onSend(PacketWriter wr)
	{
		return true;
	}

	@Override
	public void onRespond(PacketReader rd)
	{

	}
}
