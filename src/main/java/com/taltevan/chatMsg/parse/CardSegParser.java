/*
 * Decodes a card segment into one CardSpan per card and writes a label line for each into the
 * display text. Plain mode stays on while the labels are appended, so afterwards the plain text
 * gets just one "[名片]" per card. All calls share one lazily created static PacketReader, whose
 * buffer each call replaces.
 */
package com.taltevan.chatMsg.parse;

import android.text.TextUtils;

import com.taltevan.chatMsg.SpanData.CardSpan;
import com.taltevan.net.PacketReader;

class CardSegParser extends BaseSegParser {

	private static PacketReader reader = null;

	public static void parse( RawSegment seg, ParseMsgData data, int start ) {
		data.setPlainMode( true );
		if( reader == null ) {
			reader = new PacketReader( null );
		}
		reader.setBuffer( seg.getData() );
		int count = reader.readCount();
		String temp = data.getText();
		// A newline goes in first only when there are cards and earlier text does not already end
		// a line. start moves past it so the span ranges stay aligned with the text.
		if( count != 0 && !TextUtils.isEmpty( temp ) && !temp.endsWith( "\n" ) ) {
			appendText( "\n", data );
			start += "\n".length();
		}
		int len;
		int pos = start;
		for( int i = 0; i < count; ++i ) {
			CardSpan span = parseCard( reader );
			temp = "[名片]" + " (" + span.getName() + ")";
			// pos is moved past the label. For example, start 5 and name "Li" give a 9-character
			// label with range 5–14.
			span.setRange( pos, pos += temp.length() );
			data.addSpan( span );
			appendText( temp, data );
			// Every card except the last is followed by a newline, and its block range includes
			// that newline. The next card's block starts right after it.
			len = (i == count - 1) ? 0 : "\n".length();
			appendText( (i == count - 1) ? "" : "\n", data );
			pos += len;
			span.setBlockRange( start, pos );
			start = pos;
		}
		data.setPlainMode( false );
		for( int i = 0; i < count; ++i ) {
			data.setPlainText( data.getPlainText() + "[名片]" );
		}
	}

	private static CardSpan parseCard( PacketReader reader ) {
		CardSpan span = new CardSpan();
		span.setCardType( reader.readByte() );
		int id;
		String uid;
		String name;
		String company;
		String title;
		String phone;
		String email;
		byte loc;
		// Type 3 carries only an id and a name. Types 0–2 share a longer record, and type 1 adds
		// one trailing int. Any other type reads nothing beyond the type byte, so the span keeps
		// its defaults.
		switch( span.getCardType() ) {
			case 3:
				id = reader.readInt();
				name = reader.readString();
				span.setId( id );
				span.setName( name );
				break;
			case 0:
			case 1:
			case 2:
				loc = reader.readByte();
				id = reader.readInt();
				uid = reader.readString();
				name = reader.readString();
				company = reader.readString();
				title = reader.readString();
				phone = reader.readString();
				email = reader.readString();
				span.setId( id );
				span.setName( name );
				span.setUid( uid );
				span.setSelf( loc == 0x01 );
				span.setCompany( company );
				span.setTitle( title );
				span.setPhone( phone );
				span.setEmail( email );
				if( span.getCardType() == 1 ) {
					id = reader.readInt();
					span.setExtraValue( id );
				}
				break;
		}
		return span;
	}

}
