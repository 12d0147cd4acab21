/*
 * Caches the contacts, groups, channels, contact records, items and enterprise details of one
 * service in memory, keyed by integer id, and saves them to the local database. Most getters fill
 * their cache on a miss through ObjectLoader, while the has* checks only look at the cache and
 * never load. openDatabase reads every table inside one transaction and then starts the background
 * helpers, which the constructor builds around the shared service and, for several of them, this
 * manager. The replace*, delete* and save* methods each wrap their writes in
 * beginTransaction/endTransaction. Unified string ids are split by HashKeys into a type code and
 * an id, and a switch on the type code routes each call.
 */
package com.taltevan.objmgr;

import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.JsonParseException;
import com.taltevan.db.ChatMessageDb;
import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.ItemComparator;
import com.taltevan.misc.ObjectList;
import com.taltevan.misc.OperationLog;
import com.taltevan.misc.CrashReport;
import com.taltevan.objects.ObjectItem;
import com.taltevan.objects.Version;
import com.taltevan.objects.UserCategory;
import com.taltevan.objmgr.background.MemorandumBG;
import com.taltevan.objmgr.background.AppGuideMgr;
import com.taltevan.processPM.ChannelMessage;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class ObjectManager {
	private CoService service = null;
	private com.taltevan.db.DatabaseManager database = null;
	private PmSessionInfo pmSessionInfo = null;
	private ObjectLoader loader = null;
	/**
	 * Holds the result of the latest getUser call; every getUser call overwrites it, and
	 * releaseUserCategory hands that one object back to the loader.
	 */
	private UserCategory userCategory = null;

	/**
	 * Keyed by contact number and filled by getContact; getBlockedIds, containsFriend and
	 * loadContacts read this map directly.
	 */
	private IndexedMap<Integer, com.taltevan.objects.ContactInfo2> contactInfoMap = null;

	private IndexedMap<Integer, com.taltevan.objects.EnterpriseObject> enterpriseMap = null;

	private IndexedMap<Integer, com.taltevan.objects.Group> groupMap = null;
	/**
	 * Filled only by getSecondaryGroup, which loads with type code 16; hasGroup, removeGroup and
	 * clearGroups work on groupMap and do not touch this map.
	 */
	private IndexedMap<Integer, com.taltevan.objects.Group> secondaryGroupMap = null;
	/**
	 * Kept in compareOrder order by addChannel and sortChannels; getChannelMap and
	 * getMsgModChannelMap return this live map, so callers see its current order and contents.
	 */
	private IndexedMap<Integer, com.taltevan.objects.ChannelObject> channelCache = null;

	private IndexedMap<Integer, com.taltevan.objects.ContactRecord> contactRecordMap = null;
	private IndexedMap<Integer, com.taltevan.objects.GroupCategory> groupCategoryMap = null;
	/**
	 * getObjectItemMap returns this live map, so changes a caller makes to it change the cache
	 * itself.
	 */
	private IndexedMap<Integer, ObjectItem> itemMap = null;
	private IndexedMap<Integer, Integer> idPairMap = null;
	/**
	 * Filled by getEnterpriseDetail with blank entries, not through the loader;
	 * replaceEnterpriseInfo and replaceAllEnterpriseInfo write its values to the database.
	 */
	private IndexedMap<Integer, com.taltevan.objects.EnterpriseDetail> detailMap = null;
	/**
	 * linkContactRecord adds an entry only when the record is cached; removeContactRecord and
	 * clearContactRecords drop links together with their records.
	 */
	private Hashtable<Integer, Integer> linkMap = null; // qNumber -> contact record id

	private PendingQueue pendingQueue = null;

	private com.taltevan.objmgr.background.RecentListManager recentListManager = null;
	private com.taltevan.objmgr.background.RecentListBG recentListBG = null;
	private com.taltevan.objmgr.background.SpFilter spFilter = null;
	private com.taltevan.objmgr.background.ChannelListBg channelListBg = null;
	private com.taltevan.objmgr.background.SettingBackground settingBackground = null;
	private com.taltevan.objmgr.background.GroupInfoBackground groupInfoBackground = null;
	private com.taltevan.objmgr.background.RemindManager remindManager = null;
	private com.taltevan.objmgr.background.WebFileListManager webFileListManager = null;
	private MemorandumBG memorandumBG = null;
	private com.taltevan.objmgr.background.ProcessUploadBG processUploadBG = null;
	private com.taltevan.objmgr.background.ObjectBoardBG objectBoardBG = null;
	private com.taltevan.objmgr.background.PropagandaBoxManager propagandaBoxManager = null;
	private com.taltevan.objmgr.background.BoardInfoBG boardInfoBG = null;
	private com.taltevan.objmgr.background.SearchChatBG searchChatBG = null;
	private com.taltevan.objmgr.background.ShortVideoListBackground shortVideoListBackground = null;
	private com.taltevan.objmgr.background.GroupBG groupBG;
	private AppGuideMgr appGuideMgr;
	private com.taltevan.objmgr.background.SensitiveWordsBG sensitiveWordsBG;
	private com.taltevan.objmgr.background.ObjectListSyncHandler syncHandler;

	/**
	 * Helpers that take this receive it before the rest of the constructor runs, so at that moment
	 * database and the helpers built after them are still null.
	 */
	public ObjectManager(CoService service) {

		this.service = service;
		pendingQueue = new PendingQueue();
		pmSessionInfo = new PmSessionInfo(service);
		loader = new ObjectLoader(service);
		contactInfoMap = new IndexedMap<Integer, com.taltevan.objects.ContactInfo2>();
		enterpriseMap = new IndexedMap<Integer, com.taltevan.objects.EnterpriseObject>();
		channelCache = new IndexedMap<Integer, com.taltevan.objects.ChannelObject>();
		contactRecordMap = new IndexedMap<Integer, com.taltevan.objects.ContactRecord>();
		groupMap = new IndexedMap<Integer, com.taltevan.objects.Group>();
		secondaryGroupMap = new IndexedMap<Integer, com.taltevan.objects.Group>();
		itemMap = new IndexedMap<Integer, ObjectItem>();
		idPairMap = new IndexedMap<Integer, Integer>();
		linkMap = new Hashtable<Integer, Integer>();
		groupCategoryMap = new IndexedMap<Integer, com.taltevan.objects.GroupCategory>();
		detailMap = new IndexedMap<Integer, com.taltevan.objects.EnterpriseDetail>();

		recentListManager = new com.taltevan.objmgr.background.RecentListManager(service, this);
		recentListBG = new com.taltevan.objmgr.background.RecentListBG(service, this);
		spFilter = new com.taltevan.objmgr.background.SpFilter(service, this);
		channelListBg = new com.taltevan.objmgr.background.ChannelListBg(service, this);
		settingBackground = new com.taltevan.objmgr.background.SettingBackground(service, this);
		groupInfoBackground = new com.taltevan.objmgr.background.GroupInfoBackground(service);
		remindManager = new com.taltevan.objmgr.background.RemindManager(service, this);
		webFileListManager = new com.taltevan.objmgr.background.WebFileListManager(service);
		memorandumBG = new MemorandumBG(service, this);
		processUploadBG = new com.taltevan.objmgr.background.ProcessUploadBG(service);
		objectBoardBG = new com.taltevan.objmgr.background.ObjectBoardBG(service);
		// The database manager is taken from the service here; every read and write below goes
		// through it.
		database = service.getDataManager();
		propagandaBoxManager = new com.taltevan.objmgr.background.PropagandaBoxManager(service);
		appGuideMgr = new AppGuideMgr(service);
		boardInfoBG = new com.taltevan.objmgr.background.BoardInfoBG(service);
		searchChatBG = new com.taltevan.objmgr.background.SearchChatBG(service);
		shortVideoListBackground = new com.taltevan.objmgr.background.ShortVideoListBackground(service);
		groupBG = new com.taltevan.objmgr.background.GroupBG(service);
		sensitiveWordsBG = new com.taltevan.objmgr.background.SensitiveWordsBG(service);
		syncHandler = new com.taltevan.objmgr.background.ObjectListSyncHandler(service);
	}

	/**
	 * Returns 0 on success, the non-zero code from database.open when opening fails, 4 on a disk
	 * I/O error and 5 on any other SQLite error. The tables are read in one transaction, and the
	 * in-memory helpers are started only after that transaction ends.
	 */
	public int openDatabase(String path, boolean crashClear) {
		int result = 0;
		boolean inTransaction = false;
		TaltevanLog.debug("read db start path " + path);
		try {
			result = database.open(service, path, crashClear);
			// A failed open returns before any transaction is begun, so the catch blocks have
			// nothing to end.
			if (result != 0)
				return result;

			database.beginTransaction(false);
			// The flag lets the catch blocks end the transaction only when it was begun; it goes
			// back to false at the end of the read, so a later SQLite error from the start-up
			// steps does not end it a second time.
			inTransaction = true;

			{
				TaltevanLog.debug("readDB login");
				database.getAccountDb().read(service);
			}
			{
				TaltevanLog.debug("readDB user");
				// The user's info is passed to the chat message manager before the enterprise
				// table and the message tables are read.
				UserCategory uc = database.getUserDb().load(this);
				if (uc != null) {
					service.getChatMsgManager().init(service, uc.getUserInfo());
					try {
						database.getEnterpriseTable().read(uc);
						// A personalAccount of -1 counts as unset and is derived here: a user with
						// no enterprise gets 1, otherwise 0. Any other value set earlier is kept.
						if (service.getUserSession().personalAccount == -1) {
							service.getUserSession().personalAccount = !uc.hasEnterprise() ? 1 : 0;
						}
					} catch (JsonParseException e) {
						TaltevanLog
								.error(
										"personalAccount",
										"CCObjectManager(createOrOpenDatabase): read Enterprise DB failed");
					}

				}
			}

			{
				TaltevanLog.debug("readDB recent");
				webFileListManager.loadCounters();
				database.getChatMessageDb().load();
				// The session list is read only while the recent list manager reports it is not
				// loaded, so a list it already holds is kept.
				if (recentListManager.isLoaded() == false)
					database.getSessionListDb().read(this);
			}
			{
				TaltevanLog.debug("readDB friendsp");
				// The same guard applies to the safe recent list and recentListBG.
				if (recentListBG.isLoaded() == false)
					database.getSafeRecentlyDb().loadAll(this);
			}
			{
				TaltevanLog.debug("readDB SafeRecentlyList");
				database.getFriendSpDb().read(this);

			}
			{
				TaltevanLog.debug("readDB friend");
				// Enterprise info is read before the friend table within the same transaction.
				database.getEnterpriseInfoDb().read(this);
				database.getFriendDb().read(this);
			}
			{
				TaltevanLog.debug("readDB cogroupSP");
			}
			{
				TaltevanLog.debug("readDB offline");
				database.getUploadDb().read(this);
			}
			{
				TaltevanLog.debug("readDB shortVideoFileId");
				database.getShortVideoFileIdDb()
						.readAll();
			}
			{
				// Groups are read first and channels second, both into this manager.
				database.getGroupChatDb().read(this);

				database.getChannelDb().readAll(this);
			}
			{
				database.getNoticeDb().read(this);
			}
			{
				database.getChatMessageDb().read(this);

				database.getExtraInfoDb().read(this);
			}
			{
				database.getSessionDb().read(this);
			}
			{
				database.getSettingDb().read(service);
			}
			{
				database.getFileDb().read(this);
			}
			{
				database.getNetdiskDb().read(this);
			}
			{
				// The short video id counters are loaded before the short video file rows are
				// read.
				shortVideoListBackground
						.loadIdCounters();
				database.getShortVideoFileDb().readAll();
			}
			{
				// Every row of the extension table is handed in one call to the service's
				// background manager.
				service.getBackgroundManager().load(
						database.getExtDb()
								.readAll());
			}

			database.endTransaction();
			inTransaction = false;
			TaltevanLog.debug("read db end");
			// From here on the database is committed. The service is told it is loaded, then the
			// contact filter gets contactRecordMap, the channel list gets groupCategoryMap, board
			// info is loaded, and only then do sessions, the task runner and crash reporting
			// start.
			service.onDatabaseLoaded();
			initSpFilter();
			initChannelListBg();
			initBoardInfo();
			service.getChatSessionManager().load();
			service.getChatSessionManager().load();
			service.getTaskRunner().start();
			CrashReport.init(service);

		} catch (SQLiteDiskIOException ex) {
			if (inTransaction)
				database.endTransaction();
			ex.printStackTrace();
			TaltevanLog
					.debug("CCObjectManager : CCobject SimplePM.SUB_CRASH_CLOSE _crashHint = 0");
			result = 4;
			OperationLog.record("loginOP");
		} catch (SQLiteException ex) {
			if (inTransaction)
				database.endTransaction();
			TaltevanLog
					.debug("CCObjectManager : CCobject SimplePM.SUB_CRASH_CLOSE _crashHint = 1");
			ex.printStackTrace();
			result = 5;
		}
		return result;
	}

	/**
	 * Types 5 and 8 both resolve through the channel cache, and types 1 and 16 both resolve
	 * through getGroup. Any other type returns null.
	 */
	public com.taltevan.objects.HashKeys getObject(int itemType, int itemId) {
		// Type 0 goes to getContact, 4 to getObjectItem, 99 to getUser, 105 to getGroupCategory
		// and 100 to getContactRecord. Each of these loads on a cache miss, so a lookup can create
		// objects, and type 99 also replaces the userCategory field.
		com.taltevan.objects.HashKeys item = null;
		switch (itemType) {
		case 0:
			item = getContact(itemId);
			break;
		case 4:
			item = getObjectItem(itemId);
			break;
		case 8:
			item = getChannel(itemId);
			break;
		case 5:
			item = getChannel(itemId);
			break;
		case 99:
			item = getUser(itemId);
			break;
		case 105:
			item = getGroupCategory(itemId);
			break;
		case 1:
			item = getGroup(itemId);
			break;
		case 100:
			item = getContactRecord(itemId);
			break;
		case 16:
			item = getGroup(itemId);
			break;

		default:
			break;
		}
		return item;
	}

	/* 同locateItem功能，只不过强转成ChatObject类型后返回 */
	@NonNull
	public com.taltevan.objects.ChatObject getChatObject(int itemType, int itemId) {
		// A null result, as from an unknown type, also fails instanceof, so the method throws
		// after logging a stack and never returns null.
		com.taltevan.objects.HashKeys chatObject = getObject(itemType, itemId);
		if (chatObject instanceof com.taltevan.objects.ChatObject) {
			return (com.taltevan.objects.ChatObject) chatObject;
		} else {
			TaltevanLog.logWithStack("debugTest");
			throw new ClassCastException("not chat type: " + itemType + " , "
					+ itemId);
		}
	}

	/* 同locateItemByUnifiedId功能，只不过强转成ChatObject类型后返回 */
	@NonNull
	public com.taltevan.objects.ChatObject getChatObject(String unifiedId) {
		// Same check as the typed overload; a string that resolves to nothing or to a non-chat
		// object throws ClassCastException.
		com.taltevan.objects.HashKeys chatObject = getBaseObject(unifiedId);
		if (chatObject instanceof com.taltevan.objects.ChatObject) {
			return (com.taltevan.objects.ChatObject) chatObject;
		} else {
			TaltevanLog.logWithStack("debugTest");
			throw new ClassCastException("not chat type: " + unifiedId);
		}
	}

	public com.taltevan.objects.HashKeys getBaseObject(String unifiedId) {
		// ids[0] is used as the type code and ids[1] as the id.
		int[] ids = com.taltevan.objects.HashKeys.parse(unifiedId);
		return getObject(ids[0], ids[1]);
	}

	public UserCategory getUser(int techId) {
		// No map caches users, so every call asks the loader again.
		userCategory = (UserCategory) loader.load(99, techId);
		return userCategory;
	}

	public com.taltevan.objects.EnterpriseObject getEnterprise(int enterprise_aid_) {
		return enterpriseMap.get(enterprise_aid_);
	}

	/**
	 * Never returns null: a missing detail is created blank and stored, so hasEnterpriseDetail is
	 * true for that number from then on.
	 */
	@NonNull
	public com.taltevan.objects.EnterpriseDetail getEnterpriseDetail(int qqNumber) {
		com.taltevan.objects.EnterpriseDetail enterpriseItem = detailMap.get(qqNumber);
		if (enterpriseItem == null) {
			enterpriseItem = new com.taltevan.objects.EnterpriseDetail(qqNumber);
			detailMap.put(qqNumber, enterpriseItem);
		}
		return enterpriseItem;
	}

	// 所有企业信息中 是否有未读 true : 有 false 无
	public boolean hasUnreadEnterprise() {
		// Only enterprises that already have a detail entry count; details are not created here.
		// For example, with enterprises 7 and 9, where only 9 has a detail and it has unread
		// items, the result is true.
		int peronalAccountId = service.getUserSession().userId;
		// getUser also replaces the userCategory field as a side effect.
		UserCategory userCategory = getUser(peronalAccountId);
		List<Integer> list = userCategory.getEnterprises().keys();
		boolean hasUnread = false;
		for (int i = 0; i < list.size(); i++) {
			Integer enterprise_id_ = list.get(i);
			com.taltevan.objects.EnterpriseDetail itemDetail = detailMap
					.get(enterprise_id_);
			if (itemDetail != null) {
				hasUnread = hasUnread || itemDetail.hasUnread();
			}
		}
		return hasUnread;
	}

	public void clearCurrentSession() {
		// Does nothing when there is no current session; otherwise it marks it inactive, clears
		// its id and commits the change.
		CurrentSession cur = service.getChatSessionManager().getCurrentSession();
		if (cur != null) {
			cur.setActive(false);
			cur.setSessionId("");
			cur.commit();
		}
	}

	public boolean hasEnterpriseDetail(int qqNumber) {
		return detailMap.containsKey(qqNumber);
	}

	public IndexedMap<Integer, com.taltevan.objects.Group> getGroupMapCopy() {
		// A copy lets callers iterate without seeing later changes to the cache.
		return groupMap.copy();
	}

	public IndexedMap<Integer, com.taltevan.objects.ChannelObject> getChannelMapCopy() {
		return channelCache.copy();
	}

	/**
	 * The cache is filled on a miss: whatever the loader returns for the id is stored in groupMap
	 * and returned. getSecondaryGroup, getGroupCategory, getObjectItem, getChannel,
	 * getContact and getContactRecord follow the same pattern, each with its own map and
	 * type code.
	 */
	public com.taltevan.objects.Group getGroup(int groupId) {
		com.taltevan.objects.Group item = groupMap.get(groupId);
		if (item == null) {
			item = (com.taltevan.objects.Group) loader.load(1, groupId);
			groupMap.put(groupId, item);
		}
		return item;
	}

	/**
	 * Secondary groups use type code 16 and their own map, so the same id can be cached here and
	 * in groupMap separately.
	 */
	public com.taltevan.objects.Group getSecondaryGroup(int groupId) {
		com.taltevan.objects.Group item = secondaryGroupMap.get(groupId);
		if (item == null) {
			item = (com.taltevan.objects.Group) loader.load(16, groupId);
			secondaryGroupMap.put(groupId, item);
		}
		return item;
	}

	public com.taltevan.objects.GroupCategory getGroupCategory(int id) {
		com.taltevan.objects.GroupCategory move = groupCategoryMap.get(id);
		if (move == null) {
			move = (com.taltevan.objects.GroupCategory) loader
					.load(
							105,
							id);
			groupCategoryMap.put(id, move);
		}
		return move;
	}

	public IndexedMap<Integer, com.taltevan.objects.Group> getUnreadGroups() {
		// Scans only cached groups, loads nothing, and keeps the cache order in the result, keyed
		// by group id.
		int num = groupMap.size();
		IndexedMap<Integer, com.taltevan.objects.Group> temp = new IndexedMap<Integer, com.taltevan.objects.Group>();
		for (int i = 0; i < num; i++) {
			com.taltevan.objects.Group currentGroup = groupMap.valueAt(i);
			if (currentGroup.getUnreadCount() != 0) {
				temp.put(currentGroup.getId(),
						currentGroup);
			}
		}
		return temp;
	}

	public IndexedMap<Integer, com.taltevan.objects.ChannelObject> getUnreadChannels() {
		// Same scan over the channel cache: any channel with a non-zero unread count is copied in
		// cache order.
		int num = channelCache.size();
		IndexedMap<Integer, com.taltevan.objects.ChannelObject> temp = new IndexedMap<Integer, com.taltevan.objects.ChannelObject>();
		for (int i = 0; i < num; i++) {
			com.taltevan.objects.ChannelObject c = channelCache.valueAt(i);
			if (c.getUnreadCount() != 0) {
				temp.put(c.getId(), c);
			}
		}
		return temp;
	}

	public ObjectItem getObjectItem(int ctrlId) {
		ObjectItem item = itemMap.get(ctrlId);
		if (item == null) {
			item = (ObjectItem) loader.load(4, ctrlId);
			itemMap.put(ctrlId, item);
		}
		return item;
	}

	public IndexedMap<Integer, ObjectItem> getObjectItemMap() {
		return itemMap;
	}

	/**
	 * The ids come in cache order, the same order buildChannelMessage uses.
	 */
	public List<Integer> getChannelIds() {
		return channelCache.keys();
	}

	public IndexedMap<Integer, com.taltevan.objects.ChannelObject> getChannelMap() {
		return channelCache;
	}

	// /////////////////////////// Board
	// Cache////////////////////////////////////////
	public com.taltevan.objects.ChannelObject getChannel(int channelId) {
		// Type code 8 is used for channels, including those requested through getObject with type
		// 5.
		com.taltevan.objects.ChannelObject c = channelCache.get(channelId);
		if (c == null) {
			c = (com.taltevan.objects.ChannelObject) loader.load(8, channelId);
			channelCache.put(channelId, c);
		}
		return c;
	}

	// inserts the channel before the first cached channel it does not sort after
	public void addChannel(com.taltevan.objects.ChannelObject board) {
		// An id already cached is ignored. Otherwise the scan stops at the first cached channel
		// that the new one compares less than or equal to. For example, with cached channels A, B
		// and C, a channel that compares after A but not after B is inserted at index 1; one that
		// compares after all three is appended with put.
		if (channelCache.containsKey(board.getId()) == false) {
			for (int index = 0; index < channelCache.size(); index++) {
				com.taltevan.objects.ChannelObject cur = channelCache.valueAt(index);
				if (board.compareOrder(cur) <= 0) {
					channelCache.insert(board.getId(), index,
							board);
					return;
				}
			}
			channelCache.put(board.getId(), board);
		}
	}

	// //////////////////////// End
	// Board////////////////////////////////////////////////

	// //////////////////////// ContactInfo////////////////////////////////

	public com.taltevan.objects.ContactInfo2 getContact(int qqNumber) {
		// Type code 0 is used for contacts; containsFriend calls hasContactInfo first so that this
		// method does not load.
		com.taltevan.objects.ContactInfo2 item = contactInfoMap.get(qqNumber);
		if (item == null) {
			item = (com.taltevan.objects.ContactInfo2) loader.load(0, qqNumber);
			contactInfoMap.put(qqNumber, item);
		}
		return item;
	}

	public com.taltevan.objects.ContactRecord getContactRecord(int macIdOrwxNo) {
		com.taltevan.objects.ContactRecord item = contactRecordMap.get(macIdOrwxNo);
		if (item == null) {
			item = (com.taltevan.objects.ContactRecord) loader.load(100, macIdOrwxNo);
			contactRecordMap.put(macIdOrwxNo, item);
		}
		return item;
	}

	public com.taltevan.objects.ContactRecord findContactRecordByQNumber(int qNumber) {
		// A linear scan of the cached records that returns the first one with this qNumber; it
		// neither uses linkMap nor loads anything.
		int num = contactRecordMap.size();
		for (int i = 0; i < num; i++) {
			com.taltevan.objects.ContactRecord currentItem = contactRecordMap.valueAt(i);
			if (currentItem.getQNumber() == qNumber) {
				return contactRecordMap.valueAt(i);
			}
		}
		return null;
	}

	public com.taltevan.objects.ContactRecord getLinkedContactRecord(int qNumber) {
		// A two-step lookup from qNumber to record id to record; it returns null if there is no
		// link or the record is no longer cached, and it never loads.
		Integer item = linkMap.get(qNumber);
		if (item == null)
			return null;
		return contactRecordMap.get(item);
	}

	public void linkContactRecord(int qNumber, int record) {
		// Links are made only to cached records; linking the same qNumber again replaces the
		// earlier record id.
		if (contactRecordMap.containsKey(record) == false)
			return;
		linkMap.put(qNumber, record);
	}

	public void unloadAllContactInfo() {
		// unload all person's contact info
		com.taltevan.objects.ContactInfo2.setUpdateInterval(300);
		int num = contactRecordMap.size();
		for (int i = 0; i < num; i++)
			unloadLocation(contactRecordMap.valueAt(i).getId());
		com.taltevan.objects.ContactInfo2.flushUpdates();
		com.taltevan.objects.ContactInfo2.setUpdateInterval(10);
	}

	/**
	 * getContactRecord loads the record on a miss, so ids that are not cached yet get loaded
	 * before they are unloaded.
	 */
	private void unloadLocation(int idIndex) {
		// After the record unloads, spFilter is told the id so that it can update its list.
		com.taltevan.objects.ContactRecord item = getContactRecord(idIndex);
		if (item == null)
			return;
		item.unload();
		spFilter.onContactUnloaded(idIndex);
	}

	// //////////////////////// End contactInfo////////////////////////////////
	private void releaseUserCategory() {
		// Only the object from the latest getUser call is released.
		if (userCategory != null) {
			loader.release(userCategory);
			userCategory = null;
		}
	}

	public void removeContactInfo(int qqNumber) {
		// Only the cache entry is dropped; the loader is not asked to release the object, and the
		// database row stays.
		com.taltevan.objects.ContactInfo2 item = contactInfoMap
				.get(qqNumber);
		if (item != null)
			contactInfoMap.remove(qqNumber);
	}

	private void clearContactInfo() {
		// Each contact is released to the loader before the map is emptied.
		int num = contactInfoMap.size();
		com.taltevan.objects.ContactInfo2 item;
		for (int i = 0; i < num; i++) {
			item = contactInfoMap.valueAt(i);
			loader.release(item);
		}
		contactInfoMap.clear();
	}

	public void removeGroup(int groupId) {
		// Does nothing for an uncached id. Otherwise the group leaves the cache and its category
		// and is released; the database row is removed only by deleteGroup.
		com.taltevan.objects.Group item = groupMap.get(groupId);
		if (item != null) {
			groupMap.remove(groupId);
			removeGroupFromCategory(groupId);
			loader.release(item);
		}
	}

	private void removeGroupFromCategory(int groupId) {
		com.taltevan.objects.GroupCategory group;
		// The loop stops at the first category holding the group, so at most one category loses it
		// per call.
		for (int i = 0; i < groupCategoryMap.size(); i++) {
			group = groupCategoryMap.valueAt(i);
			if (group.hasMember(groupId) == true) {
				group.removeMember(groupId);
				break;
			}
		}
	}

	private void clearEnterprises() {
		int num = enterpriseMap.size();
		com.taltevan.objects.EnterpriseObject item;
		for (int i = 0; i < num; i++) {
			item = enterpriseMap.valueAt(i);
			loader.release(item);
		}
		enterpriseMap.clear();
	}

	public void removeChannel(int channelId) {
		// Removes the channel from the cache only; deleteChannel removes its database row.
		com.taltevan.objects.ChannelObject c = channelCache.get(channelId);
		if (c != null) {
			channelCache.remove(channelId);
			loader.release(c);
		}
	}

	public void clearChannels() {
		if (channelCache != null)
			channelCache.clear();
	}

	private void clearGroups() {
		// Groups and categories are both released before either map is emptied.
		int num = groupMap.size();
		for (int i = 0; i < num; i++) {
			com.taltevan.objects.Group item = groupMap.valueAt(i);
			loader.release(item);

		}
		for (int i = 0; i < groupCategoryMap.size(); i++) {
			loader.release(groupCategoryMap.valueAt(i));

		}
		groupMap.clear();
		groupCategoryMap.clear();
	}

	public void clearObjectItems() {
		if (itemMap != null) {
			int num = itemMap.size();
			for (int i = 0; i < num; i++) {
				ObjectItem item = itemMap.valueAt(i);
				loader.release(item);
			}
			itemMap.clear();
		}
	}

	public void removeContactRecord(int macIdOrwxNo) {
		// The qNumber link pointing at this record is removed as well, so getLinkedContactRecord
		// stops finding it.
		com.taltevan.objects.ContactRecord item = contactRecordMap.get(macIdOrwxNo);
		if (item != null) {
			contactRecordMap.remove(macIdOrwxNo);
			loader.release(item);
			linkMap.remove(item.getQNumber());
		}
	}

	private void clearContactRecords() {
		int num = contactRecordMap.size();
		com.taltevan.objects.ContactRecord item;
		for (int i = 0; i < num; i++) {
			item = contactRecordMap.valueAt(i);
			loader.release(item);
		}
		// Links are cleared with the records because every link holds a record id.
		contactRecordMap.clear();
		linkMap.clear();
	}

	public void cleanAll() {
		// Objects are released and caches emptied before the helpers are cleaned. channelCache,
		// secondaryGroupMap and detailMap are not emptied by this method; clearChannels empties
		// the channel cache.
		pmSessionInfo.clear();
		releaseUserCategory();
		clearContactInfo();
		clearEnterprises();
		clearGroups();
		clearContactRecords();
		clearObjectItems();
		recentListManager.clean();
		recentListManager.clearCache();
		recentListBG.clean();
		recentListBG.clearCache();
		spFilter.clean();
		channelListBg.clean();
		settingBackground.clean();
		groupInfoBackground.clean();
		remindManager.clean();
		propagandaBoxManager.clean();
		webFileListManager.clean();
		memorandumBG.clean();
		processUploadBG.clean();
		objectBoardBG.clean();
		appGuideMgr.clean();
		boardInfoBG.clean();
		searchChatBG.clean();
		shortVideoListBackground.clean();
	}

	// //////////////////////////////////////////////////////////
	// // operate the database
	public void replaceUserAndLoginData() {
		// The account data and the user row saved under the session's userId are written in one
		// transaction.
		TaltevanLog.debug("replaceUserAndLoginData db start");
		database.beginTransaction(true);
		{
			// login
			database.getAccountDb().write(service);
		}
		{
			// user
			database.getUserDb().save(this, service.getUserSession().userId);
		}

		database.endTransaction();
		TaltevanLog.debug("replaceUserAndLoginData db end");
	}

	public void replaceItem(String unifiedId) {
		// Null or empty ids are ignored, and only type codes 0, 1, 8 and 16 are written; each
		// write opens and ends its own transaction.
		if (!TextUtils.isEmpty(unifiedId)) {
			int[] ids = com.taltevan.objects.HashKeys.parse(unifiedId);
			int itemType = ids[0];
			int itemId = ids[1];
			switch (itemType) {
			case 0:
				replaceFriend(itemId);
				break;
			case 1:
				replaceGroup(itemId);
				break;
			case 8:
				replaceChannel(itemId);
				break;
			case 16:
				replaceSecondaryGroup(itemId);
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Dispatches the same way as replaceItem, but the outer begin/end wraps the per-item
	 * transactions that each replace method opens.
	 */
	public void replaceItems(@NonNull ArrayList<String> unifiedIds) {//批量添加
		database.beginTransaction(true);
		for (String unifiedId : unifiedIds) {
		if (!TextUtils.isEmpty(unifiedId)) {
			int[] ids = com.taltevan.objects.HashKeys.parse(unifiedId);
			int itemType = ids[0];
			int itemId = ids[1];
			switch (itemType) {
			case 0:
				replaceFriend(itemId);
				break;
			case 1:
				replaceGroup(itemId);
				break;
			case 8:
				replaceChannel(itemId);
				break;
			case 16:
				replaceSecondaryGroup(itemId);
				break;
			default:
				break;
			}
		}
		}
		database.endTransaction();
	}

	public void replaceRecently() {
		TaltevanLog.debug("replaceRencetly db start");
		database.beginTransaction(true);
		{
			// The whole recent session list is written out from this manager's state.
			database.getSessionListDb().write(this);
		}
		database.endTransaction();
		TaltevanLog.debug("replaceRencetly db end");
	}

	public void replaceSafeRecently() {
		TaltevanLog.debug("replaceSafeRencetly db start");
		database.beginTransaction(true);
		{
			// The whole safe recent list is replaced from this manager's state.
			database.getSafeRecentlyDb().replaceAll(this);
		}
		database.endTransaction();
		TaltevanLog.debug("replaceSafeRencetly db end");
	}

	public void replaceGroups() {
		TaltevanLog.debug("replaceNorGroup db start");
		database.beginTransaction(true);
		{
			com.taltevan.db.GroupChatDb ctd = database.getGroupChatDb();
			// Only groups in the cache are written, one by one by key, inside a single
			// transaction.
			int num = groupMap.size();
			for (int i = 0; i < num; i++) {
				ctd.write(this,
						groupMap.keyAt(i));
			}

		}
		database.endTransaction();
		TaltevanLog.debug("replaceNorGroup db end");
	}

	public void replaceChannels() {
		TaltevanLog.debug("replaceChannel db start");
		database.beginTransaction(true);
		{
			com.taltevan.db.ChannelDb ctd = database.getChannelDb();
			// Every cached channel is replaced by its key inside a single transaction.
			int num = channelCache.size();
			for (int i = 0; i < num; i++) {
				ctd.replace(this,
						channelCache.keyAt(i));
			}

		}
		database.endTransaction();
		TaltevanLog.debug("replaceChannel db end");
	}

	public void replaceGroup(int groupId) {
		TaltevanLog.debug("replaceNorGroup db start gid= " + groupId);
		database.beginTransaction(true);
		{
			com.taltevan.db.GroupChatDb ctd = database.getGroupChatDb();
			ctd.write(this, groupId);
		}
		database.endTransaction();
		TaltevanLog.debug("replaceNorGroup db end gid= " + groupId);
	}

	public void replaceSecondaryGroup(int groupId) {
		TaltevanLog.debug("replaceNorGroup db start gid= " + groupId);
		database.beginTransaction(true);
		{
			// Secondary groups are stored in the safe group table, not in the group chat table
			// that replaceGroup uses.
			database.getSafeGroupDb().insertGroup(this, groupId);
		}
		database.endTransaction();
		TaltevanLog.debug("replaceNorGroup db end gid= " + groupId);
	}

	public void replaceChannel(int channelId) {
		TaltevanLog.debug("replaceChannel db start gid= " + channelId);
		database.beginTransaction(true);
		{
			com.taltevan.db.ChannelDb ctd = database.getChannelDb();
			ctd.replace(this, channelId);
		}
		database.endTransaction();
		TaltevanLog.debug("replaceChannel db end gid= " + channelId);
	}

	public void replaceFriendSp() {
		TaltevanLog.debug("replaceFriendSp db start");
		database.beginTransaction(true);
		{
			com.taltevan.db.FriendSpDb pt = database.getFriendSpDb();
			// Each cached contact record is written by its id.
			int num = contactRecordMap.size();
			for (int i = 0; i < num; i++) {
				pt.write(this, contactRecordMap.valueAt(i).getId());
			}

		}
		database.endTransaction();
		TaltevanLog.debug("replaceFriendSp db end");
	}

	public void replaceFriends(ArrayList<Integer> ids) {
		TaltevanLog.debug("replaceFriends db start");
		database.beginTransaction(true);
		{
			com.taltevan.db.FriendDb fi = database.getFriendDb();
			// An empty list still begins and ends a transaction.
			for (int i = 0, j = ids.size(); i < j; i++) {
				fi.write(this, ids.get(i));
			}

		}
		database.endTransaction();
		TaltevanLog.debug("replaceFriends db end");
	}

	public void replaceFriend(int qqNumber) {
		TaltevanLog.debug("replaceFriend db start");
		database.beginTransaction(true);
		{
			database.getFriendDb().write(this, qqNumber);
		}
		database.endTransaction();
		TaltevanLog.debug("replaceFriend db end");
	}

	public void replaceFriendList(List<Integer> idList) {
		TaltevanLog.debug("replaceFriend db start");
		database.beginTransaction(true);
		{
			com.taltevan.db.FriendDb fi = database.getFriendDb();
			// Same write as replaceFriends, taking any List; loadContacts and updateFriends call
			// it.
			for (int i = 0; i < idList.size(); i++)
				fi.write(this, idList.get(i));
		}
		database.endTransaction();
		TaltevanLog.debug("replaceFriend db end");
	}

	public void replaceEnterpriseInfo(@NonNull List<Integer> ids) {
		int num = ids.size();
		TaltevanLog.debug("replaceEnterpriseInfo db start" + num);
		// An empty list returns before any transaction. Ids without a cached detail are skipped,
		// so only details made by getEnterpriseDetail are written.
		if (ids.isEmpty()) {
			return;
		}
		database.beginTransaction(false);
		com.taltevan.db.EnterpriseInfoDb ei = database.getEnterpriseInfoDb();
		com.taltevan.objects.EnterpriseDetail item;
		for (int i = 0; i < num; i++) {
			item = detailMap.get(ids.get(i));
			if (item != null) {
				ei.write(item);
			}
		}
		database.endTransaction();
		TaltevanLog.debug("replaceEnterpriseInfo db end");
	}

	public void replaceAllEnterpriseInfo() {
		database.beginTransaction(false);
		{
			// Every cached detail is written, blank ones included.
			for (com.taltevan.objects.EnterpriseDetail item : detailMap.values()) {
				database.getEnterpriseInfoDb().write(item);
			}
		}
		database.endTransaction();
	}

	public void replaceMessage(com.taltevan.chatMsg.ChatMessage msg) {
		database.beginTransaction(true);
		{
			ChatMessageDb ch = database.getChatMessageDb();
			ch.replace(msg);
		}
		database.endTransaction();
	}

	public void replaceMessages(ObjectList<com.taltevan.chatMsg.ChatMessage> msgList) {
		database.beginTransaction(false);
		{
			// Every message in the list is replaced inside one transaction.
			ChatMessageDb ch = database.getChatMessageDb();
			for (int i = 0; i < msgList.size(); i++) {

				ch.replace(msgList.get(i));
			}
		}
		database.endTransaction();
	}

	public void replaceMessageCache(
			IndexedMap<Integer, com.taltevan.chatMsg.ChatMessage> msgCache) {
		database.beginTransaction(false);
		{
			ChatMessageDb ch = database.getChatMessageDb();
			// Only the values of the cache are written; its keys are not used.
			int num = msgCache.size();
			for (int i = 0; i < num; i++) {
				ch.replace(msgCache.valueAt(i));
			}
		}
		database.endTransaction();
	}

	public void replaceShortVideoFile(com.taltevan.chatMsg.ShortVideoMessage file) {
		TaltevanLog.debug("replaceShortVideoFile db start");
		// The message row and the video row are written in two separate transactions, message
		// first.
		replaceMessage((com.taltevan.chatMsg.ChatMessage) file);
		database.beginTransaction(true);
		{
			database.getShortVideoFileDb().insert(file.getVideo());
		}
		database.endTransaction();
		TaltevanLog.debug("replaceShortVideoFile db end");
	}

	// /////////////////////////////////////// 网盘数据文件操作接口开始
	// ///////////////////////////////////////
	// 本地数据库增加数据
	public void addNetdiskFile(com.taltevan.objects.other.NetdiskFile file) {
		// Written without a transaction of its own.
		database.getNetdiskDb().write(file);
	}

	// 本地数据库更新数据
	public void updateNetdiskFilePath(long id, String filePath) {
		// The path is updated through the file table, keyed by id.
		database.getFileDb()
				.updatePath(id, filePath);
	}

	// 内存缓存网盘文件数据
	public void cacheNetdiskFiles(ObjectList<com.taltevan.objects.other.NetdiskFile> diskFiles) {
		// Only the board info memory cache is filled; nothing is written to the database.
		boardInfoBG.getMemoryCache().put(diskFiles);
	}

	// 批量保存网盘文件数据到本地数据库
	public void saveNetdiskFiles(ObjectList<com.taltevan.objects.other.NetdiskFile> diskFiles) {
		// The start time is taken before the transaction so that the logged cost covers the whole
		// batch.
		long currentMillis = System.currentTimeMillis();
		database.beginTransaction(true);
		com.taltevan.db.NetdiskDb netdisk = database.getNetdiskDb();
		for (int i = 0; i < diskFiles.size(); i++) {
			netdisk.write(diskFiles.get(i));
		}
		database.endTransaction();
		TaltevanLog.info("Netdisk, saveToDB, files, timeCost="
				+ (System.currentTimeMillis() - currentMillis) + "ms.");
	}

	// 本地数据库删除网盘文件记录
	public void deleteNetdiskFile(String fileName) {
		// The row is removed by file name.
		database.beginTransaction(true);
		database.getNetdiskDb()
				.delete(fileName);
		database.endTransaction();
	}

	// ///////////////////////////////////////网盘数据文件读取操作接口结束///////////////////////////////////////

	public void deleteFriendSp(int macOrWxoNumber) {
		TaltevanLog.debug("deleteFriendSp db start");
		database.beginTransaction(true);
		{
			com.taltevan.db.FriendSpDb pt = database.getFriendSpDb();
			pt.delete(macOrWxoNumber);
		}
		database.endTransaction();
		TaltevanLog.debug("deleteFriendSp db end");
	}

	public void deleteWebFile(int messageId) {
		TaltevanLog.debug("deleteWebFile db start");
		database.beginTransaction(true);
		{
			ChatMessageDb ch = database.getChatMessageDb();
			// The web file is removed as a chat message row by its message id.
			ch.delete(messageId);
		}
		database.endTransaction();
		TaltevanLog.debug("deleteWebFile db end");
	}

	public void deleteGroup(int gid) {
		TaltevanLog.debug("deleteNorGroupDB db start gid= " + gid);
		database.beginTransaction(true);
		{
			database.getGroupChatDb().delete(gid);
		}
		database.endTransaction();
		TaltevanLog.debug("deleteNorGroupDB db end gid= " + gid);
	}

	public void deleteChannel(int cid) {
		TaltevanLog.debug("deleteChannelDB db start cid= " + cid);
		database.beginTransaction(true);
		{
			database.getChannelDb().deleteById(cid);
		}
		database.endTransaction();
		TaltevanLog.debug("deleteNorGroupDB db end gid= " + cid);
	}

	public boolean isLoaded(String id) {
		// The loader is asked by string key; the caches of this class are not consulted.
		return loader.isLoaded(id);
	}

	public boolean isItemLoaded(int itemType, int itemId) {
		// The key is built from the type code and the id in the same form the loader checks.
		return isLoaded(com.taltevan.objects.HashKeys.makeKey(itemType, itemId));
	}

	public boolean hasContactInfo(int qqNumber) {
		// The has* methods only check their cache and never load, unlike the matching get*
		// methods.
		return contactInfoMap.containsKey(qqNumber);
	}

	public boolean hasEnterprise(int enterprise_aid_) {
		return enterpriseMap.containsKey(enterprise_aid_);
	}

	public boolean hasChannel(int channelId) {
		return channelCache.containsKey(channelId);
	}

	public boolean hasGroup(int groupId) {
		return groupMap.containsKey(groupId);
	}

	public boolean hasContactRecord(int macIdOrwxNo) {
		return contactRecordMap.containsKey(macIdOrwxNo);
	}

	public void registerAllMsgHandlers() {
		recentListManager.registerActivityMsgHandlers();
		recentListBG.registerActivityMsgHandlers();
		spFilter.registerActivityMsgHandlers();
		channelListBg.registerActivityMsgHandlers();
		settingBackground.registerActivityMsgHandlers();
		groupInfoBackground.registerActivityMsgHandlers();
		remindManager.registerActivityMsgHandlers();
		webFileListManager.registerActivityMsgHandlers();
		memorandumBG.registerActivityMsgHandlers();
		processUploadBG.registerActivityMsgHandlers();
		objectBoardBG.registerActivityMsgHandlers();
		propagandaBoxManager.registerActivityMsgHandlers();
		appGuideMgr.registerActivityMsgHandlers();
		boardInfoBG.registerActivityMsgHandlers();
		searchChatBG.registerActivityMsgHandlers();
		shortVideoListBackground.registerActivityMsgHandlers();
		groupBG.registerActivityMsgHandlers();
		syncHandler.registerActivityMsgHandlers();
		// A new emoticon helper is made on each call and not kept, so each call registers another
		// one.
		new com.taltevan.objmgr.background.CustomEmoticonBG(service).registerActivityMsgHandlers();
	}

	public com.taltevan.objmgr.background.RecentListManager getRecentListManager() {
		return recentListManager;
	}

	public com.taltevan.objmgr.background.RecentListBG getRecentListBG() {
		return recentListBG;
	}

	public com.taltevan.objmgr.background.SpFilter getSpFilter() {
		return spFilter;
	}

	public com.taltevan.objmgr.background.ChannelListBg getChannelListBg() {
		return channelListBg;
	}

	public com.taltevan.objmgr.background.SettingBackground getSettingBackground() {
		return settingBackground;
	}

	public com.taltevan.objmgr.background.GroupInfoBackground getGroupInfoBackground() {
		return groupInfoBackground;
	}

	public com.taltevan.objmgr.background.RemindManager getRemindManager() {
		return remindManager;
	}

	public com.taltevan.objmgr.background.WebFileListManager getWebFileListManager() {
		return webFileListManager;
	}

	public MemorandumBG getMemorandumBG() {
		return memorandumBG;
	}

	public com.taltevan.objmgr.background.ProcessUploadBG getProcessUploadBG() {
		return processUploadBG;
	}

	public com.taltevan.objmgr.background.ObjectBoardBG getObjectBoardBG() {
		return objectBoardBG;
	}

	public com.taltevan.objmgr.background.BoardInfoBG getBoardInfoBG() {
		return boardInfoBG;
	}

	public com.taltevan.objmgr.background.PropagandaBoxManager getPropagandaBoxManager() {
		return propagandaBoxManager;
	}

	public AppGuideMgr getAppGuideMgr() {
		return appGuideMgr;
	}

	public com.taltevan.objmgr.background.SearchChatBG getSearchChatBG() {
		return searchChatBG;
	}

	public com.taltevan.objmgr.background.ShortVideoListBackground getShortVideoListBackground() {
		return shortVideoListBackground;
	}

	public com.taltevan.objmgr.background.GroupBG getGroupBG() {
		return groupBG;
	}

	public com.taltevan.objmgr.background.SensitiveWordsBG getSensitiveWordsBG() {
		return sensitiveWordsBG;
	}

	public com.taltevan.objmgr.background.ObjectListSyncHandler getSyncHandler() {
		return syncHandler;
	}

	public void initRecentlyBG(IndexedMap<String, Version> recentItems) {
		TaltevanLog.debug("CCObjectManager, initRecentlyBG, size="
				+ recentItems.size());
		// Restores the recent list from stored items; updateRecentlyBG merges into it instead.
		recentListManager.restoreList(recentItems);
	}

	public void initSafeRecentlyBG(IndexedMap<String, Version> recentItems) {
		TaltevanLog.debug("CCObjectManager, initSafeRecentlyBG, size="
				+ recentItems.size());
		recentListBG.initFromList(recentItems);
	}

	public void updateRecentlyBG(IndexedMap<String, Version> recentItems,
			boolean fullUpdate) {
		TaltevanLog.debug("CCObjectManager, updateRecentlyBG, size="
				+ recentItems.size() + " , " + fullUpdate);
		recentListManager.mergeList(recentItems, fullUpdate);
	}

	public void initSpFilter() {
		// The live contactRecordMap is passed, so the filter sees later changes to the cache.
		spFilter.init(contactRecordMap);
	}

	private void initChannelListBg() {
		// The live groupCategoryMap is handed over as the channel list's map.
		channelListBg.setChannelMap(groupCategoryMap);

	}

	public PmSessionInfo getPmSessionInfo() {
		return pmSessionInfo;
	}

	public PendingQueue getPendingQueue() {
		return pendingQueue;
	}

	private void initBoardInfo() {
		// Local data is loaded first, then the filter is cleared with null, then the file cache is
		// loaded.
		boardInfoBG.loadLocal();
		boardInfoBG.setFilter((String[]) null);
		boardInfoBG.getFileCache().load();
	}

	public void sortChannels() {
		// Reorders the cache by compareOrder, the same order addChannel keeps when inserting.
		channelCache
				.sort(new ItemComparator<com.taltevan.objects.ChannelObject>() {
					@Override
					public int compare(com.taltevan.objects.ChannelObject obj1,
							com.taltevan.objects.ChannelObject obj2) {
						return obj1.compareOrder(obj2);
					}
				});
	}

	public ChannelMessage buildChannelMessage(boolean fullUpdate) {
		// Slot i of the message is filled from valueAt(i), so the message lists the channels in
		// cache order. For example, three cached channels give a count of 3 and slots 0 to 2.
		int channelNum = channelCache.size();
		ChannelMessage information = ChannelMessage
				.create(11);
		information.setCount(channelNum);
		for (int i = 0; i < channelNum; i++) {
			com.taltevan.objects.ChannelObject channel = channelCache.valueAt(i);
			information.setKeyId(i, channel.getId());
			information.setKeyName(i, channel.getName());
			information.setTimeStamp(i, channel.getTimeStamp());
			information.setUnreadCount(i, channel.getUnreadCount());
			information.setTop(i, channel.isTop());
			information.setLastMessage(i, channel.getLastMessage());
			information.setCreatorId(i, channel.getCreatorId());
		}
		information.setFullUpdate(fullUpdate);
		return information;
	}


	// ---- Reached by the protocols and services beside the caches above ----

	private List<Integer> recentContacts = new ArrayList<Integer>();
	/**
	 * Set by notifyFriendListLoaded; recentContacts beside it holds the ids gathered by
	 * setRecentContacts.
	 */
	private boolean friendListLoaded = false;

	public com.taltevan.db.ContactDb getContactDb() {
		return database.getContactDb();
	}

	public com.taltevan.db.ChatCacheDb getChatCache() {
		return database.getChatCacheDb();
	}

	public com.taltevan.db.EmojiDb getEmoticonDb() {
		return database.getEmojiDb();
	}

	public LoginInfo getLoginHistory() {
		return service.getLoginInfo();
	}

	public IndexedMap<Integer, com.taltevan.objects.ContactInfo2> getContactMapCopy() {
		return contactInfoMap.copy();
	}

	/** Channels whose message mode is set; they are all kept in the channel cache. */
	public IndexedMap<Integer, com.taltevan.objects.ChannelObject> getMsgModChannelMap() {
		// Returns the live cache itself, so every cached channel is included.
		return channelCache;
	}

	/** The contacts the user has shielded. */
	public List<Integer> getBlockedIds() {
		// Only cached contacts with shield type 1 are returned, in cache order, and none are
		// loaded.
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < contactInfoMap.size(); i++) {
			if (contactInfoMap.valueAt(i).getShieldType() == 1) {
				ids.add(contactInfoMap.keyAt(i));
			}
		}
		return ids;
	}

	public boolean containsFriend(int uid) {
		// hasContactInfo comes first, so an uncached uid gives false without loading.
		return hasContactInfo(uid) && getContact(uid).isFriend();
	}

	public void refreshGroup(int groupId) {
		// getGroup loads the group on a miss before it is passed on for refresh.
		service.refreshObject(getGroup(groupId));
	}

	public void refreshChannel(int channelId) {
		service.refreshObject(getChannel(channelId));
	}

	public void refreshGroups() {
		groupBG.refresh();
	}

	/** Sends the clients the recent conversations again. */
	public void refreshSessions() {
		recentListManager.notifyAllUpdate();
	}

	/** The safe recent list changed: the clients get it again. */
	public void notifyRecentChanged() {
		recentListBG.notifyFullRefresh();
	}

	public void refreshContactOrder() {
		spFilter.refresh();
	}

	public void removeRecentChat(int uid) {
		// The key uses type code 0 with the uid, so only contact chats are removed this way.
		recentListManager.removeItem(com.taltevan.objects.HashKeys.makeKey(0, uid), false);
	}

	/** Forgets the objects with these keys. */
	public void removeObjects(ArrayList<String> keys) {
		// Only type codes 0, 1 and 8 are removed, and only from the caches; the database rows
		// stay.
		for (String key : keys) {
			int id = com.taltevan.objects.HashKeys.getId(key);
			switch (com.taltevan.objects.HashKeys.getType(key)) {
			case 0:
				removeContactInfo(id);
				break;
			case 1:
				removeGroup(id);
				break;
			case 8:
				removeChannel(id);
				break;
			default:
				break;
			}
		}
	}

	/** Forgets the contact of this id (its callers pass one contact's id). */
	public void removeObject(int id) {
		removeContactInfo(id);
	}

	public void removeGroupCache(int groupId) {
		groupBG.removeGroup(groupId);
	}

	public void clearGroupMembers(int groupId) {
		// getGroup loads the group on a miss before its member ids are cleared.
		getGroup(groupId).clearMemberIds();
	}

	public void clearGroupMessages(int groupId) {
		// The table is looked up by the group's key with type code 1.
		database.getChannelTable(com.taltevan.objects.HashKeys.makeKey(1, groupId)).clear();
	}

	/** Nothing of the chat is left to notify about. */
	public void clearDirty(String hashKey) {
		// Throws ClassCastException when the key does not resolve to a chat object.
		getChatObject(hashKey).clearNotify();
	}

	public void clearRecently() {
		// The table is cleared, the load state is set to 1, and the current list is written back;
		// no transaction wraps these steps.
		database.getSessionListDb().clear();
		recentListManager.setLoadState(1);
		database.getSessionListDb().write(this);
	}

	public void clearSafeRecently() {
		// Same sequence for the safe recent list through recentListBG.
		database.getSafeRecentlyDb().clear();
		recentListBG.setLoadState(1);
		database.getSafeRecentlyDb().replaceAll(this);
	}

	public void markGroupCreated(int groupId) {
		// The group is marked active in memory first and then written with replaceGroup.
		getGroup(groupId).setActive(true);
		replaceGroup(groupId);
	}

	public void onGroupsLoaded() {
		groupBG.finishLoading();
	}

	public void onChannelJoined(int channelId) {
		// The channel is stored before the refresh is sent.
		replaceChannel(channelId);
		refreshChannel(channelId);
	}

	public void saveChannel(com.taltevan.objects.ChannelObject channel) {
		replaceChannel(channel.getId());
	}

	public void resetChannels() {
		channelListBg.resetChannels();
	}

	/** Makes sure these contacts are known; the ones not yet known are made and stored. */
	public void loadContacts(List<Integer> ids) {
		// Only ids not yet cached are loaded and then written. For example, with ids 3 and 5 where
		// 3 is already cached, only 5 is loaded and stored. An empty result still goes to
		// replaceFriendList.
		List<Integer> added = new ArrayList<Integer>();
		for (Integer id : ids) {
			if (!hasContactInfo(id)) {
				getContact(id);
				added.add(id);
			}
		}
		replaceFriendList(added);
	}

	public void addContacts(List<Integer> ids) {
		loadContacts(ids);
	}

	/** The friends changed: they are stored. */
	public void updateFriends(List<Integer> ids) {
		// Writes every given id, whether cached or not.
		replaceFriendList(ids);
	}

	public void notifyFriendListLoaded() {
		// The flag is set before spFilter's list is sent through the service.
		friendListLoaded = true;
		service.sendPM(spFilter.getListPM());
	}

	public void updateGroupCategories(java.util.LinkedList<Integer> ids) {
		for (Integer id : ids) {
			// getGroupCategory loads each category on a miss before it is refreshed.
			service.refreshObject(getGroupCategory(id));
		}
	}

	/** Takes the server's recent list: its chats newest first, each with its newest time as the revision. */
	public void loadRecentList(IndexedMap<String, Version> list, boolean truncate) {
		// truncate fills the same mergeList slot that updateRecentlyBG uses for fullUpdate.
		recentListManager.mergeList(list, truncate);
	}

	public void setRecentContacts(List<Integer> ids, boolean replace) {
		// With replace the list starts empty; otherwise ids are appended, and ids already present
		// are skipped. For example, [1, 2] plus [2, 3] without replace gives [1, 2, 3].
		if (replace) {
			recentContacts.clear();
		}
		for (Integer id : ids) {
			if (!recentContacts.contains(id)) {
				recentContacts.add(id);
			}
		}
	}

	public void notifyRecentContactsLoaded() {
		// Only the gathered ids that are not cached yet get loaded and written.
		loadContacts(recentContacts);
	}

	/** Stops the transfer of the web file with this id. */
	public void cancelDownload(int fileId) {
		// An unknown id does nothing; a known file is only marked paused.
		com.taltevan.chatMsg.ChatMsgBase file = webFileListManager.getFile(fileId);
		if (file != null) {
			file.setPaused(true);
		}
	}

	public void saveFile(com.taltevan.chatMsg.ChatMsgBase file) {
		// Has no transaction of its own; saveFiles wraps a batch of these calls in one.
		database.getFileDb().save(file.getMessage(), file.getMsgType(), file);
	}

	public void saveFiles(ObjectList<com.taltevan.chatMsg.ChatMsgBase> files) {
		database.beginTransaction(true);
		for (com.taltevan.chatMsg.ChatMsgBase file : files) {
			saveFile(file);
		}
		database.endTransaction();
	}

	/** The user's settings table, read when the database opens: save() keeps the offline-file limit there. */
	public com.taltevan.db.SettingDb getUserConfig() {
		// Returns the settings table that openDatabase reads through the service.
		return database.getSettingDb();
	}

}
