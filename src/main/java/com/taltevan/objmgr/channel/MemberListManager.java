/*
 * Holds the members of one group for a list shown by a GroupMemberAdapter. handleMemberList
 * rebuilds the shown list from a group packet, reusing items through the base class's
 * getOrCreateItem. handleUpdate copies profile fields into items already in the base item map.
 * Both refresh the adapter when one is set. setActivity must be called before items are created,
 * because buildItem reads the current user from the activity. The class also carries view state:
 * selected position, state flag, list type, title, host id and whether rows are selectable.
 */
package com.taltevan.objmgr.channel;

import com.taltevan.activity.BaseActivity;
import com.taltevan.adapter.GroupMemberAdapter;
import com.taltevan.misc.ObjectList;
import com.taltevan.processPM.GroupInfoPM;
import com.taltevan.processPM.GroupInfoProcess;
import com.taltevan.viewData.ImageViewData;
import com.taltevan.viewData.ListViewData;
import com.taltevan.viewData.UserViewData;

/**
 * Keeps the member items of a group and refreshes the attached adapter.
 */
public class MemberListManager extends ItemListManager<ImageViewData> {
    private BaseActivity activity = null;
    private GroupMemberAdapter adapter = null;
    /**
     * The members shown, in display order. This is separate from the base class's itemMap, which
     * handleUpdate consults.
     */
    private ObjectList<ImageViewData> items = null;
    private int selectedPos = 0;
    private int stateFlag = 0;
    private int listType = 0;
    @Override
    protected ImageViewData createItem(int id) {
        return buildItem(id);
    }

    @Override
    protected void recycleItem(ImageViewData vs) {
        setItemChecked(vs);
    }

    public MemberListManager(int mList) {
        super();
        items = new ObjectList<>();
        listType = mList;
    }

    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Needs setActivity to have been called, since the current user comes from the activity.
     */
    protected ImageViewData buildItem(int id) {
        UserViewData own = activity.getMainApp().getUserViewData();
        // 99 marks the current user's item
        int flag = (own != null && own.getUserId() == id) ?
                99 : 0;
        return new ImageViewData(flag, id);
    }

    protected void setItemChecked(ImageViewData item) {
        item.setDisabled(true);
    }

    @Override
    protected ListViewData<ImageViewData> createListItem(int id) {
        return null;
    }

    public void handleMemberList(GroupInfoPM packet) {
        // clear here empties only the shown list. The base class's items stay available for
        // getOrCreateItem to reuse.
        clear();
        int[] members = packet.getRelatedIds();
        int groupSize = packet.getMaxSize();
        int cType = packet.getType();
        hostId = packet.getHostId();
        for (int i = 0; members != null && i < members.length; i++) {
            // At most the first six members are shown, so a packet with ten ids yields six items.
            if (i >= 6) {
                break;
            }
            int mid = members[i];
            ImageViewData item = getOrCreateItem(mid);
            item.setDisabled(false);
            items.add(item);
        }
        // For type 1 groups with a maximum size of 3 or 4, an extra item with id -1 is appended
        // after the members. It is created fresh on each call and never cached.
        if (cType == 1 && (groupSize == 3 || groupSize == 4)) {
            ImageViewData addItem = new ImageViewData(0, -1);
            addItem.setDisabled(true);
            addItem.isNeedsRefresh();
            items.add(addItem);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void handleUpdate(GroupInfoProcess packet) {
        boolean dataChanged = false;
        switch (packet.getSubCMD()) {
            case 3: {
                int opNum = packet.getOption();
                for (int index = 0; index < opNum; index++) {
                    int uid = packet.getSecondNumberValue(index);
                    // Only uids already in the base item map are updated, and only when the item's
                    // width equals the packet's role value for that entry.
                    if (itemMap.containsKey(uid)) {
                        ImageViewData item = getOrCreateItem(uid);
                        int role = packet.getFirstNumber(index);
                        if (item.getWidth() == role) {
                            String available = packet.getThirdText(index);
                            String uid_k = packet.getDigitId(index);
                            String state = packet.getTextA9(index);
                            String nickname = packet.getIconUrl(index);
                            String avatar_k = packet.getTextA12(index);
                            item.setText(available);
                            item.setSubtitle(uid_k);
                            item.setHint(state);
                            item.setTitle(nickname);
                            item.setRemark(avatar_k);
                            item.setDisabled(true);
                            dataChanged = true;
                        }
                    }
                }
                break;
            }
        }
        // The adapter is refreshed only when at least one item changed.
        if (adapter != null && dataChanged) {
            adapter.notifyDataSetChanged();
        }
    }

    public ImageViewData getItem(int index) {
        // Returns null for an index past the end instead of throwing.
        return index >= items.size() ? null : items.get(index);
    }

    public int getCount() {
        return items.size();
    }

    @Override
    public void clear() {
        items.clear();
    }

    public void setAdapter(GroupMemberAdapter adapter) {
        this.adapter = adapter;
    }

    public void setSelectedPos(int pos) {
        this.selectedPos = pos;
    }

    public int getSelectedPos() {
        return selectedPos;
    }

    public void setStateFlag(int flag) {
        this.stateFlag = flag;
    }

    public int getStateFlag() {
        return stateFlag;
    }

    public int getListType() {
        return listType;
    }

    // The list's title (the group's name), its owner and whether rows show a check box.
    private String name = "";
    private int hostId = 0;
    private boolean selectable = false;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        // Null is stored as an empty string, so getName never returns null.
        this.name = name == null ? "" : name;
    }

    public int getHostId() {
        return hostId;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /** The name a member is shown under. */
    public String getMemberName(ImageViewData member) {
        return member.getDisplayText();
    }

    /** Position of the member with this key in the shown list, or -1. */
    public int indexOf(String key) {
        for (int i = 0; i < items.size(); i++) {
            // Linear search by key in display order, so the first match wins.
            if (items.get(i).getKey().equals(key)) {
                return i;
            }
        }
        return -1;
    }

    /** Position of the first member whose name starts with the letter section, or -1. */
    public int indexOfSection(int section) {
        for (int i = 0; i < items.size(); i++) {
            String text = getMemberName(items.get(i));
            // section is compared as a character code with the upper-cased first letter. For
            // example, 'B' (66) matches names starting with b or B, and null or empty names are
            // skipped.
            if (text != null && text.length() > 0 && Character.toUpperCase(text.charAt(0)) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void reset() {
        // Moves the selection back to the top, but leaves the title, host id and flags unchanged.
        super.reset();
        items.clear();
        selectedPos = 0;
    }
}
