package com.taltevan.chatMsg;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.taltevan.chatMsg.codec.MsgContentCodec;
import com.taltevan.chatMsg.parse.ParseMsgData;
import com.taltevan.chatMsg.parse.SegmentDecoder;
import com.taltevan.core.CoService;
import com.taltevan.core.MessageHandlers.MessageHandler;
import com.taltevan.db.DatabaseManager;
import com.taltevan.db.MediaRefTable;
import com.taltevan.db.ResUrlDB;
import com.taltevan.db.ChatImageDb;
import com.taltevan.db.safe.DraftTable;
import com.taltevan.db.safe.SafeSendFailMsgInfoDb;
import com.taltevan.db.safe.MessageTable;
import com.taltevan.misc.ArrayUtil;
import com.taltevan.misc.AudioConverter;
import com.taltevan.misc.CCTransmit;
import com.taltevan.misc.ChatConstants;
import com.taltevan.misc.FileListUtil;
import com.taltevan.misc.FileUtils;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.ItemComparator;
import com.taltevan.misc.ObjectList;
import com.taltevan.misc.RsaUtil;
import com.taltevan.misc.StringUtil;
import com.taltevan.misc.TimeUtil;
import com.taltevan.misc.UrlEncoder;
import com.taltevan.misc.UrlHelper;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.misc.abnormalReporter.AbnormalReporter;
import com.taltevan.objects.BaseObject;
import com.taltevan.objects.ChatImage;
import com.taltevan.objects.ChatObject;
import com.taltevan.objects.ContactInfo2;
import com.taltevan.objects.Group;
import com.taltevan.objects.HashKeys;
import com.taltevan.objects.ObjectUtil;
import com.taltevan.objects.Version;
import com.taltevan.objects.other.SendingImage;
import com.taltevan.objmgr.CurrentSession;
import com.taltevan.objmgr.DataHelper;
import com.taltevan.objmgr.ObjectManager;
import com.taltevan.objmgr.background.RecentListBG;
import com.taltevan.prefs.NotificationObjPrefs;
import com.taltevan.processPM.PmRequest;
import com.taltevan.processPM.PmShieldPacket;
import com.taltevan.processPM.RecentlyListPM;
import com.taltevan.protocol.AtMsgProtocol;
import com.taltevan.protocol.AttentionProtocol;
import com.taltevan.protocol.ChatFingerprintProtocol;
import com.taltevan.protocol.ChatRecordSender;
import com.taltevan.protocol.MsgAckProtocol;
import com.taltevan.protocol.ReadyDealProtocol;
import com.taltevan.protocol.ResetProtocol;
import com.taltevan.protocol.StrangerProtocol;
import com.taltevan.protocol.group.GroupMonitorProtocol;
import com.taltevan.protocol.safechat.SafeChatSendProtocol;
import com.taltevan.task.AudioSendTask;
import com.taltevan.task.DownloadTask3;
import com.taltevan.task.ImageCompressTask;
import com.taltevan.task.ImageSendTask;
import com.taltevan.task.MediaScanTask;
import com.taltevan.task.callback.MediaScanCallback;

import im.taltevan.R;

import java.io.File;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class ChatMsgManager2 {
    private static int lastTimeStamp = 0;
    private boolean hasOfflineMsg;
    private CoService coService = null;
    private DatabaseManager msgDbManager = null;
    private ChatMsgSession chatMsgHelper = null;
    private String currentHashKey = "";
    private boolean isPaused = false;
    private IndexedMap<String, ChatMsgList> chatListMap = null;
    private LinkedList<ChatMessage> offlineMsgs = null;
    private ObjectList<String> pendingHashKeys = null;
    private LinkedList<ChatMessage> pendingMsgs = null;
    private Hashtable<String, Integer> unreadNumMap = null;
    private Hashtable<String, IndexedMap<String, ChatMessage>> msgCacheMap = null;
    private IndexedMap<String, ChatObject> unreadSessions = null;
    private Hashtable<String, UnreadCounter> callbackMap = null;
    private boolean isLoaded = false;
    private String pendingJumpHashKey = null;
    private int jumpMsgId = Integer.MAX_VALUE;
    private IndexedMap<Integer, SegmentDecoder.ErrorInfo> msgTypeMap = null;
    private IndexedMap<String, ObjectList<String>> hashKeyToIdSet = null;
    private int lastUnreadIndex = -1;
    private ObjectList<String> otherIdSet = null;
    private boolean isEnabled = false;
    private IndexedMap<String, String> dedupMsgMap = null;
    private int currentIndex = -1;
    private ChatMsgList transmitChatList = null;
    private LinkedList<ChatMessage> tempMsgs = null;
    private IndexedMap<String, Integer> hashKeyMsgIdMap = null;
    private IndexedMap<String, Integer> secondaryIdMap = null;
    private ChatMsgList filteredChatList = null;
    private boolean isRoamingFromNs = false;
    private int lastServerId = -1;
    private ChatMsgList jumpChatList;
    private ChatMsgList cachedChatList;
    private Timer timer;
    private HashMap<String, ChatMessage> recentMsgs;
    private final CurrentSession currentSession = new CurrentSession();

    public ChatMsgManager2(CoService coService) {
        this.coService = coService;
        this.chatMsgHelper = new ChatMsgSession(this.coService, this);
        this.chatListMap = new IndexedMap<>();
        this.msgDbManager = coService.getDataManager();
        this.offlineMsgs = new LinkedList<>();
        this.pendingHashKeys = new ObjectList<>();
        this.pendingMsgs = new LinkedList<>();
        this.unreadNumMap = new Hashtable<>();
        this.msgCacheMap = new Hashtable<>();
        this.callbackMap = new Hashtable<>();
        this.unreadSessions = new IndexedMap<>();
        this.msgTypeMap = new IndexedMap<>();
        this.jumpChatList = new ChatMsgList();
        this.cachedChatList = new ChatMsgList();
        this.timer = new Timer();
        this.hashKeyToIdSet = new IndexedMap<>();
        this.otherIdSet = new ObjectList<>();
        this.dedupMsgMap = new IndexedMap<>();
        this.transmitChatList = new ChatMsgList();
        this.tempMsgs = new LinkedList<>();
        this.filteredChatList = new ChatMsgList();
        this.hashKeyMsgIdMap = new IndexedMap<>();
        this.secondaryIdMap = new IndexedMap<>();
        this.recentMsgs = new HashMap<>();
        registerHandlers();
    }

    private void enterChat(String hashKey) {
        leaveChat(hashKey);
        this.currentHashKey = hashKey;
        this.lastUnreadIndex = -1;
        this.pendingMsgs.clear();
        ChatObject chatObject = this.coService.getObjectManager().getChatObject(this.currentHashKey);
        ChatMsgList chatList = this.chatListMap.get(this.currentHashKey);
        if (chatList == null) {
            chatList = new ChatMsgList();
            this.chatListMap.put(this.currentHashKey, chatList);
            sortChatLists();
        }
        loadSessionMsgs(chatObject, chatList);
        ChatFingerprintProtocol.sendReadState(this.coService, hashKey, chatList);
    }

    private void leaveChat(String nextHashKey) {
        if (!TextUtils.isEmpty(this.currentHashKey)
                && !this.currentHashKey.equals(nextHashKey)) {
            ChatObject chatObject = this.coService.getObjectManager().getChatObject(this.currentHashKey);
            chatObject.clearAtMsgIds();
            chatObject.syncVisibleAt();
            this.coService.sendPM(PmRequest.createAtNotify(chatObject.getKey(), 0));
        }
    }

    private void exitChat() {
        if ((this.currentHashKey != null)
                && (!this.currentHashKey.equals(""))) {
            this.chatListMap.remove(this.currentHashKey);
            ChatObject chatObject = this.coService.getObjectManager().getChatObject(this.currentHashKey);
            chatObject.clearAtMsgIds();
            if (!chatObject.isAtMsgIdsEmpty()) {
                chatObject.syncVisibleAt();
                this.coService.sendPM(PmRequest.createAtNotify(chatObject.getKey(), 0));
            }
        }
        this.currentHashKey = "";
        this.isLoaded = false;
    }

    private void processMonitoring(String hashKey, boolean isOpen) {
        TaltevanLog.debug("SafeChatMsgMgrBG, processMonitoring, hk="
                + (hashKey == null ? "null" : hashKey) + ", isStart=" + isOpen);

        if (!TextUtils.isEmpty(hashKey)) {
            HashKeys baseObject = this.coService.getObjectManager().getBaseObject(hashKey);
            int sendLimit = (baseObject instanceof BaseObject) ? ((BaseObject) baseObject).getSendLimit() : -1;

            // monitoring is reported when opening, or while the group limit state is 2
            boolean needMonitoring = isOpen || (sendLimit == 2);

            boolean isMonitoringState = this.coService.getProcessStateManager().getState() == 3
                    || this.coService.getProcessStateManager().getState() == 2;

            if (needMonitoring) {
                if (isMonitoringState) {
                    GroupMonitorProtocol.sendGroupCount(this.coService, hashKey, isOpen);
                }
            }
        }
    }

    /**
     * 确认当前消息是否读取
     */
    private void confirmCurrentMsgRead() {
        if (!TextUtils.isEmpty(this.currentHashKey)) {
            this.msgDbManager.getUnreadCountTable().clearCount(this.currentHashKey);

            DataHelper.cancelNotification(this.coService, 13, this.currentHashKey);

            ChatMsgList chatMsgList = new ChatMsgList();
            MessageTable messageTable = this.msgDbManager.getCogroupTable(this.currentHashKey);
            if (messageTable != null) {
                messageTable.loadLatest(this.coService, chatMsgList,
                        10);
                ChatMessage lastChatMsg = chatMsgList.getNewest();
                if (lastChatMsg != null) {
                    ChatObject sessionObject = this.coService.getObjectManager().getChatObject(this.currentHashKey);
                    int notReadMsgNum = sessionObject.getUnreadCount();
                    sessionObject.clearUnread();
                    sessionObject.markReadUpTo(chatMsgList,
                            lastChatMsg.getTimestamp());
                    TaltevanLog.wtf("realTimeVoice ", "测试 SafeChatMsgMgrBG(confirmMsgRead) : notReadMsgNum=" + notReadMsgNum);
                    NotificationObjPrefs.setObj(this.coService, this.currentHashKey, lastChatMsg
                            .getTimestamp());
                }
            }
        }
    }

    public void confirmMsgRead(String hashKey) {
        ChatObject sessionObject = this.coService.getObjectManager().getChatObject(hashKey);
        ChatMsgList chatMsgList = new ChatMsgList();
        MessageTable messageTable = this.msgDbManager.getCogroupTable(sessionObject.getKey());
        sessionObject.getUnreadCount();
        sessionObject.clearUnread();
        if (sessionObject.isLoaded()) {
            sessionObject.markReadUpTo(chatMsgList,
                    TimeUtil.getServerSeconds());
        } else if (messageTable != null) {
            messageTable.loadLatest(this.coService, chatMsgList,
                    10);
            ChatMessage lastChatMsg = chatMsgList.getNewest();
            if (lastChatMsg != null) {
                TaltevanLog.wtf("debugTest", "KXT SafeChatMsgMgrBG(confirmMsgRead) : ");
                sessionObject.markReadUpTo(chatMsgList,
                        lastChatMsg.getTimestamp());
            }
        }
    }

    private void sortChatLists() {
        int chatListSize = this.chatListMap.size() - 1;
        if (chatListSize > 0) {
            this.chatListMap.sort(new ItemComparator<ChatMsgList>() {
                @Override
                public int compare(ChatMsgList a, ChatMsgList b) {
                    if (a.getSortKey() > b.getSortKey()) {
                        return -1;
                    }
                    if (a.getSortKey() < b.getSortKey()) {
                        return 1;
                    }
                    return 0;
                }
            });
            if ((this.currentHashKey != null)
                    && (!this.currentHashKey.equals(""))) {
                ChatMsgList chatList = this.chatListMap
                        .get(this.currentHashKey);

                this.chatListMap.put(this.currentHashKey, chatList);
            }
            // hand every list except the newest one over to the foreground and drop it here
            PmRequest pm = PmRequest.createWithSubCmd(5);
            int num = 0;
            while (chatListSize > 0) {
                pm.setGroupHashKey(num, this.chatListMap.firstKey());
                this.chatListMap.removeFirst();
                chatListSize--;
                num++;
            }
            pm.setGroupMsgNum(num);
            this.coService.sendPM(pm);
            System.gc();
        }
    }

    public void finishReceiveOffLineMsg() {
        int size = this.offlineMsgs.size();

        TaltevanLog.info("unreadMsg", "finishReceiveOffLineMsg, msgSize=" + size);

        if (size > 0) {
            this.msgDbManager.beginTransaction(true);

            for (ChatMessage chatMsg : this.offlineMsgs) {
                chatMsg.setAutoDownload(false);
                chatMsg.setVisible(true);
                chatMsg.setFromServer(false);
                receiveMsg(chatMsg, false);
            }
            this.msgDbManager.endTransaction();
            this.offlineMsgs.clear();
        }
        processUnreadSessions();
    }

    private void checkRequestingJumpAtMsg(boolean isRequestSync, boolean fromServer) {
        TaltevanLog.info("atMsg", "KXT SafeChatMsgMgrBG(checkRequestingJumpAtMsg) : " + TaltevanLog.stackTraceText());
        this.isRoamingFromNs = false;
        int index = -1;
        if (!TextUtils.isEmpty(this.pendingJumpHashKey)) {
            String safeJumpHashKey = this.pendingJumpHashKey;
            this.pendingJumpHashKey = null;
            ChatMsgList chatMsgList;
            ChatObject sessionObject;
            PmRequest pm;
            if ((!TextUtils.isEmpty(this.currentHashKey))
                    && (this.currentHashKey.equals(safeJumpHashKey))) {
                chatMsgList = this.chatListMap.get(safeJumpHashKey);
                sessionObject = this.coService.getObjectManager().getChatObject(safeJumpHashKey);
                if (chatMsgList == null) {
                    TaltevanLog.debug("atMsg", "SafeChatMsgMgrBG, 检测跳转第一条未读条件, ChatMsgList为空");
                    pm = PmRequest.createWithRange(safeJumpHashKey, "", 3, 2);
                    this.coService.sendPM(pm);
                } else {
                    int firstAtMsgId = sessionObject.getFirstUnreadId();
                    int firstAtMsgIndex = sessionObject.getFirstAtMsgId();
                    int notReadNum = sessionObject.getNotReadNum();

                    if (notReadNum <= 0) {
                        TaltevanLog.debug("atMsg", "SafeChatMsgMgrBG, 检测跳转第一条未读条件, notReadNum小于等于0");
                        pm = PmRequest.createWithRange(safeJumpHashKey, "", 2, 2);
                        this.coService.sendPM(pm);
                    } else {
                        // the @ message lies inside the unread range
                        if (firstAtMsgId + notReadNum > firstAtMsgIndex) {
                            index = 1;
                        }
                        if (firstAtMsgIndex == -1) {
                            TaltevanLog.warn("at~", "checkRequestingJumpAtMsg firstAtMsgId is -1");
                            PmRequest pm2 = PmRequest.createWithSubCmd(78);
                            pm2.setAtCount(0);
                            this.coService.sendPM(pm2);
                        } else {
                            ChatMessage chatMsg = chatMsgList.getById(firstAtMsgId);
                            ChatMessage firstAtChatMsg = chatMsgList.getById(firstAtMsgIndex);
                            TaltevanLog.wtf("atMsg", "KXT SafeChatMsgMgrBG(checkRequestingJumpAtMsg) : firstAtChatMsg = " + firstAtChatMsg + "chatMsg=" + chatMsg);
                            if (index != -1) {
                                if ((firstAtChatMsg != null) && (chatMsg != null)) {
                                    TaltevanLog.info("unreadMsg", "bgCheck, find it in memory. "
                                            + "notReadNum=, atMsgId=" + firstAtMsgIndex
                                            + ", fp=" + chatMsg.getFingerprint()
                                            + ", memoryMsgSize=" + chatMsgList.size());

                                    sessionObject.clearAtMsgIds();
                                    sessionObject.setAtMsgRead(firstAtMsgIndex, true);
                                    this.coService.refreshObject(sessionObject);

                                    pm = PmRequest.createWithRange(safeJumpHashKey, firstAtChatMsg.getFingerprint(), 0, 2);
                                    this.coService.sendPM(pm);
                                    return;
                                }
                            } else if (firstAtChatMsg != null) {
                                sessionObject.setAtMsgRead(firstAtMsgIndex, true);
                                this.coService.refreshObject(sessionObject);

                                pm = PmRequest.createWithRange(safeJumpHashKey, firstAtChatMsg.getFingerprint(), 0, 2);
                                this.coService.sendPM(pm);
                                return;
                            }

                            ChatMsgList chatMsgListDB = new ChatMsgList();
                            this.msgDbManager.getCogroupTable(safeJumpHashKey).loadServicedFrom(this.coService, chatMsgListDB, firstAtMsgId);

                            chatMsg = chatMsgListDB.getById(firstAtMsgId);
                            firstAtChatMsg = chatMsgListDB.getById(firstAtMsgIndex);
                            if (index != -1) {
                                if ((firstAtChatMsg != null) && (chatMsg != null)) {
                                    sessionObject.clearAtMsgIds();
                                    sessionObject.setAtMsgRead(firstAtMsgIndex, true);
                                    this.coService.refreshObject(sessionObject);

                                    chatMsgList.addAll(chatMsgListDB);

                                    chatMsgListDB.updateHashKey(safeJumpHashKey, false, false);

                                    pm = PmRequest.createWithRange(safeJumpHashKey, firstAtChatMsg.getFingerprint(), 0, 2);
                                    this.coService.sendPM(pm);
                                    return;
                                }
                            } else if (firstAtChatMsg != null) {
                                sessionObject.setAtMsgRead(firstAtMsgIndex, true);
                                this.coService.refreshObject(sessionObject);

                                chatMsgList.addAll(chatMsgListDB);

                                chatMsgListDB.updateHashKey(safeJumpHashKey, false, false);

                                pm = PmRequest.createWithRange(safeJumpHashKey, firstAtChatMsg.getFingerprint(), 0, 2);
                                this.coService.sendPM(pm);
                                return;
                            }

                            if ((isRequestSync) && (this.coService.getProcessStateManager().getState() != 0)) {
                                chatMsgListDB.addAll(chatMsgList);
                                this.isRoamingFromNs = true;
                                ChatRecordSender.sendFullNetChatRecord(this.coService, firstAtMsgId - 1, safeJumpHashKey, notReadNum, 1, chatMsgListDB.getIds(), 3);
                                this.pendingJumpHashKey = safeJumpHashKey;

                                TaltevanLog.info("unreadMsg", "bgCheck, try to roam from ns. firstID=" + firstAtMsgId + ", notReadNum=" + notReadNum + ", hk=" + safeJumpHashKey + "existIDs=" + StringUtil.join(chatMsgListDB.getIds()));
                            } else if (fromServer) {
                                TaltevanLog.wtf("atMsg", "KXT SafeChatMsgMgrBG(checkRequestingJumpAtMsg) : ");
                                sessionObject.clearAtMsgIds();
                                sessionObject.setAtMsgRead(firstAtMsgIndex, true);
                                this.coService.refreshObject(sessionObject);

                                chatMsgListDB.addAll(chatMsgList);
                                if (chatMsgListDB.size() != 0) {
                                    chatMsgListDB.updateHashKey(safeJumpHashKey, false, false);

                                    ChatMessage trueFirstUnreadMsg = chatMsgListDB.getById(firstAtMsgIndex);
                                    if (trueFirstUnreadMsg == null) {
                                        pm = PmRequest.createWithRange(safeJumpHashKey, "", 5, 2);
                                        this.coService.sendPM(pm);
                                    } else {
                                        pm = PmRequest.createWithRange(safeJumpHashKey, trueFirstUnreadMsg.getFingerprint(), 0, 2);
                                        this.coService.sendPM(pm);
                                    }
                                }
                            } else {
                                pm = PmRequest.createWithRange(safeJumpHashKey, "", 5, 2);
                                this.coService.sendPM(pm);
                            }
                        }
                    }
                }
            } else {
                TaltevanLog.debug("atMsg", "SafeChatMsgMgrBG, 检测跳转第一条未读条件, hk不匹配, old=" + safeJumpHashKey + ", new=" + (this.currentHashKey == null ? "null" : this.currentHashKey));
                pm = PmRequest.createWithRange(safeJumpHashKey, "", 3, 2);
                this.coService.sendPM(pm);
            }
        }
    }

    private void checkRequestingJumpFirstUnreadMsg(boolean isRequestSync, boolean fromServer) {
        TaltevanLog.info("atMsg", "KXT SafeChatMsgMgrBG(checkRequestingJumpFirstUnreadMsg) : " + TaltevanLog.stackTraceText());
        if (this.pendingJumpHashKey != null) {
            String safeJumpHashKey = this.pendingJumpHashKey;
            this.pendingJumpHashKey = null;
            ChatMsgList chatMsgList;
            ChatObject sessionObject;
            PmRequest pm;
            if ((this.currentHashKey != null)
                    && (this.currentHashKey.equals(safeJumpHashKey))) {
                chatMsgList = this.chatListMap.get(safeJumpHashKey);
                sessionObject = this.coService.getObjectManager().getChatObject(safeJumpHashKey);
                if (chatMsgList == null) {
                    TaltevanLog.debug("unreadMsg", "SafeChatMsgMgrBG, 检测跳转第一条未读条件, ChatMsgList为空");
                    pm = PmRequest.createWithRange(safeJumpHashKey, "", 3, 0);
                    this.coService.sendPM(pm);
                } else {
                    int notReadNum = sessionObject.getNotReadNum();
                    if (notReadNum <= 0) {
                        TaltevanLog.debug("unreadMsg", "SafeChatMsgMgrBG, 检测跳转第一条未读条件, notReadNum小于等于0");
                        pm = PmRequest.createWithRange(safeJumpHashKey, "", 2, 0);
                        this.coService.sendPM(pm);
                    } else {
                        int firstUnreadMsgId = sessionObject.getFirstUnreadId();

                        ChatMessage chatMsg = chatMsgList.getById(firstUnreadMsgId);
                        if (chatMsg != null) {
                            TaltevanLog.info("unreadMsg", "bgCheck, find it in memory. notReadNum=" + notReadNum + ", firstID=" + firstUnreadMsgId + ", fp=" + chatMsg.getFingerprint() + ", memoryMsgSize=" + chatMsgList.size());

                            sessionObject.clearAtMsgIds();

                            this.coService.refreshObject(sessionObject);

                            pm = PmRequest.createWithRange(safeJumpHashKey, chatMsg.getFingerprint(), 0, 0);
                            this.coService.sendPM(pm);
                        } else {
                            ChatMsgList chatMsgListDB = new ChatMsgList();
                            this.msgDbManager.getCogroupTable(safeJumpHashKey).loadServicedFrom(this.coService, chatMsgListDB, firstUnreadMsgId);

                            chatMsg = chatMsgListDB.getById(firstUnreadMsgId);
                            if ((chatMsg != null) && (!isRequestSync)) {
                                TaltevanLog.info("unreadMsg", "bgCheck, find it in DB. notReadNum=" + notReadNum + ", firstID=" + firstUnreadMsgId + ", fp=" + chatMsg.getFingerprint() + ", dbMsgSize=" + chatMsgListDB.size());

                                sessionObject.clearAtMsgIds();

                                this.coService.refreshObject(sessionObject);

                                chatMsgList.addAll(chatMsgListDB);

                                chatMsgListDB.updateHashKey(safeJumpHashKey, false, false);

                                pm = PmRequest.createWithRange(safeJumpHashKey, chatMsg.getFingerprint(), 0, 0);
                                this.coService.sendPM(pm);
                            } else if ((isRequestSync) && (this.coService.getProcessStateManager().getState() != 0)) {
                                chatMsgListDB.addAll(chatMsgList);
                                this.isRoamingFromNs = false;
                                ChatRecordSender.sendFullNetChatRecord(this.coService, firstUnreadMsgId - 1, safeJumpHashKey, notReadNum, 1, chatMsgListDB.getIds(), 3);
                                this.pendingJumpHashKey = safeJumpHashKey;

                                TaltevanLog.info("unreadMsg", "bgCheck, try to roam from ns. firstID=" + firstUnreadMsgId + ", notReadNum=" + notReadNum + ", hk=" + safeJumpHashKey + ", hk=" + safeJumpHashKey + ", existIDs=" + StringUtil.join(chatMsgListDB.getIds()));
                            } else if (fromServer) {
                                TaltevanLog.info("unreadMsg", "bgCheck, cannot find it in DB. Use another autonative. ");

                                sessionObject.clearAtMsgIds();

                                this.coService.refreshObject(sessionObject);

                                chatMsgListDB.addAll(chatMsgList);
                                if (chatMsgListDB.size() != 0) {
                                    chatMsgListDB.updateHashKey(safeJumpHashKey, false, false);

                                    pm = PmRequest.createWithRange(safeJumpHashKey, chatMsgListDB.getOldest().getFingerprint(), 0, 0);
                                    this.coService.sendPM(pm);
                                }
                            } else {
                                TaltevanLog.info("unreadMsg", "bgCheck, load data fail, firstID=" + firstUnreadMsgId + ", notReadNum=" + notReadNum + ", needFromNs=" + isRequestSync + ", netState=" + this.coService.getProcessStateManager().getState());

                                pm = PmRequest.createWithRange(safeJumpHashKey, "", 1, 0);
                                this.coService.sendPM(pm);
                            }
                        }
                    }
                }
            } else {
                TaltevanLog.debug("unreadMsg", "SafeChatMsgMgrBG, 检测跳转第一条未读条件, hk不匹配, old=" + safeJumpHashKey + ", new=" + (this.currentHashKey == null ? "null" : this.currentHashKey));

                pm = PmRequest.createWithRange(safeJumpHashKey, "", 3, 0);
                this.coService.sendPM(pm);
            }
        }
    }

    private void sendAtMsgList(String hashKey) {
        if (hashKey != null) {
            List<SafeSendFailMsgInfoDb.FailMsgEntry> failMsgs = this.coService.getDataManager().getSafeSendFailDb().queryByHashKey(hashKey);
            PmRequest pm;
            if (failMsgs.size() != 0) {
                pm = PmRequest.createWithTwoInts(failMsgs.get(failMsgs.size() - 1).clientTime, failMsgs.size());
            } else {
                pm = PmRequest.createWithTwoInts(-1, failMsgs.size());
            }
            this.coService.sendPM(pm);
        }
    }

    private void mergeChatList(String hashKey, ChatMsgList chatMsgList) {
        ChatMsgList obj = this.chatListMap.get(hashKey);

        if (obj != null) {
            obj.addAll(chatMsgList);

            ChatMessage lastChatMsg = chatMsgList.getNewest();
            if (lastChatMsg != null) {
                ChatObject sessionObject = this.coService.getObjectManager().getChatObject(hashKey);
                int lastMsgTime = lastChatMsg.getTimestamp();
                TaltevanLog.info("SafeChatMsgMgrBG, mergeChatList, objLastTime=" + TimeUtil.formatTime(sessionObject.getLastTime(), "yyyy-MM-dd,HH:mm:ss") + ", msgLastTime=" + TimeUtil.formatTime(lastMsgTime, "yyy-MM-dd,HH:mm:ss"));
                if (sessionObject.getLastTime() <= lastMsgTime) {
                    String lastMsg = lastChatMsg.getText();
                    if (ArrayUtil.contains(lastChatMsg.getParsedContent().getMaxDuration(), 10, 14, 16)) {
                        lastMsg = "";
                    }
                    if ((sessionObject instanceof BaseObject)) {
                        ((BaseObject) sessionObject).setLastMessage(lastMsg);
                    }
                    sessionObject.setLastTime(lastMsgTime);
                    sessionObject.setLastMessage(lastChatMsg.getParsedContent().getSummaryText(this.coService));
                    this.coService.getObjectManager().clearDirty(hashKey);
                    this.coService.refreshObject(sessionObject);
                } else if (sessionObject.getType() != 4) {
                }
            }
            chatMsgList.updateHashKey(hashKey, false, true);
            this.coService.sendPM(PmRequest.createTypeEight(hashKey));
        }
    }

    private void receiveMsg(ChatMessage chatMsg, boolean canShowNotify) {
        int userId = this.coService.getUserSession().userId;

        ObjectManager objManager = this.coService.getObjectManager();

        // the session is keyed by the other party
        int sourceId = chatMsg.getSendId();
        if (sourceId == userId) {
            sourceId = chatMsg.getTargetId();
        }
        boolean isSelf = chatMsg.getSendId() == userId;
        String hashKey = HashKeys.makeKey(0, sourceId);

        chatMsg.parseData();

        boolean isOfflineMsg = chatMsg.getFromServer();
        if (isOfflineMsg) {
            // offline messages are collected and handled in finishReceiveOffLineMsg
            this.offlineMsgs.add(chatMsg);
            chatMsg.setFromServer(false);

            this.pendingHashKeys.add(hashKey);

            chatMsg.parseData();
            if ((!chatMsg.getHidden())
                    && (!chatMsg.getFromServer())) {
                objManager.getRecentListBG().setPosition(hashKey, chatMsg.getTimestamp(), false, false);
            }
        } else {
            ChatObject sessionObject = objManager.getChatObject(hashKey);
            int msgTime = chatMsg.getTimestamp();
            boolean isActivityShown = (hashKey.equals(this.currentHashKey)) && (!isPaused);

            if ((isActivityShown)
                    || (chatMsg.getHidden())) {
                chatMsg.setRead(true);
            }

            int tagServerId = HashKeys.getId(hashKey);
            if (tagServerId != chatMsg.getTargetId() && tagServerId != chatMsg.getSendId()) {
                TaltevanLog.error("receiveMsg write to db fail " + hashKey);
            } else {
                this.msgDbManager.getCogroupTable(hashKey).save(chatMsg);
                TaltevanLog.debug("receiveMsg write to db," + hashKey + " / serverID = " + chatMsg.getPosition());
            }

            boolean showNotify = (canShowNotify)
                    && ((this.coService.getProcessStateManager().getState() == 3)
                    || (this.coService.getProcessStateManager().getState() == 0));

            boolean mentioned = chatMsg.isMentioned();

            List<Integer> mentionedAtMsgIds = new ArrayList<>();
            if ((!chatMsg.isSelf())
                    && (mentioned)) {
                mentionedAtMsgIds.add(chatMsg.getPosition());
                sessionObject.setLastAtServerId(chatMsg.getPosition());
            }
            boolean isWorking;
            if ((chatMsg.getChatType() != 4)
                    && ((msgTime < sessionObject.getLastTime()) || (chatMsg.getFromServer()))) {
                isWorking = false;
            } else {
                if (sessionObject.getType() == 0) {
                    ContactInfo2 contactInfo = (ContactInfo2) sessionObject;
                    TaltevanLog.debug("strangerSp", "SafeChatMsgmgrBG, FriendGroupId= " + contactInfo.getGroupId() + ", isFriend= " + contactInfo.isFriend() + ", isDeleteFromUnKnowFriendSp= " + contactInfo.isDeleteFromUnKnow() + ", lastTime= " + contactInfo.getLastTime() + ", loastlogintime= " + this.coService.getObjectManager().getLoginHistory().getLastLoginTime() + ", isFirstLogin= " + this.coService.getObjectManager().getLoginHistory().isFirstLogin());

                    if ((contactInfo.getGroupId() == -1)
                            && (!contactInfo.isFriend())
                            && ((contactInfo.isDeleteFromUnKnow())
                            || (contactInfo.getLastTime() <= this.coService.getObjectManager().getLoginHistory().getLastLoginTime())
                            || (this.coService.getObjectManager().getLoginHistory().isFirstLogin()))) {
                        StrangerProtocol.requestStrangerInfo(this.coService, sessionObject.getId());
                    }

                    if (sourceId == 8) {
                        this.coService.sendPM(RecentlyListPM.createWithApplyFlag(chatMsg.getRetries()));
                    }
                }
                updateSessionLastMsg(sessionObject, chatMsg, msgTime);
                TaltevanLog.info("notify FG update recently:" + hashKey);

                objManager.getRecentListBG().setPosition(hashKey, msgTime, true, true);
                // the private chats list is kept on the phone, read back at the next login
                objManager.replaceSafeRecently();
                if ((canShowNotify)
                        && (!showNotify)) {
                    this.coService.getPushManager().notifyNewMessage(this.coService, hashKey);
                }

                isWorking = true;
            }

            if ((!chatMsg.isPinned()) && (!isSelf)) {
                boolean isReadyToShowMsgNotify = false;

                if ((chatMsg.getSendId() != 8)
                        && (chatMsg.getSendId() != 9)) {
                    sessionObject.setLastUnreadServerId(chatMsg.getPosition());
                    this.msgDbManager.getUnreadCountTable().addCount(hashKey, 1);

                    TaltevanLog.debug("SafeChatMsgMgrBG addNotReadSafeMsgNum addNum : hashKey=" + hashKey + ",num=" + this.msgDbManager.getUnreadCountTable().getCount(hashKey));

                    putUnreadSession(sessionObject);
                } else {
                    // apply messages are counted once per apply key until the previous one is handled
                    String key;
                    if (chatMsg.getSendId() == 8) {
                        key = "" + chatMsg.getImageId() + chatMsg.getThumbId();
                    } else if (chatMsg.getSendId() == 9) {
                        key = "" + chatMsg.getThumbId();
                    } else {
                        key = "";
                    }

                    if (this.dedupMsgMap.containsKey(key)) {
                        String fingerprint = this.dedupMsgMap.get(key);

                        ChatMsgList dedupChatList = this.coService.getChatMsgManager().getChatList(hashKey);

                        ChatMessage tempChatMsg = null;
                        if (dedupChatList != null) {
                            tempChatMsg = this.coService.getChatMsgManager().getChatList(hashKey).getByFingerprint(fingerprint);
                        }
                        if (tempChatMsg == null) {
                            MessageTable tempChatMsgDB = this.coService.getDataManager().getCogroupTable(hashKey);
                            if (tempChatMsgDB != null) {
                                tempChatMsg = tempChatMsgDB.findByFingerprint(this.coService, fingerprint);
                            }
                        }
                        isReadyToShowMsgNotify = (tempChatMsg != null) && (tempChatMsg.isPinned());
                    } else {
                        isReadyToShowMsgNotify = true;
                    }
                    if (isReadyToShowMsgNotify) {
                        this.dedupMsgMap.put(key, chatMsg.getFingerprint());
                        sessionObject.setLastUnreadServerId(chatMsg.getPosition());
                        this.msgDbManager.getUnreadCountTable().addCount(hashKey, 1);

                        TaltevanLog.debug("SafeChatMsgMgrBG addNotReadSafeMsgNum addNum : hashKey=" + hashKey + ",num=" + this.msgDbManager.getUnreadCountTable().getCount(hashKey));

                        putUnreadSession(sessionObject);
                        if ((chatMsg.getSendId() == 9)
                                && (chatMsg.getRetries() == 0)) {
                            PmShieldPacket pmPacket = PmShieldPacket.create(5);
                            this.coService.sendPM(pmPacket);
                        }
                    }
                }
                int sendLimit;

                boolean isReadyToShowNotify;

                if ((sessionObject instanceof BaseObject)) {
                    sendLimit = ((BaseObject) sessionObject).getSendLimit();
                } else {
                    sendLimit = -1;
                }

                if ((sendLimit == 2)
                        && (!mentioned)) {
                    isReadyToShowNotify = false;
                } else {
                    isReadyToShowNotify = true;
                }
                if (isReadyToShowNotify) {
                    if (NotificationObjPrefs.getObj(this.coService, sessionObject.getKey()) < chatMsg.getTimestamp()) {
                        isReadyToShowNotify = true;
                    } else {
                        isReadyToShowNotify = false;
                    }
                }
                if ((isReadyToShowNotify)
                        && (this.coService.isReadyShowNotify())) {
                    if (this.coService.getProcessStateManager().getState() == 3) {
                        boolean isMsgSoundEnabled;
                        if ((sessionObject.getType() == 0)
                                && ((sessionObject instanceof ContactInfo2))) {
                            isMsgSoundEnabled = ((ContactInfo2) sessionObject).isAllowJoin();
                        } else {
                            isMsgSoundEnabled = sendLimit == 1;
                        }
                        boolean playSound;
                        if (!isMsgSoundEnabled) {
                            if ((this.coService.getBackgroundManager().getObjMgr().silentMode)
                                    && (!this.coService.getBackgroundManager().getObjMgr().silentSoundAllowed)) {
                                playSound = false;
                            } else {
                                playSound = true;
                            }
                        } else {
                            playSound = isMsgSoundEnabled;
                        }
                        if ((playSound)
                                && (!mentioned)) {
                            if (sendLimit != 4) {
                                playSound = true;
                            } else {
                                playSound = false;
                            }
                        }
                        if (playSound) {
                            this.coService.setMsgSoundEnabled(isMsgSoundEnabled);
                        }
                    }
                    if (((sendLimit != 4) || (mentioned))
                            && (this.coService.isReadyShowNotify())) {
                        if ((sessionObject.getType() == 0)
                                && (TextUtils.isEmpty(sessionObject.getName()))) {
                            switch (sessionObject.getId()) {
                                case 0:
                                    sessionObject.setName(this.coService.getResources().getString(R.string.admin_msg));
                                    break;
                                case 7:
                                    sessionObject.setName(this.coService.getResources().getString(R.string.join_enterprise_apply));
                                    break;
                                default:
                                    break;
                            }
                        }

                        if ((chatMsg.getSendId() != 8) && (chatMsg.getSendId() != 9)) {
                            if (this.coService.getBackgroundManager().getObjMgr().showMsgDetail) {
                                DataHelper.sendEventWithMsg(this.coService, sessionObject, chatMsg);
                            } else {
                                DataHelper.sendEventWithCount(this.coService, hashKey, this.unreadSessions.size(), getTotalUnreadNum());
                            }
                        } else if (isReadyToShowMsgNotify) {
                            TaltevanLog.debug("apply_group", "ChatMsgBG NORGROUP_APPLY isReadyToShowMsgNotify ");
                            DataHelper.sendEventWithMsgCopy(this.coService, sessionObject, chatMsg);
                        }
                    }
                }
                if ((isWorking)
                        && (showNotify)) {
                    this.coService.notifyChatOpened(hashKey);
                    notifyUnreadCount();
                }
            }
            if (this.chatListMap.containsKey(hashKey)) {
                chatMsg.parseData();
                ChatMsgList loadedList = this.chatListMap.get(hashKey);

                if ((tagServerId != chatMsg.getTargetId()) && (tagServerId != chatMsg.getSendId())) {
                    TaltevanLog.debug("SafeChatMsgMgrBG, receiveMsg, msg add to ChatMsgList fail，msgID=" + chatMsg.getTargetId() + " " + chatMsg.getSendId() + " tmpID=" + tagServerId);
                } else {
                    loadedList.add(chatMsg);
                    TaltevanLog.debug("SafeChatMsgMgrBG, receiveMsg, msg add to ChatMsgList, hashKey=" + hashKey);
                }

                if (hashKey.equals(this.currentHashKey)) {
                    TaltevanLog.verbose("SafeChatMsgMgrBG, ReceiveMsg, notifyFG insert");
                    PmRequest pm = PmRequest.createWithSubCmd(4);
                    pm.setHashKey(hashKey);
                    pm.setGroupTotal(0, chatMsg.getDayKey());
                    pm.setGroupMsgCount(1);
                    pm.setFromChatMessage(0, chatMsg);
                    pm.resetGroupIndex();
                    this.coService.sendPM(pm);
                } else {
                    TaltevanLog.verbose("SafeChatMsgMgrBG, ReceiveMsg, not Insert: " + this.currentHashKey);
                }
            }
            if ((canShowNotify) && (isWorking)) {
                this.coService.refreshObject(sessionObject);
            }
        }
    }

    public void receiveMsgNotify(ChatMessage chatMsg) {
        receiveMsg(chatMsg, true);
    }

    private void updateSessionLastMsg(ChatObject sessionObject, ChatMessage taltevanMsg, int msgTime) {
        if (msgTime >= sessionObject.getLastTime()) {
            taltevanMsg.parseData();
            sessionObject.setLastTime(msgTime);
            sessionObject.setLastMessage(taltevanMsg.getParsedContent().getSummaryText(this.coService));
            sessionObject.applyLastMessage(taltevanMsg, true);
            String lastMsg = taltevanMsg.getText();
            if (ArrayUtil.contains(taltevanMsg.getParsedContent().getMaxDuration(), 10, 14, 16)) {
                lastMsg = "";
            }
            if ((sessionObject instanceof BaseObject)) {
                ((BaseObject) sessionObject).setLastSpeakerId(taltevanMsg.getSendId());
                ((BaseObject) sessionObject).setLastMessage(lastMsg);
                if (sessionObject.getType() == 1) {
                    this.msgDbManager.getSafeRecentlyDb().setUnread(this.coService.getObjectManager(), sessionObject.getId());
                }
            } else if ((sessionObject instanceof ContactInfo2)) {
                if ((taltevanMsg.getSendId() == sessionObject.getId())
                        && (TextUtils.isEmpty(sessionObject.getName()))
                        && (!TextUtils.isEmpty(lastMsg))) {
                    sessionObject.setName(lastMsg);
                }
                this.msgDbManager.getFriendDb().setUnread(this.coService.getObjectManager(), sessionObject.getId());
            }
        }
    }

    public void notifyUnreadCount() {
        PmRequest pm = PmRequest.createWithSignal(getTotalUnreadNum());
        this.coService.sendPM(pm);
    }

    public PmRequest getUnreadPacket() {
        return PmRequest.createWithSignal(getTotalUnreadNum());
    }

    private void preloadChatMsgs(HashKeys chatMsgHolder, ChatMsgList chatMsgList) {
        if (chatMsgList.size() < 10) {
            long temp = System.currentTimeMillis();
            this.msgDbManager.getCogroupTable(chatMsgHolder.getKey()).loadLatest(this.coService, chatMsgList, 10);
            TaltevanLog.error("readMsgFromDB time " + (System.currentTimeMillis() - temp) + " ms, hk=" + chatMsgHolder.getKey() + ", " + chatMsgList.dump());

            chatMsgList.updateHashKey(chatMsgHolder.getKey(), false, false);
        }
    }

    private void loadSessionMsgs(ChatObject chatObject, ChatMsgList chatMsgList) {
        roamPreLoad(chatObject, chatMsgList);

        chatMsgList.updateHashKey(chatObject.getKey(), false, false);
    }

    private void roamPreLoad(ChatObject chatObject, ChatMsgList chatMsgList) {
        int lastLoginTime = this.coService.getObjectManager().getLoginHistory().getLoginTime();

        preloadChatMsgs(chatObject, chatMsgList);

        TaltevanLog.debug("SafeChatMsgMgrBG, fullRoamPreLoad,jump, objVisitTime=" + TimeUtil.formatTime(chatObject.getVisitTime(), "yyyy-MM-dd HH:mm:ss") + ", loginTime=" + TimeUtil.formatTime(lastLoginTime, "yyyy-MM-dd HH:mm:ss"));
    }

    public void cacheMsg(String hashKey, ChatMessage msg) {
        IndexedMap<String, ChatMessage> msgMap = this.msgCacheMap.get(hashKey);
        if (msgMap == null) {
            msgMap = new IndexedMap<>();
            this.msgCacheMap.put(hashKey, msgMap);
        } else if (msgMap.containsKey(msg.getFingerprint())) {
            return;
        }
        msgMap.put(msg.getFingerprint(), msg);
    }

    public LinkedList<ChatMessage> getCachedMsgs(String hashKey) {
        IndexedMap<String, ChatMessage> msgMap = this.msgCacheMap.get(hashKey);
        return msgMap == null ? null : msgMap.values();
    }

    public void clearCachedMsgs(String hashKey) {
        this.msgCacheMap.remove(hashKey);
    }

    public void putUnreadSession(ChatObject chatObject) {
        this.unreadSessions.put(chatObject.getKey(), chatObject);
    }

    public void notifyIfUnread(HashKeys session, boolean forceNotify) {
        if ((this.unreadSessions.remove(session.getKey()) != null)
                && (forceNotify)) {
            notifyUnreadCount();
        }
    }

    private int getTotalUnreadNum() {
        int unreadNum = this.msgDbManager.getUnreadCountTable().getTotal();
        TaltevanLog.debug("SafeChatMsgMgrBG:getTotalNotReadNum=" + unreadNum);
        return unreadNum;
    }

    private void sendNotReadInfo() {
        PmRequest pm = PmRequest.createTypeFourteen(this.currentHashKey);
        if (this.currentHashKey.length() != 0) {
            pm.setFootBarState(this.coService.getObjectManager().getChatObject(this.currentHashKey).getDraftEditTime());
            this.coService.sendPM(pm);
        }
    }

    private void registerHandlers() {
        // requests from the foreground chat screen
        this.coService.addMessageHandler(49, new MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                PmRequest pm = PmRequest.fromBundle(msg.getData());
                switch (pm.getSubCMD()) {
                    case 0: {
                        ChatMsgManager2.this.jumpMsgId = Integer.MAX_VALUE;
                        String hashKey = pm.getHashKey();

                        SafeChatSendProtocol.requestPubKey(hashKey);

                        TaltevanLog.info("debug", "SafeChatMsgMgrBG(onActivityMsg, SUB_ENTER_CHAT) , old: " + ChatMsgManager2.this.currentHashKey + " , new: " + hashKey);

                        if ((!hashKey.equals(ChatMsgManager2.this.currentHashKey))
                                || (ChatMsgManager2.this.isPaused)) {
                            ChatMsgManager2.this.enterChat(hashKey);
                        }
                        ChatMsgManager2.this.msgDbManager.getUnreadCountTable().clearCount(hashKey);
                        int msgCount = ChatMsgManager2.this.msgDbManager.getCogroupTable(hashKey).getCount(ChatMsgManager2.this.coService);
                        ChatMsgManager2.this.coService.sendPM(PmRequest.createWithCountKey(hashKey, msgCount));
                        if (ChatMsgManager2.this.unreadSessions.containsKey(hashKey)) {
                            TaltevanLog.debug("SafeChatMsgMgrBG confirmMsgRead _hashKey = " + hashKey);
                            ChatMsgManager2.this.confirmCurrentMsgRead();
                        }
                        ChatMsgManager2.this.pruneRecentMsgs();
                        ChatMsgManager2.this.isPaused = false;
                        ChatMsgManager2.this.coService.notifyChatOpened(hashKey);
                        ChatMsgManager2.this.coService.sendPM(PmRequest.createTypeTwo());
                        if (pm.isNeedJumpLast()) {
                            ChatMsgManager2.this.coService.sendPM(PmRequest.createTypeThree());
                        }
                        ChatMsgManager2.this.notifyUnreadCount();
                        break;
                    }
                    case 1: {
                        if (ChatMsgManager2.this.timer != null) {
                            ChatMsgManager2.this.timer.cancel();
                            ChatMsgManager2.this.timer = null;
                        }

                        if (!TextUtils.isEmpty(ChatMsgManager2.this.currentHashKey)) {
                            ChatMsgManager2.this.msgDbManager.getUnreadCountTable().clearCount(ChatMsgManager2.this.currentHashKey);
                        }
                        ChatMsgManager2.this.confirmCurrentMsgRead();
                        ChatMsgManager2.this.isPaused = true;
                        ChatMsgManager2.this.pruneRecentMsgs();
                        ChatMsgManager2.this.processMonitoring(ChatMsgManager2.this.currentHashKey, false);
                        if (pm.isNeedCleanCurrentData()) {
                            ChatMsgManager2.this.exitChat();
                        }
                        break;
                    }
                    case 3:
                        ChatMsgManager2.this.coService.sendPM(PmRequest.createTypeThree());
                        break;
                    case 7: {
                        String groupPm = pm.getHashKey();
                        ChatMsgList chatMsgList = ChatMsgManager2.this.chatListMap.get(groupPm);
                        if (chatMsgList == null) {
                            ChatMsgManager2.this.coService.sendPM(PmRequest.createTypeEight(groupPm));
                            break;
                        }
                        ChatMessage oldestMsg = chatMsgList.getOldest();
                        int lowerBound;
                        if (oldestMsg != null) {
                            lowerBound = oldestMsg.getTimestamp();
                        } else {
                            lowerBound = TimeUtil.getServerSeconds();
                        }

                        ChatMsgManager2.this.cachedChatList.clear();
                        ChatMsgManager2.this.msgDbManager.getCogroupTable(groupPm).loadBefore(ChatMsgManager2.this.coService, ChatMsgManager2.this.cachedChatList, lowerBound, 10);
                        ChatMsgManager2.this.msgDbManager.getCogroupTable(groupPm).getCount(ChatMsgManager2.this.coService);

                        TaltevanLog.trace("测试", "SafeChatMsgMgrBG, onActivityMsg, SUB_GET_HISTORY_CHATS, oldest=" + (oldestMsg == null ? "null" : oldestMsg
                                .getFingerprint()) + ", " + lowerBound + ", " + ChatMsgManager2.this.cachedChatList
                                .dump());

                        if (ChatMsgManager2.this.coService.getProcessStateManager().getState() != 0) {
                            SystemClock.sleep(200L);
                            ChatMsgManager2.this.mergeChatList(groupPm, ChatMsgManager2.this.cachedChatList);
                            break;
                        }
                        // offline: ask the server to roam the older messages
                        ChatMsgList currentList = ChatMsgManager2.this.chatListMap.get(groupPm);
                        List<Integer> existIds = new ArrayList<>();
                        if (currentList != null) {
                            ChatMessage firstMsg = currentList.getOldest();
                            if (firstMsg != null) {
                                ChatMsgManager2.this.jumpMsgId = firstMsg.getPosition();
                            }
                        }
                        if (ChatMsgManager2.this.cachedChatList != null) {
                            existIds = ChatMsgManager2.this.cachedChatList.getIds();
                        }
                        if (ChatMsgManager2.this.cachedChatList.size() < 10) {
                            TaltevanLog.error("msgInfo", "SafeChatMsgMgrBG : 加载全漫游");
                            ChatRecordSender.sendFullNetChatRecord(ChatMsgManager2.this.coService, ChatMsgManager2.this.jumpMsgId, groupPm, 10, 0, existIds, 3);
                            break;
                        }
                        ChatRecordSender.sendFullNetChatRecord(ChatMsgManager2.this.coService, ChatMsgManager2.this.jumpMsgId, groupPm, 10, 0, existIds, 3);
                        break;
                    }
                    case 9: {
                        String correspondentHashKey = pm.getHashKey();
                        int[] destination2 = HashKeys.parse(correspondentHashKey);
                        int pmSenderType = pm.getTargetNum();
                        for (int groupId = 0; groupId < pmSenderType; groupId++) {
                            pm.getGroupIndex(groupId);
                            int pmMsgTotal = pm.getGroupMsgCount();
                            for (int msgId = 0; msgId < pmMsgTotal; msgId++) {
                                ChatMessage viewCorrespondMsg = new ChatMessage(ChatMsgManager2.this.coService);
                                int popMsgUid = pm.getSid(msgId);
                                int clientTime = nextUniqueId();

                                TaltevanLog.info("sendingMsgMgr", "SafeChatMsgMgrBG, SUB_SEND_CHAT uid:" + popMsgUid + " ,time= " + clientTime + " , " + TimeUtil.formatTime(clientTime, "yyyy-MM-dd HH:mm:ss"));
                                if (popMsgUid != -1) {
                                    viewCorrespondMsg.setSendId(popMsgUid);
                                } else {
                                    viewCorrespondMsg.setSendId(ChatMsgManager2.this.coService.getUserSession().userId);
                                }

                                viewCorrespondMsg.setChatType(destination2[0]);
                                viewCorrespondMsg.setTargetId(destination2[1]);

                                viewCorrespondMsg.setClientTime(clientTime);
                                viewCorrespondMsg.setTimestamp(clientTime);
                                viewCorrespondMsg.setMediaType(1);
                                viewCorrespondMsg.setCategory(pm.getSmsMsgType(msgId));
                                String path = pm.getOriginalPath(msgId);

                                viewCorrespondMsg.setInfoLevel(ChatMsgManager2.this.coService.getObjectManager().getEmoticonDb().getEmoticonId(path.toLowerCase()));
                                viewCorrespondMsg.setFromText(path);
                                viewCorrespondMsg.setAutoDownload(false);
                                viewCorrespondMsg.setRead(false);
                                viewCorrespondMsg.setSent(false);
                                viewCorrespondMsg.setVisible(true);

                                viewCorrespondMsg.setReadOnly(pm.getFlag14(msgId));
                                viewCorrespondMsg.setInfoLevel(pm.getFlag15(msgId));

                                HashKeys sender = null;
                                if (viewCorrespondMsg.getChatType() == 1) {
                                    sender = ChatMsgManager2.this.coService.getObjectManager().getObject(99, ChatMsgManager2.this.coService.getUserSession().userId);
                                }
                                if (sender != null) {
                                    viewCorrespondMsg.setText(sender.getName());
                                }

                                ChatMsgManager2.this.receiveMsgNotify(viewCorrespondMsg);

                                ChatMsgManager2.this.coService.sendPM(PmRequest.createTypeThree());

                                ChatMsgManager2.this.coService.getSafeSendingMsgManager().addSendingMsg(correspondentHashKey, viewCorrespondMsg);
                                SafeChatSendProtocol.sendEncryptChatContent(correspondentHashKey, viewCorrespondMsg);
                            }
                            pm.resetGroupIndex();
                        }
                        break;
                    }
                    case 10:
                        ChatMsgManager2.this.sendImages(pm);
                        break;
                    case 11: {
                        if (ChatMsgManager2.this.coService.getRealTimeVoiceManager().isInCall()) {
                            ChatMsgManager2.this.coService.showToast(ChatMsgManager2.this.coService.getString(R.string.rtv_is_calling_cannot_record));
                            break;
                        }
                        String correspondentKey = pm.getHashKey();
                        int[] destination2 = HashKeys.parse(correspondentKey);
                        pm.getGroupIndex(0);
                        String orgAudioPath = pm.getAudioPath();
                        int clientTime = nextUniqueId();
                        String audioPath = pm.getOriginalPath(0);
                        ChatMessage safeChatMsg = new ChatMessage(ChatMsgManager2.this.coService);

                        int duration = pm.getAudioDuration(0);
                        String destAudioPath = AudioConverter.convert(orgAudioPath, duration);
                        TaltevanLog.trace("mirror_zh", "SafeChatMsgMgrBG:onActivityMsg:1975:duration=" + duration);
                        if ((!TextUtils.isEmpty(destAudioPath)) && (duration >= 1)) {
                            File audioFile = new File(orgAudioPath);
                            if (audioFile.isFile()) {
                                audioFile.delete();
                            }
                            String sendAudioPath = audioPath.replace(".amr", ".dya");
                            safeChatMsg.setSendId(ChatMsgManager2.this.coService.getUserSession().userId);
                            safeChatMsg.setChatType(destination2[0]);
                            safeChatMsg.setTargetId(destination2[1]);
                            safeChatMsg.setClientTime(clientTime);
                            safeChatMsg.setTimestamp(clientTime);
                            safeChatMsg.setMediaType(1);
                            safeChatMsg.setFromText(sendAudioPath);
                            safeChatMsg.setPriority(3);
                            safeChatMsg.setAutoDownload(false);
                            safeChatMsg.setRead(false);
                            safeChatMsg.setSent(false);
                            safeChatMsg.setVisible(true);
                            int readOnly = pm.getFlag15(0);
                            if (readOnly > 0) {
                                safeChatMsg.setReadOnly(true);
                                safeChatMsg.setInfoLevel(readOnly);
                            }
                            HashKeys sender = null;
                            if (safeChatMsg.getChatType() == 1) {
                                sender = ChatMsgManager2.this.coService.getObjectManager().getObject(99, ChatMsgManager2.this.coService.getUserSession().userId);
                            }
                            if (sender != null) {
                                safeChatMsg.setText(ObjectUtil.formatName(sender.getName()));
                            }

                            ChatMsgManager2.this.receiveMsgNotify(safeChatMsg);

                            ChatMsgManager2.this.coService.sendPM(PmRequest.createTypeThree());

                            TaltevanLog.debug("audio task hashKey = " + correspondentKey);
                            ChatMsgManager2.this.coService.getHttpUploadTasks().addTask(new AudioSendTask(ChatMsgManager2.this.coService, ChatMsgManager2.this.coService.getUserSession().userId, correspondentKey, destAudioPath, safeChatMsg));
                            break;
                        }
                        ChatMsgManager2.this.coService.showToast(ChatMsgManager2.this.coService.getString(R.string.record_unknow_crash));
                        break;
                    }
                    case 12: {
                        String targetHashKey = pm.getHashKey();
                        TaltevanLog.error("SafeChatMsgMgrBG, SUB_GET_IMAGE_URLS, hashKey:" + targetHashKey);
                        if (!TextUtils.isEmpty(targetHashKey)) {
                            ArrayList<String> originalImagePaths = pm.getImageFileNames();

                            if (originalImagePaths != null) {
                                int len = originalImagePaths.size();
                                String[] webPaths = new String[len];
                                String[] localPaths = new String[len];
                                String[] originalLocalPaths = new String[len];
                                ResUrlDB resUrlDb = ChatMsgManager2.this.coService.getDataManager().getChatTableExist(targetHashKey);
                                String imgDir = ChatMsgManager2.this.coService.getStorageManager().getDirectory("U_IMG");
                                for (int i = 0; i < len; i++) {
                                    String originalImagePath = originalImagePaths.get(i);
                                    TaltevanLog.wtf("debugTest", "SafeChatMsgMgrBG,onActivityMsg, " + i + " , " + originalImagePath);
                                    int extPos = originalImagePath.lastIndexOf(".");
                                    String baseName = extPos != -1 ? originalImagePath.substring(0, extPos) : originalImagePath;
                                    String[] urlItem;
                                    if (resUrlDb == null) {
                                        urlItem = null;
                                    } else {
                                        urlItem = resUrlDb.findUrls(baseName);
                                    }
                                    String originalLocalPath = null;
                                    String urlName = "";
                                    String localPath = "";
                                    String webOriginalPath;
                                    String webPath;
                                    if (urlItem != null) {
                                        String urlValue = urlItem[1];
                                        localPath = urlItem[2];
                                        urlName = DownloadTask3.getOriginalName(urlValue);
                                        if (urlName.startsWith("original-")) {
                                            webOriginalPath = urlName.substring("original-".length());
                                            webPath = DownloadTask3.getUrlName(urlValue);
                                            originalLocalPath = urlValue;
                                        } else {
                                            webOriginalPath = urlName;
                                            webPath = urlValue;
                                        }
                                    } else {
                                        webOriginalPath = "";
                                        webPath = "";
                                    }
                                    String originalPath;
                                    if (!"".equals(urlName) && urlName.startsWith("original-")) {
                                        originalPath = imgDir + urlName;
                                        if (FileUtils.fileExists(originalPath)) {
                                            originalLocalPath = "";
                                        } else {
                                            originalPath = imgDir + DownloadTask3.getBaseName(webOriginalPath);
                                            TaltevanLog.wtf("debugTest", "SafeChatMsgMgrBG,onActivityMsg,webOriPath: " + webOriginalPath);
                                            if (!FileUtils.fileExists(originalPath)) {
                                                originalPath = "";
                                            }
                                        }
                                    } else {
                                        originalPath = "";
                                    }
                                    if ("".equals(originalPath)) {
                                        String cachedPath = imgDir + DownloadTask3.getBaseName(originalImagePath);
                                        if (FileUtils.fileExists(cachedPath)) {
                                            originalPath = cachedPath;
                                        }
                                    }
                                    if ((!TextUtils.isEmpty(originalLocalPath))
                                            || ("".equals(originalPath))) {
                                        TaltevanLog.wtf("debugTest", "SafeChatMsgMgrBG,onActivityMsg,localPath: " + localPath);
                                        if (FileUtils.fileExists(localPath)) {
                                            originalLocalPath = "";
                                            originalPath = localPath;
                                        }
                                    }
                                    if (!"".equals(webPath)) {
                                        webPath = UrlEncoder.encodeUrl(webPath);
                                    }
                                    webPaths[i] = webPath;
                                    originalLocalPaths[i] = originalLocalPath;
                                    localPaths[i] = originalPath;
                                }
                                PmRequest resultPm = PmRequest.createImageUrls(targetHashKey);
                                resultPm.setImageUrls(webPaths);
                                resultPm.setLocalImageUrls(localPaths);
                                resultPm.setOriginalImageUrls(originalLocalPaths);
                                ChatMsgManager2.this.coService.sendPM(resultPm);
                            }
                        }
                        break;
                    }
                    case 13: {
                        // an audio message was played
                        int safePackageSeq = pm.getGroupIndex(0);
                        String targetHashKey2 = pm.getHashKey();
                        pm.isMsgRead(0);
                        String audioMsgFingerprint = pm.getFingerprint(0);
                        pm.resetGroupIndex();
                        ChatMessage safeChatMsg = ChatMsgManager2.this.coService.getDataManager().getCogroupTable(targetHashKey2).findByFingerprint(ChatMsgManager2.this.coService, audioMsgFingerprint);

                        if (safeChatMsg == null) {
                            TaltevanLog.info("SafeChatMsgMgrBG SafeChatMsgPM.SUB_AUDIO_READ getMsgByFingerPrinter() = null\t");
                        } else {
                            if (!safeChatMsg.getRead()) {
                                ChatFingerprintProtocol.sendRead(ChatMsgManager2.this.coService, safeChatMsg);
                            }
                            safeChatMsg.setPinned(true);
                            ChatMsgManager2.this.coService.getDataManager().getCogroupTable(targetHashKey2).save(safeChatMsg);
                        }
                        PmRequest safeChatPm = PmRequest.createWithHashKey(targetHashKey2);
                        safeChatPm.setHashKey(targetHashKey2);
                        safeChatPm.setGroupTotal(0, safePackageSeq);
                        safeChatPm.setGroupMsgCount(1);
                        safeChatPm.setFingerprint(0, audioMsgFingerprint);
                        safeChatPm.setMsgRead(0, true);
                        safeChatPm.resetGroupIndex();
                        ChatMsgManager2.this.coService.sendPM(safeChatPm);
                        break;
                    }
                    case 14:
                        ChatMsgManager2.this.sendNotReadInfo();
                        break;
                    case 16: {
                        ArrayList<String> nameResult = pm.getMentionNames();
                        ArrayList<String> hashKeys = pm.getMentionHashKeys();
                        if (nameResult == null) {
                            nameResult = new ArrayList<>();
                            String currHashKey = pm.getHashKey();
                            ObjectManager objMgr = ChatMsgManager2.this.coService.getObjectManager();
                            int[] intKey = new int[2];
                            HashKeys.parse(currHashKey, intKey);
                            Group group;
                            if (intKey[0] == 1) {
                                group = objMgr.getGroup(intKey[1]);
                            } else {
                                group = null;
                            }
                            for (String hk : hashKeys) {
                                HashKeys.parse(hk, intKey);
                                if (intKey[1] == 5) {
                                    hashKeys.clear();
                                    hashKeys.add(hk);
                                    nameResult.clear();
                                    nameResult.add(ChatMsgManager2.this.coService.getString(R.string.all_members));
                                    break;
                                }
                                String nickName = null;
                                if (group != null) {
                                    nickName = group.getNickname(intKey[1]);
                                }
                                if (TextUtils.isEmpty(nickName)) {
                                    if (intKey[1] == ChatMsgManager2.this.coService.getUserSession().userId) {
                                        nickName = objMgr.getUser(intKey[1]).getName();
                                    } else {
                                        nickName = objMgr.getContact(intKey[1]).getName();
                                    }
                                }
                                nameResult.add(nickName);
                            }
                        }
                        PmRequest.sendWithLists(ChatMsgManager2.this.coService, hashKeys, nameResult, pm.isFromAtView(), pm.isInputAt());
                        break;
                    }
                    case 18:
                        ChatMsgManager2.this.forwardMsgs(pm);
                        break;
                    case 22: {
                        ChatMsgManager2.this.pendingJumpHashKey = pm.getHashKey();
                        TaltevanLog.debug("SafeChatMsgMgrBG, 后台响应前台-跳转到第一条未读, hk=" + ChatMsgManager2.this.pendingJumpHashKey);
                        ChatMsgManager2.this.checkRequestingJumpFirstUnreadMsg(false, false);
                        break;
                    }
                    case 23:
                        TaltevanLog.debug("SafeChatMsgMgrBG, 后台响应前台-跳转到第一条发送失败, hk=" + pm.getHashKey() + ", time=" + TimeUtil.formatTime(pm.getFirstVisibleMsgTime(), "yyyy-MM-dd hh:mm:ss"));
                        ChatMsgManager2.this.checkRequestingJumpFirstUnreadMsg(false, false);
                        break;
                    case 25:
                        if (!TextUtils.isEmpty(ChatMsgManager2.this.currentHashKey)) {
                            ChatMsgManager2.this.getDraftFromDB(ChatMsgManager2.this.currentHashKey);
                        }
                        break;
                    case 26:
                        if (TextUtils.isEmpty(ChatMsgManager2.this.currentHashKey)) {
                        }
                        break;
                    case 28:
                        if (ChatMsgManager2.this.msgDbManager.getSafeSendFailDb() != null) {
                            String destHashKey = pm.getHashKey();
                            int peerMinServiceId = pm.getFirstVisibleMsgTime();
                            ChatMsgManager2.this.msgDbManager.getSafeSendFailDb().setPeerMinServiceId(peerMinServiceId);
                            ChatMsgManager2.this.sendAtMsgList(destHashKey);
                        }
                        break;
                    case 29: {
                        String destHashKey = pm.getHashKey();
                        String quoteFingerprint = pm.getQuoteMsgFingerprint();
                        ChatMessage quoteMsg = ChatMsgManager2.this.coService.getDataManager().getCogroupTable(destHashKey).findByFingerprint(ChatMsgManager2.this.coService, quoteFingerprint);
                        if (quoteMsg == null) {
                            quoteMsg = ChatMsgManager2.this.coService.getDataManager().getCogroupTable(destHashKey).findByOldFingerprint(ChatMsgManager2.this.coService, quoteFingerprint);
                            if (quoteMsg == null) {
                                break;
                            }
                        }
                        quoteMsg.getSendId();
                        quoteMsg.setSendId(ChatMsgManager2.this.coService.getUserSession().userId);
                        int clientTime = nextUniqueId();
                        quoteMsg.setClientTime(clientTime);
                        quoteMsg.setTimestamp(clientTime);
                        quoteMsg.setSendTime(0);
                        quoteMsg.setAutoDownload(false);
                        quoteMsg.setRead(false);
                        quoteMsg.setSent(false);
                        quoteMsg.setVisible(true);
                        quoteMsg.parseData();
                        String images = null;
                        if (quoteMsg.getParsedContent().getImageNames() != null) {
                            images = quoteMsg.getFileList();
                        }
                        IndexedMap msgDataList = new IndexedMap<>();
                        int num = pm.getTransponderSize();
                        byte[] rawBytes = quoteMsg.getRawBytes();
                        for (int i = 0; i < num; i++) {
                            ChatMessage forwardMsg = quoteMsg.copy();
                            String hk2 = pm.getTransponderHashKey(i);
                            int[] destination2 = HashKeys.parse(hk2);
                            forwardMsg.setMediaType(1);
                            forwardMsg.setChatType(destination2[0]);
                            forwardMsg.setTargetId(destination2[1]);
                            forwardMsg.setRawBytes(rawBytes);
                            ChatMsgManager2.this.putMsgInMap(images, hk2);
                            forwardMsg.parseData();
                            msgDataList.put(hk2, forwardMsg);
                        }
                        for (int i = 0; i < msgDataList.size(); i++) {
                            String sendHk = (String) msgDataList.keyAt(i);
                            ChatMessage msgData = (ChatMessage) msgDataList.valueAt(i);
                            HashKeys sender = null;
                            if (msgData.getChatType() == 1) {
                                sender = ChatMsgManager2.this.coService.getObjectManager().getObject(99, ChatMsgManager2.this.coService.getUserSession().userId);
                            }
                            if (sender != null) {
                                msgData.setText(ObjectUtil.formatName(sender.getName()));
                            }
                            ChatMsgManager2.this.receiveMsgNotify(msgData);
                            ChatMsgManager2.this.coService.sendPM(PmRequest.createTypeThree());
                            SafeChatSendProtocol.sendEncryptChatContent(sendHk, msgData);
                            ChatMsgManager2.this.coService.getSafeSendingMsgManager().addSendingMsg(sendHk, msgData);
                        }
                        break;
                    }
                    case 30: {
                        String forwardhashKey = pm.getHashKey();
                        int[] destination2 = HashKeys.parse(forwardhashKey);
                        int sendMsgCount = pm.getTargetNum();
                        for (int i = 0; i < sendMsgCount; i++) {
                            pm.getGroupIndex(i);
                            int forwardMsgCount = pm.getGroupMsgCount();
                            for (int h = 0; h < forwardMsgCount; h++) {
                                ChatMessage fowardData = new ChatMessage(ChatMsgManager2.this.coService);
                                int popMsgUid = pm.getSid(h);
                                if (popMsgUid != -1) {
                                    fowardData.setSendId(popMsgUid);
                                } else {
                                    fowardData.setSendId(ChatMsgManager2.this.coService.getUserSession().userId);
                                }
                                fowardData.setChatType(destination2[0]);
                                fowardData.setTargetId(destination2[1]);
                                int clientTime = nextUniqueId();
                                fowardData.setClientTime(clientTime);
                                fowardData.setTimestamp(clientTime);
                                fowardData.setMediaType(1);
                                fowardData.setFromText(pm.getOriginalPath(h));
                                fowardData.setAutoDownload(false);
                                fowardData.setRead(false);
                                fowardData.setSent(false);
                                fowardData.setVisible(true);
                                fowardData.setReadOnly(pm.getFlag14(h));
                                fowardData.setInfoLevel(pm.getFlag15(h));
                                HashKeys sender = null;
                                if (fowardData.getChatType() == 1) {
                                    sender = ChatMsgManager2.this.coService.getObjectManager().getObject(99, ChatMsgManager2.this.coService.getUserSession().userId);
                                }
                                if (sender != null) {
                                    fowardData.setText(ObjectUtil.formatName(sender.getName()));
                                }
                                ChatMsgManager2.this.receiveMsgNotify(fowardData);
                                ChatMsgManager2.this.coService.sendPM(PmRequest.createTypeThree());
                                if (fowardData.getTargetId() == ChatConstants.FORWARD_TARGET) {
                                    SafeChatSendProtocol.sendEncryptChatContent(forwardhashKey, ChatMsgManager2.this.buildForwardMsg(fowardData, pm.getOriginalPath(h), null));
                                } else {
                                    SafeChatSendProtocol.sendEncryptChatContent(forwardhashKey, fowardData);
                                }
                                ChatMsgManager2.this.coService.getSafeSendingMsgManager().addSendingMsg(forwardhashKey, fowardData);
                            }
                            pm.resetGroupIndex();
                        }
                        break;
                    }
                    case 31: {
                        // resend a failed message
                        String mHashKey = pm.getHashKey();
                        String clickMsgKey = pm.getReadyDealFingerprint();
                        if (!mHashKey.equals("")) {
                            ChatMsgList mList = ChatMsgManager2.this.chatListMap.get(mHashKey);
                            if (mList != null) {
                                mList.removeByFp(clickMsgKey);
                            }
                            ChatMessage mMsgData = ChatMsgManager2.this.coService.getDataManager().getCogroupTable(mHashKey).findByFingerprint(ChatMsgManager2.this.coService, clickMsgKey);
                            if (mMsgData == null) {
                                mMsgData = ChatMsgManager2.this.coService.getDataManager().getCogroupTable(mHashKey).findByOldFingerprint(ChatMsgManager2.this.coService, clickMsgKey);
                            }
                            if (mMsgData != null) {
                                SendingImage imageData = ChatMsgManager2.this.coService.getDataManager().getSendingImageTable().getSendingImage(ChatMsgManager2.this.coService, clickMsgKey);
                                ChatMsgManager2.this.coService.getDataManager().getCogroupTable(mHashKey).deleteByFingerprint(mMsgData.getFingerprint());
                                ChatMsgManager2.this.coService.getDataManager().getSendingImageTable().removeByFingerprint(mMsgData.getFingerprint());
                                mMsgData.parseData();
                                ArrayList<String> imageList = mMsgData.getParsedContent().getImageNames();
                                String audioPath = mMsgData.getParsedContent().getAudioPath();
                                TaltevanLog.debug("Resend", "SafeChatMsgMgrBG(onActivityMsg): " + mMsgData
                                        .getFingerprint() + ", imageData:" + (
                                        imageData == null ? "NULL" : imageData
                                                .getPath()) + ", imageList:" + (
                                        imageList == null ? "NULL" : Integer.valueOf(imageList
                                                .size())));

                                int clientTime = nextUniqueId();
                                int sendState = mMsgData.getMediaType();
                                mMsgData.setClientTime(clientTime);
                                mMsgData.setTimestamp(clientTime);
                                mMsgData.setStatus(sendState);
                                mMsgData.setMediaType(1);
                                mMsgData.setRawBytes(mMsgData.getRawBytes());
                                mMsgData.setParsedContent((ParseMsgData) null);
                                mMsgData.parseData();
                                if (mMsgData.hasPendingSend()) {
                                    ChatMsgManager2.this.coService.getDataManager().getChatCacheDb().remove(clickMsgKey);
                                    mMsgData.getSendTracker().remove(mMsgData.getFingerprint());
                                }
                                if ((imageList != null)
                                        && (imageList.size() > 0)) {
                                    if (imageData != null) {
                                        imageData.setFingerprint(mMsgData.getFingerprint());
                                        ChatMsgManager2.this.resendImage(mHashKey, mMsgData, imageData);
                                        break;
                                    }
                                    TaltevanLog.error("Resend", "SafeChatMsgMgrBG(onActivityMsg): 重发图片消息失败，图片已成功发送");
                                    break;
                                }
                                if ((audioPath != null)
                                        && (!audioPath.equals(""))) {
                                    ChatMsgManager2.this.resendAudio(mHashKey, mMsgData, audioPath);
                                    break;
                                }
                                ChatMsgManager2.this.clearChatSend(mHashKey, mMsgData);
                            }
                        }
                        break;
                    }
                    case 33: {
                        String receiveImagePath = pm.getHashKey();
                        ArrayList<String> originalUrlList = pm.getChatImgUrls();
                        MediaScanTask mediaScanTask = new MediaScanTask(ChatMsgManager2.this.coService, receiveImagePath, originalUrlList, new MediaScanCallback() {
                            @Override
                            public void onFinish(Context context, IndexedMap<String, Integer> result, String hk) {
                                int successNum = 0;
                                for (int i = 0; i < result.size(); i++) {
                                    Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                                    intent.setData(Uri.fromFile(new File(result.keyAt(i))));
                                    ChatMsgManager2.this.coService.sendBroadcast(intent);
                                    if (result.valueAt(i).intValue() != 0) {
                                        successNum++;
                                    }
                                }
                                PmRequest resultPm = PmRequest.createWithHashKeyFlag(hk);
                                resultPm.setChatImgSuccess(successNum);
                                ChatMsgManager2.this.coService.sendPM(resultPm);
                            }
                        });
                        ChatMsgManager2.this.coService.getChatImageTasks().addTask(mediaScanTask);
                        break;
                    }
                    case 34:
                        ChatMsgManager2.this.coService.getChatImageTasks().stop();
                        break;
                    case 36: {
                        String roamReplyHk = pm.getHashKey();
                        String roamFingerprint = pm.getFingerprint(0);
                        ChatMsgManager2.this.jumpChatList.clear();
                        int jumpTime = pm.getFirstVisibleMsgTime();
                        if (jumpTime != 0) {
                            ChatMsgManager2.this.loadRoamedMessages(jumpTime, roamReplyHk, true, roamFingerprint);
                        }
                        break;
                    }
                    case 42: {
                        String roamSupHk = pm.getHashKey();
                        int roamSupLastEntityId = ChatMsgManager2.this.jumpChatList
                                .getOldest().getTimestamp();
                        ChatMsgManager2.this.loadOlderRoamed(roamSupLastEntityId, roamSupHk);
                        break;
                    }
                    case 43: {
                        String repStation = pm.getHashKey();
                        String orderNum = pm.getFingerprint(0);
                        int validTime = ChatMsgManager2.this.jumpChatList.getNewest().getTimestamp();
                        ChatMsgManager2.this.loadRoamedMessages(validTime, repStation, false, orderNum);
                        break;
                    }
                    case 45: {
                        String receFileHashKey = pm.getHashKey();
                        ArrayList<String> fps = pm.getShareFileFingerprints();
                        if ((receFileHashKey != null)
                                && (!receFileHashKey.equals(""))
                                && (fps != null)) {
                            MessageTable fileRecord = ChatMsgManager2.this.coService.getDataManager().getCogroupTable(receFileHashKey);
                            if (fileRecord != null) {
                                for (String fp : fps) {
                                    ChatMessage shareMsg = fileRecord.findByFingerprint(ChatMsgManager2.this.coService, fp);
                                    ChatMsgManager2.this.pushMsgUpdate(receFileHashKey, shareMsg);
                                }
                            }
                        }
                        break;
                    }
                    case 46:
                        ChatMsgManager2.this.notifyNsDeleteChatMsg(pm.getHashKey(), pm.getMsgServiceIds(), pm.getFps());
                        break;
                    case 47: {
                        String mHk = pm.getHashKey();
                        int position = pm.getCompanyId();
                        ChatMsgManager2.this.confirmMsgRead(mHk);
                        AttentionProtocol.requestAttention(ChatMsgManager2.this.coService.getProtocolHandler(), HashKeys.getId(mHk), 0, 1, position);
                        ChatMsgManager2.this.coService.notifyChatOpened(mHk);
                        break;
                    }
                    case 48: {
                        String funHashKey = pm.getHashKey();
                        int[] destination2 = HashKeys.parse(funHashKey);
                        int transNum = pm.getTargetNum();
                        for (int i = 0; i < transNum; i++) {
                            pm.getGroupIndex(i);
                            int sendNum = pm.getGroupMsgCount();
                            for (int h = 0; h < sendNum; h++) {
                                ChatMessage data = new ChatMessage(ChatMsgManager2.this.coService);
                                int uid = pm.getSid(h);
                                if (uid != -1) {
                                    data.setSendId(uid);
                                } else {
                                    data.setSendId(ChatMsgManager2.this.coService.getUserSession().userId);
                                }
                                data.setChatType(destination2[0]);
                                data.setTargetId(destination2[1]);
                                int clientTime = nextUniqueId();
                                data.setClientTime(clientTime);
                                data.setTimestamp(clientTime);
                                data.setMediaType(1);
                                data.setFromText(pm.getOriginalPath(h));
                                data.setAutoDownload(false);
                                data.setRead(false);
                                data.setSent(false);
                                data.setVisible(true);
                                data.setReadOnly(pm.getFlag14(h));
                                data.setInfoLevel(pm.getFlag15(h));
                                HashKeys sender = null;
                                if (data.getChatType() == 1) {
                                    sender = ChatMsgManager2.this.coService.getObjectManager().getObject(99, ChatMsgManager2.this.coService.getUserSession().userId);
                                }
                                if (sender != null) {
                                    data.setText(ObjectUtil.formatName(sender.getName()));
                                }
                                ChatMsgManager2.this.receiveMsgNotify(data);
                                ChatMsgManager2.this.coService.sendPM(PmRequest.createTypeThree());
                                if (data.getTargetId() == ChatConstants.FORWARD_TARGET) {
                                    SafeChatSendProtocol.sendEncryptChatContent(funHashKey, ChatMsgManager2.this.buildForwardMsg(data, pm.getOriginalPath(h), null));
                                } else {
                                    SafeChatSendProtocol.sendEncryptChatContent(funHashKey, data);
                                }
                                ChatMsgManager2.this.coService.getSafeSendingMsgManager().addSendingMsg(funHashKey, data);
                            }
                            pm.resetGroupIndex();
                        }
                        break;
                    }
                    case 49: {
                        // recall a message
                        String session = pm.getHashKey();
                        String recallMsgFp = pm.getReadyDealFingerprint();
                        if (!TextUtils.isEmpty(session)) {
                            MessageTable tmpHistory = ChatMsgManager2.this.coService.getDataManager().getCogroupTable(session);
                            if (tmpHistory != null) {
                                ChatMessage tmpReadMsg = tmpHistory.findByFingerprint(ChatMsgManager2.this.coService, recallMsgFp);
                                if (tmpReadMsg == null) {
                                    tmpReadMsg = tmpHistory.findByOldFingerprint(ChatMsgManager2.this.coService, recallMsgFp);
                                }
                                if (tmpReadMsg != null) {
                                    ReadyDealProtocol.send(ChatMsgManager2.this.coService.getProtocolHandler(), tmpReadMsg);
                                    break;
                                }
                                TaltevanLog.verbose("SafeChatMsgMgrBG,recall msg , not have this msg");
                            }
                        }
                        break;
                    }
                    case 53: {
                        String dropHashKey = pm.getHashKey();
                        ChatMsgManager2.this.confirmMsgRead(dropHashKey);
                        ChatMsgManager2.this.coService.notifyChatOpened(dropHashKey);
                        break;
                    }
                    case 54: {
                        String draftGroupKey = pm.getHashKey();
                        String draftSummary = pm.getDraftPureText();
                        String draftOfficial = pm.getDraftOriginalText();
                        int editTime = pm.getDraftEditTime();
                        RecentListBG tmpSafeRecentlyList = ChatMsgManager2.this.coService.getObjectManager().getRecentListBG();
                        if ((tmpSafeRecentlyList.getRecentItem(draftGroupKey) == null)
                                && (!TextUtils.isEmpty(draftGroupKey))) {
                            Version draftItem = tmpSafeRecentlyList.getOrCreateItem(draftGroupKey);
                            draftItem.setEditTime(editTime);
                            tmpSafeRecentlyList.insertRecent(draftItem);
                        }
                        DraftTable draftRecord = ChatMsgManager2.this.coService.getDataManager().getDraftTable();
                        if (draftRecord != null) {
                            if (!TextUtils.isEmpty(draftSummary)) {
                                draftRecord.saveDraft(draftGroupKey, draftSummary, draftOfficial, editTime, null);
                                break;
                            }
                            draftRecord.deleteDraft(draftGroupKey, true);
                        }
                        break;
                    }
                    case 55: {
                        String initText = pm.getBatchOriString();
                        int initentityTotal = pm.getTransponderSize();
                        for (int i = 0; i < initentityTotal; i++) {
                            String destHashKey2 = pm.getTransponderHashKey(i);
                            int[] destination2 = HashKeys.parse(destHashKey2);
                            int clientTime = nextUniqueId();
                            ChatMessage initChatData = new ChatMessage(ChatMsgManager2.this.coService);
                            initChatData.setSendId(ChatMsgManager2.this.coService.getUserSession().userId);
                            initChatData.setChatType(destination2[0]);
                            initChatData.setTargetId(destination2[1]);
                            initChatData.setClientTime(clientTime);
                            initChatData.setTimestamp(clientTime);
                            initChatData.setMediaType(1);
                            initChatData.setAutoDownload(false);
                            initChatData.setRead(false);
                            initChatData.setSent(false);
                            initChatData.setVisible(true);
                            initChatData.setFromText(initText);
                            ChatMsgManager2.this.clearChatSend(destHashKey2, initChatData);
                        }
                        ChatMsgManager2.this.coService.sendPM(PmRequest.createWithChatType(5));
                        break;
                    }
                    case 56: {
                        String readySendHashKey = pm.getHashKey();
                        String sendReadyFingerprint = pm.getFingerprint();
                        ChatMsgList recallChatList = ChatMsgManager2.this.getChatList(readySendHashKey);
                        if (recallChatList != null) {
                            ChatMessage sendReadyMsg = recallChatList.getByFingerprint(sendReadyFingerprint);
                            if (sendReadyMsg != null) {
                                MsgAckProtocol.send(ChatMsgManager2.this.coService, sendReadyMsg);
                            }
                        }
                        break;
                    }
                    case 57: {
                        String targetAtHashKey = pm.getHashKey();
                        List<String> atFps = pm.getFps();
                        List<Integer> atIds = new LinkedList<>();
                        ChatObject atObject = ChatMsgManager2.this.coService.getObjectManager().getChatObject(targetAtHashKey);
                        TaltevanLog.wtf("atMsg", "KXT SafeChatMsgMgrBG(onActivityMsg) : " + atFps.size());
                        for (String tempAtFp : atFps) {
                            ChatMsgList atChatList = ChatMsgManager2.this.getChatList(targetAtHashKey);
                            if ((atChatList != null)
                                    && (atChatList.containsFp(tempAtFp))) {
                                ChatMessage atMsg = atChatList.getByFingerprint(tempAtFp);
                                atMsg.setPinned(true);
                                int atMsgId = atMsg.getPosition();
                                atIds.add(Integer.valueOf(atMsgId));
                                atObject.setAtMsgRead(atMsgId, true);
                                continue;
                            }
                            MessageTable atHistory = ChatMsgManager2.this.msgDbManager.getCogroupTable(targetAtHashKey);
                            if (atHistory != null) {
                                ChatMessage atMsg = atHistory.findByFingerprint(ChatMsgManager2.this.coService, tempAtFp);
                                if (atMsg != null) {
                                    int atMsgId = atMsg.getPosition();
                                    atIds.add(Integer.valueOf(atMsgId));
                                    atObject.setAtMsgRead(atMsgId, true);
                                }
                            }
                        }
                        ChatMsgManager2.this.msgDbManager.getCogroupTable(targetAtHashKey).markPinned(atFps);
                        ChatMsgManager2.this.coService.getBackgroundManager().getObjMgr().getAtMsgStore(ChatMsgManager2.this.coService).addAtMsgs(targetAtHashKey, atIds);
                        AtMsgProtocol.send(ChatMsgManager2.this.coService, targetAtHashKey, atIds);
                        break;
                    }
                    case 58:
                        ChatMsgManager2.this.tempMsgs.clear();
                        ChatMsgManager2.this.transmitChatList.clear();
                        break;
                    case 60: {
                        pm.getFeedback();
                        ChatMessage feedbackMsg = ChatMsgManager2.this.coService.getChatMsgManager().getMsgFactory().getMessage(pm.getFeedbackType());
                        SafeChatSendProtocol.sendEncryptChatContent(feedbackMsg.getTargetKey(), feedbackMsg);
                        break;
                    }
                    case 65:
                        ChatMsgManager2.this.coService.getObjectManager().getShortVideoListBackground().clean();
                        break;
                    case 66: {
                        int roamSid = pm.getServiceId(0);
                        String roamHashKey = pm.getHashKey();
                        TaltevanLog.wtf("SearchChatMsg", "SafeChatMsgMgrBG, roam up, serverID= " + roamSid + ", hahKey= " + roamHashKey);
                        ChatRecordSender.sendFullNetChatRecord(ChatMsgManager2.this.coService, roamSid + 1, roamHashKey, 10, 0, null, 100);
                        break;
                    }
                    case 67: {
                        int roamSid2 = pm.getServiceId(0);
                        String roamHashKey2 = pm.getHashKey();
                        TaltevanLog.wtf("SearchChatMsg", "SafeChatMsgMgrBG, roam down, serverID= " + roamSid2 + ", hahKey= " + roamHashKey2);
                        ChatRecordSender.sendFullNetChatRecord(ChatMsgManager2.this.coService, roamSid2, roamHashKey2, 10, 1, null, 100);
                        break;
                    }
                    case 68: {
                        int quoteNum = pm.getQuoteMsgNum();
                        ArrayList<String> quoteFps = new ArrayList<>();
                        for (int i = 0; i < quoteNum; i++) {
                            quoteFps.add(pm.getFingerprint(i));
                        }
                        ChatMsgManager2.this.updateFilteredFromDb(quoteFps);
                        break;
                    }
                    case 69: {
                        int tmpQuoteNum = pm.getQuoteMsgNum();
                        ArrayList<String> tmpQuoteFps = new ArrayList<>();
                        for (int i = 0; i < tmpQuoteNum; i++) {
                            tmpQuoteFps.add(pm.getFingerprint(i));
                        }
                        ChatMsgManager2.this.updateFilteredFromTemp(tmpQuoteFps);
                        break;
                    }
                    case 71: {
                        String hashKey22 = pm.getHashKey();
                        TaltevanLog.info("mirror_zh", "SafeChatMsgMgrBG:onActivityMsg:2465:hashKey=" + hashKey22);
                        ArrayList<ChatImage> chatImages = ChatMsgManager2.this.coService.getDataManager().getChatImageDb(hashKey22).getAllImages();
                        PmRequest tmpPm = PmRequest.createWithSubCmd(71);
                        tmpPm.setChatImages(chatImages);
                        ChatMsgManager2.this.coService.sendPM(tmpPm);
                        break;
                    }
                    case 73:
                        ChatMsgManager2.this.clearChatHistory(pm.getHashKey());
                        break;
                    case 74:
                        ResetProtocol.reset();
                        break;
                    case 75:
                        ChatMsgManager2.this.deleteMsgs(pm.getHashKey(), pm.getFps());
                        break;
                    case 77: {
                        ChatMsgManager2.this.pendingJumpHashKey = pm.getHashKey();
                        ChatMsgManager2.this.checkRequestingJumpAtMsg(true, false);
                        break;
                    }
                    case 79: {
                        String snapChatFp = pm.getFingerprint();
                        String snapChatHk = pm.getHashKey();
                        ChatMessage snapChatMsg = ChatMsgManager2.this.findMsgByFp(snapChatHk, snapChatFp);
                        if (snapChatMsg != null) {
                            ChatFingerprintProtocol.sendRead(ChatMsgManager2.this.coService, snapChatMsg);
                            int serviceId = snapChatMsg.getPosition();
                            ChatMsgManager2.this.notifyChatSnap(snapChatHk, serviceId, true);
                            break;
                        }
                        TaltevanLog.error("snapChat", "SafeChatMsgMgrBG notify snapchat , not have this msg");
                        break;
                    }
                    case 80: {
                        String fpOfAudio = pm.getFingerprint();
                        String hkOfAudio = pm.getHashKey();
                        ChatMessage tmpChatMsg = ChatMsgManager2.this.findMsgByFp(hkOfAudio, fpOfAudio);
                        TaltevanLog.info("snapChat", "SafeChatMsgMgrBG SUB_AUDIO_SNAP_CHAT_START_SIGN fp=" + fpOfAudio);
                        if (tmpChatMsg != null) {
                            if (tmpChatMsg.getInfoSize() <= 0) {
                                tmpChatMsg.setInfoSize(TimeUtil.getServerSeconds());
                                MessageTable table = ChatMsgManager2.this.msgDbManager.getCogroupTable(hkOfAudio);
                                if (table != null) {
                                    table.save(tmpChatMsg);
                                }
                                ChatMsgManager2.this.pushMsgUpdate(hkOfAudio, tmpChatMsg);
                            }
                            break;
                        }
                        TaltevanLog.error("snapChat", "SafeChatMsgMgrBG audio sign , not have this msg");
                        break;
                    }
                    case 81:
                        SafeChatSendProtocol.requestPubKey(pm.getHashKey());
                        break;
                    case 84:
                        SafeChatSendProtocol.requestOwnDeviceId();
                        break;
                    case 85: {
                        PmRequest offlinePack = PmRequest.createWithOfflineFlag(ChatMsgManager2.this.hasOfflineMsg);
                        ChatMsgManager2.this.coService.sendPM(offlinePack);
                        TaltevanLog.debug("SafeChatMsgMgrBG SUB_HAS_OFFLINE_MSG has = " + ChatMsgManager2.this.hasOfflineMsg);
                        break;
                    }
                    case 86: {
                        String sendVcardHashKey = pm.getHashKey();
                        int[] destination2 = HashKeys.parse(sendVcardHashKey);
                        ChatMessage vcardMsg = new ChatMessage(ChatMsgManager2.this.coService);
                        int clientTime = nextUniqueId();
                        vcardMsg.setSendId(ChatMsgManager2.this.coService.getUserSession().userId);
                        vcardMsg.setChatType(destination2[0]);
                        vcardMsg.setTargetId(destination2[1]);
                        vcardMsg.setClientTime(clientTime);
                        vcardMsg.setTimestamp(clientTime);
                        vcardMsg.setMediaType(1);
                        vcardMsg.setFromText(pm.getOriginalPath(0));
                        vcardMsg.setAutoDownload(false);
                        vcardMsg.setRead(false);
                        vcardMsg.setSent(false);
                        vcardMsg.setVisible(true);
                        vcardMsg.setReadOnly(pm.getFlag14(0));
                        vcardMsg.setInfoLevel(pm.getFlag15(0));
                        String entityString = pm.getEntityString(0);
                        vcardMsg.setFileList(entityString);
                        vcardMsg.setUserEmoji(true);
                        ChatMsgManager2.this.receiveMsgNotify(vcardMsg);
                        SafeChatSendProtocol.sendEncryptChatContent(sendVcardHashKey, vcardMsg);
                        new ChatRecordHandler(ChatMsgManager2.this.coService).handle(sendVcardHashKey, entityString);
                        ChatMsgManager2.this.coService.getSafeSendingMsgManager().addSendingMsg(sendVcardHashKey, vcardMsg);
                        HashKeys sender = null;
                        if (vcardMsg.getChatType() == 1) {
                            sender = ChatMsgManager2.this.coService.getObjectManager().getObject(99, ChatMsgManager2.this.coService.getUserSession().userId);
                        }
                        if (sender != null) {
                            vcardMsg.setText(ObjectUtil.formatName(sender.getName()));
                        }
                        ChatMsgManager2.this.coService.sendPM(PmRequest.createTypeThree());
                        ChatMsgManager2.this.coService.sendPM(PmRequest.createWithChatType(5));
                        break;
                    }
                    case 87: {
                        String encHk = pm.getHashKey();
                        String otherPublicKey = CoService.getInstance().getObjectManager().getChatObject(encHk).getNewPublicKey();
                        int loginIndex = CoService.getInstance().getSettingData().getLoginIndex();
                        String privateKey = CoService.getInstance().getSettingManager().getKeyDb().getKey(loginIndex);
                        if ((!TextUtils.isEmpty(otherPublicKey))
                                && (StringUtil.isNumeric(otherPublicKey))
                                && (!TextUtils.isEmpty(privateKey))) {
                            String sKey = privateKey.split("&")[0];
                            if ((!TextUtils.isEmpty(sKey)) && (StringUtil.isNumeric(sKey))) {
                                int exponent = Integer.parseInt(sKey);
                                BigInteger sharedKey = RsaUtil.modPow(new BigInteger(otherPublicKey), exponent);
                                PmRequest sharedKeyPm = PmRequest.createWithSubCmd(87);
                                sharedKeyPm.setSharedKey(String.valueOf(sharedKey));
                                sharedKeyPm.setHashKey(encHk);
                                CoService.getInstance().sendPM(sharedKeyPm);
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        });
    }

    public void notifyChatSnap(String hashKey, int serviceId, boolean isForced) {
        MessageTable table = this.coService.getDataManager().getCogroupTable(hashKey);
        if (table == null) {
            TaltevanLog.error("snapChat", "SafeChatMsgMgrBG handleSnapChat msgDB null hashKey=" + hashKey);
        } else {
            ChatMessage chatMsg = table.findByServiceId(this.coService, serviceId);
            if (chatMsg == null) {
                TaltevanLog.error("snapChat", "SafeChatMsgMgrBG handleSnapChat msg null hashKey=" + hashKey);
            } else {
                chatMsg.parseData();
                chatMsg.setReadOnly(true);
                chatMsg.setInfoLevel(chatMsg.getInfoLevel());
                chatMsg.setInfoSize(chatMsg.getParsedContent().getMaxDuration() == 4 && isForced ? -1 : TimeUtil.getServerSeconds());
                chatMsg.setInfoEnabled(true);
                table.save(chatMsg);
                PmRequest pm = PmRequest.createWithSubCmd(6);
                pm.setHashKey(hashKey);
                pm.setGroupTotal(0, chatMsg.getDayKey());
                pm.setGroupMsgCount(1);
                pm.setFromChatMessage(0, chatMsg);
                pm.resetGroupIndex();
                if (chatMsg.getParsedContent().getMaxDuration() == 4 && isForced) {
                    pm.setSnapForced(true);
                }
                this.coService.sendPM(pm);
                ChatMessage normalMsg = this.coService.getChatMsgManager().getMsgById(hashKey, chatMsg.getPosition());
                if (normalMsg != null) {
                    normalMsg.setReadOnly(true);
                    normalMsg.setInfoLevel(chatMsg.getInfoLevel());
                    normalMsg.setInfoSize(TimeUtil.getServerSeconds());
                    normalMsg.setInfoEnabled(true);
                    this.coService.getChatMsgManager().updateMessage(hashKey, normalMsg);
                }
            }
        }
    }

    private void sendImages(PmRequest pm) {
        final String hashKey = pm.getHashKey();
        if (TextUtils.isEmpty(hashKey)) {
            TaltevanLog.error("send image error");
        } else {
            final int[] destination = HashKeys.parse(hashKey);
            boolean isOriginal = pm.isUploadOriginal();
            pm.getGroupIndex(0);
            int imageCount = pm.getGroupMsgCount();
            for (int i = 0; i < imageCount; i++) {
                String imageSource = pm.getImageSource(i);
                String msgText = pm.getOriginalPath(i);
                String[] imageInfo = MsgContentCodec.parseImage(msgText);
                if (imageInfo != null) {
                    String imageField = imageInfo[1];
                    String imagePath = imageField.substring(0, imageField.lastIndexOf("#"));
                    String fileName = DownloadTask3.getOriginalName(imagePath);
                    String imgDir = this.coService.getStorageManager().getDirectory("U_IMG");
                    String baseName = DownloadTask3.getBaseName(imagePath);
                    String cachePath = this.coService.getStorageManager().getDirectory("U_IMG") + baseName;
                    final boolean readOnly = pm.getFlag14(i);
                    final int infoLevel = pm.getFlag15(i);
                    this.coService.getHttpUploadTasks().addTask(new ImageCompressTask(this.coService, hashKey, msgText, i, imageSource, imagePath, imgDir + fileName, cachePath, isOriginal,
                            new ImageCompressTask.Callback() {
                                @Override
                                public void onResult(int result, String text, int index, String path, String url,
                                        String compressedPath, String thumbPath, boolean original, boolean retry) {
                                    if (result == 1) {
                                        ChatMsgManager2.this.coService.showToast(ChatMsgManager2.this.coService.getString(R.string.image_unusual));
                                        AbnormalReporter.getInstance().reportImage();
                                    }
                                    ChatMessage imageMsg = new ChatMessage(ChatMsgManager2.this.coService);
                                    int clientTime = nextUniqueId();
                                    imageMsg.setSendId(ChatMsgManager2.this.coService.getUserSession().userId);
                                    imageMsg.setChatType(destination[0]);
                                    imageMsg.setTargetId(destination[1]);
                                    imageMsg.setClientTime(clientTime);
                                    imageMsg.setTimestamp(clientTime);
                                    imageMsg.setMediaType(1);
                                    imageMsg.setFromText(text);
                                    imageMsg.setAutoDownload(false);
                                    imageMsg.setRead(false);
                                    imageMsg.setSent(false);
                                    imageMsg.setVisible(true);
                                    imageMsg.setReadOnly(readOnly);
                                    imageMsg.setInfoLevel(infoLevel);
                                    if (index == 0) {
                                        PmRequest firstPm = PmRequest.createWithChatType(0);
                                        ChatMsgManager2.this.coService.sendPM(firstPm);
                                    }
                                    HashKeys sender = null;
                                    if (imageMsg.getChatType() == 1) {
                                        sender = ChatMsgManager2.this.coService.getObjectManager().getObject(99, ChatMsgManager2.this.coService.getUserSession().userId);
                                    }
                                    if (sender != null) {
                                        imageMsg.setText(ObjectUtil.formatName(sender.getName()));
                                    }
                                    ChatMsgManager2.this.receiveMsgNotify(imageMsg);
                                    SendingImage sendingImage = new SendingImage(ChatMsgManager2.this.coService);
                                    sendingImage.setPath(path);
                                    sendingImage.setUrl(url);
                                    sendingImage.setCompressedPath(compressedPath);
                                    sendingImage.setThumbPath(thumbPath);
                                    sendingImage.setOriginal(original);
                                    sendingImage.setHashKey(hashKey);
                                    sendingImage.setFingerprint(imageMsg.getFingerprint());
                                    sendingImage.setRetry(retry);
                                    ChatMsgManager2.this.coService.getSettingManager().put(2, sendingImage.getKey(), sendingImage);
                                    ChatMsgManager2.this.coService.getHttpUploadTasks().addTask(new ImageSendTask(ChatMsgManager2.this.coService, imageMsg, sendingImage));
                                }
                            }));
                }
            }
            this.coService.sendPM(PmRequest.createTypeThree());
            this.coService.sendPM(PmRequest.createWithChatType(5));
        }
    }

    private void forwardMsgs(PmRequest pm) {
        CCTransmit transmit = pm.getTransmitObj();
        if (transmit != null) {
            int type = transmit.getType();
            ArrayList<ChatMessage> list = new ArrayList<>();
            switch (type) {
                case 1: {
                    String hashKey = transmit.getHashKey();
                    if (hashKey == null) {
                        TaltevanLog.error("msgInfo", "SafeChatMsgMgrBG,transmitMsg, hashKey error");
                        return;
                    }
                    ArrayList<String> fingerPrint = transmit.getFingerPrint();
                    int count;
                    if (fingerPrint == null) {
                        count = 0;
                    } else {
                        count = fingerPrint.size();
                    }
                    boolean isMulti;
                    switch (count) {
                        case 0:
                            return;
                        case 1:
                            isMulti = false;
                            break;
                        default:
                            isMulti = true;
                            break;
                    }
                    StringBuilder builder = null;
                    ChatMessage chatMsg = null;
                    for (int i = 0; i < count; i++) {
                        switch (transmit.getComFrom()) {
                            case 0:
                                chatMsg = this.coService.getDataManager().getCogroupTable(hashKey).findByFingerprint(this.coService, fingerPrint.get(i));
                                if (chatMsg == null) {
                                    chatMsg = this.coService.getDataManager().getCogroupTable(hashKey).findByOldFingerprint(this.coService, fingerPrint.get(i));
                                }
                                break;
                            case 1:
                                if (this.transmitChatList != null) {
                                    ChatMessage sourceMsg = this.transmitChatList.getByFingerprint(fingerPrint.get(i));
                                    if (sourceMsg != null) {
                                        chatMsg = sourceMsg.copy();
                                    }
                                }
                                break;
                            case 2: {
                                ChatMsgList videoChatList = this.coService.getObjectManager().getShortVideoListBackground().getChatList();
                                if (videoChatList != null) {
                                    ChatMessage sourceMsg = videoChatList.getByFingerprint(fingerPrint.get(i));
                                    if (sourceMsg != null) {
                                        chatMsg = sourceMsg.copy();
                                    }
                                }
                                break;
                            }
                            default:
                                return;
                        }
                        if (chatMsg == null) {
                            TaltevanLog.error("msgInfo", "SafeChatMsgMgrBG,transmitMsg, msg is null");
                            return;
                        }
                        int clientTime = nextUniqueId();
                        chatMsg.setClientTime(clientTime);
                        chatMsg.setTimestamp(clientTime);
                        chatMsg.setSendTime(0);
                        chatMsg.setMediaType(1);
                        chatMsg.setAutoDownload(false);
                        chatMsg.setRead(false);
                        chatMsg.setSent(false);
                        chatMsg.setVisible(true);
                        chatMsg.parseData();
                        // several forwarded messages get a "name(remark) time" header each
                        if (isMulti && chatMsg.getParsedContent().getMaxDuration() != 9) {
                            HashKeys sender = this.coService.getObjectManager().getObject(chatMsg.getSendId() == this.coService.getUserSession().userId ? 99 : 0, chatMsg.getSendId());
                            if (builder == null) {
                                builder = new StringBuilder();
                            } else {
                                builder.delete(0, builder.length());
                            }
                            builder.append(sender.getName());
                            String remark = ((ObjectUtil) sender).getRemark();
                            if (!TextUtils.isEmpty(remark)) {
                                builder.append("(").append(remark).append(")");
                            }
                            builder.append(TimeUtil.formatTime(chatMsg.getTimestamp(), " yyyy-MM-dd HH:mm:ss")).append("\n");
                            chatMsg.appendContent(builder.toString(), true);
                            chatMsg.parseData();
                        }
                        String fileList = null;
                        if (chatMsg.getParsedContent().getImageNames() != null) {
                            fileList = chatMsg.getFileList();
                        }
                        if (transmit.getImageUrls().size() > 0) {
                            String imageUrl = transmit.getImageUrls().get(0);
                            if (imageUrl == null || imageUrl.equals("") || imageUrl.startsWith("file:///")) {
                                TaltevanLog.error("msgInfo", "SafeChatMsgMgrBG,transmitMsg,image url is null ");
                                return;
                            }
                            fileList = setImageContent(chatMsg, imageUrl);
                        }
                        chatMsg.setFileList(fileList);
                        list.add(chatMsg);
                    }
                    break;
                }
                case 3: {
                    ArrayList<String> imageUrls = transmit.getImageUrls();
                    for (int i = 0; i < imageUrls.size(); i++) {
                        ChatMessage chatMsg = new ChatMessage(this.coService);
                        int clientTime = nextUniqueId();
                        chatMsg.setClientTime(clientTime);
                        chatMsg.setTimestamp(clientTime);
                        chatMsg.setMediaType(1);
                        chatMsg.setAutoDownload(false);
                        chatMsg.setRead(false);
                        chatMsg.setSent(false);
                        chatMsg.setVisible(true);
                        chatMsg.parseData();
                        String imageUrl = imageUrls.get(i);
                        if (imageUrl != null && !imageUrl.equals("") && !imageUrl.startsWith("file:///")) {
                            chatMsg.setFileList(setImageContent(chatMsg, imageUrl));
                            list.add(chatMsg);
                        }
                    }
                    break;
                }
                case 4: {
                    int videoKeyId = transmit.getVideoKeyId();
                    String packStr = VideoPackHelper.pack(this.coService.getObjectManager().getShortVideoListBackground().getVideo(videoKeyId));
                    TaltevanLog.trace("shortVideo", "SafeChatMsgMgrBG, transmit video, packStr=" + packStr);
                    if (packStr != null) {
                        String selfHashKey = HashKeys.makeKey(0, this.coService.getUserSession().userId);
                        ChatMessage videoMsg = this.coService.getChatMsgManager().getMsgFactory().buildVideoMsg(selfHashKey, nextUniqueId(), packStr);
                        if (videoMsg != null) {
                            videoMsg.parseData();
                            list.add(videoMsg);
                        }
                        break;
                    }
                    return;
                }
                default:
                    break;
            }
            int targetCount = pm.getTransponderSize();
            for (int i = 0; i < targetCount; i++) {
                String targetHashKey = pm.getTransponderHashKey(i);
                int[] destination = HashKeys.parse(targetHashKey);
                if (destination.length >= 2) {
                    for (ChatMessage chatMsg : list) {
                        ChatMessage forwardMsg = chatMsg.copy();
                        forwardMsg.setMediaType(1);
                        forwardMsg.setSendId(this.coService.getUserSession().userId);
                        forwardMsg.setChatType(destination[0]);
                        forwardMsg.setTargetId(destination[1]);
                        forwardMsg.setRawBytes(chatMsg.getRawBytes());
                        putMsgInMap(chatMsg.getFileList(), targetHashKey);
                        forwardMsg.setFileList(chatMsg.getFileList());
                        forwardMsg.parseData();
                        HashKeys sender = null;
                        if (forwardMsg.getChatType() == 1) {
                            sender = this.coService.getObjectManager().getObject(99, this.coService.getUserSession().userId);
                        }
                        if (sender != null) {
                            forwardMsg.setText(ObjectUtil.formatName(sender.getName()));
                        }
                        receiveMsgNotify(forwardMsg);
                        SafeChatSendProtocol.sendEncryptChatContent(targetHashKey, forwardMsg);
                        this.coService.getSafeSendingMsgManager().addSendingMsg(targetHashKey, forwardMsg);
                    }
                }
            }
        }
    }

    private String setImageContent(ChatMessage chatMsg, String imageUrl) {
        String fullUrl = UrlHelper.normalize(imageUrl);
        String fileName = DownloadTask3.getOriginalName(fullUrl);
        chatMsg.setRawBytes(MsgContentCodec.encode(2, fileName));
        chatMsg.setParsedContent((ParseMsgData) null);
        chatMsg.parseData();
        return fileName + "," + fullUrl;
    }

    private void clearChatSend(String hashKey, ChatMessage chatMsg) {
        if (hashKey != null && chatMsg != null) {
            receiveMsgNotify(chatMsg);
            this.coService.sendPM(PmRequest.createTypeThree());
            SafeChatSendProtocol.sendEncryptChatContent(hashKey, chatMsg.getTargetId() == ChatConstants.FORWARD_TARGET ? buildForwardMsg(chatMsg, chatMsg.getParsedContent().getPlainText(), null) : chatMsg);
            this.coService.getSafeSendingMsgManager().addSendingMsg(hashKey, chatMsg);
        }
    }

    public void pushMsgUpdate(String hashKey, ChatMessage chatMsg) {
        if (hashKey != null && !hashKey.equals("") && chatMsg != null) {
            String fingerprint = chatMsg.getFingerprint();
            ChatMsgList chatMsgList = this.chatListMap.get(hashKey);
            if (chatMsgList != null && chatMsgList.containsFp(fingerprint)) {
                chatMsgList.removeByFp(fingerprint);
                chatMsgList.add(chatMsg);
            }
            if (this.cachedChatList != null && this.cachedChatList.containsFp(fingerprint)) {
                this.cachedChatList.removeByFp(fingerprint);
                this.cachedChatList.add(chatMsg);
            }
            PmRequest pm = PmRequest.createWithSubCmd(6);
            pm.setHashKey(hashKey);
            pm.setGroupTotal(0, chatMsg.getDayKey());
            pm.setGroupMsgCount(1);
            pm.setFromChatMessage(0, chatMsg);
            pm.resetGroupIndex();
            this.coService.sendPM(pm);
        }
    }

    private void resendAudio(String hashKey, ChatMessage chatMsg, String audioName) {
        if (audioName != null) {
            String audioPath = this.coService.getStorageManager().getDirectory("U_AUD") + audioName;
            File file = new File(audioPath);
            if (file.exists() && !file.isDirectory()) {
                HashKeys sender = null;
                if (chatMsg.getChatType() == 1) {
                    sender = this.coService.getObjectManager().getObject(99, this.coService.getUserSession().userId);
                }
                if (sender != null) {
                    chatMsg.setText(ObjectUtil.formatName(sender.getName()));
                }
                receiveMsgNotify(chatMsg);
                this.coService.sendPM(PmRequest.createTypeThree());
                this.coService.getHttpUploadTasks().addTask(new AudioSendTask(this.coService, this.coService.getUserSession().userId, hashKey, audioPath, chatMsg));
            } else {
                this.coService.showToast(this.coService.getResources().getString(R.string.resend_fail_the_audio_file_is_lost));
            }
        }
    }

    private void resendImage(String hashKey, ChatMessage chatMsg, SendingImage sendingImage) {
        if (sendingImage != null) {
            String path = sendingImage.getPath();
            String compressedPath = sendingImage.getCompressedPath();
            String imagePath = !sendingImage.isOriginal() ? compressedPath : path;
            File file = new File(imagePath);
            if (file.exists() && !file.isDirectory()) {
                HashKeys sender = null;
                if (chatMsg.getChatType() == 1) {
                    sender = this.coService.getObjectManager().getObject(99, this.coService.getUserSession().userId);
                }
                if (sender != null) {
                    chatMsg.setText(ObjectUtil.formatName(sender.getName()));
                }
                receiveMsgNotify(chatMsg);
                TaltevanLog.debug("Resend", "SafeChatMsgMgrBG(sendChatAsImage): " + sendingImage.getKey());
                this.coService.getSettingManager().put(2, sendingImage.getKey(), sendingImage);
                this.coService.getHttpUploadTasks().addTask(new ImageSendTask(this.coService, chatMsg, sendingImage));
                this.coService.sendPM(PmRequest.createTypeThree());
            } else {
                this.coService.showToast(this.coService.getResources().getString(R.string.resend_fail_the_image_file_is_lost));
            }
        }
    }

    public void clearAll() {
        this.currentHashKey = "";
        this.chatListMap.clear();
        clearUnreadNotify();
        this.offlineMsgs.clear();
        this.pendingHashKeys.clear();
        this.pendingMsgs.clear();
        this.unreadNumMap.clear();
        this.msgCacheMap.clear();
        this.unreadSessions.clear();
        this.callbackMap.clear();
        this.jumpChatList.clear();
        this.dedupMsgMap.clear();
        this.otherIdSet.clear();
        this.currentIndex = -1;
        this.transmitChatList.clear();
        this.tempMsgs.clear();
        this.hashKeyMsgIdMap.clear();
        this.secondaryIdMap.clear();
    }

    private void clearUnreadNotify() {
        for (int i = 0; i < this.unreadSessions.size(); i++) {
            ChatObject chatObject = this.coService.getObjectManager().getChatObject(this.unreadSessions.keyAt(i));
            if (chatObject.getUnreadCount() > 0) {
                chatObject.clearNotify();
            }
        }
    }

    public ChatMessage buildForwardMsg(ChatMessage chatMsg, String text, String fileList) {
        ChatMessage forwardMsg = chatMsg.copy();
        forwardMsg.setSendId(ChatConstants.FORWARD_TARGET);
        forwardMsg.setChatType(3);
        forwardMsg.setTargetId(ChatConstants.FORWARD_TARGET);
        forwardMsg.setFromText(text);
        forwardMsg.parseData();
        forwardMsg.setFileList(fileList);
        return forwardMsg;
    }

    @Nullable
    public ChatMessage findCachedMsg(String hashKey, String fingerprint) {
        ChatMessage chatMsg = null;
        if (hashKey != null && fingerprint != null) {
            ChatMsgList chatMsgList = getChatList(hashKey);
            if (chatMsgList != null) {
                chatMsg = chatMsgList.getByFingerprint(fingerprint);
            }
        }
        return chatMsg;
    }

    private void putMsgInMap(String fileList, String hashKey) {
        if (fileList != null && !fileList.equals("")) {
            String[] items = fileList.split("\\|");
            ResUrlDB resUrlDb = this.coService.getDataManager().getChatTable(hashKey);
            for (int i = 0; i < items.length; i++) {
                String[] parts = items[i].split(",");
                if (parts.length == 2) {
                    String fileName = DownloadTask3.getCacheName(parts[0]);
                    resUrlDb.insert(fileName, hashKey, parts[1], "");
                    TaltevanLog.debug("SafeChatMsgMgrBG, insertImageUrlDB, fn=" + fileName + " hk=" + hashKey + " url=" + parts[1]);
                }
            }
        }
    }

    private void notifyNsDeleteChatMsg(String hashKey, ArrayList<Integer> serviceIds, ArrayList<String> fingerprints) {
        MessageTable table = this.coService.getDataManager().getCogroupTable(hashKey);
        ArrayList<String> deleteFps = new ArrayList<>();
        int i = 0;
        for (Integer serviceId : serviceIds) {
            String fingerprint = fingerprints.get(i);
            TaltevanLog.wtf("msgInfo", "SafeChatMsgMgrBG(notifyNsDeleteChatMsg)first : " + i + " , " + serviceId + " , " + fingerprint);
            if (serviceId.intValue() <= 0) {
                ChatMessage chatMsg = table.findByFingerprint(this.coService, fingerprint);
                if (chatMsg == null) {
                    TaltevanLog.info("msgInfo", "SafeChatMsgMgrBG(notifyNsDeleteChatMsg)get old");
                    chatMsg = table.findByOldFingerprint(this.coService, fingerprint);
                }
                if (chatMsg == null) {
                    TaltevanLog.error("msgInfo", "SafeChatMsgMgrBG(notifyNsDeleteChatMsg)null too");
                    i++;
                    continue;
                }
                serviceId = chatMsg.getPosition();
            }
            TaltevanLog.wtf("msgInfo", "SafeChatMsgMgrBG(notifyNsDeleteChatMsg)then : " + i + " , " + serviceId + " , " + fingerprint);
            deleteFps.add(fingerprint);
            i++;
        }
        if (deleteFps.size() > 0) {
            deleteMsgs(hashKey, deleteFps);
        }
    }

    public void clearChatHistory(String hashKey) {
        this.coService.getDataManager().getCogroupTable(hashKey).clear();
        ChatMsgList chatMsgList = this.chatListMap.get(hashKey);
        if (chatMsgList != null) {
            chatMsgList.clear();
        }
        PmRequest pm = PmRequest.createWithSubCmd(73);
        pm.setClearHashKey(hashKey);
        this.coService.sendPM(pm);
        ChatObject chatObject = this.coService.getObjectManager().getChatObject(hashKey);
        chatObject.clearMessages();
        this.coService.refreshObject(chatObject);
        this.msgDbManager.getChatImageDb(hashKey).clear();
    }

    public void deleteMsgs(String hashKey, List<String> fingerprints) {
        this.coService.getDataManager().getCogroupTable(hashKey).deleteByFingerprints(fingerprints);
        ChatMsgList chatMsgList = this.chatListMap.get(hashKey);
        PmRequest pm = PmRequest.createWithSubCmd(46);
        ChatImageDb chatImageDb = this.msgDbManager.getChatImageDb(hashKey);
        int i = 0;
        for (String fingerprint : fingerprints) {
            ChatMessage chatMsg;
            if (chatMsgList == null) {
                chatMsg = null;
            } else {
                chatMsg = chatMsgList.removeByFp(fingerprint);
            }
            pm.setBatchDelHashKey(i, hashKey);
            if (chatMsg != null) {
                String fileList = chatMsg.getFileList();
                if (!TextUtils.isEmpty(fileList) && chatImageDb != null) {
                    chatImageDb.findAndRemove(FileListUtil.firstName(fileList), chatMsg.getPosition());
                }
                pm.setBatchDelGroupKey(i, chatMsg.getDayKey());
                if (chatMsg.getMediaType() == 1) {
                    this.coService.getSafeSendingMsgManager().removeSendingMsg(hashKey, chatMsg.getClientTime());
                }
                releaseMsgResources(hashKey, chatMsg);
            }
            pm.setBatchDelFingerprint(i, fingerprint);
            i++;
        }
        pm.setBatchDelCount(i);
        this.coService.sendPM(pm);
        ChatObject chatObject = this.coService.getObjectManager().getChatObject(hashKey);
        chatObject.clearMessages();
        this.coService.refreshObject(chatObject);
    }

    public void clearAllSafeChats(int clearTime) {
        ArrayList<String> hashKeys = this.msgDbManager.getValidSafeChatObjectIds();
        ObjectManager objManager = this.coService.getObjectManager();
        objManager.getRecentListBG().removeAll(hashKeys);
        for (String hashKey : hashKeys) {
            this.hashKeyMsgIdMap.put(hashKey, Integer.valueOf(clearTime));
            this.coService.getDataManager().getTimeDb().setClearTime(hashKey, clearTime);
            ChatObject chatObject = objManager.getChatObject(hashKey);
            chatObject.reset();
            if (chatObject.getUnreadCount() > 0) {
                chatObject.clearNotify();
                notifyIfUnread(chatObject, true);
            }
            this.coService.refreshObject(chatObject);
        }
        this.coService.getObjectManager().removeObjects(hashKeys);
        for (String hashKey : this.chatListMap.keys()) {
            if (ChatMessage.isSpecialType(hashKey)) {
                this.chatListMap.remove(hashKey);
            }
        }
        PmRequest pm = PmRequest.createWithSubCmd(74);
        this.coService.sendPM(pm);
    }

    public void clearChat(String hashKey, int clearTime) {
        if (!TextUtils.isEmpty(hashKey)) {
            this.hashKeyMsgIdMap.put(hashKey, Integer.valueOf(clearTime));
            this.coService.getDataManager().getTimeDb().setClearTime(hashKey, clearTime);
            this.msgDbManager.getCogroupTable(hashKey).clear();
            this.msgDbManager.getDraftTable().deleteDraft(hashKey, true);
            this.coService.getSafeSendingMsgManager().removeByMsgKey(hashKey);
            this.msgDbManager.getSendingImageTable().removeByHashKey(hashKey);
            this.msgDbManager.getChatImageDb(hashKey).clear();
            this.chatListMap.remove(hashKey);
            PmRequest pm = PmRequest.createWithSubCmd(73);
            pm.setHashKey(hashKey);
            this.coService.sendPM(pm);
            ChatObject chatObject = this.coService.getObjectManager().getChatObject(hashKey);
            chatObject.reset();
            if (chatObject.getUnreadCount() > 0) {
                chatObject.clearNotify();
                notifyIfUnread(chatObject, true);
            }
            this.coService.getObjectManager().clearDirty(hashKey);
            this.coService.refreshObject(chatObject);
        }
    }

    private void releaseMsgResources(String hashKey, @NonNull ChatMessage chatMsg) {
        chatMsg.parseData();
        ParseMsgData content = chatMsg.getParsedContent();
        IndexedMap fileMap = content.getExtras();
        if (fileMap != null) {
            MediaRefTable mediaRefTable = this.msgDbManager.getMediaRefTable(hashKey);
            int size = fileMap.size();
            for (int i = 0; i < size; i++) {
                mediaRefTable.release((String) fileMap.keyAt(i) + (String) fileMap.valueAt(i), chatMsg.getTimestamp());
            }
        }
        String audioPath = content.getAudioPath();
        if (!TextUtils.isEmpty(audioPath)) {
            FileUtils.delete(this.coService.getStorageManager().getDirectory("U_AUD") + audioPath);
        }
        if (chatMsg.hasPendingSend()) {
            this.coService.getDataManager().getChatCacheDb().remove(chatMsg.getFingerprint());
        }
    }

    // drops cached messages older than ten minutes
    private void pruneRecentMsgs() {
        Iterator<Map.Entry<String, ChatMessage>> iterator = this.recentMsgs.entrySet().iterator();
        int now = TimeUtil.getServerSeconds();
        while (iterator.hasNext()) {
            if (now - iterator.next().getValue().getTimestamp() > 600) {
                iterator.remove();
            }
        }
    }

    public void putCallback(String hashKey, UnreadCounter counter) {
        this.callbackMap.put(hashKey, counter);
    }

    private void processUnreadSessions() {
        IndexedMap<String, Integer> unreadCounts = this.msgDbManager.getUnreadCountTable().getAll();
        boolean isForeground = this.coService.getProcessStateManager().getState() == 3;
        RecentlyListPM recentPm = RecentlyListPM.createWithSubCmd(3);
        int index = 0;
        int count = 0;
        while (index < unreadCounts.size()) {
            String hashKey = unreadCounts.keyAt(index);
            Integer unread = unreadCounts.valueAt(index);
            ChatObject chatObject = this.coService.getObjectManager().getChatObject(hashKey);
            if (!hashKey.equals(this.currentHashKey)
                    && !(chatObject.getType() == 0 && chatObject.getId() == this.coService.getUserSession().userId)) {
                Integer unreadNum = unread == null ? 0 : unread.intValue();
                putUnreadSession(chatObject);
                chatObject.setUnread(unreadNum.intValue(), chatObject.getUnreadOffset() - unreadNum.intValue() + 1);
                if (isForeground) {
                    chatObject.fillPm(recentPm, count);
                    count++;
                } else {
                    this.coService.getPushManager().notifyNewMessage(this.coService, hashKey);
                }
            }
            index++;
        }
        if (count != 0) {
            recentPm.setCount(count);
            this.coService.sendPM(recentPm);
        }
    }

    // returns the server time, but strictly increasing between calls
    public static int nextUniqueId() {
        int now = TimeUtil.getServerSeconds();
        lastTimeStamp = lastTimeStamp >= now ? lastTimeStamp + 1 : now;
        return lastTimeStamp;
    }

    private void loadOlderRoamed(int time, String hashKey) {
        HashKeys baseObject = this.coService.getObjectManager().getBaseObject(hashKey);
        this.msgDbManager.getCogroupTable(baseObject.getKey()).loadBefore(this.coService, this.jumpChatList, time, 10);
        PmRequest pm = this.jumpChatList.toPm(baseObject.getKey());
        if (pm != null) {
            pm.setRoamUp(true);
            this.coService.sendPM(pm);
        }
    }

    private void loadRoamedMessages(int time, String hashKey, boolean isJump, String fingerprint) {
        HashKeys baseObject = this.coService.getObjectManager().getBaseObject(hashKey);
        boolean found = this.msgDbManager.getCogroupTable(baseObject.getKey()).loadAfter(this.coService, this.jumpChatList, time, 10, isJump);
        PmRequest pm = this.jumpChatList.toPm(baseObject.getKey());
        if (pm != null) {
            if (isJump && found) {
                pm.setFingerprint(0, fingerprint);
            }
            if (isJump) {
                pm.setJumpTarget(true);
            }
            pm.setRoamUp(false);
            this.coService.sendPM(pm);
        }
    }

    public void updateMsgState(ChatMessage chatMsg, int mediaType, int errorCode) {
        if (chatMsg != null) {
            String hashKey = chatMsg.getTargetKey();
            ChatObject chatObject = this.coService.getObjectManager().getChatObject(hashKey);
            chatMsg.setMediaType(mediaType);
            chatMsg.setStatus(errorCode);
            this.coService.getDataManager().getCogroupTable(hashKey).save(chatMsg);
            pushMsgUpdate(hashKey, chatMsg);
            if (chatObject.applyLastMessage(chatMsg, false)) {
                this.coService.refreshObject(chatObject);
            }
        }
    }

    public void showPendingNotify() {
        if (DataHelper.getNotification(10, null) != null) {
            DataHelper.cancelNotifications(this.coService, 10);
            if (this.unreadSessions != null && this.unreadSessions.size() != 0) {
                DataHelper.sendEventWithSessions(this.coService, this.unreadSessions.first(), this.unreadSessions.size(), getTotalUnreadNum());
            }
        }
    }

    public ChatMsgList getChatList(String hashKey) {
        return this.chatListMap.get(hashKey);
    }

    private void getDraftFromDB(String hashKey) {
        DraftTable draftTable = this.coService.getDataManager().getDraftTable();
        if (draftTable != null) {
            Object[] draft = draftTable.getDraft(hashKey);
            if (draft == null) {
                TaltevanLog.wtf("debug", "SafeChatMsgMgrBG(getDraftFromDB) : draft is null");
            } else {
                PmRequest pm = PmRequest.createWithSubCmd(54);
                pm.setHashKey(hashKey);
                pm.setDraftPureText((String) draft[1]);
                pm.setDraftOriginalText((String) draft[2]);
                this.coService.sendPM(pm);
            }
        } else {
            TaltevanLog.wtf("debug", "SafeChatMsgMgrBG(getDraftFromDB) : draftDB is null");
        }
    }

    public void showNotify(String hashKey) {
        if (!TextUtils.isEmpty(hashKey) && (!this.coService.hasOnlineClients() || !hashKey.equals(this.currentHashKey))) {
            DataHelper.showObjectNotify(this.coService, this.coService.getObjectManager().getBaseObject(hashKey), 11);
            this.coService.setMsgSoundEnabled(false);
        }
    }

    private void updateFilteredFromTemp(List<String> fingerprints) {
        this.filteredChatList.clear();
        for (String fingerprint : fingerprints) {
            ChatMessage chatMsg = this.transmitChatList.getByFingerprint(fingerprint);
            if (chatMsg != null) {
                this.filteredChatList.add(chatMsg);
            }
        }
    }

    private void updateFilteredFromDb(List<String> fingerprints) {
        this.filteredChatList.clear();
        ChatMsgList videoChatList = this.coService.getObjectManager().getShortVideoListBackground().getChatList();
        for (String fingerprint : fingerprints) {
            ChatMessage chatMsg = videoChatList.getByFingerprint(fingerprint);
            if (chatMsg != null) {
                this.filteredChatList.add(chatMsg);
            }
        }
    }

    @Nullable
    private ChatMessage findMsgByFp(String hashKey, String fingerprint) {
        ChatMessage chatMsg = null;
        if (!TextUtils.isEmpty(hashKey) && !TextUtils.isEmpty(fingerprint)) {
            MessageTable table = this.coService.getDataManager().getCogroupTable(hashKey);
            if (table != null) {
                chatMsg = table.findByFingerprint(this.coService, fingerprint);
                if (chatMsg == null) {
                    chatMsg = table.findByOldFingerprint(this.coService, fingerprint);
                }
            }
        }
        return chatMsg;
    }

    /** A private chat message that arrived: stored, shown and notified. */
    public void addMessage(ChatMessage chatMsg) {
        receiveMsg(chatMsg, true);
    }

    /** Drops the chats and messages held in memory (logout or a new session). */
    public void clear() {
        this.chatListMap.clear();
        this.msgCacheMap.clear();
        this.callbackMap.clear();
        this.tempMsgs.clear();
        this.currentHashKey = "";
    }

    /** Tells the UI that the chat hashKey changed. */
    public void notifyChanged(String hashKey) {
        this.coService.sendPM(PmRequest.createTypeEight(hashKey));
    }

    /** The chat's messages still being sent (state 1) fail. */
    public void stopSending(String hashKey) {
        ChatMsgList list = this.chatListMap.get(hashKey);
        if (list != null) {
            for (ChatMessage msg : list.getMessages().values()) {
                if (msg.getMediaType() == 1) {
                    updateMsgState(msg, 3, -1);
                }
            }
        }
    }

    /** Marks whether the chat's message with server id msgId still counts as being sent. */
    public void setSendFlag(String hashKey, int msgId, boolean sending) {
        ChatMsgList list = this.chatListMap.get(hashKey);
        ChatMessage msg = list == null ? null : list.getById(msgId);
        if (msg != null) {
            msg.setSent(!sending);
        }
    }

    public void setHasOfflineMsg(boolean hasOfflineMsg) {
        this.hasOfflineMsg = hasOfflineMsg;
    }

    /** After the database is read: the unread counts kept for the chats go to their objects. */
    public void load() {
        this.isLoaded = true;
        processUnreadSessions();
    }

    /** The chat session open on this device (it keeps nothing; see CurrentSession). */
    public CurrentSession getCurrentSession() {
        return this.currentSession;
    }

    /** The chat hashKey was active at time: its messages held here count as read up to then. */
    public void updateActiveTime(String hashKey, int time) {
        ChatMsgList list = this.chatListMap.get(hashKey);
        if (list != null) {
            this.coService.getObjectManager().getChatObject(hashKey).markReadUpTo(list, time);
        }
    }
}
