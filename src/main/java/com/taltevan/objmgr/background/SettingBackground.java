/*
 * Serves the settings screen over message id 8 and sends every reply back as a UserInfoRequest
 * through sendPM. Each request is decoded and dispatched on its sub command. Profile edits go to
 * SettingSender or the protocol classes. Queries are answered from the current user, the
 * enterprise privileges or the login-device cache. The cache pageCache is created on the first
 * getOrCreatePage call and is kept with this device's entry first and the others newest login
 * first; clean empties it. applyEnterpriseSettings writes values pushed for an enterprise into the
 * user objects, saves them, and then re-sends that enterprise's details as sub command 34.
 */
package com.taltevan.objmgr.background;

import android.os.Message;
import android.text.TextUtils;

import com.taltevan.core.CoService;
import com.taltevan.core.MessageHub;
import com.taltevan.misc.DeviceIdUtil;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.DigestUtil;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.objects.EnterpriseInfo;
import com.taltevan.objects.EnterprisePrivilege;
import com.taltevan.objects.PageEntry;
import com.taltevan.objects.UserCategory;
import com.taltevan.objmgr.ObjectManager;
import com.taltevan.objmgr.CipherConfig;
import com.taltevan.processPM.UserInfoRequest;
import com.taltevan.protocol.AvatarSender;
import com.taltevan.protocol.CellPhoneProtocol;
import com.taltevan.protocol.DeviceVerifyProtocol;
import com.taltevan.protocol.LoginDeviceProtocol;
import com.taltevan.protocol.SettingSender;
import com.taltevan.protocol.UserInfoProtocol;
import com.taltevan.task.SettingTask;
import com.taltevan.widget.ccenum.BooleanExtended;

public class SettingBackground extends BackgroundMgr {

	private ObjectManager manager = null;
	
	// 含有的登录客户端
	private IndexedMap<String, PageEntry> pageCache = null;

	public SettingBackground(CoService service, ObjectManager objManager) {
		super(service);
		this.manager = objManager;
	}

	@Override
	public void registerActivityMsgHandlers() {

		// 设置更新
		m_service.addMessageHandler(8,
				new MessageHub.MessageHandler() {
					@Override
					public void handleMessage(Message msg) {
						// Sub commands with no case below fall out of the switch and are ignored.
						// Requests that name an enterprise carry a single id at index 0.
						UserInfoRequest req = UserInfoRequest.fromBundle(msg
								.getData());

						switch (req.getSubCMD()) {

						case 0:
							// Saves the current user before addSelfUid asks for its own uid, which
							// is skipped while userId is -1.
							m_service.getObjectManager().getUser(
									m_service.getUserSession().userId).save();
							addSelfUid();
							break;
						case 1:// 编辑昵称
							updateDisplayName(req.getNewNickName());
							break;
						case 2:// 签名
							updateAccountName(req.getNewSignature());
							break;
						case 4:// 工作邮箱
							SettingSender.updateWorkingMail(m_service, req.getEnterpriseId(0), req.getNewWorkingMail());
							break;
						case 5:
							SettingSender.updateCellphone(m_service, req.getEnterpriseId(0), req.getNewCellphone());
							break;
						case 6:
							String newPwd = req.getNewPassword();
							// The server gets the old password, the new one and the MD5 hex digest
							// of the new one.
							SettingSender.changePassword(m_service, req.getOldPassword(), newPwd,
									DigestUtil.md5Hex(newPwd));
							break;
						case 7:
							// The avatar upload runs as a SettingTask on the HTTP upload queue,
							// not inline on this handler.
							m_service.getHttpUploadTasks().addTask(
									new SettingTask(m_service, req
											.getSelfHead()));
							break;
						case 8:
							updateGender(req.getGender());
							break;
						case 9:
							SettingSender.updateNameInEnterprise(req.getEnterpriseId(0), req.getNewNameInEnterprise());
							break;
							case 22:
								// Any cached device list is sent to the UI first, and a fresh list
								// is then requested from the server.
								if (pageCache != null) {
									sendPageList();
								}
								LoginDeviceProtocol.request(m_service.getProtocolHandler());
								break;
							case 40:
								DeviceVerifyProtocol.sendClientIds(req.getClientIds());
								break;
							case 41:// 保存设备认证开关信息
								DeviceVerifyProtocol.sendVerifySwitch(req.isVerifySwitchOn(), req.getSlot15());
								break;
						case 23:// 删除登录设备
							// Only the first client id is deleted; the confirmation arrives
							// through onClientIdConfirmed, which calls setPageChecked.
							AvatarSender.deleteLoginClient(m_service.getProtocolHandler(), req.getLoginClientId(0));
							break;

						case 25:// 权限管理界面
							sendLimitList();
							break;

						case 27:// 协同权限界面
							sendLimitPrivileges();
							break;
							// 未处理协同消息数目
						case 24:
							sendPendingCount();
							break;
						case 32:
							CellPhoneProtocol.requestCellPhone(m_service, req.getUid());
							break;
						case 30: // 获取CMD30
							sendLimitCount();
							break;
						case 31: // 获取CMD31 更新是否加载联系人开关
							notifyUploadPdlState(req.getEnterpriseId(0));
							break;
						case 29: // 获取CMD29 更新CRM开关
							notifyStagePrivilege(req.getEnterpriseId(0));
							break;
						case 33: //获取cmd33 更新创建讨论组权限开关
							notifyCreateNorGroupLimit(req.getEnterpriseId(0));
							break;
						case 34:// 获取cmd34 更新企业详情页
							notifyEnterpriseInfo(req.getEnterpriseId(0));
							break;
						}
					}
				});
	}

	/**
	 * Sends only when the signature differs, so a null newName is sent, while a null stored
	 * signature would throw.
	 */
	private void updateAccountName(String newName) {
		UserCategory userCat = manager.getUser(
				m_service.getUserSession().userId);
		if (!userCat.getSignature().equals(newName)) {
			// 变化的才发送设置
			SettingSender.updateSignature(m_service,
					newName);
		}
	}

	private void updateGender(int newGender) {
		UserCategory userCat = manager.getUser(
				m_service.getUserSession().userId);
		// Nothing is sent for an unchanged gender; it is only logged.
		if (userCat.getGender() == newGender) {
			TaltevanLog.verbose("settingBG, newGender is equal oldGender");
		} else {
			// 变化的才发送设置
			SettingSender.updateGender(m_service, newGender);
		}
	}

	/**
	 * Replies with sub command 34. If the user is not a member of enterpriseId, it logs an error
	 * and sends nothing.
	 */
	private void notifyEnterpriseInfo(int enterpriseId){
		UserInfoRequest req = UserInfoRequest.createForSubCmd(34);
		UserCategory userCat = manager.getUser(m_service.getUserSession().userId);
		EnterpriseInfo tarEnterpriseInfo = userCat.getEnterprise(enterpriseId);
		if (tarEnterpriseInfo == null) {
			TaltevanLog.error("SettingBG(notifyFGMyEnterpriseInformationView): not in enterprise" + enterpriseId);
		} else {
			req.setEnterpriseId(0, enterpriseId);
			req.setEnterpriseLogo(0, tarEnterpriseInfo.getLogo());
			req.setEnterpriseName(0, tarEnterpriseInfo.getEnterpriseName());
			req.setEnterpriseAddress(0,tarEnterpriseInfo.getAddress());
			req.setCellphone(userCat.getCellphone());//用户自己的手机号放在外层
			req.setSlot9(tarEnterpriseInfo.getSlot9());
			req.setNameInEnterprise(tarEnterpriseInfo.getNameInEnterprise());
			req.setComEmail(tarEnterpriseInfo.getComEmail());
			req.setDefHead(tarEnterpriseInfo.getDefHead()); // 标签和角色二字段
			m_service.sendPM(req);
		}
	}

	private void updateDisplayName(String newName) {
		UserCategory userCat = manager.getUser(m_service.getUserSession().userId);
		// Skips an unchanged or empty name; newName must not be null, or the second equals throws.
		if (userCat.getDisplayName().equals(newName) || newName.equals(""))
			return;

		SettingSender.updateDisplayName(m_service, newName);
	}

	/**
	 * Slots 0, 1, 4 and 16 go to the user, while 8, 9 and 11 go to the enterprise only when the
	 * user is a member; other slots are ignored. A value of the wrong type throws
	 * ClassCastException. For example, {0:"A", 8:"B"} for a non-member sets only the display name,
	 * and the closing notifyEnterpriseInfo then logs and sends nothing.
	 */
	public void applyEnterpriseSettings(int enterpriseId, IndexedMap<Byte, Object> settings) {
		UserCategory userObj = m_service.getObjectManager().getUser(m_service.getUserSession().userId);
		EnterpriseInfo tarEnterpriseInfo = userObj.getEnterprise(enterpriseId);
		Object obj;
		for (int index = 0; index < settings.size(); ++index) {
			byte slot = settings.keyAt(index);
			obj = settings.valueAt(index);
			switch (slot) {
				case 0: {
					String displayName = (String) obj;
					userObj.setDisplayName(displayName);
					break;
				}
				case 1: {
					String signature = (String) obj;
					userObj.setSignature(signature);
					break;
				}
				case 4: {
					String personalPhone = (String) obj;
					userObj.setCellphone(personalPhone);
					break;
				}
				case 16: {
					int newGender = ((Integer) obj).intValue();
					userObj.setGender(newGender);
					break;
				}
				case 8: {
					if (null != tarEnterpriseInfo) {
						String nameInEnterprise = (String) obj;
						tarEnterpriseInfo.setNameInEnterprise(nameInEnterprise);
					}
					break;
				}
				case 9: {
					if (null != tarEnterpriseInfo) {
						String comEmail = (String) obj;
						tarEnterpriseInfo.setComEmail(comEmail);
					}
					break;
				}
				case 11:{
					if (null != tarEnterpriseInfo){
						String comDefHead = (String) obj;
						tarEnterpriseInfo.setDefHead(comDefHead);
					}
					break;
				}
				default:
					break;
			}
		}
		// All slots are applied before one save, so the reply built next reads the new values.
		userObj.save();
		notifyEnterpriseInfo(enterpriseId);
	}

	private void addSelfUid() {
		CipherConfig userSession = m_service.getUserSession();
		if(userSession.userId != -1){
			UserInfoProtocol.addUid(m_service.getProtocolHandler(), userSession.userId);
		}
	}

	/**
	 * 获取页面缓存，如果该页面信息有更新，加入缓存
	 */
	public PageEntry getOrCreatePage(String pageId, int loginTime) {
		// The cache is created lazily, so callers that only read it must allow for null.
		if (pageCache == null) {
			pageCache = new IndexedMap<String, PageEntry>();
		}
		PageEntry pageEntry = null;
		if (pageCache.containsKey(pageId)) {
			pageEntry = pageCache.get(pageId);
			// Only a cached entry with a strictly newer login time survives; an equal or older
			// time replaces it with a new entry that holds just the id and the time.
			if (pageEntry.getLoginTime() > loginTime) {
				return pageEntry;
			}
			pageCache.remove(pageId);
		}
		pageEntry = new PageEntry(pageId);
		pageEntry.setLoginTime(loginTime);
		// 非本机，按时间顺序来保存
		if (!DeviceIdUtil.getDeviceId(m_service).equals(pageId)) {
			// Inserted before the first entry with an older login time, this device's aside, which
			// keeps the list newest first. For example, with times [300, 200, 100], a new 250 goes
			// to index 1. If no entry is older, it is appended.
			int size = pageCache.size();
			int i;
			for (i = 0; i < size; i++) {
				PageEntry cachePage = pageCache.valueAt(i);
				// Entries of this device are passed over, so it stays at index 0 and nothing is
				// inserted ahead of it.
				if (cachePage.getLoginTime() < loginTime && !DeviceIdUtil.getDeviceId(m_service).equals(cachePage.getClientId())) {
					pageCache.insert(pageId, i, pageEntry);
					break;
				}
			}
			// The loop ended without a break, so no cached entry is older than the new one.
			if (i == size) {
				pageCache.put(pageId, pageEntry);
			}
		} else {
			// This device's own entry always goes to the head of the list.
			pageCache.insert(pageId, 0, pageEntry);
		}

		return pageEntry;
	}

	/**
	 * 发送登录设备列表
	 */
	public void sendPageList() {
		if (pageCache != null) {
			int listSize = pageCache.size();
			// Client ids, names, types and login times go into parallel arrays indexed in cache
			// order, so the UI gets the same ordering.
			UserInfoRequest userCenter = UserInfoRequest.createForSubCmd(22);
			userCenter.setLoginClientSize(listSize);
			for (int i = 0; i < listSize; i++) {
				PageEntry temp = pageCache.valueAt(i);
				userCenter.setLoginClientId(i, temp.getClientId());
				userCenter.setLoginClientName(i, temp.getClientName());
				userCenter.setLoginClientType(i, temp.getClientType());
				userCenter.setClientLoginTime(i, temp.getLoginTime());
			}
			m_service.sendPM(userCenter);
		}
	}

	/**
	 * 确认页面已经删除
	 */
	public void setPageChecked(String pageId, boolean checked) {
		// The entry is removed only on success, but the sub 23 result is sent either way, even
		// when no cache exists.
		if (checked && pageCache != null) {
			pageCache.remove(pageId);
		}

		UserInfoRequest msg = UserInfoRequest.createForSubCmd(23);
		msg.setLoginClientId(0, pageId);
		msg.setClientDeleteSuccess(0, checked);
		m_service.sendPM(msg);
	}

	public void removePage(String pageId) {
		// Removes silently, with no message to the UI; empty ids and a missing cache are ignored.
		if (!TextUtils.isEmpty(pageId) && pageCache != null) {
			pageCache.remove(pageId);
		}
	}

	/**
	 * 发送权限数目
	 */
	public void sendLimitCount()
	{
		UserInfoRequest req = UserInfoRequest.createForSubCmd(30);
		// Sub command 30 carries only the offline file limit.
		req.setOfflineFileSendRec(m_service.getSettingManager().getOfflineFileLimit());
		m_service.sendPM(req);
	}

	/**
	 * 发送权限列表
	 */
	public void sendLimitList() {
		UserInfoRequest req = UserInfoRequest
				.createForSubCmd(25);
		IndexedMap<Integer, EnterprisePrivilege> privilegeMap = m_service.getSettingManager().getEnterprisePrivileges();
		int size = privilegeMap.size();
		// One entry per enterprise privilege, in the map's order, holding the id, the co-group
		// limit and the contact limit.
		req.setEnterpriseSize(size);
		for (int index = 0; index < size; index++) {
			EnterprisePrivilege privilege = privilegeMap.valueAt(index);
			req.setEnterpriseId(index, privilege.getEnterpriseId());
			req.setCoGroupLimit(index, privilege.getCoGroupLimit());
			req.setContactLimit(index, privilege.getContactLimit());
		}
		m_service.sendPM(req);
	}

	/**
	 * 发送权限列表
	 */
	public void sendLimitPrivileges() {
		UserInfoRequest req = UserInfoRequest.createForSubCmd(27);
		IndexedMap<Integer, EnterprisePrivilege> privilegeMap = m_service.getSettingManager()
				.getEnterprisePrivileges();
		int size = privilegeMap.size();
		req.setEnterpriseSize(size);
		for (int index = 0; index < size; index++) {
			EnterprisePrivilege ep = privilegeMap.valueAt(index);
			req.setEnterpriseId(index, ep.getEnterpriseId());
			// For sub command 27, the cooperation privilege travels in the client-login-time slot
			// and the cooperation limit in the co-group-limit slot, so the receiver must read them
			// that way.
			req.setClientLoginTime(index, ep.getCooperationPrivilege());
			req.setCoGroupLimit(index, ep.getCooperationLimit());
		}
		m_service.sendPM(req);
	}


	/**
	 * 发送待办数目
	 */
	public void sendPendingCount() {
		UserInfoRequest req = UserInfoRequest.createForSubCmd(24);
		IndexedMap<Integer, Integer> pendingCount = m_service.getUserSession().pendingCounts;
		// No message is sent when there are no pending counts or no entry under key 1; that
		// entry's count goes out in the customer-service-uid field.
		if (pendingCount == null) {
			return;
		}
		Integer csCount = pendingCount.get(Integer.valueOf(1));
		if (csCount != null) {
			req.setCustomerServiceUid(csCount.intValue());
		} else {
			return;
		}
		m_service.sendPM(req);
	}

	/**
	 * 通知 FG 更新是否上传联系人开关
	 */
	public void notifyUploadPdlState(int enterpriseId) {
		EnterprisePrivilege pri = m_service.getSettingManager().getEnterprisePrivilege(enterpriseId);
		// An enterprise without a privilege record gets no reply, only a debug log.
		if (null == pri) {
			TaltevanLog.debug("sign~", "UploadImageBG(updateIsUploadPDLToFG) : " + enterpriseId);
			return;
		}
		UserInfoRequest req = UserInfoRequest.createForSubCmd(31);
		req.setEnterpriseId(0, enterpriseId);
		// The upload flag goes out in the contact-limit slot at index 0.
		req.setContactLimit(0, pri.getUploadPdlFlag());
		m_service.sendPM(req);
	}

	/**
	 * 通知 FG(创建讨论组) 更新 是否可以创建讨论组开关
	 */
	private void notifyCreateNorGroupLimit(int enterpriseId) {
		EnterprisePrivilege pri = m_service.getSettingManager().getEnterprisePrivilege(enterpriseId);
		if (null == pri) {
			TaltevanLog.debug("settingInfo", "updateCreateNorGroupLimitToFG limit null : " + enterpriseId);
			return;
		}
		UserInfoRequest req = UserInfoRequest.createForSubCmd(33);
		// The reply always describes exactly one enterprise.
		int size = 1;
		req.setEnterpriseSize(size);//企业个数
		req.setEnterpriseId(0, enterpriseId);
		req.setCreateNorGroupFlag(0, pri.getCreateNorGroupFlag());//设置是否可以创建讨论组的属性
		m_service.sendPM(req);
	}



	/**
	 * 更新上传个人联系人权限
	 */
	public void updateUploadPdlFlag(int isUploadPDL) {
		TaltevanLog.error("snapChat", "updateIsUploadPDLToFG : " + isUploadPDL);
		UserInfoRequest req = UserInfoRequest.createForSubCmd(38);
		// Only 1 maps to true; any other value is sent as false.
		req.setSlot11(0, BooleanExtended.getBooleanExtended(isUploadPDL == 1));
		m_service.sendPM(req);
	}

	/**
	 * 发送个人页面CRM权限
	 */
	public void notifyStagePrivilege(int enterpriseId) {
		EnterprisePrivilege pri = m_service.getSettingManager().getEnterprisePrivilege(enterpriseId);
		if (null == pri){
			TaltevanLog.error("crm~", "SettingBG(notifyFGStagePrivilege) : limit data is null: " + enterpriseId);
			return;
		}
		UserInfoRequest req = UserInfoRequest.createForSubCmd(29);
		req.setEnterpriseId(0, enterpriseId);
		// Five privilege values share the request's slots: CRM in the login-time slot, stage in
		// co-group, customer in contact. The rest have their own fields. Unlike the other replies,
		// this one goes out through sendPMForce.
		req.setClientLoginTime(0, pri.getCrmPrivilege());
		req.setCoGroupLimit(0, pri.getStagePrivilege());
		req.setContactLimit(0, pri.getCustomerPrivilege());
		req.setMarketingPrivilege(0, pri.getMarketingPrivilege());
		req.setSalesPrivilege(0, pri.getSalesPrivilege());
		m_service.sendPMForce(req);
	}

	/**
	 * 退出时clean
	 */
	public void clearPageCache() {
		// The map is emptied but left allocated, so later callers see an empty cache rather than
		// null.
		if (pageCache != null) {
			pageCache.clear();
		}
	}

	@Override
	public void clean() {
		// 清空登录设备Map
		clearPageCache();
	}

	/** The upload limit of an enterprise changed: the clients get its state again. */
	public void onUploadLimitChanged(int enterpriseId) {
		notifyUploadPdlState(enterpriseId);
	}

	/** The server confirmed a login device: its page is checked. */
	public void onClientIdConfirmed(String clientId) {
		setPageChecked(clientId, true);
	}
}
