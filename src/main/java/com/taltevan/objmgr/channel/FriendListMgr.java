/*
 * Keeps the grouped contact list behind an expandable list view. SP groups (hash type 100) hold
 * contact entries (hash type 0), and both live in the inherited group and item maps. Two command
 * listeners registered on an activity apply server packets to these maps: command 3 inserts,
 * removes or fully rebuilds groups and their members, and command 2 fills in item details or
 * removes items. After each change the attached adapter, if any, is told to redraw. A full rebuild
 * saves the view's expansion state by group id and reapplies it afterwards. setListView and
 * setAdapter must be called before the listeners fire, or expansion handling and redraws are
 * skipped.
 */
package com.taltevan.objmgr.channel;

import android.os.Message;
import android.widget.ExpandableListView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.adapter.FriendExpandableAdapter;
import com.taltevan.core.MessageHandlers.MessageHandler;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.objects.HashKeys;
import com.taltevan.processPM.GroupInfoProcess;
import com.taltevan.processPM.SpManagePacket;
import com.taltevan.viewData.GroupViewData2;
import com.taltevan.viewData.ListOption;
import com.taltevan.viewData.ListViewData;
import com.taltevan.viewData.ViewDataItem;

/**
 * 通讯录联系人列表 管理器
 */
public class FriendListMgr extends ItemListManager {

	/**
	 * Optional; when null, expansion state is saved as all collapsed and is never restored.
	 */
	private ExpandableListView listView = null;
	/**
	 * Optional; when null, packet handling still updates the data but triggers no redraw.
	 */
	private FriendExpandableAdapter adapter = null;

	/**
	 * Base-class items are ListOption objects; the command 2 handler fills them with contact
	 * details.
	 */
	@Override
	protected Object createItem(int groupId) {
		return createGroup(groupId);
	}

	/**
	 * A recycled item is reset to not disabled; the handlers set disabled to true only once packet
	 * data has been written into it.
	 */
	@Override
	protected void recycleItem(Object data) {
		resetItem((ListOption) data);
	}

	/**
	 * Lists are GroupViewData2 objects, and findExpandPosition and the handlers cast to that type.
	 */
	@Override
	protected ListViewData createListItem(int entryId) {
		return createChild(entryId);
	}
	
	public void setListView(ExpandableListView listView) {
		this.listView = listView;
	}

	/**
	 * Hash key -> [group index, child index, expanded position]
	 */
	public int[] findExpandPosition(String key) {
		// A null key, a hash type other than 0 or 100, or no match anywhere gives null.
		if (key == null)
			return null;
		int hashType = HashKeys.getType(key);
		int id = HashKeys.getId(key);
		if (hashType == 0 || hashType == 100) {
			// Index 2 is a flat row count: one row per group header, plus the children of each
			// earlier group whose hidden flag is set.
			int[] position = new int[] {-1, -1, -1};
			if (hashType == 0) {
				// 联系人
				position[2] = 0;
				// Example: group 0 has 3 children with its hidden flag set, and the member is
				// child 1 of group 1. Group 0 adds 3+1 = 4, then ci+1 = 2 is added, giving [1, 1,
				// 6].
				for (int gi = 0; gi < groups.size(); ++gi) {
					GroupViewData2 group = (GroupViewData2) groups.valueAt(gi);
					int ci = group.indexOfMember(id);
					// A member index outside 0..getCount()-1 counts as not found in this group.
					if (ci >= 0 && ci < group.getCount()) {
						position[0] = gi;
						position[1] = ci;
						position[2] += ci+1;
						return position;
					} else {
						// (the adapter keeps a group's expanded state in its hidden flag)
						position[2] += (group.isHidden() ? group.getCount() : 0) + 1;
					}
				}
			} else if (hashType ==100) {
				// SP
				position[2] = 0;
				// For an SP key only the group is located: index 1 stays -1 and index 2 is that
				// group's header row.
				for (int gi = 0; gi < groups.size(); ++gi) {
					GroupViewData2 group = (GroupViewData2) groups.valueAt(gi);
					if (group.getId() == id) {
						position[0] = gi;
						return position;
					} else {
						position[2] += (group.isHidden() ? group.getCount() : 0) + 1;
					}
				}
			}
		}
		return null;
	}

	public ListOption getGroup(int groupIndex) {
		return (ListOption) itemMap.get(groupIndex);
	}

	/**
	 * Returns the first group in group order whose items include id, or null; a member in several
	 * groups is found only in the earliest.
	 */
	public GroupViewData2 findGroupContaining(int id) {
		for (int i = 0; i < groups.size(); ++i) {
			GroupViewData2 group = (GroupViewData2) groups.valueAt(i);
			if (group.hasItem(id))
				return group;
		}
		return null;
	}

	protected ListOption createGroup(int groupId) {
		return new ListOption(groupId);
	}

	protected void resetItem(ListOption item) {
		item.setDisabled(false);
	}
	
	protected GroupViewData2 createChild(int objId) {
		return new GroupViewData2(objId);
	}

	/** The lists here are the sp groups, made by createChild. */
	@Override
	public GroupViewData2 getListItem(int key) {
		return (GroupViewData2) super.getListItem(key);
	}

	public boolean hasGroup(int groupId) {
		return groups.containsKey(groupId);
	}
	
	/**
	 * Keys the state by group id rather than index, so it can be reapplied after the groups are
	 * rebuilt in another order.
	 */
	private IndexedMap<Integer, Boolean> saveExpandState() {
		IndexedMap<Integer, Boolean> oldExpand = new IndexedMap<Integer, Boolean>();
		for (int i = 0; i< getGroupCount(); ++i) {
			boolean expanded = listView != null ? listView.isGroupExpanded(i) : false;
			oldExpand.put(getGroupAt(i).getId(), expanded);
		}
		return oldExpand;
	}
	
	/**
	 * Groups with no saved entry, such as new ones, are collapsed. Expand and collapse work by
	 * position, so this must run after all groups are in place.
	 */
	private void restoreExpandState(IndexedMap<Integer, Boolean> oldExpand) {
		if (listView != null)
		{
			for (int i = 0; i< getGroupCount(); ++i) {
				Boolean expanded = oldExpand.get(getGroupAt(i).getId());
				if (expanded == null || !expanded)
					listView.collapseGroup(i);
				else
					listView.expandGroup(i);
			}
		}
	}

	public void setAdapter(FriendExpandableAdapter adapter) {
		this.adapter = adapter;
	}

	public void clearAdapter() {
		adapter = null;
	}
	
	public void registerListeners(BaseActivity activity) {
		activity.registerCmdListener(3, new MessageHandler() {

			@Override
			public void handleMessage(Message msg) {
				SpManagePacket packet = SpManagePacket
						.fromBundle(msg.getData());
				TaltevanLog.info("spManager", "FriendListFG, subCMD= "
						+ packet.getSubCMD());
				// Sub-commands 0, 2, 4, 6, 9 and 10 edit the groups; any other value changes
				// nothing but still redraws.
				switch (packet.getSubCMD()) {
				case 0: {
					int spId = packet.getSpId(0);
					int entryId = packet.getEntryId();

					insertEntry(entryId, spId);
					TaltevanLog.debug("debugTest",
							"FriendListFG, insert friendSp");
				}
					break;

				case 2: {
					int spId = packet.getRemoveSpId();
					removeGroup(spId);
					TaltevanLog.debug("debugTest",
							"FriendListFG, delete friendSp");
				}
					break;

				case 4: {
					// Saved before groups.clear(), because after the clear the old group ids are
					// gone.
					IndexedMap<Integer, Boolean> oldExpand = saveExpandState();
					
					int spNum = packet.getSpCount();
					TaltevanLog.info("debugTest",
							"FriendListFG, refresh all friendSp, size = "
									+ spNum);
					// An empty refresh leaves the current groups as they are instead of clearing
					// them.
					if (spNum > 0) {
						groups.clear();

						for (int i = 0; i < spNum; ++i) {
							int id = packet.getSpIdAt(i);
							// The group must exist before getListItem(id) is filled and its
							// entries are set.
							addGroup(id);
							getListItem(id).setText(packet.getMemberName(i));
							getListItem(id).setDisabled(true);
							getListItem(id).setRank(packet.getSpRankAt(i));

							setGroupEntries(id, packet.getMemberIds(i));
							TaltevanLog.wtf("debugTest", "FriendListFG:" + i
									+ " : " + id + ", " + packet.getMemberName(i) + ", "
									+ packet.getSpRankAt(i) + ", "
									+ (packet.getMemberIds(i) == null ? 0 : packet.getMemberIds(i).size()));

						}

						// Runs once after the loop, so saved states are matched against the final
						// group positions.
						restoreExpandState(oldExpand);
					}
				}
					break;

				case 6:
					int spId = HashKeys.getId(packet.getSpHashKey());
					int[] cids = packet.getMemberIdsInOneSp();

					// Members go in at positions 0, 1, 2… in packet order; a null array returns at
					// once and skips the redraw below.
					if (cids != null) {
						for (int i = 0; i < cids.length; ++i) {
							insertEntryAt(spId, i, cids[i]);
						}
					} else
						return;
					break;

				case 9: {
					int entryId = packet.getRemoveEntryId();
					removeEntry(entryId);
					TaltevanLog.debug("debugTest",
							"FriendListFG, remove friend from friendSp");
				}
					break;

				case 10: {
					int spId2 = packet.getSpId(0);
					int entryId = packet.getInsertEntryId();
					int rank = packet.getRank();

					// An entry for an unknown group is dropped, and rank is used as the insert
					// position.
					if (groups.containsKey(spId2))
						insertEntryAt(spId2, rank, entryId);
					TaltevanLog.debug("debugTest",
							"FriendListFG, insert friend to friendSp");
				}
					break;
				}

				TaltevanLog.wtf("debugTest",
						"FriendListFG,onBackGroundMsg, "
								+ (adapter == null ? true : false));
				// Redraws once per command 3 message, whatever the sub-command.
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}

		});
		activity.registerCmdListener(2, new MessageHandler() {

			@Override
			public void handleMessage(Message msg) {
				GroupInfoProcess packet = GroupInfoProcess.fromBundle(msg
						.getData());
				// Sub-command 3 writes details into existing or new items, and 4 removes them.
				// Inside each, the first number picks the kind: 0 for a contact, 100 for an SP
				// group; other kinds are skipped.
				switch (packet.getSubCMD()) {
				case 3: {
					int size = packet.getOption();
					for (int i = 0; i < size; ++i)
					{
						switch (packet.getFirstNumberValue(i)) {
						case 0:
						{
							int pid = packet.getSecondNumberValue(i);
							ListOption group = (ListOption)getOrCreateItem(pid);
							group.setText(packet.getThirdText(i));
							group.setCustomName(packet.getTextA16(i));
							group.setDigitId(packet.getDigitId(i));
							group.setTitle(packet.getIconUrl(i));
							group.setSignature(packet.getTextA9(i));
							group.setFourthNumber(packet.getFourthNumber(i));
							group.setTitle2(packet.getTextA11(i));
							group.setBlacklisted(packet.isFlagA22(i));
							group.setStatus(packet.getNumberA33(i));
							group.setEnabled(packet.getRemindType(i) == 1);
							group.setDigitId(packet.getTextA12(i));
							IndexedMap<Integer, ViewDataItem> members = group.getItems();
		                    // With the flag set, tab ids are added as member keys with their
		                    // labels. The following loop then makes sure every key in the map, old
		                    // or new, has an item object.
		                    if (packet.getFlag()) {
		                        int size1 = packet.getTabCount(i);
		                        for (int j = 0; j < size1; ++j) {
		                            int mId = packet.getTabId(i, j);
		                            members.addKey(mId);
		                            group.getOrCreateItem(mId).setLabel(packet.getTabTitle(i, j));
		                        }
		                        
		                        for (int id: members.keys())
		                            group.getOrCreateItem(id);
		                    }
							// Marked disabled only after every field has been written.
							group.setDisabled(true);

							// Redraws only this item by key rather than the whole list.
							if (adapter != null)
								adapter.postMessage(group.getKey());

						}
							break;

						case 100:
						{	
							int spId = packet.getSecondNumberValue(i);
							GroupViewData2 sp = getListItem(spId);
							sp.setText(packet.getThirdText(i));
							sp.setDisabled(true);
							
							if (adapter != null)
								adapter.postMessage(sp.getKey());
						}
							break;
						}
					}
				}
					break;

				case 4: {
					int size = packet.getOption();
					for (int i = 0; i < size; ++i)
					{
						switch (packet.getFirstNumberValue(i)) {
						case 0:
						{
							int pId = packet.getSecondNumberValue(i);
							removeEntry(pId);
						}
							break;

						case 100:
						{
							int spId = packet.getSecondNumberValue(i);
							removeGroup(spId);
						}
							break;
						}
					}

					// One full redraw after all removals in the packet.
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
					break;

				}
			}

		});
	}

	@Override
	public void reload() {
		// The base reload runs first, so the adapter redraws the reloaded data.
		super.reload();
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}
}
