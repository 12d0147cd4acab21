/*
 * Builds a mention span from a JSON segment and shows it as one localized placeholder text. The
 * operator, title, group type, op type and member lists go onto a ReplySpanData. Names missing
 * from the JSON are looked up by uid through the service's object manager.
 */
package com.taltevan.chatMsg.parse;

import android.text.TextUtils;

import com.taltevan.chatMsg.ChatMessage;
import com.taltevan.chatMsg.SpanData;
import com.taltevan.core.CoService;
import com.taltevan.net.PacketReader;

import im.taltevan.R;

import org.json.JSONArray;
import org.json.JSONObject;

class MentionSegParser extends BaseSegParser
{
	private static PacketReader decoder = null;

	public static void parse(RawSegment segment, ParseMsgData info, int currLength, ChatMessage msg)
	{
		info.setPlainMode(true);
		if(decoder == null)
		{
			decoder = new PacketReader(null);
		}
		decoder.setBuffer(segment.getData());
		String jsonStr = decoder.readString();
		SpanData.ReplySpanData span = new SpanData.ReplySpanData();
		CoService service = msg.getService();
		try {
			JSONObject obj = new JSONObject(jsonStr);
			int groupType = obj.optInt("groupType", 1);
			int opType = obj.optInt("opType", 0);
			String title = obj.optString("title", "");
			int operatorUid = obj.optInt("operatorUid", 0);
			String operatorName = obj.optString("operatorName", "");
			// The lookup runs only for an empty name with a non-zero uid; a uid of 0 keeps the
			// empty name.
			if(TextUtils.isEmpty(operatorName)&&operatorUid!=0){
				operatorName = service.getObjectManager().getUser(operatorUid).getName();
			}
			span.setGroupType(groupType);
			span.setOpType(opType);
			span.setTitle(title);
			span.setOperatorUid(operatorUid);
			span.setOperatorName(operatorName);
			JSONArray members = obj.optJSONArray("members");
			if(members!=null){
				int len = members.length();
				// uids and names stay index-aligned: entry i of each comes from member i.
				int[] uids = new int[len];
				String[] names = new String[len];
				for (int i = 0; i < len; i++) {
					JSONObject curr = members.getJSONObject(i);
					int uid = curr.optInt("uid", 0);
					String name = curr.optString("name", "");
					if(TextUtils.isEmpty(name)&&uid!=0){
						name = service.getObjectManager().getUser(uid).getName();
					}
					uids[i] = uid;
					names[i] = name;
				}
				span.setMemberUids(uids);
				span.setMemberNames(names);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		String txt = service.getString(R.string.metion);
		span.setRange(currLength,currLength + txt.length());
		info.addSpan(span);
		appendText(txt, info);
		info.setPlainMode(false);
		// Unlike the card parser, this parser adds the same placeholder text to the plain text as
		// it shows.
		info.setPlainText(info.getPlainText() + txt);
	}
}
