/*
 * Collects the Group objects filed under one category in an id-keyed map, ordered by each group's
 * compareByGroup. Its name is a localized personal label when objectId is 2, otherwise the title
 * of the user whose id is objectId. An empty name makes the category invalid. writeTo and build
 * turn the category into a GroupInfoProcess entry carrying its kind and name.
 */
package com.taltevan.objects;

import android.text.TextUtils;

import com.taltevan.core.CoService;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.ItemComparator;
import com.taltevan.processPM.GroupInfoProcess;

import im.taltevan.R;

import java.util.ArrayList;
import java.util.List;

public class GroupCategory extends HashKeys {

    private IndexedMap<Integer, Group> members = new IndexedMap<>();

    public GroupCategory(CoService service, int gid) {
        super(service, 105, gid);
    }

    // Keeps the members ordered by inserting before the first greater entry
    public void addMember(final Group group) {
        // An id that is already present is ignored. With members B and D, adding C compares above
        // B and not above D, so it goes in at index 1. A group greater than every member is
        // appended through put.
        if (members.containsKey(group.getId())) {
            return;
        }
        for (int i = 0; i < members.size(); i++) {
            Group g = members.valueAt(i);
            if (group.compareByGroup(g) <= 0) {
                members.insert(group.getId(), i, group);
                return;
            }
        }
        members.put(group.getId(), group);
    }

    public void removeMember(int memberId) {
        members.remove(memberId);
    }

    public void clearMembers() {
        members.clear();
    }

    public boolean hasMember(int number) {
        return members.containsKey(number);
    }

    public void sortMembers() {
        members.sort(new ItemComparator<Group>() {
            @Override
            public int compare(Group g1, Group g2) {
                return g1.compareByGroup(g2);
            }
        });
    }

    @Override
    public String getName() {
        String name;
        // objectId 2 is named from resources; any other id takes the user's title, and a null
        // result becomes "".
        if (objectId == 2) {
            name = service.getString(R.string.personal);
        } else {
            name = service.getObjectManager().getUser(objectId).getTitle();
        }
        return name == null ? "" : name;
    }

    public List<Integer> getMemberIds() {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < members.size(); i++) {
            Integer id = members.keyAt(i);
            ids.add(id);
        }
        return ids;
    }

    public int getMemberCount() {
        return members.size();
    }

    /**
     * n is a position in the current order, not a group id.
     */
    public Group getMember(int n) {
        return members.valueAt(n);
    }

    @Override
    protected boolean isInvalid() {
        return TextUtils.isEmpty(getName());
    }

    @Override
    protected void writeTo(GroupInfoProcess info, int position, boolean create) {
        super.writeTo(info, position, create);
        info.setKind(position, kind);
        info.setName(position, getName());
    }

    @Override
    public GroupInfoProcess build(boolean create) {
        // When getId() is 2, the prepare step is skipped before the packet is built.
        if (getId() != 2) {
            prepare(create);
        }
        return toPacket(create, false);
    }
}
