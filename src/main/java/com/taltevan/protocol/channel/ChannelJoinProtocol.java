/*
 * Handles the server's notice on protocol 2727 that the user has joined a channel; nothing is sent
 * on it, as onSend returns false. Sub-type 0x0 carries one JSON object whose fields are copied
 * onto the channel from the object manager, which is then saved, marked joined, announced with a
 * channel message and followed by a fresh channel list; other sub-types are ignored.
 */
package com.taltevan.protocol.channel;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.objects.ChannelObject;
import com.taltevan.objects.HashKeys;
import com.taltevan.processPM.ChannelMessage;
import com.taltevan.protocol.BaseProtocol2;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelJoinProtocol extends BaseProtocol2 {

    public ChannelJoinProtocol(CoService service) {
        super(2727, service);
    }

    @Override
    public boolean onSend(int subId, PacketWriter pw) {
        return false;
    }

    @Override
    public void onRespond(PacketReader pr) {
        byte subType = pr.readByte();
        TaltevanLog.debug("NsChannelJoin sub0x" + subType);
        switch (subType) {
            case 0x0: {
                // The payload is a JSON string; optInt and optString return 0 or an empty string
                // for missing keys, so a missing bcst_id resolves to channel 0.
                String sbc_inf = pr.readString();
                try {
                    JSONObject jSonSbc_inf = new JSONObject(sbc_inf);
                    int gid = jSonSbc_inf.optInt("bcst_id");
                    int owner = jSonSbc_inf.optInt("owner");
                    String name = jSonSbc_inf.optString("name");
                    int publicFlag = jSonSbc_inf.optInt("public");
                    String note = jSonSbc_inf.optString("note");
                    jSonSbc_inf.optInt("create_time");
                    int lock_status = jSonSbc_inf.optInt("lock_status");
                    // Only lock_status 1 counts as locked; any other value, a missing key
                    // included, leaves the channel unlocked.
                    boolean bLock = (lock_status == 1);
                    jSonSbc_inf.optInt("lock_bcst");
                    String logo = jSonSbc_inf.optString("iconfile");
                    String groupNum = jSonSbc_inf.optString("link_No");
                    TaltevanLog.debug("NsChannelJoin gid = " + gid);
                    ChannelObject channelObject = m_service.getObjectManager().getChannel(gid);
                    channelObject.setDisplayName(name);
                    channelObject.setPublic(publicFlag);
                    channelObject.setNote(note);
                    channelObject.setOwner(owner);
                    channelObject.setLocked(bLock);
                    channelObject.setLinkNo(groupNum);
                    channelObject.setIconFile(logo);
                    // The fields are saved before onChannelJoined runs and before the channel
                    // message goes out.
                    m_service.getObjectManager().saveChannel(channelObject);

                    HashKeys.makeKey(8, gid);
                    m_service.getObjectManager().onChannelJoined(gid);

                    // The message carries the id and name in key slot 0 and a result byte of 0.
                    ChannelMessage channelMessage = ChannelMessage.create(0);
                    channelMessage.setKeyId(0, gid);
                    channelMessage.setKeyName(0, name);
                    channelMessage.setExtra(note);
                    channelMessage.setResultByte((byte) 0);
                    m_service.sendPM(channelMessage);
                    m_service.getObjectManager().getChannelListBg().sendChannelList();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            break;
            default:
                break;
        }
    }
}
