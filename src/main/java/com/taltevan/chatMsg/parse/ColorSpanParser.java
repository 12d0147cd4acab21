/*
 * Reads a list of user id and text entries from a binary segment and appends each text as a
 * coloured Builder span, one after another from offset len. Entries whose id equals the current
 * user's id or specialType get the highlight colour; all others get the default colour, with
 * separate values for the user's own messages and other users' messages. Each id is also recorded
 * in sb through addIntValue.
 */
package com.taltevan.chatMsg.parse;

import com.taltevan.chatMsg.ChatMessage;
import com.taltevan.chatMsg.SpanData.Builder;
import com.taltevan.net.PacketReader;
import com.taltevan.objects.HashKeys;

public class ColorSpanParser extends BaseSegParser {
	// 自己或特殊用户的文本颜色
	private static int textColor = 0xFF339900;
	private static int selfTextColor = 0xFF339900;

	public static int defaultColor = 0xFF000000;
	private static int selfDefaultColor = 0xFF000000;
	
	// 使用高亮颜色的特殊用户ID
	public static int specialType = 5;
	
	private static PacketReader reader = null;
	
	public static void parseColor(RawSegment s,
			ParseMsgData sb, int len, ChatMessage cm) {
		if (reader == null) {
			reader = new PacketReader(null);
		}
		
		reader.setData(s.getData());
		
		int x1 = 0;
		int size = 0;
		String data = "";
		
		// Skips one leading byte and then reads a 16-bit entry count; a count of zero or less
		// appends nothing.
		reader.readByte();
		
		// 条目数
		size = reader.readShort();
		
		int myId = cm.getService().getUserSession().userId;
		
		for (int i = 0; i < size; i++) {
			reader.readInt();
			x1 = reader.readInt(); // 用户ID
			
			data = reader.readString(false);
			
			String csn = data;
			Builder csi = new Builder();
			csi.setText(csn);
			
			if (x1 == myId || x1 == specialType) {
				// The key is built the same way in both branches; only the colour differs.
				csi.setKey(HashKeys.makeKey(0, x1));
				if (cm.isSelf()) {
					csi.setColor(selfTextColor);
				} else {
					csi.setColor(textColor);
				}
			} else {
				csi.setKey(HashKeys.makeKey(0, x1));
				if (cm.isSelf()) {
					csi.setColor(selfDefaultColor);
				} else {
					csi.setColor(defaultColor);
				}
			}
			
			csi.setRange(len, csn.length() + len);
			sb.addSpan(csi);
			sb.addIntValue(x1);
			
			// Advancing len makes the next entry start where this one ends: the texts "ab" and "c"
			// from len 10 get ranges 10–12 and 12–13.
			len += csn.length();
			
			appendText(csn, sb);
		}
	}
}
