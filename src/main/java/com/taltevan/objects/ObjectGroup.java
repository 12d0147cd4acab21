package com.taltevan.objects;

import com.taltevan.misc.IndexedMap;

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

    /** The members reach the clients in the board's group info, which is sent after this. */
    public void sendMembers() {
        currentId = ownerId;
    }

    public void clearMembers() {
        members.clear();
        currentId = 0;
    }
}
