/*
 * Requests the channel list on protocol 1866 and applies the server's multi-part reply to the
 * object manager. Reply 0x0 snapshots the current channel map and resets the manager. Each 0x1
 * batch turns one JSON string per channel into a saved ChannelObject. 0x0F removes whatever the
 * snapshot still holds, drops those channels' recent sessions, records the sync time and refreshes
 * the views that depend on channels. Replies 0x2, 0x3 and 0x4 patch message mode, member type and
 * lock state by channel id. The snapshot is a field shared between replies, so their order
 * matters.
 */
package com.taltevan.protocol.channel;

import com.google.gson.Gson;
import com.taltevan.bean.ChannelJsonBean;
import com.taltevan.core.CoService;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.ObjectList;
import com.taltevan.misc.TimeUtil;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.CCProtocolHandler;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.objects.ChannelObject;
import com.taltevan.objects.HashKeys;
import com.taltevan.objmgr.ObjectManager;
import com.taltevan.protocol.BaseProtocol;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelInfoProtocol extends BaseProtocol {

    /**
     * Written as the whole request body by onSend; requestChannelInfo sets it to 0 before each
     * send, and nothing in this class sets any other value.
     */
    private int subCommand = 0;
    /**
     * Set by reply 0x0 to a copy of the object manager's channel map. Reply 0x1 removes each channel the
     * server lists, so by 0x0F only channels the server no longer lists remain. Replies 0x1 and
     * 0x0F need 0x0 to have run first.
     */
    private IndexedMap<Integer, ChannelObject> channelMap;
    /**
     * Both collections are created on the first reply by initCollections, and replies here only
     * ever clear them, on 0x0 and 0x0F.
     */
    private IndexedMap<String, String[]> stringArrayCache = null;
    private ObjectList<String> pendingList = null;

    /**
     * Fetches the instance the handler holds for 1866 and sets subCommand on it before sending;
     * the cast assumes that id maps to this class.
     */
    public static void requestChannelInfo(CCProtocolHandler pdh) {
        ChannelInfoProtocol ccp = (ChannelInfoProtocol) pdh.getCCProtocol(1866);
        ccp.subCommand = 0;
        ccp.send();
    }

    public ChannelInfoProtocol(CoService service) {
        super(1866, service);
    }

    /**
     * Translates a member code from reply 0x3 into the member type stored on the channel: 0 gives
     * 2, 1 gives 4, 2 gives 3, and any other code, negatives included, gives 0.
     */
    private static int mapSubType(int subType) {
        int result;
        switch (subType) {
            case 0:
                result = 2;
                break;
            case 1:
                result = 4;
                break;
            case 2:
                result = 3;
                break;
            default:
                result = 0;
        }
        return result;
    }

    /**
     * Runs at the start of every reply, so the 0x0 and 0x0F branches can clear the collections;
     * instances that already exist are kept.
     */
    private void initCollections() {
        if (stringArrayCache == null) {
            stringArrayCache = new IndexedMap<String, String[]>();
        }
        if (pendingList == null) {
            pendingList = new ObjectList<String>();
        }
    }

    @Override
    public boolean onSend(PacketWriter pw) {
        pw.writeInt(subCommand);
        return true;
    }

    @Override
    public void onRespond(PacketReader pr) {
        // Every reply begins with a sub-type byte that selects a branch below; values with no case
        // are read and ignored.
        byte subType = pr.readByte();
        initCollections();
        TaltevanLog.debug("NsChannelInfo sub0x" + subType);
        switch (subType) {
            case 0x0:
                // The copy is taken before resetChannels runs, so it holds the channels known
                // before this sync for the 0x0F cleanup.
                channelMap = m_service.getObjectManager().getChannelMapCopy();
                m_service.getObjectManager().resetChannels();
                stringArrayCache.clear();
                pendingList.clear();
                break;
            case 0x1: {
                // A batch is a count followed by that many JSON strings, one per channel.
                int len = pr.readCount();
                TaltevanLog.debug("NsChannelInfo len = " + len);
                for (int i = 0; i < len; i++) {
                    String channelJson = pr.readString();
                    TaltevanLog.debug("NsChannelInfo channelJson = " + channelJson);
                    Gson gson = new Gson();
                    ChannelJsonBean channelBean = gson.fromJson(channelJson, ChannelJsonBean.class);
                    int gid = channelBean.getBcst_id();
                    // channels still listed by the server are taken out of the old map
                    ChannelObject channelObject = channelMap.remove(Integer.valueOf(gid));
                    // An id missing from the snapshot is either new or was already removed by an
                    // earlier batch; either way getChannel supplies the object to fill.
                    if (channelObject == null) {
                        channelObject = m_service.getObjectManager().getChannel(gid);
                    }
                    // The public flag comes from a second parse of the raw string with optInt, so
                    // a missing key gives 0; if that parse throws, the stack trace is printed and
                    // the setters below still run.
                    try {
                        channelObject.setPublic(new JSONObject(channelJson).optInt("public"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    channelObject.setId(gid);
                    channelObject.setBean(channelBean);
                    channelObject.setName(channelBean.getName());
                    channelObject.setLocked(channelBean.getLock_status() == 1);
                    channelObject.setIconFile(channelBean.getIconfile());
                    channelObject.setLinkNo(channelBean.getLink_No());
                    channelObject.setMsgMod(channelBean.getMsg_mod());
                    channelObject.setMemberType(channelBean.getMem_type());
                    // mem_type is this user's role (1 host, 2 admin, 0 member), the rank the chat grants speaking from.
                    channelObject.setMyRole(channelBean.getMem_type());
                    // Only a mem_type of 1 sets the owner, and it sets it to the logged-in user's
                    // id; other values leave the owner as it was.
                    if(channelBean.getMem_type() == 1){
                        channelObject.setOwner(m_service.getUserSession().userId);
                    }
                    channelObject.setTopMsg(channelBean.getTop_msg_switch());
                    m_service.getObjectManager().saveChannel(channelObject);
                    TaltevanLog.debug("NsChannelInfo channelJson = " + channelJson+",channelName = "+channelObject.getDisplayName()+",cid="+channelObject.getId());
                }
                // The channel list is refreshed once per batch, after every channel in it has been
                // saved.
                m_service.getObjectManager().getChannelListBg().refreshAll();
            }
            break;
            case 0x2: {
                ObjectManager objectManager = m_service.getObjectManager();
                // This local map shadows the channelMap field and comes from getMsgModChannelMap,
                // not from the sync snapshot; each cid the reply lists is taken out of it, so the
                // second loop reaches only channels the reply left out.
                IndexedMap<Integer, ChannelObject> channelMap = objectManager.getMsgModChannelMap();
                int len = pr.readCount();
                TaltevanLog.verbose("NsChannelInfo, 0x2, onRespond, size=" + len);
                for (int i = 0; i < len; i++) {
                    int cid = pr.readInt();
                    byte msgMod = pr.readByte();
                    ChannelObject channel = objectManager.getChannel(cid);
                    channel.setMsgMod(msgMod);
                    if (channelMap.containsKey(Integer.valueOf(cid))) {
                        channelMap.remove(Integer.valueOf(cid));
                    }
                }
                // channels not listed fall back to the default message mode
                int len2 = channelMap.size();
                // Example: with channels 5, 6 and 7 in the map and a reply listing 5 and 7, only 6
                // is visited here, getting mode 0 with the default flag set.
                for (int i = 0; i < len2; i++) {
                    ChannelObject channel = channelMap.valueAt(i);
                    channel.setDefaultMsgMod(true);
                    channel.setMsgMod(0);
                }
            }
            break;
            case 0x3: {
                int len = pr.readCount();
                TaltevanLog.verbose("NsChannelInfo, 0x3, onRespond, size=" + len);
                for (int i = 0; i < len; i++) {
                    int cid = pr.readInt();
                    // The raw code goes through mapSubType before it is stored, so a code of 1 is
                    // stored as member type 4.
                    byte memberCode = pr.readByte();
                    ChannelObject channel = m_service.getObjectManager().getChannel(cid);
                    channel.setMemberType(mapSubType(memberCode));
                }
            }
            break;
            case 0x4:{
                int len = pr.readCount();
                // This branch only ever sets locks; channels it does not list keep their current
                // lock state.
                for (int i = 0; i < len; i++) {
                    int gid = pr.readInt();
                    ChannelObject objGroup = m_service.getObjectManager().getChannel(gid);
                    objGroup.setLocked(true);
                    TaltevanLog.debug("NsChannelInfo 0x73a gid="+gid);
                }
            }
            break;
            case 0x0F: {//频道信息
                if (stringArrayCache != null) {
                    stringArrayCache.clear();
                }
                if (pendingList != null) {
                    pendingList.clear();
                }
                // what is left in the old map is no longer on the server
                LinkedList<String> bcstArray = new LinkedList<>();
                // Each channel id still in the map becomes a session key via HashKeys.makeKey(8, id).
                // Their recent sessions are dropped before the channels themselves are removed.
                for (Integer key : channelMap.keys()) {
                    bcstArray.add(HashKeys.makeKey(8, key.intValue()));
                }
                m_service.getObjectManager().getRecentListBG().removeAll(bcstArray);
                // Removal goes through the object manager by id, while the loop reads channelMap
                // by position from 0 up to its size.
                for (int i = 0; i < channelMap.size(); i++) {
                    m_service.getObjectManager().removeChannel(channelMap.keyAt(i).intValue());
                }
                // The sync time comes from the server clock and is stored only after the stale
                // channels are gone. The manager's channel set is then replaced, the board,
                // sessions and groups are refreshed, and a channel message built with true is sent
                // to the PM side.
                m_service.getObjectManager().getSyncHandler().setChannelSyncTime(TimeUtil.getServerSeconds());
                m_service.getObjectManager().replaceChannels();
                m_service.getObjectManager().getBoardInfoBG().refresh();
                m_service.getObjectManager().refreshSessions();
                m_service.getObjectManager().refreshGroups();
                m_service.sendPM(m_service.getObjectManager().buildChannelMessage(true));
            }
            break;
            default:
                break;
        }
    }
}
