/*
 * Keeps the member list of one group, named by groupKey, as grouped view data that observers read.
 * applyMemberList rebuilds the sections from a member-list reply, and the listeners added by
 * registerHandlers patch that state as later server messages arrive. Command 11 fills member names
 * and per-member flags, command 9 fills membersByKey from search results tied to sessionKey, and
 * command 2 copies profile fields onto items already held. Observers hear "1/" for changes to the
 * grouped list and "2/" for the search list. setGroupKey, and setSessionKey for searches, must be
 * called before replies arrive, because the handlers drop messages while those keys are empty.
 */
package com.taltevan.objmgr.channel;

import android.os.Message;
import android.text.TextUtils;
import android.util.SparseBooleanArray;

import com.taltevan.activity.BaseActivity;
import com.taltevan.core.MessageHandlers;
import com.taltevan.misc.DensityUtils;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.objects.HashKeys;
import com.taltevan.processPM.GroupInfoPM;
import com.taltevan.processPM.GroupInfoProcess;
import com.taltevan.processPM.SearchRequest;
import com.taltevan.viewData.ContactViewDataList;
import com.taltevan.viewData.GroupMemberViewData;
import com.taltevan.viewData.ListViewData;
import com.taltevan.widget.newDialog.Dialog;

import im.taltevan.R;

import java.util.LinkedList;

/**
 * Items are GroupMemberViewData and section headers are ContactViewDataList; both are built
 * through the three overrides below.
 */
public class GroupMemberManager extends GroupedListManager {
    private int sortOrder = 0;
    /**
     * Compared against every new id in createMember; -1 by default.
     */
    private int selectedId = -1;
    private String groupKey = "";
    /**
     * Written from two places: applyMemberList takes it from the member-list reply, and the
     * command-2 handler takes it from the entry whose text equals groupKey. It stays -1 until one
     * of them runs.
     */
    private int selfId = -1;
    /**
     * Rank from the last member-list reply; isAdmin returns true only for 3 or 4.
     */
    private int userRank = 0;
    private int hostId = -1;
    /**
     * User id to name, filled by sub-command 45 of command 11. A first batch replaces the whole
     * map, and later batches add or overwrite entries by id.
     */
    private IndexedMap<Integer, String> memberNames = new IndexedMap<Integer, String>();
    /**
     * Search hits of the current session, keyed by each item's key and kept in result order. The
     * command-2 handler uses the position in this map to refresh a single "2/" row.
     */
    private IndexedMap<String, GroupMemberViewData> membersByKey = new IndexedMap<String, GroupMemberViewData>();
    /**
     * Per-user boolean flags. Sub-command 54 replaces the whole set with true entries, and 55 sets
     * one user's value. Ids that were never set read as false.
     */
    private SparseBooleanArray memberFlags = new SparseBooleanArray();
    /**
     * The search handler accepts only results whose search string equals this value. While it is
     * empty, every search result is ignored.
     */
    private String sessionKey = "";

    @Override
    protected Object createItem(int id) {
        return createMember(id);
    }

    @Override
    protected void bindItem(Object item) {
        onMemberBound((GroupMemberViewData) item);
    }

    @Override
    protected ListViewData createHeader(int id) {
        return createGroupHeader(id);
    }

    public void setSelectedId(int selectedId) {
        this.selectedId = selectedId;
    }

    public int getSelectedId() {
        return this.selectedId;
    }

    public String getGroupKey() {
        return groupKey;
    }

    public void setGroupKey(String groupKey) {
        this.groupKey = groupKey;
    }

    public String getMemberName(int id) {
        return this.memberNames.get(Integer.valueOf(id));
    }

    public boolean isFlagged(int id) {
        return this.memberFlags.get(id);
    }

    public boolean isAdmin() {
        return (this.userRank == 4) || (this.userRank == 3);
    }

    public int getHostId() {
        return hostId;
    }

    public IndexedMap<String, GroupMemberViewData> getMembersByKey() {
        return membersByKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void registerHandlers(BaseActivity activity) {

        // Command 11 carries member names and flags. The group key is parsed into two parts, and
        // name batches are applied only when the first part is 1 and the second matches the
        // reply's group id. Flag updates (54, 55) check only that some group key is set.
        activity.registerCmdListener(11, new MessageHandlers.MessageHandler() {

            @Override
            public void onMessage(Message msg) {
                GroupInfoPM pm = GroupInfoPM.fromBundle(msg.getData());
                if (TextUtils.isEmpty(groupKey)) return;

                int[] temp = new int[2];
                HashKeys.parse(groupKey, temp);
                switch (pm.getSubCMD()) {
                    case 45:
                        if ((temp[0] == 1) && (temp[1] == pm.getGroupId())) {
                            // A first batch starts the map over, so names from an earlier listing
                            // are dropped; later batches are added on top.
                            if (pm.isFirstBatch()) {
                                memberNames.clear();
                            }
                            int NameN = pm.getListCount();
                            for (int k = 0; k < NameN; k++) {
                                memberNames.put(Integer.valueOf(pm.getUserId(k)), pm.getUserName(k));
                            }
                            notifyObservers("1/");
                        }
                        break;
                    case 54:
                        // Sub-command 54 sends the full flagged set. Clearing first means that
                        // users absent from this reply read false afterwards.
                        memberFlags.clear();
                        int listN = pm.getListCount();
                        for (int k = 0; k < listN; k++) {
                            int memberId = pm.getUserId(k);
                            memberFlags.put(memberId, true);
                        }
                        notifyObservers("1/");
                        break;
                    case 55:
                        // Sub-command 55 changes one user, read from list index 0, to the flag at
                        // index 0; the new value can be false.
                        int memberId = pm.getUserId(0);
                        boolean checked = pm.getMaskFlag(0);
                        memberFlags.put(memberId, checked);
                        notifyObservers("1/");
                        break;
                    default:
                        break;
                }
            }

        });

        // Command 9 carries search results. Only sub-command 0 for the current sessionKey is used;
        // replies for another session return before membersByKey is touched.
        activity.registerCmdListener(9, new MessageHandlers.MessageHandler() {

            @Override
            public void onMessage(Message msg) {
                SearchRequest pm = SearchRequest.fromBundle(msg.getData());
                switch (pm.getSubCMD()) {
                    case 0:
                        String key = pm.getSearchString();
                        int keyType = pm.getSearchType();
                        if (TextUtils.isEmpty(sessionKey)) return;
                        if (!sessionKey.equals(key)) return;

                        // The map is cleared before the key type is checked. A reply of a type
                        // other than 2 or 3 therefore leaves the map empty and sends no "2/"
                        // notification.
                        membersByKey.clear();

                        switch (keyType) {
                            case 2:
                            case 3:
                                int len = pm.getSize();
                                int[] hashEntry = new int[2];
                                // Each result key is parsed like groupKey, and its second part is
                                // the member id. For example, a key parsing to {t, 42} puts item
                                // 42 under that item's own key, so repeated hits on one member
                                // collapse into one entry.
                                for (int i = 0; i < len; i++) {
                                    String objHashKey = pm.getObjHashKeyAt(i);
                                    HashKeys.parse(objHashKey, hashEntry);
                                    GroupMemberViewData item = (GroupMemberViewData) getItem(hashEntry[1]);
                                    membersByKey.put(item.getKey(), item);
                                }
                                notifyObservers("2/");
                                break;
                        }
                        break;
                }
            }

        });

        // Sub-command 3 of command 2 brings profile details for a batch of users; getOption gives
        // the batch size.
        activity.registerCmdListener(2, new MessageHandlers.MessageHandler() {

            @Override
            public void onMessage(Message msg) {
                GroupInfoProcess subPM = GroupInfoProcess.fromBundle(msg.getData());
                if (TextUtils.isEmpty(groupKey)) {
                    TaltevanLog.info("debugTest", "GroupMemberSpListFG(ObjectDataPM), groupMemberError");
                    return;
                }
                switch (subPM.getSubCMD()) {
                    case 3: {
                        boolean valueChanged = false;
                        final int ACK_GET_USER_N = subPM.getOption();
                        for (int ii = 0; ii < ACK_GET_USER_N; ii++) {
                            int ACK_GET_USER_KEY2 = subPM.getSecondNumberValue(ii);
                            String ACK_GET_USER_KEY = subPM.getEntryText(ii);
                            // The entry whose text equals groupKey supplies selfId, whether or not
                            // its id is held as an item.
                            if (groupKey.equals(ACK_GET_USER_KEY))
                                selfId = subPM.getNumberA65(ii);
                            // Only ids already present in items are updated; the other entries in
                            // the reply are ignored.
                            if (items.containsKey(ACK_GET_USER_KEY2)) {
                                GroupMemberViewData cvd = (GroupMemberViewData) getItem(ACK_GET_USER_KEY2);
                                long A37 = subPM.getFirstNumber(ii);
                                long index = cvd.getWidth();
                                // An entry is applied only when its first number equals the value
                                // the item returns from getWidth; otherwise the entry is skipped.
                                if (index != A37) continue;
                                String nick = subPM.getThirdText(ii);
                                String remarkText = subPM.getTextA16(ii);
                                cvd.setText(nick);
                                cvd.setRemark(remarkText);
                                cvd.setRole(subPM.getTextA9(ii));
                                cvd.setSignature(subPM.getIconUrl(ii));
                                cvd.setJobTitle(subPM.getStaffJob(ii));
                                cvd.setDepartment(subPM.getTextA12(ii));

                                // Tab labels are read only when the reply's flag is set. Each tab
                                // id is fetched or created on the item and then relabelled.
                                if (subPM.getFlag()) {
                                    int ListN = subPM.getTabCount(ii);
                                    for (int in = 0; in < ListN; in++) {
                                        cvd.getOrCreateItem(subPM.getTabId(ii, in)).setLabel(subPM.getTabTitle(ii, in));
                                    }
                                }

                                cvd.setDisabled(true);
                                // If the member also appears in the search list, that row is
                                // refreshed on its own through its index in membersByKey. A
                                // negative index means the member is not in that list.
                                int memberIndos = membersByKey.indexOfKey(cvd.getKey());

                                if (memberIndos >=0)
                                    notifyItemChanged("2/", memberIndos);

                                valueChanged = true;

                            }
                        }
                        // The grouped list is notified once per reply, and only when at least one
                        // entry was applied.
                        if (valueChanged) {
                            notifyObservers("1/");
                        }
                        break;
                    }
                }
            }

        });
    }

    /**
     * Items for the selected id are built with 99 as the first argument, and all others with 0.
     * The value is fixed when the item is built, so a later setSelectedId leaves existing items as
     * they are.
     */
    protected GroupMemberViewData createMember(int id) {
        int order = (selectedId == id) ? 99 : 0;
        return new GroupMemberViewData(order, id);
    }

    protected void onMemberBound(GroupMemberViewData item) {
    }

    protected ContactViewDataList createGroupHeader(int id) {
        return new ContactViewDataList(id);
    }

    /** The type of the group the members belong to (1 normal group, 8 channel ...). */
    public int getGroupType() {
        return HashKeys.getType(groupKey);
    }

    public void setSortOrder(int order) {
        this.sortOrder = order;
    }

    public int getSortOrder() {
        return this.sortOrder;
    }

    /**
     * Returns -1 when no group key is set; otherwise returns the id part of the key.
     */
    public int getGroupId() {
        if (TextUtils.isEmpty(groupKey)) return -1;
        return HashKeys.getId(groupKey);
    }

    public int getSelfId() {
        return this.selfId;
    }

    /**
     * Rebuilds all sections from a member-list reply. A reply that is not a member-list group is
     * only logged and changes nothing. Otherwise rank, host and own id are taken, existing data is
     * cleared, and each section is keyed by its type: the header gets the type as level and the
     * section name as text, and each member item gets the type as role. A member listed in two
     * sections ends up with the role of the later section.
     */
    public void applyMemberList(GroupInfoPM pm, boolean byEvent) {
        String debugTest = "testSortManager, GroupMemberSpListFG" +
                ", groupType= " + pm.getType() +
                ", isMemberListGroup= " + pm.isMemberListGroup() +
                ", userRank= " + pm.getRank();
        if (!pm.isMemberListGroup()) {
            TaltevanLog.debug("debugTest", debugTest);
            return;
        }
        selfId = pm.getSelfId(0);
        clearData();
        int groupN = pm.getGroupCount();
        userRank = pm.getRank();
        hostId = pm.getHostId();

        for (int i = 0; i < groupN; i++) {
            int belong = pm.getSectionType(i);
            String name = pm.getSectionName(i);
            int[] memIds = pm.getSectionMembers(i);
            debugTest += ", [" + i + "]: type= " + belong + ", name= " + name + ", length= " + memIds.length
                    + ", hostID= " + hostId;

            ContactViewDataList groupVD = (ContactViewDataList) getGroup(belong);
            groupVD.setLevel(belong);
            groupVD.setText(name);

            for (int id : memIds) {
                GroupMemberViewData cvd = (GroupMemberViewData) getItem(id);
                cvd.setRole(belong);
                groupVD.putItem(id, cvd);
            }
            // In a section of type 2 the host is moved to the top. This happens after all members
            // are added, so the move works on the full list; if the host is not in the section,
            // nothing moves.
            if (belong == 2) {
                for (int id : memIds) {
                    GroupMemberViewData cvd = (GroupMemberViewData) getItem(id);
                    if (cvd.getId() == hostId)
                        groupVD.moveToTop(cvd.getId(), cvd);
                }
            }
        }
        // Observers hear "1/" only when byEvent is true.
        if (byEvent) {
            notifyObservers("1/", false);
        }
        // The log line carries one part per section, such as ", [0]: type= 2, name= ..., length=
        // 5, hostID= ...". It is also written on the early-return path above, without the section
        // parts.
        TaltevanLog.debug("debugTest", debugTest);
    }

    /**
     * Finds the member whose id, written as decimal text, equals hashKey, scanning groups in
     * order. Returns null when hashKey is null, when nothing matches, or when the group count is
     * -1. The flat position counts one header per group: with groups of 3 and 2 items, item 1 of
     * group 1 gives count 5, so 1 + (5 - 2 + 1) + 1 = 6, that is header 0, three items, header 1,
     * item 0, and then this item.
     */
    public int[] findIndexPath(String hashKey) {
        int groupN = getGroupCount();
        if (groupN != -1) {
            int count = 0;
            for (int group = 0; group < groupN; group++) {
                int itemN = getGroupAt(group).getCount();
                count += itemN;
                for (int item = 0; item < itemN; item++) {
                    if ((hashKey != null) && hashKey.equals("" + ((com.taltevan.viewData.BaseViewData) getGroupAt(group).getItemAt(item)).getId()))
                        // {group index, item index, position in the flat list including group headers}
                        return new int[]{
                                group,
                                item,
                                item + (count - itemN + 1) + group};
                }
            }
        }
        return null;
    }

    /**
     * Size of the section for the given type; returns 0 when getGroup returns null.
     */
    public int getMemberCount(int id) {
        ContactViewDataList cvdl = (ContactViewDataList) this.getGroup(id);
        return (cvdl == null) ? 0 : cvdl.getCount();
    }

    public void onRefresh() {
    }

    /**
     * Opens a remark editor for one member, and only for keys whose first parsed part is 1. The
     * input starts as myName and is capped by createLengthFilters(15). On confirm, an unchanged
     * text or a failed network check sends nothing; otherwise a sub-command 42 request with one
     * user id and the new name is sent for the group id in the key. The listener returns false
     * only when checkNetwork fails.
     */
    public static void showRemarkDialog(final BaseActivity activity, final String key, final int id, final String myName) {
        if (TextUtils.isEmpty(key)) return;
        int[] temp = new int[2];
        HashKeys.parse(key, temp);
        if (temp[0] != 1) return;

        new Dialog.DialogBuilder(activity)
                .setStyle(2)
                .setTitle(R.string.modify_remark_in_group)
                .setInput(R.string.please_input_remark_in_group, myName, DensityUtils.createLengthFilters(15), null)
                .setPositiveButton(R.string.confirm, new Dialog.ButtonClickListener() {
                    @Override
                    public boolean onClick(Dialog dialog) {
                        String newNickName = dialog.getInputText();
                        if (activity.checkNetwork(false)) {
                            if (newNickName.equals(myName)) {
                                return true;
                            }
                            GroupInfoPM infoPM = GroupInfoPM.forSubCmd(42);
                            infoPM.setGroupId(temp[1]);
                            infoPM.setListCount(1);
                            infoPM.setUserId(0, id);
                            infoPM.setUserName(0, newNickName);
                            activity.registerProcessMessage(infoPM);

                            return true;
                        }

                        return false;
                    }
                })
                .setNegativeButton(R.string.cancel)
                .show();
    }

    /**
     * Asks for confirmation before removing. On confirm it sends sub-command 17 with a one-element
     * id list, for the group id parsed from key.
     */
    public static void showRemoveMemberDialog(final BaseActivity activity, final String key, final int id) {
        new Dialog.DialogBuilder(activity)
                .setStyle(1)
                .setTitle(R.string.confirm_remove_this_member)
                .setPositiveButton(R.string.remove, new Dialog.ButtonClickListener() {
                    @Override
                    public boolean onClick(Dialog dialog) {
                        LinkedList<Integer> uids = new LinkedList<>();
                        uids.add(id);
                        GroupInfoPM pm = GroupInfoPM.forSubCmd(17);
                        int[] temp = new int[2];
                        HashKeys.parse(key, temp);
                        pm.setGroupId(temp[1]);
                        pm.setIdList(uids);
                        activity.registerProcessMessage(pm);
                        return true;
                    }
                })
                .setNegativeButton(R.string.cancel)
                .show();
    }
}
