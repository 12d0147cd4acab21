/*
 * Parses a call segment whose GBK text, up to the first NUL, has the form "type_detail". The
 * numeric type becomes sb's call type and a CallTypes span over the whole decoded text, and the
 * plain-text summary is a voice or video label followed by the detail.
 */
package com.taltevan.chatMsg.parse;

import com.taltevan.chatMsg.ChatMessage;
import com.taltevan.chatMsg.SpanData.CallTypes;

import java.io.UnsupportedEncodingException;

class CallParser extends BaseSegParser {
	public static void parseVoice(RawSegment aa, ParseMsgData sb, int sl, ChatMessage cm)
	{
		String callInfo = null;
		try{
			callInfo = new String(aa.getData(), "GBK");
			callInfo = callInfo.substring(0, callInfo.length());
		} catch (UnsupportedEncodingException e){
			e.printStackTrace();
		}
		// For example, "3_12s" gives ss = {"3", "12s"}; a text with no "_" leaves ss with one
		// entry, so reading ss[1] throws.
		String[] ss = callInfo.split("\0")[0].split("_");
		
		int callType = Integer.valueOf(ss[0]);
		CallTypes ct = new CallTypes();
		ct.setCallType(callType);
		ct.setSelf(cm.isSelf());
		ct.setRange(sl, callInfo.length() + sl);
		sb.addSpan(ct);
		
		sb.setCallType(callType);
		sb.setSubType(1);
		appendText(callInfo, sb);
		
		String detail = "";
		// Types 0–15 get the voice label and 19–29 the video label; any other type, such as 17,
		// gets only the detail.
		if (callType >= 0 && callType <= 15) {
			detail += "[语音通话]";
		} else if (callType >= 19 && callType <= 29) {
			detail += "[视频通话]";
		}
		
		detail += ss[1];
		sb.setPlainText(detail);
	}
}
