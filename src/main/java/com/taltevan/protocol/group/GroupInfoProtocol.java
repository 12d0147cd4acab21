/*
 * Handles group sync for command 1846. A request writes only the sub-command, and each reply
 * starts with a byte that picks how the rest is read. Reply 0 takes a snapshot of the manager's
 * groups and clears the caches. Reply 1 updates each listed group and takes it out of that
 * snapshot, and reply 15 deletes what is still in the snapshot and commits the reload. Replies 2
 * to 5 patch status, type, channel and visibility of single groups. The snapshot field is kept
 * between calls, so a 0 reply is expected before 1 and 15 on the same instance.
 */
package com.taltevan.protocol.group;

import com.taltevan.core.CoService;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.ObjectList;
import com.taltevan.misc.TimeUtil;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.CCProtocolHandler;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.objects.Group;
import com.taltevan.objects.HashKeys;
import com.taltevan.objmgr.ObjectManager;
import com.taltevan.protocol.BaseProtocol;

import java.util.List;

public class GroupInfoProtocol extends BaseProtocol {

    /**
     * Written as the whole request body by onSend; sendRequest sets it to 0 before each send.
     */
    private int subCommand = 0;
    /**
     * Filled at reply 0; reply 1 removes each group it lists, and reply 15 deletes the groups that
     * remain.
     */
    private IndexedMap<Integer, Group> groups;

    /**
     * Uses the protocol object the handler returns for 1846, so subCommand is set on the same
     * object whose onSend writes it.
     */
    public static void sendRequest(CCProtocolHandler cch) {
        GroupInfoProtocol cp = (GroupInfoProtocol)cch.getCCProtocol(1846);
        cp.subCommand = 0;
        cp.send();
    }

    /**
     * Maps a key from HashKeys.makeKey(1, id) to the group's name and its id as text; it is filled
     * in reply 1 and cleared at replies 0 and 15.
     */
    private IndexedMap<String, String[]> groupIndex = null;
    /**
     * Cleared at replies 0 and 15; nothing in this class adds to it.
     */
    private ObjectList<String> pendingNames = null;

    // Maps the server's group type code to the local group type; unknown codes give 0.
    private static int mapGroupType(int orig) {
        // For example, a server code of 1 gives 4, and a code of 7 matches no case and keeps 0.
        int groupType = 0;
        switch (orig) {
            case 0:
                groupType = 2;
                break;
            case 1:
                groupType = 4;
                break;
            case 2:
                groupType = 3;
                break;
        }
        return groupType;
    }

    /**
     * Both caches are created on the first reply, so the clear() calls in onRespond act on real
     * objects.
     */
    private void initCaches() {
        if (groupIndex == null) {
            groupIndex = new IndexedMap<>();
        }
        if (pendingNames == null) {
            pendingNames = new ObjectList<>();
        }
    }

    public GroupInfoProtocol(CoService service) {
        super(1846, service);
    }

    @Override
    public boolean onSend(PacketWriter pw) {
        pw.writeInt(subCommand);
        return true;
    }

    @Override
    public void onRespond(PacketReader pr) {
        // Each case below reads its fields in wire order, so the order of the reads must not
        // change.
        byte sub = pr.readByte();  // 1 byte
        initCaches();
        TaltevanLog.debug("NsNormalGroupInfo sub0x" + sub);
        switch (sub) {
            case 0:{    // 开始同步普通群信息
                // Starts the sync: the snapshot holds the groups that may be deleted, and the
                // enterprise grouping is emptied so reply 1 can refill it.
                groups = m_service.getObjectManager().getGroupMapCopy();
                m_service.getObjectManager().getGroupBG().clearGroups();
                groupIndex.clear();
                pendingNames.clear();
            }
            break;
            case 1:{ // 同步普通群

                ObjectManager mgr = m_service.getObjectManager();
                // Each entry takes id, name, eid, mask byte, name flag, head id, frozen byte, two
                // strings and a channel byte, in that order.
                int len = pr.readShort();
                TaltevanLog.debug("NsNormalGroupInfo len = " + len);
                for (int i = 0; i < len; i++) {
                    String name; // 名称
                    int id; // 群的UID
                    int eid;  // 群的EID
                    byte compatMask;
                    boolean nameAllowed;
                    int headId;
                    id = pr.readInt(); //群ID
                    name = pr.readString(); //群名称
                    eid = pr.readInt();
                    compatMask = pr.readByte();
                    // A zero byte means the name is allowed; any other value forces headId to -1
                    // below.
                    nameAllowed = pr.readByte() == 0;
                    headId = pr.readShort();
                    if (!nameAllowed) {
                        headId = -1;
                    }
                    // Groups still left in the snapshot after the sync are removed at the end.
                    Group g = groups.remove(id);
                    if (g == null) {
                        // A group that is not in the snapshot, because it is new or was already
                        // matched in this sync, is fetched from the manager instead.
                        g = m_service.getObjectManager().getGroup(id);
                    }
                    g.setName(name);
                    g.setHeadId(headId);
                    g.setEnterpriseId(eid);
                    g.writeFlagByte(compatMask);

                    boolean frozen;
                    // Only a byte of exactly 1 marks the group frozen; 0 or any other value clears
                    // the flag.
                    if (pr.readByte() == 1) {
                        frozen = true;
                    } else {
                        frozen = false;
                    }
                    TaltevanLog.debug("NsNormal Frozen = " + frozen + " name=" + name);
                    g.setFrozen(frozen);
                    String groupHeadUrl = pr.readString();
                    String groupUrl = pr.readString();
                    g.setInChannel(pr.readByte() == 1);
                    g.setHeadUrl(groupHeadUrl);
                    g.setLinkUrl(groupUrl);
                    TaltevanLog.verbose("NsNormal id = " + id + " groupUrl=" + groupUrl + " groupHeadUrl="+groupHeadUrl);
                    m_service.getObjectManager().refreshGroup(id);
                    TaltevanLog.debug("NsNormal id = " + id + " eid=" + eid + " eStatus=" + compatMask);
                    // Files the group under its enterprise id; buildGroupList then runs once after
                    // the whole batch, not once per group.
                    mgr.getGroupBG().addGroup(eid, g);


                    String me = HashKeys.makeKey(1, id);
                    groupIndex.put(me, new String[]{name, id + ""});
                    g.save();
                }
                mgr.getGroupBG().buildGroupList();

            }
            break;
            case 2: {

                // 按状态分
                ObjectManager mgr = m_service.getObjectManager();
                // Every group starts as a candidate, and each gid the server lists is struck out,
                // so the leftovers are the groups the server did not list.
                IndexedMap<Integer, Group> allGroups = mgr.getGroupMapCopy();
                int size = pr.readShort();
                TaltevanLog.verbose("NsNormalGroupInfo, 0x2, onRespond, size=" + size);
                for (int i = 0; i < size; i++) {
                    int gid = pr.readInt();
                    int stat = pr.readByte();
                    int seq = pr.readInt();
                    Group g = mgr.getGroup(gid);
                    g.setStatus(stat);
                    // As in replies 3 and 4, the third field is stored as the enterprise id.
                    g.setEnterpriseId(seq);
                    if(allGroups.containsKey(gid)){
                        allGroups.remove(gid);
                    }
                }

                // Groups the server did not list are flagged and their status reset.
                size = allGroups.size();
                // valueAt walks the remaining entries by position.
                for (int i = 0; i < size; i++) {
                    Group g = allGroups.valueAt(i);
                    g.setRemoved(true);
                    g.setStatus(0);
                }

            }
            break;
            case 3: {

                // 按群类型分
                int size = pr.readShort();
                TaltevanLog.verbose("NsNormalGroupInfo, 0x3, onRespond, size=" + size);
                for (int i = 0; i < size; i++) {
                    int gid = pr.readInt();
                    int type_statu = pr.readByte();
                    int seq = pr.readInt();
                    Group g = m_service.getObjectManager().getGroup(gid);
                    g.setEnterpriseId(seq);
                    // The type byte goes through mapGroupType, so an unknown code is stored as
                    // group type 0.
                    g.setGroupType(mapGroupType(type_statu));

                }

            }
            break;
            case 4: {
                int size = pr.readShort();
                for (int i = 0; i < size; i++) {
                    int gid = pr.readInt();

                    int seq = pr.readInt();

                    Group g = m_service.getObjectManager().getGroup(gid);
                    // Only sets the channel flag; groups that are not listed keep their current
                    // value.
                    g.setInChannel(true);
                    g.setEnterpriseId(seq);


                    TaltevanLog.debug("NsNormalGroupInfo 0x736 gid=" + gid);

                }
            }
            break;
            case 5:{
                int size= pr.readShort();
                for(int i=0; i<size; i++) {
                    int gid = pr.readInt();
                    // A zero byte means visible, and any other value hides the group.
                    boolean show= pr.readByte()==0;

                    Group group=m_service.getObjectManager().getGroup(gid);
                    group.setVisible(show);
                }
            }

            break;
            case 15: {
                // 普通群同步完成
                if (groupIndex != null) {
                    groupIndex.clear();
                }
                if (pendingNames != null) {
                    pendingNames.clear();
                }

                // These are the groups that no reply 1 listed in this sync, and each is deleted by
                // its key.
                for (int i = 0; i < groups.size(); i++) {
                    m_service.getObjectManager().removeGroup(groups.keyAt(i));
                }
                // Stores the server time at which this sync finished.
                m_service.getObjectManager().getSyncHandler().setGroupSyncTime(TimeUtil.getServerSeconds());

                // The calls run in this order: replace the group set, refresh the enterprise
                // grouping, signal that groups are loaded, and end loading before contacts are
                // requested.
                m_service.getObjectManager().replaceGroups();
                m_service.getObjectManager().getGroupBG().refresh();
                m_service.getObjectManager().onGroupsLoaded();
                m_service.getObjectManager().getGroupBG().finishLoading();

                // Contact ids gathered by the enterprise grouping are loaded only after the groups
                // are in place.
                List<Integer> ids = m_service.getObjectManager().getGroupBG().getContactIds();
                m_service.getObjectManager().loadContacts(ids);

                m_service.notifyCompanies(m_service.getObjectManager().getGroupBG().getCompanies(true));
            }
            break;
            default:{


            }
            break;

        }
    }

}
