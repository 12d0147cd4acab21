package com.taltevan.objmgr.background;

import com.taltevan.core.CoService;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.ObjectList;
import com.taltevan.objects.Group;
import com.taltevan.processPM.GroupInfoPM;
import com.taltevan.processPM.GroupInfoProcess;
import com.taltevan.processPM.GroupListPM;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's normal groups filed by enterprise (0 for personal groups), as the group sync builds
 * them, and the group list the clients ask for (command 4, sub-command 12). Results of group
 * changes go to the clients as group info (command 2).
 */
public class GroupBG extends BackgroundMgr {
    private final IndexedMap<Integer, ObjectList<Integer>> groupsByEnterprise = new IndexedMap<>();
    private boolean loaded = false;

    public GroupBG(CoService service) {
        super(service);
    }

    public void clearGroups() {
        groupsByEnterprise.clear();
        loaded = false;
    }

    public void addGroup(int enterpriseId, Group group) {
        removeGroup(group.getId());
        ObjectList<Integer> ids = groupsByEnterprise.get(enterpriseId);
        if (ids == null) {
            ids = new ObjectList<>();
            groupsByEnterprise.put(enterpriseId, ids);
        }
        ids.add(group.getId());
    }

    public void removeGroup(int groupId) {
        for (int i = 0; i < groupsByEnterprise.size(); i++) {
            groupsByEnterprise.valueAt(i).remove(Integer.valueOf(groupId));
        }
    }

    /** A member was banned (or let speak again): the member lists mark it, the group is sent again. */
    public void setMemberBan(int groupId, int userId, boolean banned) {
        m_service.getObjectManager().getGroupInfoBackground().pushMemberBan(groupId, userId, banned);
        Group group = m_service.getObjectManager().getGroup(groupId);
        if (group != null) {
            m_service.refreshObject(group);
        }
    }

    /** Puts the enterprises in id order, personal groups first. */
    public void buildGroupList() {
        List<Integer> keys = new ArrayList<>(groupsByEnterprise.keys());
        java.util.Collections.sort(keys);
        IndexedMap<Integer, ObjectList<Integer>> old = groupsByEnterprise.copy();
        groupsByEnterprise.clear();
        for (Integer key : keys) {
            groupsByEnterprise.put(key, old.get(key));
        }
    }

    public void finishLoading() {
        loaded = true;
    }

    /** Everyone in the user's groups, each once. */
    public List<Integer> getContactIds() {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < groupsByEnterprise.size(); i++) {
            for (Integer gid : groupsByEnterprise.valueAt(i)) {
                for (Integer uid : m_service.getObjectManager().getGroup(gid).collectMemberIds()) {
                    if (!ids.contains(uid)) {
                        ids.add(uid);
                    }
                }
            }
        }
        return ids;
    }

    /** The enterprises that have groups; with withPersonal, 0 for the personal ones too. */
    public List<Integer> getCompanies(boolean withPersonal) {
        List<Integer> ids = new ArrayList<>();
        for (Integer eid : groupsByEnterprise.keys()) {
            if (eid != 0 || withPersonal) {
                ids.add(eid);
            }
        }
        return ids;
    }

    /** The group list: one section per enterprise, its groups numbered on across sections. */
    public GroupListPM buildListPM(boolean full) {
        GroupListPM pm = GroupListPM.forSubCmd(12);
        pm.setNorGroupSpSize(groupsByEnterprise.size());
        int index = 0;
        for (int i = 0; i < groupsByEnterprise.size(); i++) {
            int eid = groupsByEnterprise.keyAt(i);
            ObjectList<Integer> ids = groupsByEnterprise.valueAt(i);
            pm.setEnterpriseId(i, eid);
            pm.setEnterpriseName(i, eid == 0 ? "" : m_service.getObjectManager().getEnterprise(eid).getName());
            pm.setGroupSize(i, ids.size());
            for (Integer gid : ids) {
                Group g = m_service.getObjectManager().getGroup(gid);
                pm.setGroupId(index, gid);
                pm.setGroupName(index, g.getName());
                pm.setGroupUserRank(index, g.getGroupType());
                pm.setSelectedAt(index, g.isVisible());
                pm.setMutedAt(index, g.isMuted());
                pm.setLabelAt(index, g.getAvatarUrl());
                pm.setNoteAt(index, g.getDisplayName());
                pm.setMsgHintFlag(index, g.getMsgFlag());
                index++;
            }
        }
        pm.setNorGroupInitialized(full && loaded);
        return pm;
    }

    /** Sends the clients the current group list. */
    public void refresh() {
        m_service.sendPM(buildListPM(true));
    }

    /** A setting of the group changed: its views and the settings page (GroupInfoPM sub 20) are told. */
    public void notifyGroupChanged(Group group, boolean success) {
        if (success) {
            m_service.refreshObject(group);
            m_service.getObjectManager().getGroupInfoBackground().pushGroup(group, true);
        }
    }

    /** The result of a group change: the group's settings, with the server's reason on failure. */
    public void notifyGroupModified(Group group, boolean success, String reason, int respType) {
        m_service.getObjectManager().getGroupInfoBackground().pushGroupFull(group, success, reason, respType);
    }

    public void notifyLinkModified(Group group, boolean success, String reason) {
        notifyGroupModified(group, success, reason, 3);
    }

    /** The link editor's answer (GroupInfoPM sub 40): done, or the server's reason. */
    public void notifyLinkResult(int groupId, String url, boolean success, String reason) {
        GroupInfoPM info = GroupInfoPM.forSubCmdType1(40);
        info.setGroupId(groupId);
        info.setKeyword(url);
        info.setEditable(success);
        info.setLabel(reason);
        m_service.sendPM(info);
    }

    /** A group's members (the member query): the clients get the list (GroupInfoPM sub 5). */
    public void notifyMemberList(int groupId, int[] members) {
        Group group = m_service.getObjectManager().getGroup(groupId);
        m_service.refreshObject(group);
        m_service.getObjectManager().getGroupInfoBackground().pushMemberIds(groupId, members);
    }

    @Override
    public void clean() {
        clearGroups();
    }

    @Override
    public void registerActivityMsgHandlers() {
    }

    public GroupListPM getListPM() {
        return buildListPM(loaded);
    }

    /** A group's info changed: it is filed again, and with notify the clients get it. */
    public void updateGroup(Group group, boolean notify) {
        boolean filed = false;
        for (int i = 0; i < groupsByEnterprise.size(); i++) {
            filed |= groupsByEnterprise.valueAt(i).contains(group.getId());
        }
        if (!filed) {
            addGroup(0, group);
        }
        if (notify) {
            m_service.refreshObject(group);
        }
    }

    /** The info of every group. */
    public GroupInfoProcess getStatePM() {
        List<Group> groups = new ArrayList<>();
        for (int i = 0; i < groupsByEnterprise.size(); i++) {
            for (Integer gid : groupsByEnterprise.valueAt(i)) {
                groups.add(m_service.getObjectManager().getGroup(gid));
            }
        }
        GroupInfoProcess pm = GroupInfoProcess.create(3);
        pm.setOption(groups.size());
        for (int i = 0; i < groups.size(); i++) {
            groups.get(i).fillProcess(pm, i);
        }
        return pm;
    }

    /** Asks the server for the group list and the groups' info. */
    public void loadDetails() {
        com.taltevan.protocol.group.GroupInfoProtocol.sendRequest(m_service.getProtocolHandler());
    }
}
