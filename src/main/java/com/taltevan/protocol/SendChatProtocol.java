/*
 * Serializes outgoing chat messages and exception reports under protocol 1056. sendMessage parses
 * the hash key into a target type and id, and prepare stores the receiver, the message and the
 * chat object's secure-send flag on the shared instance. It then picks a sub-command from the
 * message content and the target type (0, 1 or 8), and onSend switches on that sub-command to
 * write the matching layout. sendExceptionData reuses the same instance with sub-command 35.
 * Replies are read only as far as their sub-command byte.
 */
package com.taltevan.protocol;

import android.text.TextUtils;

import com.taltevan.chatMsg.ChatMessage;
import com.taltevan.chatMsg.format.MsgFormatter;
import com.taltevan.chatMsg.parse.ParseMsgData;
import com.taltevan.chatMsg.parse.WebFileParser;
import com.taltevan.core.CoService;
import com.taltevan.exceptiondata.BaseExceptionData;
import com.taltevan.misc.CurrentUser;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.objects.HashKeys;
import com.taltevan.objects.UserCategory;
import com.taltevan.offlinefile.OfflineFileCodec;

import java.util.ArrayList;

public class SendChatProtocol extends BaseProtocol2 {

	public SendChatProtocol(CoService _service) {
		super(1056, _service);
	}

	/*
	 * 普通文字类型，附件一图，文本+图 附件两个图，文本+两图 附件n个图，文本+n图
	 * 附件一个语音，文本+1语音
	 * 长文本
	 */
	private int receiverId = -1;
	private ChatMessage chatMessage = null;
	private boolean useSecureSend = false; // 是否需要安全转发

	/**
	 * Target type 3 only logs. Content is checked in this order: images, audio, web file URL,
	 * string list, then plain text. A target type other than 0, 1 or 8 sends nothing; for example,
	 * type 1 with image names sends 23.
	 */
	public static void sendMessage(CoService _service, String _hashKey,
			ChatMessage _chatMsg) {
		final int[] infos = HashKeys.parse(_hashKey);
		if (infos[0] == 3) {
			TaltevanLog.debug("----------------------- ");
		} else {

			SendChatProtocol prot = (SendChatProtocol) _service
					.getProtocolHandler().getCCProtocol(1056);

			prot.prepare(infos[1], _hashKey, _chatMsg);

			ParseMsgData _psdData = _chatMsg.getParsedContent();

			// A message whose sender id equals this constant goes out as 25 whatever its content.
			if (_chatMsg.getSendId() == 694038984) {
				prot.send(25);
			} else {
				if (_psdData.getImageNames() != null) {

					TaltevanLog.info("\u53d1\u9001\u56fe\u7247\u6d88\u606f\uff1agetImgFnArray \uff01= null getFingerprint:"
							+ _chatMsg.getFingerprint());
					switch (infos[0]) {
					case 0:
						prot.send(16);
						break;
					case 1:
						prot.send(23);
						break;
					case 8:
						prot.send(37);
						break;
					default:
						break;
					}
				} else if (_psdData.getAudioPath() != null) { // 语音
					TaltevanLog.info("\u53d1\u9001\u8bed\u97f3\u6d88\u606f\uff1agetAudioFn \uff01= null");
					switch (infos[0]) {
					case 0:
						prot.send(20);
						break;
					case 1:
						prot.send(24);
						break;
					case 8:
						prot.send(39);
						break;
					default:
						break;
					}
				}
				else if (!TextUtils.isEmpty(_psdData.getMediaUrl())) { // 网络离线文件
					TaltevanLog.wtf("msgInfo", "NsSendChat(sendNsSendChat) :send web file msg ");
					switch (infos[0]) {
					case 0:
						prot.send(27);
						break;
					case 1:
						prot.send(29);
						break;
					case 8:
						prot.send(41);
						break;
					default:
						break;
					}
				} 
				else if (_psdData.getStringList() != null) {
					TaltevanLog.info("\u53d1\u9001\u89c6\u9891\u6d88\u606f\uff1agetVideoPackStr \uff01= null getFingerprint:"
							+ _chatMsg.getFingerprint());
					switch (infos[0]) {
					case 0:
						prot.send(31);
						break;
					case 1:
						prot.send(34);
						break;
					case 8:
						prot.send(40);
						break;
					default:
						break;
					}
				} 
				
				else if (_chatMsg.getSendId() == 694038984) {
					prot.send(13);
				} else {
					switch (infos[0]) {
					case 0:
						prot.send(0);
						break;
					case 1:
						prot.send(1);
						break;
					case 8:
						prot.send(36);
						break;
					}
				}
			}
		}
	}

	/**
	 * Uses the global service instance. exceptionData must be assigned before send because case 35
	 * reads it.
	 */
	public static void sendExceptionData(BaseExceptionData _data) {
		SendChatProtocol prot = (SendChatProtocol) CoService.getInstance()
				.getProtocolHandler().getCCProtocol(1056);
		prot.exceptionData = _data;
		prot.send(35);
	}

	private BaseExceptionData exceptionData;

	/**
	 * Must run before send, since onSend reads these fields. getChatObject's result is used
	 * directly, so the hash key needs a registered chat object.
	 */
	private void prepare(int _id, String _hashKey, ChatMessage _chatMsg) {
		this.receiverId = _id;
		this.chatMessage = _chatMsg;

		this.useSecureSend = m_service.getObjectManager().getChatObject(_hashKey).isSecureSend();
	}

	@Override
	public boolean onSend(int cmd, PacketWriter _writer) {
		TaltevanLog.debug("NsSendChat, chatmsg, subCMD=" + cmd);

		switch (cmd) {

		case 0: // 向某个人发送消息
		{
			// Layout: receiver, client time, short length and raw bytes, sec code, send time,
			// read-only byte, then info level as a short.
			_writer.write(receiverId);
			_writer.write(chatMessage.getClientTime());
			_writer.writeShort(chatMessage.getRawBytes().length);
			_writer.write(chatMessage.getRawBytes());

			byte isSecCode = 0;

			// Categories 1 and 3 always use code 5; other categories use 1 when secure send is on
			// and 0 otherwise.
			if (chatMessage.getCategory() != 1
					&& chatMessage.getCategory() != 3) {
				if (useSecureSend) {
					isSecCode = 1;
				}
			} else {
				isSecCode = 5;
			}

			_writer.write(isSecCode); // sec code = 0 直接发送，sec code = 1 加密后发送
			_writer.write(chatMessage.getSendTime());

			byte readOnly = 0;

			if (chatMessage.getReadOnly()) {
				readOnly = 1;
			}

			_writer.write(readOnly);

			_writer.writeShort(chatMessage.getInfoLevel());

		}
			break;

		// Same head as case 0, but the client time replaces the send time. It is followed by an
		// int list prefixed with its size, which is 0 when the list is null; when the parsed
		// content is null, neither the size nor the list is written.
		case 1:
		case 5:
		case 8:
		case 36:
		{
			_writer.write(receiverId);
			_writer.write(chatMessage.getClientTime());
			_writer.writeShort(chatMessage.getRawBytes().length);
			_writer.write(chatMessage.getRawBytes());

			byte isSecCode = 0;

			if (chatMessage.getCategory() != 1
					&& chatMessage.getCategory() != 3) {
				if (useSecureSend) {
					isSecCode = 1;
				}
			} else {
				isSecCode = 5;
			}

			_writer.write(isSecCode); // sec code = 0 直接发送，sec code = 1 加密后发送
			_writer.write(chatMessage.getClientTime());
			if (chatMessage.getParsedContent() != null) {
				ArrayList<Integer> list = chatMessage.getParsedContent()
						.getIntValues();
				if (list == null) {
					_writer.writeShort(0);
				} else {
					int size = list.size();
					_writer.writeShort(size);
					for (int i = 0; i < size; i++) {
						_writer.write(list.get(i).intValue());
					}
				}
			}else {
				TaltevanLog.debug("atMsg send ParseData is null");
			}

			// Only sub-command 5 omits the trailing selected-flag byte.
			if (cmd != 5) {
				boolean selected = chatMessage.getSelected();

				byte selectFlag = 0;
				if (selected) {
					selectFlag = 1;
				}
				_writer.write(selectFlag); // 这里用来发送chatMessage 是否被选中！
			}
		}
			break;
		case 16:
		case 17:
		case 18:
		case 23:
		case 37:
			_writer.write(receiverId);
			_writer.write(chatMessage.getClientTime());
			_writer.writeShort(chatMessage.getRawBytes().length);
			_writer.write(chatMessage.getRawBytes());
			// In this conditional, the int constant 0 fits in a byte, so both arms have type byte
			// and one byte is written.
			_writer.write(useSecureSend ? (byte) 0x01 : 0);
			_writer.write(chatMessage.buildFileList());
			// After the file list come a zero and the client time; only cmd 16 appends the
			// read-only byte and the info level.
			_writer.write(0);
			_writer.write(chatMessage.getClientTime());

			byte readOnlyImg = 0;

			if (chatMessage.getReadOnly()) {
				readOnlyImg = 1;
			}

			if (cmd == 16) {
				_writer.write(readOnlyImg);
				_writer.writeShort(chatMessage.getInfoLevel());
			}

			break;

		case 27:
		case 28:
		case 29:
		case 30:
		case 41:
		{

			ParseMsgData _psdData = chatMessage.getParsedContent();
			// The split parts used are: 0 for the URL, 1 written as an int, 2 for the name, 4 for
			// the size, and 7 for the file id. Non-numeric parts throw NumberFormatException.
			String [] _splitArr = WebFileParser.splitInfo(_psdData.getMediaUrl());
			
			// Returning false here makes this send write nothing useful for the web file.
			if (_splitArr == null) {
				TaltevanLog.wtf("msgInfo", "NsSendChat(onSend) :web file info is null ");
				return false;
			}

			OfflineFileCodec _offFileCodec = new OfflineFileCodec();

			_offFileCodec.setFileUrl(_splitArr[0]);
			_offFileCodec.setFileName(_splitArr[2]);
			
			long _file_size = Long.parseLong(_splitArr[4] );
			long _file_ID = Integer.parseInt( _splitArr[7] );
			_offFileCodec.setFileSize(   _file_size ); // 文件大小
			_offFileCodec.setFileId( (int)_file_ID );
			
			UserCategory _user =
					m_service.getObjectManager().getUser(m_service.getUserSession().userId);
			
			// The owner id is parsed from the current user's data key, so that key must be
			// numeric.
			_offFileCodec.setOwnerId( Integer.parseInt( _user.getDataKey() ) );
			_offFileCodec.setSourceType( 4 );
					
			_offFileCodec.setOwnerName(_user.getName());
			_offFileCodec.setUploadTime(  0L );

			_offFileCodec.setMediaKey( _psdData.getMediaKey() );
			
			_writer.write(receiverId);
			_writer.write(chatMessage.getClientTime());

			_writer.writeShort(chatMessage.getRawBytes().length);
			_writer.write(chatMessage.getRawBytes());

			_writer.write(chatMessage.getClientTime());
			_writer.write( Integer.parseInt(_splitArr[1]));
			_writer.writeString( _offFileCodec.encode() );
			
			
			_writer.write((byte)1);

		}
			break;

		// Video layout: the image list, the client time twice, and then a file id only when the
		// string list holds exactly one entry.
		case 31:
		case 32:
		case 33:
		case 34:
		case 40:
		{
			_writer.write(receiverId);
			_writer.write(chatMessage.getClientTime());
			_writer.writeShort(chatMessage.getRawBytes().length);
			_writer.write(chatMessage.getRawBytes());
			_writer.write(useSecureSend ? (byte) 0x01 : 0);
			_writer.write(chatMessage.buildImageList());
			TaltevanLog.wtf("shortVideo", "jdoe NsSendChat onSend  cmd=" + Integer.toHexString(cmd)
					+ " getVideoImageUrl=" + chatMessage.buildImageList());
			_writer.write(chatMessage.getClientTime());
			_writer.write(chatMessage.getClientTime());
			ArrayList<String> list = chatMessage.getParsedContent().getStringList();
			if (list != null && list.size() == 1) {
				int fileId = MsgFormatter.getFileId(list.get(0));
				TaltevanLog.info("msgInfo", "NsSendChat(onSend) : fileID=" + fileId);
				_writer.write(fileId);
			}
		}
			break;

		case 13:
			// Unlike other layouts, the client time and payload come before the receiver; a
			// receiver equal to the constant is swapped for the current user's uid.
			_writer.write(chatMessage.getClientTime());
			_writer.writeShort(chatMessage.getRawBytes().length);
			_writer.write(chatMessage.getRawBytes());
			if (receiverId == 694038984) {
				_writer.write(CurrentUser.uid);
			} else {
				_writer.write(receiverId);
			}
			_writer.write(chatMessage.getClientTime());

			break;

		case 25:
			// Same order as case 13, but the receiver is written as is.
			_writer.write(chatMessage.getClientTime());
			_writer.writeShort(chatMessage.getRawBytes().length);
			_writer.write(chatMessage.getRawBytes());
			TaltevanLog.debug("NsSendChat SUB_SEND_FEEDBACK_MSG m_paramReceiveID= "
					+ receiverId);
			_writer.write(receiverId);
			_writer.write(chatMessage.getClientTime());

			break;

		case 20: // 发送语音消息
		case 21:
		case 22:
		case 24:
		case 39:
			// Audio layout: the media info replaces the file list; only cmd 20 appends the
			// read-only byte and the info level.
			_writer.write(receiverId);
			_writer.write(chatMessage.getClientTime());

			_writer.writeShort(chatMessage.getRawBytes().length);
			_writer.write(chatMessage.getRawBytes());
			_writer.write(useSecureSend ? (byte) 0x01 : 0);
			_writer.write(chatMessage.getMediaInfo());
			_writer.write(chatMessage.getClientTime());

			byte _audioReadOnly = 0;
			if (chatMessage.getReadOnly()) {
				_audioReadOnly = 1;
			}

			if (cmd == 20) {
				_writer.write(_audioReadOnly);
				_writer.writeShort(chatMessage.getInfoLevel());
			}
			TaltevanLog.debug("audio send url = " + chatMessage.getMediaInfo());
			break;

		case 35:
			_writer.writeString(exceptionData.getExceptionDetail());
			_writer.write(exceptionData.getExceptionType());

			break;

		default:
			break;
		}

		return true;
	}

	@Override
	public void onRespond(PacketReader _reader) {
		// The sub-command byte is consumed and no case acts on it.
		int subCMDType = _reader.readByte();
		
		switch (subCMDType) {
		default:
			break;
		}
	}
	
}
