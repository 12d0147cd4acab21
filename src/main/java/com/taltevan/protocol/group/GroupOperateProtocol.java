/*
 * Creates groups, leaves groups and transfers group ownership under 0x472. The static entry points
 * fill fields on the handler's instance and send sub-command 0, 1 or 2, and onSend writes those
 * fields in a fixed layout. onRespond parses each reply, updates the object manager and posts
 * NorGroupPacket, LoginMessage or GroupInfoPM messages. The replies to create and transfer read
 * categoryId and transferId back from the instance, so those fields must still hold the values
 * from the matching request when the reply arrives.
 */
package com.taltevan.protocol.group;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.objects.ChannelObject;
import com.taltevan.objects.Group;
import com.taltevan.objects.HashKeys;
import com.taltevan.objmgr.ObjectManager;
import com.taltevan.processPM.GroupInfoPM;
import com.taltevan.processPM.LoginMessage;
import com.taltevan.processPM.NorGroupPacket;
import com.taltevan.protocol.BaseProtocol2;

import org.json.JSONObject;

public class GroupOperateProtocol extends BaseProtocol2 {

	private int groupId = 0;
	private int ownerUid = 0;
	private String groupName = "";
	private int eid = 0;
	private String introduction = "";
	private int[] addMembers;
	private JSONObject json = null;
	private int transferId = 0;
	private int verifyMode = 0;
	/**
	 * Starts at 3; createGroup always overwrites it.
	 */
	private byte verifyType = 3;
	private int categoryId;
	private String desc;
	private int[] tags;
	private String extra;

	public GroupOperateProtocol(CoService service) {
		super(0x472, service);
	}

	/**
	 * tags must have at least three entries and members must be non-null, because onSend indexes
	 * tags 0 to 2 and reads members.length. verifyType is narrowed to a byte.
	 */
	public static void createGroup(CoService service, String name,
			int verifyMode, int verifyType, String introduction, int[] members, int entId,
			int categoryId, String desc, int[] tags, String extra) {
		GroupOperateProtocol protocol = (GroupOperateProtocol) service
				.getProtocolHandler().getCCProtocol(
						0x472);
		protocol.setGroupName(name);
		protocol.setVerifyMode(verifyMode);
		protocol.setIntroduction(introduction);
		protocol.setVerifyType((byte) verifyType);
		protocol.setAddMembers(members);
		protocol.setEid(entId);
		protocol.setCategoryId(categoryId);
		protocol.setDesc(desc);
		protocol.setTags(tags);
		protocol.setExtra(extra);

		protocol.send(0);
	}

	public static void sendGroupLeave(CoService service, int gid) {
		GroupOperateProtocol protocol = (GroupOperateProtocol) service
				.getProtocolHandler().getCCProtocol(
						0x472);
		protocol.setGroupId(gid);
		// 100 is the value that case 1 of onRespond compares respType with before it skips the
		// LoginMessage.
		protocol.send(1, 100);
	}

	public static void sendGroupTransfer(CoService service, int gid, int newUid) {
		GroupOperateProtocol protocol = (GroupOperateProtocol) service
				.getProtocolHandler().getCCProtocol(
						0x472);
		protocol.setGroupId(gid);
		protocol.setTransferId(newUid);
		protocol.send(2);
	}

	private void setGroupId(int gid) {
		groupId = gid;
	}

	private void setEid(int id) {
		eid = id;
	}

	private void setGroupName(String gName) {
		groupName = gName;
	}

	private void setVerifyMode(int mode) {
		verifyMode = mode;
	}

	private void setIntroduction(String intro) {
		introduction = intro;
	}

	private void setTransferId(int id) {
		transferId = id;
	}
	private void setVerifyType(byte type) {
		verifyType = type;
	}

	private void setDesc(String desc) {
		this.desc = desc;
	}
	private void setTags(int[]tags) {
		this.tags = tags;
	}
	private void setExtra(String extra) {
		this.extra = extra;
	}

	/**
	 * There is no default case, so an unknown sub-command writes nothing and still returns true.
	 */
	@Override
	public boolean onSend(int subID, PacketWriter out) {
		String _s = "testGroupManager, 0x472, NsNorGroupOperate, onSend, subCmd= "
				+ subID;
		switch (subID) {
		case 0: {
			out.writeInt(eid);
			out.writeInt(ownerUid);
			out.writeString(groupName);
			out.writeByte(verifyType);
			out.writeByte((byte) verifyMode);
			out.writeString(introduction);
			out.writeString(desc);
			out.writeInt(tags[0]);
			out.writeInt(tags[1]);
			out.writeInt(tags[2]);
			out.writeString(extra);
			// The member count comes before the member ids, and the category id follows them.
			out.writeShort(addMembers.length);

			for (int i = 0; i < addMembers.length; i++) {
				out.writeInt(addMembers[i]);
			}
			out.writeInt(categoryId);
			_s += ", testCreateNormalGroup,  name= " + groupName +
					", mAddGroupMember= " + addMembers+" eid="+eid+",cid ="+categoryId;
			break;
		}
		case 1: {
			out.writeInt(groupId);
			_s += ", gid= " + groupId;
			break;
		}
		case 2: {
			out.writeInt(groupId);
			out.writeInt(transferId);
			_s += ", gid= " + groupId + ", transferID= " + transferId;
			break;
		}
		}
		TaltevanLog.verbose(_s);
		return true;
	}

	@Override
	public boolean onRespond(int respType, PacketReader in) {
		final int subID = in.readByte();
		String _s = "testGroupManager, 0x472, NsNorGroupOperate, onRespond, subID= "
				+ subID;
		ObjectManager objectManager = m_service.getObjectManager();
		switch (subID) {
		case 0: {
			// The leading int is read and dropped to keep the reader aligned; the string at the
			// step below is skipped the same way.
			in.readInt();
			final byte result = in.readByte();
			final int rGid = in.readInt();
			String gName = in.readString();
			byte isPublic = in.readByte();
			byte verifyType = in.readByte();
			String groupNote = in.readString();
			String headUrl = in.readString();
			int headParts[] = {in.readInt(), in.readInt(), in.readInt()};
			String headExtra = in.readString();
			in.readString();
			String respStr1 = in.readString();
			int entId = in.readInt();
			String groupLinkUrl = in.readString();
			_s += ", testCreateNormalGroup, result= " + result + "  gid="+rGid+"  eid="+entId+ "  groupLink = "+groupLinkUrl;
			NorGroupPacket pkt = NorGroupPacket
					.create(1);
			// Only a successful create changes the object manager. The result packet is posted in
			// both cases, built from the parsed reply fields.
			if (result == 0) {
				Group group = objectManager.getGroup(rGid);
				group.setName(gName);
				group.setPublicType(isPublic);
				group.setVerifyMode(verifyType);
				group.setNote(groupNote);
				group.setEnterpriseId(entId);
				group.setLinkUrl(groupLinkUrl);
				group.setHeadUrl(headUrl);
				group.setMemberTypes(headParts);
				group.setAvatarUrl(headExtra);
				// The creator is recorded as member type 4, the same value case 1 treats as host.
				group.setMyMemberType(4);
				// categoryId is the instance field from the request, not a reply field. When it is
				// non-zero, that channel takes the new gid and name and is refreshed by its key.
				if (categoryId != 0) {
					group.setCategoryId(categoryId);
					ChannelObject channelObject = objectManager.getChannel(categoryId);
					channelObject.setId(rGid);
					channelObject.setExtra(gName);
					m_service.refreshObjectByName(HashKeys.makeKey(
							8, categoryId));
				}

				objectManager.getGroupBG().addGroup(entId, group);
				objectManager.markGroupCreated(rGid);

				HashKeys.makeKey(1, rGid);
			} else {
				_s += ", reason=" + respStr1;
				pkt.setReason(respStr1);
			}
			pkt.setGroupId(rGid);
			pkt.setGroupName(gName);
			pkt.setNote(groupNote);
			pkt.setResult(result);
			pkt.setEnterpriseId(0,entId);

			// The enterprise name is added only when the object manager knows that enterprise.
			if(m_service.getObjectManager().hasEnterprise(entId)) {
				pkt.setEnterpriseName(m_service.getObjectManager().getEnterprise(entId).getName());
			}

			pkt.setSource(0);
			m_service.sendPM(pkt);
			break;
		}
		case 1: {
			final int gid = in.readInt();
			final byte result = in.readByte();

			_s += ", gid= " + gid + ", result= " + result + " identify="
					+ respType;

			if (result == 0) {
				// The group is fetched before it is deleted so its member type can still choose
				// the LoginMessage type; the null check covers a group that is not found.
				Group group = objectManager.getGroup(gid);
				String key = HashKeys.makeKey(1, gid);
				// Removal runs from the recent list, the group handler and the object manager, and
				// then the group's messages are cleared, before the type-2 packet is posted.
				m_service.getObjectManager().getRecentListBG().removeWithNotify(key);
				objectManager.getRecentListManager()
						.deleteItem(key);

				objectManager.getGroupBG().removeGroup(gid);
				objectManager.deleteGroup(gid);
				objectManager.clearGroupMessages(gid);

				NorGroupPacket pkt = NorGroupPacket
						.create(2);
				pkt.setGroupId(gid);
				m_service.sendPM(pkt);
				// Any respType other than 100 posts LoginMessage 26, with type 3 for the host and
				// type 1 otherwise.
				if(respType != 100) {
					LoginMessage pm = LoginMessage.create(26);
					_s += ", host= " + (group == null ? "null" : group.getMyMemberType());
					// member type 4 is the group host
					if(group != null && group.getMyMemberType() == 4) {
						pm.setType(3);
					}
					else {
						pm.setType(1);
					}
					pm.setKey(key);
					m_service.sendPM(pm);
				}

			}
			break;
		}
		case 2: {
			final int gid = in.readInt();
			final byte result = in.readByte();

			_s += ", gid= " + gid + ", result= " + result + ", userID= "
					+ m_service.getUserSession().userId + ", transferID= " + transferId;

			GroupInfoPM pm = GroupInfoPM
					.forSubCmd(25);

			boolean success = (result == 0);

			// On success the caller's member type becomes 0 and the new owner's becomes 1. The
			// target is transferId from the instance, so a second transfer sent before this reply
			// would change who is promoted. GroupInfoPM 25 is posted whether or not the transfer
			// succeeded.
			if (success) {

				GroupMemberManageProtocol.changeMemberType(m_service, gid,
						m_service.getUserSession().userId, 0);
				GroupMemberManageProtocol.changeMemberType(m_service, gid,
						transferId, 1);
			}
			pm.setSuccess(success);
			pm.setGroupId(gid);
			m_service.sendPM(pm);

			break;
		}
		}
		TaltevanLog.verbose(_s);
		return true;
	}

	public void setAddMembers(int[] addMembers) {
		this.addMembers = addMembers;

	}

	public void setCategoryId(int mCategoryId) {
		categoryId = mCategoryId;
	}
}
