/*
 * Keeps the in-memory state of the open chat and of every chat's message list, and turns
 * background command messages into list changes and adapter refreshes. setCurrentChat picks the
 * active key and its ChatMsgListener from chatDataMap. The listeners that attach installs handle
 * command ids 7, 2, 25 and 11: they insert, update, delete or clear messages, update view data,
 * remarks and admins, and then notify the MsgAdapter, usually only when the changed list is the
 * adapter's own collection. View data for each object key is built lazily into viewDataMap, and
 * the send methods build a MsgViewData or ProcessMessage for the current key and submit it.
 * releaseAllResource clears this shared state only for the screen whose hash code
 * setChatActHashCode last stored.
 */
package com.taltevan.chatMsg;

import android.graphics.drawable.Drawable;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.ChatActivity;
import com.taltevan.activity.ShortVideoPlayActivity;
import com.taltevan.adapter.MsgAdapter;
import com.taltevan.chatMsg.MsgCopyMgr.CopyMgrHub;
import com.taltevan.chatMsg.SpanData.Builder;
import com.taltevan.chatMsg.model.DurationOptions;
import com.taltevan.core.MainApp;
import com.taltevan.core.MessageHandlers;
import com.taltevan.exceptiondata.SubmissionExceptionData;
import com.taltevan.misc.ArrayUtil;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.ItemComparator;
import com.taltevan.misc.MsgTextHelper;
import com.taltevan.misc.ObjectList;
import com.taltevan.misc.StatsReporter;
import com.taltevan.misc.TextAnalysis;
import com.taltevan.misc.TimeUtil;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.objects.HashKeys;
import com.taltevan.objects.other.ChatFloatManager;
import com.taltevan.objmgr.channel.MsgReadStateManager;
import com.taltevan.processPM.GroupInfoPM;
import com.taltevan.processPM.GroupInfoProcess;
import com.taltevan.processPM.ProcessMessage;
import com.taltevan.processPM.SettingMessage;
import com.taltevan.viewData.AtMentionViewData;
import com.taltevan.viewData.BaseViewData;
import com.taltevan.viewData.MsgViewData;
import com.taltevan.viewData.SortedViewDataList;
import com.taltevan.viewData.UserViewData;
import com.taltevan.viewData.ViewDataGroup;
import com.taltevan.objects.other.MsgDataHelper;
import com.taltevan.viewData.ViewDataInfo;
import com.taltevan.viewData.ViewDataItem;
import com.taltevan.viewData.mediadata.ImageItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import im.taltevan.R;

/**
 * Supplies the getHashKey, isActionAllowed and getSnapMap overrides that BaseMsgManager calls, all
 * backed by the fields below.
 */
public class ChatMsgManager extends BaseMsgManager {

    /**
     * Both cache sizes count entries rather than bytes: sizeOf only defers to LruCache's default,
     * which weighs each entry as 1, so at most 10 view data and 100 drawables are kept.
     */
    private static int VIEW_DATA_CACHE_SIZE = 10;
    private static int DRAWABLE_CACHE_SIZE = 100;

    private MainApp mainApp = null;

    /**
     * The key of the chat on screen, with "" meaning none; onExitChat and releaseAllResource reset
     * it to "". The command 7 handler ignores every sub command while it is "".
     */
    private String currentHashKey = "";
    private String currentChatName = "";
    /**
     * -1 until setCurrentType runs, and onExitChat puts it back to -1.
     */
    private int currentObjectType = -1;
    private int currentSubId = 0;
    private int selectedPosition = -1;

    public ChatMsgListener getCurrentMsgList() {
        return currentMsgList;
    }

    /**
     * The same object that chatDataMap holds for currentHashKey, so a change made through either
     * reference is seen through both; it is null after reset or releaseAllResource.
     */
    private ChatMsgListener currentMsgList = null;
    /**
     * One message list per chat key; entries are made by getOrCreateChatData and dropped by
     * command 7 sub 5 for chats that are not open.
     */
    private IndexedMap<String, ChatMsgListener> chatDataMap = null;
    /**
     * Keyed by HashKeys.makeKey(type, id); a Hashtable, so neither null keys nor null values can
     * be stored.
     */
    private Hashtable<String, BaseViewData> viewDataMap = null;
    private Hashtable<String, EditState> chatsCache = null;
    /**
     * Keyed by the token text itself, so replaceEmoticons can look up each pattern match directly.
     */
    private HashMap<String, Builder> spanDataMap = null;
    private ObjectList<String> hashKeySet = null;
    private MsgAdapter adapter = null;
    /**
     * Set only by setCurrentChat and not cleared by reset, onExitChat or releaseAllResource, so
     * getCurrentHashKey and hasCurrentChat go on reporting the last chat opened after
     * currentHashKey has become "".
     */
    private String chatHashKey = "";
    private String chatName = "";
    private boolean isLoading = false;
    private boolean isHistoryEnd = false;
    private boolean isPulling = false;
    private boolean isRefreshing = false;
    /**
     * Its restoreCopyText runs on every outgoing text, and reset releases all it holds.
     */
    private CopyMgrHub msgCopyMgr = null;
    private RawMessage msgParser = null;
    private ImageItem pendingImage = null;
    private boolean isVisible = false;

    /**
     * Keyed by message id and kept sorted by compareOrder; addSnapChatViewData caps it at 9
     * entries, and hiding the screen or leaving multi-select mode empties it.
     */
    private IndexedMap<String, MsgViewData> snapDataMap = null;
    /**
     * Holds message fingerprints, not chat keys: each inserted message that needs unread sync is
     * appended, duplicates included, and command 7 sub 44 sends the whole list.
     */
    private ArrayList<String> pendingHashKeys = null;

    /**
     * Messages removed by sub 19 or sub 46, stored under the restore key the command carries;
     * entries count as expired once they are more than 300 server seconds older than their message
     * time.
     */
    private HashMap<String, MsgViewData> recentViewData;
    /**
     * Set once the unread tip has been decided after a shifted insert, so later inserts into a
     * short list do not hide the tip again; only setHistoryLoaded clears it.
     */
    private boolean historyLoaded = false;
    private IndexedMap<String, Integer> unreadMap = null;
    /**
     * -1 means no chat screen is registered; releaseAllResource compares against this value.
     */
    private int chatActHashCode = -1;
    private MsgReadStateManager msgSender = null;
    private ChatFloatManager snapChatMgr = null;
    private ChatMsgListener viewDataRoot = null;
    private ObjectList<MsgViewData> selectedData = null;

    /**
     * Called in sub 6 for every sender group, before the check that the sender is known to the
     * list.
     */
    private MsgCopyCallback msgInterceptor = null;

    private ScrollCallback scrollCallback = null;

    public void setPendingCount(int pendingCount) {
        this.pendingCount = pendingCount;
    }

    public int getPendingCount() {
        return pendingCount;
    }

    private int pendingCount;
    private HashKeyCallback hashKeyListener;
    /**
     * Member uid to the remark used in the open group chat; emptied whenever setCurrentChat
     * switches key, so one group's remarks never label another's members.
     */
    private IndexedMap<Integer, String> remarkMap = null;
    private ObjectList<Integer> adminIds = null;
    /**
     * Holds ids from HashKeys.getId, not whole keys, so two chats whose keys differ only in type
     * share one snap mode flag.
     */
    private Set<Integer> snapModeIds = null;
    /** Snap mode switched on in this chat and shown until the snap panel is returned to (ChatView.showSnapPanel). */
    private boolean snapModeVisible = false;
    /**
     * Set only by updateViewData, and only for the open chat with a positive host id; nothing
     * shown resets it, so it keeps the last host seen until a newer one arrives, and it is 0 until
     * then.
     */
    private int groupHostUid;
    /**
     * Filled only for type 8 view data of the open chat, with the string updateViewData reads
     * through getHeadUrl.
     */
    private IndexedMap<String, String> translationMap = null;

    private DurationOptions snapChatState = null;

    private LruCache<String, MsgViewData> viewDataCache;
    private LruCache<String, Drawable> drawableCache;

    /**
     * Every collection exists after construction, so the methods below can use them without null
     * checks; adapter, callbacks and loopActivity stay null until their setters or attach run.
     */
    public ChatMsgManager(MainApp mainApp) {
        this.mainApp = mainApp;
        chatDataMap = new IndexedMap<>();
        viewDataMap = new Hashtable<>();
        chatsCache = new Hashtable<>();
        spanDataMap = new HashMap<>();
        msgCopyMgr = new CopyMgrHub(this.mainApp);
        msgParser = new RawMessage(this.mainApp);
        hashKeySet = new ObjectList<>();
        snapDataMap = new IndexedMap<>();
        recentViewData = new HashMap<>();
        pendingHashKeys = new ArrayList<>();
        unreadMap = new IndexedMap<>();
        msgSender = new MsgReadStateManager();
        snapChatMgr = new ChatFloatManager(this.mainApp);
        viewDataRoot = new ChatMsgListener();
        selectedData = new ObjectList<>();
        snapModeIds = new HashSet<>();
        snapChatState = new DurationOptions();
        remarkMap = new IndexedMap<>();
        adminIds = new ObjectList<>();
        translationMap = new IndexedMap<>();
        initCaches();
    }

    /**
     * Empties every per-chat collection, the adapter's views and both caches, and drops the text
     * listener. It leaves chatHashKey, chatName, chatActHashCode, recentViewData, translationMap
     * and the snap duration as they were.
     */
    public void reset() {
        currentHashKey = "";
        currentChatName = "";
        currentMsgList = null;
        chatDataMap.clear();
        viewDataMap.clear();
        msgCopyMgr.releaseAll();
        chatsCache.clear();
        spanDataMap.clear();
        hashKeySet.clear();
        pendingHashKeys.clear();
        snapDataMap.clear();
        remarkMap.clear();
        adminIds.clear();
        pendingCount = 0;
        if (adapter != null) {
            adapter.clearViews();
            adapter.notifyDataSetChanged();
        }
        snapChatMgr.clear();

        if (viewDataCache != null)
            viewDataCache.evictAll();
        if (drawableCache != null)
            drawableCache.evictAll();

        if (hashKeyListener != null)
            hashKeyListener = null;
        snapModeIds.clear();
    }

    /**
     * create, sizeOf and trimToSize only defer to LruCache, so a miss returns null and each entry
     * weighs 1. The view data entryRemoved runs on eviction, explicit remove, replacement and
     * evictAll alike, so every MsgViewData that leaves the cache has its rich cache cleared, even
     * when the same object is put again under its key.
     */
    private void initCaches() {
        viewDataCache = new LruCache<String, MsgViewData>(VIEW_DATA_CACHE_SIZE) {
            @Override
            protected MsgViewData create(String key) {
                return super.create(key);
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, MsgViewData oldValue, MsgViewData newValue) {
                super.entryRemoved(evicted, key, oldValue, newValue);
                oldValue.clearRichCache();
                TaltevanLog.wtf("memoryInfo", "ChatMsgMgrFG(entryRemoved): " + evicted + "," + key);
            }

            @Override
            protected int sizeOf(String key, MsgViewData value) {
                return super.sizeOf(key, value);
            }

            @Override
            public void trimToSize(int maxSize) {
                super.trimToSize(maxSize);
            }
        };
        drawableCache = new LruCache<String, Drawable>(DRAWABLE_CACHE_SIZE) {

            @Override
            protected Drawable create(String key) {
                return super.create(key);
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, Drawable oldValue, Drawable newValue) {
                super.entryRemoved(evicted, key, oldValue, newValue);
                TaltevanLog.verbose("memoryInfo", "ChatMsgMgrFG(entryRemoved): " + key);
            }

            @Override
            protected int sizeOf(String key, Drawable value) {
                return super.sizeOf(key, value);
            }
        };
    }

    public MsgReadStateManager getMsgSender() {
        return msgSender;
    }

    public ChatFloatManager getChatFloatMgr() {
        return snapChatMgr;
    }

    /**
     * Empties the open chat's message list in place rather than removing it from chatDataMap, and
     * refreshes the adapter only when the adapter still shows that list. getOrCreateChatData
     * creates an empty list when the key had none. Afterwards it resets the chat identity, the
     * loading flags, remarks and admins, calls resetState on every view data and evicts the view
     * data cache, which clears their rich caches through entryRemoved.
     */
    public void onExitChat() {
        if (!TextUtils.isEmpty(currentHashKey)) {
            ChatMsgListener chatList = getOrCreateChatData(currentHashKey);
            if (chatList != null) {
                chatList.clear();
                if (adapter != null) {
                    if (adapter.getMsgCollection() == chatList)
                        adapter.notifyDataSetChanged();
                }
            }
        }
        removeExpiredEntries();
        currentHashKey = "";
        currentChatName = "";
        isLoading = false;
        isHistoryEnd = false;
        currentObjectType = -1;
        currentSubId = 0;
        remarkMap.clear();
        adminIds.clear();
        for (Iterator<Map.Entry<String, BaseViewData>> it = viewDataMap.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, BaseViewData> entry = it.next();
            entry.getValue().resetState();
        }
        if (viewDataCache != null)
            viewDataCache.evictAll();
    }

    // 移除超过五分钟的缓存数据
    private void removeExpiredEntries() {
        // Removing through the iterator is what allows deleting entries while walking the map.
        // Example: a message time of 1000 with the server at 1301 gives 301 > 300 and is removed;
        // at 1300 it is kept.
        Set<Map.Entry<String, MsgViewData>> set = recentViewData.entrySet();
        Iterator<Map.Entry<String, MsgViewData>> it = set.iterator();
        int cur = TimeUtil.getServerSeconds();
        while (it.hasNext()) {
            Map.Entry<String, MsgViewData> entry = it.next();
            if (cur - entry.getValue().getMsgTime() > 5 * 60) {
                it.remove();
            }
        }
    }

    public void setAdapter(MsgAdapter adapter) {
        this.adapter = adapter;
    }

    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * hashKey must not be null. The same key again does nothing, so a new displayName is then
     * ignored and the remarks survive. The log call goes through getViewDataByKey, which creates
     * the chat's view data if it is missing.
     */
    public void setCurrentChat(String hashKey, String displayName) {
        removeExpiredEntries();
        if (!hashKey.equals(currentHashKey)) {
            currentHashKey = hashKey;
            TaltevanLog.wtf("msgInfo", "ChatMsgMgrFG(setChatObjectHashKeyAndName) : " + getViewDataByKey(hashKey).getKey());
            currentMsgList = getOrCreateChatData(currentHashKey);
            currentChatName = displayName;
            chatHashKey = currentHashKey;
            chatName = currentChatName;
            //清空之前群的抬头
            remarkMap.clear();
        }
    }

    public int getCurrentObjectType() {
        return currentObjectType;
    }

    public int getCurrentSubId() {
        return currentSubId;
    }

    /**
     * subId arrives as a byte, so only values from -128 to 127 can be stored.
     */
    public void setCurrentType(int currentObjectType, byte currentSubId) {
        this.currentObjectType = currentObjectType;
        this.currentSubId = currentSubId;
    }

    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }

    public boolean isLoading() {
        return this.isLoading;
    }

    public boolean isHistoryEnd() {
        return this.isHistoryEnd;
    }

    public void setHistoryEnd(boolean isBottom) {
        this.isHistoryEnd = isBottom;
    }

    /**
     * Identifies the chat screen that owns this state; only a release for the same code clears it.
     */
    public void setChatActHashCode(int chatActHashCode) {
        TaltevanLog.wtf("loginInfo", "ChatMsgMgrFG(setChatActHashCode) : hashCode=" + chatActHashCode);
        this.chatActHashCode = chatActHashCode;
    }

    //是否为群组
    public boolean isCurrentGroup() {
        // An empty key yields false; otherwise element 0 of the parsed key is the type, and types
        // 1 and 8 count.
        if (!TextUtils.isEmpty(currentHashKey)) {
            int[] key = HashKeys.parse(currentHashKey);
            return key[0] == 1 || key[0] == 8;
        }
        return false;
    }

    public int getHostUid() {
        return groupHostUid;
    }

    public String getTranslation(String hashKey) {
        // Returns "" rather than null when the key has no stored translation.
        return translationMap.get(hashKey) == null ? "" : translationMap.get(hashKey);
    }

    public ObjectList<Integer> getAdminIds() {
        return adminIds;
    }

    public boolean isAdminOrHost(int uid) {
        // groupHostUid is 0 until a host is recorded, so uid 0 matches then.
        return uid == groupHostUid || adminIds.contains(uid);
    }

    /**
     * Only type 1 chats get a badge: the host check runs first, so a host who is also in adminIds
     * still shows the host label. Type 8 chats, which isCurrentGroup treats as groups, and an
     * empty key hide the view.
     */
    public void setIdentifyView(int uid, TextView v) {
        if (TextUtils.isEmpty(currentHashKey)) {
            v.setVisibility(View.GONE);
            return;
        }
        int type = HashKeys.parse(currentHashKey)[0];
        switch (type) {
            case 1:
                if (uid == groupHostUid) {
                    v.setVisibility(View.VISIBLE);
                    v.setText(R.string.group_host);
                    v.setBackgroundResource(R.drawable.cc_member_identify_yellow);
                } else if (adminIds.contains(uid)) {
                    v.setVisibility(View.VISIBLE);
                    v.setText(R.string.admin);
                    v.setBackgroundResource(R.drawable.cc_member_identify_blue);
                } else {
                    v.setVisibility(View.GONE);
                }
                break;
            default:
                v.setVisibility(View.GONE);
                break;
        }
    }

    public CopyMgrHub getCopyMgr() {
        return msgCopyMgr;
    }


    /**
     * Returns chatHashKey, which survives onExitChat, unlike getHashKey, which returns "" after
     * it.
     */
    public String getCurrentHashKey() {
        return chatHashKey;
    }

    public String getCurrentName() {
        return chatName;
    }

    public boolean hasCurrentChat() {
        // True once any chat has been opened, since chatHashKey is never reset to "".
        return !chatHashKey.equals("");
    }


    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public String getHashKey() {
        return currentHashKey;
    }

    /**
     * Returns "" in place of a null name.
     */
    public String getChatName() {
        return currentChatName == null ? "" : currentChatName;
    }

    @NonNull
    private BaseViewData getViewDataByKey(String hashKey) {
        // Element 0 of the parsed key is the type and element 1 the id; the lookup creates the
        // view data when it is missing.
        int[] p = HashKeys.parse(hashKey);
        return getOrCreateViewData(p[0], p[1]);
    }

    @NonNull
    public BaseViewData getOrCreateViewData(int objectType, int subId) {
        String hashKey = HashKeys.makeKey(objectType, subId);
        BaseViewData viewData = viewDataMap.get(hashKey);
        if (viewData == null) {
            switch (objectType) {
                case 0:
                case 99:
                    viewData = new ViewDataGroup(objectType, subId);
                    break;
                default:
                    viewData = new BaseViewData(objectType, subId);
                    break;
            }
            viewDataMap.put(hashKey, viewData);
        }
        return viewData;
    }

    @Nullable
    private BaseViewData findViewData(String hashKey) {
        return viewDataMap.get(hashKey);
    }

    public ViewDataGroup getUserData(int uid) {
        return getOrCreateUserData(uid, true);
    }

    /**
     * The logged-in user is stored under type 99 and every other user under type 0. Example: when
     * user 42 is logged in, uid 42 maps to makeKey(99, 42) and uid 7 to makeKey(0, 7). With create
     * false, an unknown user yields null.
     */
    public ViewDataGroup getOrCreateUserData(int uid, boolean create) {
        int type = 0;
        if (mainApp.getUserViewData() != null) {
            if (mainApp.getUserViewData().getUserId() == uid) {
                type = 99;
            }
        }
        String key = HashKeys.makeKey(type, uid);
        return create ? (ViewDataGroup) getOrCreateViewData(type, uid) : (ViewDataGroup) findViewData(key);
    }

    public String getDisplayName(BaseActivity activity, int uid, boolean isGroup) {
        // Passing clearChatting as true skips both kinds of remark, so the result is the user's
        // own text.
        return getDisplayName(activity, uid, true, true, isGroup);
    }

    public String getDisplayName(BaseActivity activity, int uid, boolean isChatting, boolean isGroup) {
        // Keeps remarks: isChatting true skips the personal remark but still takes the group
        // member remark in a type 1 chat.
        return getDisplayName(activity, uid, false, isChatting, isGroup);
    }

    /**
     * Name precedence is the personal remark (only when not chatting), then the remark of a type 1
     * chat, then the view data text. In a group, the first call for a user that is neither
     * disabled nor flagged marks it and registers a sub command 5 info request; the flag stops
     * repeats, and updateViewData sets the disabled mark once data arrives.
     */
    private String getDisplayName(BaseActivity activity, int uid, boolean clearChatting, boolean isChatting,
                                  boolean isGroup) {
        ViewDataGroup vdg = getUserData(uid);
        String name = null;
        if (!clearChatting && !TextUtils.isEmpty(currentHashKey)) {
            name = isChatting ? null : vdg.getRemark();
            if (TextUtils.isEmpty(name)) {
                int type = HashKeys.getType(currentHashKey);
                switch (type) {
                    case 1:
                        name = remarkMap.get(uid);
                        break;
                }
            }
        }
        if (TextUtils.isEmpty(name))
            name = vdg.getText();
        if (isGroup && !vdg.isDisabled() && !vdg.isNeedsRefresh()) {
            vdg.markNeedsRefresh();
            GroupInfoProcess pm = GroupInfoProcess.createWithTextFlag(5, vdg.getKey(),
                    true);
            activity.registerProcessMessage(pm);
        }
        return name;
    }

    private boolean hasChatData(String hashKey) {
        return chatDataMap.containsKey(hashKey);
    }

    public ChatMsgListener getChatDataFor(String hashKey) {
        return chatDataMap.get(hashKey);
    }

    /**
     * Creates and stores an empty list for an unknown key, so callers never get null.
     */
    private ChatMsgListener getOrCreateChatData(String hashKey) {
        ChatMsgListener ret = null;
        if (hasChatData(hashKey)) {
            ret = chatDataMap.get(hashKey);
        } else {
            ret = new ChatMsgListener();
            chatDataMap.put(hashKey, ret);
        }
        return ret;
    }

    public void requestHistory(BaseActivity activity) {
        // Nothing is requested while no chat is open.
        if (!TextUtils.isEmpty(currentHashKey)) {
            TaltevanLog.verbose("officeAssistant, ChatMsgMgrFG, onPullDownGetHistoryMsg,  hashKey= " + currentHashKey);
            ProcessMessage pm = ProcessMessage.createHistoryRequest(currentHashKey);
            activity.registerProcessMessage(pm);
        }
    }

    public void putCallback(String hashKey, EditState cb) {
        chatsCache.put(hashKey, cb);
    }

    public EditState getCallback(String hashKey) {
        return chatsCache.get(hashKey);
    }

    public List<EditState> getCallbacks() {
        // Returns a new list, so callers can iterate it while chatsCache changes.
        return new ArrayList<>(chatsCache.values());
    }

    public void clearCallbacks() {
        chatsCache.clear();
    }

    public void putSpanData(String name, Builder spanData) {
        // Null names or builders are ignored rather than stored.
        if (name != null && spanData != null) {
            spanDataMap.put(name, spanData);
        }
    }

    public Builder getSpanData(String name) {
        Builder ret = null;
        if (name != null && spanDataMap.containsKey(name)) {
            ret = spanDataMap.get(name);
        }
        return ret;
    }

    /** Moves selection bounds out of mention tokens of text. */
    public int[] adjustSelection(CharSequence text, int[] selection) {
        return msgParser.adjustSelection(text, selection);
    }

    private int sendLimitType = 0;
    private int sendLimitValue = 0;

    /** How the open chat limits sending: the limit's kind and its value. */
    public void setSendLimit(int type, int value) {
        sendLimitType = type;
        sendLimitValue = value;
    }

    /** Stops tracking the burn-after-reading message fp. */
    public void cancel(String fp) {
        snapDataMap.remove(fp);
    }

    /** The chat screen is gone: what it held is released. */
    public void release() {
        // Passes the stored code itself, so the match in releaseAllResource always holds and the
        // state is cleared.
        releaseAllResource(chatActHashCode);
    }

    public void removeSpanData(String name) {
        spanDataMap.remove(name);
    }

    public RawMessage getMsgParser() {
        return msgParser;
    }

    public void setPendingImage(ImageItem imageItem) {
        pendingImage = imageItem;
    }

    public ImageItem getPendingImage() {
        return pendingImage;
    }

    public boolean containsHashKey(String hashKey) {
        return hashKeySet.contains(hashKey);
    }

    public void setPulling(boolean isPulling){
        this.isPulling = isPulling;
    }

    /**
     * Returns the flag that setPulling stores.
     */
    public boolean isSnapChatEnabled(){
        return isPulling;
    }

    public void setRefreshing(boolean refreshing){
        isRefreshing = refreshing;
    }

    /**
     * Returns the refreshing flag; while it is set, sub 4 treats the list as not scrolled to the
     * end, so inserts do not jump to the last item.
     */
    public boolean isGroupFlag(){
        return isRefreshing;
    }

    /**
     * Expired entries are removed on lookup. Example: a message time of 500 read at server second
     * 801 gives 301 > 300, so the entry is removed and null is returned.
     */
    public MsgViewData getCachedViewData(String uuid) {
        MsgViewData msg = recentViewData.get(uuid);
        if (msg == null) {
            return null;
        }
        //留五分钟
        int cur = TimeUtil.getServerSeconds();
        if (cur - msg.getMsgTime() > 5 * 60) {
            recentViewData.remove(uuid);
            return null;
        }
        return msg;
    }

    /**
     * The key and type come from entry wantAt of the message. With find true the view data is
     * created if missing; with find false unknown keys yield null. Types 1 and 8 change
     * groupHostUid only for the open chat and a positive id, and type 8 also stores the
     * translation. Every path ends with setDisabled(true), which getDisplayName reads to stop
     * requesting the same data again.
     */
    public BaseViewData updateViewData(GroupInfoProcess pm, int wantAt, boolean find) {
        String key = pm.getEntryText(wantAt);
        BaseViewData ret;
        if (find) {
            ret = getViewDataByKey(key);
        } else {
            ret = findViewData(key);
            if (ret == null)
                return null;
        }
        int type = pm.getFirstNumberValue(wantAt);
        switch (type) {
            case 0:
            case 99:
                ViewDataGroup vdg = (ViewDataGroup) ret;
                vdg.setText(pm.getThirdText(wantAt));
                vdg.setSubtitle(pm.getTextA16(wantAt));
                vdg.setDigitId(pm.getTextA12(wantAt));

                vdg.setDigitId(pm.getDigitId(wantAt));
                vdg.setSignature(pm.getTextA9(wantAt));
                vdg.setTitle(pm.getIconUrl(wantAt));
                vdg.setBlacklisted(pm.isFlagA22(wantAt));
                vdg.setStatus(pm.getNumberA33(wantAt));

                IndexedMap<Integer, ViewDataItem> groupMap = vdg.getItems();
                // With the flag set, each tab id in the message is removed from the group's items
                // and created again with its new title.
                if (pm.getFlag()) {
                    int count = pm.getTabCount(wantAt);
                    for (int i = 0; i < count; i++) {
                        int subId = pm.getTabId(wantAt, i);
                        groupMap.remove(subId);
                        ViewDataItem item = vdg.getOrCreateItem(subId);
                        item.setLabel(pm.getTabTitle(wantAt, i));
                    }
                    //删除不存在的群id
                    Iterator<Integer> it = groupMap.keys().iterator();
                    while (it.hasNext()) {
                        vdg.removeItem(it.next());
                    }
                }
                break;
            case 1:
                if (key.equals(currentHashKey)) {
                    int uid = pm.getHostId(wantAt);
                    if (uid > 0 && groupHostUid != uid)
                        groupHostUid = uid;
                }
                ret.setText(pm.getThirdText(wantAt));
                break;
            case 8:
                if (key.equals(currentHashKey)) {
                    int uid = pm.getHostId(wantAt);
                    String translation = pm.getHeadUrl(wantAt);
                    if (!TextUtils.isEmpty(translation))
                        translationMap.put(key, translation);
                    if (uid > 0 && groupHostUid != uid)
                        groupHostUid = uid;
                }
                ret.setText(pm.getThirdText(wantAt));
                break;
            default:
                ret.setText(pm.getThirdText(wantAt));
        }
        ret.setDisabled(true);
        return ret;
    }

    //注册事件
    /**
     * The main screen carries the chats' message loop (MainApp.setMessageLoopActivity): the chat
     * handlers are registered on it once.
     */
    public void attach(BaseActivity activity) {
        // Identity check: attaching the same activity again registers nothing more, so handlers
        // are not doubled.
        if (loopActivity != activity) {
            loopActivity = activity;
            registerMessageHandlers(activity);
        }
    }

    /**
     * The activity that attach last registered handlers on.
     */
    private BaseActivity loopActivity = null;

    /**
     * Registers the read-state handlers and four command listeners. Calling it directly skips
     * attach's identity check, so handlers can be registered twice on one activity.
     */
    public void registerMessageHandlers(BaseActivity activity) {
        msgSender.registerHandlers(activity);

        // Handles message list changes by sub command. Each sender group in rpm is read with
        // indexes j that restart at 0, and rpm.next() moves the cursor to the following group, so
        // every branch that walks senders must call it once per group.
        activity.registerCmdListener(7, new MessageHandlers.MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                ProcessMessage rpm = ProcessMessage.fromBundle(msg.getData());
                if ("".equals(currentHashKey)) {
                    TaltevanLog.info("msgInfo", "ChatFG, hashKey is null, PM=" + rpm.getSubCMD());
                    return;
                }
                TaltevanLog.info("msgInfo", "ChatMsgMgrFG,ChatMsgPM, " + rpm.getSubCMD());
                TaltevanLog.debug("ChatMsgMgrFG PM:" + rpm.getSubCMD());
                switch (rpm.getSubCMD()) {
                    // Inserts messages, skipping any whose fingerprint or version is already in
                    // the sender's list. With isShift, the item count and scroll state are saved
                    // first so the view can keep the same message in place after the insert.
                    case 4: // SUB_INSERT_CHAT
                        if (true) {
                            String hashKey = rpm.getHashKey();
                            boolean isClearOldData = rpm.isClearOldData();
                            ChatMsgListener chatList = getOrCreateChatData(hashKey);
                            // The old messages are cleared first, so the insert replaces the list.
                            if (isClearOldData)
                                chatList.clear();

                            int cnt = rpm.getSenderCount();
                            boolean isInsert = false;
                            boolean isReceive = false;
                            boolean isShift = rpm.isShift();
                            int uid = 0;
                            boolean isLastVisible = false;
                            boolean isFromMine = false;
                            int[] compare = null;

                            if (adapter != null && isShift) {
                                // The variable holds the item count before the insert, not a user
                                // id.
                                uid = adapter.getItemCount();
                                compare = adapter.getScrollState();
                            }

                            if (adapter != null) {
                                isLastVisible = adapter.isShowingLastItem();
                            }
                            // A refresh in progress keeps the insert from counting as scrolled to
                            // the end, so it does not jump to the last item.
                            if (isLastVisible && isRefreshing)
                                isLastVisible = false;
                            for (int i = 0; i < cnt; i++) {
                                int sender = rpm.getSenderId(i);
                                SortedViewDataList chatLst = chatList.getSenderList(sender);
                                int max = rpm.getMsgCount();
                                for (int j = 0; j < max; j++) {
                                    String fingerprint = rpm.getFingerprint(j);
                                    String ver = rpm.getVersion(j);
                                    if (chatLst.getItemByKey(fingerprint) == null && chatLst.getItemByKey(ver) == null) {
                                        MsgViewData msgUnitVD = new MsgViewData(mainApp);
                                        msgUnitVD.loadFromPM(j, rpm);
                                        isReceive |= msgUnitVD.isReceived();
                                        chatLst.addItem(msgUnitVD);
                                        if (msgUnitVD.needsMemoryCache())
                                            addToMemoryCache(fingerprint, msgUnitVD);
                                        isInsert = true;

                                        if (msgUnitVD.needsUnreadSync())
                                            addPendingHashKey(fingerprint);

                                        if (mainApp.getUserViewData() != null && msgUnitVD.getChatIndex() == mainApp.getUserViewData().getUserId())
                                            isFromMine = true;
                                    }
                                }
                                rpm.next();
                            }
                            TaltevanLog.verbose("ChatMsgMgrFG, SUB_INSERT_CHAT, isInsert: " + isInsert + " , " + isLastVisible + " , " + isFromMine + " , " + isReceive);
                            if (isInsert && adapter != null && chatList == adapter.getMsgCollection()) {
                                if (compare != null) {
                                    int curCnt = adapter.getItemCount();
                                    // Moves the saved position by the number of items added above
                                    // it. Example: 20 items before, 35 after and saved position 3
                                    // give 35 - 20 + 3 = 18, so the same message stays on screen.
                                    compare[0] = curCnt - uid + compare[0];
                                    adapter.restoreScroll(compare[0], compare[1]);

                                    if (isLastVisible) {
                                        // The unread tip is hidden only once, when the restored
                                        // view no longer shows the end, history has not been
                                        // loaded and the list held at most one item before.
                                        if (!adapter.isShowingLastItem() && !historyLoaded && (uid <= 1)) {
                                            historyLoaded = true;
                                            adapter.getChatActivity().getChatView().showUnreadTip(false);
                                        }
                                        adapter.notifyDataSetChanged();
                                        adapter.jumpToLast(true, 100);
                                    } else {
                                        // The reader was not at the end, so the view stays at the
                                        // restored position and the unread tip shows instead.
                                        adapter.setScrollTarget(compare[0], compare[1]);
                                        historyLoaded = true;
                                        adapter.getChatActivity().getChatView().showUnreadTip(true);
                                    }
                                } else {
                                    // Without a shift, only received messages move the view: to
                                    // the end when it was already showing the end or a message is
                                    // the user's own, otherwise refreshChatView runs.
                                    adapter.notifyDataSetChanged();
                                    if (isReceive) {
                                        if (isLastVisible || isFromMine) {
                                            adapter.jumpToLastNow(false);
                                            adapter.jumpToLastNow(true);
                                        } else {
                                            adapter.refreshChatView(true);
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    case 6: // 更新已有消息
                        if (true) {
                            // Reloads existing messages in place; chats with no list and
                            // fingerprints not found are skipped, so an update never adds a
                            // message.
                            String hashKey = rpm.getHashKey();
                            if (hasChatData(hashKey)) {
                                ChatMsgListener chatList = getOrCreateChatData(hashKey);
                                int cnt = rpm.getSenderCount();
                                boolean isInsert = false;
                                for (int i = 0; i < cnt; i++) {
                                    int sender = rpm.getSenderId(i);
                                    if (msgInterceptor != null)
                                        msgInterceptor.onMsgCopy(sender, rpm);
                                    if (!chatList.hasSender(sender)) {
                                        // Advancing here keeps the cursor on the next sender's
                                        // group; without it that group would be read from the
                                        // wrong data.
                                        rpm.next();
                                        continue;
                                    }
                                    SortedViewDataList chatLst = chatList.getSenderList(sender);
                                    int max = rpm.getMsgCount();
                                    for (int j = 0; j < max; j++) {
                                        String fingerprint = rpm.getFingerprint(j);
                                        MsgViewData msgUnitVD = chatLst.findItem(fingerprint);
                                        TaltevanLog.debug("ChatMsgMgrFG, sub_update, fp=" + fingerprint + " tmp=" + ((msgUnitVD == null) ? "null" : msgUnitVD.getMsgId()));
                                        if (msgUnitVD == null)
                                            continue;
                                        msgUnitVD.loadFromPM(j, rpm);
                                        chatLst.addItem(msgUnitVD);
                                        isInsert = true;
                                        // An updated system tip may close a video screen that
                                        // shows one of its videos.
                                        handleShortVideo(msgUnitVD);
                                    }
                                    rpm.next();
                                }
                                if (isInsert && adapter != null && chatList == adapter.getMsgCollection())
                                    adapter.notifyDataSetChanged();
                            }
                        }
                        break;
                    case 13: // 更新单条消息的时长
                        if (true) {
                            // Updates the duration of the first message of the first sender group
                            // only.
                            String hashKey = rpm.getHashKey();
                            if (hasChatData(hashKey)) {
                                ChatMsgListener chatList = getOrCreateChatData(hashKey);
                                int subId = rpm.getSenderId(0);
                                if (!chatList.hasSender(subId)) {
                                    rpm.next();
                                    break;
                                }
                                SortedViewDataList chatLst = chatList.getSenderList(subId);
                                String fingerprint = rpm.getFingerprint(0);
                                MsgViewData msgUnitVD = chatLst.findItem(fingerprint);
                                if (msgUnitVD != null) {
                                    msgUnitVD.setDuration(rpm.getDuration(0));
                                    chatLst.addItem(msgUnitVD);
                                    rpm.next();
                                    if (adapter != null && chatList == adapter.getMsgCollection())
                                        adapter.notifyDataSetChanged();
                                }
                            }
                        }
                        break;
                    case 5: // 清空当前会话或移除其它会话
                        // The open chat's list is emptied in place, since the adapter may still
                        // hold it; lists of other chats are dropped from the map.
                        int cnt = rpm.getCount();
                        for (int i = 0; i < cnt; i++) {
                            String hashKey = rpm.getHashKeyAt(i);
                            if (currentHashKey != null && currentHashKey.equals(hashKey)) {
                                ChatMsgListener chatList = chatDataMap.get(hashKey);
                                if (chatList != null) {
                                    chatList.clear();
                                    if (adapter != null)
                                        adapter.notifyDataSetChanged();
                                }
                            } else {
                                chatDataMap.remove(hashKey);
                            }
                        }
                        break;
                    case 73: // 清空指定会话
                        // Empties the list but keeps its entry; only the open chat refreshes the
                        // adapter and chat view.
                        String hashKey = rpm.getHashKey();
                        ChatMsgListener chatList2 = chatDataMap.get(hashKey);
                        if (chatList2 != null) {
                            chatList2.clear();
                        }
                        if (hashKey.equals(currentHashKey) && adapter != null) {
                            adapter.notifyDataSetChanged();
                            adapter.refreshChatView(false);
                            adapter.onChatViewUpdate();
                        }
                        break;
                    case 74: // 清空符合条件的会话
                        // Every stored chat whose key ChatKeyFilter accepts is emptied in place.
                        for (String clearKey : chatDataMap.keys()) {
                            if (ChatKeyFilter.matches(clearKey)) {
                                ChatMsgListener chatListToClear = chatDataMap.get(clearKey);
                                if (chatListToClear != null) {
                                    chatListToClear.clear();
                                }
                                if (clearKey.equals(currentHashKey) && adapter != null) {
                                    adapter.notifyDataSetChanged();
                                    adapter.onChatViewUpdate();
                                }
                            }
                        }
                        break;
                    case 19: // 删除单条消息
                        // Removing the fingerprint from the view data cache fires entryRemoved,
                        // which clears the message's rich cache. A recallable removed message is
                        // kept under the restore key, so getCachedViewData can return it for 300
                        // seconds.
                        String hk_ToRemove = rpm.getHashKey();
                        ChatMsgListener chatList_ToRemove = chatDataMap.get(hk_ToRemove);
                        if (chatList_ToRemove != null) {
                            String fp_ToRemove = rpm.getFingerprint();
                            // remove other snapData
                            snapDataMap.remove(fp_ToRemove);
                            viewDataCache.remove(fp_ToRemove);

                            MsgViewData removedVD = chatList_ToRemove.removeMsg(rpm.getDayKeyAt(0), fp_ToRemove);
                            String key = rpm.getRestoreKey();
                            if (!TextUtils.isEmpty(key) && removedVD != null && removedVD.isRecallable()) {
                                recentViewData.put(key, removedVD);
                            }
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                        break;
                    case 35:
                        // Operation 4 adds the key to hashKeySet, or removes it when the message
                        // says removal.
                        switch (rpm.getOperation()) {
                            case 4:
                                if (rpm.isRemoval()) {
                                    hashKeySet.remove(rpm.getHashKey());
                                } else {
                                    hashKeySet.add(rpm.getHashKey());
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 3: // SUB_JUMP_LAST
                        if (true) {
                            TaltevanLog.wtf("debug", "ChatMsgMgrFG(onBackGroundMsg) : SUB_JUMP_LAST");
                            if (adapter != null) {
                                adapter.jumpToLastNow(false);
                                adapter.jumpToLastNow(true);
                            }
                        }
                        break;
                    case 20: // 追加新消息
                        // Appends messages not yet in the sender's list, with no version check and
                        // no scroll restore. The jump decision is taken before the insert, and
                        // needRefresh can only be true when an adapter exists.
                        String hkToStash = rpm.getHashKey();
                        ChatMsgListener chatList3Stash = getOrCreateChatData(hkToStash);
                        boolean needRefresh = false;
                        if (adapter != null && adapter.isShowingLastItem())
                            needRefresh = true;
                        int cnt2 = rpm.getSenderCount();
                        for (int i2 = 0; i2 < cnt2; i2++) {
                            int sender = rpm.getSenderId(i2);
                            SortedViewDataList chatLst = chatList3Stash.getSenderList(sender);
                            int max2 = rpm.getMsgCount();
                            for (int j2 = 0; j2 < max2; j2++) {
                                String fingerprint = rpm.getFingerprint(j2);
                                MsgViewData msgUnitVD = chatLst.findItem(fingerprint);
                                if (msgUnitVD == null) {
                                    MsgViewData msgUnitVD2 = new MsgViewData(mainApp);
                                    msgUnitVD2.loadFromPM(j2, rpm);
                                    chatLst.addItem(msgUnitVD2);
                                }
                            }
                            rpm.next();
                        }
                        if (needRefresh) {
                            adapter.jumpToLastNow(false);
                            adapter.jumpToLastNow(true);
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    case 51: // 刷新完成
                        if (adapter != null)
                            adapter.finishRefresh(true);
                        // A tip toast shows only when the open list already holds messages.
                        if (adapter != null && currentMsgList != null && currentMsgList.getCount() > 0) {
                            String msg2 = rpm.getTip();
                            if (!TextUtils.isEmpty(msg2)) {
                                adapter.getChatActivity().showToast(msg2);
                            }
                        }
                        break;
                    case 8: // 刷新失败
                        if (adapter != null)
                            adapter.finishRefresh(false);
                        break;
                    case 44: // 延迟上报待同步的消息
                        if (adapter != null) {
                            // Sends the pending fingerprints 133 ms later as sub command 45.
                            // currentHashKey is read when the task runs, not when it is posted,
                            // and the list itself is passed rather than a copy.
                            adapter.getChatActivity().getChatView().getView().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (currentHashKey != null && !"".equals(currentHashKey) && pendingHashKeys != null) {
                                        ProcessMessage pm = ProcessMessage.create(45);
                                        pm.setHashKey(currentHashKey);
                                        pm.setFingerprints(pendingHashKeys);
                                        adapter.getChatActivity().submitTask(pm);
                                    }
                                }
                            }, 133);
                        }
                        break;
                    case 46: // 批量删除消息
                        // Set when a message was removed from the open chat, which triggers the
                        // refresh and history check below.
                        boolean zeroState = false;
                        String showInfo = "testOADelete, ChatMsgMgrFG, delNum= " + rpm.getCount();
                        String key2 = rpm.getRestoreKey();
                        for (int i3 = 0; i3 < rpm.getCount(); i3++) {
                            String hashKey2 = rpm.getHashKeyAt(i3);
                            String fingerprint2 = rpm.getFingerprintAt(i3);
                            showInfo = showInfo + ", i" + i3 + ", hashKey= " + hashKey2 + ", fp= " + fingerprint2 + ", isContainHk= " + hasChatData(hashKey2);
                            // The per-entry value is used as the sender group id for removeMsg and
                            // getSenderList.
                            int uid2 = rpm.getDayKeyAt(i3);
                            if (hasChatData(hashKey2)) {
                                ChatMsgListener chatList4 = getOrCreateChatData(hashKey2);
                                // Type 4 chats keep their messages while ChatActivity is on top of
                                // the activity stack.
                                if (HashKeys.getType(hashKey2) == 4
                                        && ChatActivity.class.getName().equals(mainApp.getActivityStack().getTopActivityName())) {
                                    continue;
                                }
                                MsgViewData msgUnitVD = chatList4.removeMsg(uid2, fingerprint2);
                                SortedViewDataList sortedViewDataList = chatList4.getSenderList(uid2);
                                // A sender group left empty is removed from the list.
                                if (sortedViewDataList.getCount() == 0) {
                                    chatList4.removeGroup(uid2);
                                }
                                if (msgUnitVD != null) {
                                    if (!TextUtils.isEmpty(key2)) {
                                        // All entries share one restore key, so each removed
                                        // message overwrites the last and only the final one can
                                        // be restored.
                                        recentViewData.put(key2, msgUnitVD);
                                    }
                                    if (adapter != null && currentMsgList != null && currentHashKey != null && currentHashKey.equals(hashKey2))
                                        zeroState = true;
                                }
                            }
                        }
                        TaltevanLog.verbose(showInfo + ", needRefreshAdapter= " + zeroState + ", adapter= " + adapter);
                        if (zeroState && adapter != null) {
                            adapter.notifyDataSetChanged();
                            // 133 ms later, if the open chat is left with one empty group, history
                            // is requested again and the view jumps to the end.
                            adapter.getChatActivity().getChatView().getView().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (adapter != null && mainApp.getChatMsgManager().getCurrentMsgList().getGroupCount() == 1
                                            && mainApp.getChatMsgManager().getCurrentMsgList().getCount() == 0) {
                                        ProcessMessage pm = ProcessMessage.createHistoryRequest(currentHashKey);
                                        adapter.getChatActivity().submitTask(pm);
                                        adapter.jumpToLastNow(false);
                                        adapter.jumpToLastNow(true);
                                    }
                                }
                            }, 133);
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        // Handles only sub command 3. It updates view data that already exist (find is false, so
        // nothing is created) and copies a non-empty display text into the names of the open and
        // last chats when their keys match.
        activity.registerCmdListener(2, new MessageHandlers.MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                GroupInfoProcess pm = GroupInfoProcess.fromBundle(msg.getData());
                if (pm.getSubCMD() != 3)
                    return;
                int len = pm.getOption();
                boolean needRefresh = false;
                for (int i = 0; i < len; i++) {
                    BaseViewData ret = updateViewData(pm, i, false);
                    if (ret != null) {
                        needRefresh = true;
                        if (ret.getKey().equals(currentHashKey)) {
                            if (!"".equals(ret.getDisplayText()) && ret.getDisplayText() != null) {
                                currentChatName = ret.getDisplayText();
                            }
                        }

                        if (ret.getKey().equals(chatHashKey)) {
                            if (!"".equals(ret.getDisplayText()) && ret.getDisplayText() != null) {
                                chatName = ret.getDisplayText();
                            }
                        }
                    }
                }
                if (needRefresh && adapter != null)
                    adapter.notifyDataSetChanged();
            }
        });

        // Relays the snap chat duration and send-failure events to the scroll callback, when one
        // is set.
        activity.registerCmdListener(25, new MessageHandlers.MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                SettingMessage pm = SettingMessage.wrap(msg.getData());
                switch (pm.getSubCMD()) {
                    case 3:
                        // The snap chat duration the service set; then the listener refreshes the bar.
                        setDuration(pm.getValue11());
                        if (scrollCallback != null) scrollCallback.onSnapChatChanged();
                        break;
                    case 4:
                        if (scrollCallback != null) scrollCallback.onSendFailed();
                        break;
                }
            }
        });

        // Handles member remarks and the admin list, only for the open chat when it is type 1 and
        // its id equals the group id in the message.
        activity.registerCmdListener(11, new MessageHandlers.MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                GroupInfoPM pm = GroupInfoPM.fromBundle(msg.getData());
                switch (pm.getSubCMD()) {
                    case 45: // SUB_UPDATE_NORMAL_GROUP_REMARK
                        TaltevanLog.wtf("debugTest", "ChatMsgMgrFG(SUB_UPDATE_NORMAL_GROUP_REMARK) : " + currentHashKey + " , " + pm.getGroupId());
                        if (TextUtils.isEmpty(currentHashKey)) {
                            return;
                        }
                        int[] uids = new int[2];
                        HashKeys.parse(currentHashKey, uids);
                        if (uids[0] != 1 || uids[1] != pm.getGroupId()) {
                            return;
                        }
                        int cnt = pm.getTotalCount();
                        // A full list replaces the remarks; otherwise the received entries are
                        // merged over the existing ones.
                        if (pm.isFullRemarkList()) {
                            remarkMap.clear();
                        }
                        for (int i = 0; i < cnt; i++) {
                            remarkMap.put(pm.getMemberUid(i), pm.getMemberRemark(i));
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    case 48: // 更新管理员列表
                        if (TextUtils.isEmpty(currentHashKey)) {
                            return;
                        }
                        int[] dirty = new int[2];
                        HashKeys.parse(currentHashKey, dirty);
                        if (dirty[0] != 1 || dirty[1] != pm.getGroupId()) {
                            return;
                        }
                        int[] ids = pm.getMemberIds();
                        // A null id array leaves the admin list unchanged; otherwise it is
                        // replaced as a whole.
                        if (ids != null) {
                            adminIds.clear();
                            for (int id : ids) {
                                adminIds.add(id);
                            }
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                        break;
                }
            }
        });
    }

    private void addPendingHashKey(String sourceId) {
        pendingHashKeys.add(sourceId);
    }

    /**
     * Returns the visibility flag that setVisible stores.
     */
    public boolean isGroupFlagSet() {
        return isVisible;
    }

    /**
     * Asks the service to mark a snap message of the open chat as read when the network is up;
     * offline, only a toast is shown.
     */
    public void notifyBackgroundSnapChat(String fingerprint) {
        BaseActivity activity = mainApp.getActivityStack().getCurrentActivity();
        if (activity == null) {
            TaltevanLog.error("snapChat", "notifyBGSnapChat activity null");
            return;
        }
        if (!activity.checkNetwork(false)) {
            activity.showToastRes(R.string.snap_chat_msg_please_read_online);
        } else {
            activity.submitTask(ProcessMessage.createSnapChatRead(currentHashKey, fingerprint));
        }
    }

    /**
     * Requests destruction only for a message found in the open list that is a snap chat message;
     * a null fingerprint, no activity, no open list or no network does nothing.
     */
    public void notifySnapChatDestruct(String fingerprint) {
        if (fingerprint == null) {
            return;
        }
        BaseActivity activity = mainApp.getActivityStack().getCurrentActivity();
        if (activity == null || currentMsgList == null) {
            TaltevanLog.error("snapChat", "notifyBGSnapChatDestruct activity null");
            return;
        }
        if (!activity.checkNetwork(true)) {
            return;
        }
        MsgViewData msg = currentMsgList.findMsg(fingerprint);
        if (msg != null) {
            if (msg.isSnapChat()) {
                activity.submitTask(ProcessMessage.createSnapChatDestruct(currentHashKey, fingerprint));
            }
        }
    }

    // 检查列表中的消息是否都允许执行该操作
    @Override
    protected boolean isActionAllowed(int delType, LinkedList<MsgViewData> list) {
        // Type 0 needs every message deletable and type 1 every message recallable. Type 3 passes
        // a one-element list whose send state is not 0 and needs state 2 on each message of a
        // longer list; an empty list reaches getFirst, which throws NoSuchElementException. Type 6
        // needs either flag that updateActionFlags fills in for each message. Other types, and
        // empty lists for types 0, 1 and 6, pass.
        switch (delType) {
            case 0:
                for (MsgViewData msg : list) {
                    if (!msg.isDeletable()) {
                        return false;
                    }
                }
                return true;
            case 1:
                for (MsgViewData msg : list) {
                    if (!msg.isRecallable()) {
                        return false;
                    }
                }
                return true;
            case 3:
                if (list.size() < 2) {
                    return list.getFirst().getSendState() != 0;
                }
                for (MsgViewData msg : list) {
                    if (msg.getSendState() != 2) {
                        return false;
                    }
                }
                return true;
            case 6:
                boolean[] m = new boolean[2];
                for (MsgViewData msg : list) {
                    msg.updateActionFlags(m);
                    if (m[0] || m[1]) {
                        continue;
                    }
                    return false;
                }
                return true;
        }
        return true;
    }

    @Override
    protected IndexedMap<String, MsgViewData> getSnapMap() {
        return snapDataMap;
    }

    public IndexedMap<String, MsgViewData> getSnapDataMap() {
        // Creates the map again if it is ever null, so callers always get a map.
        if (snapDataMap == null) {
            snapDataMap = new IndexedMap<>();
        }
        return snapDataMap;
    }

    /**
     * Hiding the chat empties the snap map through refreshSnapData.
     */
    public void setVisible(boolean isVisible) {
        this.isVisible = isVisible;
        refreshSnapData();
    }

    public void refreshSnapData() {
        if (!isVisible) {
            clearSnapData();
        }
    }

    /**
     * Refuses once the map holds 9 entries, even to replace an id already present. Otherwise it
     * stores by message id and sorts the map again by compareOrder.
     */
    public boolean addSnapChatViewData(MsgViewData viewData) {
        if (snapDataMap == null || snapDataMap.size() >= 9) {
            return false;
        }
        snapDataMap.put(viewData.getMsgId(), viewData);
        bindSnapSorter();
        return true;
    }

    private void bindSnapSorter() {
        snapDataMap.sort(new ItemComparator<MsgViewData>() {
            @Override
            public int compare(MsgViewData a, MsgViewData b) {
                return a.compareOrder(b);
            }
        });
    }

    public void removeSnapChatViewData(MsgViewData viewData) {
        if (snapDataMap.containsKey(viewData.getMsgId())) {
            snapDataMap.remove(viewData.getMsgId());
        }
    }

    public boolean isSnapData(String fingerPrint) {
        return snapDataMap != null && snapDataMap.containsKey(fingerPrint);
    }

    private void clearSnapData() {
        snapDataMap.clear();
    }


    /**
     * When an updated message is a system tip listing video ids and the top activity is playing
     * one of them, that screen is left.
     */
    private void handleShortVideo(MsgViewData msgUnitVD) {
        if (msgUnitVD.isSystemTip() && msgUnitVD.hasVideoIds()) {
            BaseActivity curAct = MainApp.getInstance().getActivityStack().getTopActivity();
            if (curAct != null && curAct instanceof ShortVideoPlayActivity) {
                ShortVideoPlayActivity videoPlayActivity = (ShortVideoPlayActivity) curAct;
                if (msgUnitVD.getVideoIds().contains(videoPlayActivity.getKeyId())) {
                    curAct.switchToLastActivity();
                }
            }
        }
    }

    public void setHistoryLoaded(boolean set) {
        this.historyLoaded = set;
    }

    /**
     * Null ids or data are ignored; a put past 10 entries evicts the least recently used message
     * and clears its rich cache.
     */
    public void addToMemoryCache(String uuid, MsgViewData msgViewData) {
        if (uuid != null && msgViewData != null && null != viewDataCache) {
            viewDataCache.put(uuid, msgViewData);
            TaltevanLog.trace("memoryInfo", "ChatMsgMgrFG(addViewDataToMemoryCaches): " + uuid);
        }
    }

    /**
     * Null ids or drawables are ignored; the cache keeps the 100 most recently used drawables.
     */
    public void addDrawableToMemoryCache(String uuid, Drawable drawable) {
        if (uuid == null || drawable == null) {
            return;
        }
        drawableCache.put(uuid, drawable);
        TaltevanLog.trace("memoryInfo", "ChatMsgMgrFG(addDrawableToMemoryCaches): " + uuid);
    }

    /**
     * A null hash returns null without a lookup.
     */
    public Drawable getCachedDrawable(String drawableHash) {
        if (drawableHash == null)
            return null;
        return drawableCache.get(drawableHash);
    }

    public void setViewDataRoot(ChatMsgListener viewDataRoot) {
        this.viewDataRoot = viewDataRoot;
    }

    public ChatMsgListener getViewDataRoot() {
        return viewDataRoot;
    }

    public void setSelectedData(ObjectList<MsgViewData> selectedData) {
        this.selectedData = selectedData;
    }

    public ObjectList<MsgViewData> getSelectedData() {
        return selectedData;
    }

    public void setMsgInterceptor(MsgCopyCallback interceptor) {
        this.msgInterceptor = interceptor;
    }

    public void setScrollCallback(ScrollCallback scrollCallback) {
        this.scrollCallback = scrollCallback;
    }

    private void addSnapMode(Integer targetId) {
        if (snapModeIds != null) {
            snapModeIds.add(targetId);
        }
    }

    private void removeSnapMode(Integer targetId) {
        if (snapModeIds != null) {
            snapModeIds.remove(targetId);
        }
    }

    public boolean isSnapChatMode(Integer targetId) {
        return snapModeIds != null && snapModeIds.contains(targetId);
    }

    @NonNull
    public DurationOptions getSnapChatState() {
        if (snapChatState == null) {
            snapChatState = new DurationOptions();
        }
        return snapChatState;
    }

    public void setDuration(int duration) {
        getSnapChatState().setDuration(duration);
    }

    /**
     * Turns the mode on for an id without it, and off for an id that has it.
     */
    private void toggleSnapChatMode(Integer targetId) {
        if (isSnapChatMode(targetId)) {
            removeSnapMode(targetId);
        } else {
            addSnapMode(targetId);
        }
    }

    /**
     * Toggles the mode for the open chat's id; the visible flag then follows the new state, true
     * when turned on and false when turned off.
     */
    public void switchSnapChatMode() {
        if (TextUtils.isEmpty(currentHashKey)) {
            TaltevanLog.error("snapChat", "switchCurrentSnapchatMode error m_currentObjectHashKey=" + currentHashKey);
        } else {
            toggleSnapChatMode(HashKeys.getId(currentHashKey));
            snapModeVisible = isSnapChatMode();
        }
    }

    /** While true, back returns to the snap panel (ChatActivity.handleBackKey). */
    public boolean isSnapModeVisible() {
        // Both flags must hold, so turning snap mode off also ends the visible state.
        return snapModeVisible && isSnapChatMode();
    }

    public void setSnapModeVisible(boolean visible) {
        snapModeVisible = visible;
    }

    /**
     * With no open chat it logs an error and returns false.
     */
    public boolean isSnapChatMode() {
        if (TextUtils.isEmpty(currentHashKey)) {
            TaltevanLog.error("snapChat", "isCurrentSnapchatMode error m_currentObjectHashKey=" + currentHashKey);
            return false;
        } else {
            return isSnapChatMode(HashKeys.getId(currentHashKey));
        }
    }

    /**
     * Acts only for the matching screen code, then sets the code to -1, so a second call with the
     * same code does nothing. Unlike reset, it also drops the adapter and keeps the span data,
     * edit states, view data cache, admins and snap mode ids.
     */
    public void releaseAllResource(int actHashCode) {
        TaltevanLog.wtf("loginInfo", "ChatMsgMgrFG(releaseAllResource) : hashcode=" + actHashCode + ",m_chatActHashCode=" + chatActHashCode);
        if (chatActHashCode == actHashCode) {
            currentHashKey = "";
            currentChatName = "";
            remarkMap.clear();
            currentMsgList = null;
            if (chatDataMap != null)
                chatDataMap.clear();
            if (viewDataMap != null)
                viewDataMap.clear();
            if (hashKeySet != null)
                hashKeySet.clear();
            if (pendingHashKeys != null)
                pendingHashKeys.clear();
            if (snapDataMap != null) {
                snapDataMap.clear();
            }
            if (drawableCache != null)
                drawableCache.evictAll();
            if (hashKeyListener != null)
                hashKeyListener = null;
            adapter = null;
            chatActHashCode = -1;
        }
    }

    /**
     * Matches the mention pattern case-insensitively and replaces each match that has span data
     * with its builder's text. reduce tracks how far the builder's offsets have moved from the
     * original text's. Example: a 5-character token replaced by 8 characters adds 3, so a later
     * match found at 20 is replaced at 23.
     */
    private String replaceEmoticons(String text) {
        StringBuilder sb = new StringBuilder(text);
        Matcher m = Pattern.compile(AtMentionViewData.MENTION_PATTERN, Pattern.CASE_INSENSITIVE).matcher(text);
        int reduce = 0;
        while (m.find()) {
            String group = m.group();
            int start = m.start();
            int end = m.end();
            Builder emot = getSpanData(group);
            if (emot != null) {
                String f = emot.getText();
                sb.replace(start + reduce, end + reduce, f);
                reduce += f.length() - group.length();
            }
        }
        return sb.toString();
    }

    /**
     * The file path is the custom emoticon directory followed by the item's name.
     */
    public void sendCustomEmoticon(BaseActivity activity, ViewDataInfo info) {
        String hashKey = activity.getMainApp().getChatMsgManager().getHashKey();
        String filePath = activity.getMainApp().getFileUtils().getDirectory("U_CUSTOM_EMOTICON");
        String file = filePath + info.getName();
        ProcessMessage pm = ProcessMessage.createCustomEmoticon(hashKey, info.getName(), file, info.getSummary());
        activity.submitTask(pm);
    }

    /**
     * Normalises the text, then encodes it, restores copied text for the chat and resolves mention
     * tokens. A normalising failure is reported and the text goes on unnormalised. Empty final
     * text yields null. The sender id is -1 when no user is logged in. Audio data gets image
     * tokens replaced and status 3, text gets plain text and status 0; in snap mode the data is
     * also marked with setAudio(true) and carries the snap duration.
     */
    private MsgViewData buildSendMsgData(BaseActivity activity, String msg, boolean isAudio) {
        ChatMsgManager chatMgr = activity.getMainApp().getChatMsgManager();
        String hashKey = chatMgr.getHashKey();
        try {
            msg = MsgTextHelper.normalize(msg);
        } catch (Exception e) {
            e.printStackTrace();
            String fixedMsg = "msg exception\n";
            fixedMsg += "crash info:" + e.getMessage() + "\n";
            fixedMsg += "original msg :" + msg;
            SubmissionExceptionData targetData = new SubmissionExceptionData();
            targetData.setExtraData(fixedMsg);
            targetData.sendBGExceptionData(activity);
        }
        String reMsg = msgParser.encode(msg);
        String reStoredMsg = msgCopyMgr.restoreCopyText(reMsg, hashKey);
        String finalMsg = replaceEmoticons(reStoredMsg);
        MsgViewData msgViewData = null;
        if (!TextUtils.isEmpty(finalMsg)) {
            UserViewData u = activity.getMainApp().getUserViewData();
            int uid = -1;
            if (u != null) {
                TaltevanLog.error("ChatMsgMgrFG, getSendMsgData, FG no uid, and will set at BG");
                uid = u.getUserId();
            }
            msgViewData = new MsgViewData(activity.getMainApp());
            TaltevanLog.debug("ChatMsgMgrFG, getSendMsgData, FG sender id " + uid);
            msgViewData.setChatIndex(uid);
            msgViewData.setOutgoing(true);
            msgViewData.setPlainText(isAudio ? MsgViewData.replaceImageTokens(activity, finalMsg) : MsgTextHelper.toPlainText(finalMsg));
            msgViewData.setStatusCode(isAudio ? 3 : 0);
            if (chatMgr.isSnapChatMode()) {
                msgViewData.setAudio(true);
                msgViewData.setDuration(chatMgr.getSnapChatState().getDuration());
            }
        }
        return msgViewData;
    }

    public void sendText(BaseActivity activity, String msg) {
        // Messages holding emoji add a stats event before sending.
        if (TextAnalysis.containsEmoji(msg)) {
            StatsReporter.report(10444, 0);
        }
        ProcessMessage pm = MsgTextHelper.buildSendPM(activity, buildSendMsgData(activity, msg, false));
        // A null message means nothing is sent, which includes text that became empty.
        if (pm == null) {
            return;
        }
        activity.submitTask(pm);
    }

    /**
     * Builds a one-group, one-message task for the open chat. The version is set only when
     * positive. The content is a tag of kind 4 around the file name and a "\0" separator, followed
     * by any token text. Example: path "/a/b/p.jpg" gives the name "p.jpg". In snap mode the snap
     * duration goes with it.
     */
    public void sendImage(BaseActivity activity, String path, int version, String tokenText) {
        if (TextUtils.isEmpty(path))
            return;
        ProcessMessage pm = ProcessMessage.createImageMsg(getHashKey());
        pm.setGroupTotal(0, ChatMsgList.toDayKey(TimeUtil.formatTime(0, "yyyy.MM.dd")));
        if (version > 0)
            pm.setVersion(0, version);
        pm.setGroupMsgCount(1);
        pm.setFilePath(path);
        String h = path.substring(path.lastIndexOf("/") + 1);
        String finger = "\0";
        String content = com.taltevan.chatMsg.tag.EmojiTagBuilder.build(4, h + finger);
        if (!TextUtils.isEmpty(tokenText)) {
            content += tokenText;
        }
        pm.setPlainText(0, content);
        if (isSnapChatMode()) {
            pm.setDuration(0, getSnapChatState().getDuration());
        }
        // The single message is committed with resetGroupIndex() before the task is submitted.
        pm.resetGroupIndex();
        activity.submitTask(pm);
    }

    public void sendVoiceMessage(BaseActivity activity, int duration, String voiceFile) {
        ProcessMessage pm = MsgTextHelper.buildSendPM(activity, buildSendMsgData(activity, voiceFile, true));
        if (pm == null) {
            return;
        }
        // The duration is set on message index 0 after the task is built, since buildSendPM does
        // not take it.
        pm.setAudioDuration(0, duration);
        activity.submitTask(pm);
    }

    /**
     * Two fixed uids never get a card sent. Only type 1 chats send one; the card names the user's
     * type 0 key, and its name lookup may also request the user's info.
     */
    public void sendGroupNameCard(BaseActivity activity, int uid) {
        if (uid == 694038984 || uid == 24)
            return;
        ChatMsgManager chatMgr = activity.getMainApp().getChatMsgManager();
        String hashKey = chatMgr.getHashKey();
        if (TextUtils.isEmpty(hashKey)) {
            return;
        }
        if (!ArrayUtil.contains(HashKeys.getType(hashKey),
                new int[]{1})) {
            return;
        }
        ArrayList<String> hashKeys = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        hashKeys.add(HashKeys.makeKey(0, uid));
        names.add(chatMgr.getDisplayName(activity, uid, true, true));
        StatsReporter.report(10209, 0);
        ProcessMessage.sendNameCards(activity, hashKeys, false, false, names);
    }

    public HashKeyCallback getHashKeyListener() {
        return hashKeyListener;
    }

    /**
     * While true, messages are being picked; leaving the mode empties snapDataMap.
     */
    private boolean multiSelectMode = false;
    private boolean needRefresh = false;
    private int parentGroupId = 0;
    private MsgDataHelper msgDataHelper = null;

    /** Picking messages for a multi-message action; leaving it drops the picks. */
    public void setMultiSelectMode(boolean on) {
        multiSelectMode = on;
        if (!on) {
            clearSnapData();
        }
    }

    public boolean isMultiSelectMode() {
        return multiSelectMode;
    }

    /** The chat screen reloads its messages when it shows again. */
    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    /** The group an open channel belongs to. */
    public void setParentGroupId(int groupId) {
        parentGroupId = groupId;
    }

    public MsgDataHelper getOtherManager() {
        if (msgDataHelper == null) {
            msgDataHelper = new MsgDataHelper(mainApp);
        }
        return msgDataHelper;
    }

    /** The view data of the open chat's group or channel id. */
    public ViewDataGroup getGroupData(int id, boolean create) {
        // Uses the open chat's type with the given id. Without create, an empty key or an unknown
        // view data yields null; with create it is built. The instanceof test yields null for view
        // data built as plain BaseViewData, which getOrCreateViewData does for every type but 0
        // and 99.
        if (!create && TextUtils.isEmpty(getHashKey())) {
            return null;
        }
        int type = HashKeys.getType(getHashKey());
        BaseViewData data = create ? getOrCreateViewData(type, id) : findViewData(HashKeys.makeKey(type, id));
        return data instanceof ViewDataGroup ? (ViewDataGroup) data : null;
    }

    public ObjectList<Integer> getAdminList() {
        return adminIds;
    }

    /** The user ids the open chat has view data for. */
    public Set<Integer> getMembers() {
        Set<Integer> ids = new HashSet<>();
        for (String key : viewDataMap.keySet()) {
            int[] parts = HashKeys.parse(key);
            if (parts[0] == 0) {
                ids.add(parts[1]);
            }
        }
        return ids;
    }

    public boolean containsMember(int uid) {
        // Rebuilds the member set on every call.
        return getMembers().contains(uid);
    }

    /** Whether the open chat's message fp is still being sent (its picture uploading). */
    public boolean isUploading(String fp) {
        // Send state 1 counts as uploading; a missing open list or message counts as not
        // uploading.
        MsgViewData data = currentMsgList == null ? null : currentMsgList.findMsg(fp);
        return data != null && data.getSendState() == 1;
    }

    /** A long press on a member's head puts a mention of the member into the editor. */
    public void handleHeadLongClick(BaseActivity activity, int uid) {
        // Only group chats with a text listener set get the mention; the name comes from the group
        // name lookup, which may also request the user's info.
        if (!isCurrentGroup() || hashKeyListener == null) {
            return;
        }
        hashKeyListener.onTextInsert(putMention(String.valueOf(uid), getDisplayName(activity, uid, true, true)));
    }

    /** Keeps the span data of a mention of targetId shown as name; returns its editor token. */
    private String putMention(String targetId, String name) {
        // The span covers the whole token and is stored under the token text, so replaceEmoticons
        // turns it back into sendable text when the message is built.
        String token = AtMentionViewData.wrapMention(targetId);
        Builder mention = new Builder();
        mention.setMention(true);
        mention.setMentionName(name);
        mention.setText(token);
        mention.setColor(com.taltevan.chatMsg.parse.ColorSpanParser.defaultColor);
        mention.setRange(0, token.length());
        putSpanData(token, mention);
        return token;
    }

    /** A shown message (msgId) mentions targetId: its mention token keeps its span data. */
    public void addAtRecord(String msgId, String targetId, String targetName, String extra) {
        // An empty targetId records nothing.
        if (!TextUtils.isEmpty(targetId)) {
            putMention(targetId, targetName);
        }
    }

    /** The editor text as it is sent: line ends normalised and mention tokens resolved. */
    public String encodeText(String text) {
        // Unlike buildSendMsgData, it neither normalises the text nor restores copied text.
        return replaceEmoticons(msgParser.encode(text));
    }

    /**
     * Sends text as an SMS message (category 1), which reaches the friend's phone too; the
     * category travels as the read status (see ProcessMessage.setFromChatMessage).
     */
    public void sendSmsMsg(BaseActivity activity, int smsLength, String msg) {
        MsgViewData data = buildSendMsgData(activity, msg, false);
        if (data == null) {
            return;
        }
        data.setMsgRead(true);
        // The message goes through registerProcessMessage, not submitTask as in sendText.
        activity.registerProcessMessage(MsgTextHelper.buildSendPM(activity, data));
    }

    /** Sends a voice message, and its transcript as a text message when there is one. */
    public void sendVoice(BaseActivity activity, String voiceFile, int duration, String transcript) {
        // The voice message is sent first, then the transcript as its own text.
        sendVoiceMessage(activity, duration, voiceFile);
        if (!TextUtils.isEmpty(transcript)) {
            sendText(activity, transcript);
        }
    }

    public void setHashKeyListener(HashKeyCallback cb) {
        this.hashKeyListener = cb;
    }

//------------------------------------------------------------------------------------

    public interface MsgCopyCallback {
        void onMsgCopy(int uid, ProcessMessage pm);
    }

    /**
     * Receives a mention token from handleHeadLongClick to insert into the editor.
     */
    public interface HashKeyCallback {
        void onTextInsert(String text);
    }

    /**
     * Both events come from command 25: sub 3 after the snap duration changes, sub 4 on a send
     * failure.
     */
    public interface ScrollCallback {
        void onSnapChatChanged();

        void onSendFailed();
    }
}
