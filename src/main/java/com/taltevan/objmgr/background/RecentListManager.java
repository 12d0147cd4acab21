/*
 * Maintains the ordered recent-conversation list in the background service and keeps the
 * foreground's copy in step through RecentlyPM packets. Rows are Version objects keyed by object
 * key. Every insertion goes through insertAndTrim, which places a row by pin flag, then by the
 * newest of extra and revision, then by minor; it trims read rows past fifty and decides whether
 * the foreground gets an update or a removal. The list is filled from storage by restoreList or
 * from the server by mergeList, and both reload each row's newest message. refreshNum bounds how
 * many top rows the foreground shows; the message 1 handler grows it, answers row queries and
 * applies pins.
 */
package com.taltevan.objmgr.background;

import android.os.Message;
import android.support.annotation.NonNull;

import com.taltevan.chatMsg.ChatMessage;
import com.taltevan.core.CoService;
import com.taltevan.core.MessageHub;
import com.taltevan.db.DatabaseManager;
import com.taltevan.db.MsgDb;
import com.taltevan.misc.AppLog;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.ItemComparator;
import com.taltevan.misc.ObjectList;
import com.taltevan.objects.ChatObject;
import com.taltevan.objects.ContactInfo2;
import com.taltevan.objects.HashKeys;
import com.taltevan.objects.Version;
import com.taltevan.objmgr.ObjectManager;
import com.taltevan.processPM.GroupInfoProcess;
import com.taltevan.processPM.RecentlyPM;
import com.taltevan.processPM.SpManagePacket;
import com.taltevan.protocol.HistoryProtocol;
import com.taltevan.protocol.MessageStatusProtocol;
import com.taltevan.protocol.RecentRecordProtocol;
import com.taltevan.protocol.TopRecentlyTalkerProtocol;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class RecentListManager extends BackgroundMgr {

    private ObjectManager objManager = null;

    /**
     * Cache of Version objects handed out by getOrCreateItem; clean clears it but reset does not.
     * Rows placed by restoreList, mergeList or syncFromService need not be these instances.
     */
    private Hashtable<String, Version> objectsByKey = null;
    /**
     * Rows in display order as kept by insertAndTrim, with pinned rows first.
     */
    private IndexedMap<String, Version> recentList = null;
    /**
     * Keys the server has reported; onItemOpened drops a row whose key is missing here, and
     * removeItem forgets a key.
     */
    private Set<String> knownKeys = null;
    private boolean loaded = false;
    private String pendingKey = null;
    private ObjectList<String> observers = null;

    private int pageSize = 20;
    /**
     * Number of top rows the foreground is sent. It grows through computeRefreshNum, insertAndTrim
     * raises it to reach unread rows, and reset puts it back to 20.
     */
    private int refreshNum = 20;

    /**
     * A trim threshold, not a hard cap: insertAndTrim stops trimming at the first tail row with
     * unread messages.
     */
    private static final int MAXIMUM_RECENT_NUMBER = 50;

    public RecentListManager(CoService core, ObjectManager objManager) {
        super(core);
        this.objManager = objManager;

        objectsByKey = new Hashtable<String, Version>();
        recentList = new IndexedMap<String, Version>();
        knownKeys = new HashSet<String>();
    }

    public void restoreList(IndexedMap<String, Version> list) {
        if (objManager == null) {
            objManager = m_service.getObjectManager();
        }
        // Always truncates, so the stored list replaces whatever rows were held.
        resetIfRequested(true);

        int size = list.size();
        for (int i = 0; i < size; i += 1) {
            Version version = list.valueAt(i);
            ChatObject object = objManager.getChatObject(version.getKey());
            // The chat object is first given the stored revision, and the row's revision is then
            // replaced by that object's max message id.
            object.updateMaxMsgId(version.getRevision());
            version.setRevision(object.getMaxMsgId());
            // Inserted without notifying, so no per-row packets are sent while restoring.
            insertAndTrim(version, false);
        }
        this.reloadContents();

        loaded = true;
    }

    public void mergeList(IndexedMap<String, Version> serverList, boolean truncate) {
        if (serverList == null) {
            return;
        }

        // add server list to knownKeys
        for (int i = 0; i < serverList.size(); i++) {
            Version serverVersion = serverList.valueAt(i);
            knownKeys.add(serverVersion.getKey());
        }

        // 拿到置顶的key，防止服务器没有,但置顶列表中有的情况
        int oldListNum = recentList.size();
        // Pinned rows form the head of the list, so the walk stops at the first unpinned row. A
        // pinned key the server lacks is added to serverList, which changes the caller's map; a
        // key the server has keeps the local pin flags. This runs before resetIfRequested because
        // a truncating reset clears recentList, the only source of the pins.
        for (int i = 0; i < oldListNum; ++i) {
            Version version = recentList.valueAt(i);
            if (version.isFlagged()) {
                Version serverVersion = serverList.get(version.getKey());
                if (serverVersion == null) {
                    serverList.put(version.getKey(), version);
                } else {
                    serverVersion.setFlags(version.getFlags());
                }
            } else
                break;
        }

        // With truncate false the current rows are kept and the server rows are merged into them.
        resetIfRequested(truncate);
        int size = serverList.size();
        for (int i = 0; i < size; i += 1) {
            Version version = serverList.valueAt(i);
            ChatObject object = objManager.getChatObject(version.getKey());
            // Unlike restoreList, the row keeps the server revision rather than taking the chat
            // object's max id.
            object.updateMaxMsgId(version.getRevision());
            insertAndTrim(version, false);
        }
        this.reloadContents();

        loaded = true;
    }

    public IndexedMap<String /* Version.key */, Version> getList() {
        return recentList;
    }

    /**
     * For each row, loads the newest stored message of its channel and applies it to the chat
     * object. Rows without a channel table or without messages are skipped.
     */
    private void reloadContents() {
        for (int i = 0; i < recentList.size(); i++) {
            Version version = recentList.valueAt(i);
            String key = version.getKey();
            MsgDb table = m_service.getDataManager().getChannelTable(key);
            ChatMessage msg = null;
            if (table != null) {
                msg = table.loadNewest(m_service);
            }
            if (msg != null) {
                msg.parseData();
                ChatObject object = objManager.getChatObject(key);
                object.applyLastMessage(msg, true);
            }
        }
    }

    /**
     * Sets a row's last time and re-sorts it. notify also lets insertAndTrim tell the foreground
     * and refreshes the object, and modifyDB reports the row to the server with status 0.
     */
    public void setObjectIndex(String objKey, int last_time, boolean modifyDB, boolean notify) {
        Version version = getOrCreateItem(objKey);
        version.setRevision(last_time);
        insertAndTrim(version, notify);
        if (notify) {
            HashKeys _hashKeys = m_service.getObjectManager().getBaseObject(objKey);
            m_service.refreshObject(_hashKeys);
        }
        if (modifyDB) {
            MessageStatusProtocol.sendMessageStatus(m_service, (byte) 0, version);
        }
    }

    public void addKnownKey(String key) {
        knownKeys.add(key);
    }

    /**
     * Same placement as insertAndTrim, but with no trimming, no refreshNum change and no packets.
     */
    public void insertSorted(Version version) {
        recentList.remove(version.getKey());

        int size = recentList.size();
        int index = 0;
        while (index < size) {
            Version object = recentList.valueAt(index);
            if (compareRecency(version, object)) {
                break;
            }
            index += 1;
        }
        recentList.insert(version.getKey(), index, version);
    }

    /**
     * @param objkey
     * @param toppingIndex < 0 置顶到最上面
     *                     = 0 取消指定key的置顶
     *                     > 0 使用该置顶值
     * @param fromClient
     */
    public void putToTop(String objkey, int toppingIndex, boolean fromClient) {
        AppLog.verbose("RecentlyListBG, putRecentlyObjectForTopping," +
                "hashkey:" + objkey + " , " + "toppingIndex:" + toppingIndex + " , " + fromClient);
        Version version = null;
        // Unpinning clears the flag on the cached Version if one exists; a key not in recentList
        // ends here without being inserted.
        if (toppingIndex == 0) { // 取消指定key的置顶标记
            version = findItem(objkey);
            if (version != null) {
                version.setFlags(toppingIndex);
            }
            boolean contain = recentList.containsKey(objkey);
            if (!contain) {
                AppLog.verbose("RecentlyListBG, putRecentlyObjectForTopping, 不包含");
                return;
            }
        } else if (toppingIndex < 0) { // 端上顶到最上面
            // 计算toppingIndex
            toppingIndex = 1;
            // Pinning to the top uses one more than the first row's flags, so a new pin outranks
            // every existing one. For example, a top row with flags 3 gives 4, and an empty list
            // or an unpinned top row gives 1.
            Version heaviestVersion = recentList.first();
            if (heaviestVersion != null)
                toppingIndex = heaviestVersion.getFlags() + 1;
        }

        // Reached with version null for every nonzero index, and also for unpinning when the key
        // was listed but not cached. A cached Version is then taken or created, given the flags,
        // and inserted in place of any listed row with that key.
        if (version == null) {
            version = getOrCreateItem(objkey);
            version.setFlags(toppingIndex);
        }
        insertAndTrim(version, fromClient);

        if (fromClient) {
            HashKeys _hashKeys = m_service.getObjectManager().getBaseObject(objkey);
            m_service.refreshObject(_hashKeys);
        }
    }

    public void resetToppings() {
        // Takes the first row while it is pinned, clears its flags and reinserts it below the
        // pins. Each pass removes one pin, so the loop ends when the first row is unpinned or the
        // list is empty.
        Version version = recentList.first();
        while (version != null && version.isFlagged()) {
            version.setFlags(0);
            insertAndTrim(version, false);
            version = recentList.first();
        }
    }

    public Version getOrCreateItem(String key) {
        Version object = objectsByKey.get(key);
        if (object == null) {
            object = new Version(key);
            objectsByKey.put(key, object);
        }
        return object;
    }

    private Version findItem(String key) {
        return objectsByKey.get(key);
    }

    public Version findInList(String key) {
        return recentList.get(key);
    }

    /**
     * True when obj0 ranks at or above obj1: higher flags first, then the later of extra and
     * revision, then higher minor. Ties count as true, so an inserted row goes before its equals.
     * For example, with both unpinned, obj0 (extra 0, revision 120) against obj1 (150, 90) gives
     * 120 - 150 = -30, which is false, so obj0 moves past obj1.
     */
    private boolean compareRecency(Version obj0, Version obj1) {
        int returnValue = obj0.getFlags() - obj1.getFlags(); // 按置顶标志排序(>降序)

        int lastTime0 = Math.max(obj0.getExtra(), obj0.getRevision());
        int lastTime1 = Math.max(obj1.getExtra(), obj1.getRevision());

        returnValue = returnValue == 0 ? lastTime0 - lastTime1 : returnValue; // 按最新消息时间排序(降序)
        returnValue = returnValue == 0 ? obj0.getMinor() - obj1.getMinor(): returnValue; // 按minor排序(降序)
        return returnValue >= 0;
    }

    private void insertAndTrim(Version version, boolean notify) {
        // 按置顶标志/最新消息时间排序
        recentList.remove(version.getKey());
        // Linear scan: the row is inserted before the first row it ranks at or above, or at the
        // end if there is none.
        int size = recentList.size();
        int index = 0;
        while (index < size) {
            Version object = recentList.valueAt(index);
            if (compareRecency(version, object)) {
                break;
            }
            index += 1;
        }
        recentList.insert(version.getKey(), index, version);

        // 1. 清理recentlist(list尾超出MAXIMUM_RECENT_NUMBER个)
        while (recentList.size() > MAXIMUM_RECENT_NUMBER) {
            // Trims from the tail only while the tail row has no unread messages; an unread tail
            // stops trimming and the list stays above 50. When notify is set, each trimmed key is
            // sent as a sub-command 1 removal.
            Version object = recentList.last();
            // 有未读的则不移除
            if (m_service.getObjectManager().getChatObject(object.getKey()).getUnreadCount() > 0) {
                break;
            }
            // list尾超出MAXIMUM_RECENT_NUMBER个且已读,则list缩减
            recentList.removeLast();
            if (notify) {
                RecentlyPM msg2 = RecentlyPM.createWithSubCmd(1);
                msg2.setSize(1);
                msg2.setObjHashKey(0, object.getKey());
                m_service.sendPM(msg2);
            }
        }

        //如果refreshNum之后有未读，则调整fg的显示 refreshNum
        for(int i= recentList.size()-1;i>=refreshNum;i--){
            // The scan runs from the end down to refreshNum. The first unread row found sets
            // refreshNum to its index plus one, which also ends the loop. For example, with
            // refreshNum 20, 30 rows and unread rows at 22 and 25, index 25 sets refreshNum to 26
            // and the scan stops, covering both.
            Version object = recentList.valueAt(i);
            // 有未读的则调整正在显示的refreshNum
            if (m_service.getObjectManager().getChatObject(object.getKey()).getUnreadCount() > 0) {
                refreshNum = i + 1;
            }
        }

        // 2. 同步更新Version(update可以看成reset)到fg
        boolean needResetVersion = notify && index < refreshNum;
        if (needResetVersion) {
            RecentlyPM msg = RecentlyPM.createWithSubCmd(0);
            msg.setSize(1);
            msg.setObjHashKey(0, version.getKey());
            msg.setLastTime(0, version.getRevision());
            msg.setToppingIndex(0, version.getFlags());
            m_service.sendPM(msg);
        } else {
            // 3. 不在显示范围内且未置顶的，从列表移除并通知fg
            boolean needInsertVersion = notify && index >= refreshNum
                    && version.getFlags() == 0;
            // A notified unpinned row landing at or past refreshNum is taken out of recentList
            // again and sent as a removal; pinned rows past the range stay without a packet.
            if (needInsertVersion) {
                String key = version.getKey();
                recentList.remove(key);
                RecentlyPM msg = RecentlyPM.createWithSubCmd(1);
                msg.setSize(1);
                msg.setObjHashKey(0, key);
                m_service.sendPM(msg);
            }
        }
    }

    /**
     * 删除最近联系人并通知fg
     *
     * @param objKey
     */
    public void deleteItem(String objKey) {
        removeItem(objKey, true);
    }

    /**
     * Only a listed key has an effect: its session and draft rows are deleted, the key leaves
     * recentList and knownKeys, and a sub-command 1 removal is sent. The cached Version in
     * objectsByKey stays.
     */
    public void removeItem(String objKey, boolean isUserClient) {
        if (recentList.containsKey(objKey)) {
            Version version = recentList.get(objKey);
            m_service.getDataManager().getSessionListDb().delete(objKey, isUserClient);
            m_service.getDataManager().getDraftTable().deleteDraft(objKey, isUserClient);
            recentList.remove(objKey);
            knownKeys.remove(objKey);
            RecentlyPM msg = RecentlyPM.createWithSubCmd(1);
            msg.setSize(1);
            msg.setObjHashKey(0, version.getKey());
            m_service.sendPM(msg);
        }
    }

    /**
     * Empties recentList from the front, unpinning each row and writing its key both into the
     * caller's list and at the same index in one removal packet. The session and draft tables are
     * then cleared in one transaction and the packet is sent, with size 0 when the list was
     * already empty.
     */
    public void drainList(@NonNull ArrayList<String/*objKey*/> arrayList) {
        DatabaseManager dbMgr = m_service.getDataManager();
        RecentlyPM notifyMsg = RecentlyPM
                .createWithSubCmd(1);
        int i = 0;
        while (recentList.size() > 0) {
            Version each = recentList.removeFirst();
            String objKey = each.getKey();
            each.setFlags(0);// 取消置顶
            notifyMsg.setObjHashKey(i, objKey);
            arrayList.add(objKey);
            i++;
        }

        m_service.getBackgroundManager().remove("1/").commit();
        notifyMsg.setSize(i);
        dbMgr.beginTransaction(true);
        dbMgr.getSessionListDb().clear();
        dbMgr.getDraftTable()
                .clear();
        dbMgr.endTransaction();
        /** 全部删除后发送PM给FG,在fg进行删除 */
        m_service.sendPM(notifyMsg);
    }

    /**
     * Grows the shown count by 10 up to 50, or keeps it if it already exceeds the row count. For
     * example, 20 with 35 rows gives 30, 45 with 60 rows gives 50, and 26 with 20 rows stays 26.
     */
    private int computeRefreshNum(){
        int ret = MAXIMUM_RECENT_NUMBER;
        if(refreshNum>recentList.size())
            ret = refreshNum;
        else if(refreshNum+10<=MAXIMUM_RECENT_NUMBER)
            ret = refreshNum + 10;

        return ret;
    }

    @Override
    public void registerActivityMsgHandlers() {

        // /////////最近联系人相关的事件处理/////////////////////
        m_service.addMessageHandler(1, new MessageHub.MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                RecentlyPM recentlyPM = RecentlyPM.fromBundle(msg.getData());
                switch (recentlyPM.getSubCMD()) {
                    case 1:
                        String objKey = recentlyPM.getObjHashKey(0);
                        onItemOpened(objKey);
                        break;
                    case 2:
                        notifyAllUpdate();
                        // and the rows' state, which the list dropped while it was not on top; built on the
                        // network loop, whose answers change the list (here, on the main thread, a row could go mid-build)
                        m_service.getConnectionManager().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                sendState();
                            }
                        });
                        // and the newest notice's apply flag, which picks the list the notices' row opens (the one
                        // sent as notices came in at sign-in found no list yet, and a relaunch sends none)
                        MsgDb notices = m_service.getDataManager().getChannelTable(HashKeys.makeKey(0, 8));
                        ChatMessage notice = notices == null ? null : notices.loadNewest(m_service);
                        if (notice != null) {
                            notice.parseData();
                            m_service.sendPM(RecentlyPM.createWithApplyFlag(notice.getRetries()));
                        }
                        break;
                    case 3:
                        sendObjects();
                        break;
                    case 5:
                        sendRecentKeys();
                        break;
                    case 6:
                        // The old count is kept so that loadMore requests records only for rows
                        // between it and the new count.
                        int oldRefresh = refreshNum;
                        refreshNum = computeRefreshNum();
                        loadMore(oldRefresh);
                        notifyAllUpdate();
                        notifyAutoLoadDone();
                        break;
                    case 8:
                        sendAvailableKeys();
                        break;
                    case 9:
                        objKey = recentlyPM.getObjHashKey(0);
                        // Sub-command 9 pins the row above all current pins and 10 unpins it; both
                        // then report the change to the server.
                        putToTop(objKey, -1, true);
                        TopRecentlyTalkerProtocol.sendTopTalker(m_service, objKey, true);
                        break;
                    case 10:
                        objKey = recentlyPM.getObjHashKey(0);
                        putToTop(objKey, 0, true);
                        TopRecentlyTalkerProtocol.sendTopTalker(m_service, objKey, false);
                        break;
                }
            }
        });
    }

    /**
     * 向FG发送最近联系人Version
     */
    public void notifyAllUpdate() {
        AppLog.debug("notify FG update all recently, size:" + recentList.size());
        RecentlyPM obj = buildUpdatePacket();
        m_service.sendPM(obj);
        m_service.getChatMsgManager().refresh();
    }

    /**
     * 通知fg自动拉取结束
     */
    public void notifyAutoLoadDone() {
        // True when rows exist beyond the shown count, telling the foreground it can load more.
        boolean flag = refreshNum < recentList.size();
        AppLog.verbose("Recently, bg->fg, finish auto load more, flag="+flag);
        RecentlyPM obj = RecentlyPM
                .createWithSubCmd(7);
        obj.setNeedFGLoadMore(flag);
        m_service.sendPM(obj);
    }

    public RecentlyPM buildUpdatePacket() {
        RecentlyPM msg = RecentlyPM.createWithSubCmd(2);
        // Only the first min(rows, refreshNum) rows are packed.
        int size = recentList.size()<refreshNum?recentList.size():refreshNum;
        msg.setSize(size);
        AppLog.verbose("Recently, size="+size+" refreshNum="+refreshNum+" allSize="+recentList.size());
        for (int i = 0; i < size; i++) {
            Version version = recentList.valueAt(i);
            msg.setObjHashKey(i, version.getKey());
            msg.setLastTime(i, version.getRevision());
            msg.setToppingIndex(i, version.getFlags());
        }
        return msg;
    }

    private void onItemOpened(String key) {
        Version version = findInList(key);
        if (version == null) {
            return;
        }

        // A listed key the server never reported is deleted from the list when the process state
        // is nonzero. The status 1 report to the server is still sent afterwards with the row's
        // Version.
        if (!knownKeys.contains(key) && m_service.getProcessStateManager().getState() != 0) {
            // 不在已知key中的对象，从最近联系人中删除
            deleteItem(key);
        }

        MessageStatusProtocol.sendMessageStatus(m_service, (byte) 1, version);
    }

    private void sendObjects() {
        int size = recentList.size();
        ArrayList<ContactInfo2> buddies = new ArrayList<ContactInfo2>();
        for (int i = 0; i < size; i++) {
            Version recent = recentList.valueAt(i);
            // Only rows with major 0 are looked up as contacts by minor; rows whose contact is
            // missing or is a friend are left out.
            if (recent.getMajor() == 0) {
                ContactInfo2 buddy = objManager.getContact(recent.getMinor());
                // 如果不是好友，则发给前台显示
                if (buddy != null && !buddy.isFriend()) {
                    buddies.add(buddy);
                }
            }
        }
        // 将非好友列表发送给fg
        SpManagePacket ctrlPk = SpManagePacket
                .create(6);
        ctrlPk.setSpHashKey(HashKeys.makeKey(100, -1991));
        ctrlPk.setMemberIdsFromList(buddies);
        m_service.sendPM(ctrlPk);
    }

    private void sendRecentKeys() {

        RecentlyPM msg = RecentlyPM.createWithSubCmd(5);

        int j = 0;
        for (int i = 0; i < recentList.size(); i++) {
            Version item = recentList.valueAt(i);
            // Rows with a nonzero major always go out. Major 0 rows are skipped when their contact
            // is a friend or has status 103, and kept when no contact is found; j packs the kept
            // keys densely.
            if (item.getMajor() != 0) {
                msg.setObjHashKey(j++, item.getKey());
                continue;
            }

            ContactInfo2 buddy = objManager.getContact(item.getMinor());
            if(buddy!=null&&(buddy.isFriend()||buddy.getStatus()==103))//好友和待处理的请求不显示
                continue;
            msg.setObjHashKey(j++, item.getKey());
        }
        msg.setSize(j);
        m_service.sendPM(msg);
    }

    @Override
    public void clean() {
        // Clears the Version cache as well as the rows, so later getOrCreateItem calls build new
        // instances.
        objectsByKey.clear();
        reset();
    }

    /** Forgets the keys the server reported (they survive clean and reset). */
    public void clearCache() {
        knownKeys.clear();
    }

    private void resetIfRequested(boolean truncate) {
        if (truncate) {
            reset();
        }
        // pageSize is reset even when truncate is false and the rows are kept.
        pageSize = 20;
    }

    private void reset() {
        // loaded stays false until the next restoreList or mergeList.
        this.loaded = false;
        recentList.clear();
        pageSize = 20;
        refreshNum = 20;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void sendState() {
        GroupInfoProcess msg = buildState();
        m_service.sendPM(msg);
    }

    /**
     * Option carries the row count, and each row's base object fills its slot in list order.
     */
    public GroupInfoProcess buildState() {
        GroupInfoProcess msg = GroupInfoProcess
                .create(3);
        int size = recentList.size();
        msg.setOption(size);
        for (int i = 0; i < size; i++) {
            HashKeys object = objManager.getBaseObject(recentList.keyAt(i));
            object.fillProcess(msg, i);
        }
        return msg;
    }

    private void sendAvailableKeys() {
        RecentlyPM msg = RecentlyPM.createWithSubCmd(8);
        int j = 0;
        for (int i = 0; i < recentList.size(); i++) {
            Version version = recentList.valueAt(i);
            if (version.getMajor() == 0) {
                ContactInfo2 buddy = objManager.getContact(version.getMinor());
                if (buddy == null || !buddy.isFriend()) {
                    msg.setObjHashKey(j++, version.getKey());
                }
            }
        }
        msg.setSize(j);
        m_service.sendPM(msg);
    }

    private void sortByRecency() {

        recentList.sort(new ItemComparator<Version>() {

            @Override
            public int compare(Version obj0, Version obj1) {
                int returnValue = 0;

                boolean flagged1 = obj0.isFlagged();
                boolean flagged2 = obj1.isFlagged();
                int extra0 = obj0.getExtra();
                int revision0 = obj0.getRevision();
                int lastTime0 = Math.max(extra0, revision0);
                int extra1 = obj1.getExtra();
                int revision1 = obj1.getRevision();
                int lastTime1 = Math.max(extra1, revision1);
                // Pinned rows rank first by flags and unpinned rows by the later of extra and
                // revision; ties on either path fall back to higher minor. Unlike compareRecency,
                // two rows with equal pin flags are not ordered by time.
                if (flagged1 && flagged2) {
                    // both flagged, the heaviest goes first
                    returnValue = obj1.getFlags() - obj0.getFlags();
                } else if (!flagged1 && !flagged2) {
                    // neither flagged, the newest goes first
                    returnValue = lastTime1 - lastTime0;
                } else {
                    // one is flagged, the flagged one goes first
                    returnValue = obj1.getFlags() - obj0.getFlags();
                }
                if (returnValue == 0) {
                    returnValue = obj1.getMinor() - obj0.getMinor();
                }
                return returnValue;
            }
        });
    }

    /**
     * 将草稿同步到fg 并且重排最近联系人
     */
    public void syncFromService() {
        ArrayList<Object[]> list = m_service.getDataManager().getDraftTable().queryAll();
        RecentlyPM obj = RecentlyPM.createWithSubCmd(11);
        obj.setSize(list.size());
        for (int i = 0; i < list.size(); i++) {
            // Each draft row holds key, pure text, original text and edit time in that order. The
            // edit time becomes the row's extra, so a recent draft lifts the row through
            // max(extra, revision). A draft for an unlisted key adds a row whose revision is the
            // chat object's max message id, and the full sort below places these rows.
            String objKey = (String) list.get(i)[0]; // draft表的第一列数据
            obj.setObjHashKey(i, objKey);
            obj.setDraftPureText(i, (String) list.get(i)[1]);
            obj.setDraftOriginalText(i, (String) list.get(i)[2]);
            int editTime = (Integer) list.get(i)[3];
            obj.setDraftEditTime(i, editTime);
            Version version = recentList.get(objKey);
            if (version != null) {
                version.setExtra(editTime);
            } else {
                version = new Version(objKey);
                version.setExtra(editTime);
                version.setRevision(m_service.getObjectManager().getChatObject(objKey).getMaxMsgId());
                recentList.put(objKey, version);
            }
        }
        // 排序
        sortByRecency();
        m_service.sendPMForce(obj);
    }

    /**
     * Covers rows from startIndex up to min(rows, refreshNum). The history key makeKey(0, 23)
     * triggers a history request instead, and all other keys go out in one record request, which
     * is empty when the range is empty.
     */
    public void loadMore(int startIndex) {
        List<String> keys = new LinkedList<String>();
        int size = Math.min(recentList.size(), refreshNum);
        for (int i = startIndex; i < size; i += 1) {
            String key = recentList.keyAt(i);
            if (key.equals(HashKeys.makeKey(0, 23))) {
                HistoryProtocol.requestHistory(m_service);
            } else {
                keys.add(key);
            }
        }

        RecentRecordProtocol.sendRecordRequests(m_service, keys);
    }

    public ObjectList<String> getObservers() {
        if (observers == null) {
            observers = new ObjectList<String>();
        }
        return observers;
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
