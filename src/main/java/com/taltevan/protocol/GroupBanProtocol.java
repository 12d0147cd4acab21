/*
 * Sends a request on command 0x899 to ban or unban one group member, as JSON, and handles the JSON
 * reply. sendGroupBan puts its JSON into the body field of the instance registered in the protocol
 * handler and then sends it, so onSend writes whatever body the last caller set. A successful
 * reply about another user sets that member's ban flag. Any failure, or any reply that names the
 * current user, passes the reply's desc text on as a message.
 */
package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupBanProtocol extends BaseProtocol{
	private String body;

	public GroupBanProtocol(CoService service) {
		super(0x899, service);
	}
	public static void sendGroupBan(int uid,int banUser,int groupId,boolean isBan){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("uid", uid);
			jsonObject.put("ban_user", banUser);
			jsonObject.put("group_id", groupId);
			// ban_status goes on the wire as an int: true becomes 1 and false becomes 0.
			int iBan = 0;
			if (isBan) {
				iBan = 1;
			}
			jsonObject.put("ban_status", iBan);
		} catch (JSONException e) {
			e.printStackTrace();
			TaltevanLog.error("mirror_zh",
					"NsGroupBan:sendGroupBan:43:JSONException error!");
			// On a JSON error nothing is sent and body keeps its earlier value.
			return;
		}
		// The instance is looked up under the same command id the constructor registers, so the
		// cast holds only while that id maps to this class.
		GroupBanProtocol sender = (GroupBanProtocol) CoService.getInstance()
				.getProtocolHandler()
				.getCCProtocol(0x899);
		sender.body = jsonObject.toString();
		sender.send();
	}
	@Override
	protected boolean onSend(PacketWriter writer) {
		// The request is written as a long string, but onRespond reads the reply with readString.
		writer.writeLongString(body);
		return true;
	}

	@Override
	public void onRespond(PacketReader reader) {
		String body = reader.readString();
		JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(body);
				// optInt and optString give 0 and empty text for absent keys, so a reply with no
				// result key counts as success.
				int result = jsonObject.optInt("result");
				int banUser = jsonObject.optInt("ban_user");
				int groupId = jsonObject.optInt("group_id");
				String desc = jsonObject.optString("desc");
				int banStateInt = jsonObject.optInt("ban_status");
				TaltevanLog.info("mirror_zh",
						"NsGroupMemberBan:onRespond:66:result="+result);
				boolean iselfChat = false;
				// A reply whose ban_user is the current user id takes the else branch, which shows
				// desc even when result is 0.
				if (banUser == m_service.getUserSession().userId) {
					iselfChat = true;
				}
				if (result == 0 && !iselfChat) {
					boolean isBan = false;
					// Only ban_status 1 means banned; 0 and any other value clear the member's ban
					// flag.
					if (banStateInt == 1) {
						isBan = true;
					}
					m_service.getObjectManager().getGroupBG().setMemberBan(groupId,
							banUser, isBan);
				} else {
					m_service.sendStringPM(desc);
				}
				
			} catch (JSONException e) {
				TaltevanLog.error("mirror_zh",
						"NsGroupMemberBan:onRespond:73:JSONException ");
				e.printStackTrace();
			}
		
	}

}
