/*
 * Shows chat message records in a ChatMsgRecordView. It can locate one message, given by the
 * fingerprint, hash key and server id in the intent. Home either leaves selection mode or exits.
 * On exit it clears the chat manager's selection and view data and registers message 58. Prepare
 * exit saves the view's state, and post exit stops the periodic ticker.
 */
package com.taltevan.activity;

import android.os.Bundle;
import android.view.MenuItem;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.chatMsg.ChatMsgManager;
import com.taltevan.processPM.ProcessMessage;
import com.taltevan.view.ChatMsgRecordView;

public class ChatMsgRecordActivity extends BaseActivityWithToolBar {
    private ChatMsgRecordView recordView = null;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        setActivityClass(ChatMsgRecordActivity.class);
        super.onCreate(savedInstanceState);
        // The view is created before initHeadMenu, which writes the locate fields into it.
        recordView = ChatMsgRecordView.newInstance(this);
        setExitFlag(false);
        initHeadMenu();
        setToolbarContent(recordView);
        initBackListener();
    }

    public ChatMsgRecordView getRecordView() {
        return recordView;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Menu items are delegated to the base class handler.
        return super.handleMenuItem(item);
    }

    @Override
    public boolean isHeadMenuEnabled() {
        return true;
    }

    @Override
    public void initHeadMenuButtons() {

    }

    @Override
    protected void onLayoutReady() {
    }

    @Override
    public void onHomeSelected() {
        // In selection mode, home only leaves selection and the screen stays open.
        if (recordView != null && recordView.isSelectionMode()) {
            recordView.exitSelection();
        } else {
            setExitFlag(true);
            switchToLastActivity();
            onBackPressed();
            ChatMsgManager chatMsgManager = getMainApp().getChatMsgManager();
            // Each part of the shared state is cleared only if present. The selected data is
            // emptied and then nulled. The view data root is emptied and the message interceptor
            // is removed.
            if (chatMsgManager.getSelectedData() != null) {
                chatMsgManager.getSelectedData().clear();
                chatMsgManager.setSelectedData(null);
            }
            if (chatMsgManager.getViewDataRoot() != null) {
                chatMsgManager.getViewDataRoot().clear();
                chatMsgManager.setMsgInterceptor(null);
            }
            registerProcessMessage(ProcessMessage.create(58));
        }
    }

    @Override
    protected void onPrepareExit() {
        super.onPrepareExit();
        // The base prepare-exit runs first. The null check covers calls after onDestroy has
        // dropped the view.
        if (recordView != null)
        	recordView.saveState();
    }
    
    @Override
    protected void onPostExit() {
        getMainApp().getPeriodicTicker().stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        recordView = null;
    }

    private void initHeadMenu() {
        recordView.setLocateFingerprint(
                getIntent().getStringExtra("locate_msg_fingerprint"));
        recordView.setLocateHashKey(
                getIntent().getStringExtra("locate_hash_key"));
        // A missing server id defaults to 0.
        recordView.setLocateServerId(
                getIntent().getIntExtra("msg_server_id", 0));
    }
}
