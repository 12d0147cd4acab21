/*
 * Shows one person's detail page. It first draws what is known locally, then asks for the full
 * profile, sp data and the recent list, and fills the page when reply messages arrive. setActivity
 * must run before setFriendInfo and before the view is created, because both read the activity.
 * Requests go out through activity.registerProcessMessage. Replies come back to handlers
 * registered by message type, and these compare the friend key before they touch the UI. The
 * add-friend flow is spread across the click path, the loading-dialog timeout and several reply
 * handlers, which share the addingFriend flag, the loading dialog and the add button's tag.
 */
package com.taltevan.view;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.FriendDetailActivity;
import com.taltevan.annotation.ViewLayoutId;
import com.taltevan.chatMsg.ChatMsgManager;
import com.taltevan.core.MainApp;
import com.taltevan.core.MessageHandlers;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.StatsReporter;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.objects.HashKeys;
import com.taltevan.objmgr.channel.FriendListHolder;
import com.taltevan.objmgr.channel.GroupMemberManager;
import com.taltevan.processPM.GroupInfoPM;
import com.taltevan.processPM.GroupInfoProcess;
import com.taltevan.processPM.GroupMemberProcess;
import com.taltevan.processPM.LoginMessage;
import com.taltevan.processPM.PmShieldPacket;
import com.taltevan.processPM.RecentlyListPM;
import com.taltevan.processPM.SpManagePacket;
import com.taltevan.serialization.MediaAttachment;
import com.taltevan.viewData.ListOption;
import com.taltevan.viewData.UserViewData;
import com.taltevan.widget.CommonViewRL;
import com.taltevan.widget.LoadingDialog;
import com.taltevan.widget.menu.optionmenu.OptionMenuDialog;
import com.taltevan.widget.newDialog.Dialog;
import com.taltevan.widget.ccenum.BooleanExtended;
import com.taltevan.widget.divider.DividerLinearLayout;

import im.taltevan.R;

import it.neokree.materialtabs.MaterialTab;
import it.neokree.materialtabs.MaterialTabHost;
import it.neokree.materialtabs.MaterialTabListener;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 *
 * 个人详情
 */
@SuppressLint("ValidFragment")
@ViewLayoutId(R.layout.friend_detail_view)
public class FriendDetailView extends BaseView {
    /**
     * Friend state from the last bound profile reply. In bindFriendInfo, a value of 0 shows the
     * send-message, real-time call, safe-chat and contact-sp controls; any other value shows the
     * add-to-contacts row instead.
     */
    private int friendStatus;
    /** 黑名单提示文字 */
    private TextView blackListHintText = null;

    /**
     * 工作界面
     */
    private FriendDetailActivity activity = null;

    /**
     * Identifies the shown person. getUrl() holds the friend key used in every request and every
     * reply match. getPosition() == 1 marks group context, and getLocalPath() then holds the group
     * key, which HashKeys.parse splits into a type (1 for a group) and a group id.
     */
    private MediaAttachment friendInfo;

    /**
     * Profile object keyed by the friend key. setFriendInfo replaces it only when the key changes,
     * and bindFriendInfo copies the server fields into it.
     */
    private ListOption friendProfile = null;

    /**
     * 容器布局
     */
    private LinearLayout container = null;

    /**
     * 加载进度
     */
    private RelativeLayout progressLayout = null;

    /**
     * 头像
     */
    private ImageView headImage = null;

    /**
     * 详细信息
     */
    private TextView nameText = null;
    private TextView userIdText = null;
    private TextView nickNameText = null;
    private CommonViewRL groupRemarkRow = null;
    private CommonViewRL remarkNameRow = null;
    private CommonViewRL remarkDetailRow = null;
    private CommonViewRL remarkAddPicRow = null;
    private CommonViewRL remarkSettingRow = null;
    private MaterialTabHost enterpriseTabHost = null;
    private DividerLinearLayout contentLayout = null;
    private CommonViewRL staffNameRow = null;
    private CommonViewRL staffDepartmentRow = null;
    private CommonViewRL staffJobRow = null;
    private CommonViewRL workPhoneRow = null;
    private CommonViewRL workMailRow = null;
    private CommonViewRL workSignatureRow = null;
    private RelativeLayout addToFriendSpLayout = null;
    private CommonViewRL contactSpRow = null;
    private CommonViewRL removeFromGroupRow = null;
    private CommonViewRL safeChatKeyRow = null;
    private TextView openSafeChatText = null;

    /**
     * 底部布局
     */
    private LinearLayout bottomsLayout = null;
    /**
     * Bottom-bar buttons. bindFriendInfo sets the visibility of most of them from the friend
     * state. The add button's tag carries the pending-step marker read by onAddFriendClick and by
     * the type 26 handler.
     */
    private Button createDiscussGroupBtn = null;
    private Button sendMsgBtn = null;
    private Button addFriendBtn = null;
    private Button realTimeTalkBtn = null;

    /**
     * 企业信息标签页
     */
    private IndexedMap<Integer, String[]> tabValuesMap = null;

    /**
     * User data taken from MainApp in setActivity. sharesAnyItem against the profile decides
     * whether enterprise rows are shown, and getShowPhoneLimit decides the work phone per tab.
     */
    private UserViewData safeChatManager;

    /**
     * 加载框
     */
    private LoadingDialog loadingDialog = null;

    /**
     * sp hash
     */
    private String spHash = null;
    /**
     * sp名称（不一定找到）
     */
    private String spName = null;
    /**
     * 如果已添加sp,则记录sphash
     */
    private String foundSpHash = null;

    /**
     * Set only when the sp query reports a found sp. refreshContactSp prefers it, and the
     * contact-sp row opens the change screen only while it and foundSpHash are both non-null.
     */
    private String contactSpName = null;

    /**
     * 当前显示的标签
     */
    private int selectedTabId = -1;

    /**
     * 是否正在添加好友
     */
    private boolean addingFriend = false;

    /**
     * Wires the activity before any other call, since setFriendInfo, onCreateView and the handlers
     * all read it.
     */
    public static FriendDetailView newInstance(FriendDetailActivity activity) {
        FriendDetailView view = new FriendDetailView();
        view.setActivity(activity);
        return view;
    }

    /**
     * Current title text: the remark name, the real name or the my-computer label, depending on
     * what bindFriendInfo last wrote.
     */
    private String getNameText() {
        return nameText.getText().toString();
    }

    public MediaAttachment getFriendInfo() {
        return friendInfo;
    }

    /**
     * Stores the friend, and rebuilds the profile only when there is no profile yet or the key
     * differs. Calling it again with the same key keeps the profile and its bound fields. In group
     * context it first sends a GroupInfoPM of sub-command 49 with the group id from the local path
     * and the member id from the friend key. The type 11 handler also handles sub-command 49 and
     * updates the role.
     */
    public void setFriendInfo(MediaAttachment friendInfo) {
        this.friendInfo = friendInfo;
        if (friendProfile == null
                || !friendProfile.getKey().equals(friendInfo.getUrl())) {
            if (this.friendInfo.getPosition() == 1) {
                GroupInfoPM groupInfoPM = GroupInfoPM.forSubCmdType1(49);
                // HashKeys.parse fills both slots of this pair. The same array is reused for the
                // second parse, so element 1 is read right after each call, before it is
                // overwritten.
                int[] subsetId = new int[2];
                HashKeys.parse(this.friendInfo.getLocalPath(), subsetId);
                groupInfoPM.setGroupId(subsetId[1]);
                HashKeys.parse(this.friendInfo.getUrl(),
                        subsetId);
                groupInfoPM.setRankAt(0, subsetId[1]);
                // Uses the activity, so setActivity must already have run.
                activity.registerProcessMessage(groupInfoPM);
            }
            friendProfile = new ListOption(friendInfo.getUrl());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container,
                savedInstanceState);
        this.container = (LinearLayout) rootView
                .findViewById(R.id.rl_container);

        progressLayout = (RelativeLayout) rootView
                .findViewById(R.id.rl_progress);
        headImage = (ImageView) rootView.findViewById(R.id.iv_head);
        blackListHintText = (TextView) rootView
                .findViewById(R.id.tvAddedToBlackListHint);
        nameText = (TextView) rootView.findViewById(R.id.nameTv);
        userIdText = (TextView) rootView.findViewById(R.id.userIDTv);
        nickNameText = (TextView) rootView.findViewById(R.id.nameTv2);

        groupRemarkRow = (CommonViewRL) rootView.findViewById(R.id.cvGroupRemark);
        remarkNameRow = (CommonViewRL) rootView.findViewById(R.id.cvRemarkName);
        remarkDetailRow = (CommonViewRL) rootView.findViewById(R.id.cvRemarkDetail);
        remarkAddPicRow = (CommonViewRL) rootView.findViewById(R.id.cvRemarkAddPic);
        remarkSettingRow = (CommonViewRL) rootView.findViewById(R.id.cvSettingRemarkInfo);

        // 个人名片
        staffNameRow = (CommonViewRL) rootView.findViewById(R.id.cvStaffName);
        staffDepartmentRow = (CommonViewRL) rootView.findViewById(R.id.cvStaffDepartment);
        staffJobRow = (CommonViewRL) rootView.findViewById(R.id.cvStaffJob);
        workPhoneRow = (CommonViewRL) rootView.findViewById(R.id.cvWorkPhone);
        workMailRow = (CommonViewRL) rootView.findViewById(R.id.cvWorkMail);
        workSignatureRow = (CommonViewRL) rootView.findViewById(R.id.cvWorkSignature);

        // 底部
        bottomsLayout = (LinearLayout) rootView.findViewById(R.id.ll_bottoms);
        sendMsgBtn = (Button) rootView.findViewById(R.id.btn_send_msg);
        addFriendBtn = (Button) rootView.findViewById(R.id.rl_add_friend);
        realTimeTalkBtn = (Button) rootView.findViewById(R.id.btn_real_time_talk);
        createDiscussGroupBtn = (Button) rootView.findViewById(R.id.btn_create_discuss_group);

        enterpriseTabHost = (MaterialTabHost) rootView.findViewById(R.id.enterpriseContainerMth);
        contentLayout = (DividerLinearLayout) rootView.findViewById(R.id.dll_content_first);

        // 添加到通讯录 layout
        addToFriendSpLayout = (RelativeLayout) rootView.findViewById(R.id.rl_add_to_friend_sp);
        // 通过内部联系人查找外部sp
        contactSpRow = (CommonViewRL) rootView.findViewById(R.id.cvContactSp);
        // 从群列表中移除
        removeFromGroupRow = (CommonViewRL) rootView.findViewById(R.id.cvRemoveFromGroup);
        // 安全聊天key
        safeChatKeyRow = (CommonViewRL) rootView.findViewById(R.id.cvSafeChatKey);
        // 打开安全聊天
        openSafeChatText = (TextView) rootView.findViewById(R.id.openSafeChatTv);

        // The listeners read friendInfo and friendProfile only when clicked, so they can be
        // attached before any data arrives.
        initClickListeners();
        preInitUI();
        // Content stays hidden behind the progress layout until the type 2 handler binds a
        // matching profile record. That handler is the only place that makes the container visible
        // again.
        this.container.setVisibility(View.INVISIBLE);
        progressLayout.setVisibility(View.VISIBLE);
        // Tab colours are set once here. bindFriendInfo removes and re-adds tabs but does not
        // touch the colours.
        enterpriseTabHost.setTextColor(activity.getColorCompat(R.color.brush_blue));
        enterpriseTabHost.setPrimaryColor(activity.getColorCompat(R.color.white));
        enterpriseTabHost.setAccentColor(activity.getColorCompat(R.color.brush_blue));
        return rootView;
    }

    private void initClickListeners() {
        // 备注相关
        View.OnClickListener clickListenerRemark = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsReporter.report(10197, 0);
                // All four remark rows share this listener, which opens the remark editor with the
                // friend key.
                ActivitySwitcher.openModifyFriendRemarkNameWithKey(baseActivity, friendInfo.getUrl());
            }
        };
        remarkSettingRow.setOnClickListener(clickListenerRemark);
        remarkNameRow.setOnClickListener(clickListenerRemark);
        remarkDetailRow.setOnClickListener(clickListenerRemark);
        remarkAddPicRow .setOnClickListener(clickListenerRemark);
        // 群备注
        groupRemarkRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Group remark editing needs group context, a non-empty group key and
                // friendInfo.isReady(); otherwise the click does nothing. refreshGroupRemarkRow
                // hides the arrow in the not-ready case.
                if (friendInfo.getPosition() ==  1) {
                    String eid = friendInfo.getLocalPath();
                    if (! TextUtils.isEmpty(eid)){
                        if (friendInfo.isReady()) {
                            GroupMemberManager.showRemarkDialog(activity,
                                    eid, HashKeys.getId(friendInfo.getUrl()),
                                    friendInfo.getRemark());
                        }
                    }
                }
            }
        });
        // 电话
        workPhoneRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The phone comes from the row text set by bindStaffInfo. Unlike job and mail, an
                // empty phone is not replaced there, so both an empty text and a "-" placeholder
                // are skipped before the phone menu opens.
                String phone = workPhoneRow.getRightContent();
                if (!TextUtils.isEmpty(phone) && !"-".equals(phone)) {
                    OptionMenuDialog.showPhoneMenu(activity,  phone, nameText.getText().toString(),0);
                }
            }
        });

        // 个性签名
        workSignatureRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the signature screen with whatever the row shows, including the fixed
                // my-computer text.
                String signature = workSignatureRow.getRightContent();
                ActivitySwitcher.openFriendSignature(activity, signature);
            }
        });

        // 发消息
        sendMsgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainApp ctrl = activity.getMainApp();
                ChatMsgManager chatMgr = ctrl.getChatMsgManager();
                // The selected position is reset to 0 even when friendInfo is null.
                chatMgr.setSelectedPosition(0);
                if (friendInfo != null) {
                    StatsReporter.report(10190, 0);
                    // The friend is compared with the chat manager's current key before the
                    // switch. The result chooses the exit animation, which is overridden only
                    // while MainApp reports more than zero activities.
                    boolean sameFriend = friendInfo.getUrl().equals(
                            chatMgr.getCurrentHashKey());
                    ActivitySwitcher.switchToChatActivity(activity, friendInfo.getUrl(),
                            getNameText());
                    if (ctrl.getActivityCount() > 0) {
                        activity.overrideExitAnimation(sameFriend);
                    }
                }
            }
        });
        // 实时通话
        realTimeTalkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keys 0 and 2 are the index values that onItemClick tests and passes to
                // createOrEnterChannel. Changing a key changes the channel mode requested.
                IndexedMap<Integer, String> map = new IndexedMap<>();
                map.put(0, activity.getString2(R.string.real_time_call));
                map.put(2, activity.getString2(R.string.video_call));
                new Dialog.DialogBuilder(activity).setStyle(2)
                        .setItems(map).setOnItemClickListener(new Dialog.ItemClickListener() {
                    @Override
                    public void onItemClick(int index) {
                        if (index == 0) { // 语音电话
                            StatsReporter.report(10192, 0);
                        } else if (index == 2) { // 视频电话
                            StatsReporter.report(10191, 0);
                        }
                        activity.getMainApp().getRtvStateMgr().createOrEnterChannel(activity, friendInfo.getUrl(), index);
                    }
                }).show();
            }
        });
        // 安全聊天key
        safeChatKeyRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only BitmapDrawable and RoundedBitmapDrawable yield a bitmap. Any other
                // drawable, or none, leaves bitmap null, and the key-check screen then gets an
                // empty byte array.
                Drawable drawable = headImage.getDrawable();
                Bitmap bitmap = null;
                if (drawable instanceof BitmapDrawable) {
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                    bitmap = bitmapDrawable.getBitmap();
                } else if (drawable instanceof RoundedBitmapDrawable) {
                    RoundedBitmapDrawable roundedBitmapDrawable = (RoundedBitmapDrawable) drawable;
                    bitmap = roundedBitmapDrawable.getBitmap();
                }
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                if (bitmap != null) {
                    // PNG is lossless, so the quality argument of 100 does not change the bytes.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                }
                byte[] bisArray = bos.toByteArray();
                ActivitySwitcher.openSafeChatSecretKeyCheck(baseActivity, nameText.getText().toString(), friendInfo.getUrl(), bisArray);
            }
        });
        // 打开安全聊天
        openSafeChatText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the safe chat with the current profile and finishes this screen right
                // after.
                ActivitySwitcher.openSafeChat(baseActivity, friendProfile);
                baseActivity.finish();
            }
        });
        headImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivitySwitcher.openHeadPhotoPreview(activity, friendProfile, false);
            }
        });
        // 从群列表中移除
        removeFromGroupRow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Removal is offered only in group context with a non-empty group key. The dialog
                // gets the group key and the numeric friend id.
                if (friendInfo.getPosition() ==  1) {
                    String eid = friendInfo.getLocalPath();
                    if (! TextUtils.isEmpty(eid)){
                        GroupMemberManager.showRemoveMemberDialog(activity,
                                eid, HashKeys.getId(friendInfo.getUrl()));
                    }
                }
            }
        });
        // 加为好友
        View.OnClickListener clickListenerAddFriend = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bottom add button and the add-to-contacts row share this listener.
                onAddFriendClick();
            }
        };
        addToFriendSpLayout.setOnClickListener(clickListenerAddFriend);
        addFriendBtn.setOnClickListener(clickListenerAddFriend);

        // 通过内部联系人查找外部sp
        contactSpRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the change-sp screen only after the sp query found a matching sp, when
                // both contactSpName and foundSpHash are set. This path passes false; the
                // add-contact reply passes true.
                if (contactSpName != null && foundSpHash != null && friendInfo != null) {
                    ActivitySwitcher.openChangeFriendSp(friendInfo.getUrl(), foundSpHash, activity, false);
                }
            }
        });
    }

    /**
     * Entry to the add-friend flow. It stops when the network check fails, and it blocks a repeat
     * while a blacklisted profile has a pending marker. Otherwise FriendListHolder.checkAddFriend
     * decides whether to send now. Its callback sets the button tag to 1, and a later type 26
     * reply with result 0 then sends the request.
     */
    private void onAddFriendClick() {
        if (!activity.checkNetwork(true)) {
            return;
        }
        if (friendProfile.isBlacklisted()) {
            Object tag = addFriendBtn.getTag();
            int opt = 0;
            if (tag instanceof Integer) {
                opt = (Integer) tag;
            }
            // Tags 1 and 2 block. Example: tag 1 gives opt 1, and 0 < 1 < 3, so the wait toast
            // shows and nothing is sent. Tag 0, or a tag that is not an Integer, gives opt 0 and
            // falls through.
            if (opt > 0 && opt < 3) {
                baseActivity.showToastRes(R.string.web_app_requesting_please_wait);
                return;
            }
        }
        if (FriendListHolder.checkAddFriend(baseActivity, friendProfile, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addFriendBtn.setTag(1);
            }
        })) {
            requestAddFriend();
        }
    }

    /**
     * Clears the pending marker first, so a later type 26 reply does not send again. It then sends
     * at most one application at a time: while addingFriend is set it only shows a toast. The
     * loading dialog is given a timeout of 5000. On timeout it shows an error only if no reply has
     * cleared the flag, and it clears the flag either way.
     */
    private void requestAddFriend() {
        addFriendBtn.setTag(0);
        if (addingFriend) {
            activity.showToastRes(R.string.requesting_add_friend);
        } else {
            StatsReporter.report(10193, 0);
            FriendListHolder.sendFriendApply(baseActivity, friendInfo.getUrl());
            // Set only after the send call. Reply handlers that end the request clear it and
            // dismiss the dialog.
            addingFriend = true;
            loadingDialog = new LoadingDialog(activity);
            loadingDialog.show(activity.getString2(R.string.sending_add_friend),
                    5000,
                    new LoadingDialog.LoadingDialogCallback() {
                        @Override
                        public boolean onTimeout() {
                            if (addingFriend) {
                                activity.showToastRes(R.string.add_friend_runtime_error);
                            }
                            addingFriend = false;
                            return true;
                        }
                    });
        }
    }

    /**
     * Picks the contact-sp subtitle in this order: the found sp name; else the queried sp name,
     * but only when the friend is not in local contacts; else the generic contact label. Example:
     * contactSpName null, friend not in contacts and spName "X" gives "X". If the friend is in
     * contacts, the label is shown instead.
     */
    private void refreshContactSp() {
        // Guards calls from preInitUI and from the sp handler made before the friend or the row
        // exists.
        if (friendInfo != null && contactSpRow != null) {
            String subtitle = contactSpName;
            if (subtitle == null || subtitle.equals("")) {
                ListOption friend = activity.getMainApp().getContactMgr().findContact(HashKeys.getId(friendInfo.getUrl()));
                if (friend == null) {
                    subtitle = spName;
                }
            }
            if (subtitle == null || subtitle.equals("")) {
                subtitle = activity.getString2(R.string.link_man);
            }
            TaltevanLog.wtf("realTimeVoice ", "测试 FriendDetailView(refreshUIFriendSp) : mhash=" + spHash);
            contactSpRow.setRightContentText(subtitle);
        }
    }

    /**
     * Only a different activity resets state. The cast accepts only a FriendDetailActivity;
     * another type throws ClassCastException. The tab map is recreated, so the tab values of an
     * earlier host are dropped.
     */
    @Override
    public void setActivity(BaseActivity activity) {
        if (this.activity != activity) {
            super.setActivity(activity);
            this.activity = (FriendDetailActivity) activity;
            safeChatManager = this.activity.getMainApp().getUserViewData();
            tabValuesMap = new IndexedMap<>();
        }
    }

    /**
     * Each handler is keyed by message type, decodes its bundle into a packet and acts only on the
     * sub-commands it lists. Most of them return first when activity or friendInfo is null, as
     * after onDestroy.
     */
    @Override
    protected void registerHandlers() {

        registerHandler(2, new MessageHandlers.MessageHandler() {

            @Override
            public void handleMessage(Message msg) {
                // Sub-command 3 carries getOption() records. Each record whose user id equals the
                // friend key is bound, which also reveals the content and hides the progress
                // layout.
                GroupInfoProcess groupInfoProcess = GroupInfoProcess.fromBundle(msg.getData());
                if (activity == null || friendInfo == null) {
                    return;
                }
                switch (groupInfoProcess.getSubCMD()) {
                    case 3:
                        int count = groupInfoProcess.getOption();
                        for (int i = 0; i < count; i++) {
                            if (friendInfo.getUrl().equals(groupInfoProcess.getUserId(i))) {
                                progressLayout.setVisibility(View.INVISIBLE);
                                FriendDetailView.this.container.setVisibility(View.VISIBLE);
                                bindFriendInfo(groupInfoProcess, i);
                            }
                        }
                        break;
                    default:
                        break;
                }

            }
        });

        // 加好友
        registerHandler(26, new MessageHandlers.MessageHandler() {

            @Override
            public void handleMessage(Message msg) {

                if (activity == null || friendInfo == null) {
                    TaltevanLog.verbose("FriendDetailView,AddFriendPM: no data");
                    return;
                }
                PmShieldPacket packet = PmShieldPacket
                        .fromBundle(msg.getData());

                // Sub-command 8 is acted on only for this profile's id. Result 0 sends the
                // application if the button tag still holds a marker above 0. Any other result
                // shows a failure toast.
                int subCmd = packet.getSubCMD();
                switch (subCmd) {
                    case 8:
                        // 添加好友回复
                        int uId = packet.getUserIdAt(0);
                        if (friendProfile.getId() == uId) {
                            if (packet.getResult() == 0) {
                                Object tag = addFriendBtn.getTag();
                                if (tag instanceof Integer && ((Integer) tag) > 0) {
                                    requestAddFriend();
                                }
                            } else {
                                baseActivity.showToastRes(R.string.fail_to_opt);
                            }
                        }

                        break;
                    default:
                        break;
                }
            }
        });

        // 好友状态回复
        registerHandler(15, new MessageHandlers.MessageHandler() {

            @Override
            public void handleMessage(Message msg) {

                if (activity == null || friendInfo == null) {
                    TaltevanLog.verbose("FriendDetailView,AddFriendPM: no data");
                    return;
                }
                GroupMemberProcess employeeStatus = GroupMemberProcess
                        .fromBundle(msg.getData());
                int rc;
                // Sub-command 1 is an add result, 3 a pushed failure for a given friend, and 7 a
                // failure when adding by lookup.
                switch (employeeStatus.getSubCMD()) {
                    // 加好友回复
                    case 1:
                        // A non-zero code ends the wait here. A zero code leaves addingFriend set,
                        // so a later reply or the timeout ends it. Either way, FriendListHolder
                        // handles the code with the sp hash and name from the last sp query, which
                        // are still null if that reply has not arrived.
                        rc = employeeStatus.getResultCode();
                        employeeStatus.getResultExtra();
                        if (rc != 0) {
                            addingFriend = false;
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                        }
                        FriendListHolder.handleAddResult(baseActivity, rc, friendInfo.getUrl(), spHash, spName);
                        break;
                    // 加好友推送
                    case 3:
                        // Applies only while an add is pending and the pushed id equals the friend
                        // key. Reason 4 gets its own message; any other reason gets the generic
                        // failure text.
                        if (addingFriend) {
                            if(employeeStatus.getFriendId().equals(friendInfo.getUrl())){//比较添加好友id与当前联系人id
                                addingFriend = false;
                                int reasonTemp = employeeStatus.getFailReason();
                                String failAddResult = activity.getString2(R.string.fail_to_add_friend);
                                switch (reasonTemp) {//服务器推送的原因处理
                                    case 4:
                                        failAddResult = activity.getString2(R.string.add_friend_fail_by_friend_is_more);
                                        break;
                                }
                                activity.showToast(failAddResult);//显示失败原因
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                }
                            }
                        }
                        break;
                    case 7://查找添加回复
                        // Ends a pending add with a titled dialog. Reasons 3 to 6 each add a
                        // message naming the blocked add route; other reasons leave the title
                        // alone. The friend id is not compared here.
                        if (addingFriend) {
                            addingFriend = false;
                            Dialog.DialogBuilder dialogBuilder = new Dialog.DialogBuilder(activity);
                            dialogBuilder.setTitle(baseActivity.getString(R.string.add_friend_fail));
                            int reason = employeeStatus.getFailReason();
                            switch (reason) {
                                case 3:
                                    dialogBuilder.setMessage(baseActivity.getString(R.string.you_can_not_add_friend_by_group));
                                    break;
                                case 4:
                                    dialogBuilder.setMessage(baseActivity.getString(R.string.you_can_not_add_friend_by_channel));
                                    break;
                                case 5:
                                    dialogBuilder.setMessage(baseActivity.getString(R.string.you_can_not_add_friend_by_namecard));
                                    break;
                                case 6:
                                    dialogBuilder.setMessage(baseActivity.getString(R.string.you_can_not_add_friend_by_qrcode));
                                    break;
                                default:
                                    break;
                            }
                            // The cast selects which setPositiveListener overload receives the
                            // null.
                            dialogBuilder.setPositiveListener((Dialog.ButtonClickListener) null);
                            dialogBuilder.show();
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        // sp管理
        registerHandler(3, new MessageHandlers.MessageHandler() {

            @Override
            public void handleMessage(Message msg) {

                if (activity == null || friendInfo == null) {
                    return;
                }
                SpManagePacket spManagePacket = SpManagePacket
                        .fromBundle(msg.getData());
                // Sub-commands 1 and 3 carry a phone. makeKey(0, phone) turns it into a friend
                // key, which is then compared with the shown friend.
                switch (spManagePacket.getSubCMD()) {
                    case 1: // 联系人相关
                        String friendPhoneStr = spManagePacket.getEmployeePhone();
                        String friendID = HashKeys
                                .makeKey(0, friendPhoneStr);
                        if (friendID.equals(friendInfo.getUrl())) {
                            // When an add is pending, this reply ends it. The contact is reported
                            // as added, and the change-sp screen opens with the queried spHash and
                            // true. The page is reloaded in either case.
                            if (addingFriend) {
                                addingFriend = false;
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                }
                                activity.showToast(activity.getString2(R.string.added_contact));
                                ActivitySwitcher.openChangeFriendSp(friendInfo.getUrl(), spHash, activity, true);
                            }
                            reloadFriendData();
                        }
                        break;
                    case 3:// 判断是否联系人
                        // 回复
                        friendPhoneStr = spManagePacket.getJudgedPhone();
                        friendID = HashKeys.makeKey(0, friendPhoneStr);
                        if (friendID.equals(friendInfo.getUrl())) {
                            reloadFriendData();
                        }
                        break;
                    case 8:// 查询sp
                        // Stores the queried sp. The found hash and name are kept only when
                        // isFoundSp() is true and are cleared otherwise, so the contact-sp row
                        // never opens a previous answer.
                        spHash = spManagePacket.getSpHashKey();
                        spName = spManagePacket.getOneSpName();
                        boolean foundContactSp = spManagePacket.isFoundSp();
                        foundSpHash = foundContactSp ? spHash : null;
                        contactSpName = foundContactSp ? spName : null;

                        refreshContactSp();

                        TaltevanLog.debug("FriendDetailView, getFriendSp, sphk="
                                + spHash + ", spName=" + spName + ", foundIt="
                                + foundContactSp);

                        break;

                }
            }
        });
        // 添加好友
        registerHandler(6, new MessageHandlers.MessageHandler() {

            @Override
            public void handleMessage(Message msg) {
                if (activity == null || friendInfo == null) {
                    return;
                }
                LoginMessage packet = LoginMessage
                        .fromBundle(msg.getData());
                String friendId;
                switch (packet.getSubCMD()) {
                    // Sub-command 9 with the shown friend's id ends a pending add and reopens the
                    // detail screen for that key.
                    case 9:
                        friendId = packet.getFriendId();
                        if (friendInfo.getUrl().equals(friendId)) {
                            addingFriend = false;
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            ActivitySwitcher.openFriendDetailByKey(activity, friendId);
                        }
                        break;
                }
            }
        });

        // 群信息变动
        registerHandler(11, new MessageHandlers.MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                GroupInfoPM packet = GroupInfoPM.fromBundle(msg.getData());
                // Acts only in group context when the parsed local path is a type 1 key whose id
                // equals the packet's group id.
                if (friendInfo == null || friendInfo.getPosition() != 1) {
                    return;
                }
                String eid = friendInfo.getLocalPath();
                if (TextUtils.isEmpty(eid)){
                    return;
                }
                int[] eidArray = new int[2];
                HashKeys.parse(eid, eidArray);
                if (eidArray[0] != 1 || eidArray[1] != packet.getGroupId() ) { // 群不匹配
                    return;
                }
                switch (packet.getSubCMD()) {
                    // Sub-command 45 lists member remarks. The friend's numeric id is searched
                    // for, the first match updates the remark, and the row is redrawn only on a
                    // match.
                    case 45:
                        boolean change = false;
                        // The same pair is reused, so element 1 now holds the member id instead of
                        // the group id.
                        HashKeys.parse(friendInfo.getUrl(), eidArray);
                        int count = packet.getTotalCount();
                        for (int i = 0; i < count; i++) {
                            int memberId = packet.getMemberUid(i);
                            if (eidArray[1] == memberId) {
                                friendInfo.setRemark(packet.getMemberRemark(i));
                                change = true;
                                break;
                            }
                        }
                        if (change) {
                            // 刷新备注显示
                            refreshGroupRemarkRow();
                        }
                        break;
                    // Sub-command 49 carries one member's role. The row is redrawn only when the
                    // member is this friend and updateRole reports a change.
                    case 49:
                        int empId = packet.getMemberUid(0);
                        HashKeys.parse(friendInfo.getUrl(), eidArray);
                        if (empId == eidArray[1] && friendInfo.updateRole(packet.getRole())){
                            refreshGroupRemarkRow();
                        }
                        break;
                    case 8:
                        // If the friend id appears in none of the replaced groups, the group key
                        // and remark are cleared, and refreshGroupRemarkRow then hides the group
                        // rows. Example: lists {3, 7} and {9} with friend id 5 leave isolated
                        // true; friend id 9 sets it false and stops both loops.
                        if (packet.hasReplacedMembers()) {
                            count = packet.getReplacedGroupCount();
                            HashKeys.parse(friendInfo.getUrl(), eidArray);
                            boolean isolated = true;
                            for (int i = 0; i < count; i++) {
                                for (int employeeId : packet.getReplacedMemberIds(i)) {
                                    if (eidArray[1] == employeeId) {
                                        isolated = false;
                                        break;
                                    }
                                }
                                if (!isolated) {
                                    break;
                                }
                            }
                            if (isolated) {
                                // 已离开群成员
                                friendInfo.setLocalPath(null);
                                friendInfo.setRemark("");
                                refreshGroupRemarkRow();
                            }
                        }
                        break;
                }
            }
        });


        // 请求回复
        registerHandler(15, new MessageHandlers.MessageHandler() {

            @Override
            public void handleMessage(Message msg) {
                GroupMemberProcess employeeStatus = GroupMemberProcess.fromBundle(msg.getData());
                switch (employeeStatus.getSubCMD()) {
                    // Sub-command 2 always ends a pending add and dismisses the dialog. Result 0
                    // shows the sent-and-wait toast, 4 and 5 show their own hints, and any other
                    // value shows a fallback hint.
                    case 2:
                        int result = employeeStatus.getRequestResult();
                        addingFriend = false;
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        if (result == 0) {
                            baseActivity.showToastRes(R.string.the_check_information_has_been_sent_please_wait);
                        } else if (result == 4) {
                            baseActivity.showToastRes(R.string.can_not_add_friend_hint);
                        } else if (result == 5) {
                            baseActivity.showToastRes(R.string.add_friend_max_num_hint);
                        } else {
                            // 加好友反馈信息
                            baseActivity.showToastRes(R.string.add_friend_not_this_way);
                        }
                        break;
                }
            }
        });
    }

    /**
     * 设置显示信息
     */
    private void bindFriendInfo(GroupInfoProcess groupInfoProcess, int i) {

        // Fills the page from record i. Special covers special accounts and job type 103. Account
        // type 5 is shown as the my-computer entry, which skips the sex icon, the remark rows and
        // the sp rows.
        friendStatus = groupInfoProcess.getFriendState(i);
        boolean sameComp = groupInfoProcess.getCompanyState(i) == 0;
        boolean jobRobot = groupInfoProcess.getJobType(i) == 103;
        boolean special = groupInfoProcess.isSpecialAccount(i) || jobRobot;

        boolean myComputer = 5 == groupInfoProcess.getAccountType(i);
        // The key row shows only when a stored safe-chat key exists for this id and the id equals
        // the logged-in user's uid, so it appears only on the user's own page.
        boolean existPublicKey = !TextUtils.isEmpty(baseActivity.getMainApp().getPrefsHolder().getUserDataPrefs().getSafeChatPubKey(HashKeys.getId(friendInfo.getUrl())));
        // 只有当这个是自己的时候才能看到
        String myId = baseActivity.getMainApp().getHistoryUser().getUid();
        boolean isUserIdEqual = String.valueOf(HashKeys.getId(friendInfo.getUrl())).equals(myId);
        safeChatKeyRow.setVisibility(existPublicKey && isUserIdEqual ? View.VISIBLE : View.GONE);

        if (myComputer) {
            nameText.setText(activity.getString2(R.string.my_computer));
        } else {
            // 性别
            int sex = groupInfoProcess.getSex(i);
            Drawable sexDraw = null;
            // Sex 1 and 2 pick an icon and any other value picks none; special accounts never show
            // one.
            if (sex == 1) {
                sexDraw = ContextCompat.getDrawable(baseActivity, R.drawable.man);
            } else if (sex == 2) {
                sexDraw = ContextCompat.getDrawable(baseActivity, R.drawable.woman);
            }
            if (special) {
                sexDraw = null;
            }
            nameText.setCompoundDrawablePadding(15);
            nameText.setCompoundDrawablesWithIntrinsicBounds(null, null, sexDraw, null);

            // A non-special person whose state is not 0 gets the add-to-contacts row; with state 0
            // they get the contact-sp row instead. The safe-chat link depends on state 0 alone.
            addToFriendSpLayout.setVisibility(!special && friendStatus != 0 ? View.VISIBLE : View.GONE);
            contactSpRow.setVisibility(!special && friendStatus == 0);
            openSafeChatText.setVisibility(friendStatus == 0 ? View.VISIBLE : View.GONE);

            String userRemark = groupInfoProcess.getRemarkName(i);
            String realName = groupInfoProcess.getRealName(i); // 真实名字
            boolean remarkNameIsEmpty = false;
            // A remark name becomes the title, and the real name moves to the nickname line.
            // Without a remark, the real name is the title and the remark-setting row is offered
            // instead.
            if (!TextUtils.isEmpty(userRemark)) { // 备注名
                nameText.setText(userRemark);
                nickNameText.setText(baseActivity.getString2(R.string.nickname)
                        + realName);
                nickNameText.setVisibility(View.VISIBLE);
                remarkNameRow.setVisibility(View.VISIBLE);
                remarkNameRow.setRightContentText(userRemark);
            } else {
                remarkNameIsEmpty = true;
                nameText.setText(realName);
                nickNameText.setVisibility(View.GONE);
                remarkNameRow.setVisibility(View.GONE);
            }
            remarkSettingRow.setVisibility(remarkNameIsEmpty);
        }
        // Runs for every record, since the group rows depend on friendInfo and not on this record.
        refreshGroupRemarkRow();

        // Centers the name once the id line is hidden. The id text is still set below, but it
        // stays hidden.
        if (special) {
            // 机器人，无用户编号
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            nameText.setLayoutParams(params);
            userIdText.setVisibility(View.GONE);
        }

        userIdText.setText(baseActivity.getString2(R.string.inc_app_digit_id)
                + groupInfoProcess.getDigitId(i));

        String userSign = groupInfoProcess.getSignature(i);  // 签名

        if (special) {
            workSignatureRow.setVisibility(View.GONE);
        } else {
            workSignatureRow.setVisibility(View.VISIBLE);
        }
        if (myComputer){
            workSignatureRow.setRightContentText(R.string.my_computer_signature);
        }else{
            workSignatureRow.setRightContentText(userSign);
        }
        bottomsLayout.setVisibility(View.VISIBLE);

        // The add button is always hidden after binding, so adding is reached through the
        // add-to-contacts row.
        addFriendBtn.setVisibility(View.GONE);

        realTimeTalkBtn.setVisibility(!special && friendStatus == 0 ? View.VISIBLE : View.GONE);

        // Sending needs the same company (state 0), an unrestricted profile and friend state 0.
        if (sameComp && !friendProfile.isRestricted() && friendStatus == 0) { //可以发送消息
            sendMsgBtn.setVisibility(View.VISIBLE);
        } else {
            sendMsgBtn.setVisibility(View.GONE);
        }

        // The profile is updated before the blacklist hint and the avatar are drawn from it.
        friendProfile.setDigitId(groupInfoProcess.getDigitId(i));
        friendProfile.setText(groupInfoProcess.getRealName(i));
        friendProfile.setPinyin(groupInfoProcess.getPinyin(i));
        friendProfile.setFullPinyin(groupInfoProcess.getFullPinyin(i));
        friendProfile.setAvatarId(groupInfoProcess.getAvatarId(i));
        friendProfile.setSpecialAccount(groupInfoProcess.isSpecialAccount(i));
        friendProfile.setVerifyInfo(groupInfoProcess.getVerifyInfo(i));
        friendProfile.setAddTypeFlag(groupInfoProcess.getAddType(i) == 1);
        friendProfile.setLogo(groupInfoProcess.getIconUrl(i));
        friendProfile.setExtraFlags(groupInfoProcess.getExtraFlags(i));
        friendProfile.setDisabled(true);
        // INVISIBLE keeps the hint's space in the layout, so the header does not shift when the
        // hint appears.
        blackListHintText.setVisibility(friendProfile.isBlacklisted() ? View.VISIBLE : View.INVISIBLE);
        loadHeadImage();// 加载头像
        // 设置企业信息
        if (groupInfoProcess.hasEnterpriseInfo()) {

            if (!myComputer) {
                String userRemarkDetail = groupInfoProcess.getRemarkDetail(i); // 备注详细信息
                ArrayList<String> imgUrlsList = groupInfoProcess.getRemarkImageUrls(i);
                if (!TextUtils.isEmpty(userRemarkDetail)) {
                    remarkDetailRow.setRightContentText(userRemarkDetail);
                    remarkDetailRow.setVisibility(View.VISIBLE);
                } else {
                    remarkDetailRow.setVisibility(View.GONE);
                }
                // Shows the image count. For example, three URLs give the in-all text, then "3",
                // then the unit text.
                if ((imgUrlsList != null) && (imgUrlsList.size() > 0)) {
                    remarkAddPicRow.setRightContentText(
                            baseActivity.getString2(R.string.in_all)
                                    + imgUrlsList.size()
                                    + baseActivity.getString2(R.string.zhang));
                    remarkAddPicRow.setVisibility(View.VISIBLE);
                } else {
                    remarkAddPicRow.setVisibility(View.GONE);
                }
            }

            // Tabs are rebuilt from scratch on each reply. Each tab's values are joined with " | "
            // (["Sales", "East"] gives "Sales | East") and stored in tabValuesMap by tab id.
            int tabCount = groupInfoProcess.getTabCount(i);
            boolean hasTab = tabCount > 0;
            enterpriseTabHost.removeAllViews();

            for (int k = 0; k < tabCount; k++) {
                final int tabId = groupInfoProcess.getTabId(i, k);
                final String staffJob = groupInfoProcess.getStaffJob(i, k);
                final String workPhone = groupInfoProcess.getWorkPhone(i, k);
                final String workMail = groupInfoProcess.getWorkMail(i, k);
                final String staffName = groupInfoProcess.getStaffName(i, k);
                int tabValuesCount = groupInfoProcess.getTabValueCount(i, k);
                final String[] tabValues = new String[tabValuesCount];
                for (int l = 0; l < tabValuesCount; l++) {
                    tabValues[l] = groupInfoProcess.getTabValue(i, k, l);
                }
                final String joinTabValues = TextUtils.join(" | ", tabValues);

                tabValuesMap.put(tabId, tabValues);

                // The first tab is bound directly, and selectedTabId starts at its id.
                if (k == 0) {
                    bindStaffInfo(joinTabValues, staffJob, workPhone, workMail, staffName);
                    refreshWorkPhoneVisible(tabId);
                    selectedTabId = tabId;
                }
                // Each listener captures its tab's own final values, so selecting a tab rebinds
                // its staff rows and phone visibility and records its id.
                enterpriseTabHost
                        .addTab(enterpriseTabHost
                                .newTab()
                                .setText(groupInfoProcess.getTabTitle(i, k))
                                .setTabListener(new MaterialTabListener() {

                                    @Override
                                    public void onTabReselected(MaterialTab tab) {

                                    }

                                    @Override
                                    public void onTabUnselected(MaterialTab tab) {

                                    }

                                    @Override
                                    public void onTabSelected(MaterialTab tab) {
                                        enterpriseTabHost.setSelectedNavigationItem(tab.getPosition());
                                        // 更新
                                        bindStaffInfo(joinTabValues, staffJob, workPhone, workMail, staffName);
                                        refreshWorkPhoneVisible(tabId);
                                        selectedTabId = tabId;
                                    }
                                }));

                // 尝试选中第0个item
                enterpriseTabHost.setSelectedNavigationItem(0);
                // Registers the tab id on the profile. sharesAnyItem below checks these items, so
                // every tab is added before it runs.
                friendProfile.getOrCreateItem(groupInfoProcess.getTabId(i, k));
            }
            if (hasTab) {
                enterpriseTabHost.notifyDataSetChanged();
            }
            // Enterprise rows appear only when the shared user data shares an item with the
            // profile. Otherwise the tabs and staff rows are hidden even though they were filled.
            boolean hasPublicKey = safeChatManager != null
                    && safeChatManager.sharesAnyItem(friendProfile);
            if (hasPublicKey) {
                setEnterpriseVisible(true);
            } else {
                setEnterpriseVisible(false);
            }
        }
    }

    /**
     * 显示群备注
     */
    private void refreshGroupRemarkRow(){
        // Acts only in group context. The group rows hide when the member is not marked modified
        // or the group key has been cleared. Otherwise the remark is shown, the arrow follows
        // isReady(), and removal is offered only when ready and not visible.
        if (friendInfo.getPosition() == 1) {
            if (!friendInfo.isModified() || TextUtils.isEmpty(friendInfo.getLocalPath())) {
                groupRemarkRow.setVisibility(false);
                removeFromGroupRow.setVisibility(false);
            } else {
                groupRemarkRow.setVisibility(true);
                groupRemarkRow.setRightContentText(friendInfo.getRemark());
                groupRemarkRow.setRightArrowVisible(friendInfo.isReady());
                removeFromGroupRow.setVisibility(friendInfo.isReady() && !friendInfo.isVisible()?
                        true : false);
            }
        }
    }

    /**
     * 加载头像
     */
    private void loadHeadImage() {
        // Profiles of type 5 show a fixed drawable through the image engine; all others load their
        // own avatar.
        if (friendProfile != null) {
            if(friendProfile.getType() == 5){
                Drawable errorDraw = activity.getResources().getDrawable(R.drawable.fav);
                activity.getMainApp().getImageEngine().setImage(activity, errorDraw, headImage, 0);
            }else {
                this.friendProfile.loadImage(activity, headImage);
            }
        }
    }

    /**
     * 员工信息绑定
     */
    private void bindStaffInfo(String department, String job,
                               String phone, String mail, String staffName) {
        // Job and mail fall back to "--" when empty. Department, phone and name are set as given,
        // which is why the phone click checks for empty text.
        staffDepartmentRow.setRightContentText(department);
        staffJobRow.setRightContentText(TextUtils.isEmpty(job) ? "--"
                : job);
        workPhoneRow.setRightContentText(phone);
        workMailRow.setRightContentText(TextUtils.isEmpty(mail) ? "--"
                : mail);
        staffNameRow.setRightContentText(staffName);
    }

    /**
     * 设置企业信息可见性
     */
    private void setEnterpriseVisible(boolean visible){
        // The work phone row is left alone here; refreshWorkPhoneVisible sets it per tab.
        enterpriseTabHost.setVisibility(visible ? View.VISIBLE : View.GONE);
        contentLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        staffNameRow.setVisibility(visible);
        staffDepartmentRow.setVisibility(visible);
        staffJobRow.setVisibility(visible);
        workMailRow.setVisibility(visible);
    }

    /**
     * 按标签设置工作电话可见性
     */
    private void refreshWorkPhoneVisible(int tabId){
        boolean hasPublicKey = safeChatManager != null
                && safeChatManager.sharesAnyItem(friendProfile);
        // Shown only when items are shared and this tab's limit is exactly BooleanExtended.TRUE;
        // any other value hides it.
        boolean show = hasPublicKey && BooleanExtended.TRUE == safeChatManager.getShowPhoneLimit(tabId);
        workPhoneRow.setVisibility(show);
    }

    @Override
    public void onResume() {
        // Each resume redraws from local data and requests the sp, the profile and, if needed, the
        // recent list again, so changes made in screens opened from here show up on return.
        super.onResume();
        preInitUI();
        reloadFriendData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home releases through the activity, and the first item opens the more screen for the
        // profile key. Every item returns true.
        switch (item.getItemId()) {
            case android.R.id.home:
                activity.backWithRelease();
                break;
            case R.id.item_first:
                if (friendProfile != null) {
                    ActivitySwitcher.openFriendDetailMore(activity, friendProfile.getKey());
                }
                break;
        }
        return true;
    }

    /**
     * 按本地已有的好友信息预先设置界面
     */
    private void preInitUI() {
        if (this.friendInfo == null) {
            TaltevanLog.info("FriendDetailView,preInitUI: no friend data ");
            return;
        }
        // This local shadows the field: it is the entry from local contacts, not the server-bound
        // profile.
        ListOption friendProfile = activity.getMainApp().getContactMgr()
                .findContact(HashKeys.getId(this.friendInfo.getUrl()));
        // 读取sp是否存在
        refreshContactSp();
        if (friendProfile != null) {
            // Type 5 or restricted contacts lose the id line, the discuss-group button, the sex
            // icon and every staff row before server data arrives. bindFriendInfo may show some of
            // them again.
            if (friendProfile.getType() == 5 || friendProfile.isRestricted()) {
                userIdText.setVisibility(View.GONE);
                createDiscussGroupBtn.setVisibility(View.GONE);
                nameText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                staffNameRow.setVisibility(View.GONE);
                staffDepartmentRow.setVisibility(View.GONE);
                staffJobRow.setVisibility(View.GONE);
                workPhoneRow.setVisibility(View.GONE);
                workMailRow.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 获取好友基本信息
     */
    private void requestFriendDetail() {
        // Requests the profile with sub-command 5 and the friend key. The type 2 handler binds the
        // records that match this key.
        activity.registerProcessMessage(GroupInfoProcess.createWithTextFlag(5, friendInfo.getUrl(), true));
    }

    private void requestSpInfo() {
        SpManagePacket spManagePacket = SpManagePacket
                .create(8);
        // The sp query is sub-command 8 with the numeric friend id. Case 8 of the type 3 handler
        // stores the answer.
        spManagePacket.setFriId(HashKeys.getId(friendInfo
                .getUrl()));
        activity.registerProcessMessage(spManagePacket);
    }

    private void showSafeChatTip() {
        // Requests the recent list only when the recent chat manager has not loaded it yet.
        if (!baseActivity.getMainApp().getRecentChatManager().isLoaded()) {
            baseActivity.registerProcessMessage(RecentlyListPM.createWithSubCmd(2));
        }
    }

    private void reloadFriendData() {
        // Called from onResume and from sp replies; does nothing without a friend.
        if (friendInfo != null) {
            requestSpInfo();
            requestFriendDetail();
            showSafeChatTip();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With these cleared, the guarded handlers return early for replies that arrive after
        // destruction.
        activity = null;
        friendInfo = null;
        friendProfile = null;
        loadingDialog = null;
    }
}
