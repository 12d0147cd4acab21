/*
 * Hosts the chat screen for the conversation held in the app's ChatMsgManager, and keeps a
 * ChatView in step with that shared state. processIntent adopts the manager's current key and name
 * when no chat is active. restoreChatState rebinds the view, marks the chat as current, restores
 * the draft and starts sync. onPrepareExit reverses this: it saves the draft, registers a close
 * message and pauses sync. The manager's visible flag is set false on start, on resume and on
 * destroy, and true on prepare exit and post exit. initHeadMenu is the exit path, and it picks the
 * main screen or the group or channel screen underneath.
 */
package com.taltevan.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.chatMsg.ChatMsgManager;
import com.taltevan.chatMsg.EditState;
import com.taltevan.core.MainApp;
import com.taltevan.misc.TimeUtil;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.objects.HashKeys;
import com.taltevan.objmgr.channel.RecentListManager;
import com.taltevan.processPM.ProcessMessage;
import com.taltevan.view.ChatView;

public class ChatActivity extends BaseActivityWithToolBar {
    /**
     * Becomes true only in initHeadMenu. onPrepareExit then resets photo selection and the
     * selected position, and passes the flag on in the close message.
     */
    private boolean leavingChat = false;
    /**
     * Makes the snap-hide for IS_FROM_MAIN happen once per visit; initHeadMenu resets it.
     */
    private boolean messageShown = false;
    private ChatView chatView = null;

    @Override
    protected boolean processIntent(Bundle savedInstanceState) {
        ChatMsgManager chatMsgManager = getMainApp().getChatMsgManager();

        // When the manager has no active key, the current key and name are made active. If that
        // key is empty too, the error is logged and setup fails.
        if (TextUtils.isEmpty(chatMsgManager.getHashKey())) {
            String hashKey = chatMsgManager.getCurrentHashKey();
            if (TextUtils.isEmpty(hashKey)) {
                TaltevanLog.error("log_debug", " hashKey is null, hashKey = " + hashKey);
                return false;
            }
            chatMsgManager.setCurrentChat(hashKey, chatMsgManager.getCurrentName());
        }

        chatView = ChatView.newInstance(this);
        setExitFlag(false);
        setToolbarContent(chatView);
        return true;
    }

    @Override
    public boolean isHeadMenuEnabled() {
        return true;
    }

    @Override
    public void initHeadMenuButtons() {
        chatView.updateHeadMenu();
    }

    public ChatView getChatView() {
        return chatView;
    }

    @Override
    protected boolean interceptBack() {
        // The panel is closed before the base class decides whether back is intercepted.
        chatView.closePanel();
        return super.interceptBack();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        String hashKey = getMainApp().getChatMsgManager().getHashKey();
        // With no active chat or no view the screen exits through initHeadMenu; otherwise the view
        // reloads its local data.
        if (TextUtils.isEmpty(hashKey) || chatView == null) {
            initHeadMenu();
        } else {
            chatView.initLocalData();
        }

    }

    @Override
    protected boolean restoreChatState() {
        String hashKey = getMainApp().getChatMsgManager().getHashKey();

        // Without an active key this returns false before touching the view.
        if (TextUtils.isEmpty(hashKey)) {
            TaltevanLog.error("log_debug", " hashKey is null,hashKey = " + hashKey);
            return false;
        }

        chatView.setActivity(this);

        MainApp mainApp = getMainApp();

        ChatMsgManager chatMsgManager = mainApp.getChatMsgManager();

        mainApp.setCurrentHashKey(chatMsgManager.getHashKey());

        // For group chats the refresh flag is raised only around this one initLocalData call and
        // then cleared.
        if (chatMsgManager.isGroupFlag()) {
            chatMsgManager.setNeedRefresh(true);
        }
        chatView.initLocalData();
        chatMsgManager.setNeedRefresh(false);
        // The stored draft is put back before sync and the safe chat fragment resume.
        restoreEditState();

        mainApp.getPeriodicTicker().startSync();
        mainApp.getSafeChatFragment().resume();
        mainApp.getActivityStack().pruneStack();

        boolean fromMain = getIntent().getBooleanExtra("IS_FROM_MAIN", false);

        chatView.bindBarData();
        // A launch from the main screen hides the snap view once; messageShown stops later
        // restores in the same visit from hiding it again.
        if (fromMain && !messageShown) {
            messageShown = true;
            chatView.setSnapVisible(false);
        }
        chatMsgManager.setRefreshing(false);

        // One-to-one chats show the snap panel, while group chats refresh snap data and hide it.
        if (!chatMsgManager.isGroupFlag()) {
            chatView.showSnapPanel();
        } else {
            chatMsgManager.refreshSnapData();
            chatView.hideSnapPanel();
        }
        return true;
    }

    @Override
    protected boolean handleBackKey() {
        ChatMsgManager chatMsgManager = getMainApp().getChatMsgManager();
        // The back key is always consumed. In snap mode it shows the snap panel again. Otherwise
        // the view may consume it, and if the view does not, the chat is left through
        // initHeadMenu.
        if (chatMsgManager != null && chatMsgManager.isSnapModeVisible()) {
            chatView.showSnapPanel();
        } else {
            if (!chatView.consumeBack()) {
                initHeadMenu();
            }
        }
        return true;
    }

    @Override
    protected void onLayoutReady() {
        // Each laid-out chat screen is pushed onto the app's activity stack.
        getMainApp().getActivityStack().push(this);
    }

    public void initHeadMenu() {
        setExitFlag(true);
        leavingChat = true;

        MainApp mainApp = getMainApp();
        // With more than one activity the main screen opens. With one, the stack's top name
        // decides: NormalGroupActivity or ChannelActivity marks an exit as pending and returns to
        // it, while null or any other name opens the main screen.
        if (mainApp.getActivityCount() > 1) {
            ActivitySwitcher.openMainActivityDefault(this);
        } else {
            String topActivityName = mainApp.getActivityStack().getTopActivityName();
            if (topActivityName == null) {
                ActivitySwitcher.openMainActivityDefault(this);
            } else if (topActivityName.equals(NormalGroupActivity.class.getName())
                    || topActivityName.equals(ChannelActivity.class.getName())) {
                mainApp.markExitPending();
                switchToLastActivity();
            } else {
                ActivitySwitcher.openMainActivityDefault(this);
            }
        }
        // The screen is closed, then the view drops any pending back state and message 26 is
        // registered.
        onBackPressed();

        if (chatView != null) {
            chatView.consumeBack();
        }

        registerProcessMessage(ProcessMessage.create(26));
        messageShown = false;
    }

    /**
     * Saves the draft under the active key, or under the current key when no key is active, and
     * returns if both are empty. The recent list is updated only when its item differs from the
     * draft label. An empty label writes "" with time 0. A non-empty label writes server seconds,
     * but only when part 0 or part 1 of the parsed key is non-zero. Message 54 then carries the
     * key, label, content and that time. For example, label "hi" on a key that parses to 0 and 0
     * skips the update but still sends the message with time 0.
     */
    private void afterLayout() {
        MainApp mainApp = getMainApp();
        EditState chatEditState = chatView.getDraft();
        ChatMsgManager chatMsgManager = mainApp.getChatMsgManager();
        RecentListManager recentListManager = mainApp.getRecentListManager();

        String hashKey;
        hashKey = chatMsgManager.getHashKey();

        if (TextUtils.isEmpty(hashKey)) {
            hashKey = chatMsgManager.getCurrentHashKey();
        }
        if (TextUtils.isEmpty(hashKey)) {
            return;
        }

        String label = chatEditState.getLabel();
        chatMsgManager.putCallback(hashKey, chatEditState);
        if (recentListManager.isItemChanged(hashKey, label)) {
            int serverTime = 0;
            if (TextUtils.isEmpty(label)) {
                recentListManager.updateItem(hashKey, "", 0, this);
            } else {
                if (HashKeys.parse(hashKey)[0] != 0 || HashKeys.parse(hashKey)[1] != 0) {
                    serverTime = TimeUtil.getServerSeconds();
                    recentListManager.updateItem(hashKey, label, serverTime, this);
                }
            }
            ProcessMessage pm = ProcessMessage.create(54);
            pm.setHashKey(hashKey);
            pm.setLabel(chatEditState.getLabel());
            pm.setContent(chatEditState.getContent());
            pm.setServerTime(serverTime);
            registerProcessMessage(pm);
        }
    }

    /**
     * The view always receives the stored draft, even a null one. Message 25 is registered only
     * when no draft was stored for the active key.
     */
    private void restoreEditState() {
        ChatMsgManager chatMsgManager = getMainApp().getChatMsgManager();
        EditState chatEditState = chatMsgManager.getCallback(chatMsgManager.getHashKey());
        chatView.setDraft(chatEditState);
        if (chatEditState == null) {
            registerProcessMessage(ProcessMessage.create(25));
        }
    }

    @Override
    protected void onPrepareExit() {
        // Media is cleared (when the chat is left: a photo picker opened from it still needs it)
        // and the draft saved before the close message; sync and notifications are paused to
        // mirror restoreChatState.
        if (leavingChat && getMainApp().getPhotoSelectHolder() != null) {
            getMainApp().getPhotoSelectHolder().reset();
        }
        afterLayout();
        ChatMsgManager chatMsgManager = getMainApp().getChatMsgManager();
        chatMsgManager.setVisible(true);

        registerProcessMessage(ProcessMessage.obtainChatClose(leavingChat));
        getMainApp().getPeriodicTicker().stopSync();
        getMainApp().getSafeChatFragment().pause();

        // The selected position is reset to -1 only when the chat is really being left.
        if (leavingChat) {
            chatMsgManager.setSelectedPosition(-1);
        }

        chatView.onLeave();

        // After the view's onLeave, every stored draft is loaded into the copy manager.
        getMainApp().getChatMsgManager().getCopyMgr().loadAll(
                chatMsgManager.getCallbacks());

        super.onPrepareExit();
    }

    @Override
    public void onPostExit() {
        getMainApp().getPeriodicTicker().stop();
        getMainApp().getPeriodicTicker().stop();
        getMainApp().getChatMsgManager().setVisible(true);

        super.onPostExit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // While the chat is on screen the manager's visible flag is false.
        getMainApp().getChatMsgManager().setVisible(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        getMainApp().getChatMsgManager().setVisible(false);
    }

    @Override
    public void onDestroy() {
        // Audio stops before the base class tears down, and the view is released after it.
        getMainApp().getChatMsgManager().setVisible(false);
        getMainApp().getAudioController().stop();
        super.onDestroy();
        chatView = null;
    }

}
