/*
 * Sends edits of group settings under 0x473 and applies the server's replies to the local Group
 * objects. Each static sender fetches the handler's 0x473 instance, sets only the fields its
 * sub-command needs, and calls send with that sub-command. onSend then writes the group id plus
 * those fields, and fields left over from earlier sends keep their values until a later sender
 * overwrites them. onRespond reads a sub-command byte, parses that reply's layout, updates the
 * Group from the object manager, then notifies the group handler, refreshes the object or posts a
 * message.
 */
package com.taltevan.protocol.group;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.CCProtocolHandler;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.objects.Group;
import com.taltevan.objmgr.ObjectManager;
import com.taltevan.processPM.GroupInfoPM;
import com.taltevan.processPM.GroupListPM;
import com.taltevan.processPM.NorGroupPacket;
import com.taltevan.protocol.BaseProtocol2;

import im.taltevan.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupModInfoProtocol extends BaseProtocol2 {

	/**
	 * Request state for the next send; sub-commands 1 and 2 both write the shared json field, and
	 * 4 writes memberUid and remark.
	 */
	private int groupId = -1;
	private int msgFlag = -1;
	private JSONObject json = null;
	private int verifyMode = -1;
	private int memberUid = -1;
	private String remark = null;

	private String headUrl = null;
	private int[] headParts = null;
	private String headExtra = null;
	private String linkUrl = null;
	private int topMsgSeq;

	public GroupModInfoProtocol(CoService service) {
		super(0x473, service);
	}

	/**
	 * Builds the JSON body for sub-command 1 and passes seq as the second argument to send.
	 * isBanned maps true to 1, while isContactChat, isShowName, isAll and isShowMember map true to
	 * 0, which is how case 1 of onRespond reads those keys back. If a put throws, the error is
	 * logged and the partly filled object is still sent.
	 */
	public static void sendGroupInfoUpdate(int gid, String name, int publicType, int verify,
			String note, boolean isBanned,boolean isContactChat,int seq,
			boolean isShowName,boolean isAll,boolean isShowMember,int showMsgNum) {
		GroupModInfoProtocol protocol = (GroupModInfoProtocol) CoService
				.getInstance().getProtocolHandler()
				.getCCProtocol(0x473);
		protocol.setGroupId(gid);

		JSONObject json = new JSONObject();
		try {
			json.put("name", name);
			json.put("public", publicType);
			json.put("verify", verify);
			json.put("note", note);
			json.put("lock_status", isBanned?1:0);
			json.put("pri_chat",isContactChat?0:1);
			json.put("pri_remark",isShowName ?0:1);
			json.put("notify_setting",isAll ?0:1);
			json.put("mem_list_setting",isShowMember ?0:1);
			json.put("histmsg_visible_num",showMsgNum);

		} catch (JSONException e) {
			e.printStackTrace();
			TaltevanLog.error("protocol_info",e);
		}

		protocol.setJson(json);
		protocol.send(1,seq);
	}

	public static void sendVerifyMode(CCProtocolHandler handler, int gid,
			int verify) {
		GroupModInfoProtocol protocol = (GroupModInfoProtocol) handler
				.getCCProtocol(0x473);
		protocol.setGroupId(gid);
		protocol.setVerifyMode(verify);
		protocol.send(6);
	}

	public static void sendGroupLink(CCProtocolHandler handler, int gid,
			String linkUrl) {
		GroupModInfoProtocol protocol = (GroupModInfoProtocol) handler
				.getCCProtocol(0x473);
		protocol.setGroupId(gid);
		// only the part after the group link prefix is sent
		String linkKey = linkUrl.substring("x.example/group/".length(),linkUrl.length());
		protocol.setLinkUrl(linkKey);
		protocol.send(8);
	}

	public static void sendTopMsgSeq(CCProtocolHandler handler, int gid,
			int seq) {
		GroupModInfoProtocol protocol = (GroupModInfoProtocol) handler
				.getCCProtocol(0x473);
		protocol.setGroupId(gid);
		// Set directly because no setter exists for it; sub-command 9 writes it after the group
		// id.
		protocol.topMsgSeq = seq;
		protocol.send(9);
	}



	/**
	 * headParts needs at least three entries, because sub-command 7 writes indexes 0, 1 and 2.
	 */
	public static void sendHeadUrl(CCProtocolHandler handler, int gid,
			String headUrl, int[] headParts, String extra) {
		GroupModInfoProtocol protocol = (GroupModInfoProtocol) handler
				.getCCProtocol(0x473);
		protocol.setGroupId(gid);
		protocol.setHeadUrl(headUrl);
		protocol.setHeadParts(headParts);
		protocol.setHeadExtra(extra);
		protocol.send(7);
	}

	public static void sendMsgFlag(CCProtocolHandler handler, int gid, int flag) {
		GroupModInfoProtocol protocol = (GroupModInfoProtocol) handler
				.getCCProtocol(0x473);
		protocol.setGroupId(gid);
		protocol.setMsgFlag(flag);
		protocol.send(5);
	}

	/**
	 * setBranch replaces the json field, so this body overwrites one left there by
	 * sendGroupInfoUpdate.
	 */
	public static void sendBranchList(CCProtocolHandler handler, int gid,
			int[] branchList) {
		GroupModInfoProtocol protocol = (GroupModInfoProtocol) handler
				.getCCProtocol(0x473);
		protocol.setGroupId(gid);
		protocol.setBranch(branchList);
		protocol.send(2);
	}


	/**
	 * Sets the fields directly and uses the service singleton's handler instead of taking one as a
	 * parameter.
	 */
	public static void sendMemberRemark(int gid, int uid, String remark) {
		GroupModInfoProtocol protocol = (GroupModInfoProtocol) CoService
				.getInstance().getProtocolHandler()
				.getCCProtocol(0x473);
		protocol.groupId = gid;
		protocol.memberUid = uid;
		protocol.remark = remark;
		protocol.send(4);
	}

	private void setGroupId(int gid) {
		groupId = gid;
	}

	private void setMsgFlag(int flag) {
		msgFlag = flag;
	}

	private void setJson(JSONObject j) {
		json = j;
	}

	private void setVerifyMode(int verify) {
		verifyMode = verify;
	}

	/**
	 * Copies the ids into {"branch":[...]}; for example {3, 7} becomes {"branch":[3,7]}, and an
	 * empty array gives an empty list. A null array throws in the for-each loop.
	 */
	private void setBranch(int[] branchList) {
		JSONArray jsonArray= new JSONArray();
		for(int i: branchList) {
			jsonArray.put(i);
		}
		json = new JSONObject();

		try {
			json.put("branch", jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	private void setHeadParts(int[] headParts) {
		this.headParts = headParts;
	}

	private void setHeadExtra(String headExtra) {
		this.headExtra = headExtra;
	}

	private void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	/**
	 * Every known sub-command writes the group id first. Sub-commands 6 to 9 add detail to the log
	 * line. Unknown sub-commands return false before anything is logged.
	 */
	@Override
	public boolean onSend(int subID, PacketWriter out) {
		String _s = "NsNorGroupModInfo, 0x473, onSend, cmd= " + subID;
		switch (subID) {
		case 1: {
			out.writeInt(groupId);
			out.writeString(json.toString());
			break;
		}
		case 2: {
			out.writeInt(groupId);
			out.writeString(json.toString());
			break;
		}
		case 4: {
			out.writeInt(groupId);
			out.writeInt(memberUid);
			out.writeString(remark);
			break;
		}
		case 5: {
			out.writeInt(groupId);
			// Only the low 8 bits of the flag go on the wire; the same applies to verifyMode
			// below.
			out.writeByte((byte) msgFlag);
			break;
		}
		case 6: {
			_s += ", gid= " + groupId + ", verifyMode= " + verifyMode;
			out.writeInt(groupId);
			out.writeByte((byte) verifyMode);
			break;
		}
		case 7: {
			out.writeInt(groupId);
			out.writeString(headUrl);
			out.writeInt(headParts[0]);
			out.writeInt(headParts[1]);
			out.writeInt(headParts[2]);
			out.writeString(headExtra);
			_s += ", gid= " + groupId + ", mGroupHeadUrl= " + headUrl;
			break;
		}
		case 8: {
			out.writeInt(groupId);
			out.writeString(linkUrl);
			_s += ", gid= " + groupId + ", mGroupLinkUrl= " + linkUrl;
			break;
		}
		case 9:
			out.writeInt(groupId);
			out.writeInt(topMsgSeq);
			_s += ", gid= " + groupId + ", mGroupTopMsgSeq= " + topMsgSeq;
			break;

		default:
			return false;
		}
		TaltevanLog.verbose(_s);
		return true;
	}

	/**
	 * A non-zero status is followed only by a reason string, which is posted in GroupInfoPM 44.
	 * Status 0 carries gid, uid and the remark: the remark is stored as that member's nickname and
	 * posted in GroupInfoPM 45 as a one-entry list. The group is refreshed only when the remark
	 * belongs to the current user.
	 */
	private void handleMemberRemarkResponse(PacketReader in) {
		if(in.readByte() != 0) {
			String reason = in.readString();
			TaltevanLog.error("debugTest", "NsNorGroupModInfo(respondModifyGroupMemberRemark) :modify fail");
			GroupInfoPM gipm = GroupInfoPM.forSubCmd(44);
			gipm.setReason(reason);
			m_service.sendPM(gipm);
		}
		else {
			int gid = in.readInt();
			int uid = in.readInt();
			String remark = in.readString();
			GroupInfoPM gipm = GroupInfoPM.forSubCmd(45);
			Group group = m_service.getObjectManager().getGroup(gid);
			group.setNickname(uid, remark);
			gipm.setFromLocal(false);
			gipm.setGroupId(gid);
			gipm.setListCount(1);
			gipm.setMemberUid(0, uid);
			gipm.setMemberRemark(0, remark);
			m_service.sendPM(gipm);
			if (uid == m_service.getUserSession().userId)
				m_service.refreshObject(group);
		}
	}

	@Override
	public boolean onRespond(int respType, PacketReader in) {
		// PacketReader is read in sequence, so each case must read the fields in exactly the
		// server's order. An unknown sub-command reads nothing more and still returns true.
		int subID = in.readByte();
		String _s = "NsNorGroupModInfo, 0x473, onRespond, subID= " + subID;
		ObjectManager objectManager = m_service.getObjectManager();
		switch (subID) {
		case 1: {
			boolean success = (in.readByte() == 0);
			int gid = in.readInt();
			int uid = in.readInt();
			String groupInfo = in.readString();
			String reason = in.readString();
			_s += ", success= " + success + ", reason=" + reason + ", identity="+respType +" , uid = "+uid;

			// The group is looked up even on failure, because notifyGroupModified receives it in
			// both cases.
			Group group = objectManager.getGroup(gid);
			if (success) {
				_s += ", groupJson= " + groupInfo;
				try {
					// Each key is applied only when present. Missing name or note gives null, and
					// missing public or verify gives -1. lock_status, pri_chat and pri_remark
					// default to 0 and so are always applied; a reply without pri_chat sets
					// contact chat to true.
					JSONObject j = new JSONObject(groupInfo);
					String groupName = j.optString("name", null);
					if(groupName != null)
						group.setName(groupName);
					int publicType = j.optInt("public", -1);
					if(publicType != -1)
						group.setPublicType(publicType);
					_s += ", publicType =" + publicType;

					int verify = j.optInt("verify", -1);
					if(verify != -1)
						group.setVerifyMode(verify);
					_s += ", verify= " + verify;

					String note = j.optString("note", null);
					if(note != null)
						group.setNote(note);
					_s += ", note= " + note;

					boolean banned = (j.optInt("lock_status", 0) == 1) ? true:false;
					_s += ", isBanned= " + banned;
					group.setBanned(banned);


					boolean isContactChat = (j.optInt("pri_chat", 0) == 0) ? true:false;
					group.setContactChat(isContactChat);
					_s += ",pri_chat=" +isContactChat;
					boolean isShowName = (j.optInt("pri_remark", 0) == 0) ? true:false;
					_s += ",pri_remark=" +isShowName;
					group.setShowRemark(isShowName);

					// mem_list_setting and notify_setting use -1 for a missing key; 0 means true
					// for both.
					int intIsAll = j.optInt("mem_list_setting", -1);
					if(intIsAll != -1)
						group.setShowMemberList(intIsAll == 0);

					int intIsShowMember = j.optInt("notify_setting", -1);
					if(intIsShowMember != -1)
						group.setNotifyAll(intIsShowMember == 0);

					// optInt with no default yields 0 when the key is absent, so a missing value
					// resets the count to 0.
					int showMsgNum=j.optInt("histmsg_visible_num");
					group.setHistoryVisibleNum(showMsgNum);

					// With {"switch":0,"field":5} the group stores 5; with any other switch value
					// it stores -1. A reply without a watermark object leaves the stored value
					// unchanged.
					JSONObject watermarkObj = j.optJSONObject("watermark");
					if(watermarkObj != null) {
						boolean noWatermark = (watermarkObj.optInt("switch", 0) == 0);
						int watermarkField = watermarkObj.optInt("field", 0);
						TaltevanLog.trace("watermark", "NsNorGroupModInfo:onRespond:244:switchParams="+noWatermark);
						group.setWatermarkField(noWatermark ? watermarkField : -1);
					}

					m_service.getObjectManager().getGroupBG()
							.notifyGroupChanged(group, true);
					m_service.refreshObject(group);
					group.onInfoUpdated();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			m_service.getObjectManager().getGroupBG().notifyGroupModified(group, success, reason,
					respType);
			break;
		}
		// On failure nothing follows the status byte. On success a type-6 packet carries the
		// group's name and the caller's member type.
		case 2: {
			boolean success = (in.readByte() == 0);
			_s += ", _success= " + success;
			if (success) {
				int gid = in.readInt();
				NorGroupPacket pkt = NorGroupPacket.create(6);
				Group group = m_service.getObjectManager().getGroup(gid);
				pkt.setGroupId(gid);
				pkt.setMemberType(group.getMyMemberType());
				pkt.setGroupName(group.getName());
				m_service.sendPM(pkt);
			}
			break;
		}
		case 4: {
			handleMemberRemarkResponse(in);
			break;
		}
		case 5: {
			boolean success = (in.readByte() == 0);
			_s += ", success= " + success;
			if (success) {
				int gid = in.readInt();
				int msgFlag = in.readByte();
				Group group = m_service.getObjectManager().getGroup(gid);
				// The caller's member type is recomputed from the group's member record before the
				// flag is stored. A full group list is then rebuilt and posted.
				group.setMyMemberType(group.getMemberTypeOf(m_service.getUserSession().userId));
				group.setMsgFlag((byte) msgFlag);
				m_service.refreshObject(group);

				_s += ", m_gid= " + gid + ", msgFlag= " + msgFlag + ", CoFlag= " + group.getCoFlag();

				GroupListPM pm = objectManager.getGroupBG().buildListPM(true);
				m_service.sendPM(pm);
			}
			TaltevanLog.debug(_s);
			break;
		}
		case 6: {
			boolean success = (in.readByte() == 0);
			_s += ", success= " + success;
			if (success) {
				int gid = in.readInt();
				int uid = in.readInt();
				int verifyMode = in.readByte();
				_s += ", gid= " + gid + ", uid= " + uid + ", validate= "
						+ verifyMode;
				Group group = objectManager.getGroup(gid);
				group.setVerifyMode((byte) verifyMode);
				m_service.getObjectManager().getGroupBG().notifyGroupChanged(group, true);
				m_service.refreshObject(group);
			}
			break;
		}
		case 7: {
			// Any non-zero result takes the failure path, and it stops before reading the body.
			// Result 0 sends success and parses gid, uid, URL, three ints and extra.
			// notifyGroupChanged receives resultType == 0.
			byte resultType = in.readByte();
			boolean success = (resultType == 0);
			NorGroupPacket norGroupPacket = NorGroupPacket.create(10);
			if(!success) {
				norGroupPacket.setSuccess(false);
				// 18: the content was rejected by the server check
				if(resultType == 18)
					norGroupPacket.setReason(m_service.getStringRes(R.string.content_limit_please_reenter));
				m_service.sendPM(norGroupPacket);
				break;
			}
			norGroupPacket.setSuccess(true);
			// The success message is posted before the body is parsed, so listeners receive it
			// before the group's fields change.
			m_service.sendPM(norGroupPacket);
			int gid = in.readInt();

			int uid = in.readInt();
			String headUrl = in.readString();
			int[] headParts = {in.readInt(), in.readInt(), in.readInt()};
			String extra = in.readString();

			_s += ", gid= " + gid + ", uid= " + uid + ", headUrl= " + headUrl;

			Group group = objectManager.getGroup(gid);
			// These fields come in the same order that sub-command 7 of onSend writes them: URL,
			// three ints, then the extra string, which is stored as the avatar URL.
			group.setHeadUrl(headUrl);
			group.setAvatarUrl(extra);
			group.setMemberTypes(headParts);
			m_service.getObjectManager().getGroupBG().notifyGroupChanged(group, success);
			m_service.refreshObject(group);
			break;
		}
		case 8:
			boolean success = (in.readByte() == 0);
			int gid = 0;
			String reason = "";
			String linkUrl = "";
			int userID = 0;
			// Both branches read the gid first. On failure linkUrl stays empty and is still stored
			// on the group, which clears its link before both notifications run.
			if (success) {
				gid = in.readInt();
				userID = in.readInt();
				linkUrl = in.readString();
			} else {
				gid = in.readInt();
				reason = in.readString();
			}
			_s += ", gid= " + gid + ", uid= " + userID + ", groupLinkUrl= " + linkUrl;
			Group group = objectManager.getGroup(gid);
			group.setLinkUrl(linkUrl);
			m_service.getObjectManager().getGroupBG().notifyLinkModified(group, success,reason);
			m_service.getObjectManager().getGroupBG().notifyLinkResult(gid,group.getLinkUrl(),success,reason);
			break;

		// This reply is only logged; the group is not changed.
		case 9:
			int result = in.readByte();
			int respGid = in.readInt();
			TaltevanLog.debug("NsNorGroupModInfo 0x9 onResponse result="+result+",gid="+respGid);
			break;
		}
		TaltevanLog.verbose(_s);
		return true;
	}

}
