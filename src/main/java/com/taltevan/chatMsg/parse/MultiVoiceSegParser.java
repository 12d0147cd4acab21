/*
 * Reads a multi-voice segment's fixed header and keeps only its size field. When the size is
 * positive, that many trailing characters are cut from the display text and a localized notice
 * line is appended. Plain text and spans are left untouched.
 */
package com.taltevan.chatMsg.parse;

import com.taltevan.chatMsg.ChatMessage;
import com.taltevan.net.PacketReader;

import im.taltevan.R;

class MultiVoiceSegParser extends BaseSegParser {

	private static PacketReader reader = null;

	public static void parse( RawSegment seg, ParseMsgData data, int start, ChatMessage msg ) {
		if( reader == null ) {
			reader = new PacketReader( null );
		}
		reader.setBuffer( seg.getData() );
		reader.readInt();
		reader.readByte();
		reader.readInt();
		int size = reader.readInt();
		reader.readByte();
		if( size > 0 ) {
			String temp = data.getText();
			// Text that is not longer than size is kept whole, and only the notice is added.
			if( temp.length() > size ) {
				temp = temp.substring( 0, temp.length() - size );
			}
			temp += "\n" + msg.getService().getResources().getString( R.string.please_login_on_pc_use_multi_voice );
			data.setText( temp );
		}
	}

}
