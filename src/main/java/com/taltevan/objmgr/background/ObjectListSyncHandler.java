/*
 * Bridges UI requests and server results for linking channels with groups and for searching two
 * cached lists. A handler registered for message 53 turns each UI sub-command into a protocol
 * request, or answers a search from the cached groups or channels. The caches are filled only by
 * replaceFavorites and replacePages, so a search that arrives before either call gets no reply.
 * The update and clear methods change the ObjectManager's channel and group, send a report through
 * sendRequest with a matching code, then refresh the UI.
 */
package com.taltevan.objmgr.background;

import android.os.Message;

import com.taltevan.core.CoService;
import com.taltevan.core.MessageHub;
import com.taltevan.objects.ChannelObject;
import com.taltevan.objects.Group;
import com.taltevan.processPM.GroupSearchMessage;
import com.taltevan.protocol.ChannelRelateProtocol;
import com.taltevan.protocol.GroupRelateProtocol;

import java.util.ArrayList;

public class ObjectListSyncHandler extends BackgroundMgr {
	/**
	 * Channel cache filled by replacePages and read by type-8 searches; null until the first
	 * replacePages call.
	 */
	private ArrayList<ChannelObject> pages;
	/**
	 * Group cache filled by replaceFavorites and read by type-1 searches; null until the first
	 * replaceFavorites call.
	 */
	private ArrayList<Group> favorites;

	public ObjectListSyncHandler(CoService service) {
		super(service);
	}
	
	@Override
	public void clean() {
	}

	/**
	 * Adds one handler for message 53; its sub-command picks which request is sent, using the id
	 * and groupId carried in the message.
	 */
	@Override
	public void registerActivityMsgHandlers(){
		//from ui sync request
		m_service.addMessageHandler(53, new MessageHub.MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				GroupSearchMessage gsmsg = GroupSearchMessage.wrap(msg.getData());
				// A sub-command outside 23–29 does nothing.
				switch(gsmsg.getSubCMD()){
				case 23:{
					int id = gsmsg.getId();
					int groupId = gsmsg.getGroupId();
					ChannelRelateProtocol.sendJoinChannel(ObjectListSyncHandler.this.m_service, id, groupId);
				}break;
				case 24:{
					int id = gsmsg.getId();
					int groupId = gsmsg.getGroupId();
					GroupRelateProtocol.relateChannel(ObjectListSyncHandler.this.m_service, id, groupId);
				}break;
				case 25:{
					int id = gsmsg.getId();
					int groupId = gsmsg.getGroupId();
					ChannelRelateProtocol.sendLeaveChannel(ObjectListSyncHandler.this.m_service, id, groupId);
				}break;
				case 26:{
					int id = gsmsg.getId();
					int groupId = gsmsg.getGroupId();
					// Unlike case 24, groupId is passed before id here.
					GroupRelateProtocol.unrelateChannel(ObjectListSyncHandler.this.m_service, groupId, id);
				}break;
				case 27:{
					int id = gsmsg.getId();
					GroupRelateProtocol.requestChannels(ObjectListSyncHandler.this.m_service, id);
				}break;
				case 28:{
					int id = gsmsg.getId();
					ChannelRelateProtocol.sendChannelQuery(ObjectListSyncHandler.this.m_service, id);
				}break;
				case 29:{
					String searchStr = gsmsg.getSearchStr();
					int searchType = gsmsg.getSearchType();
					sendSearchResults(searchStr, searchType);
				}break;
				}
			}
		});
	}
	
	/**
	 * Only types 1 and 8 send a reply. A null or empty cache sends nothing, while a non-empty
	 * cache with no matches sends a size-0 result. A null input throws a NullPointerException at
	 * toLowerCase.
	 */
	private void sendSearchResults(String input, int type){
		switch(type){
		case 1:{
			if(null != favorites && favorites.size() != 0){
				GroupSearchMessage msg = GroupSearchMessage.create(29);
				Group grpInfo;
				int count = 0;
				for(int i = 0; i < favorites.size(); i++){
					grpInfo = favorites.get(i);
					if(grpInfo.matchesIdOrName(0, input.toLowerCase())){
						// Slots are numbered by count rather than i, so matches are packed
						// together. For example, if entries 0 and 2 of three match, they fill
						// slots 0 and 1 and the size is 2.
						msg.setOwnId(count, grpInfo.getId());
						msg.setOwnName(count, grpInfo.getName());
						msg.setOwnUrl(count, grpInfo.getLinkUrl());
						msg.setVerifyType(count, grpInfo.getVerifyType());
						++count;
					}
				}
				msg.setSearchType(type);
				msg.setSize(count);
				m_service.sendPM(msg);
			}
		}break;

		case 8:{
			if(null != pages && pages.size() != 0){
				GroupSearchMessage msg = GroupSearchMessage.create(29);
				ChannelObject pageInfo;
				int count = 0;
				for(int i = 0; i < pages.size(); i++){
					pageInfo = pages.get(i);
					if(pageInfo.matchesIdOrName(0, input.toLowerCase())){
						msg.setOwnId(count, pageInfo.getId());
						msg.setOwnName(count, pageInfo.getName());
						msg.setOwnUrl(count, pageInfo.getChannelUrl());
						++count;
					}
				}
				msg.setSearchType(type);
				msg.setSize(count);
				m_service.sendPM(msg);
			}
		}break;
		}
	}

	/////////////////////outside sync request////////////////////////
	public void updatePageInfo(boolean bld, String s , int id, int grpId, String grpName){
		//updating page pair
		ChannelObject pageInfo = m_service.getObjectManager().getChannel(id);
		Group grp = m_service.getObjectManager().getGroup(grpId);
		// The channel stores the group id in its version and the group name in its extra. The
		// group stores the channel id in its rank and the channel title in its alias. Both clear
		// methods reset these fields to 0 and "".
		pageInfo.setVersion(grpId);
		pageInfo.setExtra(grpName);
		grp.setRank(id);
		grp.setAlias(pageInfo.getTitle());
		// Reports code 23 with the channel id in the id slot.
		sendRequest(23, bld, s, id, grpId, grpName);
		//refresh UI
	    m_service.refreshObject(pageInfo);
	}
	
	public void clearPageAssignment(boolean bld, int id, int grpId){
		///changing pair relation
		ChannelObject pageInfo = m_service.getObjectManager().getChannel(id);
		Group grp = m_service.getObjectManager().getGroup(grpId);
		pageInfo.setVersion(0);
		pageInfo.setExtra("");
		grp.setRank(0);
		grp.setAlias("");
		// Reports code 25 with a zero group id and empty strings.
		sendRequest(25, bld, "", id, 0, "");
		//refresh UI
	    m_service.refreshObject(pageInfo);
	}
	
	public void replaceFavorites(boolean bld,int id, ArrayList<Group> grps){
		// Keeps the caller's list itself, so later changes to that list also change what searches
		// see.
		favorites = grps;	//updating cache
		GroupSearchMessage msg = GroupSearchMessage.create(28);
		Group grp;
		// Every entry is sent unfiltered, in list order.
		for(int i = 0; i < grps.size(); i++){
			grp = grps.get(i);
			msg.setOwnId(i, grp.getId());
			msg.setOwnName(i, grp.getName());
			msg.setOwnUrl(i, grp.getLinkUrl());
			msg.setVerifyType(i, grp.getVerifyType());
		}
		msg.setGroupId(id);
		msg.setSize(grps.size());
		msg.setResult(bld);
		m_service.sendPM(msg);
	}
	
	public void updateFavoriteInfo(boolean bld, String s, int pgId, int grpId,  String ownName){
		//updating page pair
		ChannelObject pageInfo = m_service.getObjectManager().getChannel(pgId);
		Group grp = m_service.getObjectManager().getGroup(grpId);
		pageInfo.setVersion(grpId);
		pageInfo.setExtra(grp.getName());
		grp.setRank(pgId);
		grp.setAlias(ownName);
		// Here the id slot carries grpId and the group slot carries pgId, the reverse of
		// updatePageInfo.
		sendRequest(24, bld, s, grpId, pgId, ownName);
		//refresh the group in UI
		m_service.getObjectManager().getGroupBG().updateGroup(grp, true);
	}

	public void clearFavoriteAssignment(boolean bld, int id, int grpId){
		///changing pair relation
		ChannelObject pageInfo = m_service.getObjectManager().getChannel(id);
		Group grp = m_service.getObjectManager().getGroup(grpId);
		pageInfo.setVersion(0);
		pageInfo.setExtra("");
		grp.setRank(0);
		grp.setAlias("");
		// The id slot carries grpId, not the channel id.
		sendRequest(26, bld, "", grpId, 0, "");
		//refresh the group in UI
		m_service.getObjectManager().getGroupBG().updateGroup(grp, true);
	}

	
	public void replacePages(boolean bld, int id, ArrayList<ChannelObject> pgs){
		pages = pgs;  //updating cache
		GroupSearchMessage msg = GroupSearchMessage.create(27);
		ChannelObject pageInfo;
		for(int i = 0; i < pgs.size(); i++){
			pageInfo = pgs.get(i);
			msg.setOwnId(i, pageInfo.getId());
			msg.setOwnName(i, pageInfo.getName());
			msg.setOwnUrl(i, pageInfo.getChannelUrl());
		}
		msg.setSize(pgs.size());
		msg.setGroupId(id);
		msg.setResult(bld);
		m_service.sendPM(msg);
	}

	/////////////////reporting helper method///////////////////////
	private void sendRequest(int type, boolean bld, String s , int id, int grpId, String grpName){
		// The type argument is used directly as the message code.
		GroupSearchMessage msg = GroupSearchMessage.create(type);
		msg.setResult(bld);
		msg.setId(id);
		msg.setGroupId(grpId);
		msg.setGroupName(grpName);
		msg.setErrMsg(s);
		m_service.sendPM(msg);			
	}

	// When each list was last synced with the server (server seconds).
	private int channelSyncTime = 0;
	/**
	 * These sync times are set here but never read in this class.
	 */
	private int groupSyncTime = 0;
	private int friendSyncTime = 0;

	public void setChannelSyncTime(int time) {
		channelSyncTime = time;
	}

	public void setGroupSyncTime(int time) {
		groupSyncTime = time;
	}

	/** The friend list's sync time. */
	public void setUpdateTime(int time) {
		friendSyncTime = time;
	}
}
