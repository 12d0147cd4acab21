/*
 * Sends group membership operations under command 0x474 and applies the server's replies to cached
 * groups. Each static entry point fetches the protocol registered under 0x474, stores its
 * arguments in the instance fields and calls send with a sub-command. onSend writes only the
 * fields that the sub-command uses. onRespond reads a leading sub-command byte and updates Group
 * objects, the group info background and listeners through sendPM. clearGroupData removes all
 * local state for a group when the current user leaves it or is removed from it.
 */
package com.taltevan.protocol.group;

import android.text.TextUtils;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.objects.Group;
import com.taltevan.objects.HashKeys;
import com.taltevan.objmgr.ObjectManager;
import com.taltevan.objmgr.background.GroupInfoBackground;
import com.taltevan.processPM.GroupInfoPM;
import com.taltevan.processPM.LoginMessage;
import com.taltevan.processPM.NorGroupPacket;
import com.taltevan.protocol.BaseProtocol2;

import im.taltevan.R;

public class GroupMemberManageProtocol extends BaseProtocol2 {
	
	/**
	 * The static methods set these request fields just before send, and onSend reads them. Their
	 * meaning depends on the sub-command; for example, targetId carries the application id for
	 * 0x08 and 0x09.
	 */
	private int groupId = 0;
	private int targetId = 0;
	private int userId = 0;
	private int memberType = 0;
	private String notice = "";
	private int[] uids;
	
	public GroupMemberManageProtocol(CoService service) {
		super(0x474, service);
	}
	
	public static void changeMemberType(CoService service, int gid, int uid, int type) {
		GroupMemberManageProtocol protocol = (GroupMemberManageProtocol) service
				.getProtocolHandler().getCCProtocol(0x474);
		protocol.setGroupId(gid);
		protocol.setUserId(uid);
		protocol.setMemberType(type);
		protocol.send(0x00);
	}
	
	public static void kickMember(CoService service, int gid, int uid) {
		GroupMemberManageProtocol protocol = (GroupMemberManageProtocol) service
				.getProtocolHandler().getCCProtocol(0x474);
		protocol.setGroupId(gid);
		protocol.setUserId(uid);
		TaltevanLog.wtf("debugTest", "NsNorGroupMemberManage,sendNsKickMember, 请求删除成员");
		protocol.send(0x01);
	}

	public static void updateGroupNotice(CoService service, int gid, String notice) {
		GroupMemberManageProtocol protocol = (GroupMemberManageProtocol) service
				.getProtocolHandler().getCCProtocol(0x474);
		protocol.setGroupId(gid);
		protocol.setNotice(notice);
		protocol.send(0x04);
	}

	public static void deleteMembers(CoService service, int gid, int[] uids) {
		GroupMemberManageProtocol protocol = (GroupMemberManageProtocol) service
				.getProtocolHandler().getCCProtocol(0x474);
		protocol.setGroupId(gid);
		protocol.setUids(uids);
		protocol.send(0x02);
	}

	public static void exitGroup(CoService service, int gid) {
		GroupMemberManageProtocol protocol = (GroupMemberManageProtocol) service
				.getProtocolHandler().getCCProtocol(0x474);
		protocol.setGroupId(gid);
		protocol.send(0x03);
	}

	/**
	 * The arguments are stored crosswise: uid goes into groupId and gid into targetId. onSend for
	 * 0x05 writes targetId first, so the wire order is gid, uid, operation, followed by a 0 byte.
	 */
	public static void setAdmin(CoService service, int gid, int uid, int operation) {
		GroupMemberManageProtocol protocol = (GroupMemberManageProtocol) service
				.getProtocolHandler().getCCProtocol(0x474);
		protocol.setGroupId(uid);
		protocol.setTargetId(gid);
		protocol.setUserId(operation);
		protocol.send(0x05);
	}

	/**
	 * Uses the same crosswise storage as setAdmin, but 0x06 writes gid, uid and operation with no
	 * trailing byte.
	 */
	public static void removeAdmin(CoService service, int gid, int uid, int operation) {
		GroupMemberManageProtocol protocol = (GroupMemberManageProtocol) service
				.getProtocolHandler().getCCProtocol(0x474);
		protocol.setGroupId(uid);
		protocol.setTargetId(gid);
		protocol.setUserId(operation);
		protocol.send(0x06);
	}

	/** Adds members to a group (e.g. a new group's first members). */
	public static void addMembers(CoService service, int gid, int[] uids) {
		GroupMemberManageProtocol protocol = (GroupMemberManageProtocol) service
				.getProtocolHandler().getCCProtocol(0x474);
		protocol.setGroupId(gid);
		protocol.setUids(uids);
		protocol.send(0x07);
	}

	/** Lets a user who applied to join a group in; optParam is the application's id. */
	public static void passAudit(CoService service, int uid, int gid, int optParam) {
		sendAudit(service, uid, gid, optParam, 0x08);
	}

	public static void rejectAudit(CoService service, int uid, int gid, int optParam) {
		sendAudit(service, uid, gid, optParam, 0x09);
	}

	/**
	 * Pass (0x08) and reject (0x09) share one layout; optParam travels in targetId and is written
	 * last, after gid and uid.
	 */
	private static void sendAudit(CoService service, int uid, int gid, int optParam, int sub) {
		GroupMemberManageProtocol protocol = (GroupMemberManageProtocol) service
				.getProtocolHandler().getCCProtocol(0x474);
		protocol.setGroupId(gid);
		protocol.setUserId(uid);
		protocol.setTargetId(optParam);
		protocol.send(sub);
	}

	private void setGroupId(int gid) {
		groupId = gid;
	}

	private void setTargetId(int tid) {
		targetId = tid;
	}

	private void setUserId(int uid) {
		userId = uid;
	}

	private void setMemberType(int type) {
		memberType = type;
	}

	private void setNotice(String notice) {
		this.notice = notice;
	}

	private void setUids(int[] uids) {
		this.uids = uids;
	}

	@Override
	public boolean onSend(int subCMD, PacketWriter writer) {
		String response = "testGroupManager, 0x474, NsNorGroupMemberManage, onSend, subCMD= " + subCMD;
		switch (subCMD) {
		case 0x00:
			// change member type
			response = response + ", gid= " + groupId + ", uid= " + userId + ", memberType= " + memberType;
			writer.writeInt(groupId);
			writer.writeInt(userId);
			// memberType is narrowed to a byte, so only its low 8 bits are sent; sub-commands 0x00
			// to 0x02 each end with a constant byte 3.
			writer.writeByte((byte)memberType);
			writer.writeByte((byte)3);
			break;
		case 0x01:
			// delete member
			response = response + ", gid= " + groupId + ", uid= " + userId;
			writer.writeInt(groupId);
			writer.writeInt(userId);
			writer.writeByte((byte)3);
			break;
		case 0x02:
			// delete group member
			writer.writeInt(groupId);
			// uids must have been set by deleteMembers. Each id is followed by a 0 byte, so two
			// ids give gid, short 2, id, 0, id, 0, then 3.
			writer.writeShort(uids.length);
			for (int id : uids) {
				writer.writeInt(id);
				writer.writeByte((byte)0);
			}
			writer.writeByte((byte)3);
			break;
		case 0x03:
			// exit group
			writer.writeInt(groupId);
			break;
		case 0x04:
			// update group notice
			writer.writeInt(groupId);
			writer.writeString(notice);
			break;
		case 0x05:
			// set as group administrator
			writer.writeInt(targetId);
			writer.writeInt(groupId);
			writer.writeInt(userId);
			writer.writeByte((byte)0);
			break;
		case 0x06:
			// remove group administrator
			writer.writeInt(targetId);
			writer.writeInt(groupId);
			writer.writeInt(userId);
			break;
		case 0x07:
			// add members: i32 gid, i16 n, [i32 uid]*n
			writer.writeInt(groupId);
			writer.writeShort(uids.length);
			for (int id : uids) {
				writer.writeInt(id);
			}
			break;
		case 0x08:
		case 0x09:
			// pass / reject an application: i32 gid, i32 uid, i32 application id
			writer.writeInt(groupId);
			writer.writeInt(userId);
			writer.writeInt(targetId);
			break;
		default:
			break;
		}
		TaltevanLog.verbose(response);
		return true;
	}

	@Override
	public void onRespond(PacketReader reader) {
		byte subCMD = reader.readByte();
		String response = "testTransponderHost, " + "0x474" + ", NsNorGroupMemberManage, onRespond, _subID= " + subCMD;
		int id = 0;
		ObjectManager om = m_service.getObjectManager();
		switch (subCMD) {
		case 0x00:
			// group member manage
			byte success = reader.readByte();
			response = response + ", 0x0, _success= " + success;
			if (success == 0) {
				id = reader.readInt();	// group id
				int opId = reader.readInt(); // manager id
				int uid = reader.readInt(); // user id
				byte type = reader.readByte();
				response = response + ", gid= " + id + ", setterID= " + opId + ", uid= " + uid + ", type= " + type;
				// The reply's type maps to a local role: 0 becomes 2, 1 becomes 4 and 2 becomes 3,
				// and any other value leaves 0. The role is stored only when the affected user is
				// the current user.
				int role = 0;
				if (type == 0) {
					role = 2;
				}
				else if (type == 1) {
					role = 4;
				}
				else if (type == 2) {
					role = 3;
				}

				boolean b = om.hasGroup(id);
				if (b) {
					Group curGroup = om.getGroup(id);
					response = response + ", isUpdateMemberList= " + curGroup.isMuted();
					// When isMuted is true, the member is re-filed under the new type and a member
					// query for the group is sent. Otherwise only the owner id is reset to the
					// current member count. In both cases isMuted is set to true afterwards.
					if (curGroup.isMuted()) {
						curGroup.removeMember(uid);
						// A new owner (type 1) is filed with the admins (key 2), where the admin list files the owner.
						curGroup.setMemberRole(type == 1 ? 2 : type, uid);

						if (type == 1) {
							curGroup.setInviteMode(uid);
						}
						GroupQueryProtocol.queryGroupMembers(m_service, id, 1);
					}
					else {
						// setOwnerId receives the member count here; for example, five collected
						// member ids store 5.
						curGroup.setOwnerId(curGroup.collectMemberIds().size());
					}
					curGroup.setMuted(true);

					GroupInfoBackground bg = om.getGroupInfoBackground();
					bg.pushMemberDetail(id, true);
					bg.pushFlag(id, curGroup.getInviteMode(), true);
					m_service.refreshObject(curGroup);
					bg.pushAdmins(id, false);
				}
				if (uid == m_service.getUserSession().userId) {
					Group norGroup = m_service.getObjectManager().getGroup(id);
					norGroup.setRole(role);
					m_service.refreshObject(norGroup);
				}
			}
			break;
		case 0x01:
			// delete single member
			byte taskId = reader.readByte();
			response = response + ", 0x1, _success= " + taskId;
			id = reader.readInt();   // group id
			String toast = null;
			if (taskId == 0) {
				int opId = reader.readInt(); // manager id
				int uid = reader.readInt(); // deleted user id
				response = response + ", gid= " + id + ", managerID= " + opId + ", uid= " + uid + ", isContainNorGroup= " + om.hasGroup(id) +
						", userID= " + m_service.getUserSession().userId;
				if (om.hasGroup(id)) {
					// When the removed user is the current user, the group's local data is cleared
					// and a LoginMessage 26 carrying the group's hash key is sent. The break then
					// leaves the switch, so no toast follows.
					if (uid == m_service.getUserSession().userId) {
						this.clearGroupData(id);
						LoginMessage lm = LoginMessage.create(26);
						lm.setDialogType(0);
						lm.setHashKey(HashKeys.makeKey(1, id));
						m_service.sendPM(lm);
						break;
					}
					Group curGroup = om.getGroup(id);
					response = response + ", isUpdateMemberList= " + curGroup.isMuted();
					if (curGroup.isMuted()) {
						curGroup.removeMember(uid);
						curGroup.setOwnerId(curGroup.collectMemberIds().size());
					}
					else {
						// Without a loaded member list, the stored value is decremented and
						// floored at 0; for example, 3 becomes 2 and 0 stays 0.
						curGroup.setOwnerId(curGroup.getOwnerId() > 0 ? curGroup.getOwnerId() - 1 : 0);
					}
					curGroup.setMuted(true);
					
					om.getGroupInfoBackground().pushMemberDetail(id, true);
					m_service.refreshObject(curGroup);
					toast = m_service.getString(R.string.remove_from_group_success);
				}
			}
			else {
				toast = m_service.getString(R.string.remove_from_group_fail);
			}
			// A toast is sent on failure, or on success when the group is cached and another user
			// was removed. A success for an uncached group leaves toast null and sends nothing.
			// The raw result byte travels as the role.
			if (!TextUtils.isEmpty(toast)) {
				GroupInfoPM pm3 = GroupInfoPM.forSubCmdType1(47);
				pm3.setRole(taskId);
				pm3.setSearchKey(toast);
				TaltevanLog.wtf("debugTest", "NsNorGroupMemberManage,onRespond, " + toast);
				pm3.setGroupId(id);
				m_service.sendPM(pm3);
			}
			break;
		case 0x03:
			// exit group
			boolean success3 = reader.readByte() == 0;
			id = reader.readInt();    // group id
			int uid = reader.readInt();   // user id
			response = response + ", 0x3, uid = " + m_service.getUserSession().userId + ", gid = " + id + "  exit uid=" + uid;
			if (!success3) {
				break;
			}
			if (uid != m_service.getUserSession().userId) {
				break;
			}
			this.clearGroupData(id);
			break;
		case 0x04:
			// update notice
			byte taskId4 = reader.readByte();
			id = reader.readInt();	// group id
			String errorContent = reader.readString();
			response = response + ", 0x4, result= " + taskId4 + ", gid= " + id + ",errorContent=" + errorContent;
			GroupInfoPM pm4 = GroupInfoPM.forSubCmdType1(11);
			pm4.setRole(taskId4);
			pm4.setSearchKey(errorContent);
			pm4.setGroupId(id);
			m_service.sendPM(pm4);
			break;
		case 0x07:
			// members added: i8 result, i32 gid, i16 n, [i32 uid]*n
			boolean added = reader.readByte() == 0;
			id = reader.readInt();
			int addedNum = reader.readShort();
			Group addedTo = om.getGroup(id);
			for (int i = 0; i < addedNum; i++) {
				int member = reader.readInt();
				if (added) {
					addedTo.setMemberRole(0, member);
				}
			}
			if (added) {
				m_service.refreshObject(addedTo);
				om.getGroupInfoBackground().pushMembers(id, true);
			}
			break;
		case 0x08:
		case 0x09:
			// application passed / rejected: i8 result, i32 gid, i32 uid
			boolean audited = reader.readByte() == 0;
			id = reader.readInt();
			int applicant = reader.readInt();
			response = response + ", audit result= " + audited + ", gid= " + id + ", uid= " + applicant;
			if (audited && subCMD == 0x08) {
				Group joined = om.getGroup(id);
				joined.setMemberRole(0, applicant);
				m_service.refreshObject(joined);
				om.getGroupInfoBackground().pushMemberCount(id);
			}
			break;
		default:
			break;
		}
		TaltevanLog.verbose(response);
	}

	/**
	 * Removes the group's chat messages and recent-list entry by its hash key, drops the group
	 * from the group background and object manager, then announces the removal with a
	 * NorGroupPacket of type 2.
	 */
	private void clearGroupData(int id) {
		String key = HashKeys.makeKey(1, id);
		m_service.getChatMsgManager().removeChatMsgs(key);
		m_service.getObjectManager().getRecentListManager().deleteItem(key);
		m_service.getObjectManager().getGroupBG().removeGroup(id);
		m_service.getObjectManager().deleteGroup(id);
		m_service.getObjectManager().removeGroup(id);
		NorGroupPacket np = NorGroupPacket.create(2);
		np.setGroupId(id);
		m_service.sendPM(np);
	}
	
}
