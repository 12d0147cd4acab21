/*
 * Turns a group-join segment into one line of notice text. The segment's string is parsed as JSON,
 * and the member names under "infos" are collected. A localized welcome or already-joined sentence
 * is then appended to the parsed message. Before parsing, the message is also marked read and
 * given category 4.
 */
package com.taltevan.chatMsg.parse;

import android.text.TextUtils;

import com.taltevan.chatMsg.ChatMessage;
import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;

import im.taltevan.R;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class GroupJoinSegParser extends BaseSegParser
{
	/**
	 * Created on first use and reused afterwards; each call rebinds it to the current segment's
	 * bytes with setBuffer before reading.
	 */
	private static PacketReader decoder = null;

	public static void parse(RawSegment segment, ParseMsgData info, ChatMessage msg)
	{
		if(decoder == null)
		{
			decoder = new PacketReader(null);
		}
		decoder.setBuffer(segment.getData());

		String jsonStr = decoder.readString();
		msg.setRead(true);
		msg.setCategory(4);
		JSONObject obj;
		String txt = "";
		try {
			CoService service = CoService.getInstance();
			int selfUid = service.getUserSession().userId;
			// Set when any key in "infos" equals the current user's id; the already-joined text is
			// then shown without any names.
			boolean isThisYouTested =false;
			List<String> nameList = new LinkedList<String>();

			obj = new JSONObject(jsonStr);
			JSONObject infos = obj.optJSONObject("infos");
			if(infos != null){
				Iterator<String> keys = infos.keys();
				while(keys.hasNext()){
					String key = keys.next();
					// Keys are user ids as decimal strings; a non-numeric key throws
					// NumberFormatException, which this method does not catch.
					if(Integer.parseInt(key) == selfUid)
						isThisYouTested = true;
					nameList.add(infos.getString(key));
				}
			}
			int youText;
			int noYouText;
			// Chat type 8 picks the channel wording, and any other type picks the normal-group
			// wording.
			switch (msg.getChatType()){
				case 8:
					youText = R.string.you_already_join_channel;
					noYouText = R.string.welcome_to_join_channel;
					break;
				default:
					youText = R.string.you_already_join_normal_group;
					noYouText = R.string.welcome_to_join_normal_group;
					break;
			}
			if(isThisYouTested){
				txt = service.getStringRes(youText);
			}else{
				// Example: infos {"12":"Ann","34":"Bo"} with selfUid 7 gives "Ann,Bo", which is
				// substituted into the welcome format.
				String allNames = TextUtils.join(",", nameList);
				txt = String.format(service.getStringRes(noYouText),allNames);
			}
		} catch (JSONException e) {
			TaltevanLog.error("GroupAddMemberSegParser JSONException json="+jsonStr);
		}
		// On a JSON error txt is still empty, so nothing visible is added.
		appendText(txt, info);
	}
}
