/*
 * Decodes a GBK text segment, drops its last character and turns tabs into spaces before appending
 * it. A UrlSpanItem is attached for each match of a URL pattern, with ranges shifted by start.
 */
package com.taltevan.chatMsg.parse;

import com.taltevan.chatMsg.ChatMessage;
import com.taltevan.chatMsg.SpanData.SpanItem;
import com.taltevan.chatMsg.SpanData.UrlSpanItem;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class LinkMessageHandler extends BaseSegParser {

	private static Pattern urlPattern = null;
	
	public static void parseLinkMessage(RawSegment seg, ParseMsgData parseData, int start, ChatMessage msg) {
		String txt = null;
		try {
			txt = new String(seg.getData(), "GBK");
			// An empty or one-character string is kept whole; anything longer loses only its final
			// character.
			if ( txt.length() > 1 ){
				txt = txt.substring(0, txt.length() - 1);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The replacement keeps the length, so match offsets still line up with the appended text.
		if (txt.contains("\t")) {
			txt = txt.replace('\t', ' ');
		}
		
		parseData.addSpans(findLinkSpans(start, txt, msg.isSelf()));
		appendText(txt, parseData);
	}

	private static ArrayList<SpanItem> findLinkSpans(int start, String txt, boolean isSelf) {
		ArrayList<SpanItem> spans = null;
		if ( urlPattern == null ){
			// Compiled once and shared. The first branch matches http or https addresses and the
			// second matches ones beginning with www, both case-insensitively.
			urlPattern = Pattern.compile("(http[s]?:\\/\\/([a-z0-9A-Z_:]+[\\.\\:]?)+[a-z0-9A-Z_]+([a-z0-9A-Z./?/:~_%&=#+-]*)?)|((W|w){3}\\.[a-z0-9A-Z_]+([a-z0-9A-Z./?/:~_%&=#+-]*)?)", Pattern.CASE_INSENSITIVE);
		}
		Matcher matcher = urlPattern.matcher(txt);
		// With no match the method returns null rather than an empty list.
		while(matcher.find()){
			if (spans == null){
				spans = new ArrayList<SpanItem>();
			}
			UrlSpanItem span = new UrlSpanItem();
			span.setUrl(matcher.group());
			span.setSelf(isSelf);
			// For example, a match at 3..10 with start 20 gives 23..30.
			span.setRange(matcher.start() + start, matcher.end() + start);
			spans.add(span);
		}
		return spans;
	}
	
}
