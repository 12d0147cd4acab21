package com.taltevan.objmgr.channel;

import com.taltevan.viewData.GroupViewData2;

import java.util.ArrayList;

/**
 * The friend groups (sp lists) a contact can be moved to, in display order.
 */
public class ContactList extends ObservableManager {
    private final ArrayList<GroupViewData2> groups = new ArrayList<GroupViewData2>();

    public int size() {
        return groups.size();
    }

    public GroupViewData2 get(int position) {
        return groups.get(position);
    }

    public void add(GroupViewData2 group) {
        groups.add(group);
    }

    public void clear() {
        groups.clear();
    }

    @Override
    public void reset() {
        clear();
        super.reset();
    }
}
