/*
 * Decodes a UTF-8 text segment, replaces tabs with spaces and appends it. Before appending,
 * TextAnalysis.scanLinks reports matches whose type selects an emoji, mention or URL span. Each
 * match's begin and end are relative to the string and are shifted by the segment's start offset.
 */
package com.taltevan.chatMsg.parse;

import com.taltevan.chatMsg.ChatMessage;
import com.taltevan.chatMsg.SpanData.AtSpan;
import com.taltevan.chatMsg.SpanData.RecentEmojiStore;
import com.taltevan.chatMsg.SpanData.SpanItem;
import com.taltevan.chatMsg.SpanData.UrlSpanItem;
import com.taltevan.misc.TextAnalysis;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

class TextMessageHandler extends BaseSegParser {

	public static void parseTextMessage(RawSegment seg, ParseMsgData parseData, int pos, ChatMessage msg) {
		String txt = null;
		try {
			txt = new String(seg.getData(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// A same-length replacement keeps the offsets reported by the scan valid for the appended
		// text.
		if (txt.contains("\t")) {
			txt = txt.replace('\t', ' ');
		}
		parseData.addSpans(findSpans(pos, txt, msg.isSelf()));
		appendText(txt, parseData);
    }

	private static ArrayList<SpanItem> findSpans(final int start, final String txt, final boolean self) {
		// The list is empty, never null, when nothing matches, and match types other than the
		// three handled are dropped.
		final ArrayList<SpanItem> spans = new ArrayList<SpanItem>();
		TextAnalysis.scanLinks(txt, new TextAnalysis.AnalysisListener() {
			@Override
			public void onMatch(String url, int begin, int end, int type) {
				switch(type) {
				case 26: // emoji
				{
					RecentEmojiStore span = new RecentEmojiStore();
					span.setEmojiCode(url);
					// For example, start 12 and a match at 0..2 give 12..14.
					span.setRange(start + begin, start + end);
					spans.add(span);
				}
					break;
				case 20: // @
				{
					AtSpan span = new AtSpan();
					span.setText(url);
					span.setSelf(self);
					span.setRange(start + begin, start + end);
					spans.add(span);
				}
					break;
				case 3: // url
				{
					UrlSpanItem span = new UrlSpanItem();
					span.setUrl(url);
					span.setSelf(self);
					span.setRange(start + begin, start + end);
					spans.add(span);
				}
					break;
				}
			}
		});
		return spans;
	}
	
}
