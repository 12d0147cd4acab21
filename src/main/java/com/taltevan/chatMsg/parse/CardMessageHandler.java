/*
 * Turns a card segment into a CardSpanItem. The shared reader pulls a text payload, which is
 * parsed as a JSON array of title, description, link and image link. Only the description becomes
 * visible text and sets the span's range. Plain mode stays on for the whole call.
 */
package com.taltevan.chatMsg.parse;

import com.taltevan.chatMsg.ChatMessage;
import com.taltevan.chatMsg.SpanData.CardSpanItem;
import com.taltevan.net.PacketReader;

import org.json.JSONArray;

class CardMessageHandler extends BaseSegParser {

	private static PacketReader reader = null;
	
	public static void parseCardMessage(RawSegment seg, ParseMsgData parseData, int start, ChatMessage msg) {
		parseData.setPlainMode(true);
		if ( reader == null ){
			reader = new PacketReader(null);
		}
		reader.setData(seg.getData());
		String data = reader.readText();
		String txt = "";
		String title = "";
		String description = "";
		String url = "";
		String imgUrl = "";
		// If parsing fails partway, fields read before the failure keep their values and the rest
		// stay "".
		try {
			JSONArray arr = new JSONArray(data);
			title = arr.getString(0);
			description = arr.getString(1);
			url = arr.getString(2);
			imgUrl = arr.getString(3);
		} catch (Exception e) {
			e.printStackTrace();
		}
		txt = description;
		CardSpanItem card = new CardSpanItem();
		card.setTitle(title);
		card.setDescription(txt);
		card.setUrl(url);
		card.setImageUrl(imgUrl);
		// For example, start 10 and a 5-character description give the range 10..15.
		int end = txt.length() + start;
		card.setRange(start, end);
		parseData.addSpan(card);
		
		appendText(txt, parseData);
		parseData.setPlainMode(false);
		String plainText = parseData.getPlainText();
		parseData.setPlainText(plainText + txt);
	}

}
