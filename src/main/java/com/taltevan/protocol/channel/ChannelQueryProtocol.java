/*
 * Sends command 1867 queries for a channel's members, details and admins, and applies the replies
 * to the ObjectManager's channel, contact and group objects. Senders set channelId on the instance
 * the handler returns. Member and admin queries pack a sort code and a below flag into one int
 * with encodeQueryArgs and pass it to send. onRespond decodes its first argument with
 * decodeQueryArgs to choose what follow-up to push to GroupInfoBackground. Sub IDs 2 to 4 are
 * handed to private respond methods, and each branch reads fields strictly in packet order.
 */
package com.taltevan.protocol.channel;

import android.text.TextUtils;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.ObjectList;
import com.taltevan.net.CCProtocolHandler;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.objects.ChannelObject;
import com.taltevan.objects.ContactInfo2;
import com.taltevan.objects.Group;
import com.taltevan.objmgr.ObjectManager;
import com.taltevan.objmgr.background.GroupInfoBackground;
import com.taltevan.processPM.GroupInfoPM;
import com.taltevan.protocol.BaseProtocol2;
import com.taltevan.protocol.LoginQueryProtocol;

import java.util.ArrayList;
import java.util.List;

public class ChannelQueryProtocol extends BaseProtocol2 {
	
	/**
	 * onSend writes channelId at the start of every body; userId is appended only for sub-command
	 * 4.
	 */
	private int userId;
	private int channelId = 0;
	
	/**
	 * Sub-command 1 asks for the detail record handled by case 1 of onRespond; no packed argument
	 * is passed.
	 */
	public static void sendChannelDetailQuery(CCProtocolHandler handler, int cid) {
		ChannelQueryProtocol ccProtocol = (ChannelQueryProtocol) handler
				.getCCProtocol(1867);
		ccProtocol.channelId = cid;
		ccProtocol.send(1);
	}
	
	/**
	 * Shorthand for a member query with the below flag set to true.
	 */
	public static void sendChannelQuery(CoService service, int cid, int querySort) {
		sendChannelAllMembers(service, cid, querySort, true);
	}
	
	/**
	 * Sends sub-command 2 before sub-command 0, both with the same packed value; querySort 2 with
	 * below true gives (2 << 8) | 1 = 513.
	 */
	public static void sendChannelAllMembers(CoService service, int cid, int querySort, boolean below) {
		ChannelQueryProtocol ccProtocol = (ChannelQueryProtocol) (service
				.getProtocolHandler()).getCCProtocol(1867);
		ccProtocol.channelId = cid;
		
		int querysort = encodeQueryArgs(querySort, below);
		
		TaltevanLog.verbose("NsChannelQuery(sendNsChannelAllMember) : " + querySort + " , " + below + " , " + querysort);
		
		ccProtocol.send(2, querysort);
		ccProtocol.send(0, querysort);
	}
	
	/**
	 * Uses sort 3 with below true, which packs to 769, so the admin reply ends in
	 * pushChannelAdmins. Only sub-command 2 is sent, through the CoService singleton rather than a
	 * passed service.
	 */
	public static void sendChannelAdminQuery(int cid) { //管理成员列表 Administrator
		ChannelQueryProtocol ccProtocol = (ChannelQueryProtocol) (CoService.getInstance().getProtocolHandler())
				.getCCProtocol(1867);
		ccProtocol.channelId = cid;
		ccProtocol.send(2, encodeQueryArgs(3, true));
	}
	
	public ChannelQueryProtocol(CoService service) {
		super(1867, service);
	}
	
	@Override
	public boolean onSend(int sub, PacketWriter writer) {
		writer.writeInt(this.channelId);
		
		switch (sub) {
			case 4:
				writer.writeInt(this.userId);
				break;
		}
		
		TaltevanLog.debug("NsChannelQuery onSend 0x" + sub + ",cid=" + channelId + ",uid=" + userId);
		return true;
	}
	
	// packs the query sort into the high bits and the flag into the low byte
	private static int encodeQueryArgs(int querySort, boolean below) {	
		int param = below ? 1 : 0;
		// The shift drops the top 8 bits of querySort, so sorts above 0x00FFFFFF do not survive
		// the round trip.
		return (querySort << 8) | (param & 0x000000FF);
	}
	
	private static int[] decodeQueryArgs(int argument) {
		// The arithmetic shift returns the sort and the mask returns 0 or 1 for values built by
		// encodeQueryArgs, so 513 decodes to {2, 1}.
		return new int[]{ (argument >> 8), (argument & 0x000000FF) };
	}
	
	@Override
	public boolean onRespond(int querysort, PacketReader reader) {
		byte subID = reader.readByte();
		
		TaltevanLog.debug("NsChannelQuery onRespond sub 0x= " + subID + " , " + querysort);
		
		ObjectManager manager = m_service.getObjectManager();
		GroupInfoBackground groupInfoBg = manager.getGroupInfoBackground();
		
		switch (subID) {
			case 0: {
				int channelID = reader.readInt();
				ChannelObject channel = manager.getChannel(channelID);
				channel.onChannelUpdated(0);
				
				// 成员
				int size = reader.readCount();
				// hasSeenMemberList collects non-friends, whose details are requested for sort 1.
				// hasNoNameList is only counted, in the sort 2 log.
				List<Integer> hasSeenMemberList = new ArrayList<Integer>();
				ObjectList<Integer> hasNoNameList = new ObjectList<Integer>();
				int uid = m_service.getUserSession().userId;
				for (int i = 0; i < size; i++) {
					int memberUid = reader.readInt();
					// Every listed member, the current user included, gets role 0 here; roles 1
					// and 2 come only from respondAdminList.
					channel.setMemberRole(memberUid, 0);
					
					// Only entries other than the current user's uid are checked, so neither list
					// holds that uid.
					if (uid != memberUid) {
						ContactInfo2 info = manager.getContact(memberUid);
						if (!info.isFriend()) {
							hasSeenMemberList.add(memberUid);
						}
						
						if (TextUtils.isEmpty(info.getName())) {
							hasNoNameList.add(memberUid);
						}
					}
				}
				
				int[] ret = decodeQueryArgs(querysort);
				int querySort = ret[0];
				boolean below = ret[1] != 0x00;
				
				// Sorts other than 1 and 2 stop after the roles are set and push no follow-up.
				switch (querySort) {
					case 1:
						TaltevanLog.verbose("NsChannelQuery, 0x1, size=" + size +
								", strangerSize= " + hasSeenMemberList.size() +
								", groupType= " + channel.getGroupType() +
								", memberNum= " + channel.getRoleCount());
						if (!hasSeenMemberList.isEmpty()) {
							LoginQueryProtocol.prepareUidList(m_service.getProtocolHandler(), hasSeenMemberList);
						}
						
						groupInfoBg.pushCounterDetail(channelID, true);
						break;
					case 2:
						TaltevanLog.info("at~", "NsChannelQuery(onRespond,SUB_CHANNEL_MEMBER, QUERY_FOR_WHAT_SORT_MEMBER) : "
								+ size + " , " + hasNoNameList.size());
						
						groupInfoBg.pushSubCommand(8, channelID, below);
						break;
				}
				
				break;
			}
			case 1: {
				int channelID = reader.readInt();
				
				String userID = reader.readString();
				String addAt = reader.readString();
				int hostUid = reader.readInt();
				byte level = reader.readByte();
				String description = reader.readText();
				// Three ints are read in packet order and stored as the icon colour.
				int[] flags = { reader.readInt(), reader.readInt(), reader.readInt() };
				String invite_code = reader.readString();
				String channelUrl = reader.readText();
				int loginAt = reader.readInt();
				int offlineIcon = reader.readInt();
				String extra = reader.readString();
				
				ChannelObject channel = manager.getChannel(channelID);
				
				// Setter names differ from the read names. The first string becomes both name and
				// title and the second becomes the channel name. loginAt becomes the message count
				// (logged as memSize), and offlineIcon becomes the version.
				channel.setName(userID);
				channel.setTitle(userID);
				channel.setChannelName(addAt);
				channel.setLevel(level);
				channel.setHostUid(hostUid);
				
				channel.setDescription(description);
				channel.setIconColor(flags);
				channel.setInviteCode(invite_code);
				channel.setChannelUrl(channelUrl);
				channel.setMessageCount(loginAt);
				channel.setVersion(offlineIcon);
				channel.setExtra(extra);
				// Counter detail and profile are pushed only after every field is stored; then
				// both the manager and the service refresh the channel.
				groupInfoBg.pushCounterDetail(channelID, true);
				groupInfoBg.pushGroupProfile(channel, (byte) 0, "");
				manager.refreshChannel(channelID);
				m_service.refreshObject(channel);
				
				TaltevanLog.debug("NsChannelQuery 0x1 SUB_CHANNEL_DETAIL cid ="+channelID+",memSize="+loginAt);
				break;
			}
			case 2: {//channel admin and tag
				respondAdminList(querysort, reader);	
				break;
			}
			case 3: {
				respondMemberRemark(reader);
				break;
			}
			case 4: {
				respondMemberInChannel(reader);	
				break;
			}
			default:
				break;
		}
		
		return true;
	}
	
	private void respondMemberInChannel(PacketReader reader) {
		int channelID = reader.readInt();
		int memberID = reader.readInt();
		byte status = reader.readByte();
		
		TaltevanLog.info("debugTest", "NsChannelQuery,respondQueryMemberIsInChannel, "
				+ channelID + " , " + memberID + " , " + status);
		
		GroupInfoPM pm = GroupInfoPM.forSubCmdType1(49);
		pm.setGroupId(channelID);
		pm.setRankAt(0, memberID);
		// Any non-zero status counts as in the channel. The member id goes into rank slot 0 of a
		// GroupInfoPM made by forSubCmdType1(49).
		pm.setInGroup(status != 0);
		m_service.sendPM(pm);
	}
	
	private void respondMemberRemark(PacketReader reader) {
		int channelID = reader.readInt();
		int memberNum = reader.readCount();
		
		ObjectManager manager = m_service.getObjectManager();
		Group group = manager.getGroup(channelID);
		
		TaltevanLog.wtf("debugTest", "NsChannelQuery(respondChannelMemberRemark)" + channelID + " , " + memberNum);
		// Nicknames are cleared first so members missing from this reply keep no old remark. A
		// count of 0 leaves the group with none.
		group.clearNicknames();
		
		for (int i=0; i<memberNum; i++) {
			int uid = reader.readInt();
			String remark = reader.readString();
			
			// A uid listed twice keeps the later remark.
			group.setNickname(uid, remark);
		}
		
		GroupInfoBackground groupInfoBg = manager.getGroupInfoBackground();
		groupInfoBg.pushMembers(channelID, false);
	}
	
	private void respondAdminList(int arguments, PacketReader reader) {
		ObjectManager objectManager = m_service.getObjectManager();
		
		int uid = m_service.getUserSession().userId;
		GroupInfoBackground groupInfoBg = objectManager.getGroupInfoBackground();
		
		int channelid = reader.readInt();
		ChannelObject channel = objectManager.getChannel(channelid);
		IndexedMap<Integer,Integer> adminList = channel.getAdminList();
		
		//管理员列表 包括创建者和其他管理员
		channel.setMyRole(0);
		// A host uid of 0 is skipped, leaving no host entry in the role table or in adminList.
		if(channel.getHostUid() != 0){
			channel.setMemberRole(channel.getHostUid(), 1);
			adminList.put(channel.getHostUid(), 1);
							
			// My role is 1 when the current user is the host and 2 when listed as admin; the
			// loop runs later, so 2 wins.
			if(channel.getHostUid() == uid)
				channel.setMyRole(1); 
			
			TaltevanLog.debug("NsChannelQuery, 0x3,host  uid="+channel.getHostUid());
		}
		
		int size = reader.readCount();
		TaltevanLog.verbose("NsChannelQuery, 0x3, size=" + size );
		for (int i = 0; i < size; i++) {
			int adminUid = reader.readInt();
			
			if(adminUid == uid){
				channel.setMyRole(2); 
			}
			
			channel.setMemberRole(adminUid, 2);
			// Entries go into the channel's existing admin map; a uid already present, such as the
			// host, is overwritten with 2.
			adminList.put(adminUid, 2);
			
			TaltevanLog.debug("NsChannelQuery, 0x3,admin  uid="+adminUid);
		}
		
		int[] ret = decodeQueryArgs(arguments);
		int querySort = ret[0];
		boolean below = ret[1] != 0x00;
		
		// Sort 3 is the value sendChannelAdminQuery packs. Any sort other than 1 to 3 pushes
		// nothing once the roles are stored.
		switch (querySort) {
			case 1:
				
				TaltevanLog.verbose("NsChannelQuery, 0x3, size=" + size +
						", groupType= " + channel.getGroupType() +
						", memberNum= " + channel.getRoleCount());
				
				groupInfoBg.pushRole(channelid);
				m_service.refreshObject(objectManager.getChannel(channelid));
				break;
				
			case 2:
				
				TaltevanLog.info("at~", "NsChannelQuery(onRespond,SUB_CHANNEL_ADMIN, QUERY_FOR_WHAT_SORT_MEMBER) : " + size);
				
				groupInfoBg.pushSubCommand(8, channelid, below);
				
				break;
			case 3:
				groupInfoBg.pushChannelAdmins(channelid, false);
				break;
		}
	}
}
