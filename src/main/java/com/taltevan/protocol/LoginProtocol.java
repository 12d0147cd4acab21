/*
 * Builds and sends the login request on command 0x201 and records the outcome in the user session.
 * login sets the flags and session key on the registered instance, sends, then waits for the
 * reply. onSend writes a fixed sequence of fields, including the device text, device JSON, device
 * id, RSA public key and a Base64 shared key. It creates the device id and key material on first
 * use. onRespond reads a layout chosen by the error id, sets alarmCode and errorString on failure,
 * and stores loginResult. It may also send a hangup for a voice channel.
 */
package com.taltevan.protocol;

import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.taltevan.core.CoService;
import com.taltevan.db.safe.MessageTable;
import com.taltevan.misc.AppVersion;
import com.taltevan.misc.DeviceIdUtil;
import com.taltevan.misc.OsUtil;
import com.taltevan.misc.RsaUtil;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.CCProtocolHandler;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.objects.HashKeys;
import com.taltevan.prefs.PrefsHolder;
import com.taltevan.processPM.PmRequest;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginProtocol extends BaseProtocol {
	private String sessionKey;
	/**
	 * Stays 1 unless login is called with isLogin true, which gives 0; the value goes into the
	 * device JSON as login_type.
	 */
	private int loginType = 1;

	private int voiceFlag = 0;
	private int quickLogin = 0;
	/**
	 * 向服务器发登陆请求
	 */
	public static boolean login(CCProtocolHandler protocolHandler,String sessionKey, boolean voiceRefresh,boolean isLogin,boolean isQuickLogin) {
		// The setters must run before send because onSend reads these fields; the method returns
		// what WaitForReply gives after waiting up to 40000 ms.
		LoginProtocol sender = (LoginProtocol) protocolHandler
				.getCCProtocol(0x201);
		sender.setVoiceFlag(voiceRefresh);
		sender.setLoginType(isLogin);
		sender.setQuickLogin(isQuickLogin);
		sender.setSessionKey(sessionKey);
		sender.send();
		return sender.WaitForReply(40000);
	}
	public LoginProtocol(CoService service) {
		super(0x201, service);
		loginType = 1;
		voiceFlag = 0;
		quickLogin = 0;
	}

	private void setLoginType(boolean isLogin) {
		// isLogin true maps to 0 and false maps to 1.
		loginType = isLogin ? 0
				: 1;
	}

	private void setVoiceFlag(boolean voiceFlag) {
		this.voiceFlag = voiceFlag == true ? 1 : 0;
	}
	
	private void setQuickLogin(boolean isQuickLogin) {
		this.quickLogin = isQuickLogin == true ? 1 : 0;
		
	}
	private void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}

	@Override
	public boolean onSend(PacketWriter writer) {
		// The write order is the packet layout: the session key, two fixed bytes, the app version
		// code, a fixed short, then the device text.
		writer.writeString(this.sessionKey);
		writer.writeByte((byte)1);
		writer.writeByte((byte) 3);
		writer.writeShort(AppVersion.getVersionCode(m_service));// app version
		writer.writeShort(8);

		Build bd=new Build();		
		// The device text looks like "hardware: <model>;os: android <version>;computer:<maker>"
		// and is written as a long string.
		StringBuilder device = new StringBuilder();
		device.append("hardware: ").append(bd.MODEL).append(";");
		device.append("os: android ").append(OsUtil.getOsVersion()).append(";");
		device.append("computer:").append(bd.MANUFACTURER);
		writer.writeLongString(device.toString());
		
		
		//这里是标示语音的临时回话ID
		boolean _rtvReLogin = false;
		// The voice re-login byte is 1 when either the voice channel id or the room id is
		// non-zero.
		if(m_service.getRealTimeVoiceManager().getChannelId() != 0 || m_service.getRealTimeVoiceManager().getRoomId() != 0){
			_rtvReLogin = true;
		}
		writer.writeByte((byte)(_rtvReLogin ? 1 : 0));
		TaltevanLog.info("realTimeVoice ", "NsLogin(onSend) : _rtvReLogin=" + _rtvReLogin);
		JSONObject deviceJson = null;
		try{
			deviceJson = new JSONObject();
			deviceJson.put("client_id", DeviceIdUtil.getDeviceId(m_service));
			deviceJson.put("login_type", loginType);
		}catch (JSONException jex){
			jex.printStackTrace();
		}
		writer.writeString(deviceJson.toString());
	    writer.writeString("{}");//附加参数，暂时不填
		// getDeviceCredentials may create and save new key material, including the shared key. It
		// must therefore run before getEncryptKey reads that key.
		String [] deviceRSAKey = getDeviceCredentials();
		writer.writeString(deviceRSAKey[0]); //write in device ID.
		writer.writeString(deviceRSAKey[1]); //write in public key.
		
		
		
		String encryptKey = getEncryptKey();
		writer.writeString(encryptKey); //3ds key. 
		// The offline-message flag is cleared at send time and set again from the reply in
		// onRespond.
		m_service.getChatSessionManager().setHasOfflineMsg(
				false);
		writer.writeByte((byte)0);
		// One byte marks an SMS login, then one byte marks a quick login, each 1 or 0.
		writer.writeByte((byte)(m_service.getUserSession().isSmsLogin ? 0x01:0x00));//is MSMS login
		writer.writeByte((byte)quickLogin);//client is login quickly?
		TaltevanLog.verbose("NsLogin,  is sms login: " + m_service.getUserSession().isSmsLogin);
		TaltevanLog.verbose("NsLogin,  isQuickLogin: " + quickLogin);
		return true;
	}

	@Override
	public void onRespond(PacketReader reader) {
		// The error id selects the reply layout; each case reads exactly the fields it expects,
		// and some of them are discarded.
		int errId = reader.readShort();
		switch (errId) {

			case 0: {
				// The first fields are read and dropped to reach the personal account byte and the
				// result.
				reader.readByte();
				reader.readString();
				reader.readString();
				byte pa=reader.readByte(); // personal account
		    	 TaltevanLog.debug("personalAccount", "NsLogin(onRespond): "+pa);
		    	 m_service.getUserSession().personalAccount=pa;
		    	reader.readString();
				int result = reader.readByte();// result
				int hasOfflineMsg=0;
				// The offline-message byte is present only when result is 0; otherwise
				// hasOfflineMsg stays 0 and false is reported.
				if(result==0){
				 hasOfflineMsg = reader.readByte();
				
				}
				m_service.getChatSessionManager().setHasOfflineMsg(hasOfflineMsg != 0);
				boolean b=hasOfflineMsg!=0?true:false;
				m_service.sendPM(PmRequest.createWithOfflineFlag(b));
				TaltevanLog.debug("NsLogin SafeChat response: result="+result+",hasOfflineMsg = "+hasOfflineMsg);
				
				// Only the success case moves the protocol handler's state to 1.
				mProtocolHandler.setCurState(1);
				break;
			}
			case 0x2102: {
				m_service.getUserSession().alarmCode = -13;
				reader.readString();
				String errStr = reader.readLongString();
				// This log line reads the reply's last long string, so only the first long string
				// becomes errorString.
				TaltevanLog.trace("测试", "NsLogin(onRespond): 2102->"+errStr+"("+reader.readLongString()+")");
				m_service.getUserSession().errorString = errStr;
				break;
			}
			case 0x2106: {
				//设备ID被锁.
				String str = reader.readString();
				m_service.getUserSession().alarmCode = -12;
				m_service.getUserSession().errorString = str;
				break;
			}
			case 0x2108:{
				reader.readString();
				reader.readLongString();
				reader.readLongString();
			   // Three fields are skipped; the fourth, a long string, is stored in the session as
			   // the phone number.
			   String cellPhone = reader.readLongString();
			   TaltevanLog.info("mirror_zh","NsLogin:onRespond:137:cellPhone="+cellPhone);
			   m_service.getUserSession().cellPhone = cellPhone;
			   m_service.getUserSession().alarmCode = -24;
			   break;
			}
	
			case 0x2109:{
				String errorString = reader.readString();
				m_service.getUserSession().alarmCode = -25;
				m_service.getUserSession().errorString = errorString;
				break;
			}
			default: {
				m_service.getUserSession().alarmCode = -6;
				// Any error id not listed above gets alarm code -6, and one string is read as its
				// error text.
				m_service.getUserSession().errorString = reader.readString(); // 目前只能获得服务器返回的错误
				break;
			}
		}
		
		// loginResult holds the raw error id for every case, which is 0 on success.
		m_service.getUserSession().loginResult = errId;
		TaltevanLog.error("sendNsLogin result: 0x"+Integer.toHexString(errId) +", str=");
		
		final int rtvState = m_service.getRealTimeVoiceManager().getChannelId();
		// After any reply, if a voice channel is still set while the call state is 0, a hangup is
		// sent for that channel.
		if(rtvState != 0 && m_service.getRealTimeVoiceManager().getCallState() == 0){
			HangupProtocolSender.send(m_service, rtvState);
		}
	}
	/**
	 * 取设备ID，必要时初始化RSA公钥、私钥。
	 */
	private String[] getDeviceCredentials(){
		PrefsHolder prefsUtil= m_service.getUidLookup();
		int uid=m_service.getUserSession().userId;
		String deviceID=prefsUtil.getUserDataPrefs().getDeviceId();
		String prikey=prefsUtil.getUserDataPrefs().getSafeChatPriKey(uid);
		TaltevanLog.verbose("LSParser:initDeviceAndRSAKey:110:deviceID="+deviceID);
		// With no stored device id, a new one is created and saved and the keys are always
		// regenerated. With an id but no private key for this user, only the keys are regenerated.
		if (TextUtils.isEmpty(deviceID)) {//fist time to login;
			deviceID=DeviceIdUtil.getDeviceId(CoService.getInstance());
			prefsUtil.getUserDataPrefs().setDeviceId(deviceID);
			initRsaKey(prefsUtil);
			
		}else {
			if (TextUtils.isEmpty(prikey)) {
				initRsaKey(prefsUtil);
			}
		}
		// The public key is read back after any regeneration, so the returned pair reflects the
		// current keys.
		String[]deviceRSAKey=new String[]{deviceID,prefsUtil.getUserDataPrefs().getSafeChatPubKey(uid)};
		return deviceRSAKey;
	}
	
	/**
	 * 取本地保存的加密密钥，Base64编码后返回
	 */
	private String getEncryptKey() {
		PrefsHolder prefsUtil = m_service.getUidLookup();
		int uid = CoService.getInstance().getUserSession().userId;
		String encrKey_s = prefsUtil.getUserDataPrefs().getSafeChatSameKey(uid);
		// The stored value has the form "<exponent>&<value>", and only the part after '&' is
		// Base64-encoded. For example, "123&456" yields the Base64 of "456". Any value without
		// exactly two parts yields empty text.
		String[] encrypKeys = encrKey_s.split("&");
		String encryKey_base64s = "";
		if (!TextUtils.isEmpty(encrKey_s)&& encrypKeys.length==2) {
			encryKey_base64s = Base64.encodeToString(encrypKeys[1]
					.getBytes(), Base64.NO_WRAP);
		}else {
			TaltevanLog.error("mirror_zh","NsLogin:getEncryptKey:205: null");
		}
		return encryKey_base64s;
	}

	//初始化客户端RSA密钥对
	private void initRsaKey(PrefsHolder prefsUtil){
		int uid = CoService.getInstance().getUserSession().userId;
		KeyPair keyPair=RsaUtil.generateKeyPair();
		prefsUtil.getUserDataPrefs().setSafeChatPriKey(uid,keyPair.getPrivate().getEncoded());
		prefsUtil.getUserDataPrefs().setSafeChatPubKey(uid,keyPair.getPublic().getEncoded());
		//生成3ds安全聊天密钥
		SecureRandom r = new SecureRandom();
		// nextInt(Integer.MAX_VALUE) returns 0 to MAX_VALUE - 1, so the exponent ranges from 1 to
		// MAX_VALUE, is never 0 and cannot overflow.
		int f3dspriKey = 1 + r.nextInt(Integer.MAX_VALUE);
		// The exponent and the modPow result are joined with '&', the same format getEncryptKey
		// splits.
		BigInteger privates = RsaUtil.modPow(RsaUtil.PRIME, f3dspriKey);
		prefsUtil.getUserDataPrefs().setSafeChatSameKey(String.valueOf(uid),f3dspriKey+"&"+privates);
		TaltevanLog.verbose("NsLogin initRsaKey publicKey="+new String(Base64.encode(keyPair.getPublic().getEncoded(), Base64.NO_WRAP)));
		// Once new keys exist, the message table under the user's own type-0 key is cleared, if
		// one exists.
		String key = HashKeys.makeKey(0, uid);
		MessageTable mcdb = CoService.getInstance().getDataManager().getCogroupTable(key);
		if (mcdb != null) {
			mcdb.clear();
		}
	}
	
	
}
