/*
 * Builds and handles channel create-or-update, remove and ownership-transfer requests for command
 * 2723. Each static sender gets the instance the handler returns for that command, stores its
 * arguments in the instance's fields and calls send with sub-command 0, 1 or 2. onSend then writes
 * those fields in wire order. onRespond reads a sub ID from the reply and updates the
 * ObjectManager's channel, group, chat and recent-list state, then posts ChannelMessage or
 * LoginMessage notices through sendPM. The branches for sub IDs 0 and 2 also read groupId and
 * transferId from the instance's own fields, so they see whatever the last send through this
 * instance stored.
 */
package com.taltevan.protocol.channel;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.objects.ChannelObject;
import com.taltevan.objects.Group;
import com.taltevan.objects.HashKeys;
import com.taltevan.objmgr.ObjectManager;
import com.taltevan.processPM.ChannelMessage;
import com.taltevan.processPM.LoginMessage;
import com.taltevan.protocol.BaseProtocol2;

public class ChannelOperateProtocol extends BaseProtocol2 {
	
	/**
	 * These fields carry a static sender's arguments to onSend; groupId and transferId are also
	 * read back by onRespond, so a later send on the same instance overwrites what a pending reply
	 * will see.
	 */
	private String groupNote = "";
	private byte publicType;
	private String groupName;
	private int groupId;
	private int channelId;
	private int transferId;
	private String iconFile;
	private int[] flags;
	private String linkNo;
	
	/**
	 * Sub-command 0. flags must hold at least three ints, because onSend writes flags[0] to
	 * flags[2]. publicLevel is narrowed to a byte, so 258 is sent as 2, and channelName travels in
	 * groupNote.
	 */
	public static void sendChannelInfo(CoService service, String name,
			int publicLevel, String channelName, int groupId,String iconFile,
			int[] flags,String linkNo) {
		ChannelOperateProtocol ccProtocol = (ChannelOperateProtocol) (service
				.getProtocolHandler()).getCCProtocol(2723);
		ccProtocol.groupName = name;
		ccProtocol.publicType = (byte) publicLevel;
		ccProtocol.groupNote = channelName;
		ccProtocol.groupId = groupId;
		ccProtocol.iconFile = iconFile;
		ccProtocol.flags = flags;
		ccProtocol.linkNo = linkNo;
		ccProtocol.send(0);  
	}
	
	/**
	 * Sub-command 1 sends only the channel id; the other fields keep whatever earlier sends left
	 * in them.
	 */
	public static void sendChannelRemove(CoService service, int cid) {
		ChannelOperateProtocol ccProtocol = (ChannelOperateProtocol) (service
				.getProtocolHandler()).getCCProtocol(2723);
		ccProtocol.channelId = cid;
		ccProtocol.send(1);
	}
	
	/**
	 * Sub-command 2. The uid stays in transferId so the reply for sub ID 2 can give that user role
	 * 1.
	 */
	public static void sendTransferOwner(CoService service,int channelId,int uid) {
		ChannelOperateProtocol ccProtocol = (ChannelOperateProtocol) (service
				.getProtocolHandler()).getCCProtocol(2723);
		ccProtocol.channelId = channelId;
		ccProtocol.transferId = uid;
		ccProtocol.send(2);
	}
	
	public ChannelOperateProtocol(CoService service) {
		super(2723, service);
	}
	
	@Override
	protected boolean onSend(int subCmd, PacketWriter writer) {
 		// Only sub-command 0 adds detail to the log. A sub-command outside 0 to 2 writes no body
 		// but onSend still returns true.
 		String log = "NsChannelOperate, 0xaa3, NsNorGroupOperate, onSend, subCmd= " + subCmd;
		switch (subCmd) {
			case 0:
				writer.writeString(this.groupName);// group name
				writer.writeByte(this.publicType);
				writer.writeString(this.groupNote);
				writer.writeString(this.iconFile);
				writer.writeInt(this.flags[0]);
				writer.writeInt(this.flags[1]);
				writer.writeInt(this.flags[2]);
				writer.writeString(this.linkNo);
				writer.writeInt(this.groupId);// group ID
				log += ", name= " + this.groupName + ", publicType= " + this.publicType + ", note =" + this.groupNote +",gid="+ this.groupId;
				break;
			case 1:
				writer.writeInt(this.channelId);
				break;
			case 2:
				writer.writeInt(this.channelId);
				writer.writeInt(this.transferId);
				break;
		}
		TaltevanLog.debug(log);
		return true;
	}
	
	@Override
	protected boolean onRespond(int identify, PacketReader reader) {
		// Each branch reads its fields in exact packet order. An unknown sub ID reads nothing
		// further and is only logged.
		byte subID = reader.readByte();
		String log = "NsChannelOperate, 0xaa3, NsChannelOperate, onRespond, subID= " + subID;
		ObjectManager manager = m_service.getObjectManager();
		switch (subID) {
			case 0:
			{
				byte result = reader.readByte();
				int channelID = reader.readInt();
				String name = reader.readString();
				byte publicType = reader.readByte();
				String note = reader.readString();
				String iconFile = reader.readString();
				// The three ints are read left to right, so idList[0] is the first one on the
				// wire; they are stored as the icon colour.
				int[] idList = { reader.readInt(), reader.readInt(), reader.readInt()}; 
				String inviteCode = reader.readString();
				String failedReason = reader.readString();
				String groupURL = reader.readString();
	
				// This notice is sent whatever the result; only its failure reason depends on it.
				ChannelMessage rpc = ChannelMessage.create(0);
				
				log += ", result = " + result + " ,cid = " + channelID;
				if (result == 0) {
	
					ChannelObject channel = manager.getChannel(channelID);
					channel.setId(channelID);
					channel.setTitle(name);
					channel.setLevel(publicType);
					channel.setChannelName(note);
					channel.setChannelUrl(groupURL);
					// On success the current user is recorded as host with myRole 1, the value the
					// removal branch below treats as host.
					channel.setHostUid(m_service.getUserSession().userId);
					channel.setMyRole(1);
					channel.setDescription(iconFile);
					channel.setIconColor(idList);
					channel.setInviteCode(inviteCode);
					
					// A non-zero groupId, left by the last sendChannelInfo, links the new channel
					// to that local group. The channel's version becomes the group id and the
					// group's rank becomes the channel id; group 12 and channel 500 give version
					// 12 and rank 500.
					if(groupId!=0){
						channel.setVersion(groupId);
						//update local group rank
						Group grp = manager.getGroup(groupId);
						grp.setRank(channelID);
						grp.setAlias(name);						
						m_service.getObjectManager().getGroupInfoBackground().pushGroup(grp,true);		
					}			
					manager.addChannel(channel);
					manager.refreshChannel(channelID);					
				} else {
					log += ", reason=" + failedReason;
					rpc.setFailedReason(failedReason);
				}
	
				rpc.setResultByte(result);
				rpc.setKeyId(0, channelID);
				rpc.setKeyName(0, name);
				rpc.setPub(publicType);/* groupType */
				rpc.setNote(note);
				m_service.sendPM(rpc);
				break;
			}
			case 1:
			{
				int channelID = reader.readInt();
				byte result = reader.readByte();
				
				log += ", cid= " + channelID + ", result= " + result + " identify=" + identify;
				// A non-zero result changes no local state and posts no notice.
				if (result == 0) {
					// The channel is fetched before removeChannel so its myRole can still
					// choose the dialog type below.
					ChannelObject channel = manager.getChannel(channelID);
					// The same key removes the chat and the recent-list item and is passed in the
					// LoginMessage, so all three refer to one dialog.
					String key = HashKeys.makeKey(8, channelID);
					m_service.getChatMsgManager().removeChat(key);
					
					manager.getRecentListManager().removeItem(key, false);
	
					manager.removeChannel(channelID);
					manager.removeChannel(channelID);
	
					ChannelMessage rpc = ChannelMessage.create(1);
					rpc.setKeyId(0, channelID);
					m_service.sendPM(rpc);
	
					LoginMessage loginRpc = LoginMessage.create(26);
					
					log += ", host= " + (channel==null?"null":channel.getMyRole());
					// Dialog type 3 is used only when myRole is 1 (host); a null channel gets
					// 6.
					if (channel != null && channel.getMyRole() == 1) {
						loginRpc.setDialogType(3);
					} else {
						loginRpc.setDialogType(6);
					}
					loginRpc.setHashKey(key);
					m_service.sendPM(loginRpc);
				}
				break;	
			}
			case 2:
			{
				int channelID = reader.readInt();
				byte result = reader.readByte();
				
				log += ", cid= " + channelID + ", result= " + result + ", userID= " + m_service.getUserSession().userId
						+ ", transferID= " + transferId;
				
				ChannelMessage rpc = ChannelMessage.create(2);
				boolean success = (result == 0);
				// On success the current user is added back with role 0, and transferId (from the
				// last sendTransferOwner) with role 1. The notice below is sent either way.
				if (success) {
					ChannelMemberProtocol.addMember(m_service, channelID, m_service.getUserSession().userId, 0);
					ChannelMemberProtocol.addMember(m_service, channelID, transferId, 1);
				}
				
				rpc.setResultByte(result);
				rpc.setKeyId(0, channelID);
				m_service.sendPM(rpc);
				
				break;
			}
		}
		TaltevanLog.debug(log);
		return true;
	}
}
