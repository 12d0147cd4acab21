/*
 * Requests photo or voice URL lists from the server and caches the answers. The two static senders
 * store ids and a URL on the shared 1432 instance and map a chat type to a packet subtype. onSend
 * picks the field order by that subtype. onRespond reads URL lists, keyed by chat kind and id,
 * into the ChatRecordHandler made in the constructor.
 */
package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.objects.HashKeys;
import com.taltevan.chatMsg.ChatRecordHandler;

public class PhotoVoiceUrlProtocol extends BaseProtocol2 {
	/**
	 * Fields persist between calls on the shared instance; a photo send leaves voiceUrl from an
	 * earlier voice send in place, and the reverse.
	 */
	private int objId = 0;
	private int sendId = 0;
	private String imageUrl = null;
	private String voiceUrl = null;
	private ChatRecordHandler photoCache = null;

	public PhotoVoiceUrlProtocol(CoService service) {
		super(1432, service);
		photoCache = new ChatRecordHandler(m_service);
	}

	public static void sendPhotoUrl(CoService service, int eId, int nId,
			String photo, int type) {
		PhotoVoiceUrlProtocol ccProtocol = (PhotoVoiceUrlProtocol) service
				.getProtocolHandler().getCCProtocol(1432);
		ccProtocol.setSendId(eId);
		ccProtocol.setObjId(nId);
		ccProtocol.setImageUrl(photo);
		// Chat type 0 sends subtype 0, 1 sends 7 and 8 sends 17; any other type sends nothing but
		// is still logged.
		switch (type) {
		case 0:
			ccProtocol.send(0);
			break;
		case 1:
			ccProtocol.send(7);
			break;
		case 8:
			ccProtocol.send(17);
			break;
		}
		TaltevanLog.info("debugTest", "NsGetPhotoVoiceUrl,sendNsGetImageUrl, "
				+ "type=" + type + ", objID=" + eId + ", sendID=" + nId
				+ ", image=" + photo);
	}

	public static void sendVoiceUrl(CoService service, int eId, int nId,
			String voice, int type) {
		PhotoVoiceUrlProtocol ccProtocol = (PhotoVoiceUrlProtocol) service
				.getProtocolHandler().getCCProtocol(1432);
		ccProtocol.setSendId(eId);
		ccProtocol.setObjId(nId);
		ccProtocol.setVoiceUrl(voice);
		// Same mapping for voice: type 0 sends 2, 1 sends 8 and 8 sends 18.
		switch (type) {
		case 0:
			ccProtocol.send(2);
			break;
		case 1:
			ccProtocol.send(8);
			break;
		case 8:
			ccProtocol.send(18);
			break;
		}
		TaltevanLog.info("debugTest", "NsGetPhotoVoiceUrl,sendNsGetVoiceUrl, "
				+ "type=" + type + ", objID=" + eId + ", sendID=" + nId
				+ ", voice=" + voice);
	}

	private void setObjId(int id) {
		objId = id;
	}

	private void setSendId(int id) {
		sendId = id;
	}

	private void setImageUrl(String image) {
		imageUrl = image;
	}

	private void setVoiceUrl(String voice) {
		voiceUrl = voice;
	}

	@Override
	public boolean onSend(int type, PacketWriter pw) {
		switch (type) {
		// Subtypes 0 and 2 put objId before the URL and sendId after it; the others put both ids
		// first, sendId leading. An unknown subtype writes nothing but still returns true.
		case 0:
			pw.writeInt(objId);
			pw.writeString(imageUrl);
			pw.writeInt(sendId);
			break;
		case 7:
		case 17:
		case 1:
		case 5:
			pw.writeInt(sendId);
			pw.writeInt(objId);
			pw.writeString(imageUrl);
			break;
		case 2:
			pw.writeInt(objId);
			pw.writeString(voiceUrl);
			pw.writeInt(sendId);
			break;
		case 8:
		case 18:
		case 3:
		case 6:
			pw.writeInt(sendId);
			pw.writeInt(objId);
			pw.writeString(voiceUrl);
			break;
		}
		return true;
	}

	@Override
	public void onRespond(PacketReader pr) {
		byte type = pr.readByte();
		int selfID = m_service.getUserSession().userId;
		int eId;
		byte size;
		switch (type) {
		case 0:
		case 2:
			eId = pr.readInt();
			size = pr.readByte();
			TaltevanLog.error("debugTest", "NsGetPhotoVoiceUrl,onRespond, "
					+ type + " , fid=" + eId + ", uid=" + selfID + ", size="
					+ size);
			// Both list types here are stored under key kind 0 with the id read above; each
			// entry's own id is only logged.
			String key = HashKeys.makeKey(0, eId);
			for (byte i = 0; i < size; ++i) {
				int id = pr.readInt();
				String url = pr.readString();
				if (type == 0)
					photoCache.addPhotoUrl(key, url);
				else
					photoCache.addVoiceUrl(key, url);
				TaltevanLog.verbose("  " + i + " : " + id + ", " + url);
			}
			break;
		case 1:
		case 3:
		case 5:
		case 6:
		case 7:
		case 8:
		case 17:
		case 18:
			size = pr.readByte();
			TaltevanLog.info("debugTest", "NsGetPhotoVoiceUrl,onRespond, "
					+ type + ", size=" + size);
			for (byte i = 0; i < size; ++i) {
				eId = pr.readInt();
				int id = pr.readInt();
				String url = pr.readString();
				// Example: subtype 7 with id 42 adds a photo URL under makeKey(1, 42), and subtype
				// 8 adds a voice URL there. Every other subtype uses kind 8, where only 17 adds a
				// photo URL and the rest add voice URLs.
				if (type == 7 || type == 8) {
					key = HashKeys.makeKey(1, eId);
					if (type == 7)
						photoCache.addPhotoUrl(key, url);
					else
						photoCache.addVoiceUrl(key, url);
				} else {
					key = HashKeys.makeKey(8, eId);
					if (type == 17)
						photoCache.addPhotoUrl(key, url);
					else
						photoCache.addVoiceUrl(key, url);
				}
				TaltevanLog.verbose("  " + i + " : " + eId + ", " + id + ", "
						+ url);
			}
			break;
		}
	}
}
