/*
 * Starts the app's screens. Most static methods build an explicit Intent for one target activity,
 * pack their arguments as extras under fixed string keys, and pass it to the calling BaseActivity,
 * mostly through startActivityInSlide. Some paths put data into shared app state instead of the
 * intent, and the target screen reads it from there: the photo select holder's handler, the view
 * data manager's selected item, the chat message manager's current chat, or the safe chat
 * fragment's chat object. Camera, microphone and location screens are started from onGranted of a
 * PermissionRequester request. Chat switching keeps a static pending-chat key and time, which
 * switchToPendingChat, returnToPendingChat and clearPendingChat read and clear. ActivityBuilder is
 * one shared builder for generic starts that carry optional extras and a statistics code.
 */
package com.taltevan.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.sdk.iminc.SinaWBShareActivity;
import com.taltevan.activity.config.ConfigSettingActivity;
import com.taltevan.activity.config.GetNormalLogActivity;
import com.taltevan.activity.deviceSmsVerify.DeviceConfirmActivity;
import com.taltevan.activity.deviceSmsVerify.PhoneVerifyActivity;
import com.taltevan.activity.deviceSmsVerify.PhoneVerifyLoginActivity;
import com.taltevan.activity.location.DetailLocationActivity;
import com.taltevan.activity.location.ShareLocationActivity;
import com.taltevan.activity.memorandum.MemorandumFilterActivity;
import com.taltevan.activity.memorandum.MemorandumIndexActivity;
import com.taltevan.activity.memorandum.MemorandumLabelActivity;
import com.taltevan.activity.memorandum.MemorandumRichEditTextActivity;
import com.taltevan.activity.realtimevoice.RTVConferenceCallingActivity;
import com.taltevan.activity.realtimevoice.RTVFeedbackActivity;
import com.taltevan.activity.realtimevoice.RTVSingleActivity;
import com.taltevan.activity.realtimevoice.VideoCallActivity;
import com.taltevan.activity.remind.RemindDetailActivity;
import com.taltevan.activity.remind.RemindMainActivity;
import com.taltevan.activity.reportViolation.ReportViolationEditActivity;
import com.taltevan.activity.verifyMember.VerifyMemberActivity;
import com.taltevan.activity.verifyNorgroup.VerifyNorgroupActivity;
import com.taltevan.activity.verifyNorgroup.VerifyNorgroupDetailActivity;
import com.taltevan.activity.webdisk.FileActivity;
import com.taltevan.activity.webdisk.FileSelectActivity;
import com.taltevan.activity.webdisk.FileSelectVideoAlbumActivity;
import com.taltevan.activity.webdisk.FileSelectVideoSelectActivity;
import com.taltevan.activity.webdisk.LocalFileActivity;
import com.taltevan.activity.webdisk.WebFileListActivity;
import com.taltevan.activity.webdisk.WebFileLocalActivity;
import com.taltevan.activity.webdisk.WebFilePreviewActivity;
import com.taltevan.chatMsg.ChatMsgManager;
import com.taltevan.chatMsg.SafeChatFragment;
import com.taltevan.core.MainApp;
import com.taltevan.misc.PendingChatClearTask;
import com.taltevan.misc.StatsReporter;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.misc.permission.PermissionCallback;
import com.taltevan.misc.permission.PermissionRequester;
import com.taltevan.objects.HashKeys;
import com.taltevan.objects.other.QRCode.QRCodeInfo.QRCodeGroupInfoItem;
import com.taltevan.objects.other.QRCode.QRCodeInfo.QRCodeInfoBaseItem;
import com.taltevan.objects.other.QRCode.QRCodeInfo.QRCodeMyInfoItem;
import com.taltevan.objects.other.QRCode.QRCodeLogin.QRCodeBaseItem;
import com.taltevan.objects.other.WebDataHolder;
import com.taltevan.processPM.PmRequest;
import com.taltevan.processPM.ProcessMessage;
import com.taltevan.serialization.MediaAttachment;
import com.taltevan.serialization.QRScan.QRScanBase;
import com.taltevan.serialization.channelGroup.ChannelGroupItemBase;
import com.taltevan.serialization.location.DetailLocationItemBase;
import com.taltevan.serialization.location.SelectLocationItemBase;
import com.taltevan.serialization.selectMember.SelectMemberItemBase;
import com.taltevan.serialization.webShowCallback.BaseWebShowCallback;
import com.taltevan.viewData.BaseViewData;
import com.taltevan.viewData.UserViewData;
import com.taltevan.viewData.imageOpt.BaseImageOpt;
import com.taltevan.viewData.picker.ImageUiActions;
import com.taltevan.viewData.picker.ImageUiCallback;
import com.taltevan.viewData.picker.ImageUiListener;
import com.taltevan.viewData.picker.PreviewUiCallback;
import com.taltevan.viewData.picker.SendUiCallback;
import com.taltevan.widget.listener.PageFilter;

import im.taltevan.R;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * ActivitySwitcher是一个跳转辅助类
 * 封装了起始页、登录、注册、聊天、文件服务、设置、扩展页面等常用页面的跳转方法
 */
public class ActivitySwitcher {


    /**
     * Coservice被杀死后，打开启动页
     *
     * @param activity activity activity
     */
    public static void openStartActivityAfterKill(BaseActivity activity) {
        // The message carries the text from TaltevanLog.stackTraceText, so the call path that led
        // to this restart is logged next to it.
        TaltevanLog.info("ActivitySwithcer : switch to start Activity after Coservice is killed" + TaltevanLog.stackTraceText());
        Intent intent = new Intent();
        // service_killed is set to true on this path only; no other method in this class starts
        // StartActivity or puts that extra.
        intent.putExtra("service_killed", true);
        intent.setClass(activity, StartActivity.class);
        activity.startActivityInSlide(intent);
    }

    /**
     * 打开初始化页
     *
     * @param activity activity
     */
    public static void openInitializeActivity(BaseActivity activity) {
        Intent intent = new Intent();
        // No extras are added, so InitializeActivity receives an intent holding only its target
        // class.
        intent.setClass(activity, InitializeActivity.class);
        activity.startActivityInSlide(intent);
    }

    /**
     * 打开首页
     *
     * @param activity activity
     * @param extras   extras
     */
    public static void openMainActivityWithBundle(BaseActivity activity, Bundle extras) {
        Intent intent = new Intent();
        intent.setClass(activity, MainActivity.class);
        // When extras is null the intent carries no bundle at all, so MainActivity sees no PAGE
        // key. When a bundle is given, PAGE is forced to -1 in the caller's own Bundle object
        // before its mappings are copied into the intent, replacing any PAGE the caller set.
        // Example: a bundle holding PAGE 3 arrives as PAGE -1, and the caller's bundle also reads
        // -1 afterwards.
        if (extras != null) {
            extras.putInt("PAGE", -1);
            intent.putExtras(extras);
        }
        activity.startActivityInSlide(intent);
    }

    /**
     * 打开设置密码页
     *
     * @param activity       activity
     * @param checkinAccount checkinAccount
     * @param userPW         userPW
     */
    public static void openSettingPassword(BaseActivity activity, String checkinAccount, String userPW) {
        Intent intent = new Intent();
        intent.setClass(activity, SettingPasswordActivity.class);
        // The account goes under the key "1/" and the password under "2/". The receiving screen
        // must read the same keys, so a key change here has to be made on both sides.
        intent.putExtra("1/", checkinAccount);
        intent.putExtra("2/", userPW);
        activity.startActivityInSlide(intent);
    }

    /**
     * 打开登录页
     *
     * @param activity activity
     */
    public static void openLoginActivity(BaseActivity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, LoginActivity.class);
        activity.startActivityInSlide(intent);
    }

    /**
     * @param activity    activity
     * @param key_type    key_type
     * @param key_account key_account
     * @param key_pw      key_pw
     */
    public static void openLoginWithCredentials(BaseActivity activity,
                                                int key_type,
                                                String key_account,
                                                String key_pw) {
        Intent intent = new Intent();
        intent.setClass(activity, LoginActivity.class);
        // The entrance type, account and password share one Bundle under key_entrance_type,
        // key_phone_pasword and key_md5_password. These exact spellings are what the login screen
        // has to look up.
        Bundle bundle = new Bundle();
        bundle.putInt("key_entrance_type", key_type);
        bundle.putString("key_phone_pasword", key_account);
        bundle.putString("key_md5_password", key_pw);
        intent.putExtras(bundle);
        activity.startActivityInSlide(intent);
    }

    /**
     * 打开微博分享
     *
     * @param activity activity
     */
    public static void openSinaWbShare(BaseActivity activity) {
        Intent intent = new Intent();
        // SinaWBShareActivity comes from the com.sdk.iminc package, not from this app's activity
        // packages, yet it is started the same way as the app's own screens.
        intent.setClass(activity, SinaWBShareActivity.class);
        activity.startActivityInSlide(intent);
    }

    /**
     * 打开引导页
     *
     * @param activity activity
     */
    public static void openAdvertGuide(BaseActivity activity) {
        // Uses the two-argument Intent constructor, which sets the same explicit target that
        // setClass sets in the neighbouring methods.
        Intent intent = new Intent(activity, AdvertGuideActivity.class);
        activity.startActivityInSlide(intent);
    }

    /**
     * 打开首页
     *
     * @param activity activity
     */
    public static void openMainActivityDefault(BaseActivity activity) {
        // openMainActivityPage treats -1 as "no page", so this entry puts no PAGE extra at all.
        openMainActivityPage(activity, -1);
    }

    /**
     * 打开首页
     *
     * @param activity activity
     * @param page     page
     */
    public static void openMainActivityPage(BaseActivity activity, int page) {
        Intent intent = new Intent();
        intent.setClass(activity, MainActivity.class);
        // A bundle is created only for a page other than -1. Example: page 2 gives PAGE 2, and
        // page -1 gives an intent with no extras. This differs from openMainActivityWithBundle,
        // which writes PAGE -1 explicitly.
        if (-1 != page) {
            Bundle bundle = new Bundle();
            bundle.putInt("PAGE", page);
            intent.putExtras(bundle);
        }
        activity.startActivityInSlide(intent);
    }

    /**
     * 打开提醒
     *
     * @param activity activity
     */
    public static void openRemindMain(BaseActivity activity) {
        Intent intent = new Intent();
        // Plain entry to the reminder list with no extras; a single reminder is opened through
        // openRemindDetail.
        intent.setClass(activity, RemindMainActivity.class);
        activity.startActivityInSlide(intent);
    }


    /**
     * 打开修改备注名页面
     *
     * @param activity activity
     */
    public static void openModifyFriendRemarkName(BaseActivity activity) {
        Intent intent = new Intent();
        // Opens the remark-name screen without a hashkey extra; openModifyFriendRemarkNameWithKey
        // opens the same screen with one.
        intent.setClass(activity, ModifyFriendRemarkNameActivity.class);
        activity.startActivityInSlide(intent);
    }

    /**
     * 打开修改备注名页面
     *
     * @param activity activity
     * @param hashkey  hashkey
     */
    public static void openModifyFriendRemarkNameWithKey(BaseActivity activity, String hashkey) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The friend key goes under the lower-case key "hashkey", not under the "hash_key" or
        // "hashKey" spellings other methods in this class use.
        bundle.putString("hashkey", hashkey);
        intent.putExtras(bundle);
        intent.setClass(activity, ModifyFriendRemarkNameActivity.class);
        activity.startActivityInSlide(intent);
    }

    /**
     * open Remind Detail Activity
     *
     * @param activity activity
     * @param remindID remindID  to create remind then remindID=-1
     */
    public static void openRemindDetail(BaseActivity activity, int remindID) {
        Intent intent = new Intent();
        intent.setClass(activity, RemindDetailActivity.class);
        Bundle bundle = new Bundle();
        // The mode comes from the id: -1 gives mode 0 and any other id gives mode 1. Example:
        // remindID 12 puts mode 1 and remind_id 12, while remindID -1 puts mode 0 and remind_id
        // -1.
        bundle.putInt("mode", (remindID == -1) ? 0 : 1);
        bundle.putInt("remind_id", remindID);
        intent.putExtras(bundle);
        activity.startActivityInSlide(intent);
    }

    /**
     * 验证
     *
     * @param activity         activity
     * @param phone_verify_num phone_verify_num
     */
    public static void openPhoneVerifyLogin(BaseActivity activity, String phone_verify_num) {
        Intent intent = new Intent();
        intent.setClass(activity, PhoneVerifyLoginActivity.class);
        Bundle bundle = new Bundle();
        // The number is stored under KEY_BIND_PHONE_NUM in a bundle. Both this path and putting a
        // value straight on the intent end up as the same kind of intent extra.
        bundle.putString("KEY_BIND_PHONE_NUM", phone_verify_num);
        intent.putExtras(bundle);
        activity.startActivityInSlide(intent);
    }

    /**
     * 手机验证
     *
     * @param activity     activity
     * @param phone_switch phone_switch
     * @param from         from
     */
    public static void openPhoneVerify(BaseActivity activity, boolean phone_switch, int from) {
        Intent intent = new Intent();
        intent.setClass(activity, PhoneVerifyActivity.class);
        Bundle bundle = new Bundle();
        // FUNCTION_SWITCH carries the boolean switch and FROM_WAY the caller's origin code.
        // openDeviceConfirm uses the same FROM_WAY key, but puts it directly on the intent.
        bundle.putBoolean("FUNCTION_SWITCH", phone_switch);
        bundle.putInt("FROM_WAY", from);
        intent.putExtras(bundle);
        activity.startActivityInSlide(intent);
    }

    /**
     * @param activity activity
     * @param from     from
     */
    public static void openDeviceConfirm(BaseActivity activity, int from) {
        Intent intent = new Intent();
        intent.setClass(activity, DeviceConfirmActivity.class);
        // FROM_WAY is the only extra, so DeviceConfirmActivity gets the caller's int with nothing
        // else attached.
        intent.putExtra("FROM_WAY", from);
        activity.startActivityInSlide(intent);

    }

    /**
     * switch to Chatting Activity
     */
    public static void switchToChatActivityByViewData(BaseActivity activity, BaseViewData viewData) {
        // The key and display text are read from the view data and passed unchanged to
        // switchToChatActivity. viewData must not be null, because both getters run before any
        // null check.
        String hashKey = viewData.getKey();
        String hashText = viewData.getText();
        switchToChatActivity(activity, hashKey, hashText);
    }

    /**
     * Opens the chat hash_key as the lists do (switchToChatActivityByViewData): with no hashText,
     * under the name its view data has.
     */
    public static void startChat(BaseActivity activity, String hash_key, String hashText) {
        // Looks the key up in the app's view data manager so that a missing title can be filled
        // in. Example: hashText "" with view data text "Sales" opens the chat as "Sales", and
        // hashText "Sales" is kept as passed. An empty or null text with no view data for the key
        // is passed on as it was.
        BaseViewData viewData = activity.getMainApp().getViewDataMgr().getObject(hash_key);
        switchToChatActivity(activity, hash_key, TextUtils.isEmpty(hashText) && viewData != null ? viewData.getText() : hashText);
    }

    /**
     * switch to Chatting Activity
     */
    public static void switchToChatActivity(BaseActivity activity, String hash_key, String hashText) {
        // An empty or null key ends the switch before the chat manager is touched, so no chat is
        // exited and no pending entry is recorded.
        if (TextUtils.isEmpty(hash_key)) {
            TaltevanLog.info("ActivitySwitcher, preSwitchToChatActivity, hashKey is null");
            return;
        }

        MainApp app = activity.getMainApp();
        ChatMsgManager chatMsgMgr = app.getChatMsgManager();
        // When a different chat is requested, the manager's current chat is exited before the
        // pending entry is set. Requesting the chat that is already current skips onExitChat.
        if (!hash_key.equals(chatMsgMgr.getHashKey())) {
            chatMsgMgr.onExitChat();
        }

        // Records which activity asked and when. switchToPendingChat and returnToPendingChat
        // compare the class name, and clearPendingChat compares the time.
        pendingChatKey = activity.getActivityClassName();
        pendingChatTime = System.currentTimeMillis();
        // The fingerprint is read after onExitChat may have run, so it holds whatever the manager
        // reports after the exit. The block below compares the requested key with this value.
        String chatFingerPrint = chatMsgMgr.getHashKey();
        // The key was set from this same activity on the line above. When getActivityClassName returns
        // the same non-null name both times, the chat page opens at once with IS_FROM_MAIN true
        // and the slot is cleared again. This start happens before setCurrentChat below; keep both
        // in this one call when reordering.
        switchToPendingChat(activity);

        //if fingerPrint is not the same then switch to other chat
        if (!hash_key.equals(chatFingerPrint)) {
            // This block runs only when the requested key differs from that fingerprint. Reopening
            // the current chat therefore only starts the chat page, with no new current chat and
            // no open-chat message.
            UserViewData myUserViewData = app.getUserViewData();
            // HashKeys.parse turns the key into an int array; only elements 0 and 1 are read
            // below.
            int[] keyItems = HashKeys.parse(hash_key);
            // When element 0 is 0 and element 1 equals the logged-in user's id, the manager's
            // selected position is set to 2 before setCurrentChat runs. Without user view data
            // this step is skipped.
            if (myUserViewData != null && keyItems[0] == 0 && keyItems[1] == myUserViewData.getUserId()) {
                chatMsgMgr.setSelectedPosition(2);
            }
            // An element 1 of 5 replaces the caller's title with the my_computer string resource,
            // whatever hashText held.
            if (keyItems[1] == 5) {
                hashText = activity.getString2(R.string.my_computer);
            }
            // The new chat becomes current only after the chat page start above. The open-chat
            // process message is registered right after it, with true as its second argument.
            chatMsgMgr.setCurrentChat(hash_key, hashText);
            activity.registerProcessMessage(ProcessMessage.createOpenChat(hash_key, true));

            // The task receives the pending key and time as they stand now, three seconds before
            // it runs. These are the two values clearPendingChat compares. If switchToPendingChat
            // matched above, the key is already null at this point.
            activity.postDelayedView(new PendingChatClearTask(pendingChatKey, pendingChatTime), 3000L);
        }
    }

    /**
     * 打开普通群组页
     *
     * @param activity activity
     */
    public static void openNormalGroup(BaseActivity activity) {
        Intent intent = new Intent();
        // Plain entry; no group data is passed.
        intent.setClass(activity, NormalGroupActivity.class);
        activity.startActivityInSlide(intent);
    }

    /**
     * 打开创建普通群组页
     *
     * @param activity activity
     * @param relateId relateId
     */
    public static void openCreateNormalGroup(BaseActivity activity, int relateId) {
        Intent intent = new Intent();
        intent.setClass(activity, CreateNormalGroupActivity.class);
        // relate_id is an int extra put straight on the intent, not through a bundle.
        intent.putExtra("relate_id", relateId);
        activity.startActivityInSlide(intent);
    }

    /**
     * 打开聊天频道页
     *
     * @param activity activity
     */
    public static void openChannel(BaseActivity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, ChannelActivity.class);
        activity.startActivityInSlide(intent);
    }

    /**
     * 打开聊天频道详情页
     *
     * @param activity activity
     * @param hash_key hash_key
     */
    public static void openChannelDetail(BaseActivity activity, String hash_key) {
        Intent intent = new Intent();
        // hash_key is put before setClass; the order does not matter, because setClass sets only
        // the target component.
        intent.putExtra("hash_key", hash_key);
        intent.setClass(activity, ChannelDetailActivity.class);
        activity.startActivityInSlide(intent);
    }

    /**
     * The activity that asked for a pending chat switch, and when it asked
     */
    private static String pendingChatKey = null;
    /**
     * Milliseconds from System.currentTimeMillis at the last switchToChatActivity call that passed
     * the empty-key check; it stays 0 until then. Clearing the key leaves this value as it is.
     */
    private static long pendingChatTime = 0;

    /**
     * Clears the pending chat if it still belongs to the given activity and request time
     */
    public static void clearPendingChat(String pendingChatKey, long pendingChatTime) {
        // Clears only when the slot is still set, names the same activity, and was not requested
        // again after the given time. Example: a request stored at 1000 and a clear carrying 1000
        // empty the slot. If the same activity asked again at 2500, a clear carrying 1000 fails
        // the time check and the newer request stays. The stored time is never changed here.
        if (ActivitySwitcher.pendingChatKey != null && ActivitySwitcher.pendingChatKey.equals(pendingChatKey)
                && pendingChatTime >= ActivitySwitcher.pendingChatTime) {
            ActivitySwitcher.pendingChatKey = null;
        }
    }

    /**
     * 若存在当前页发起的待切换聊天，则打开聊天页（非从首页进入）
     */
    public static void returnToPendingChat(BaseActivity activity, int pager_pos) {
        // Only the activity that asked can claim the pending chat. The slot is emptied before the
        // chat page starts, so a second call finds nothing and logs an error instead. This variant
        // opens the page with IS_FROM_MAIN false.
        if (pendingChatKey != null && pendingChatKey.equals(activity.getActivityClassName())) {
            pendingChatKey = null;
            openChat(activity, false);
        } else {
            TaltevanLog.error("ActivitySwitcher, switch to chat activity-- direct return");
        }
    }

    /**
     * 若存在当前页发起的待切换聊天，则打开聊天页（从首页进入）
     */
    public static void switchToPendingChat(BaseActivity activity) {
        // Same claim-once rule as returnToPendingChat, but the page opens with IS_FROM_MAIN true.
        // switchToChatActivity calls this method right after setting the slot.
        if (pendingChatKey != null && pendingChatKey.equals(activity.getActivityClassName())) {
            pendingChatKey = null;
            openChat(activity, true);
        } else {
            TaltevanLog.error("ActivitySwitcher, switch to chat activity-- direct return");
        }
    }

    /**
     * 打开聊天页
     *
     * @param activity   activity
     * @param isFromMain isFromMain
     */
    public static void openChat(BaseActivity activity, boolean isFromMain) {
        Intent intent = new Intent();
        // IS_FROM_MAIN is the only extra; the intent does not name which chat to show.
        intent.putExtra("IS_FROM_MAIN", isFromMain);
        intent.setClass(activity, ChatActivity.class);
        activity.startActivityInSlide(intent);
    }

    /**
     * 安全管理
     *
     * @param activity activity
     */
    public static void openSecurityManagement(BaseActivity activity) {
        Intent intent = new Intent();
        // Plain entry with no extras.
        intent.setClass(activity, SecurityManagementActivity.class);
        activity.startActivityInSlide(intent);
    }

    /**
     * 账号与安全
     *
     * @param activity activity
     */
    public static void openAccountAndSecurity(BaseActivity activity) {
        Intent intent = new Intent();
        // Plain entry with no extras; openSecurityDetail and openSettingSecurity open other
        // screens in the same way.
        intent.setClass(activity, AccountAndSecurityActivity.class);
        activity.startActivityInSlide(intent);
    }

    /**
     * @param activity activity
     */
    public static void openSecurityCode(BaseActivity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, SecurityCodeActivity.class);
        activity.startActivityInSlide(intent);
    }

    /**
     * @param activity       activity
     * @param input_code_mod input_code_mod
     */
    public static void openSetCode(BaseActivity activity, int input_code_mod) {
        Intent intent = new Intent();
        intent.setClass(activity, SetCodeActivity.class);
        // The extra key is input_code_mode, although the parameter is spelled input_code_mod; the
        // value is passed unchanged.
        intent.putExtra("input_code_mode", input_code_mod);
        activity.startActivityInSlide(intent);
    }

    /**
     * @param activity activity
     */
    public static void openInputCode(BaseActivity activity) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // verify_opt is stored with a null value, so the key exists in the extras with no object
        // behind it, and a containsKey check on the receiving side returns true.
        bundle.putSerializable("verify_opt", null);
        intent.putExtras(bundle);
        intent.setClass(activity, InputCodeActivity.class);
        activity.startActivityInSlide(intent);
    }

    /**
     * @param activity activity
     */
    public static void openAbout(BaseActivity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, AboutActivity.class);
        activity.startActivityInSlide(intent);
    }

    /**
     * 打开开源描述
     *
     * @param activity activity
     */
    public static void openOpenSourceDescription(BaseActivity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, OpenSourceDescriptionActivity.class);
        activity.startActivityInSlide(intent);
    }

    /**
     * 打开表情管理
     *
     * @param activity  activity
     * @param showEmoji showEmoji
     */
    public static void openEmoticonManager(BaseActivity activity, boolean showEmoji) {
        Intent intent = new Intent();
        intent.setClass(activity, EmoticonManagerActivity.class);
        // show_emoji carries the caller's boolean unchanged as the only extra.
        intent.putExtra("show_emoji", showEmoji);
        activity.startActivityInSlide(intent);
    }

    /**
     * 打开自定义表情
     *
     * @param activity activity
     */
    public static void openCustomEmoticon(BaseActivity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, CustomEmoticonActivity.class);
        activity.startActivityInSlide(intent);
    }

    /**
     * 拍照
     *
     * @param activity activity
     */
    public static void takePhotoWithPermission(final BaseActivity activity, final PreviewUiCallback callback) {
        // Requests CAMERA with an empty rationale text; the photo screen is started only inside
        // onGranted.
        PermissionRequester.request(activity, new String[]{Manifest.permission.CAMERA}, "", new PermissionCallback() {
            @Override
            public boolean onShowRationale(String[] array) {
                return false;
            }

            @Override
            public void onGranted() {
                // The preview callback is first offered to the shared photo select holder. The
                // camera screen starts only when setHandler returns true, so a refused handler
                // means no screen opens.
                if (activity.getMainApp().getPhotoSelectHolder().setHandler(callback)) {
                    Intent intent = new Intent();
                    intent.setClass(activity, TakePhotoActivity.class);
                    activity.startActivityInSlide(intent);
                }
            }

            @Override
            public void onDenied() {

            }
        });
    }

    /**
     * 打开文字合成图片页
     *
     * @param activity activity
     * @param img_type img_type
     * @param group_id group_id
     * @param rgb      rgb
     * @param text     text
     */
    public static void openTextPhoto(BaseActivity activity, int img_type, int group_id, int[] rgb, String text) {
        Intent intent = new Intent();
        // Image type and group id go as ints, the colour as an int array under head_color, and the
        // text under head_text.
        intent.putExtra("type", img_type);
        intent.putExtra("group_id", group_id);
        intent.putExtra("head_color", rgb);
        intent.putExtra("head_text", text);
        intent.setClass(activity, TextPhotoActivity.class);
        activity.startActivityInSlide(intent);
    }

    /**
     * 拍照/录像
     *
     * @param activity activity
     * @param callback callback
     */
    public static void takePhotoOrRecord(BaseActivity activity, SendUiCallback callback) {
        // Same gate as the photo paths: the send callback must be accepted by setHandler before
        // TakePhotoOrRecordActivity starts. No permission is requested here.
        if (activity.getMainApp().getPhotoSelectHolder().setHandler(callback)) {
            Intent intent = new Intent();
            intent.setClass(activity, TakePhotoOrRecordActivity.class);
            activity.startActivityInSlide(intent);
        }
    }

    public static void playShortVideoFromView(BaseActivity activity, String videoPath, String imagePath, long duration, int keyId, boolean is_mute_play, View view) {
        // The five player extras are collected in one bundle first and then attached to the
        // intent.
        Bundle bundle = new Bundle();
        bundle.putString("video_path", videoPath);
        bundle.putString("image_path", imagePath);
        bundle.putLong("video_duration", duration);
        bundle.putInt("key_id", keyId);
        bundle.putBoolean("is_mute_play", is_mute_play);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(activity, ShortVideoPlayActivity.class);
        // setFlags replaces any earlier flags with FLAG_ACTIVITY_NEW_TASK. The start goes through
        // startActivityWithTransition with the given view, not through startActivityInSlide.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(bundle);
        // Logs the source activity's class name and the target class before the start, in the same
        // form openChatPhotoPreviewFromView uses.
        TaltevanLog.info("ActivitySwitcher, fromAct " + activity.getActivityClassName() + " changeToAct " + ShortVideoPlayActivity.class);
        activity.startActivityWithTransition(intent, view);
    }

    /**
     * @param activity       activity
     * @param videoPath      视频path
     * @param imagePath      图片Path
     * @param duration       时长
     * @param keyId          keyId
     * @param is_mute_play   是否静音
     */
    public static void playShortVideo(BaseActivity activity, String videoPath, String imagePath, long duration, int keyId, boolean is_mute_play) {
        // Carries the same five player extras as playShortVideoFromView, but sets no NEW_TASK flag
        // and uses no view transition.
        Intent intent = new Intent();
        intent.setClass(activity, ShortVideoPlayActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("video_path", videoPath);
        bundle.putString("image_path", imagePath);
        bundle.putLong("video_duration", duration);
        bundle.putInt("key_id", keyId);
        bundle.putBoolean("is_mute_play", is_mute_play);
        intent.putExtras(bundle);
        activity.startActivityInSlide(intent);
    }

    /**
     * A chat's short video on the player, muted or not: the file at filePath, which the player has
     * the video keyId downloaded to while it isn't there.
     */
    public static void openVideo(BaseActivity activity, int keyId, String filePath, String thumbPath, long fileSize, boolean mute) {
        // Maps the arguments onto playShortVideo: filePath becomes video_path, thumbPath becomes
        // image_path, and the duration is passed as 0.
        playShortVideo(activity, filePath, thumbPath, 0L, keyId, mute);
    }

    /**
     * 相册选择
     *
     * @param activity activity
     * @param callback callback
     */
    public static void openPhotoAlbum(BaseActivity activity, ImageUiListener callback) {
        // The album screen starts only after the listener is accepted as the holder's handler.
        if (activity.getMainApp().getPhotoSelectHolder().setHandler(callback)) {
            Intent intent = new Intent();
            intent.setClass(activity, PhotoAlbumActivity.class);
            activity.startActivityInSlide(intent);
        }
    }

    /**
     * 图片选择界面
     *
     * @param activity activity
     */
    public static void openPhotoSelect(BaseActivity activity) {
        // Unlike the other picker entries, this one registers no handler. It needs one already set
        // in the holder that implements ImageUiActions; otherwise an error is logged and the
        // screen is not opened.
        BaseImageOpt opt = activity.getMainApp().getPhotoSelectHolder().getHandler();
        if (opt == null || !(opt instanceof ImageUiActions)) {
            TaltevanLog.error("dev_log", "ActivitySwitcher:switchToPhotoSelectActivity:570:opt = nnll");
            return;
        }

        Intent intent = new Intent();
        intent.setClass(activity, PhotoSelectActivity.class);
        activity.startActivityInSlide(intent);
    }

    /**
     * 相册预览
     *
     * @param activity activity
     * @param callBack callBack
     * @param index    index
     */
    public static void openPhotoPreview(BaseActivity activity, ImageUiCallback callBack,
                                        int index) {
        // After setHandler accepts the callback, preview_type 0 and the starting index go in a
        // bundle.
        if (activity.getMainApp().getPhotoSelectHolder().setHandler(callBack)) {
            Intent intent = new Intent();
            intent.setClass(activity, PhotoPreviewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("image_index", index);
            bundle.putInt("preview_type", 0);
            intent.putExtras(bundle);
            activity.startActivityInSlide(intent);
        }
    }

    /**
     * 相册预览
     *
     * @param activity activity
     * @param callBack callBack
     * @param index    index
     */
    public static void openPhotoPreviewTypeThree(BaseActivity activity, ImageUiCallback callBack,
                                                 int index) {
        // Same as openPhotoPreview except that preview_type is 3.
        if (activity.getMainApp().getPhotoSelectHolder().setHandler(callBack)) {
            Intent intent = new Intent();
            intent.setClass(activity, PhotoPreviewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("image_index", index);
            bundle.putInt("preview_type", 3);
            intent.putExtras(bundle);
            activity.startActivityInSlide(intent);
        }
    }

    /**
     * 相册预览
     *
     * @param activity activity
     */
    public static void openPhotoPreviewTypeTwo(BaseActivity activity) {
        // preview_type 2 with no image_index and no setHandler call, so the holder's handler is
        // left as it was.
        Intent intent = new Intent();
        intent.setClass(activity, PhotoPreviewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("preview_type", 2);
        intent.putExtras(bundle);
        activity.startActivityInSlide(intent);
    }

    /**
     * 图片预览
     *
     * @param activity     activity
     * @param image_index  image_index
     * @param is_from_chat 是否从聊天中查看
     */
    public static void openImagePreview(BaseActivity activity,
                                        int image_index,
                                        boolean is_from_chat) {
        Intent intent = new Intent();
        intent.setClass(activity, ImagePreviewActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is set and from_type 1 marks this entry. openImagePreviewTypeSix
        // differs only in from_type 6; openImagePreviewWithFiles uses 4 and
        // openImagePreviewForCurrent uses 2.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putInt("image_index", image_index);
        bundle.putBoolean("is_chat_img", is_from_chat);
        bundle.putInt("from_type", 1);
        intent.putExtras(bundle);
        activity.startActivityInSlide(intent);
    }

    /**
     * 图片预览
     *
     * @param activity     activity
     * @param image_index  image_index
     * @param is_from_chat 是否从聊天中查看
     */
    public static void openImagePreviewTypeSix(BaseActivity activity,
                                               int image_index,
                                               boolean is_from_chat) {
        Intent intent = new Intent();
        intent.setClass(activity, ImagePreviewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putInt("image_index", image_index);
        bundle.putBoolean("is_chat_img", is_from_chat);
        // from_type 6 is the only difference from openImagePreview; the flag, index and
        // is_chat_img are set the same way.
        bundle.putInt("from_type", 6);
        intent.putExtras(bundle);
        activity.startActivityInSlide(intent);
    }

    /**
     * 图片预览
     *
     * @param activity     activity
     * @param image_index  image_index
     * @param fileIDs      fileIDs
     */
    public static void openImagePreviewWithFiles(BaseActivity activity,
                                                 int image_index,
                                                 ArrayList<String> fileIDs) {
        Intent intent = new Intent();
        intent.setClass(activity, ImagePreviewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putInt("image_index", image_index);
        bundle.putBoolean("is_chat_img", false);
        // The file id list goes under attach_fileIDs, and is_chat_img is fixed to false for this
        // entry.
        bundle.putStringArrayList("attach_fileIDs", fileIDs);
        bundle.putInt("from_type", 4);
        intent.putExtras(bundle);
        activity.startActivityInSlide(intent);
    }

    /**
     * 图片预览，先关闭已打开的图片预览页
     *
     * @param main        MainApp
     * @param image_index image_index
     */
    public static void openImagePreviewForCurrent(MainApp main,
                                                  int image_index) {
        // Uses the top of the app's activity stack, not a passed activity; with no top activity,
        // nothing is started.
        BaseActivity activity = main.getActivityStack().getTopActivity();
        if (activity == null)
            return;

        ActivityStack activityStack = main.getActivityStack();
        // The full class name is the key the activity stack takes for contains and finishActivity
        // here.
        String hashKey = ImagePreviewActivity.class.getName();
        // An ImagePreviewActivity already on the stack is finished before the new intent is built
        // and started.
        if (activityStack.contains(hashKey)) {
            activityStack.finishActivity(hashKey);
        }
        Intent intent = new Intent();
        intent.setClass(activity, ImagePreviewActivity.class);

        // Unlike the other image preview entries, this one sets no NEW_TASK flag and no
        // is_chat_img extra, only from_type 2 and the index.
        Bundle bundle = new Bundle();
        bundle.putInt("from_type", 2);
        bundle.putInt("image_index", image_index);
        intent.putExtras(bundle);
        activity.startActivityInSlide(intent);
    }

    /**
     * 聊天图片预览
     *
     * @param view                view
     * @param main                MainApp
     * @param fingerPrint         fingerPrint
     * @param chatHashkey         chatHashkey
     * @param chat_name           chat_name
     * @param msg_index           msg_index
     * @param list_fn             list_fn
     * @param list_ori_size       list_ori_size
     * @param preview_img_type    preview_img_type
     */
    public static void openChatPhotoPreviewFromView(View view,
                                                    MainApp main, String fingerPrint,
                                                    String chatHashkey, String chat_name,
                                                    int msg_index, ArrayList<String> list_fn,
                                                    ArrayList<Integer> list_ori_size,
                                                    int preview_img_type) {
        // The stack's current activity is needed to run the transition; with none, the preview is
        // not opened.
        BaseActivity activity = main.getActivityStack().getCurrentActivity();
        if (activity == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("preview_type", preview_img_type);
        bundle.putString("finger_print", fingerPrint);
        bundle.putString("chat_hash_key", chatHashkey);
        bundle.putString("chat_name", chat_name);
        bundle.putInt("msg_index", msg_index);
        bundle.putStringArrayList("list_fn", list_fn);
        bundle.putIntegerArrayList("list_ori_size",
                list_ori_size);
        Intent intent = new Intent();
        // The target class is set against main rather than an activity. NEW_TASK is set, as in
        // openChatPhotoPreview.
        intent.setClass(main, ChatPhotoPreviewViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(bundle);
        // Logs the current activity and the target class before the transition start.
        TaltevanLog.info("ActivitySwitcher, fromAct " + activity.getActivityClassName() + " changeToAct " + ChatPhotoPreviewViewActivity.class);
        activity.startActivityWithTransition(intent, view);
    }

    /**
     * 聊天图片预览
     *
     * @param main                MainApp
     * @param fingerPrint         fingerPrint
     * @param chatHashkey         chatHashkey
     * @param chat_name           chat_name
     * @param msg_index           msg_index
     * @param list_fn             list_fn
     * @param snap_start_time     snap_start_time
     * @param snap_duration       snap_duration
     * @param preview_img_type    预览图片类型
     */
    public static void openChatPhotoPreview(MainApp main, String fingerPrint,
                                            String chatHashkey, String chat_name,
                                            int msg_index,
                                            ArrayList<String> list_fn,
                                            long snap_start_time,
                                            long snap_duration,
                                            int preview_img_type) {
        Intent intent = new Intent();
        intent.setClass(main, ChatPhotoPreviewViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putInt("preview_type", preview_img_type);
        bundle.putString("finger_print", fingerPrint);
        bundle.putString("chat_hash_key", chatHashkey);
        bundle.putString("chat_name", chat_name);
        // msg_index is first put as 0 and then overwritten by the argument below, because a later
        // put on the same key replaces the earlier one. Example: msg_index 4 reaches the screen as
        // 4.
        bundle.putInt("msg_index", 0);
        bundle.putLong("snap_start_time", snap_start_time);
        bundle.putLong("snap_duration", snap_duration);
        bundle.putInt("msg_index", msg_index);
        bundle.putStringArrayList("list_fn", list_fn);
        intent.putExtras(bundle);

        // The current activity is fetched only after the intent is fully built; with no current
        // activity, the prepared intent is dropped and nothing is logged.
        BaseActivity activity = main.getActivityStack().getCurrentActivity();
        if (activity != null) {
            activity.startActivityInSlide(intent);
        }
    }

    /**
     * 聊天图片预览
     *
     * @param activity         activity
     * @param index            index
     * @param images           images
     * @param preview_img_type preview_img_type
     */
    public static void openChatPhotoPreviewByArray(BaseActivity activity,
                                                   int index,
                                                   String[] images,
                                                   int preview_img_type) {
        Intent intent = new Intent();
        intent.setClass(activity, ChatPhotoPreviewViewActivity.class);
        // The extras go directly on the intent, and the images array is passed as given under
        // images.
        intent.putExtra("preview_type", preview_img_type);
        intent.putExtra("image_index", index);
        intent.putExtra("images", images);
        activity.startActivityInSlide(intent);
    }

    /**
     * 头像预览
     *
     * @param activity activity
     * @param viewData viewData
     * @param is_edit  is_edit
     */
    public static void openHeadPhotoPreview(BaseActivity activity,
                                            BaseViewData viewData,
                                            boolean is_edit) {
        Intent intent = new Intent();
        // The view data does not travel in the intent. It is stored as the view data manager's
        // selected item before the start, and only is_edit is put as an extra.
        activity.getMainApp().getViewDataMgr().setSelectedViewData(viewData);
        intent.setClass(activity, HeadPhotoPreviewActivity.class);
        intent.putExtra("is_edit", is_edit);
        activity.startActivityInSlide(intent);
    }

    /**
     * 聊天图片
     *
     * @param activity activity
     * @param hashKey  hashKey
     */
    public static void openChatImage(BaseActivity activity, String hashKey) {
        Intent intent = new Intent();
        intent.setClass(activity, ChatImageActivity.class);
        // The chat key goes under hash_key; openChatImageWithStat opens the same screen with the
        // same extra after a statistics report.
        intent.putExtra("hash_key", hashKey);
        activity.startActivityInSlide(intent);
    }

    /**
     * 网络图片预览
     *
     * @param activity activity
     * @param index    index
     * @param images   images
     */
    public static void openWebImagePreview(BaseActivity activity, int index, String[] images) {
        Intent intent = new Intent();
        intent.setClass(activity, WebImagePreviewActivity.class);
        // Same index and images extras as openChatPhotoPreviewByArray, but the target is
        // WebImagePreviewActivity and there is no preview_type.
        intent.putExtra("image_index", index);
        intent.putExtra("images", images);
        activity.startActivityInSlide(intent);
    }

    /**
     * 用户设置页
     *
     * @param activity activity
     */
    public static void openSetting(BaseActivity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, SettingActivity.class);
        activity.startActivityInSlide(intent);
    }

    /**
     * 打开我的信息
     *
     * @param activity activity
     */
    public static void openMyInformation(BaseActivity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, MyInformationActivity.class);
        activity.startActivityInSlide(intent);
    }

    /**
     * 打开基本资料
     *
     * @param activity    activity
     * @param name        name
     * @param hashKey     hashKey
     */
    public static void openMyInformationEdit(BaseActivity activity, String name, String hashKey) {
        Intent intent = new Intent();
        intent.setClass(activity, MyInformationActivity.class);
        // EXTRA_IS_FROM_CHAT is set to true together with the chat name and key; openMyInformation
        // opens the same screen with no extras.
        intent.putExtra(MyInformationActivity.EXTRA_IS_FROM_CHAT, true);
        intent.putExtra(MyInformationActivity.EXTRA_CHAT_NAME, name);
        intent.putExtra(MyInformationActivity.EXTRA_CHAT_HASHKEY, hashKey);
        activity.startActivityInSlide(intent);
    }

    /**
     * 修改头像
     *
     * @param activity activity
     */
    public static void openModifyMyHeadFromAlbum(BaseActivity activity) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // path_type is 1 here and 0 in openModifyMyHeadFromCamera; the group head methods use the
        // same two values.
        bundle.putInt("path_type", 1);
        intent.putExtras(bundle);
        intent.setClass(activity, ModifyMyHeadActivity.class);
        activity.startActivityInSlide(intent);
    }

    /**
     * 修改头像
     *
     * @param activity activity
     */
    public static void openModifyMyHeadFromCamera(BaseActivity activity) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("path_type", 0);
        intent.putExtras(bundle);
        intent.setClass(activity, ModifyMyHeadActivity.class);
        activity.startActivityInSlide(intent);
    }

    /**
     * 修改群头像
     *
     * @param activity   activity
     * @param groupID    groupID
     * @param group_type group_type
     */
    public static void openModifyGroupHeadFromCamera(BaseActivity activity,
                                                     int groupID,
                                                     int group_type) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // path_type 0 together with the group id and group type, in one bundle for
        // ModifyGroupHeadActivity.
        bundle.putInt("path_type", 0);
        bundle.putInt("group_id", groupID);
        bundle.putInt("group_type", group_type);
        intent.putExtras(bundle);
        intent.setClass(activity, ModifyGroupHeadActivity.class);
        activity.startActivityInSlide(intent);
    }

    /**
     * 修改群头像
     *
     * @param activity   activity
     * @param groupID    groupID
     * @param group_type group_type
     */
    public static void openModifyGroupHeadFromAlbum(BaseActivity activity,
                                                    int groupID,
                                                    int group_type) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // path_type 1 with the same group fields as openModifyGroupHeadFromCamera.
        bundle.putInt("path_type", 1);
        bundle.putInt("group_id", groupID);
        bundle.putInt("group_type", group_type);
        intent.putExtras(bundle);
        intent.setClass(activity, ModifyGroupHeadActivity.class);
        activity.startActivityInSlide(intent);
    }

    /**
     * 修改昵称
     *
     * @param activity    activity
     * @param modify_type modify_type
     * @param name        current name
     */
    public static void openModifyNickName(BaseActivity activity, int modify_type, String name) {
        Intent intent = new Intent();
        intent.setClass(activity, ModifyNickNameActivity.class);
        // modify_type and the current name are put straight on the intent, the name under
        // nick_name.
        intent.putExtra("modify_type", modify_type);
        intent.putExtra("nick_name", name);
        activity.startActivityInSlide(intent);
    }

    /**
     * 修改个性签名
     *
     * @param activity activity
     * @param signature signature
     */
    public static void openModifySignature(BaseActivity activity, String signature) {
        Intent intent = new Intent();
        intent.setClass(activity, ModifySignatureActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("signature", signature);
        intent.putExtras(bundle);
        activity.startActivityInSlide(intent);
    }

    /**
     * 修改性别，uid 为 0
     *
     * @param activity   activity
     * @param genderType genderType
     */
    public static void openModifyGender(BaseActivity activity, int genderType) {
        // Passes uid 0, which openModifyGenderWithType stores as gender_uid 0.
        openModifyGenderWithType(activity, 0, genderType);
    }

    /**
     * 修改性别
     *
     * @param activity    activity
     * @param uid         uid
     * @param gender_type gender_type
     */
    public static void openModifyGenderWithType(BaseActivity activity,
                                                int uid,
                                                int gender_type) {
        Intent intent = new Intent();
        intent.setClass(activity, ModifyGenderActivity.class);
        Bundle bundle = new Bundle();
        // The uid and the gender type go under gender_uid and gender_type.
        bundle.putInt("gender_uid", uid);
        bundle.putInt("gender_type", gender_type);
        intent.putExtras(bundle);
        activity.startActivityInSlide(intent);
    }

    /**
     * 打开消息提示设置页
     *
     * @param activity activity
     */
    public static void openMsgPromptSetting(SettingActivity activity) {
        // The parameter type is SettingActivity, so callers must hold a settings page rather than
        // any BaseActivity.
        Intent intent = new Intent();
        intent.setClass(activity, MsgPromptSettingActivity.class);
        activity.startActivityInSlide(intent);
    }

    /**
     * 打开隐私设置
     *
     * @param activity   activity
     */
    public static void openPrivacySetting(BaseActivity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, PrivacySettingActivity.class);
        activity.startActivityInSlide(intent);
    }

    /**
     * 打开黑名单
     *
     * @param activity activity
     */
    public static void openContactBlackList(BaseActivity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, ContactBlackListActivity.class);
        activity.startActivityInSlide(intent);
    }

    /**
     * 打开邀请控制页
     *
     * @param activity activity
     */
    public static void openInvitePmCtrl(BaseActivity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, InvitePmCtrlActivity.class);
        activity.startActivityInSlide(intent);
    }

    /**
     * 打开邀请成员页
     *
     * @param activity activity
     */
    public static void openInvitePmMember(BaseActivity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, InvitePmMemberActivity.class);
        activity.startActivityInSlide(intent);
    }

    /**
     * 打开通用设置
     *
     * @param activity activity
     */
    public static void openCommonSetting(BaseActivity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, CommonSettingActivity.class);
        activity.startActivityInSlide(intent);
    }

    /**
     * 清除内存数据
     *
     * @param activity activity
     */
    public static void openClearMemoryData(BaseActivity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, ClearMemoryDataActivity.class);
        activity.startActivityInSlide(intent);
    }

    /**
     * 查看本地记录
     *
     * @param activity activity
     */
    public static void openCheckLocalRecord(BaseActivity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, CheckMyLocalRecordActivity.class);
        activity.startActivityInSlide(intent);
    }


    /**
     * 打开浏览器页
     *
     * @param activity activity
     * @param url      url
     * @param title    title
     * @param type     type
     * @param is_full  is_full
     * @param is_chat  is_chat
     */
    public static void openWebBrowser(BaseActivity activity, String url,
                                      String title, int type, boolean is_full,
                                      boolean is_chat) {
        Intent intent = new Intent();
        intent.setClass(activity, WebBroswerActivity.class);
        Bundle bundle = new Bundle();
        // is_from_chating is stored as an int: 1 for true and 0 for false. web_browser_style is 2
        // when is_full is true and 0 otherwise. Example: is_full false with is_chat true gives
        // style 0 and is_from_chating 1.
        bundle.putInt("web_browser_type", type);
        bundle.putInt("is_from_chating", (is_chat) ? 1 : 0);
        bundle.putString("web_url", url);
        bundle.putString("web_title", title);
        bundle.putInt("web_browser_style",
                is_full ? 2
                        : 0);
        intent.putExtras(bundle);
        activity.startActivityInSlide(intent);
    }

    /**
     * 打开浏览器页
     *
     * @param activity activity
     * @param content  content
     * @param is_chat  is_chat
     */
    public static void openWebContent(BaseActivity activity, String content, boolean is_chat) {
        Intent intent = new Intent();
        intent.setClass(activity, WebBroswerActivity.class);
        Bundle bundle = new Bundle();
        // Content mode: web_browser_type 1 with web_content in place of web_url and web_title, and
        // style 2 on every call of this method.
        bundle.putInt("web_browser_type",
                1);
        bundle.putString("web_content", content);
        bundle.putInt("web_browser_style",
                2);
        bundle.putInt("is_from_chating", (is_chat) ? 1 : 0);
        intent.putExtras(bundle);
        activity.startActivityInSlide(intent);
    }

    /**
     * 打开浏览器页
     *
     * @param activity activity
     * @param type     type
     * @param hashKey  hashKey
     */
    public static void openWebBrowserWithDefaults(BaseActivity activity, int type, String hashKey) {
        // The type argument becomes openWebApp's enterpriseId, with -1 for request_seq, appId and
        // approval_flag and no callback, so openWebApp's key and flag checks decide whether
        // anything opens.
        openWebApp(activity, type, hashKey, -1, -1, -1, null);
    }

    /**
     * 普通群信息
     *
     * @param activity activity
     * @param group_id group_id
     */
    public static void openNormalGroupInfo(BaseActivity activity, int group_id) {
        Intent intent = new Intent();
        intent.setClass(activity, WebBroswerActivity.class);
        Bundle bundle = new Bundle();
        // web_browser_type 15 with the group id, style 0, and a title read from the
        // normal_group_info string resource at call time.
        bundle.putInt("web_browser_type",
                15);
        bundle.putInt("group_id", group_id);
        bundle.putString("web_title",
                activity.getString(R.string.normal_group_info));
        bundle.putInt("web_browser_style",
                0);
        intent.putExtras(bundle);
        activity.startActivityInSlide(intent);
    }


    /**
     * 打开AppWeb
     *
     * @param activity       activity
     * @param enterpriseId   enterpriseId
     * @param appHashKey     appHashKey
     * @param request_seq    request_seq
     * @param appId          appId
     * @param approval_flag  approval_flag
     * @param callback       callback
     */
    public static void openWebApp(BaseActivity activity, int enterpriseId,
                                  String appHashKey, int request_seq,
                                  int appId, int approval_flag,
                                  BaseWebShowCallback callback) {
        // bOpen starts true and becomes false only when checkFlag reports the given enterprise id.
        boolean bOpen = true;

        // An app key whose id is 1 skips the checkFlag test and replaces enterpriseId with 2.
        // Example: id 1 with enterpriseId 7 opens with enterprise_id 2. An id of 4 with
        // enterpriseId 7 opens with 7 only when checkFlag(7) is false; otherwise nothing starts
        // and nothing is logged.
        if (HashKeys.getId(appHashKey) == 1) {
            bOpen = true;
            enterpriseId = 2;
        } else {
            if (activity.checkFlag(enterpriseId)) {
                bOpen = false;
            }
        }

        if (bOpen) {
            Intent intent = new Intent();
            intent.setClass(activity, WebBroswerActivity.class);
            Bundle bundle = new Bundle();
            // Type 9 with empty url and title and style 1. The callback is stored under
            // web_show_callback with putSerializable, and is_from_chating is fixed to 0.
            bundle.putInt("web_browser_type", 9);
            bundle.putInt("enterprise_id", enterpriseId);
            bundle.putSerializable("web_show_callback", callback);
            bundle.putInt("is_from_chating", 0);
            bundle.putString("web_app_hash_key", appHashKey);
            bundle.putString("web_url", "");
            bundle.putString("web_title", "");
            bundle.putInt("web_browser_style",
                    1);
            bundle.putInt("request_seq", request_seq);
            bundle.putInt("app_id", appId);
            bundle.putInt("approval_flag", approval_flag);
            intent.putExtras(bundle);
            if (callback != null) {
                // the result goes back to the open page that asked for it (onNewIntent)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
            activity.startActivityInSlide(intent);
        }
    }

    /**
     * 打开浏览器页(Web)
     *
     * @param activity activity
     * @param type         type
     * @param is_from_chating is_from_chating
     */
    public static void openWebBrowserByType(BaseActivity activity,
                                            int type,
                                            boolean is_from_chating) {
        Intent intent = new Intent();
        intent.setClass(activity, WebBroswerActivity.class);
        Bundle bundle = new Bundle();
        // Same empty-url, style-1 layout as openWebApp, but with no app, enterprise or callback
        // extras.
        bundle.putInt("web_browser_type", type);
        bundle.putInt("is_from_chating", (is_from_chating) ? 1 : 0);
        bundle.putString("web_url", "");
        bundle.putString("web_title", "");
        bundle.putInt("web_browser_style",
                1);
        intent.putExtras(bundle);
        activity.startActivityInSlide(intent);
    }

    /**
     * 打开我的基本信息
     *
     * @param main     MainApp
     * @param hash_key hash_key
     * @param chat_name chat_name
     */
    public static void openMyInformationFromApp(MainApp main,
                                                String hash_key,
                                                String chat_name) {
        // Builds the same three extras as openMyInformationEdit, but from main. The intent is
        // started by the stack's current activity, or dropped when there is none.
        Intent intent = new Intent();
        intent.setClass(main, MyInformationActivity.class);
        intent.putExtra(MyInformationActivity.EXTRA_IS_FROM_CHAT, true);
        intent.putExtra(MyInformationActivity.EXTRA_CHAT_NAME, chat_name);
        intent.putExtra(MyInformationActivity.EXTRA_CHAT_HASHKEY, hash_key);
        BaseActivity activity = main.getActivityStack().getCurrentActivity();
        if (activity != null) {
            activity.startActivityInSlide(intent);
        }
    }

    /**
     * 打开聊天详情页
     *
     * @param activity   activity
     * @param hashKey    hashKey
     * @param chat_name  chat_name
     */
    public static void openChatDetail(BaseActivity activity, String hashKey, String chat_name) {
        Intent intent = new Intent();
        // The extra keys come from ChatDetailActivity's own constants, so the sender and the
        // screen always use the same names.
        intent.setClass(activity, ChatDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(ChatDetailActivity.CHAT_NAME, chat_name);
        bundle.putString(ChatDetailActivity.DETAIL_HASH_KEY, hashKey);
        intent.putExtras(bundle);
        activity.startActivityInSlide(intent);
    }

    /**
     * 打开朋友详情页
     *
     * @param activity activity
     * @param key      key
     */
    public static void openFriendDetailByKey(BaseActivity activity, String key) {
        // The attachment is built from the key alone and handed to openFriendDetail.
        MediaAttachment attachment = new MediaAttachment(key);
        openFriendDetail(activity, attachment);
    }

    /**
     * 打开朋友详情页
     *
     * @param activity   activity
     * @param attachment 详细数据
     */
    public static void openFriendDetail(BaseActivity activity, MediaAttachment attachment) {
        Intent intent = new Intent();
        intent.setClass(activity, FriendDetailActivity.class);

        Bundle bundle = new Bundle();
        // MediaAttachment goes in as a Parcelable under extra_data. openFriendDetailByKey builds
        // it from the key alone.
        bundle.putParcelable("extra_data", attachment);
        intent.putExtras(bundle);
        activity.startActivityInSlide(intent);
    }

    /**
     * 安全聊天--聊天详情
     *
     * @param activity activity
     * @param hashKey  hashKey
     * @param chatName chat_name
     */
    public static void openSafeChatDetail(BaseActivity activity, String hashKey, String chatName) {
        Intent intent = new Intent();
        intent.setClass(activity, SafeChatDetailActivity.class);
        Bundle bundle = new Bundle();
        // The keys are SafeChatDetailActivity's constants, put in a bundle in the same way as
        // openChatDetail.
        bundle.putString(SafeChatDetailActivity.detailHashKeyExtra, hashKey);
        bundle.putString(SafeChatDetailActivity.chatNameExtra, chatName);
        intent.putExtras(bundle);
        activity.startActivityInSlide(intent);
    }

    /**
     * @param activity activity
     * @param name     name
     * @param code     code
     * @param image    image
     */
    public static void openSafeChatSecretKeyCheck(BaseActivity activity, String name, String code, byte[] image) {
        // An empty or null name or code, or a null image, ends the call without opening the screen
        // or logging anything.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(code) || image == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(activity, SafeChatSecretKeyCheckActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("SafeChatSecretKeyCheckActivity_NAME", name);
        bundle.putString("SafeChatSecretKeyCheckActivity_CODE", code);
        bundle.putByteArray("SafeChatSecretKeyCheckActivity_IMAGE", image);
        intent.putExtras(bundle);
        activity.startActivityInSlide(intent);
    }

    /**
     * 打开安全聊天图片
     *
     * @param activity   activity
     * @param hashKey    hashKey
     */
    public static void openSafeChatImage(BaseActivity activity, String hashKey) {
        Intent intent = new Intent();
        intent.setClass(activity, SafeChatImageActivity.class);
        Bundle bundle = new Bundle();
        // The key goes in a bundle under hash_key, the same key openChatImage puts directly on its
        // intent.
        bundle.putString("hash_key", hashKey);
        intent.putExtras(bundle);
        activity.startActivityInSlide(intent);
    }

    /**
     * 发送好友申请
     *
     * @param activity activity
     * @param hashKey  hashKey
     * @param spHashKey   spHashKey
     * @param spName      spName
     */
    public static void openSendFriendApply(BaseActivity activity, String hashKey, String spHashKey, String spName) {
        Intent intent = new Intent();
        intent.setClass(activity, SendFriendApplyActivity.class);
        Bundle bundle = new Bundle();
        // The keys are SendFriendApplyActivity's constants; the source group key and name are
        // stored as given.
        bundle.putString(SendFriendApplyActivity.KEY_HASH_KEY, hashKey);
        bundle.putString(SendFriendApplyActivity.KEY_SP_HASH_KEY, spHashKey);
        bundle.putString(SendFriendApplyActivity.KEY_SP_NAME, spName);
        intent.putExtras(bundle);
        activity.startActivityInSlide(intent);
    }

    /**
     * 打开特殊账号详情页
     *
     * @param activity activity
     * @param hashKey  hashKey
     * @param chatName chat_name
     */
    public static void openSpecialAccountDetail(BaseActivity activity, String hashKey, String chatName) {
        Intent intent = new Intent();
        intent.setClass(activity, SpecialAccountDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(SpecialAccountDetailActivity.KEY_CHAT_NAME, chatName);
        // The name and key use SpecialAccountDetailActivity's own key constants.
        bundle.putString(SpecialAccountDetailActivity.KEY_HASH_KEY, hashKey);
        intent.putExtras(bundle);
        activity.startActivityInSlide(intent);
    }

    /**
     * 打开朋友签名页
     *
     * @param activity activity
     * @param signature   signature
     */
    public static void openFriendSignature(BaseActivity activity, String signature) {
        Intent intent = new Intent();
        intent.setClass(activity, FriendSignatureActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("signature", signature);
        intent.putExtras(bundle);
        activity.startActivityInSlide(intent);
    }

    /**
     * @param activity activity
     */
    public static void openSpManager(BaseActivity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, SpManagerActivity.class);
        activity.startActivityInSlide(intent);
    }

    /**
     * 打开普通群组信息页
     *
     * @param activity activity
     * @param hashKey  hashKey
     */
    public static void openNorGroupInfo(BaseActivity activity, String hashKey) {
        Intent intent = new Intent();
        intent.setClass(activity, NorGroupInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(NorGroupInfoActivity.EXTRA_DETAIL_HASHKEY, hashKey);
        intent.putExtras(bundle);
        activity.startActivityInSlide(intent);
    }

    /**
     * 打开群成员查看页
     *
     * @param activity   activity
     * @param hashKey    hashKey
     * @param group_name group_name
     */
    public static void openGroupMember(BaseActivity activity, String hashKey, String group_name) {
        // Fills in the defaults: no host transfer, relate id 0 and an empty relate name.
        openGroupMemberWithOptions(activity, hashKey, false, 0, "", group_name);
    }

    /**
     * 打开群成员查看页
     *
     * @param activity      activity
     * @param hashKey       hashKey
     * @param transfet_host transfet_host
     * @param relate_id     关联ID
     * @param relate_name   关联名称
     * @param group_name    group_name
     */
    public static void openGroupMemberWithOptions(BaseActivity activity,
                                                  String hashKey, boolean transfet_host,
                                                  int relate_id, String relate_name,
                                                  String group_name) {
        Intent intent = new Intent();
        intent.setClass(activity, GroupMemberActivity.class);
        Bundle bundle = new Bundle();
        // The same keys as ChannelMemberActivity's bundle, except the last one: group_name here
        // and channel_name there.
        bundle.putString("hashKey", hashKey);
        bundle.putBoolean("transfer_host", transfet_host);
        bundle.putInt("relate_id", relate_id);
        bundle.putString("relate_name", relate_name);
        bundle.putString("group_name", group_name);
        intent.putExtras(bundle);
        activity.startActivityInSlide(intent);
    }


    /**
     * 修改群资料
     *
     * @param activity       activity
     * @param hashKey        hashKey
     * @param announcement   announcement
     * @param isEditable     isEditable
     * @param type           type
     */
    public static void openModifyCoGroupMaterial(BaseActivity activity, String hashKey,
                                                 String announcement, boolean isEditable,
                                                 int type) {
        Intent intent = new Intent();
        intent.setClass(activity, ModifyCoGroupMaterialActivity.class);
        Bundle bundle = new Bundle();
        // Key, announcement text, edit flag and type go under hashKey, announcement, isEditable
        // and type.
        bundle.putString("hashKey", hashKey);
        bundle.putString("announcement", announcement);
        bundle.putBoolean("isEditable", isEditable);
        bundle.putInt("type", type);
        intent.putExtras(bundle);
        activity.startActivityInSlide(intent);
    }

    /**
     * 选择成员
     */
    public static void openSelectMember(BaseActivity activity, SelectMemberItemBase item) {
        Intent intent = new Intent();
        Bundle dataBundle = new Bundle();
        // The whole item is serialised under the key "1/"; openChannelGroup uses the same key for
        // its own item type.
        dataBundle.putSerializable("1/", item);
        intent.putExtras(dataBundle);
        intent.setClass(activity, SelectMemberActivity.class);
        activity.startActivityInSlide(intent);
    }

    /**
     * 频道群组
     */
    public static void openChannelGroup(BaseActivity activity, ChannelGroupItemBase item) {
        Intent intent = new Intent();
        Bundle dataBundle = new Bundle();
        dataBundle.putSerializable("1/", item);
        intent.putExtras(dataBundle);
        intent.setClass(activity, ChannelGroupActivity.class);
        activity.startActivityInSlide(intent);
    }

    /**
     * 打开QRCode扫描页
     *
     * @param activity activity
     * @param item     item
     */
    public static void openQRCodeScan(final BaseActivity activity, @NonNull final QRScanBase item) {
        // Requests CAMERA; the scan item is attached as scanExtra only when the permission is
        // granted and the screen starts.
        PermissionRequester.request(activity, new String[]{Manifest.permission.CAMERA}, "", new PermissionCallback() {
            @Override
            public boolean onShowRationale(String[] array) {
                return false;
            }

            @Override
            public void onGranted() {
                Intent intent = new Intent();
                intent.setClass(activity, QRCodeScanActivity.class);
                intent.putExtra("scanExtra", item);
                activity.startActivityInSlide(intent);
            }

            @Override
            public void onDenied() {

            }
        });
    }

    /**
     * 打开QRCode登录页
     */
    public static void openQRCodeLogin(BaseActivity activity, QRCodeBaseItem QRCodeBaseItem) {
        Intent intent = new Intent();
        intent.setClass(activity, QRCodeLoginActivity.class);
        // The login item is attached under item, the same key openQRCodeDetail uses for its info
        // item.
        intent.putExtra("item", QRCodeBaseItem);
        activity.startActivityInSlide(intent);
    }

    /**
     * 打开 GroupJoinDetail 页
     */
    public static void openGroupJoinDetail(BaseActivity activity, int id, int groupType, String name, int verifyType, String groupHeadUrl) {
        Intent intent = new Intent();
        intent.setClass(activity, GroupJoinDetailActivity.class);
        // The group id, name, group type, verification type and head url are put directly on the
        // intent.
        intent.putExtra("id", id);
        intent.putExtra("name", name);
        intent.putExtra("group_type", groupType);
        intent.putExtra("verify_type", verifyType);
        intent.putExtra("group_head_url", groupHeadUrl);
        activity.startActivityInSlide(intent);
    }

    /**
     * 打开QRCode详情页
     */
    private static void openQRCodeDetail(BaseActivity activity, QRCodeInfoBaseItem QRCodeInfoBaseItem) {
        // Shared by openQRCodeMyInfo and openQRCodeGroupInfo, which each build their own item and
        // pass it here.
        Intent intent = new Intent();
        intent.putExtra("item", QRCodeInfoBaseItem);
        intent.setClass(activity, QRCodeDetailActivity.class);
        activity.startActivityInSlide(intent);

    }

    /**
     * 打开我的二维码详情页
     */
    public static void openQRCodeMyInfo(BaseActivity activity) {
        // The my-info item is built with no arguments.
        openQRCodeDetail(activity, new QRCodeMyInfoItem());
    }

    /**
     * 打开群二维码
     */
    public static void openQRCodeGroupInfo(BaseActivity activity, String groupHashKey, String groupName) {
        // The group item carries the group's key and name.
        openQRCodeDetail(activity, new QRCodeGroupInfoItem(groupHashKey, groupName));
    }

    /**
     * 语音页面
     *
     * @param activity activity
     */
    public static void openRTVSingle(final BaseActivity activity) {
        // Requests RECORD_AUDIO. When it is granted, the caller is registered with the RTV state
        // manager before the screen is started.
        PermissionRequester.request(
                activity,
                new String[]{Manifest.permission.RECORD_AUDIO},
                "",
                new PermissionCallback() {
                    @Override
                    public boolean onShowRationale(String[] array) {
                        return false;
                    }

                    @Override
                    public void onGranted() {
                        // The state manager is reached through MainApp.getInstance here, while the
                        // suspend check below goes through activity.getMainApp.
                        MainApp.getInstance().getRtvStateMgr().setCallerActivity(activity);
                        Intent intent = new Intent();
                        intent.setClass(activity, RTVSingleActivity.class);
                        // While the app is suspended, the intent goes to bringToForeground instead
                        // of startActivityInSlide.
                        if (activity.getMainApp().isSuspended()) {
                            activity.bringToForeground(intent);
                        } else {
                            activity.startActivityInSlide(intent);
                        }
                    }

                    @Override
                    public void onDenied() {

                    }
                });
    }

    /**
     * 传入成员列表发起语音会议
     *
     * @param activity activity
     * @param list     list
     */
    public static void startRTVCall(BaseActivity activity, List<String> list) {
        // The calling list and the state (1, 0) are set before openRTVConferenceCalling requests
        // RECORD_AUDIO. They are therefore applied whether or not the permission is granted and
        // the screen opens.
        activity.getMainApp().getRtvStateMgr().refreshCallingList(list);
        activity.getMainApp().getRtvStateMgr().applyRtvState(1,
                0);
        openRTVConferenceCalling(activity);
    }

    /**
     * 语音会议
     *
     * @param activity activity
     */
    public static void openRTVConferenceCalling(final BaseActivity activity) {
        // Same permission request, caller registration and suspend handling as openRTVSingle, with
        // RTVConferenceCallingActivity as the target.
        PermissionRequester.request(
                activity,
                new String[]{Manifest.permission.RECORD_AUDIO},
                "",
                new PermissionCallback() {
                    @Override
                    public boolean onShowRationale(String[] array) {
                        return false;
                    }

                    @Override
                    public void onGranted() {
                        MainApp.getInstance().getRtvStateMgr().setCallerActivity(activity);
                        Intent intent = new Intent();
                        intent.setClass(activity, RTVConferenceCallingActivity.class);
                        if (activity.getMainApp().isSuspended()) {
                            activity.bringToForeground(intent);
                        } else {
                            activity.startActivityInSlide(intent);
                        }
                    }

                    @Override
                    public void onDenied() {

                    }
                });
    }

    /**
     * 语音反馈界面
     *
     * @param activity  activity
     * @param exit_room exit_room
     * @param reason    reason
     */
    public static void openRTVFeedback(BaseActivity activity, int exit_room, String reason) {
        // A null activity ends the call, since the activity is the intent's context and starts it.
        if (activity == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(activity, RTVFeedbackActivity.class);
        Bundle bundle = new Bundle();
        // The exit-room code and the reason use RTVFeedbackActivity's own key constants.
        bundle.putInt(RTVFeedbackActivity.KEY_EXIT_ROOM, exit_room);
        bundle.putString(RTVFeedbackActivity.KEY_REASON, reason);
        intent.putExtras(bundle);
        activity.startActivityInSlide(intent);
    }

    /**
     * 会议记录
     *
     * @param activity activity
     */
    public static void openConfRecord(BaseActivity activity) {
        // A process message of type 53 for the key HashKeys.makeKey(0, 23) is registered before
        // the record screen starts. openVerifyMemberPending registers the same message type for
        // makeKey(0, 9), but after its start.
        ProcessMessage pm = ProcessMessage.create(53);
        pm.setHashKey(HashKeys.makeKey(0, 23));
        activity.registerProcessMessage(pm);

        Intent intent = new Intent();
        intent.setClass(activity, ConfRecordActivity.class);
        activity.startActivityInSlide(intent);
    }

    /**
     * 视频聊天
     *
     * @param activity activity
     * @param hashKey  hashKey
     */
    public static void openVideoCall(final BaseActivity activity, final String hashKey) {
        // Requests RECORD_AUDIO and CAMERA together in one call; the video call screen starts only
        // from onGranted.
        PermissionRequester.request(
                activity,
                new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA},
                "",
                new PermissionCallback() {
                    @Override
                    public boolean onShowRationale(String[] array) {
                        return false;
                    }

                    @Override
                    public void onGranted() {
                        // Any open RTVFeedbackActivity is finished before the video call screen
                        // starts; the chat key goes under hashKey.
                        registerRtvFeedbackFilter(activity);
                        Intent intent = new Intent();
                        intent.setClass(activity, VideoCallActivity.class);
                        intent.putExtra("hashKey", hashKey);
                        activity.startActivityInSlide(intent);
                    }

                    @Override
                    public void onDenied() {

                    }
                });
    }

    /**
     * Asks the activity stack to finish the pages its filter matches; it puts nothing into any
     * intent.
     */
    private static void registerRtvFeedbackFilter(final BaseActivity activity) {
        MainApp main = activity.getMainApp();
        ActivityStack activityStack = main.getActivityStack();
        activityStack.finishMatching(new PageFilter() {
            @Override
            public boolean matches(String className) {
                // The class name must equal RTVFeedbackActivity's full name exactly, so other RTV
                // pages are not matched.
                return className.equals(RTVFeedbackActivity.class.getName());
            }
        });
    }

    /**
     * 查找好友
     *
     * @param activity      activity
     * @param search_string search_string
     */
    public static void openFindFriend(BaseActivity activity, String search_string) {
        Intent intent = new Intent();
        intent.setClass(activity, FindFriendActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("search_string", search_string);
        intent.putExtras(bundle);
        activity.startActivityInSlide(intent);
    }

    /**
     * 更换好友分组
     *
     * @param curSpHKey            curSpHKey
     * @param dstSpHKey            dstSpHKey
     * @param activity             activity
     * @param isFirstShiftBusiness isFirstShiftBusiness
     */
    public static void openChangeFriendSp(String curSpHKey,
                                          String dstSpHKey,
                                          BaseActivity activity,
                                          boolean isFirstShiftBusiness) {
        Intent intent = new Intent();
        intent.setClass(activity, ChangeFriendSpActivity.class);
        Bundle bundle = new Bundle();
        // The target group stays a key under sp_hk, while the current group is reduced to its id
        // under hk0, and count is fixed at 1. Example: a current key with id 12 gives hk0 12.
        bundle.putString("sp_hk", dstSpHKey);
        bundle.putInt("count", 1);
        bundle.putInt("hk0", HashKeys.getId(curSpHKey));
        bundle.putBoolean("is_first_move_sp", isFirstShiftBusiness);
        intent.putExtras(bundle);
        activity.startActivityInSlide(intent);
    }

    /**
     * 从验证界面更换好友分组
     *
     * @param curSpHKey curSpHKey
     * @param dstSpHKey dstSpHKey
     * @param activity  activity
     */
    public static void openChangeFriendSpFromVerify(String curSpHKey,
                                                    String dstSpHKey,
                                                    BaseActivity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, ChangeFriendSpActivity.class);
        Bundle bundle = new Bundle();
        // As openChangeFriendSp, except that is_from_verify true is put in place of
        // is_first_move_sp.
        bundle.putString("sp_hk", dstSpHKey);
        bundle.putInt("count", 1);
        bundle.putInt("hk0", HashKeys.getId(curSpHKey));
        bundle.putBoolean("is_from_verify", true);
        intent.putExtras(bundle);
        activity.startActivityInSlide(intent);
    }

    /**
     * @param activity activity
     * @param intent   intent
     */
    public static void startIntent(BaseActivity activity, Intent intent) {
        // Starts the caller's intent as given; the caller must already have set the target and
        // extras.
        activity.startActivityInSlide(intent);
    }

    /**
     * 获取名片
     *
     * @param activity     activity
     * @param hashKey      hashKey
     * @param cur_chat_type cur_chat_type
     */
    public static void openGetNameCard(BaseActivity activity, String hashKey, int cur_chat_type) {
        Intent intent = new Intent();
        intent.setClass(activity, GetNameCardActivity.class);
        Bundle bundle = new Bundle();
        // The chat key and current chat type go under hashKey and cur_chat_type.
        bundle.putString("hashKey", hashKey);
        bundle.putInt("cur_chat_type", cur_chat_type);
        intent.putExtras(bundle);
        activity.startActivityInSlide(intent);
    }

    /**
     * 共享位置，需要定位权限
     *
     * @param activity     activity
     * @param locationItem locationItem
     */

    public static void openShareLocation(final BaseActivity activity, final SelectLocationItemBase locationItem) {
        // Requests fine and coarse location in one call; the location item is serialised under
        // share_location_data only when the permission is granted.
        PermissionRequester.request(
                activity,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                "",
                new PermissionCallback() {
                    @Override
                    public boolean onShowRationale(String[] array) {
                        return false;
                    }

                    @Override
                    public void onGranted() {
                        Intent intent = new Intent();
                        intent.setClass(activity, ShareLocationActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("share_location_data", locationItem);
                        intent.putExtras(bundle);
                        activity.startActivityInSlide(intent);
                    }

                    @Override
                    public void onDenied() {

                    }
                });
    }

    public static void openDetailLocation(BaseActivity activity, DetailLocationItemBase item) {
        // No permission request here, unlike openShareLocation; the item is serialised under
        // location_data.
        Intent intent = new Intent();
        intent.setClass(activity, DetailLocationActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("location_data", item);
        intent.putExtras(bundle);
        activity.startActivityInSlide(intent);
    }

    /**
     * At界面跳转
     *
     * @param activity activity
     * @param hash_key hash_key
     */
    public static void openAt(BaseActivity activity, String hash_key) {
        Intent intent = new Intent();
        // "3/" is 2 here and 1 in openAtWithType, which also sets "2/" to the isAtAlready flag and
        // "4/" to the code.
        intent.putExtra("1/", hash_key);
        intent.putExtra("3/", 2);
        intent.setClass(activity, AtActivity.class);
        activity.startActivityInSlide(intent);
    }

    /**
     * At界面跳转
     *
     * @param activity   activity
     * @param hash_key   hash_key
     * @param code       code
     * @param isAtAlready isAtAlready
     */
    public static void openAtWithType(BaseActivity activity, String hash_key, int code, boolean isAtAlready) {
        Intent intent = new Intent();
        intent.putExtra("1/", hash_key);
        intent.putExtra("2/", isAtAlready);
        intent.putExtra("4/", code);
        intent.putExtra("3/", 1);
        intent.setClass(activity, AtActivity.class);
        activity.startActivityInSlide(intent);
    }


    /**
     * 打开Url
     *
     * @param main MainApp
     * @param url  url
     */
    public static void openUrl(MainApp main, String url) {
        // An implicit ACTION_VIEW intent for whatever app handles the URI. It is started from main
        // instead of an activity, with FLAG_ACTIVITY_NEW_TASK.
        Uri uri = Uri.parse(url);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            main.startActivity(it);
        } catch (ActivityNotFoundException e) {
            // When no app handles the URI, a toast is shown on the current activity if there is
            // one. Any other exception from startActivity is caught and dropped.
            BaseActivity curActivity = main.getActivityStack().getCurrentActivity();
            if (curActivity != null) {
                curActivity.showToast(curActivity.getString2(R.string.current_environment_not_support_open_url));
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * 打开浏览器页
     *
     * @param activity activity
     */
    public static void openWebBroswerDefault(BaseActivity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, WebBroswerActivity.class);
        // back to the open page, which gets the new intent (onNewIntent)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivityInSlide(intent);
    }

    /**
     * The group id, names and head url for the join verification screen, passed in one bundle.
     */
    public static void openAddNorGroupVerify(BaseActivity activity, int group_id, String group_name, String host_name, String group_head_url) {
        Intent intent = new Intent();
        intent.setClass(activity, AddNorGroupVerifyActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("group_id", group_id);
        bundle.putString("group_name", group_name);
        bundle.putString("host_name", host_name);
        bundle.putString("group_head_url", group_head_url);
        intent.putExtras(bundle);
        activity.startActivityInSlide(intent);
    }

    /**
     * 本地文件
     *
     * @param activity activity
     * @param key_type key_type
     */
    public static void openLocalFile(BaseActivity activity, int key_type) {
        Intent intent = new Intent();
        intent.setClass(activity, LocalFileActivity.class);
        Bundle bundle = new Bundle();
        // key_type is the only extra, passed in a bundle.
        bundle.putInt("key_type", key_type);
        intent.putExtras(bundle);
        activity.startActivityInSlide(intent);
    }

    /**
     * 会话文件
     *
     * @param activity activity
     * @param keyID    keyID
     */
    public static void openWebFile(BaseActivity activity, int keyID) {
        Intent intent = new Intent();
        intent.setClass(activity, FileActivity.class);
        Bundle bundle = new Bundle();
        // fileType 1 with the key id under webfileKeyID; openFileWebData reaches the same
        // FileActivity with fileType 2.
        bundle.putInt("webfileKeyID", keyID);
        bundle.putInt("fileType", 1);
        intent.putExtras(bundle);
        activity.startActivityInSlide(intent);
    }

    /**
     * 本地文件
     *
     * @param activity       activity
     * @param filePath       filePath
     * @param folderType     folderType
     * @param rootFolderPath rootFolderPath
     * @param rootFolderName rootFolderName
     * @param curFolderPath  curFolderPath
     */
    public static void openWebFileLocal(BaseActivity activity, String filePath, int folderType,
                                        String rootFolderPath, String rootFolderName,
                                        String curFolderPath) {
        Intent intent = new Intent();
        intent.setClass(activity, WebFileLocalActivity.class);
        Bundle bundle = new Bundle();
        // File path, folder type and the root and current folder paths each go as a separate
        // extra.
        bundle.putString("filePath", filePath);
        bundle.putInt("folderType", folderType);
        bundle.putString("rootFolderPath", rootFolderPath);
        bundle.putString("rootFolderName", rootFolderName);
        bundle.putString("curFolderPath", curFolderPath);
        intent.putExtras(bundle);
        activity.startActivityInSlide(intent);
    }

    /**
     * 按ID预览文件
     *
     * @param activity activity
     * @param keyID    keyID
     */
    public static void openWebFilePreviewById(BaseActivity activity, int keyID) {
        Intent intent = new Intent();
        intent.setClass(activity, WebFilePreviewActivity.class);
        Bundle bundle = new Bundle();
        // type 1 is paired with webfileKeyID here; type 0 is paired with filepath in
        // openWebFilePreviewByPath.
        bundle.putInt("type", 1);
        bundle.putInt("webfileKeyID", keyID);
        intent.putExtras(bundle);
        activity.startActivityInSlide(intent);
    }

    /**
     * @param activity activity
     * @param filePath filePath
     */
    public static void openWebFilePreviewByPath(BaseActivity activity, String filePath) {
        Intent intent = new Intent();
        intent.setClass(activity, WebFilePreviewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", 0);
        // The path key is lower-case filepath, unlike the filePath key in openWebFileLocal and
        // openFileSelect.
        bundle.putString("filepath", filePath);
        intent.putExtras(bundle);
        activity.startActivityInSlide(intent);
    }

    /**
     * 会话文件选择
     *
     * @param activity        activity
     * @param type            type
     * @param folderType      folderType
     * @param filePath        filePath
     * @param filePathName    filePathName
     * @param currentFilePath currentFilePath
     */
    public static void openFileSelect(BaseActivity activity,
                                      int type, int folderType,
                                      String filePath, String filePathName,
                                      String currentFilePath) {
        Intent intent = new Intent();
        intent.setClass(activity, FileSelectActivity.class);
        Bundle bundle = new Bundle();
        // The select mode, folder type and three path strings go in one bundle for
        // FileSelectActivity.
        bundle.putInt("type", type);
        bundle.putInt("folderType", folderType);
        bundle.putString("filePath", filePath);
        bundle.putString("filePathName", filePathName);
        bundle.putString("currentFilePath", currentFilePath);
        intent.putExtras(bundle);
        activity.startActivityInSlide(intent);
    }


    /**
     * 已下载资料
     *
     * @param activity activity
     */
    public static void openDownloadedFile(BaseActivity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, DownloadedFileActivity.class);
        activity.startActivityInSlide(intent);
    }

    /**
     * 打开备忘录
     *
     * @param activity activity
     */
    public static void openMemorandumIndex(BaseActivity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, MemorandumIndexActivity.class);
        activity.startActivityInSlide(intent);
    }

    /**
     * 打开标签页
     *
     * @param activity activity
     */
    public static void openMemorandumLabel(BaseActivity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, MemorandumLabelActivity.class);
        activity.startActivityInSlide(intent);
    }

    /**
     * @param activity        activity
     * @param mCurrentLabelId mCurrentLabelId
     */
    public static void openMemorandumFilter(BaseActivity activity, int mCurrentLabelId) {
        Intent intent = new Intent();
        intent.setClass(activity, MemorandumFilterActivity.class);
        // The current label id goes under label_id.
        intent.putExtra("label_id", mCurrentLabelId);
        activity.startActivityInSlide(intent);
    }

    /**
     * 验证成员
     *
     * @param activity activity
     */
    public static void openVerifyMember(BaseActivity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, VerifyMemberActivity.class);
        // type is a byte extra: 0 here and 1 in openVerifyMemberPending, so the receiving side has
        // to read it as a byte.
        intent.putExtra("type", (byte) 0);
        activity.startActivityInSlide(intent);
    }

    /**
     * 打开群验证
     *
     * @param activity activity
     * @param groupID  groupID
     */
    public static void openVerifyNorgroup(BaseActivity activity, int groupID) {
        Intent intent = new Intent();
        intent.setClass(activity, VerifyNorgroupActivity.class);
        // The group id goes under key_flag.
        intent.putExtra("key_flag", groupID);
        activity.startActivityInSlide(intent);
        // Registered after the screen start: an open-chat message for makeKey(0, 8), with true as
        // its second argument.
        activity.registerProcessMessage(ProcessMessage.createOpenChat(HashKeys.makeKey(0, 8), true));
    }

    /**
     * 打开群验证详情
     *
     * @param activity   activity
     * @param apply_type apply_type
     * @param apply_id   apply_id
     */
    public static void openVerifyNorgroupDetail(BaseActivity activity, int apply_type, int apply_id) {
        Intent intent = new Intent();
        intent.setClass(activity, VerifyNorgroupDetailActivity.class);
        intent.putExtra("apply_id", apply_id);
        intent.putExtra("apply_type", apply_type);
        activity.startActivityInSlide(intent);
    }


    /**
     * 待验证成员
     *
     * @param activity activity
     */
    public static void openVerifyMemberPending(BaseActivity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, VerifyMemberActivity.class);
        // byte 1 marks the pending list. Message 53 for makeKey(0, 9) is registered after the
        // start.
        intent.putExtra("type", (byte) 1);
        activity.startActivityInSlide(intent);
        ProcessMessage pm = ProcessMessage.create(53);
        pm.setHashKey(HashKeys.makeKey(0, 9));
        activity.registerProcessMessage(pm);
    }

    /**
     * 验证群成员详情
     *
     * @param activity activity
     * @param key_id   key_id
     */
    public static void openVerifyMemberDetail(BaseActivity activity, int key_id) {
        Intent intent = new Intent();
        intent.setClass(activity, VerifyMemberDetailActivity.class);
        intent.putExtra("key_id", key_id);
        activity.startActivityInSlide(intent);
    }

    /**
     * 验证好友详情
     *
     * @param activity activity
     * @param key_id   key_id
     */
    public static void openVerifyFriendDetail(BaseActivity activity, int key_id) {
        Intent intent = new Intent();
        intent.setClass(activity, VerifyFriendDetailActivity.class);
        intent.putExtra("key_id", key_id);
        activity.startActivityInSlide(intent);
        // After the start, an open-chat message is registered for makeKey(0, 9), the key
        // openVerifyMemberPending uses with message 53.
        activity.registerProcessMessage(ProcessMessage.createOpenChat(HashKeys.makeKey(0, 9), true));
    }

    /*
     *@desc时间段
     */
    public static void openSelectDate(BaseActivity activity,int enterprise_id, String hash_key,String date_data){
    	Intent intent = new Intent();
    	intent.setClass(activity, SelectDateActivity.class);
    	// The key, enterprise id and date text go directly on the intent for SelectDateActivity.
    	intent.putExtra("hash_key", hash_key);
    	intent.putExtra("enterprise_id", enterprise_id);
    	intent.putExtra("date_data", date_data);
    	activity.startActivityInSlide(intent);
    }

    /**
     * Video album picker; type is its only extra.
     */
    public static void openFileSelectVideoAlbum(BaseActivity activity, int type) {
        Intent intent = new Intent();
        intent.setClass(activity, FileSelectVideoAlbumActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        intent.putExtras(bundle);
        activity.startActivityInSlide(intent);
    }

    /**
     * Video picker with the same type-only bundle as openFileSelectVideoAlbum.
     */
    public static void openFileSelectVideoSelect(BaseActivity activity, int type) {
        Intent intent = new Intent();
        intent.setClass(activity, FileSelectVideoSelectActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        intent.putExtras(bundle);
        activity.startActivityInSlide(intent);
    }

    /**
     * Reports statistics code 10158 with flag 0 before starting, then opens the same screen with
     * the same extra as openChatImage.
     */
    public static void openChatImageWithStat(BaseActivity activity, String hash_key) {
        StatsReporter.report(10158, 0);
        Intent intent = new Intent();
        intent.setClass(activity, ChatImageActivity.class);
        intent.putExtra("hash_key", hash_key);
        activity.startActivityInSlide(intent);
    }

    /**
     * 消息摘录
     *
     * @param activity activity
     * @param msg      msg
     * @param userType userType
     * @param evoType  evoType
     */
    public static void openMsgExcerpt(BaseActivity activity, String msg, int userType, int evoType) {
        // The message text goes under msg_content, userType under msg_source and evoType under
        // msg_resource.
        Intent intent = new Intent();
        intent.setClass(activity, MsgExcerptActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("msg_content", msg);
        bundle.putInt("msg_source", userType);
        bundle.putInt("msg_resource", evoType);
        intent.putExtras(bundle);
        activity.startActivityInSlide(intent);
    }

    /**
     * Default list entry: empty focus key and from_act -1. Unlike openWebFileList, it sends no
     * statistics report.
     */
    public static void openWebFileListDefault(BaseActivity activity) {
        Bundle bundle = new Bundle();
        bundle.putString("hash_key", "");
        bundle.putInt("from_act", -1);
        startWebFileList(activity, bundle);
    }

    /**
     * 打开web文件列表
     */
    public static void openWebFileList(BaseActivity activity, String focus_fk, int from_act) {
        // Reports statistics code 10157 with flag 0, then passes the focus key and origin through
        // startWebFileList.
        StatsReporter.report(10157, 0);
        Bundle bundle = new Bundle();
        bundle.putString("hash_key", focus_fk);
        bundle.putInt("from_act", from_act);
        startWebFileList(activity, bundle);
    }

    /**
     * Both list entries end here. The app's file data source is reset before the screen starts,
     * each time the list is opened this way.
     */
    private static void startWebFileList(BaseActivity activity, Bundle bundle) {
        MainApp main = activity.getMainApp();
        main.getFileDataSource().reset();
        Intent intent = new Intent();
        intent.setClass(activity, WebFileListActivity.class);
        intent.putExtras(bundle);
        activity.startActivityInSlide(intent);

    }

    /**
     * The search text goes under search_string, the key openFindFriend and openSearchChannel also
     * use.
     */
    public static void openAddNorGroup(BaseActivity activity, String mSearchKey) {
        Intent intent = new Intent();
        intent.setClass(activity, AddNorGroupActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("search_string", mSearchKey);
        intent.putExtras(bundle);
        activity.startActivityInSlide(intent);
    }

    /*
     *@desc配置设置
     */
    public static void openConfigSetting(BaseActivity activity){
    	Intent intent = new Intent();
    	intent.setClass(activity, ConfigSettingActivity.class);
    	activity.startActivityInSlide(intent);
    }

    /*-
     * 私聊主页面
     */
    public static void openSafeChatHome(BaseActivity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, SafeChatHomeActivity.class);
        activity.startActivityInSlide(intent);
    }

    /**
     * Opens a chat in the safe chat screen in three steps: the fragment receives the chat key and
     * text, then the screen starts, then an open-chat PmRequest is registered.
     */
    public static void openSafeChat(BaseActivity activity, BaseViewData viewData) {
        Intent intent = new Intent();
        intent.setClass(activity, SafeChatActivity.class);
        intent.putExtra("is_from_chat_home", true);
        SafeChatFragment safeChatFG = activity.getMainApp().getSafeChatFragment();
        // Although the intent is already built, nothing starts unless the fragment, the view data
        // and its key are all present; a miss is logged at info level.
        if (safeChatFG == null || viewData == null || TextUtils.isEmpty(viewData.getKey())) {
            TaltevanLog.info("ActivitySwitcher, switchToSafeChatActivity,safeChatFG is null or viewData is null or hashKey is null");
            return;
        }
        String hashKey = viewData.getKey();
        // The chat object is set on the shared fragment before the start, and is not passed in the
        // intent.
        safeChatFG.setChatObject(hashKey, viewData.getText());
        activity.startActivityInSlide(intent);
        // Uses PmRequest.createOpenChat, not the ProcessMessage.createOpenChat used by the normal
        // chat path.
        activity.registerProcessMessage(PmRequest.createOpenChat(hashKey, true));
    }

    /**
     * 安全聊天页跳转
     */
    public static void openSafeChatFromHome(BaseActivity activity, boolean is_from_chat_home) {
        Intent intent = new Intent();
        // Passes only the is_from_chat_home flag; no chat object is set here.
        intent.putExtra("is_from_chat_home", is_from_chat_home);
        intent.setClass(activity, SafeChatActivity.class);
        activity.startActivityInSlide(intent);
    }

    /**
     * 打开安全聊天
     */
    public static void openSafeChatWithHash(BaseActivity activity, String hashKey, String hash_text) {
        Intent intent = new Intent();
        // Same steps as openSafeChat, using the given key and text, without the presence checks
        // and without the is_from_chat_home extra.
        SafeChatFragment safeChatFG = activity.getMainApp().getSafeChatFragment();
        safeChatFG.setChatObject(hashKey, hash_text);
        intent.setClass(activity, SafeChatActivity.class);
        activity.startActivityInSlide(intent);
        activity.registerProcessMessage(PmRequest.createOpenChat(hashKey, true));
    }

    /**
     * @param activity activity
     */
    public static void openGetNormalLog(BaseActivity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, GetNormalLogActivity.class);
        activity.startActivityInSlide(intent);
    }

    /**
     * 字体设置
     */
    public static void openFontSetting(BaseActivity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, FontSettingActivity.class);
        activity.startActivityInSlide(intent);
    }


    /**
     * 富文本备忘录
     *
     * @param activity  activity
     * @param from_type from_type
     */
    public static void openMemorandumRichEdit(BaseActivity activity, int from_type) {
        Intent intent = new Intent();
        intent.setClass(activity, MemorandumRichEditTextActivity.class);
        Bundle bundle = new Bundle();
        // from_type is the only extra, passed in a bundle.
        bundle.putInt("from_type", from_type);
        intent.putExtras(bundle);
        activity.startActivityInSlide(intent);
    }


    /**
     * 打开网页数据中的文件
     *
     * @param activity   activity
     * @param attachType attachType
     * @param filename   filename
     * @param webData    webData
     */
    public static void openFileWebData(BaseActivity activity, int attachType, String filename, WebDataHolder webData) {
        Intent intent = new Intent();
        intent.setClass(activity, FileActivity.class);
        Bundle bundle = new Bundle();
        // fileType 2, with the attach type, the file name under fileID and the web data serialised
        // under webData.
        bundle.putInt("fileType", 2);
        bundle.putInt("attach_type", attachType);
        bundle.putString("fileID", filename);
        bundle.putSerializable("webData", webData);
        intent.putExtras(bundle);
        activity.startActivityInSlide(intent);
    }

    /**
     * 群消息设置界面
     * @param activity activity
     */
    public static void openGroupsMsgSetting(BaseActivity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, GroupsMsgSettingActivity.class);
        activity.startActivityInSlide(intent);
    }

    /**
     * 群管理
     *
     * @param activity   activity
     * @param group_id   group_id
     * @param group_name group_name
     * @param group_url  group_url
     */
    public static void openNormalGroupManager(BaseActivity activity,
                                              int group_id,
                                              int userRank,
                                              String group_name,
                                              String group_url,
                                              String group_head,
                                              int history_range,
                                              int verify_type,
                                              boolean is_freeze) {
        Intent intent = new Intent();
        intent.setClass(activity, NormalGroupManagerActivity.class);
        Bundle bundle = new Bundle();
        // groupID, userRank and groupName are camelCase keys, beside snake_case keys such as
        // group_url and history_range in the same bundle.
        bundle.putInt("groupID", group_id);
        bundle.putInt("userRank", userRank);
        bundle.putString("groupName", group_name);
        bundle.putString("group_url", group_url);
        bundle.putString("group_head", group_head);
        bundle.putInt("history_range", history_range);
        bundle.putInt("verify_type", verify_type);
        bundle.putBoolean("is_freeze", is_freeze);
        intent.putExtras(bundle);
        activity.startActivityInSlide(intent);
    }

    /**
     * 群管理
     *
     * @param activity activity
     */
    public static void openNormalGroupManagerDefault(BaseActivity activity) {
        // No extras at all, unlike openNormalGroupManager.
        Intent intent = new Intent();
        intent.setClass(activity, NormalGroupManagerActivity.class);
        activity.startActivityInSlide(intent);
    }

    /*
     * photo edit
     */
    public static void openEditPhotoDefault(BaseActivity activity, String filePath, int type) {
        // Passes jump type 0 to openEditPhoto.
        openEditPhoto(activity, filePath, type, 0);
    }

    public static void openEditPhoto(BaseActivity activity, String filePath, int type, int jumpType) {
        Intent intent = new Intent();
        intent.setClass(activity, EditPhotoActivity.class);
        Bundle bundle = new Bundle();
        // File path, edit type and jump type go under file_path, photo_edit_type and jump_type.
        bundle.putString("file_path", filePath);
        bundle.putInt("photo_edit_type", type);
        bundle.putInt("jump_type", jumpType);
        intent.putExtras(bundle);
        activity.startActivityInSlide(intent);
    }

    /**
     * msg read state
     *
     * @param activity activity
     * @param hashKey  hashKey
     * @param fp       fp
     */
    public static void openMsgReadState(BaseActivity activity, String hashKey, String fp) {
        Intent intent = new Intent();
        intent.setClass(activity, MsgReadStateActivity.class);
        // The chat key and message fingerprint use the short keys hk and fp.
        intent.putExtra("hk", hashKey);
        intent.putExtra("fp", fp);
        activity.startActivityInSlide(intent);
    }

    /**
     * 消息接收设置页
     *
     * @param activity activity
     * @param hashkey  hashkey
     * @param msg_hint msg_hint
     */
    public static void openMsgReceiveSetting(BaseActivity activity, String hashkey, int msg_hint) {
        Intent intent = new Intent();
        intent.setClass(activity, MsgReceiveSettingActivity.class);
        // The hint value goes under msg_hint_flag, beside the chat key under hashkey.
        intent.putExtra("hashkey", hashkey);
        intent.putExtra("msg_hint_flag", msg_hint);
        activity.startActivityInSlide(intent);
    }

    /**
     * 搜索聊天记录
     */
    public static void openSearchChatMsg(BaseActivity activity, String hashkey) {
        // Reports statistics code 10156 with flag 0 before the search screen starts.
        StatsReporter.report(10156, 0);
        Intent intent = new Intent();
        intent.setClass(activity, SearchChatMsgActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("hash_key", hashkey);
        intent.putExtras(bundle);
        activity.startActivityInSlide(intent);
    }

    /**
     * 聊天记录 打开{@link ChatMsgRecordActivity}
     *
     * @param activity    activity
     * @param fingerPrint 以finger_print 来定位消息列表
     * @param hash_key    hash_key
     */
    public static void openChatMsgRecordByFingerprint(BaseActivity activity, String fingerPrint, String hash_key) {
        Intent intent = new Intent(activity, ChatMsgRecordActivity.class);
        // The message is located by fingerprint here and by server id in
        // openChatMsgRecordByServerId; both put the chat key under locate_hash_key.
        intent.putExtra("locate_msg_fingerprint", fingerPrint);
        intent.putExtra("locate_hash_key", hash_key);
        activity.startActivityInSlide(intent);
    }

    /**
     * 聊天记录 打开{@link ChatMsgRecordActivity}
     *
     * @param activity    activity
     * @param hash_key    hash_key
     * @param server_id   以serverId 来定位消息列表
     */
    public static void openChatMsgRecordByServerId(BaseActivity activity, String hash_key, int server_id) {
        Intent intent = new Intent(activity, ChatMsgRecordActivity.class);
        intent.putExtra("locate_hash_key", hash_key);
        intent.putExtra("msg_server_id", server_id);
        activity.startActivityInSlide(intent);
    }

    /**
     * 好友 更多
     *
     * @param activity activity
     * @param hashKey  hashKey
     */
    public static void openFriendDetailMore(BaseActivity activity, String hashKey) {
        Intent intent = new Intent(activity, FriendDetailMoreActivity.class);
        // The key goes under FriendDetailMoreActivity's detailHashKey constant.
        intent.putExtra(FriendDetailMoreActivity.detailHashKey, hashKey);
        activity.startActivityInSlide(intent);
    }

    /**
     * 投诉编辑页
     *
     * @param activity activity
     */
    public static void openReportViolation(BaseActivity activity) {
        Intent intent = new Intent(activity, ReportViolationEditActivity.class);
        activity.startActivityInSlide(intent);
    }

    /**
     * 打开群链接页
     *
     * @param activity activity
     * @param url  群链接
     * @param id   群id
     */
    public static void openGroupUrl(BaseActivity activity, String url, int id) {
        Intent intent = new Intent(activity, GroupUrlActivity.class);
        // The group link and id go under key_url and key_id.
        intent.putExtra("key_url", url);
        intent.putExtra("key_id", id);
        activity.startActivityInSlide(intent);
    }

    /**
     * 创建频道
     * @param activity activity
     * @param relate_group_id 群id
     */
    public static void openCreateChannel(BaseActivity activity, int relate_group_id) {
        Intent intent = new Intent(activity, CreateChannelActivity.class);
        // The related group id is the only extra.
        intent.putExtra("relate_group_id", relate_group_id);
        activity.startActivityInSlide(intent);
    }

    /**
     * 打开搜索频道页
     *
     * @param activity activity
     */
    public static void openSearchChannel(BaseActivity activity, String search_string ) {
        Intent intent = new Intent(activity, SearchChannelActivity.class);
        // The search text goes under search_string.
        intent.putExtra( "search_string", search_string);
        activity.startActivityInSlide(intent);
    }


    /**
     * 频道管理
     *
     * @param activity              activity
     * @param hash_key              hash_key
     * @param userRank              userRank
     * @param channel_name          channel_name
     * @param chanel_url            head_url
     * @param channel_head          channel_head
     * @param channel_pub           channel_pub
     * @param channel_relate_name   channel_relate_name
     * @param is_banned            禁止发言
     */
    public static void openChannelManager(BaseActivity activity,
                                          String hash_key,
                                          int userRank,
                                          String channel_name,
                                          String chanel_url,
                                          String channel_head,
                                          int channel_pub,
                                          int channel_relate_id,
                                          String channel_relate_name,
                                          boolean is_banned) {
        Intent intent = new Intent();
        intent.setClass(activity, ChannelManagerActivity.class);
        // The extras go straight on the intent. chanel_url is put under head_url and the name
        // under channelName, beside the relate id and name and the banned flag.
        intent.putExtra("hash_key", hash_key);
        intent.putExtra("userRank", userRank);
        intent.putExtra("channelName", channel_name);
        intent.putExtra("head_url", chanel_url);
        intent.putExtra("channel_head", channel_head);
        intent.putExtra("channel_pub", channel_pub);
        intent.putExtra("channel_relate_name", channel_relate_name);
        intent.putExtra("channel_relate_id", channel_relate_id);
        intent.putExtra("is_banned", is_banned);
        activity.startActivityInSlide(intent);
    }

    /**
     * 频道管理
     *
     * @param activity activity
     */
    public static void openChannelManagerDefault(BaseActivity activity) {
        // No extras, unlike openChannelManager.
        Intent intent = new Intent();
        intent.setClass(activity, ChannelManagerActivity.class);
        activity.startActivityInSlide(intent);
    }

    /**
     * 打开频道成员查看页
     *
     * @param activity   activity
     * @param hashKey    hashKey
     * @param channel_name channel_name
     */
    public static void openChannelMember(BaseActivity activity, String hashKey, String channel_name) {
        // Fills in the defaults: no host transfer, relate id 0 and an empty relate name, as
        // openGroupMember does.
        openChannelMemberWithOptions(activity, hashKey, false, 0, "", channel_name);
    }

    /**
     * 打开频道成员查看页
     *
     * @param activity      activity
     * @param hashKey       hashKey
     * @param transfet_host transfet_host
     * @param relate_id     关联ID
     * @param relate_name   关联名称
     * @param channel_name    channel_name
     */
    public static void openChannelMemberWithOptions(BaseActivity activity,
                                                    String hashKey, boolean transfet_host,
                                                    int relate_id, String relate_name,
                                                    String channel_name) {
        Intent intent = new Intent();
        intent.setClass(activity, ChannelMemberActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("hashKey", hashKey);
        bundle.putBoolean("transfer_host", transfet_host);
        bundle.putInt("relate_id", relate_id);
        bundle.putString("relate_name", relate_name);
        // channel_name is the one key that differs from openGroupMemberWithOptions' bundle.
        bundle.putString("channel_name", channel_name);
        intent.putExtras(bundle);
        activity.startActivityInSlide(intent);
    }

    /**
     * 添加途径
     */
    public static void openAddMyWay(BaseActivity activity){
        Intent intent = new Intent(activity, AddMyWayActivity.class);
        activity.startActivityInSlide(intent);
    }


    public static void openSettingSecurity(BaseActivity activity){
        Intent intent = new Intent(activity, SettingSecurityActivity.class);
        activity.startActivityInSlide(intent);
    }

    /**
     * 账户安全详情
     */
    public static void openSecurityDetail(BaseActivity activity){
        Intent intent = new Intent(activity, SecurityDetailActivity.class);
        activity.startActivityInSlide(intent);
    }


    /**
     * The photo just taken is missing: the picker is told the capture was cancelled.
     */
    public static void backFromTakePhoto(BaseActivity activity) {
        // Reads the holder's current handler. Only a PreviewUiCallback is told about the cancel;
        // any other handler, or none, is left alone. The activity is passed wrapped in a
        // WeakReference.
        BaseImageOpt handler = activity.getMainApp().getPhotoSelectHolder().getHandler();
        if (handler instanceof PreviewUiCallback) {
            ((PreviewUiCallback) handler).onCancel(new WeakReference<BaseActivity>(activity));
        }
    }

    /**
     * 邀请码
     */
    public static void openRegisterCode(BaseActivity activity, String invitation_code, int invited_people_num, int remaining_num){
        Intent intent = new Intent(activity, RegisterCodeActivity.class);
        // The invitation code and both counts are put directly on the intent.
        intent.putExtra("invitation_code", invitation_code);
        intent.putExtra("invited_people_num", invited_people_num);
        intent.putExtra("remaining_num", remaining_num);
        activity.startActivityInSlide(intent);
    }


    /**
     * 国家列表
     * @param activity activity
     */
    public static void openPhoneArea(BaseActivity activity) {
        // Plain entry with no extras.
        Intent intent = new Intent(activity, PhoneAreaActivity.class);
        activity.startActivityInSlide(intent);
    }

    /**
     * Returns the one shared builder, created on first use. setTargetActivity clears its extras,
     * code and flag on every call, so each chain must reach start before builder is called again;
     * otherwise the earlier chain loses its target and extras.
     */
    public static ActivityBuilder builder(Class<? extends BaseActivity> clazz) {
        if (sharedBuilder == null) {
            sharedBuilder = new ActivityBuilder();
        }
        sharedBuilder.setTargetActivity(clazz);
        return sharedBuilder;
    }

    /**
     * Created lazily by builder and reused for every later call.
     */
    private static ActivityBuilder sharedBuilder;

    /**
     * Collects a target, optional extras and an optional statistics code, then starts the target
     * with startActivityInSlide.
     */
    public static class ActivityBuilder {
        /**
         * A code of 0 or less means no statistics report; flag is passed as the report's second
         * argument.
         */
        private int code = 0;
        private int flag = 0;
        /**
         * Stays null until the first put, so start can skip putExtras when nothing was added.
         */
        private Bundle extras;
        private Class<? extends BaseActivity> targetActivity;

        /**
         * A private constructor, so instances come only from builder.
         */
        private ActivityBuilder() {
        }

        /**
         * Resets every other field so that nothing from the previous chain carries over.
         */
        private void setTargetActivity(Class<? extends BaseActivity> targetActivity) {
            this.targetActivity = targetActivity;
            this.extras = null;
            this.code = 0;
            this.flag = 0;
        }

        /**
         * Creates the bundle on first use; every put goes through here.
         */
        @NonNull
        private Bundle getExtras() {
            if (this.extras == null) {
                this.extras = new Bundle();
            }
            return this.extras;
        }

        /**
         * Sets the code with flag 0.
         */
        public ActivityBuilder withCode(int code) {
            return withCodeAndFlag(code, 0);
        }

        /**
         * Stores both values for start; both are cleared again by the next builder call.
         */
        public ActivityBuilder withCodeAndFlag(int code, int flag) {
            this.code = code;
            this.flag = flag;
            return this;
        }

        /**
         * Adds to the lazily created bundle; a repeated key replaces the earlier value.
         */
        public ActivityBuilder putInt(String key, int value) {
            getExtras().putInt(key, value);
            return this;
        }

        /**
         * Same lazy bundle as putInt; a null value is stored as given.
         */
        public ActivityBuilder putString(String key, String value) {
            getExtras().putString(key, value);
            return this;
        }

        /**
         * Stores the value with putSerializable in the shared lazy bundle.
         */
        public ActivityBuilder putSerializable(String key, Serializable value) {
            getExtras().putSerializable(key, value);
            return this;
        }

        /**
         * Builds a fresh Intent from the current target each time. Example:
         * builder(X).withCode(10200).putInt("page", 1).start(a) starts X with page 1 and reports
         * (10200, 0). With code 0, only the start happens.
         */
        public void start(BaseActivity activity) {
            Intent intent = new Intent(activity, targetActivity);
            if (extras != null) {
                intent.putExtras(this.extras);
            }
            // a positive code is reported to statistics before starting
            if (code > 0) {
                StatsReporter.report(code, flag);
            }
            activity.startActivityInSlide(intent);
        }
    }
}
