/*
 * Decodes a binary call record with a shared PacketReader, reading the sender, call event and
 * duration. The event, together with whether the sender is the current user, is mapped to a call
 * type code: type 0 selects voice codes and type 2 video codes, while any other type leaves the
 * code at -1 and every text empty. The code indexes CallTypes.texts for the display text, answered
 * calls get their duration appended, and the result goes into a CallTypes span, the message's read
 * flag and sb's call fields.
 */
package com.taltevan.chatMsg.parse;

import com.taltevan.chatMsg.ChatMessage;
import com.taltevan.chatMsg.SpanData.CallTypes;
import com.taltevan.misc.ArrayUtil;
import com.taltevan.misc.TimeUtil;
import com.taltevan.net.PacketReader;

class CallStateParser extends BaseSegParser {
	/**
	 * Created once and reused; setData replaces its input on every parse, so two parses must not
	 * share it at the same time.
	 */
	private static PacketReader reader = null;
	
	/**
	 * 语音通话记录 / 视频通话记录
	 */
	public static void parseCall(RawSegment c, ParseMsgData sb, int sl, ChatMessage cm, int type)
	{
		sb.setPlainMode(true);
		
		if (reader == null) {
			reader = new PacketReader(null);
		}
		
		reader.setData(c.getData());
		
		// Reads must follow the segment layout exactly: skip an unsigned int, read the sender,
		// skip another, then read the event byte and the duration.
		reader.readUInt();
		int sender = reader.readInt(); //sender
		reader.readUInt();
		
		byte callEvent = reader.readByte(); //call_event
		
		int duration = reader.readInt(); //duration
		
		String detail = "";
		String text = "";
		
		// Ends up as the message's read flag; it is false only for events 1 and 4 sent by another
		// user, in both the voice and the video branch.
		boolean sendEvent = true;
		
		int callType = -1;
		int myId = cm.getService().getUserSession().userId;
		boolean isSelf = false;
		
		if (myId == sender) {
			isSelf = true;
		}
		
		if (type == 0) {
			detail += "[语音通话]";
			
			// Voice event codes, own/other: 1 → 4/2, 2 → 3/1, 3 → 7/6, 4 → 5/0. Any other event
			// keeps -1, which gives an empty call text.
			switch (callEvent) {
			case 1:
				if (isSelf) {
					callType = 4;
					sendEvent = true;
				} else {
					callType = 2;
					sendEvent = false;
				}
				break;
			case 2:
				if (isSelf) {
					callType = 3;
					sendEvent = true;
				} else {
					callType = 1;
					sendEvent = true;
				}
				break;
			case 3:
				if (isSelf) {
					callType = 7;
					sendEvent = true;
				} else {
					callType = 6;
					sendEvent = true;
				}
				break;
			case 4:
				if (isSelf) {
					callType = 5;
					sendEvent = true;
				} else {
					callType = 0;
					sendEvent = false;
				}
				break;
			default:
				sendEvent = true;
				break;
			}
			
			String callText = callText(callType);
			detail += callText;
			
			text = isKnownCallType(callType) ? CallTypes.formatText(callType, callText) : callText;
			
			// Only event 3 (codes 7 and 6) carries a duration, formatted by
			// TimeUtil.formatHourMinute and added to both texts.
			if (callType == 7 || callType == 6) {
				String info = TimeUtil.formatHourMinute(duration);
				text += info;
				detail += info;
			}
		} else if (type == 2) {
			// Video event codes, own/other: 1 → 22/21, 2 → 24/23, 3 → 20/19, 4 → 26/25. There is
			// no default case, so other events keep -1 and leave sendEvent true.
			switch (callEvent) {
			case 1:
				if (isSelf) {
					callType = 22;
				} else {
					callType = 21;
					sendEvent = false;
				}
				break;
			case 2:
				if (isSelf) {
					callType = 24;
				} else {
					callType = 23;
				}
				break;
			case 3:
				if (isSelf) {
					callType = 20;
				} else {
					callType = 19;
				}
				break;
			case 4:
				if (isSelf) {
					callType = 26;
				} else {
					callType = 25;
					sendEvent = false;
				} 
				break;
			}
			
			detail += "[视频通话]";
			String callText = callText(callType);
			detail += callText;
			
			text = isKnownCallType(callType) ? CallTypes.formatText(callType, callText) : callText;
			
			if (ArrayUtil.contains(callType, new int[] {20, 19})) {
				String info = TimeUtil.formatHourMinute(duration);
				text += info;
				detail += info;
			}
		}
		
		CallTypes ct = new CallTypes();
		ct.setCallType(callType);
		ct.setSelf(isSelf);
		cm.setRead(sendEvent);
		// The span covers the text appended next, starting at sl; for example, sl 5 and a
		// 6-character text give 5–11.
		ct.setRange(sl, text.length() + sl);
		sb.addSpan(ct);
		
		sb.setSubType(2);
		sb.setCallDuration(duration);
		sb.setCallType(callType);
		appendText(text, sb);
		sb.setPlainMode(false);
		sb.setPlainText(detail);
	}
	
	/**
	 * Guards the index into CallTypes.texts, so callText returns "" for -1 or for any code past
	 * the end of the array.
	 */
	private static boolean isKnownCallType(int callType)
	{
		return callType >= 0 && callType < CallTypes.texts.length;
	}
	
	private static String callText(int callType)
	{
		return isKnownCallType(callType) ? CallTypes.texts[callType] : "";
	}
}
