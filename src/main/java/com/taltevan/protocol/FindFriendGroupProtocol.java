/*
 * Client side of command 1105, which looks up users, groups and channels and turns the replies
 * into process messages. Each static sender fetches the single registered protocol instance,
 * stores its parameters in fields and sends a sub-command. onSend writes those fields for that
 * sub-command, and onRespond reads the sub-command byte from the reply to choose a parser. Because
 * every sender shares the one instance, a new request overwrites the fields of an earlier one.
 * Replies for 0x2 and 0x0C read groupId, and replies for 0x2 and 0x0C read notifyEnabled, as they
 * stand when the reply arrives. The fields groupId, searchString and friendResults are shared
 * across several sub-commands.
 */
package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.objects.ContactRecord;
import com.taltevan.objects.ContactInfo2;
import com.taltevan.objects.HashKeys;
import com.taltevan.objmgr.ObjectManager;
import com.taltevan.processPM.GroupInfoPM;
import com.taltevan.processPM.GroupMemberProcess;
import com.taltevan.processPM.PmShieldPacket;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FindFriendGroupProtocol extends BaseProtocol2 {
	/**
	 * Sub-command 0x01 searches by digit id; selectedMenuItem is sent as the verify-type byte.
	 */
	public static void sendFindFriendByDigitId(final CoService coService, String digitId, int selectedMenuItem) {
		FindFriendGroupProtocol protocol = (FindFriendGroupProtocol) coService.getProtocolHandler().getCCProtocol(1105);
		TaltevanLog.wtf("trace_zh", "NsFindFriendGroup:sendNsFindFriend:44:digitId=" + digitId + ", fromId=" + selectedMenuItem);
		// Setting the search string also empties friendResults before the request goes out.
		protocol.setSearchString(digitId);
		protocol.setVerifyType(selectedMenuItem);
		protocol.send(0x01);
	}
	
	public static void sendQueryByUid(final CoService coService, int uid) {
		FindFriendGroupProtocol protocol = (FindFriendGroupProtocol) coService.getProtocolHandler().getCCProtocol(1105);
		protocol.setTargetUid(uid);
		protocol.send(0x03);
	}
	
	/**
	 * isPreview is stored in notifyEnabled and echoed back in the group-info message built for the
	 * 0x2 reply.
	 */
	public static void sendGroupFindById(final CoService coService, int gid, int optFlag, boolean isPreview) {
		FindFriendGroupProtocol protocol = (FindFriendGroupProtocol) coService.getProtocolHandler().getCCProtocol(1105);
		protocol.notifyEnabled = isPreview;
		protocol.setGroupId(gid);
		protocol.setOptFlag(optFlag);
		protocol.send(0x02);
	}

	/**
	 * Channels reuse the groupId field, so a channel lookup overwrites any pending group id.
	 */
	public static void sendChannelFindById(final CoService coService, int cid, int optFlag, boolean isPreview) {
		FindFriendGroupProtocol protocol = (FindFriendGroupProtocol) coService.getProtocolHandler().getCCProtocol(1105);
		protocol.notifyEnabled = isPreview;
		protocol.setGroupId(cid);
		protocol.setOptFlag(optFlag);
		protocol.send(0x0C);
	}
	
	/**
	 * 0x07 is the paged member search; setSearchString clears friendResults, so the reply pages
	 * collected in case 7 start from an empty list.
	 */
	public static void sendFindFriendSearchString(final CoService coService, GroupMemberProcess pm) {
		FindFriendGroupProtocol protocol = (FindFriendGroupProtocol) coService.getProtocolHandler().getCCProtocol(1105);
		String searchString = pm.getSearchString();
		TaltevanLog.wtf("trace_zh", "NsFindFriendGroup:sendNsFindFriendSearchString:59:searchStr=" + searchString);
		protocol.setSearchString(searchString);
		protocol.send(0x07);
	}

	public static void sendGroupMemberQuery(final CoService coService, int gid) {
		FindFriendGroupProtocol protocol = (FindFriendGroupProtocol) coService.getProtocolHandler().getCCProtocol(1105);
		protocol.setGroupId(gid);
		protocol.send(0x05);
	}

	/**
	 * Uses the global CoService instance rather than a passed one; the reply comes back as
	 * sub-command 0x8.
	 */
	public static void sendQueryUidByDigitId(String digitId) {
		FindFriendGroupProtocol ccStub = (FindFriendGroupProtocol) CoService.getInstance().getProtocolHandler()
				.getCCProtocol(1105);
		ccStub.digitId = digitId;
		ccStub.send(0x08);
	}

	/*--------qr code -------------*/
	public static void sendQueryGroupByUrl(String url) {
		// 0xa and 0xb send the part of a QR-code URL that follows a fixed prefix, as cut in
		// onSend.
		FindFriendGroupProtocol protocol = (FindFriendGroupProtocol)CoService.getInstance().getProtocolHandler()
				.getCCProtocol(1105);
		protocol.url = url;
		protocol.send(0xa);
	}

	public static void sendQueryChannelByUrl(String url) {
		FindFriendGroupProtocol protocol = (FindFriendGroupProtocol)CoService.getInstance().getProtocolHandler()
				.getCCProtocol(1105);
		protocol.url = url;
		protocol.send(0xb);
	}

	/**
	 * Written as a single byte for sub-command 0x01, so only the low 8 bits are sent.
	 */
	private int verifyType;
	private int targetUid;
	private String digitId = null;
	private String searchString = null;

	/**
	 * Accumulates contacts across successive sub-command 7 reply pages until the last page is
	 * flagged.
	 */
	private ArrayList<ContactInfo2> friendResults = null;
	/**
	 * Shared by the group, channel and member queries, and also used as the fallback id when a
	 * reply reports failure.
	 */
	private int groupId = 0;
	private int optFlag = 0;
	private String url = null;
	/**
	 * Set only by the group and channel lookups and copied into the reply message as its selected
	 * flag.
	 */
	private boolean notifyEnabled = false;
	public FindFriendGroupProtocol(CoService coService) {
		super(1105, coService);
	}

	public void setVerifyType(int verifyType) {
		this.verifyType = verifyType;
	}

	public void setTargetUid(int targetUid) {
		this.targetUid = targetUid;
	}

	private void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	/**
	 * Clearing here, not when results arrive, is what keeps one search's pages from mixing into
	 * the next search.
	 */
	private void setSearchString(String searchString) {
		this.searchString = searchString;
		if (friendResults == null) {
			friendResults = new ArrayList<ContactInfo2>();
		} else {
			friendResults.clear();
		}
	}

	@Override
	public boolean onSend(int respondIdentity, PacketWriter packetWriter) {		
		switch (respondIdentity) {
		case 0x01://PERSONAL_FIND_FRIEND
			packetWriter.writeString(searchString);
			packetWriter.writeByte((byte) verifyType);
			return true;
		case 0x02://GROUP_FIND_GROUP		
			packetWriter.writeInt(groupId);
			packetWriter.writeByte((byte) optFlag);
			return true;
		case 0xa:
			TaltevanLog.verbose("NsFindFriendGroup onSend 0xa url="+url);
			// The prefix is removed by its length, not by matching it. A URL such as
			// "m.example/group/abc" yields "abc", any other URL of at least that length loses its
			// first characters anyway, and a shorter one makes substring throw
			// StringIndexOutOfBoundsException.
			packetWriter.writeString(url.substring("m.example/group/".length(), url.length()));
			return true;
		case 0xb:
			TaltevanLog.verbose("NsFindFriendGroup onSend 0xB url="+url);
			packetWriter.writeString(url.substring("m.example/channel/".length(), url.length()));
			return true;
		case 0xc://0xc:CHANNEL_FIND_CHANNEL
			packetWriter.writeInt(groupId);
			packetWriter.writeByte((byte) optFlag);
			return true;
		case 0x03:
			packetWriter.writeInt(targetUid);
			return true;
		case 0x05:
			packetWriter.writeInt(groupId);
			// The member query writes the group id into two consecutive int fields.
			packetWriter.writeInt(groupId);
			return true;
		case 0x07:
			packetWriter.writeString(searchString);
			return true;
		case 0x08:
			TaltevanLog.verbose("dbg NsFindFriendGroup onSend  m_digitID="+digitId);
			// Falls through to default, which also returns true, so the result is the same as an
			// explicit return.
			packetWriter.writeString(digitId);
		default:
			return true;
		}
	}

	@Override
	public boolean onRespond(int respondIdentity, PacketReader packetReader) {
		final CoService coService = m_service;

		// Every reply starts with the sub-command byte, and each case must read the remaining
		// fields in the exact wire order or later reads go out of alignment.
		byte subCmd = packetReader.readByte();
		switch (subCmd) {
		// Personal find: a non-zero result sends message 7 with the code as the failure reason. On
		// success, only uid and the verify mode are kept; the other fields are read only to
		// advance the reader.
		case 0x01: {
			byte result = packetReader.readByte();
			TaltevanLog.info("NsFindFriendGroup, 0x7, result=" + result + ", identity=" + respondIdentity);
			if (result != 0) {
				GroupMemberProcess pm = GroupMemberProcess.create(7);
				pm.setFailCode(result);
				coService.sendPM(pm);
				break;
			}
			int uid = packetReader.readInt();
			packetReader.readShortString();
			packetReader.readString();
			packetReader.skip(2);
			packetReader.readShortString();
			packetReader.readByte();
			byte verifyMode = packetReader.readByte();
			// The found user is offered for contact group record 1; if that record is missing,
			// nothing is sent.
			ContactRecord contactGroup = coService.getObjectManager().getContactRecord(1);
			if (contactGroup == null) {
				TaltevanLog.error("debugTest", "NsFindFriendGroup(PERSONAL_FIND_FRIEND)contact sp is null : ");
				break;
			}
			GroupMemberProcess pm = GroupMemberProcess.create(1);
			pm.setVerifyMode(verifyMode);
			pm.setRemark("");
			pm.setHashKey(HashKeys.makeKey(0, uid));
			pm.setGroupName(contactGroup.getName());
			pm.setGroupId(contactGroup.getId());
			coService.sendPM(pm);
		}
			break;
		// Paged search results: each entry is read in full and added to friendResults. The list is
		// handed to GroupMemberProcess only when totalSize is 0, which marks the final page.
		case 7: {
			byte result = packetReader.readByte();
			int identity = respondIdentity;
			TaltevanLog.info("NsFindFriendGroup, 0x7, result=" + result + ", identity=" + identity);
			if (result != 0) {
				break;
			}
			int totalSize = packetReader.readUnsignedShort();
			int length = packetReader.readUnsignedShort();
			ObjectManager objectMgr = coService.getObjectManager();
			int accountId = coService.getUserSession().userId;
			TaltevanLog.info("NsFindFriendGroup, 0x7, length=" + length);
			for (int i = 0; i < length; i++) {
				int uid = packetReader.readInt();
				String nick = packetReader.readShortString();
				String digitID = packetReader.readString();
				packetReader.skip(2);
				packetReader.readShortString();
				packetReader.readByte();
				byte verifyMode = packetReader.readByte();
				// The skip comes after all of the entry's fields have been read, so leaving out
				// the user's own account does not misalign the following entries.
				if (uid == accountId) {
					continue;
				}
				ContactInfo2 contactInfo2 = objectMgr.getContact(uid);
				contactInfo2.setName(nick);
				contactInfo2.setDigitId(digitID);
				contactInfo2.setVerifyMode(verifyMode);
				friendResults.add(contactInfo2);
			}
			if (totalSize == 0) {
				GroupMemberProcess.sendMemberList(coService, friendResults);
			}
		}
			break;
		// On failure the uid stays -1 and no uid is read; the digit id is echoed back either way.
		case 0x8:{
			String digitID = packetReader.readString();
			boolean isSuccess = packetReader.readByte() == 0;
			int uid = -1;
			if (isSuccess) {
				uid = packetReader.readInt();
			}
			TaltevanLog.debug("qrcode", "NsFindFriendGroup QUERY_UID digitId=" + digitID + ", isSuccess=" + isSuccess + ", uid=" + uid);
			coService.sendPM(PmShieldPacket.createWithFlag(isSuccess, digitID, uid));
		}
			break;
		// Group lookup by id: on failure every detail keeps its default and gid falls back to the
		// id that was requested, so a message is sent in both cases.
		case 0x2: {
			byte optResult = packetReader.readByte();
			int gid = groupId;
			String owner = "";
			String groupName = "";
			String headUrl = "";
			String linkNo = "";
			boolean isInIt = false;//这个群我是否加入
			int verifyType = 0;
			if (optResult == 0) {
				gid = packetReader.readInt();
				groupName = packetReader.readString();
				owner = packetReader.readString();
				// memberNum and ownerUid are only logged; the next int is read and discarded.
				int memberNum = packetReader.readUnsignedShort();
				isInIt = packetReader.readByte() == 1;
				verifyType = packetReader.readByte();
				int ownerUid = packetReader.readInt();
				packetReader.readInt();
				headUrl = packetReader.readString();
				linkNo = packetReader.readString();
				TaltevanLog.info("NsFindFriendGroup, 0x451-0x2, onRespond, success, gid=" + gid + ", name=" + groupName
						+ ", ownerName=" + owner + ", memberNum=" + memberNum + ", isInIt=" + isInIt + ", verifyType=" + verifyType
						+ ",owner" + ownerUid + ", groupHeadUrl="+headUrl + ",groupLinkNO=" + linkNo);
			} else {
				TaltevanLog.info("NsFindFriendGroup, 0x451-0x2, onRespond, optResult=" + optResult + ",gid=" +gid);
			}
			// The message's generic fields carry the group data: role is the result code,
			// sortOrder the verify type, pinned membership, avatarUrl the owner's name, coverUrl
			// the group name, keyword the link number, hint the head URL, and selected the preview
			// flag.
			GroupInfoPM pm = GroupInfoPM.forSubCmdType1(13);
			pm.setRole(optResult);
			pm.setSortOrder(verifyType);
			pm.setPinned(isInIt);
			pm.setAvatarUrl(owner);
			pm.setCoverUrl(groupName);
			pm.setGroupId(gid);
			pm.setKeyword(linkNo);
			pm.setHint(headUrl);
			pm.setSelected(this.notifyEnabled);
			coService.sendPM(pm);
		}
			break;
		// Channel lookup by id: after the id, the details come as one JSON string. If it fails to
		// parse, the defaults stay and the message still reports result 0.
		case 0x0C: {
			byte optResult = packetReader.readByte();
			int cid = groupId;
			String owner = "";
			String channelName = "";
			String headUrl = "";
			String linkNo = "";
			boolean isInIt = false;//这个群我是否加入
			// Channel replies carry no verify type, so sortOrder is always sent as 0 here.
			int verifyType = 0;
			if (optResult == 0) {
				cid = packetReader.readInt();
				String channelInfo = packetReader.readString();
				try {
					JSONObject jsonObject = new JSONObject(channelInfo);
					// optString and optInt return empty or 0 for missing keys instead of throwing,
					// so absent fields become empty names or a false membership flag.
					channelName = jsonObject.optString("name");
					int owner_uid = jsonObject.optInt("owner");
					owner = jsonObject.optString("owner_nick");
					int mem_num= jsonObject.optInt("mem_num");
					isInIt = jsonObject.optInt("flag") == 1;
					headUrl = jsonObject.optString("iconfile");
					linkNo = jsonObject.optString("link_No");
					TaltevanLog.info("NsFindFriendGroup, 0x451-0x2, onRespond, success, gid=" + cid + ", name=" + channelName
							+ ", ownerName=" + owner + ", memberNum=" + mem_num + ", isInIt=" + isInIt + ", verifyType=" + verifyType
							+ ",owner" + owner_uid + ", channelHeadUrl=" + headUrl + ",channelLinkNO=" + linkNo);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				TaltevanLog.info("NsFindFriendGroup, 0x451-0x2, onRespond, optResult=" + optResult + ",gid=" +cid);
			}
			GroupInfoPM pm = GroupInfoPM.forSubCmdType8(13);
			pm.setRole(optResult);
			pm.setSortOrder(verifyType);
			pm.setPinned(isInIt);
			pm.setAvatarUrl(owner);
			pm.setCoverUrl(channelName);
			pm.setGroupId(cid);
			pm.setKeyword(linkNo);
			pm.setHint(headUrl);
			pm.setSelected(this.notifyEnabled);
			coService.sendPM(pm);
		}
			break;
		// Member query: on success the group id, a JSON string and the group URL are forwarded. On
		// failure the leading int is placed in the group id field with the result code.
		case 0x5: {
			int auth = packetReader.readInt();
			byte result = packetReader.readByte();
			GroupInfoPM pm = GroupInfoPM.forSubCmdType1(19);
			if (result == 0) {
				String json = null;
				int gid = packetReader.readInt();
				json = packetReader.readString();
				String groupUrl = packetReader.readString();
				packetReader.readByte();
				pm.setGroupId(gid);
				pm.setRole(result);
				pm.setCoverUrl(json);
				pm.setAvatarUrl(groupUrl);
			} else {
				//获取失败，除了result，其他字段都不要了。
				pm.setGroupId(auth);
				pm.setRole(result);
			}
			coService.sendPM(pm);
		}
			break;
		// Uid query: a non-zero result sends nothing. On success the verify type rides in the
		// fail-count field of message 8.
		case 0x3: {
			byte result2 = packetReader.readByte();
			if (result2 == 0) {
				int uid = packetReader.readInt();
				byte vertifyType = packetReader.readByte();
				TaltevanLog.debug("success :" + result2 + ", uid :" + uid + ", vertify :" + vertifyType);
				GroupMemberProcess pm = GroupMemberProcess.create(8);
				pm.setUid(0, uid);
				pm.setFailCount(vertifyType);
				coService.sendPM(pm);
			}
		}
			break;	
		// Group lookup by QR-code URL: the same layout as 0x2, but the member count and the
		// following int are discarded, the message type is 51, and the preview flag is not set.
		case 0x0a: {
			byte optResult = packetReader.readByte();
			int gid = groupId;
			String owner = "";
			String groupName = "";
			String headUrl = "";
			String linkNo = "";
			boolean isInIt = false;//这个群我是否加入
			int verifyType = 0;
			if (optResult == 0) {
				gid = packetReader.readInt();
				groupName = packetReader.readString();
				owner = packetReader.readString();
				packetReader.readShort();
				isInIt = packetReader.readByte() == 1;
				verifyType = packetReader.readByte();
				packetReader.readInt();
				headUrl = packetReader.readString();
				linkNo = packetReader.readString();
			}
			TaltevanLog.debug("qrcode", "NsFindFriendGroup QUERY_GROUP_INFO_BY_URL gid=" + gid + ", " +
					"isSuccess=" + (optResult == 0)
					+ ", uid=" + -1
					+ ",iconUrl = " + headUrl
					+ ",linkUrlNo = " + linkNo
			);
			GroupInfoPM pm = GroupInfoPM.forSubCmdType1(51);
			pm.setRole(optResult);
			pm.setSortOrder(verifyType);
			pm.setPinned(isInIt);
			pm.setAvatarUrl(owner);
			pm.setCoverUrl(groupName);
			pm.setGroupId(gid);
			pm.setKeyword(linkNo);
			pm.setHint(headUrl);
			pm.setGroupId(gid);
			coService.sendPM(pm);
		}
			break;
		// Channel lookup by QR-code URL: everything, including the id, comes from JSON under
		// "bcst_id". A reply without that key sets cid to 0, because optInt's default replaces the
		// groupId fallback.
		case 0x0b: {
			byte optResult = packetReader.readByte();
			int cid = groupId;
			String owner = "";
			String channelName = "";
			String headUrl = "";
			String linkNo = "";
			boolean isInIt = false;//这个群我是否加入
			if (optResult == 0) {
				String jsonStr = packetReader.readString();
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(jsonStr);
					channelName = jsonObject.optString("name");
					owner = jsonObject.optString("owner_nick");
					headUrl = jsonObject.optString("iconfile");
					linkNo = jsonObject.optString("link_No");
					cid = jsonObject.optInt("bcst_id");
					jsonObject.optInt("owner");
					jsonObject.optInt("mem_num");
					isInIt = jsonObject.optInt("flag") == 1;
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			TaltevanLog.debug("qrcode", "NsFindFriendGroup QUERY_CHANNEL_INFO_BY_URL cid=" + cid + ", " +
					"isSuccess=" + (optResult == 0)
					+ ", uid=" + -1
					+ ",iconUrl = " + headUrl
					+ ",linkUrlNo = " + linkNo
			);
			GroupInfoPM pm = GroupInfoPM.forSubCmdType8(51);
			pm.setRole(optResult);
			pm.setSortOrder(0);
			pm.setPinned(isInIt);
			pm.setAvatarUrl(owner);
			pm.setCoverUrl(channelName);
			pm.setGroupId(cid);
			pm.setKeyword(linkNo);
			// Type 8 marks the message as a channel so its receiver can tell it apart from the
			// group form built in case 0x0a.
			pm.setType(8);//Ｂ频道　区别于群g操作
			pm.setHint(headUrl);
			pm.setGroupId(cid);
			coService.sendPM(pm);
		}
			break;
		default:
			break;
		}
		// Returns true for every sub-command, including unknown ones, whose remaining bytes are
		// left unread.
		return true;
	}

	public void setOptFlag(int optFlag) {
		this.optFlag = optFlag;
	}
}
