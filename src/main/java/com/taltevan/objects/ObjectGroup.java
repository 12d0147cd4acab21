package com.taltevan.objects;

import com.taltevan.core.CoService;
import com.taltevan.misc.IndexedMap;
import com.taltevan.processPM.BoardMessage;

/**
 * A group of the object board: its owner, the member attributes by id and the member chosen
 * now (currentId, below 1 for none).
 */
public class ObjectGroup {
    private final int groupId;
    private int ownerId = 0;
    private int currentId = 0;
    private final IndexedMap<Integer, ObjectAttribute> members = new IndexedMap<>();

    public ObjectGroup(int groupId) {
        this.groupId = groupId;
        this.ownerId = groupId;
    }

    public int getOwnerId() {
        return ownerId;
    }

    public int getCurrentId() {
        return currentId;
    }

    public void setCurrentId(int currentId) {
        this.currentId = currentId;
    }

    public ObjectAttribute getOrCreateMember(int id) {
        ObjectAttribute attr = members.get(id);
        if (attr == null) {
            attr = new ObjectAttribute(id);
            members.put(id, attr);
        }
        return attr;
    }

    public int countMembersByType(int type) {
        int n = 0;
        for (int i = 0; i < members.size(); i++) {
            if (members.valueAt(i).getType() == type) {
                n++;
            }
        }
        return n;
    }

    /** A group is open to its own owner. */
    public boolean canAccess(int ownerId) {
        return this.ownerId == ownerId;
    }

    /** The members in board order (see sortMembers). */
    public java.util.List<ObjectAttribute> getMembers() {
        return members.values();
    }

    /** Orders the members by their order value, then by id. */
    public void sortMembers() {
        members.sort(new java.util.Comparator<ObjectAttribute>() {
            @Override
            public int compare(ObjectAttribute a, ObjectAttribute b) {
                if (a.getOrder() != b.getOrder()) {
                    return a.getOrder() < b.getOrder() ? -1 : 1;
                }
                return a.getId() < b.getId() ? -1 : (a.getId() == b.getId() ? 0 : 1);
            }
        });
    }

    /**
     * Sends the members to the clients as BoardMessage 0: the group id in int arg 0, then per
     * member its id, section (gid), name, picture url, kind and enabled state.
     */
    public void sendMembers() {
        BoardMessage pm = BoardMessage.create(0);
        pm.setIntArg(0, groupId);
        int n = members.size();
        pm.setCount(n);
        for (int i = 0; i < n; i++) {
            ObjectAttribute attr = members.valueAt(i);
            pm.setItemIdAt(i, attr.getId());
            pm.setSectionAt(i, attr.getGid());
            pm.setNameAt(i, attr.getIcon().getName());
            pm.setUrlAt(i, attr.getIcon().getImageUrl());
            pm.setKindAt(i, attr.getIcon().getFlags());
            pm.setEnabledAt(i, attr.isEnabled());
        }
        CoService.getInstance().sendPM(pm);
    }

    public void clearMembers() {
        members.clear();
        currentId = 0;
    }
}
