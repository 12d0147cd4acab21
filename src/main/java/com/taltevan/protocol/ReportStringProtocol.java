/*
 * Sends one block of text through the protocol the handler registers under 1911, and reads a
 * one-byte result from the reply without acting on it.
 */
package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;

public class ReportStringProtocol extends BaseProtocol {
	
	private String sendText;
	
	protected ReportStringProtocol() {
		super(0, null);
	}
	
	/**
	 * setText must come before send(), since onSend writes whatever text is stored at that moment.
	 */
	public static void sendText(CoService service, String text) {
		ReportStringProtocol protocol = (ReportStringProtocol) service.getProtocolHandler()
				.getCCProtocol(1911);
		protocol.setText(text);
		protocol.send();
	}
	
	private void setText(String text) {
		sendText = text;
	}

	@Override
	public boolean onSend(PacketWriter writer) {
		writer.writeText(sendText);
		return true;
	}

	@Override
	public void onRespond(PacketReader reader) {
		byte result = reader.readByte();
		if (result == 0) {
		}
	}

}
