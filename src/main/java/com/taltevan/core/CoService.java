/*
 * Android service that holds the client's core objects and routes messages between bound UI
 * clients and the server connection. The constructor builds the process state manager, the message
 * dispatcher and the task queues, and registers handlers for numbered client messages. onCreate
 * then builds the network, database, object and sending managers, registers every protocol object
 * on the network loop, and tries an automatic login from the saved account file. A bound client
 * sends a message whose id and sub-command pick a handler; the handler mostly forwards a request
 * to a protocol class or a task queue and answers through sendPM, while pendingPMs and deferredPMs
 * hold replies until a client binds. closeService tears the session's managers and queues down on
 * logout and in onDestroy, and onNetWorkStateChanged logs in again when the network comes back.
 */
package com.taltevan.core;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;

import com.taltevan.activity.InitializeActivity;
import com.taltevan.activity.MainActivity;
import com.taltevan.chatMsg.ChatMsgManager2;
import com.taltevan.chatMsg.FakeSendingMsgManager;
import com.taltevan.chatMsg.MsgIdGenerator;
import com.taltevan.chatMsg.SafeSendingMsgManager;
import com.taltevan.chatMsg.SendingMsgHandler;
import com.taltevan.chatMsg.SendingMsgManager;
import com.taltevan.db.DatabaseManager;
import com.taltevan.exceptiondata.BaseExceptionData;
import com.taltevan.misc.ActionTimer;
import com.taltevan.misc.ActivityEvents;
import com.taltevan.misc.CrashReport;
import com.taltevan.misc.DeviceIdUtil;
import com.taltevan.misc.IntentDeleteReceiver;
import com.taltevan.misc.LoginHelper;
import com.taltevan.misc.Reporter;
import com.taltevan.misc.SettingsObserver;
import com.taltevan.misc.StatsHelper;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.misc.abnormalReporter.AbnormalReporter;
import com.taltevan.misc.monitor.CommMonitor;
import com.taltevan.misc.monitor.CrashReporter;
import com.taltevan.misc.setting.SettingsHelper;
import com.taltevan.net.CCProtocolHandler;
import com.taltevan.net.ConnectionManager;
import com.taltevan.net.NetWorkStateListener;
import com.taltevan.net.NetWorkStateMgr;
import com.taltevan.objects.ContactInfo2;
import com.taltevan.objects.ContactRecord;
import com.taltevan.objects.GroupCategory;
import com.taltevan.objects.HashKeys;
import com.taltevan.objects.UserCategory;
import com.taltevan.objects.ChatObject;
import com.taltevan.objects.ObjectItem;
import com.taltevan.objmgr.AccountObject;
import com.taltevan.objmgr.CipherConfig;
import com.taltevan.objmgr.DataHelper;
import com.taltevan.objmgr.HistoryRecord;
import com.taltevan.objmgr.LoginInfo;
import com.taltevan.objmgr.ObjectHolder;
import com.taltevan.objmgr.ObjectManager;
import com.taltevan.objmgr.VoiceVibrateManager;
import com.taltevan.objmgr.background.NonObjDataMgr;
import com.taltevan.objmgr.background.WebAttachmentBG;
import com.taltevan.offlinefile.OfflineFileManager;
import com.taltevan.operation.InitLocalDataOp;
import com.taltevan.operation.LoginCallback;
import com.taltevan.prefs.AppInfoPrefs;
import com.taltevan.prefs.PrefsHolder;
import com.taltevan.processPM.QrCodeResultPM;
import com.taltevan.processPM.ActivityMessage;
import com.taltevan.processPM.BaseMessage;
import com.taltevan.processPM.WebUrlMessage;
import com.taltevan.processPM.CloseNotifyMessage;
import com.taltevan.processPM.FileTransferMessage;
import com.taltevan.processPM.HashtableMessage;
import com.taltevan.processPM.GroupInfoProcess;
import com.taltevan.processPM.GroupMemberProcess;
import com.taltevan.processPM.InvitationPacket;
import com.taltevan.processPM.InvitePmPacket;
import com.taltevan.processPM.LoginMessage;
import com.taltevan.processPM.PmLoginPacket;
import com.taltevan.processPM.ResultLevelMessage;
import com.taltevan.processPM.SearchRequest;
import com.taltevan.processPM.StaffMessage;
import com.taltevan.processPM.StateMessage;
import com.taltevan.processPM.UserInfoPacket;
import com.taltevan.protocol.AccountInfoProtocol;
import com.taltevan.protocol.AccountNotifyProtocol;
import com.taltevan.protocol.AccountProtocol;
import com.taltevan.protocol.ActionProtocol;
import com.taltevan.protocol.ActivityProtocol;
import com.taltevan.protocol.AddFriendLimitProtocol;
import com.taltevan.protocol.AddFriendNotifyProtocol;
import com.taltevan.protocol.AddFriendVerifyProtocol;
import com.taltevan.protocol.AppIconProtocol;
import com.taltevan.protocol.AttentionProtocol;
import com.taltevan.protocol.AvatarSender;
import com.taltevan.protocol.BanNotifyProtocol;
import com.taltevan.protocol.BaseProtocol;
import com.taltevan.protocol.BatchQueryProtocol;
import com.taltevan.protocol.BoolFlagsProtocol;
import com.taltevan.protocol.CellPhoneProtocol;
import com.taltevan.protocol.ChannelChatRecordProtocol;
import com.taltevan.protocol.ChannelNotifyProtocol;
import com.taltevan.protocol.ChannelRelateProtocol;
import com.taltevan.protocol.ChatFingerprintProtocol;
import com.taltevan.protocol.ChatHistoryProtocol;
import com.taltevan.protocol.ChatItemMapProtocol;
import com.taltevan.protocol.ChatRoomProtocol;
import com.taltevan.protocol.ClientInfoProtocol;
import com.taltevan.protocol.ClientSettingProtocol;
import com.taltevan.protocol.ConfigCheckProtocol;
import com.taltevan.protocol.ConfigFetchProtocol;
import com.taltevan.protocol.ConfigNotifyProtocol;
import com.taltevan.protocol.ConfigProtocol;
import com.taltevan.protocol.ConfigQueryProtocol;
import com.taltevan.protocol.ConfigSyncProtocol;
import com.taltevan.protocol.ContactListProtocol;
import com.taltevan.protocol.ContactNoticeProtocol;
import com.taltevan.protocol.ContactPhoneProtocol;
import com.taltevan.protocol.DataProtocol;
import com.taltevan.protocol.DelChatProtocol;
import com.taltevan.protocol.DeleteHandler;
import com.taltevan.protocol.DeviceVerifyProtocol;
import com.taltevan.protocol.FileNotifyProtocol;
import com.taltevan.protocol.FileQueryProtocol;
import com.taltevan.protocol.FilterWordCheckProtocol;
import com.taltevan.protocol.FindFriendGroupProtocol;
import com.taltevan.protocol.FirstLoginNotifyProtocol;
import com.taltevan.protocol.FriendChatRecordProtocol;
import com.taltevan.protocol.FriendNotifyProtocol;
import com.taltevan.protocol.FriendProtocol;
import com.taltevan.protocol.FriendQueryProtocol;
import com.taltevan.protocol.FriendSettingProtocol;
import com.taltevan.protocol.FriendSpProtocol;
import com.taltevan.protocol.FriendStatusListProtocol;
import com.taltevan.protocol.FriendStatusProtocol;
import com.taltevan.protocol.GlobalSettingsProtocol;
import com.taltevan.protocol.GroupBanNotifyProtocol;
import com.taltevan.protocol.GroupBanProtocol;
import com.taltevan.protocol.GroupBindInfoProtocol;
import com.taltevan.protocol.GroupNotifyProtocol;
import com.taltevan.protocol.GroupRelateProtocol;
import com.taltevan.protocol.GroupStateProtocol;
import com.taltevan.protocol.HangupProtocolSender;
import com.taltevan.protocol.HeartbeatProtocol;
import com.taltevan.protocol.HeartbeatProtocol2;
import com.taltevan.protocol.HistoryProtocol;
import com.taltevan.protocol.IgnoredProtocol;
import com.taltevan.protocol.InactiveUserProtocol;
import com.taltevan.protocol.InitProtocol;
import com.taltevan.protocol.InputStateProtocol;
import com.taltevan.protocol.InviteStatusProtocol;
import com.taltevan.protocol.ListQueryProtocol;
import com.taltevan.protocol.ListRefreshProtocol;
import com.taltevan.protocol.LockGroupNotifyProtocol;
import com.taltevan.protocol.LockStateProtocol;
import com.taltevan.protocol.LoginDeviceProtocol;
import com.taltevan.protocol.LoginNotifyProtocol;
import com.taltevan.protocol.LoginProtocol;
import com.taltevan.protocol.LoginQueryProtocol;
import com.taltevan.protocol.LoginStateProtocol;
import com.taltevan.protocol.LoginVerifyProtocol;
import com.taltevan.protocol.MemberProtocol;
import com.taltevan.protocol.MemberStateProtocol;
import com.taltevan.protocol.MessageStatusProtocol;
import com.taltevan.protocol.MsgConfirmProtocol;
import com.taltevan.protocol.MsgConfirmProtocol2;
import com.taltevan.protocol.MutualFriendNotifyProtocol;
import com.taltevan.protocol.NetModeProtocol;
import com.taltevan.protocol.NoticeProtocol;
import com.taltevan.protocol.ObjectDeleteProtocol;
import com.taltevan.protocol.ObjectEditProtocol;
import com.taltevan.protocol.ObjectStateSender;
import com.taltevan.protocol.OnlineQueryProtocol;
import com.taltevan.protocol.OnlineStateProtocol;
import com.taltevan.protocol.OpenChatProtocol;
import com.taltevan.protocol.PhotoVoiceUrlProtocol;
import com.taltevan.protocol.PicInfoProtocol;
import com.taltevan.protocol.QrCodeLoginProtocol;
import com.taltevan.protocol.QueryNickNamesProtocol;
import com.taltevan.protocol.ReadNotifyProtocol;
import com.taltevan.protocol.ReadStatusProtocol;
import com.taltevan.protocol.RealTimeVoiceProtocol;
import com.taltevan.protocol.RecallChatProtocol;
import com.taltevan.protocol.RecallMsgNotifyProtocol;
import com.taltevan.protocol.RecentContactProtocol;
import com.taltevan.protocol.RecentRecordProtocol;
import com.taltevan.protocol.RecommendFriendProtocol;
import com.taltevan.protocol.RemindDeleteProtocol;
import com.taltevan.protocol.ReportStringProtocol;
import com.taltevan.protocol.ResultProtocol;
import com.taltevan.protocol.SearchProtocol;
import com.taltevan.protocol.SelfInfoProtocol;
import com.taltevan.protocol.SendChatProtocol;
import com.taltevan.protocol.SensitiveWordsProtocol;
import com.taltevan.protocol.ServerCloseProtocol;
import com.taltevan.protocol.ServerListProtocol;
import com.taltevan.protocol.ServerNotifyProtocol;
import com.taltevan.protocol.ServerStateProtocol;
import com.taltevan.protocol.ServerTimeProtocol;
import com.taltevan.protocol.SessionProtocol;
import com.taltevan.protocol.SetInviteStatusProtocol;
import com.taltevan.protocol.SetPasswordProtocol;
import com.taltevan.protocol.SetSecurityGradeProtocol;
import com.taltevan.protocol.SettingNotifyProtocol;
import com.taltevan.protocol.SimpleSendProtocol;
import com.taltevan.protocol.SmsRemainProtocol;
import com.taltevan.protocol.SmsVerifyCodeProtocol;
import com.taltevan.protocol.StaffNoticeProtocol;
import com.taltevan.protocol.StaffProtocol;
import com.taltevan.protocol.StartHardwareCheckProtocol;
import com.taltevan.protocol.StatusNotifyProtocol;
import com.taltevan.protocol.StatusProtocol;
import com.taltevan.protocol.SyncProtocol;
import com.taltevan.protocol.TimerNotifyProtocol;
import com.taltevan.protocol.TimerProtocol;
import com.taltevan.protocol.TokenProtocol;
import com.taltevan.protocol.TopMessageProtocol;
import com.taltevan.protocol.TopNotifyProtocol;
import com.taltevan.protocol.TopRecentlyTalkerProtocol;
import com.taltevan.protocol.TransferProtocol;
import com.taltevan.protocol.UnconfirmedCountProtocol;
import com.taltevan.protocol.UnreadCountProtocol;
import com.taltevan.protocol.UnremindMsgNotifyProtocol;
import com.taltevan.protocol.UserFlagProtocol;
import com.taltevan.protocol.UploadLogProtocol;
import com.taltevan.protocol.UserInfoProtocol;
import com.taltevan.protocol.UserLimitCheckProtocol;
import com.taltevan.protocol.UserStateProtocol;
import com.taltevan.protocol.WebChatMsgStateProtocol;
import com.taltevan.protocol.WebFileSender;
import com.taltevan.protocol.WebPhotoVoiceProtocol;
import com.taltevan.protocol.WebUrlProtocol;
import com.taltevan.protocol.WebVisitorShieldProtocol;
import com.taltevan.protocol.error.ErrorCheckProtocol;
import com.taltevan.protocol.error.ErrorCodeProtocol;
import com.taltevan.protocol.error.ErrorLogProtocol;
import com.taltevan.protocol.error.ErrorNotifyProtocol;
import com.taltevan.protocol.error.ErrorReportProtocol;
import com.taltevan.protocol.error.ErrorRetryProtocol;
import com.taltevan.protocol.error.ErrorSyncProtocol;
import com.taltevan.protocol.error.ProtocolErrorHandler;
import com.taltevan.protocol.group.GroupInfoProtocol;
import com.taltevan.protocol.group.GroupJoinProtocol;
import com.taltevan.protocol.group.GroupMemberListProtocol;
import com.taltevan.protocol.group.GroupMemberManageProtocol;
import com.taltevan.protocol.group.GroupModInfoProtocol;
import com.taltevan.protocol.group.GroupMonitorProtocol;
import com.taltevan.protocol.group.GroupOperateProtocol;
import com.taltevan.protocol.group.GroupQueryProtocol;
import com.taltevan.protocol.group.GroupRequestProtocol;
import com.taltevan.protocol.channel.ChannelInfoProtocol;
import com.taltevan.protocol.channel.ChannelJoinProtocol;
import com.taltevan.protocol.channel.ChannelManageResultProtocol;
import com.taltevan.protocol.channel.ChannelMemberProtocol;
import com.taltevan.protocol.channel.ChannelMsgTopProtocol;
import com.taltevan.protocol.channel.ChannelOperateProtocol;
import com.taltevan.protocol.channel.ChannelQueryProtocol;
import com.taltevan.protocol.channel.ModChannelInfoProtocol;
import com.taltevan.protocol.channel.NotifyLockChannelProtocol;
import com.taltevan.protocol.channel.SomeMembersQueryProtocol;
import com.taltevan.protocol.invite.InviteNotifyProtocol;
import com.taltevan.protocol.invite.InviteProtocol;
import com.taltevan.protocol.invite.InviteQueryProtocol;
import com.taltevan.protocol.memorandum.MemoAddProtocol;
import com.taltevan.protocol.memorandum.MemoDeleteProtocol;
import com.taltevan.protocol.memorandum.MemoListProtocol;
import com.taltevan.protocol.memorandum.MemoQueryProtocol;
import com.taltevan.protocol.memorandum.MemoReadProtocol;
import com.taltevan.protocol.memorandum.MemoRemoveProtocol;
import com.taltevan.protocol.memorandum.MemoSaveProtocol;
import com.taltevan.protocol.memorandum.MemoSyncProtocol;
import com.taltevan.protocol.memorandum.MemoUpdateProtocol;
import com.taltevan.protocol.memorandum.NsGetMemoIndexProtocol;
import com.taltevan.protocol.remind.RemindListProtocol;
import com.taltevan.protocol.remind.RemindQueryProtocol;
import com.taltevan.protocol.remind.RemindRemoveProtocol;
import com.taltevan.protocol.remind.RemindSaveProtocol;
import com.taltevan.protocol.remind.RemindSyncProtocol;
import com.taltevan.protocol.remind.RemindUpdateProtocol;
import com.taltevan.protocol.safechat.SafeChatCheckKeyProtocol;
import com.taltevan.protocol.safechat.SafeChatReceiveProtocol;
import com.taltevan.protocol.safechat.SafeChatSendProtocol;
import com.taltevan.protocol.safechat.SafeChatUploadKeyProtocol;
import com.taltevan.push.DeviceIDHandler;
import com.taltevan.push.PushManager;
import com.taltevan.realTimeVoice.RealTimeAudioEngine;
import com.taltevan.realTimeVoice.RealTimeVoiceMgr;
import com.taltevan.state.IdleState;
import com.taltevan.state.LoginState;
import com.taltevan.state.OfflineState;
import com.taltevan.state.OnlineState;
import com.taltevan.state.ProcessStateManager;
import com.taltevan.task.DownloadTask;
import com.taltevan.task.SimpleTask;
import com.taltevan.task.StringTask;
import com.taltevan.task.UpdateTask;
import com.taltevan.task.taskMgr.LogUploadTaskManager;
import com.taltevan.task.taskMgr.TaskManager;
import com.taltevan.task.taskMgr.TaskManager2;
import com.taltevan.task.taskMgr.TaskRunner;
import com.taltevan.task.taskMgr.UploadTaskManager;
import com.taltevan.widget.emoticon.EmojiAssetIndex;
import com.zallarix.audio.manager.AudioDeviceManager;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.MDC;

public class CoService extends Service implements NetWorkStateListener {

    /**
     * Thread id of the thread that ran onCreate, which sets it; it stays 0 until then.
     */
    public static int mainThreadId = 0;
    /**
     * Set by the constructor, so it refers to the most recently constructed service; getInstance
     * returns it and postPM calls through it, which throws NullPointerException before any service
     * exists.
     */
    private static CoService instance = null;
    /**
     * Static switch that starts true; only isMsgSoundEnabled and setMsgSoundEnabled touch it here.
     */
    private static Boolean msgSoundEnabled = true;
    /**
     * Process id that a client reported when it bound through message 50001 sub 0, or -1 if none
     * has. onDestroy kills this process when it is not -1.
     */
    public static int servicePid = -1;
    /**
     * Static and created lazily by onStartCommand, so it lasts for the whole process and a later
     * service instance reuses it; onCreate, closeService and handler 6 sub 17 each check it for
     * null because it may not exist yet.
     */
    private static PushManager pushManager = null;
    private static boolean unusedEnabled = true;

    /**
     * Built from the app's assets in onCreate; getEmoticonManager returns null before that.
     */
    private EmojiAssetIndex emoticonManager;

    /**
     * Last update task started by handler 17 sub 1 (silent) or sub 5 (forced), kept so sub 4 can
     * cancel it; the task started by sub 3 is never stored here.
     */
    private UpdateTask updateTask = null;

    /**
     * Read by pauseVoice(boolean) to mute the message sound while the screen is locked;
     * setMediaPlaying is the only writer.
     */
    private boolean mediaPlaying = false;
    // 等待处理的消息队列
    private List<BaseMessage> pendingPMs = new ArrayList<>();
    /**
     * Messages waiting for a client to bind: sendDeferredPMs sends them on each bind through
     * handler 50001, whichever activity binds, and closeService clears them. pendingPMs above is
     * flushed only when the initialize activity binds.
     */
    private List<BaseMessage> deferredPMs = new ArrayList<>();
    /**
     * Created in onCreate; getReporter returns null before that.
     */
    private Reporter reporter = null;

    // 是否需要直接显示通知栏信息
    private boolean readyShowNotify = true ;
    /**
     * Counterpart of readyShowNotify for the safe-chat recent view, toggled by handler 6 sub 38;
     * both start true.
     */
    private boolean readyShowSafeNotify = true ;

    // ////// managers
    private NetWorkStateMgr netStateManager = null;
    /**
     * Network loop that owns the registered protocol objects; addProtocol and getProtocolHandler
     * use it, so it must exist before registerProtocols runs.
     */
    private NetWorkMgrLoop netLoop = null;
    private ConnectionManager connectionManager = null;

    private DatabaseManager dataManager = null;
    private ObjectManager objectManager = null;
    private MsgIdGenerator chatMsgManager = null;
    private ChatMsgManager2 chatSessionManager = null;
    //managers - 发送消息列表管理
    private SendingMsgManager sendingMsgManager = null;
    private SafeSendingMsgManager safeSendingMsgManager = null;
    private SendingMsgHandler sendingMsgHandler = null;

    private FakeSendingMsgManager chatMsgLoader = null;

    private OfflineFileManager offlineFileManager = null;
    private LoginHelper loginHelper = null;
    private RealTimeVoiceMgr realTimeVoiceManager = null;
    private VoiceVibrateManager audioManager = null;
    private SettingsObserver settingsObserver = null;

    /**
     * Preferences holder that loadUid uses to map a login key to a user id.
     */
    private PrefsHolder uidLookup = null;

    /**
     * Created at the start of onCreate, outside the coreInitialized guard; closeService,
     * pauseVoice and onCreate read voice and vibrate settings from its object manager.
     */
    private NonObjDataMgr backgroundManager = null;

    private WebAttachmentBG backgroundTasks = null;

    private IntentDeleteReceiver deleteReceiver = null;

    private ProcessStateManager processStateManager;

    /**
     * False from the constructor until onCreate has built the base modules once; the guard keeps a
     * second onCreate on the same instance from building them again.
     */
    private boolean coreInitialized;

    /**
     * Session data for the logged-in user (user id, login type, status, password result,
     * device-check string); closeService and handler 50000 reset it.
     */
    private CipherConfig userSession;

    private ObjectHolder settingManager;

    private MessageDispatcher messageDispatcher;

    private FileUtils storageManager;

    private TaskManager2 httpDownloadTasks;

    private TaskManager2 thumbTasks;

    /**
     * The one queue closeService leaves alone; only onDestroy shuts it down, so an update download
     * keeps running through a logout.
     */
    private TaskManager2 updateTasks;

    private TaskManager offlineFileTasks;

    private TaskManager webAttachTasks;

    private LogUploadTaskManager logUploadTasks;

    private TaskManager2 qrCodeTasks;

    private TaskManager2 wpMoveTasks;

    private TaskManager2 httpUploadTasks;

    private TaskManager2 appIconTasks;

    /**
     * Stopped, not cancelled, by closeService.
     */
    private TaskRunner taskRunner;

    private TaskManager2 wpOptTasks;

    private RealTimeAudioEngine voiceRecorder;

    private UploadTaskManager uploadTasks;

    private CommMonitor commMonitor;

    private CrashReporter crashReporter;

    private HistoryRecord settingData;

    private TaskManager2 registerTasks;

    private TaskManager2 oaLoginTasks;

    private TaskManager2 chatImageTasks;

    private LoginInfo loginInfo;

    /**
     * Runs before onCreate, so it builds only objects that need neither the network nor the
     * database, registers the four process states with the state manager and fills the
     * dispatcher's handler table.
     */
    public CoService() {
        instance = this;
        // The state manager gets the service so its states can reach the managers.
        this.processStateManager = new ProcessStateManager(this);
        this.processStateManager.register(new IdleState());
        this.processStateManager.register(new LoginState());
        this.processStateManager.register(new OnlineState());
        this.processStateManager.register(new OfflineState());
        this.coreInitialized = false;
        this.userSession = new CipherConfig();
        this.settingManager = new ObjectHolder();
        this.messageDispatcher = new MessageDispatcher(this);
        this.storageManager = new FileUtils();
        // Every queue gets this service, the value 1, a log name and numeric settings defined by
        // TaskManager2 or TaskManager; httpUploadTasks is the only queue given 1500 where the
        // others pass 133.
        this.httpDownloadTasks = new TaskManager2(this, 1, "Http下载任务",
                133);
        this.thumbTasks = new TaskManager2(this, 1, "缩略图下载任务", 133);
        this.updateTasks = new TaskManager2(this, 1, "更新下载", 133);
        this.offlineFileTasks = new TaskManager(this, 1, "离线文件上传下载", 133, 1);
        this.webAttachTasks = new TaskManager(this, 1, "网页附件任务", 133, 1);
        this.logUploadTasks = new LogUploadTaskManager(this, 1, "log上传任务",133, 1);
        this.qrCodeTasks = new TaskManager2(this, 1, "二维码图片解析", 133);
        this.wpMoveTasks = new TaskManager2(this, 1, "WPMove", 133);
        this.httpUploadTasks = new TaskManager2(this, 1, "Http上传", 1500, 1);
        this.appIconTasks = new TaskManager2(this, 1, "应用图标下载任务", 133);
        this.taskRunner = new TaskRunner(this);
        this.wpOptTasks = new TaskManager2(this, 1, "WPOpt", 133, 0);
        this.voiceRecorder = new RealTimeAudioEngine();
        this.uploadTasks = new UploadTaskManager(this);
        this.commMonitor = new CommMonitor();
        this.crashReporter = new CrashReporter();
        this.settingData = new HistoryRecord();
        this.registerTasks = new TaskManager2(this, 1,
                "register_http_json", 133);
        this.oaLoginTasks = new TaskManager2(this, 1, "OALogin", 133);
        this.chatImageTasks = new TaskManager2(this, 1, "聊天图片下载任务", 133);
        this.loginInfo = new LoginInfo();

        // Handlers read managers such as objectManager and netStateManager only when a message is
        // handled, not at registration.
        registerMessageHandlers();
    }

    public CommMonitor getCommMonitor() {
        return this.commMonitor;
    }

    public CrashReporter getCrashReporter() {
        return this.crashReporter;
    }

    public NetWorkStateMgr getNetStateManager() {
        // Null until onCreate builds it inside the coreInitialized guard.
        return netStateManager;
    }

    public FileUtils getStorageManager() {
        return storageManager;
    }

    public NetWorkMgrLoop getNetLoop() {
        return netLoop;
    }

    public CCProtocolHandler getProtocolHandler() {
        // Goes through netLoop, so it throws NullPointerException before onCreate has created the
        // loop.
        return this.netLoop.getHandlerHolder().getHandler();
    }

    public ConnectionManager getConnectionManager() {
        return connectionManager;
    }

    public DatabaseManager getDataManager() {
        return dataManager;
    }

    public ObjectManager getObjectManager() {
        return objectManager;
    }

    public MsgIdGenerator getChatMsgManager() {
        return chatMsgManager;
    }

    public ChatMsgManager2 getChatSessionManager() {
        return chatSessionManager;
    }

    public CipherConfig getUserSession() {
        return userSession;
    }

    public ObjectHolder getSettingManager() {
        return settingManager;
    }

    public TaskManager2 getHttpDownloadTasks() {
        return httpDownloadTasks;
    }

    public TaskManager2 getThumbTasks() {
        return thumbTasks;
    }

    public TaskManager getOfflineFileTasks() {
        return offlineFileTasks;
    }

    public TaskManager getWebAttachTasks() {
        return webAttachTasks;
    }

    public TaskManager2 getWpMoveTasks() {
        return wpMoveTasks;
    }

    public TaskManager2 getHttpUploadTasks() {
        return httpUploadTasks;
    }

    public TaskManager2 getQrCodeTasks() {
        return qrCodeTasks;
    }

    public UploadTaskManager getUploadTasks() {
        return uploadTasks;
    }

    public MessageDispatcher getClientManager() {
        // Returns the message dispatcher that holds bound clients and handlers.
        return messageDispatcher;
    }

    public ProcessStateManager getProcessStateManager() {
        return processStateManager;
    }

    public SendingMsgManager getSendingMsgManager() {
        return sendingMsgManager;
    }

    public SafeSendingMsgManager getSafeSendingMsgManager() {
        return safeSendingMsgManager;
    }

    public SendingMsgHandler getSendingMsgHandler() {
        return sendingMsgHandler;
    }

    public FakeSendingMsgManager getChatMsgLoader() {
        return chatMsgLoader;
    }

    public RealTimeVoiceMgr getRealTimeVoiceManager() {
        return realTimeVoiceManager;
    }

    public HistoryRecord getSettingData() {
        return settingData;
    }

    public VoiceVibrateManager getAudioManager() {
        return audioManager;
    }

    public PrefsHolder getUidLookup() {
        return uidLookup;
    }

    public LoginInfo getLoginInfo() {
        return loginInfo;
    }

    public TaskManager2 getChatImageTasks() {
        return chatImageTasks;
    }

    public NonObjDataMgr getBackgroundManager() {
        return backgroundManager;
    }

    public OfflineFileManager getOfflineFileManager() {
        return offlineFileManager;
    }

    public WebAttachmentBG getBackgroundTasks() {
        return backgroundTasks;
    }

    public IntentDeleteReceiver getDeleteReceiver() {
        return deleteReceiver;
    }

    public TaskRunner getTaskRunner() {
        return taskRunner;
    }

    public TaskManager2 getWpOptTasks() {
        return wpOptTasks;
    }

    public RealTimeAudioEngine getVoiceRecorder() {
        return voiceRecorder;
    }

    public EmojiAssetIndex getEmoticonManager() {
        return this.emoticonManager;
    }

    public static CoService getInstance() {
        return CoService.instance ;
    }

    public static void postPM(BaseMessage proc) {
        // Static shortcut for code that has no service reference; it relies on instance, set by
        // the constructor.
        instance.sendPM(proc);
    }

    // service 创建
    @Override
    public void onCreate() {
        // Runs once per service instance; the work under the coreInitialized guard builds the
        // modules, and the steps after it (autoLogin, loadSettingData, stats, crash report) run on
        // every onCreate.
        TaltevanLog.info("core service onCreate");
        System.gc();
        System.runFinalization();

        // SLF4J's MDC is per thread, so only log entries written on this thread carry the process
        // id.
        MDC.put("processID", String.valueOf(android.os.Process.myPid()));
        mainThreadId = android.os.Process.myTid();

        super.onCreate();

        // Android nice value -2 puts the calling thread slightly above the default priority 0.
        android.os.Process.setThreadPriority(-2);

        // Only the saved logged-in flag in the account file is reset at each start; the auto-login
        // flag that autoLogin reads later stays as saved.
        clearLoginHistory();
        // non-obj data
        this.backgroundManager = new NonObjDataMgr(this);
        // webTasks
        this.backgroundTasks = new WebAttachmentBG(this);

        this.reporter = new Reporter();

        // Initialized here but enabled only once the network is connected, here or in
        // onNetWorkStateChanged.
        AbnormalReporter.init(this);

        /* initialize base modules */
        if (!this.coreInitialized) {

            // onStartCommand calls DataHelper.init again on each start command.
            DataHelper.init(this);

            // The service is passed twice: as the context and as the NetWorkStateListener, so
            // onNetWorkStateChanged receives its state changes.
            this.netStateManager = new NetWorkStateMgr(this, this);

            this.deleteReceiver = new IntentDeleteReceiver(this);

            this.realTimeVoiceManager = new RealTimeVoiceMgr();
            this.realTimeVoiceManager.registerActivityHandler();

            this.connectionManager = new ConnectionManager(this);

            // The loop joins the state manager and the connection; registerProtocols must follow
            // it because addProtocol registers into this loop.
            this.netLoop = new NetWorkMgrLoop(netStateManager, connectionManager);
            registerProtocols();

            this.dataManager = new DatabaseManager();

            this.offlineFileManager = new OfflineFileManager(this);
            this.objectManager = new ObjectManager(this);
            this.chatMsgManager = new MsgIdGenerator(this);
            this.chatSessionManager = new ChatMsgManager2(this);
            // Object-manager handlers are added to the dispatcher after the service's own handlers
            // from the constructor.
            this.objectManager.registerAllMsgHandlers();

            this.backgroundManager.registerActivityMsgHandlers();
            // The non-object data is loaded with no argument right after its activity handlers are
            // registered.
            this.backgroundManager.loadData(null);

            this.sendingMsgManager = new SendingMsgManager(this);
            this.safeSendingMsgManager = new SafeSendingMsgManager(this);
            this.sendingMsgHandler = new SendingMsgHandler(this);
            this.chatMsgLoader = new FakeSendingMsgManager(this);
            // loginHelper must exist before autoLogin, at the end of onCreate, calls its prepare.
            this.loginHelper = new LoginHelper(this);

            this.audioManager = new VoiceVibrateManager(this);

            this.uidLookup = new PrefsHolder(this);

            this.settingsObserver = new SettingsObserver();
            this.emoticonManager = new EmojiAssetIndex(getAssets());

            // A push token update broadcast is handed to DeviceIDHandler.
            this.registerReceiver(new DeviceIDHandler(this) , new IntentFilter("com.zallarix.androidpushdemo.UPDATE_TOKEN_ACTION")) ;

            //setting
            try {
                // Observes all system settings, including descendant URIs (second argument true);
                // a failure to register is printed and startup continues without the observer.
                getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, this.settingsObserver);
            } catch (Exception e) {
                e.printStackTrace();
            }

            //screen state
            BroadcastReceiver screenReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    // A null or empty action is ignored.
                    if (!TextUtils.isEmpty(action)) {
                        if (action.equals(Intent.ACTION_SCREEN_ON)) {
                            TaltevanLog.error("debugTest", "CoService, phoneIs on the screen");
                            settingsObserver.setScreenOn(true);
                            if(netStateManager != null)
                            {
                                netStateManager.checkState();
                            }
                        } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                            TaltevanLog.error("debugTest", "CoService, phoneIs black");
                            settingsObserver.setScreenOn(false);
                        }
                    }
                }
            };
            // The anonymous receiver keeps settingsObserver's screen flag current for pauseVoice
            // and asks the network state manager to re-check the connection whenever the screen
            // turns on.
            IntentFilter commandFilter = new IntentFilter();
            commandFilter.addAction(Intent.ACTION_SCREEN_ON);
            commandFilter.addAction(Intent.ACTION_SCREEN_OFF);
            registerReceiver(screenReceiver, commandFilter);


            // Set only after every module above was built, so an exception thrown earlier leaves
            // it false.
            this.coreInitialized = true;
            if (pushManager != null) {
                // pushManager is made in onStartCommand, which Android calls after onCreate; it is
                // non-null here only when an earlier service instance in this process created it.
                pushManager.setSoundEnabled(backgroundManager.getObjMgr().voiceEnabled);
                pushManager.setVibrateEnabled(backgroundManager.getObjMgr().vibrateEnabled);
            }

            // 打开异常上报
            if (netStateManager.isConnected()) {
                // Abnormal reporting starts at once when the network is already up; otherwise
                // onNetWorkStateChanged turns it on later.
                AbnormalReporter.setEnabled(true);
            }

            TaltevanLog.info("init coService success");
        }

        // autoLogin acts only when the process state is neither 1 nor 3 and the account file has
        // auto-login set.
        this.autoLogin();
        // Runs after autoLogin, so needStartPush from the saved file is not yet in settingData
        // when the login call is made.
        this.loadSettingData();

        StatsHelper.start();

        CrashReport.init(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind receives the dispatcher's binder; the client then announces itself with
        // message 50001 sub 0 so replies can reach it.
        TaltevanLog.info("core service onBind(Intent intent)");
        return this.messageDispatcher.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        TaltevanLog.info("core service onUnbind(Intent intent) ");
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flag, int startId) {
        // settingData is printed as "null" when missing, though the constructor always creates it.
        TaltevanLog.info("core service onStartCommand " + intent + ", needStartPush=" + (settingData==null?"null":settingData.needStartPush) + ", flag=" + flag + ", startId=" + startId);
        DataHelper.init(this);

        // Created on the first start command of the process and kept in the static field
        // afterwards.
        if (null == pushManager) {
            pushManager = new PushManager(this);
        }

        // Flag 0 means neither START_FLAG_REDELIVERY nor START_FLAG_RETRY is set, so a redelivered
        // or retried intent is not handled again.
        if (intent != null && flag == 0) {
            String msg = intent.getStringExtra("msg");
            if (!TextUtils.isEmpty(msg)) {
                // A message starting with "0" or "1" registers with the push service, dispatches
                // DataHelper events 8 and 2 and forwards the message with the device token; any
                // other non-empty message goes to handlePushMessage. Example: "1ab" takes the
                // first branch, "7ab" the second, and null or an empty extra neither.
                if (msg.startsWith("0") || msg.startsWith("1")) {
                    pushManager.register();
                    DataHelper.dispatch(this, 8, null);
                    DataHelper.dispatch(this, 2, null);
                    DataHelper.dispatchPush(this, msg, pushManager.getDeviceToken());
                } else {
                    pushManager.handlePushMessage(this, msg);
                }
            }
        }

        // Returns the framework's default start mode.
        return super.onStartCommand(intent, flag, startId);
    }

    @Override
    public void onDestroy() {
        TaltevanLog.info("core service onDestroy");
        // Ends the action timer before teardown.
        ActionTimer.end();

        // closeService runs before the update queue is shut down and before DataHelper is cleared.
        this.closeService();

        if(updateTasks != null)
        {
            updateTasks.shutdown();
        }

        // Called with no filter, where closeService passed one that rejects event code 7.
        DataHelper.clearAll(this, null);
        AbnormalReporter.setEnabled(false);
        super.onDestroy();
        // servicePid holds the pid a client reported when it bound, so destroying the service also
        // kills that client's process; nothing is killed while it is -1.
        if (CoService.servicePid != -1)
            android.os.Process.killProcess(CoService.servicePid);
    }

    private void closeService() {
        // Tears down everything tied to the session: queued messages, call and sound, network,
        // DataHelper entries, task queues, sending managers, session and settings holders. Called
        // by handler 6 sub 7 and sub 12, by exitService and by onDestroy; most steps check their
        // field for null first.
        TaltevanLog.debug("CoService, closeService, start");
        // pendingPMs is emptied first; deferredPMs only at the end.
        clearPendingPMs();

        // Starts the loginOP action timer; handler 6 sub 12 calls ActionTimer.begin with the same
        // name after closeService returns.
        ActionTimer.begin("loginOP");

        TaltevanLog.trace("测试", "CoService, closeService, step RTV");
        // An active call is ended before the network goes down.
        if (null != this.realTimeVoiceManager) {
            this.realTimeVoiceManager.endCall();
        }

        if (null != this.audioManager) {
            this.audioManager.stopMsgSound();
        }

        // Network order: the state manager is released, the loop is stopped, then the connection
        // is closed.
        if (this.netStateManager != null) {
            netStateManager.release();
        }
        if (netLoop != null) {
            netLoop.stop();
        }
        if (this.connectionManager != null)
            this.connectionManager.close();

        TaltevanLog.trace("测试", "CoService, closeService, step long-connect");
        // The filter accepts every entry except those with event code 7.
        DataHelper.clearAll(this,new DataHelper.Filter() {
            @Override
            public boolean accept(String obj, int eventCode) {
                return eventCode != 7;
            }
        });

        if(this.deleteReceiver != null) {
            this.deleteReceiver.unregister();
        }

        // Download and transfer queues are cancelled with cancelAll(true); taskRunner, wpOptTasks,
        // logUploadTasks and qrCodeTasks are stopped instead.
        if(this.httpDownloadTasks != null) {
            this.httpDownloadTasks.cancelAll(true);
        }
        TaltevanLog.trace("测试", "CoService, closeService, step taskMgr");
        if (this.thumbTasks != null) {
            this.thumbTasks.cancelAll(true);
        }
        TaltevanLog.trace("测试", "CoService, closeService, step thumTaskMgr");
        if (this.offlineFileTasks != null) {
            this.offlineFileTasks.cancelAll(true);
        }
        TaltevanLog.trace("测试", "CoService, closeService, step wpTaskMgr");

        if(this.webAttachTasks != null)
        {
            this.webAttachTasks.cancelAll(true);
        }
        TaltevanLog.trace("测试", "CoService, closeService, step webAttachTaskMgr");

        if(this.taskRunner != null)
        {
            this.taskRunner.stop();
        }
        TaltevanLog.trace("测试", "CoService, closeService, step wpUDTaskMgr");
        if(this.wpOptTasks != null)
        {
            this.wpOptTasks.stop();
        }
        if(this.voiceRecorder != null)
        {
            // The real-time audio engine is reset, not released.
            this.voiceRecorder.reset();
        }
        TaltevanLog.trace("测试", "CoService, closeService, step wpOptTaskMgr");
        if(logUploadTasks != null)
        {
            this.logUploadTasks.stop();
        }
        TaltevanLog.trace("测试", "CoService, closeService, step uploadLogTaskMgr");
        if(qrCodeTasks != null)
        {
            this.qrCodeTasks.stop();
        }
        TaltevanLog.trace("测试", "CoService, closeService, step mImageQrCodeTaskMgr");
        if(wpMoveTasks != null)
        {
            wpMoveTasks.cancelAll(true);
        }
        TaltevanLog.trace("测试", "CoService, closeService, step WPMoveTaskMgr");
        if(httpUploadTasks != null)
        {
            httpUploadTasks.cancelAll(true);
        }
        TaltevanLog.trace("测试", "CoService, closeService, step uploadTaskMgr");

        if(uploadTasks != null)
        {
            uploadTasks.cancelAll(true);
        }
        TaltevanLog.trace("测试", "CoService, closeService, step delayTaskMgr");

        if(appIconTasks != null)
        {
            appIconTasks.cancelAll(true);
        }
        TaltevanLog.trace("测试", "CoService, closeService, step m_webAppIconTaskMgr");
        if(sendingMsgManager != null)
        {
            sendingMsgManager.stop();
        }
        if(safeSendingMsgManager != null)
        {
            safeSendingMsgManager.stopWork();
        }

        if(registerTasks != null)
        {
            // registerTasks is the only queue cancelled with false here.
            this.registerTasks.cancelAll(false);
        }

        if(oaLoginTasks != null)
        {
            oaLoginTasks.cancelAll(true);
        }
        if(chatImageTasks != null)
        {
            chatImageTasks.cancelAll(true);
        }
        TaltevanLog.trace("测试", "CoService, closeService, step loadImgTaskMgr");
        if(sendingMsgHandler != null)
        {
            sendingMsgHandler.release();
        }
        if(chatMsgLoader != null)
        {
            chatMsgLoader.release();
        }

        if (null != this.userSession) {
            this.userSession.reset();
        }
        if (null != this.settingManager) {
            this.settingManager.clear();
        }

        // Copies the current voice and vibrate settings to the push manager, as onCreate does;
        // backgroundManager is read without a null check.
        if (pushManager != null) {
            pushManager.setSoundEnabled(backgroundManager.getObjMgr().voiceEnabled);
            pushManager.setVibrateEnabled(backgroundManager.getObjMgr().vibrateEnabled);
        }

        if (null != this.settingData) {
            this.settingData.release();
        }

        if (this.storageManager != null) {
            this.storageManager.release();
        }

        if (this.deferredPMs != null) {
            this.deferredPMs.clear();
        }
        TaltevanLog.debug("CoService, closeService, end");
    }

    public UserCategory getCurrentUser() {
        // Looks up the object for the session's user id; loadUid treats -1 as an unset id.
        return objectManager.getUser(userSession.userId);
    }

    public void sendStringPM(String text) {
        // The text rides as the toast content of a LoginMessage with sub 18; handler 6 sub 10 uses
        // this to echo a toast back to clients.
        LoginMessage PM = LoginMessage.create(18);
        PM.setToastContent(text);
        sendPM(PM);
    }

    // 设置进程ID
    private void setServicePid(int pid) {
        // Written only by handler 50001 on a bind, read by onDestroy.
        servicePid = pid;
    }

    // 添加协议处理方法委托
    private void addProtocol(BaseProtocol newProcessor) {
        // Registers into netLoop, so it needs onCreate to have created the loop first.
        this.netLoop.register(newProcessor);
    }

    // 处理进程消息
    public void sendPM(BaseMessage proc) {
        // Non-forced send through the dispatcher; sendPMForce passes true, and what each flag
        // changes is decided by MessageDispatcher.
        this.messageDispatcher.send(proc, false);
    }

    // 强制处理进程消息
    public void sendPMForce(BaseMessage PM) {
        this.messageDispatcher.send(PM, true);
    }

    // 添加消息处理方法委托
    public void addMessageHandler(int messageId, MessageHandlers.MessageHandler newDelegate) {
        // Adds a handler to the dispatcher's table under the message id.
        this.messageDispatcher.addHandler(messageId, newDelegate);
    }

    // 退出服务
    public void exitService(int type) {
        // The exit notice carries type in number8 and is sent forced, before closeService runs;
        // stopSelf then asks Android to stop the service.
        LoginMessage PM = LoginMessage.create(14);
        PM.setNumber8(type);
        sendPMForce(PM);

        closeService();
        stopSelf();
    }

    /**
     * Builds each protocol object with this service and registers it on netLoop; called once from
     * onCreate inside the coreInitialized guard, after netLoop exists. A new protocol class is
     * registered by adding it here.
     */
    private void registerProtocols() {
        addProtocol(new TokenProtocol(this));
        addProtocol(new StatusNotifyProtocol(this));
        addProtocol(new LoginProtocol(this));
        addProtocol(new LoginVerifyProtocol(this));
        addProtocol(new SelfInfoProtocol(this));

        addProtocol(new ServerNotifyProtocol(this));
        addProtocol(new AccountNotifyProtocol(this));

        addProtocol(new ConfigProtocol(this));
        addProtocol(new GlobalSettingsProtocol(this));
        addProtocol(new ReadNotifyProtocol(this));
        addProtocol(new ServerListProtocol(this));
        addProtocol(new InitProtocol(this));
        addProtocol(new NetModeProtocol(this));
        addProtocol(new UserFlagProtocol(this));
        addProtocol(new RecentContactProtocol(this));
        addProtocol(new ServerCloseProtocol(this));
        addProtocol(new UserStateProtocol(this));
        addProtocol(new ServerTimeProtocol(this));

        addProtocol(new HeartbeatProtocol(this));
        addProtocol(new SessionProtocol(this));

        addProtocol(new SimpleSendProtocol(this));
        addProtocol(new SendChatProtocol(this));
        addProtocol(new SafeChatSendProtocol(this));
        addProtocol(new FileNotifyProtocol(this));
        addProtocol(new SafeChatReceiveProtocol(this));

        addProtocol(new GroupNotifyProtocol(this));
        addProtocol(new InputStateProtocol(this));

        addProtocol(new MsgConfirmProtocol(this));
        addProtocol(new MsgConfirmProtocol2(this));

        addProtocol(new RecallMsgNotifyProtocol(this));
        addProtocol(new RecallChatProtocol(this));

        addProtocol(new TopNotifyProtocol(this));

        addProtocol(new UserInfoProtocol(this));

        addProtocol(new FindFriendGroupProtocol(this));
        addProtocol(new RecommendFriendProtocol(this));
        addProtocol(new AddFriendNotifyProtocol(this));
        addProtocol(new FriendSpProtocol(this));

        addProtocol(new ChannelNotifyProtocol(this));

        addProtocol(new SetSecurityGradeProtocol(this));
        addProtocol(new StatusProtocol(this));

        addProtocol(new MutualFriendNotifyProtocol(this));

        addProtocol(new SettingNotifyProtocol(this));

        addProtocol(new OnlineStateProtocol(this));

        addProtocol(new AddFriendLimitProtocol(this));
        addProtocol(new ListQueryProtocol(this));
        addProtocol(new FriendSettingProtocol(this));

        addProtocol(new ContactListProtocol(this));
        addProtocol(new BatchQueryProtocol(this));
        addProtocol(new FriendStatusListProtocol(this));
        addProtocol(new FriendStatusProtocol(this));

        addProtocol(new GroupOperateProtocol(this));
        addProtocol(new GroupModInfoProtocol(this));
        addProtocol(new GroupMemberManageProtocol(this));
        addProtocol(new GroupJoinProtocol(this));

        addProtocol(new MemberProtocol(this));

        addProtocol(new LoginQueryProtocol(this));
        addProtocol(new TimerProtocol(this));
        addProtocol(new SyncProtocol(this));

        addProtocol(new RemindSaveProtocol(this));
        addProtocol(new RemindQueryProtocol(this));
        addProtocol(new RemindRemoveProtocol(this));
        addProtocol(new RemindUpdateProtocol(this));
        addProtocol(new RemindListProtocol(this));
        addProtocol(new RemindSyncProtocol(this));

        addProtocol(new WebUrlProtocol(this));
        addProtocol(new WebPhotoVoiceProtocol(this));
        addProtocol(new WebFileSender(this));

        addProtocol(new LoginStateProtocol(this));
        addProtocol(new PhotoVoiceUrlProtocol(this));

        addProtocol(new MessageStatusProtocol(this));

        addProtocol(new TopRecentlyTalkerProtocol(this));
        addProtocol(new RecentRecordProtocol(this));
        addProtocol(new FriendChatRecordProtocol(this));
        addProtocol(new ConfigQueryProtocol(this));

        // 备忘录
        addProtocol(new MemoListProtocol(this));
        addProtocol(new MemoSaveProtocol(this));
        addProtocol(new MemoSyncProtocol(this));
        addProtocol(new NsGetMemoIndexProtocol(this));
        addProtocol(new MemoDeleteProtocol(this));
        addProtocol(new MemoUpdateProtocol(this));
        addProtocol(new MemoAddProtocol(this));
        addProtocol(new MemoQueryProtocol(this));
        addProtocol(new MemoReadProtocol(this));
        addProtocol(new MemoRemoveProtocol(this));

        addProtocol(new ServerStateProtocol(this));

        addProtocol(new UploadLogProtocol(this));

        addProtocol(new BoolFlagsProtocol(this));

        addProtocol(new RemindDeleteProtocol(this));

        addProtocol(new UserLimitCheckProtocol(this));

        addProtocol(new ActionProtocol(this));

        addProtocol(new DelChatProtocol(this));
        addProtocol(new OpenChatProtocol(this));

        addProtocol(new GroupMonitorProtocol(this));
        addProtocol(new ChatHistoryProtocol(this));
        addProtocol(new ChannelChatRecordProtocol(this));
        addProtocol(new ConfigSyncProtocol(this));
        addProtocol(new ClientInfoProtocol(this));
        addProtocol(new AddFriendVerifyProtocol(this));

        addProtocol(new QueryNickNamesProtocol(this));

        addProtocol(new GroupInfoProtocol(this));

        addProtocol(new NoticeProtocol(this));

        addProtocol(new DataProtocol(this));

        addProtocol(new ClientSettingProtocol(this));

        addProtocol(new OnlineQueryProtocol(this));


        addProtocol(new GroupQueryProtocol(this));

        addProtocol(new FriendQueryProtocol(this));
        addProtocol(new ChatItemMapProtocol(this));
        addProtocol(new ChannelInfoProtocol(this));
        addProtocol(new ChannelQueryProtocol(this));
        addProtocol(new ObjectEditProtocol(this));
        addProtocol(new GroupRequestProtocol(this));

        addProtocol(new SmsRemainProtocol(this));
        addProtocol(new CellPhoneProtocol(this));
        addProtocol(new FirstLoginNotifyProtocol(this));
        addProtocol(new WebVisitorShieldProtocol(this));
        addProtocol(new GroupBindInfoProtocol(this));
        addProtocol(new DeviceVerifyProtocol(this));
        addProtocol(new LoginDeviceProtocol(this));
        addProtocol(new AvatarSender(this));

        addProtocol(new FriendNotifyProtocol(this));
        addProtocol(new ContactNoticeProtocol(this));
        addProtocol(new InactiveUserProtocol(this));
        addProtocol(new StaffNoticeProtocol(this));
        addProtocol(new ContactPhoneProtocol(this));

        addProtocol(new UnremindMsgNotifyProtocol(this));

        addProtocol(new AttentionProtocol(this));
        addProtocol(new UnreadCountProtocol(this));
        addProtocol(new MemberStateProtocol(this));
        addProtocol(new GroupStateProtocol(this));
        addProtocol(new AppIconProtocol(this));
        addProtocol(new LockStateProtocol(this));

        addProtocol(new SetInviteStatusProtocol(this));
        addProtocol(new InviteProtocol(this));
        addProtocol(new InviteQueryProtocol(this));
        addProtocol(new InviteNotifyProtocol(this));
        addProtocol(new InviteStatusProtocol(this));
        addProtocol(new SetPasswordProtocol(this));
        addProtocol(new ReadStatusProtocol(this));
        addProtocol(new WebChatMsgStateProtocol(this));

        addProtocol(new GroupMemberListProtocol(this));

        addProtocol(new FileQueryProtocol(this));
        addProtocol(new ChatFingerprintProtocol(this));
        addProtocol(new PicInfoProtocol(this));
        addProtocol(new ChatRoomProtocol(this));
        addProtocol(new ListRefreshProtocol(this));
        addProtocol(new HangupProtocolSender(this));
        addProtocol(new RealTimeVoiceProtocol(this));
        addProtocol(new HistoryProtocol(this));
        addProtocol(new SmsVerifyCodeProtocol(this));


        addProtocol(new ErrorCodeProtocol(this));
        addProtocol(new ErrorLogProtocol(this));
        addProtocol(new ProtocolErrorHandler(this));
        addProtocol(new ErrorNotifyProtocol(this));
        addProtocol(new ErrorReportProtocol(this));
        addProtocol(new ErrorRetryProtocol(this));
        addProtocol(new ErrorSyncProtocol(this));
        addProtocol(new ErrorCheckProtocol(this));

        addProtocol(new SearchProtocol(this));

        addProtocol(new IgnoredProtocol(this));
        addProtocol(new UnconfirmedCountProtocol(this));
        addProtocol(new TransferProtocol(this));

        addProtocol(new FilterWordCheckProtocol(this));

        addProtocol(new AccountProtocol(this));
        addProtocol(new DeleteHandler(this));
        addProtocol(new ObjectDeleteProtocol(this));

        addProtocol(new ResultProtocol(this));
        addProtocol(new ConfigNotifyProtocol(this));

        addProtocol(new StartHardwareCheckProtocol(this));
        addProtocol(new HeartbeatProtocol2(this));
        addProtocol(new TimerNotifyProtocol(this));
        addProtocol(new LoginNotifyProtocol(this));
        addProtocol(new ObjectStateSender(this));
        addProtocol(new QrCodeLoginProtocol(this));
        addProtocol(new ActivityProtocol(this));
        addProtocol(new LockGroupNotifyProtocol(this));
        addProtocol(new ConfigCheckProtocol(this));
        addProtocol(new ConfigFetchProtocol(this));
        addProtocol(new SafeChatCheckKeyProtocol(this));
        addProtocol(new SafeChatUploadKeyProtocol(this));
        addProtocol(new com.taltevan.protocol.CustomEmoticonProtocol(this));
        addProtocol(new StaffProtocol(this));
        addProtocol(new GroupBanProtocol(this));
        addProtocol(new GroupBanNotifyProtocol(this));
        addProtocol(new BanNotifyProtocol(this));
        addProtocol(new FriendProtocol(this));
        addProtocol(new SensitiveWordsProtocol(this));
        addProtocol(new TopMessageProtocol(this));


        addProtocol(new ChannelOperateProtocol(this));
        addProtocol(new ModChannelInfoProtocol(this));
        addProtocol(new ChannelMemberProtocol(this));
        addProtocol(new ChannelManageResultProtocol(this));
        addProtocol(new ChannelJoinProtocol(this));
        addProtocol(new SomeMembersQueryProtocol(this));
        addProtocol(new NotifyLockChannelProtocol(this));
        addProtocol(new ChannelMsgTopProtocol(this));

        addProtocol(new ChannelRelateProtocol(this));
        addProtocol(new GroupRelateProtocol(this));

        addProtocol(new AccountInfoProtocol(this));
    }

    // 注册页面回调处理事件
    private void registerMessageHandlers() {

        // Message 50000 resets only the session object; managers, queues and stored data stay.
        addMessageHandler(50000, new MessageHub.MessageHandler() {
            @Override
            public void handle(Message msg) {
                CoService.this.getUserSession().reset();
            }
        });
        // Client lifecycle message: sub 0 binds a client, any other sub unbinds it by its activity
        // code.
        addMessageHandler(50001, new MessageHub.MessageHandler() {
            @Override
            public void handle(Message msg) {
                ActivityMessage proc = ActivityMessage.wrap(msg.getData());
                final String _actName = proc.getActivityName();
                final int _actCode = proc.getActivityCode();

                if (proc.getSubCMD() == 0) {
                    // msg.replyTo is the client's Messenger, stored under the activity code so
                    // later sendPM calls can reach that client.
                    CoService.this.messageDispatcher.bindClient(_actCode, msg.replyTo);
                    CoService.this.setServicePid(proc.getActivityProcessId());
                    // The reply carries this service's pid and the hash code of this handler
                    // object, since this here refers to the anonymous handler rather than the
                    // service.
                    CoService.this.sendPM(ActivityMessage.create(0, android.os.Process.myPid(), this.hashCode(), "CoService"));
                    ActivityMessage.requestSync(CoService.this);

                    // Only the initialize activity releases pendingPMs; other activities leave
                    // them queued.
                    if (_actName.equals(InitializeActivity.class.getName()))
                    {
                        TaltevanLog.debug("CoService unbind sendAutoLoginPM _actName=" + _actName + ",_actCode=" + _actCode);
                        CoService.this.sendPendingPMs();
                    }

                    // deferredPMs are sent on every bind, after pendingPMs when both are released.
                    CoService.this.sendDeferredPMs();
                } else {
                    TaltevanLog.debug("CoService unbind _actName=" + _actName + ",_actCode=" + _actCode);
                    // The unbound client stops receiving replies; the service keeps running.
                    CoService.this.messageDispatcher.unbindClient(_actCode);
                }
            }
        });

        // Login-status request: when the state is neither 1 nor 3, local data for the given user
        // is loaded and login prepared; otherwise the current login is replayed to the client as a
        // LoginMessage sub 1 followed by a StateMessage.
        addMessageHandler(5, new MessageHub.MessageHandler() {
            @Override
            public void handle(Message msg) {
                UserInfoPacket proc = UserInfoPacket.fromBundle(msg.getData());
                String className = proc.getClassName();
                if (CoService.this.processStateManager.getState() != 1
                        && CoService.this.processStateManager.getState() != 3) {
                    InitLocalDataOp.run(proc.getUserName(), proc.getDigitId(), className, CoService.this);
                    CoService.this.loginHelper.prepare();
                } else {
                    // The replay path also sends a PmLoginPacket to the service before building
                    // the LoginMessage.
                    PmLoginPacket.sendToService(CoService.this);
                    LoginMessage PM = LoginMessage.create(1);
                    if (null != className) {
                        // The client's class name is copied only when given.
                        PM.setClassName(className);
                    }

                    UserCategory user = CoService.this.objectManager.getUser(CoService.this.userSession.userId);
                    PM.setDigitId(user.getDigitId());
                    PM.setUsername(user.getUsername());
                    PM.setPhone(user.getTitle());
                    PM.setLoginType(CoService.this.userSession.loginType);
                    // Personal account is reported true only when the user is personal and the
                    // session status is 1; a personal user with status 0 gives false. Handler 0
                    // reports isPersonal() alone.
                    PM.setPersonalAccount((!user.isPersonal() || CoService.this.getUserSession().status != 1 ? false : true));
                    PM.setPasswordResult(CoService.this.userSession.passwordResult);
                    CoService.this.sendPM(PM);
                    // The state message follows the login message, so a client sees the login
                    // first.
                    StateMessage stateProc = StateMessage.createWithState(CoService.this.processStateManager.getState());
                    CoService.this.sendPM(stateProc);
                }
            }
        });

        // Login request: the branch is chosen from the current process state and whether the login
        // is manual.
        addMessageHandler(0, new MessageHub.MessageHandler() {
            @Override
            public void handle(Message msg) {
                int state = CoService.this.processStateManager.getState();
                PmLoginPacket proc = PmLoginPacket.fromBundle(msg.getData());
                String className = proc.getClassName();
                String account = proc.getAccount();
                String verifyCode = proc.getVerifyCode();
                byte loginMode = proc.getLoginMode();
                byte onlineState = proc.getOnlineState();
                byte clientFlag = proc.getClientFlag();
                boolean flagB = proc.isFlagB();
                boolean manualLogin = proc.isManualLogin();
                boolean forceRefresh = proc.isForceRefresh();
                // Precedence makes this (!manualLogin && state == 3) || state == 2. State 2 always
                // replays the current login, even for a manual login; state 3 replays only for an
                // automatic one. Example: a manual login in state 3 falls to the next branch, and
                // an automatic login in state 1 matches neither branch, so nothing happens.
                if (!manualLogin && state == 3 || state == 2) {
                    PmLoginPacket.sendToService(CoService.this);
                    LoginMessage PM = LoginMessage.create(1);
                    UserCategory user = CoService.this.objectManager.getUser(CoService.this.userSession.userId);
                    if (className != null) {
                        PM.setClassName(className);
                    }
                    PM.setUsername(user.getUsername());
                    PM.setDigitId(user.getDigitId());
                    PM.setPhone(user.getTitle());
                    PM.setLoginType(CoService.this.userSession.loginType);
                    PM.setPersonalAccount(user.isPersonal());
                    PM.setPasswordResult(CoService.this.userSession.passwordResult);
                    CoService.this.sendPM(PM);
                    StateMessage stateProc = StateMessage.createWithState(CoService.this.processStateManager.getState());
                    CoService.this.sendPM(stateProc);
                } else if (manualLogin || state == 0) {
                    // Reached for any manual login outside state 2 and for an automatic login in
                    // state 0.
                    String password = proc.getPassword();
                    boolean rememberPassword = proc.isRememberPassword();
                    String key = proc.getKey();
                    int passType = proc.getPassType();
                    TaltevanLog.warn("Coservice, LoginPM, _pass Type: " + passType);
                    // The network state manager is restarted before the login parameters are built
                    // and sent.
                    CoService.this.netStateManager.restart();
                    LoginCallback.LoginParams params = new LoginCallback.LoginParams(account, password, key, passType);
                    params.className = className;
                    params.flagB = flagB;
                    // A login that is not manual is marked as automatic.
                    params.autoLogin = !manualLogin;
                    params.inCall = false;
                    params.rememberPassword = rememberPassword;
                    params.verifyCode = verifyCode;
                    params.loginMode = loginMode;
                    params.clientFlag = clientFlag;
                    params.onlineState = onlineState;
                    params.forceRefresh = forceRefresh;
                    // passType 1 or 2 sets the session's special pass type; 0 and any other value
                    // clear it.
                    CoService.this.userSession.specialPassType = passType == 1 || passType == 2;
                    LoginCallback.login(CoService.this, params);
                }
            }
        });

        addMessageHandler(50004, new MessageHub.MessageHandler() {
            @Override
            public void handle(Message msg) {
                // A client is closing: recent lists flagged for clearing are cleared and a ping
                // goes to the server before the close notices.
                CoService.this.flushPendingData();
                SimpleSendProtocol.sendPing(CoService.this);
                int clientCode = CloseNotifyMessage.fromBundle(msg.getData()).getClientCode();
                // The closing client is skipped in this loop, so its notice is sent after every
                // other client's.
                for (Integer code : CoService.this.messageDispatcher.getClientIds()) {
                    int intValue = code;
                    if (intValue != clientCode) {
                        CoService.this.sendPM(CloseNotifyMessage.create(intValue));
                    }
                }
                CoService.this.sendPM(CloseNotifyMessage.create(clientCode));
            }
        });

        // Object requests: option holds the number of hash keys, and each key at index i is
        // handled according to the sub-command.
        addMessageHandler(2, new MessageHub.MessageHandler() {
            @Override
            public void handle(Message msg) {
                GroupInfoProcess proc = GroupInfoProcess.fromBundle(msg.getData());
                int count = proc.getOption();
                for (int i = 0; i < count; i++) {
                    String hashKey = proc.getEntryText(i);
                    switch (proc.getSubCMD()) {
                        case 0:
                            // Sub 0 rebuilds the object's message and sends it to clients, passing
                            // the flag to build.
                            CoService.this.refreshObjectByNameWithFlag(hashKey, proc.getFlag());
                            break;
                        case 1: {
                            // 类型 4 下载应用图标，其余下载头像
                            if (HashKeys.getType(hashKey) == 4) {
                                // Type 4 keys are read as ObjectItem; an empty icon URL queues
                                // nothing.
                                ObjectItem app = (ObjectItem) CoService.this.objectManager.getBaseObject(hashKey);
                                if (!app.getIconUrl().equals("")) {
                                    DownloadTask task = new DownloadTask(CoService.this, app.getKey(), app.getIconUrl(),
                                            app.getIconPath());
                                    CoService.this.appIconTasks.addTask(task);
                                }
                                break;
                            }
                            // Any other key is read as ChatObject and its avatar is queued on
                            // httpDownloadTasks without a URL check.
                            ChatObject object = (ChatObject) CoService.this.objectManager.getBaseObject(hashKey);
                            DownloadTask task = new DownloadTask(CoService.this, object.getKey(), object.getIconUrl(), object.getIconPath());
                            CoService.this.httpDownloadTasks.addTask(task);
                            break;
                        }
                        case 5:
                            // A person's details are asked of the server as well (LoginQuery sub 9)
                            if (HashKeys.getType(hashKey) == 0) {
                                // Sub 5 also sends every key's local object data to clients,
                                // person or not.
                                LoginQueryProtocol.sendMode(HashKeys.getId(hashKey), proc.getFlag());
                            }
                            CoService.this.sendObjectData(hashKey, proc.getFlag());
                            break;
                        case 6: {
                            // Stores proc.getValue() as the user's extra, then writes that user's
                            // entry back to the user database.
                            int id = HashKeys.getId(hashKey);
                            CoService.this.objectManager.getUser(id).setExtra(proc.getValue());
                            CoService.this.dataManager.getUserDb().save(CoService.this.objectManager, id);
                            break;
                        }
                        case 7: {
                            // Builds one reply with sub 3 sized to the request: each requested
                            // object fills slot j of the reply with the flag; no reply is sent
                            // when the request holds no entries.
                            int size = proc.getOption();
                            if (size >= 1) {
                                GroupInfoProcess result = GroupInfoProcess.create(3);
                                result.setOption(size);
                                for (int j = 0; j < size; j++) {
                                    CoService.this.objectManager.getBaseObject(proc.getEntryText(j)).fillProcess(result, j, proc.getFlag());
                                }
                                CoService.this.sendPM(result);
                            }
                            break;
                        }
                        case 8: {
                            // Reads the fields at index 0 and joins the picture list with "|":
                            // ["a", "b", "c"] gives "a|b|c", a single item is passed alone, and an
                            // empty list gives a string with no characters.
                            int id = proc.getSecondNumber(0);
                            String title = proc.getTextA16(0);
                            String content = proc.getTextA82(0);
                            ArrayList<String> list = proc.getTextListA83(0);
                            StringBuilder builder = new StringBuilder();
                            for (int j = 0; j < list.size(); j++) {
                                builder.append(list.get(j));
                                if (j != list.size() - 1) {
                                    builder.append("|");
                                }
                            }
                            TaltevanLog.verbose("realTimeVoice ", "CoService(onActivityMsg) : pic=" + builder);
                            ChannelNotifyProtocol.sendPicInfo(CoService.this, id, title, content, builder.toString());
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        });

        // Session, notification and small service commands from clients, chosen by sub-command.
        addMessageHandler(6, new MessageHub.MessageHandler() {
            @Override
            public void handle(Message msg) {
                LoginMessage proc = LoginMessage.fromBundle(msg.getData());

                switch (proc.getSubCMD()) {
                    case 7:
                        // Sub 7: the session is marked logged out, everything is torn down, then
                        // the in-memory message ids, chat sessions and objects are cleared.
                        CoService.this.userSession.loggedIn = false;
                        CoService.this.closeService();
                        CoService.this.clearAllData();
                        break;
                    case 8:
                        TaltevanLog.debug("clean all data BG");
                        // Sub 8 clears the in-memory data without any teardown.
                        clearAllData() ;
                        break;
                    case 10:
                        CoService.this.sendStringPM(proc.getToastContent());
                        break;
                    case 11:
                        // Sub 11 sends the default session request and resets only the saved
                        // logged-in flag; managers keep running.
                        SessionProtocol.sendDefault(CoService.this);
                        clearLoginHistoryFlag();
                        break;
                    case 12:
                        // Sub 12 does what sub 11 does, then also turns push start off in the
                        // saved settings, marks the session logged out, clears flagged recent
                        // lists before closeService and drops the current session's objects after
                        // it.
                        SessionProtocol.sendDefault(CoService.this);
                        clearLoginHistoryFlag();
                        CoService.this.settingData.needStartPush = false;
                        saveSettingData();

                        CoService.this.userSession.loggedIn = false;

                        flushPendingData();

                        CoService.this.closeService();

                        ActionTimer.begin("loginOP");
                        CoService.this.objectManager.clearCurrentSession();
                        break;
                    case 13: {
                        boolean pendingFlag = proc.isInRecentView();
                        // 防止快速来回切换时状态被反复改写
                        if(pendingFlag  ==  readyShowNotify)
                        {
                            // readyShowNotify always ends as the opposite of the flag. The branch
                            // runs only when the two are equal: flag true with readyShowNotify
                            // true sets it false and calls clearAll with a filter accepting event
                            // codes 1 and 10; flag false with readyShowNotify false sets it true.
                            // A flag that already disagrees changes nothing.
                            readyShowNotify = pendingFlag ? false : true;
                            if(pendingFlag)
                            {
                                DataHelper.clearAll(CoService.this, new DataHelper.Filter() {
                                    @Override
                                    public boolean accept(String obj, int eventCode) {
                                        return eventCode == 1 || eventCode == 10;
                                    }
                                });
                            }

                            TaltevanLog.debug("CoService, front_in_recent_view, readyShowNotify="+readyShowNotify);
                        }
                        break;
                    }
                    case 17:
                        // 取消通知栏消息
                        if (null != pushManager) {
                            // Sub 17 clears the notifications and stops the push service when a
                            // push manager exists, then clears DataHelper with no filter either
                            // way.
                            pushManager.clearNotifications();
                            pushManager.stopPushService();
                        }
                        DataHelper.clearAll(CoService.this, null);
                        break;
                    case 23: {
                        String phone = proc.getPhone();
                        // Sub 23 queues a StringTask for the phone on the HTTP upload queue; sub
                        // 30 queues a SimpleTask there.
                        StringTask stringTask = new StringTask(CoService.this, phone);
                        CoService.this.getHttpUploadTasks().addTask(stringTask);
                        break;
                    }
                    case 30: {
                        SimpleTask simpleTask = new SimpleTask(CoService.this);
                        CoService.this.getHttpUploadTasks().addTask(simpleTask);
                        break;
                    }
                    case 31:
                        // Sub 31 clears the storage manager's cache holder.
                        CoService.this.getStorageManager().getCacheHolder().clearCache();
                        break;
                    case 33: {
                        BaseExceptionData exceptionData = proc.getExceptionData();
                        // The current user's nickname and digit id are filled into the exception
                        // data before it is sent.
                        UserCategory user = CoService.this.objectManager.getUser(CoService.this.userSession.userId);
                        exceptionData.setUserName(user.getNickname());
                        exceptionData.setDigitId(user.getDigitId());
                        TaltevanLog.info("debugTest", "CoService(SUB_SEND_EXCEPTION_DATA) : " + (int) exceptionData.getExceptionType() + " , " + exceptionData.getExceptionDetail());
                        SendChatProtocol.sendExceptionData(exceptionData);
                        break;
                    }
                    case 34:
                        CoService.this.audioManager.vibrate();
                        break;
                    case 35:
                        HeartbeatProtocol2.sendRequest();
                        break;
                    case 36:
                        updateDeviceCheckInfo();
                        break;
                    case 38: {
                        boolean pendingSafeFlag = proc.isInRecentView();
                        if(pendingSafeFlag  ==  readyShowSafeNotify) {
                            // Same toggle as sub 13, for readyShowSafeNotify; on the switch to
                            // false the filter accepts event codes 14 and 10.
                            readyShowSafeNotify = pendingSafeFlag ? false : true;
                            if(pendingSafeFlag)
                            {
                                DataHelper.clearAll(CoService.this, new DataHelper.Filter() {
                                    @Override
                                    public boolean accept(String obj, int eventCode) {
                                        return eventCode == 14 || eventCode == 10;
                                    }
                                });
                            }

                            TaltevanLog.debug("CoService, front_in_safe_recent_view, readyShowSafeNotify="+readyShowSafeNotify);
                        }
                        break;
                    }
                    case 39:
                        if (CoService.this.crashReporter != null) {
                            // Crash info returns to clients as a LoginMessage sub 39 in extra5;
                            // nothing is sent when it is null or empty.
                            String error = CoService.this.crashReporter.getInfo();
                            if (!TextUtils.isEmpty(error)) {
                                LoginMessage sendProc = LoginMessage.create(39);
                                sendProc.setExtra5(error);
                                sendPM(sendProc);
                            }
                        }
                        break;
                    case 41:
                        SmsVerifyCodeProtocol.sendSmsVerifyCode();
                        break;

                    case 42:
                        UserInfoProtocol.queryUser(proc.getNumber8());
                        break;
                    default:
                        break;
                }
            }
        });

        // 请求刷新窗体状态
        addMessageHandler(12, new MessageHub.MessageHandler() {
            @Override
            public void handle(Message msg) {
                // The current state goes back unchanged as a StateMessage.
                int state = CoService.this.processStateManager.getState();
                StateMessage proc = StateMessage.createWithState(state);
                CoService.this.sendPM(proc);
            }
        });

        addMessageHandler(9, new MessageHub.MessageHandler() {
            @Override
            public void handle(Message msg) {

                SearchRequest proc = SearchRequest.fromBundle(msg.getData());
                // Search requests are handled by loginHelper.
                CoService.this.loginHelper.handleSearch(proc);
            }
        });

        addMessageHandler(15, new MessageHub.MessageHandler() {
            @Override
            public void handle(Message msg) {
                // Friend-finding and recommendation requests, chosen by sub-command.
                GroupMemberProcess proc = GroupMemberProcess.fromBundle(msg.getData());
                switch (proc.getSubCMD()) {
                    case 0:
                        FindFriendGroupProtocol.sendFindFriendSearchString(CoService.this, proc);
                        break;
                    case 1: {
                        // Looks up the contact by the id inside its hash key and searches by that
                        // contact's digit id.
                        ContactInfo2 contactinfo = CoService.this.objectManager.getContact(HashKeys.getId(proc.getHashKey()));
                        FindFriendGroupProtocol.sendFindFriendByDigitId(CoService.this, contactinfo.getDigitId(), proc.getFromId());
                        break;
                    }
                    case 2:
                        // Sub 2 sends the verification with the nickname when a check-out is
                        // needed, otherwise the default verification.
                        if (proc.isNeedCheckOut()) {
                            RecommendFriendProtocol.sendVerifyWithNickname(CoService.this, proc);
                            break;
                        }
                        RecommendFriendProtocol.sendVerifyDefault(CoService.this, proc);
                        break;
                    case 4: {
                        String info = proc.getHashKey();

                        // Contact record 1 supplies the digit id passed along; nothing is sent
                        // when that record is missing.
                        ContactRecord recordHolder = CoService.this.objectManager.getContactRecord(1);
                        if (null != recordHolder) {
                            String digitId = recordHolder.getDigitId();
                            RecommendFriendProtocol.sendVerifyMessage(CoService.this, digitId, info);
                        }
                        break;
                    }
                    case 5: {
                        List<Integer> friendCandidateIds = proc.getFriendIds();
                        // Same lookup of contact record 1 as sub 4, used to send the candidate
                        // friend ids.
                        ContactRecord mcr = CoService.this.objectManager.getContactRecord(1);
                        if (null != mcr) {
                            String digitId = mcr.getDigitId();
                            RecommendFriendProtocol.sendRecommendIds(CoService.this, digitId, friendCandidateIds);
                        }
                        break;
                    }
                    case 8:
                        FindFriendGroupProtocol.sendQueryByUid(CoService.this, proc.getUid(0));
                        break;

                    case 9:
                        AddFriendLimitProtocol.sendAddFriendLimit(CoService.this, proc);
                        break;

                    case 17:
                         ListQueryProtocol.request(CoService.this);
                        break;
                    default:
                        break;
                }
            }
        });

        addMessageHandler(17, new MessageHub.MessageHandler() {
            @Override
            public void handle(Message msg) {

                // Update commands, chosen by sub-command.
                FileTransferMessage proc = FileTransferMessage.fromBundle(msg.getData());
                switch (proc.getSubCMD()) {
                    case 1:
                        // In state 0 no update task is created: DataHelper event 7 is dispatched,
                        // clients get a FileTransferMessage sub 2 and DataHelper is refreshed.
                        if (CoService.this.getProcessStateManager().getState() == 0) {
                            DataHelper.dispatch(CoService.this, 7, null);
                            proc = FileTransferMessage.create(2);
                            CoService.this.sendPM(proc);
                            DataHelper.refresh(CoService.this);
                        } else {
                            // In any other state a silent update without a dialog is queued on
                            // updateTasks and kept in updateTask.
                            TaltevanLog.info("ccUpdateInfo", "CoService, handlePM, userOptUpdate.");
                            UpdateTask.Builder builder = new UpdateTask.Builder(CoService.this);
                            builder.setShowDialog(false);
                            builder.setSilent(true);
                            CoService.this.updateTask = new UpdateTask(CoService.this, builder);
                            CoService.this.updateTasks.addTask(CoService.this.updateTask);
                        }
                        break;
                    case 3:
                        // Sub 3 queues an update with the builder's defaults and does not store it
                        // in updateTask, so sub 4 cannot cancel it.
                        UpdateTask.Builder builder1 = new UpdateTask.Builder(CoService.this);
                        CoService.this.updateTasks.addTask(new UpdateTask(CoService.this, builder1));
                        break;
                    case 4:
                        TaltevanLog.debug("更新 - 前台请求关闭下载更新的task");
                        // Sub 4 cancels the stored task, if any; a task that already finished is
                        // cancelled again without a check.
                        if (CoService.this.updateTask != null) {
                            CoService.this.updateTask.cancel();
                        }
                        break;
                    case 5://强制升级
                        TaltevanLog.info("ccUpdateInfo", "CoService, handlePM, forceUpdate.");
                        // Sub 5 queues a forced update and stores it so sub 4 can cancel it.
                        UpdateTask.Builder builder2 = new UpdateTask.Builder(CoService.this);
                        builder2.setForce(true);
                        CoService.this.updateTask = new UpdateTask(CoService.this, builder2);
                        CoService.this.updateTasks.addTask(CoService.this.updateTask);
                        break;
                    default:
                        break;
                }
            }
        });

        addMessageHandler(28, new MessageHub.MessageHandler() {
            @Override
            public void handle(Message msg) {
                HashtableMessage proc = HashtableMessage.fromBundle(msg.getData());
                // 5: upload the logs of a user (third string) over the dates {start, end}, "0" when open
                if (proc.getSubCMD() == 5) {
                    // The array needs at least two items; they are joined with a comma, so {"0",
                    // "0"} gives "0,0".
                    String[] dates = proc.getStringArray();
                    UploadLogProtocol.sendLogCommand(proc.getThirdString(), dates[0] + "," + dates[1]);
                }
            }
        });

        addMessageHandler(19, new MessageHub.MessageHandler() {
            @Override
            public void handle(Message msg) {
                WebUrlMessage proc = WebUrlMessage.fromBundle(msg.getData());
                // Web URL and config-sync requests, chosen by sub-command.
                switch (proc.getSubCMD()) {
                    case 4:
                        String text = proc.getTarget();
                        WebUrlProtocol.requestWebUrl(CoService.this, text);
                        break;
                    case 5:
                        ConfigSyncProtocol.request(CoService.this);
                        break;
                    case 6:
                        ConfigSyncProtocol.requestCancel(CoService.this);
                        break;
                    case 7:
                        ConfigSyncProtocol.requestRefresh(CoService.this);
                        break;
                    case 9:
                        // The object id is taken from the hash key in objId; the four flags pass
                        // through unchanged.
                        WebUrlProtocol.requestApprovalUrl(proc.getOwnerId(), HashKeys.getId(proc.getObjId()), proc.getFlagA(), proc.getFlagB(), proc.getFlagC(), proc.getFlagD());
                        break;
                    case 10:
                        WebUrlProtocol.requestGroupStatistic(proc.getText());
                        break;
                    default:
                        break;
                }
            }
        });

        addMessageHandler(31, new MessageHub.MessageHandler() {
            @Override
            public void handle(Message msg) {
                StaffMessage proc = StaffMessage.fromBundle(msg.getData());
                // Without a network no staff request is sent; clients get a StaffMessage sub 1
                // instead, whatever the sub-command.
                boolean noNetwork = (!CoService.this.getNetStateManager().isConnected());

                if (noNetwork) {
                    StaffMessage tmpProc = StaffMessage.create(1);
                    CoService.this.sendPM(tmpProc);
                } else {
                    switch (proc.getSubCMD()) {
                        case 3: {
                            int inactiveCompanyId = proc.getCompanyIdAt(0);
                            // Sub 3 asks for the inactive users of the first company in the
                            // message.
                            InactiveUserProtocol.request(CoService.this, inactiveCompanyId);
                            break;
                        }
                        case 4: {
                            // Sub 4 collects the staff uids by index into a list sent with the
                            // first company id.
                            int uidSize = proc.getStaffSize();
                            int companyId = proc.getCompanyIdAt(0);
                            ArrayList<Integer> ids = new ArrayList<>();
                            for (int i = 0; i < uidSize; i++) {
                                ids.add(proc.getStaffUidAt(i));
                            }
                            StaffNoticeProtocol.send(CoService.this, ids, companyId);
                            break;
                        }
                        case 5: {
                            int userSize = proc.getStaffSize();
                            // Sub 5 sends one text report per staff phone.
                            for (int i = 0; i < userSize; i++) {
                                String toPhone = proc.getStaffPhoneAt(i);
                                ReportStringProtocol.sendText(CoService.this, toPhone);
                            }
                            break;
                        }
                        case 8: {
                            int inviteType = proc.getStatusType();
                            int staffSize = proc.getStaffSize();
                            int inviteID = proc.getApplyIdAt(0);
                            int companyID = proc.getCompanyIdAt(0);
                            int timeLimit = proc.getApplyTimeAt(0);
                            // The invite type is narrowed to a byte; the first apply id, apply
                            // time and company id are used.
                            InviteStatusProtocol.request(CoService.this, (byte) inviteType, staffSize, inviteID, timeLimit, companyID);
                            break;
                        }
                        case 9: {
                            // A staff status of 1 maps to flag 0 and any other status to flag 2.
                            int flag = (proc.getStaffStatusAt(0) == 1) ? 0 : 2;
                            SetInviteStatusProtocol.sendInviteStatus(CoService.this, proc.getCompanyIdAt(0), proc.getApplyIdAt(0), flag);
                            break;
                        }
                        case 17:
                            ListRefreshProtocol.request(CoService.this);
                            break;
                        case 19:
                            FilterWordCheckProtocol.sendFilterWords(proc.getFilterType(), proc.getWords());
                            break;
                        default:
                            break;
                    }
                }
            }
        });

        addMessageHandler(54, new MessageHub.MessageHandler() {
            @Override
            public void handle(Message msg) {
                // Sub 0 sends an empty status request; sub 1 sends the level from the message as
                // the security grade.
                ResultLevelMessage proc = ResultLevelMessage.fromBundle(msg.getData());
                switch (proc.getSubCMD()) {
                    case 0:
                        StatusProtocol.sendEmptyRequest(CoService.this);
                        break;
                    case 1:
                        byte level = proc.getLevel();
                        SetSecurityGradeProtocol.sendSecurityGrade(CoService.this, level);
                        break;
                    default:
                        break;
                }
            }
        });

        // QR codes (PM 46): 1 reads the code in a picture file, 6 logs in to the platform a scanned
        // code names (QrCodeLoginProtocol answers with sub 6), 3 and 2 check and confirm a PC's
        // login code, 5 and 4 an enterprise admin's (answered with the same sub).
        addMessageHandler(46, new MessageHub.MessageHandler() {
            @Override
            public void handle(Message msg) {
                QrCodeResultPM proc = QrCodeResultPM.fromBundle(msg.getData());
                switch (proc.getSubCMD()) {
                    case 1:
                        // Replies with the path and its decoded text; readQrCode yields a string
                        // with no characters when the file is not an image or holds no code.
                        CoService.this.sendPM(QrCodeResultPM.createWithFirstAndSecond(proc.getFirst(), readQrCode(proc.getFirst())));
                        break;
                    case 6:
                        QrCodeLoginProtocol.sendQrCode(proc.getSeventh());
                        break;
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        QrCodeLoginProtocol.sendQrCode(proc.getSubCMD(), proc.getThird());
                        break;
                    default:
                        break;
                }
            }
        });

        addMessageHandler(55, new MessageHub.MessageHandler() {
            @Override
            public void handle(Message msg) {
                // Only sub 1 is handled: it requests account info.
                InvitationPacket proc = InvitationPacket.fromBundle(msg.getData());
                switch (proc.getSubCMD()) {
                    case 1:
                        AccountInfoProtocol.request(CoService.this);
                        break;
                    default:
                        break;
                }
            }
        });

        addMessageHandler(56, new MessageHub.MessageHandler() {
            @Override
            public void handle(Message msg) {
                // Contact and batch-query requests, chosen by sub-command.
                InvitePmPacket proc = InvitePmPacket.fromBundle(msg.getData());
                int subCmd = proc.getSubCMD();

                switch (subCmd) {
                    case 0:
                        ContactListProtocol.request(CoService.this);
                        break;
                    case 1:
                        BatchQueryProtocol.sendOperation(CoService.this, proc.getInvitePmSwitch());
                        break;
                    case 2: {
                        int group_size = proc.getInvitePmNum();
                        // Subs 2 and 3 copy getInvitePmNum uids into an int array in order; a
                        // count of 0 sends an empty array.
                        int[] ids = new int[group_size];
                        for (int i = 0; i < group_size; i++) {
                            ids[i] = proc.getInvitePmUid(i);
                        }
                        BatchQueryProtocol.sendAddList(CoService.this, proc.getInvitePmSwitch(), ids);

                        break;
                    }
                    case 3: {
                        int group_size1 = proc.getInvitePmNum();
                        int[] ids1 = new int[group_size1];
                        for (int i = 0; i < group_size1; i++) {
                            ids1[i] = proc.getInvitePmUid(i);
                        }
                        BatchQueryProtocol.sendRemoveList(CoService.this, proc.getInvitePmSwitch(), ids1);
                        break;
                    }
                    case 4:
                        FriendStatusListProtocol.request(CoService.this);
                        break;
                    case 5:
                        FriendStatusProtocol.request(CoService.this);
                        break;

                    default:
                        break;
                }
            }
        });
        // Runs at the end of handler registration, which happens inside the constructor.
        SettingsHelper.init(this);
    }

    /** The text of the QR code in the picture at path, or "" when it holds none. */
    private static String readQrCode(String path) {
        // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded as
        // an image.
        android.graphics.Bitmap bmp = android.graphics.BitmapFactory.decodeFile(path);
        if (bmp == null) {
            return "";
        }
        // ARGB pixels row by row with a stride of the width; a 100 by 100 image fills 10000 ints.
        int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];
        bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        try {
            // HybridBinarizer turns the luminance into black and white for QRCodeReader, and
            // getText gives the code's content.
            return new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(
                    new com.google.zxing.common.HybridBinarizer(new com.google.zxing.RGBLuminanceSource(
                            bmp.getWidth(), bmp.getHeight(), pixels)))).getText();
        } catch (com.google.zxing.ReaderException e) {
            // ReaderException covers ZXing's not-found, checksum and format failures, which all
            // come back as no text.
            return "";
        }
    }

    // 刷新联系人数据
    public void refreshObjectByNameWithFlag(String key, boolean fromCallback) {
        // Looks the object up by hash key and sends its built message; fromCallback is passed
        // through to build.
        HashKeys holder = objectManager.getBaseObject(key);
        refreshObjectWithFlag(holder, fromCallback);
    }

    public void refreshObjectByName(String key) {
        // The name, holder and default variants all end in refreshObjectWithFlag with the flag
        // false.
        refreshObjectWithFlag(objectManager.getBaseObject(key), false);
    }

    public void refreshObject(HashKeys holder) {
        refreshObjectWithFlag(holder, false);
    }

    public void refreshObjectWithFlag(HashKeys holder, boolean fromCallback) {
        // The holder builds the client message itself, so the message kind depends on the holder's
        // type.
        BaseMessage proc = holder.build(fromCallback);
        sendPM(proc);
    }

    public void refreshObjectDefault(HashKeys holder) {
        this.refreshObject(holder);
    }

    private void sendObjectData(String hashKey, boolean fromLoad) {
        // Like refreshObjectByNameWithFlag, except a null build result is not sent.
        HashKeys holder = objectManager.getBaseObject(hashKey);

        GroupInfoProcess proc = holder.build(fromLoad);
        if (proc != null) {
            sendPM(proc);
        }
    }

    public void requestReLogin() {
        // Public entry to the synchronized reLogin.
        this.reLogin();
    }

    private void clearLoginHistory() {
        // Resets only the logged-in flag in the account file under MISC and saves it again; when
        // no file exists nothing is written. It has the same effect as clearLoginHistoryFlag.
        String filePath = getStorageManager().getDirectory("MISC");
        AccountObject loginObj = AccountObject.load(filePath);
        if (loginObj != null) {
            loginObj.setLoggedIn(false);
            loginObj.save(filePath);
        }
    }

    // 网络恢复后重新登录
    private synchronized void reLogin() {
        // synchronized, so a network callback and requestReLogin running at once take turns.
        TaltevanLog.info("CoService reLogin");
        // Clears the offline file queue's error state before the login attempt.
        this.offlineFileManager.getTaskQueue().resetError();

        AccountObject history = AccountObject.load(getStorageManager().getDirectory("MISC"));

        if (history == null) {
            // Without the saved account file there is nothing to log in with, so only an error is
            // logged.
            TaltevanLog.error("CoService history file not exit,can't reLogin");
        } else if (history.isAutoLogin() && netStateManager.isConnected()) {
            // Logs in only when auto-login is saved and a connection is present, using the saved
            // uid, password and account key with pass type 0 and MainActivity's class name.
            LoginCallback.LoginParams params = new LoginCallback.LoginParams(history.getUid(), history.getPassword(), history.getAccountKey(), 0);
            params.className = MainActivity.class.getName();
            params.flagB = false;
            // inCall is true whenever the voice manager holds a non-zero channel id.
            params.inCall = (this.getRealTimeVoiceManager().getChannelId() == 0) ? false : true;
            params.autoLogin = true;
            LoginCallback.login(this, params);
        }
    }

    private void autoLogin()
    {
        // States 1 and 3 skip the automatic login; any other state with auto-login saved loads
        // local data for the saved username and key, prepares the login and sends a forced-refresh
        // login with the saved uid and pass type 0.
        int currentState = processStateManager.getState();
        if (currentState != 1 && currentState != 3) {
            AccountObject loginObjHolder = AccountObject.load(storageManager.getDirectory("MISC"));
            if (loginObjHolder != null) {
                boolean isAutoLogin = loginObjHolder.isAutoLogin();
                TaltevanLog.info("debug", "CoService(autoLogin) : " + isAutoLogin);
                if (isAutoLogin)
                {
                    String phone = loginObjHolder.getUsername();
                    String pass = loginObjHolder.getPassword();
                    String key = loginObjHolder.getAccountKey();

                    InitLocalDataOp.run(phone, key, null, this);
                    this.loginHelper.prepare();

                    LoginCallback.LoginParams params = new LoginCallback.LoginParams(loginObjHolder.getUid(), pass, key, 0);
                    params.className = null;
                    params.flagB = false;
                    params.inCall = false;
                    params.autoLogin = true;
                    params.forceRefresh = true;
                    LoginCallback.login(this, params);
                }
            }
        }
    }

    // 读取本地保存的设置数据
    private void loadSettingData() {
        // Only needStartPush is copied from the saved record; a missing file leaves the current
        // value.
        HistoryRecord historyInfo = HistoryRecord.load(storageManager.getDirectory("MISC"));
        if (historyInfo != null) {
            settingData.needStartPush = historyInfo.needStartPush;
        } else {
            TaltevanLog.debug("CoService, read SettingData from file, null");
        }
    }

    private void clearAllData() {
        // Clears in-memory message ids, chat sessions and objects; files, queues and managers
        // stay. The three managers exist only after onCreate.
        chatMsgManager.clear();
        chatSessionManager.clear();
        objectManager.cleanAll();
    }


    @Override
    public void onNetWorkStateChanged(int hadNetWorkState, int newState) {
        // 网络从不可用恢复为可用时重新登录
        if (hadNetWorkState == -1 && newState != -1) {
            // -1 is the no-network value here. Leaving -1 triggers a re-login when auto-login is
            // saved, and reLogin loads the same file and checks the connection again.
            AccountObject loginObj = AccountObject.load(this.storageManager.getDirectory("MISC"));
            if (loginObj != null) {
                if (loginObj.isAutoLogin()) {
                    this.reLogin();
                }
            } else {
                TaltevanLog.debug("relong HistoryLoginUserData is not exist");
            }
            TaltevanLog.debug("realTimeVoice onNetWorkStateMgrChange cancelNetDownTimer state = " + this.getRealTimeVoiceManager().getCallState());
            // A call that is still active (call state not -1) stops its network-down timer once
            // the network is back.
            if (this.getRealTimeVoiceManager().getCallState() != -1) {
                this.getRealTimeVoiceManager().cancelNetDownTimer();
                this.getRealTimeVoiceManager().setNetDownTimerActive(false);
            }
        } else if (this.getRealTimeVoiceManager().getCallState() != -1) {
            // Any other change during a call starts the timer: (1, -1) and also (1, 2) start it,
            // while (-1, 1) stops it.
            this.getRealTimeVoiceManager().startNetDownTimer();
        }

        //network good : start AbnormalReporter
        if (netStateManager.isConnected()) {
            // Reporting is turned on whenever the network is connected and never turned off here;
            // only onDestroy disables it.
            AbnormalReporter.setEnabled(true);
        }

        // The offline file manager hears about every state change, recovered or not.
        offlineFileManager.getNetWatcher().onNetChanged();
    }

    public void updateDeviceCheckInfo() {
        // Sends the device-check string, encoded by DeviceIdUtil with false, to clients as a
        // LoginMessage sub 36; nothing is sent when no string is known.
        String str = getDeviceCheckStr();
        if (str == null) {
            TaltevanLog.info("debugTest", "CoService(updateDeviceCheckInfo) : device check str is null");
        } else {
            LoginMessage sendProc = LoginMessage.create(36);
            String encodeStr = DeviceIdUtil.encode(false, str);
            sendProc.setToastContent(encodeStr);
            sendPM(sendProc);
        }
    }

    private String getDeviceCheckStr() {
        // The session cache is tried first, then the app preferences, which also fill the cache;
        // null when neither holds a value.
        String deviceStr = this.userSession.deviceCheckStr;
        if (deviceStr != null) {
            TaltevanLog.info("debugTest", "CoService(getDeviceCheckStr)1 : " + deviceStr);
            return deviceStr;
        }
        deviceStr = AppInfoPrefs.getInstance(this).getDeviceCheckFunctionStr();
        if (deviceStr != null) {
            TaltevanLog.info("debugTest", "CoService(getDeviceCheckStr)2 : " + deviceStr);
            this.userSession.deviceCheckStr = deviceStr;
            return deviceStr;
        }
        return null;
    }

    public void saveDeviceCheckStr(String value) {
        TaltevanLog.info("debugTest", "CoService(saveDeviceCheckStr) : " + value);

        // Three cases: null or empty clears the cache and DeviceIdUtil without touching
        // preferences or notifying clients; a new value is cached, persisted and sent to clients;
        // the value already cached does nothing.
        if (TextUtils.isEmpty(value)) {
            this.userSession.deviceCheckStr = "";
            DeviceIdUtil.clear();
        } else if (!value.equals(this.userSession.deviceCheckStr)) {
            this.userSession.deviceCheckStr = value;
            DeviceIdUtil.clear();
            AppInfoPrefs.getInstance(this).setDeviceCheckFunctionStr(value);
            updateDeviceCheckInfo();
        }
    }


    public static boolean isMsgSoundEnabled() {
        return msgSoundEnabled;
    }

    public static void setMsgSoundEnabled(boolean enabled) {
        msgSoundEnabled = enabled;
    }


    // 清除登陆标记，不是清空文件
    public void clearLoginHistoryFlag() {
        String filePath = storageManager.getDirectory("MISC");
        AccountObject loginObjHolder = AccountObject.load(filePath);
        if (loginObjHolder != null) {
            loginObjHolder.setLoggedIn(false);
            loginObjHolder.save(filePath);
        }
    }

    private void flushPendingData() {
        // Clears the normal and the safe recent lists only when their managers flag them; called
        // before closeService in handler 6 sub 12 and by handler 50004.
        if (this.objectManager.getRecentListManager().needsClear()) {
            this.objectManager.clearRecently();
        }
        if (this.objectManager.getRecentListBG().needsClear()) {
            this.objectManager.clearSafeRecently();
        }
    }


    public void pauseVoice(boolean play) {
        // The sound is muted only while media plays with the screen locked. Otherwise the sound
        // plays when voice is enabled and play is forced true, so vibration follows the vibrate
        // setting alone. When muted, play decides: true with vibrate enabled still vibrates, false
        // does nothing.
        TaltevanLog.info("dev settingData.msgVoice = " + backgroundManager.getObjMgr().voiceEnabled + " / mediaOn = " + settingsObserver.isScreenOn() + ", " + mediaPlaying + ", " + settingsObserver.isScreenLocked());

        boolean canPlay;
        if (mediaPlaying && settingsObserver.isScreenLocked()) {
            canPlay = false;
        } else {
            canPlay = true;
        }
        if (canPlay) {
            if (backgroundManager.getObjMgr().voiceEnabled) {
                this.audioManager.playMsgSound();
            }
            play = canPlay;
        }
        if (play && backgroundManager.getObjMgr().vibrateEnabled) {
            this.audioManager.vibrate();
        }
    }

    /** A short toast from the service, shown on the main thread. */
    public void showToast(final String text) {
        // Toast needs a looper thread; posting to the main looper lets background threads call
        // this.
        new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                android.widget.Toast.makeText(CoService.this, text, android.widget.Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** A call starts: a message sound that is playing stops. */
    public void pauseVoice() {
        if (this.audioManager != null) {
            this.audioManager.stopMsgSound();
        }
    }

    public void pauseVoiceRing() {
        // Starts the ring through the voice-vibrate manager; resumeVoice stops it.
        this.audioManager.startRing();
    }

    public void resumeVoice() {
        this.audioManager.stopRing();
    }


    // 保存设置数据到本地文件
    public void saveSettingData() {
        // Writes settingData under MISC; handler 6 sub 12 calls it right after turning
        // needStartPush off.
        settingData.save(this.storageManager.getDirectory("MISC"));
    }

    private void setMediaPlaying(Boolean playing) {
        mediaPlaying = playing;
    }

    public boolean isMediaPlaying() {
        return mediaPlaying;
    }

    public void addPendingPM(BaseMessage proc) {
        // Held until the initialize activity binds or closeService clears the list.
        pendingPMs.add(proc);
    }

    private void clearPendingPMs() {
        if (this.pendingPMs != null) {
            this.pendingPMs.clear();
        }
    }

    public String getStringRes(int id) {
        return getResources().getString(id);
    }

    public void addDeferredPM(BaseMessage proc) {
        deferredPMs.add(proc);
    }

    public boolean isReadyShowNotify() {
        return readyShowNotify;
    }

    public boolean isReadyShowSafeNotify() {
        return readyShowSafeNotify;
    }

    public void sendPendingPMs() {
        // Sends in insertion order, then empties the list.
        for (int i = 0; i < this.pendingPMs.size(); i++) {
            this.sendPM(pendingPMs.get(i));
        }
        this.pendingPMs.clear();
    }

    // message 的接收者是否可用
    public boolean hasOnlineClients() {
        // True while the dispatcher has at least one bound client.
        return this.messageDispatcher.getClientCount() > 0;
    }

    private void sendDeferredPMs() {
        // Sends in insertion order, then empties the list; called on every client bind.
        for (int i = 0; i < this.deferredPMs.size(); i++) {
            this.sendPM(this.deferredPMs.get(i));
        }
        this.deferredPMs.clear();
    }

    public void loadUid(String key) {
        // Fills the session's uid from preferences for key only while none is set (-1); a stored
        // -1 means no mapping and leaves the session unset, and a null key does nothing.
        if (key != null && this.userSession.userId == -1) {
            int uid = uidLookup.getUserDataPrefs().getUid(key);
            if (uid != -1) {
                TaltevanLog.info("debugTest", "CoService(readUidToLS) : " + uid);
                this.userSession.setUid(uid);
            }
        }
    }

    public Reporter getReporter() {
        return this.reporter;
    }


    public PushManager getPushManager() {
        return pushManager;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        TaltevanLog.error("memoryInfo", "CoService(onLowMemory)");
        // The framework default runs first, then ActivityEvents is told about low memory.
        ActivityEvents.notifyLowMemory(this);
    }

    private AudioDeviceManager audioDeviceManager;

    /** The audio route (speaker, earpiece) for calls, made on first use. */
    public synchronized AudioDeviceManager getAudioDeviceManager() {
        // synchronized, so concurrent first calls still create one instance.
        if (audioDeviceManager == null) {
            audioDeviceManager = new AudioDeviceManager(this);
        }
        return audioDeviceManager;
    }

    /** The user's companies changed: each is refreshed on screen. */
    public void notifyCompanies(List<Integer> companyIds) {
        // Company ids are looked up like user ids in the object manager; ids with no object are
        // skipped.
        for (Integer id : companyIds) {
            HashKeys company = objectManager.getUser(id);
            if (company != null) {
                refreshObject(company);
            }
        }
    }

    /** A chat was opened on screen: its notifications go away. */
    public void notifyChatOpened(final String hashKey) {
        DataHelper.clearAll(this, new DataHelper.Filter() {
            @Override
            public boolean accept(String obj, int eventCode) {
                // Only entries whose object key equals hashKey are accepted; a null hashKey
                // matches nothing.
                return hashKey != null && hashKey.equals(obj);
            }
        });
    }

    /** The user's local database is read; SelfInfo need not open it again. */
    public void onDatabaseLoaded() {
        userSession.initialized = true;
    }

    /** Stores a contact category in the object table. */
    public void saveGroupCategory(GroupCategory category) {
        // Writes the object manager's entry for the category's id into the user database, as
        // handler 2 sub 6 does for a user.
        dataManager.getUserDb().save(objectManager, category.getId());
    }
}
