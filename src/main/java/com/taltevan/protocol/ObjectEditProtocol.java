/*
 * Sends one text value to the server and, on a success reply, renames a contact and stores its
 * remark. sendText must put the text on the shared 1870 instance before send, since onSend writes
 * that field.
 */
package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.objects.ContactInfo2;

public class ObjectEditProtocol extends BaseProtocol {

	private String text = null;
	public ObjectEditProtocol(CoService service) {
		super(1870, service);
	}
	public static void sendText(CoService service, String text)
	{
		ObjectEditProtocol protocol = (ObjectEditProtocol)service.getProtocolHandler().getCCProtocol(1870);
		protocol.setText(text);
		protocol.send();
	}
	private void setText(String text)
	{
		this.text = text;
	}

	@Override
	public boolean onSend(PacketWriter pw) {
		pw.writeText(text);
		return true;
	}

	@Override
	public void onRespond(PacketReader pr) {
		int resultFlag = pr.readByte();
		// Only flag 0 means success; on any other value the rest of the packet is not read and
		// nothing changes.
		boolean result = (resultFlag==0);
		if(result)
		{
			String name = pr.readString();
			int rType = pr.readInt();
			String remark = pr.readString();
			ContactInfo2 contactInfo = m_service.getObjectManager().getContact(rType);
			contactInfo.setName(name);
			contactInfo.setRemark(remark);

			m_service.getObjectManager().removeObject(rType);
			m_service.refreshObject(contactInfo);
		}
	}
}
