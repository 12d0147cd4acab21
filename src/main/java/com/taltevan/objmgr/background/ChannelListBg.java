/*
 * Keeps a map of channel categories with their member lists and answers the UI's group and channel
 * messages. registerActivityMsgHandlers binds message types 4, 23 and 52 to code that either
 * builds a list message from local state and sends it back, or passes the request to a protocol
 * call. When an icon path is given, the upload task runs first and the protocol call is made from
 * its callback with the returned URL. The channel lists are read from the object manager's shared
 * channel map, and building any of them also removes the entries whose unique code is empty.
 * setAdmins caches the admin ids that checkAdminList reads, and the relation results are handed on
 * to the object manager's sync handler.
 */
package com.taltevan.objmgr.background;

import android.os.Message;
import android.text.TextUtils;

import com.taltevan.core.CoService;
import com.taltevan.core.MessageHub;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.ItemComparator;
import com.taltevan.misc.StringUtil;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.objects.ChannelObject;
import com.taltevan.objects.Group;
import com.taltevan.objects.GroupCategory;
import com.taltevan.objects.HashKeys;
import com.taltevan.objmgr.ChannelBoard;
import com.taltevan.objmgr.ObjectManager;
import com.taltevan.processPM.ChannelMessage;
import com.taltevan.processPM.GroupListPM;
import com.taltevan.processPM.LoginMessage;
import com.taltevan.processPM.NorGroupPacket;
import com.taltevan.protocol.GroupEditProtocol;
import com.taltevan.protocol.group.GroupMemberManageProtocol;
import com.taltevan.protocol.group.GroupModInfoProtocol;
import com.taltevan.protocol.group.GroupOperateProtocol;
import com.taltevan.protocol.channel.ChannelMemberProtocol;
import com.taltevan.protocol.channel.ChannelOperateProtocol;
import com.taltevan.protocol.channel.ChannelQueryProtocol;
import com.taltevan.protocol.channel.ModChannelInfoProtocol;
import com.taltevan.protocol.channel.SomeMembersQueryProtocol;
import com.taltevan.task.UploadTask;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 频道列表
 */
public class ChannelListBg extends BackgroundMgr {
	/**
	 * Used by the handlers to reach group state, clear group members and get the sync handler that
	 * takes the relation results.
	 */
	private ObjectManager objectManager = null;
	/**
	 * Only setFilterEnabled uses it, to pass on the enabled flag.
	 */
	private ChannelBoard boardController = null;

	// 频道列表
	private IndexedMap<Integer, GroupCategory> channelMap;

	/**
	 * Starts with an empty category map, which setChannelMap later replaces and addMember fills
	 * one member at a time.
	 */
	public ChannelListBg(CoService m_service, ObjectManager objectManager) {
		super(m_service);
		this.m_service = m_service;
		this.objectManager = objectManager;
		boardController = new ChannelBoard(m_service);

		// 初始化频道列表
		channelMap = new IndexedMap<Integer, GroupCategory>();
	}

	/**
	 * Stores a copy of the given map and then restores the names in it from the object manager. It
	 * sorts the result and finishes by sending sub 12 state to the UI, so callers need not send it
	 * again.
	 */
	public void setChannelMap(IndexedMap<Integer, GroupCategory> newChannelMap) {
		channelMap = newChannelMap.copy();

		// 还原频道名称
		for (int i = 0; i < newChannelMap.size(); i++) {
			// The loop reads the caller's map by index, and keyAt and valueAt at the same index
			// belong to one entry.
			GroupCategory channel = newChannelMap.valueAt(i);
			int channelId = newChannelMap.keyAt(i);

			// Category 2 keeps its own name, and sortChannels also puts it last.
			if (channelId != 2) {
				String channelName=null;
				// The name is read only when the object manager has the channel, so an unknown id
				// leaves channelName null and keeps the category's current name.
				if(m_service.getObjectManager().hasChannel(channelId)){
					channelName=m_service.getObjectManager().getChannel(channelId).getName();
				}
				// A null or empty name from the object manager never overwrites the existing one.
				if(!TextUtils.isEmpty(channelName)){
					channel.setName(channelName);
				}
			}

		}

		// Sorting before sendChannelState makes the UI get categories and members in their display
		// order.
		sortChannels();

		// 告知界面显示刷新最新的频道列表
		sendChannelState(1);
	}

	// 对频道列表内的好友根据昵称进行排序
	public void sortChannels() {
		// Each category's members are sorted first, and then the categories themselves are sorted.
		for (int i = 0; i < channelMap.size(); i++) {
			channelMap.valueAt(i).sortMembers();
		}
		// 对频道列表进行排序,id为2的频道排在最后
		channelMap.sort(new ItemComparator<GroupCategory>() {
			@Override
			public int compare(GroupCategory category1, GroupCategory category2) {
				// Category 2 always compares as greater, so it ends up last; the others are
				// ordered by StringUtil.compare on their names. For example, 5 "b", 2 "a", 3 "a"
				// come out as 3, 5, 2.
				if (category1.getId() == 2) {
					return 1;
				} else if (category2.getId() == 2) {
					return -1;
				} else
					return StringUtil.compare(category1.getName(), category2.getName());
			}
		});
	}

	/**
	 * Returns the ids in the map's key order and leaves out category 2. An empty map gives an
	 * empty list.
	 */
	public List<Integer> getChannelIds() {
		List<Integer> channelIdList = new LinkedList();
		// 获取频道列表的id
		for (int channelId : channelMap.keys()) {
			// Category 2 is left out here in the same way it is kept apart from renaming and
			// sorted last.
			if (channelId != 2)
				channelIdList.add(channelId);
		}
		return channelIdList;
	}

	public IndexedMap<Integer, GroupCategory> getChannelMap() {
		return channelMap;
	}

	// 本地活动Handler
	@Override
	public void registerActivityMsgHandlers() {

		// Type 4 carries a GroupListPM. Sub-commands other than 12 and 21 are ignored.
		this.m_service.addMessageHandler(4, new MessageHub.MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				GroupListPM pm = GroupListPM.fromBundle(msg.getData());
				// Sub-command 12 resends the group list. Sub-command 21 sends the admin-only
				// list.
				switch (pm.getSubCMD()) {
				case 12:
					objectManager.getGroupBG().refresh();
					break;
				case 21:
					m_service.sendPM(buildAdminList(false));
					break;
				}
			}
		});

		// Type 23 carries group requests as a NorGroupPacket, and each sub-command reads only the
		// packet fields it needs.
		this.m_service.addMessageHandler(23, new MessageHub.MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				NorGroupPacket pm = NorGroupPacket.fromBundle(msg.getData());
				switch (pm.getSubCMD()) {
		        case 1:
		        	// 创建群组操作,先上传图片拿url
		        	String name=pm.getName();
		    		// The values are read into locals before the upload is queued, so the callback
		    		// uses the packet's values even though it runs later.
		    		int categoryId=pm.getCategoryId();
		    		String introduction=pm.getIntroduction();
		    		int verifyType=pm.getVerifyType();
		    		int verifyMode =pm.getVerifyMode(0);
		    		int tranferEnabled=pm.getTransferEnabled();
		    		int tagsCount=pm.getItemCount();
		    		// Tags are read with getIntItem, in order, for getItemCount entries. A count
		    		// of zero gives an empty array.
		    		int[] tags=new int[tagsCount];
		    		if(tagsCount >0){
		    		for(int i=0;i<tagsCount;i++){
		    			tags[i]=pm.getIntItem(i);
		    		}
		    		}
		    		String iconPath=pm.getIconPath();
		    		int[] warningList=pm.getWarningList();
		    		String rsvStr=pm.getReserveStr();
		    		// createGroup is called only from onUploaded, so the group is created with the
		    		// uploaded icon's URL and not the local path.
		    		m_service.getHttpUploadTasks().addTask(new UploadTask(m_service,iconPath,new UploadTask.Callback(){
						@Override
						public void onUploaded(String iconUrl) {
						   GroupOperateProtocol.createGroup(m_service, name, categoryId, verifyType, introduction, tags, verifyMode, tranferEnabled, iconUrl, warningList, rsvStr);						
						}}));
					break;
		        // Changes a group's icon. The icon is uploaded first, and the URL is then sent
		        // together with the packet's warning list and reserve string.
		        case 10:
		        	int groupId=pm.getGroupId();
		        	int[] warnningLists=pm.getWarningList();
		        	String remarkStr=pm.getReserveStr();
		        	String iconPath1=pm.getIconPath();
		        	m_service.getHttpUploadTasks().addTask(new UploadTask(m_service,iconPath1,new UploadTask.Callback(){
						@Override
						public void onUploaded(String iconUrl) {
						 GroupModInfoProtocol.sendHeadUrl(m_service.getProtocolHandler(), groupId, iconUrl, warnningLists, remarkStr);
							
						}}));
		        	break;
		        // Answers a join request. optParam names the notice in chat (0, 8) that records
		        // the answer.
		        case 8:
		        	int mGroupId=pm.getGroupId();
		        	int optParam = pm.getOptParam(0);
		    		int uid = pm.getUserId(0);
		    		byte opt = pm.getAuditOpt();
		    		// Opt 0 rejects and records answer 1, and opt 1 passes and records answer 2.
		    		// Any other value is only logged and sends nothing.
		    		switch (opt) {
		    		case 0:
		    			GroupMemberManageProtocol.rejectAudit(m_service, uid, mGroupId, optParam);
		    			// the notice answered (optParam, its message of chat 0/8) keeps the answer (SessionMgr.applyNotices);
		    			// the chat's messages in memory are read again from its table
		    			m_service.getDataManager().getChannelTable(HashKeys.makeKey(0, 8)).setNoticeAnswer(optParam, 1);
		    			break;
		    		case 1:
		    			GroupMemberManageProtocol.passAudit(m_service, uid, mGroupId, optParam);
		    			m_service.getDataManager().getChannelTable(HashKeys.makeKey(0, 8)).setNoticeAnswer(optParam, 2);
		    			break;
		    		default:
		    			TaltevanLog.error("debug", "CoGroupListBG(onActivityMsg) : SUB_APPLY_GROUP_OPT opt=" + (int) opt);
		    			break;
		    		}
		    		// Runs for every opt value, including the logged ones, so the chat (0, 8)
		    		// messages held in memory are always dropped afterwards.
		    		m_service.getChatMsgManager().removeByKey(HashKeys.makeKey(0, 8));
		        	break;
		        // Adds members to a group. The group's local member list is cleared before the
		        // request is sent.
		        case 5:
		        	int newGroupId=pm.getGroupId();
		    		
		    		int uidNumber = pm.getItemCount();
		    		// 清空群组成员列表
		    		objectManager.clearGroupMembers(newGroupId);
		    		// The uids come from the packet's hash keys through HashKeys.getId, one for
		    		// each item.
		    		int[] uids=new int[uidNumber];
		    		for(int i=0;i<uidNumber;i++){
		    			uids[i]=HashKeys.getId(pm.getHashKey(i));
		    		}
		    		GroupMemberManageProtocol.addMembers(m_service, newGroupId, uids);
		    		break;
		        // Here the members to remove come as plain int items, not hash keys, and they go
		        // to sendBranchList.
		        case 6:
		        	// 删群员
		        	int groupId1=pm.getGroupId();
		        	int uidNum = pm.getItemCount();
		    		int[] uids1=new int[uidNum];
		    		for(int i=0;i<uidNum;i++){
		    			uids1[i]=pm.getIntItem(i);
		    		}
		        	GroupModInfoProtocol.sendBranchList(m_service.getProtocolHandler(), groupId1, uids1);
		        	break;
		        // Edit type 0 deletes the selected group using the verify flag, and type 1 selects
		        // all. Any other edit type does nothing.
		        case 7:
		        	int editModType=pm.getEditType();
		        	switch(editModType){
		        	case 0:
		        		int selGroupId=pm.getSelectedGroupId();
		        		int verifyFlag=pm.getVerifyFlag();
		        		// 发送销毁指令
		        		GroupEditProtocol.deleteGroup(m_service, verifyFlag, selGroupId);
		        		break;
		        	case 1:
		        		GroupEditProtocol.selectAll(m_service);
		        		break;
		
		        	}
		        	
		        	break;
		        
				}
			}
		});

		// Type 52 carries channel requests as a ChannelMessage. Most of them read the channel id
		// from key slot 0.
		this.m_service.addMessageHandler(52, new MessageHub.MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				ChannelMessage channelMsg = ChannelMessage.wrap(msg.getData());
				switch (channelMsg.getSubCMD()) {
				// Creating a channel uploads the icon first, and the channel info goes out from
				// the callback with the returned URL, the colour and the word.
				case 0:
					String name = channelMsg.getKeyName(0);
					int isPublic = channelMsg.getPub();
					String channelProfile = channelMsg.getNote();
					int categoryId = channelMsg.getCategoryId();
					String iconPath = channelMsg.getChannelHeadUrl(0);
					int[] color = channelMsg.getPhotoColor(0);
					String iconWord = channelMsg.getPhotoWord(0);
					// 先上传图片获取url
					m_service.getHttpUploadTasks().addTask(new UploadTask(m_service, iconPath, new UploadTask.Callback(){
						@Override
						public void onUploaded(String iconUrl) {
							ChannelOperateProtocol.sendChannelInfo(m_service, name, isPublic, channelProfile, categoryId, iconUrl, color, iconWord);
						}
					}));
					break;

				// Removes the channel given in key slot 0.
				case 1:
					int checkChannelId = channelMsg.getKeyId(0);
					ChannelOperateProtocol.sendChannelRemove(m_service, checkChannelId);
					break;

				// Hands channel ownership to another member.
				case 2:
					int optionChannelId = channelMsg.getKeyId(0);
					// The owner hands the channel to the member named by the transfer uid.
					int option = channelMsg.getTransferUid();
					ChannelOperateProtocol.sendTransferOwner(m_service, optionChannelId, option);
					break;

				case 3:
					int channelId = channelMsg.getKeyId(0);
					// Sets (type 2) or clears (type 0) the member's manager role.
					int num = channelMsg.getUid();
					int memberType = channelMsg.getMemberType(0);
					ChannelMemberProtocol.addMember(m_service, channelId, num, memberType);
					break;

				// Removes one member, given by the message uid, from the channel in key slot 0.
				case 4:
					int groupId = channelMsg.getKeyId(0);
					int quitMemberId = channelMsg.getUid();
					ChannelMemberProtocol.removeMember(m_service, groupId, quitMemberId);
					break;

				// Adds every uid from getMemberUids to the channel.
				case 5:
					int transferedChannelId = channelMsg.getKeyId(0);
					int[] transferedMemberIds = channelMsg.getMemberUids();
					ChannelMemberProtocol.addMembers(m_service, transferedChannelId, transferedMemberIds);
					break;

				// The current user leaves the channel in key slot 0.
				case 6:
					int blockChannelId = channelMsg.getKeyId(0);
					ChannelMemberProtocol.quitChannel(m_service, blockChannelId);
					break;

				case 8:
					int channelAID = channelMsg.getKeyId(0);
					// Queries part of the channel's members, with 6 passed as the protocol's last
					// argument.
					SomeMembersQueryProtocol.sendSomeMembersQuery(m_service.getProtocolHandler(), channelAID, 6);
					break;

				// Sends two requests: a detail query, and then a channel query with 1 as its last
				// argument.
				case 9:
					int operateChannelId = channelMsg.getKeyId(0);
					ChannelQueryProtocol.sendChannelDetailQuery(m_service.getProtocolHandler(), operateChannelId);
					ChannelQueryProtocol.sendChannelQuery(m_service, operateChannelId, 1);
					break;

				case 11:
					sendChannelList();
					break;

				// Each field change below goes to sendModChannelInfo as a one-field JSON object
				// from buildJsonField, for example {"note":"..."}.
				case 16:
					int noteChannelId = channelMsg.getKeyId(0);
					String updateNote = channelMsg.getNote();
					m_service.getObjectManager().getChannel(noteChannelId);
					ModChannelInfoProtocol.sendModChannelInfo(noteChannelId, buildJsonField("note",updateNote));
					break;

				case 17:
					int nameChannelId = channelMsg.getKeyId(0);
					String updateName = channelMsg.getKeyName(0);
					ModChannelInfoProtocol.sendModChannelInfo(nameChannelId, buildJsonField("name",updateName));
					break;

				// A new icon is uploaded first. The URL, the three colour parts and the word are
				// then sent together as one JSON change.
				case 18:
					int iconChannelId = channelMsg.getKeyId(0);
					String updateIconPath = channelMsg.getChannelHeadUrl(0);
					int[] iconColor = channelMsg.getPhotoColor(0);
					String wordStr = channelMsg.getPhotoWord(0);
					// 先上传图片获取url
					m_service.getHttpUploadTasks().addTask(new UploadTask(m_service, updateIconPath, new UploadTask.Callback(){
						@Override
						public void onUploaded(String iconUrl) {
							JSONObject json = new JSONObject();
							try {
								json.put("iconfile",iconUrl);
								// iconColor must have at least three elements, read in order as r,
								// g and b.
								json.put("iconfile_color_r",iconColor[0]);
								json.put("iconfile_color_g",iconColor[1]);
								json.put("iconfile_color_b",iconColor[2]);
								json.put("iconfile_word",wordStr);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// If a put throws, the trace is printed and the JSON is still sent
							// with the fields put before the failure.
							ModChannelInfoProtocol.sendModChannelInfo(iconChannelId, json.toString());
						}
					}));
					
					break;

				// The public flag is sent as a number, not a string.
				case 19:
					int publicChannelId = channelMsg.getKeyId(0);
					int updatePublic = channelMsg.getPub();
					ModChannelInfoProtocol.sendModChannelInfo(publicChannelId, buildJsonField("public",updatePublic));
					break;

				case 20:
					int noChannelId = channelMsg.getKeyId(0);
					String updateNo = channelMsg.getChannelLink(0);
					// The link number is the part after the link's last '/': GroupUrlView sends
					// "chat.example/channel/" plus the number, and a bare number is sent as is.
					String linkNo = updateNo.substring(updateNo.lastIndexOf('/') + 1);
					ModChannelInfoProtocol.sendModChannelInfo(noChannelId, buildJsonField("link_No",linkNo));
					break;

				// Sub 13 rebuilds the admin message without notifying the clients, then asks the
				// server for the admins again so the cached ids can be refreshed.
				case 13:
					int newAdminChannelID = channelMsg.getKeyId(0);
					ChannelMessage set_admin_cm = ChannelMessage.create(13);
					m_service.getObjectManager().getChannelListBg().setAdmins(set_admin_cm, newAdminChannelID, false);
					m_service.getObjectManager().getChannelListBg().refreshAdmins(newAdminChannelID);
					break;
				case 14:

					int adminChaneelID = channelMsg.getKeyId(0);
					
					ChannelMessage get_admin_cm = ChannelMessage.create(14);

					IndexedMap<Integer, Integer> adminList =
					m_service.getObjectManager()
					.getChannel(adminChaneelID).getAdminMap();
					// If no admin map is held locally, the server is queried and no reply is sent
					// now. Otherwise the admin ids and the channel id are sent back as sub 14.
					if (null == adminList || 0 == adminList.size()) {
						ChannelQueryProtocol.sendChannelAdminQuery(adminChaneelID);
					} else {
						TaltevanLog
						.debug("Channel SUB_GET_ADMIN_LIST size ="
						+ adminList.size());
						get_admin_cm.setAdminIds(adminList
						.keys());
						get_admin_cm.setKeyId(0,
						adminChaneelID);
						m_service.sendPM(get_admin_cm);
					}

					break;

				// Reports whether one uid is an admin of the channel. If the role map is empty,
				// the server is queried instead and no reply is sent.
				case 15:

					int singleChannelID = channelMsg.getKeyId(0);
					int singleAdminID = channelMsg.getUid();

					ChannelMessage single_admin_cm = ChannelMessage.create(15);

					IndexedMap<Integer, Integer> roleMap = m_service.getObjectManager().getChannel(singleChannelID).getRoleMap();

					if (null == roleMap || 0 == roleMap.size()) {

						ChannelQueryProtocol.sendChannelAdminQuery(singleChannelID);
						
					} else {
						
						Integer roleValue = roleMap.get(Integer.valueOf(singleAdminID));
						// A uid missing from the role map counts as role 0.
						int role = roleValue != null ? roleValue : 0;
						
						single_admin_cm.setKeyId(0, singleChannelID);
						single_admin_cm.setUid(singleAdminID);
						// The flag is inverted: a role above 0 gives flag 0, and role 0 gives flag
						// 1. For example, role 2 sends 0 and a missing uid sends 1.
						single_admin_cm.setAdminFlag((byte) (role > 0 ? 0 : 1));
						
						m_service.sendPM(single_admin_cm);

					}

					break;

				case 23:
					sendPublicChannels();
					break;

				case 22:
					sendActiveChannels();
					break;
				}
			}
		});

	}
	//将字段key,value重新构建成json返回
	private String buildJsonField(String key, Object value){
		// Returns the JSON text of a single field, for example buildJsonField("public", 1) gives
		// {"public":1}. If put throws, the object is returned without the field.
		JSONObject json = new JSONObject();
		try {
			json.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * The list is always built with the owner flag false.
	 */
	public void sendChannelList() {
		ChannelMessage channelMsg = buildChannelList(false);
		m_service.sendPM(channelMsg);
	}

	/** Sends every channel list to the UI again, after a batch of channel info was saved. */
	public void refreshAll() {
		sendChannelList();
		sendActiveChannels();
		sendPublicChannels();
	}

	/**
	 * Lists the channels whose public state is above 0. For example, states 0, 1 and 2 send only
	 * the last two.
	 */
	public void sendActiveChannels() {
		IndexedMap<Integer, ChannelObject> channelList = CoService.getInstance().getObjectManager().getChannelMap();
		ChannelMessage activeMsg = ChannelMessage.create(22);
		//清理唯一识别码为空值的频道
		ArrayList<Integer> list=new ArrayList<Integer>();
		int index = 0;
		// Channels with an empty unique code are skipped here, and their keys are saved to be
		// removed after the loop.
		for (int i = 0; i < channelList.size(); i++) {
			ChannelObject activeChannel = channelList.valueAt(i);
			if (TextUtils.isEmpty(activeChannel.getUniqueCode())) {
				list.add(channelList.keyAt(i));
				continue;
			}
			// 过滤掉已停用的频道
			if (activeChannel.getPublicState() > 0) {
				activeMsg.setKeyId(index, activeChannel.getId());
				activeMsg.setKeyName(index, activeChannel.getName());
				activeMsg.setPublicState(index, activeChannel.getPublicState());
				activeMsg.setChannelHeadUrl(index, activeChannel.getIconUrl());
				activeMsg.setPhotoColor(index, activeChannel.getIconColor());
				activeMsg.setPhotoWord(index, activeChannel.getIconWord());
				activeMsg.setNote(index, activeChannel.getNote());

				index++;
			}
		}
		 // Removal happens after the loop, so removing entries does not shift the indexes the loop
		 // still reads. This shared object manager map loses those channels for every later
		 // reader.
		 for(Integer key : list){
		 	channelList.remove(key);
		 }

		// The count is the number of entries written, not the map size.
		activeMsg.setCount(index);

		m_service.sendPM(activeMsg);
	}

	/**
	 * Same as sendActiveChannels, but only state exactly 1 is listed. With states 0, 1 and 2, only
	 * the channel in state 1 is sent.
	 */
	public void sendPublicChannels() {
		IndexedMap<Integer, ChannelObject> channelList = CoService.getInstance().getObjectManager().getChannelMap();
		ChannelMessage publicMsg = ChannelMessage.create(23);
		//清理唯一识别码为空值的频道
		ArrayList<Integer> list=new ArrayList<Integer>();
		int index = 0;
		for (int i = 0; i < channelList.size(); i++) {
			ChannelObject activeChannel = channelList.valueAt(i);
			if (TextUtils.isEmpty(activeChannel.getUniqueCode())) {
				list.add(channelList.keyAt(i));
				continue;
			}
			// 过滤
			if (activeChannel.getPublicState() == 1) {
				publicMsg.setKeyId(index, activeChannel.getId());
				publicMsg.setKeyName(index, activeChannel.getName());
				publicMsg.setPublicState(index, activeChannel.getPublicState());
				publicMsg.setChannelHeadUrl(index, activeChannel.getIconUrl());
				publicMsg.setPhotoColor(index, activeChannel.getIconColor());
				publicMsg.setPhotoWord(index, activeChannel.getIconWord());
				publicMsg.setNote(index, activeChannel.getNote());

				index++;
			}
		}

		// 清理唯一识别码为空值的频道
		for (Integer key : list) {
			// These keys are removed from the object manager's shared map, not from the category
			// map.
			channelList.remove(key);
		}

		publicMsg.setCount(index);

		m_service.sendPM(publicMsg);
	}

	/**
	 * Builds sub 11 with every channel that has a unique code. The field order is the same as in
	 * the active and public lists.
	 */
	private ChannelMessage buildChannelList(boolean isOwner) {
		IndexedMap<Integer, ChannelObject> channelList = CoService.getInstance().getObjectManager().getChannelMap();
		ChannelMessage channelMsg = ChannelMessage.create(11);

		// 清理唯一识别码为空值的频道
 		ArrayList<Integer> list=new ArrayList<Integer>();
		// Entries are written in order, skipping channels with an empty unique code.
		int index = 0;
		for (int i = 0; i < channelList.size(); i++) {
			ChannelObject rootGroup = channelList.valueAt(i);

			// Empty-code channels get no slot, so the slots stay contiguous from 0.
			if (TextUtils.isEmpty(rootGroup.getUniqueCode())) {
				
				list.add(channelList.keyAt(i));
				continue;
			}

			channelMsg.setKeyId(index, rootGroup.getId());
			channelMsg.setKeyName(index, rootGroup.getName());
			channelMsg.setPublicState(index, rootGroup.getPublicState());
			channelMsg.setChannelHeadUrl(index, rootGroup.getIconUrl());
			channelMsg.setPhotoColor(index, rootGroup.getIconColor());
			channelMsg.setPhotoWord(index, rootGroup.getIconWord());
			channelMsg.setNote(index, rootGroup.getNote());
			index++;
		}

		// 清理唯一识别码为空值的频道
		for (Integer key : list) {
			// Removing these entries also keeps them out of the active and public lists built
			// later.
			channelList.remove(key);
		}

		// This size is taken after the removals, so it equals the number of entries written.
		channelMsg.setCount(channelList.size());
		channelMsg.setOwner(isOwner);
		return channelMsg;
	}

	@Override
	public void clean() {
		// Only the category map is cleared. The cached admin ids and the object manager's channels
		// stay.
		channelMap.clear();
	}

	public void setFilterEnabled(boolean enabled) {
		boardController.setEnabled(enabled);
	}

	// 添加频道成员
	public void addMember(int channelId, Group friend) {
		// Finds the category by id. If it is missing, the category is taken from the object
		// manager and stored in the map before the member is added.
		GroupCategory channel = channelMap.get(Integer.valueOf(channelId));

		if (channel == null) {
			channel = objectManager.getGroupCategory(channelId);
			channelMap.put(Integer.valueOf(channelId), channel);
		}

		channel.addMember(friend);
	}

	// 检测管理员列表是否有自己
	public void checkAdminList() {
		// Checks whether the current user's id is among the cached admin ids.
		String uid;
		int roleType;
		uid = m_service.getCurrentUser().getKey();
		// With no key for the current user, nothing is checked or sent.
		if (uid == null || uid.equals("")) {
			return;
		}
		roleType = HashKeys.getType(uid);

		// Only a user whose key type is 1 is checked.
		if (roleType == 1) {
			// These are the ids that setAdmins last cached on the instance the object manager
			// returns. Before any setAdmins call the list is empty.
			List<Integer> adminList = objectManager.getChannelListBg().getAdminIds();
			boolean isHave = false;
			for (int id : adminList) {
				if (id == HashKeys.getId(uid)) {
					isHave = true;
					break;
				}
			}
			// When the id is not found, a login message sub 26 with dialog type 2 is sent,
			// carrying the user's key.
			if (!isHave || adminList.size() == 0) {
				LoginMessage loginPM = LoginMessage.create(26);
				loginPM.setDialogType(2);
				loginPM.setHashKey(uid);
				m_service.sendPM(loginPM);
			}
		}
	}

	// 检测禁用列表是否有自己
	public void checkBlockList() {
		// Works like checkAdminList, but for key type 8, checks the object manager's blocked ids
		// and sends dialog type 5.
		String uid;
		int roleType;
		uid = m_service.getCurrentUser().getKey();
		if (uid == null || uid.equals("")) {
			return;
		}
		roleType = HashKeys.getType(uid);

		if (roleType == 8) {
			List<Integer> blockList = objectManager.getBlockedIds();
			boolean isHave = false;
			for (int id : blockList) {
				if (id == HashKeys.getId(uid)) {
					isHave = true;
					break;
				}
			}
			// An empty blocked list, or one that does not contain the user's id, sends the dialog.
			if (!isHave || blockList.size() == 0) {
				LoginMessage loginPM = LoginMessage.create(26);
				loginPM.setDialogType(5);
				loginPM.setHashKey(uid);
				m_service.sendPM(loginPM);
			}
		}
	}

	// 搜集所有频道成员的id
	private List<Integer> collectMemberIds() {
		// Joins the member ids of all categories in map order. An id found in two categories
		// appears twice.
		List<Integer> idList = new ArrayList<Integer>();

		for (int index = 0; index < channelMap.size(); index++) {
			GroupCategory channel = channelMap.valueAt(index);
			idList.addAll(channel.getMemberIds());
		}

		return idList;
	}

	// 删除频道成员
	public void removeMember(int memberId) {
		// Removes the member only from the first category that holds it.
		for (int index = 0; index < channelMap.size(); index++) {
			GroupCategory channel = channelMap.valueAt(index);

			if (channel.hasMember(memberId)) {
				channel.removeMember(memberId);

				// A category left with no members is removed from the map.
				if (channel.getMemberCount() == 0) {
					channelMap.remove(Integer.valueOf(channel.getId()));
				}

				// The loop stops here, so the indexes that shifted when the category was removed
				// are never read.
				break;
			}
		}
	}

	// 清空所有频道
	public void resetChannels() {
		// Members are cleared from each category before the map itself is cleared.
		for (int index = 0; index < channelMap.size(); index++) {
			GroupCategory channel = channelMap.valueAt(index);

			channel.clearMembers();
		}

		channelMap.clear();
	}

	/**
	 * Only activity 1 is handled, by sending the full category state. Any other id sends nothing.
	 */
	public void sendChannelState(int activityId) {
		switch (activityId) {
		case 1:
			GroupListPM channelListPM = buildChannelState(false);
			m_service.sendPM(channelListPM);
			break;
		}
	}

	public GroupListPM buildChannelState(boolean isOwner) {
		// Builds sub 12 with every category and its members. Members are written to one running
		// list across all categories.
		GroupListPM channelPM = GroupListPM.forSubCmd(12);
		// The category count is the full map size, including empty categories.
		channelPM.setCategoryCount(channelMap.size());

		int userIndex = 0;
		for (int categoryIndex = 0; categoryIndex < channelMap.size(); categoryIndex++) {
			GroupCategory channel = channelMap.valueAt(categoryIndex);

			// An empty category is skipped, so its slot gets no id, name or count, while the later
			// categories keep their own indexes.
			if (channel.getMemberCount() == 0) {
				continue;
			}

			// Each category's member count lets the reader split the running list. For example, A
			// with 2 members, B with 0 and C with 1 give slots 0 and 2, with members 0 to 1 for A
			// and 2 for C.
			channelPM.setMemberCount(categoryIndex, channel.getMemberCount());
			channelPM.setCategoryId(categoryIndex, channel.getId());
			channelPM.setCategoryName(categoryIndex, channel.getName());

			// userIndex is not reset for each category, so the members of all categories follow
			// one another.
			for (int entryIndex = 0; entryIndex < channel.getMemberCount(); entryIndex++) {
				Group friend = channel.getMember(entryIndex);

				channelPM.setMemberId(userIndex, friend.getId());
				channelPM.setMemberName(userIndex, friend.getName());
				channelPM.setMemberRole(userIndex, friend.getRole());
				channelPM.setMemberIconUrl(userIndex, friend.getIconUrl());
				channelPM.setMemberStatus(userIndex, friend.getStatus());
				channelPM.setMemberSignature(userIndex, friend.getSignature());
				channelPM.setMemberHashKey(userIndex, friend.getKey());
				channelPM.setMemberGender(userIndex, friend.getGender());
				channelPM.setMemberScore(userIndex, friend.getScore());
				userIndex++;
			}
		}

		channelPM.setOwner(isOwner);

		return channelPM;
	}

	/**
	 * Like buildChannelState, but only members with role 4 are written, and the remark is added.
	 */
	public GroupListPM buildAdminList(boolean isOwner) {
		GroupListPM channelPM = GroupListPM.forSubCmd(21);
		channelPM.setCategoryCount(channelMap.size());

		int userIndex = 0;
		// Each category's admin count is worked out while its members are walked, and it is stored
		// after the walk.
		int entry_admin_count = 0;
		for (int categoryIndex = 0; categoryIndex < channelMap.size(); categoryIndex++) {
			GroupCategory channel = channelMap.valueAt(categoryIndex);
			entry_admin_count = 0;
			if (channel.getMemberCount() == 0) {
				continue;
			}

			channelPM.setCategoryId(categoryIndex, channel.getId());
			channelPM.setCategoryName(categoryIndex, channel.getName());
			entry_admin_count = 0;
			// Members with any role other than 4 are skipped without taking a slot.
			for (int entryIndex = 0; entryIndex < channel.getMemberCount(); entryIndex++) {
				Group friend = channel.getMember(entryIndex);
				int role = friend.getRole();
				// 只收集管理员
				if (role != 4) continue;
				entry_admin_count++;
				channelPM.setMemberId(userIndex, friend.getId());
				channelPM.setMemberName(userIndex, friend.getName());
				channelPM.setMemberRole(userIndex, role);
				channelPM.setMemberIconUrl(userIndex, friend.getIconUrl());
				channelPM.setMemberStatus(userIndex, friend.getStatus());
				channelPM.setMemberSignature(userIndex, friend.getSignature());
				channelPM.setMemberRemark(userIndex, friend.getRemark());
				channelPM.setMemberHashKey(userIndex, friend.getKey());
				channelPM.setMemberGender(userIndex, friend.getGender());
				channelPM.setMemberScore(userIndex, friend.getScore());
				userIndex++;
			}
			// Set after the loop. A category with members but no role 4 member gets count 0. For
			// example, 3 members of whom one has role 4 gives count 1.
			channelPM.setMemberCount(categoryIndex, entry_admin_count);
		}

		channelPM.setOwner(isOwner);

		return channelPM;
	}

	/**
	 * Starts empty and is replaced on each setAdmins call. checkAdminList reads it through
	 * getAdminIds.
	 */
	private List<Integer> adminIds = new ArrayList<Integer>();

	/**
	 * Fills msg with the channel's members, their roles and the owner, and sends it
	 * (GroupInfoBackground.pushCounters); with notify the channel is also pushed to the clients.
	 * The admin ids (roles 1 and 2) are kept for getAdminIds.
	 */
	public void setAdmins(ChannelMessage msg, int channelId, boolean notify) {
		// Builds a new list from the admin map's keys instead of reusing the old one.
		adminIds = new ArrayList<Integer>(m_service.getObjectManager().getChannel(channelId).getAdminMap().keys());
		m_service.getObjectManager().getGroupInfoBackground().pushCounters(msg, channelId, notify);
		if (notify) {
			m_service.getObjectManager().refreshChannel(channelId);
		}
	}

	/** Asks the server for the channel's admins again. */
	public void refreshAdmins(int channelId) {
		ChannelQueryProtocol.sendChannelAdminQuery(channelId);
	}

	public List<Integer> getAdminIds() {
		return adminIds;
	}

	/*
	 * Channel <-> group relation results from ChannelRelateProtocol / GroupRelateProtocol. The
	 * pairing state and the replies to the UI (GroupSearchMessage subs 23-28) live in
	 * ObjectListSyncHandler; these entry points only pick the matching call.
	 */

	/** A group joined a channel: on success the channel takes the icon, then sub 23 goes out. */
	public void applyJoin(boolean success, String reason, int channelId, int groupId, String iconFile) {
		// The icon and replaceChannel are applied only on success. The result goes to the sync
		// handler either way, together with the group's name.
		if (success) {
			m_service.getObjectManager().getChannel(channelId).setIconFile(iconFile);
			m_service.getObjectManager().replaceChannel(channelId);
		}
		String groupName = m_service.getObjectManager().getGroup(groupId).getName();
		objectManager.getSyncHandler().updatePageInfo(success, reason, channelId, groupId, groupName);
	}

	/** A group left a channel (sub 25). */
	public void applyLeave(boolean success, int channelId, int groupId) {
		// Passes the result through unchanged.
		objectManager.getSyncHandler().clearPageAssignment(success, channelId, groupId);
	}

	/** The groups related to a channel arrived (sub 28). */
	public void applyGroups(boolean success, int id, ArrayList<Group> groups) {
		objectManager.getSyncHandler().replaceFavorites(success, id, groups);
	}

	/** A channel was related to a group (sub 24). */
	public void onRelated(boolean success, String reason, int channelId, int groupId, String hash) {
		// The channel's name is looked up here and passed on with the result. The hash argument is
		// not used.
		String channelName = m_service.getObjectManager().getChannel(channelId).getName();
		objectManager.getSyncHandler().updateFavoriteInfo(success, reason, channelId, groupId, channelName);
	}

	/** A channel was unrelated from a group (sub 26). */
	public void onUnrelated(boolean success, int channelId, int groupId) {
		objectManager.getSyncHandler().clearFavoriteAssignment(success, channelId, groupId);
	}

	/** The channels a group may relate to arrived (sub 27). */
	public void onChannelList(boolean success, int id, ArrayList<ChannelObject> channels) {
		// Passes the list of channels through unchanged.
		objectManager.getSyncHandler().replacePages(success, id, channels);
	}
}
