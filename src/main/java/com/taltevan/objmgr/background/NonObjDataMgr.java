/*
 * Holds the account's settings (ObjectConfig), its registry of extra values and per-key offline
 * data managers that are created on first use. The message-25 handler applies setting changes
 * carried in a SettingMessage and answers setting queries. Changes are collected in a loop, and
 * each follow-up write or protocol send runs at most once afterwards. loadData resolves the key to
 * the stored account's key before loading the settings, and clean empties all held data, including
 * the offline prefs instance.
 */
package com.taltevan.objmgr.background;

import android.os.Message;

import com.taltevan.core.CoService;
import com.taltevan.core.MessageHub;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.objects.Group;
import com.taltevan.objects.HashKeys;
import com.taltevan.objmgr.AccountObject;
import com.taltevan.objmgr.ObjectConfig;
import com.taltevan.objmgr.ObjectRegistry;
import com.taltevan.offline.OfflineDataMgr;
import com.taltevan.prefs.OfflineDataPrefs;
import com.taltevan.processPM.SettingMessage;
import com.taltevan.protocol.AdInfoProtocol;
import com.taltevan.protocol.BoolFlagsProtocol;
import com.taltevan.protocol.FollowProtocol;
import com.taltevan.protocol.NetModeProtocol;
import com.taltevan.protocol.OptionProtocol;
import com.taltevan.protocol.UserFlagProtocol;
import com.taltevan.protocol.ViolationReportProtocol;
import com.taltevan.serialization.ReportViolationData;

public class NonObjDataMgr extends BackgroundMgr {

	private ObjectConfig objMgr = null;
	private ObjectRegistry dataMgr = null;
	/**
	 * Stays null until getOfflineDataMgr first runs; clean checks for that.
	 */
	private IndexedMap<String, OfflineDataMgr> offlineDataMgrs = null;

	public NonObjDataMgr(CoService service) {
		super(service);
		objMgr = new ObjectConfig(m_service);
		dataMgr = new ObjectRegistry();
	}

	private boolean loaded = false;
	
	@Override
	public void registerActivityMsgHandlers() {
		m_service.addMessageHandler(25, new MessageHub.MessageHandler() {

			@Override
			public void handleMessage(Message msg) {
				SettingMessage pm = SettingMessage.wrap(msg.getData());
				switch (pm.getSubCMD()) {
					case 0:{
						// Each entry names one setting to apply, and the values come from the
						// message's own fields, so one message can change several settings.
						int[] cmds = pm.getIntList();
						
						// These flags decide which writes run after the loop, so the config is
						// saved at most once per message however many settings changed.
						boolean needSaveObjMgr = false;
						boolean needSaveSettings = false;
						boolean needSaveFriendSettings = false;
						
						// 保存原始的设置值
						boolean onlyCentral = objMgr.onlyCentral;
						boolean centralDepartSelectOnStart = objMgr.centralDepartSelectOnStart;
						boolean subDepartLive = objMgr.subDepartLive;
						boolean subDepartLife = objMgr.subDepartLife;
						boolean receiveGroupInvite = objMgr.receiveGroupInvite;
						boolean receiveFriendInvite=objMgr.receiveFriendInvite;
						
						for(int i=0; i<cmds.length; ++i){
							switch (cmds[i]) {
								// Cases 0 and 1 change only the local copies; the config keeps its
								// values, and the new values leave only through
								// OptionProtocol.sendOptions.
								case 0:{
									boolean value = pm.getFlag2();
									
									if(objMgr.onlyCentral != value){
										onlyCentral = value;
										needSaveSettings = true;
									}
								}break;
								case 1:{
									
									boolean value = pm.getFlag3();
									
									if(objMgr.centralDepartSelectOnStart != value){
										centralDepartSelectOnStart  = value;
										needSaveSettings = true;
									}
								}break;
								case 2:{
									int value = pm.getSchoolDepartment();
									
									if(objMgr.schoolDepartment != value){
										objMgr.setSchoolDepartment(value);
										needSaveObjMgr = true;
									}
								}break;
								case 5:{
									boolean value = pm.getChatSetting();
									
									if(objMgr.chatSetting != value){
										objMgr.setChatSetting(value);
										// The chat message manager is switched along with the
										// stored setting, so the change takes effect at once.
										m_service.getChatMsgManager().setEnabled(value);
										needSaveObjMgr = true;
									}
								}break;
								case 6:{
									boolean value = pm.getReceiveFriendInvite();
									
									// Invite changes save the config and also send both invite
									// values, each one either just changed or taken from the
									// config.
									if(objMgr.receiveFriendInvite != value){
										objMgr.setReceiveFriendInvite(value);
										needSaveObjMgr = true;
										needSaveFriendSettings = true;
										receiveFriendInvite=value;
									}
								}break;
								case 7:{
									boolean value = pm.getReceiveGroupInvite();
									
									if(objMgr.receiveGroupInvite != value){
										objMgr.setReceiveGroupInvite(value);
										needSaveObjMgr = true;
										needSaveFriendSettings = true;
										receiveGroupInvite = value;
									}
								}break;
								// Stores the call vibrate value that sub-command 10 later reads
								// back.
								case 17:{
									int value = pm.getValue20();												
									
									if(objMgr.callVibrate != value){
										objMgr.setCallVibrate(value);
										needSaveObjMgr = true;
									}
								}break;
								case 10:{
									boolean value = pm.getFlag10();												
									
									if(objMgr.vibrateEnabled != value){
										objMgr.setVibrateEnabled(value);
										needSaveObjMgr = true;
									}
								} break;
								case 9:{
									boolean value = pm.getFlag9();												
									
									if(objMgr.voiceEnabled != value){
										objMgr.setVoiceEnabled(value);
										needSaveObjMgr = true;
									}
								} break;
								case 14:{
									boolean value = pm.getFlag12();												
									
									if(objMgr.chatSound != value){
										objMgr.chatSound = value;
										needSaveObjMgr = true;
									}
								} break;
								case 16:{
									int value = pm.getValue13();
									// The user flag is sent straight away through UserFlagProtocol
									// and sets none of the flags checked after the loop.
									if(objMgr.userFlag != value){
										objMgr.setUserFlag(value);
										TaltevanLog.trace("debugTest", "CCNonObjDataBG:onActivityMsg " + value);
										UserFlagProtocol.send(UserFlagProtocol.build(String.valueOf(3), value));
									}
								} break;
								case 18:{
									int value = pm.getValue23();
									if(objMgr.liveMsgOption != value){
										objMgr.setLiveMsgOption(value);
										needSaveObjMgr = true;
										// The option is narrowed to a byte for OptionProtocol.
										OptionProtocol.setByteOption((byte) value);
									}
								} break;
							}
						}
				
						// Example: for cmds {2, 6} with both values differing, the config is saved
						// once and the invite flags are sent once, while sendOptions is skipped.
						if(needSaveObjMgr){
							objMgr.save();
						}
						
						if(needSaveSettings){
							OptionProtocol.sendOptions(m_service, onlyCentral, centralDepartSelectOnStart);
						}
						
						if(needSaveFriendSettings) {
							BoolFlagsProtocol.sendSettings(m_service, receiveGroupInvite, receiveFriendInvite, true);
						}
					}break;
				case 3:{
					// The net mode value is passed straight to NetModeProtocol.
					NetModeProtocol.update(pm.getValue11());	
				} break;
				case 6:{
					  boolean n = pm.getFlag14();
					  String s = pm.getText15();
					  // Sends the message's flag and text through FollowProtocol.
					  FollowProtocol.send(m_service, n, s);
				} break;
				case 8:{
					FollowProtocol.requestState();
				} break;
					// Works on the config returned by the background manager, and saves only when
					// one is present.
					case 7:
						boolean o = pm.getFollowCharm();
						ObjectConfig config = m_service.getBackgroundManager().getObjMgr();
						if (config != null){
							config.setFollowCharm(o);
							config.save();
						}
						break;
				case 9:{
						String url19 = pm.getUrl19();
						String rankName = "";
						// Only a type-1 key is looked up as a group for its rank name; any other
						// type replies with an empty rank name.
						switch(HashKeys.getType(url19)){
							case 1:
								Group group = m_service.getObjectManager().getGroup(
										HashKeys.getId(url19));
									rankName = group.getRankName(group
											.getRankId(), group
											.getNicknameOrDefault());
								break;
						}
						// The reply echoes url19 so that the requester can match the rank name to
						// its key.
						SettingMessage msgRes = SettingMessage.create(9);
						msgRes.setUrl19(url19);
						msgRes.setRankName(rankName);
						m_service.sendPM(msgRes);
				}break;
					case 10:
					{
						// Replies with the current stored call vibrate value.
						SettingMessage msgRes = SettingMessage.create(10);
						msgRes.setValue20(objMgr.callVibrate);
						m_service.sendPM(msgRes);
						break;
					}
					case 11:
							// The report is read from the bundle under the class's simple name.
							ReportViolationData reportJson = (ReportViolationData) pm.getSerializable(ReportViolationData.class
									.getSimpleName());
							ViolationReportProtocol.report(reportJson);
						break;
					case 12:
						// Passes url19 to AdInfoProtocol.
						AdInfoProtocol.update(pm.getUrl19());
						break;
				}
			}
			
		});
	}
	
	@Override
	public void clean() {
		// The config and the registry are cleared, the offline managers are cleared only if they
		// were created, and the offline prefs instance is dropped.
		objMgr.clear();
		dataMgr.clear();
		
		if(offlineDataMgrs != null)
			offlineDataMgrs.clear();
		
		OfflineDataPrefs.clearInstance();
	}
	
	public ObjectConfig getObjMgr() {
		return objMgr;
	}
	
	public ObjectRegistry getDataMgr() {
		return dataMgr;
	}
	
	public boolean loadData(String key) {
		// A null or empty key falls back to the account stored in the MISC directory, converted to
		// its user key; with no stored account the key is passed on unchanged.
		if(key == null || key.length() == 0) {
			AccountObject user = AccountObject.load(m_service.getStorageManager().getDirectory("MISC"));
			if(user != null) {
				key = AccountObject.toUserKey(user.getDigitId());
			}
		} else {
			// the settings are kept under the digit id: a uid key (CoService.autoLogin's) maps to it as in FileUtils.loadAccount
			String[] account = m_service.getUidLookup().getUserAccountPrefs().getAccount(key);
			// If the lookup finds no account, the given key is used as is.
			if(account != null) {
				key = account[2];
			}
		}
		// Marked loaded before objMgr.load runs, whatever that call returns.
		loaded = true;
		return objMgr.load(key);
	}
	
	// 离线数据管理
	public OfflineDataMgr getOfflineDataMgr(String key){
		// Managers are cached per key, so every caller that asks for the same key shares one
		// instance.
		if(offlineDataMgrs == null)
			offlineDataMgrs = new IndexedMap<String, OfflineDataMgr>();
		
		OfflineDataMgr data = offlineDataMgrs.get(key);
		
		if(data == null){
			data = OfflineDataMgr.create(m_service,key);
			
			// A failed creation is logged and not cached, so the next call for that key tries
			// again and meanwhile returns null.
			if(data != null){
				offlineDataMgrs.put(key, data);
			}else{
				TaltevanLog.wtf("debugTest", "CCNonObjDataBG(getOfflineDataMgr)key is error: " + key);
			}
		}
		
		return data;
	}

	/** The account's extra values as stored in its "ext" table. */
	public void load(java.util.Map<String, String> stored) {
		dataMgr.load(stored);
	}

	/** Drops the extra value under key; commit() on the result stores that. */
	public ObjectRegistry remove(String key) {
		return dataMgr.remove(key);
	}
}
