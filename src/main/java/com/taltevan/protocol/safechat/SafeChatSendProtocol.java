/*
 * Runs the safe-chat exchange on command 0x881, fetched by id 2177. It covers four sub-commands:
 * fetching a peer's device id and public key (0), sending RSA-encrypted content (1), asking for
 * the own device id (2) and uploading the own key (3). Each static entry point sets fields on the
 * single instance the protocol handler returns, then calls send with the sub-command, and onSend
 * writes those fields. Replies start with a sub-id byte. Key replies (0 and 3) are stored on the
 * peer's ChatObject and announced by a PM request, send results (1) go to the safe-sending message
 * manager, and sub-id 2 goes to SafeChatMsgHandler.
 */
package com.taltevan.protocol.safechat;

import android.text.TextUtils;
import android.util.Base64;

import com.taltevan.chatMsg.ChatMessage;
import com.taltevan.chatMsg.SafeChatMsgHandler;
import com.taltevan.core.CoService;
import com.taltevan.misc.RsaUtil;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.objects.ChatImage;
import com.taltevan.objects.ChatObject;
import com.taltevan.objects.HashKeys;
import com.taltevan.objects.UserCategory;
import com.taltevan.processPM.PmRequest;
import com.taltevan.protocol.BaseProtocol2;

import im.taltevan.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SafeChatSendProtocol extends BaseProtocol2 {

	/**
	 * Peer device id and key used by sub-command 1. publicKey also carries the own key for
	 * sub-command 3, so whichever setter ran last before send decides the key onSend uses.
	 */
	private String deviceId,publicKey;
    /**
     * Filled from the message's raw bytes. onSend encrypts them with publicKey before writing, so
     * this array itself is only used for logging its length.
     */
    private byte[] encryptedContent;
	/**
	 * contentLength is filled from the message's info level and written as a short; it is not
	 * computed from any byte count.
	 */
	private int receiveId, clientMsgId, msgTime, contentLength;
    private byte chatFlag, contentType, isEncrypted;
    private String pvMessage;
	private final SafeChatMsgHandler helper;

	private int uid;
	private String uploadDeviceId;

	public SafeChatSendProtocol(CoService coService) {
		super(0x881, coService);
		helper = new SafeChatMsgHandler(coService);
	}

	/**
	 * A null or empty hash key is only logged. Otherwise the id taken from the key becomes
	 * receiveId, which also filters the sub-id 0 reply.
	 */
	public static void requestPubKey(String hashKey) {
		if (TextUtils.isEmpty(hashKey)) {
            TaltevanLog.error("dev_trace", "NsSendSafeChat:sendNsRequestPubChat:48:receiveHashKey = null");
		} else {
			SafeChatSendProtocol protocol = (SafeChatSendProtocol) CoService.getInstance().getProtocolHandler().getCCProtocol(2177);
			protocol.receiveId = HashKeys.getId(hashKey);
			protocol.send(0);
		}
	}

	public static void sendEncryptChatContent(String receiveHashKey, ChatMessage chatInfo) {
		if (TextUtils.isEmpty(receiveHashKey)) {
            TaltevanLog.error("dev_trace", "NsSendSafeChat:sendEncryptChatContent:66:receiveHashKey = null");
		} else {
			CoService coService = CoService.getInstance();
			ChatObject chatObject = coService.getObjectManager().getChatObject(receiveHashKey);
			boolean pair = chatObject.isLoaded();
			// chatFlag is 5 for categories 1 and 3. Any other category gives 1 when the peer's
			// ChatObject is loaded, otherwise 0. Example: category 2 with a loaded object yields
			// 1.
			int chatFlag = 0;
			if (chatInfo.getCategory() == 1 || chatInfo.getCategory() == 3) {
				chatFlag = 5;
			} else {
				if (pair)
					chatFlag = 1;
			}
			// contentType comes from the message priority. A priority of 1 with a non-empty file
			// list is promoted to 2, so file messages take the file branch below.
			byte contentType = (byte) chatInfo.getPriority();
			byte isEncrypted = (byte) (chatInfo.getReadOnly() ? 1 : 0);
			String pvMessage = "";
			if (contentType == 1 && !TextUtils.isEmpty(chatInfo.buildFileList()))
				contentType = 2;

			switch (contentType) {
				case 2:
                    pvMessage = chatInfo.buildFileList();
					if(!TextUtils.isEmpty(pvMessage) && !chatInfo.getUserEmoji()) {
						TaltevanLog.info("dev_trace", "NsSendSafeChat:sendEncryptChatContent:125:pvMessage=" + pvMessage + ",receiveHashKey=" + receiveHashKey);
						// The file list is expected to hold at least two comma-separated entries,
						// and the first two go to the cached ChatImage. Example: "a,b" passes "a"
						// and "b".
						String[] files = pvMessage.split(",");
						ChatImage imageInfo = new ChatImage(chatObject.getKey(), files[0], files[1], chatInfo.getClientTime(), 0, 1);
						coService.getDataManager().getImageCacheTable(receiveHashKey).add(imageInfo);
					}
					break;
				case 3:
                    pvMessage = chatInfo.getMediaInfo();
					break;
			}
			UserCategory uc = coService.getObjectManager().getUser(coService.getUserSession().userId);
			// With the extra flag set, no open own-user entry and the net state manager disabled,
			// nothing is sent. Instead the sending manager gets a success confirmation, with the
			// client time and the send time each passed twice.
			if (chatInfo.getExtraFlag() && (uc == null || !uc.isOpen()) && !coService.getNetStateManager().isEnabled()) {//敏感词汇
				coService.getSafeSendingMsgManager().onSendConfirm(receiveHashKey,
						chatInfo.getClientTime(), chatInfo.getClientTime(), chatInfo.getSendTime(), chatInfo.getSendTime(), true, false);
				TaltevanLog.error("NsSendSafeChat send SensitiveWords " );
			} else {
				sendEncryptedMessage(HashKeys.getId(receiveHashKey), chatInfo.getClientTime(), chatInfo.getRawBytes(), (byte) chatFlag,
						chatInfo.getSendTime(), contentType, isEncrypted, chatInfo.getInfoLevel(),pvMessage);
			}
		}
	}

	/**
	 * Needs both the peer's device id and public key from its ChatObject. If either is empty, only
	 * a key request (sub-command 0) goes out, and the message arguments are not kept on the
	 * protocol.
	 */
	private static void sendEncryptedMessage(int uid, int clientMsgId, byte[] encryptedContent, byte chatFlag,
											 int sendTime, byte contentType, byte isEncrypted, int infoLevel,String pvmsg) {
		CoService coService = CoService.getInstance();
		SafeChatSendProtocol protocol = (SafeChatSendProtocol) coService.getProtocolHandler().getCCProtocol(2177);
		ChatObject receiver = coService.getObjectManager().getChatObject(HashKeys.makeKey(0, uid));
		String deviceId = receiver.getDeviceId();
		String publickey = receiver.getPublicKey();
		if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(publickey)) {
			protocol.receiveId = uid;
			protocol.send(0);
            TaltevanLog.error("NsSendSafeChat failure , deviceid is null or publicKey is null " + deviceId + publickey);
		} else {
			protocol.deviceId = deviceId;
			protocol.publicKey = publickey;
			protocol.receiveId = uid;
			protocol.clientMsgId = clientMsgId;
			protocol.encryptedContent = encryptedContent;
			protocol.chatFlag = chatFlag;
			protocol.msgTime = sendTime;
			protocol.contentType = contentType;
			protocol.isEncrypted = isEncrypted;
			protocol.contentLength = infoLevel;
            protocol.pvMessage = pvmsg;
			protocol.send(1);
		}
	}

	public static void requestOwnDeviceId() {
		SafeChatSendProtocol protocol = (SafeChatSendProtocol) CoService.getInstance().getProtocolHandler().getCCProtocol(2177);
		protocol.send(2);
	}

	public static void uploadPubKey(int uid, String deviceId, String pubkey) {
		SafeChatSendProtocol protocol = (SafeChatSendProtocol) CoService.getInstance().getProtocolHandler().getCCProtocol(2177);
		protocol.uid = uid;
		protocol.uploadDeviceId = deviceId;
		protocol.publicKey = pubkey;
		protocol.send(3);
	}

	@Override
	public boolean onSend(int subCmd, PacketWriter writer) {
		TaltevanLog.debug("NsSendSafeChat, 0x881 onSend, subCMD="+subCmd+" ,receiveId="+receiveId+",deviceId ="+deviceId);
		switch (subCmd) {
			case 0:
				writer.writeInt(receiveId);
				break;
			case 1:
				try{
					// A null or empty cipher throws into the catch below, as does any other
					// exception in this block. The catch reports the message as failed through
					// onSendConfirm and returns false.
					byte[] encryptContent = RsaUtil.encryptWithPublicKey(publicKey, encryptedContent);
					if(encryptContent == null || encryptContent.length == 0){
						throw new IllegalStateException("NsSendSafeChat encrypt content is empty");
					}
					// Wire order is: peer id int, device id, client message id int, cipher length
					// as a short followed by the cipher bytes, chatFlag byte, time int,
					// contentType byte, isEncrypted byte, contentLength short, then the JSON
					// string.
					writer.writeInt(receiveId);
					writer.writeString(deviceId);
					writer.writeInt(clientMsgId);

					if(encryptContent!= null && encryptContent.length != 0){
						writer.writeShort(encryptContent.length);
						writer.writeBytes(encryptContent);
					}
					writer.writeByte(chatFlag);
					writer.writeInt(msgTime);
					writer.writeByte(contentType);
					writer.writeByte(isEncrypted);
					writer.writeShort(contentLength);

                    JSONObject jsonObject = new JSONObject();
					String content = "";
                    if(pvMessage != null) {
                        // The extra text is encrypted separately with the same key and
                        // Base64-encoded without line breaks. If encryption returns null, content
                        // stays empty.
                        byte[] bytes = RsaUtil.encryptWithPublicKey(publicKey, pvMessage.getBytes());
						if(bytes!=null) {
							bytes = Base64.encode(bytes, Base64.NO_WRAP);
							content = new String(bytes, "UTF-8");
						}
                    }
                    try {
                        jsonObject.put("pv_message", content);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
					// An empty result writes "{}". Otherwise the JSON form, such as
					// {"pv_message":"<base64>"}, is written.
					if(TextUtils.isEmpty(content)){
						content="{}";
					}else{
						content = jsonObject.toString();
					}
                    writer.writeString(content);

					TaltevanLog.verbose("NsSendSafeChat, 0x881 onSend subCMD = 1:"+receiveId+","+deviceId+","+clientMsgId+","+encryptedContent.length+","+encryptContent.length+","+chatFlag+","+msgTime+",contentType="+contentType+","+isEncrypted+","+contentLength+","+pvMessage+","+jsonObject.toString());
				}catch(Exception e){
					e.printStackTrace();
					m_service.getSafeSendingMsgManager().onSendConfirm(HashKeys.makeKey(0, receiveId), clientMsgId, clientMsgId, msgTime, 0, false, false);
					return false;
				}
				break;
			case 2:
				// Takes the device id from user data prefs, not from the user session.
				String des = m_service.getUidLookup().getUserDataPrefs().getDeviceId();
				writer.writeString(des);
				TaltevanLog.debug("NsSendSafeChat, 0x881 onSend subCMD = 2,deviceId="+des);
				break;
			case 3:
				writer.writeInt(uid);
				writer.writeString(uploadDeviceId);
				writer.writeString(publicKey);
				TaltevanLog.debug("NsSendSafeChat, 0x881 onSend subCMD = 3,deviceId="+uploadDeviceId+", pubKey ="+publicKey);
				break;
		}
		return true;
	}

	@Override
	public boolean onRespond(int cmd, PacketReader reader) {
		byte subId = reader.readByte();
		TaltevanLog.debug("NsSendSafeChat, 0x881 onResponse, subCMD=" + subId);
		String deviceId,publickey;
		byte errorcode;
		byte num;
		switch (subId) {
			case 0:
				// Layout is a peer uid int, an error byte and a count byte, followed by count
				// triples of strings (device id, key, second key). A reply whose uid differs from
				// the last requested receiveId is logged, and its key list is left unread.
				int uid = reader.readInt();
				errorcode = reader.readByte();
				num = reader.readByte();

				if(uid != receiveId){
                    TaltevanLog.info("dev_trace", "NsSendSafeChat,0x881:onRespond:164:uid = " + uid + ",receiveId=" + receiveId);
					break;
				}

				switch(errorcode){
					case 0:
						// num is a signed byte, so a count above 127 reads as negative and the
						// loop does not run.
						for (int i = 0; i < num; i++) {
							deviceId = reader.readString();
							publickey = reader.readString();
							String publickey_athlete = reader.readString();
							handlePubKeyReceived(uid,deviceId,publickey,publickey_athlete);
							TaltevanLog.verbose("NsSendSafeChat,0x881 subCMD=0  :onRespond:uid = " + uid + ",receiveId=" + receiveId+",deviceID="+deviceId+",pubKey="+publickey);
						}
						break;

					case 1:
						// Error codes 1 to 4 each go to showSendFailure, which picks the hint
						// text. Other codes are only logged.
						showSendFailure(uid,errorcode);
						break;
					case 2:
						showSendFailure(uid, errorcode);
						break;
					case 3:
						showSendFailure(uid, errorcode);
						break;
					case 4:
						showSendFailure(uid, errorcode);
						break;
				}
                TaltevanLog.info("dev_trace", "NsSendSafeChat,0x881 SUB_REQUEST_PUB_CHAT errorcode=" + errorcode + ",num=" + num);
				break;
			case 1:
				// Layout is the peer uid, client message id and client time as ints, then an error
				// byte, then a JSON string with server_msg_id, err_msg and server_time. optInt
				// gives 0 for a missing key.
				int uid2 = reader.readInt();
				int clientMsgId2 = reader.readInt();
				int clientTime2 = reader.readInt();
				errorcode = reader.readByte();
				String content2 = reader.readString();
				TaltevanLog.verbose("NsSendSafeChat,0x881 SUB_SEND_PUB_ENCRYPT_CONTENT 接收方uid="+uid2);
				try {
					JSONObject jsonObject = new JSONObject(content2);
					int serverMsgId = jsonObject.optInt("server_msg_id");
					String err_msg = jsonObject.optString("err_msg");
					int serverMsgTime = jsonObject.optInt("server_time");
					String hashKey = HashKeys.makeKey(0, uid2);
					// Success passes the server message id. Failure passes 0 and sends err_msg
					// through sendStringPM. Unparseable JSON is caught below, and no confirmation
					// is made.
					if(errorcode == 0){
						m_service.getSafeSendingMsgManager().onSendConfirm(hashKey, clientTime2, serverMsgTime, clientMsgId2, serverMsgId, true, false);
						TaltevanLog.debug("msgInfo","NsSendSafeChat,0x881 serverId:"+serverMsgId+" clientMsgId:"+clientMsgId2+" _hashKey:"+hashKey);
					} else{
						m_service.getSafeSendingMsgManager().onSendConfirm(hashKey, clientTime2, serverMsgTime, clientMsgId2, 0, false, false);
						try {
                            TaltevanLog.error("发送消息失败原因：" + err_msg);
							m_service.sendStringPM(err_msg);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				helper.handleReceiveMsg(reader);
				break;
			case 3:
				// Re-upload reply holds a uid and an error byte. Only error 0 is followed by a
				// device id and two key strings.
				uid = reader.readInt();
                TaltevanLog.info("dev_trace", "NsSendSafeChat:onRespond:368:uid=" + uid);
				errorcode = reader.readByte();
				if(errorcode ==0){
					deviceId = reader.readString();
					publickey = reader.readString();
					String publickey_athlete = reader.readString();
					handlePubKeyReceived(uid, deviceId, publickey, publickey_athlete);
					TaltevanLog.verbose("NsSendSafeChat:onResponse SUB_CLIENT_RE_UPLOAD_KEY : deviceId = "+deviceId+" , pubKey="+publickey);
				}
				break;
		}
		return false;
	}

	/**
	 * Clears the peer's stored names, then sends a type-82 PM that marks the key exchange false,
	 * with a hint chosen by error code. Code 4 and any unknown code share the key-error hint; for
	 * example, code 2 gives the black-list-other hint.
	 */
	private void showSendFailure(int uid,int errorCode){
		String receiveHashKey = HashKeys.makeKey(0, uid);
		ChatObject receiver = m_service.getObjectManager().getChatObject(receiveHashKey);
		receiver.clearNames();
		PmRequest pmRequest = PmRequest.createTypeEightyTwo(receiveHashKey);
		pmRequest.setPubKeyBool(receiveHashKey, false);
		String content;
		switch (errorCode) {
			case 1:
				content = m_service.getStringRes(R.string.safe_chat_not_friend_hint);
				break;
			case 2:
				content = m_service.getStringRes(R.string.safe_chat_black_list_other_hint);
				break;
			case 3:
				content = m_service.getStringRes(R.string.safe_chat_other_black_list_hint);
				break;
			case 4:
				content = m_service.getStringRes(R.string.safe_chat_friend_key_error_hint);
				break;
			default:
				content = m_service.getStringRes(R.string.safe_chat_friend_key_error_hint);
				break;
		}
		pmRequest.setPubKeyString(receiveHashKey, content);
		m_service.sendPM(pmRequest);

	}

	/**
	 * The second key arrives Base64-encoded and is decoded when non-empty. On invalid Base64 the
	 * raw string is kept, because newPubKey is only reassigned on success. The keys are then
	 * stored on the peer's ChatObject, and a type-82 PM marks the exchange true.
	 */
	private void handlePubKeyReceived(int uid,String deviceId,String pubKey,String newPubKey) {
		String newPubKeyStr = newPubKey;
        if(!TextUtils.isEmpty(newPubKeyStr))
        {
            try {
                newPubKey = new String(Base64.decode(newPubKeyStr, Base64.NO_WRAP));
            }catch(IllegalArgumentException e2) {
                TaltevanLog.info("dev_trace", "NsSendSafeChat:handleRequestPubKeySuccess:455:IllegalArgumentException");
            }
        }
        String receiveHashKey = HashKeys.makeKey(0, uid);
		ChatObject chatObject = m_service.getObjectManager().getChatObject(receiveHashKey);
        chatObject.setNames(deviceId, pubKey, newPubKey);
		PmRequest pmRequest = PmRequest.createTypeEightyTwo(receiveHashKey);
		pmRequest.setPubKeyBool(receiveHashKey, true);//交换公钥
		m_service.sendPM(pmRequest);
		TaltevanLog.debug("handleRequestPubKeySuccess hashKey = " + receiveHashKey + " result = "+true);
	}

}
