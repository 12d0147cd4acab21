/*
 * Drives the screen for one chat. It binds a grouped message list, a footer input bar, the header
 * menu and a hint strip above the list to chat data that the application holds. setActivity ties
 * the view to the activity, the app-wide SafeChatFragment and a new adapter. onCreateView finds
 * the widgets and installs the listeners. onShow registers the adapter with app managers and sends
 * requests whose replies come back through the handlers set up in registerHandlers; those replies
 * update the title, input state, hints and list jumps. release undoes the registrations and nulls
 * the fields.
 */
package com.taltevan.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.CCExpListView;
import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.SafeChatActivity;
import com.taltevan.adapter.ActionCallback;
import com.taltevan.adapter.SafeChatMsgAdapter;
import com.taltevan.annotation.ViewLayoutId;
import com.taltevan.chatMsg.ChatMsgListener;
import com.taltevan.chatMsg.EditState;
import com.taltevan.chatMsg.SafeChatFragment;
import com.taltevan.core.MainApp;
import com.taltevan.core.MessageHandlers;
import com.taltevan.misc.AppLog;
import com.taltevan.misc.ArrayUtil;
import com.taltevan.misc.BitmapUtil;
import com.taltevan.misc.CCTransmit;
import com.taltevan.misc.DigestUtil;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.ItemComparator;
import com.taltevan.misc.MsgCopyUtil;
import com.taltevan.misc.StatsReporter;
import com.taltevan.misc.TimeUtil;
import com.taltevan.misc.AudioController;
import com.taltevan.misc.audio.callback.RefreshableView;
import com.taltevan.misc.helper.ClipboardHelper;
import com.taltevan.objects.HashKeys;
import com.taltevan.objects.other.MsgDataHelper;
import com.taltevan.objmgr.channel.AppListMgr;
import com.taltevan.objmgr.channel.FileDataSource;
import com.taltevan.objmgr.channel.GuideBubbleMgr;
import com.taltevan.prefs.AppInfoPrefs;
import com.taltevan.processPM.BoardMessage;
import com.taltevan.processPM.ChatSyncMessage;
import com.taltevan.processPM.FileMessage;
import com.taltevan.processPM.FileUploadPM;
import com.taltevan.processPM.GroupInfoPM;
import com.taltevan.processPM.GroupInfoProcess;
import com.taltevan.processPM.LoginMessage;
import com.taltevan.processPM.MemorandumPM;
import com.taltevan.processPM.PmRequest;
import com.taltevan.processPM.SettingMessage;
import com.taltevan.processPM.UserInfoRequest;
import com.taltevan.processPM.StateMessage;
import com.taltevan.serialization.selectMember.transponder.TransponderMsgItem;
import com.taltevan.viewData.ListOption;
import com.taltevan.viewData.MsgViewData;
import com.taltevan.viewData.SortedViewDataList;
import com.taltevan.viewData.UserViewData;
import com.taltevan.viewData.ViewDataInfo;
import com.taltevan.widget.CCInterceptTouchLayout;
import com.taltevan.widget.CCResizeLayout;
import com.taltevan.widget.HeadMenu;
import com.taltevan.widget.ResizeCallback;
import com.taltevan.widget.ViewAnimator;
import com.taltevan.widget.bar.SafeChatFootBar;
import com.taltevan.widget.ccenum.BooleanExtended;
import com.taltevan.widget.LoadingDialog;
import com.taltevan.widget.item.MsgItem;
import com.taltevan.widget.listener.DeviceListListener;
import com.taltevan.widget.menu.optionmenu.CallMenu;
import com.taltevan.widget.menu.optionmenu.SafeChatLongClickMenu;
import com.taltevan.widget.newDialog.ButtonOrientation;
import com.taltevan.widget.newDialog.Dialog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import im.taltevan.R;

/**
 * The ids looked up in onCreateView and TopHintManager are dereferenced without null checks, so
 * the layout named in the annotation must contain all of them. RefreshableView is met by
 * refreshView, which only redraws the adapter's rows.
 */
@ViewLayoutId(im.taltevan.R.layout.activity_safe_chat)
public class SafeChatView extends BaseView implements RefreshableView {

    /**
     * Holds the same object as the BaseActivity handed to setActivity, cast down, so any activity
     * passed in must be a SafeChatActivity. release sets it to null, and almost every method here
     * dereferences it afterwards.
     */
    private SafeChatActivity activity = null;
    /**
     * Comes from the application rather than being built here, so it outlives this view. It is
     * attached and detached with the activity's hashCode, and it carries the hash key, the paused
     * (multi-select) flag, the selection snapshot and the banned and frozen flags that
     * updateInputState reads.
     */
    private SafeChatFragment chatData = null;        // 聊天界面的数据管理
    private SafeChatMsgAdapter chatAdapter = null;

    /**
     * Set by updateListHeader the first time it is called with true and never cleared in this
     * class. From then on every call shows the loading header, whatever flag it receives.
     */
    private boolean hasRequestedRefresh = false;
    /**
     * True when the latest detail reply for this chat gave source type 103. While it is true,
     * onExtraClick does nothing at all, so header item 0 has no effect.
     */
    private boolean isSpecialChat = false;
    /**
     * Fingerprint handed to CallMenu. A detail reply that carries the forwarded flag first resets
     * it to null and then sets it to the at-fingerprint of the first entry whose at list names the
     * current user, so it can be null as well as empty.
     */
    private String pendingAtKey = "";
    private boolean firstShow = true;

    private CCResizeLayout resizeLayout = null;
    private TopHintManager topHintManager = null;
    private RelativeLayout inputBar = null;
    private RelativeLayout inputBarBottom = null;
    private RelativeLayout inputDivider = null;
    private SafeChatFootBar chatListManager = null;
    private LinearLayout multipleMenu = null;
    private TextView quoteButton = null;
    private TextView copyButton = null;
    private TextView transmitButton = null;
    private TextView memoButton = null;
    private TextView deleteButton = null;
    /**
     * Read only by onExtraClick to choose what header item 0 opens. It is written only through
     * setBarButtonMode and hideBarButtons, and the icon they set on the header always matches the
     * mode stored here.
     */
    private int barButtonMode = 0;  // 0-nothing, 1-call, 3-pic

    private CCExpListView chatList = null;
    private RelativeLayout listCoverLayout = null;
    /**
     * -1 means the drag-to-top load has not fired yet. onScroll sets it to 0 when it starts a
     * refresh, which blocks further triggers until resetScrollState (called from onLeave) puts -1
     * back.
     */
    private int firstLoadPosition = -1;
    private View noMsgHintView = null;
    private View safeChatHintView;
    private LoadingDialog loadingDialog = null;

    /**
     * Key of the chat shown most recently. onShow sets it on the first show, and initLocalData
     * compares against it so that the footer is reset only when a later call brings a different
     * chat.
     */
    private String lastHashKey = "";
    private com.taltevan.widget.newDialog.Dialog newDialog = null;
    private AlertDialog alertDialog = null;


    private MsgDataHelper chatScrollHelper = null;
    private MsgDataHelper.RefreshListener refreshListener = null;

    /**
     * Remembers the last visible window reported by onScroll, so the scroll helper is marked dirty
     * only when that window really changes.
     */
    private ScrollTracker scrollTracker = null;

    private SafeChatLongClickMenu optionMenu = null;  //长按消息选项面板
    // 禁言提示相关引用
    private LinearLayout freezeHintLayout = null;
    /**
     * Filled by showFreezeHint with the text of the ban or freeze reason. updateInputState and its
     * helpers hide it again whenever the normal input bar or the multi-select menu takes its
     * place.
     */
    private TextView freezeHintText = null;

    private TextView atNotifyText = null;


    /**
     * Set to true by a detail reply for a one-to-one chat with message type 0 and app type 5 or 0,
     * or with service flag 1. Nothing here sets it back to false. onSecondClick uses it to choose
     * openSpecialAccountDetail over openChatDetail.
     */
    private boolean needAltFlow = false;
    private com.taltevan.misc.IndexedMap<Integer, LinkedList<Integer>> msgSortMap = null;

    /**
     * Static, so one value is shared by every instance. onScrollStateChanged compares it with the
     * incoming state before overwriting it, which is how a drag that ends at the top is detected;
     * onLeave puts it back to idle.
     */
    public static int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

    /**
     * Set when the at-notify tap, the unread hint tap or the send-fail hint tap sends a jump
     * request. A reply with sub command 24 clears it through resetRequesting. While it is set,
     * those taps are ignored, so only one jump is in flight at a time.
     */
    private boolean isRequesting = false;
    /**
     * Read only for the home button. When false, home does nothing, including leaving
     * multi-select.
     */
    private boolean isBackEnabled = true;
    private RelativeLayout watermarkLayout = null;
    private CCInterceptTouchLayout interceptLayout = null;

    // 账号封停
    private boolean isAccountBanned = false;
    /**
     * Together with the flag above, these views show the block reason that the login reply for
     * this one-to-one partner carries. The flag also stops showAudioModeHint from covering the
     * hint. The cancel icon fades the hint out but leaves the flag set.
     */
    private TextView accountBanHintText;
    private View accountBanHintLayout;
    private ImageView accountBanCancelIcon = null;

    ////////////////////////////////////////////////////////////////////////////////////////////////

    public SafeChatView() {
        AppLog.verbose("debugTest", "SafeChatView, onConstruct_" + hashCode());
    }

    /**
     * setActivity must run before onCreateView, because onCreateView and initClickListeners use
     * the adapter, chatData and chatScrollHelper that setActivity creates. This factory guarantees
     * that order.
     */
    public static SafeChatView create(BaseActivity activity){
        SafeChatView result = new SafeChatView();
        result.setActivity(activity);
        return result;
    }

    /**
     * The whole binding runs only when a different activity is passed. Calling again with the same
     * activity does not create a second adapter or register the file listeners twice. Passing an
     * activity that is not a SafeChatActivity fails with a ClassCastException at the cast.
     */
    @Override
    public void setActivity(BaseActivity activity){

        if(this.activity != activity){
            super.setActivity(activity);

            this.activity = (SafeChatActivity) activity;
            this.chatData = this.activity.getMainApp().getSafeChatFragment();
            // The hashCode passed here is the same one release passes to detach, so the activity
            // field must not change between the two calls.
            chatData.attach(this.activity.hashCode());

            // This helper belongs to the shared fragment. initClickListeners adds refreshListener
            // to it, and release removes the listener again through chatData.getOtherManager().
            chatScrollHelper = this.chatData.getOtherManager();
            // Starting at 0, 0, 0 means the first onScroll with any items reports a change and
            // marks the helper dirty.
            scrollTracker = new ScrollTracker(0, 0, 0);
            chatAdapter = new SafeChatMsgAdapter(this.activity);
            // ADJUST_RESIZE shrinks the window around the soft keyboard instead of panning it, and
            // STATE_HIDDEN keeps the keyboard closed when the screen opens.
            this.activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE|WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

            this.activity.getMainApp().getFileDataSource().registerMessageHandlers(this.activity);
            // Two listeners are registered, under the keys "notify_msg" and "video_notify_msg".
            // Each redraws the adapter when its data changes, and release removes them by the same
            // keys. The null check matters because release sets chatAdapter to null.
            this.activity.getMainApp().getFileDataSource().addListener("notify_msg", new DeviceListListener() {
                @Override
                public void onChanged(boolean isDownloaded) {
                    if(chatAdapter != null){
                        chatAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onItemChanged(int eventStatus, int leftSpace, String resID) {

                }
            });

            this.activity.getMainApp().getFileDataSource().addListener("video_notify_msg", new DeviceListListener() {
                @Override
                public void onChanged(boolean isDownloaded) {
                    if(chatAdapter != null){
                        chatAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onItemChanged(int eventStatus, int leftSpace, String resID) {

                }
            });

            // onHide forwards to TopHintManager.onRefreshFinish, so the adapter must not fire it
            // before onCreateView has created topHintManager. onShow repeats the detail request,
            // sub command 5, for the current key.
            chatAdapter.setCallback(new ActionCallback() {
                @Override
                public void onHide() {
                    topHintManager.onRefreshFinish();
                }

                @Override
                public void onShow() {
                    final String hashKey = SafeChatView.this.chatData.getHashKey();
                    SafeChatView.this.activity.submitTask(GroupInfoProcess.createWithText(5, hashKey));
                }
            });
        }
    }
    
    /**
     * Reloads everything that depends on the current hash key: header, footer, open-chat request,
     * input state, detail request and tool list. It uses chatListManager, so it must run after
     * onCreateView.
     */
    public void initLocalData() {
    	checkOnlineState();
        updateHeadBar();
        if(!chatData.isShowingAvatars()){
            chatListManager.setHideVoiceChat(false);
        }
        chatAdapter.reloadMsgCollection();
        final String hashKey = chatData.getHashKey();
        // An empty key only logs and hides header item 1. The method still goes on and sends its
        // requests with the empty key.
        if(TextUtils.isEmpty(hashKey)){
            AppLog.error("ChatView, initLocalData, hashKey is Empty.");
            HeadMenu headMenu = activity.getHeadMenu();
            if(headMenu != null){
                headMenu.setItemVisible(1, false);
            }
        }

        // On the first show onShow records the key, so nothing is reset here. Later, for example
        // chat A followed by chat B, the footer is reset once and lastHashKey becomes B, so a
        // second call with B leaves the footer alone.
        if(!isFirstShow() && !hashKey.equals(lastHashKey)){
            resetFootBar();
            lastHashKey = hashKey;
        }

        // info[0] goes to setToolList, just as HashKeys.getType goes to it in resetFootBar.
        // info[1] is checked against the list of app 103 below.
        final int[] info = HashKeys.parse(hashKey);

        PmRequest pmRequest = PmRequest.createOpenChat(hashKey, false);
        activity.registerProcessMessage(pmRequest);

        updateInputState();

        AppLog.wtf("debug", "ChatView(initLocalData) : _hashKey=" + hashKey);
        activity.submitTask(GroupInfoProcess.createWithText(5, hashKey));
        chatListManager.setToolList(info[0]);

        // If app 103 exists and its list contains this chat's id, the footer is put into state 4
        // and its current mode is resumed.
        AppListMgr appListMgr = activity.getMainApp().getAppListMgr();
        if(appListMgr.hasApp(103) && appListMgr.getApp(103).contains(info[1])){
            chatListManager.setState(4);
            chatListManager.resumeCurMode();
        }

        // 没有文件列表时获取
        IndexedMap<String, ViewDataInfo> files = activity.getMainApp().getEmoticonManager().getEmoticons();
        // The status request is sent only when the emoticon manager returns no map or an empty
        // one, so a filled list is not fetched again.
        if(files == null || files.size() == 0){
            activity.registerProcessMessage(FileUploadPM.forStatus());
        }
    }

    /**
     * Passes true, which only hides the subtitle, when the chat type is not 0 or the user has a
     * non-zero enterprise id. Only a type-0 chat with enterprise id 0 gets status 0, which
     * produces the offline text.
     */
    private void checkOnlineState(){
    	if(chatData != null){
    		setOnlineState(HashKeys.getType(chatData.getHashKey()) != 0
                    || activity.getMainApp().getEnterpriseMgr().getEnterpriseId() != 0, 0);
    	}
    }
    
    /**
     * The subtitle is hidden first in every case. Text is set only when isEnterprise is false, and
     * status 12 chooses the leave-company text over the offline text. Every other caller in this
     * class passes true.
     */
    private void setOnlineState(boolean isEnterprise, int status) {
        activity.setSubtitleVisible(false);
        if(!isEnterprise){
            activity.setSubtitle((status == 12) ? R.string.leave_company_with_brackets : R.string.offline_with_brackets);
        }
    }


    /**
     * The earphone image is shown only when earphone mode is on and the chat id is not 0.
     * Otherwise the title hint is hidden, which also removes the safe-chat image that
     * updateHeadBar set just before.
     */
    private void updateEarphoneIcon(boolean isEarphone) {
        if(isEarphone && !ArrayUtil.contains(HashKeys.getId(chatData.getHashKey()), new int[]{0})) {
            activity.setTitleHintImage(R.drawable.ear_phone_shadow);
        }else{
            activity.setTitleHintVisible(false);
        }
    }

    /**
     * Zero or a negative count hides the badge. Counts above 99 are capped as text, so 150 shows
     * "99+" and 7 shows "7".
     */
    private void updateUnreadBadge(int unread){

        if(unread <= 0){
            activity.setLeftRedBgVisible(false);
        }else{
            String badge = unread > 99 ? "99+" : String.valueOf(unread);
            activity.setLeftRedBgText(badge);
        }
    }

    /**
     * The order matters. The safe-chat hint image is set first and updateEarphoneIcon may then
     * replace or hide it. The audio controller is synced with the app's earphone setting, and item
     * 0 goes back to the detail icon. Nothing happens while the header menu is missing.
     */
    public void updateHeadBar(){
        if(chatData != null){
            final HeadMenu headMenu = activity.getHeadMenu();
            if (headMenu != null) {
                activity.setToolbarTitle(chatData.getCurrentChatName());
                activity.setTitleHintImage(R.drawable.safe_chat_white);
                final boolean isEarphone = activity.getMainApp().isEarphoneModeEnabled();
                updateEarphoneIcon(isEarphone);
                activity.getMainApp().getAudioController().setEarphoneMode(isEarphone);
                headMenu.setItem(0, true, R.drawable.bar_btn_detail);
            }
        }
    }

    /**
     * The flag is inverted: enabling list touches tells the intercept layout to stop intercepting
     * events.
     */
    public void setListTouchEnabled(boolean isEnabled){
        interceptLayout.setInterceptEvent(!isEnabled);
    }

    /**
     * Resets the footer mode, applies the tool list for the chat type when a key exists, and then
     * applies the footer's current mode again. Without chat data it only hides the keyboard.
     */
    public void resetFootBar(){
        if(chatListManager != null){
            chatListManager.resetMode();
            if(chatData != null){
                final String hashKey = chatData.getHashKey();
                if(!TextUtils.isEmpty(hashKey)){
                    chatListManager.setToolList(HashKeys.getType(hashKey));
                }
                chatListManager.setMode(chatListManager.getMode());
            }else{
                chatListManager.hideKeyboard();
            }
        }
    }

    public SafeChatFootBar getChatListManager() {
        return chatListManager;
    }

    public CCResizeLayout getResizeLayout() {
        return resizeLayout;
    }

    /**
     * The order of steps is required. topHintManager is created first because the adapter callback
     * calls it. The adapter is bound to the list before the footer bar is built with this view.
     * initClickListeners runs last because it dereferences these widgets and chatScrollHelper.
     */
    @Override
    public View onCreateView(LayoutInflater paramLayoutInflater,
                             ViewGroup paramViewGroup, Bundle savedInstanceState){
        super.onCreateView(paramLayoutInflater, paramViewGroup, savedInstanceState);
        topHintManager = new TopHintManager(rootView);
        listCoverLayout = (RelativeLayout)rootView.findViewById(R.id.ll_list_cover);
        inputBar = (RelativeLayout)rootView.findViewById(R.id.input_bar);
        inputBarBottom = (RelativeLayout)rootView.findViewById(R.id.input_bar_bottom);
        inputDivider = (RelativeLayout)rootView.findViewById(R.id.rl_line);
        multipleMenu = (LinearLayout) rootView.findViewById(R.id.multiple_menu);
        transmitButton = (TextView) rootView.findViewById(R.id.multiple_transmit);
        copyButton = (TextView) rootView.findViewById(R.id.multiple_copy);
        quoteButton = (TextView) rootView.findViewById(R.id.multiple_quote);
        memoButton = (TextView) rootView.findViewById(R.id.multiple_memo);
        deleteButton = (TextView) rootView.findViewById(R.id.multiple_delete);
        noMsgHintView = rootView.findViewById(R.id.rl_no_msg_hint);
        chatList = (CCExpListView)rootView.findViewById(R.id.rec_pull_list);
        safeChatHintView = rootView.findViewById(R.id.layout_safe_chat_hint);

        // A null indicator removes the expand arrows. The group click listener below consumes
        // every click, so groups never collapse.
        chatList.setGroupIndicator(null);
        chatAdapter.setListView(chatList);
        chatList.setAdapter(chatAdapter);

        // The footer bar receives this view and is created only after the adapter is attached, so
        // it can reach the list as soon as it exists.
        chatListManager = new SafeChatFootBar(this);

        resizeLayout = (CCResizeLayout)rootView.findViewById(R.id.chat_view);
        interceptLayout = (CCInterceptTouchLayout) rootView.findViewById(R.id.chatListLayout);

        freezeHintLayout = (LinearLayout) rootView.findViewById(R.id.ll_coGroup_freeze_hint);
        freezeHintText = (TextView) rootView.findViewById(R.id.tv_coGroup_freeze_hint);

        atNotifyText = (TextView) rootView.findViewById(R.id.atNotifyTv);
        watermarkLayout = (RelativeLayout) rootView.findViewById(R.id.invisibleWaterMarkRl);

        accountBanHintLayout = rootView.findViewById(R.id.accountBanHintRl);
        accountBanHintText = (TextView) rootView.findViewById(R.id.accountBanHintTv);
        accountBanCancelIcon = (ImageView) rootView.findViewById(R.id.accountBanCancelIv);

        initClickListeners();
        return rootView;
    }

    public void setBackEnabled(boolean isEnabled){
        this.isBackEnabled = isEnabled;
    }

    /**
     * Home leaves multi-select when chatData is paused, and otherwise calls afterLayout; it does
     * nothing at all when back is disabled. The item ids go to the two header actions. The method
     * always returns true, so every item counts as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	int id = item.getItemId();
    	
    	switch(id) {
    	    case android.R.id.home:
                if(isBackEnabled){
                    // 返回键和多选模式下
                    if (chatData != null && chatData.isPaused()) {
                        clearSelection();
                    } else {
                        activity.afterLayout();
                    }
                }
    	    	break;
    	   	case R.id.item_first:
                onExtraClick();
                break;
    	   	case R.id.item_second:
    	   		onSecondClick();
    	   		break; 	   		
    	   	default:
    	   		break;
    	}
    	return true;
    }

    /**
     * Acts on header item 0 according to barButtonMode, and only when the chat is not special and
     * has a key. Mode 1 clears the video_call guide dot the first time and opens the call menu
     * with pendingAtKey. Mode 3 opens the image list. Any other mode opens the detail screen.
     */
    private void onExtraClick(){

        if(!isSpecialChat){
            chatListManager.resetMode();
            final String hashKey = chatData.getHashKey();
            if(TextUtils.isEmpty(hashKey)){
                AppLog.error("ChatView, extraRelativeLayoutClick, hashKey is empty.");
            }else{
                switch(barButtonMode){
                    case 1:
                        if(activity.getMainApp().getGuideBubbleMgr().shouldShowGuide(activity, "video_call")) {
                            activity.getMainApp().getGuideBubbleMgr().setGuideShown(activity, "video_call");
                            activity.getHeadMenu().setItemRedDot(0, false);
                        }
                        CallMenu.create(activity, hashKey, pendingAtKey, null);
                        break;
                    case 3:
                        // For group chats (type 1) the image list opens only when
                        // checkSendPermission allows it. The check shows its own toast on failure.
                        if (HashKeys.getType(hashKey) == 1 && !checkSendPermission(true)) {
                            break;
                        }
                        // 打开图片浏览列表
                        chatData.setPendingInputMode(5);
                        // Pending input mode 5 is stored before leaving, so onShow restores that
                        // footer mode when the user comes back.
                        ActivitySwitcher.openChatImage(activity, hashKey);
                        break;
                    default:
                        ActivitySwitcher.openSafeChatDetail(baseActivity, hashKey, chatData.getCurrentChatName());
                        break;
                }
            }
        }
    }

    /**
     * Closes an open panel, then opens a detail screen by chat type. Type 0 always opens one. Type
     * 1 opens the group info only when checkSendPermission passes. Other types open nothing.
     * activity.onLeave runs in every case, including when the permission check fails.
     */
    private void onSecondClick(){
        stopPlayingIfNeeded();
        final String hashKey = chatData.getHashKey();
        final String title = chatData.getCurrentChatName();

        switch(HashKeys.getType(hashKey)){
            case 0:
                chatData.setPendingInputMode(5);
                if(needAltFlow){
                    ActivitySwitcher.openSpecialAccountDetail(activity, hashKey, title);
                }else{
                    ActivitySwitcher.openChatDetail(activity, hashKey, title);
                }
                break;
            case 1:
                // 权限检查
                if(checkSendPermission(true)){
                    chatData.setPendingInputMode(5);
                    ActivitySwitcher.openNorGroupInfo(activity, hashKey);
                }
                break;
            default:
                break;
        }

        activity.onLeave();
    }

    /**
     * Every failed check shows its toast and returns false, and the first failure wins. In verbose
     * mode the checks are skipped entirely when the enterprise id is 2; otherwise a freeze state
     * of 1 fails first, then missing user data, then a human status of 1. Both callers in this
     * class pass true.
     */
    private boolean checkSendPermission(boolean isVerboseMode){
        boolean hasPermission = true;
        if(isVerboseMode){
            int status = chatData.getEnterpriseId();
            if(status != 2){
            	if(chatData.getEnterpriseFreezeState() == 1){
            		hasPermission = false;
                    activity.showToast(activity.getString2(R.string.this_enterprise_is_freeze));
            	}else{
            		UserViewData userData = activity.getMainApp().getUserViewData();
                    if(userData == null){
                    	hasPermission = false;
                        activity.showToast(activity.getString2(R.string.data_is_initing));
                    }else if(userData.getHumanStatus(status) == 1){
                    	hasPermission = false;
                        activity.showToast(activity.getString2(R.string.enterprise_admin_unfreeze_you));
                    }
                }
            }
        }else{

            // The non-verbose path is stricter. It also fails when the user has no entry for the
            // enterprise or when that entry's extra status is 1. Example: freeze state 0 and an
            // extra status of 1 give the freeze toast and false.
            if(chatData.getEnterpriseFreezeState() == 1){
            	hasPermission = false;
                activity.showToast(activity.getString2(R.string.this_enterprise_is_freeze));
            }else{
            	int status = chatData.getEnterpriseId();
                UserViewData userData = activity.getMainApp().getUserViewData();
                if(userData == null){
                	hasPermission = false;
                    activity.showToast(activity.getString2(R.string.data_is_initing));
                }else if(!userData.hasEnterprise(status)){
                	hasPermission = false;
                    activity.showToast(activity.getString2(R.string.not_get_enterprise_info_exit_and_try));
                }else if(userData.getStatusExtra(status) == 1){
                	hasPermission = false;
                    activity.showToast(activity.getString2(R.string.this_enterprise_is_freeze));
                }else if(userData.getHumanStatus(status) == 1){
                	hasPermission = false;
                    activity.showToast(activity.getString2(R.string.enterprise_admin_unfreeze_you));
                }
            }
        }
        return hasPermission;
    }

    /**
     * Closes the emoticon panel only when it is shown; otherwise it does nothing.
     */
    public void stopRecordingIfNeeded(){
        if (chatListManager.isEmoticonPanelShown()) {
            chatListManager.hideEmoticonPanel();
        }
    }

    /**
     * One listener serves the five multi-select buttons and tells them apart by identity. Quote,
     * copy, forward and memo end multi-select after acting. Delete ends it only from the dialog's
     * delete buttons.
     */
    private void initClickListeners(){
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The quote text is built from the selection snapshot. A newline is appended
                // before the text is put on the clipboard, so a paste leaves the cursor on a new
                // line.
                if(v == quoteButton){
                    // 引用
                    StatsReporter.report(10214, 0);
                    String quoteString = activity.getMainApp().getChatMsgManager().getCopyMgr().getQuoteCopyMgr()
                            .buildQuoteText(activity, chatData.getSnapChatViewData(), 0);
                    ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(quoteString + "\n");
                    activity.showToast(activity.getString2(R.string.the_quoted_msg_has_been_copied_to_clipboard));
                    clearSelection();
                }else if(v == copyButton){
                    // 复制
                    StatsReporter.report(10215, 0);
                    String copyString = MsgCopyUtil.getCopyTextForList(activity, chatData.getSnapChatViewData(), 0);
                    // An empty result means no selected message gave any text. The toast explains
                    // this, and the selection is kept so the user can change it.
                    if(copyString.length() == 0){
                        activity.showToast(activity.getString(R.string.pure_image_msg_cannot_be_copied));
                    }else{
                        ClipboardManager cmb = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setText(copyString);
                        activity.showToast(activity.getString(R.string.the_msg_content_has_been_copied_to_board));
                        clearSelection();
                    }
                }else if(v == transmitButton){
                    // 转发
                    StatsReporter.report(10213, 0);
                    // Message ids are collected in the snapshot's own order. Unlike the memo path,
                    // nothing is sorted first. Selection is cleared right after the member picker
                    // is opened.
                    ArrayList<String> fingerPrinter = new ArrayList<String>();
                    for (int i = 0 ;i < chatData.getSnapChatViewData().size();++i) {
                    	MsgViewData msgData = chatData.getSnapChatViewData().valueAt(i);
                    	fingerPrinter.add(msgData.getMsgId());
                    }
                    CCTransmit fwData = TransponderMsgItem.getMsgTransmit(getHashKey(), fingerPrinter,
                            null, 0);
                    ActivitySwitcher.openSelectMember(activity, TransponderMsgItem.getTransponderMsgItem(activity, fwData));
                    clearSelection();
                } else if(v == memoButton){
                    // 收藏
                    StatsReporter.report(10211, 0);
                    // The request uses sub command 11, and its memo count equals the number of
                    // selected messages. The fingerprints are written by index after sorting, so
                    // they follow message order.
                    MemorandumPM memoPM = MemorandumPM.create(11);
                    IndexedMap<String, MsgViewData> tempMsgs = chatData.getSnapChatViewData();
                    // Sorts the map returned by getSnapChatViewData using compareOrder before the
                    // ids are read out of it by index.
                    sortMsgs(tempMsgs);
                    memoPM.setHashKey(0, getHashKey());
                    memoPM.setMemoNum(tempMsgs.size());
                    for(int i=0; i<memoPM.getMemoNum(); i++){
                        MsgViewData data = tempMsgs.valueAt(i);
                        memoPM.setFingerPrinter(i, data.getMsgId());
                    }
                    activity.registerProcessMessage(memoPM);
                    clearSelection();
                } else if(v == deleteButton && activity.checkNetwork(true)){
                    // 删除
                    StatsReporter.report(10212, 0);
                    // This branch runs only when checkNetwork(true) passes; otherwise a delete tap
                    // does nothing. The positive button deletes the messages but keeps downloaded
                    // files, and cancel leaves the selection in place.
                    Dialog.DialogBuilder builder = new Dialog.DialogBuilder(activity)
                            .setStyle(2)
                            .setMessage(R.string.confirm_delete_selected_msg)
                            .setSubMessage(R.string.delete_hint)
                            .setButtonOrientation(ButtonOrientation.HORIZONTAL)
                            .setPositiveButton(R.string.delete, new Dialog.ButtonClickListener() {
                                @Override
                                public boolean onClick(Dialog dialog) {
                                    chatData.deleteSelectedMsgs(activity, false);
                                    clearSelection();
                                    return true;
                                }
                            })
                            .setNegativeButton(R.string.cancel, new Dialog.ButtonClickListener() {
                                @Override
                                public boolean onClick(Dialog dialog) {
                                    return true;
                                }
                            });
                    // When any selected message has a loaded file, a third button also deletes
                    // those files, and the buttons switch to a vertical layout to make room for
                    // it.
                    if(chatData.hasLoadedFile(activity)){
                        builder.setExtraButton(R.string.delete_msg_and_loaded_file, new Dialog.ButtonClickListener() {
                                    @Override
                                    public boolean onClick(Dialog dialog) {
                                        chatData.deleteSelectedMsgs(activity, true);
                                        clearSelection();
                                        return true;
                                    }
                                })
                                .setButtonOrientation(ButtonOrientation.VERTICAL);
                    }
                    builder.show();
                }
            }
        };
        quoteButton.setOnClickListener(clickListener);
        copyButton.setOnClickListener(clickListener);
        transmitButton.setOnClickListener(clickListener);
        memoButton.setOnClickListener(clickListener);
        deleteButton.setOnClickListener(clickListener);

        // 聊天记录部分的事件
        chatList.setOnGroupClickListener(
                new ExpandableListView.OnGroupClickListener() {
                    // Returning true consumes every group click, so the list never expands or
                    // collapses a group on tap.
                    @Override
                    public boolean onGroupClick(ExpandableListView parent,
                                                View view, int groupPosition, long id) {
                        return true;
                    }
                }
        );
        // Only child rows react. The id argument is read as a packed position, and its group index
        // is turned into a data index by the adapter. Long presses are ignored during
        // multi-select. The method always returns true, so no normal click follows a long press.
        chatList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long longClickPackPosition) {
                //解析位置信息 判断点击处是否是子View
                if  (ExpandableListView.getPackedPositionType(longClickPackPosition) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                    int msgIndex = chatAdapter.toDataPosition(ExpandableListView.getPackedPositionGroup(longClickPackPosition));
                    int childPosition = ExpandableListView.getPackedPositionChild(longClickPackPosition);
                    
                    // The footer is reset before the menu opens, so an open keyboard or panel does
                    // not sit under the option menu.
                    if(chatData != null && !chatData.isPaused()){
                        chatListManager.resetMode();
                        MsgViewData msgData = chatData.getCurrentChat().getGroup(msgIndex).getItemAt(childPosition);
                        if(msgData != null){
                            AppLog.debug("ChatView, \u89e6\u53d1\u957f\u6309\u4e8b\u4ef6, fp="+msgData.getMsgId() + ", time="
                                    + TimeUtil.formatTime(msgData.getMsgTime(), "yyyy-MM-dd hh:mm_ss"));
                            // Messages without a menu are logged but open nothing. A missing
                            // message only logs an error.
                            if(msgData.hasMenu())
                            {   
                                StatsReporter.report(10223, 0);
                                showOptionMenu(msgData, null);
                            }
                        }else{
                            AppLog.error("chatInfo", "CCMsgViewData is null");
                        }
                    }
                }
                return true;
            }
        });
        chatList.setOnTouchListener(new View.OnTouchListener(){
             @Override
            public boolean onTouch(View v, MotionEvent event){
                // Lifting a finger on the list cancels a recording and closes the input
                // and panel. It returns false, so the list still scrolls and clicks.
                if(event.getAction()==MotionEvent.ACTION_UP && chatListManager!=null){
                    if(chatListManager.isEmoticonPanelShown()){
                        chatListManager.hideEmoticonPanel();
                    }
                    if(chatListManager.isPanelShown()){
                        chatListManager.hideKeyboard();
                    }
                    chatListManager.resetMode();
                }
                return false;
            }
            });
		// These fields hold the geometry of the first visible child as of the last callback. They
		// give the baseline for the offsets worked out in onScroll.
		chatList.setOnScrollListener(new AbsListView.OnScrollListener() {
			private boolean scrolling;
			private int firstPosition;
			private int childHeight;
			private int childTop;
			private int childBottom;
			private int accumulatedOffset;
			
			@Override
			public void onScrollStateChanged(AbsListView view, int newState) {
			    // An empty list or missing chat data skips everything, including the update of the
			    // static scrollState.
			    if(view.getCount()==0 || chatData == null) return;
				switch(newState) {
			    case SCROLL_STATE_IDLE:
			    	scrolling = false;
			    	if(chatScrollHelper != null){
                        chatScrollHelper.onScrollIdle();
                    }
			    	break;
			    case SCROLL_STATE_TOUCH_SCROLL:
                {
			        // Starting a drag records the first child's position and size and resets
			        // accumulatedOffset to 0, so the pull distance is measured from where the drag
			        // began.
			        View firstView = view.getChildAt(0);
			        firstPosition = view.getFirstVisiblePosition();
					childTop = firstView.getTop();
					childBottom = firstView.getBottom();
					childHeight = firstView.getHeight();
			        scrolling = true;
					accumulatedOffset = 0;
			    	if(chatScrollHelper != null){
                        chatScrollHelper.onScrollStart();
                    }
			        break;
                }
			    default:
			    	break;
			    }
			    // Compares with the previous state before it is overwritten below. A drag that
			    // ends in idle or fling while item 0 is the first visible starts a refresh, for
			    // example when the user drags to the top and lets go.
			    if(SafeChatView.scrollState == SCROLL_STATE_TOUCH_SCROLL
                        && (newState == SCROLL_STATE_IDLE || newState == SCROLL_STATE_FLING)
                        && chatList != null && chatList.getFirstVisiblePosition() == 0 ){
				    chatAdapter.beginRefresh();
				    chatAdapter.onRefreshReady();
			    }
				SafeChatView.scrollState = newState;

				// When the list settles, the send-fail position is checked again.
				// getFirstSendFailTime starts at 0 and becomes -1 only after setSendFail(-1, 0),
				// so this request, sub command 28, is sent on every settle until then.
				if(newState == SCROLL_STATE_IDLE){
                    // 检查发送失败消息
                    int pos = topHintManager.getFirstSendFailTime();
                    if(pos != -1){
                        String hashKey = getHashKey();
                        if(!TextUtils.isEmpty(hashKey)){
                            int time = topHintManager.checkTimeRange(pos);
                            PmRequest pmRequest = PmRequest.createWithSubCmd(28);
                            pmRequest.setTime(time);
                            pmRequest.setHashKey(hashKey);
                            activity.registerProcessMessage(pmRequest);
                        }
                    }
                }
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

                // The window is tracked before the scrolling check, so flings and programmatic
                // scrolls also mark the helper dirty, not only drags.
                if(scrollTracker.update(firstVisibleItem, visibleItemCount, totalItemCount) && chatScrollHelper!=null){
                    chatScrollHelper.setDirty(true);
                }

				// Offsets are counted only between the start of a drag and idle. A fling keeps
				// scrolling true, so a fling that follows a drag keeps adding.
				if(totalItemCount == 0 || (!scrolling)) {
		            return;
		        }
		        View child = view.getChildAt(0);		       
		        if(child == null) {
		            return;
		        }
		        int childNewTop = child.getTop();
		        int childNewBottom = child.getBottom();
		        int childNewHeight = child.getHeight();
		        
		        int listOffset = 0;
		        
		        // The offset says how far the content moved down since the last callback. If the
		        // index advanced, the old child left the top: newTop − oldHeight − oldTop, so old
		        // top 0 and height 100 with new top −20 give −120. With the same index the offset
		        // is the change in bottom, so 100 to 130 gives +30.
		        if(firstVisibleItem > firstPosition) {
		            listOffset = (childNewTop - childHeight) - childTop;
		        } else if(firstVisibleItem < firstPosition) {
		            listOffset = childNewBottom - (childBottom - childHeight);
		        } else {
		            listOffset = childNewBottom - childBottom;
		        }
		        
		        accumulatedOffset += listOffset;
		        // Fires once per armed cycle when the list is not idle, item 0 is first and the
		        // net movement since the drag began is downward. Setting firstLoadPosition to 0
		        // stops a second refresh until resetScrollState runs.
		        if(firstLoadPosition == -1 && (SafeChatView.scrollState != SCROLL_STATE_IDLE && firstVisibleItem == 0 && accumulatedOffset > 0))
		        {
		        	firstLoadPosition = 0;
		        	chatAdapter.beginRefresh();
		        	chatAdapter.onRefreshReady();
		        }
		        
		        // The new geometry becomes the baseline for the next callback, so each offset
		        // covers only the movement since the previous onScroll.
		        childTop = childNewTop;
		        childBottom = childNewBottom;
		        childHeight = childNewHeight;
		        
		        firstPosition = firstVisibleItem;

			}		
								
		});
		// When the footer has installed its own resizeCallback, that callback gets the event and
		// nothing else runs here.
		resizeLayout.setCCResizeLayoutCallBack(new ResizeCallback() {
            @Override
            public void onResize(boolean isOpenSoftInput, int softInputHeight) {

                if(chatListManager.resizeCallback!=null){
                    chatListManager.resizeCallback.onResize(isOpenSoftInput, softInputHeight);
                    return;
                }
                // A keyboard that opens while the footer input has no focus is closed again at
                // once.
                if(isOpenSoftInput) {
                    if(!chatListManager.isInputFocused()){
                        chatListManager.hideKeyboard();
                    }
                }

                updateInputState();

                // With no panel open, the size change goes to updateListHeader with interval 200.
                // With a panel open, the footer adjusts that panel instead.
                if(!chatListManager.isPanelShown()){
                    updateListHeader(isOpenSoftInput, softInputHeight, 200);
                }else{
                    chatListManager.adjustPanel();
                }
            }
        });
		// On each helper refresh, the adapter's visible items are sent to the helper together with
		// the current key. The null checks cover a release that has already run, and release
		// removes this listener by reference.
		refreshListener = new MsgDataHelper.RefreshListener(){
		    @Override
            public void onRefresh() {

                if(chatAdapter == null || chatList == null || chatScrollHelper == null){
                    return;
                }
                String _hashKey = chatData.getHashKey();
                if(!TextUtils.isEmpty(_hashKey)){
                    List<MsgItem> items = chatAdapter.getVisibleItems();
                    chatScrollHelper.update(_hashKey, items);
                }
            }
        };
        chatScrollHelper.addRefreshListener(refreshListener);

        // The at-notify tap sends a jump request only when none is in flight, the key is not empty
        // and the adapter accepts beginRefresh. If beginRefresh returns false, nothing is sent and
        // isRequesting stays false.
        atNotifyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	AppLog.info("atMsg", "ChatView(click at notify) : mIsRequesting=" + isRequesting);
                if(!isRequesting){
                    String hashKey = getHashKey();
                    if(!TextUtils.isEmpty(hashKey)){
                        if(chatAdapter.beginRefresh()){
                        	isRequesting = true;
                        	PmRequest pmRequest = PmRequest.createAtJumpRequest(hashKey);
                            activity.registerProcessMessage(pmRequest);
                        }
                    }
                }
            }
        });

        accountBanCancelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAccountBanHint(false);
            }
        });
    }

    /**
     * update stores the new triple and returns true only when at least one count differs. Example:
     * (0, 5, 20) then (1, 5, 20) returns true, and repeating (1, 5, 20) returns false.
     */
    private class ScrollTracker {
        int firstVisible = 0;
        int visibleCount = 0;
        int totalCount = 0;
        ScrollTracker(int firstVisible, int visibleCount, int totalCount){
            this.firstVisible = firstVisible;
            this.visibleCount = visibleCount;
            this.totalCount = totalCount;
        }
        boolean update(int firstVisible, int visibleCount, int totalCount){
            boolean result = false;
            if(this.firstVisible == firstVisible &&
                    this.visibleCount == visibleCount &&
                    this.totalCount == totalCount){
                result = false;
            }else{
                this.firstVisible = firstVisible;
                this.visibleCount = visibleCount;
                this.totalCount = totalCount;
                result = true;
            }
            return result;
        }
    }

    /**
     * Replaces the stored menu reference on each call without dismissing the old one here. Handler
     * sub commands 19 and 46 use this reference to close the menu when its message is deleted.
     */
    public void showOptionMenu(MsgViewData messageData, String fp){
        if(activity != null){
            optionMenu = SafeChatLongClickMenu.create(activity, messageData, fp);
        }
    }
    public void dismissOptionMenu(){
        if(optionMenu != null){
            optionMenu.dismiss();
        }        
    }

    /**
     * Sorts the given map in place using MsgViewData.compareOrder.
     */
    private void sortMsgs(IndexedMap<String, MsgViewData> tempMsgs){
        tempMsgs.sort(new ItemComparator<MsgViewData>(){
            @Override
            public int compare(MsgViewData item1, MsgViewData item2) {
                return item1.compareOrder(item2);
            }
        });
    }

    /**
     * On the first show, the key is recorded, and group chats (type 1) request group info, all
     * members and setting 9, whose reply can set the list background. On every show, the
     * account-block status and the detail for the key are requested and the input state is
     * refreshed.
     */
    @Override
    public void onShow(){

        if(chatData != null){
            String _hashKey = chatData.getHashKey();
            if(!TextUtils.isEmpty(_hashKey)){
                if(isFirstShow()){
                    lastHashKey = _hashKey;
                    AppLog.wtf("realTimeVoice ","ChatView(onShow) : _hashKey="+_hashKey);
                    final int[] tempInfo = new int[2];
                    HashKeys.parse(_hashKey, tempInfo);
                    if(tempInfo[0] == 1){
                        GroupInfoPM.requestGroupInfo(activity, tempInfo[1]);
                        GroupInfoPM.requestAllMembers(activity, tempInfo[1]);
                    }
                    if(tempInfo[0] == 1){
                        SettingMessage settingMsg = SettingMessage.create(9);
                        settingMsg.setHashKey(_hashKey);
                        baseActivity.registerProcessMessage(settingMsg);
                    }
                }

                // 查询账号禁言状态
                LoginMessage blockMsg = LoginMessage.create(42);
                // The id taken from the key goes into a login request with sub command 42. Its
                // reply is handled under id 6, case 42, which shows or hides the ban hint.
                blockMsg.setId(HashKeys.getId(_hashKey));
                baseActivity.registerProcessMessage(blockMsg);

                final GroupInfoProcess groupInfoMsg = GroupInfoProcess.createWithTextFlag(5, _hashKey, true);
                activity.registerProcessMessage(groupInfoMsg);
                updateInputState();
            }
        }
        //注册消息通知
        activity.getMainApp().getSafeChatFragment().setAdapter(chatAdapter);
        // The adapter is registered for periodic ticks and as an observer of the group and contact
        // managers. onDestroy and release remove the two observers.
        activity.getMainApp().getPeriodicTicker().schedule(chatAdapter);
        activity.getMainApp().getNormalGroupManager().addObserver(chatAdapter);
        activity.getMainApp().getContactMgr().addObserver(chatAdapter);

        chatListManager.setState(0);
        // -1 means no pending mode. A pending mode is applied once and then cleared, so it
        // survives exactly one return to this screen.
        if(chatData.getPendingInputMode() != -1){
            chatListManager.setMode(chatData.getPendingInputMode());
            chatData.setPendingInputMode(-1);
        }

        // The footer applies its current mode again 100 ms later. The null check covers a release
        // that runs in between.
        activity.postDelayedView(new Runnable() {
            @Override
            public void run() {
                if(chatListManager != null){
                    chatListManager.setMode(chatListManager.getMode());
                }
            }
        }, 100L);


        // Switching between speaker and earpiece shows a short hint, and real-time mode changes
        // update the title icon. onHide clears this listener again.
        activity.getMainApp().getAudioController().setStateListener(new AudioController.StateListener() {
            @Override
            public void onSpeakerChanged(boolean isSpeaker) {
                topHintManager.showAudioModeHint(isSpeaker);
            }

            @Override
            public void onRealTimeChanged(boolean isRealTimeModel) {
                updateEarphoneIcon(isRealTimeModel);
            }
        });
        // initLocalData sends the same open-chat request.
        PmRequest pmRequest = PmRequest.createOpenChat(getHashKey(), false);
        activity.registerProcessMessage(pmRequest);

        chatScrollHelper.refresh();
        // 设置水印背景
        UserViewData userViewData = baseActivity.getMainApp().getUserViewData();
        // The watermark is drawn only when the user has not hidden it and a drawable could be
        // loaded for the user's key. Otherwise the old background stays.
        if(userViewData!=null&&!userViewData.isWatermarkHidden()){
            BitmapDrawable drawable = BitmapUtil.loadDrawable(userViewData.getUserKey(), true);
            if (drawable != null) {
                watermarkLayout.setBackgroundDrawable(drawable);
            }
        }
        SettingMessage settingMsg = SettingMessage.create(10);
        activity.registerProcessMessage(settingMsg);
    }

    /**
     * Stops the scroll helper and drops the audio state listener. The adapter observers stay
     * registered until onDestroy or release.
     */
    @Override
    public void onHide() {
        if(chatScrollHelper != null){
            chatScrollHelper.stop();
        }
        if(activity != null){
            activity.getMainApp().getAudioController().setStateListener(null);
        }
    }
    
    /**
     * The second parameter is not used. Example: a call with false before any call with true hides
     * the header, while the same call after a true call shows it.
     */
    public void updateListHeader(boolean isCreate, int groudId, int interval) {
		if (chatAdapter != null){
            if(isCreate){
                chatAdapter.showLoadingHeader(true, interval);
                hasRequestedRefresh = true;
            }else{
                if(hasRequestedRefresh){
                    chatAdapter.showLoadingHeader(true, interval);
                }else{
                    chatAdapter.showLoadingHeader(false, interval);
                }
            }
		}
	}
    
    public void scrollToPosition(int position){
    	if(chatAdapter != null){
    		chatAdapter.setSelectedPosition(true, position);
    	}
    }

    /**
     * Each handler is registered under a numeric id, rebuilds one message type from the bundle and
     * branches on its sub command. Most of them act only when the message's key matches the chat
     * on screen.
     */
    @Override
    protected void registerHandlers() {

        // Hides the emoticon panel with a toast only when the state is 0, the panel is shown and
        // the footer's network state is 0 or 2.
        registerHandler(12, new MessageHandlers.MessageHandler() {
            @Override
            public void handle(Message msg) {
                // 语音转文字的回调
                StateMessage voiceMsg = StateMessage.fromBundle(msg.getData());
                boolean isTimeOut = voiceMsg.getState() == 0;
                int netState = chatListManager.getNetState();
                boolean isWifiNetWork = netState == 0 || netState == 2;
                if(isTimeOut && chatListManager.isEmoticonPanelShown() && isWifiNetWork){
                    baseActivity.showToastRes(R.string.net_error_audio_to_text_fail);
                    chatListManager.hideEmoticonPanel();
                }
            }
        });

        // Sub command 9 replaces the list background only for the current chat, and only when a
        // non-empty image name loads into a drawable.
        registerHandler(25, new MessageHandlers.MessageHandler() {
            @Override
            public void handle(Message msg) {
                SettingMessage settingMsg = SettingMessage.wrap(msg.getData());
                switch(settingMsg.getSubCMD()){
                    case 9:
                    {
                        String hashKey = settingMsg.getHashKey();
                        String imageName = settingMsg.getImageName();
                        // Reached through the setting 9 request that onShow sends on the first
                        // show of a group chat.
                        if(chatData.getHashKey().equals(hashKey)){
                            BitmapDrawable bitmap = null;
                            if(!TextUtils.isEmpty(imageName)){
                                bitmap = BitmapUtil.loadDrawable(imageName, false);
                            }
                            if(bitmap != null){
                                chatList.setBackgroundDrawable(bitmap);
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        });
        
        // Only sub command 3 is handled. Each entry whose key matches the current chat updates the
        // title, footer state, flags, unread count and at-notify, so a reply covering several
        // chats changes only this one.
        registerHandler(2, new MessageHandlers.MessageHandler() {
            @Override
            public void handle(Message msg) {
                if(chatData == null || chatListManager == null || topHintManager == null) return;

                GroupInfoProcess uMsg = GroupInfoProcess.fromBundle(msg.getData());
                if(uMsg.getSubCMD() != 3) {
                    return;
                }
                int resultNum = uMsg.getOption();
                final UserViewData userData = activity.getMainApp().getUserViewData();

                for(int i=0; i<resultNum; i++){                    
                    final String _hashKey = uMsg.getEntryText(i);
                    if(_hashKey.equals(chatData.getHashKey())){

                        int refreshReason = uMsg.getRefreshReason(i);
                        int _appType = uMsg.getAppType(i);
                        int _msgType = uMsg.getMsgType(i);
                        String name = uMsg.getTitle(i);
                        String title;

                        // For chat type 0 the remark wins over the name when it is not empty. Any
                        // other chat type uses the name.
                        if(uMsg.getChatType(i) == 0){
                            title = uMsg.getRemark(i);
                            if(TextUtils.isEmpty(title)){
                                title = name;
                            }
                            final int myIdentity = uMsg.getIdentity(i);

                            // Once an entry meets these conditions, needAltFlow stays true for the
                            // rest of this view's life.
                            if(_msgType == 0 && (_appType == 5 || _appType == 0 || uMsg.getServiceFlag(i) == 1)){
                                needAltFlow = true;
                            }
                            setOnlineState(true, uMsg.getIdentity(i));
                            AppLog.wtf("debug", "ChatView(onBackGroundMsg) : _identity=" + myIdentity);
                            // Refresh reason 4 skips both the header button update and the at
                            // scan. The identity value also controls the subtitle through
                            // setOnlineState.
                            if((myIdentity == 0 || myIdentity == 2) && refreshReason != 4){
                            	if(uMsg.isVirtualGroup(myIdentity)){
                                    setBarButtonMode(0);
                                }else{
                                    if(chatData.isPaused()){
                                        setBarButtonMode(0);
                                    }else{
                                        setBarButtonMode(0);
                                    }

                                    // 检查消息是否at自己
                                    if(userData != null && uMsg.isForwarded()){
                                        // Reset to null before scanning, so a forwarded reply that
                                        // does not mention the user clears any earlier
                                        // at-fingerprint. The scan stops at the first at-user that
                                        // is the current user.
                                        pendingAtKey = null;
                                        int memberCount = uMsg.getAtCount(i);
                                        for(int j=0; j<memberCount; j++){
                                            if(userData.isMe(uMsg.getAtUser(i, j)) == BooleanExtended.TRUE){
                                                pendingAtKey = uMsg.getAtFingerPrint(i);
                                                AppLog.wtf("debug", "ChatView(onBackGroundMsg):" + pendingAtKey);
                                                break;
                                            }
                                        }
                                    }
                            	}
                            }
                        }else{
                            setOnlineState(true, uMsg.getIdentity(i));
                            title = name;
                        }
                        
                        // The toolbar title is set only when it is non-empty and differs from the
                        // page name.
                        if(!TextUtils.isEmpty(title) && !title.equals(activity.getPageName())){
                        	activity.setToolbarTitle(title);
                        }

                        chatListManager.setState(refreshReason);
                        // Replaced on every matching entry, so a later reply with another source
                        // type turns the special mode off again.
                        isSpecialChat = uMsg.getSourceType(i) == 103;
                        int banState = uMsg.getBanState(i);
                        // Ban states 3 and 4 count as banned. The negation is passed to
                        // updateGroupFlags, so a banned chat never updates its frozen flag.
                        boolean isBanned = banState == 3 || banState == 4;
                        if(uMsg.getChatType(i) == 1){
                            boolean isAuthFail = uMsg.getAuthState(i) == 3;
                            GuideBubbleMgr guideMgr = activity.getMainApp().getGuideBubbleMgr();
                            // && binds tighter than ||, so the dot shows for a banned chat whose
                            // ban guide has not been shown, or for auth state 3 whose guide has
                            // not been shown. This applies only to chat type 1.
                            boolean showRedDot = isBanned && guideMgr.shouldShowGuide(activity, "guide_ban_chat0")
                                    || isAuthFail && guideMgr.shouldShowGuide(activity, "3/");
                            activity.getHeadMenu().setItemRedDot(1, showRedDot);
                        }
                        // The enterprise id and freeze state stored here are what
                        // checkSendPermission reads afterwards.
                        chatData.setEnterpriseInfo(uMsg.getEnterpriseId(i), uMsg.getEnterpriseFreezeState(i));
                        // a detail reply names the partner's enterprises: burn after reading is offered when the user shares one
                        if (uMsg.hasEnterpriseInfo()) {
                            // Each tab id is created in the partner's option list if it is
                            // missing, and the footer then rebuilds its tool items from that list.
                            ListOption partner = activity.getMainApp().getViewDataMgr().getItem(HashKeys.getId(_hashKey));
                            for (int k = 0; k < uMsg.getTabCount(i); k++) {
                                partner.getOrCreateItem(uMsg.getTabId(i, k));
                            }
                            chatListManager.initToolItems();
                        }
                        updateGroupFlags(_msgType, !isBanned, uMsg.isBlocked(i), uMsg.isFrozen(i));
                        updateInputState();
                        // The hint is updated only when the count actually changes. At-notify is
                        // suppressed when more than 200 messages are unread: 250 unread hides it
                        // whatever the at count, and 150 unread with 2 ats shows it.
                        int notReadNum = uMsg.getNotReadNum(i);
                        int oldNotReadNum = topHintManager.getNotReadNum();
                        if(oldNotReadNum != notReadNum){
                            AppLog.info("unreadMsg",
                                    "chatView, ObjectDataPM, hk=" + _hashKey + ", notReadNum: " + oldNotReadNum + " -> " + notReadNum);
                            topHintManager.setNotReadNum(notReadNum);
                        }
                        AppLog.wtf("atMsg",
                                "ABC ChatView(onBackGroundMsg) : hashKey = " + _hashKey + " _notReadNumDelay =" + notReadNum
                                + "number" + uMsg.getAtNum(i));
                        updateAtNotify(notReadNum > 200 ? 0 : uMsg.getAtNum(i));
                    }
                }
            }
		});

        // 文件进展
        registerHandler(21, new MessageHandlers.MessageHandler() {
            @Override
            public void handle(Message msg) {
                // Sub command 1 marks the known file as handled before its result code picks a
                // toast. Sub command 5 maps the result codes listed below to toasts. Any other
                // result shows nothing.
                FileMessage fileMsg = FileMessage.fromBundle(msg.getData());
                FileDataSource.FileInfo file = activity.getMainApp().getFileDataSource().getFileInfo(fileMsg.getFileId());

                switch(fileMsg.getSubCMD()){
                    case 1:
                        if(file != null){
                            file.setHandled(true);
                        }
                        switch(fileMsg.getResult()){
                            case 0:
                                if(fileMsg.isSaveSuccess()){
                                    activity.showToast(activity.getString2(R.string.success_to_save_in_webdisk));
                                }else{
                                    activity.showToast(activity.getString2(R.string.fail_to_save_in_webdisk));
                                }
                                break;
                            // For result 102 the continue flag chooses between the download and
                            // the continue-download wording of the space toast.
                            case 102:
                                if(!fileMsg.isContinue()){
                                	activity.showToast(activity.getString2(R.string.not_enough_space_for_download));
                                }else{
                                	activity.showToast(activity.getString2(R.string.not_enough_space_for_continue_download));
                                }
                            	break;
                            default:
                                break;
                        }
                        break;
                    case 5:
                        switch(fileMsg.getResult()){
                            case -1110:
                                activity.showToast(activity.getString2(R.string.file_used_please_close));
                                break;
                            case 102:
                                if(!fileMsg.isContinue()){
                                    activity.showToast(activity.getString2(R.string.not_enough_space_for_download));
                                }else{
                                    activity.showToast(activity.getString2(R.string.not_enough_space_for_continue_download));
                                }
                                break;
                            case 105:
                                activity.showToast(activity.getString2(R.string.file_was_drawback));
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
        
        // Acts only on files that the data source knows; for others the message is ignored
        // entirely. Only sub command 5 with results 102 or 105 produces a toast.
        registerHandler(45, new MessageHandlers.MessageHandler() {
            @Override
            public void handle(Message msg) {
                ChatSyncMessage syncMsg = ChatSyncMessage.fromBundle(msg.getData());
                
                if(activity.getMainApp().getFileDataSource().getFileInfo(syncMsg.getFileId()) != null){
                    switch(syncMsg.getSubCMD()){
                        case 5:
                        	switch(syncMsg.getResult()){
                                case 102:
                                    if(!syncMsg.isContinue()){
                                    	activity.showToastRes(R.string.not_enough_space_for_download);
                                    }else{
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
        
        registerHandler(49, new MessageHandlers.MessageHandler() {
            @Override
            public void handle(Message msg) {
                // Dropped entirely once release has nulled any of these fields, so late replies
                // after teardown touch nothing.
                if (chatData == null || chatListManager == null || chatAdapter == null || topHintManager == null || activity == null) return;
                PmRequest request = PmRequest.fromBundle(msg.getData());
                AppLog.wtf("atMsg", "ABC ChatView(onBackGroundMsg) : " + request.getSubCMD());
                switch (request.getSubCMD()){
                    // Same send-fail check as when a scroll settles: while a recorded fail time
                    // remains, sub command 28 is sent with the time checkTimeRange gives.
                    case 2:
                    {
                        // 检查发送失败消息
                        int pos = topHintManager.getFirstSendFailTime();
                        if(pos != -1){
                            String hashKey = getHashKey();
                            if(!TextUtils.isEmpty(hashKey)){
                                int time = topHintManager.checkTimeRange(pos);
                                PmRequest pmRequest = PmRequest.createWithSubCmd(28);
                                pmRequest.setTime(time);
                                pmRequest.setHashKey(hashKey);
                                activity.registerProcessMessage(pmRequest);
                            }
                        }
                        break;
                    }
                    // Footer state changes only for the current chat's key.
                    case 6:
                    case 14:
                        if(request.getHashKey().equals(chatData.getHashKey())) {
                        	chatListManager.setState(request.getFootBarState());
                        }
                        break;
                    // Any of these sub commands hides the empty-chat hint for good, since this
                    // class never shows it again.
                    case 8:
                    case 51:
                        if(noMsgHintView != null){
                            noMsgHintView.setVisibility(View.GONE);
                        }
                        break;
                    case 15:
                        updateUnreadBadge(request.getTotalUnreadNum());
                        break;
                    case 16:
                        chatListManager.insertMentions(request);
                        break;
                    // Audio that is playing the deleted message stops, and an option menu opened
                    // on it closes, so neither keeps using the message after it is removed.
                    case 19:
                    {
                        String fingerPrinter = request.getFingerprint();
                        AudioController controller = MainApp.getInstance().getAudioController();
                        MsgViewData messageData = controller.getPlayingMsg();
                        if(messageData != null && fingerPrinter.equals(messageData.getMsgId())){
                            controller.stop();
                        }
                        if(optionMenu != null && fingerPrinter.equals(optionMenu.getContent())){
                            optionMenu.dismiss();
                        }
                        break;
                    }
                    case 24:
                    {
                        AppLog.debug("ChatView, \u6536\u5230JUMP_TO_SPECIFIC_POS, type="+request.getJumpToMsgType());
                        // isRequesting is cleared before the jump type is checked, so every reply,
                        // failures included, unlocks the jump taps.
                        resetRequesting();
                        switch(request.getJumpToMsgType()){
                            case 0:
                            {
                                final String targetFp = request.getJumpToMsgFingerprint();
                                final int intent = request.getJumpToExtraParam();

                                // Intent 0 clears the unread count first, which also hides the
                                // unread hint.
                                if(intent == 0){
                                    topHintManager.setNotReadNum(0);
                                }

                                // 查找指定的位置
                                ChatMsgListener listener = chatData.getCurrentChat();
                                if(listener != null){
                                    // findPosition returns an array read as a boxed position, the
                                    // message and the sorted list that holds it, in that order. A
                                    // position of 0 or less, or a missing message, means no
                                    // scroll.
                                    Object[] queryResult = listener.findPosition(targetFp);

                                    final int resultPos = (Integer)queryResult[0];
                                    final MsgViewData msgData = (MsgViewData)queryResult[1];
                                    final SortedViewDataList list = (SortedViewDataList)queryResult[2];

                                    AppLog.debug("ChatView, \u51b3\u5b9a\u8df3\u8f6c\u5230\u7684\u4f4d\u7f6e, pos="+ resultPos +
                                            "_extraParam=" + intent + "_fp = "+ targetFp);
                                    if(resultPos > 0 && msgData != null){
                                        if(intent == 0){
                                            chatAdapter.setJumpMode(true);
                                            // The inserted node's time is one less than the
                                            // target's time, and setExtraCount(1) records the
                                            // extra row. The scroll target is two rows above the
                                            // message, so position 10 scrolls to 8.
                                            MsgViewData timeNodeMessageData = createTimeNodeMsg(msgData.getMsgTime() -1);
                                            listener.setExtraCount(1);

                                            list.addItem(timeNodeMessageData);
                                            chatAdapter.scrollToPosition(resultPos - 2);
                                        }else if(intent == 2){
                                            chatAdapter.setJumpMode(true);
                                            chatAdapter.scrollToPosition(resultPos - 2);
                                            topHintManager.checkSendFailHint();
                                        }else{
                                            chatAdapter.scrollToPosition(resultPos - 1);
                                            topHintManager.checkSendFailHint();
                                        }
                                    }
                                }
                                break;
                            }
                            case 1:
                                activity.showToast(activity.getString2(R.string.load_msg_fail));
                                break;
                            case 2:
                                topHintManager.setNotReadNum(0);
                                break;
                            // Type 4 stores time −1 and count 0, which hides the send-fail hint
                            // and makes getFirstSendFailTime return −1, so the settle and sub
                            // command 2 checks stop sending requests.
                            case 4:
                                topHintManager.setSendFail(-1, 0);
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    case 27:
                    {
                        int time = request.getLastSendFailTime();
                        int num = request.getSendFailCount();
                        topHintManager.setSendFail(time, num);
                        break;
                    }
                    // When a batch delete includes the message whose option menu is open, that
                    // menu is dismissed. Without an open menu nothing happens.
                    case 46:
                    {
                        String editFp = null;
                        if(optionMenu != null){
                            editFp = optionMenu.getContent();
                        }
                        if(!TextUtils.isEmpty(editFp)){
                            for(int i=0; i<request.getBatchDelCount(); i++){
                                if(editFp.equals(request.getBatchDelFingerprint(i))){
                                    dismissOptionMenu();
                                    break;
                                }
                            }
                        }
                        break;
                    }
                    // The loading dialog is closed in every case. A non-empty failure reason is
                    // shown in a dialog and ends handling, and the first-time hint is then
                    // skipped.
                    case 50:
                    {
                        showLoadingDialog(false);
                        String reason = request.getRecallFailReason();
                        if(!TextUtils.isEmpty(reason)){
                            Dialog.DialogBuilder builder = new Dialog.DialogBuilder(activity)
                                    .setStyle(1)
                                    .setMessage(reason)
                                    .setPositiveListener(new Dialog.ButtonClickListener() {
                                        @Override
                                        public boolean onClick(Dialog dialog) {
                                            return true;
                                        }
                                    });
                            builder.show();
                            break;
                        }
                        // The first recall per user key writes the preference before the hint
                        // dialog is shown, so the hint appears at most once per user. Without user
                        // data it never appears.
                        AppInfoPrefs infoPrefs = AppInfoPrefs.getInstance(activity);
                        boolean isFirstRecall = false;
                        UserViewData userViewData = activity.getMainApp().getUserViewData();
                        if(userViewData != null){
                            String userHash = userViewData.getUserKey();
                            if(!infoPrefs.isClickRecallMsgInChatView(userHash)){
                                infoPrefs.setClickRecallMsgInChatView(userHash, true);
                                isFirstRecall = true;
                            }
                        }

                        if(isFirstRecall){
                            Dialog.DialogBuilder builder = new Dialog.DialogBuilder(activity)
                                    .setStyle(1)
                                    .setMessage(R.string.you_can_recall_msg_in_noe_minute)
                                    .setPositiveListener(new Dialog.ButtonClickListener() {
                                        @Override
                                        public boolean onClick(Dialog dialog) {
                                            return true;
                                        }
                                    });
                            builder.show();
                        }
                        break;
                    }
                    // The draft stored for the returned fingerprint is put back into the footer.
                    case 54:
                    {
                        request.getHashKey();
                        String editFp = request.getFingerprint();
                        EditState editState = chatListManager.findEditState(editFp);
                        chatListManager.setDraft(editState);
                        break;
                    }
                    case 56:
                    {
                        AlertDialog tempDlg = null;
                        String hashKey = request.getHashKey();
                        String processId = request.getProcessId();
                        boolean isSuccess = request.isSuccess();
                        // Acts only when the key is the one the message manager has open, the
                        // object manager matches both key and process id, and this activity is on
                        // top. A failed reply shows a toast and resets the object manager.
                        if(hashKey.equals(activity.getMainApp().getChatMsgManager().getCurrentHashKey())
                                && chatData.getObjectManager().isSameKey(hashKey, processId)
                                && activity.getMainApp().getActivityStack().isTop(activity)){
                            if(!isSuccess){
                                activity.showToast(activity.getString2(R.string.service_exception_please_retry_later));
                                chatData.getObjectManager().reset();
                                break;
                            }
                            final List<Integer> unreadList = request.getUnreadList();
                            int unreadNum = unreadList == null ? 0 : unreadList.size();
                            // Only one-to-one chats (type 0) build a dialog. The message counts as
                            // read when the unread list is empty and it is not an outgoing message
                            // still needing a receipt. Example: an empty list with a receipt still
                            // pending gives the not-read text.
                            if(HashKeys.parse(hashKey)[0] == 0){
                                ChatMsgListener listener = chatData.getCurrentChat();
                                boolean isReaded = true;
                                if(listener != null){
                                    MsgViewData msgData = listener.findMsg(processId);
                                    isReaded = !(msgData != null && msgData.isOutgoing() && msgData.needReadReceipt());
                                }
                                int hintRes = unreadNum == 0 && isReaded ? R.string.other_has_read_this_msg
                                        : R.string.other_has_not_read_this_msg;
                                tempDlg = new AlertDialog.Builder(activity)
                                        .setMessage(activity.getString2(hintRes))
                                        .setPositiveButton(activity.getString2(R.string.i_know), new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if(chatData != null){
                                                    chatData.getObjectManager().reset();
                                                }
                                            }
                                        }).create();
                            }
                            // At most one such dialog is shown: an open one is dismissed before
                            // the new one replaces it. Confirming resets the object manager.
                            if(tempDlg != null){
                                if(alertDialog != null && alertDialog.isShowing()){
                                    alertDialog.dismiss();
                                }
                                alertDialog = tempDlg;
                                tempDlg.show();
                            }
                        }
                        break;
                    }
                    case 72:
                    {
                        final String hashKey = chatData.getHashKey();
                        if(hashKey == null) {
                            AppLog.error("msgInfo", "ChatView(onBackGroundMsg) :chat obj is null ");
                            break;
                        }
                        // When the reply names the chat on screen, the main screen is opened and
                        // this one goes back.
                        if(hashKey.equals(request.getHashKey())){
                            ActivitySwitcher.openMainActivityDefault(activity);
                            activity.onBackPressed();
                        }
                        break;
                    }
                    // Any positive total shows the at-notify label and zero hides it.
                    case 78:
                        updateAtNotify(request.getTotalUnreadNum());
                        break;
                    default:
                        break;
                }
            }
        });
        
        registerHandler(6, new MessageHandlers.MessageHandler() {
            @Override
            public void handle(Message msg) {
                if(chatData != null && activity !=null){
                    LoginMessage uMsg = LoginMessage.fromBundle(msg.getData());
                    switch(uMsg.getSubCMD()){
                        // Opens the main screen when the reply's key is this chat; the chat screen
                        // itself is not closed here.
                        case 9:
                            AppLog.debug("xyz dis chatHK = " + chatData.getHashKey());
                            if(uMsg.getHashKey().equals(chatData.getHashKey())){
                                ActivitySwitcher.openMainActivityDefault(activity);
                            }
                            break;
                        case 26:
                            // 单群禁言和单群封停
                            if(uMsg.getHashKey().equals(chatData.getHashKey())){
                                // The dialog and the keyboard call use whatever activity is on
                                // top, which may not be this chat.
                                final BaseActivity currentActivity = activity.getMainApp().getActivityStack().getTopActivity();
                                if(currentActivity != null){
                                    currentActivity.closeSoftInput(rootView);
                                    int status = uMsg.getStatus();
                                    String toast = "";

                                    // Statuses 0, 1 and 2 build the message from the chat name.
                                    // Status 3 opens main page 0 and shows no dialog. Any other
                                    // status shows the dialog with an empty message.
                                    if(status == 0){
                                        toast = currentActivity.getString2(R.string.you_already_kick_out) + chatData.getCurrentChatName();
                                    }else if(status == 1){
                                        toast = currentActivity.getString2(R.string.normal_group) +
                                                chatData.getCurrentChatName() + currentActivity.getString2(R.string.already_dissolved);
                                    }else if(status == 2){
                                        toast = currentActivity.getString2(R.string.you_already_kick_out) +
                                                chatData.getCurrentChatName() + currentActivity.getString2(R.string.or_already_dissolved);
                                    }else if(status == 3) {
                                        ActivitySwitcher.openMainActivityPage(currentActivity, 0);
                                        break;
                                    }
                                    Dialog.DialogBuilder builder = new Dialog.DialogBuilder(currentActivity)
                                            .setStyle(0)
                                            .setMessage(toast)
                                            .setPositiveButton(R.string.i_know, new Dialog.ButtonClickListener() {
                                                @Override
                                                public boolean onClick(Dialog dialog) {
                                                    // On confirm, the main screen opens unless the top
                                                    // activity reports the main activity's class name,
                                                    // compared as a string.
                                                    if(!"com.taltevan.activity.MainActivity".equals(currentActivity.getActivityClassName())){
                                                        ActivitySwitcher.openMainActivityDefault(currentActivity);
                                                    }
                                                    return true;
                                                }
                                            });
                                    builder.show();
                                }
                            }
                            break;

                        // The incognito flag is stored on the user data before updateInputState,
                        // so the refreshed input state sees it.
                        case 40:
                        {
                        	boolean open = uMsg.getFlag();//是否处于隐身状态
                        	UserViewData userData=baseActivity.getMainApp().getUserViewData();
                        	if(userData!=null){
                        		userData.setIncognito(open);
                        	}
                            updateInputState();
                            break;
                        }
                        // 账号禁言的回调
                        case 42:
                        {
                            // Applies only when this is a one-to-one chat (type 0) whose id equals
                            // the reply's account id. Replies for other accounts leave the flag
                            // and hint alone.
                            int accountId = uMsg.getId();

                            final int[] hkValues = HashKeys.parse(chatData.getHashKey());
                            if(hkValues[0] == 0 && accountId == hkValues[1]){
                                isAccountBanned = uMsg.getFlag();
                                String blockReason = uMsg.getReason();
                                AppLog.info("mirror_dev", "ChatView:onBackGroundMsg:1659:isChatAccountBan=" +isAccountBanned);
                                if(isAccountBanned){
                                    accountBanHintText.setText(blockReason);
                                    showAccountBanHint(true);
                                }else{
                                    // Hiding here is immediate, without the fade that the cancel
                                    // icon uses.
                                    accountBanHintLayout.setVisibility(View.INVISIBLE);
                                }
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        });
        
        registerHandler(22, new MessageHandlers.MessageHandler() {
            @Override
            public void handle(Message msg) {
                if(activity != null){
                    MemorandumPM uMsg = MemorandumPM.fromBundle(msg.getData());
                    switch(uMsg.getSubCMD()){
                        case 1:
                            // Each toast appears only while this activity is on top. Sub command 1
                            // also needs a successful result and the add-memo flag, and sub
                            // command 23 needs the toast flag.
                            if(uMsg.getResult() && uMsg.isCCAddMemo() && activity.getMainApp().getActivityStack().isTop(activity)){
                                activity.showMemoAddedToast(uMsg.getMemoID(0));
                            }
                            break;
                        case 23:
                            if(uMsg.isNeedToast() && activity.getMainApp().getActivityStack().isTop(activity)){
                                activity.showMemoAddedToast(uMsg.getMemoID(0));
                            }
                            break;
                        case 38:
                            if(activity.getMainApp().getActivityStack().isTop(activity)){
                                if(uMsg.isMemoExist()){
                                    int memoId = uMsg.getMemoID(0);
                                    // The memo id is stored in the data holder before the editor
                                    // opens, so the editor starts on that memo.
                                    activity.getMainApp().getDataHolder().setCurrentMemo(memoId);
                                    ActivitySwitcher.openMemorandumRichEdit(activity, 1);
                                }else{
                                    activity.showToastRes(R.string.the_memorandum_has_deleted);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        });

        registerHandler(11, new MessageHandlers.MessageHandler() {
            @Override
            public void handle(Message msg) {
                GroupInfoPM uMsg = GroupInfoPM.fromBundle(msg.getData());
                switch(uMsg.getSubCMD()){
                    case 13:
                        if(activity.isTopActivity()){
                            int status = uMsg.getStatus();
                            boolean isMember = uMsg.isMember();
                            int joinMode = uMsg.getJoinMode();
                            int groupId = uMsg.getGroupId();
                            String groupName = uMsg.getDisplayName();
                            // Handled only while this activity is on top. Status 2 or 3 means the
                            // group is missing. Status 0 opens the chat for members, refuses for
                            // join mode 2 and otherwise opens the join request. Any other status
                            // gets the not-public toast.
                            if(status == 2 || status == 3){
                                activity.showToast(activity.getResources().getString(R.string.group_not_exists));
                            }else if(status == 0){
                                if(isMember){
                                    ActivitySwitcher.switchToChatActivity(activity, HashKeys.makeKey(1, groupId), groupName);
                                }else if(joinMode == 2){
                                    activity.showToast(activity.getResources().getString(R.string.group_not_allow));
                                }else{
                                    ActivitySwitcher.openAddNorGroupVerify(activity, groupId, groupName, "", "");
                                }
                            }else{
                                activity.showToast(activity.getResources().getString(R.string.group_not_public_applty));
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        registerHandler(32, new MessageHandlers.MessageHandler() {
            @Override
            public void handle(Message msg) {
                BoardMessage uMsg = BoardMessage.fromBundle(msg.getData());
                switch(uMsg.getSubCMD()){
                    case 8:
                        // Acts only while the loading dialog is showing, so replies nobody here is
                        // waiting for are ignored. Success with no text shows no toast, and
                        // failure with no text shows the generic failure text.
                        if(loadingDialog != null && loadingDialog.isShowing()){
                            showLoadingDialog(false);
                            boolean isSuccess = uMsg.isSuccess();
                            String ret = uMsg.getResultText();
                            if(!isSuccess && TextUtils.isEmpty(ret)){
                                ret = activity.getString2(R.string.fail_to_opt);
                            }
                            if(!TextUtils.isEmpty(ret)){
                                activity.showToast(ret);
                            }
                        }
                    break;
                    default:
                        break;
                }
            }
        });

        registerHandler(8, new MessageHandlers.MessageHandler() {
            @Override
            public void handle(Message msg) {
                UserInfoRequest uMsg = UserInfoRequest.fromBundle(msg.getData());
                switch(uMsg.getSubCMD()){
                    case 38:
                    {
                        UserViewData userViewData = activity.getMainApp().getUserViewData();
                        // The warn count is stored only when the chat has a key and user data
                        // exists for the partner's id.
                        if(userViewData != null && !TextUtils.isEmpty(chatData.getHashKey())
                                && chatData.getUserViewData(HashKeys.getId(chatData.getHashKey()), false) != null) {
                            int warnTimes=uMsg.getWarnTimes(0);
                            userViewData.setWarnTimes(warnTimes);
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        });

        registerHandler(51, new MessageHandlers.MessageHandler() {
            @Override
            public void handle(Message msg) {
                FileUploadPM uMsg = FileUploadPM.fromBundle(msg.getData());
                switch(uMsg.getSubCMD()){
                    case 0:
                    {
                        int existFile = uMsg.getExistFlag();
                        // The nested ternary gives: success with exist flag 0 shows the
                        // already-exists text, other successes show the added text, and any
                        // failure shows the failure text.
                        int hintRes = uMsg.isSuccess() ? existFile == 0 ? R.string.already_exist : R.string.add_success
                                : R.string.add_failure;
                        ClipboardHelper.showToast(activity.getMainApp(), hintRes);
                        break;
                    }
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Both directions animate. Only the cancel icon and the account-block handler call this.
     */
    private void showAccountBanHint(boolean isShow){
        if(isShow){
            ViewAnimator.fadeIn(activity, accountBanHintLayout, null);
        }else{
            ViewAnimator.fadeOut(activity, accountBanHintLayout, null);
        }
    }

    /**
     * The id is the MD5 of the localized label joined with the current milliseconds, so each call
     * makes a fresh id. Type 1 marks the row as a node, and the caller gives a time just before
     * the target message.
     */
    private MsgViewData createTimeNodeMsg(int time){
        String fp = DigestUtil.md5Hex(
                activity.getString2(R.string.the_msgs_above_are_history_msg) + System.currentTimeMillis());
        MsgViewData backup = new MsgViewData(activity.getMainApp());
        backup.setMsgId(fp);
        backup.setMsgTime(time);
        backup.setMsgType(1);
        return backup;
    }

    /**
     * Returns true only when a panel was shown and has been closed, so callers know the tap was
     * used up.
     */
    public boolean stopPlayingIfNeeded(){
        boolean isStoped = false;
        if(chatListManager.isPanelShown()){
            chatListManager.hideEmoticonPanel();
            isStoped = true;
        }
        return isStoped;
    }
    
    /**
     * Stops audio, lets the footer clean up, empties the audio queue and puts the static scroll
     * state and the pull trigger back to their start values.
     */
    public void onLeave() {

        AppLog.info("msgInfo", "ChatView(onLeave) : isWakeOnScreen :" + activity.getMainApp().getUserSettings().isWakeOnScreen()
        +"isplaying="+activity.getMainApp().getAudioController().isPlaying());

        activity.getMainApp().getAudioController().stop();

        chatListManager.onLeave();
        
        chatData.getAudioQueue().clear();
        scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
        resetScrollState();
    }

    public void setMsgVisible(boolean isVisible){
        if(chatAdapter != null){
            chatAdapter.setMsgVisible(isVisible);
        }
    }
    
    public void setHideVoiceChat(boolean isHiddenVoiceChat){
    	chatListManager.setHideVoiceChat(isHiddenVoiceChat);
    }
    
    /**
     * Any positive count shows the label and zero or a negative count hides it.
     */
    private void updateAtNotify(int atNotifyFlag){
        atNotifyText.setVisibility(atNotifyFlag>0 ? View.VISIBLE : View.GONE);
    }
    
    public String getHashKey(){
    	return chatData.getHashKey();
    }
    
    public EditState getCurrentMsg(){
    	return chatListManager.getDraft();
    }
    
    public void setEditState(EditState editState){
    	chatListManager.setDraft(editState);
    }
    
    /** Shows or hides the hint bar over the list (new-message tip). */
    public void showUnreadTip(boolean show) {
        if (topHintManager != null) {
            topHintManager.setVisible(show);
        }
    }

    /** Closes an open input panel; false when none was open. */
    public boolean dismissPanel() {
        // Only an open panel counts. A closed footer returns false without being reset.
        if (chatListManager != null && chatListManager.isPanelShown()) {
            chatListManager.resetMode();
            return true;
        }
        return false;
    }

    /** Scrolls the list to its last message after delay ms. */
    public void scrollToBottom(int delay) {
        if (chatAdapter != null) {
            chatAdapter.jumpToLast(true, delay);
        }
    }

    public void hideChatPanel() {
        chatListManager.resetMode();
    }
    
    /**
     * Dereferences resizeLayout, so it must not be called before onCreateView or after release.
     */
    public boolean isResizeReady(){
        boolean isReady = resizeLayout.isReady();
        return isReady;
    }
    
    /**
     * Lets the pull-to-load trigger in onScroll fire again.
     */
    public void resetScrollState(){
        firstLoadPosition = -1;
    }

    @Override
    public void refreshView(){
        if(chatAdapter != null){
            chatAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Called when a jump reply arrives, so the hint and at-notify taps can send requests again.
     */
    private void resetRequesting()
    {
    	isRequesting = false;
    }

    public void showListView(boolean isShowList){
        AppLog.debug("SafeChatView isShowListView "+isShowList);
        if(listCoverLayout != null){
            // Captured before visibility changes, so the refresh below runs only when the list
            // goes from INVISIBLE to shown.
            boolean changeToVisible = chatList.getVisibility() == View.INVISIBLE && isShowList;

             listCoverLayout.setVisibility(isShowList ? View.GONE : View.VISIBLE);
             chatList.setVisibility(isShowList ? View.VISIBLE : View.INVISIBLE);
             // 有消息时才显示顶部提示
             boolean hasMsg = isShowList && chatData.getCurrentChat() != null && chatData.getCurrentChat().getCount() > 0;
             // The top hint is shown only when the list is visible and the current chat has at
             // least one message.
             topHintManager.setVisible(hasMsg);
             // post queues the refresh on the UI thread after the current work, so it runs once
             // the list is visible again.
             if(changeToVisible){
                 chatList.post(new Runnable() {
                     @Override
                     public void run() {
                         if(chatScrollHelper != null){
                             chatScrollHelper.refresh();
                         }
                     }
                 });
             }
        }
        // Runs even without the cover layout. The safe-chat hint shows when the collection holds
        // one item or none.
        safeChatHintView.setVisibility(chatAdapter.getMsgCollection().getCount() > 1 ? View.GONE : View.VISIBLE);
    }

    public void clearAdapterCache() {
        if(chatAdapter != null){
            chatAdapter.clearVisibleViews();
        }
    }
    
    /**
     * Only appType 1 changes anything, and callers pass the message type here. Example: a chat
     * that was blocked and now reports false gets the unblock toast, while a repeated false shows
     * nothing.
     */
    private void updateGroupFlags(int appType, boolean isNeedSetBlock,
    		boolean isBlockChat, boolean isFreezeChat){
    	if(appType == 1){
            boolean needToastIfAgree = true;
            if(isBlockChat == chatData.isBanned()){
                needToastIfAgree = false;
            }
            chatData.setBanned(isBlockChat);
            if(isBlockChat){
                if(!chatListManager.isEmoticonPanelShown()){
                    chatListManager.hideKeyboard();
                }
            }else{
            	if(needToastIfAgree){
                    activity.showToastRes(R.string.this_nor_group_is_unblock);
            	}
            	
            	// The frozen flag changes only when the chat is not blocked, isNeedSetBlock is
            	// true and the value differs. Unfreezing toasts, and freezing closes the keyboard
            	// unless the emoticon panel is open.
            	if(isNeedSetBlock && isFreezeChat != chatData.isFrozen()){
                    chatData.setFrozen(isFreezeChat);
                    if(isFreezeChat){
                        if(!chatListManager.isEmoticonPanelShown()){
                            chatListManager.hideKeyboard();
                        }
                    }else{
                        activity.showToast(activity.getString2(R.string.norcogroup_is_not_freezed));
                    }
            	}
            }
    	}
    }

    /**
     * The paused flag is the multi-select flag read by showMultipleMenuIfNeeded. The pressed
     * message joins the selection only when it has a menu, and the list is then redrawn to show
     * the selection state.
     */
    public void enterMultiSelect(@NonNull MsgViewData msgData){
        chatData.setPaused(true);
        if(msgData.hasMenu()){
            chatData.addSnapChatViewData(msgData);
        }
        updateInputState();
    	chatAdapter.notifyDataSetChanged();
    }

    /**
     * Clears the paused flag and refreshes the input area and rows. The input area goes back to
     * whatever the chat's flags allow.
     */
    public void clearSelection(){
        chatData.setPaused(false);
        updateInputState();
    	chatAdapter.notifyDataSetChanged();
    }

    /**
     * Without a key or user data nothing changes. Otherwise the checks are tried in this order: a
     * personal speaking ban, then the chat type. Type 0 enables input when its id is not 0. Type 1
     * lets multi-select win, then banned, then frozen. Any other type hides input and header
     * buttons.
     */
    public void updateInputState(){
        if(chatData != null){
            final String _hashKey = chatData.getHashKey();
            if(!TextUtils.isEmpty(_hashKey)){
                final UserViewData userData = baseActivity.getMainApp().getUserViewData();
                if(userData != null){
                    if(userData.isBanSpeak()){
                        // 个人禁言
                        hideInputBar();
                        showFreezeHint(R.string.you_already_ban_speak);
                    }else{
                        int[] values = HashKeys.parse(_hashKey);
                        switch(values[0]){
                            case 0:
                                setInputEnabled(values[1] != 0);
                                break;
                            case 1:
                                // 处理多选模式和禁言提示
                                if(!showMultipleMenuIfNeeded()){
                                    // Header buttons are refreshed only outside multi-select,
                                    // because the multi-select menu has already hidden them.
                                    updateBarButton();
                                    // 单群禁言、冻结
                                    if(values[0] == 1 && chatData.isBanned()){
                                        showFreezeHint(R.string.this_nor_group_frozen_hint);
                                    }else if(chatData.isFrozen()){
                                        showFreezeHint(R.string.norcogroup_is_banned);
                                    }else{
                                        inputBar.setVisibility(View.VISIBLE);
                                        inputBarBottom.setVisibility(View.VISIBLE);
                                        inputDivider.setVisibility(View.VISIBLE);
                                        multipleMenu.setVisibility(View.INVISIBLE);
                                        freezeHintLayout.setVisibility(View.INVISIBLE);
                                    }
                                }

                                break;
                            // Unknown chat types get no input and no header buttons.
                            default:
                                hideInputBar();
                                hideBarButtons();
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Multi-select wins over the enabled flag. When input is disabled the bar becomes INVISIBLE,
     * so it keeps its space, while the bottom part is GONE.
     */
    private void setInputEnabled(boolean isEnabled){

        if(!showMultipleMenuIfNeeded()){
            inputBar.setVisibility(isEnabled ? View.VISIBLE : View.INVISIBLE);
            inputBarBottom.setVisibility(isEnabled ? View.VISIBLE : View.GONE);
            inputDivider.setVisibility(isEnabled ? View.VISIBLE : View.INVISIBLE);
            freezeHintLayout.setVisibility(View.INVISIBLE);
            multipleMenu.setVisibility(View.INVISIBLE);
            updateBarButton();
        }
    }

    /**
     * Returns true after showing the multi-select menu, so callers skip their own layout. Copy and
     * delete follow action checks 1 and 3, while quote, forward and memo are hidden.
     */
    private boolean showMultipleMenuIfNeeded(){
        boolean result = false;
        if(chatData.isPaused()){
            multipleMenu.setVisibility(View.VISIBLE);
            inputDivider.setVisibility(View.VISIBLE);
            inputBar.setVisibility(View.INVISIBLE);
            inputBarBottom.setVisibility(View.GONE);
            freezeHintLayout.setVisibility(View.INVISIBLE);
            copyButton.setEnabled(chatData.isActionEnabled(1));
            quoteButton.setVisibility(View.GONE);
            transmitButton.setVisibility(View.GONE);
            memoButton.setVisibility(View.GONE);
            deleteButton.setEnabled(chatData.isActionEnabled(3));
            chatListManager.hideKeyboard();
            chatListManager.resetMode();
            hideBarButtons();
            result = true;
        }
        return result;
    }

    private void showFreezeHint(int hintRes){
        freezeHintLayout.setVisibility(View.VISIBLE);
        inputDivider.setVisibility(View.INVISIBLE);
        inputBar.setVisibility(View.INVISIBLE);
        inputBarBottom.setVisibility(View.GONE);
        chatListManager.hideKeyboard();
        chatListManager.resetMode();
        multipleMenu.setVisibility(View.INVISIBLE);
        freezeHintText.setText(activity.getString2(hintRes));
        // Showing a freeze hint also clears the footer's draft, so text typed before the ban does
        // not remain.
        setEditState(null);
    }

    /**
     * Uses GONE for every part, so the input area takes no space, unlike the INVISIBLE used by the
     * other layouts.
     */
    private void hideInputBar(){
        inputBar.setVisibility(View.GONE);
        inputBarBottom.setVisibility(View.GONE);
        multipleMenu.setVisibility(View.GONE);
        inputDivider.setVisibility(View.GONE);
        chatListManager.hideKeyboard();
        chatListManager.resetMode();
    }

    /**
     * Only a one-to-one chat whose id is 5 gets the image button (mode 3); every other chat gets
     * the detail button (mode 0).
     */
    private void updateBarButton(){
        if(chatData == null || activity.getHeadMenu() == null) return;
        final String _hashKey = chatData.getHashKey();
        if(!TextUtils.isEmpty(_hashKey)){
            int[] values = HashKeys.parse(_hashKey);
            if(values[0] == 0){
                if(values[1] == 5){
                    setBarButtonMode(3);
                }else{
                    setBarButtonMode(0);
                }
            }else{
                setBarButtonMode(0);
            }
        }
    }

    /**
     * The mode resets to 0 only when a header menu exists; without one the stored mode is left
     * unchanged.
     */
    private void hideBarButtons(){
        final HeadMenu headMenu = activity.getHeadMenu();
        if(headMenu != null){
            barButtonMode = 0;
            headMenu.setItemVisible(0, false);
            headMenu.setItemVisible(1, false);
        }
    }

    /**
     * Mode 1 shows the call icon with a red dot while the video_call guide is unseen, mode 3 shows
     * the image icon and any other value shows the detail icon.
     */
    private void setBarButtonMode(int buttonMode){
        final  HeadMenu headMenu = activity.getHeadMenu();
        if(headMenu != null){
            barButtonMode = buttonMode;
            if(barButtonMode == 1){
                headMenu.setItem(0, true, R.drawable.bar_btn_call);
                headMenu.setItemRedDot(0, activity.getMainApp().getGuideBubbleMgr().shouldShowGuide(activity, "video_call"));
            }else if(barButtonMode == 3){
                headMenu.setItem(0, true, R.drawable.bar_btn_image);
            }else{
                headMenu.setItem(0, true, R.drawable.bar_btn_detail);
            }
        }
    }

    /**
     * The dialog is created once and reused. Showing it again dismisses the current one first.
     * Cancelling it calls backWithRelease and leaves this screen.
     */
    public void showLoadingDialog(boolean isShow){
        if(isShow){
            if(loadingDialog == null){
                loadingDialog = new LoadingDialog(activity);
            }
            if(loadingDialog.isShowing()){
                loadingDialog.dismiss();
            }
            loadingDialog.show(activity.getString2(R.string.please_wait), new LoadingDialog.CancelCallback() {
                @Override
                public boolean onCancel() {
                    activity.backWithRelease();
                    return true;
                }
            });
        }else{
            if(loadingDialog != null && loadingDialog.isShowing()){
                loadingDialog.dismiss();
            }
        }
    }
    
    /** A closed chat stops following the groups and contacts, released or not. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check matters because release sets chatAdapter to null after it has already
        // removed these observers.
        if(chatAdapter != null) {
        	activity.getMainApp().getNormalGroupManager().removeObserver(chatAdapter);
        	activity.getMainApp().getContactMgr().removeObserver(chatAdapter);
        }
    }

    /**
     * The order matters. detach and the refresh listener removal both use chatData, so they run
     * before it is set to null. Afterwards activity is null, and most methods here would then fail
     * with a NullPointerException, so the instance must not be used again.
     */
    @Override
    public void release(){
        super.release();
        if(chatData != null){
            chatData.detach(activity.hashCode());
        }        
        if(chatAdapter != null) {
        	chatAdapter.release();
        	activity.getMainApp().getNormalGroupManager().removeObserver(chatAdapter);
        	activity.getMainApp().getContactMgr().removeObserver(chatAdapter);
        }
        if(chatList != null){
            chatList.releaseAllResource();
        }
        if(chatListManager != null){
            chatListManager.release();
        }
        if(topHintManager != null){
            topHintManager.release();
        }
        if(loadingDialog != null){
            loadingDialog.release();
        }

        // The listener is removed through the same helper that initClickListeners added it to.
        if(refreshListener != null){
            if(chatData != null){
                chatData.getOtherManager().removeRefreshListener(refreshListener);
            }
            refreshListener = null;
        }

        if(alertDialog != null){
            alertDialog.dismiss();
            alertDialog = null;
        }
        if(newDialog != null){
            newDialog.dismiss();
            newDialog = null;
        }

        // The file listeners are removed by the same keys that setActivity registered them under.
        if(activity!=null&&activity.getMainApp().getFileDataSource()!=null) activity.getMainApp().getFileDataSource().removeListener("video_notify_msg");
        if(activity!=null&&activity.getMainApp().getFileDataSource()!=null) activity.getMainApp().getFileDataSource().removeListener("notify_msg");
        activity.getMainApp().getSafeChatFragment().clear();
        
    	// The references are dropped after all cleanup that needs them, so nothing later in this
    	// method reads these fields.
    	chatData = null;
    	chatList = null;
    	chatListManager = null;
    	loadingDialog = null;
    	chatAdapter = null;
    	resizeLayout = null;
    	activity = null;

        if(msgSortMap != null){
            for(LinkedList<Integer> item : msgSortMap.values()){
                if(item != null){
                    item.clear();
                }
            }
            msgSortMap.clear();
        }
        msgSortMap = null;
    }

    /**
     * Manages the strip over the list: the unread-count hint, the send-fail hint and the short
     * earphone hint. It shares isRequesting, chatAdapter, chatList and chatData with the outer
     * view, so its taps use the same one-request-at-a-time rule.
     */
    class TopHintManager {

        private RelativeLayout unreadHintLayout = null;
        private TextView notReadHintText = null;
        private TextView notSendHintText = null;
        private TextView earphoneHintText = null;

        /**
         * Stored even when the hint is hidden. The handler compares it with each reply to log and
         * update only real changes.
         */
        private int notReadNum = 0;
        /**
         * Counts refresh finishes while the unread hint is visible. It stops at 2 and is never
         * reset, so the hint is re-checked at most twice per view.
         */
        private int notReadShowCount = 0;

        // 发送失败
        private int firstSendFailTime = 0;
        /**
         * Together with the time above, it holds the latest send-fail report. The hidden flag
         * starts true, so nothing shows before the first setSendFail.
         */
        private int firstSendFailNum = 0;
        private boolean sendFailHintHidden = true;

        TopHintManager(View rootView){

            unreadHintLayout = (RelativeLayout)rootView.findViewById(R.id.rl_unread_or_unsend_hint);
            unreadHintLayout.setVisibility(View.GONE);
            notReadHintText = (TextView)rootView.findViewById(R.id.hint_not_read_msg);
            notReadHintText.setVisibility(View.GONE);
            notSendHintText = (TextView)rootView.findViewById(R.id.hint_not_send_msg);
            notSendHintText.setVisibility(View.GONE);
            earphoneHintText = (TextView)rootView.findViewById(R.id.hint_ear_mode);
            earphoneHintText.setVisibility(View.GONE);

            // Sends the first-unread jump only when no request is pending, the key is not empty
            // and the adapter accepts beginRefresh. The adapter is flagged for an unread jump
            // first.
            notReadHintText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(!isRequesting){
                        String hashKey = getHashKey();
                        if(hashKey != null && !hashKey.equals("") && chatAdapter.beginRefresh()){
                            chatAdapter.setUnreadJump(true);
                            AppLog.debug("ChatView, TopHintMgr, clickEvent," +
                                            "request first not read num, hk=" + hashKey);
                            isRequesting = true;
                            PmRequest pmRequest = PmRequest.createTypeTwentyTwo(hashKey);
                            activity.registerProcessMessage(pmRequest);
                        }
                    }
                }
            });

            // Acts only when the adapter's refresh state is 0. If the fail time is not earlier
            // than the first visible message, the hint just hides; otherwise a jump to that time
            // is requested.
            notSendHintText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(!isRequesting){
                        String hashKey = getHashKey();
                        if(hashKey != null && !hashKey.equals("") && chatAdapter.getRefreshState() == 0){
                            int time = checkTimeRange(firstSendFailTime);
                            if(time == -1){
                                notSendHintText.setVisibility(View.GONE);
                            }else{
                                AppLog.debug("ChatView, TopHintMgr, clickEvent," +
                                                " request jump to recently send fail msg, hk=" + hashKey + ", time=" + time);
                                isRequesting = true;
                                PmRequest pmRequest = PmRequest.createWithIndex(hashKey, time);
                                activity.registerProcessMessage(pmRequest);
                            }
                        }
                    }
                }
            });
        }

        /**
         * Drops the view references. Later calls that reach these views, such as setNotReadNum,
         * would then fail.
         */
        void release(){
            unreadHintLayout = null;
            notReadHintText = null;
            notSendHintText = null;
            earphoneHintText = null;
        }

        /**
         * A fade still running from an earlier hint is cleared first, so it cannot hide the new
         * text. The fade-out starts 1.5 s after the hint becomes visible.
         */
        private void showEarphoneHint(){
            if(earphoneHintText.getAnimation() != null){
                earphoneHintText.clearAnimation();
            }
            earphoneHintText.setVisibility(View.VISIBLE);

            activity.postDelayedView(new Runnable() {
                @Override
                public void run() {
                    ViewAnimator.fadeOut(activity, earphoneHintText, null);
                }
            }, 1500L);
        }

        /**
         * Suppressed while the account-block hint applies, so the two do not overlap.
         */
        void showAudioModeHint(boolean isSpeaker){
            if(!isAccountBanned){
                earphoneHintText.setText(activity.getString(isSpeaker ? R.string.earphone_mode_toast : R.string.mic_mode_toast));
                showEarphoneHint();
            }
        }

        void setVisible(boolean isShow){
        	if (unreadHintLayout != null)
            {
                unreadHintLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
            }
        }

        int getNotReadNum(){
            return notReadNum;
        }

        /**
         * Negative counts are ignored and leave the stored value. The hint shows only from 10 to
         * 200: 50 shows the formatted text, while 9 or 250 hide it but are still stored.
         */
        void setNotReadNum(int num){
            AppLog.debug("TopHintManager, set not read num:" + num);
            if(num >= 0){
                if(num >= 10 && num <= 200){
                    notReadHintText.setText(
                            String.format(activity.getString2(R.string.have_n_new_msg), num));
                    notReadHintText.setVisibility(View.VISIBLE);
                    notReadNum = num;
                }else{
                    notReadHintText.setVisibility(View.GONE);
                    notReadNum = num;
                }
            }
        }

        /**
         * Counts only while the hint is visible. After the first finish the hint hides once the
         * loaded message count reaches the unread count, and it always hides after the second.
         * Example: 30 unread and 20 loaded keeps it, and the next finish hides it.
         */
        void onRefreshFinish(){
            if(notReadHintText.getVisibility() == View.VISIBLE && notReadShowCount < 2){
                notReadShowCount++;
                boolean isHide = false;
                if(notReadShowCount == 1){
                    ChatMsgListener messgeData = chatData.getCurrentChat();
                    // Returning here still leaves the count increased, so the next finish counts
                    // as the second and hides the hint.
                    if(messgeData == null) return;
                    int dataNum = messgeData.getCount();
                    isHide = dataNum >= notReadNum;

                    AppLog.debug("ChatView, TopHintManager, refresh finish," +
                            "notReadHint,compute num=" + notReadShowCount +
                            ", not read num=" + notReadNum + ", col all num=" + dataNum);

                }else if(notReadShowCount == 2){
                    isHide = true;
                }
                if(isHide){
                    notReadHintText.setVisibility(View.GONE);
                }
            }
        }

        // 发送失败消息提示
        void setSendFail(int time, int num){
            AppLog.debug("ChatView,TopHintManager, set first send fail smg time, " +
                    "time=" + time + ", num=" + num);
            // Each report arms the hint again, even after it was hidden, and it is checked right
            // away against the first visible message.
            this.firstSendFailTime = time;
            this.firstSendFailNum = num;
            this.sendFailHintHidden = false;
            checkSendFailHint();
        }

        void checkSendFailHint(){
            // This is re-evaluated only while the hint counts as shown. Once it is hidden, only
            // a new report through setSendFail can bring it back.
            if(!sendFailHintHidden){
                int checkPos = checkTimeRange(firstSendFailTime);

                // Hidden when the count is 0, the time is negative or the first visible message is
                // not later than the fail time. Example: fail time 100 with first visible time 150
                // gives 150 and the hint shows, while first visible time 90 hides it.
                sendFailHintHidden = firstSendFailNum == 0 || firstSendFailTime < 0 || checkPos == -1;

                notSendHintText.setVisibility(sendFailHintHidden ? View.GONE : View.VISIBLE);
                if(!sendFailHintHidden){
                    notSendHintText.setText(
                            String.format(activity.getString2(R.string.have_n_msg_not_send), firstSendFailNum));
                }

                AppLog.debug("ChatView,TopHintManager, check send fail hint visible, " +
                        "checkRangeReturn="+checkPos+", isHide="+sendFailHintHidden);
            }
        }

        // 返回首个可见项的时间, 指定时间不早于它时返回-1
        int checkTimeRange(int time){
            int result = -1;

            // Also returns −1 when the adapter, the list or the current chat is missing. The
            // position used is the list's first visible position, passed straight to getTimeAt.
            if(chatAdapter == null || chatList == null) return result;

            ChatMsgListener listener = chatData.getCurrentChat();
            if(listener == null) return result;

            int pos = chatList.getFirstVisiblePosition();
            int posTime = listener.getTimeAt(pos);

            AppLog.debug("ChatView,TopHintManager, check time range, " +
                    "visPos=" + pos + ", time=" + listener.getTimeAt(pos));

            // Example: with first visible time 150, input 100 returns 150, while input 150 or 200
            // returns −1.
            if(time < posTime){
                result = posTime;
            }
            return result;
        }

        /**
         * Starts at 0 and is −1 only after a report with time −1. The outer view treats −1 as
         * nothing pending.
         */
        int getFirstSendFailTime(){
            return firstSendFailTime;
        }
    }
}
