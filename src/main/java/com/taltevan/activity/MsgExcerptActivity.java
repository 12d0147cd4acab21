/*
 * Displays the message text passed in "msg_content" in a MsgExcerptView and records where it was
 * opened from. On home, source 2 returns to the previous activity. Any other source reopens a chat
 * using the hash key the app holds: the regular chat for resource 0, or the safe chat for resource
 * 1. The back action runs in every case.
 */
package com.taltevan.activity;

import android.os.Bundle;

import com.taltevan.view.MsgExcerptView;

/**
 * 客户端消息摘要 Activity
 */
public class MsgExcerptActivity extends BaseActivity {

    private MsgExcerptView excerptView = null;
    private int sourceType; // 消息摘要Activity开启来源
    private int resourceType = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setActivityClass(MsgExcerptActivity.class);
        super.onCreate(savedInstanceState);

        setReleaseOnSwitchOut(true);
        excerptView = MsgExcerptView.newInstance(this);

        startBackgroundService();
        showView(excerptView);

    }

    /**
     * Reads the three extras and hands the text to the view. sourceType and resourceType, both
     * defaulting to 0, are kept for onHomeSelected.
     */
    private void startBackgroundService() {
        String msg = getIntent().getStringExtra("msg_content");
        sourceType = getIntent().getIntExtra("msg_source", 0);
        resourceType = getIntent().getIntExtra("msg_resource", 0);
        excerptView.setContent(msg);
    }



    @Override
    protected void onLayoutReady() {

    }

    @Override
    public void onHomeSelected() {
        if (sourceType == 2) {
            switchToLastActivity();
        } else {
            // With any resource type other than 0 or 1, no chat is opened and only the back action
            // runs.
            if (resourceType == 0) {
                getMainApp().getChatMsgManager().setVisible(true);
                ActivitySwitcher.switchToChatActivity(this, getMainApp().getChatMsgManager().getHashKey(), "");
            } else if (resourceType == 1) {
                getMainApp().getSafeChatFragment().setForeground(true);
                ActivitySwitcher.openSafeChatWithHash(this, getMainApp().getSafeChatFragment().getChatHashKey(), "");
            }
        }
        onBackPressed();
    }

}
