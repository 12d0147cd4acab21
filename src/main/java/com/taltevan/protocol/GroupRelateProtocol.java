/*
 * Links a broadcast channel to a group, unlinks it, or fetches the channels linked to a group, as
 * sub-commands 0, 1 and 2 of command 2733. The static helpers fill channelId and groupId on the
 * registered instance and pick the sub-command. onSend writes those fields, while onRespond reads
 * the sub-command from the reply itself. Results go to the channel list background object. A
 * failed link attempt is posted as a GroupSearchMessage with a localized error text.
 */
package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.objects.ChannelObject;
import com.taltevan.processPM.GroupSearchMessage;

import im.taltevan.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupRelateProtocol extends BaseProtocol2 {
	public static void relateChannel(CoService service,int channelId,int groupId) {
		GroupRelateProtocol sender = (GroupRelateProtocol) service
				.getProtocolHandler().getCCProtocol(
						2733);
		// These fields live on the single registered instance, so they hold the values of the most
		// recent call when onSend runs.
		sender.channelId = channelId;
		sender.groupId = groupId;
		sender.send(0);
	}
	public static void unrelateChannel(CoService service,int channelId,int groupId) {
		GroupRelateProtocol sender = (GroupRelateProtocol) service
				.getProtocolHandler().getCCProtocol(
						2733);
		sender.channelId = channelId;
		sender.groupId = groupId;
		sender.send(1);
	}
	public static void requestChannels(CoService service,int groupId) {
		GroupRelateProtocol sender = (GroupRelateProtocol) service
				.getProtocolHandler().getCCProtocol(
						2733);
		// channelId keeps its last value here; sub-command 2 writes only groupId, so the old
		// channel id shows up only in the trace log.
		sender.groupId = groupId;
		sender.send(2);
	}
	/**广播id*/
	private int channelId;
	/**群组id*/
	private int groupId;
	public GroupRelateProtocol(CoService service) {
		super(2733, service);
	}

	@Override
	protected boolean onSend(int cmd, PacketWriter writer) {
		switch (cmd) {
		// Link and unlink share one layout: the group id, then the channel id, each as an int.
		case 0x00:
		case 0x01:
				writer.writeInt(this.groupId);
				writer.writeInt(this.channelId);
			break;
		case 0x02:
				writer.writeInt(this.groupId);
			break;
		default:
			break;
		}
		TaltevanLog.trace("NsGroupRelate", "NsGroupRelate onSend cmd=0x"+cmd+",cid="+this.channelId+",gid="+this.groupId);
		return true;
	}

	@Override
	protected boolean onRespond(int cmd, PacketReader reader) {
		int cid = 0;
		int gid = 0;
		// The cmd argument is replaced by a byte read from the reply, so the sub-command comes
		// from the packet and not from the caller.
		cmd = reader.readByte();
		switch (cmd) {
		case 0x00:
			byte relateResult = reader.readByte();
			// Codes 1 to 3 each map to their own string, and any other non-zero code gets the
			// generic failure text. In each of these cases the ids are never read.
			if (relateResult != 0) {
				String message;
				switch (relateResult) {
				case 1:
					message = m_service.getString(R.string.channel_already_not_exists);
					break;
				case 2:
					message = m_service.getString(R.string.no_permission);
					break;
				case 3:
					message = m_service.getString(R.string.channel_has_ban);
					break;
				default:
					message = m_service.getString(R.string.relate_failed);
					break;
				}
				// The early return skips the trace log at the end of the method.
				GroupSearchMessage pm = GroupSearchMessage.create(24);
				pm.setResult(false);
				pm.setErrMsg(message);
				m_service.sendPM(pm);
				return true;
			}
			// On success the reply carries the group id, then the channel id, then a hash string,
			// in that order.
			gid = reader.readInt();
			cid = reader.readInt();
			String bcstHash = reader.readString();
			m_service.getObjectManager().getChannelListBg().onRelated(true, "",cid,gid,bcstHash);
			break;
		case 0x01:
			// A result byte of 0 means success; unlike the link reply, the ids are read whatever
			// the result is.
			boolean unrelateSuccess = reader.readByte() == 0;
			gid = reader.readInt();
			cid = reader.readInt();
			m_service.getObjectManager().getChannelListBg().onUnrelated(unrelateSuccess, cid, gid);
			break;
		case 0x02:
			boolean requestSuccess = reader.readByte() == 0;
			ArrayList<ChannelObject> channels = new ArrayList<>();
			// On failure, channel id 0 and an empty list are reported and no JSON is read.
			if (!requestSuccess) {
				m_service.getObjectManager().getChannelListBg().onChannelList(requestSuccess, 0, channels);
				break;
			}
			String channelString = reader.readString();
			try {
				JSONObject jsonObject = new JSONObject(channelString);
				gid = jsonObject.optInt("gid");
				cid = jsonObject.optInt("bcst_id");
				// bcsts_info is fetched as text and parsed a second time. If the key is missing,
				// optString gives empty text, parsing it throws, and control goes to the catch.
				JSONArray jsonArray = new JSONArray(jsonObject.optString("bcsts_info"));
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obj = jsonArray.getJSONObject(i);
					int id = obj.optInt("bcst_id");
					String name = obj.optString("name");
					String iconFile = obj.optString("iconfile");
					// Each array entry becomes a ChannelObject with its id, name and icon file; a
					// key missing from an entry gives 0 or empty text.
					ChannelObject channelObject = new ChannelObject(m_service, id);
					channelObject.setId(id);
					channelObject.setName(name);
					channelObject.setIconFile(iconFile);
					channels.add(channelObject);
				}
				// The top-level bcst_id is passed along with the list, not an id from the entries.
				m_service.getObjectManager().getChannelListBg().onChannelList(requestSuccess, cid, channels);
			} catch (JSONException e) {
				e.printStackTrace();
				// A parse failure is reported as a failed request with an empty list, so the
				// listener still gets a callback.
				m_service.getObjectManager().getChannelListBg().onChannelList(false, 0, new ArrayList<ChannelObject>());
			}
			break;
		default:
			break;
		}
		TaltevanLog.trace("NsGroupRelate", "NsGroupRelate onRespond cmd=0x"+cmd+",cid="+cid+",gid="+gid);
		return true;
	}

}
