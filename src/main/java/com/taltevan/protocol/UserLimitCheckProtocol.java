/*
 * Queries the server's per-user limits for command 1810 and applies the answers locally.
 * sendUserLimitCheck sends six sub-commands back to back. Each reply names its sub in the first
 * byte, followed by a flag byte and usually an id. Subs 2 and 4 update the nickname-change and
 * group-creation limits in the EnterprisePrivilege kept by the setting manager and notify
 * listeners. Sub 10 sends the staff-invite flag, and sub 12 updates the upload limit. Sub 13
 * passes the snap-chat flag to the background settings. Sub 101 stores the offline-file limit in
 * user config and stops running offline file tasks when the limit byte is 0.
 */
package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.objects.EnterprisePrivilege;
import com.taltevan.processPM.EnterprisePacket;
import com.taltevan.processPM.UserInfoRequest;
import com.taltevan.task.OfflineFileTask;
import com.taltevan.task.callback.TaskCallback;
import com.taltevan.task.taskMgr.Task;
import com.taltevan.widget.ccenum.BooleanExtended;

public class UserLimitCheckProtocol extends BaseProtocol2
{
	public static void sendUserLimitCheck(CoService service)
	{
		UserLimitCheckProtocol cc = (UserLimitCheckProtocol) service.getProtocolHandler().getCCProtocol(1810);
		cc.send(2);
		cc.send(4);
		cc.send(10);
		cc.send(12);
		cc.send(13);
		cc.send(101);
	}

	public UserLimitCheckProtocol(CoService service)
	{
		super(1810, service);
	}

	@Override
	public boolean onSend(int subCmd, PacketWriter wr)
	{
		// The same constant 2 is written for every sub-command; subCmd is not used in the body.
		wr.write(2);
		return true;
	}

	@Override
	public boolean onRespond(int subCmd, PacketReader rd)
	{
		// The branch comes from this payload byte, not from the subCmd parameter.
		byte sub = rd.readByte();
		TaltevanLog.debug("NsUserLimitCheck sub 0x" + sub);

		switch (sub)
		{
		case 2:
		{
			final int changmodNick_userLimit = rd.readByte();
			// Only the byte value 1 counts as limited; 0, 2 or any other value gives the
			// non-limited value.
			BooleanExtended isLimit = BooleanExtended.getBooleanExtended(changmodNick_userLimit == 1);
			int uid = rd.readInt();
			EnterprisePrivilege userLimitInEnterprise = m_service.getSettingManager().getEnterprisePrivilege(uid);
			TaltevanLog.debug("NsUserLimitCheck SUB_MOD_NICK = " + uid + " , " + changmodNick_userLimit + " , " + (userLimitInEnterprise == null));
			// A uid with no stored privilege drops the reply; case 2 stays silent where case 4
			// logs an error.
			if (userLimitInEnterprise != null)
			{
				userLimitInEnterprise.setModNickLimit(isLimit);
				// The request carries one entry, at index 0, with the limit and the enterprise id.
				UserInfoRequest pm = UserInfoRequest.createForSubCmd(35);
				pm.setEnterpriseSize(1);
				pm.setNicknameModLimit(0, isLimit);
				pm.setEnterpriseId(0, uid);
				m_service.sendPM(pm);
			}
		}
			break;
		case 4:
		{
			final int changeCroup_userLimit = rd.readByte();
			BooleanExtended isLimit = BooleanExtended.getBooleanExtended(changeCroup_userLimit == 1);
			int uid = rd.readInt();
			EnterprisePrivilege userLimitInEnterprise = m_service.getSettingManager().getEnterprisePrivilege(uid);
			TaltevanLog.debug("NsUserLimitCheck SUB_CREATE_NORGROUP = " + uid + " , " + changeCroup_userLimit);
			if (userLimitInEnterprise != null)
			{
				userLimitInEnterprise.setCreateGroupLimit(isLimit);
				UserInfoRequest pm = UserInfoRequest.createForSubCmd(33);
				pm.setEnterpriseSize(1);
				pm.setCreateNorGroup(0, isLimit);
				pm.setEnterpriseId(0, uid);
				m_service.sendPM(pm);
			} else
			{
				TaltevanLog.error("NsUserLimitCheck SUB_CREATE_NORGROUP userLimitInEnterprise is null");
			}
		}
			break;
		case 10:
		{
			// The packet is keyed by the logged-in user's hash key, and any non-zero flag byte
			// means staff invite is on.
			int _tuid = m_service.getUserSession().userId;
			EnterprisePacket pm = EnterprisePacket.createWithKey(1, m_service.getObjectManager().getUser(_tuid).getKey());
			boolean staffInvite = rd.readByte() != 0;
			int e_id = rd.readInt();
			pm.setEnterpriseId(e_id);
			pm.setStaffInvite(e_id, staffInvite);
			m_service.sendPMForce(pm);
		}
			break;
		case 12:
		{
			final int uploadPhoneData = rd.readByte();
			int uid = rd.readInt();
			EnterprisePrivilege userLimitInEnterprise = m_service.getSettingManager().getEnterprisePrivilege(uid);
			TaltevanLog.debug("NsUserLimitCheck SUB_UPLOAD_PDL = " + uid + " , " + uploadPhoneData);
			if (userLimitInEnterprise != null)
			{
				userLimitInEnterprise.setUploadPhoneDataLimit(BooleanExtended.getBooleanExtended(uploadPhoneData == 1));
				m_service.getObjectManager().getSettingBackground().onUploadLimitChanged(uid);
			}
		}
			break;

		case 13:
		{
			final int ret=rd.readByte();
			// The int is read only inside the log expression, but it is still consumed because the
			// string is built before debug is called.
			TaltevanLog.debug("snapChat","NsUserLimitCheck SUB_SNAP_CHAT = " + rd.readInt() + " , " +ret );
			// The raw byte is passed on as is; only 1 lets the chat screens offer snap chat.
			m_service.getObjectManager().getSettingBackground().updateUploadPdlFlag((byte)ret);
		}
		break;

		case 101:
		{
			final byte limit = rd.readByte();
			// Only a byte of 1 means offline files are limited.
			m_service.getSettingManager().setOfflineFileLimit(BooleanExtended.getBooleanExtended(limit == 1));
			m_service.getObjectManager().getUserConfig().save();
			TaltevanLog.verbose("NsUserLimitCheck, SUB_OFFLINE_FILE,limit:" + limit);
			//保存限制
			m_service.getObjectManager().getUserConfig().save();

			// At 0, every visited task that is an OfflineFileTask is stopped.
			if(limit==0){
				m_service.getOfflineFileTasks().forEachTask(new TaskCallback<Task>() {
					@Override
					public boolean visit(Task param) {
						if (param instanceof OfflineFileTask){
							param.stop();
						}
						return false;
					}
				});

			}

		}

			break;
		}

		return true;
	}

}
