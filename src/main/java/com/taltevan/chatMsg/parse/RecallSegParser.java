/*
 * Turns a recall segment's JSON into a RecallSpan and a line saying who recalled a message. The
 * line is the sender's name plus a localized suffix. It goes into the display text under plain
 * mode and is then added to the plain text once. The PacketReader is a static shared across calls.
 */
package com.taltevan.chatMsg.parse;

import android.text.TextUtils;

import com.taltevan.chatMsg.ChatMessage;
import com.taltevan.chatMsg.SpanData.RecallSpan;
import com.taltevan.net.PacketReader;
import com.taltevan.objmgr.ObjectManager;

import im.taltevan.R;

import org.json.JSONObject;

class RecallSegParser extends BaseSegParser {

	private static PacketReader reader = null;

	public static void parse( RawSegment seg, ParseMsgData data, int start, ChatMessage msg ) {
		data.setPlainMode( true );
		if( reader == null ) {
			reader = new PacketReader( null );
		}
		reader.setBuffer( seg.getData() );
		String str = reader.readJsonString();
		int sendId = 0;
		int recId = 0;
		int recType = 0;
		String sendName = "";
		try {
			JSONObject js = new JSONObject( str );
			sendId = js.optInt("sendId");
			recId = js.optInt("recId");
			recType = js.optInt("recType");
			sendName = js.optString("sendName");
			if( sendName == null ) {
				sendName = "";
			}
		} catch( Exception e ) {
			e.printStackTrace();
		}

		RecallSpan span = new RecallSpan();
		span.setSendId( sendId );
		span.setRecId( recId );
		span.setRecType( recType );
		ObjectManager mgr = msg.getService().getObjectManager();
		// A name from the JSON is used as it is. A name taken from the contact for sendId is
		// wrapped in double quotes, and an empty contact name leaves only the suffix.
		if( TextUtils.isEmpty( sendName ) ) {
			sendName = mgr.getContact( sendId ).getName();
			if( !TextUtils.isEmpty( sendName ) ) {
				sendName = "\"" + sendName + "\"";
			}
		}
		span.setSendName( sendName );
		str = sendName + msg.getService().getResources().getString( R.string.recalled_a_msg );
		// The span covers the whole line, including the suffix.
		span.setRange( start, start + str.length() );
		data.addSpan( span );

		appendText( str, data );
		data.setPlainMode( false );
		data.setPlainText( data.getPlainText() + str );
	}

}
