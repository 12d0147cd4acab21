/*
 * Requests image information for one chat and stores the returned image list. sendPicInfoRequest
 * copies its arguments onto the shared 2103 instance and sends subtype 0, and onSend serialises
 * those fields. onRespond parses the JSON image list, writes each valid entry to that chat's image
 * table and then posts the entries in a ProcessMessage.
 */
package com.taltevan.protocol;

import android.text.TextUtils;

import com.taltevan.misc.CodecUtil;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.core.CoService;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.db.ChatImageDb;
import com.taltevan.objects.ChatImage;
import com.taltevan.objects.HashKeys;
import com.taltevan.processPM.ProcessMessage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class PicInfoProtocol extends BaseProtocol2 {

	private byte type;
	private int target;
	private int num;
	private int chatSeq;
	private int picCount;
	private int picIdx;
	private byte direction;

	public PicInfoProtocol(CoService service) {
		super(2103, service);
	}

	public static void sendPicInfoRequest(byte type, int target, int num,
			int chatSeq, int picIdx, byte direction) {
		TaltevanLog
				.wtf("debugTest",
						"KPX NsGetPicInfo(sendNsGetImageInfo) : type="
								+ type + "target=" + target + " num=" + num
								+ " chatSeq=" + chatSeq + "picIdx=" + picIdx
								+ " direction=" + direction);
		PicInfoProtocol ccProtocol = (PicInfoProtocol) CoService.getInstance()
				.getProtocolHandler().getCCProtocol(2103);
		ccProtocol.setParams(type, target, num, chatSeq, picIdx, direction);
		ccProtocol.send(0);
	}

	private void setParams(byte type, int target, int num, int chatSeq,
			int picIdx, byte direction) {
		this.type = type;
		this.target = target;
		this.num = num;
		this.chatSeq = chatSeq;
		this.picIdx = picIdx;
		this.direction = direction;
	}

	@Override
	public boolean onSend(int type, PacketWriter pw) {
		switch (type) {
		case 0:
			pw.writeByte(CodecUtil.encodeType(this.type));
			pw.writeInt(this.target);
			pw.writeShort(this.num);
			pw.writeInt(this.chatSeq);
			pw.writeInt(this.picIdx);
			pw.writeByte(this.direction);
			pw.writeString("");
			// Writes picCount and then that many pairs of zero ints; the count is whatever the
			// field holds at send time.
			pw.writeInt(picCount);
			for (int i = 0; i < picCount; i++) {
				pw.writeInt(0);
				pw.writeInt(0);
			}
			break;

		}
		return true;
	}

	/**
	 * The image list arrives as a JSON array of entries
	 * [id, "thumbUrl,hdUrl", width, height, date].
	 */
	@Override
	public void onRespond(PacketReader pr) {
		byte type = pr.readByte();
		TaltevanLog.wtf("debugTest", "KPX NsGetPicInfo(onRespond) : 0x837");
		switch (type) {
		case 0:
			int _type = CodecUtil.decodeType(pr.readByte());
			int target = pr.readInt();
			int number = pr.readVarInt();
			// Two ints, a byte and a string are skipped so that the reader reaches the JSON text.
			pr.readInt();
			pr.readInt();
			pr.readByte();
			pr.readString();
			String imageUrl = pr.readString();
			TaltevanLog.wtf("debugTest", "KPX NsGetPicInfo(onRespond) : type="+_type+"target="+target+"number="+number + imageUrl);
			// The image table is chosen by the decoded type and target, so each chat has its own
			// table.
			String key = HashKeys.makeKey(_type, target);
			ChatImageDb db = m_service.getDataManager().getChatImageDb(key);
			try {

				JSONArray json_node = new JSONArray(imageUrl);
				ArrayList<ChatImage> list= new ArrayList<ChatImage>();
				int size = json_node.length();
				for (int j = 0; j < size; j++) {
					
					// Entries are read from last to first: with 3 entries, j values 0, 1 and 2
					// read indexes 2, 1 and 0, so the posted list is in reverse JSON order.
					JSONArray temp = json_node.getJSONArray(size - j - 1);

					int id = temp.getInt(0);
					String urls = temp.getString(1);
					int width = temp.getInt(2);
					int height = temp.getInt(3);
					int date = temp.getInt(4);

					// split drops trailing empty strings, so "a.jpg," gives one part and is
					// skipped, while "a.jpg, b.jpg" gives thumb a.jpg and HD b.jpg after trimming.
					String[] parts = urls.split(",");
					if (parts.length != 2)
						continue;
					String thumb_url = parts[0].trim();
					String big_url = parts[1].trim();
					if (TextUtils.isEmpty(thumb_url) || TextUtils.isEmpty(big_url))
						continue;
					ChatImage imgInfo = new ChatImage(id, thumb_url, big_url, width, height, date);
					db.replace(imgInfo);
					list.add(imgInfo);
				}
				
				// Message 70 is reached only if the whole array parsed; a JSONException ends the
				// loop, entries already written to the table stay and nothing is posted.
				ProcessMessage pm = ProcessMessage.create(70);
				pm.setChatImages(list);
				m_service.sendPM(pm);
			} catch (JSONException e) {
				TaltevanLog.error("chatInfo", e);
			}
			break;
		}
	}
}
