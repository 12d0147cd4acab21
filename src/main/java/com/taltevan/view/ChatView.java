/*
 * Drives the chat screen: an expandable message list fed by MsgAdapter, a bottom area, head menu
 * buttons, and hints over the list for unread messages, failed sends and earphone mode. The bottom
 * area switches between the input bar, a multi-select action menu, a freeze or ban hint and a
 * channel footer. setActivity binds the shared ChatMsgManager and builds the adapter, onCreateView
 * finds the views and wires the listeners, and onShow registers requests whose replies come back
 * through the numbered handlers in registerHandlers. Those handlers and the click, scroll and
 * resize listeners update shared fields such as canSpeak, banBySpeak, currentGroupId, requesting
 * and topMsgBean, then call updateBottomBar, which picks the bottom layout from the chat key's
 * type and those flags. setActivity must run before onCreateView, and release nulls the core
 * fields, so most handlers check them for null first.
 */
package com.taltevan.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.CCExpListView;
import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.ChatActivity;
import com.taltevan.adapter.ActionCallback;
import com.taltevan.adapter.MsgAdapter;
import com.taltevan.bean.ChatTopMsgBean;
import com.taltevan.chatMsg.ChatMsgListener;
import com.taltevan.chatMsg.ChatMsgManager;
import com.taltevan.chatMsg.EditState;
import com.taltevan.chatMsg.span.BoldSpan;
import com.taltevan.core.MainApp;
import com.taltevan.core.MessageHandlers.MessageHandler;
import com.taltevan.misc.ArrayUtil;
import com.taltevan.misc.BitmapUtil;
import com.taltevan.misc.CCTransmit;
import com.taltevan.misc.DigestUtil;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.JsonUtil;
import com.taltevan.misc.MsgCopyUtil;
import com.taltevan.misc.ObjectList;
import com.taltevan.misc.StatsReporter;
import com.taltevan.misc.TextAnalysis;
import com.taltevan.misc.TimeUtil;
import com.taltevan.misc.VoiceEffectChecker;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.misc.AudioController;
import com.taltevan.misc.media.listener.DataChangedListener;
import com.taltevan.misc.toast.ToastHelper;
import com.taltevan.objects.HashKeys;
import com.taltevan.objects.other.MsgDataHelper;
import com.taltevan.objmgr.channel.FileDataSource;
import com.taltevan.objmgr.channel.FriendListMgr;
import com.taltevan.objmgr.channel.GuideBubbleMgr;
import com.taltevan.prefs.AppInfoPrefs;
import com.taltevan.processPM.BoardMessage;
import com.taltevan.processPM.ChannelMessage;
import com.taltevan.processPM.ChatSyncMessage;
import com.taltevan.processPM.FileMessage;
import com.taltevan.processPM.FileUploadPM;
import com.taltevan.processPM.GroupInfoPM;
import com.taltevan.processPM.GroupInfoProcess;
import com.taltevan.processPM.GroupSearchMessage;
import com.taltevan.processPM.LoginMessage;
import com.taltevan.processPM.MemorandumPM;
import com.taltevan.processPM.StateMessage;
import com.taltevan.processPM.ProcessMessage;
import com.taltevan.processPM.SettingMessage;
import com.taltevan.processPM.UserInfoRequest;
import com.taltevan.serialization.selectMember.transponder.TransponderMsgItem;
import com.taltevan.viewData.ViewDataInfo;
import com.taltevan.viewData.MsgViewData;
import com.taltevan.viewData.SortedViewDataList;
import com.taltevan.viewData.UserViewData;
import com.taltevan.viewData.ViewDataGroup;
import com.taltevan.widget.CCInterceptTouchLayout;
import com.taltevan.widget.CCResizeLayout;
import com.taltevan.widget.HeadMenu;
import com.taltevan.widget.ResizeCallback;
import com.taltevan.widget.ViewAnimator;
import com.taltevan.widget.bar.ChatFootBar;
import com.taltevan.widget.ccenum.BooleanExtended;
import com.taltevan.widget.LoadingDialog;
import com.taltevan.widget.item.MsgItem;
import com.taltevan.widget.listener.DeviceListListener;
import com.taltevan.widget.menu.optionmenu.CallMenu;
import com.taltevan.widget.menu.optionmenu.MsgLongClickMenu;
import com.taltevan.widget.newDialog.ButtonOrientation;
import com.taltevan.widget.newDialog.Dialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import im.taltevan.R;

/**
 * 对话界面所有显示的载体
 */
@SuppressLint("ValidFragment")
public class ChatView extends BaseView implements DataChangedListener {

    /**
     * Last state passed to the list's onScrollStateChanged. Being static, it is shared by every
     * ChatView instance. The scroll listener compares this previous value with the new one to
     * detect a touch scroll that ends at the top, so it must be read before it is overwritten.
     * onLeave puts it back to 0, which is AbsListView.SCROLL_STATE_IDLE.
     */
    public static int scrollState = 0;
    /**
     * Last first-visible, visible-count and total-count triple seen by onScroll. Any change marks
     * chatCache dirty. It is created with all zeros in setActivity, so the first onScroll that
     * reports a non-empty list counts as a change.
     */
    private VisibleRange visibleRange = null;

    /**
     * 上拉加载的标记，-1 表示还未触发
     */
    private int scrollPosition = -1;

    // 同时只能有一个跳转请求
    private boolean requesting = false;

    // 消息相关
    private ChatMsgManager chatData = null;
    /**
     * Built in setActivity and attached to listView in onCreateView. onShow also hands it to the
     * chat manager, the periodic ticker and the image loader. release sets it to null, which is
     * why the callbacks check it before use.
     */
    private MsgAdapter adapter = null;
    /**
     * Set to true when the keyboard is shown. From then on, hiding the keyboard also calls
     * jumpToLast with true rather than false.
     */
    private boolean needRefresh = false;

    /**
     * True when the object category reported in onObjectInfo is 103. While it is true,
     * onFirstItemClick does nothing.
     */
    private boolean isSecretMsg = false;

    /**
     * Same object as the BaseActivity passed to setActivity, cast to ChatActivity. release sets it
     * to null.
     */
    private ChatActivity activity = null;
    /**
     * Gates only the toolbar home item in onOptionsItemSelected. consumeBack does not read it.
     */
    private boolean backEnabled = true;

    // 信息Cache 以及cacheListener
    private MsgDataHelper chatCache = null;
    /**
     * Created in initListeners and registered with chatCache. Both onDestroy and release
     * unregister it and set it to null, so whichever runs second skips the removal.
     */
    private MsgDataHelper.RefreshListener cacheListener = null;

    // bar
    private CCResizeLayout resizeLayout = null;
    /**
     * Created in onCreateView from rootView. The adapter's onHide callback, set up earlier in
     * setActivity, reads this field only when it fires.
     */
    private TopHintManager hintManager = null;


    // 下方的bar（输入条，频道底，多选条等）
    private RelativeLayout inputBar = null;
    /**
     * inputBar, inputBarBottom and dividerLine are toggled together by updateBottomBar and its
     * helpers. The values they get (VISIBLE, INVISIBLE or GONE) differ per state.
     */
    private RelativeLayout inputBarBottom = null;
    private RelativeLayout dividerLine = null;
    private ChatFootBar chatBar = null;
    private LinearLayout channelLayout = null;
    /**
     * Shown instead of the input bar in multi-select mode. Each of its four buttons is enabled
     * from chatData.isActionEnabled in showMultiSelectBar.
     */
    private LinearLayout multipleMenu = null;
    private TextView quoteView = null;
    private TextView copyView = null;
    private TextView transmitView = null;
    private TextView deleteView = null;


    // 顶部按钮模式
    private int bottomMode = 0;

    // 列表
    private CCExpListView listView = null;

    /**
     * Cover shown in place of the list while showList(false) is in effect.
     */
    private RelativeLayout listCover = null;

    /**
     * This class only hides it, for process sub-commands 8 and 51.
     */
    private View noMsgHint = null;

    /**
     * Created on the first showLoading(true) and reused after that. The board handler treats a
     * showing dialog as a sign that an operation is pending.
     */
    private LoadingDialog loadingDialog = null;

    /**
     * Passed to CallMenu.create from the first head button. checkMembers sets it to null, then to
     * a call key when a blocked member is found.
     */
    private String pendingBackgroundKey = "";

    private boolean initialLoad = true;

    // 上次绑定数据时的 hashKey
    private String lastHashKey = "";

    private Dialog pendingDialog = null;

    /**
     * Holds the read-state dialog from process sub-command 56, so a newer one can dismiss it and
     * release can close it.
     */
    private AlertDialog alertDialog = null;

    //长按菜单
    private MsgLongClickMenu optionMenu = null;

    /**
     * freezeHintLayout and freezeHintText show the reason input is blocked. showFreezeHint fills
     * the text from a string resource.
     */
    private LinearLayout freezeHintLayout = null;
    private TextView freezeHintText = null;

    /**
     * Visible when setAtNotifyVisible gets a positive value. Tapping it asks for a jump to the
     * mention.
     */
    private TextView atNotifyView = null;

    private IndexedMap<Integer, LinkedList<Integer> > listCache = null;

    /**
     * Set to true in onObjectInfo for catalog 0 when the sender type is 5 or 0, or when the group
     * flag is 1. No code in this class sets it back to false. It decides whether a type-0 chat's
     * second head button opens the friend detail or the chat detail.
     */
    private boolean isGroupMode = false;

    private RelativeLayout banHintLayout = null;
    private ImageView banCancelView = null;
    /**
     * Decides whether a type-8 chat shows the input bar or the channel footer. It is granted by a
     * positive catalog-8 permission or by finding the user in the admin list, and onShow clears it
     * for type 8.
     */
    private boolean canSpeak = false;

    /**
     * goToGroupView and channelDivider are shown only when currentGroupId is non-zero. A tap asks
     * for the join state of that parent group.
     */
    private LinearLayout goToGroupView = null;
    private View channelDivider = null;
    private View channelReceiveMode = null;
    private ImageView channelHintFlag = null;
    private TextView channelHintText = null;
    private TextView banHintText = null;

    // 水印
    private RelativeLayout watermarkLayout = null;

    // 置顶消息
    private FrameLayout topMsgLayout = null;
    /**
     * topMsgText shows the pinned message and opens its record. topMsgIcon either cancels the pin
     * or sends a different group request, depending on the user's role.
     */
    private TextView topMsgText = null;
    private ImageView topMsgIcon = null;

    /**
     * Wraps the list, and setListTouchEnabled toggles whether it intercepts touches.
     */
    private CCInterceptTouchLayout touchLayout = null;

    /**
     * Remind setting from catalog 8 of the chat's info. It picks the footer icon and text and is
     * passed on to the receive-setting page.
     */
    private int remindType;
    /**
     * Restores the toolbar title to the chat name when its message arrives. showInputting posts
     * that message with a delay. The activity is taken out of the weak reference once, in the
     * constructor, and kept in a plain field.
     */
    private static class TypingHandler extends Handler {
        TypingHandler(WeakReference<ChatActivity> loc) {
            activity = loc.get();
        }

        ChatActivity activity;

        @Override
        public void handleMessage(Message msg) {
            // The weak reference may already be empty when the handler is built, and then the
            // title is left alone.
            if (activity != null) {
                activity.setToolbarTitle(activity.getMainApp()
                    .getChatMsgManager().getChatName());
            }
        }
    }

    /**
     * Created on the first typing notice. release cancels its pending messages.
     */
    private TypingHandler typingHandler;
    /**
     * Set from catalog 1 of the chat's info and cleared on each onShow. For type-1 chats,
     * updateBottomBar shows the admin-ban hint while it is true.
     */
    private boolean banBySpeak = false;
    /**
     * Set by login sub-command 42 for a type-0 chat whose id equals the reported uid. While it is
     * true, the ear-mode hint is not shown.
     */
    private boolean accountBanned = false;

    /**
     * Records whether a pinned message exists, so updateFreezeState can show the layout again when
     * the chat is unfrozen.
     */
    private boolean hasTopMsg = false;
    /**
     * Parsed from JSON in handler 11, sub-command 58. Its id is passed to the long-press menu, or
     * 0 when there is none.
     */
    private ChatTopMsgBean topMsgBean = null;

    // 当前频道的父群ID
    private int currentGroupId = 0;

    /**
     * Only the layout id is set here. The activity is attached separately, by newInstance or a
     * later setActivity.
     */
    public ChatView() {
        setLayoutId(R.layout.chat_view);
        TaltevanLog.verbose("debugTest", "ChatView, ChatView, onConstruct_" + this.hashCode());
    }

    /**
     * Builds the view and binds the activity in one step. onCreateView needs the adapter that
     * setActivity creates.
     */
    public static ChatView newInstance(BaseActivity base) {
        ChatView viewer = new ChatView();
        viewer.setActivity(base);
        return viewer;
    }

    /**
     * Rebinds only when the activity differs, so passing the same activity twice does not add the
     * listeners twice. base must be a ChatActivity, or the cast throws ClassCastException.
     */
    @Override
    public void setActivity(BaseActivity base) {
        if (activity != base) {
            super.setActivity(base);
            this.activity = (ChatActivity) base;
            this.chatData = this.activity.getMainApp().getChatMsgManager();
            // Attaches by the activity's hashCode. release detaches with the same value before it
            // sets activity to null.
            chatData.attach(this.activity.hashCode());
            chatCache = this.chatData.getOtherManager();
            // All-zero start, so the first real scroll position counts as a change and marks the
            // cache dirty.
            visibleRange = new VisibleRange(0,0,0);
            this.adapter = new MsgAdapter(this.activity);
            // Starts with the keyboard hidden. Adjust-resize lets CCResizeLayout see size changes,
            // and those drive onResize in initListeners.
            this.activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            this.activity.getMainApp().getFileDataSource().registerMessageHandlers(this.activity);
            // Keyed "notify_msg", and release removes it by the same key. Any change redraws the
            // whole adapter, and the adapter is null-checked because release clears it.
            this.activity.getMainApp().getFileDataSource().addListener("notify_msg", new DeviceListListener() {
                @Override
                public void onItemChanged(int i, int i2, String string) {
                }

                @Override
                public void onChanged(boolean b) {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
            // Same pattern for short videos under the key "video_notify_msg".
            this.activity.getMainApp().getShortVideoManager().addListener("video_notify_msg",new DeviceListListener() {
                @Override
                public void onItemChanged(int i, int i2, String string) {}
                @Override
                public void onChanged(boolean b) {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
            // The adapter reports when its pull-to-load starts and ends. The end lets the top hint
            // decide whether the unread banner should disappear.
            adapter.setActionCallback(new ActionCallback() {
                @Override
                public void onShow() { //开始拉取
                    TaltevanLog.debug("onPullToRefresh");
                }

                @Override
                public void onHide() { //结束拉取
                    TaltevanLog.debug("onRefreshFinish");
                    hintManager.onRefreshFinish();
                }
            });
        }
    }

    /**
     * Must run after onCreateView, because it uses chatBar. It refreshes the title and head menu,
     * reloads the messages, registers an open-chat request and a group-info request (replies
     * arrive in handler 2), and sets the foot bar's object type. If the friend-list category 103
     * contains the chat id, the bar is forced into mode 4. An empty emoticon list triggers a
     * FileUploadPM status request.
     */
    public void initLocalData() {
        // 更新title
        updateTitle();

        // 更新顶栏等
        updateUI();

        // Input is only switched off here. Nothing in this method switches it back on.
        if (!chatData.canSendMsg()){
            chatBar.setInputEnabled(false);
        }
        adapter.clearViews();
        adapter.reloadMessages();

        String _hashKey = chatData.getHashKey();
        // An empty key hides the second head button, and the rest of the method still runs with
        // the empty key.
        if (TextUtils.isEmpty(_hashKey)) {
            TaltevanLog.error("ChatView, initLocalData, hashKey is Empty.");
            HeadMenu tabHeadMenu = activity.getHeadMenu();
            if (tabHeadMenu != null) {
                tabHeadMenu.setItemVisible(1, false);
            }
        }

        // On the first show, onShow records lastHashKey itself. The bar is rebound here only on
        // later shows, and only when the chat key has changed since the last binding.
        if (!isFirstShow() && !_hashKey.equals(lastHashKey)) {
            bindBarData();
            lastHashKey = _hashKey;
        }

        // parse splits the key into a type (element 0) and an id (element 1). The checks below use
        // both.
        int[] hashKeys = HashKeys.parse(_hashKey);

        ProcessMessage processMessage = ProcessMessage.createOpenChat(_hashKey, false);
        activity.registerProcessMessage(processMessage);
        updateBottomBar();

        TaltevanLog.wtf("debug", "ChatView(initLocalData) : _hashKey=" + _hashKey);
        GroupInfoProcess process = GroupInfoProcess.createWithText(5, _hashKey);
        activity.registerProcessMessage(process);

        chatBar.setObjectType(hashKeys[0]);
        FriendListMgr mgr = activity.getMainApp().getFriendListMgr();
        // Category 103 is also the category that sets isSecretMsg in onObjectInfo. setMode
        // followed by refreshMode applies mode 4 immediately.
        if (mgr.hasCategory(103) && mgr.getListItem(103).hasItem(hashKeys[1])) {
            chatBar.setMode(4);
            chatBar.refreshMode();
        }
        IndexedMap<String,ViewDataInfo> userList = activity.getMainApp().getEmoticonManager().getEmoticons();
        if (userList==null || userList.size()==0) {
            activity.registerProcessMessage(FileUploadPM.forStatus());
        }
    }


    /**
     * Type-0 chats show the offline subtitle only when the network status is 0. Any non-zero type
     * counts as connected. For example, type 0 with status 0 calls updateSubtitle(false, 0), which
     * sets the offline text.
     */
    private void updateTitle() {
        if (chatData != null) {
            String mashKey = chatData.getHashKey();
            boolean isGroup = HashKeys.getType(mashKey) != 0;

            boolean connected = (activity.getMainApp().getNetworkStatus().getStatus() != 0);
            updateSubtitle((isGroup || connected), 0);
        }
    }

    /**
     * Always hides the subtitle first, and sets a text only when b is false. Reason 12 picks the
     * leave-company text and any other reason picks offline. onObjectInfo passes true, so from
     * there the subtitle is only hidden.
     */
    private void updateSubtitle(boolean b, int reason) {
        // APP标题
        activity.setSubtitleVisible(false);
        if (!b) {
            if (reason == 12) {
                // 离开企业
                activity.setSubtitle(R.string.leave_company_with_brackets);
            } else {
                activity.setSubtitle(R.string.offline_with_brackets);
            }
        }
    }

    /**
     * The hint image appears only when earphone mode is on and the chat id is not 0. Otherwise the
     * title hint is hidden.
     */
    private void updateEarphoneIcon(boolean b) {
        if (b && !ArrayUtil.contains(HashKeys.getId(chatData.getHashKey()), new int[]{0})) {
            activity.setTitleHintImage(R.drawable.ear_phone_shadow);
        } else {
            // title默认
            activity.setTitleHintVisible(false);
        }
    }

    /**
     * 获取置顶消息的内容
     * @return 置顶消息
     */
    public ChatTopMsgBean getTopMsgBean(){
        return topMsgBean;
    }


    /**
     * 只管title上未读数的更新
     */
    private void updateUnreadCount(int unreadSum) {
        // Zero or negative hides the badge. 1 to 99 is shown as is, and anything above becomes
        // "99+", so 150 shows "99+".
        if (unreadSum <= 0) {
            activity.setLeftRedBgVisible(false);
        } else {
            String countUnread = (unreadSum <= 99 ? String.valueOf(unreadSum) : "99+");
            activity.setLeftRedBgText(countUnread);
        }
    }

    /**
     * 更新顶栏按钮、标题以及听筒模式图标
     */
    public void updateUI() {
        // Does nothing before setActivity or after release, since chatData is null then.
        if (chatData == null) {
            return;
        }

        HeadMenu headMenu = activity.getHeadMenu();
        if (headMenu != null) {
            String hashKey = chatData.getHashKey();
            if (!TextUtils.isEmpty(hashKey)) {
                int[] hashKeys = HashKeys.parse(hashKey);
                int type = hashKeys[0];
                // Types other than 0 and 4 get the group icon on the second button. Every branch
                // here sets bottom mode 0, which hides the first button.
                if (type != 0 && type != 4) {
                    setBottomMode(0);
                    headMenu.setItem(1, true, R.drawable.bar_btn_group);
                } else {
                    headMenu.setItem(1, true, R.drawable.bar_btn_detail);
                    if (hashKeys[1] == 5) {
                        setBottomMode(0);
                    } else {
                        setBottomMode(0);
                    }
                }
            }

            // The title and earphone state are refreshed only when a head menu exists. The
            // earphone preference is pushed to the audio controller as well as to the icon.
            activity.setToolbarTitle(chatData.getChatName());

            boolean mode = activity.getMainApp().isEarphoneModeEnabled();
            updateEarphoneIcon(mode);
            activity.getMainApp().getAudioController().setEarphoneMode(mode);
        }
    }


    /**
     * 拦截列表的touch事件
     *
     * @param b
     *            true 表示不拦截 false表示拦截
     */
    public void setListTouchEnabled(boolean b) {
        touchLayout.setInterceptEvent(!b);
    }

    /**
     * 绑定底部输入条的数据
     */
    public void bindBarData() {
        // Resets the toolbar, gives the bar the type taken from the chat key, then re-applies its
        // current mode so the bar rebuilds for that type. With no chat data, only the reset
        // happens.
        if (this.chatBar != null){
            chatBar.resetToolbar();

            if (this.chatData != null){
                String hashKey = this.chatData.getHashKey();

                if (!TextUtils.isEmpty(hashKey)){
                    int type = HashKeys.getType(hashKey);

                    this.chatBar.setObjectType(type);
                }
                this.chatBar.setMode(chatBar.getMode());
            } else {
                chatBar.resetToolbar();
            }
        }
    }

    public ChatFootBar getChatFootBar() {
        return this.chatBar;
    }

    /**
     * Shows or hides the snap tool item without checking the chat type, unlike showSnapPanel.
     */
    public void setSnapVisible(boolean visible) {
        chatBar.setSnapchatItemVisible(visible);
    }

    /** The snap item is offered only to a one-to-one chat (type 0), as the foot bar builds its tools; snap mode is no longer shown over it. */
    public void showSnapPanel() {
        chatData.setSnapModeVisible(false);
        chatBar.setSnapchatItemVisible(HashKeys.getType(chatData.getHashKey()) == 0);
    }

    public void hideSnapPanel() {
        chatBar.setSnapchatItemVisible(false);
    }

    public CCResizeLayout getResizeLayout() {
        return this.resizeLayout;
    }

    /**
     * super.onCreateView prepares rootView, where every view below is looked up. The adapter must
     * already exist from setActivity. initListeners runs last because its listeners use these
     * views and chatCache.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        hintManager = new TopHintManager(rootView);

        listCover = (RelativeLayout) rootView.findViewById(R.id.ll_list_cover);
        inputBar = (RelativeLayout)rootView.findViewById(R.id.input_bar);
        inputBarBottom = (RelativeLayout)rootView.findViewById(R.id.input_bar_bottom);
        dividerLine = (RelativeLayout)rootView.findViewById(R.id.rl_line);
        multipleMenu = (LinearLayout)rootView.findViewById(R.id.multiple_menu);
        channelLayout = (LinearLayout)rootView.findViewById(R.id.ll_channel_layout);
        transmitView = (TextView)rootView.findViewById(R.id.multiple_transmit);
        copyView = (TextView)rootView.findViewById(R.id.multiple_copy);
        quoteView = (TextView)rootView.findViewById(R.id.multiple_quote);
        deleteView = (TextView)rootView.findViewById(R.id.multiple_delete);
        noMsgHint = rootView.findViewById(R.id.rl_no_msg_hint);

        listView = (CCExpListView)rootView.findViewById(R.id.rec_pull_list);
        // A null indicator removes the expand arrows from the group rows.
        listView.setGroupIndicator(null);
        // The adapter is given the list before it is set as the list's adapter.
        adapter.setListView(listView);
        listView.setAdapter(adapter);

        // A new foot bar is built on each onCreateView, bound to this view.
        chatBar = new ChatFootBar(this);

        resizeLayout = (CCResizeLayout) rootView.findViewById(R.id.chat_view);

        touchLayout = (CCInterceptTouchLayout)rootView.findViewById(R.id.chatListLayout);

        freezeHintLayout = (LinearLayout)rootView.findViewById(R.id.ll_coGroup_freeze_hint);
        freezeHintText = (TextView)rootView.findViewById(R.id.tv_coGroup_freeze_hint);
        atNotifyView = (TextView)rootView.findViewById(R.id.atNotifyTv);

        watermarkLayout = (RelativeLayout)rootView.findViewById(R.id.invisibleWaterMarkRl);

        topMsgLayout = (FrameLayout)rootView.findViewById(R.id.top_msg_layout);
        topMsgText = (TextView)rootView.findViewById(R.id.top_msg);
        topMsgIcon = (ImageView)rootView.findViewById(R.id.iv_top_msg);
        banHintLayout = (RelativeLayout)rootView.findViewById(R.id.accountBanHintRl);
        banHintText = (TextView)rootView.findViewById(R.id.accountBanHintTv);
        banCancelView = (ImageView)rootView.findViewById(R.id.accountBanCancelIv);
        goToGroupView = (LinearLayout)rootView.findViewById(R.id.go_to_group);
        channelDivider = rootView.findViewById(R.id.channel_divider);
        channelReceiveMode = rootView.findViewById(R.id.ll_channel_receive_mode);
        channelHintFlag = (ImageView)rootView.findViewById(R.id.iv_channel_hint_flag);
        channelHintText = (TextView)rootView.findViewById(R.id.tv_channel_msg_hint);

        // Also registers cacheListener on chatCache, which therefore must have been set in
        // setActivity.
        initListeners();
        return rootView;
    }

    public void setBackEnabled(boolean b) {
        backEnabled = b;
    }


    /**
     * 标题点击回调事件，来自于HeadMenu
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Always returns true, so unknown item ids are consumed as well.
        switch (item.getItemId()) {
        case android.R.id.home:
            if (backEnabled) {
                // Leaving multi-select takes priority over leaving the screen, matching
                // consumeBack.
                if (chatData != null && chatData.isMultiSelectMode()) {
                    //取消多选状态
                    exitMultiSelect();
                } else {
                    activity.switchToLastActivity();
                }
            }
            break;
        case R.id.item_first:
            onFirstItemClick();
            break;
        case R.id.item_second:
            onSecondItemClick();
            break;
        }
        return true;
    }

    /**
     * 顶栏第一个按钮点击事件
     */
    private void onFirstItemClick() {
        // Secret chats ignore the first button entirely. Otherwise bottomMode picks the action.
        // Mode 1 clears the video-call guide once and opens the call menu with
        // pendingBackgroundKey. Mode 3 opens images, after checkEnterprise passes for type-1
        // chats.
        if (!isSecretMsg) {
            chatBar.exitMode();
            String objKey = chatData.getHashKey();
            if (TextUtils.isEmpty(objKey)) {
                TaltevanLog.error("ChatView, extraRelativeLayoutClick, hashKey is empty.");
            } else {
                switch (bottomMode) {
                    case 1:
                        if (activity.getMainApp().getGuideBubbleMgr().shouldShowGuide(activity, "video_call")) {
                            activity.getMainApp().getGuideBubbleMgr().setGuideShown(activity, "video_call");
                            activity.getHeadMenu().setItemRedDot(0,false);
                        }
                        CallMenu.create(activity, objKey, pendingBackgroundKey,null);
                        break;
                    case 3:
                        if (HashKeys.getType(objKey) != 1 || checkEnterprise(true)) {
                            // Pending input mode 5 is read back by onShow on return, applied to
                            // the bar, then reset to -1.
                            chatData.setPendingInputMode(5);
                            ActivitySwitcher.openChatImage(activity, objKey);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * 顶栏第二个按钮点击事件
     */
    private void onSecondItemClick() {

        // Closes any open panel first. onPostExit runs after the switch even when the type matched
        // no case.
        closePanel();

        String objKey = chatData.getHashKey();
        String objName = chatData.getChatName();
        int type = HashKeys.getType(objKey);
        TaltevanLog.debug("CCobject type: " + type);

        switch (type) {
        case 0:
            chatData.setPendingInputMode(5);
            // isGroupMode comes from catalog 0 in onObjectInfo.
            if (isGroupMode) {
                ActivitySwitcher.openFriendDetailByKey(activity, objKey);
            } else {
                ActivitySwitcher.openChatDetail(activity, objKey, objName);
            }
            break;
        case 1:
            // A type-1 chat opens its info only when checkEnterprise passes. Otherwise
            // checkEnterprise has already shown a toast.
            if (checkEnterprise(true)) {
                chatData.setPendingInputMode(5);
                ActivitySwitcher.openNorGroupInfo(activity, objKey);
            }
            break;
        case 8:
            chatData.setPendingInputMode(5);
            ActivitySwitcher.openChannelDetail(activity, objKey);
            break;
        default:
            break;
        }

        activity.onPostExit();
    }



    /**
     * 判断当前用户是否可以操作
     *@param toToast
     *            选择校验方式
     * @return true表示正常 false表示出现异常
     */
    private boolean checkEnterprise(boolean toToast) {
        // Returns false at the first failed check, and each failure shows a toast in both
        // branches. With toToast true, enterprise id 2 skips every check. Otherwise it checks in
        // order: the freeze state, user data loaded, and the admin freeze of the user. The false
        // branch has no id-2 exemption and also requires the user data to know the enterprise and
        // its extra status not to be 1. All callers in this class pass true.
        boolean normal = true;

        if (toToast) {
            int enterpriseId = chatData.getEnterpriseId();
            if (enterpriseId != 2) {
                int frozenState = chatData.getEnterpriseFreezeState();
                if (frozenState == 1) {
                    // 企业处于冻结状态
                    activity.showToast(activity.getString2(R.string.this_enterprise_is_freeze));
                    normal = false;
                } else {
                    UserViewData userData = activity.getMainApp().getUserViewData();

                    if (userData == null) {
                        // 数据未初始化完成
                        activity.showToast(activity.getString2(R.string.data_is_initing));
                        normal = false;
                    } else {
                        // 当前自己是否被管理员冻结
                        int admin_frozen_me = userData.getHumanStatus(enterpriseId);
                        if (admin_frozen_me == 1) {
                            activity.showToast(activity.getString2(R.string.enterprise_admin_unfreeze_you));
                            normal = false;
                        }
                    }
                }
            }
        } else {
            if (chatData.getEnterpriseFreezeState() == 1) {
                activity.showToast(activity.getString2(R.string.this_enterprise_is_freeze));
                normal = false;
            } else {
                int enterpriseId = chatData.getEnterpriseId();
                UserViewData userData = activity.getMainApp().getUserViewData();
                if (userData == null) {
                    // 数据未初始化完成
                    activity.showToast(activity.getString2(R.string.data_is_initing));
                    normal = false;
                } else {
                    if (!userData.hasEnterprise(enterpriseId)) {
                        activity.showToast(activity.getString2(R.string.not_get_enterprise_info_exit_and_try));
                        normal = false;
                    } else {
                        if (userData.getStatusExtra(enterpriseId) == 1) {
                            activity.showToast(activity.getString2(R.string.this_enterprise_is_freeze));
                            normal = false;
                        } else {
                            int admin_frozen_me = userData.getHumanStatus(enterpriseId);
                            if (admin_frozen_me == 1) {
                                // 自己被企业冻结
                                activity.showToast(activity.getString2(R.string.enterprise_admin_unfreeze_you));
                                normal = false;
                            }
                        }
                    }
                }
            }
        }

        return normal;
    }

    /**
     * 取消正在进行的语音转换
     */
    public void cancelVoiceConvert() {
        // Stops only while the bar reports recording. Otherwise nothing happens.
        if (chatBar.isRecording()) {
            chatBar.stopRecording();
        }
    }


    private void initListeners() {

        //底部多选Action事件
        View.OnClickListener multipleListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == quoteView) {
                    StatsReporter.report(10214,0);
                    //引用
                    String quote = activity.getMainApp().getChatMsgManager().getCopyMgr().getQuoteCopyMgr()
                        .buildQuoteText(activity,chatData.getSnapDataMap(),0);
                    ClipboardManager cmb = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(quote+"\n");
                    activity.showToast(activity.getString2(R.string.the_quoted_msg_has_been_copied_to_clipboard));
                    exitMultiSelect();
                } else if (v == copyView) {
                    StatsReporter.report(10215,0);
                    //复制
                    String copy = MsgCopyUtil.getCopyTextForList(activity,chatData.getSnapDataMap(),0);
                    // Empty copy text means only images were selected. Multi-select stays on so
                    // the selection can be changed.
                    if (copy.length() == 0) {
                        activity.showToast(activity.getString(R.string.pure_image_msg_cannot_be_copied));
                    } else {
                        ClipboardManager cmb = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setText(copy);
                        activity.showToast(activity.getString(R.string.the_msg_content_has_been_copied_to_board));
                        exitMultiSelect();
                    }

                } else if (v == transmitView) {
                    StatsReporter.report(10213,0);
                    //转发
                    ArrayList<String> msgList = new ArrayList<>();
                    for (int i=0;i<chatData.getSnapDataMap().size();i++) {
                        MsgViewData data = chatData.getSnapDataMap().valueAt(i);
                        msgList.add(data.getMsgId());
                    }
                    CCTransmit ts = TransponderMsgItem.getMsgTransmit(getHashKey(),msgList,null, 0);
                    ActivitySwitcher.openSelectMember(activity, TransponderMsgItem.getTransponderMsgItem(activity,ts));
                    exitMultiSelect();
                } else if (v == deleteView) {
                    // Deletion is offered only when checkNetwork(true) passes.
                    if (activity.checkNetwork(true)) {
                        StatsReporter.report(10212,0);
                        //删除
                        Dialog.DialogBuilder builder;
                        builder = new Dialog.DialogBuilder(activity)
                            .setStyle(2).setTitle(R.string.confirm_delete_selected_msg)
                            .setMessage(R.string.delete_hint)
                            .setButtonOrientation(ButtonOrientation.HORIZONTAL)
                            .setPositiveButton(R.string.delete, new Dialog.ButtonClickListener() {
                                @Override
                                public boolean onClick(Dialog obj) {
                                    // false deletes the messages only. The extra button below
                                    // passes true to also delete loaded files.
                                    chatData.deleteSelectedMsgs(activity,false);
                                    exitMultiSelect();
                                    return true;
                                }
                            })
                            .setNegativeButton(R.string.cancel, new Dialog.ButtonClickListener() {
                                @Override
                                public boolean onClick(Dialog obj) {
                                    return true;
                                }
                            });
                        // The third button appears only when a selected message has a loaded file,
                        // and the buttons are then laid out vertically.
                        if (chatData.hasLoadedFile(activity)) {
                            builder.setExtraButton(R.string.delete_msg_and_loaded_file, new Dialog.ButtonClickListener() {
                                @Override
                                public boolean onClick(Dialog obj) {
                                    chatData.deleteSelectedMsgs(activity,true);
                                    exitMultiSelect();
                                    return true;
                                }
                            }).setButtonOrientation(ButtonOrientation.VERTICAL);
                        }
                        builder.show();
                    }
                }
            }
        };

        quoteView.setOnClickListener(multipleListener);
        copyView.setOnClickListener(multipleListener);
        transmitView.setOnClickListener(multipleListener);
        deleteView.setOnClickListener(multipleListener);

        // Returning true consumes group taps, so group rows do not expand or collapse when tapped.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                    int groupPosition, long id) {
                return true;
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                // The id is decoded as a packed position. Only child rows (messages) get a menu,
                // and the listener returns true in every case, so no click follows the long press.
                if (ExpandableListView.getPackedPositionType(id) ==
                    ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                    int groupPosition = ExpandableListView.getPackedPositionGroup(id);
                    int childPosition = ExpandableListView.getPackedPositionChild(id);

                    // In multi-select mode, or after release, a long press is swallowed without a
                    // menu.
                    if (chatData == null || chatData.isMultiSelectMode()) {
                        return true;
                    }
                    chatBar.exitMode();
                    MsgViewData cMsgData = chatData.getCurrentMsgList().getGroup(groupPosition)
                        .getItemAt(childPosition);
                    if (cMsgData != null) {
                        TaltevanLog.debug("ChatView, 触发长按事件, fp=" + cMsgData.getMsgId() + ",serverId="
                            + cMsgData.getSeqNo() + ", time="
                            + TimeUtil.formatTime(cMsgData.getMsgTime(), "yyyy-MM-dd hh:mm_ss"));
                        if (cMsgData.hasMenu()) {
                            // 只有可用的长按选项才弹出菜单
                            StatsReporter.report(10223,0);
                            // The pinned message id, or 0 when nothing is pinned, lets the menu
                            // tell whether this message is the pinned one.
                            showMsgMenuWithTopMsg(cMsgData,topMsgBean != null ? topMsgBean.getId() : 0, null);
                        }
                    } else {
                        TaltevanLog.error("chatInfo", "CCMsgViewData is null");
                    }
                }

                return true;
            }
        });

        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On finger up, open panels and input modes are closed. Returning false leaves
                // scrolling and clicks to the list.
                if (event.getAction() == MotionEvent.ACTION_UP && chatBar != null) {
                    if (chatBar.getMode() == 3) {
                        chatBar.resetToolbar();
                    }
                    if (chatBar.isPanelShowing()) {
                        chatBar.resetToolbar();
                    }
                    chatBar.exitMode();
                }
                return false;
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            // Geometry of the first visible child, stored at touch start and updated on every
            // onScroll. onScroll uses it to turn row changes into pixel offsets.
            private int firstPosition;
            private int itemTop;
            private int itemBottom;
            private int itemHeight;
            private boolean scrolled; // ListView是否已被滚动。

            private int scrollOffset; // 一次滚动操作累计的偏移量

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // An empty list or missing chat data skips the whole callback, including the
                // static state update below.
                if (view.getCount() == 0 || chatData == null) {
                    return;
                }

                switch (scrollState) {
                case SCROLL_STATE_IDLE:
                    scrolled = false;
                    if (chatCache != null) {
                        chatCache.onScrollIdle();
                    }
                    break;
                // Takes a snapshot of the first row when the finger lands and starts a fresh
                // offset total. scrolled stays true through any fling, until idle.
                case SCROLL_STATE_TOUCH_SCROLL: // 手指接触屏幕，准备滚动
                    View cView = view.getChildAt(0);
                    firstPosition = view.getFirstVisiblePosition();
                    itemTop = cView.getTop();
                    itemBottom = cView.getBottom();
                    itemHeight = cView.getHeight();
                    scrolled = true;
                    scrollOffset = 0;
                    if (chatCache != null) {
                        chatCache.onScrollStart();
                    }
                    break;
                default:
                    break;
                }

                // Compares the previous static state with the new one, so it must run before the
                // static field is overwritten below. A touch scroll that ends in idle or fling
                // while row 0 is first visible triggers the adapter's refresh, which acts as
                // pull-to-load.
                if (ChatView.scrollState == SCROLL_STATE_TOUCH_SCROLL
                    && (scrollState == SCROLL_STATE_IDLE ||
                    scrollState == SCROLL_STATE_FLING)
                    && listView != null && listView.getFirstVisiblePosition() == 0) {
                    adapter.beginRefresh();
                    adapter.completeRefresh();
                }

                ChatView.scrollState = scrollState;
                // When scrolling stops, it checks whether the earliest failed send lies above the
                // visible part. If so, a sub-command 28 request carries the jump time, which
                // getJumpTime computes from the first visible row.
                if (scrollState == SCROLL_STATE_IDLE) {
                    int time = hintManager.getFirstSendFailTime();
                    if (time != -1) {
                        String objKey = getHashKey();
                        if (!TextUtils.isEmpty(objKey)) {
                            int jumpTime = hintManager.getJumpTime(time);
                            ProcessMessage msg = ProcessMessage.create(28);
                            msg.setTime(jumpTime);
                            msg.setHashKey(objKey);
                            activity.registerProcessMessage(msg);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                // Runs on every scroll, even without touch, so the cache learns about programmatic
                // scrolls too.
                if (visibleRange.update(firstVisibleItem,visibleItemCount
                    ,totalItemCount) && chatCache != null) {
                    chatCache.setDirty(true);
                }

                // Offset tracking only happens between a touch start and idle. Layout scrolls do
                // not add to scrollOffset.
                if (totalItemCount == 0 || !scrolled) { // 没有item或没有滚动
                    return;
                }

                View cView = view.getChildAt(0);
                if (cView == null) {
                    return;
                }

                final int itemTop = cView.getTop();
                final int itemBottom = cView.getBottom();
                final int itemHeight = cView.getHeight();
                int itemOffset; // 本次滚动的幅度

                // When a row leaves the top, adding the old height gives where the new first row's
                // top used to be. Example: old top -80, height 100, new first row top -10, so the
                // stored top becomes 20 and the offset is -30.
                if (firstVisibleItem > firstPosition) {
                    this.itemTop += this.itemHeight;
                    itemOffset = itemTop - this.itemTop;
                } else if (firstVisibleItem < firstPosition) {
                    this.itemBottom -= this.itemHeight;
                    itemOffset = itemBottom - this.itemBottom;
                } else {
                    // With the same first row, the offset is simply how far its bottom moved.
                    itemOffset = itemBottom - this.itemBottom;
                }

                scrollOffset += itemOffset;
                // Fires at most once until resetScrollPosition sets the marker back to -1 (onLeave
                // does this). The condition is a positive total offset, meaning content moved
                // down, while row 0 is at the top.
                if (scrollPosition == -1) {
                    if (ChatView.scrollState != SCROLL_STATE_IDLE && firstVisibleItem == 0 &&
                        scrollOffset > 0) {
                        scrollPosition = 0;
                        adapter.beginRefresh();
                        adapter.completeRefresh();
                    }
                }

                // Stores this frame's geometry, so the next callback measures only the newest
                // movement.
                this.itemTop = itemTop;
                this.itemBottom = itemBottom;
                this.itemHeight = itemHeight;
                firstPosition = firstVisibleItem;
            }
        });

        resizeLayout.setCCResizeLayoutCallBack(new ResizeCallback() {

            @Override
            public void onResize(boolean showSoftKeyboard, int height) {
                // An attached panel takes all resize events. Otherwise the keyboard appearing
                // resets the toolbar, unless the bar keeps its panel, and the bottom bar is
                // refreshed.
                if (chatBar.attachedPanel != null){
                    chatBar.attachedPanel.onResize(showSoftKeyboard, height);
                }else {
                    if (showSoftKeyboard && !chatBar.isKeepingPanel()) {
                        chatBar.resetToolbar();
                    }
                    updateBottomBar();
                    // With no panel showing, the list jumps to the last message over 200 ms.
                    // Otherwise the panel adjusts itself to the new height.
                    if (!chatBar.isPanelShowing()) {
                        onKeyboardResize(showSoftKeyboard, height, 200);
                    } else {
                        chatBar.onPanelResize();
                    }
                }
            }
        });

        cacheListener = new MsgDataHelper.RefreshListener() {
            @Override
            public void onRefresh() {
                // Skipped after release clears the adapter. The cache is updated with the rows
                // currently on screen under the chat key.
                if (adapter != null && listView != null && chatCache != null) {
                    String _hashKey = chatData.getHashKey();
                    if (!TextUtils.isEmpty(_hashKey)) {
                        List<MsgItem> ccMsgViewArrayList
                            = adapter.getVisibleItems();
                        chatCache.update(_hashKey, ccMsgViewArrayList);
                    }
                }
            }
        };

        // Added once per initListeners call. onDestroy and release each remove it.
        chatCache.addRefreshListener(cacheListener);

        atNotifyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TaltevanLog.info("atMsg","ChatView(click at notify) : mIsRequesting="+requesting);
                // requesting blocks a second jump until handler 7, sub-command 24, calls
                // clearRequesting. The flag is set only when the adapter accepts beginRefresh.
                if (!requesting) {
                    String hashKey = getHashKey();
                    if (!TextUtils.isEmpty(hashKey)) {
                        if (adapter.beginRefresh()) {
                            requesting = true;
                            ProcessMessage message = ProcessMessage.createAtJump(hashKey);
                            activity.registerProcessMessage(message);
                        }
                    }
                }
            }
        });

        topMsgText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends three stat messages (58, then 66 and 67 with the pinned message id) before
                // opening that message's record by its server id.
                if (topMsgBean != null) {
                    // 埋点统计
                    ProcessMessage message = ProcessMessage.create(58);
                    activity.registerProcessMessage(message);
                    ProcessMessage message1 = ProcessMessage.create(66);
                    message1.setHashKey(chatData.getHashKey());
                    message1.setStats(0,topMsgBean.getId());
                    activity.registerProcessMessage(message1);
                    ProcessMessage message2 = ProcessMessage.create(67);
                    message2.setHashKey(chatData.getHashKey());
                    message2.setStats(0,topMsgBean.getId());
                    activity.registerProcessMessage(message2);

                    // 跳转到详情页面
                    ActivitySwitcher.openChatMsgRecordByServerId(activity,chatData.getHashKey(),topMsgBean.getId());
                }
            }
        });

        topMsgIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserViewData userData = activity.getMainApp().getUserViewData();
                // Admins or hosts get sub-command 57, sent only after a confirmation dialog and
                // with the pinned id set to 0. Other users send sub-command 59 at once.
                boolean top = chatData.isAdminOrHost(userData.getUserId());
                String hashKey = chatData.getHashKey();
                int id = HashKeys.getId(hashKey);
                int type = HashKeys.getType(hashKey);
                GroupInfoPM groupInfoPM;
                if (top) {
                    groupInfoPM = GroupInfoPM.forSubCmd(57);
                } else {
                    groupInfoPM = GroupInfoPM.forSubCmd(59);
                }
                groupInfoPM.setType(type);
                groupInfoPM.setGroupId(id);
                if (top) {
                    final GroupInfoPM finalGroupInfoPM = groupInfoPM;
                    new Dialog.DialogBuilder(activity).setTitle(R.string.top_msg_cancel_title)
                        .setMessage(R.string.top_msg_cancel_content)
                        .setPositiveListener(new Dialog.ButtonClickListener() {
                            @Override
                            public boolean onClick(Dialog dialog) {
                                // 取消置顶
                                finalGroupInfoPM.setTopMsgId(0);
                                activity.registerProcessMessage(finalGroupInfoPM);
                                return true;
                            }
                        })
                        .setNegativeListener((Dialog.ButtonClickListener) null)
                        .show();
                } else {
                    activity.registerProcessMessage(groupInfoPM);
                }
            }
        });
        banCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBanHint(false);
            }
        });
        channelReceiveMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Network status 0 counts as offline, the same test updateTitle uses. The settings
                // page gets the current remindType.
                if (activity.getMainApp().getNetworkStatus().getStatus()==0){
                    activity.showToast(activity.getString2(R.string.net_error_please_check));
                } else {
                    ActivitySwitcher.openMsgReceiveSetting(activity, getHashKey(), remindType);
                }
            }
        });

        goToGroupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for the join state of the parent group. Handler 11, sub-command 13, picks
                // the group or channel path from the type in the reply.
                GroupInfoPM pm = GroupInfoPM.forSubCmd(13);
                pm.setGroupId(currentGroupId);
                pm.setSource(1);
                baseActivity.registerProcessMessage(pm);
            }
        });
    }

    private void showBanHint(boolean display) {
        if (display) {
            // Fades the ban banner in or out. The cancel icon only hides it, and the next login
            // sub-command 42 can show it again.
            ViewAnimator.fadeIn(activity, banHintLayout, null);
        } else {
           ViewAnimator.fadeOut(activity, banHintLayout, null);
        }
    }

    public void showMsgMenu(final MsgViewData viewData,String source) {
        // Same as showMsgMenuWithTopMsg with a pinned id of 0. The menu is kept so handlers can
        // dismiss it later.
        if (activity != null){
            optionMenu = MsgLongClickMenu.create(activity,viewData,0,source);
        }
    }

    public void showMsgMenuWithTopMsg(MsgViewData viewData,int topMsgId,String source) {
        if (activity != null) {
            optionMenu = MsgLongClickMenu.create(activity,viewData,topMsgId,source);
        }
    }

    public void dismissMsgMenu() {
        // The reference is kept after dismissing. Later checks compare its fingerprint.
        if (optionMenu != null) {
            optionMenu.dismiss();
        }
    }

    private void checkMembers(GroupInfoProcess process, int position,int identity) {
        // Exempt identities skip the scan. Once a member list exists, the key is cleared to null,
        // and the first blocked member sets it to that position's call key and ends the scan. With
        // no blocked member, it stays null.
        if (!process.isIdentityExempt(identity)) {
            UserViewData userData = activity.getMainApp().getUserViewData();
            if (userData != null && process.hasMemberList()) {
                pendingBackgroundKey = null;
                int memberSize = process.getMemberCount(position);
                for (int i = 0; i < memberSize; i++) {
                    int uid = process.getMemberUid(position, i);
                    if (userData.isBlocked(uid) == BooleanExtended.TRUE) {
                        pendingBackgroundKey = process.getCallKey(position);
                        TaltevanLog.wtf("debug", "ChatView(onBackGroundMsg):" + pendingBackgroundKey);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Applies one entry of a group-info reply. The catalog picks the specific updates: nickname
     * and bottom mode for 0, ban and voice state for 1, remind and speak rights for 8. The updates
     * after the switch apply to every catalog.
     */
    private void onObjectInfo(GroupInfoProcess process, int position) {
        int groupManageType = process.getManageType(position);
        int senderType = process.getSenderType(position);
        int cataType = process.getCatalog(position);
        boolean isEffect = VoiceEffectChecker.isEffectVoice(process.getPermission(position));
        String fromName = process.getName(position);

        switch (cataType) {

            case 0: {
                String nickName = process.getNickName(position);
                if (TextUtils.isEmpty(nickName)) {
                    nickName = fromName;
                }
                int identity = process.getIdentity(position);
                // Any of these three conditions turns on isGroupMode, and it is not turned off
                // here.
                if (senderType == 5 || senderType == 0
                        || process.getGroupFlag(position) == 1) {
                    isGroupMode = true;
                }

                TaltevanLog.wtf("debug", "ChatView(onBackGroundMsg) : _identity=" + identity);
                // Identity 0 or 2 with a manage type other than 4 also runs the blocked-member
                // scan that sets pendingBackgroundKey.
                if ((identity == 0 || identity == 2) && groupManageType != 4) {
                    setBottomMode(0);
                    checkMembers(process, position, identity);
                }
                fromName = nickName;
                break;
            }

            case 1: {
                boolean isFrozenCondition = process.getCondition(position) == 3;
                GuideBubbleMgr helpMgr = activity.getMainApp().getGuideBubbleMgr();
                // The red dot on the second head button shows when an effect voice or a frozen
                // condition (3) still has its guide pending.
                boolean isBan = (isEffect && helpMgr.shouldShowGuide(activity, "guide_ban_chat0")) || (isFrozenCondition && helpMgr.shouldShowGuide(activity, "3/"));
                activity.getHeadMenu().setItemRedDot(1, isBan);

                banBySpeak = process.isBannedByAdmin(position);

                boolean isSilent = process.isSilent(position);
                if (chatBar != null) {
                    // Voice is disabled when the object is silent or has an effect voice.
                    chatBar.setVoiceDisabled(isSilent || isEffect);
                }
                onDataChanged();
                break;
            }

            case 8: {
                String objKey = process.getEntryText(position);
                // Applied only when the entry's key is the open chat's key.
                if (getHashKey().equals(objKey)) {
                    remindType = process.getRemindType(position);
                    channelHintFlag.setImageResource(remindType == 0
                            ? R.drawable.icon_remind : R.drawable.icon_not_remind);
                    channelHintText.setText(remindType == 0
                            ? R.string.receive_and_remind : R.string.receive_not_remind);

                    // A positive permission lets the user speak, and updateBottomBar then shows
                    // the input bar instead of the channel footer.
                    canSpeak = process.getPermission(position) > 0;
                    updateBottomBar();
                }
                break;
            }

            default:
                break;
        }

        // Passing true only hides the subtitle. The identity argument matters only when the first
        // argument is false.
        updateSubtitle(true, process.getIdentity(position));

        // The title changes only for a non-empty name that differs from the current page name. For
        // catalog 0 that name is the nickname, or the name when there is no nickname.
        if (!TextUtils.isEmpty(fromName) && !fromName.equals(activity.getPageName())) {
            activity.setToolbarTitle(fromName);
        }

        updateBottomBar();

        chatBar.onVoipStateChanged(process, position);

        // Category 103 marks the chat as secret, which disables the first head button.
        isSecretMsg = process.getObjectCategory(position) == 103;

        chatData.setSendLimit(process.getSendLimitType(position), process.getSendLimitValue(position));

        // The catalog is passed as the type, so only catalogs 1 and 8 change freeze state. A ban
        // is checked only when there is no effect voice.
        updateFreezeState(cataType,
            !isEffect, process.isBanned(position), process.isFrozen(
                position));
        updateBottomBar();

        int unReadMsgNum = process.getUnreadCount(position);
        int currentUnReadNum = hintManager.getNotReadNum();
        // The count is pushed to the hint only when it changed. setNotReadNum shows text only for
        // 10 to 200.
        if (currentUnReadNum != unReadMsgNum) {
            TaltevanLog.info("unreadMsg","chatView, ObjectDataPM, notReadNum: "
                + currentUnReadNum + " -> " + unReadMsgNum);
            hintManager.setNotReadNum(unReadMsgNum);
        }
        // Above 200 unread, the mention button is hidden. Example: 250 unread and 3 mentions gives
        // 0, so it is hidden. 50 unread and 3 mentions shows it.
        setAtNotifyVisible(unReadMsgNum > 200 ? 0 : process.getAtCount(position));
    }



    @Override
    public void onShow() {
        String _hashKey;
        if (chatData != null) {
            _hashKey = chatData.getHashKey();
            if (!TextUtils.isEmpty(_hashKey)) {
                // On the first show only, it records lastHashKey, so initLocalData does not rebind
                // the bar. For type 1, it asks for member names, group info and the wallpaper
                // setting (sub-command 9, applied in handler 25).
                if (isFirstShow()) {
                    lastHashKey = _hashKey;
                    TaltevanLog.wtf("realTimeVoice ","ChatView(onShow) : _hashKey=" + _hashKey);
                    int[] hashKeys = new int[2];
                    HashKeys.parse(_hashKey, hashKeys);
                    if (hashKeys[0] == 1) {
                        GroupInfoPM.requestMemberNames(activity, hashKeys[1]);
                        GroupInfoPM.requestGroupInfo(activity, hashKeys[1]);
                    }
                    if (hashKeys[0] == 1) {
                        SettingMessage setting = SettingMessage.create(9);
                        setting.setHashKey(_hashKey);
                        baseActivity.registerProcessMessage(setting);
                    }
                }

                // On every show, login sub-command 42 asks for the id's ban state, answered in
                // handler 6, and a group-info request refreshes onObjectInfo through handler 2.
                LoginMessage message = LoginMessage.create(42);
                message.setNumber8(HashKeys.getId(_hashKey));
                baseActivity.registerProcessMessage(message);

                GroupInfoProcess process = GroupInfoProcess.createWithTextFlag(5, _hashKey, true);
                activity.registerProcessMessage(process);
                updateBottomBar();
            }
        }

        // The adapter becomes the manager's adapter, is scheduled on the periodic ticker and
        // observes image loading. onDestroy and release remove the image observer.
        activity.getMainApp().getChatMsgManager().setAdapter(adapter);
        activity.getMainApp().getPeriodicTicker().schedule(adapter);
        activity.getMainApp().getChatImageLoader().addObserver(adapter);
        //添加频道照片列表监听
        activity.getMainApp().getChatImageLoader().addObserver(adapter);

        // Cleared until the next catalog-1 reply sets it again.
        banBySpeak = false;

        // Starts in mode 0. A pending mode (not -1) left by a page opened from here is applied
        // once, then cleared.
        chatBar.setMode(0);
        if (chatData.getPendingInputMode() != -1) {
            chatBar.setMode(chatData.getPendingInputMode());
            chatData.setPendingInputMode(-1);
        }
        // The current mode is applied again after 100 ms, and chatBar is checked in case release
        // ran in between.
        activity.postDelayedView(new Runnable() {
            @Override
            public void run() {
                if (chatBar != null) {
                    chatBar.setMode(chatBar.getMode());
                }
            }
        }, 100);

        // The earphone switch shows the ear-mode hint, and screen-wake changes update the title
        // icon. onHide removes this listener.
        activity.getMainApp().getAudioController().setListener(new AudioController.Listener() {
            @Override
            public void onEarphoneChanged(boolean earphone) {
                hintManager.showEarMode(earphone);
            }

            @Override
            public void onWakeStateChanged(boolean wakeOnScreen) {
                updateEarphoneIcon(wakeOnScreen);
            }
        });

        // request last message
        ProcessMessage pM = ProcessMessage.createLastMsgRequest(getHashKey());
        activity.registerProcessMessage(pM);
        // The cache refresh follows the last-message request, so visible items are reported to
        // chatCache again.
        chatCache.refresh();

        UserViewData userData = baseActivity.getMainApp().getUserViewData();
        if (userData != null && !userData.isWatermarkHidden()) {
            BitmapDrawable bitmapDrawable = BitmapUtil.loadDrawable(userData.getAccount(), true);
            if (bitmapDrawable != null) {
                watermarkLayout.setBackgroundDrawable(bitmapDrawable);
            }
        }
        SettingMessage sPM = SettingMessage.create(10);
        activity.registerProcessMessage(sPM);
        // Hidden until handler 11, sub-command 58, delivers a pinned message for this chat.
        topMsgLayout.setVisibility(View.GONE);
        String hashKey = chatData.getHashKey();
        int[] hashKeys = HashKeys.parse(hashKey);
        int type = hashKeys[0];
        // Types 1 and 8 ask for the pinned message and for the parent group, using search 27 or
        // 28. The parent group reply sets currentGroupId in handler 53.
        if (type == 1 || type == 8) {
            GroupInfoPM pm = GroupInfoPM.forSubCmd(58);
            pm.setType(type);
            pm.setGroupId(hashKeys[1]);
            activity.registerProcessMessage(pm);
            GroupSearchMessage searchMessage = GroupSearchMessage.create(type == 1 ? 27 : 28);
            searchMessage.setId(hashKeys[1]);
            activity.registerProcessMessage(searchMessage);
            updateBottomBar();
        }

        // Type 8 asks for the admin list, including the user's uid when known. canSpeak stays
        // false until that reply or a catalog-8 permission grants it.
        if (type == 8) {
            ChannelMessage message = ChannelMessage.create(14);
            message.setKeyId(0,HashKeys.getId(hashKey));
            if (userData != null) {
                message.setUid(userData.getUserId());
            }
            activity.registerProcessMessage(message);
            canSpeak = false;
        }
    }

    @Override
    public void onHide() {
        // Stops the cache and detaches the audio listener set in onShow. The adapter registrations
        // stay.
        if (chatCache != null) {
            chatCache.stop();
        }
        if (activity != null) {
            activity.getMainApp().getAudioController().setListener(null);
        }
    }

    /**
     * 处理软键盘上升和下降调整
     */
    public void onKeyboardResize(boolean bShow, int height, int duration) {
        if (adapter != null) {
            // Showing the keyboard always jumps to the last message and sets needRefresh. After
            // that, hiding it also jumps with true instead of false.
            if (bShow) {
                adapter.jumpToLast(true,duration);
                needRefresh = true;
            } else {
                if (needRefresh) {
                    adapter.jumpToLast(true,duration);
                } else {
                    adapter.jumpToLast(false,duration);
                }
            }
        }
    }

    public void scrollToBottom(int duration) {
        if (adapter != null) {
            adapter.jumpToBottom(true,duration);
        }
    }

    @Override
    protected void registerHandlers() {

        registerHandler(12, new MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                // State 0 is treated as a network error. It stops a recording only in record modes
                // 0 or 2, with a toast about voice-to-text failing.
                boolean netError = StateMessage.fromBundle(msg.getData()).getState() == 0;
                int inputMode = chatBar.getRecordMode();
                boolean isRecording = (inputMode == 0
                        || inputMode == 2);
                if (netError && chatBar.isRecording() && isRecording) {
                    baseActivity.showToastRes(R.string.net_error_audio_to_text_fail);
                    chatBar.stopRecording();
                }
            }
        });

        // Sub-command 10 carries feedback support, which is passed to the foot bar.
        registerHandler(25, new MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                SettingMessage sPM = SettingMessage.wrap(msg.getData());
                switch (sPM.getSubCMD()) {
                    case 10:
                        int support = sPM.getFeedbackSupport();
                        chatBar.setFeedbackSupport(support);
                        break;
                    default:
                        break;
                }
            }
        });

        // A second handler under number 25 acts only on sub-command 9, the wallpaper. Other
        // sub-commands are ignored here.
        registerHandler(25, new MessageHandler() {

            @Override
            public void handleMessage(Message msg) {
                SettingMessage sPM = SettingMessage.wrap(msg.getData());
                switch (sPM.getSubCMD()) {
                    case 9:
                        String objKey = sPM.getHashKey();
                        String absoluteUrl = sPM.getWallpaperUrl();
                        // Applied only to the open chat. An empty URL or a failed load leaves the
                        // current background.
                        if (chatData.getHashKey().equals(objKey)) {
                            BitmapDrawable bitmapDrawable = null;
                            if (!TextUtils.isEmpty(absoluteUrl)) {
                                bitmapDrawable = BitmapUtil.loadDrawable(absoluteUrl, false);
                            }
                            if (bitmapDrawable != null) {
                                listView.setBackgroundDrawable(bitmapDrawable);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        registerHandler(2, new MessageHandler() {

            @Override
            public void handleMessage(Message msg) {

                // Ignored after release or before the views exist.
                if (chatData == null || chatBar == null || hintManager == null) {
                    return;
                }

                GroupInfoProcess process = GroupInfoProcess.fromBundle(msg.getData());

                if (process.getSubCMD() == 3) {
                    // For sub-command 3, the option value is the number of entries. Each entry
                    // whose key matches the open chat goes to onObjectInfo.
                    int idCount = process.getOption();
                    for (int i = 0; i < idCount; i++) {
                        if (process.getEntryText(i).equals(chatData.getHashKey())) {
                            onObjectInfo(process, i);
                        }
                    }
                }
            }
        });

        registerHandler(21, new MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                FileMessage fileMessage = FileMessage.fromBundle(msg.getData());
                // The file info is looked up by the message's file id before the sub-command is
                // checked.
                FileDataSource.FileInfo fileInfo = activity.getMainApp().getFileDataSource().getFileInfo(fileMessage.getFileId());
                switch (fileMessage.getSubCMD()) {
                    case 1:
                        // Sub-command 1 marks the file as handled. Result 0 toasts whether the
                        // web-disk save worked, and 102 reports lack of space, worded differently
                        // for a resumed download.
                        fileInfo.setHandled(true);
                        switch (fileMessage.getResult()) {
                            case 0:
                                if (fileMessage.isSaved()) {
                                    activity.showToast(activity.getString2(R.string
                                        .success_to_save_in_webdisk));
                                } else {
                                    activity.showToast(activity.getString2(R.string
                                        .fail_to_save_in_webdisk));
                                }
                                break;
                            case 102:
                                if (!fileMessage.isContinue()) {
                                    activity.showToast(activity.getString2(R.string
                                        .not_enough_space_for_download));
                                } else {
                                    activity.showToast(activity.getString2(R.string
                                        .not_enough_space_for_continue_download));
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    // Sub-command 5 maps results to toasts: -1110 file in use, 102 no space, 105
                    // file withdrawn. Other results are silent.
                    case 5:
                        switch (fileMessage.getResult()) {
                            case -1110:
                                activity.showToast(activity.getString2(R.string
                                        .file_used_please_close));
                                break;
                            case 102:
                                if (!fileMessage.isContinue()) {
                                    activity.showToast(activity.getString2(R.string
                                        .not_enough_space_for_download));
                                } else {
                                    activity.showToast(activity.getString2(R.string
                                        .not_enough_space_for_continue_download));
                                }
                                break;
                            case 105:
                                activity.showToast(activity.getString2(R.string
                                        .file_was_drawback));
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        registerHandler(45,new MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                ChatSyncMessage csm = ChatSyncMessage.fromBundle(msg.getData());
                // Acts only for files the short-video manager knows. Results 102 and 105 show the
                // same toasts as the file handler.
                if (activity.getMainApp().getShortVideoManager().getVideo(csm.getFileId()) != null) {
                    switch (csm.getSubCMD()) {
                        case 5:
                            switch (csm.getResult()) {
                                case 102:
                                    if (!csm.isContinue()) {
                                        activity.showToastRes(R.string.not_enough_space_for_download);
                                    } else {
                                        activity.showToastRes(R.string.not_enough_space_for_continue_download);
                                    }
                                    break;
                                case 105:
                                    activity.showToastRes(R.string.file_was_drawback);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        });

        registerHandler(7, new MessageHandler() {

            @Override
            public void handleMessage(Message msg) {

                // Ignored once release has cleared any of these fields.
                if (chatData == null || chatBar == null || adapter == null || hintManager == null || activity == null) {
                    return;
                }

                ProcessMessage pProcessMessage = ProcessMessage.fromBundle(msg.getData());
                TaltevanLog.wtf("atMsg", "ben ChatView(onBackGroundMsg) : " + pProcessMessage.getSubCMD());
                TaltevanLog.debug("nick name subID:" + pProcessMessage.getSubCMD());

                switch (pProcessMessage.getSubCMD()) {
                // Sub-command 2 runs the same failed-send jump check as a scroll that stops.
                case 2: {
                    int time = hintManager.getFirstSendFailTime();
                    if (time != -1) {
                        String hashKey = getHashKey();
                        if (!TextUtils.isEmpty(hashKey)) {
                            int jumpTime = hintManager.getJumpTime(time);
                            ProcessMessage jumpMessage = ProcessMessage.create(28);
                            jumpMessage.setTime(jumpTime);
                            jumpMessage.setHashKey(hashKey);
                            activity.registerProcessMessage(jumpMessage);
                        }
                    }
                    break;
                }
                case 6:
                case 14:
                    // Face data is applied only for the open chat.
                    if (pProcessMessage.getHashKey().equals(chatData.getHashKey())) {
                        chatBar.updateFace(pProcessMessage.getFaceData());
                    }
                    break;
                case 8:
                case 51:
                    if (noMsgHint != null) {
                        noMsgHint.setVisibility(View.GONE);
                    }
                    break;
                case 15:
                    updateUnreadCount(pProcessMessage.getUnreadSum());
                    break;
                case 16:
                    chatBar.insertMentions(pProcessMessage);
                    if (chatBar.attachedPanel != null) {
                        chatBar.attachedPanel.onAtAttachment(pProcessMessage);
                    }
                    break;
                case 19: {
                    String strMsgKey = pProcessMessage.getFingerprint();
                    // Stops playback if the playing message has this fingerprint, and closes the
                    // long-press menu if it belongs to the same message.
                    AudioController audioController = MainApp.getInstance().getAudioController();
                    MsgViewData viewData = audioController.getPlayingMsg();
                    if (viewData != null && strMsgKey.equals(viewData.getMsgId())) {
                        audioController.stop();
                    }

                    // 隐藏长按菜单
                    if (optionMenu != null && strMsgKey.equals(optionMenu.getFingerprint())) {
                        optionMenu.dismiss();
                    }
                    break;
                }
                case 24:
                    TaltevanLog.debug("ChatView, 收到JUMP_TO_SPECIFIC_POS, type="+pProcessMessage.getJumpResult());
                    // Any jump result clears requesting, so the unread, mention and failed-send
                    // buttons work again.
                    clearRequesting();
                    switch (pProcessMessage.getJumpResult()) {
                        case 0: {
                            String fp = pProcessMessage.getFingerprint();
                            // The jump type is the destination. 0 means the unread jump, and it
                            // also clears the unread count shown in the hint.
                            int destPos = pProcessMessage.getJumpType();
                            if (destPos == 0) {
                                //清理头部未读消息数目
                                hintManager.setNotReadNum(0);
                            }
                            ChatMsgListener msgList = chatData.getCurrentMsgList();
                            if (msgList != null) {
                                // findPosition returns three values: the row position as Integer,
                                // the first message data, and the sorted list that holds it.
                                Object[] ret = msgList.findPosition(fp);
                                int pos = (Integer)ret[0];
                                MsgViewData firstMsgData = (MsgViewData)ret[1];
                                SortedViewDataList msgs = (SortedViewDataList)ret[2];
                                TaltevanLog.debug("ChatView, 决定跳转到的位置, pos="+pos+"_extraParam="+destPos+"_fp = "+fp);
                                // Jumps only when the position is positive and a first message was
                                // found.
                                if (pos > 0 && firstMsgData != null) {
                                    if (destPos == 0) {
                                        adapter.setHoldPosition(true);
                                        // Inserts a history hint one time unit before the first
                                        // message and raises the extra count by one. Example: pos
                                        // 10 with type 0 scrolls to 8.
                                        MsgViewData timeMsg = createHistoryHint(firstMsgData.getMsgTime() - 1);
                                        msgList.setExtraCount(1);
                                        msgs.addItem(timeMsg);
                                        adapter.scrollToPosition(pos - 2);
                                    } else if (destPos == 2) {
                                        adapter.setHoldPosition(true);
                                        adapter.scrollToPosition(pos - 2);
                                        hintManager.checkSendFailHint();
                                    } else {
                                        adapter.scrollToPosition(pos - 1);
                                        hintManager.checkSendFailHint();
                                    }
                                }
                            }
                        }
                        break;
                        case 1: {
                            activity.showToast(activity.getString2(R.string.load_msg_fail));
                        }
                        break;
                        case 2: {
                            //清理头部未读消息数目
                            hintManager.setNotReadNum(0);
                        }
                        break;
                        case 4: {
                            // Result 4 clears the failed-send state. A count of 0 makes
                            // checkSendFailHint hide the hint.
                            hintManager.setSendFail(-1, 0);
                        }
                        break;
                        default:
                            break;
                    }
                    break;
                case 27: {
                    // Stores the earliest failed send time and the count, then decides whether the
                    // hint shows.
                    int time = pProcessMessage.getFailTime();
                    int num = pProcessMessage.getFailCount();
                    hintManager.setSendFail(time,num);
                    break;
                }
                case 46: {
                    // Closes the long-press menu if its message is among the listed fingerprints.
                    String menuKey = optionMenu == null ? null : optionMenu.getFingerprint();
                    if (!TextUtils.isEmpty(menuKey)) {
                        for (int i = 0; i < pProcessMessage.getCount(); i++) {
                            if (menuKey.equals(pProcessMessage.getFingerprintAt(i))) {
                                dismissMsgMenu();
                                break;
                            }
                        }
                    }
                    break;
                }
                case 50: {
                        // A tip from the server is shown instead of the one-time recall notice,
                        // and the break leaves the case.
                        showLoading(false);
                        String tip = pProcessMessage.getTip();
                        if (!TextUtils.isEmpty(tip)) {
                            new Dialog.DialogBuilder(activity)
                                .setStyle(1)
                                .setTitle(tip)
                                .setPositiveListener(new Dialog.ButtonClickListener() {
                                    @Override
                                    public boolean onClick(Dialog obj) {
                                        return true;
                                    }
                                }).show();
                            break;
                        }
                        boolean todisplay = false;
                        AppInfoPrefs prefs = AppInfoPrefs.getInstance(activity);
                        UserViewData userViewData = activity.getMainApp().getUserViewData();
                        if (userViewData != null) {
                            String hk = userViewData.getUserKey();
                            // The recall notice is shown once per user key. The preference is set
                            // before showing it.
                            if (!prefs.isClickRecallMsgInChatView(hk)) {
                                prefs.setClickRecallMsgInChatView(hk,true);
                                todisplay = true;
                            }
                        }
                        if (todisplay) {
                            new Dialog.DialogBuilder(activity)
                                .setStyle(1)
                                .setTitle(R.string.you_can_recall_msg_in_noe_minute)
                                .setPositiveListener(new Dialog.ButtonClickListener() {
                                    @Override
                                    public boolean onClick(Dialog obj) {
                                        return true;
                                    }
                                }).show();
                        }
                    }
                    break;
                case 54: {
                    // The draft key is prepared from the message, then loaded into the bar.
                    pProcessMessage.prepareDraft();
                    String draftKey = pProcessMessage.getDraftKey();
                    EditState draft = chatBar.loadDraft(draftKey);
                    chatBar.setDraft(draft);
                    break;
                }
                case 56: {
                    String recMsgKey = pProcessMessage.getHashKey();
                    String othersObjKey = pProcessMessage.getFingerprint();
                    boolean success = pProcessMessage.isSuccess();
                    // Shown only when the reply is for the open chat, matches the sender's pending
                    // request, and this activity is on top. A failure toasts and resets the
                    // sender.
                    boolean compatible = recMsgKey.equals(activity.getMainApp().getChatMsgManager()
                            .getHashKey()) &&
                            chatData.getMsgSender().isSameKey(recMsgKey, othersObjKey) &&
                            activity.getMainApp().getActivityStack().isTop(activity);
                    if (compatible) {
                        if (!success) {
                            activity.showToast(activity.getString2(R.string
                                .service_exception_please_retry_later));
                            chatData.getMsgSender().reset();
                            break;
                        }
                        AlertDialog builder;
                        List<Integer> array = pProcessMessage.getUnreadList();
                        int size = array == null ? 0 : array.size();
                        int[] keys = HashKeys.parse(recMsgKey);
                        int type = keys[0];
                        if (type == 0) {
                            ChatMsgListener listener = chatData.getCurrentMsgList();
                            MsgViewData data;
                            boolean notReadFlag = false;
                            // The "not read" flag is true when the message is missing, is not
                            // audio, or is not ready to play. "Read" is shown only with an empty
                            // unread list and that flag set, so audio that is ready to play always
                            // shows "not read".
                            if (listener == null || (data = listener.findMsg(othersObjKey)) == null
                                    || !data.isAudio() || !data.isReadyToPlay()) {
                                notReadFlag = true;
                            }
                            int resId = size == 0 && notReadFlag ? R.string.other_has_read_this_msg : R.string.other_has_not_read_this_msg;
                            builder = new AlertDialog.Builder(activity)
                                    .setMessage(activity.getString2(resId))
                                    .setPositiveButton(activity.getString2(R.string.i_know), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (chatData != null) {
                                                chatData.getMsgSender().reset();
                                            }
                                        }
                                    }).create();
                        } else if (type == 1) {
                            // Group and channel keys show "all read" when nobody is left unread.
                            // Otherwise the read-state page opens and no dialog is built.
                            if (size == 0) {
                                builder = new AlertDialog.Builder(activity)
                                        .setMessage(activity.getString2(R.string.all_has_read_this_msg))
                                        .setPositiveButton(activity.getString2(R.string.i_know), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (chatData != null) {
                                                    chatData.getMsgSender().reset();
                                                }
                                            }
                                        }).create();
                            } else {
                                ActivitySwitcher.openMsgReadState(activity, recMsgKey, othersObjKey);
                                builder = null;
                            }
                        } else if (type == 8) {
                            //频道消息已读未读
                            if (size == 0) {
                                builder = new AlertDialog.Builder(activity)
                                    .setMessage(activity.getString2(R.string.all_has_read_this_msg))
                                    .setPositiveButton(activity.getString2(R.string.i_know), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (chatData != null) {
                                                chatData.getMsgSender().reset();
                                            }
                                        }
                                    }).create();
                            } else {
                                ActivitySwitcher.openMsgReadState(activity, recMsgKey, othersObjKey);
                                builder = null;
                            }
                        } else {
                            builder = null;
                        }
                        if (builder != null) {
                            // A newer dialog replaces a showing one and is kept for release.
                            if (alertDialog != null && alertDialog.isShowing()) {
                                alertDialog.dismiss();
                            }
                            alertDialog = builder;
                            builder.show();
                        }
                    }
                    break;
                }
                case 72: {
                    String key = chatData.getHashKey();
                    // A null key only logs. A matching key opens the main activity and then backs
                    // out of this one.
                    if (key == null) {
                        TaltevanLog.error("msgInfo", "ChatView(onBackGroundMsg) :chat obj is null ");
                        break;
                    }
                    if (key.equals(pProcessMessage.getHashKey())) {
                        ActivitySwitcher.openMainActivityDefault(activity);
                        activity.onBackPressed();
                    }
                    break;
                }
                case 78:
                    setAtNotifyVisible(pProcessMessage.getAtFlag());
                    break;
                case 82: {
                    String text = pProcessMessage.getHashKey();
                    // The hash key field carries the chat that is typing, and showInputting checks
                    // it.
                    showInputting(text);
                    break;
                }
                default:
                    break;
                }
            }
        });

        registerHandler(6, new MessageHandler() {

            @Override
            public void handleMessage(Message msg) {

                // Ignored after release.
                if (chatData == null || activity == null) {
                    return;
                }

                LoginMessage loginMessage = LoginMessage.fromBundle(msg.getData());
                switch (loginMessage.getSubCMD()) {
                    case 9:
                        TaltevanLog.debug("amy dis chatHK = " + chatData.getHashKey());
                        // When the key matches, the main activity opens without a dialog.
                        if (loginMessage.getHashKey().equals(chatData.getHashKey())) {
                            //聊天对象解散了
                            ActivitySwitcher.openMainActivityDefault(activity);
                        }
                        break;
                    case 26:
                        if (loginMessage.getHashKey().equals(chatData.getHashKey())) {
                            // The dialog is shown on the top activity, which may not be this one.
                            // That local variable hides the baseActivity field here.
                            final BaseActivity baseActivity = activity.getMainApp().getActivityStack().getTopActivity();
                            if (baseActivity != null) {
                                baseActivity.closeSoftInput(rootView);
                                String dismiss = "";
                                int code = loginMessage.getDialogType();
                                // The dialog text depends on the code and the chat name. Code 3
                                // opens main page 0 and breaks out of the case without a dialog.
                                // Other codes keep an empty title.
                                if (code == 0) {
                                    dismiss = baseActivity.getString2(R.string.you_already_kick_out)
                                            + chatData.getChatName();
                                } else if (code == 1) {
                                    dismiss = baseActivity.getString2(R.string.normal_group)
                                            + chatData.getChatName()
                                            + baseActivity.getString2(R.string
                                            .already_dissolved);
                                } else if (code == 6){
                                    dismiss = baseActivity.getString2(R.string.channel)
                                        + chatData.getChatName()
                                        + baseActivity.getString2(R.string.already_dissolved);

                                } else if (code == 2) {
                                    dismiss = baseActivity.getString2(R.string.you_already_kick_out)
                                        + chatData.getChatName()
                                        + baseActivity.getString2(R.string.or_already_dissolved);
                                } else if (code == 4) {
                                    dismiss = baseActivity.getString2(R.string.kick_out_from_channel)
                                        + chatData.getChatName();
                                } else if (code == 5) {
                                    dismiss = baseActivity.getString2(R.string.kick_out_from_channel)
                                        + chatData.getChatName()
                                        + baseActivity.getString2(R.string.channel_has_dismiss);
                                } else if (code == 3) {
                                    ActivitySwitcher.openMainActivityPage(baseActivity, 0);
                                    break;
                                }
                                new Dialog.DialogBuilder(baseActivity)
                                    .setStyle(0)
                                    .setTitle(dismiss)
                                    .setPositiveButton(R.string.i_know, new Dialog.ButtonClickListener() {
                                        @Override
                                        public boolean onClick(Dialog obj) {
                                            // The button opens the main activity unless the top
                                            // activity's class name is already MainActivity.
                                            if (!"com.taltevan.activity.MainActivity".equals(baseActivity.getActivityClassName())) {
                                                ActivitySwitcher.openMainActivityDefault(baseActivity);
                                            }
                                            return true;
                                        }
                                    }).show();
                            }
                        }
                        break;
                    case 40: {
                        // Saves the speak ban on the user data. updateBottomBar then hides the bar
                        // and shows the ban hint for every chat type.
                        boolean result = loginMessage.getFlag();
                        UserViewData data = baseActivity.getMainApp().getUserViewData();
                        if (data != null) {
                            data.setBanSpeak(result);
                        }
                        updateBottomBar();
                        break;
                    }
                    case 42: {
                        int uid = loginMessage.getNumber8();
                        int[] types = HashKeys.parse(chatData.getHashKey());
                        // Applies only to a type-0 chat whose id is the reported uid. A ban shows
                        // the banner with the server's text, and no ban makes it invisible.
                        if (types[0] == 0 && uid == types[1]) {
                            accountBanned = loginMessage.getFlag();
                            String banhint = loginMessage.getBanHint();
                            TaltevanLog.info("cal", "ChatView:onBackGroundMsg:1659:isChatAccountBan=" + accountBanned);
                            if (accountBanned) {
                                banHintText.setText(banhint);
                                showBanHint(true);
                            } else {
                                banHintLayout.setVisibility(View.INVISIBLE);
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        });

        registerHandler(22, new MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                // Memo toasts and the editor appear only while this activity is on top of the
                // stack.
                if (activity == null) {
                    return;
                }

                MemorandumPM processMessage = MemorandumPM.fromBundle(msg.getData());

                switch (processMessage.getSubCMD()) {
                    case 1:
                        if (processMessage.getResult() && processMessage.isCCAddMemo()
                            && activity.getMainApp().getActivityStack().isTop(activity)) {
                            activity.showMemoAddedToast(processMessage.getMemoID(0));
                        }
                        break;
                    case 23:
                        if (processMessage.isNeedToast() && activity.getMainApp().getActivityStack().isTop(activity)) {
                            activity.showMemoAddedToast(processMessage.getMemoID(0));
                        }
                        break;
                    case 38:
                        if (activity.getMainApp().getActivityStack().isTop(activity)) {
                            // An existing memo becomes the current memo before the rich editor
                            // opens. A missing one shows a "deleted" toast.
                            if (processMessage.isMemoExist()) {
                                int memoId = processMessage.getMemoID(0);
                                activity.getMainApp().getDataHolder()
                                    .setCurrentMemo(memoId);
                                ActivitySwitcher.openMemorandumRichEdit(activity, 1);
                            } else {
                                activity.showToastRes(R.string
                                    .the_memorandum_has_deleted);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        registerHandler(11, new MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                GroupInfoPM pm = GroupInfoPM.fromBundle(msg.getData());
                // Join-state replies (13, 51) are handled only while the activity is active.
                // Sub-command 13 picks the group or channel path by type.
                switch (pm.getSubCMD()) {
                case 13:
                    if (activity.isActive()) {
                        int type = pm.getType();
                        if (type == 1) {
                            onGroupJoinState(pm);
                        } else if (type == 8) {
                            onChannelJoinState(pm);
                        }
                    }
                    break;
                case 51:
                    if (activity.isActive()) {
                        onJoinStateResult(pm);
                    }
                    break;
                case 58: {
                    int groupId = pm.getGroupId();
                    int[] keys = HashKeys.parse(chatData.getHashKey());
                    // A pinned message reply is applied only when its group id equals the open
                    // chat's id.
                    if (groupId == keys[1]) {
                        //显示置顶消息
                        String text = pm.getTopMsgJson();
                        topMsgBean = JsonUtil.fromJson(text,
                            ChatTopMsgBean.class);
                        // A switch value of 0 means the message is shown. The first five
                        // characters of the formatted text are made bold, the layout stays hidden
                        // while the chat is frozen, and the display is reported with sub-command
                        // 60.
                        if (topMsgBean != null && topMsgBean.getTopMsgSwitch() == 0) {
                            hasTopMsg = true;
                            String format = String.format(activity.getString2(R.string.group_top_msg),
                                topMsgBean.getContent());
                            SpannableString spanString = new SpannableString(TextAnalysis.replaceEmoji(format));
                            spanString.setSpan(new BoldSpan(),0,5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            topMsgText.setText(spanString);

                            topMsgText.setMovementMethod(LinkMovementMethod.getInstance());
                            if (!chatData.isFrozen()) {
                                topMsgLayout.setVisibility(View.VISIBLE);
                            }

                            reportTopMsgShown(keys[0],keys[1], topMsgBean);
                        } else {
                            // Any other switch value, or a parse that returns null, clears and
                            // hides the pinned message.
                            hasTopMsg = false;
                            topMsgText.setText("");
                            topMsgLayout.setVisibility(View.GONE);
                        }
                    }
                    break;
                }
                default:
                    break;
                }
            }
        });

        registerHandler(32,new MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                BoardMessage message = BoardMessage.fromBundle(msg.getData());
                switch (message.getSubCMD()) {
                    case 8:
                        // Acts only while the loading dialog shows. A failure without a tip gets
                        // the generic failure text.
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            showLoading(false);
                            boolean ret = message.isSuccess();
                            String text = message.getTip();
                            if (!ret && TextUtils.isEmpty(text)) {
                                text = activity.getString2(R.string.fail_to_opt);
                            }
                            if (!TextUtils.isEmpty(text)) {
                                activity.showToast(text);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        registerHandler(8, new MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                UserInfoRequest request = UserInfoRequest.fromBundle(msg.getData());
                switch (request.getSubCMD()) {
                    // Sub-command 1 is only logged.
                    case 1 : {
                        TaltevanLog.debug("nick name " + request.getNickName());
                        break;
                    }
                    case 38: {
                        UserViewData userViewData = activity.getMainApp().getUserViewData();
                        // The snap chat permission (UserLimitCheck 13) is applied only when the
                        // group data for the open chat exists.
                        if (userViewData != null && !TextUtils.isEmpty(chatData.getHashKey())) {
                            ViewDataGroup group = chatData.getGroupData(
                                HashKeys.getId(chatData.getHashKey()),false);
                            if (group != null) {
                                userViewData.setChatEnabled(request.getSlot11(0));
                                chatBar.setSnapchatItemVisible(userViewData.isChatEnabledFor(group));
                            }
                        }
                        break;
                    }
                    case 30: {
                        // whether the user may send offline files, asked by the first chat's tool
                        // items once built: they are built again with the answer
                        chatBar.initToolItems();
                        break;
                    }
                    default:
                        break;
                }
            }
        });

        registerHandler(51, new MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                FileUploadPM fileUploaderPM = FileUploadPM.fromBundle(msg.getData());
                switch (fileUploaderPM.getSubCMD()) {
                    case 0: {
                        // On success, state 0 means the item already existed and any other state
                        // means it was added. Failure shows the add-failure text.
                        int value =  fileUploaderPM.getState();
                        int txtId;
                        if (fileUploaderPM.isSuccess()) {
                            txtId = value == 0 ? R.string.already_exist : R.string.add_success;
                        } else {
                            txtId =  R.string.add_failure;
                        }
                        ToastHelper.showToast(activity.getMainApp(), txtId);
                    }
                        break;
                    default:
                        break;
                }
            }
        });

        //频道相关的消息
        registerHandler(52,new MessageHandler() {
            @Override
            public void handleMessage(Message message) {
                ChannelMessage process = ChannelMessage.wrap(message.getData());
                switch (process.getSubCMD()) {
                    // Refills chatData's admin list from the reply. If the user's uid is listed
                    // for the open channel, speaking is allowed. This branch does not revoke it.
                    case 14: {
                        int[] admins = process.getAdminUids();
                        int id = process.getKeyId(0);
                        // When the manager has no list, a new one is used locally.
                        ObjectList<Integer> adminList =  chatData.getAdminList();
                        if (adminList == null) {
                         adminList = new ObjectList<>();
                        }
                        adminList.clear();

                        for (int uid: admins) {
                            if (uid == activity.getMainApp().getUserViewData().getUserId() && id == HashKeys.getId(getHashKey())) {
                                //管理员
                                setCanSpeak(true);
                            }
                           adminList.add(Integer.valueOf(uid));
                        }
                        TaltevanLog.error("ChatView SUB_GET_ADMIN_LIST adminList size ="+ adminList.size() + ",uids=" + Arrays.toString(admins));
                        break;
                    }
                    case 21:
                        if (activity.isActive()){
                            byte searchResult = process.getSearchResult();
                            boolean isPublic = process.isPublic();
                            int channelId = process.getKeyId(0);
                            String channelName  = process.getKeyName(0);
                            // Search result 0 opens a public result as a type-1 chat and a private
                            // one as the verify page. Results 2 and 3 mean not found, and anything
                            // else means not public.
                            if (searchResult == 0) {
                                if (isPublic) {
                                    ActivitySwitcher.switchToChatActivity(activity,HashKeys.makeKey(1,
                                         channelId), channelName);
                                } else {
                                    ActivitySwitcher.openAddNorGroupVerify(activity, channelId, channelName, "", "");
                                }
                            } else if (searchResult == 2 ||
                                searchResult == 3) {
                                activity.showToast(activity.getResources().getString(R.string.group_not_exists));
                            } else {
                                activity.showToast(activity.getResources().getString(R.string.group_not_public_applty));
                            }
                        }
                       break;
                    default:
                        break;
                }
            }
        });

        registerHandler(53,new MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                GroupSearchMessage searchMessage = GroupSearchMessage.wrap(msg.getData());
                switch (searchMessage.getSubCMD()) {
                    case 23:
                    case 24:
                    case 25:
                    case 26:
                    case 27:
                    case 28:
                    {

                        // Sub-commands 23 to 28 carry the parent group. A successful reply stores
                        // it on both this view and chatData. The bottom bar is refreshed even on
                        // failure, so the go-to-group link follows.
                        if (searchMessage.isSuccess()) {
                            // 保存所属群id
                            currentGroupId = searchMessage.getParentGroupId();
                            chatData.setParentGroupId(currentGroupId);
                        }
                        updateBottomBar();
                    }
                    break;
                    default:
                        break;
                }
            }
        });

    }

    private void onGroupJoinState(GroupInfoPM groupInfo) {
        int resultCode = groupInfo.getResult();
        boolean pub = groupInfo.isPublic();
        int applyType = groupInfo.getApplyType();
        int groupId = groupInfo.getGroupId();
        String channelName = groupInfo.getName();

        // Results 2 and 3 mean the group does not exist. Result 0 opens a public group. Otherwise
        // apply type 2 forbids joining, the current parent group shows the join detail, and other
        // groups go to the verify page.
        if (resultCode == 2 || resultCode == 3) {
            activity.showToast(activity.getResources().getString(R.string.group_not_exists));
            return;
        }

        if (resultCode == 0) {
            if (pub) {
                ActivitySwitcher.switchToChatActivity(activity,HashKeys.makeKey(1,
                    groupId), channelName);
            } else if (applyType == 2) {
                activity.showToast(activity.getResources().getString(R.string.group_not_allow));
            } else {
                if (currentGroupId == groupId) {
                    ActivitySwitcher.openGroupJoinDetail(baseActivity, groupId, 1, channelName, applyType, "");
                } else {
                    ActivitySwitcher.openAddNorGroupVerify(activity, groupId, channelName, "", "");
                }
            }
        } else {
            activity.showToast(activity.getResources().getString(R.string.group_not_public_applty));
        }
    }

    private void onChannelJoinState(GroupInfoPM groupInfo) {
        int resultCode = groupInfo.getResult();
        boolean pub = groupInfo.isPublic();
        int applyType = groupInfo.getApplyType();
        int groupId = groupInfo.getGroupId();
        String channelName = groupInfo.getName();

        // Same result codes for channels. A private channel opens the join detail only when it is
        // the current parent group, and otherwise nothing happens.
        if (resultCode == 2 || resultCode == 3) {
            activity.showToast(activity.getResources().getString(R.string.channel_has_closed));
            return;
        }

        if (resultCode == 0) {
            if (pub) {
                ActivitySwitcher.switchToChatActivity(activity,HashKeys.makeKey(8,
                    groupId), channelName);
            } else if (currentGroupId == groupId) {
                ActivitySwitcher.openGroupJoinDetail(baseActivity, groupId, 8, channelName, applyType, "");
            }
        } else {
            activity.showToast(activity.getResources().getString(R.string.channel_not_public_applty));
        }
    }

    private void onJoinStateResult(GroupInfoPM groupInfo) {
        int type = groupInfo.getType();
        int resultCode = groupInfo.getResult();
        boolean pub = groupInfo.isPublic();
        int applyType = groupInfo.getApplyType();
        int groupId = groupInfo.getGroupId();
        String channelName = groupInfo.getName();

        // Same logic with the type taken from the reply, so the texts and the key type (1 or 8)
        // follow it.
        if (resultCode == 2 || resultCode == 3) {
            if (type == 8) {
                activity.showToastRes(R.string.channel_not_exists);
            } else {
                activity.showToastRes(R.string.group_not_exists);
            }
            return;
        }

        if (resultCode == 0) {
            if (pub) {
                ActivitySwitcher.switchToChatActivity(activity,HashKeys.makeKey(type,
                    groupId), channelName);
            } else if (applyType == 2) {
                activity.showToast(activity.getResources().getString(R.string.group_not_allow));
            } else {
                ActivitySwitcher.openGroupJoinDetail(baseActivity, groupId, type, channelName, applyType, "");
            }
        } else {
            if (type == 8) {
                activity.showToastRes(R.string.channel_not_public_applty);
            } else {
                activity.showToastRes(R.string.group_not_public_applty);
            }
        }
    }

    /**
     * Only grants or revokes and refreshes the bar. The admin-list handler calls it only with
     * true.
     */
    private void setCanSpeak(boolean isAdmin) {
        canSpeak = isAdmin;
        updateBottomBar();
    }

    private void showInputting(String hashKey) {
        // Applies only to the open chat. Each notice cancels the pending restore and schedules a
        // new one, so the title returns to the chat name 5 seconds after the last notice.
        if (!TextUtils.isEmpty(hashKey) && hashKey.equals(getHashKey())) {
            activity.setTitle(R.string
                .isInputting);
            if (typingHandler == null) {
                typingHandler = new TypingHandler(new
                    WeakReference<>(activity));
            }

            typingHandler.removeCallbacksAndMessages(null);
            typingHandler.sendEmptyMessageDelayed(0, 5000);
        }
    }

    /**
     * 生成一条“以上是历史消息”的提示消息
     */
    private MsgViewData createHistoryHint(int sourceInterTime) {
        // The id is an MD5 of the localized hint text plus the current milliseconds, so each call
        // gets a distinct id. Message type 1 and the given time place it in the list.
        String fp = DigestUtil.md5Hex(activity.getString2(R.string.the_msgs_above_are_history_msg) + System.currentTimeMillis());
        MsgViewData data = new MsgViewData(
            activity.getMainApp());
        data.setMsgId(fp);
        data.setMsgTime(sourceInterTime);
        data.setMsgType(1);
        return data;
    }


    /** The back key: leaves multi-select first (as the toolbar's home does), else closes an open panel; false when neither. */
    public boolean consumeBack() {
        if (chatData != null && chatData.isMultiSelectMode()) {
            exitMultiSelect();
            return true;
        }
        return closePanel();
    }

    /**
     * 面板打开时将其关闭
     *
     * @return true 表示关闭了面板 false表示面板未打开
     */
    public boolean closePanel() {
        boolean quitClicked = false;

        if (chatBar.isPanelShowing()) {
            chatBar.resetToolbar();
            quitClicked = true;
        }

        return quitClicked;
    }

    /**
     * 离开聊天执行的操作
     */
    public void onLeave() {
        // Stops audio, lets the bar leave, empties the audio queue and resets both the static
        // scroll state and the pull-to-load marker for the next chat.
        TaltevanLog.info("msgInfo","ChatView(onLeave) : isWakeOnScreen :"
            + activity.getMainApp().getUserSettings()
            .isWakeOnScreen() + "isplaying=" + activity.getMainApp().getAudioController().isPlaying());

        activity.getMainApp().getAudioController()
            .stop();

        chatBar.onLeave();
        chatData.getAudioQueue().clear();
        ChatView.scrollState = 0;
        resetScrollPosition();
    }

    public void setInBackground(boolean isBg) {
        if (adapter != null) {
            adapter.setInBackground(isBg);
        }
    }

    public void setSendEnabled(boolean b){
        chatBar.setInputEnabled(b);
    }

    private void setAtNotifyVisible(int flag){
        // Any positive count or flag shows the button. Zero or negative hides it.
        atNotifyView.setVisibility(flag > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * 获取objKey
     */
    public String getHashKey() {
        return chatData.getHashKey();
    }

    public EditState getDraft() {
        return chatBar.getDraft();
    }

    public void setDraft(EditState draft) {
        chatBar.setDraft(draft);
    }


    public void collapseInput() {
        chatBar.exitMode();
    }

    public boolean isKeyboardShown() {
        return resizeLayout.isSoftInputShown();
    }

    public void resetScrollPosition() {
        // Re-arms the one-shot pull-to-load in onScroll.
        scrollPosition = -1;
    }

    @Override
    public void onDataChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void clearRequesting() {
        requesting = false;
    }

    private void reportTopMsgShown(int type, int id, ChatTopMsgBean bean) {
        // Only group and channel keys with a pinned message send sub-command 60.
        if ((type == 1 || type == 8) && bean != null) {
            GroupInfoPM pm = GroupInfoPM.forSubCmd(60);
            pm.setGroupId(id);
            pm.setTopMsgId(bean.getId());
            pm.setType(type);
            baseActivity.registerProcessMessage(pm);
        }
    }

    public void showList(boolean show) {
        if (listCover != null) {
            // The cache is refreshed only when a previously invisible list is shown again. It is
            // posted so the refresh runs after layout, when rows exist. The hint shows only with
            // the list visible and messages loaded.
            boolean showAfterHidden = listView.getVisibility() == View.INVISIBLE && show;
            listCover.setVisibility(show ? View.GONE : View.VISIBLE);
            listView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            boolean hintVisible = show && chatData.getCurrentMsgList() != null && chatData.getCurrentMsgList().getCount() > 0;
            hintManager.setVisible(hintVisible);
            if (showAfterHidden) {
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (chatCache != null) {
                            chatCache.refresh();
                        }
                    }
                });
            }
        }
    }

    /** Shows or hides the hint bar over the list (unread and history tips). */
    public void showUnreadTip(boolean show) {
        if (hintManager != null) {
            hintManager.setVisible(show);
        }
    }

    public void refreshViews() {
        if (adapter != null) {
            adapter.invalidateViews();
        }
    }

    private void updateFreezeState(int type, boolean checkBan, boolean banned, boolean frozen) {
        // Only types 1 and 8 change anything. Freezing resets the toolbar unless a recording is
        // running, and hides the pinned message.
        if (type == 1 || type == 8) {
            boolean changed = frozen != chatData.isFrozen();
            chatData.setFrozen(frozen);
            if (frozen) {
                if (!chatBar.isRecording()) {
                    chatBar.resetToolbar();
                }
                topMsgLayout.setVisibility(View.GONE);
            } else {
                // Unfreezing toasts only on an actual change, and shows the pinned message again
                // if one exists.
                if (changed) {
                    if (type == 1) {
                        activity.showToastRes(R.string.this_nor_group_is_unblock);
                    } else {
                        activity.showToastRes(R.string.this_channel_is_unblock);
                    }
                    if (hasTopMsg) {
                        topMsgLayout.setVisibility(View.VISIBLE);
                    }
                }
                // A ban is compared only while unfrozen and when checkBan is true. Example: false
                // to true during a recording keeps the toolbar. Lifting a ban toasts.
                if (checkBan && banned != chatData.isBanned()) {
                    chatData.setBanned(banned);
                    if (banned) {
                        if (!chatBar.isRecording()) {
                            chatBar.resetToolbar();
                        }
                    } else {
                        activity.showToast(activity.getString2(R.string.norcogroup_is_not_freezed));
                    }
                }
            }
        }
    }

    public void enterMultiSelect(@NonNull MsgViewData viewData) {
        // The message joins the selection only if it has a menu. The bar and rows are then redrawn
        // in selection mode.
        chatData.setMultiSelectMode(true);
        if (viewData.hasMenu()) {
            chatData.addSnapChatViewData(viewData);
        }
        updateBottomBar();
        adapter.notifyDataSetChanged();
    }

    public void exitMultiSelect() {
        // updateBottomBar restores whichever bar the chat's type and state call for.
        chatData.setMultiSelectMode(false);
        updateBottomBar();
        adapter.notifyDataSetChanged();
    }

    /**
     * 根据对象类型和状态刷新底部的输入条
     */
    public void updateBottomBar() {
        if (chatData != null) {
            String hashKey = chatData.getHashKey();
            if (!TextUtils.isEmpty(hashKey)) {
                UserViewData userData = baseActivity.getMainApp().getUserViewData();
                if (userData != null) {
                    // A speak-banned user gets the bar hidden and the ban hint for every type,
                    // before the type switch.
                    if (userData.isBanSpeak()) {
                        hideBottomBar();
                        showFreezeHint(R.string.you_already_ban_speak);
                    } else {
                        int[] hashKeys = HashKeys.parse(hashKey);
                        switch (hashKeys[0]) {
                            case 0:
                                // For type 0, input shows only when the id is not 0.
                                showUserInputBar(hashKeys[1] != 0);
                                break;
                            case 1:
                                // The checks run in order: multi-select, then frozen, admin ban,
                                // chat ban, and finally the normal input bar. The first that
                                // applies wins.
                                if (!showMultiSelectBar()) {
                                    updateHeadMenu();
                                    if (hashKeys[0] == 1 && chatData.isFrozen()) {
                                        showFreezeHint(R.string.this_nor_group_frozen_hint);
                                        break;
                                    }
                                    if (banBySpeak) {
                                        showFreezeHint(R.string.you_already_ban_speak_by_admin);
                                        break;
                                    }
                                    if (chatData.isBanned()) {
                                        showFreezeHint(R.string.norcogroup_is_banned);
                                        break;
                                    }
                                    inputBar.setVisibility(View.VISIBLE);
                                    inputBarBottom.setVisibility(View.VISIBLE);
                                    dividerLine.setVisibility(View.VISIBLE);
                                    multipleMenu.setVisibility(View.INVISIBLE);
                                    freezeHintLayout.setVisibility(View.INVISIBLE);
                                    channelLayout.setVisibility(View.GONE);
                                }
                                break;
                            case 8:
                                // Channels check multi-select, then frozen, then canSpeak. The
                                // channel footer appears only when the user cannot speak and this
                                // is not the first show.
                                if (!showMultiSelectBar()) {
                                    if (hashKeys[0] == 8 && chatData.isFrozen()) {
                                        showFreezeHint(R.string.this_channel_frozen_hint);
                                        break;
                                    }
                                    inputBar.setVisibility(canSpeak ? View.VISIBLE : View.INVISIBLE);
                                    inputBarBottom.setVisibility(canSpeak ? View.VISIBLE : View.GONE);
                                    dividerLine.setVisibility(View.VISIBLE);
                                    multipleMenu.setVisibility(View.INVISIBLE);
                                    freezeHintLayout.setVisibility(View.INVISIBLE);
                                    // The channel layout appears only when the user cannot speak
                                    // and the first show is over.
                                    channelLayout.setVisibility(!canSpeak && !isFirstShow() ? View.VISIBLE : View.GONE);
                                    goToGroupView.setVisibility(currentGroupId != 0 ? View.VISIBLE : View.GONE);
                                    channelDivider.setVisibility(goToGroupView.getVisibility());
                                }
                                break;
                            default:
                                // Other types get no bar and no head buttons.
                                hideBottomBar();
                                hideHeadMenu();
                                break;
                        }
                    }
                }
            }
        }
    }

    private void showUserInputBar(boolean show) {
        // Multi-select takes priority. Otherwise input and divider follow show, and the head menu
        // is rebuilt.
        if (!showMultiSelectBar()) {
            inputBar.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            inputBarBottom.setVisibility(show ? View.VISIBLE : View.GONE);
            dividerLine.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            freezeHintLayout.setVisibility(View.INVISIBLE);
            multipleMenu.setVisibility(View.INVISIBLE);
            updateHeadMenu();
        }
    }

    private boolean showMultiSelectBar() {
        // Returns true when multi-select mode took over the bottom area. Each action is enabled by
        // its own flag (0, 1, 3, 6), and the bar's panel and input modes are closed.
        boolean shown = false;
        if (chatData.isMultiSelectMode()) {
            multipleMenu.setVisibility(View.VISIBLE);
            dividerLine.setVisibility(View.VISIBLE);
            inputBar.setVisibility(View.INVISIBLE);
            inputBarBottom.setVisibility(View.GONE);
            channelLayout.setVisibility(View.INVISIBLE);
            freezeHintLayout.setVisibility(View.INVISIBLE);
            quoteView.setEnabled(chatData.isActionEnabled(0));
            copyView.setEnabled(chatData.isActionEnabled(1));
            transmitView.setEnabled(chatData.isActionEnabled(3));
            deleteView.setEnabled(chatData.isActionEnabled(6));
            chatBar.resetToolbar();
            chatBar.exitMode();
            hideHeadMenu();
            shown = true;
        }
        return shown;
    }

    private void showFreezeHint(int resId) {
        // The input bar stays visible while its lower part is gone, and setDraft(null) clears
        // whatever was typed.
        freezeHintLayout.setVisibility(View.VISIBLE);
        dividerLine.setVisibility(View.INVISIBLE);
        inputBar.setVisibility(View.VISIBLE);
        inputBarBottom.setVisibility(View.GONE);
        channelLayout.setVisibility(View.INVISIBLE);
        chatBar.resetToolbar();
        chatBar.exitMode();
        multipleMenu.setVisibility(View.INVISIBLE);
        freezeHintText.setText(activity.getString2(resId));
        setDraft(null);
    }

    private void hideBottomBar() {
        // Everything becomes GONE, and the bar leaves any panel and input mode.
        inputBar.setVisibility(View.GONE);
        inputBarBottom.setVisibility(View.GONE);
        multipleMenu.setVisibility(View.GONE);
        dividerLine.setVisibility(View.GONE);
        channelLayout.setVisibility(View.GONE);
        chatBar.resetToolbar();
        chatBar.exitMode();
    }

    public void updateHeadMenu() {
        if (chatData != null) {
            HeadMenu headMenu = activity.getHeadMenu();
            if (headMenu != null) {
                String hashKey = chatData.getHashKey();
                if (!TextUtils.isEmpty(hashKey)) {
                    int[] hashKeys = HashKeys.parse(hashKey);
                    // A type-0 chat with id 5 gets image mode (3) and the detail icon. Other
                    // type-0 chats get mode 0. Any other type gets mode 0 and the group icon.
                    if (hashKeys[0] == 0) {
                        if (hashKeys[1] == 5) {
                            setBottomMode(3);
                        } else {
                            setBottomMode(0);
                        }
                        headMenu.setItem(1, true, R.drawable.bar_btn_detail);
                    } else {
                        setBottomMode(0);
                        headMenu.setItem(1, true, R.drawable.bar_btn_group);
                    }
                }
            }
        }
    }

    private void hideHeadMenu() {
        HeadMenu headMenu = activity.getHeadMenu();
        if (headMenu != null) {
            // Resetting bottomMode makes first-button taps do nothing.
            bottomMode = 0;
            headMenu.setItemVisible(0, false);
            headMenu.setItemVisible(1, false);
        }
    }

    private void setBottomMode(int mode) {
        // The mode is stored only when a head menu exists. Mode 1 shows the call button with the
        // guide's red dot, mode 3 the image button, and anything else hides button 0.
        HeadMenu headMenu = activity.getHeadMenu();
        if (headMenu != null) {
            this.bottomMode = mode;
            if (mode == 1) {
                headMenu.setItem(0, true, R.drawable.bar_btn_call);
                headMenu.setItemRedDot(0, activity.getMainApp().getGuideBubbleMgr().shouldShowGuide(activity, "video_call"));
            } else if (mode == 3) {
                headMenu.setItem(0, true, R.drawable.bar_btn_image);
            } else {
                headMenu.setItemVisible(0, false);
            }
        }
    }

    public void showLoading(boolean show) {
        if (show) {
            // A showing dialog is closed and shown again. Cancelling re-initialises the head menu
            // and is allowed, because the callback returns true.
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(activity);
            }
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog.show(activity.getString2(R.string.please_wait), new LoadingDialog.CancelCallback() {
                @Override
                public boolean onCancel() {
                    activity.initHeadMenu();
                    return true;
                }
            });
        } else if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /** A closed chat stops following the shared message cache and the chat images, released or not. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cacheListener != null && chatCache != null) {
            chatCache.removeRefreshListener(cacheListener);
            cacheListener = null;
        }
        if (adapter != null) {
            activity.getMainApp().getChatImageLoader().removeObserver(adapter);
        }
    }

    @Override
    public void release() {
        TaltevanLog.debug("ChatView finish releaseAllResource");
        super.release();
        if (chatData != null) {
            // Must detach with the activity's hash before activity is set to null below.
            chatData.detach(activity.hashCode());
        }
        if (adapter != null) {
            adapter.releaseResources();
            activity.getMainApp().getChatImageLoader().removeObserver(adapter);
        }
        if (listView != null) {
            listView.releaseAllResource();
        }
        if (chatBar != null) {
            chatBar.release();
        }
        if (hintManager != null) {
            hintManager.release();
        }
        if (loadingDialog != null) {
            loadingDialog.release();
        }
        if (cacheListener != null) {
            if (chatData != null) {
                chatData.getOtherManager().removeRefreshListener(cacheListener);
            }
            cacheListener = null;
        }
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
        if (pendingDialog != null) {
            pendingDialog.release();
            pendingDialog = null;
        }
        if (activity != null && activity.getMainApp().getShortVideoManager() != null) {
            // Removes the two listeners that setActivity added, by their keys.
            activity.getMainApp().getShortVideoManager().removeListener("video_notify_msg");
        }
        if (activity != null && activity.getMainApp().getFileDataSource() != null) {
            activity.getMainApp().getFileDataSource().removeListener("notify_msg");
        }
        activity.getMainApp().getChatMsgManager().release();
        // After these fields are null, handlers and callbacks return early through their null
        // checks.
        chatData = null;
        listView = null;
        chatBar = null;
        loadingDialog = null;
        adapter = null;
        resizeLayout = null;
        activity = null;
        if (listCache != null) {
            for (LinkedList<Integer> list : listCache.values()) {
                if (list != null) {
                    list.clear();
                }
            }
            listCache.clear();
        }
        listCache = null;
        if (typingHandler != null) {
            // Drops a pending title restore that would otherwise still run.
            typingHandler.removeCallbacksAndMessages(null);
            typingHandler = null;
        }
    }



    /**
     * Remembers the last scroll triple. update returns true when any of the three values differ,
     * and stores the new ones.
     */
    private class VisibleRange {
        int firstVisible = 0;
        int visibleCount = 0;
        int totalCount = 0;

        VisibleRange(int firstVisible,int visibleCount, int totalCount) {
            this.firstVisible = firstVisible;
            this.visibleCount = visibleCount;
            this.totalCount = totalCount;
        }

        /**
         * 返回是否变化
         */
        boolean update(int firstVisible,int visibleCount, int totalCount) {
            boolean changed;

            // Example: stored (0,5,20), then (1,5,20) returns true. The same triple again returns
            // false.
            boolean needReset = this.firstVisible != firstVisible ||
                this.visibleCount != visibleCount || this.totalCount != totalCount;
            if (needReset) {
               this.firstVisible = firstVisible;
                this.visibleCount = visibleCount;
                this.totalCount = totalCount;
                changed = true;
            } else {
                changed = false;
            }
            return changed;
        }
    }

    /**
     * 顶部未读/未发送提示以及听筒模式提示
     */
    class TopHintManager {

        /**
         * Container for the unread and failed-send texts. setVisible shows or hides it as a whole.
         */
        private RelativeLayout unreadOrUnsendLayout = null;
        private TextView notReadText = null;
        private TextView notSendText = null;
        private TextView earModeText = null;

        //状态值
        private int notReadNum = 0;
        /**
         * Counts refresh finishes while the unread text is visible, up to two. It decides when
         * onRefreshFinish hides the text.
         */
        private int refreshCount = 0;
        /**
         * Time of the earliest failed send. Negative values hide the hint, and jump result 4 sets
         * it to -1.
         */
        private int firstSendFailTime = 0;
        private int sendFailNum = 0;

        /**
         * Starts hidden. setSendFail clears it so checkSendFailHint can decide again.
         */
        private boolean sendFailHidden = true;
        /**
         * @param view 进行查找的view
         */
        TopHintManager(View view) {
            // All four hint views start hidden until the handlers give them data.
            unreadOrUnsendLayout = (RelativeLayout)view.findViewById(R.id.rl_unread_or_unsend_hint);
            unreadOrUnsendLayout.setVisibility(View.GONE);
            notReadText = (TextView)view.findViewById(R.id.hint_not_read_msg);

            notReadText.setVisibility(View.GONE);
            notSendText = (TextView)view.findViewById(R.id.hint_not_send_msg);
            notSendText.setVisibility(View.GONE);
            earModeText = (TextView)view.findViewById(R.id.hint_ear_mode);
            earModeText.setVisibility(View.GONE);

            notReadText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shares the view's requesting flag, so only one jump runs at a time. Once the
                    // adapter accepts the refresh, it marks a jump to unread and asks for it. The
                    // reply arrives as sub-command 24.
                    if (!requesting) {
                        String objKey = ChatView.this.getHashKey();
                        if (objKey != null && !objKey.equals("")) {
                            if (adapter.beginRefresh()) {
                                adapter.setJumpToUnread(true);
                                TaltevanLog.debug("ChatView, TopHintMgr, clickEvent,request first not read num, hk=" + objKey);
                                requesting = true;
                                ProcessMessage msg = ProcessMessage.createUnreadJump(objKey);
                                activity.registerProcessMessage(msg);
                            }
                        }
                    }
                }
            });


            notSendText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!requesting) {
                        String objKey = ChatView.this.getHashKey();
                        // Also requires the adapter's refresh state to be 0. A jump time of -1
                        // means the failed send is not above the screen, so the hint is hidden
                        // instead.
                        if (objKey != null && !objKey.equals(
                            "") && ChatView.this.adapter.getRefreshState()
                            == 0) {
                            int destTime = getJumpTime
                                (firstSendFailTime);
                            if (destTime == -1) {
                                notSendText.setVisibility(View.GONE);
                            } else {
                                TaltevanLog.debug
                                    ("ChatView, TopHintMgr, clickEvent, request jump to recently send fail msg, hk=" + objKey + ", time=" + destTime);
                                requesting = true;
                                ProcessMessage pM = ProcessMessage.createTimeJump(objKey, destTime);
                                activity.registerProcessMessage(pM);
                            }
                        }
                    }
                }
            });
        }


        void release(){
            unreadOrUnsendLayout = null;
            notReadText = null;
            notSendText = null;
            earModeText = null;
        }

        private void showEarModeHint() {
            // Clears a running fade so repeated toggles restart cleanly. The text fades out after
            // 1500 ms.
            if (earModeText.getAnimation() != null) {
                earModeText.clearAnimation();
            }
            earModeText.setVisibility(View.VISIBLE);
            activity.postDelayedView(new Runnable() {
                @Override
                public void run() {
                    ViewAnimator.fadeOut(activity, earModeText,
                        null);
                }
            }, 1500);
        }

        /**
         * 显示听筒/扬声器模式提示
         */
        void showEarMode(boolean enableEarphone) {
            // Not shown while the chat account is banned.
            if (!accountBanned){
                earModeText.setText(activity.getString(enableEarphone ?
                    R.string.earphone_mode_toast : R.string.mic_mode_toast));
                showEarModeHint();
            }
        }


        /**
         * 设置总的控件状态
         * @param visible 是否可见
         */
        void setVisible(boolean visible) {
            if (unreadOrUnsendLayout != null) {
                unreadOrUnsendLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }


        int getNotReadNum() {
            return notReadNum;
        }

        void setNotReadNum(int num) {
            TaltevanLog.debug("TopHintManager, set not read num:" + num);
            // Negative values are ignored and the old count is kept. 10 to 200 shows the text.
            // Other values hide it but are still stored. Example: 5 hides, 150 shows, 201 hides.
            if (num >= 0){
                if (num >= 10 && num <= 200) {
                    notReadText.setText(String.format(activity.getString2(R.string.have_n_new_msg), num));
                    notReadText.setVisibility(View.VISIBLE);
                    notReadNum = num;
                } else {
                    notReadText.setVisibility(View.GONE);
                    notReadNum = num;
                }
            }
        }

        void onRefreshFinish() {
            boolean hidden = false;
            // Acts only while the unread text is visible and fewer than two refreshes are counted.
            // The first refresh hides it when the loaded count reaches notReadNum (for example 40
            // loaded against 30 unread). The second always hides it.
            if (notReadText.getVisibility() == View.VISIBLE && refreshCount < 2) {
                refreshCount++;
                if (refreshCount == 1) {
                    int msgAllNum;
                    ChatMsgListener listener = chatData.getCurrentMsgList();
                    if (listener != null) {
                        msgAllNum = listener.getCount();
                    } else {
                        // The count has already gone up, so a missing list still uses up the first
                        // refresh.
                        return;
                    }
                    hidden = msgAllNum >= notReadNum;
                    TaltevanLog.debug("ChatView, TopHintManager, refresh finish,notReadHint,compute num=" + refreshCount + ", not read num=" + notReadNum + ", col all num=" + msgAllNum);
                } else if (refreshCount == 2) {
                    hidden = true;
                }
                if (hidden) {
                    notReadText.setVisibility(View.GONE);
                }
            }
        }


        void setSendFail(int firstTime, int count) {
            TaltevanLog.debug("ChatView,TopHintManager, set first send fail smg time, time=" + firstTime + ", num=" + count);
            firstSendFailTime = firstTime;
            sendFailNum = count;
            sendFailHidden = false;
            checkSendFailHint();
        }

        void checkSendFailHint() {
            // Once hidden, it stays hidden until setSendFail runs again. It hides when the count
            // is 0, the time is negative, or the jump time is -1.
            if (!sendFailHidden) {
                int destTime = getJumpTime(
                    firstSendFailTime);
                sendFailHidden = sendFailNum == 0 || firstSendFailTime < 0 ||
                    destTime == -1;
                notSendText.setVisibility(sendFailHidden ? View.GONE :View.VISIBLE);
                if (!sendFailHidden) {
                    notSendText.setText(String.format(activity.getString2(R.string.have_n_msg_not_send),sendFailNum));
                }
                TaltevanLog.debug("ChatView,TopHintManager, check send fail hint visible, checkRangeReturn=" +
                    destTime+", isHide="+sendFailHidden);
            }
        }

        int getJumpTime(int sendFailTime) {
            // Returns -1 before the views exist or after release.
            if (adapter == null || listView == null) {
                return -1;
            }
            int destTime = -1;
            ChatMsgListener msgList = chatData.getCurrentMsgList();
            if (msgList != null) {
                int firstVisible = listView.getFirstVisiblePosition();
                int minCanJumpTime = msgList.getTimeAt(firstVisible);

                TaltevanLog.debug("ChatView,TopHintManager, check time range, visPos=" + firstVisible + ", time=" + msgList.getTimeAt(firstVisible));
                // The time of the first visible row is the target only when the failed send is
                // older. Example: first row 1000 and fail 900 gives 1000, while a fail at 1200
                // gives -1.
                if (sendFailTime < minCanJumpTime) {
                    destTime = minCanJumpTime;
                }
            }
            return destTime;
        }

        int getFirstSendFailTime() {
            return firstSendFailTime;
        }
    }
}
