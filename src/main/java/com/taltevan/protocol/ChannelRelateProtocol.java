/*
 * Sends join, leave and query requests for a channel under protocol 2732 and applies the server's
 * answers to the channel list. Each static helper stores the channel id, and for join and leave
 * the group id, in fields of the single registered instance, then sends sub-command 0, 1 or 2.
 * onSend writes both ids for join and leave and only the channel id for a query. onRespond reads
 * its own sub-command byte and hands the result to the channel list background object, or posts a
 * GroupSearchMessage when a join is refused.
 */
package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.objects.Group;
import com.taltevan.processPM.GroupSearchMessage;
import com.taltevan.misc.TaltevanLog;

import im.taltevan.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelRelateProtocol extends BaseProtocol2 {

    //频道id
    private int cid;
    //群id
    private int gid;

    public ChannelRelateProtocol(CoService service) {
        super(2732, service);
    }

    /**
     * 向服务端发送加入频道请求
     */
    public static void sendJoinChannel(CoService service, int cid, int gid) {
        // onSend reads these fields later, so the values from one call stay in the shared instance
        // until the next call replaces them.
        ChannelRelateProtocol protocol = (ChannelRelateProtocol) service.getProtocolHandler()
                .getCCProtocol(2732);
        protocol.cid = cid;
        protocol.gid = gid;
        protocol.send(0);
    }

    /**
     * 向服务端发送退出频道请求
     */
    public static void sendLeaveChannel(CoService service, int cid, int gid) {
        ChannelRelateProtocol protocol = (ChannelRelateProtocol) service.getProtocolHandler()
                .getCCProtocol(2732);
        protocol.cid = cid;
        protocol.gid = gid;
        protocol.send(1);
    }

    /**
     * 向服务端发送频道查询请求
     */
    public static void sendChannelQuery(CoService service, int cid) {
        ChannelRelateProtocol protocol = (ChannelRelateProtocol) service.getProtocolHandler()
                .getCCProtocol(2732);
        // Only cid is set; gid keeps the value from the last join or leave and shows in the trace
        // log, although case 2 does not send it.
        protocol.cid = cid;
        protocol.send(2);
    }

    @Override
    protected boolean onSend(int cmd, PacketWriter writer) {
        switch (cmd) {
            case 0:
            case 1: {
                writer.writeInt(cid);
                writer.writeInt(gid);
                break;
            }
            case 2:
                writer.writeInt(cid);
                break;
        }
        TaltevanLog.trace("NsChannelRelate", " onSend cmd=0x" + cmd + ",cid=" + cid + ",gid=" + gid);
        return true;
    }

    @Override
    protected boolean onRespond(int cmd, PacketReader reader) {
        // The sub-command comes from the first payload byte; the cmd argument is not consulted.
        byte subCmd = reader.readByte();
        int cid = 0;
        int gid = 0;
        switch (subCmd) {
            case 0: {
                byte result = reader.readByte();
                // A zero result means joined; 1, 2 and 3 map to specific error strings and any
                // other code to a generic failure.
                boolean isSuccess = (result == 0);
                if (!isSuccess) {
                    //加入频道失败
                    String errMsg;
                    switch (result) {
                        case 1:
                            errMsg = m_service.getString(R.string.group_already_not_exists);
                            break;
                        case 2:
                            errMsg = m_service.getString(R.string.no_permission);
                            break;
                        case 3:
                            errMsg = m_service.getString(R.string.group_has_ban);
                            break;
                        default:
                            errMsg = m_service.getString(R.string.relate_failed);
                            break;
                    }
                    // A refused join is reported to the UI as message type 23 and returns before
                    // the trace log.
                    GroupSearchMessage msg = GroupSearchMessage.create(23);
                    msg.setResult(false);
                    msg.setErrMsg(errMsg);
                    m_service.sendPM(msg);
                    return true;
                }

                cid = reader.readInt();
                gid = reader.readInt();
                String iconFile = reader.readString();
                //请求加入群
                m_service.getObjectManager().getChannelListBg().applyJoin(true, "", cid, gid, iconFile);
                break;
            }
            case 1: {
                // A leave result carries the status byte first and then the ids, and both outcomes
                // go to applyLeave.
                boolean isSuccess = reader.readByte() == 0;
                cid = reader.readInt();
                gid = reader.readInt();
                m_service.getObjectManager().getChannelListBg().applyLeave(isSuccess, cid, gid);
                break;
            }

            case 2: {
                boolean isSuccess = reader.readByte() == 0;
                try {

                    // The query answer is one JSON string; optInt yields 0 for a missing bcst_id
                    // or gid.
                    JSONObject object = new JSONObject(reader.readString());
                    cid = object.optInt("bcst_id");
                    gid = object.optInt("gid");

                    // groups_info holds a nested JSON array as text, so it is parsed a second
                    // time; text that is not an array throws JSONException and lands in the catch
                    // below.
                    JSONArray groupArray = new JSONArray(object.optString("groups_info"));
                    ArrayList<Group> groupList = new ArrayList<>();
                    for (int i = 0; i < groupArray.length(); i++) {
                        JSONObject groupObject = groupArray.getJSONObject(i);
                        int defaultGid = groupObject.optInt("gid");
                        String name = groupObject.optString("name");
                        String iconFile = groupObject.optString("iconfile");
                        int order = groupObject.optInt("verify");
                        // Each group is built with type 1; the icon file name goes into the
                        // nickname text and the verify value into the order.
                        Group group = new Group(m_service, 1, defaultGid);
                        group.setName(name);
                        group.setNicknameText(iconFile);
                        group.setOrder(order);
                        groupList.add(group);
                    }
                    m_service.getObjectManager().getChannelListBg().applyGroups(isSuccess, gid, groupList);
                } catch (JSONException e) {
                    // On a parse error a failure with no groups is applied, and the trace log still runs.
                    e.printStackTrace();
                    m_service.getObjectManager().getChannelListBg().applyGroups(false, gid, new ArrayList<Group>());
                }
            }
        }
        // For a sub-command other than 0, 1 or 2 nothing more is read and the log shows cid and
        // gid as 0.
        TaltevanLog.trace("NsChannelRelate", " onRespond cmd=0x" + subCmd + ",cid=" + cid + ",gid=" + gid);
        return true;
    }
}
