/*
 * Sends group queries for command 1856 and decodes their replies. Each static helper sets groupId,
 * and for the membership check also subId, on the instance the handler returns, then sends a
 * sub-command. onSend writes groupId first for every sub-command. Member and admin queries also
 * send a payload that packs the query purpose and a scroll flag; the sub value passed to onRespond
 * is split by decodeQuery to choose what happens next. Replies are routed by their leading byte,
 * and results go to the group info background or are sent as a GroupInfoPM.
 */
package com.taltevan.protocol.group;

import android.text.TextUtils;

import com.taltevan.core.CoService;
import com.taltevan.misc.ObjectList;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.CCProtocolHandler;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.objects.ContactInfo2;
import com.taltevan.objects.Group;
import com.taltevan.objects.HashKeys;
import com.taltevan.objmgr.ObjectManager;
import com.taltevan.objmgr.background.GroupInfoBackground;
import com.taltevan.processPM.GroupInfoPM;
import com.taltevan.protocol.BaseProtocol2;
import com.taltevan.protocol.LoginQueryProtocol;
import com.taltevan.protocol.QueryNickNamesProtocol;

import java.util.ArrayList;
import java.util.List;

public class GroupQueryProtocol extends BaseProtocol2 {

    /**
     * Set by each static helper just before send.
     */
    private int groupId = 0;
    /**
     * Member uid, written only for sub-command 6.
     */
    private int subId;

    public static void sendGroupDetailQuery(CCProtocolHandler cch, int groupId) {
        GroupQueryProtocol cp = (GroupQueryProtocol) cch.getCCProtocol(1856);
        cp.groupId = groupId;
        // Sub-command 2 sends only groupId; its reply fills the group's detail fields.
        cp.send(2);
    }


    public static void queryGroupMembers(CoService me, int groupId, int from) {
        // Passes the purpose code from with the scroll flag set to true.
        queryAllMembers(me, groupId, from, true);
    }

    public static void queryAllMembers(CoService me, int groupId, int from,boolean scrollToBottom) {
        GroupQueryProtocol cp = (GroupQueryProtocol) (me.getProtocolHandler()).getCCProtocol(1856);
        cp.groupId = groupId;
        // Example: from 2 with scrollToBottom true gives (2 << 8) | 1 = 513.
        int payload = encodeQuery(from, scrollToBottom);
        TaltevanLog.wtf("at~","NsNormalGroupQuery(sendNsNorGroupAllMember) : "+from+" , "+scrollToBottom+" , "+payload);
        // Sends the admin list request and then the member list request with the same payload, so
        // each reply picks its follow-up from the same purpose.
        cp.send(3, payload);
        cp.send(1, payload);
    }

    public static void queryGroupAdmins(int groupId) {
        GroupQueryProtocol cp = (GroupQueryProtocol) (CoService.getInstance().getProtocolHandler()).getCCProtocol(1856);
        cp.groupId = groupId;
        // Purpose 3 makes handleAdminList push the admins rather than a member count or a sort.
        cp.send(3, encodeQuery(3, true));
    }

    public static void queryMemberRemarks(int groupId) {
        GroupQueryProtocol cp = (GroupQueryProtocol) (CoService.getInstance().getProtocolHandler()).getCCProtocol(1856);
        cp.groupId = groupId;
        cp.send(5);
    }

    public static void queryMemberInGroup(int groupId, int uid) {
        GroupQueryProtocol cp = (GroupQueryProtocol) (CoService.getInstance().getProtocolHandler()).getCCProtocol(1856);
        cp.groupId = groupId;
        cp.subId = uid;
        // Sub-command 6 asks whether uid is a member; the reply goes to handleMemberInGroup.
        cp.send(6);
    }

    public GroupQueryProtocol(CoService service) {
        super(1856, service);
    }

    @Override
    public boolean onSend(int sub, PacketWriter pw) {
        pw.writeInt(groupId);
        switch (sub) {
            case 2:
                break;
            case 3:
                // nothing
                break;
            case 6:{
                pw.writeInt(subId);
            }
            break;

        }


        return true;
    }
    // Packs the query purpose into the high bits and the scroll flag into the lowest byte.
    private static int encodeQuery(int from,boolean scrollToBottom){
        // Example: from 2 with scrollToBottom true gives (2 << 8) | 1 = 513.
        return (from << 8) | (scrollToBottom ? 1 : 0);
    }
    /**
     * Reverses encodeQuery into {purpose, flag}: 513 >> 8 gives 2 and 513 & 0xff gives 1.
     */
    private static int[] decodeQuery(int code){
        int[] result = new int[2];
        result[0] = code >> 8;
        result[1] = (code & 0xff);
        return result;
    }
    @Override
    public boolean onRespond(int sub, PacketReader pr) {
        // This byte picks the reply case; sub is only decoded inside the member and admin cases.
        byte marker = pr.readByte();  // 1 byte

        TaltevanLog.info("NsNormalGroupQuery sub 0x= " + marker + " , "+sub);

        ObjectManager mgr = m_service.getObjectManager();
        GroupInfoBackground bkg = mgr.getGroupInfoBackground();

        switch (marker) {
            case 1: {

                int gid = pr.readInt();
                Group group = mgr.getGroup(gid);
                // Role 0 entries are cleared before each member uid in the reply is set under role
                // 0.
                group.removeMemberEntry(0);
                int size = pr.readShort();
                List<Integer> allMembers = new ArrayList<>();
                ObjectList<Integer> namelessMembers = new ObjectList<>();
                // The logged-in user is left out of the stranger and nameless checks.
                int uid = m_service.getUserSession().userId;
                for (int i = 0; i < size; i++) {
                    int member = pr.readInt();
                    group.setMemberRole(0, member);

                    //------自动添加陌生人
                    if (uid != member) {
                        // Every entry other than the logged-in uid is checked. A non-friend is
                        // queued for a uid lookup, and an empty name is queued for a nickname
                        // query.
                        ContactInfo2 ci = mgr.getContact(member);
                        if (! ci.isFriend()) {
                            allMembers.add(member);
                        }
                        String name = ci.getName();
                        if (TextUtils.isEmpty(name)) {
                            namelessMembers.add(member);
                        }
                    }
                }
                group.setMuted(true);
                int[] info = decodeQuery(sub);
                // Any nonzero low byte counts as scroll-to-bottom.
                boolean scrollToBottom = info[1] != 0;
                    // Purpose 1 updates type and count and loads strangers, and purpose 2 sorts
                    // members after fetching any missing nicknames; other purposes do nothing more
                    // here.
                    switch (info[0]) {
                    case 1:
                        {
                            bkg.pushGroupType(gid, 1);
                            bkg.pushMemberCount(gid);
                            TaltevanLog.verbose("testCreateNormalGroup, NsNormalGroupQuery, 0x1, size="
                                    + size + ", strangerSize= "+allMembers.size()+", groupType= "
                                    + group.getGroupType()+", memberNum= "+group.getMemberCount());
                            // 加载陌生人
                            if (allMembers.isEmpty()) {

                                // With no strangers, member details are pushed at once; otherwise
                                // the uid lookup is sent first.
                                bkg.pushMemberDetail(gid, true);
                            } else {
                                LoginQueryProtocol.prepareUidList(m_service.getProtocolHandler(), allMembers);
                            }
                        }
                        break;
                    case 2:{
                        TaltevanLog.info("at~","NsNormalGroupQuery(onRespond,SUB_GROUP_MEMBER, QUERY_FOR_WHAT_SORT_MEMBER) : "+size+" , "+namelessMembers.size());
                        if(namelessMembers.size()>0){
                            // The nickname query carries the group key and the scroll flag, and
                            // the sort push is not made on this path.
                            QueryNickNamesProtocol.sendQueryFriendNames(HashKeys.makeKey(1, gid),scrollToBottom,namelessMembers);
                        }else {
                            bkg.pushSubCommand(1,gid,scrollToBottom);
                        }

                    }  break;
                }

            }
            break;

            case 2: {
                int gid = pr.readInt();
                String name = pr.readString();
                String note = pr.readString();
                int minifyId = pr.readInt();
                byte verifyMark = pr.readByte();    // 1 bytes
                byte allowMark = pr.readByte();     // 1 bytes
                // For both flags a zero byte means enabled.
                boolean nameable = pr.readByte() == 0;     // 1 bytes
                boolean noteable = pr.readByte() == 0;    // 1 bytes

                // Announcement and intro use the long-string reader; every other field is read in
                // wire order.
                String announcement = pr.readLongString();
                int pcId = pr.readInt();
                int headId = pr.readInt();
                int lbId = pr.readInt();
                String iconUrl = pr.readString();
                String intro = pr.readLongString();
                boolean back = pr.readByte() == 0;                // 1 byte
                boolean join = pr.readByte() == 0;             // 1 byte
                byte tag = pr.readByte();              // 1 byte
                int totalPage = pr.readInt();
                String banId = pr.readString();

                Group detail = mgr.getGroup(gid);
                detail.setName(name);
                detail.setNote(note);

                detail.setVerifyMark(verifyMark);
                detail.setAllowMark(allowMark);
                detail.setMinifyId(minifyId);

                detail.setBackEnabled(back);
                detail.setJoinEnabled(join);
                detail.setVisible(nameable);
                detail.setNoteable(noteable);

                detail.setLinkUrl(intro);

                detail.setHeadUrl(announcement);
                // The three ids are stored in the order pcId, headId, lbId.
                detail.setIds(new int[] {pcId, headId, lbId});

                detail.setIconUrl(iconUrl);
                detail.setTag(tag);
                detail.setTotalPage(totalPage);
                detail.setBanId(banId);
                // The group is pushed to the background and then refreshed in the manager and the
                // service.
                bkg.pushMemberDetail(gid, true);
                bkg.pushGroup(detail, true);
                m_service.getObjectManager().refreshGroup(gid);
                m_service.refreshObject(detail);
            }
            break;

            case 3: {

                handleAdminList(sub, pr);
            }
            break;
            case 5:{
                handleMemberRemarks(pr);
            }
            break;
            case 6:{
                handleMemberInGroup(pr);
            }
            break;
            default:

                break;
        }

        return true;

    }

    private void handleAdminList(int sub,PacketReader pr) {
        ObjectManager mgr = m_service.getObjectManager();
        GroupInfoBackground bkg = mgr.getGroupInfoBackground();
        int gid = pr.readInt();
        Group group = mgr.getGroup(gid);
        // Role 2 entries are cleared, and a nonzero invite mode is added under role 2 before the
        // listed uids.
        group.removeMemberEntry(2);
        if (group.getInviteMode() != 0) {

            group.setMemberRole(2, group.getInviteMode());
        }
        int size = pr.readShort();
        TaltevanLog.verbose("NsNorGroupQuery, 0x3, size=" + size);
        for (int i = 0; i < size; i++) {
            int uid = pr.readInt();
            group.setMemberRole(2, uid);
        }
        int[] info = decodeQuery(sub);
        // Purpose 1 updates type and count, 2 starts the member sort and 3 pushes the admins; for
        // other purposes the list is only stored.
        switch (info[0]) {
            case 1:
            {
                TaltevanLog.verbose("testCreateNormalGroup, NsNorGroupQuery, 0x3, size=" + size
                        + ", groupType= " + group.getGroupType() + ", memberNum= " + group.getMemberCount());
                bkg.pushGroupType(gid, 1);
                bkg.pushMemberCount(gid);
                m_service.refreshObject(mgr.getGroup(gid));

            }
            break;
            case 2:{
                TaltevanLog.info("at~","NsNormalGroupQuery(onRespond,SUB_GROUP_ADMIN, QUERY_FOR_WHAT_SORT_MEMBER) : "+size);
                boolean scrollToBottom = info[1]!=0;
                bkg.pushSubCommand(1,gid,scrollToBottom);
            }
            break;
            case 3:{
                bkg.pushAdmins(gid,false);
            }
            break;

        }
    }

    private void handleMemberRemarks(PacketReader pr){
        int gid = pr.readInt();
        int size = pr.readShort();
        Group group = m_service.getObjectManager().getGroup(gid);
        TaltevanLog.wtf("debugTest","NsNormalGroupQuery(respondGroupMemberRemark)"+gid+" , "+size);
        // The reply replaces all nicknames: old ones are cleared before each uid and name pair is
        // set.
        group.clearNicknames();
        for(int i=0;i<size;i++){
            int uid = pr.readInt();
            String name = pr.readString();
            group.setNickname(uid,name);
        }
        // The flag passed here is false, while member details are pushed with true.
        m_service.getObjectManager().getGroupInfoBackground().pushMembers(gid, false);

    }
    private void handleMemberInGroup(PacketReader pr){
        int gid = pr.readInt();
        int uid = pr.readInt();
        byte inGroup = pr.readByte();
        TaltevanLog.info("debugTest","NsNormalGroupQuery,respondQueryMemberIsInGroup, "+gid+" , "+uid+" , "+inGroup);
        // The answer is not stored on the group; it is sent on as a process message carrying the
        // group, the uid at rank 0 and the membership flag.
        GroupInfoPM pm = GroupInfoPM.forSubCmdType1(49);
        pm.setGroupId(gid);
        pm.setRankAt(0, uid);
        // Any nonzero byte means the uid is in the group.
        pm.setInGroup(inGroup != 0);
        m_service.sendPM(pm);
    }


}
