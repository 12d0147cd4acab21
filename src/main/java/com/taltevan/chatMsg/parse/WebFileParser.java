/*
 * Decodes a versioned web-file segment with a shared PacketReader and appends a hint line, a
 * localized prefix plus the file name, to sb. It then stores the file's details on sb through
 * setMedia as an 11-line newline-joined string, using the message type of the object that the web
 * file list manager returns for the file id, sender and target. splitInfo splits such a string
 * back and accepts it only with exactly 11 fields. The other static helpers map file names to
 * icons and type codes, and file and send states to string resources.
 */
package com.taltevan.chatMsg.parse;

import android.text.TextUtils;

import com.taltevan.chatMsg.ChatMessage;
import com.taltevan.chatMsg.ChatMsgBase;
import com.taltevan.misc.PathUtils;
import com.taltevan.misc.SizeFormatter;
import com.taltevan.net.PacketReader;
import com.taltevan.viewData.MsgViewData;

import im.taltevan.R;

import java.util.Hashtable;

import org.json.JSONObject;

public class WebFileParser extends BaseSegParser
{
	private static PacketReader reader = null;
	
	public static void parseWebFile(RawSegment pd, ParseMsgData sb, int sl, ChatMessage cm)
	{
		if (reader == null) {
			reader = new PacketReader(null);
		}
		
		reader.setData(pd.getData());
		
		// The field order is fixed by the format; the version decides which optional fields follow
		// further down.
		int version = reader.readInt();
		reader.readText();
		String serverAddr = reader.readString(false);
		int record_count = reader.readInt();
		
		byte[] fileSize = reader.readBytes(8);
		reader.readText();
		String path =  reader.readString(false);
		
		String name = reader.readText();
		reader.readRaw(false);
		int file_id = reader.readInt();

		byte[] hashSize = reader.readBytes(8);
		
		// Below version 3 an 8-byte value is skipped here; otherwise an int is skipped.
		if (version < 3) {
			SizeFormatter.toLong(reader.readBytes(8));
		} else {
			reader.readInt();
		}
		
		reader.readInt();
		
		byte last_byte = reader.readByte();
		
		// Versions above 0 carry one extra byte.
		if (version > 0)
			reader.readByte();
		
		String real_filename = "";
		
		// for 新版本
		int dir_id = 0;
		
		// Versions 2, 3 and 5 or later carry their own real file name; 0, 1 and 4 fall back to
		// name.
		if (version == 2 || version == 3 || version >= 5) {
			real_filename = reader.readString(false);
		} else {
			real_filename = name;
		}
		
		String extra = "";
		// From version 4 a JSON string supplies dir_id and file_name. If parsing fails or a key is
		// missing, the exception is printed and the values assigned so far are kept; dir_id is
		// read first, so it can be set while file_name is not.
		if (version >= 4) {
			extra = reader.readString(false);
			try {
				JSONObject o = new JSONObject(extra);
				dir_id = o.getInt("dir_id");
				real_filename = o.getString("file_name");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
			
		// last_byte 为 1 时按目录处理
		if (last_byte == 1 && !real_filename.endsWith("/") && !real_filename.endsWith("\\")) {
			real_filename = real_filename + "/";
		}
		
		String hs = cm.getService().getString(R.string.webfile_msg_hint_prefix);
		hs += real_filename;
		String[] tmp = PathUtils.splitPath(real_filename);
		String hintPath = tmp[1];
		
		appendText(hs, sb);
		
		ChatMsgBase msg = cm.getService().getObjectManager().getWebFileListManager().getOrCreateByKey(file_id, cm.getSendId(), cm.getTargetId());
		
		// Only a positive message position is passed on as the limit.
		int msgId = cm.getPosition();
		if (msgId > 0) {
			msg.setLimit(msgId);
		}
		
		// The first 8-byte array yields a formatted size and its raw number, the second a raw
		// number; these fill the fourth to sixth lines of the info.
		String[] tarr = buildHashInfo(fileSize, hashSize);
		String hashed = tarr[0]; String realSize = tarr[1];
		
		// Line order: server address, file id, real name, formatted size, raw size, second raw
		// value, file type code, record count, path, "0", dir_id.
		sb.setMedia(msg.getMsgType(), joinInfo(
			serverAddr, 
			file_id + "", 
			real_filename, 
			hashed,
			realSize, 
			tarr[2],
			getFileType(real_filename) + "",
			record_count + "",
			path,
			0 + "", 
			dir_id // version < 4 时为 0
		), extra);
		return;
	}
	
	private static String joinInfo(String path, 
			String file_id, 
			String real_filename, 
			String hashed,
			String realSize, 
			String fileSize , 
			String fileType, 
			String uid,
			String exist,
			String localPath,
			int dir_id) {
		// Fields are joined without escaping, so a newline inside any field, such as a file name,
		// produces more than 11 lines, and splitInfo then returns null.
		return (path + "\n" + 
		file_id + "\n" + 
		real_filename + "\n" + 
		hashed + "\n" +
		realSize + "\n" +
		fileSize + "\n" +
		(fileType + "\n" + uid + "\n" + exist + "\n" + localPath + "\n" + dir_id));
	}
	
	/**
	 * 将文件信息字符串按换行分割, 不是 11 段时返回 null.
	 */
	public static String[] splitInfo(String fileInfo)
	{
		if (fileInfo == null || fileInfo.equals(""))
			return null;
		
		String[] results = fileInfo.split("\n");
		
		if (null != results && results.length == 11)
			return results;
		else
			return null;
	}

	/**
	 * Null or empty names get the unknown icon, and a trailing slash or backslash gets the folder
	 * icon. Otherwise the lowercased text after the last dot is looked up, so "Report.PDF" looks
	 * up "pdf"; no dot, or an extension missing from the map, gives the unknown icon.
	 */
	public static int getIconRes(String fileName)
	{
		int iconRes = R.drawable.icon_small_folder;
		
		if (fileName == null || fileName.equals(""))
		{
			return R.drawable.icon_small_unknow;
		}
		else if (fileName.endsWith("\\") || fileName.endsWith("/"))
		{
			return iconRes;
		}
		else
		{
			int index = fileName.lastIndexOf(".");
			
			// A name ending in a dot, such as "a.", yields an empty extension that the map lacks,
			// so it gets the unknown icon.
			if (index == -1 || index == fileName.length())
			{
				return R.drawable.icon_small_unknow;
			}
			else
			{
				fileName = fileName.substring(index + 1).toLowerCase();
				
				// The map is built lazily on the first lookup.
				if (iconMap == null)
					initIconMap();
				
				Integer icon = iconMap.get(fileName);
				
				if (icon == null)
					iconRes = R.drawable.icon_small_unknow;
				else
					iconRes = icon.intValue();
			}
		}
		return iconRes;
	}
	
	private static Hashtable<String, Integer> iconMap = null;
	
	private static void initIconMap()
	{
		iconMap = new Hashtable<String, Integer>();
		
		// In each row the first element is parsed as an int, and every extension after it maps to
		// that value.
		String[][] result = {
			{ "2130838029", "apk" }, 
			{ "2130838030", "torrent"}, 
			{ "2130838031", "doc", "docx"}, 
			{ "2130838033", "html" , "htm"},
			{ "2130838034", "jpg", "png", "jpeg", "bmp", "gif"}, 
			{ "2130838035", "mp3", "amr" }, 
			{ "2130838036", "pdf" },
			{ "2130838037", "ppt" , "pptx"},
			{ "2130838038", "txt" },
			{ "2130838040", "vcf" },
			{ "2130838041", "mp4", "mkv", "avi", "wmv"},
			{ "2130838042", "vsd" },
			{ "2130838043", "xls" , "xlsx", "et"},
			{ "2130838044", "zip", "rar", "7z"}
		};
		
		for (int i = 0; i < result.length; ++i)
		{
			int img = Integer.parseInt(result[i][0]);
			for (int j = 1; j < result[i].length; ++j)
			{
				iconMap.put(result[i][j], img);
			}
		}
	}
	
	/**
	 * 获取描述字符串
	 */
	public static int getStateText(int s, int type) {
		int msgState = 0;
		switch (s) {
		case 0:
			msgState = R.string.web_file_state_not_download;
			break;
		case 1:
			msgState = R.string.web_file_state_downloaded;
			break;
		case 2:
			msgState = R.string.web_file_state_downloading;
			break;
		case 3:
			msgState = R.string.web_file_state_fail;
			break;
		case 4:
			msgState = R.string.web_file_state_not_download;
			break;
		case 5:
			msgState = R.string.web_file_state_invalid;
			break;
		case 6:
			msgState = R.string.sending;
			break;
		case 7:
			msgState = R.string.stop_sending;
			break;
		case 8:
			msgState = R.string.send_finish;
			break;
		case 9:
			msgState = R.string.send_fail;
			break;
		case 10:
			msgState = R.string.sending;
			break;
		case 11:
			msgState = R.string.web_file_state_drawback;
			break;
		case 12:
			msgState = R.string.sending;
			break;
		case 13:
			msgState = R.string.send_fail;
			break;
		case -1:
			msgState = R.string.loading;
			break;
		default:
			msgState = R.string.web_file_state_not_download;
			break;
		}
		
		if (type == 3) 
			msgState = R.string.web_file_state_drawback;
		
		return msgState;
	}
	
	/**
	 * Precedence: file type 3 gives drawback, then send state 3 gives fail, then file state 5
	 * gives invalid. Otherwise the send state decides: -1 is resolved by file state (7 stop, -1
	 * loading, 9 or 13 fail, anything else finished), 2 gives finished, and 1 or any unlisted
	 * value defers to getStateText.
	 */
	public static int getSendStateText(int fileState, int fileType, MsgViewData mvd)
	{
		int msgState = R.string.send_fail;
		
		if (fileType == 3) {
			msgState = R.string.web_file_state_drawback;
		} else if (mvd.getSendState() == 3) {
			msgState = R.string.send_fail;
		} else if (fileState == 5) {
			msgState = R.string.web_file_state_invalid;
		} else {
			switch (mvd.getSendState()) {
			case -1:
				if (fileState == 7) {
					msgState = R.string.stop_sending;
					break;
				}
				
				if (fileState == -1) {
					msgState = R.string.loading;
					break;
				} else if (fileState == 9 || fileState == 13) {
					msgState = R.string.send_fail;
					break;
				} else {
					msgState = R.string.send_finish;
				}
				
				break;
				
			case 1:
				msgState = getStateText(fileState, fileType);
				break;
				
			case 2:
				msgState = R.string.send_finish;
				break;
				
			case 3:
				msgState = R.string.send_fail;
				break;
			default:
				msgState = getStateText(fileState, fileType);
				break;
			}			
		}
		
		return msgState;
	}
	
	/**
	 * A null first array yields three "0" strings; otherwise both arrays go through
	 * SizeFormatter.toLong.
	 */
	private static String[] buildHashInfo(byte[] hash, byte[] size) {
		String[] tarr = null;
		
		if (hash == null) {
			tarr = new String[] {"0", "0", "0"};
		} else {
			long si = SizeFormatter.toLong(hash);
			String hashed = SizeFormatter.formatSize(si);
			long re = SizeFormatter.toLong(size);
			
			tarr = new String[] {hashed, si + "", re + ""};
		}
		
		return tarr;
	}
	
	/**
	 * Null or empty names give 100. Otherwise the icon decides: folder 0, document types 1, image
	 * 2, video 3, music 4, and 100 for the rest, so "a.zip" or "b.apk" gives 100.
	 */
	public static int getFileType(String name) {
		int type = 100;
		
		if (TextUtils.isEmpty(name))
			return type;

		switch (WebFileParser.getIconRes(name)) {
		case R.drawable.icon_small_folder:
			type = 0;
			break;
		case R.drawable.icon_small_doc:
		case R.drawable.icon_small_txt:
		case R.drawable.icon_small_vcf:
		case R.drawable.icon_small_vsd:
		case R.drawable.icon_small_ppt:
		case R.drawable.icon_small_xls:
		case R.drawable.icon_small_pdf:
			type = 1;
			break;
		case R.drawable.icon_small_image:
			type = 2;
			break;
		case R.drawable.icon_small_video:
			type = 3;
			break;
		case R.drawable.icon_small_music:
			type = 4;
			break;
		default:
			type = 100;
			break;
		}
		
		return type;
	}
}
