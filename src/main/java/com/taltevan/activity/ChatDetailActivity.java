/*
 * Shows the details of one chat in a ChatDetailView, with a report item in the head menu. The
 * chat's hash key and name are read from the intent on every resume. Home returns to the chat
 * activity for that key and name and asks the chat manager to refresh.
 */
package com.taltevan.activity;

import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.view.ChatDetailView;

import im.taltevan.R;

public class ChatDetailActivity extends BaseActivityWithToolBar {
    /**
     * Intent extra keys that initHeadMenu reads.
     */
    public static String DETAIL_HASH_KEY = "detail_hash_key";
    public static String CHAT_NAME = "chat_name";

    private ChatDetailView detailView = null;
    private String hashKey = null;
    private String chatName = null;

    @Override
    protected void onPostExit() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setActivityClass(ChatDetailActivity.class);
        super.onCreate(savedInstanceState);
        setExitFlag(false);
        detailView = ChatDetailView.newInstance(this);
        setToolbarContent(detailView);
    }

    private void initHeadMenu() {
        hashKey = getIntent().getStringExtra(DETAIL_HASH_KEY);
        detailView.setHashKey(hashKey);
        chatName = getIntent().getStringExtra(CHAT_NAME);
        setTitle(R.string.chat_detail);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // initHeadMenu runs before super.onResume, so the key, name and title are set again on
        // each resume.
        initHeadMenu();
        super.onResume();
    }

    @Override
    protected void onLayoutReady() {
    }

    @Override
    public boolean isHeadMenuEnabled() {
        return true;
    }

    @Override
    public void initHeadMenuButtons() {
        // Slot 0 gets type 0 and the report text.
        headMenu.setItemType(0, 0);
        headMenu.setItem(0, false, R.string.report);
    }

    @Override
    public void onHomeSelected() {
        setExitFlag(true);
        // ChatActivity.restoreChatState clears this refresh flag after its local load.
        getMainApp().getChatMsgManager().setNeedRefresh(true);
        ActivitySwitcher.switchToChatActivity(this, hashKey, chatName);
        onBackPressed();
    }
}
