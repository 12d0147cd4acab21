/*
 * Maintains the ordered recent list for the UI: wrappers are created on demand by key, and a
 * separate ordered map holds those currently listed. Command 1 messages replace, insert, remove or
 * annotate entries, and each message ends with one notification. Command 2 copies group info into
 * existing wrappers while the activity is on top. Order comes from sortByPriority (unread count
 * first, then recency). isLoadAllowed gates paging, and findNextPending walks badged items using
 * currentKey as a cursor.
 */
package com.taltevan.objmgr.channel;

import android.os.Message;
import android.text.TextUtils;

import com.taltevan.activity.BaseActivity;
import com.taltevan.core.MainApp;
import com.taltevan.core.MessageHandlers.MessageHandler;
import com.taltevan.misc.AppLog;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.ItemComparator;
import com.taltevan.processPM.GroupInfoProcess;
import com.taltevan.processPM.RecentlyPM;
import com.taltevan.viewData.BaseViewData;
import com.taltevan.viewData.ItemWrapper;
import com.taltevan.viewData.ListOption;
import com.taltevan.widget.listener.ListListener;

import java.util.Hashtable;
import java.util.LinkedList;

public class RecentListManager extends ObservableManager {

	private ListListener listener;
	/**
	 * All wrappers created by getOrCreateItem, keyed by their creation key. Entries survive
	 * removeItem and are dropped only by clearAll.
	 */
	private Hashtable<String, ItemWrapper> itemsById = null;
	/**
	 * Listed wrappers in display order, keyed by getNote() rather than by the creation key.
	 */
	private IndexedMap<String, ItemWrapper> sortedItems = null;
	/**
	 * Cursor for findNextPending: the key of the last badged item it returned, or null to start
	 * from the top.
	 */
	private String currentKey = null;
	/**
	 * Set by a non-empty full list update and cleared only by clearAll; isUpdating and isLoaded
	 * read it.
	 */
	private boolean refreshing = false;
	private boolean suspended = false;
	private boolean loadEnabled = true;
	private int pendingCount = 0;
	private MainApp app;

	public RecentListManager(MainApp app) {
		itemsById = new Hashtable<String, ItemWrapper>();
		sortedItems = new IndexedMap<String, ItemWrapper>();
		refreshing = false;
		this.app = app;
	}

	private void notifyRecentListChanged() {
		// The flag tells observers whether any item is listed.
		notifyObservers("notify_recently_list", sortedItems.size() > 0);
	}

	public int indexOf(String key) {
		ItemWrapper item = itemsById.get(key);
		// Keys that were never created give -1.
		if (item == null) {
			return -1;
		}
		return sortedItems.indexOfValue(item);
	}

	public ItemWrapper getOrCreateItem(String key) {
		ItemWrapper item = itemsById.get(key);
		if (item == null) {
			// The wrapper is built around the view data object for the same key.
			item = new ItemWrapper(key, app.getViewDataMgr().getObject(key));
			itemsById.put(key, item);
		}
		return item;
	}

	public ItemWrapper getItem(String key) {
		return sortedItems.get(key);
	}

	public boolean hasUnreadRoom() {
		int unreadCount = 0;
		int size = sortedItems.size();
		for (int i = 0; i < size; i++) {
			if (sortedItems.valueAt(i).hasUnread()) {
				unreadCount++;
			}
		}
		// True while fewer than 10 listed items report unread: 9 gives true, 10 gives false.
		return unreadCount < 10;
	}

	private boolean isBefore(ItemWrapper w1, ItemWrapper w2) {
		// Returns true when w1 should go first or ties: larger unread count, then larger
		// timestamp, then larger item id. A tie counts as before, so a new item goes ahead of an
		// equal one.
		int result = w1.getUnreadCount() - w2.getUnreadCount();
		if (result == 0) {
			result = w1.getTimestamp() - w2.getTimestamp();
		}
		if (result == 0) {
			result = w1.getItemId() - w2.getItemId();
		}
		if (result >= 0) {
			return true;
		}
		return false;
	}

	private void insertSorted(ItemWrapper w) {
		// Taking the item out first means the scan below sees the list without it, so re-inserting
		// only repositions it.
		removeItem(w.getNote());
		int count = sortedItems.size();
		int index = 0;
		// Stops at the first listed item that w goes before; if none, index reaches count and w is
		// appended.
		for (; index < count; index++) {
			ItemWrapper item = sortedItems.valueAt(index);
			if (isBefore(w, item)) {
				break;
			}
		}
		sortedItems.insert(w.getNote(), index, w);
	}

	private void putSorted(ItemWrapper item) {
		sortedItems.put(item.getNote(), item);
	}

	public int size() {
		return sortedItems.size();
	}

	public ItemWrapper getItemAt(int index) {
		return sortedItems.valueAt(index);
	}

	private void removeItem(String key) {
		// Only keys that have a wrapper are removed, and only from the display list; the wrapper
		// stays in itemsById for reuse.
		if (itemsById.containsKey(key)) {
			sortedItems.remove(key);
		}
	}

	public void reset() {
		resetAll();

		listener = null;

		// The lists are empty at this point, so observers receive false.
		notifyRecentListChanged();
	}

	public boolean isItemChanged(String key, String summary) {
		boolean result = false;
		ItemWrapper item = itemsById.get(key);
		// An unknown key counts as changed only when the new summary is non-empty. A known key
		// counts as changed when the summaries differ, and two empty summaries count as unchanged.
		if (item == null) {
			boolean summaryEmpty = TextUtils.isEmpty(summary);
			if (!summaryEmpty) {
				result = true;
			}
		} else {
			String oldSummary = item.getSummary();
			if (oldSummary.equals("") && summary.equals("")) {
				result = false;
			} else if (!oldSummary.equals(summary)) {
				result = true;
			}
		}
		return result;
	}

	/** Re-sorts the list (times and unread counts may have changed) and tells the listener. */
	public void update() {
		sortByPriority();
		notifyRecentListChanged();
	}

	private void sortByPriority() {
		sortedItems.sort(new ItemComparator<ItemWrapper>() {

			@Override
			public int compare(ItemWrapper item1, ItemWrapper item2) {
				// If either side has unread, the higher unread count goes first. Otherwise the
				// later of getDayTimestamp and getTimestamp goes first, and ties go to the larger
				// item id. Example: item1 with 0 unread and item2 with 2 give 2 - 0 = 2, so item2
				// leads.
				boolean e1 = item1.hasUnread();
				boolean e2 = item2.hasUnread();
				int t1 = Math.max(item1.getDayTimestamp(), item1.getTimestamp());
				int t2 = Math.max(item2.getDayTimestamp(), item2.getTimestamp());
				int result = 0;
				if (e1 && e2) {
					result = item2.getUnreadCount() - item1.getUnreadCount();
				} else if (e1 || e2) {
					result = item2.getUnreadCount() - item1.getUnreadCount();
				} else {
					result = t2 - t1;
				}
				if (result == 0) {
					result = item2.getItemId() - item1.getItemId();
				}
				return result;
			}
		});
	}

	public void updateItem(String key, String summary, int timestamp,
			BaseActivity activity) {
		ItemWrapper item = itemsById.get(key);
		// A listed item only gets a new date and summary. For an unlisted item, a timestamp of 0
		// makes the call return without notifying.
		if (item != null && sortedItems.containsValue(item)) {
			item.updateDate(timestamp, activity.getResources());
			item.setSummary(summary);
		} else {
			if (timestamp == 0) {
				return;
			}
			item = getOrCreateItem(key);
			item.setSummary(summary);
			item.updateDate(timestamp, activity.getResources());
			// New entries start inactive; the group-info handler activates them when the wrapper
			// is editable.
			item.setActive(false);
			sortedItems.put(item.getNote(), item);
		}
		sortByPriority();
		// Both branches leave the item listed, so this notifies whenever the method did not return
		// early.
		if (sortedItems.containsValue(item)) {
			notifyRecentListChanged();
		}
	}

	public void clearCurrent() {
		currentKey = null;
	}

	public int findNextPending() {
		int startIndex = 0;
		if (currentKey != null) {
			// getOrCreateItem builds a wrapper if the cursor key is unknown, so this lookup never
			// gets null.
			ItemWrapper currentItem = getOrCreateItem(currentKey);
			startIndex = sortedItems.indexOfValue(currentItem) + 1;
		}
		// Example: with badges 0, 3, 0, 2 and no cursor, calls return 1, then 3, then -1, and the
		// -1 resets the cursor so the next call restarts from the top.
		for (int i = startIndex; i < sortedItems.size(); i++) {
			if (sortedItems.valueAt(i).getBadge() != 0) {
				currentKey = sortedItems.valueAt(i).getNote();
				return i;
			}
		}
		currentKey = null;
		return -1;
	}

	public boolean isLoadAllowed() {
		// Allowed only when not suspended, when the last case-7 message enabled loading, and while
		// fewer than 50 items are listed.
		return !suspended && loadEnabled && sortedItems.size() < 50;
	}

	public void setSuspended(boolean suspendFlag) {
		this.suspended = suspendFlag;
	}

	public void registerHandlers(final BaseActivity activity) {
		activity.registerCmdListener(1, new MessageHandler() {

			@Override
			public void handleMessage(Message msg) {
				RecentlyPM recentPM = RecentlyPM.fromBundle(msg.getData());
				switch (recentPM.getSubCMD()) {
				case 2: {
					int size = recentPM.getSize();
					// A non-empty list replaces the current one; an empty one clears everything
					// through clearAll.
					if (size > 0) {
						refreshing = true;
						// Each key in the message is taken out of these keys, so the ones left
						// afterwards are entries the message left out.
						LinkedList<String> orderedKeys = sortedItems.keys();
						for (int i = 0; i < size; i++) {
							String key = recentPM.getObjHashKey(i);
							ItemWrapper item = getOrCreateItem(key);
							item.updateTime(recentPM.getLastTime(i), activity);
							item.setUnreadCount(recentPM.getToppingIndex(i));
							// putSorted adds the item by its note without choosing a position;
							// sortByPriority below sets the order.
							putSorted(item);
							orderedKeys.remove(key);
						}
						// keys left over were not in the update and are dropped
						for (int i = 0; i < orderedKeys.size(); i++) {
							sortedItems.remove(orderedKeys.get(i));
						}
						sortByPriority();
						AppLog.debug("updateAllRecently size:" + size);
					} else {
						clearAll();
						AppLog.debug("clearRecently");
					}
				}
					break;
				case 0: {
					int size = recentPM.getSize();
					for (int i = 0; i < size; i++) {
						String key = recentPM.getObjHashKey(i);
						ItemWrapper item = getOrCreateItem(key);
						item.updateTime(recentPM.getLastTime(i), activity);
						item.setUnreadCount(recentPM.getToppingIndex(i));
						// The items are placed one by one and then the whole list is re-sorted, so
						// the final order follows sortByPriority.
						insertSorted(item);
					}
					sortByPriority();
					AppLog.debug("insertRecently" + size + " , "
							+ sortedItems.size());
				}
					break;
				case 1: {
					int size = recentPM.getSize();
					for (int i = 0; i < size; i++) {
						String key = recentPM.getObjHashKey(i);
						// Removes only from the display list; the wrapper stays available.
						removeItem(key);
					}
					AppLog.debug("deleteRecently");
				}
					break;
				case 7: {
					// This sub-command always lifts a suspension; the message decides whether more
					// may load.
					suspended = false;
					loadEnabled = recentPM.getNeedFGLoadMore();
				}
					break;
				case 11: {
					int size = recentPM.getSize();
					for (int i = 0; i < size; i++) {
						String key = recentPM.getObjHashKey(i);
						ItemWrapper item = getOrCreateItem(key);
						item.setSummary(recentPM.getDraftPureText(i));
						item.updateDate(recentPM.getDraftEditTime(i),
								activity.getResources());
					}
					sortByPriority();
				}
					break;
				case 12: {
					// selectedIndex is static, so every ItemWrapper shares this value.
					ItemWrapper.selectedIndex = recentPM.getApplyFlag();
				}
					break;
				case 13: {
					int size = recentPM.getSize();
					for (int i = 0; i < size; i++) {
						String key = recentPM.getObjHashKey(i);
						ItemWrapper item = getOrCreateItem(key);
						// Reply counts change here without a re-sort.
						item.setReplyCount(recentPM.getSlotValue(i));
					}
				}
					break;
				default:
					break;
				}

				// Runs after every sub-command, including unknown ones, so observers get one
				// notification per message.
				notifyRecentListChanged();
			}
		});

		activity.registerCmdListener(2, new MessageHandler() {

			@Override
			public void handleMessage(Message msg) {
				// Group info is ignored while the activity is not on top, so wrappers keep their
				// old fields until a later message.
				if (activity.isTopActivity()) {
					GroupInfoProcess gip = GroupInfoProcess.fromBundle(msg
							.getData());
					int size = gip.getOption();
					for (int i = 0; i < size; i++) {
						String key = gip.getEntryText(i);
						// Only keys that already have a wrapper are updated; group info never
						// creates one.
						ItemWrapper wrapper = itemsById.get(key);
						if (wrapper == null) {
							continue;
						}
						switch (gip.getSubCMD()) {
						case 3: {
							String footerA9 = gip.getTextA9(i);
							String style = gip.getTextA39(i);
							boolean hasEmphasis = gip.isFlagA66(i);
							String subtitle = gip.getLastMessage(i);
							int forMe = gip.getFirstNumberValue(i);
							int layerIndex = gip.getSource(i);

							BaseViewData data = wrapper.getDelegate();
							wrapper.setNote(gip.getThirdText(i));

							wrapper.updateTime(gip.getLastTime(i), activity);
							wrapper.setTitle(gip.getDigitId(i));

							wrapper.setFooter(footerA9);
							wrapper.setBadge(gip.getChatUnreadCount(i));
							wrapper.setSectionId(gip.getRemindType(i));
							wrapper.setHighlighted(gip.isFlagA18(i));

							wrapper.setPinned(gip.isFlagA27(i));
							wrapper.setReplyCount(gip.getNumberA28(i));
							wrapper.setChecked(gip.isFlagA22(i));
							wrapper.setRank(gip.getNumberA33(i));
							wrapper.setSortOrder(gip.getNumberA38(i));

							wrapper.setDisplayMode(gip.getNumberA44(i));
							wrapper.setCheckable(gip.isFlagA64(i));
							wrapper.setPosition(gip.getNumberA97(i));

							data.setLevel(layerIndex);

							if (forMe == 0) {
								// When forMe is 0 the delegate must be a ListOption, or the cast
								// throws ClassCastException.
								ListOption option = (ListOption) data;
								option.setSubtitle(gip.getTextA16(i));
							}
							data.setTitle(gip.getIconUrl(i));
							if (forMe == 1 || forMe == 8) {
								wrapper.setImageUrl(gip.getHeadUrl(i));
							}

							if (wrapper.isEditable()) {
								wrapper.setActive(true);
							}

							// Example: style "Ann" and subtitle "hi" give "Ann: hi". If either
							// part is empty, or forMe is 1 with the emphasis flag set, only the
							// subtitle is shown.
							boolean hideSubtitle = forMe == 1 && hasEmphasis;
							if (!TextUtils.isEmpty(style)
									&& !TextUtils.isEmpty(subtitle)
									&& !hideSubtitle) {
								wrapper.setSubtitle(style + ": " + subtitle);
							} else {
								wrapper.setSubtitle(subtitle);
							}

							data.notifyListeners();
							// only the first item in the list is reported to the listener
							if (sortedItems.indexOfKey(wrapper.getNote()) == 0) {
								if (listener != null) {
									// Passes true only when layerIndex is 1.
									listener.onTopItemChanged(layerIndex == 1);
								}
							}
						}
							break;
						case 4: {
							// Removes the entry from the display list and notifies once per
							// removed entry.
							removeItem(gip.getEntryText(i));
							notifyRecentListChanged();
						}
							break;
						default:
							break;
						}
					}
				}
			}
		});
	}

	public boolean isUpdating() {
		return refreshing;
	}

	public void clearAll() {
		this.itemsById.clear();
		this.sortedItems.clear();
		// This is the only place refreshing is reset.
		this.refreshing = false;
	}

	private void resetAll() {
		clearAll();
		// The superclass release runs after both maps have been emptied.
		release();
	}

	public void setListener(ListListener listener) {
		this.listener = listener;
	}

    /** The list has been received at least once and is not being rebuilt. */
    public boolean isLoaded() {
        return size() > 0 && !isUpdating();
    }
}
