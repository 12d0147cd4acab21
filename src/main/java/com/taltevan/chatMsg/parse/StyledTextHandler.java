/*
 * Decodes a styled segment as a type byte followed by a string. Types 1 and 2 add a clickable
 * StyledSpanItem with a type-specific link and colour, and append the string. In every case the
 * plain text gets the string in square brackets, so "abc" becomes "[abc]".
 */
package com.taltevan.chatMsg.parse;

import com.taltevan.chatMsg.ChatMessage;
import com.taltevan.chatMsg.SpanData.StyledSpanItem;
import com.taltevan.net.PacketReader;

class StyledTextHandler extends BaseSegParser {

	private static PacketReader reader = null;
	
	public static void parseStyledMessage(RawSegment seg, ParseMsgData parseData, int start, ChatMessage msg) {
		parseData.setPlainMode(true);
		if ( reader == null ){
			reader = new PacketReader(null);
		}
		reader.setData(seg.getData());
		byte tp = reader.readByte();
		String txt = reader.readString(false);
		// Any other type adds neither a span nor visible text.
		switch(tp){
		case 1:
		{
			StyledSpanItem span = createStyledSpan(txt, start, 1);
			parseData.addSpan(span);
			appendText(txt, parseData);
			break;
		}
		case 2:
		{
			StyledSpanItem span = createStyledSpan(txt, start, 2);
			parseData.addSpan(span);
			appendText(txt, parseData);
			break;
		}
		}
		parseData.setPlainMode(false);
		String plainText = parseData.getPlainText();
		parseData.setPlainText(plainText + "[" + txt + "]");
	}
	
	/**
	 * Builds a span over txt from start, so start 4 and "abc" give 4..7; a tp other than 1 or 2
	 * leaves the link and colour unset.
	 */
	private static StyledSpanItem createStyledSpan(String txt, int start, int tp) {
		StyledSpanItem span = new StyledSpanItem();
		span.setText(txt);
		span.setClickable(true);
		switch(tp) {
		case 1:
			span.setLink("WebBroswerActivity///4");
			span.setColor(0xffff0000);
			break;
		case 2:
			span.setLink("WebBroswerActivity///8");
			span.setColor(0xff0000ff);
			break;
		}
		span.setRange(start, start + txt.length());
		return span;
	}

}
