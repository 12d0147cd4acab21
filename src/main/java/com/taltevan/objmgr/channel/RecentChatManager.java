package com.taltevan.objmgr.channel;

import android.os.Message;
import android.text.TextUtils;

import com.taltevan.activity.BaseActivity;
import com.taltevan.core.MainApp;
import com.taltevan.core.MessageHandlers.MessageHandler;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.ItemComparator;
import com.taltevan.misc.TextAnalysis;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.processPM.GroupInfoProcess;
import com.taltevan.processPM.RecentlyListPM;
import com.taltevan.viewData.ListOption;
import com.taltevan.viewData.ViewDataWrapper;
import com.taltevan.widget.listener.ListListener;

import java.util.Hashtable;
import java.util.LinkedList;

/**
 * Keeps two collections: recentByKey caches every wrapper created so far, and recentList is the
 * ordered visible list keyed by delegate title. A wrapper can sit in the cache without being in
 * the visible list.
 */
public class RecentChatManager extends ObservableManager {

	private ListListener unreadListener;

	private Hashtable<String, ViewDataWrapper> recentByKey = null;
	private IndexedMap<String, ViewDataWrapper> recentList = null;

	private String selectedKey = null;

	private boolean loaded = false;
	private boolean paused = false;

	private boolean enabled = true;

	private MainApp mainApp;

	private int offset = 0;

	public RecentChatManager(MainApp mainApp) {
		recentByKey = new Hashtable<String, ViewDataWrapper>();
		recentList = new IndexedMap<>();
		loaded = false;
		this.mainApp = mainApp;
	}

	/**
	 * The flag sent to observers is true whenever the list is non-empty, whatever the unread
	 * counts are.
	 */
	private void notifyRecentlyListChanged() {
		boolean hasUnreadMsg = recentList.size() > 0;
		notifyObservers("notify_safe_recently_list", hasUnreadMsg);
		TaltevanLog.debug("SafeChatRecentlyFG notifyRecentlyListDataChanged NOTIFY_RECENTLY_LIST size = " + recentList.size());
	}

	public int indexOf(String key) {
		ViewDataWrapper item = recentByKey.get(key);
		if (item == null)
			return -1;
		return recentList.indexOfValue(item);
	}

	/**
	 * Creates and caches the wrapper but does not add it to the visible list.
	 */
	public ViewDataWrapper getOrCreate(String key) {
		ViewDataWrapper item = recentByKey.get(key);
		if (item == null) {
			item = new ViewDataWrapper(key, mainApp.getViewDataMgr().getObject(key));
			recentByKey.put(key, item);
		}
		return item;
	}

	/**
	 * Looks up by the visible list's key, the delegate title, not by the cache key.
	 */
	public ViewDataWrapper findItem(String key) {
		return recentList.get(key);
	}

	/**
	 * Scans the whole list on each call; true while fewer than 10 listed items have unread
	 * messages.
	 */
	public boolean isUnderUnreadLimit() {
		int size = recentList.size();
		int unreadItemsCount = 0;
		for (int i = 0; i < size; i++) {
			ViewDataWrapper viewData = recentList.valueAt(i);
			if (viewData.hasUnread()) {
				unreadItemsCount ++;
			}
		}
		return unreadItemsCount < 10;
	}

	/**
	 * Order is more unread first, then the larger timestamp, then the larger delegate id; a full
	 * tie counts as not after. Example: unread 3 against a listed 5 gives -2, so the scan moves
	 * past that entry.
	 */
	private boolean isNotAfter(ViewDataWrapper data, ViewDataWrapper other) {
		int value = data.getUnreadCount() - other.getUnreadCount();
		if (value == 0) {
			value = data.getTimestamp() - other.getTimestamp();
		}
		if (value == 0) {
			value = data.getDelegateId() - other.getDelegateId();
		}
		return value >= 0;
	}

	/**
	 * Drops any existing entry first so the item is never listed twice, then inserts before the
	 * first entry it is not after.
	 */
	private void insertSorted(ViewDataWrapper item) {
		removeItem(item.getDelegateTitle());

		int index = 0;
		int size = recentList.size();
		while (index < size && !isNotAfter(item, recentList.valueAt(index))) {
			index++;
		}
		recentList.insert(item.getDelegateTitle(), index, item);
	}

	private void replaceItem(ViewDataWrapper item) {
		recentList.put(item.getDelegateTitle(), item);
	}

	public int getCount() {
		return recentList.size();
	}

	public ViewDataWrapper getItem(int position) {
		return recentList.valueAt(position);
	}

	/**
	 * Removes from the list only when the key is known to the cache.
	 */
	private void removeItem(String key) {
		if (recentByKey.containsKey(key)) {
			recentList.remove(key);
		}
	}

	/**
	 * Observers are notified after the clear so they see the empty list.
	 */
	public void reset() {
		resetAll();
		unreadListener = null;

		notifyRecentlyListChanged();
	}

	/**
	 * With no cached wrapper, only a non-empty draft counts as a change.
	 */
	public boolean hasChanged(String key, String draft) {
		ViewDataWrapper item = recentByKey.get(key);

		if (item == null) {
			return !TextUtils.isEmpty(draft);
		} else {
			String prev = item.getDraft();
			if (prev.equals("") && draft.equals(""))
				return false;
			return !prev.equals(draft);
		}
	}

	private void sortList() {
		// Sorts descending. If either item has unread messages, the unread count decides; if
		// neither does, the newer of lastTime and timestamp decides. Ties fall to the larger
		// delegate id. Example: unread 0 against 2 gives 2, so the item with 0 goes after.
		recentList.sort(new ItemComparator<ViewDataWrapper>() {
			@Override
			public int compare(ViewDataWrapper i1, ViewDataWrapper i2) {
				boolean hasUnread1 = i1.hasUnread();
				boolean hasUnread2 = i2.hasUnread();
				int weight1 = Math.max(i1.getLastTime(), i1.getTimestamp()); // 时间权重 越大，时间越近，位置越靠前
				int weight2 = Math.max(i2.getLastTime(), i2.getTimestamp());
				int value;
				if (hasUnread1 && hasUnread2) {
					value = i2.getUnreadCount() - i1.getUnreadCount();
				} else if (!hasUnread1 && !hasUnread2) {
					value = weight2 - weight1;
				} else { //如果其中有一个未读
					value = i2.getUnreadCount() - i1.getUnreadCount();
				}

				if (value == 0) {
					value = i2.getDelegateId() - i1.getDelegateId();
				}
				return value;
			}
		});
	}


	/**
	 * Refreshes an item already in the list. An unlisted key is added only when lastTime is
	 * non-zero; otherwise the method returns with no sort and no notification.
	 */
	public void update(String key, String draft, int lastTime, BaseActivity baseActivity) {
		ViewDataWrapper item = recentByKey.get(key);
		boolean isInUnreadList = false;
		if (item != null) {
			if (recentList.containsValue(item)) {
				isInUnreadList = true;
				item.updateTimeLabel(lastTime, baseActivity.getResources());
				item.setDraft(draft);
			}
		}

		if (isInUnreadList == false) {
			if (lastTime != 0) {
				item = getOrCreate(key);
				item.setDraft(draft);
				item.updateTimeLabel(lastTime, baseActivity.getResources());
				// Newly added items start disabled; a later group-info update re-enables them if
				// the delegate is active.
				item.setDelegateEnabled(false);
				recentList.put(item.getDelegateTitle(), item);
			} else {
				return;
			}
		}

		sortList();

		if (recentList.containsValue(item)) {
			notifyRecentlyListChanged();
		}
	}

	public void clearSelectedKey() {
		selectedKey = null;
	}

	/**
	 * Blocked while paused, when sub-command 7 has disabled loading, or once 50 items are listed.
	 */
	public boolean canAdd() {
		return !paused && enabled && recentList.size() < 50;
	}

	// A page request is on its way (SafeChatHomeView asks for the next page once).
	private boolean loading = false;

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	public boolean isLoading() {
		return loading;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	public void registerHandlers(BaseActivity activity) {
		activity.registerCmdListener(50, new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				RecentlyListPM process = RecentlyListPM.fromBundle(msg.getData());
				switch (process.getSubCMD()) {

					case 0:
					{
						int option = process.getSize();
						for (int i = 0; i < option; i++) {
							String key = process.getObjHashKey(i);
							ViewDataWrapper item = getOrCreate(key);
							item.formatTime(process.getLastTime(i), activity);
							item.setUnreadCount(process.getToppingIndex(i));
							// The sortList call after the loop re-sorts everything, so the final
							// order follows its comparator, not isNotAfter.
							insertSorted(item);
						}
						sortList();
						loading = false;
						TaltevanLog.debug("SafeChatRecentlyFG insertRecently"+option+" , "+recentList.size());
					}
						break;
					case 1:
					{
						int option = process.getSize();
						for (int i = 0; i < option; i++) {
							String key= process.getObjHashKey(i);
							removeItem(key);
						}
						TaltevanLog.debug("SafeChatRecentlyFG deleteRecently");
					}
						break;
					// A full snapshot: every reported key is updated, and the keys left in
					// cacheKeyList were not reported, so they are removed.
					case 2:
					{
						int option = process.getSize();
						if (option > 0) {
							loaded = true;
							LinkedList<String> cacheKeyList = recentList.keys();
							for(int i = 0; i < option; ++i) {
								String key = process.getObjHashKey(i);
								ViewDataWrapper item = getOrCreate(key);
								item.formatTime(process.getLastTime(i), activity);
								item.setUnreadCount(process.getToppingIndex(i));
								replaceItem(item);
								cacheKeyList.remove(key);	//仍然存活的会话列表,最后剩余的都是已经无效的key
							}
							for (int i = 0; i < cacheKeyList.size(); i++) {
								String key = cacheKeyList.get(i);
								recentList.remove(key);
							}
							sortList();
							TaltevanLog.debug("SafeChatRecentlyFG updateAllRecently size:" + option + " m_list.size=" + recentList.size());
						} else {
							// An empty snapshot clears the cache as well as the list and resets
							// loaded; loaded is set only by a non-empty snapshot.
							clear();
							TaltevanLog.debug("SafeChatRecentlyFG clearRecently");
						}
					}
						break;
					case 7:
					{
						paused = false;
						enabled = process.getNeedFGLoadMore();
					}
					break;
					case 11:
					{
						int option = process.getSize();
						for (int i = 0; i < option; i++) {
							String key = process.getObjHashKey(i);
							ViewDataWrapper item = getOrCreate(key);

							// Drafts are set on cached wrappers, created if missing, but this does
							// not add them to the visible list.
							item.setDraft(process.getDraftPureText(i));
							item.updateTimeLabel(process.getDraftEditTime(i), activity.getResources());
						}
						sortList();

					}
						break;
					case 12:
					{
						// UNSET is static, so this affects every wrapper.
						ViewDataWrapper.UNSET = process.getApplyFlag();
					} break;
					case 13:
					{
						int option = process.getSize();
						for (int i = 0; i < option; i++) {
							String key = process.getObjHashKey(i);
							ViewDataWrapper item = getOrCreate(key);
							item.setPriority(process.getSlotValue(i));
						}
					}
						break;
					default:
						break;
				}
				// Runs after every sub-command, including unknown ones.
				notifyRecentlyListChanged();
			}
		});

		activity.registerCmdListener(2, new MessageHandler() {
			@Override
			public void handleMessage(Message one) {
				// Ignored unless this activity is on top; entries with no cached wrapper are
				// skipped.
				if (activity.isTopActivity()) {
					GroupInfoProcess process = GroupInfoProcess.fromBundle(one.getData());
					int option = process.getOption();
					for (int i = 0; i < option; i++) {
						ViewDataWrapper m_recuit_notse = recentByKey.get(process.getEntryText(i));
						if (m_recuit_notse == null)
							continue;

						switch (process.getSubCMD()) {
							case 3:
							{
								process.getRecordState(i);
								String lastWord = process.getSafeChatLastMessage(i);
								int frInQueue = process.getFirstNumberValue(i);
								int chatType = process.getSource(i);
								m_recuit_notse.setDelegateTitle(process.getThirdText(i));
								m_recuit_notse.formatTime(process.getSafeChatLastTime(i), activity);
								m_recuit_notse.setDelegateSubtitle(process.getDigitId(i));
								m_recuit_notse.setDelegateExtra(process.getTextA9(i));
								m_recuit_notse.setCount(process.getSafeChatUnreadCount(i));
								m_recuit_notse.setPosition(process.getRemindType(i));
								m_recuit_notse.setPinned(process.isFlagA18(i));
								m_recuit_notse.setMuted(process.isFlagA27(i));
								m_recuit_notse.setPriority(process.getNumberA28(i));
								m_recuit_notse.setDelegateFlag(process.isFlagA22(i));
								m_recuit_notse.setDelegateLevel(process.getNumberA33(i));
								m_recuit_notse.setSortKey(process.getNumberA88(i));
								m_recuit_notse.setViewType(process.getNumberA44(i));
								m_recuit_notse.setHighlighted(process.isFlagA64(i));

								m_recuit_notse.getDelegate().setLevel(chatType);

								// When frInQueue is 0, the delegate is cast to ListOption.
								if (frInQueue == 0) {
									((ListOption)m_recuit_notse.getDelegate()).setSubtitle(process.getTextA16(i));
								}

								if (m_recuit_notse.getDelegate() != null) {
									m_recuit_notse.getDelegate().setTitle(process.getIconUrl(i));
								}
								if (m_recuit_notse.isDelegateActive()) {
									m_recuit_notse.setDelegateEnabled(true);
								}

								TaltevanLog.debug("SafeChatRecentlyFG : " + process.getThirdText(i) + ",i=" + i + ",lastChat= " + TextAnalysis.replaceEmoji(lastWord) + ",notReadNum=" + process.getSafeChatUnreadCount(i)
								);
								m_recuit_notse.setSummary(lastWord);

								m_recuit_notse.getDelegate().notifyListeners();
								// the updated item is the first one in the list
								if (recentList.indexOfKey(m_recuit_notse.getDelegateTitle()) == 0 && unreadListener != null) {
									// Fires only when the updated item is at index 0, passing
									// whether its chatType is 1.
									unreadListener.onTopItemChanged(chatType == 1);
								}
								break;
							}
							case 4:
								removeItem(process.getEntryText(i));
								// Observers are notified once for each removed entry.
								notifyRecentlyListChanged();
								break;
							default:
								break;
						}
					}
				}


			}
		});
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void clear() {
		recentByKey.clear();
		recentList.clear();
		loaded = false;
	}

	private void resetAll() {
		clear();
		super.reset();
	}
}
