/*
 * Sends channel-setting changes for command 2724, either a JSON settings string or a message flag,
 * and applies the reply to the stored ChannelObject. Each static sender fills the fields of the
 * instance returned through the CoService singleton and sends sub-command 0 or 1. onSend writes
 * the channel id first in both cases. In the reply, the first byte selects the branch and a second
 * byte gives the outcome, with 0 meaning success. Results go out as ChannelMessage notices and
 * through pushGroupProfile and refreshObject.
 */
package com.taltevan.protocol.channel;

import android.text.TextUtils;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.objects.ChannelObject;
import com.taltevan.objmgr.ObjectManager;
import com.taltevan.processPM.ChannelMessage;
import com.taltevan.protocol.BaseProtocol2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改群设置 NsModChannelInfo (cmd 0xAA4)
 */
public class ModChannelInfoProtocol extends BaseProtocol2 {

	private int channelId;
	private String json;
	private byte msgFlag;
	
	public static void sendModChannelInfo(int cid, String json) {
		ModChannelInfoProtocol m = (ModChannelInfoProtocol) (CoService
				.getInstance().getProtocolHandler())
				.getCCProtocol(2724);
		m.channelId = cid;
		m.json = json;
		m.send(0);
	}
	
	public static void sendModMsgFlag(int cid, int msgflag) {
		ModChannelInfoProtocol m = (ModChannelInfoProtocol)(CoService
				.getInstance().getProtocolHandler())
				.getCCProtocol(2724);
		m.channelId = cid;
		// msgflag is narrowed to a byte, so only its low 8 bits are sent.
		m.msgFlag = (byte) msgflag;
		m.send(1);
	}
	
	public ModChannelInfoProtocol(CoService service) {
		super(2724, service);
	}

	@Override
	protected boolean onSend(int subCmd, PacketWriter writer) {
		switch(subCmd){
			case 0:{
				writer.writeInt(this.channelId);
				writer.writeString(this.json);
				break;
			}
			case 1:{
				writer.writeInt(this.channelId);
				writer.writeByte(this.msgFlag);
				break;
			}
		}
		
		TaltevanLog.debug("NsModChannelInfo onSend sub 0x= " + subCmd);
		return true;
	}

	@Override
	protected boolean onRespond(int subID, PacketReader reader) {
		// This first byte, not the subID argument, chooses the branch; subID is only logged.
		byte result = reader.readByte();

		String loginfo = "NsModChannelInfo onRespond sub 0x= " + 
				result + " , " + subID;
		ObjectManager manager = m_service.getObjectManager();
		switch (result) {
			case 0: {
				byte success = reader.readByte();
				boolean ok = (success==0);
				
				int cid = reader.readInt();
				int uid = reader.readInt();
				String note = reader.readString();
				String reason = reader.readString();
				
				ChannelObject channel = manager.getChannel(cid);
				
				loginfo += ", result =" + success + ",cid=" + cid + ",uid=" + uid + ",cJson=" + note;
				if (ok) {
					// The success notice is sent before parsing. If parsing throws, the stack
					// trace is printed and neither pushGroupProfile nor refreshObject runs.
					ChannelMessage rpc = ChannelMessage.create(18);
					rpc.setResultBoolean(true);
					m_service.sendPM(rpc);
					try {
						// Each key is applied only when present with a usable value, since an
						// empty string or -1 counts as absent. For example
						// {"public":2,"lock_status":0} sets level 2 and unlocks the channel,
						// leaving the title and other fields unchanged.
						JSONObject object = new JSONObject(note);
						String name = object.optString("name", "");//群名称
						int publicLevel = object.optInt("public", -1);//公开等级
						String memberNote = object.optString("note", "");//群备注
						int lockStatus = object.optInt("lock_status", -1);//开锁状态
						String iconFile = object.optString("iconfile", "");//头像
						
						String linkNo = object.optString("link_No", "");//渠道号
						int topChatSeq = object.optInt("top_chat_seq",-1);
						
						if (!TextUtils.isEmpty(name))
							channel.setTitle(name);
						if (publicLevel != -1)
							channel.setLevel(publicLevel);
						if (!TextUtils.isEmpty(memberNote))
							channel.setChannelName(memberNote);
						if (lockStatus !=-1)
							channel.setLocked(lockStatus == 1);
						if (!TextUtils.isEmpty(iconFile))
							channel.setDescription(iconFile);
						// A new link number is also posted as its own notice 20, carrying the
						// channel id.
						if(!TextUtils.isEmpty(linkNo)){
							channel.setChannelUrl(linkNo);
							ChannelMessage linkRPC = ChannelMessage.create(20);
							linkRPC.setKeyId(0, cid);
							linkRPC.setChannelLink(0, linkNo);
							m_service.sendPM(linkRPC);
						}
						if(topChatSeq !=-1)
							channel.setSequence(topChatSeq);						
						m_service.getObjectManager().getGroupInfoBackground().pushGroupProfile(channel, success, reason);
						m_service.refreshObject(channel);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// On failure, notices 20 and 18 both carry the reason, and the profile push
					// receives the non-zero outcome.
					ChannelMessage linkRPC = ChannelMessage.create(20);
					linkRPC.setResultByte(success);
					linkRPC.setFailedReason(reason);
					m_service.sendPM(linkRPC);
					
					ChannelMessage rpc = ChannelMessage.create(18);
					rpc.setResultBoolean(false);					
					rpc.setFailedReason(reason);
					m_service.sendPM(rpc);
					
					m_service.getObjectManager().getGroupInfoBackground().pushGroupProfile(channel, success, reason);
				}
				break;
			}
			case 1:{
				byte success = reader.readByte();
				boolean ok = (success==0);
				
				int cid = reader.readInt();
				byte _msgFlag = reader.readByte();
				
				// The flag is stored only on success. A failed reply changes nothing and sends no
				// notice, although its fields are still read.
				if(ok){
					ChannelObject channel = manager.getChannel(cid);
					channel.setMsgFlag(_msgFlag);
					m_service.refreshObject(channel);
					ChannelMessage rpc = manager.buildChannelMessage(true);
					m_service.sendPM(rpc);
				}
				
				loginfo += ", result =" + ok + ",cid=" + cid + ",_msgFlag=" + _msgFlag;
				break;
			}
		}
		
		TaltevanLog.debug(loginfo);
		return true;
	}
	
}
