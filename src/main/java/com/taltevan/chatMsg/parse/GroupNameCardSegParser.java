/*
 * Renders a group name card segment. The JSON fields name, gid and egowner fill a GroupCardSpan.
 * The card is appended as "[群名片]" plus the group name, with the span's detail in parentheses, and
 * it always starts on its own line.
 */
package com.taltevan.chatMsg.parse;

import android.text.TextUtils;

import com.taltevan.chatMsg.SpanData;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;

import org.json.JSONException;
import org.json.JSONObject;

class GroupNameCardSegParser extends BaseSegParser
{
	private static PacketReader decoder = null;

	public static void parse(RawSegment segment, ParseMsgData info, int currLength)
	{
		// Plain mode is switched off again on the success path and after a JSON error.
		info.setPlainMode(true);
		if(decoder == null)
		{
			decoder = new PacketReader(null);
		}
		decoder.setBuffer(segment.getData());
		String jsonStr = decoder.readString();
		try {
			JSONObject obj = new JSONObject(jsonStr);
			// 名片前的文字没有以换行结尾时先补一个换行
			String tmpTxt = info.getText();
			if (!TextUtils.isEmpty(tmpTxt) && !tmpTxt.endsWith("\n")) {
				appendText("\n", info);
				// currLength must count the inserted newline, or the span below would start one
				// character early.
				currLength += "\n".length();
			}
			SpanData.GroupCardSpan span = new SpanData.GroupCardSpan();
			// getString and getInt throw JSONException for a missing key, and by then the newline
			// may already have been appended.
			String name = obj.getString("name");
			int gid = obj.getInt("gid");
			String egowner = obj.getString("egowner");
			span.setGroupName(name);
			span.setGid(gid);
			span.setOwner(egowner);
			String txt = "[群名片]" + span.getGroupName() + "(" + span.getDetail() + ")";
			// Span range and block range cover the same characters; e.g. currLength 10 and a
			// 15-character txt give 10 to 25 for both.
			span.setRange(currLength,currLength + txt.length());
			info.addSpan(span);
			appendText(txt, info);
			span.setBlockRange(currLength,currLength + txt.length());
			info.setPlainMode(false);
			// The plain text gets only the tag, not the group name and detail.
			info.setPlainText(info.getPlainText() + "[群名片]");
		} catch (JSONException e) {
			TaltevanLog.error("qtx:  groupnamecardparser  jsonexception  jsonstr="+jsonStr);
			info.setPlainMode(false);
			e.printStackTrace();
		}
	}
}
