/*
 * Holds the in-memory state behind the chat screen and keeps it in step with messages from the
 * service. That state covers the message lists for each chat key, cached user and group view data,
 * the message selection, snap-chat settings and public-key results. Incoming data arrives through
 * handlers that registerMessageHandlers puts on a BaseActivity. Each handler parses the bundle and
 * updates the ChatMsgListener stored in chatsByHashKey for the affected key. It redraws the
 * adapter only when the changed collection is the one the adapter shows. Outgoing actions (text,
 * image, voice, emoticon, delete) build a PmRequest and pass it to registerProcessMessage on the
 * given activity, while releaseAllResource clears the state only for the activity whose hash code
 * was registered last.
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
import com.taltevan.activity.SafeChatActivity;
import com.taltevan.activity.ShortVideoPlayActivity;
import com.taltevan.adapter.SafeChatMsgAdapter;
import com.taltevan.chatMsg.MsgCopyMgr.CopyMgrHub;
import com.taltevan.chatMsg.SpanData.Builder;
import com.taltevan.chatMsg.tag.EmojiTagBuilder;
import com.taltevan.chatMsg.model.DurationOptions;
import com.taltevan.core.MainApp;
import com.taltevan.core.MessageHandlers.MessageHandler;
import com.taltevan.exceptiondata.SubmissionExceptionData;
import com.taltevan.misc.ArrayUtil;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.ItemComparator;
import com.taltevan.misc.ObjectList;
import com.taltevan.misc.SendMsgHelper;
import com.taltevan.misc.StatsReporter;
import com.taltevan.misc.TextAnalysis;
import com.taltevan.misc.TimeUtil;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.objects.HashKeys;
import com.taltevan.objects.other.MsgDataHelper;
import com.taltevan.objmgr.channel.MsgReadStateManager;
import com.taltevan.processPM.GroupInfoPM;
import com.taltevan.processPM.GroupInfoProcess;
import com.taltevan.processPM.PmRequest;
import com.taltevan.processPM.SettingMessage;
import com.taltevan.viewData.AtMentionViewData;
import com.taltevan.viewData.BaseViewData;
import com.taltevan.viewData.MsgViewData;
import com.taltevan.viewData.SortedViewDataList;
import com.taltevan.viewData.UserViewData;
import com.taltevan.viewData.ViewDataGroup;
import com.taltevan.viewData.ViewDataInfo;
import com.taltevan.viewData.ViewDataItem;
import com.taltevan.viewData.mediadata.ImageItem;

import im.taltevan.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Overrides getChatHashKey, getSelectedViewData, deleteSelectedMsgs and isOptionAllowed from
 * BaseMsgManager. The send methods and some delayed runnables reach an instance through
 * mainApp.getSafeChatFragment() rather than through this.
 */
public class SafeChatFragment extends BaseMsgManager {
    /**
     * Neither cache changes what sizeOf returns, so LruCache counts each entry as 1. These limits
     * are therefore entry counts: at most 10 message view data and 100 drawables.
     */
    private static int viewCacheSize = 10;
    private static int drawableCacheSize = 100;
    private LruCache<String, MsgViewData> viewDataCache;
    private LruCache<String, Drawable> drawableCache;

    /**
     * Fills every collection field here. Of the fields set below, the shown code later sets only
     * adapter, currentChat and hostListener back to null, so the other null checks further down
     * never find null after construction.
     */
    public SafeChatFragment(MainApp app) {
        mainApp = app;
        chatsByHashKey = new IndexedMap<String, ChatMsgListener>();
        viewDataByKey = new Hashtable<String, BaseViewData>();
        callbacksByKey = new Hashtable<String, EditState>();
        spanDataByKey = new HashMap<String, Builder>();
        msgCopyManager = new CopyMgrHub(mainApp);
        messageProcessor = new RawMessage(mainApp);
        pendingKeys = new ObjectList<String>();
        snapChatViewData = new IndexedMap<String, MsgViewData>();
        viewDataByMsgKey = new HashMap<String, MsgViewData>();
        pendingDeleteKeys = new ArrayList<String>();
        badgeCounts = new IndexedMap<String, Integer>();
        objectManager = new MsgReadStateManager();
        otherManager = new MsgDataHelper(mainApp);
        globalChat = new ChatMsgListener();
        unsentViewData = new ObjectList<MsgViewData>();
        snapChatModes = new HashSet<Integer>();
        msgInfo = new DurationOptions();
        groupNames = new IndexedMap<Integer, String>();
        adminUids = new ObjectList<Integer>();
        publicKeyStates = new IndexedMap<String, Boolean>();
        publicKeyErrors = new IndexedMap<String, String>();
        keyCounts = new IndexedMap<String, Integer>();

        initCaches();
    }

    /**
     * The create, sizeOf and trimToSize overrides only call the LruCache defaults. Since create
     * returns null, get on a missing key yields null instead of building an entry.
     */
    private void initCaches() {
        viewDataCache = new LruCache<String, MsgViewData>(viewCacheSize) {
            @Override
            protected MsgViewData create(String key) {
                return super.create(key);
            }

            @Override
            protected int sizeOf(String key, MsgViewData value) {
                return super.sizeOf(key, value);
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, MsgViewData oldValue, MsgViewData newValue) {
                // LruCache calls entryRemoved on eviction and also when put replaces a key or
                // remove drops one. oldValue is always the entry that leaves, so its rich cache is
                // released whether evicted is true or false.
                super.entryRemoved(evicted, key, oldValue, newValue);

                // release the rich content cached by the removed view data
                oldValue.clearRichCache();

                TaltevanLog.wtf("memoryInfo", "SafeChatFG(entryRemoved): " + evicted + "," + key);
            }

            @Override
            public void trimToSize(int maxSize) {
                super.trimToSize(maxSize);
            }
        };

        // init the drawable cache
        drawableCache = new LruCache<String, Drawable>(drawableCacheSize) {

            @Override
            protected Drawable create(String key) {
                return super.create(key);
            }

            @Override
            protected int sizeOf(String key, Drawable value) {
                return super.sizeOf(key, value);
            }

            // Removals are only logged here and no drawable is released; releaseAllResource
            // empties this cache through evictAll.
            @Override
            protected void entryRemoved(boolean evicted, String key, Drawable oldValue, Drawable newValue) {
                super.entryRemoved(evicted, key, oldValue, newValue);

                TaltevanLog.warn("memoryInfo", "SafeChatFG(entryRemoved): " + key);
            }
        };
    }

    /**
     * Gets its handlers registered first, at the start of registerMessageHandlers, before the
     * listeners of this class.
     */
    private MsgReadStateManager objectManager = null;

    private MsgDataHelper otherManager = null;

    public MsgReadStateManager getObjectManager() {
        return objectManager;
    }

    public MsgDataHelper getOtherManager() {
        return otherManager;
    }

    /**
     * Drops entries of viewDataByMsgKey whose message time is more than 300 seconds behind server
     * time. With current at 1000, an entry at 690 (diff 310) is removed and one at 700 (diff 300)
     * stays. Removal goes through the iterator so the map is not changed behind the running loop.
     * Only setChatObject calls this, so stale entries are pruned when a chat is selected.
     */
    private void removeExpiredViewData() {
        Iterator<Map.Entry<String, MsgViewData>> it = viewDataByMsgKey.entrySet().iterator();
        int diff = 0;
        int current = TimeUtil.getServerSeconds();
        boolean canRemove = false;
        while (it.hasNext()) {
            canRemove = false;
            Map.Entry<String, MsgViewData> each = it.next();
            diff = current - each.getValue().getMsgTime();
            canRemove = (diff > 300); //diff>300时，60 * 5，可删除

            if (canRemove) {
                it.remove();
            }
        }
    }

    private SafeChatMsgAdapter adapter = null;

    /**
     * releaseAllResource sets this back to null, so the handlers check it before use while no list
     * is attached.
     */
    public void setAdapter(SafeChatMsgAdapter adapter) {
        this.adapter = adapter;
    }

    public void notifyAdapterChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * hashKey must not be null, because equals is called on it. Selecting the chat that is already
     * current only prunes expired view data. A new key switches currentChat to the stored or newly
     * created listener, also records it as the last chat, and empties groupNames, which held names
     * of the previous group. The log call creates view data for the key through resolveViewData as
     * a side effect.
     */
    public void setChatObject(String hashKey, String chatName) {
        removeExpiredViewData();
        if (!hashKey.equals(currentHashKey)) {
            currentHashKey = hashKey;
            TaltevanLog.wtf("msgInfo", "SafeChatFG(setChatObjectHashKeyAndName) : " + resolveViewData(hashKey).getKey());
            currentChat = getOrCreateChat(currentHashKey);
            currentChatName = chatName;

            lastHashKey = currentHashKey;
            lastChatName = currentChatName;

            groupNames.clear();
        }
    }

    private String currentHashKey = "";

    private String currentChatName = "";

    /**
     * setSelection stores both indexes as given, with no range check.
     */
    private int selectedIndex = -1;// -1 means unselected

    public int getSelectedIndex() {
        return selectedIndex;
    }

    private int selectedSubIndex = 0;

    public int getSelectedSubIndex() {
        return selectedSubIndex;
    }

    /**
     * subIndex is a byte, so only values from -128 to 127 can reach selectedSubIndex.
     */
    public void setSelection(int index, byte subIndex) {
        selectedIndex = index;
        selectedSubIndex = subIndex;
    }

    private boolean hasHistory = false;

    public void setHasHistory(boolean has) {
        hasHistory = has;
    }

    public boolean hasHistory() {
        return hasHistory;
    }

    private boolean isForeground = false;

    public boolean isForeground() {
        return isForeground;
    }

    public void setForeground(boolean foreground) {
        isForeground = foreground;
    }

    /**
     * -1 means no chat activity is registered; releaseAllResource compares its argument against
     * this value.
     */
    private int chatActivityHashCode = -1;

    public void setChatActivityHashCode(int actHashCode) {
        TaltevanLog.wtf("loginInfo", "SafeChatFG(setChatActHashCode) : hashCode=" + actHashCode);

        chatActivityHashCode = actHashCode;
    }

    /**
     * Set by setChatObject and cleared by releaseAllResource. Sub-command 4 compares listeners
     * with the adapter's collection by identity, so the current chat is cleared in place and never
     * swapped.
     */
    private ChatMsgListener currentChat = null;

    public ChatMsgListener getCurrentChat() {
        return currentChat;
    }

    /**
     * True when the first part of the parsed current key equals 1. An empty key counts as not a
     * group and is not parsed.
     */
    public boolean isGroupChat() {
        if (TextUtils.isEmpty(currentHashKey)) {
            return false;
        } else {
            return HashKeys.parse(currentHashKey)[0] == 1;
        }
    }

    /**
     * Host uid of the open group, set by updateViewData for type 1 entries. It stays 0 until then,
     * and neither a chat switch nor a release resets it.
     */
    private int groupHostId;

    public int getGroupHostId() {
        return groupHostId;
    }

    /**
     * Checks against the host id from updateViewData and the admin list from command 11
     * sub-command 48, both of which follow only the group that is open when they arrive.
     */
    public boolean isAdminOrHost(int uid) {
        return uid == groupHostId || adminUids.contains(uid);
    }

    /**
     * show holds a uid, compared against groupHostId and adminUids. The badge stays hidden unless
     * the current key parses to type 1. The host check comes first, so a uid that is both host and
     * admin gets the host label.
     */
    public void showRoleBadge(int show, TextView badgeView) {
        if (TextUtils.isEmpty(currentHashKey)) {
            badgeView.setVisibility(View.GONE);
        } else {
            int[] parts = HashKeys.parse(currentHashKey);
            if (parts[0] != 1) {
                badgeView.setVisibility(View.GONE);
            } else {
                if (show == groupHostId) {
                    badgeView.setVisibility(View.VISIBLE);
                    badgeView.setText(R.string.group_host);
                    badgeView.setBackgroundResource(R.drawable.cc_member_identify_yellow);
                } else if (adminUids.contains(show)) {
                    badgeView.setVisibility(View.VISIBLE);
                    badgeView.setText(R.string.admin);
                    badgeView.setBackgroundResource(R.drawable.cc_member_identify_blue);
                } else {
                    badgeView.setVisibility(View.GONE);
                }
            }
        }
    }

    private CopyMgrHub msgCopyManager = null;

    public CopyMgrHub getMsgCopyManager() {
        return msgCopyManager;
    }

    /**
     * lastHashKey and lastChatName are set together with the current pair in setChatObject.
     * releaseAllResource does not clear them, so they still name the previous chat after a
     * release.
     */
    private String lastHashKey = "";

    public String getLastHashKey() {
        return lastHashKey;
    }

    private String lastChatName = "";

    public String getLastChatName() {
        return lastChatName;
    }

    private int highlightedIndex = -1;

    public void setHighlightedIndex(int index) {
        highlightedIndex = index;
    }

    public int getHighlightedIndex() {
        return highlightedIndex;
    }

    @Override
    public String getChatHashKey() {
        return currentHashKey;
    }

    /**
     * Returns "" instead of null. currentChatName can become null through a null chatName in
     * setChatObject or a null display text handled by command 2.
     */
    public String getCurrentChatName() {
        return currentChatName == null ? "" : currentChatName;
    }

    /**
     * Maps a chat key to its message lists. getOrCreateChat adds entries on demand, command 49
     * sub-command 5 drops entries for chats that are not open, and releaseAllResource wipes the
     * map.
     */
    private IndexedMap<String, ChatMsgListener> chatsByHashKey = null;

    /**
     * Caches view data by keys built with HashKeys.makeKey. getOrCreateViewData fills it, and
     * updateViewData changes entries in place.
     */
    private Hashtable<String, BaseViewData> viewDataByKey = null;

    private Hashtable<String, EditState> callbacksByKey = null;

    /**
     * Keyed by the text a span stands for. replaceEmoticons looks up each mention match here and
     * substitutes the builder's getText.
     */
    private HashMap<String, Builder> spanDataByKey = null;

    /**
     * Fingerprints of images still uploading. Command 49 sub-command 35, status 4, adds and
     * removes them.
     */
    private ObjectList<String> pendingKeys = null;

    /**
     * Splits the key into its two parts and delegates, so every key passing through here ends up
     * cached in viewDataByKey.
     */
    @NonNull
    private BaseViewData resolveViewData(String hashKey) {
        int[] parts = HashKeys.parse(hashKey);
        return getOrCreateViewData(parts[0], parts[1]);
    }

    /**
     * Types 0 and 99 get a ViewDataGroup and every other type a plain BaseViewData.
     * getUserViewData and updateViewData rely on this when they cast those two types. Each pair is
     * built once and stored, so later calls return the same object: (1, 500) yields a
     * BaseViewData, and (0, 42) yields a ViewDataGroup.
     */
    @NonNull
	public BaseViewData getOrCreateViewData(int idx32, int sub32) {
		String key = HashKeys.makeKey(idx32, sub32);

		BaseViewData viewData = viewDataByKey.get(key);
		if (viewData == null) {
			switch (idx32) {
                case 0:
			case 99:
				viewData = new ViewDataGroup(idx32, sub32);
				break;
			default:
				viewData = new BaseViewData(idx32, sub32);
			}

			viewDataByKey.put(key, viewData);
		}

		return viewData;
	}

    /**
     * Lookup only: an unknown key gives null and nothing is created.
     */
    @Nullable
	private BaseViewData findViewData(String key) {
		return viewDataByKey.get(key);
	}

    public ViewDataGroup getUserViewData(int uid) {
        return getUserViewData(uid, true);
    }

    /**
     * The signed-in user's view data lives under type 99 and anyone else's under type 0, so one
     * uid can own two entries. If the signed-in user is 42, uid 42 maps to (99, 42) and uid 7 to
     * (0, 7). With required false, the cast is applied to whatever findViewData returns, which is
     * null for an unknown key.
     */
    public ViewDataGroup getUserViewData(int uid, boolean required) {
		int idx = 0;
		// the current user is kept under its own index
		if (mainApp.getUserViewData()!=null &&mainApp.getUserViewData().getUserId() == uid) {
			idx = 99;
		}

		String hashKey = HashKeys.makeKey(idx, uid);
		return required ? (ViewDataGroup) getOrCreateViewData(idx, uid) : (ViewDataGroup) findViewData(hashKey);
	}

    /**
     * Passes isTemp as false, so inside an open chat both the alias and the group nickname are
     * tried before the plain text.
     */
    public String getDisplayName(BaseActivity activity, int uid, boolean fromServer, boolean allowFallback) {
		return resolveDisplayName(activity, uid, false, fromServer, allowFallback);
	}

    /**
     * Takes the first non-empty name in this order: the alias (skipped when fromServer is true),
     * then the groupNames nickname in a type 1 chat only, then getText. isTemp true, or no open
     * chat, skips the first two steps. The entry comes from getUserViewData with required true, so
     * it is never null here.
     */
    private String resolveDisplayName(BaseActivity activity, int uid, boolean isTemp, boolean fromServer, boolean allowFallback) {
        ViewDataGroup viewData = getUserViewData(uid);
        String name = null;
        if (!isTemp && !TextUtils.isEmpty(currentHashKey)) {
            if (!fromServer) {
                name = viewData.getAlias();
            }

            if (TextUtils.isEmpty(name)) {
                switch (HashKeys.getType(currentHashKey)) {
                    case 1:
                        name = groupNames.get(uid);
                        break;
                }
            }
        }

        if (TextUtils.isEmpty(name)) {
            name = viewData.getText();
        }

        // A refresh is requested only when allowed, when the entry is not disabled (updateViewData
        // sets that after filling it), and when no earlier call has marked it as needing refresh.
        // Marking it first stops repeated calls from queuing the same request. activity must be
        // non-null on this path.
        if (allowFallback && !viewData.isDisabled() && !viewData.isNeedsRefresh()) {
            viewData.markNeedsRefresh();
            activity.registerProcessMessage(GroupInfoProcess.createWithTextFlag(5, viewData.getKey(), true));
        }

        return name;
    }

    private boolean containsChat(String hashKey) {
        return chatsByHashKey.containsKey(hashKey);
    }

    /**
     * Always returns a listener for the key and stores the new ones, so each unknown key grows
     * chatsByHashKey.
     */
    private ChatMsgListener getOrCreateChat(String hashKey) {
        ChatMsgListener chat;
        if (containsChat(hashKey)) {
            chat = chatsByHashKey.get(hashKey);
        } else {
            chat = new ChatMsgListener();
            chatsByHashKey.put(hashKey, chat);
        }

        return chat;
    }

    /**
     * Nothing is sent while no chat is selected.
     */
    public void reloadCurrentChat(BaseActivity activity) {
        if (!TextUtils.isEmpty(currentHashKey)) {
            activity.registerProcessMessage(PmRequest.createTypeSeven(currentHashKey));
        }
    }

    public void putCallback(String key, EditState callback) {
        callbacksByKey.put(key, callback);
    }

    public EditState getCallback(String key) {
        return callbacksByKey.get(key);
    }

    /**
     * A null content or builder is ignored, and a second builder for the same content replaces the
     * first.
     */
    public void putSpanData(String content, Builder spanData) {
        if (content != null && spanData != null) {
            spanDataByKey.put(content, spanData);
        }
    }

    public void removeSpanData(String key) {
        spanDataByKey.remove(key);
    }

    /**
     * Gives null for a null key or an unknown one.
     */
    public Builder getSpanData(String key) {
        return key != null && spanDataByKey.containsKey(key) ? spanDataByKey.get(key) : null;
    }

    private RawMessage messageProcessor = null;

    public RawMessage getMessageProcessor() {
        return messageProcessor;
    }

    private ImageItem pendingImage = null;

    public void setPendingImage(ImageItem item) {
        pendingImage = item;
    }

    public ImageItem getPendingImage() {
        return pendingImage;
    }

    private boolean showingAvatars = false;

    public void setShowingAvatars(boolean showAvatars) {
        showingAvatars = showAvatars;
    }

    public boolean isShowingAvatars() {
        return showingAvatars;
    }

    private boolean isLocked = false;

    public void setLocked(boolean locked) {
        isLocked = locked;
    }

    public boolean isLocked() {
        return isLocked;
    }

    private boolean isPaused = false;

    private IndexedMap<String, Integer> keyCounts;

    /**
     * Returns 0 for an empty key, an empty map or a key with no count. Command 49 sub-command 83
     * stores counts under whatever chat is open at that moment.
     */
    public int getKeyCount(String key) {
        int count = 0;
        if (keyCounts != null && keyCounts.size() > 0
                && !TextUtils.isEmpty(key)) {
            Integer num = keyCounts.get(key);
            count = num == null ? 0 : num.intValue();
        }
        return count;
    }


    /**
     * Reads the entry at index from the process: its key comes from getEntryText and its type from
     * getFirstNumber. With createIfMissing false, an unknown key returns null and nothing is
     * created; command 2 uses this to update only entries already cached. Every entry that gets
     * updated ends up disabled, which stops resolveDisplayName from requesting it again.
     */
    public BaseViewData updateViewData(GroupInfoProcess groupInfoProcess, int index, boolean createIfMissing) {
        BaseViewData viewData = null;
        String key = groupInfoProcess.getEntryText(index);
        if (createIfMissing) {
            viewData = resolveViewData(key);
        } else {
            viewData = findViewData(key);
            if (viewData == null) {
                return null;
            }
        }

        // Types 0 and 99 are the ViewDataGroup types of getOrCreateViewData, which is why the cast
        // below holds.
        switch (groupInfoProcess.getFirstNumber(index)) {
            case 0:
            case 99:
                ViewDataGroup userViewData = (ViewDataGroup) viewData;

                userViewData.setText(groupInfoProcess.getText(index));
                userViewData.setAvatarId(groupInfoProcess.getAvatarId(index));
                userViewData.setGender(groupInfoProcess.getGender(index));
                userViewData.setSubtitle(groupInfoProcess.getSubtitle(index));
                userViewData.setHint(groupInfoProcess.getHint(index));
                userViewData.setTitle(groupInfoProcess.getIconUrl(index));
                userViewData.setSignature(groupInfoProcess.getSignature(index));
                userViewData.setStatus(groupInfoProcess.getStatus(index));

                IndexedMap<Integer, ViewDataItem> items = userViewData.getItems();
                // The member list is applied only when the process carries one; otherwise existing
                // items stay untouched.
                if (groupInfoProcess.hasMemberList()) {
                    int size = groupInfoProcess.getMemberCount(index);
                    for (int i = 0; i < size; i++) {
                        int uid = groupInfoProcess.getMemberUid(index, i);
                        items.remove(uid);
                        userViewData.getOrCreateItem(uid).setLabel(groupInfoProcess.getMemberRemark(index, i));
                    }

                    // remove members that are no longer in the list
                    for (Integer each : items.keys()) {
                        userViewData.removeItem(each);
                    }
                }
                break;
            case 1:
                // The host id is taken only for the open chat and only when positive, so a zero or
                // negative id never overwrites a known host.
                if (key.equals(currentHashKey)) {
                    int hostId = groupInfoProcess.getHostId(index);
                    if (hostId > 0 && groupHostId != hostId) {
                        groupHostId = hostId;
                    }
                }

                viewData.setText(groupInfoProcess.getText(index));
                break;
            default:
                viewData.setText(groupInfoProcess.getText(index));
                break;
        }

        viewData.setDisabled(true);

        return viewData;
    }

    /**
     * Activity the handlers were last registered on. attach compares the new target with it and
     * registers again only when the target changes.
     */
    private BaseActivity loopActivity = null;

    /**
     * The handlers go on the app's message loop (MainApp.setMessageLoopActivity), bound before a
     * chat screen opens, so they also get the answer to the opener's enter request; without one,
     * on the chat screen. They are registered once per activity.
     */
    public void attach(BaseActivity activity) {
        // A loop activity that is already destroyed is passed over in favour of the caller's
        // activity.
        BaseActivity loop = mainApp.getMessageLoopActivity();
        BaseActivity target = loop != null && !loop.isDestroyed() ? loop : activity;
        if (loopActivity != target) {
            loopActivity = target;
            registerMessageHandlers(target);
        }
    }

    /**
     * After objectManager registers its own handlers, adds listeners for commands 49, 2, 25 and 11
     * on activity. Each listener reads the fields as they are when a message arrives, not as they
     * were at registration.
     */
    public void registerMessageHandlers(BaseActivity activity) {
        objectManager.registerHandlers(activity);
        activity.registerCmdListener(49, new MessageHandler() {

            @Override
            public void handleMessage(Message message) {
                PmRequest pmRequest = PmRequest.fromBundle(message.getData());
                // Every sub-command is skipped while no chat is selected. Several cases then
                // replace hashKey with the key carried in the request, so they can change a chat
                // other than the open one.
                String hashKey = currentHashKey;

                if ("".equals(hashKey)) {
                    TaltevanLog.info("msgInfo", "SafeChatFG, hashKey is null, PM=" + pmRequest.getSubCMD());
                } else {
                    TaltevanLog.info("msgInfo", "SafeChatFG,SafeChatMsgPM, " + pmRequest.getSubCMD());
                    switch (pmRequest.getSubCMD()) {
                        case 3: // SUB_JUMP_LAST
                            TaltevanLog.wtf("debug", "SafeChatFG(onBackGroundMsg) : SUB_JUMP_LAST");

                            // Both delayed jumps are issued, false first and then true, here and
                            // in sub-commands 4, 20 and 46.
                            if (adapter != null) {
                                adapter.jumpToLastDelayed(false);
                                adapter.jumpToLastDelayed(true);
                            }
                            break;
                        case 4: { // SUB_INSERT_CHAT
                            TaltevanLog.wtf("debug", " SafeChatFG(onBackGroundMsg) : SUB_INSERT_CHAT");

                            hashKey = pmRequest.getHashKey();

                            // needClear empties the existing listener in place rather than
                            // replacing it, so an adapter holding this object sees the emptied
                            // list.
                            boolean needClear = pmRequest.isNeedClear();
                            ChatMsgListener chat = getOrCreateChat(hashKey);
                            if (needClear) {
                                chat.clear();
                            }

                            int num = pmRequest.getTargetNum();
                            boolean isHistory = pmRequest.isHistory();

                            boolean isInsert = false;
                            boolean notified = false;
                            int oldAllMsgItemSize = 0;
                            int visibleItems[] = null;
                            boolean isBottom = false;
                            boolean isSelfMsg = false;

                            // For history loads, the row count and first visible anchor are read
                            // before inserting, so the anchor can be shifted past the new rows
                            // afterwards.
                            if (adapter != null) {
                                if (isHistory) {
                                    oldAllMsgItemSize = adapter.getTotalCount();
                                    visibleItems = adapter.getFirstVisibleAnchor();
                                }
                            }

                            if (adapter != null) {
                                isBottom = adapter.isShowingLastItem();
                            }
                            // A locked list counts as not at the bottom, which keeps the branches
                            // below from jumping to the last row.
                            if (isBottom && isLocked) {
                                isBottom = false;
                            }

                            for (int i = 0; i < num; i++) {
                                // getGroupIndex(i) picks the sender group and getGroupMsgCount
                                // gives its message count. resetGroupIndex follows once that
                                // group's messages are read, the same order used by sub-commands
                                // 6, 13 and 20.
                                SortedViewDataList chatMsgList = chat.getSenderList(pmRequest.getGroupIndex(i));
                                int groupMsgCount = pmRequest.getGroupMsgCount();

                                for (int j = 0; j < groupMsgCount; j++) {
                                    String fp = pmRequest.getFingerprint(j);
                                    String secFp = pmRequest.getOldFingerprint(j);

                                    // A message counts as new only if neither its fingerprint nor
                                    // its old fingerprint is already in the list, so a message
                                    // whose fingerprint changed is not added twice.
                                    if (chatMsgList.getItemByKey(fp) == null && chatMsgList.getItemByKey(secFp) == null) {
                                        MsgViewData msgViewData = new MsgViewData(mainApp);
                                        msgViewData.loadFromPmRequest(j, pmRequest);
                                        notified |= msgViewData.isLoaded();
                                        chatMsgList.addItem(msgViewData);
                                        // Messages with file names go into the ten-entry view-data
                                        // LRU cache under their fingerprint; an evicted entry has
                                        // its rich cache released.
                                        if (msgViewData.hasFileNames()) {
                                            addToMemoryCache(fp, msgViewData);
                                        }
                                        isInsert = true;
                                        // Fingerprints of messages with an at-span collect in
                                        // pendingDeleteKeys and are sent with sub-command 45 once
                                        // sub-command 44 arrives.
                                        if (msgViewData.hasAtSpan()) {
                                            addPendingDelete(fp);
                                        }
                                        // Marks the batch as holding the user's own message, which
                                        // forces a jump to the last row even when the list was
                                        // scrolled up.
                                        if (mainApp.getUserViewData() != null && msgViewData.getChatIndex() == mainApp.getUserViewData().getUserId()) {
                                            isSelfMsg = true;
                                        }
                                    }
                                }
                                pmRequest.resetGroupIndex();
                            }
                            TaltevanLog.warn("SafeChatFG, SUB_INSERT_CHAT, isInsert: " + isInsert + " , " + isBottom + " , " + isSelfMsg + " , " + notified);

                            if (isInsert) {
                                // Only the collection the adapter shows is redrawn; inserts into
                                // other chats just update their lists.
                                if (adapter != null && chat == adapter.getMsgCollection()) {
                                    if (visibleItems != null) {
                                        // Shifts the anchor by the number of rows added. With 20
                                        // rows before, 35 after and anchor row 3, the restored row
                                        // is 35 - 20 + 3 = 18, so the same message stays on
                                        // screen.
                                        visibleItems[0] = adapter.getTotalCount() - oldAllMsgItemSize + visibleItems[0];
                                        adapter.restoreAnchor(visibleItems[0], visibleItems[1]);
                                        if (isBottom) {
                                            // The unread tip is hidden only while autoScrolled is
                                            // false, the list held at most one row before, and the
                                            // restored list no longer shows its last row.
                                            // autoScrolled then blocks a repeat until setFlagged
                                            // clears it.
                                            if (!adapter.isShowingLastItem() && !autoScrolled && oldAllMsgItemSize <= 1) {
                                                autoScrolled = true;
                                                adapter.getSafeChatActivity().initHeadMenu().showUnreadTip(false);
                                            }
                                            adapter.notifyDataSetChanged();
                                            adapter.jumpToLast(true, 100);
                                        } else {
                                            // Away from the bottom, the position is saved and the
                                            // unread tip shown. autoScrolled is set so the
                                            // at-bottom branch does not hide the tip on later
                                            // inserts.
                                            adapter.saveScrollPosition(visibleItems[0], visibleItems[1]);
                                            autoScrolled = true;
                                            adapter.getSafeChatActivity().initHeadMenu().showUnreadTip(true);
                                        }
                                    } else {
                                        adapter.notifyDataSetChanged();
                                        // notified is true only if at least one new message
                                        // reported isLoaded. Without it the list is redrawn but
                                        // neither scrolled nor marked as having new messages.
                                        if (notified) {
                                            if (isBottom || isSelfMsg) {
                                                adapter.jumpToLastDelayed(false);
                                                adapter.jumpToLastDelayed(true);
                                            } else {
                                                adapter.setHasNewMsg(true);
                                            }
                                        }
                                    }
                                }
                            }
                            break;
                        }
                        // For each key in the request, the open chat is emptied in place so the
                        // adapter keeps the same collection object. Any other chat is dropped from
                        // the map, and getOrCreateChat creates a fresh empty one next time.
                        case 5: {
                            int groupMsgNum = pmRequest.getGroupMsgNum();
                            for (int i = 0; i < groupMsgNum; i++) {
                                String h = pmRequest.getGroupHashKey(i);

                                if (currentHashKey != null
                                        && currentHashKey.equals(h)) {
                                    // clear
                                    ChatMsgListener chat = chatsByHashKey.get(h);
                                    if (chat != null) {
                                        chat.clear();

                                        if (adapter != null) {
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                } else {
                                    chatsByHashKey.remove(h);
                                }
                            }
                            break;
                        }
                        // Only chats already in the map are touched, and only messages already in
                        // a sender list; fingerprints not found are skipped rather than added.
                        case 6: {
                            hashKey = pmRequest.getHashKey();

                            if (containsChat(hashKey)) {
                                ChatMsgListener chat = getOrCreateChat(hashKey);
                                int num1 = pmRequest.getTargetNum();
                                boolean needInsert = false;
                                for (int i1 = 0; i1 < num1; i1++) {
                                    int tmpGroupIndex = pmRequest.getGroupIndex(i1);

                                    // The update listener hears about every group in the request,
                                    // including groups this chat has no list for.
                                    if (updateListener != null) {
                                        updateListener.onItemUpdate(tmpGroupIndex, pmRequest);
                                    }

                                    // resetGroupIndex is also called for a sender this chat has no
                                    // list for, as on the path for a known sender.
                                    if (!chat.hasSender(tmpGroupIndex)) {
                                        pmRequest.resetGroupIndex();
                                    } else {
                                        SortedViewDataList chatMsgList = chat.getSenderList(tmpGroupIndex);
                                        int groupMsgCount1 = pmRequest.getGroupMsgCount();
                                        for (int j = 0; j < groupMsgCount1; j++) {
                                            String fp = pmRequest.getFingerprint(j);
                                            MsgViewData tmp = chatMsgList.findItem(fp);

                                            TaltevanLog.debug("SafeChatFG, sub_update, fp=" + fp + " tmp=" + (tmp == null ? "null" : tmp.getMsgId()));

                                            if (tmp != null) {
                                                // The found item is reloaded from the request and
                                                // then passed to addItem again.
                                                tmp.loadFromPmRequest(j, pmRequest);

                                                chatMsgList.addItem(tmp);
                                                needInsert = true;

                                                handleShortVideo(tmp);
                                            }
                                        }

                                        pmRequest.resetGroupIndex();
                                    }
                                }

                                if (needInsert && adapter != null
                                        && chat == adapter.getMsgCollection()) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                            break;
                        }
                        // Sub-command 8 clears the adapter's history-loaded flag; sub-command 51
                        // sets it.
                        case 8:
                            if (adapter != null) {
                                adapter.setHistoryLoaded(false);
                            }
                            break;
                        // Updates the read flag of the single message at index 0 of the request's
                        // first group. A missing chat, sender or fingerprint leaves everything
                        // unchanged.
                        case 13: {
                            hashKey = pmRequest.getHashKey();
                            if (containsChat(hashKey)) {
                                ChatMsgListener chat = getOrCreateChat(hashKey);
                                int groupIndex = pmRequest.getGroupIndex(0);
                                if (!chat.hasSender(groupIndex)) {
                                    pmRequest.resetGroupIndex();
                                } else {
                                    SortedViewDataList chatMsgList = chat.getSenderList(groupIndex);
                                    String fp = pmRequest.getFingerprint(0);
                                    MsgViewData tmp = chatMsgList.findItem(fp);
                                    if (tmp != null) {
                                        tmp.setMsgRead(pmRequest.isMsgRead(0));
                                        chatMsgList.addItem(tmp);
                                        pmRequest.resetGroupIndex();

                                        if (adapter != null && chat == adapter.getMsgCollection()) {
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                            }
                            break;
                        }
                        case 19: {
                            // Finds the chat by the deleting key without creating one. Before
                            // removal, the message leaves the snap-chat selection and cancel is
                            // called on the chat message manager for its fingerprint.
                            ChatMsgListener chat = chatsByHashKey.get(pmRequest.getDeletingHashKey());
                            if (chat != null) {
                                String srcFp = pmRequest.getDeletingFingerprint();
                                snapChatViewData.remove(srcFp);
                                MainApp.getInstance().getChatMsgManager().cancel(srcFp);

                                // delete it from view data
                                MsgViewData tmp = chat.removeMsg(pmRequest.getDeletingGroupKey(), srcFp);

                                String newFp = pmRequest.getNewMsgFingerprint();

                                // When the request names a new fingerprint and the removed item
                                // can be edited, the old view data is kept under that fingerprint
                                // in viewDataByMsgKey. removeExpiredViewData drops it once its
                                // message time is more than 300 seconds old.
                                if (!TextUtils.isEmpty(newFp) && tmp != null && tmp.canEdit()) {
                                    viewDataByMsgKey.put(newFp, tmp);
                                }

                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                            break;
                        }
                        // Creates the chat if needed and adds messages whose fingerprint is
                        // missing; unlike sub-command 4, the old fingerprint is not checked. The
                        // bottom check runs before inserting, so a list at its last row follows
                        // the new rows. shouldRefresh is true only when adapter is non-null.
                        case 20: {
                            hashKey = pmRequest.getHashKey();
                            ChatMsgListener chat = getOrCreateChat(hashKey);

                            boolean shouldRefresh = false;
                            if (adapter != null && adapter.isShowingLastItem()) {
                                shouldRefresh = true;
                            }

                            int num1 = pmRequest.getTargetNum();
                            for (int i = 0; i < num1; i++) {
                                SortedViewDataList chatMsgList = chat.getSenderList(pmRequest.getGroupIndex(i));

                                int groupMsgCount = pmRequest.getGroupMsgCount();
                                for (int j = 0; j < groupMsgCount; j++) {
                                    String fp = pmRequest.getFingerprint(j);

                                    if (chatMsgList.getItemByKey(fp) == null) {
                                        MsgViewData msgViewData = new MsgViewData(mainApp);
                                        msgViewData.loadFromPmRequest(j, pmRequest);

                                        chatMsgList.addItem(msgViewData);
                                    }
                                }

                                pmRequest.resetGroupIndex();
                            }

                            if (shouldRefresh) {
                                adapter.jumpToLastDelayed(false);
                                adapter.jumpToLastDelayed(true);
                            }

                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            break;
                        }
                        // Status 4 tracks image uploads: a fingerprint is added while its upload
                        // runs and removed when it finishes.
                        case 35: {
                            int status = pmRequest.getChatSignal();
                            switch (status) {
                                case 4: {
                                    String fp = pmRequest.getUploadingImageFingerprint();

                                    if (pmRequest.isUploadingImageFinish()) {
                                        pendingKeys.remove(fp);
                                    } else {
                                        pendingKeys.add(fp);
                                    }
                                    break;
                                }
                            }
                            break;
                        }
                        // The runnable reads currentHashKey and pendingDeleteKeys when it runs 133
                        // ms later, not when the message arrived. A chat switch in between
                        // therefore sends the list under the new key, and an emptied key sends
                        // nothing.
                        case 44:
                            if (adapter != null) {
                                adapter.getSafeChatActivity().getBaseView().getView().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (currentHashKey != null && !"".equals(currentHashKey) && pendingDeleteKeys != null) {
                                            PmRequest pmRequest = PmRequest.createWithSubCmd(45);
                                            pmRequest.setHashKey(currentHashKey);
                                            pmRequest.setShareFileFingerprints(pendingDeleteKeys);
                                            adapter.getSafeChatActivity().registerProcessMessage(pmRequest);
                                        }
                                    }
                                }, 133L);
                            }
                            break;
                        // Batch delete: for each entry in a chat held in the map, the message is
                        // removed and a sender group left empty is dropped. Entries of type 4
                        // chats are skipped while SafeChatActivity is the top activity. notify is
                        // set only when a removed message belonged to the open chat.
                        case 46: {
                            boolean notify = false;

                            String originalHashKey = null;
                            String originalFingerprint = null;

                            String logText = "testOADelete, SafeChatFG, delNum= " + pmRequest.getBatchDelCount();

                            String newMsgFp = pmRequest.getNewMsgFingerprint();

                            for (int i1 = 0; i1 < pmRequest.getBatchDelCount(); i1++) {
                                originalHashKey = pmRequest.getBatchDelHashKey(i1);
                                originalFingerprint = pmRequest.getBatchDelFingerprint(i1);

                                logText = logText + ", i" + i1 + ", hashKey= " + originalHashKey + ", fp= " + originalFingerprint + ", isContainHk= " + containsChat(originalHashKey);

                                int groupIndex = pmRequest.getBatchDelGroupKey(i1);
                                if (containsChat(originalHashKey)) {
                                    ChatMsgListener chat = getOrCreateChat(originalHashKey);
                                    if ((HashKeys.getType(originalHashKey) != 4 || !SafeChatActivity.class.getName().equals(mainApp.getActivityStack().getTopActivityName()))) {
                                        MsgViewData tmp = chat.removeMsg(groupIndex, originalFingerprint);

                                        if (chat.getSenderList(groupIndex).getCount() == 0) {
                                            chat.removeGroup(groupIndex);
                                        }

                                        if (tmp != null) {
                                            if (!TextUtils.isEmpty(newMsgFp)) {
                                                // The same hand-over to viewDataByMsgKey as in
                                                // sub-command 19, but without the canEdit check.
                                                viewDataByMsgKey.put(newMsgFp, tmp);
                                            }
                                            if (adapter != null) {
                                                if (currentChat != null
                                                        && currentHashKey != null && currentHashKey.equals(originalHashKey)) {
                                                    notify = true;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            TaltevanLog.warn(logText + ", needRefreshAdapter= " + notify + ", adapter= " + String.valueOf(adapter));
                            // After 133 ms, if the open chat reports load state 1 and has no
                            // groups left, its messages are requested again and the list jumps to
                            // the end.
                            if (notify && adapter != null) {
                                adapter.notifyDataSetChanged();
                                adapter.getSafeChatActivity().getBaseView().getView().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (adapter != null && mainApp.getSafeChatFragment().getCurrentChat().getLoadState() == 1 && mainApp.getSafeChatFragment().getCurrentChat().getGroupCount() == 0) {
                                            adapter.getSafeChatActivity().registerProcessMessage(PmRequest.createTypeSeven(currentHashKey));
                                            adapter.jumpToLastDelayed(false);
                                            adapter.jumpToLastDelayed(true);
                                        }
                                    }
                                }, 133L);
                            }
                            break;
                        }
                        case 51:
                            if (adapter != null) {
                                adapter.setHistoryLoaded(true);
                            }

                            if (currentChat != null && adapter != null) {
                                if (currentChat.getGroupCount() > 0
                                        && !TextUtils.isEmpty(pmRequest.getHistoryEndHint())) {
                                    adapter.getSafeChatActivity().showToast(pmRequest.getHistoryEndHint());
                                }
                            }

                            break;
                        // Empties the named chat if it is held. When it is the open chat, the
                        // adapter also drops its new-message flag and reloads its collection.
                        case 73: {
                            // clear data in the specific chat
                            String tmpHashKey = pmRequest.getHashKey();
                            ChatMsgListener chat = chatsByHashKey.get(tmpHashKey);
                            if (chat != null) {
                                chat.clear();
                            }

                            // tmpHashKey must not be null here, because equals is called on it.
                            if (tmpHashKey.equals(currentHashKey) && adapter != null) {
                                adapter.notifyDataSetChanged();
                                adapter.setHasNewMsg(false);
                                adapter.reloadMsgCollection();
                            }
                            break;
                        }
                        // Does what sub-command 73 does for every held key that
                        // ChatMessage.isSpecialType accepts.
                        case 74:
                            for (String specialKey : chatsByHashKey.keys()) {
                                if (ChatMessage.isSpecialType(specialKey)) {
                                    ChatMsgListener chat = chatsByHashKey.get(specialKey);
                                    if (chat != null) {
                                        chat.clear();
                                    }

                                    if (specialKey.equals(currentHashKey) && adapter != null) {
                                        adapter.notifyDataSetChanged();
                                        adapter.reloadMsgCollection();
                                    }
                                }
                            }
                            break;
                        // Stores the public-key result for the key in the request; the error
                        // string is read only when the result is false.
                        case 82: { // SUB_NOTIFY_PUBLIC_KEY
                            String destHashKey = pmRequest.getHashKey();
                            boolean result = pmRequest.getPubKeyBool(destHashKey);
                            String resultStr = "";
                            if (!result) {
                                resultStr = pmRequest.getPubKeyString(destHashKey);
                            }
                            setPublicKeyState(destHashKey, result, resultStr);
                            TaltevanLog.debug("SUB_NOTIFY_PUBLIC_KEY hashKey=" + destHashKey + ",result=" + result + ",resultStr=" + resultStr);
                            break;
                        }
                        // The count is read from the request for the open chat's key and stored
                        // under that key, where getKeyCount reads it back.
                        case 83:
                            if (!TextUtils.isEmpty(currentHashKey)) {
                                int count = pmRequest.getTotalCount(currentHashKey);
                                if (keyCounts != null) {
                                    keyCounts.put(currentHashKey, count);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        });
        // Sub-command 3 updates only view data already cached, since createIfMissing is false. It
        // keeps the current and last chat names in step with their refreshed display text.
        activity.registerCmdListener(2, new MessageHandler() {

            @Override
            public void handleMessage(Message message) {
                GroupInfoProcess process = GroupInfoProcess.fromBundle(message.getData());

                if (process.getSubCMD() == 3) {
                    int count = process.getUserCount();
                    boolean flag = false;
                    for (int i = 0; i < count; i++) {
                        BaseViewData viewData = updateViewData(process, i, false);
                        if (viewData != null) {
                            flag = true;
                            if (viewData.getKey().equals(currentHashKey)) {
                                currentChatName = viewData
                                        .getDisplayText();
                            }

                            if (viewData.getKey().equals(lastHashKey)) {
                                lastChatName = viewData
                                        .getDisplayText();
                            }
                        }
                    }

                    // flag is true once any entry was found, so the list is redrawn at most once
                    // per message rather than once per entry.
                    if (flag && adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
        // Sub-command 3 stores getValue11 as the snap-chat duration and calls onShow; sub-command
        // 4 calls onHide. A null listener only skips the callbacks.
        activity.registerCmdListener(25, new MessageHandler() {
            @Override
            public void handleMessage(Message message) {
                SettingMessage settingMsg = SettingMessage
                        .wrap(message.getData());
                switch (settingMsg.getSubCMD()) {
                    case 3:
                        addToSendQueue( settingMsg.getValue11() );
                        if (stateListener != null) {
                            stateListener.onShow();
                        }

                        break;
                    case 4:
                        if (stateListener != null) {
                            stateListener.onHide();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        activity.registerCmdListener(11, new MessageHandler() {
            @Override
            public void handleMessage(Message message) {
                // Both sub-commands act only when the open chat is a group (type 1) whose id
                // equals the group id in the message.
                GroupInfoPM pm = GroupInfoPM.fromBundle(message.getData());
                switch (pm.getSubCMD()) {
                    case 45: // SUB_UPDATE_NORMAL_GROUP_REMARK
                        TaltevanLog.wtf("debugTest", "SafeChatFG(SUB_UPDATE_NORMAL_GROUP_REMARK) : " + currentHashKey + " , " + pm.getGroupId());
                        if (!TextUtils.isEmpty(currentHashKey)) {
                            int[] parts = new int[2];
                            HashKeys.parse(currentHashKey, parts);
                            if (parts[0] == 1
                                    && parts[1] == pm.getGroupId()) {
                                int count = pm.getListCount();
                                if (pm.hasMore()) {
                                    groupNames.clear();
                                }

                                // Each rank from the list maps to its tag; a rank already present
                                // gets the newer tag.
                                for (int i = 0; i < count; i++) {
                                    groupNames.put(pm.getRankAt(i), pm.getTagAt(i));
                                }

                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                        break;
                    case 48:
                        if (!TextUtils.isEmpty(currentHashKey)) {
                            int[] parts = new int[2];
                            HashKeys.parse(currentHashKey, parts);
                            if (parts[0] == 1
                                    && parts[1] == pm.getGroupId()) {
                                // The admin list is replaced whole by the ids of the first item; a
                                // null array leaves the old list as it was.
                                int[] admins = pm.getItemIdsAt(0);
                                if (admins != null) {
                                    adminUids.clear();
                                    for (int uid : admins) {
                                        adminUids.add(uid);
                                    }
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * ArrayList keeps duplicates; releaseAllResource empties the list.
     */
    private void addPendingDelete(String fp) {
        pendingDeleteKeys.add(fp);
    }

    public boolean isPaused() {
        return isPaused;
    }

    /**
     * Asks the service about a snap-chat message of the open chat. Without network only a toast is
     * shown, and without a current activity only an error is logged.
     */
    public void notifyBackgroundSnapChat(String fingerprint) {
        BaseActivity activity = mainApp.getActivityStack().getCurrentActivity();
        if (activity == null) {
            TaltevanLog.error("snapChat", "notifyBGSnapChat activity null");
        } else if (!activity.checkNetwork(false)) {
            activity.showToastRes(R.string.snap_chat_msg_please_read_online);
        } else {
            activity.registerProcessMessage(PmRequest.createForFingerprint(currentHashKey, fingerprint));
        }
    }

    /**
     * Reports a message as destructed only if the open chat holds it, it is flagged as snap chat,
     * and the current activity is active. A null fingerprint is ignored.
     */
    public void notifySnapChatDestruct(String fingerprint) {
        if (fingerprint != null) {
            BaseActivity activity = mainApp.getActivityStack().getCurrentActivity();
            if (activity == null || currentChat == null) {
                TaltevanLog.error("snapChat", "notifyBGSnapChatDestruct activity null");
                return;
            } else {
                if (!activity.isActive()) {
                    return;
                }

                MsgViewData msgViewData = currentChat.findMsg(fingerprint);
                if (msgViewData != null && msgViewData.isSnapChat()) {
                    activity.registerProcessMessage(PmRequest.createForFingerprintAlt(currentHashKey, fingerprint));
                }
            }
        }
    }

    /**
     * The selection that deleteSelectedMsgs works on is the snap-chat collection, kept in message
     * order by addSnapChatViewData.
     */
    @Override
    protected IndexedMap<String, MsgViewData> getSelectedViewData() {
        return snapChatViewData;
    }

    private IndexedMap<String, MsgViewData> snapChatViewData = null;

    /**
     * Never returns null; the map is created here if unset.
     */
    public IndexedMap<String, MsgViewData> getSnapChatViewData() {
        if (snapChatViewData == null) {
            snapChatViewData = new IndexedMap<String, MsgViewData>();
        }
        return snapChatViewData;
    }

    /**
     * Filled by sub-command 4 for messages with an at-span and sent with sub-command 45 after
     * sub-command 44.
     */
    private ArrayList<String> pendingDeleteKeys = null;

    private boolean autoScrolled = false;

    /**
     * applyPauseState runs right after the flag changes, so setting false clears the collected
     * items and setting true keeps them.
     */
    public void setPaused(boolean paused) {
        isPaused = paused;

        applyPauseState();
    }

    public void applyPauseState() {
        if (!isPaused) {
            clearSnapChatViewData();
        }
    }

    /**
     * Holds at most nine items: with nine already stored, the call returns false and adds nothing.
     * Items are keyed by message id, and the map is re-sorted after every add.
     */
    public boolean addSnapChatViewData(MsgViewData viewData) {
        boolean flag = false;
        if (snapChatViewData != null && snapChatViewData.size() < 9) {
            snapChatViewData.put(viewData.getMsgId(), viewData);

            sortSnapChatViewData();

            flag = true;
        }
        return flag;
    }

    /**
     * keeps the collected items sorted in message order
     */
    private void sortSnapChatViewData() {
        // compareOrder decides the order of any two items; the map is re-sorted in full on each
        // add.
        snapChatViewData
                .sort(new ItemComparator<MsgViewData>() {
                    @Override
                    public int compare(MsgViewData c1, MsgViewData c2) {
                        return c1.compareOrder(c2);
                    }
                });
    }

    /**
     * Keyed by message id; an id not present is ignored.
     */
    public void removeSnapChatViewData(MsgViewData viewData) {
        if (snapChatViewData.containsKey(viewData.getMsgId())) {
            snapChatViewData.remove(viewData.getMsgId());
        }
    }

    public boolean containsSnapChatViewData(String msgId) {
        return snapChatViewData != null && snapChatViewData.containsKey(msgId);
    }

    private void clearSnapChatViewData() {
        snapChatViewData.clear();
    }

    // leaves the video player when the shown video belongs to this message
    private void handleShortVideo(MsgViewData msg) {
        // Only system tips carrying video ids act here, and only when the top activity is a
        // ShortVideoPlayActivity showing one of those ids.
        if (msg.isSystemTip() && msg.hasVideoIds()) {
            BaseActivity activity = MainApp.getInstance().getActivityStack().getTopActivity();
            if (activity != null && activity instanceof ShortVideoPlayActivity) {
                ShortVideoPlayActivity svpa = (ShortVideoPlayActivity) activity;
                if (msg.getVideoIds().contains(svpa.getKeyId())) {
                    activity.switchToLastActivity();
                }
            }
        }
    }

    /**
     * @param b the autoScrolled to set
     */
    public void setFlagged(boolean b) {
        // Clears the flag that sub-command 4 sets after showing or hiding the unread tip, so the
        // tip can be hidden again on a later insert at the bottom.
        autoScrolled = b;
    }

    /**
     * A null key or value is ignored. A put past ten entries evicts the least recently used one,
     * and entryRemoved releases its rich cache.
     */
    public void addToMemoryCache(String key, MsgViewData msgViewData) {
        if (key == null
                || msgViewData == null) {
            return;
        }
        if (viewDataCache != null) {
            viewDataCache.put(key, msgViewData);
            TaltevanLog.trace("memoryInfo", "SafeChatFG(addViewDataToMemoryCaches): " + key);
        }
    }

    private IndexedMap<String, Integer> badgeCounts = null;

    private ChatMsgListener globalChat = null;

    public ChatMsgListener getGlobalChat() {
        return globalChat;
    }

    private ObjectList<MsgViewData> unsentViewData = null;

    /**
     * Called by sub-command 6 for every group of an update request while it is set.
     */
    private ItemUpdateListener updateListener = null;

    public interface ItemUpdateListener {
        void onItemUpdate(int index, PmRequest pmRequest);
    }

    public interface ChatHostListener {

    }

    /**
     * Command 25 calls onShow for sub-command 3 and onHide for sub-command 4.
     */
    public interface ChatStateListener {
        void onShow();

        void onHide();
    }

    /**
     * Group nicknames by uid for the open group only. Command 11 sub-command 45 fills it, a chat
     * switch or release empties it, and resolveDisplayName reads it.
     */
    private IndexedMap<Integer, String> groupNames = null;

    /**
     * Admin uids of the open group, replaced whole by command 11 sub-command 48 and read by
     * isAdminOrHost and showRoleBadge.
     */
    private ObjectList<Integer> adminUids = null;

    private ChatStateListener stateListener = null;

    public void setEventListener(ChatStateListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * Chat ids from HashKeys.getId that have snap-chat mode on. A set holds each id at most once,
     * so toggling twice restores the original mode.
     */
    private Set<Integer> snapChatModes = null;

    private void addSnapChatMode(Integer key) {
        if (snapChatModes != null) {
            snapChatModes.add(key);
        }
    }

    private void removeSnapChatMode(Integer key) {
        if (snapChatModes != null) {
            snapChatModes.remove(key);
        }
    }

    public boolean isSnapChatMode(Integer key) {
        return snapChatModes != null && snapChatModes.contains(key);
    }

    private IndexedMap<String, Boolean> publicKeyStates;
    private IndexedMap<String, String> publicKeyErrors;

    /**
     * An unknown key and an empty map both give false.
     */
    public boolean isPublicKeyOk(String key) {
        if (publicKeyStates != null && publicKeyStates.size() > 0) {
            Boolean state = publicKeyStates.get(key);
            return state != null && state.booleanValue();
        }
        return false;
    }

    /**
     * Returns "" while no error is stored at all. Once the map holds any error, the result comes
     * straight from get for the key.
     */
    public String getPublicKeyError(String key) {
        return publicKeyErrors != null && publicKeyErrors.size() > 0 ? publicKeyErrors.get(key)
                : "";
    }

    /**
     * An error string is stored only for a failed result, and a later success leaves an older
     * error in place. Read getPublicKeyError only after isPublicKeyOk returns false.
     */
    public void setPublicKeyState(String hashKey, boolean result, String str) {
        if (publicKeyStates == null) {
            publicKeyStates = new IndexedMap<String, Boolean>();
        }
        publicKeyStates.put(hashKey, result);

        if (!result) {
            publicKeyErrors.put(hashKey, str);
        }
    }

    private DurationOptions msgInfo = null;

    /**
     * Never null. It holds one duration, which addToSendQueue overwrites and which
     * buildSendMsgData and sendImage read for snap-chat messages.
     */
    @NonNull
    public DurationOptions getSendQueue() {
        if (msgInfo == null) {
            msgInfo = new DurationOptions();
        }

        return msgInfo;
    }

    public void addToSendQueue(int duration) {
        getSendQueue().setDuration( duration );
    }

    public void toggleSnapChatMode(Integer key) {
        if (isSnapChatMode(key)) {
            removeSnapChatMode(key);
        } else {
            addSnapChatMode(key);
        }
    }

    /**
     * Without an open chat only an error is logged.
     */
    public void switchSnapChatMode() {
        if (TextUtils.isEmpty(currentHashKey)) {
            TaltevanLog.error("snapChat", "switchCurrentSnapchatMode error m_currentObjectHashKey=" + currentHashKey);
        } else {
            // snap chat mode is kept per chat object
            toggleSnapChatMode(HashKeys.getId(currentHashKey));
        }
    }

    public boolean isCurrentSnapChatMode() {
        if (TextUtils.isEmpty(currentHashKey)) {
            TaltevanLog.error("snapChat", "isCurrentSnapchatMode error m_currentObjectHashKey=" + currentHashKey);
            return false;
        } else {
            return isSnapChatMode(HashKeys.getId(currentHashKey));
        }
    }

    /**
     * Only the activity whose hash code was last set through setChatActivityHashCode clears the
     * state; any other code does nothing. The view-data LRU cache, viewDataByMsgKey, snap-chat
     * modes, key counts and public-key results are kept.
     */
    public void releaseAllResource(int actHashCode) {

        TaltevanLog.wtf("loginInfo", "SafeChatFG(releaseAllResource) : hashcode=" + actHashCode
                + ",m_chatActHashCode=" + chatActivityHashCode);

        if (chatActivityHashCode == actHashCode) {
            currentHashKey = "";
            currentChatName = "";
            groupNames.clear();

            currentChat = null;
            if (chatsByHashKey != null) {
                chatsByHashKey.clear();
            }
            if (viewDataByKey != null) {
                viewDataByKey.clear();
            }
            if (pendingKeys != null) {
                pendingKeys.clear();
            }

            if (pendingDeleteKeys != null) {
                pendingDeleteKeys.clear();
            }

            if (snapChatViewData != null) {
                snapChatViewData.clear();
            }
            if (drawableCache != null) {
                drawableCache.evictAll();
            }

            if (hostListener != null) {
                hostListener = null;
            }

            adapter = null;
            // After the reset to -1, a second release with the same code finds no match and clears
            // nothing.
            chatActivityHashCode = -1;
        }
    }

    private HashMap<String, MsgViewData> viewDataByMsgKey;

    /**
     * Replaces each mention match that has stored span data with that span's text; matches with no
     * stored span stay unchanged.
     */
    private String replaceEmoticons(String content) {
        String result = content;

        Pattern compile = Pattern.compile(AtMentionViewData.MENTION_PATTERN,
                Pattern.CASE_INSENSITIVE);
        Matcher m = compile.matcher(result);
        int start = -1;
        int end = -1;
        int offset = 0;
        while (m.find()) {
            String origin = m.group();
            start = m.start();
            end = m.end();

            SpanData.Builder spanData = getSpanData(origin);
            if (spanData != null) {
                String newKey = spanData.getText();

                // Match positions refer to the original string, so offset carries the length
                // change of earlier replacements. Replacing a 3-character match with 5 characters
                // makes offset 2, so a later match starting at 10 is cut at 12 in result.
                result = result.substring(0, start + offset) + newKey + result.substring(end + offset);

                offset = offset + newKey.length() - origin.length();
            }
        }

        return result;
    }

    /**
     * The emoticon file path is the custom-emoticon directory plus the item's name. It is uploaded
     * to the chat that is open on the fragment reached through activity.
     */
    public void sendCustomEmoticon(BaseActivity activity, ViewDataInfo item) {
        SafeChatFragment fg = activity.getMainApp().getSafeChatFragment();
        String hashKey = fg.getChatHashKey();
        String myHashKey = activity.getMainApp().getFileUtils().getDirectory("U_CUSTOM_EMOTICON") + item.getName();
        activity.registerProcessMessage( PmRequest.createEmojiUpload( hashKey, item.getName(), myHashKey, item.getSummary() ) );
    }

    /**
     * Builds outgoing view data in this order: normalize, encode, restore copied text, replace
     * mentions. It returns null when the result is empty. A normalize failure is reported, and the
     * unnormalized text continues.
     */
    private MsgViewData buildSendMsgData(BaseActivity activity, String sendText, boolean isVoice) {

        SafeChatFragment fg = activity.getMainApp().getSafeChatFragment();
        String hashKey = fg.getChatHashKey();

        try {
            sendText = SendMsgHelper.normalize(sendText);
        } catch (Exception e) {
            e.printStackTrace();

            String extraString = "msg exception\ncrash info:" + e.getMessage() + "\n";
            extraString += "original msg :" + sendText;

            SubmissionExceptionData data = new SubmissionExceptionData();
            data.setExtraData( extraString );
            data.sendBGExceptionData( activity );
        }

        // encode runs before restoreCopyText and replaceEmoticons, so both of them see the encoded
        // text.
        sendText = messageProcessor.encode(sendText);
        sendText = replaceEmoticons(msgCopyManager.restoreCopyText(sendText, hashKey));

        if (TextUtils.isEmpty(sendText)) {
            return null;
        }

        MsgViewData msgViewData = null;

        UserViewData currentUser = activity.getMainApp().getUserViewData();
        // Without a signed-in user the sender id stays -1.
        int keyId = -1;
        if (currentUser != null) {
            TaltevanLog.error("SafeChatFG, getSendMsgData, FG no uid, and will set at BG");
            keyId = currentUser.getUserId();
        }

        msgViewData = new MsgViewData(activity.getMainApp());
        TaltevanLog.debug("SafeChatFG, getSendMsgData, FG sender id " + keyId);
        msgViewData.setChatIndex(keyId);
        msgViewData.setOutgoing(true);

        // For voice, the text is a path passed through replaceImageTokens; text sends are reduced
        // to plain text.
        if (isVoice) {
            sendText = MsgViewData.replaceImageTokens(activity, sendText);
        }
        else {
            sendText = SendMsgHelper.toPlainText(sendText);
        }
        msgViewData.setPlainText(sendText);

        // The status code is 3 for voice and 0 for text.
        msgViewData.setStatusCode(isVoice ? 3 : 0);

        // In snap-chat mode the message is flagged through setAudio(true) and carries the duration
        // from getSendQueue.
        if (fg.isCurrentSnapChatMode()) {
            msgViewData.setAudio(true);
            DurationOptions dt = activity.getMainApp().getSafeChatFragment().getSendQueue();
            msgViewData.setDuration( dt.getDuration() );
        }

        return msgViewData;
    }

    /**
     * The emoji statistic is reported before building. When buildSendRequest returns null, nothing
     * is sent.
     */
    public void sendText(BaseActivity activity, String msgText) {
        if (TextAnalysis.containsEmoji(msgText)) {
            StatsReporter.report(10444, 0);
        }
        MsgViewData sendViewData = buildSendMsgData(activity, msgText, false);
        PmRequest request = SendMsgHelper.buildSendRequest(activity, sendViewData);
        if (request != null) {
            activity.registerProcessMessage(request);
        }
    }

    /**
     * An empty path sends nothing. The request carries one message at position 0. It gets the
     * duration only when positive and the snap-chat duration when the open chat is in snap-chat
     * mode.
     */
    public void sendImage(BaseActivity activity, String imagePath, int duration, String imageInfo) {
        if (!TextUtils.isEmpty(imagePath)) {
            PmRequest pmRequest = PmRequest.createTypeEleven( getChatHashKey() );
            pmRequest.setGroupTotal(0, ChatMsgList.toDayKey(TimeUtil.formatTime(0, "yyyy.MM.dd")));

            if (duration > 0) {
                pmRequest.setAudioDuration(0, duration);
            }

            pmRequest.setGroupMsgCount(1);
            pmRequest.setAudioPath( imagePath );
            // Only the part after the last "/" is kept; a path with no "/" is used whole. The
            // length in seconds follows the name after a "\0".
            String fileTag = EmojiTagBuilder.build(4, imagePath.substring(imagePath.lastIndexOf("/") + 1) + "\0" + duration);

            // A non-empty imageInfo is appended after the tag. For example, path "dir/a.png" with
            // duration 7 builds the tag from "a.png", then "\0", then "7".
            pmRequest.setOriginalPath(0, !TextUtils.isEmpty(imageInfo) ? fileTag + imageInfo : fileTag);

            if (isCurrentSnapChatMode()) {
                pmRequest.setFlag15(0, getSendQueue().getDuration());
            }
            pmRequest.resetGroupIndex();

            activity.registerProcessMessage(pmRequest);
        }
    }

    /**
     * originPath travels as the message text through buildSendMsgData with isVoice true. The
     * duration is set only when a request is built.
     */
    public void sendVoiceMessage(BaseActivity activity, int duration, String originPath) {
        MsgViewData sendViewData = buildSendMsgData(activity, originPath, true);
        PmRequest request = SendMsgHelper.buildSendRequest(activity, sendViewData);
        if (request != null) {
            request.setSmsMsgLen(0, duration);

            activity.registerProcessMessage(request);
        }
    }

    /**
     * Selected messages with send state -1 or 2 go into a sub-command 46 request with their
     * fingerprints and sequence numbers. The others go into a separate sub-command 75 request,
     * sent first. The 46 request is sent even when no message qualifies, and with forceLocal each
     * local file check runs first.
     */
    @Override
    public void deleteSelectedMsgs(BaseActivity activity, boolean forceLocal) {
        IndexedMap<String, MsgViewData> viewData = getSelectedViewData();

        if (viewData != null) {
            ArrayList<String> fingerprints = new ArrayList<String>();
            ArrayList<Integer> positions = new ArrayList<Integer>();
            ArrayList<String> sending = null;
            for (MsgViewData msgViewData : viewData.values()) {
                if (forceLocal) {
                    msgViewData.checkLocalFile(activity, true);
                }

                // Fingerprint and sequence number are added together, so index i of both lists
                // names the same message.
                if (ArrayUtil.contains(msgViewData.getSendState(), new int[]{-1, 2})) {
                    fingerprints.add(msgViewData.getMsgId());
                    positions.add(msgViewData.getSeqNo());
                } else {
                    if (sending == null) {
                        sending = new ArrayList<String>();
                    }

                    sending.add(msgViewData.getMsgId());
                }
            }

            String objectHashKey = getChatHashKey();
            // messages that are still being sent are reported separately
            if (sending != null) {
                PmRequest pmRequest = PmRequest.createWithSubCmd(75);
                pmRequest.setHashKey( objectHashKey );
                pmRequest.setFps(sending);
                activity.registerProcessMessage(pmRequest);
            }

            PmRequest pmRequest = PmRequest.createWithSubCmd(46);
            pmRequest.setMsgServiceIds(positions);
            pmRequest.setFps(fingerprints);
            pmRequest.setHashKey( objectHashKey );

            activity.registerProcessMessage(pmRequest);
        }
    }

    /**
     * For op 1 every message must be deletable. For op 3 each message must have at least one of
     * the two flags filled by updateActionFlags. An empty list, or any other op, returns true.
     */
    @Override
    protected boolean isOptionAllowed(int op, LinkedList<MsgViewData> chatViewData) {
        switch (op) {
            case 1:
                for (MsgViewData viewData : chatViewData) {
                    if (!viewData.isDeletable()) {
                        return false;
                    }
                }
                return true;
            case 3: {
                boolean[] flags = new boolean[2];
                for (MsgViewData viewData : chatViewData) {
                    viewData.updateActionFlags(flags);

                    if (!flags[0] && !flags[1]) {
                        return false;
                    }
                }
                return true;
            }
            default:
                break;
        }

        return true;
    }

    private MainApp mainApp = null;

    private ChatHostListener hostListener;

    /** The chat screen shows: its messages count as seen. */
    public void resume() {
        setForeground(true);
    }

    /**
     * Only clears the foreground flag; collected items stay.
     */
    public void pause() {
        setForeground(false);
    }

    /** The chat screen is hidden: picking messages ends. */
    public void stop() {
        setPaused(false);
    }

    /** The chat screen is gone: what it held is released. */
    public void release() {
        releaseAllResource(chatActivityHashCode);
    }

    /** Asks the service for the open chat's messages again. */
    public void loadData() {
        BaseActivity activity = mainApp.getActivityStack().getCurrentActivity();
        if (activity != null) {
            reloadCurrentChat(activity);
        }
    }

    /** Forgets every chat's messages. */
    public void clear() {
        // Empties each listener in place so objects held elsewhere stay valid; the map keeps its
        // keys.
        for (int i = 0; i < chatsByHashKey.size(); i++) {
            chatsByHashKey.valueAt(i).clear();
        }
        globalChat.clear();
    }

    /**
     * Only stored here; releaseAllResource sets it back to null.
     */
    public void setHostListener(ChatHostListener listener) {
        this.hostListener = listener;
    }

}
