/*
 * Sends channel membership requests and applies membership replies on protocol 2725. The static
 * helpers load request fields onto the instance the handler holds for 2725 and send a sub-command
 * from 0 to 4, and onSend writes those fields for that sub-command. onRespond updates roles,
 * member lists and the user's own member type. It removes the channel locally when the user leaves
 * or is removed, and forwards error text for sub-command 4 to the PM side. Request fields persist
 * on the instance between calls, so each helper sets only those its sub-command writes.
 */
package com.taltevan.protocol.channel;

import android.text.TextUtils;

import com.taltevan.core.CoService;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.objects.ChannelObject;
import com.taltevan.objects.HashKeys;
import com.taltevan.objmgr.ObjectManager;
import com.taltevan.objmgr.background.GroupInfoBackground;
import com.taltevan.processPM.ChannelMessage;
import com.taltevan.processPM.GroupInfoPM;
import com.taltevan.processPM.LoginMessage;
import com.taltevan.protocol.BaseProtocol2;

import im.taltevan.R;

public class ChannelMemberProtocol extends BaseProtocol2 {

    /**
     * Filled by the static helpers just before each send; a field a helper does not set keeps its
     * value from an earlier request.
     */
    private int channelId = 0;
    private int uid = 0;
    private int memberType = 0;
    /**
     * Read only by sub-command 2, which writes its length first, so a null array fails there in
     * onSend.
     */
    private int[] uids;

    private String logSuffix = "";
    private int extraCount = 0;
    
    public ChannelMemberProtocol(CoService service) {
        super(2725, service);
    }

    /**
     * memberType is narrowed to a byte in onSend, so only its low eight bits are sent; 200, for
     * example, goes out as -56.
     */
    public static void addMember(CoService service, int cid, int uid, int memberType) {
        ChannelMemberProtocol cmp = (ChannelMemberProtocol) service.getProtocolHandler()
                .getCCProtocol(2725);
        cmp.channelId = cid;
        cmp.uid = uid;
        cmp.memberType = memberType;
        cmp.send(0);
    }

    public static void removeMember(CoService service, int cid, int uid) {
        ChannelMemberProtocol cmp = (ChannelMemberProtocol) service.getProtocolHandler()
                .getCCProtocol(2725);
        cmp.channelId = cid;
        cmp.uid = uid;
        cmp.send(1);
    }

    public static void addMembers(CoService service, int cid, int[] uids) {
        ChannelMemberProtocol cmp = (ChannelMemberProtocol) service.getProtocolHandler()
                .getCCProtocol(2725);
        cmp.channelId = cid;
        cmp.uids = uids;
        cmp.send(2);
    }

    /**
     * Quit and error-info requests both send only the channel id.
     */
    public static void quitChannel(CoService service, int cid) {
        ChannelMemberProtocol cmp = (ChannelMemberProtocol) service.getProtocolHandler()
                .getCCProtocol(2725);
        cmp.channelId = cid;
        cmp.send(3);
    }
    public static void requestErrorInfo(CoService service, int channelId) {
        ChannelMemberProtocol cmp = (ChannelMemberProtocol) service.getProtocolHandler().getCCProtocol(2725);
        cmp.channelId = channelId;
        cmp.send( 4);

    }

    @Override
    protected boolean onSend(int subID, PacketWriter pw) {
        boolean retval = true;
        String log = "testChannelMember, 0xaa5, NsChannelMember, onSend, subCMD= " + subID;
        switch (subID) {
            case 0:
                log += ", cid= " + channelId + ", uid= " + uid + ", memberType= " + memberType;
                pw.writeInt(channelId);
                pw.writeInt(uid);
                pw.writeByte((byte) memberType);
                // Sub-commands 0 to 2 each end with a fixed byte 3 after their payload.
                pw.writeByte((byte) 3);
                break;
            case 1:
                log += ", cid= " + channelId + ", uid= " + uid;
                pw.writeInt(channelId);
                pw.writeInt(uid);
                pw.writeByte((byte) 3);
                break;
            case 2:
                pw.writeInt(channelId);
                // A count, then one int and a zero byte for each uid; an empty array sends a count
                // of 0 and no pairs.
                pw.writeCount(uids.length);
                for (int item : uids) {
                    pw.writeInt(item);
                    pw.writeByte((byte) 0);
                }
                pw.writeByte((byte) 3);
                break;
            case 3:
                pw.writeInt(channelId);
                break;
            case 4:
                pw.writeInt( channelId);
                break;

            default:
                break;
        }
        TaltevanLog.verbose(log);
        // Returns true for every subID, including ones that write nothing.
        return retval;
    }
    @Override
    protected boolean onRespond(int sessionID, PacketReader pr) {
        byte _subID = pr.readByte();
        String log = "testChannelMember, 0xaa5, NsChannelMember, onRespond, _subID= " + _subID;
        ObjectManager res = m_service.getObjectManager();
        switch (_subID) {
            case 0:
                // channelmember.add
                byte success = pr.readByte();
                log += ", 0x0, success= " + success;
                // A failure reads nothing past the success byte; on success the body is cid,
                // setter id, uid and role type.
                if (success == 0x0) {
                    int cid = pr.readInt();
                    int setterID = pr.readInt();
                    int uid = pr.readInt();
                    byte type = pr.readByte();
                    log += ", cid= " + cid + ", setterID= " + setterID + ", uid= "
                            + uid + ", type= " + type;
                    // Role changes apply only to channels already held, while the own-user check
                    // below runs either way.
                    if (res.hasChannel(cid)) {
                        ChannelObject channelObject = res.getChannel(cid);
                        channelObject.setMemberRole(uid, type);
                        IndexedMap<Integer, Integer> roles = channelObject
                                .getRoleMap();
                        // Type 0 for a uid already in the role map drops the entry; any other case
                        // stores the type, sets uid as owner when it is 1, and sends a channel
                        // query with flag 1. Example: uid 42 with type 2 is stored as 2 and
                        // queried; uid 42 already present with type 0 is removed with no query; a
                        // new uid with type 0 is stored as 0.
                        if (roles.containsKey(uid) && type == 0) {
                            roles.remove(uid);
                        } else {
                            roles.put(uid, (int) type);
                            if(type == 1){
                                channelObject.setOwner(uid);
                            }
                            ChannelQueryProtocol.sendChannelQuery(m_service,cid,1);
                        }
                        GroupInfoBackground group = res.getGroupInfoBackground();
                        group.setMembersChanged(cid, true);
                        group.updateMembers(cid, channelObject.getUserIds(),
                                success);
                        m_service.refreshObject(channelObject);
                        group.setLoading(cid, false);
                    }
                    if(uid == m_service.getUserSession().userId){
                        ChannelObject channelObject = m_service.getObjectManager().getChannel(cid);
                        channelObject.setMemberType(type);
                        m_service.refreshObject(channelObject);
                    }
                }
                break;
            case 0x1:
                // channelmember.remove
                success = pr.readByte();
                log += ", 0x1, _success= " + success;
                // gid is read before the success check, so both outcomes consume it; the manager
                // id and uid follow only on success.
                int gid = pr.readInt();
                String errorMessage = null;
                if (success == 0x0) {
                    int managerId = pr.readInt();
                    int uid = pr.readInt();
                    log += ", gid= " + gid + ", managerID= " + managerId + ", uid= " + uid
                            + ", isContainChannel= " + res.hasChannel(gid)
                            + ", userID= " + m_service.getUserSession().userId;
                    if (res.hasChannel(gid)) {
                        // When the removed uid is the logged-in user, the whole channel is dropped
                        // locally and a type 26 login message with sub-type 4 is sent for the
                        // channel's session key; otherwise only that member is removed.
                        if(uid == m_service.getUserSession().userId) {
                            leaveChannel(gid);
                            LoginMessage loginMessage = LoginMessage.create(26);
                            loginMessage.setSubType(4);
                            loginMessage.setSessionKey(HashKeys.makeKey(8, gid));
                            m_service.sendPM(loginMessage);
                        }else {
                            ChannelObject channelObject = res.getChannel(gid);
                            channelObject.removeMember(uid);
                            GroupInfoBackground group = res.getGroupInfoBackground();
                            group.setMembersChanged(gid, true);
                            m_service.refreshObject(channelObject);
                            errorMessage = m_service
                                    .getString(R.string.remove_from_group_success);
                        }
                    }
                } else {
                    errorMessage = m_service.getString(R.string.remove_from_group_fail);
                }
                if (!TextUtils.isEmpty(errorMessage)) {
                }
                break;
            case 0x2:
                // channelmember.notify_update
                byte _success = pr.readByte();
                // These fields are read and discarded; this sub-type changes no state.
                int managerId = pr.readInt();
                int len = pr.readCount();
                for (int i = 0; i < len; i++) {
                    int uid = pr.readInt();
                    byte set = pr.readByte();
                }
                break;
            case 0x3:
                // channelmember.notify_leave
                boolean isSelf = pr.readByte() == 0;
                gid = pr.readInt();
                int uid = pr.readInt();
                log += ", 0x3, uid = " + m_service.getUserSession().userId + ", gid = " + gid+"  exit uid="+uid;;
                if (isSelf && uid == m_service.getUserSession().userId) {
                    leaveChannel(gid);
                }
                break;
            case 0x4://获取错误消息
                byte ret = pr.readByte();
                int cid = pr.readInt();
                String content = pr.readString();
                log += ", 0x4, result= " + ret + ", cid= " + cid+",errorContent="+content;
                // The reply to sub-command 4 is forwarded as a group-info PM built for sub-command
                // 11, carrying the result, the error text and the channel id.
                GroupInfoPM groupInfoPM = GroupInfoPM.forSubCmdType8(11);
                groupInfoPM.setResult(ret);
                groupInfoPM.setErrorContent(content);
                groupInfoPM.setChannelId(cid);
                m_service.sendPM(groupInfoPM);
                break;
            default:
                break;
        }
        TaltevanLog.verbose(log);
        return true;
    }
    /**
     * Uses the same session key, HashKeys.makeKey(8, gid), that identifies channel sessions
     * elsewhere. Recent-list entries under that key go first, then the channel, and finally a type
     * 1 channel message with gid in slot 0.
     */
    private void leaveChannel(int gid){
        String gidKey = HashKeys.makeKey(8, gid);
        m_service.getObjectManager().getRecentListBG().removeWithNotify(gidKey);
        m_service.getObjectManager().getRecentListManager().removeItem(gidKey, true);
        m_service.getObjectManager().removeChannel(gid);

        m_service.getObjectManager().removeChannel(gid);
        ChannelMessage channelMessage = ChannelMessage.create(1);
        channelMessage.setKeyId(0,gid);
        m_service.sendPM(channelMessage);
    }
}
