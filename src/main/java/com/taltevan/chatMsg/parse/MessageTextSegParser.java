/*
 * Pulls the "msg" string out of a JSON text segment, replaces emoji in it through the emoticon
 * manager, and appends the result; the message is also marked read with category 4.
 */
package com.taltevan.chatMsg.parse;

import com.taltevan.chatMsg.ChatMessage;
import com.taltevan.core.CoService;
import com.taltevan.misc.TextAnalysis;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageTextSegParser extends BaseSegParser
{
	private static PacketReader decoder = null;

	public static void parse(RawSegment segment, ParseMsgData info, ChatMessage msg)
	{
		if(decoder == null)
		{
			decoder = new PacketReader(null);
		}
		decoder.setBuffer(segment.getData());
        String txtMsg = decoder.readString();

		msg.setRead(true);
		msg.setCategory(4);
		JSONObject obj;
		String txt = "";
		try {
			obj = new JSONObject(txtMsg);
			// A missing key or a parse error leaves an empty string to append.
			txt = obj.optString("msg","");
		} catch (JSONException e) {
			TaltevanLog.error("GroupAddMemberSegParser JSONException json="+txtMsg);
		}
		txt = TextAnalysis.replaceEmojiWith(txt, CoService.getInstance().getEmoticonManager());
		appendText(txt, info);
	}
}
