/*
 * Handles its segment only by writing a debug log line and marking the message as coming from the
 * server; it adds no text or spans.
 */
package com.taltevan.chatMsg.parse;

import com.taltevan.chatMsg.ChatMessage;
import com.taltevan.misc.TaltevanLog;

class NoHintParser {
	
	public static void parseNoHint(RawSegment pd, ParseMsgData sb, int sl, ChatMessage cm)
	{
		TaltevanLog.debug("测试, 不提示消息解析");
		
		cm.setFromServer(true);
	}
}
