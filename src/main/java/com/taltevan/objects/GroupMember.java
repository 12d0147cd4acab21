package com.taltevan.objects;

import com.taltevan.core.CoService;
import com.taltevan.misc.IndexedMap;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The members of a group that hold one role (0 member, 2 host, 3 manager), by user id.
 */
public class GroupMember {
    private final CoService service;
    private final int role;
    private final ArrayList<Integer> userIds = new ArrayList<>();
    private final IndexedMap<Integer, ContactInfo2> memberInfo = new IndexedMap<>();

    public GroupMember(CoService service, int role) {
        this.service = service;
        this.role = role;
    }

    public int getRole() {
        return role;
    }

    public void addUser(int userId) {
        if (!userIds.contains(userId)) {
            userIds.add(userId);
        }
    }

    /** Returns whether the user was in this role. */
    public boolean removeUser(int userId) {
        memberInfo.remove(userId);
        return userIds.remove(Integer.valueOf(userId));
    }

    public boolean containsUser(int userId) {
        return userIds.contains(userId);
    }

    public int getUserAt(int index) {
        return userIds.get(index);
    }

    public int getItemCount() {
        return userIds.size();
    }

    public int[] getItemIds() {
        int[] ids = new int[userIds.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = userIds.get(i);
        }
        return ids;
    }

    /** The members' ids, in order. */
    public com.taltevan.misc.ObjectList<Integer> getUserIds() {
        com.taltevan.misc.ObjectList<Integer> ids = new com.taltevan.misc.ObjectList<>();
        ids.addAll(userIds);
        return ids;
    }

    /** Puts the ids in ascending order. */
    public void normalize() {
        Collections.sort(userIds);
    }

    /** The role's name as shown above its members. */
    public String getName() {
        switch (role) {
            case 2:
                return service.getString(im.taltevan.R.string.group_host);
            case 3:
                return service.getString(im.taltevan.R.string.group_manager);
            default:
                return service.getString(im.taltevan.R.string.group_member);
        }
    }

    public IndexedMap<Integer, ContactInfo2> getMemberInfo() {
        return memberInfo;
    }
}
