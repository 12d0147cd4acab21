/*
 * Turns a message's raw bytes into a ParseMsgData in two stages. splitSegments uses readSegment to
 * walk the bytes as records of type, length descriptor, length bytes and payload, and it merges
 * runs of same-type segments. Any malformed record discards the whole list. buildMessage then
 * either hands all segments to TextMsgParser at once or sends each to a type-specific parser
 * through dispatch, and applyTypeTag records a per-type max duration after each. All parsers share
 * one ParseMsgData and append text in segment order, so span offsets depend on that order.
 */
package com.taltevan.chatMsg.parse;

import com.taltevan.chatMsg.ChatMessage;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.widget.ccenum.BooleanExtended;

import java.util.ArrayList;

/**
 * 
 * 消息分解
 */
public class SegmentDecoder
{

	/**
	 * 
	 * 解析出接收的信息
	 * */
	public static ParseMsgData decode(byte[] data, ChatMessage msg, int fileCount)
	{
		ArrayList<RawSegment> raws = splitSegments(data);
		// A null split means a malformed record, so the caller gets an empty result rather than
		// partial segments.
		return  raws == null? new ParseMsgData() : buildMessage(raws, msg, fileCount);
	}

	private static class ParsedSegment
	{
		/**
		 * Offset in data just past this segment's payload, where the next record begins.
		 */
		int nextPos = 0;
		RawSegment segment = null;
	}

	/**
	 * 把信息分割为片段
	 * */
	public static ArrayList<RawSegment> splitSegments(byte[] data)
	{
		ArrayList<RawSegment> vec = new ArrayList<RawSegment>();// 存放分解得到的消息分段
		int _pos = 0;
		// Stops one byte short of the end, so a lone trailing byte is ignored rather than read as
		// a type with no length.
		while (_pos < data.length - 1)
		{
			ParsedSegment ps = readSegment(data, _pos);
			if (ps == null)
			{
				vec.clear();
				TaltevanLog.error("解析错误");
				return null;
			}

			RawSegment act = ps.segment;
			boolean merged = false;

			// Consecutive segments of the same type are joined into one, except the listed types,
			// which stay separate even when repeated. Example: two type 0x12 segments with 3- and
			// 4-byte payloads become one 7-byte segment.
			if ((vec.size() > 0) && (vec.get(vec.size() - 1).getType() == act.getType()	&& ((act.getType() != 0x1A) && (act.getType() != (byte) 0x98) && (act.getType() != (byte) 0x9B) && (act.getType() != 0x10) && (act.getType() != (byte) 0xCB) && (act.getType() != (byte) 0xCC) && (act.getType() != (byte) 0xD1) && (act.getType() != (byte) 0xD2) && (act.getType() != (byte) 0xD3) && (act.getType() != 0x48)&& (act.getType() != (byte) 0xAD))))
			{

				RawSegment last = vec.get(vec.size() - 1);
				int len0 = last.getDataLength();
				int len1 = act.getDataLength();

				byte[] buffer = new byte[len0 + len1];
				System.arraycopy(last.getData(), 0, buffer, 0, len0);
				System.arraycopy(act.getData(), 0, buffer, len0, len1);
				last.setData(buffer);
				// The later segment's raw length field is handed to mergeLength along with the
				// joined data.
				last.mergeLength(act.getLengthField());
				merged = true;

			}

			// The position advances whether or not the segment was merged.
			_pos = ps.nextPos;
			if (!merged)
			{
				vec.add(act);
			}

		}

		return vec;
	}

	/**
	 * 读取片段的内容
	 * */
	private static ParsedSegment readSegment(byte[] data, int atpos)
	{
		int _pos = atpos;
		ParsedSegment ps = null;
		RawSegment segment = new RawSegment();
		// Record layout: a type byte and a descriptor byte, then zero, one or two length bytes
		// chosen by the descriptor's low four bits, then the payload.
		segment.setType(data[_pos]);
		_pos++;
		if (_pos >= data.length)
		{
			TaltevanLog.error("消息解析错误(分段解析错误):1" + " _pos:" + _pos
					+ " _data.length:" + data.length);
			return ps;
		}

		int l;
		byte[] lenbytes = null;
		byte b = data[_pos];
		_pos++;
		// Descriptors with low nibble 1 or 2 need at least one more byte for their length.
		if (_pos >= data.length && ((b & 15) == 2 || (b & 15) == 1))
		{
			TaltevanLog.error("消息解析错误(分段解析错误):2");
			return ps;
		}
		// Low nibble 2 means one unsigned length byte; e.g. 0x05 gives a 5-byte payload.
		if (((b & 15) == 2))
		{
			l = data[_pos] & 0xff;
			lenbytes = new byte[2];
			lenbytes[0] = b;
			lenbytes[1] = data[_pos];
			_pos++;
			if (_pos >= data.length)
			{
				// A zero length that ends exactly at the buffer end is only logged as an empty
				// segment and is still returned.
				if (_pos == data.length && l == 0)
				{
					TaltevanLog.error("消息解析出现空段:3");
				} else
				{
					TaltevanLog.error("消息解析错误(分段解析错误):3");
					return ps;
				}
			}

		} else if (((b & 15) == 1))
		{

			// With bit 0x40 clear the low byte comes first: bytes 0x34, 0x12 give 0x1234 = 4660.
			// With the bit set, the same value is read from 0x12, 0x34.
			boolean signed_int = ((b & 0x40) == 0) ? true : false;
			if (signed_int)
			{
				byte[] tmp = new byte[2];

				tmp[0] = data[_pos];
				_pos++;
				if (_pos >= data.length)
				{
					TaltevanLog.error("消息解析错误(分段解析错误):4");
					return ps;
				}

				tmp[1] = data[_pos];
				_pos++;
				if (_pos >= data.length)
				{
					TaltevanLog.error("消息解析错误(分段解析错误):5");
					return ps;
				}

				// lenbytes keeps the descriptor and its length bytes as they appeared, for
				// setLengthField.
				lenbytes = new byte[3];
				lenbytes[0] = b;
				lenbytes[1] = data[_pos - 2];
				lenbytes[2] = data[_pos - 1];

				// 低字节在前
				l = (tmp[0] & 0xff) + ((tmp[1] & 0xff) << 8);
			} else
			{
				l = 0;

				byte[] tmp = new byte[1];
				tmp[0] = data[_pos];
				_pos++;
				if (_pos >= data.length)
				{
					TaltevanLog.error("消息解析错误(分段解析错误):6");
					return ps;
				}
				l += (tmp[0] & 0xff) << 8;
				tmp[0] = data[_pos];
				_pos++;
				if (_pos >= data.length)
				{
					TaltevanLog.error("消息解析错误(分段解析错误):7");
					return ps;
				}
				lenbytes = new byte[3];
				lenbytes[0] = b;
				lenbytes[1] = data[_pos - 2];
				lenbytes[2] = data[_pos - 1];

				l += tmp[0] & 0xff;
			}

		} else
		{
			// Any other low nibble means no length bytes and an empty payload.
			lenbytes = null;
			l = 0;
		}

		segment.setLengthField(lenbytes);
		// A payload running past the end of data fails the whole record.
		if (_pos + l > data.length)
		{
			TaltevanLog.error("消息解析错误(分段解析错误):8" + " _pos : " + _pos + ", len ="+ l + ", data.length:" + data.length);
			return ps;
		} else
		{
			byte[] bufs = new byte[l];
			System.arraycopy(data, _pos, bufs, 0, l);
			segment.setData(bufs);
			ps = new ParsedSegment();
			ps.nextPos = _pos + l;
			ps.segment = segment;

		}

		return ps;
	}

	public static class ErrorInfo
	{

		int code = 0;
		public String text = null;

		public ErrorInfo(int code, String text)
		{
			this.code = code;
			this.text = text;
		}
	}

	private static ParseMsgData buildMessage(ArrayList<RawSegment> raws, ChatMessage msg, int fileCount)
	{
		// 出现 100 段之后又出现 18 段时，整条消息交给 TextMsgParser 一次解析
		BooleanExtended isRich = BooleanExtended.UNDEFINE;
		int count = raws.size();
		ParseMsgData info = new ParseMsgData();
		// isRich ends TRUE only if some type-18 segment comes after the last type-100 segment,
		// because a later 100 resets it to FALSE. E.g. 100,18 gives TRUE; 100,18,100 gives FALSE;
		// 18 alone stays UNDEFINE.
		for (int j = 0; j < count; j++)
		{
			if (raws.get(j).getType() == 100)
				isRich = BooleanExtended.FALSE;

			if (isRich == BooleanExtended.FALSE
					&& raws.get(j).getType() == 18)// 文本
				isRich = BooleanExtended.TRUE;
		}
		for (int j = 0; j < count; j++)
		{
			// Each segment is parsed inside its own try, so a failing segment is logged and the
			// rest still parse.
			try
			{
				boolean _isLastSegment = (j == count - 1);
				if (isRich == BooleanExtended.TRUE)
				{
					// The whole list is parsed at once and the loop stops, so dispatch is never
					// reached in this mode.
					TextMsgParser.parseAll(raws, info, msg);
					info.setMaxDuration(15);
					break;
				} else
					dispatch(raws.get(j), info, msg, _isLastSegment, fileCount);
			} catch (Exception e)
			{
				e.printStackTrace();
				TaltevanLog.error("消息解析错误(分段解析错误):9 最外层解析消息加上一层try 保证程序遇到不正常消息段时也能够正常运行:"
						+ e.getMessage());
			}
		}
		return info;

	}

	/**
	 * Called after each dispatched segment, so the last segment whose type is listed here sets the
	 * final max duration; unlisted types leave it unchanged. Case labels are signed byte values:
	 * 0xEE is -18.
	 */
	private static void applyTypeTag(int type, ParseMsgData info) {
		switch (type)
		{
		case -18:// 0xee 消息内容
			info.setMaxDuration(16);
			break;
		case 18:// 0x12 文本
			info.setMaxDuration(0);
			break;
		case 0x02: // 图片
			info.setMaxDuration(3);
			break;
		case 72:// 0x48
			info.setMaxDuration(3);
			break;
		case -53:// 0xcb 位置
			info.setMaxDuration(9);
			break;
		case 27:// 0x1b
		case -51:// 0xcd
			info.setMaxDuration(7);
			break;
		case -20:// 0xec
			info.setMaxDuration(7);
			break;
		case -17:// 0xef
			info.setMaxDuration(14);
			break;
		case -21:// 0xeb
			info.setMaxDuration(14);
			break;
		case -47:// 0xD1名片(群名片)
		case -45:// 0xd3
			info.setMaxDuration(1);
			break;
		case 3:// 0x03 网页链接
			info.setMaxDuration(0);
			break;
		case (byte) 0x64:// 0x64
			info.setMaxDuration(4);
			break;

		case (byte) 0x9F: // 0x9f
			info.setMaxDuration(5);
			break;

		case (byte) 0x10:// 0x10 //引用消息
			info.setMaxDuration(2);
			break;

		case (byte) 0xcc:// 0xcc
			info.setMaxDuration(10);
			break;
		case (byte) 0x98:// 0x98
			info.setMaxDuration(2);
			break;
		case 25:// 0x19
			info.setMaxDuration(6);
			break;
		case (byte) 0x9B:// 0x9B
		case 26:// 0x1a
			info.setMaxDuration(1);
			break;
		case (byte) 0xD2:// 0xd2
			info.setMaxDuration(12);
			break;
		case -54:// 0xca
			info.setMaxDuration(8);
			break;
		}
	}

	private static void dispatch(RawSegment segment, ParseMsgData info,
			ChatMessage msg, boolean isLastSegment, int fileCount)
			throws Exception
	{
		// Segment parsers place span ranges from this offset, which is the length of all text
		// appended by earlier segments.
		int currLength = info.getText().length();
		switch (segment.getType())
		{
		case (byte) 0xEB:// 群加入信息
		case (byte) 0xEF:
			GroupJoinSegParser.parse(segment, info, msg);
			break;
		case (byte) 0xED:
			// Only sets a flag; no text is appended.
			info.setSnapchat(true);
			break;
		case (byte) 0xEE:// 消息内容
			MessageTextSegParser.parse(segment, info, msg);
			break;
		case (byte) 0xD2:// Mention
			MentionSegParser.parse(segment, info, currLength, msg);
			break;
		case 18:// 0x12 文本
			TextMessageHandler.parseTextMessage(segment, info, currLength, msg);
			break;

		case 27:// 0x1b
			CallParser.parseVoice(segment, info, currLength, msg);
			break;
		case -53:// 0xcb 位置
			LocationSegParser.parse(segment, info, currLength, msg);
			break;
		case -52:// 0xcc
			RecallSegParser.parse(segment, info, currLength, msg);
			break;
		case (byte) 0xcd:
			CallStateParser.parseCall(segment, info, currLength, msg, 0);
			break;
		case (byte) 0xec:
			CallStateParser.parseCall(segment, info, currLength, msg, 2);
			break;
		case -54:// 0xca
			CardMessageHandler.parseCardMessage(segment, info, currLength, msg);
			break;
		case 3:// 0x03 网页链接
			LinkMessageHandler.parseLinkMessage(segment, info, currLength, msg);
			break;
		case (byte) 0xD1:// 名片(群名片)
			GroupNameCardSegParser.parse(segment, info, currLength);
			break;
		case 26:// 0x1a 消息上色解析
			ColorSpanParser.parseColor(segment, info, currLength, msg);
			break;
		case -101:// 0x9b
			CardSegParser.parse(segment, info, currLength);
			break;

		case (byte) 0x10:// 0x10 //引用消息
			QuoteSegParser.parse(segment, info, currLength, msg, isLastSegment, fileCount);
			break;
		case -83:// 0xad
			VideoMessageHandler.parseVideoMessage(segment, info, currLength,
					msg);

			break;
		case (byte) 0x98:// 0x98
			FileMessageHandler.parseFileMessage(segment, info, currLength, msg);
			break;
		case (byte) 0x9F:// 0x9f
			WebFileParser.parseWebFile(segment, info, currLength, msg);
			break;
		case 24:// 0x18
			MultiVoiceSegParser.parse(segment, info, currLength, msg);
			break;
		case 25:// 0x19
			StyledTextHandler.parseStyledMessage(segment, info, currLength, msg);
			break;
		case 28:// 0x1c
			NoHintParser.parseNoHint(segment, info, currLength, msg);
			break;
		case 36:// 0x24
			EmptyParser.parse(segment, info, currLength, msg);
			break;
		case 100:// 0x64
			AudioParser.parseAudio(segment, info, currLength, msg);
			break;
		// These types are skipped and add no text.
		case 0:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 20:
		case 29:
			break;
		case 72:// 0x48
			ImageSegParser.parse(segment, info, currLength, msg, isLastSegment);
			break;
		case 2:// 0x02 图片
			ImageSegParser2.parse(segment, info, currLength, msg, isLastSegment);
			break;
		default:
			// Unknown types show a generic text for the type, looked up by its unsigned value:
			// byte -1 becomes 255.
			int type = 0;
			if (segment.getType() < 0)
			{
				type = segment.getType() + 256;
			} else
				type = segment.getType();
			String plainText = msg.getService().getChatMsgManager().getTypeText(type);
			TaltevanLog.error("消息片段未定义解析逻辑. type=" + type + ", msg="
					+ plainText);
			BaseSegParser.appendText(plainText, info);
			break;
		}

		// Runs after the parser even for skipped types. Type 0xD3 reaches the default branch above
		// yet still gets a duration here.
		applyTypeTag(segment.getType(), info);

	}
}
