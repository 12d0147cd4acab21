/*
 * Holds the local copy of reminder items and named pages. Only the two handlers that
 * registerListeners attaches to an activity fill them. A full refresh (case 0) rebuilds both lists
 * from scratch. Later messages move single items between the timing and finished lists through
 * updateSlot, re-sort them with sortLists and notify observers with "1/". The request methods only
 * hand a RemindPM to the activity and leave all local state untouched. Pages must be created
 * through getOrCreatePage before group-info messages can fill them.
 */
package com.taltevan.objmgr.channel;

import android.os.Message;

import com.taltevan.activity.BaseActivity;
import com.taltevan.core.MessageHandlers.MessageHandler;
import com.taltevan.misc.AppLog;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.ItemComparator;
import com.taltevan.processPM.GroupInfoProcess;
import com.taltevan.processPM.RemindPM;
import com.taltevan.viewData.BaseViewData;
import com.taltevan.viewData.ReminderData;

import java.util.Hashtable;

/**
 * Keeps reminders split between a sorted list (timing: still to come) and a pending list
 * (finished: bound, already fired). itemsById and tempItems are
 * lookups by id. Pages are view data keyed by name, for the same group-info updates.
 */
public class ItemManager extends ObservableManager {

	/**
	 * Owns every item created by getOrCreateItem. An item can stay here after it leaves both
	 * lists; only updateSlot with a slot other than 0 or 1, or clearItems, removes it.
	 */
	private Hashtable<Integer, ReminderData> itemsById = null;
	private IndexedMap<Integer, ReminderData> sortedItems = null;
	private IndexedMap<Integer, ReminderData> pendingItems = null;
	private IndexedMap<Integer, ReminderData> tempItems = null;
	/**
	 * Set true only after a full refresh (handler case 0) has filled the lists; clearItems, and so
	 * release, resets it to false.
	 */
	private boolean ready = false;

	private Hashtable<String, BaseViewData> pagesByName;

	public ItemManager() {
		sortedItems = new IndexedMap<Integer, ReminderData>();
		pendingItems = new IndexedMap<Integer, ReminderData>();
		itemsById = new Hashtable<Integer, ReminderData>();
		tempItems = new IndexedMap<Integer, ReminderData>();
		pagesByName = new Hashtable<String, BaseViewData>();
	}

	public ReminderData getOrCreateItem(int id) {
		// Returns the shared instance for an id, so repeated messages for one id keep updating the
		// same object, whichever list holds it.
		ReminderData item = itemsById.get(id);
		if (item == null) {
			item = new ReminderData(id);
			itemsById.put(id, item);
		}
		return item;
	}

	public ReminderData getTempItem(int id) {
		return tempItems.get(id);
	}

	public ReminderData getTimingItem(int index) {
		// The index is a position in the current sorted order and only holds until the next
		// sortLists call.
		return sortedItems.valueAt(index);
	}

	public ReminderData getFinishedItem(int index) {
		return pendingItems.valueAt(index);
	}

	public int getTimingCount() {
		return sortedItems.size();
	}

	public int getFinishedCount() {
		return pendingItems.size();
	}

	public boolean containsItem(int id) {
		return itemsById.containsKey(id);
	}

	public BaseViewData getOrCreatePage(String id) {
		BaseViewData page = pagesByName.get(id);
		if (page == null) {
			page = new BaseViewData(id);
			pagesByName.put(id, page);
		}
		return page;
	}

	// slot 0 = sorted list, 1 = pending list, anything else removes the item
	private void updateSlot(int slot, ReminderData data) {
		if (data == null) {
			return;
		}
		int id = data.getId();
		// The item is already in the requested list, so there is nothing to move; the caller has
		// already updated the object in place.
		if (slot == 0 && sortedItems.containsKey(id)
				|| slot == 1 && pendingItems.containsKey(id)) {
			return;
		}
		// Removing from both lists first means an item is never listed twice, for example when it
		// moves from the timing list to the finished list.
		sortedItems.remove(id);
		pendingItems.remove(id);
		switch (slot) {
		case 0: {
			sortedItems.put(id, data);
		}
		break;
		case 1: {
			pendingItems.put(id, data);
		}
		break;
		default: {
			// Any other slot drops the item entirely, so a later getOrCreateItem with this id
			// builds a fresh object.
			itemsById.remove(id);
			tempItems.remove(id);
		}
		break;
		}
	}

	private void sortLists() {
		// Timing order is ascending time, but when both times are 0 the more recently triggered
		// item comes first. A time of 0 sorts before any positive time: times 0 and 50 give 0 - 50
		// = -50.
		sortedItems.sort(new ItemComparator<ReminderData>() {

			@Override
			public int compare(ReminderData item1, ReminderData item2) {
				int result = 0;
				if (item1.getTime() == 0 && item2.getTime() == 0) {
					result = item2.getLastTriggered() - item1.getLastTriggered();
				} else {
					result = item1.getTime() - item2.getTime();
				}
				return result;
			}
		});
		// The finished list puts the newest time first: times 10 and 30 give 30 - 10 = 20, so the
		// time-30 item leads.
		pendingItems.sort(new ItemComparator<ReminderData>() {

			@Override
			public int compare(ReminderData item1, ReminderData item2) {
				return item2.getTime() - item1.getTime();
			}
		});
	}

	public boolean isReady() {
		return ready;
	}

	public void clearPages() {
		pagesByName.clear();
	}

	@Override
	public void release() {
		// Items and pages are cleared before the superclass release runs.
		clearItems();
		clearPages();
		super.release();
	}

	private void clearItems() {
		ready = false;
		sortedItems.clear();
		pendingItems.clear();
		itemsById.clear();
		tempItems.clear();
	}

	public void setTempItem(int id, ReminderData item) {
		// A null item removes the id; either way observers are notified with "1/", the key the
		// list handlers also use.
		if (item == null) {
			tempItems.remove(id);
		} else {
			tempItems.put(id, item);
		}
		notifyObservers("1/", false);
	}

	public void requestRefreshAll(BaseActivity activity) {
		// None of the request methods changes local lists; the lists change only when the handlers
		// in registerListeners receive messages.
		RemindPM request = RemindPM.createWithSubCmd(0);
		activity.registerProcessMessage(request);
	}

	public void requestPrefetch(BaseActivity activity, int itemId) {
		RemindPM request = RemindPM
				.createWithSubCmd(10);
		// A single entry, with the id at entry 0; the open, close and remove requests use the same
		// shape.
		request.setSize(1);
		request.setItemId(0, itemId);
		activity.registerProcessMessage(request);
	}

	public void requestOpen(BaseActivity activity, int id) {
		RemindPM request = RemindPM
				.createWithSubCmd(7);
		request.setSize(1);
		request.setItemId(0, id);
		activity.registerProcessMessage(request);
	}

	public void requestClose(BaseActivity activity, int id) {
		RemindPM request = RemindPM.createWithSubCmd(8);
		request.setSize(1);
		request.setItemId(0, id);
		activity.registerProcessMessage(request);
	}

	public void requestRemove(BaseActivity activity, int id) {
		RemindPM remindRequest = RemindPM.createWithSubCmd(2);
		remindRequest.setSize(1);
		remindRequest.setItemId(0, id);
		activity.registerProcessMessage(remindRequest);
	}

	public void requestAddItem(BaseActivity activity,
							   ReminderData item) {
		RemindPM remindRequest = RemindPM.createWithSubCmd(1);
		remindRequest.setSize(1);
		// Entry 0 is filled from the whole item, unlike the id-only requests.
		remindRequest.loadFromItem(0, item);
		activity.registerProcessMessage(remindRequest);
	}

	public void requestUpdateItem(BaseActivity activity,
								  final ReminderData item) {
		RemindPM remindRequest = RemindPM
				.createWithSubCmd(3);
		remindRequest.setSize(1);
		remindRequest.loadFromItem(0, item);
		activity.registerProcessMessage(remindRequest);
	}

	public void registerListeners(final BaseActivity activity) {
		activity.registerCmdListener(16,
				new MessageHandler() {

					@Override
					public void handleMessage(Message msg) {
						RemindPM remindPM = RemindPM.fromBundle(msg
								.getData());
						switch (remindPM.getSubCMD()) {
						case 0: {
							// The refresh starts from empty lists, so items missing from the
							// message disappear, and ready stays false until the loop ends.
							clearItems();
							AppLog.info("SUB_REFRESH_ALL");
							int size = remindPM.getSize();
							for (int i = 0; i < size; i++) {
								int itemId = remindPM.getItemId(i);
								ReminderData item = getOrCreateItem(itemId);
								if (!item.hasText()) {
									item.markTriggered();
								}
								item.loadFrom(i, remindPM);
								// Bound items go to the finished list and others to the timing
								// list; a plain put is enough because the lists were just cleared.
								if (item.isBound()) {
									pendingItems.put(item.getId(), item);
								} else {
									sortedItems.put(item.getId(), item);
								}
							}
							ready = true;
							// Sorting and notifying once after the loop means observers never see
							// a half-built list.
							sortLists();
							notifyObservers("1/");
						}
						break;
						case 1: {
							int size = remindPM.getSize();
							for (int i = 0; i < size; i++) {
								int result = remindPM.getResult(i);
								// Only entries whose result is 0 are applied; the others leave
								// local state as it was.
								if (result == 0) {
									int itemId = remindPM.getItemId(i);
									ReminderData item = getOrCreateItem(itemId);
									item.loadFrom(i, remindPM);
									// Unlike the refresh, markTriggered runs after loadFrom, for
									// every applied item.
									item.markTriggered();
									if (item.isBound()) {
										updateSlot(1, item);
									} else {
										updateSlot(0, item);
									}
								}
							}
							sortLists();
							notifyObservers("1/");
						}
						break;
						case 2: {
							int size = remindPM.getSize();
							for (int i = 0; i < size; i++) {
								int itemId = remindPM.getItemId(i);
								ReminderData item = getOrCreateItem(itemId);
								// Slot -1 removes the item from every collection, even if
								// getOrCreateItem has just created it.
								updateSlot(-1, item);
							}
							notifyObservers("1/");
						}
						break;
						case 3: {
							int size = remindPM.getSize();
							for (int i = 0; i < size; i++) {
								// Handled exactly like case 1.
								int result = remindPM.getResult(i);
								if (result == 0) {
									int itemId = remindPM.getItemId(i);
									ReminderData item = getOrCreateItem(itemId);
									item.loadFrom(i, remindPM);
									item.markTriggered();
									if (item.isBound()) {
										updateSlot(1, item);
									} else {
										updateSlot(0, item);
									}
								}
							}
							sortLists();
							notifyObservers("1/");
						}
						break;
						case 4: {
							int size = remindPM.getSize();
							for (int i = 0; i < size; i++) {
								int itemId = remindPM.getItemId(i);
								ReminderData item = sortedItems.get(itemId);
								// Only items still in the timing list with loop type 1 are moved.
								// Each move re-sorts and notifies on its own, so n such ids give n
								// notifications.
								if (item == null || item.getLoopType() != 1) {
									continue;
								}
								item.setBound(true);
								updateSlot(1, item);
								sortLists();
								notifyObservers("1/");
							}
						}
						break;
						default:
							break;
						}
					}
				});
		activity.registerCmdListener(2,
				new MessageHandler() {

					@Override
					public void handleMessage(Message msg) {
						GroupInfoProcess gip = GroupInfoProcess.fromBundle(msg
								.getData());
						switch (gip.getSubCMD()) {
						case 3: {
							// The entry count comes from getOption. Only pages already created
							// through getOrCreatePage are updated; unknown ids are skipped.
							int size = gip.getOption();
							for (int i = 0; i < size; i++) {
								String id = gip.getEntryText(i);
								BaseViewData page = pagesByName.get(id);
								if (page == null) {
									continue;
								}
								page.setText(gip.getThirdText(i));
								page.setSubtitle(gip.getDigitId(i));
								page.setHint(gip.getTextA9(i));
								page.setTitle(gip.getIconUrl(i));
								// Every page filled here is marked disabled, and observers get
								// "2/" once per page.
								page.setDisabled(true);
								notifyObservers("2/");
							}
						}
						break;
						default:
							break;
						}
					}
				});
	}

}
