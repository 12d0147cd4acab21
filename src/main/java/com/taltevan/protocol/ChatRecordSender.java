/*
 * Checks a full-net chat-history request and routes it to the protocol for the conversation type.
 * The hash key is parsed into a type and an id. Type 0 goes to the friend protocol, 1 to the group
 * protocol, and 8 to the channel protocol; any other type sends nothing. The time bounds for the
 * request come from the chat message manager for the same key. Only a non-positive count stops the
 * request. Oversized requests are logged or reported and are still sent.
 */
package com.taltevan.protocol;

import com.taltevan.chatMsg.MsgIdGenerator;
import com.taltevan.core.CoService;
import com.taltevan.exceptiondata.SubmissionExceptionData;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.NetWorkStateMgr;
import com.taltevan.objects.HashKeys;
import com.taltevan.objects.UserCategory;

import im.taltevan.R;

import java.util.List;

public class ChatRecordSender {
	/**
	 * 发送获取聊天记录的命令
	 * @param coService
	 * @param chatRecordStartSeqID
	 * @param hashKey
	 * @param num
	 * @param direct
	 * @param listExist
	 * @param clientFlag
	 */
	public static void sendFullNetChatRecord(final CoService coService, int chatRecordStartSeqID, String hashKey,
			int num, int direct, List<Integer> listExist, int clientFlag) {
		TaltevanLog.info("msgInfo", "sendNsFullNetChatRecordNew, num= " + chatRecordStartSeqID + ", hk= " + hashKey
				+ ", start=" + chatRecordStartSeqID + ", msgNum=" + num + ", listExist : "
				+ (listExist == null ? null : listExist.size() + ", " + listExist) + ", clientFlag= " + clientFlag);
		
		// A zero or negative count sends nothing; the stack trace is logged so the caller can be
		// found.
		if (num <= 0) {
			TaltevanLog.info("msgInfo", "NsFullNetChatRecord(sendNsFullNetChatRecordNew)  " + TaltevanLog.stackTraceWithPrefix(""));
			return;
		}
		
		// More than 10 messages, or fewer than the number of ids already held, is only logged as
		// an error, and execution continues.
		if (num > 10 || (listExist != null && num < listExist.size())) {
			TaltevanLog.error("msgInfo","NsFullNetChatRecord(sendNsFullNetChatRecordNew)full net chat error ");
			TaltevanLog.logStack();
		}
		
		// Past these larger limits an exception report is also submitted. For example, num 700
		// with a null list formats the message with 700, 0 and the hash key, adds the network name
		// and the current user's name and digit id, and still goes on to send the request.
		if (num > 600 || (listExist != null && listExist.size() > 1000)) {
			SubmissionExceptionData data = new SubmissionExceptionData();
			data.setEnterpriseId(0);
			data.setNetName(NetWorkStateMgr.getNetName(coService));
			data.setExceptionPosition(ChatRecordSender.class.getSimpleName());
			data.setExtraData(String.format(coService.getStringRes(R.string.net_chat_size_error), 
					num, listExist == null ? 0 : listExist.size(), hashKey));
			final UserCategory userCategory = coService.getObjectManager().getUser(coService.getUserSession().userId);
			data.setUserName(userCategory.getName());
			data.setDigitId(userCategory.getDigitId());
			SendChatProtocol.sendExceptionData(data);
		}
		
		// Index 0 is used as the conversation type and index 1 as the friend, group or channel id
		// passed on below.
		int[] hash = HashKeys.parse(hashKey);
		MsgIdGenerator msgIdGenerator = coService.getChatMsgManager();
		// Both bounds are read for this key and forwarded unchanged; the protocols write them as
		// the earliest-chat and delete times.
		int timeMsgBegin = msgIdGenerator.getEarliestChatTime(hashKey);
		int timeMsgEnd = msgIdGenerator.getDeleteTime(hashKey);

		// Types other than 0, 1 and 8 match no case, so the method returns without any request.
		switch (hash[0]) {
		case 0:
			FriendChatRecordProtocol.sendFriendChatRecord(coService, hash[1], timeMsgBegin, timeMsgEnd, chatRecordStartSeqID, num,
					(byte) direct, listExist, clientFlag);
			break;
		
		case 1:
			ChatHistoryProtocol.sendGroupChatRecord(coService, hash[1], timeMsgBegin, timeMsgEnd, chatRecordStartSeqID, num, (byte) direct, listExist,
					clientFlag);
			break;
			
		case 8:
			ChannelChatRecordProtocol.sendChannelChatRecord(coService, hash[1], timeMsgBegin, timeMsgEnd, chatRecordStartSeqID, num,
					(byte) direct, listExist, clientFlag);
			break;
		}
	}

}
