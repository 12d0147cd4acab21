/*
 * Walks a message's raw segments in order: type 18 becomes text, type 100 becomes an audio file
 * reference, and all other types are skipped. Text is decoded as UTF-8 with tabs turned into
 * spaces. TextAnalysis then scans it, and its emoji, URL and @ matches become spans offset to
 * where the text starts in sb.
 */
package com.taltevan.chatMsg.parse;

import com.taltevan.chatMsg.ChatMessage;
import com.taltevan.chatMsg.SpanData.AtSpan;
import com.taltevan.chatMsg.SpanData.AudioSpan;
import com.taltevan.chatMsg.SpanData.UrlSpanItem;
import com.taltevan.chatMsg.SpanData.RecentEmojiStore;
import com.taltevan.chatMsg.SpanData.SpanItem;
import com.taltevan.misc.TextAnalysis;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

class TextMsgParser extends BaseSegParser {
	public static void parseAll(ArrayList<RawSegment> pdList,
			ParseMsgData sb, ChatMessage cm)
	{
		for (int i = 0; i < pdList.size(); i++) {
			RawSegment pd = pdList.get(i);
			
			if (pd.getType() == 18) { // 普通文本消息类型
				// The offset is sb's current text length, so each segment's spans land after the
				// text already appended.
				parseText(pdList.get(i), sb, sb.getText().length(), cm);
			} else if (pd.getType() == 100) { // 文件路径
				parseFile(pdList.get(i), sb, cm);
			}
		}
	}
	
	/**
	 * 文本分段解析
	 */
	private static void parseText(RawSegment pd, ParseMsgData sb, int sl, ChatMessage cm)
	{
		String textInfo = null;
		try{
			textInfo = new String(pd.getData(), "UTF-8"); //定义要显示的字符串
		} catch (UnsupportedEncodingException e){
			e.printStackTrace();
		}
		
		// Each tab is replaced by a single space, so lengths and span positions stay the same.
		if (textInfo.contains("\t")) {
			textInfo = textInfo.replace('\t', ' ');
		}
		
		//region 扫描url关键字
		ArrayList<SpanItem> sis = buildSpans(sl, textInfo, cm.isSelf());
		sb.addSpans(sis);
		appendText(textInfo, sb);
		sb.setPlainMode(false);
		// Plain text is reset to the entire buffer, so after several text segments it holds all of
		// them.
		sb.setPlainText(sb.getText().toString());
		//endregion
	}
	
	/**
	 * Extracts the name before the first NUL, as the audio parser does, but reads no length and
	 * appends no text; it only adds the AudioSpan and flags sb as audio text.
	 */
	private static void parseFile(RawSegment fn, ParseMsgData sb, ChatMessage cm) {
		String  fileName = null;
		try{
			fileName = new String(fn.getData(), "GBK");
			fileName = fileName.substring(0, fileName.length());
		} catch (UnsupportedEncodingException e){
			e.printStackTrace();
		}
		fileName = fileName.split("\0")[0];
		AudioSpan sd = new AudioSpan();
		sd.setSelf(cm.isSelf());
		sd.setFileName(fileName);
		sd.setExtraCount(cm.getExtraCount());
		sb.addSpan(sd);
		
		sb.setAudioPath(fileName);
		sb.setAudioText(true);
	}
	
	private static ArrayList<SpanItem> buildSpans(final int offset,
			String text, final boolean self) {
		final ArrayList<SpanItem> spans = new ArrayList<SpanItem>();
		
		TextAnalysis.AnalysisListener listener = new TextAnalysis.AnalysisListener()
		{
			@Override
			public void onMatch(String text, int location, int length,
					int format) {
				// Format 26 becomes an emoji span, 3 a URL span and 20 an @ span; all other
				// formats are dropped. Each range is offset + location to offset + length, taken
				// from the listener's arguments.
				if (format == 26) {
					RecentEmojiStore rs = new RecentEmojiStore();
					rs.setEmojiCode(text);
					rs.setRange(offset + location, offset + length);
					spans.add(rs);
				} else if (format == 3) {
					UrlSpanItem sd = new UrlSpanItem();
					sd.setUrl(text);
					sd.setSelf(self);
					sd.setRange(offset + location, offset + length);
					spans.add(sd);
				} else if (format == 20) {
					AtSpan si = new AtSpan();
					si.setText(text);
					si.setSelf(self);
					si.setRange(offset + location, offset + length);
					spans.add(si);
				}
			}
		};
		
		// The list is returned after scanLinks and holds the matches reported through the listener
		// by then.
		TextAnalysis.scanLinks(text, listener);
		
		return spans;
	}
}
