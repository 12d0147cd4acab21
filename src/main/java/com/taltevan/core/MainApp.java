/*
 * Holds the app-wide state of the main process: onCreate, run once per process, publishes the
 * instance and, only when the process is named after the package, builds the managers, caches and
 * image options that screens then reach through getInstance() and the getters. Construction order
 * matters where one step reads another's result, for example fileUtils before the history import
 * and guideBubbleMgr before any setEnterpriseId. Two objects carry the user: historyUser, the
 * saved account record read from disk, and userViewData, the loaded profile that applyUserInfo and
 * applyUserProfile fill from service messages and saveHistoryUser copies into the record.
 * resetAccountData and performLogout clear that state, and the init* methods at the end build
 * single parts in processes where onCreate did not.
 */
package com.taltevan.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Environment;
import android.os.Process;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.zallarix.sdk.contact.ContactSDK;
import com.zallarix.sdk.contact.ContactSDKCallback;
import com.zallarix.sdk.contact.ContactSDKLogCallback;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.progress.task.ProgressCallback;
import com.progress.task.ProgressTask;
import com.progress.task.ProgressTaskFactory;
import com.tencent.smtt.sdk.QbSdk;
import com.taltevan.activity.ActivityStack;
import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.ChatActivity;
import com.taltevan.activity.InitializeActivity;
import com.taltevan.activity.InputCodeActivity;
import com.taltevan.activity.LoginActivity;
import com.taltevan.activity.MainActivity;
import com.taltevan.activity.SelectMemberActivity;
import com.taltevan.activity.SetCodeActivity;
import com.taltevan.activity.StartActivity;
import com.taltevan.chatMsg.ChatMsgList;
import com.taltevan.chatMsg.ChatMsgManager;
import com.taltevan.chatMsg.EmojiTextDecoder;
import com.taltevan.chatMsg.SafeChatFragment;
import com.taltevan.misc.ActivityEvents;
import com.taltevan.misc.AudioController;
import com.taltevan.misc.PhoneCallMonitor;
import com.taltevan.objmgr.channel.AppListMgr;
import com.taltevan.push.PushManager;
import com.taltevan.misc.BitmapUtils;
import com.taltevan.misc.ChatMsgHelper;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.JumpInfo;
import com.taltevan.misc.ObjectList;
import com.taltevan.misc.ScreenInfo;
import com.taltevan.misc.StatsReporter;
import com.taltevan.misc.TimeUtil;
import com.taltevan.misc.ToolbarMgr;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.misc.abnormalReporter.AbnormalReporter;
import com.taltevan.misc.clipboard.ClipboardHelper;
import com.taltevan.misc.common.CommonData;
import com.taltevan.misc.config.AppConfig;
import com.taltevan.misc.crash.CrashReporter;
import com.taltevan.misc.imageEngine.DefaultImageEngine;
import com.taltevan.misc.imageEngine.ImageEngine;
import com.taltevan.network.NetworkStatus;
import com.taltevan.objmgr.AccountObject;
import com.taltevan.objmgr.ContactMgr;
import com.taltevan.objmgr.HistoryDataMgr;
import com.taltevan.objmgr.HistoryRecord;
import com.taltevan.objmgr.ObjMgrSetup;
import com.taltevan.objmgr.ObjectManager2;
import com.taltevan.objmgr.PeriodicTicker;
import com.taltevan.objmgr.ViewDataMgr;
import com.taltevan.objmgr.channel.ChannelListPresenter;
import com.taltevan.objmgr.channel.ChatImageLoader;
import com.taltevan.objmgr.channel.ConfListManager;
import com.taltevan.objmgr.channel.DepartmentMgr;
import com.taltevan.objmgr.channel.EmoticonManager;
import com.taltevan.objmgr.channel.EnterpriseMgr;
import com.taltevan.objmgr.channel.FileDataSource;
import com.taltevan.objmgr.channel.FriendListMgr;
import com.taltevan.objmgr.channel.FriendMgr;
import com.taltevan.objmgr.channel.GroupPermissionManager;
import com.taltevan.objmgr.channel.GroupSettingManager;
import com.taltevan.objmgr.channel.GuideBubbleMgr;
import com.taltevan.objmgr.channel.ItemCache;
import com.taltevan.objmgr.channel.ItemManager;
import com.taltevan.objmgr.channel.MessageMgr;
import com.taltevan.objmgr.channel.NormalGroupManager;
import com.taltevan.objmgr.channel.PhotoSelectHolder;
import com.taltevan.objmgr.channel.RecentChatManager;
import com.taltevan.objmgr.channel.RecentListManager;
import com.taltevan.objmgr.channel.SessionMgr;
import com.taltevan.objmgr.channel.SettingsMgr;
import com.taltevan.objmgr.channel.ShortVideoManager;
import com.taltevan.objmgr.channel.UserSettings;
import com.taltevan.objmgr.readstate.holder.DataHolder;
import com.taltevan.processPM.LoginMessage;
import com.taltevan.processPM.ProcessMessage;
import com.taltevan.processPM.UserInfoRequest;
import com.taltevan.prefs.AppInfoPrefs;
import com.taltevan.prefs.AppInitHelper;
import com.taltevan.prefs.ChatSettingPrefs;
import com.taltevan.prefs.PrefsHolder;
import com.taltevan.realTimeVoice.RTVStateMgr;
import com.taltevan.serialization.selectMember.transponder.ShareClientNameCardItem;
import com.taltevan.task.taskMgr.TaskManager2;
import com.taltevan.viewData.MsgViewData;
import com.taltevan.viewData.UserViewData;
import com.taltevan.widget.ccenum.BooleanExtended;
import com.taltevan.widget.emoticon.EmojiAssetIndex;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import im.taltevan.R;

import org.slf4j.MDC;

public class MainApp extends Application {
    /**
     * Assigned in onCreate in every process before the main-process check, so getInstance is
     * non-null once the Application has been created; in other processes the object exists but
     * most managers below stay null.
     */
    private static MainApp instance = null;

    /**
     * This field and most manager fields in the class are built only in onCreate's main-process
     * branch; elsewhere their getters return null unless one of the init* methods at the end built
     * that one.
     */
    private MessageRouter messageRouter = null;
    private UserSettings userSettings = null;
    private DataHolder dataHolder = null;
    private ConfListManager confListManager = null;
    private ShortVideoManager shortVideoManager = null;
    private FileUtils fileUtils = null;
    private HistoryDataMgr historyDataMgr = null;
    private PeriodicTicker periodicTicker = null;
    private ImageEngine imageEngine = null;

    public static MainApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        TaltevanLog.info("MainApp onCreate");
        // super.onCreate runs before the instance is published and before any manager is built.
        super.onCreate();
        instance = this;
        // Set up and then switched off in every process; the main-process branch still calls
        // start, flush and report, and what those do while switched off rests on StatsReporter.
        StatsReporter.init(this, 13);
        StatsReporter.setEnabled(false);
        // isMainProcess compares this process's name with the package name, so any other process
        // the app runs in skips the whole block and keeps its fields null.
        if (isMainProcess()) { //仅针对主进程进行这些初始化操作
            TaltevanLog.info("MainApp onCreate initMainAppData !");
            // The slf4j MDC is per thread, so only log records written from this thread carry the
            // processID key.
            MDC.put("processID", String.valueOf(Process.myPid()));
            // Only logs which storage root is in use: the external storage directory when it is
            // mounted, otherwise the data directory.
            TaltevanLog.info("MainApp onCreate initMainAppData ! _dir.getPath()=" + (Environment.getExternalStorageState()
                    .equals(Environment.MEDIA_MOUNTED) ? Environment.getExternalStorageDirectory()
                    : Environment.getDataDirectory()).getPath());
            StatsReporter.start();
            StatsReporter.flush();
            StatsReporter.report(10258, 0);
            // Both callbacks only write trace logs; nothing in onCreate waits for the QbSdk
            // environment to finish its setup.
            QbSdk.PreInitCallback callback = new QbSdk.PreInitCallback() {
                @Override
                public void onViewInitFinished(boolean b) {
                    TaltevanLog.trace("mirror_zh",
                            "MainApp:onViewInitFinished:306" + ": 加载x5内核成功 arg0=" + b);
                }

                @Override
                public void onCoreInitFinished() {
                    TaltevanLog.trace("mirror_zh", "MainApp:onCoreInitFinished:312" + ":x5内核初始化结束");
                }
            };

            // x5内核初始化接口
            QbSdk.initX5Environment(getApplicationContext(), callback);
            // Image options and the xUtils bitmap config come first; they depend on no manager
            // built below.
            initImageOptions();
            initXutils();
            jumpInfo = new JumpInfo();
            // Built early because the result of isStartingFromLauncher is stored into it further
            // down.
            userSettings = new UserSettings(this);
            pendingActivities = new ObjectList<>();
            networkStatus = new NetworkStatus();
            imageEngine = new DefaultImageEngine(this);
            // fileUtils must exist before AppInitHelper.init and importHistoryIfNeeded, both of
            // which read its directories.
            fileUtils = new FileUtils(this);
            activityStack = new ActivityStack();
            historyDataMgr = new HistoryDataMgr(this);
            periodicTicker = new PeriodicTicker();
            chatMsgManager = new ChatMsgManager(this);
            // Same arguments as initDownloadManager passes, so either path yields a task manager
            // with the same configuration.
            taskManager = new TaskManager2(this, 1, "CCFGTaskManager", 10);
            objectManager2 = new ObjectManager2(this);
            rtvStateMgr = new RTVStateMgr(this);
            prefsHolder = new PrefsHolder(this);
            recentListManager = new RecentListManager(this);
            friendListMgr = new FriendListMgr();
            normalGroupManager = new NormalGroupManager();
            channelListPresenter = new ChannelListPresenter();
            itemManager = new ItemManager();
            fileDataSource = new FileDataSource();
            photoSelectHolder = new PhotoSelectHolder<>();
            settingsMgr = new SettingsMgr();
            sessionKeys = new ArrayList<>();
            commonData = new CommonData();
            chatMsgHelper = new ChatMsgHelper(this);

            friendMgr = new FriendMgr(this);
            departmentMgr = new DepartmentMgr(this);
            ObjMgrSetup.init(this);
            chatImageLoader = new ChatImageLoader();
            sessionMgr = new SessionMgr();
            messageMgr = new MessageMgr();
            toolbarMgr = new ToolbarMgr(this);
            contactMgr = new ContactMgr(this);
            itemCache = new ItemCache();
            enterpriseMgr = new EnterpriseMgr(this);
            groupSettingManager = new GroupSettingManager();
            dataHolder = new DataHolder();
            confListManager = new ConfListManager();

            shortVideoManager = new ShortVideoManager();
            // guideBubbleMgr has to exist before setEnterpriseId runs, since that method passes
            // every new id to it.
            guideBubbleMgr = new GuideBubbleMgr();
            emojiTextDecoder = new EmojiTextDecoder();
            recentChatManager = new RecentChatManager(this);
            safeChatFragment = new SafeChatFragment(this);
            groupPermissionManager = new GroupPermissionManager();

            // isStartingFromLauncher is true only when the top task's top activity is this
            // package's StartActivity or InitializeActivity; the inverse is what gets stored.
            userSettings.setNotFromLauncher(!isStartingFromLauncher());
            viewDataMgr = new ViewDataMgr(this);
            // applyUserInfo sends its profile request through this router, so it must exist before
            // any login reply is applied.
            messageRouter = new MessageRouter();
            AppInitHelper.init(this, fileUtils);
            // Ends with readHistoryUser, so after this step historyUser holds the saved account
            // record or null.
            importHistoryIfNeeded();
            AbnormalReporter.init(this);
            // The shared ContactSDK instance is kept here and then configured by initContactSdk,
            // which sets callbacks and the app type before calling its init.
            contactSdk = ContactSDK.getInstance();
            initContactSdk();
            // resetAccountData and createProgressTask both use this map, so it must exist before
            // either of them runs.
            progressTasks = new IndexedMap<>();
            emojiAssetIndex = new EmojiAssetIndex(getAssets());
            emoticonManager = new EmoticonManager();
            crashReporter = new CrashReporter();
            // Each of its two reflective steps catches its own failure, so an exception there does
            // not stop onCreate.
            fixHiddenApiWarning();
            // Registered last in onCreate, before any activity of the process has been created, so
            // activityCount starts from zero; outside the main process nothing is registered and
            // the count stays 0.
            trackActivities();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        TaltevanLog.debug("MainApp.onConfigurationChanged()");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        TaltevanLog.debug("memoryInfo", "MainApp.onLowMemory()");
        // Listeners get the low-memory notice through ActivityEvents before the framework's own
        // handling in super.onLowMemory.
        ActivityEvents.notifyLowMemory(this);
        super.onLowMemory();
    }

    // 通过反射关闭隐藏API的警告提示
    private void fixHiddenApiWarning() {
        // The first step only resolves the hidden PackageParser$Package(String) constructor and
        // makes it accessible; a failure is printed and the second step still runs.
        try {
            Class declaredClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor =
                    declaredClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Gets the process's ActivityThread from its static currentActivityThread method and sets
        // its mHiddenApiWarningShown flag to true, so the platform treats its hidden-API warning
        // as already shown for this process.
        try {
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An Android app's default process is named after its package, so only that process returns
     * true; when findProcessName finds no entry it returns an empty string and this yields false.
     */
    private boolean isMainProcess() {
        String _processName = findProcessName();
        TaltevanLog.debug(new StringBuilder().append("MainApp isInitMainAppData _processName =")
                .append(_processName)
                .append(" , ")
                .append(getPackageName())
                .toString());
        return _processName.equals(getPackageName());
    }

    private String findProcessName() {
        // Walks every running process of the app and keeps the name whose pid equals this one;
        // with no match the empty string set here is returned.
        int myPid = Process.myPid();
        String processName = "";
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            try {
                if (process.pid == myPid) {
                    processName = process.processName;
                }
            } catch (Exception ignore) {

            }
        }
        return processName;
    }

    public MessageRouter getMessageRouter() {
        return messageRouter;
    }

    public UserSettings getUserSettings() {
        return userSettings;
    }

    public DataHolder getDataHolder() {
        return dataHolder;
    }

    public ConfListManager getConfListManager() {
        return confListManager;
    }

    public ShortVideoManager getShortVideoManager() {
        return shortVideoManager;
    }

    public FileUtils getFileUtils() {
        return fileUtils;
    }

    public NetworkStatus getNetworkStatus() {
        return networkStatus;
    }

    public HistoryDataMgr getHistoryDataMgr() {
        return historyDataMgr;
    }

    public PeriodicTicker getPeriodicTicker() {
        return periodicTicker;
    }

    /**
     * Plain concatenation: the file name is appended directly to the string getDirectory returns
     * for U_IMG; getCustomEmoticonPath does the same with U_CUSTOM_EMOTICON.
     */
    public String getUserImagePath(String fileName) {
        return fileUtils.getDirectory("U_IMG") + fileName;
    }

    public String getCustomEmoticonPath(String filename) {
        return fileUtils.getDirectory("U_CUSTOM_EMOTICON") + filename;
    }

    /**
     * 得到指定路径的Bitmap，没有就返回空，忽略大小写,list.length 开销比较大建议不要一直使用
     *
     * @param imagePath 序列化和反序列化出来文件名可能会有一些大小写的问题
     * @return bitmap
     */
    public Bitmap getImageIfFileExists(String imagePath, float _scale) {
        // Looks the file up by case-insensitive name in its parent directory, so a path whose case
        // differs from the stored name still matches; the first match in listing order wins and
        // later ones are not checked.
        File file = new File(imagePath);
        if (file.getParentFile() != null && file.getParentFile().isDirectory()) {
            File[] fileList = file.getParentFile().listFiles();
            for (File f : fileList) {
                if (f.getName().equalsIgnoreCase(file.getName())) {
                    Bitmap bitmap = BitmapUtils.decodeFile(f.getAbsolutePath());
                    if (bitmap == null) {
                        TaltevanLog.error("MainApp(getImageIfFileExists): decoded bitmap failed");
                        return null;
                    }
                    // The final scale makes the bitmap _scale times its width but no wider than
                    // ScreenInfo.quarterWidth. With quarterWidth 270, _scale 2 and width 200: 400
                    // > 270, so s = 270/400 = 0.675, times 2 gives 1.35 and the result is 270
                    // wide. With width 100: 200 ≤ 270, s becomes 2 and the result is 200 wide.
                    float s = _scale * bitmap.getWidth() > ScreenInfo.quarterWidth ?
                            ScreenInfo.quarterWidth / (_scale * bitmap.getWidth()) : 1f;
                    s *= _scale;
                    // An exact factor of 1 keeps the decoded bitmap as is instead of creating a
                    // scaled copy.
                    if (s != 1.0) {
                        bitmap = BitmapUtils.scaleBitmap(bitmap, s);
                    }
                    TaltevanLog.info("MainApp(getImageIfFileExists): get bitmap ignore case sensitive");
                    return bitmap;
                }
            }
        }
        // Reached when the parent is missing or not a directory, or when no entry matches by name.
        TaltevanLog.error("MainApp(getImageIfFileExists): no file matched");
        return null;
    }

    public boolean supportsFeature() {
        return true;
    }

    public ImageEngine getImageEngine() {
        return imageEngine;
    }

    /**
     * Null means no user's data is loaded: hasInitData and isGuestMode test exactly this, and
     * resetAccountData sets it back to null.
     */
    private UserViewData userViewData = null;

    /**
     * Replaces userViewData with a fresh UserViewData for the id whenever none exists or it
     * belongs to another id, dropping every value the old one held; calling again with the current
     * id keeps the object and its data. The guide bubbles are moved to the same id.
     */
    public void setEnterpriseId(int enterpriseId) {
        if (userViewData == null || userViewData.getId() != enterpriseId) {
            userViewData = new UserViewData(enterpriseId);
            guideBubbleMgr.setUid(enterpriseId);
        }
    }

    /**
     * The service logged the user in: its profile (JSON of LoginMessage.getUserInfo), account,
     * phone and password become the own user's data, and the saved account takes its uid and
     * digit id (saveHistoryUser).
     */
    public void applyUserInfo(LoginMessage login) {
        try {
            // A malformed profile string throws here, so nothing below runs and only the error is
            // logged.
            org.json.JSONObject info = new org.json.JSONObject(login.getUserInfo());
            // The own view data is keyed by the user's id (PhotoPreviewViewForHead, SafeChatFragment).
            setEnterpriseId(info.optInt("id"));
            // optInt gives 0 when the id is absent, so such a profile builds view data keyed by 0.
            userViewData.setUserId(info.optInt("id"));
            userViewData.setText(info.optString("name"));
            userViewData.setNickname(info.optString("name"));
            userViewData.setDigitId(info.optString("digitId"));
            userViewData.setSignature(info.optString("signature"));
            userViewData.setTitle(info.optString("head"));
            // The account comes from the login message itself, not from the profile JSON.
            userViewData.setAccount(login.getUsername());
            // A login without a password (the local one a picked account starts) keeps the saved one.
            userViewData.setPassword(TextUtils.isEmpty(login.getPassword()) && historyUser != null ? historyUser.getPassword() : login.getPassword());
            // Only with a saved record is it written back and the per-user cache set up under its
            // digit id; saveHistoryUser copies uid, password, head file and digit id only when the
            // record's account or phone matches this user's.
            if (historyUser != null) {
                saveHistoryUser();
                AppInitHelper.initUserCache(this, historyUser.getDigitId());
            }
            // The name comes with the full profile, asked for here (applyUserProfile).
            messageRouter.send(UserInfoRequest.createForSubCmd(0));
        } catch (org.json.JSONException e) {
            TaltevanLog.error("MainApp, applyUserInfo: " + e);
        }
    }

    /** The own profile as the service sends it (UserInfoRequest sub 0, 30, 38, 41) updates the own user's data. */
    public void applyUserProfile(UserInfoRequest profile) {
        // Sub command 0 updates the profile only when its uid is the loaded user's; any sub
        // command other than 0, 41, 30 or 38, and any message before a user is loaded, changes
        // nothing.
        if (userViewData != null && profile.getSubCMD() == 0 && profile.getUid() == userViewData.getUserId()) {
            userViewData.setText(profile.getNickName());
            userViewData.setNickname(profile.getNickName());
            userViewData.setDigitId(profile.getDigitId());
            userViewData.setSignature(profile.getSignature());
            userViewData.setPhone(profile.getCellphone());
            // the user's enterprises and whether their staff's work phones show (FriendDetailView)
            for (int i = 0; i < profile.getEnterpriseSize(); i++) {
                int enterpriseId = profile.getEnterpriseId(i);
                userViewData.getOrCreateItem(enterpriseId);
                // The current email limit is passed back unchanged, so only the phone limit of
                // each listed enterprise is replaced; enterprises the message does not list keep
                // their values.
                userViewData.setShowPhoneLimit(enterpriseId, profile.getShowPhoneLimit(i), userViewData.getShowEmailLimit(enterpriseId));
            }
        } else if (userViewData != null && profile.getSubCMD() == 41) {
            // the new-device verification switch as the server now keeps it (DeviceVerifyProtocol)
            try {
                // Slot 15 carries a JSON reply; only result 0 applies it, and switch 1 means
                // enabled while any other value means disabled. A parse failure is logged and
                // leaves the flag as it was.
                org.json.JSONObject reply = new org.json.JSONObject(profile.getSlot15());
                if (reply.optInt("result") == 0) {
                    userViewData.setDeviceVerifyEnabled(reply.optInt("switch") == 1);
                }
            } catch (org.json.JSONException e) {
                TaltevanLog.error("MainApp, applyUserProfile: " + e);
            }
        } else if (userViewData != null && profile.getSubCMD() == 30) {
            // whether the user may send and receive offline files (UserLimitCheck 101)
            userViewData.setEnterLimit(profile.getOfflineFileSendRec());
        } else if (userViewData != null && profile.getSubCMD() == 38) {
            // whether the user may use snap chat (UserLimitCheck 13), also for chats opened later
            userViewData.setChatEnabled(profile.getSlot11(0));
        }
    }

    public UserViewData getUserViewData() {
        return userViewData;
    }

    //检查用户时候属于当前正在使用的组织
    public boolean checkEnterpriseAccess(int EnterpriseId) {
        // Returns true when access is refused, not when granted. The checks run in order and the
        // first failing one shows its toast: id 2, no user loaded, not a member, enterprise
        // frozen, user frozen. Example: a member of enterprise 7 whose status extra there is 1
        // sees the frozen-enterprise toast and gets true.
        boolean denied = true;
        if (EnterpriseId == 2) {
            ClipboardHelper.showToast(this, R.string.not_in_any_enterprise_can_not_use_this_function);
        } else if (userViewData == null) {
            ClipboardHelper.showToast(this, R.string.data_is_initing);
        } else if (!userViewData.hasEnterprise(EnterpriseId)) {
            ClipboardHelper.showToast(this, R.string.user_not_in_this_enterprise);
        } else if (userViewData.getStatusExtra(EnterpriseId) == 1) {
            ClipboardHelper.showToast(this, R.string.fail_this_enterprise_is_freeze);
        } else if (userViewData.getHumanStatus(EnterpriseId) == 1) {
            ClipboardHelper.showToast(this, R.string.fail_enterprise_admin_unfreeze_you);
        } else {
            denied = false;
        }
        return denied;
    }

    public boolean isEnterpriseMemberActive(int eid) {
        // With no user loaded every enterprise counts as active; only loaded data can report a
        // member as inactive.
        return userViewData == null || userViewData.isMemberActive(eid);
    }

    public boolean checkNetworkWithToast() {
        // Shorthand for checkNetworkAvailable with the toast shown.
        return checkNetworkAvailable(true);
    }

    /**
     * 检查网络连接状态，如果showToast,则显示相关信息
     *
     * @param showToast 网络不可以时是否显示toast
     * @return 网络是否已连接
     */
    public boolean checkNetworkAvailable(boolean showToast) {
        boolean success = false;
        int status = getNetworkStatus().getStatus();
        // Any status other than 0 counts as connected; the toast shows only when disconnected and
        // showToast is set.
        if (status != 0) {
            success = true;
        } else if (showToast) {
            ClipboardHelper.showToast(this, R.string.net_error_please_check);
        }
        return success;
    }

    public boolean checkNetworkStable(boolean showToast) {
        boolean success = false;
        int status = getNetworkStatus().getStatus();
        // Stricter than checkNetworkAvailable: only status 3 counts. Status 0 shows the no-network
        // toast and any other status the instability toast, so a connected but unstable network
        // returns false with its own message.
        if (status == 3) {
            success = true;
        } else if (showToast) {
            if (getNetworkStatus().getStatus() == 0) {
                ClipboardHelper.showToast(this, R.string.net_error_please_check);
            } else {
                ClipboardHelper.showToast(this, R.string.net_instability_please_check);
            }
        }
        return success;
    }

    public boolean isEnterpriseOwner(int userId) {
        // True only when a user is loaded, its last member id is non-zero and it equals userId; an
        // id of 0 never matches, even when userId is 0.
        if (userViewData != null) {
            int ownerId = userViewData.getLastMemberId();
            if (ownerId != 0 && ownerId == userId)
                return true;
        }
        return false;
    }

    public int getUnsetCode() {
        return -1;
    }

    public void onIdListChanged(@NonNull LinkedList<Integer> idList) {

    }

    public boolean isPersonalAccount() {
        return userViewData != null && userViewData.isPersonalAccount();
    }

    public boolean showPersonalAccountTip() {
        // Returns the same value as isPersonalAccount and, when it is true, also tells the user to
        // create or join an enterprise.
        boolean personal = isPersonalAccount();
        if (personal) {
            ClipboardHelper.showToast(this, R.string.please_create_or_add_enterprise);
        }
        return personal;
    }

    /**
     * 是否为个人版
     */
    public boolean isPersonal() {
        return isPersonalAccount();
    }

    //保留的Activity记录
    private ActivityStack activityStack = null;

    public ActivityStack getActivityStack() {
        return activityStack;
    }

    /**
     * The saved account record: loaded by readHistoryUser, filled from userViewData by
     * saveHistoryUser and written to disk with save. The per-account settings getters below read
     * ChatSettingPrefs through it and fall back to defaults while it is null.
     */
    private AccountObject historyUser = null;

    public void updateHistoryUser(String loginEntity, String account, boolean remember, boolean autoLogin) {
        // Empty inputs change nothing. A new record replaces the old one only when the account
        // differs; for the same account the existing record keeps its uid, password and other
        // values, and only the account and phone settings are written.
        if (!TextUtils.isEmpty(loginEntity) && !TextUtils.isEmpty(account)) {
            if (historyUser == null || !loginEntity.equals(historyUser.getAccount())) {
                historyUser = new AccountObject();
            }
            historyUser.setAccount(loginEntity);
            historyUser.setPhone(account, remember, autoLogin);
        }
    }

    public AccountObject getHistoryUser() {
        return historyUser;
    }

    public void setHistoryUser(AccountObject user) {
        this.historyUser = user;
    }

    /**
     * 保存最终登录时的信息
     */
    public void saveHistoryUser() {
        // With no record in memory the saved one is loaded first; if there is none on disk either,
        // nothing is saved.
        if (historyUser == null) {
            readHistoryUser();
        }
        if (historyUser != null) {
            String account = historyUser.getAccount();
            String phone = historyUser.getPhone();
            //如果此时与用户数据已匹配
            if (userViewData != null && (userViewData.getAccount().equals(account)
                    || userViewData.getPhone().equals(phone))) {
                historyUser.setUid(userViewData.getUserId());
                historyUser.setPassword(userViewData.getPassword());
                // When the U_HEAD directory is known the head file is stored as a full path, else
                // the bare file name from userViewData is kept.
                String dir2 = fileUtils.getDirectory("U_HEAD");
                if (dir2 != null) {
                    historyUser.setHeadFile(dir2 + userViewData.getHeadFile());
                    TaltevanLog.debug("saveHistoryLoginUserData m_userData.getHeadFile() =" + userViewData.getHeadFile());
                } else {
                    historyUser.setHeadFile(userViewData.getHeadFile());
                }
                historyUser.setDigitId(userViewData.getDigitId());
            }
            historyUser.save(fileUtils, true);
        }
    }

    public void readHistoryUser() {
        // Replaces historyUser in every case, with null when nothing loads. A loaded record whose
        // account AppInitHelper rejects is dropped and history.bin in the MISC directory deleted,
        // so it is not read again.
        AccountObject user = AccountObject.load(fileUtils.getDirectory("MISC"));

        if (user != null && !AppInitHelper.isAccountValid(user.getAccount())) {
            TaltevanLog.wtf("debugTest", "MainApp(readHistoryLoginUserData) : the data is not exsist");
            user = null;
            FileUtils.delete(getFileUtils().getDirectory("MISC") + "history.bin");
        }
        historyUser = user;
    }

    // 聊天消息管理器
    private ChatMsgManager chatMsgManager = null;

    public ChatMsgManager getChatMsgManager() {
        return chatMsgManager;
    }

    private TaskManager2 taskManager = null;

    public TaskManager2 getTaskManager() {
        return taskManager;
    }

    public void resetChatMsgManager() {
        if (chatMsgManager != null)
            chatMsgManager.reset();
    }

    private void resetConfList() {
        // The null check lets this run in a process where onCreate never built the manager;
        // resetChatMsgManager checks the same way.
        if (confListManager != null)
            confListManager.reset();
    }


    private EmoticonManager emoticonManager;

    public EmoticonManager getEmoticonManager() {
        return emoticonManager;
    }

    // 最近发送消息会话列表管理器
    private RecentListManager recentListManager = null;

    public RecentListManager getRecentListManager() {
        return recentListManager;
    }

    private PhotoSelectHolder photoSelectHolder = null;

    public PhotoSelectHolder getPhotoSelectHolder() {
        return photoSelectHolder;
    }

    private SettingsMgr settingsMgr = null;

    public SettingsMgr getSettingsMgr() {
        return settingsMgr;
    }

    private void resetPhotoSelect() {
        photoSelectHolder.reset();
    }

    /**
     * 重置最近会话列表
     */
    public void resetRecentListIfNoMain() {
        // 如果主Activity已不在activity stack中，才清空
        if (getActivityStack() == null || getActivityStack().findActivity(MainActivity.class.getName()) == null) {
            recentListManager.reset();
        }
    }

    public void resetRecentChatIfNoMain() {
        // 如果主Activity已不在activity stack中，才清空
        if (getActivityStack() == null || getActivityStack().findActivity(MainActivity.class.getName()) == null) {
            recentChatManager.reset();
        }
    }

    // 好友列表管理
    private FriendListMgr friendListMgr = null;

    public FriendListMgr getFriendListMgr() {
        return friendListMgr;
    }

    /**
     * 重置好友列表
     */
    public void resetFriendList() {
        // Reloads rather than clears, unlike the other resets that resetAccountData calls.
        friendListMgr.reload();
    }

    public void resetGroupSettings() {
        groupSettingManager.clearAll();
    }

    /**
     * 物品列表管理
     */
    private ItemManager itemManager = null;

    public ItemManager getItemManager() {
        return itemManager;
    }

    /**
     * 文件夹数据资源管理
     */
    private FileDataSource fileDataSource = null;

    public FileDataSource getFileDataSource() {
        return fileDataSource;
    }

    /**
     * 重置文件夹数据列表
     */
    private void resetFileDataSource() {
        fileDataSource.reset();
    }

    private FriendMgr friendMgr = null;

    public FriendMgr getFriendMgr() {
        return friendMgr;
    }

    private DepartmentMgr departmentMgr = null;

    public DepartmentMgr getDepartmentMgr() {
        return departmentMgr;
    }

    // 联系人头像获取类
    private ChatImageLoader chatImageLoader = null;

    public ChatImageLoader getChatImageLoader() {
        return chatImageLoader;
    }

    // 普通群组列表数据管理
    private NormalGroupManager normalGroupManager = null;

    public NormalGroupManager getNormalGroupManager() {
        return normalGroupManager;
    }

    private ChannelListPresenter channelListPresenter = null;

    public ChannelListPresenter getChannelListPresenter() {
        return channelListPresenter;
    }

    private SessionMgr sessionMgr = null;

    public SessionMgr getSessionMgr() {
        return sessionMgr;
    }

    private MessageMgr messageMgr = null;

    public MessageMgr getMessageMgr() {
        return messageMgr;
    }

    private ItemCache itemCache = null;

    public ItemCache getItemCache() {
        return itemCache;
    }

    private EnterpriseMgr enterpriseMgr = null;

    public EnterpriseMgr getEnterpriseMgr() {
        return enterpriseMgr;
    }

    private GroupSettingManager groupSettingManager = null;

    public GroupSettingManager getGroupSettingManager() {
        return groupSettingManager;
    }

    private RecentChatManager recentChatManager = null;

    public RecentChatManager getRecentChatManager() {
        return recentChatManager;
    }

    private SafeChatFragment safeChatFragment = null;

    public SafeChatFragment getSafeChatFragment() {
        return safeChatFragment;
    }

    private GroupPermissionManager groupPermissionManager = null;

    public GroupPermissionManager getGroupPermissionManager() {
        return groupPermissionManager;
    }

    private ArrayList<String> sessionKeys = null;

    private void clearSessionKeys() {
        sessionKeys.clear();
    }

    public void resetItemManager() {
        itemManager.reset();
    }

    public void resetNormalGroups() {
        normalGroupManager.reset();
    }

    private RTVStateMgr rtvStateMgr;

    private void cleanRtvData() {
        if (rtvStateMgr != null) {
            rtvStateMgr.cleanAllData();
        }
    }

    public void resetChannelPresenter() {
        channelListPresenter.reset();
    }

    private void resetFriendMgr() {
        friendMgr.reset();
    }

    public void resetChatImageLoader() {
        chatImageLoader.reset();
    }

    public void clearSessions() {
        sessionMgr.clearAll();
    }

    public void clearMessages() {
        messageMgr.clearAll();
    }

    public void clearItemCache() {
        itemCache.clearCache();
    }

    private ToolbarMgr toolbarMgr = null;

    public ToolbarMgr getToolbarMgr() {
        return toolbarMgr;
    }

    private ContactMgr contactMgr = null;

    public ContactMgr getContactMgr() {
        return contactMgr;
    }

    private ViewDataMgr viewDataMgr = null;

    public ViewDataMgr getViewDataMgr() {
        return viewDataMgr;
    }

    private GuideBubbleMgr guideBubbleMgr = null;

    public GuideBubbleMgr getGuideBubbleMgr() {
        return guideBubbleMgr;
    }

    private EmojiTextDecoder emojiTextDecoder = null;

    public EmojiTextDecoder getEmojiTextDecoder() {
        return emojiTextDecoder;
    }

    public void resetAllData() {
        // Also wipes the call state, which resetAccountData keeps; performLogout uses this full
        // reset.
        cleanRtvData();
        resetAccountData();
    }

    /**
     * The account's data, reset before another account logs in (LoginView): all of resetAllData
     * but the call state, whose close time would refuse calls for the new session (checkEnterResult).
     */
    public void resetAccountData() {
        // Every manager touched here must exist, so this belongs to the main process where
        // onCreate built them; only the conference list and chat message manager are null-checked.
        // The recent lists survive while MainActivity is still in the activity stack.
        resetConfList();
        resetChatMsgManager();
        resetRecentListIfNoMain();
        resetRecentChatIfNoMain();
        resetFriendList();
        resetItemManager();
        resetPhotoSelect();
        clearSessionKeys();
        resetFileDataSource();
        resetFriendMgr();
        resetNormalGroups();
        clearItemCache();
        clearSessions();
        clearMessages();
        resetGroupSettings();
        viewDataMgr.clearAll();
        // A reset account starts out not suspended.
        suspended = false;
        resetChatImageLoader();
        departmentMgr.reset();
        dataHolder.reset();
        enterpriseMgr.reset();
        // From here on hasInitData is false, isGuestMode is true and checkEnterpriseAccess answers
        // with the data-initialising toast until a login fills the data again.
        userViewData = null;
        userSettings.reset();
        getActivityStack().setCurrentName("");
        progressTasks.clear();
        guideBubbleMgr.clearCache();
        shortVideoManager.reset();
        emoticonManager.reset();
        groupPermissionManager.clearCaches();
    }

    private CommonData commonData = null;

    public CommonData getCommonData() {
        return commonData;
    }

    private ChatMsgHelper chatMsgHelper = null;

    public ChatMsgHelper getChatMsgHelper() {
        return chatMsgHelper;
    }

    private ObjectList<String> pendingActivities = null;

    public void setPendingActivity(String name, boolean isAdd, BaseActivity activity) {
        // Keeps the names of screens reported as pending and tells the service only when the set
        // switches between empty and non-empty; StartActivity is never counted. Example: with none
        // pending, adding ChatActivity flips the state, so LoginMessage 10 goes out with front
        // true; adding a second name sends nothing; removing both sends front false at the last
        // removal.
        if (name.equals(StartActivity.class.getName())) {
            return;
        }
        boolean nowPending = isNoPendingActivity();
        if (isAdd) {
            pendingActivities.add(name);
        } else {
            pendingActivities.remove(name);
        }
        // XOR of the empty state before and after is true exactly on a switch, so adds or removes
        // that keep the state send nothing; activity must be non-null whenever a switch happens.
        if (nowPending ^ isNoPendingActivity()) {
            LoginMessage loginMessage = LoginMessage.create(10);
            loginMessage.setFront(!isNoPendingActivity());
            activity.registerProcessMessage(loginMessage);
        }
    }

    private NetworkStatus networkStatus = null;
    /**
     * Server time in seconds of the last check that reached the lock decision; it starts at 0, so
     * the first timed check measures the interval from zero.
     */
    private int lastSecurityCheckTime = 0;  // 上次检测锁屏状态时间

    /**
     * The screen last reported in front; checkSecurityCodeSwitch requires it to equal activityName
     * before a return from background can lock.
     */
    private String currentActivityName = null;

    /**
     * 检测安全码状态变化
     */
    public void checkSecurityCodeSwitch(String activityName, boolean isBack, boolean ignoreCheckTime) {
        // 1.保证不在登录相关界面
        if (!TextUtils.isEmpty(currentActivityName) && !TextUtils.isEmpty(activityName) &&
                !currentActivityName.equals(StartActivity.class.getName()) && !currentActivityName.equals(
                InitializeActivity.class.getName()) && !currentActivityName.equals(
                InputCodeActivity.class.getName()) && !currentActivityName.equals(
                SetCodeActivity.class.getName()) && !currentActivityName.equals(LoginActivity.class.getName()) &&
                !activityName.equals(StartActivity.class.getName()) && !activityName.equals(
                InitializeActivity.class.getName()) && !activityName.equals(
                InputCodeActivity.class.getName()) && !activityName.equals(
                SetCodeActivity.class.getName()) && !activityName.equals(LoginActivity.class.getName())) {
            if (historyUser == null) {
                TaltevanLog.error("mirror_zh",
                        "MainApp:checkIsSwitchToSecurityCodeVerityView:1101" + ": m_historyUserData == " + "null");
            } else {
                ChatSettingPrefs _sp = ChatSettingPrefs.getInstance(this, historyUser.getAccountKey(), false);
                if (_sp == null) {
                    TaltevanLog.error("mirror_zh",
                            "MainApp:checkIsSwitchToSecurityCodeVerityView:1106" + ":_sp == null");
                } else {
                    // 2.判断是否需要跳转到安全码验证界面
                    // 2.1.判断配置是否允许验证
                    int lockTime = _sp.getLockTime(-1);
                    boolean isIn = true;
                    // Lock time 0 locks on every return; 5 and 60 lock only after more than 5 or
                    // 60 minutes since the last check; any other value, including the default -1
                    // when unset, never locks on return. Example: lock time 5, last check at 1000,
                    // now 1200: 200 is not over 300, so no lock.
                    if (lockTime != 0) {
                        if (lockTime == 5) {
                            isIn = (TimeUtil.getServerSeconds() - lastSecurityCheckTime) > 5 * 60;
                        } else if (lockTime == 60) {
                            isIn = (TimeUtil.getServerSeconds() - lastSecurityCheckTime) > 60 * 60;
                        } else {
                            isIn = false;
                        }
                    }
                    boolean isOpen = _sp.isOpenSecurityCode(false);
                    // A return from background locks when the interval has passed, the code is on
                    // and the screen is the one last in front; ignoreCheckTime locks whenever the
                    // code is on. Both branches store the current time, so each check that gets
                    // here restarts the interval.
                    if ((isBack && isIn && isOpen && activityName.equals(currentActivityName)) ||
                            (ignoreCheckTime && isOpen)) {
                        BaseActivity baseActivity = activityStack.getCurrentActivity();
                        if (baseActivity != null) {
                            ActivitySwitcher.openInputCode(baseActivity);
                        }
                        lastSecurityCheckTime = TimeUtil.getServerSeconds();
                    } else {
                        lastSecurityCheckTime = TimeUtil.getServerSeconds();
                    }
                }
            }
        }
    }

    public void setCurrentActivityName(String currentActivityName) {
        this.currentActivityName = currentActivityName;
    }


    /**
     * 退出登录，删除当前帐号信息
     */
    public void clearHistoryInfo() {
        // Unlike deleteUserData this keeps the record file, writing back an emptied record, and
        // historyUser stays set.
        if (historyUser == null) {
            this.readHistoryUser();
        }
        if (historyUser == null) {
            TaltevanLog.info("LogoutMenu, 删除当前帐号信息" + ", error=无当前history信息");
            return;
        }
        this.historyUser.clear();
        this.historyUser.save(fileUtils, true);
    }

    /**
     * 退出登录，删除当前帐号信息
     */
    public void deleteUserData() {
        // Removes the history file, the USER directory entry named after the account and the
        // account's AppInitHelper data, then forgets historyUser; with no record anywhere nothing
        // is touched.
        if (historyUser == null) {
            this.readHistoryUser();
        }
        if (historyUser == null) {
            TaltevanLog.info("LogoutMenu, 删除当前帐号信息" + ", error=无当前history信息");
            return;
        }
        String path = fileUtils.getDirectory("MISC") + "history.bin";
        if (!path.equals("")) {
            FileUtils.delete(path);
            TaltevanLog.info("LogoutMenu, 删除当前帐号信息" + ", path_1=" + path);
        }
        String entity = historyUser.getAccount();
        if (!TextUtils.isEmpty(entity)) {
            path = fileUtils.getDirectory("USER") + entity;
            if (!path.equals("")) {
                FileUtils.delete(path);
                TaltevanLog.info("LogoutMenu, 删除当前帐号信息" + ", path_2=" + path);
            }
        }
        AppInitHelper.clearAccount(this, historyUser.getAccount());
        this.setHistoryUser(null);
    }

    public void performLogout(BaseActivity baseActivity, boolean logout) {
        // The loggingOut flag is raised first, then the call stop and LoginMessages 12 and 8 go
        // out through baseActivity before the stack is emptied. The network status is forced to 0,
        // so checkNetworkAvailable reports offline until something sets it again. The login screen
        // opens only when logout is true.
        this.loggingOut = true;
        this.rtvStateMgr.sendRtvStop(baseActivity);
        LoginMessage msg = LoginMessage.create(12);
        baseActivity.registerProcessMessage(msg);
        msg = LoginMessage.create(8);
        baseActivity.registerProcessMessage(msg);
        // resetAllData runs after sendRtvStop, so cleanRtvData wipes the call state only once the
        // stop has been sent.
        this.resetAllData();
        networkStatus.setStatus(0);
        chatMsgManager.clearCallbacks();
        activityStack.clearAll();
        contactSdk.clearAccountInfo();
        if (logout) {
            ActivitySwitcher.openLoginActivity(baseActivity);
        }
    }

    public boolean isNoPendingActivity() {
        return pendingActivities.size() == 0;
    }

    private ObjectManager2 objectManager2;

    public ObjectManager2 getObjectManager2() {
        return objectManager2;
    }

    private PrefsHolder prefsHolder = null;

    public PrefsHolder getPrefsHolder() {
        return prefsHolder;
    }

    private boolean loggingOut = false;

    public boolean isLoggingOut() {
        return loggingOut;
    }

    public void setLoggingOut(boolean loggingOut) {
        this.loggingOut = loggingOut;
    }

    /**
     * 添加消息到聊天界面
     */
    public void addMsgToChat(MsgViewData msg) {
        // Shows a locally made message at once: it goes into the chat float list under the current
        // hash key and is wrapped in a one-message ProcessMessage grouped under the day key of its
        // time, formatted as yyyy.MM.dd. It is delivered only when the current activity's class is
        // exactly ChatActivity; otherwise it stays only in the float list.
        msg.setLocal(true);
        getChatMsgManager().getChatFloatMgr().add(chatMsgManager.getHashKey(), msg);
        ProcessMessage processMessage = ProcessMessage.createChatMsg(chatMsgManager.getHashKey());

        String date = TimeUtil.formatTime(msg.getMsgTime(), "yyyy.MM.dd");
        processMessage.setGroupTotal(0, ChatMsgList.toDayKey(date));
        processMessage.setGroupMsgCount(1);
        processMessage.setFromViewData(0, msg);
        processMessage.resetGroupIndex();
        BaseActivity activity = activityStack.getCurrentActivity();
        if (activity != null && (activity.getClass() == ChatActivity.class)) {
            activity.registerProcessMessage(processMessage);
        }
    }

    public RTVStateMgr getRtvStateMgr() {
        return rtvStateMgr;
    }

    /** The same manager of the call screens' state, under the name the conference screen calls it by. */
    public RTVStateMgr getRtvManager() {
        return rtvStateMgr;
    }

    private boolean suspended = false;

    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    public boolean isSuspended() {
        return suspended;
    }

    private ContactSDK contactSdk = null;

    public ContactSDK getContactSdk() {
        return contactSdk;
    }

    private void initContactSdk() {
        // The SDK is configured in a fixed order: activity callbacks, log bridge, app type, and
        // init as the last step.
        contactSdk.setContactSDKCallback(new ContactSDKCallback() {
            @Override
            public void pushActivity(Activity activity) {
                // Activities the SDK opens join the app's activity stack, so the stack's top
                // activity and clearAll also cover them.
                getActivityStack().push(activity);
            }

            @Override
            public void popActivity(Activity activity) {
                getActivityStack().pop(activity);
            }

            @Override
            public void startShareFromContact(Activity activity) {
                // Needs an app activity on the stack; with none the share is not started and only
                // an error is logged.
                BaseActivity baseActivity = getActivityStack().getTopActivity();
                if (baseActivity == null) {
                    TaltevanLog.error("can not startShareForResultFromContact getRecentlyBaseActivity null");
                } else {
                    Intent intent = new Intent();
                    intent.setClass(activity, SelectMemberActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("1/", new ShareClientNameCardItem());
                    intent.putExtras(bundle);
                    // The intent carries a ShareClientNameCardItem under key 1/ and is recorded in
                    // the stack under SelectMemberActivity before it is started.
                    baseActivity.getMainApp()
                            .getActivityStack()
                            .addIntent(SelectMemberActivity.class, intent);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
                }
            }
        });

        contactSdk.setContactSDKLogCallback(new ContactSDKLogCallback() {
            @Override
            public void i(String tag, String msg) {
                TaltevanLog.info(tag, msg);
            }

            @Override
            public void d(String tag, String msg) {
                TaltevanLog.debug(tag, msg);
            }

            @Override
            public void e(String tag, String msg) {
                TaltevanLog.error(tag, msg);
            }

            @Override
            public void e(String tag, String msg, Throwable tr) {
                TaltevanLog.error(msg, tr);
            }
        });
        // AppConfig.appType 2 maps to 2, 3 and 4 both map to 3, and every other value keeps the
        // default 1.
        int contactAppType = 1;
        switch (AppConfig.appType) {
            case 2:
                contactAppType = 2;
                break;
            case 3:
            case 4:
                contactAppType = 3;
                break;
        }
        contactSdk.setAppType(contactAppType);
        contactSdk.init(this);
    }

    public void requestUserInfo(BaseActivity baseActivity) {
        // Nothing is sent when no user is loaded or the last member id is already set.
        if (userViewData != null && userViewData.getLastMemberId() == 0) {
            // 值为0时重新请求用户信息
            baseActivity.registerProcessMessage(UserInfoRequest.createForSubCmd(24));
        }
    }

    public boolean isTestMode() {
        return false;
    }

    private ArrayList<String> pendingFiles = null;

    public int getPendingFileCount() {
        // The list is created on the first add and set back to null on clear, so a null list
        // counts as zero files.
        return (pendingFiles == null ? 0 : pendingFiles.size());
    }

    public void addPendingFile(String filepath) {
        // Empty paths and paths already listed are ignored, so each file is counted once.
        if (!TextUtils.isEmpty(filepath)) {
            if (pendingFiles == null) {
                pendingFiles = new ArrayList<>();
            }
            if (!pendingFiles.contains(filepath)) {
                pendingFiles.add(filepath);
            }
        }
    }

    public void clearPendingFiles() {
        if (pendingFiles != null) {
            pendingFiles.clear();
            pendingFiles = null;
        }
    }

    private ArrayList<String> cachedPaths = null;

    private JumpInfo jumpInfo = null;

    public JumpInfo getJumpInfo() {
        return jumpInfo;
    }

    /**
     * 消息字体大小
     */
    public int getMsgFontSize() {
        // The per-account settings getters below share one pattern: with no history record or no
        // ChatSettingPrefs they return their fallback, here -1, which is also the default passed
        // when the setting is unset.
        int retVal = -1;
        if (historyUser != null) {
            ChatSettingPrefs _sp = ChatSettingPrefs.getInstance(this, historyUser.getAccount(), false);
            if (_sp != null) {
                retVal = _sp.getMsgFontSize(-1);
            }
        }
        return retVal;
    }

    /**
     * 是否需要开启耳机模式
     */
    public boolean isEarphoneModeEnabled() {
        boolean retVal = false;
        if (historyUser != null) {
            ChatSettingPrefs _sp = ChatSettingPrefs.getInstance(this, historyUser.getAccount(), false);
            if (_sp != null) {
                retVal = _sp.isEarphoneMode(false);
            }
        }
        return retVal;
    }

    /**
     * 图片是否需要备份
     */
    public boolean isImageBackupEnabled() {
        // Image backup falls back to off, while video backup below falls back to on.
        boolean retVal = false;
        if (historyUser != null) {
            ChatSettingPrefs _sp = ChatSettingPrefs.getInstance(this, historyUser.getAccount(), false);
            if (_sp != null) {
                retVal = _sp.isImageBackup(false);
            }
        }
        return retVal;
    }

    /**
     * 视频是否需要备份
     */
    public boolean isVideoBackupEnabled() {
        boolean retVal = true;
        if (historyUser != null) {
            ChatSettingPrefs _sp = ChatSettingPrefs.getInstance(this, historyUser.getAccount(), false);
            if (_sp != null) {
                retVal = _sp.isVideoBackup(true);
            }
        }
        return retVal;
    }

    public int getVoiceChangeSetting() {
        // Voice change falls back to 0 when no setting can be read.
        int retVal = 0;
        if (historyUser != null) {
            ChatSettingPrefs _sp = ChatSettingPrefs.getInstance(this, historyUser.getAccount(), false);
            if (_sp != null) {
                retVal = _sp.getVoiceChangeSetting(0);
            }
        }
        return retVal;
    }

    /**
     * 语音是否需要震动反馈
     */
    public boolean isVoiceFeedbackEnabled() {
        // Both vibration feedback settings, voice and video, fall back to on.
        boolean retVal = true;
        if (historyUser != null) {
            ChatSettingPrefs _sp = ChatSettingPrefs.getInstance(this, historyUser.getAccount(), false);
            if (_sp != null) {
                retVal = _sp.isVoiceFeedback(true);
            }
        }
        return retVal;
    }

    /**
     * 视频是否需要震动反馈
     */
    public boolean isVideoFeedbackEnabled() {
        boolean retVal = true;
        if (historyUser != null) {
            ChatSettingPrefs _sp = ChatSettingPrefs.getInstance(this, historyUser.getAccount(), false);
            if (_sp != null) {
                retVal = _sp.isVideoFeedback(true);
            }
        }
        return retVal;
    }

    public Bitmap getScaledImage(String path, float scale) {
        // Same as loadScaledBitmap with the border added.
        return loadScaledBitmap(path, scale, true);
    }

    public Bitmap loadScaledBitmap(String path, float scale, boolean addBorder) {
        // Same scaling rule as getImageIfFileExists, without the case-insensitive lookup. A null
        // path or missing file leaves the bitmap null, and addBorder passes null through. Example:
        // quarterWidth 270, scale 1.5, width 120: 180 ≤ 270, so s is 1.5 and the bitmap becomes
        // 180 wide; the border then draws it into a 5-pixel inset, 170 wide on a 180-wide canvas.
        Bitmap bmap = null;
        if (path != null) {
            if (FileUtils.fileExists(path)) {
                bmap = BitmapUtils.decodeFile(path);
                if (bmap == null) {
                    TaltevanLog.error("errorPoint", "MainApp, getImage, path=" + path + ", file fail to bitmap");
                    return null;
                }
                float s = scale * bmap.getWidth() > ScreenInfo.quarterWidth ?
                        ScreenInfo.quarterWidth / (scale * bmap.getWidth()) : 1f;
                s *= scale;
                if (s != 1.0) {
                    bmap = BitmapUtils.scaleBitmap(bmap, s);
                }
            } else {
                TaltevanLog.error("errorPoint", "MainApp, getImage, path=" + path + ", file not exist");
            }
        }
        if (addBorder) {
            bmap = addBorder(bmap);
        }
        return bmap;
    }


    /**
     * 添加图像圆角
     */
    public static Bitmap roundCorners(Bitmap bitmap, float roundPixel) {
        // Returns a new ARGB_8888 bitmap with the corners cut to radius roundPixel and recycles
        // the input, so the caller must not use the passed bitmap afterwards.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF roundRect = new RectF(rect);
        paint.setAntiAlias(true);
        paint.setColor(Color.RED); //不能为空,随便什么值都可以
        paint.setXfermode(null); //需要清除上次的设置,不然会出现图片不显示的情况
        paint.setAntiAlias(true);
        paint.setAlpha(255);
        // The red rounded rectangle is only a mask: with SRC_IN the bitmap drawn next keeps its
        // pixels where the mask is opaque, and everything outside the rounded shape stays
        // transparent.
        canvas.drawRoundRect(roundRect, roundPixel, roundPixel, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        bitmap.recycle();
        return output;
    }


    /**
     * 获取字符串资源
     */
    public synchronized String getResString(int id) {
        Resources res = getResources();
        return res.getString(id);
    }

    /**
     * 获取color
     */
    public int getColorRes(int id) {
        Resources res = getResources();
        return res.getColor(id);
    }

    /**
     * 给图片加边框
     */
    private Bitmap addBorder(Bitmap src) {
        // Draws src into a transparent canvas with a 5-pixel margin on each side. A side under 20
        // pixels grows by 10, so the image keeps that size inside the margin; a larger side keeps
        // the canvas size and the image shrinks by 10. Example: 16×40 becomes a 26×40 canvas with
        // src drawn into (5,5)-(21,35), 16 wide and squeezed from 40 to 30 high. Null returns
        // null; a failed allocation returns src unchanged.
        Bitmap dest = null;
        Bitmap out = null;
        if (src == null) {
            return dest;
        }
        int width = src.getWidth();
        int height = src.getHeight();
        if (width < 20) {
            width += 10;
        }
        if (height < 20) {
            height += 10;
        }
        try {
            out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            return src;
        }
        if (out == null) {
            return src;
        }
        Canvas canvas = new Canvas(out);
        final Rect srcRect = new Rect(0, 0, src.getWidth(), src.getHeight());
        final Rect destRect = new Rect(5, 5, width - 5, height - 5);
        // Fills the canvas with fully transparent pixels before the image is drawn.
        canvas.drawARGB(0, 0, 0, 0);
        //最终根据srcRect取出源的内容到destRect中目的区域中
        canvas.drawBitmap(src, srcRect, destRect, null);
        dest = out;
        return dest;

    }

    //-----------------------------------------图像文件加载规则---------------------------------------//
    private DisplayImageOptions imageOptions = null; //默认选项
    private DisplayImageOptions imageOptionsRgb565 = null; //默认选项，RGB_565
    private DisplayImageOptions imageOptionsArgb = null; //默认选项，ARGB_8888
    private DisplayImageOptions enterpriseImageOptions = null; //企业头像

    /**
     * xUtils helpers set up by initXutils in the main process.
     */
    private com.taltevan.misc.BitmapUtils xutilsBitmapUtils = null;
    private BitmapDisplayConfig xutilsBitmapConfig = null;

    /**
     * 存放同时运行的的进度条任务
     */
    private IndexedMap<Integer, ProgressTask> progressTasks;

    /**
     * loader
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public DisplayImageOptions getImageOptions() {
        return imageOptions;
    }

    public DisplayImageOptions getImageOptionsRgb565() {
        return imageOptionsRgb565;
    }

    public DisplayImageOptions getImageOptionsArgb() {
        return imageOptionsArgb;
    }

    public DisplayImageOptions getEnterpriseImageOptions() {
        return enterpriseImageOptions;
    }

    public com.taltevan.misc.BitmapUtils getXutilsBitmapUtils() {
        return xutilsBitmapUtils;
    }

    public BitmapDisplayConfig getXutilsBitmapConfig() {
        // The config object is shared, so the failed-load drawable is cleared on every call and a
        // value one caller set does not carry over to the next.
        xutilsBitmapConfig.setLoadFailedDrawable(null);
        return xutilsBitmapConfig;
    }

    public EmojiAssetIndex getEmojiAssetIndex() {
        return emojiAssetIndex;
    }

    private void initImageOptions() {
        // Default options: fade in over 300 ms, cache on disk only and decode at the exact size in
        // ARGB_8888.
        imageOptions = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .cacheInMemory(false)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(300))
                .build();
        // RGB_565 uses 2 bytes per pixel instead of 4, halving memory; these options also show
        // placeholders while loading and on failure, follow EXIF orientation and cache on disk
        // only.
        imageOptionsRgb565 = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.image_black_default_load_fail)
                .showImageOnLoading(R.drawable.image_black_default_loading)
                .showImageOnFail(R.drawable.image_black_default_load_fail)
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .cacheInMemory(false)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .displayer(new com.nostra13.universalimageloader.core.b.d(0, 500))
                .build();
        // Same placeholders as the RGB_565 set but full ARGB_8888 colour, and also cached in
        // memory.
        imageOptionsArgb = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.image_black_default_load_fail)
                .showImageOnLoading(R.drawable.image_black_default_loading)
                .showImageOnFail(R.drawable.image_black_default_load_fail)
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .considerExifParams(true)
                .displayer(new com.nostra13.universalimageloader.core.b.d(0, 0))
                .build();
        // 企业头像
        enterpriseImageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_default_enterprise)
                .showImageOnFail(R.drawable.ic_default_enterprise)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer())
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();               //创建DisplayImageOption
    }

    private void initXutils() {
        // Bitmaps loaded through xUtils are capped at the screen size and decoded as RGB_565.
        xutilsBitmapUtils = new com.taltevan.misc.BitmapUtils(this);
        xutilsBitmapConfig = new BitmapDisplayConfig();
        xutilsBitmapConfig.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(this));
        xutilsBitmapConfig.setShowOriginal(true);
        xutilsBitmapConfig.setBitmapConfig(Bitmap.Config.RGB_565);
    }
    //-----------------------------------------图像文件加载规则 end---------------------------------------//


    /**
     * 导入历史登录用户数据
     */
    private void importHistoryIfNeeded() {
        // The import runs only while AppInitHelper reports import state 0 and the record is
        // missing or not marked imported. The record is then saved back, created when missing, and
        // historyUser is read last.
        HistoryRecord historyRecord = HistoryRecord.load(fileUtils.getDirectory("MISC"));
        if (AppInitHelper.getInstance().getImportState() == 0) {
            boolean needImport = historyRecord == null || !historyRecord.imported;
            TaltevanLog.info("MainApp, importHistoryDataToSp, setting=" + (historyRecord == null ? "null"
                    : "" + historyRecord.imported) + ", needImport=" + needImport);
            if (needImport) {
                AppInitHelper.importHistoryData(this, fileUtils);
            }
        }
        if (historyRecord == null) {
            historyRecord = new HistoryRecord();
        }
        historyRecord.imported = false;
        historyRecord.save(fileUtils.getDirectory("MISC"));
        this.readHistoryUser();
    }

    /**
     * 判断app是否是由桌面launcher启动的
     */
    public boolean isStartingFromLauncher() {
        // Returns true only when the top task's top activity belongs to this package and is
        // StartActivity or InitializeActivity; a SecurityException, no task list or any other top
        // activity gives false.
        boolean FromLauncher = false;
        ActivityManager _am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> _activities;
        try {
            // Asks for at most one task, the top one; the loop below only logs it.
            _activities = _am.getRunningTasks(1);
        } catch (SecurityException e) {
            TaltevanLog.error("SecurityException:无权限 \n" + e.getMessage());
            return FromLauncher;
        }
        if (_activities == null) {
            TaltevanLog.error("MainApp getActInfo getRunningTasks is NULL");
        } else {
            if (_activities.size() > 0) {
                for (int i = 0; i < _activities.size(); i++) {
                    TaltevanLog.info(_activities.size() + " MainApp getActInfo getRunningTasks is " + i + " , " +
                            _activities.get(i).topActivity.getPackageName() + ":" +
                            _activities.get(i).topActivity.getClassName());
                }
                if (this.getPackageName().equals(_activities.get(0).topActivity.getPackageName())) {
                    String className = _activities.get(0).topActivity.getClassName();
                    if (StartActivity.class.getName().equals(className) ||
                            InitializeActivity.class.getName().equals(className)) {
                        return true;
                    }
                }
            }
            TaltevanLog.error("MainApp getActInfo getRunningTasks is invalid");

        }
        return FromLauncher;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs after the base context is attached and before onCreate, so classes
        // in the secondary dex files can be loaded from onCreate on.
        MultiDex.install(this);
    }

    public ProgressTask createProgressTask(String f, int quality) {
        // The callback needs the task it belongs to, but the task exists only once create returns,
        // so a one-element array carries it in. The task is kept in progressTasks under its hash
        // code and removed on its first onProgress call; a call that arrives during create, before
        // the array is filled, removes nothing.
        final ProgressTask[] holder = new ProgressTask[1];
        ProgressTask task = ProgressTaskFactory.create(this, f, quality, new ProgressCallback() {
            @Override
            public void onProgress(int progress) {
                if (holder[0] != null) {
                    progressTasks.remove(holder[0].hashCode());
                }
            }
        });
        holder[0] = task;
        progressTasks.put(task.hashCode(), task);
        return task;
    }

    private BooleanExtended defaultState = BooleanExtended.TRUE;

    /**
     * Tri-state: UNDEFINE until setSecureFlag stores the service's answer. While undefined, each
     * getSecureFlag call with an activity sends LoginMessage 36 again and callers get UNDEFINE
     * back; isWebJumpBlocked treats anything but TRUE as not blocked.
     */
    private BooleanExtended secureFlag = BooleanExtended.UNDEFINE;

    public BooleanExtended getSecureFlag(@Nullable BaseActivity baseActivity) {
        if (secureFlag == BooleanExtended.UNDEFINE && baseActivity != null) {
            baseActivity.registerProcessMessage(LoginMessage.create(36));
        }
        return secureFlag;
    }

    public void setSecureFlag(boolean isSecureFlag) {
        secureFlag = isSecureFlag ? BooleanExtended.TRUE : BooleanExtended.FALSE;
    }

    public CrashReporter getCrashReporter() {
        return crashReporter;
    }

    private EmojiAssetIndex emojiAssetIndex;

    private CrashReporter crashReporter;



    // ---- members the screens call that the first commit lacked

    private AudioController audioController = null;
    private AppListMgr appListMgr = null;
    /**
     * Changed only by the lifecycle callbacks that trackActivities registers.
     */
    private int activityCount = 0;
    /**
     * Set by setLoginState and cleared by clearLoginState and restartClient.
     */
    private boolean loggedIn = false;
    private boolean exitPending = false;
    private boolean syncEnabled = true;
    private String currentHashKey = null;
    private MainActivity messageLoopActivity = null;

    /** Counts the activities alive, for getActivityCount. */
    private void trackActivities() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Created minus destroyed gives the number of activities of this process that are
                // still alive.
                activityCount++;
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activityCount--;
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    public int getActivityCount() {
        return activityCount;
    }

    public synchronized AudioController getAudioController() {
        // Built on first use; the method is synchronized, so concurrent first calls share one
        // instance. getAppListMgr builds its manager the same way.
        if (audioController == null) {
            audioController = new AudioController(this);
        }
        return audioController;
    }

    public PhoneCallMonitor getPhoneCallMonitor() {
        return PhoneCallMonitor.getInstance();
    }

    public synchronized AppListMgr getAppListMgr() {
        if (appListMgr == null) {
            appListMgr = new AppListMgr();
        }
        return appListMgr;
    }

    /** The service's push manager; null before the service has started. */
    public PushManager getPushManager() {
        CoService service = CoService.getInstance();
        return service == null ? null : service.getPushManager();
    }

    /** The chat text size level of the font setting (FontUtils.getTextSize). */
    public int getMsgPageSize() {
        return getMsgFontSize();
    }

    /** App board cells are a quarter of the screen wide and square. */
    public int getBoardWidth() {
        return ScreenInfo.quarterWidth;
    }

    public int getBoardHeight() {
        return ScreenInfo.quarterWidth;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoginState(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    /** A user's data is loaded in the UI. */
    public boolean hasInitData() {
        return userViewData != null;
    }

    /** More than one account has stored data on this device. */
    public boolean hasMultipleAccounts() {
        // Counts entries in the USER directory; a missing directory lists null and gives false,
        // and exactly one entry also gives false.
        String dir = fileUtils.getDirectory("USER");
        String[] users = dir == null ? null : new File(dir).list();
        return users != null && users.length > 1;
    }

    /** The intro guide shows until the user confirms it (AppInfoPrefs.setFirstGuide). */
    public boolean shouldShowAdvert() {
        // A missing value reads as 0, so the guide shows until the stored first_guide value
        // becomes 5.
        return AppInfoPrefs.getInstance(this).getIntOrDefault("first_guide", 0) != 5;
    }

    /** No user is logged in on this device. */
    public boolean isGuestMode() {
        return userViewData == null;
    }

    public boolean isOfflineMode() {
        // Status 0 is the same disconnected state that checkNetworkAvailable refuses.
        return networkStatus.getStatus() == 0;
    }

    /** In secure mode links do not open in the browser. */
    public boolean isWebJumpBlocked() {
        return secureFlag == BooleanExtended.TRUE;
    }

    /** Searching with an enterprise reaches its members too. */
    public boolean isExtendedSearch() {
        return userViewData != null && !userViewData.isPersonalAccount();
    }

    /** Chats of these object types (friend, group, channel) open from lists. */
    public boolean isChatTypeEnabled(int type) {
        return type == 0 || type == 1 || type == 8;
    }

    /** Friends are objects of type 0. */
    public boolean isFriend(int type) {
        return type == 0;
    }

    /** The system account that sends notices. */
    public boolean isOfficial(int id) {
        return id == 694038984;
    }

    /**
     * A login by phone verification is done: the record loginAccount kept, with what the reply
     * added, is saved (as LoginView's login does), and no login is taken as running.
     */
    public void clearLoginState() {
        loggedIn = false;
        saveHistoryUser();
    }

    /** Keeps the account just logged in by phone verification. */
    public void loginAccount(String digitId, String password, boolean remember, boolean autoLogin) {
        // digitId fills both the account and the phone of the record, so saveHistoryUser's match
        // against userViewData can succeed on either; the password is set before the save writes
        // the record.
        updateHistoryUser(digitId, digitId, remember, autoLogin);
        historyUser.setPassword(password);
        saveHistoryUser();
    }

    public void markExitPending() {
        exitPending = true;
    }

    public void setForegroundActivity(String name, boolean foreground, boolean fromMain) {
        // Only a foreground report changes the name that checkSecurityCodeSwitch compares with.
        if (foreground) {
            setCurrentActivityName(name);
        }
    }

    public void setCurrentHashKey(String hashKey) {
        currentHashKey = hashKey;
    }

    public String getCurrentHashKey() {
        return currentHashKey;
    }

    public void setMessageLoopActivity(MainActivity activity) {
        messageLoopActivity = activity;
    }

    public MainActivity getMessageLoopActivity() {
        return messageLoopActivity;
    }

    public void setSyncEnabled(boolean enabled) {
        syncEnabled = enabled;
    }

    /** Logs the service out so the login screen starts from no session. */
    public void restartClient(LoginActivity activity, boolean relogin) {
        // Unlike performLogout this keeps all account data and the activity stack: it only sends
        // LoginMessage 12, marks the network as down and clears the logged-in flag.
        activity.registerProcessMessage(LoginMessage.create(12));
        networkStatus.setStatus(0);
        loggedIn = false;
    }

    // The steps InitializeActivity runs before opening the first screen: each builds its part
    // when onCreate has not (in a process other than the main one).

    public void initStorage() {
        // Each init* step builds its object only when it is null, so in the main process, where
        // onCreate already built it, the call keeps onCreate's object.
        if (fileUtils == null) {
            fileUtils = new FileUtils(this);
        }
        fileUtils.getDirectory("MISC");
    }

    public void initPreferences() {
        if (prefsHolder == null) {
            prefsHolder = new PrefsHolder(this);
        }
    }

    public void initImageCache() {
        if (chatImageLoader == null) {
            chatImageLoader = new ChatImageLoader();
        }
    }

    public void initContactCache() {
        if (contactMgr == null) {
            contactMgr = new ContactMgr(this);
        }
    }

    public void initGroupCache() {
        if (normalGroupManager == null) {
            normalGroupManager = new NormalGroupManager();
        }
    }

    public void initChannelCache() {
        if (channelListPresenter == null) {
            channelListPresenter = new ChannelListPresenter();
        }
    }

    public void initMessageCache() {
        if (chatMsgManager == null) {
            chatMsgManager = new ChatMsgManager(this);
        }
    }

    public void initDownloadManager() {
        if (taskManager == null) {
            // Same configuration as onCreate uses.
            taskManager = new TaskManager2(this, 1, "CCFGTaskManager", 10);
        }
    }

    public void initNotificationManager() {
        // Notification channels exist from API 26 on; creating the messages channel again with the
        // same id does not add a second one.
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            android.app.NotificationManager manager = (android.app.NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new android.app.NotificationChannel("messages",
                    getString(R.string.app_name), android.app.NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    public void initSoundPool() {
        // The sound setup is the lazily built AudioController.
        getAudioController();
    }

    public void initEmoticons() {
        if (emoticonManager == null) {
            emoticonManager = new EmoticonManager();
        }
    }

    public void initThemes() {
        if (toolbarMgr == null) {
            toolbarMgr = new ToolbarMgr(this);
        }
    }
}
