/*
 * Handles the server's confirmation for a sent chat message under protocol 1064; it sends no
 * payload of its own. onRespond maps the category byte to an object type, builds a hash key from
 * that type and the receiver, and reports the outcome to the sending message manager. On failure
 * it also reads a reason string and posts it. On success it reads the server id and a JSON text
 * whose servertime and sms fields may add a local tip message to the chat before the result is
 * reported.
 */
package com.taltevan.protocol;

import android.text.TextUtils;

import com.taltevan.chatMsg.ChatMessage;
import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.objects.HashKeys;

import im.taltevan.R;

import org.json.JSONObject;

public class MsgConfirmProtocol2 extends BaseProtocol2 {

	public MsgConfirmProtocol2(CoService _service) {
		super(1064, _service);
	}

	/**
	 * Maps category 1 to type 0, 4 to 1, and 8 to 8; any other category gives -1, which onRespond
	 * ignores.
	 */
	private int toObjectType(int _cat) {
		int type = -1;

		if (_cat == 1) { // 聊天消息
			type = 0;
		} else if (_cat == 4) { // 群
			type = 1;
		} else if (_cat == 8) {
			type = 8;
		}
		return type;
	}

	@Override
	public boolean onSend(int cmd, PacketWriter _writer) {
		return true;
	}

	@Override
	public void onRespond(PacketReader _reader) {
		byte cat = _reader.readByte();
		int receiverID = _reader.readInt();
		int reqMsgID = _reader.readInt();
		int sendTime = _reader.readInt();
		byte result = _reader.readByte();

		int type = toObjectType(cat);

		// Unknown category: the rest of the packet is left unread and no send result is reported.
		if (type == -1) {

		} else {
			String hashKey = HashKeys.makeKey(type, receiverID);

			if (result != 0) { // 发送失败的消息通知, 失败就丢弃消息。
				// Reported before the reason is read, so a bad reason string cannot stop the
				// failure report; sendTime stands in for both times, with server id 0.
				m_service.getSendingMsgManager()
						.onSendResult(hashKey, sendTime, sendTime, reqMsgID, 0, false,
								false);

				
				String failedReason = "";
				try {
					failedReason = _reader.readString();
					
					TaltevanLog.error("\u53d1\u9001\u6d88\u606f\u5931\u8d25\u539f\u56e0\uff1a" + failedReason);
					m_service.sendStringPM(failedReason);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			} else {
				int serverId = _reader.readInt();
				// Defaults to the client's send time and is replaced only when the JSON holds
				// servertime.
				int sendServerTime = sendTime;
				String msgJSON = _reader.readText();
				// A value of -1 means no sms block was seen. optInt returns 0 when result is
				// absent, and getInt throws when tips is absent, leaving result2 at -1 while
				// smsResult is already set.
				int smsResult = -1;
				int result2 = -1;

				try {
					JSONObject obj = new JSONObject(msgJSON);

					sendServerTime = obj.optInt("servertime", sendTime);
					String smsStr = obj.optString("sms", "");
					if (!TextUtils.isEmpty(smsStr)) {
						TaltevanLog.wtf("msgInfo", "NsSendMsgComfirmNew(onRespond) : sms tips");
						

						JSONObject smsObj = new JSONObject(smsStr);
						
						smsResult = smsObj.optInt("result");
						result2 = smsObj.getInt("tips");
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				if (smsResult != -1) {
					TaltevanLog.wtf("msgInfo","NsSendMsgComfirmNew, "
							+ "smsResult:" + smsResult + ",tips:" + result2
							+ ",objType:" + type);
					
					String smsTipsTxt = buildSmsTips(type, smsResult, result2);
					// buildSmsTips returns an empty string for codes with no tip, and then no
					// message is added.
					if (!"".equals(smsTipsTxt)) {
						ChatMessage newmsg = new ChatMessage(m_service);
						newmsg.setSendId(m_service.getUserSession().userId);
						newmsg.setChatType(type);
						newmsg.setTargetId(receiverID);
						// Both times sit one unit after the sent message's times.
						newmsg.setClientTime(sendTime + 1);
						newmsg.setTimestamp(sendServerTime + 1);
						newmsg.setMediaType(2); // 提示
						newmsg.setCategory(2);
						newmsg.setFromText(smsTipsTxt);
						newmsg.setAutoDownload(false);
						newmsg.setRead(true);
						newmsg.setSent(false);
						newmsg.setVisible(true);
						m_service.getChatMsgManager().addMessage(newmsg);
					}
				}

				TaltevanLog.debug("msgInfo","NsSendMsgConfirmNew serverId:"+serverId+" clientMsgId:"+reqMsgID+" _hashKey:" + hashKey);
				// The final flag is true only when the sms result is exactly 0.
				m_service.getSendingMsgManager().onSendResult(hashKey, sendTime, sendServerTime, reqMsgID, serverId, true, (smsResult == 0));
			}
		}
	}
	
	/**
	 * Picks a tip string from the tips code. Codes 10 and 11 also look at smsResult and at
	 * groupTpe, where 0 is one-to-one chat as mapped by toObjectType. For example, tips 10 with
	 * smsResult 1 and groupTpe 1 gives all_not_bind_cell_phone. Any other code returns "".
	 */
	private String buildSmsTips(int groupTpe, int smsResult, int result) {
		TaltevanLog.verbose("smsResult:" + smsResult + ",result:" + result);

		String msg = "";

		switch (result) {
		case 1:
			msg = m_service.getString(R.string.bind_phone_remainding); // 要绑定手机
			break;

		case 2:
			msg = m_service.getString(R.string.no_limit_remainding); // 不限制发送
			break;

		case 3:
			msg = m_service.getString(R.string.lack_sms_normal_remaind); // 正常计费模式
			break;

		case 11:
			if (smsResult == 0) {
				msg = m_service.getString(R.string.not_all_activate_account); // 不是所有的人都验证了
			} else {
				if (groupTpe == 0) { // 对个人
					msg = m_service.getString(R.string.not_activate_account); // 未激活
				} else { // 对群
					msg = m_service.getString(R.string.all_not_activate_account); // 未激活
				}
			}

			break;

		case 10:
			if (smsResult == 0) {
				msg = m_service.getString(R.string.not_all_bind_cell_phone); // 不是所有的人都验证了
			} else {
				if (groupTpe == 0) { // 对个人未邦定
					msg = m_service.getString(R.string.not_bind_cell_phone); // 没绑定手机
				} else { // 对群
					msg = m_service.getString(R.string.all_not_bind_cell_phone); // 没绑定手机
				}
			}

			break;

		default:
			break;
		}

		return msg;
	}
	
}
