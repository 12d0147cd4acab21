/*
 * Handles server pushes for command 1107 and never sends: onSend returns false. The first byte
 * picks the layout. 0 is the outcome of one add-friend request: the contact and contact database
 * are updated according to a result code, then the chat keyed by the uid is removed and a type 4
 * PmShieldPacket with result 1 is sent. 3 is a batch result: the added ids are moved into contact
 * record spId, a type 5 summary with the fail count goes out, and, when at least one id was added,
 * the record and database are updated and a type 6 message listing the uids follows.
 */
package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.misc.StringUtil;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.objects.ContactInfo2;
import com.taltevan.objects.ContactRecord;
import com.taltevan.objects.HashKeys;
import com.taltevan.objmgr.ObjectManager;
import com.taltevan.processPM.GroupMemberProcess;
import com.taltevan.processPM.PmShieldPacket;

import java.util.LinkedList;
import java.util.List;

public class AddFriendNotifyProtocol extends BaseProtocol2
{
	public AddFriendNotifyProtocol(CoService service)
	{
		super(1107, service);
	}

	@Override
	public boolean onSend(int param, PacketWriter wr)
	{
		return false;
	}

	@Override
	public void onRespond(PacketReader rd)
	{
		byte byteVal;

		byteVal = rd.readByte();
		switch (byteVal)
		{
		case 0:
			int uid = rd.readInt();

			ContactInfo2 c = m_service.getObjectManager().getContact(uid);
			// The code byte comes before the profile fields, which are present and read only when
			// the code is 0.
			byte code = rd.readByte();

			TaltevanLog.info("debug", "NsAddFriendNotify(onRespond) : uid=" + uid + ",successCode=" + code);

			switch (code)
			{
			case 0:
				// success
				c.setNickname(rd.readString()); // nickname
				c.setInitials(rd.readString());
				c.setInitials(rd.readString());
				// The int is passed to onFriendAdded; the byte after it is read and discarded, and
				// the avatar is exactly 2 bytes.
				int i = rd.readInt();
				rd.readByte();
				c.setAvatar(rd.readBytes(2));
				c.setPinyin(rd.readString());
				m_service.getObjectManager().getContactDb().onFriendAdded(c.getId(), i);
				break;
			// Codes 1 and 4 share one handler that passes the code through; any other code, such
			// as 3, changes no contact state but still reaches the chat removal and tip below.
			case 1: // need verify
			case 4: { // refused
				m_service.getObjectManager().getContactDb().onAddFriendFailed(uid, code);
			}
				break;

			case 2: // must be friend
				m_service.getObjectManager().getContactDb().onMustBeFriend(uid);
				break;
			}
			// Runs for every code, including failures and unknown ones.
			m_service.getChatMsgManager().removeChat(Integer.toString(uid));

			PmShieldPacket pTip = PmShieldPacket.create(4);
			pTip.setFriendUid(0, uid);
			// The result is fixed at 1 whatever the code was.
			pTip.setResult((byte) 1);
			m_service.sendPM(pTip);
			break;
		case 3:
			int _spId= rd.readInt();
			// Both counts are shorts, and only okCount ids follow; failCount is only reported. For
			// example, failCount 2 and okCount 3 means three ints are read.
			int _failCount = rd.readShort();
			int _okCount = rd.readShort();
			List<Integer> _ids = new LinkedList<Integer>();
			for(int i=0;i<_okCount;i++){
				_ids.add(rd.readInt());
			}
			TaltevanLog.info("recommendFriList", "0x453-0x3, respond, spID=" + _spId + ", failCount=" + _failCount
					+ ", okCount=" + _okCount +  ", ids=" + StringUtil.listToString(_ids));

			GroupMemberProcess pm = GroupMemberProcess.create(6);
			pm.setChangeFriendStateCount(_ids.size());

			ObjectManager om = m_service.getObjectManager();
			long _start = System.currentTimeMillis();
			ContactRecord _spContactRecord = om.getContactRecord(_spId);
			// Each added contact gets status 0, is removed from the record it belonged to, if any,
			// and is pointed at record spId.
			for(int i=0; i<_ids.size(); i++) {
				int _contactId = _ids.get(i);
				ContactInfo2 _c = om.getContact(_contactId);
				_c.setStatus(0);
				if(_c.hasRecord()){
					ContactRecord topRecord = om.getContactRecord(_c.getRecordId());
					topRecord.remove(_contactId);
				}
				_c.setRecordId(_spId);
				pm.setUid(i, _contactId);
			}
			long _end = System.currentTimeMillis();
			TaltevanLog.info("recommendFriList", "0x453-0x3, respond. add friend bg time cost = " + (_end-_start) + "ms.");

			// The summary is sent even when no id was added, so the fail count still reaches
			// listeners.
			GroupMemberProcess multiplePm = GroupMemberProcess.create(5);
			multiplePm.setHashKey(HashKeys.makeKey(100, _spId));
			multiplePm.setFailCount(_failCount);
			multiplePm.setFriendIds(_ids);
			m_service.sendPM(multiplePm);

			// The record, object manager, database save and type 6 message are all skipped when
			// the list is empty.
			if(_ids.size() > 0) {
				_spContactRecord.addAll(_ids);
				om.addContacts(_ids);
				om.getContactDb().save();

				m_service.sendPM(pm);
			}
			TaltevanLog.info("recommendFriList", "0x453-0x3, respond. add friend db process time cost = " + (System.currentTimeMillis()-_end) + "ms.");

			break;
		}
	}

}
