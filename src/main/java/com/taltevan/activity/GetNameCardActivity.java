/*
 * Lets the user pick a contact to send as a name card. The view's selection members become the
 * page's selection, and a search icon fills the head menu. On home, if the activity stack's top is
 * the chat page, it switches to that chat by hash key and runs back handling. Otherwise it returns
 * to the previous activity.
 */
package com.taltevan.activity;

import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithSelection;
import com.taltevan.view.GetNameCardView;
import com.taltevan.viewData.BaseViewData;

import im.taltevan.R;

/**
 * 发名片时选择人界面
 */
public class GetNameCardActivity extends BaseActivityWithSelection<BaseViewData> {
    /**
     * Chat type from "cur_chat_type", 0 when absent, passed to the view as its mode.
     */
    public int curChatType = 0;
    private String hashKey = null;
    private GetNameCardView cardView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setActivityClass(GetNameCardActivity.class);
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(true);

        cardView = GetNameCardView.newInstance(this);
        readIntentExtras();
        // Runs after readIntentExtras, so the view already has its chat id and mode when its
        // members are read.
        setSelection(cardView.getSelectionModel().getMembers());
        setToolbarContent(cardView);
        setTitle(R.string.get_card_member);
    }


    @Override
    public void showSearchButton() {
        headMenu.setItem(0, true, R.drawable.btn_search);
    }

    @Override
    public void onHomeSelected() {
        String topActivityName = getMainApp().getActivityStack().getTopActivityName();
        if(topActivityName != null && topActivityName.equals(ChatActivity.class.getName())) {
            ActivitySwitcher.switchToChatActivity(this, hashKey, "");
            onBackPressed();
        }else {
            switchToLastActivity();
        }
    }

    @Override
    protected void onLayoutReady() {

    }

    private void readIntentExtras() {
        hashKey = getIntent().getStringExtra("hashKey");
        curChatType = getIntent().getIntExtra("cur_chat_type", 0);
        cardView.setChatId(hashKey);
        cardView.setMode(curChatType);
    }
}
