/*
 * Fetches the latest message summary for recent chats and writes it into the local chat objects.
 * sendRecordRequests groups keys by kind, marks them pending and sends one request per kind, and
 * sendOneRecordRequest asks for a single key. onRespond passes each returned record to
 * applyRecord, which picks server or local text, updates and reports the object and ticks it off
 * the pending list. A 2000 ms timer fills keys that are never answered from local data.
 */
package com.taltevan.protocol;

import android.support.annotation.NonNull;

import com.taltevan.core.CoService;
import com.taltevan.misc.ArrayUtil;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.net.TimeoutListener;
import com.taltevan.objects.BaseObject;
import com.taltevan.objects.ChannelObject;
import com.taltevan.objects.ChatObject;
import com.taltevan.objects.ContactInfo2;
import com.taltevan.objects.Group;
import com.taltevan.objects.HashKeys;
import com.taltevan.objects.ObjectUtil;
import com.taltevan.objects.Version;
import com.taltevan.chatMsg.ChatMessage;
import com.taltevan.chatMsg.parse.ParseMsgData;
import com.taltevan.objmgr.ObjectManager;
import com.taltevan.processPM.RecentlyPM;

import im.taltevan.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;

public class RecentRecordProtocol extends BaseProtocol
{
	/**
	 * Chat type byte and ids for the next send; onSend clears idList after writing, so setRequest
	 * must run before each send.
	 */
	private int actionType = -1;
	private List<Integer> idList = null;
	
	// States
	private boolean pendingFlag = false;
	/**
	 * pendingFlag marks that the fill-in timer was started for the current batch, pendingList
	 * holds keys still awaiting a record, and sbuf collects a per-key trace tagged db or ns.
	 */
	private List<String> pendingList = null;
	private StringBuilder sbuf = null;
	public RecentRecordProtocol(CoService service)
	{
		super(1574,service);
	}

	/**
	 * Keys sharing the same first part from HashKeys.parse go into one packet, so there is one
	 * send per distinct first part. An empty list returns before any pending state is reset.
	 */
	public static void sendRecordRequests(CoService service,@NonNull List<String> keys)
	{
		if(keys.size()==0)
		{
			return;
		}
		// Example: keys parsing to (1,10), (1,11) and (8,5) give two sends, action 3 with ids [10,
		// 11] and action 5 with [5].
		int[] keyS = new int[2];
		IndexedMap<Integer,List<Integer>> msgMap = new IndexedMap<>();
		for(String key:keys)
		{
			HashKeys.parse(key,keyS);
			List<Integer> cIds = msgMap.get(keyS[0]);
			if(cIds==null)
			{
				cIds = new LinkedList<>();
				msgMap.put(keyS[0],cIds);
			}
			cIds.add(keyS[1]);
		}

		RecentRecordProtocol protocol = (RecentRecordProtocol)service.getProtocolHandler().getCCProtocol(1574);
		// Pending state is reset from the full key list before any send, so keys left from an
		// earlier batch are dropped.
		protocol.setPendingIds(keys);
		List<Integer> cIds;
		for(int i=0;i<msgMap.size();i++)
		{
			cIds = msgMap.valueAt(i);
			if(cIds==null || cIds.size()==0)
			{
				continue;
			}
			protocol.setRequest(toChatType(msgMap.keyAt(i)), cIds);
			protocol.send();
		}
	}
	
	/**
	 * An unknown key logs and sends nothing; the pending list and timer are untouched.
	 */
	public static void sendOneRecordRequest(CoService service, String key) {
		List<Integer> cIds = new ArrayList<Integer>();
		Version bgInfo = service.getObjectManager().getRecentListManager().getList()
				.get(key);
		if (bgInfo == null) {
			TaltevanLog.info("msgInfo",
					"NsGetNetRecordRecent1, 0x626,sendNsGetOneNetRecordRecent1,no this obj");
			return;
		}
		int type = bgInfo.getType();
		int sendId = bgInfo.getId();
		cIds.add(sendId);
		RecentRecordProtocol ccp = (RecentRecordProtocol) service
				.getProtocolHandler().getCCProtocol(1574);
		ccp.setRequest(toChatType(type), cIds);
		ccp.send();

	}
	
	private static int toChatType(int sType)
	{
		// Kinds 1, 4 and 8 map to action bytes 3, 4 and 5; any other kind gives 0.
		int type = 0;
		switch(sType){
		case 1:
			type = 3;
			break;
		case 4:
			type = 4;
			break;
		case 8:
			type = 5;
			break;
		}
		return type;
	}
	private void setPendingIds(@NonNull List<String> strList)
	{
		pendingList = new LinkedList<>();
		for(String id: strList)
		{
			pendingList.add(id);
		}
		sbuf = new StringBuilder();
		pendingFlag = false;
	}
	private void setRequest(int action, List<Integer> ids)
	{
		actionType = action;
		idList = ids;
	}

	@Override
	public boolean onSend(PacketWriter pw)
	{
		pw.writeByte((byte)actionType);
		pw.writeShort(idList.size());
		for(int id:idList)
		{
			pw.writeInt(id);
		}
		idList = null;
		return true;
	}

	@Override
	public void onRespond(PacketReader pr)
	{
		ObjectManager objectManager = m_service.getObjectManager();
		int type = pr.readByte();
		int idSize = pr.readVarInt();
		switch(type)
		{
			case 0://friend
				for(int i=0;i<idSize;i++)
				{
					int fid = pr.readInt();
					String msg = pr.readString();
					ContactInfo2 friend = objectManager.getContact(fid);
					int msgType = pr.readInt();
					int time = pr.readInt();
					// Ids 8 and 9 carry a JSON array as text: element 0 becomes the message, and
					// for id 8 element 3 is sent on as an apply flag. If parsing fails, the raw
					// text is kept.
					if(ArrayUtil.contains(fid, 8,9))
					{
						try{
							JSONArray array = new JSONArray(msg);
							msg = array.getString(0);
							if(fid == 8){
								m_service.sendPM(RecentlyPM.createWithApplyFlag(array.getInt(3)));
							}
						}
						catch (Exception e)
						{
							TaltevanLog.error("handleRecentObjChat JSONException id="+fid);
						}
					}
					applyRecord(friend,time,msg,msgType,"",0);
				}
				break;
			case 3:
				// Groups and channels share one layout: id, text, an int, a top message, time and
				// a flag byte.
				for(int i=0;i<idSize;i++)
				{
					int gid = pr.readInt();
					String msg = pr.readString();
					Group group = objectManager.getGroup(gid);
					int maxMember = pr.readInt();
					String topMsg = pr.readString();
					int time = pr.readInt();
					byte topMsgFlag = pr.readByte();
					TaltevanLog.debug("NsGetNetRecordRecent1 0x3 topMsgFlag="+topMsgFlag);
					applyRecord(group, time, msg, maxMember, topMsg,topMsgFlag);
				}
				break;
			case 5: //channel
                for(int i=0;i<idSize;i++)
                {
                    int cid = pr.readInt();
                    String msg = pr.readString();
                    ChannelObject channel = objectManager.getChannel(cid);
                    int priority = pr.readInt();
                    String topMsg = pr.readString();
                    int time = pr.readInt();
					byte topMsgFlag = pr.readByte();
					TaltevanLog.debug("NsGetNetRecordRecent1 0x3 topMsgFlag="+topMsgFlag);
                    applyRecord(channel,time,msg,priority,topMsg,topMsgFlag);
                }
                break;
		}
	}

	private void applyRecord(ChatObject chatObj,
							 int time,
							 String msgText,
							 int maxMember,
							 String topMsg,int topMsgFlag)
	{
		ObjectManager objectManager = m_service.getObjectManager();
		ChatMessage latestMsg = m_service.getDataManager().getChannelTable(chatObj.getKey()).loadNewest(m_service);

		// The larger of the newest stored timestamp and the server time is tested. Example: local
		// 500 and server 480 test 500, and with no local message 480 is tested.
		if(chatObj.isOlderThan(latestMsg!=null&&latestMsg.getTimestamp()>=time?latestMsg.getTimestamp():time))
		{
			// If the object counts as older than that time, the text is replaced by a fixed string
			// resource and the other values are kept.
			msgText = m_service.getStringRes(R.string.pc_already_login_can_send_file);
		}
		else if(latestMsg!=null && latestMsg.getTimestamp()>=time
				&& latestMsg.getPosition()==0 )
		{
			// With a local message at least as new as the server's and at position 0, the local
			// summary, getSendId value and text win; topMsg is blanked when getMaxDuration is 10,
			// 14 or 16.
			latestMsg.parseData();
			ParseMsgData parsedR = latestMsg.getParsedContent();
			msgText = parsedR.getSummaryText(m_service);
			maxMember = latestMsg.getSendId();
			topMsg = ArrayUtil.contains(parsedR.getMaxDuration(),10,14,16)?"":latestMsg.getText();

			if(sbuf==null){sbuf = new StringBuilder();}
			sbuf.append(",{").append(chatObj.getKey()).append(" db ").append(latestMsg.getTimestamp()).append(" ").append(time).append("} ");
		}
		else
		{
			if(sbuf==null){sbuf = new StringBuilder();}
			sbuf.append(",{").append(chatObj.getKey()).append(" ns ").append(time).append("} ");
		}
		chatObj.setLastMessage(msgText);
		chatObj.setFlag(true);

		// The fourth value goes to setSourceType on any BaseObject; the flag goes to setMaxMembers
		// for a Group and to setPriority for a ChannelObject.
		String topMessage = ObjectUtil.formatName(topMsg);
		if(chatObj instanceof BaseObject){
			BaseObject baseObject = (BaseObject)chatObj;
			baseObject.setSourceType(maxMember);
			baseObject.setSubtitle(topMessage);
			if(chatObj instanceof Group)
			{
				Group group = (Group)chatObj;
				group.setMaxMembers(topMsgFlag);
			}
			else if(chatObj instanceof ChannelObject)
            {
                ChannelObject channel = (ChannelObject)chatObj;
                channel.setPriority(topMsgFlag);
			}

		}
		
		// The cached object is removed by its type: 0 through removeObject, 1 through removeGroup
		// and 8 through removeChannel; other types stay.
		switch(chatObj.getType())
		{
		case 0://ObjType_contact:
			objectManager.removeObject(chatObj.getId());
			break;
		case 1://ObjType_group:
			objectManager.removeGroup(chatObj.getId());
			break;
		case 8:  //channel
			objectManager.removeChannel(chatObj.getId());
			break;
		}

		m_service.getReporter().reportKey(chatObj.getKey());
		if(pendingList!=null){pendingList.remove(chatObj.getKey());}

		if(pendingList!=null && pendingList.size()!=0)
		{
			// Only the first record that leaves keys pending starts the 2000 ms timer with tag
			// 1574; later ones return here.
			if(pendingFlag==true)
			{
				return;
			}
			pendingFlag = true;
			if(pendingList.size()!=0){
			// records still missing after the timeout are filled from local data
			m_service.getConnectionManager().getTimerManager().start(1574,null,2000,new TimeoutListener(){
				@Override
				public void onTimeout(String requestId, long requestTag)
				{
					if(pendingList==null)
					{
						return;
					}
					// Keys are copied first because applyRecord removes each key from pendingList
					// while this loop runs. Each key is applied with time 0, so any stored message
					// is at least as new.
					List<String> strings = new LinkedList<>();
					for(int i=0;i<pendingList.size();i++)
					{
						strings.add(pendingList.get(i));
					}
					ChatObject obj;
					for(String key:strings)
					{
						obj = m_service.getObjectManager().getChatObject(key);
						applyRecord(obj,0,obj.getLastMessage(),-1,obj.getFirstUnreadText(),0);
					}
					pendingList.clear();
					if(sbuf!=null){sbuf.replace(0, sbuf.length(), "");}
					m_service.getReporter().sync(m_service);
				}
			});
			}
		}
		else
		{
			// When no keys remain, the timer is cancelled, the trace is cleared and the reporter
			// is synced.
			m_service.getConnectionManager().getTimerManager().cancel(1574,null);
			if(sbuf!=null){sbuf.replace(0, sbuf.length(), "");}
			m_service.getReporter().sync(m_service);
		}
	}
}
