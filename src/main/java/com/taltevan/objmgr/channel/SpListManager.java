/*
 * Keeps a list of service groups, built as GroupViewData2 entries, and of service items, built as
 * ListOption, on top of ItemListManager. An optional adapter is told to refresh after each change.
 * loadFriends registers the listeners and copies groups from the friend list manager, skipping id
 * -1992. The command 3 handler adds, removes, inserts, updates or fully rebuilds groups from a
 * packet. The command 2 handler fills group names and icons (first number 100) and service item
 * details (first number 0).
 */
package com.taltevan.objmgr.channel;

import android.os.Message;

import com.taltevan.activity.BaseActivity;
import com.taltevan.adapter.SpListAdapter;
import com.taltevan.core.MessageHandlers.MessageHandler;
import com.taltevan.misc.ItemComparator;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.objects.HashKeys;
import com.taltevan.processPM.GroupInfoProcess;
import com.taltevan.processPM.SpManagePacket;
import com.taltevan.viewData.GroupViewData2;
import com.taltevan.viewData.ListOption;
import com.taltevan.viewData.ListViewData;

public class SpListManager extends ItemListManager {

    /**
     * May be null; every refresh checks it before calling.
     */
    private SpListAdapter adapter = null;

    @Override
    protected Object createItem(int key) {
        return createSpItem(key);
    }

    @Override
    protected void recycleItem(Object data) {
        resetSpItem((ListOption) data);
    }

    @Override
    protected ListViewData createListItem(int key) {
        return createFriendItem(key);
    }

    protected ListOption createSpItem(int key) {
        return new ListOption(key);
    }

    protected void resetSpItem(ListOption data) {
        data.setDisabled(false);
    }

    protected GroupViewData2 createFriendItem(int key) {
        return new GroupViewData2(key);
    }

    /** A service item's info may come first: the item is made then. */
    @Override
    public Object getItem(int key) {
        return getOrCreateItem(key);
    }

    public void setAdapter(SpListAdapter adapter) {
        this.adapter = adapter;
    }


    /**
     * Registers the listeners before copying, so packets that arrive afterward are handled.
     */
    public void loadFriends(BaseActivity activity) {
        registerListeners(activity);

        FriendListMgr mgr = activity.getMainApp().getFriendListMgr();
        int size = mgr.getGroupCount();
        for (int i = 0; i < size; ++i) {
            GroupViewData2 friend = (GroupViewData2) mgr.getGroupAt(i);
            int fk = friend.getId();
            // Id -1992 is skipped here, as in the refresh-all case.
            if (fk == -1992) {
                continue;
            }

            // The list item must exist before getListItem is used on it.
            ensureListItem(fk);
            getListItem(fk).setText(friend.getText());
            getListItem(fk).setIcon(friend.getIcon());
            getListItem(fk).setDisabled(true);
        } //for

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    public void registerListeners(BaseActivity activity) {
        activity.registerCmdListener(3, new MessageHandler() {
            @Override
            public void onMessage(Message msg) {
                SpManagePacket packet = SpManagePacket.fromBundle(msg.getData());

                int subCMD = packet.getSubCMD();
                // Text gathered through the handler and logged once at the end.
                String s = "SpManagerListFG, FriendSpPM, subCMD= " + subCMD;
                switch (subCMD) {
                    case 2:
                        addGroup(packet.getSpIdToAdd());
                        break;

                    case 9:
                        removeGroup(packet.getSpIdToRemove());
                        break;

                    case 4: {
                        int size = packet.getSpCount();
                        s += ", size= " + size;
                        // A count of 0 leaves the current groups and their order unchanged.
                        if (size > 0) {
                            // Only the group order is cleared; ensureListItem then re-adds each id
                            // from the packet.
                            groups.clear();
                            for (int i = 0; i < size; i++) {
                                int id = packet.getSpIdAt(i);
                                s += ", i= " + i + ", spID= " + id + ", spName= " + packet.getMemberName(i);
                                if (id == -1992) {
                                    continue;
                                }

                                ensureListItem(id);
                                getListItem(id).setText(packet.getMemberName(i));
                                getListItem(id).setIcon(packet.getSpIconAt(i));
                                getListItem(id).setDisabled(true);

                                setSpStatus(id, packet.getSpStatusAt(i));


                            }
                            // Sorts once, after all entries are in.
                            sortItems();
                        }
                    }
                    break;

                    case 0:
                        int index2 = packet.getIndex();
                        int spID = packet.getSpId(0);
                        s += ", spID= " + spID + ", index= " + index2;

                        insertGroup(index2, spID);
                        break;

                    case 10: {
                        int spID2 = packet.getSpId(0);
                        int noiseOper = packet.getNoiseOper();
                        int flag = packet.getFlag();
                        // Passes the flag and noise operation for a single service id.
                        updateSpItem(spID2, flag, noiseOper);
                    }
                    break;

                    case 6: {
                        String spList = packet.getSpHashKey();
                        spID = HashKeys.getId(spList);
                        // For each index i, updateSpItem(spID, i, repos[i]) is called. A null
                        // array returns early, skipping the log and the adapter refresh.
                        int[] repos = packet.getPositions();
                        if (repos != null) {
                            for (int i = 0; i < repos.length; i++) {
                                updateSpItem(spID, i, repos[i]);
                            }
                        } else {
                            return;
                        }
                    }
                    break;
                } //switch

                // Logs the gathered text for every sub-command that reaches this point, including
                // unhandled ones.
                TaltevanLog.wtf("spManager", s);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });


        activity.registerCmdListener(2, new MessageHandler() {
            @Override
            public void onMessage(Message msg) {
                GroupInfoProcess info = GroupInfoProcess.fromBundle(msg.getData());

                int count = info.getOption();
                for (int i = 0; i < count; ++i) {
                    // The first number picks the kind: 100 for a group entry, 0 for a service
                    // item. Other values are ignored.
                    int type = info.getFirstNumber(i);

                    if (type == 100) {
                        // The second number is the key of the group or item.
                        int key = info.getSecondNumber(i);

                        switch (info.getSubCMD()) {
                            case 3:
                                GroupViewData2 contact = (GroupViewData2) getListItem(key);
                                contact.setText(info.getNameAt(i));
                                contact.setIcon(info.getIconAt(i));
                                contact.setDisabled(true);
                                break;
                        } //switch

                    }
                    else if (type == 0) {
                        int key = info.getSecondNumber(i);

                        switch (info.getSubCMD()) {
                            case 3:
                                // Goes through getItem, so a missing service item is created
                                // before its fields are set.
                                ListOption item = (ListOption) getItem(key);
                                item.setText(info.getNameAt(i));
                                item.setDescription(info.getDescriptionAt(i));
                                item.setExtraInfo(info.getExtraInfoAt(i));
                                item.setCategory(info.getCategoryAt(i));
                                item.setLogo(info.getIconAt(i));
                                item.setTimestamp(info.getTimeAt(i));
                                item.setLevel(info.getLevelAt(i));
                                // Flagged only when the flag value is exactly 1.
                                item.setFlagged(info.getFlagAt(i) == 1);
                                // The order value is stored as the item's weight.
                                item.setWeight(info.getOrderAt(i));
                                item.setDisabled(true);
                                break;
                        } //switch
                    }
                } //for

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void reload() {
        super.reload();

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Positions are passed straight to the base class's group swap.
     */
    public void swapItems(int fromPosition, int toPosition) {
        swapGroups(fromPosition, toPosition);
    }

    /**
     * Orders groups by the rank of getMaxSize: 1 becomes -1, 4 becomes 100, and other values stay
     * as they are. For example, values 4, 2, 1 sort to 1, 2, 4. An empty list is logged only.
     */
    private void sortItems() {
        if (groups.size() > 0) {
            groups.sort(new ItemComparator<ListViewData<ListOption>>() {
                @Override
                public int compare(ListViewData<ListOption> l, ListViewData<ListOption> r) {
                    return sortRank(l.getMaxSize()) - sortRank(r.getMaxSize());
                }

                // Type 1 sorts first, type 4 last
                private int sortRank(int sType) {
                    if (sType == 1) sType = -1;
                    else if (sType == 4) sType = 100;
                    return sType;
                }
            });
        } else {
            TaltevanLog.wtf("spManager", "SpManagerListFG, FriendSpPM.SUB_REFRESH_ALL, m_list is null or empty.");
        }
    }


}
