/*
 * Accepts a segment and ignores it, leaving sb and cm unchanged.
 */
package com.taltevan.chatMsg.parse;

import com.taltevan.chatMsg.ChatMessage;
import com.taltevan.net.PacketReader;

class EmptyParser extends BaseSegParser {
	private static PacketReader reader = null;
	
	public static void parse(RawSegment pd, ParseMsgData sb, int sl, ChatMessage cm)
	{
	}
}
