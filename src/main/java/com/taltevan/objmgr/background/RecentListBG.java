/*
 * Keeps the ordered list of recent chats, at most 50 long, and keeps the foreground in step with
 * it through RecentlyListPM packets. setPosition, setTopping and initFromList all go through
 * insertAndTrim, which places an item by pin flag, then time, then minor, trims the tail and tells
 * the foreground about adds and drops. Only the first refreshNum entries are shown in the
 * foreground, and load-more requests from the handler registered in registerActivityMsgHandlers
 * raise that number in steps of 10. Version items are cached per key in recentObjects, so an
 * item's pin flag and times outlive its removal from the ordered list.
 */
package com.taltevan.objmgr.background;

import android.os.Message;
import android.support.annotation.NonNull;

import com.taltevan.chatMsg.ChatMessage;
import com.taltevan.core.CoService;
import com.taltevan.core.MessageHub;
import com.taltevan.db.DatabaseManager;
import com.taltevan.db.safe.MessageTable;
import com.taltevan.misc.AppLog;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.ItemComparator;
import com.taltevan.misc.ObjectList;
import com.taltevan.misc.TimeUtil;
import com.taltevan.objects.ChatObject;
import com.taltevan.objects.ContactInfo2;
import com.taltevan.objects.HashKeys;
import com.taltevan.objects.Version;
import com.taltevan.objmgr.ObjectManager;
import com.taltevan.processPM.GroupInfoProcess;
import com.taltevan.processPM.RecentlyListPM;
import com.taltevan.processPM.SpManagePacket;
import com.taltevan.protocol.HistoryProtocol;
import com.taltevan.protocol.RecentRecordProtocol;
import com.taltevan.protocol.TopRecentlyTalkerProtocol;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class RecentListBG extends BackgroundMgr {

    private ObjectManager objectManager = null;
    /**
     * Every Version handed out by getOrCreateItem, kept by key even after the item leaves
     * recentList, so a re-added chat reuses the same object and its flags.
     */
    private Hashtable<String, Version> recentObjects = null;
    /**
     * The ordered recent list: pinned items first (higher flags first), then newest by max(extra,
     * revision), with at most 50 entries once insertAndTrim has run.
     */
    private IndexedMap<String, Version> recentList = null;
    /**
     * Keys that autoLoadItem leaves alone; a key leaves this set when removeItem removes it from
     * the list.
     */
    private Set<String> excludedKeys = null;

    private boolean loaded = false;
    private String lastKey = null;
    private ObjectList<String> sortedKeys = null;
    private int loadLimit = 20;
    /**
     * How many entries from the front of recentList the foreground shows; buildRefreshPacket sends
     * this many, and insertAndTrim sends add or remove packets depending on whether an item lands
     * below it.
     */
    private int refreshNum = 20;

    public RecentListBG(CoService service, ObjectManager objectManager) {
        super(service);
        this.objectManager = objectManager;
        this.recentObjects = new Hashtable<>();
        this.recentList = new IndexedMap<>();
        this.excludedKeys = new HashSet<>();
    }

    /**
     * Rebuilds the list from stored items without sending packets: the reset clears the list and
     * refreshNum first, then each item is ordered in, and the newest stored message of each chat
     * is applied afterwards.
     */
    public void initFromList(IndexedMap<String, Version> items) {

        if (null == objectManager)
            objectManager = m_service.getObjectManager();
        resetIfNeeded(true);
        int size = items.size();
        for (int idx = 0; idx < size; ++idx) {
            Version item = items.valueAt(idx);
            final ChatObject contactInfo = objectManager.getChatObject(item.getText());
            // The stored time is pushed into the chat object and read back, so the item ends up
            // with whatever last time the chat object keeps.
            contactInfo.setLastTime(item.getRevision());
            item.setRevision(contactInfo.getLastTime());
            insertAndTrim(item, false);
        }

        // Runs after all inserts, so it only visits entries that survived the 50-entry trim.
        reloadChatMsgs();

        loaded = true;
    }

    public IndexedMap<String, Version> getRecentList() {
        return recentList;
    }

    /**
     * For each listed chat, loads the newest message from its message table, if there is one, and
     * makes it the chat object's last message.
     */
    private void reloadChatMsgs() {
        for (int i = 0; i < recentList.size(); i++) {
            Version item = recentList.valueAt(i);
            String hashKey = item.getText();
            MessageTable messageTable = m_service.getDataManager().getCogroupTable(hashKey);
            ChatMessage lastChatMsg = null;
            if (messageTable != null) {
                lastChatMsg = messageTable.loadNewest(m_service);
            }
            if (lastChatMsg != null) {
                lastChatMsg.parseData();
                // reset last chat msg
                objectManager.getChatObject(hashKey).applyLastMessage(lastChatMsg, true);
            }
        }
    }

    /**
     * Moves a chat to the slot its new revision earns; with sendPM the foreground gets the add or
     * remove packet from insertAndTrim, then a refresh of the object itself.
     */
    public void setPosition(String hashKey, int revision, boolean overrideRevision, boolean sendPM) {

        Version item = getOrCreateItem(hashKey);
        item.setRevision(revision);
        insertAndTrim(item, sendPM);
        if (sendPM) {
            HashKeys objectInfo = m_service.getObjectManager().getBaseObject(hashKey);
            m_service.refreshObject(objectInfo);
        }
    }

    /**
     * Same ordered placement as insertAndTrim, but with no trimming, no packets and no change
     * notice.
     */
    public void insertRecent(Version item) {
        recentList.remove(item.getText());
        int size = recentList.size();
        int index = 0;
        while (index < size && !shouldPrecede(item, recentList.valueAt(index))) {
            ++index;
        }
        recentList.insert(item.getText(), index, item);
    }


    public void setTopping(String hashKey, int flags, boolean sendPM) {

        AppLog.verbose("SafeRecentlyListBG, putSafeRecentlyObjectForTopping,hashkey:" + hashKey + " , toppingIndex:" + flags + " , " + sendPM);

        Version item = null;
        // Flags 0 unpins: an existing item loses its flag, but a chat that is not in the list is
        // not added by unpinning.
        if (flags == 0) {
            item = findItem(hashKey);
            if (null != item) {
                item.setFlags(flags);
            }
            if (!recentList.containsKey(hashKey)) {
                AppLog.verbose("SafeRecentlyListBG, putSafeRecentlyObjectForTopping, 不包含");
                return;
            }
        } else if (flags < 0) {
            flags = 1;
            Version top = recentList.first();
            if (null != top)
                flags = top.getFlags() + 1;
        }

        // Reached for positive flags, negative flags and unpinning a listed key that has no cached
        // item; the cached item is created if needed and takes the flag.
        if (null == item) {
            item = getOrCreateItem(hashKey);
            item.setFlags(flags);
        }
        insertAndTrim(item, sendPM);
        // the pin is kept with the private chats list on the phone, read back at the next login
        m_service.getObjectManager().replaceSafeRecently();

        if (sendPM) {
            HashKeys hashKeys = m_service.getObjectManager().getBaseObject(hashKey);
            m_service.refreshObject(hashKeys);
        }
    }

    /**
     * Returns the cached item for the key, creating and caching a new Version with only the key
     * set when none exists.
     */
    public Version getOrCreateItem(String hashKey) {
        Version item = recentObjects.get(hashKey);
        if (null == item) {
            item = new Version(hashKey);
            recentObjects.put(hashKey, item);
        }
        return item;
    }

    private Version findItem(String hashKey) {
        return recentObjects.get(hashKey);
    }

    public Version getRecentItem(String hashKey) {
        return recentList.get(hashKey);
    }

    /**
     * True when lhs belongs at or before rhs; ties give true, so a new item goes ahead of equals.
     * E.g. lhs flags 0, time 100 against flags 2: diff -2, false; against flags 0, time 150: -50,
     * false; against time 90: 10, true.
     */
    private boolean shouldPrecede(Version lhs, Version rhs) {
        int diff = 0;
        if (lhs.getFlags() != rhs.getFlags()) {
            diff = lhs.getFlags() - rhs.getFlags();
        } else {
            int lhsRevision = Math.max(lhs.getExtra(), lhs.getRevision());
            int rhsRevision = Math.max(rhs.getExtra(), rhs.getRevision());

            if (lhsRevision != rhsRevision) {
                diff = lhsRevision - rhsRevision;
            } else {
                diff = lhs.getMinor() - rhs.getMinor();
            }
        }
        return diff >= 0;
    }


    /**
     * Places the item, trims to 50, widens refreshNum to cover typing chats, and with sendPM tells
     * the foreground about drops and the item's own add or removal; the change notice at the end
     * is sent either way.
     */
    private void insertAndTrim(Version item, boolean sendPM) {

        // check if needed to resize, AFTER insertion
        recentList.remove(item.getText());
        int size = recentList.size();
        int index = 0;
        while (index < size && !shouldPrecede(item, recentList.valueAt(index))) {
            ++index;
        }
        recentList.insert(item.getText(), index, item);

        // Drops entries from the tail while more than 50 remain, but stops at the first tail chat
        // that is typing, so the list can stay above 50.
        while (recentList.size() > 50) {
            Version back = recentList.last();
            int typingCount = m_service.getObjectManager().getChatObject(back.getText()).getTypingCount();
            if (typingCount > 0) {
                break;
            }
            recentList.removeLast();
            if (sendPM) {
                RecentlyListPM pm = RecentlyListPM.createWithSubCmd(1);
                pm.setSize(1);
                pm.setObjHashKey(0, back.getText());
                m_service.sendPM(pm);
            }
        }

        // update refreshNum based on item that is typing
        for (int i = recentList.size() - 1; i >= refreshNum; --i) {
            // Scanning from the back, the first typing entry found at index i sets refreshNum to i
            // + 1, which also ends the loop; e.g. refreshNum 20 and a typing entry at 33 give 34.
            Version ver = recentList.valueAt(i);
            int typingCount = m_service.getObjectManager().getChatObject(ver.getText()).getTypingCount();
            if (typingCount > 0) {
                refreshNum = i + 1;
            }
        }


        // The index is the insert position found above; an item landing inside the shown range is
        // sent to the foreground as an add with its time and pin flag.
        boolean appendNewItem = sendPM && index < refreshNum;
        if (appendNewItem) {
            RecentlyListPM pm = RecentlyListPM.createWithSubCmd(0);
            pm.setSize(1);
            pm.setObjHashKey(0, item.getText());
            pm.setLastTime(0, item.getRevision());
            pm.setToppingIndex(0, item.getFlags());
            m_service.sendPM(pm);
        }
        // An unpinned item landing beyond the shown range is taken out of recentList again (it
        // stays cached in recentObjects) and the foreground gets a removal.
        boolean autoTrim = sendPM && index >= refreshNum && item.getFlags() == 0;
        if (autoTrim) {
            String text = item.getText();
            recentList.remove(text);

            RecentlyListPM pm = RecentlyListPM.createWithSubCmd(1);
            pm.setSize(1);
            pm.setObjHashKey(0, text);
            m_service.sendPM(pm);
        }
        objectManager.notifyRecentChanged();
    }

    public void removeWithNotify(String hashKey) {
        removeItem(hashKey, true);
    }

    public void removeAll(List<String> hashKeys) {
        for (String hashKey : hashKeys) {
            removeWithNotify(hashKey);
        }
    }

    /**
     * Does nothing for keys not in the list; otherwise deletes the stored row and the draft, drops
     * the key from the list and the excluded set, and sends a removal packet.
     */
    public void removeItem(String hashKey, boolean notify) {
        if (recentList.containsKey(hashKey)) {
            Version item = recentList.get(hashKey);
            m_service.getDataManager().getSafeRecentlyDb().deleteByKey(hashKey, notify);
            m_service.getDataManager().getDraftTable().deleteDraft(hashKey, notify);
            recentList.remove(hashKey);
            excludedKeys.remove(hashKey);
            RecentlyListPM pm = RecentlyListPM.createWithSubCmd(1);
            pm.setSize(1);
            pm.setObjHashKey(0, item.getText());
            m_service.sendPM(pm);
        }
    }

    /**
     * Empties the list from the front, adds every removed key to the caller's list and to one
     * removal packet, then clears the stored rows and drafts in a single transaction.
     */
    public void clearAll(@NonNull ArrayList<String> hashKeys) {

        DatabaseManager databaseManager = m_service.getDataManager();

        RecentlyListPM pm = RecentlyListPM.createWithSubCmd(1);

        int index = 0;
        while (recentList.size() > 0) {
            Version item = recentList.removeFirst();
            String hashKey = item.getText();
            // The cached Version stays in recentObjects, so this makes the chat come back
            // unpinned.
            item.setFlags(0);

            pm.setObjHashKey(index, hashKey);
            hashKeys.add(hashKey);
            ++index;
        }

        m_service.getBackgroundManager().remove("1/").commit();

        // The size is set only after the loop, once the key count is known; an empty list sends a
        // packet of size 0.
        pm.setSize(index);

        databaseManager.beginTransaction(true);
        databaseManager.getSafeRecentlyDb().clear();
        databaseManager.getDraftTable().clear();
        databaseManager.endTransaction();

        m_service.sendPM(pm);
    }

    /**
     * Grows the shown range by 10 only when the list has entries past it, capped at 50; e.g. 20
     * with 35 entries gives 30, then 40, and then stays 40.
     */
    private int computeRefreshNum() {
        if (refreshNum > recentList.size()) {
            return refreshNum;
        }

        refreshNum += 10;
        if (refreshNum > 50) {
            refreshNum = 50;
        }
        return refreshNum;
    }

    @Override
    public void registerActivityMsgHandlers() {
        // Dispatches the foreground's RecentlyListPM requests by sub command; the numbers match
        // the sub commands this class uses when it sends packets.
        m_service.addMessageHandler(50, new MessageHub.MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                RecentlyListPM pm = RecentlyListPM.fromBundle(msg.getData());
                switch (pm.getSubCMD()) {
                    case 6: {

                        // Load more: the range from the old refreshNum up to the new one is
                        // fetched first, then the foreground gets the refreshed list and whether
                        // more remains.
                        int previousRefreshNum = refreshNum;
                        refreshNum = computeRefreshNum();
                        sendRange(previousRefreshNum);
                        notifyFullRefresh();
                        notifyAutoLoadMore();
                        break;
                    }
                    case 2: {
                        notifyFullRefresh();
                        sendSnapshot();
                        break;
                    }
                    case 3: {
                        sendLoadedObjects();
                        break;
                    }
                    case 5: {
                        sendHiddenKeys();
                        break;
                    }
                    case 8: {
                        sendValidKeys();
                        break;
                    }
                    case 9: {
                        String hashKey = pm.getObjHashKey(0);
                        setTopping(hashKey, -1, true);

                        // The second parsed part of the chat key is reused to build the key sent
                        // with the top-talker update.
                        int[] hashKeys = HashKeys.parse(hashKey);
                        TopRecentlyTalkerProtocol.sendTopTalker(m_service, HashKeys.makeKey(10, hashKeys[1]), true);

                        break;
                    }
                    case 10: {
                        String hashKey = pm.getObjHashKey(0);
                        setTopping(hashKey, 0, true);

                        int[] hashKeys = HashKeys.parse(hashKey);
                        TopRecentlyTalkerProtocol.sendTopTalker(m_service, HashKeys.makeKey(10, hashKeys[1]), false);

                        break;
                    }
                    case 1: {
                        String hashKey = pm.getObjHashKey(0);
                        // The chat gets its active time set to the current server time even when
                        // autoLoadItem returns early.
                        autoLoadItem(hashKey);
                        m_service.getChatSessionManager().updateActiveTime(hashKey, TimeUtil.getServerSeconds());
                        break;
                    }
                    default:
                        break;
                }
            }
        });
    }

    public void notifyFullRefresh() {
        AppLog.debug("notify FG update all safeRecently, size:" + recentList.size());
        RecentlyListPM pm = buildRefreshPacket();
        m_service.sendPM(pm);
        m_service.getChatSessionManager().notifyUnreadCount();
    }

    public void notifyAutoLoadMore() {
        // True while the list holds entries past the shown range, e.g. 35 entries with refreshNum
        // 30.
        boolean needFGLoadMore = refreshNum < recentList.size();

        AppLog.verbose("SafeRecently, bg->fg, finish auto load more, flag=" + needFGLoadMore);
        RecentlyListPM pm = RecentlyListPM.createWithSubCmd(7);
        pm.setNeedFGLoadMore(needFGLoadMore);
        m_service.sendPM(pm);
    }

    /**
     * Fills one packet with key, time and pin flag for the first min(size, refreshNum) entries in
     * list order.
     */
    public RecentlyListPM buildRefreshPacket() {
        RecentlyListPM pm = RecentlyListPM.createWithSubCmd(2);

        int size = 0;
        if (recentList.size() < refreshNum) {
            size = recentList.size();
        } else {
            size = refreshNum;
        }
        pm.setSize(size);
        AppLog.verbose("SafeRecently, size=" + size + " refreshNum=" + refreshNum + " allSize=" + recentList.size());
        for (int index = 0; index < size; ++index) {
            Version item = recentList.valueAt(index);
            pm.setObjHashKey(index, item.getText());
            pm.setLastTime(index, item.getRevision());
            pm.setToppingIndex(index, item.getFlags());
        }

        return pm;
    }

    /**
     * Nothing happens for keys not in the list or in excludedKeys; otherwise the chat is removed
     * with notification whenever the process state is not 0.
     */
    private void autoLoadItem(String hashKey) {
        Version recentItem = getRecentItem(hashKey);
        if (null == recentItem) {
            return;
        }

        if (excludedKeys.contains(hashKey)) {
            return;
        }

        if (m_service.getProcessStateManager().getState() != 0) {
            removeWithNotify(hashKey);
        }
    }


    /**
     * Collects the contacts behind entries with major 0, looking each up by its minor value and
     * skipping missing or hidden contacts; entries with any other major are left out.
     */
    private void sendLoadedObjects() {
        int size = recentList.size();

        ArrayList<ContactInfo2> list = new ArrayList<>();
        for (int i = 0; i < size; ++i) {
            Version item = recentList.valueAt(i);

            if (item.getMajor() == 0) {
                int personalId = item.getMinor();

                ContactInfo2 contactInfo2 = objectManager.getContact(personalId);
                if (contactInfo2 != null && !contactInfo2.isHidden()) {
                    list.add(contactInfo2);
                }
            }

        }

        SpManagePacket packet = SpManagePacket.create(6);
        packet.setSpHashKey(HashKeys.makeKey(100, -1991));
        packet.setMemberIdsFromList(list);

        m_service.sendPM(packet);
    }

    /**
     * Sends the keys of all entries except those with major 0 whose contact exists and is hidden
     * or has status 103.
     */
    private void sendHiddenKeys() {
        RecentlyListPM pm = RecentlyListPM.createWithSubCmd(5);

        int index = 0;
        for (int i = 0; i < recentList.size(); ++i) {
            Version item = recentList.valueAt(i);
            if (item.getMajor() == 0) {
                int personalId = item.getMinor();

                ContactInfo2 contactInfo2 = objectManager.getContact(personalId);
                if (contactInfo2 != null && (contactInfo2.isHidden() || contactInfo2.getStatus() == 103)) {
                    continue;
                }
            }

            pm.setObjHashKey(index, item.getText());
            ++index;
        }

        pm.setSize(index);
        m_service.sendPM(pm);
    }

    @Override
    public void clean() {
        // Empties the cache and the list and resets the counters; excludedKeys, sortedKeys and
        // lastKey are left as they are.
        recentObjects.clear();
        resetState();
    }

    /** Forgets the derived key sets (excluded keys, last sorted order), which clean keeps. */
    public void clearCache() {
        excludedKeys.clear();
        if (sortedKeys != null) {
            sortedKeys.clear();
        }
        lastKey = null;
    }

    /**
     * Always resets loadLimit to 20; force also clears the list and the other state first.
     */
    private void resetIfNeeded(boolean force) {
        if (force) {
            resetState();
        }
        loadLimit = 20;
    }

    private void resetState() {
        loaded = false;
        recentList.clear();
        loadLimit = 20;
        refreshNum = 20;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void sendSnapshot() {
        GroupInfoProcess snapshot = buildSnapshot();
        m_service.sendPM(snapshot);
    }

    /**
     * One snapshot packet covers the whole list, not just the shown range; each base object writes
     * itself at its own index.
     */
    public GroupInfoProcess buildSnapshot() {
        GroupInfoProcess snapshot = GroupInfoProcess.create(3);
        int size = recentList.size();
        snapshot.setOption(size);

        for (int index = 0; index < size; ++index) {
            String hashKey = recentList.keyAt(index);
            objectManager.getBaseObject(hashKey).fillProcess(snapshot, index);
        }

        return snapshot;
    }

    /**
     * Sends the keys of all entries except major-0 entries whose contact is hidden; a missing
     * contact still counts, unlike in sendLoadedObjects.
     */
    private void sendValidKeys() {
        RecentlyListPM pm = RecentlyListPM.createWithSubCmd(8);


        int index = 0;
        for (int i = 0; i < recentList.size(); ++i) {
            Version item = recentList.valueAt(i);

            if (item.getMajor() == 0) {
                int personalId = item.getMinor();

                ContactInfo2 contactInfo2 = objectManager.getContact(personalId);
                if (contactInfo2 == null || !contactInfo2.isHidden()) {
                    pm.setObjHashKey(index, item.getText());
                    ++index;
                }
            } else {
                pm.setObjHashKey(index, item.getText());
                ++index;
            }

        }

        pm.setSize(index);
        m_service.sendPM(pm);
    }

    /**
     * Orders the whole list in one pass: if either item is flagged, higher flags come first; if
     * neither is, the later of extra and revision comes first; ties go to the higher minor.
     */
    private void sortRecent() {
        recentList.sort(new ItemComparator<Version>() {
            @Override
            public int compare(Version itemA, Version itemB) {
                boolean flagHidden1 = itemA.isFlagged();
                boolean flagHidden2 = itemB.isFlagged();
                int t1 = Math.max(itemA.getExtra(), itemA.getRevision());
                int t2 = Math.max(itemB.getExtra(), itemB.getRevision());

                int diff;
                if (flagHidden1 && flagHidden2) {
                    diff = itemB.getFlags() - itemA.getFlags();
                } else if (!flagHidden1 && !flagHidden2) {
                    diff = t2 - t1;
                } else {
                    diff = itemB.getFlags() - itemA.getFlags();
                }
                if (diff == 0) {
                    diff = itemB.getMinor() - itemA.getMinor();
                }
                return diff;
            }
        });
    }

    /**
     * Sends every stored draft to the foreground and lets each draft's edit time count toward its
     * chat's place in the list.
     */
    public void syncFromServer() {
        ArrayList<Object[]> drafts = m_service.getDataManager().getDraftTable().queryAll();

        RecentlyListPM recentlyListPM = RecentlyListPM.createWithSubCmd(11);
        recentlyListPM.setSize(drafts.size());
        for (int i = 0; i < drafts.size(); i++) {
            String hashKey = (String) drafts.get(i)[0];
            recentlyListPM.setObjHashKey(i, hashKey);
            recentlyListPM.setDraftPureText(i, (String) drafts.get(i)[1]);
            recentlyListPM.setDraftOriginalText(i, (String) drafts.get(i)[2]);
            int editTime = (Integer) drafts.get(i)[3];
            recentlyListPM.setDraftEditTime(i, editTime);

            Version item = recentList.get(hashKey);
            if (item != null) {
                // Stored in extra, so a draft edited later than the last message moves the chat
                // up, since ordering uses max(extra, revision).
                item.setExtra(editTime);
            } else {
                // Chats with a draft but no list entry get a new item, not cached in recentObjects
                // and not trimmed, whose time comes from the chat object's last time.
                item = new Version(hashKey);
                item.setExtra(editTime);
                item.setRevision(m_service.getObjectManager().getChatObject(hashKey).getLastTime());
                recentList.put(hashKey, item);
            }
        }

        // put does not use the ordered insertion, so the whole list is resorted before the packet
        // goes out.
        sortRecent();
        m_service.sendPMForce(recentlyListPM);
    }

    /**
     * Requests records for entries from previousRefreshNum up to min(size, refreshNum); e.g. 20 to
     * 30 covers indexes 20 to 29, and nothing is added when the start is past the end.
     */
    public void sendRange(int previousRefreshNum) {
        List<String> oldKeys = new LinkedList<String>();
        int limit = Math.min(recentList.size(), refreshNum);

        for (int i = previousRefreshNum; i < limit; ++i) {
            String hashKey = recentList.keyAt(i);
            // This one key is served by a history request of its own instead of joining the record
            // request list.
            if (hashKey.equals(HashKeys.makeKey(0, 23))) {
                HistoryProtocol.sendRequest(m_service);
            } else {
                oldKeys.add(hashKey);
            }
        }

        RecentRecordProtocol.sendRecordRequests(m_service, oldKeys);
    }

    /** 0 once the list came from the server, so the stored copy is to be cleared and rewritten. */
    private int loadState = 1;

    public void setLoadState(int loadState) {
        this.loadState = loadState;
    }

    public boolean needsClear() {
        return loadState == 0;
    }
}
