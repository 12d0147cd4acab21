/*
 * Sends and receives web-visitor shield state for command 1877. sendShieldRequest sets a uid and
 * shield type on the handler-held instance and sends them as an int and a byte. Reply flag 1
 * applies one contact's new shield type and notifies the UI. A type of 0 also drops that contact's
 * chat from the cache, its record link and the recent list. Reply flag 2 carries the server's full
 * list of shielded uids, which is reconciled against contact record 103. Missing members are added
 * and marked 1, local members absent from the list and marked 1 are set to 2, and every changed
 * contact is batched into one type 3 GroupInfoProcess.
 */
package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.misc.ObjectList;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.objects.ContactInfo2;
import com.taltevan.objects.ContactRecord;
import com.taltevan.objects.HashKeys;
import com.taltevan.objmgr.ObjectManager;
import com.taltevan.processPM.GroupInfoProcess;
import com.taltevan.processPM.PmShieldPacket;
import com.taltevan.processPM.LoginMessage;

public class WebVisitorShieldProtocol extends BaseProtocol
{
	private int uid = 0;
	private int shieldType = 0;

	public WebVisitorShieldProtocol(final CoService service)
	{
		super(1877, service);
	}

	public static void sendShieldRequest(CoService service, int uid, int shieldType)
	{
		WebVisitorShieldProtocol pro = (WebVisitorShieldProtocol) service.getProtocolHandler().getCCProtocol(1877);
		pro.setUid(uid);
		pro.setShieldType(shieldType);
		pro.send();
		TaltevanLog.info("webVisitor", "0x755, send, uid=" + uid + ", shieldType=" + shieldType);
	}

	private void setUid(int uid)
	{
		this.uid = uid;
	}

	private void setShieldType(int shieldType)
	{
		this.shieldType = shieldType;
	}

	@Override
	public boolean onSend(PacketWriter wr)
	{
		wr.write(uid);
		// The type is narrowed to a byte, so only its low 8 bits are sent; for example, 258 goes
		// out as 2.
		wr.write((byte) shieldType);
		return true;
	}

	@Override
	public void onRespond(PacketReader rd)
	{
		byte flag = rd.readByte();
		switch (flag) {
			case 1:
				int uid = rd.readInt();
				byte shieldType = rd.readByte();
				TaltevanLog.info("webVisitor", "0x755-0x1, respond, uid=" + uid + ", shieldType=" + shieldType);
				ContactInfo2 contact = m_service.getObjectManager().getContact(uid);
				contact.setShieldType(shieldType);
				m_service.refreshObject(contact);
				PmShieldPacket blocked = PmShieldPacket.create(8);
				blocked.setFid(0, uid);
				// The flag is true only for shield type 1.
				blocked.setFlagAt(0, shieldType == 1);
				m_service.sendPM(blocked);
				if (shieldType == 0) {
					String hashKey = HashKeys.makeKey(0, uid);
					//在内存中清除该聊天
					m_service.getObjectManager().getChatCache().remove(hashKey);
					//清除消息列表的topdata
					contact.setRecordId(-1);
					//最近聊天记录中删除该聊天记录
					m_service.getObjectManager().removeRecentChat(uid);

					// A type 9 message with the same hash key tells listeners the chat was
					// removed.
					LoginMessage _loginMessage = LoginMessage.create(9);
					_loginMessage.setHashKey(HashKeys.makeKey(0, uid));

					m_service.sendPM(_loginMessage);
				}
				break;
			case 2:
				ObjectManager om = m_service.getObjectManager();
				String str = "";
				boolean dataChanged_ms = false;
				ContactRecord moveRecord = om.getContactRecord(103);
				// Starts with every member of record 103; each uid named by the server is removed
				// below, so what remains exists only locally.
				ObjectList<Integer> netDataForShield = new ObjectList<Integer>();
				for (int i = 0; i < moveRecord.getMemberCount(); i++) {
					netDataForShield.add(Integer.valueOf(moveRecord.getMemberId(i)));
					ContactInfo2 c = moveRecord.getContact(i);
					// str is used only to build the log line.
					str += ",[" + c.getId() + ":" + c.getShieldType() + "]";
				}
				GroupInfoProcess pm = GroupInfoProcess.create(3);
				int fillCount = 0;

				// The count is a short, followed by that many uids.
				int recordCount = rd.readShort();
				String localDataForShield = str + " netDataForShield = [";
				for (int i = 0; i < recordCount; i++) {
					int q_uid = rd.readInt();
					localDataForShield += "," + q_uid;

					ContactInfo2 contact_ms = om.getContact(q_uid);

					// The contains check keeps the record free of duplicates and marks the
					// membership change that triggers the save.
					if (!moveRecord.contains(q_uid)) {
						contact_ms.setRecordId(103);
						moveRecord.add(q_uid);
						dataChanged_ms = true;
					}

					// Only contacts not already at 1 go into the message, in consecutive slots.
					// For example, a list [7, 8] where 7 is already 1 puts only 8, in slot 0.
					if (contact_ms.getShieldType() != 1) {
						contact_ms.setShieldType(1);
						contact_ms.fillProcess(pm, fillCount);
						fillCount++;
					}
					netDataForShield.remove(Integer.valueOf(q_uid));
				}
				TaltevanLog.info("webVisitor", "0x755-0x2, respond, localData = " + localDataForShield + "]");
				// 本地数据 - 网络数据
				for (int i = 0; i < netDataForShield.size(); i++) {
					ContactInfo2 contact_ms = om.getContact(netDataForShield.get(i));
					// Only leftovers currently at 1 move to 2; they stay members of record 103.
					if (contact_ms.getShieldType() == 1) {
						contact_ms.setShieldType(2);
						contact_ms.fillProcess(pm, fillCount);
						fillCount++;
					}
				}
				//如果存在，刷新最新屏蔽状态信息
				if (fillCount != 0) m_service.sendPM(pm);

				// The database is saved only when record membership changed, not for
				// shield-type-only changes.
				if (dataChanged_ms) {
					om.getContactDb().save();
				}
				break;
		}
	}
}
