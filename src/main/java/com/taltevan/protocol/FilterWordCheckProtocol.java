/*
 * Sends a type code and a list of words to the server under command 2161, and turns the server's
 * reply into a staff message. sendFilterWords fetches the protocol registered under 2161, stores
 * the type and words in its fields and sends sub-command 1. onSend then writes those fields as an
 * int type, a short count and the strings. onRespond reads the same layout back and hands the
 * returned type and words to sendPM.
 */
package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.processPM.StaffMessage;

import java.util.ArrayList;
import java.util.List;

public class FilterWordCheckProtocol extends BaseProtocol2 {

	private int type;
	private List<String> words;
	
	public FilterWordCheckProtocol(CoService service) {
		super(2161, service);
	}
	
	/**
	 * Both setters must run before send(1), because onSend reads the stored fields while it writes
	 * the packet.
	 */
	public static void sendFilterWords(int type, List<String> words) {
		FilterWordCheckProtocol protocol = 
			(FilterWordCheckProtocol)CoService.getInstance().getProtocolHandler().getCCProtocol(2161);
		protocol.setWords(words);
		protocol.setType(type);
		protocol.send(1);
	}
	
	private void setWords(List<String> words){
		this.words = words;
	}
	private void setType(int type){
		this.type = type;
	}
	
	@Override
	public boolean onSend(int subCmd, PacketWriter writer) {
		switch(subCmd){
		case 0x01:
			writer.writeInt(this.type);
			// The count goes out as a short ahead of the strings so that the receiver knows how
			// many strings follow.
			writer.writeShort(this.words.size());
			for(String word: this.words){
				writer.writeString(word);
			}
			TaltevanLog.debug("NsCheckFilterWord onSend type="+this.type+" num="+this.words.size());
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void onRespond(PacketReader reader) {
		byte subCmd = reader.readByte();
		String response = "NsCheckFilterWord onRespond subId="+subCmd;
		switch(subCmd){
		case 0x01:
			ArrayList<String> wrongWords = new ArrayList<String>();
			int type = reader.readInt();
			// The short count decides how many strings are read; a count of 0 still forwards an
			// empty list in the staff message.
			int num = reader.readShort();
			response = response + ", type=" + type + ", num=" + num;
			for(int i = 0; i < num; i++){
				wrongWords.add(reader.readString());
			}
			m_service.sendPM(
				StaffMessage.createWithWords(type, wrongWords));
			TaltevanLog.debug(response);
			break;
		default:
			break;
		}
	}

}
