/*
 * Shows a chat's images in a ChatImageView. The app's chat image loader is released at setup and
 * again on destroy, and it is registered to this activity once layout is ready. Home asks the chat
 * manager to refresh and returns to the previous screen.
 */
package com.taltevan.activity;

import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.view.ChatImageView;

import im.taltevan.R;

public class ChatImageActivity extends BaseActivityWithToolBar {
    private ChatImageView imageView = null;

    @Override
    protected boolean processIntent(Bundle savedInstanceState) {
        setExitFlag(false);
        imageView = ChatImageView.newInstance(this);
        getMainApp().getChatImageLoader().release();
        setToolbarContent(imageView);
        setTitle(R.string.chat_images);
        return true;
    }

    @Override
    protected void onLayoutReady() {
        getMainApp().getChatImageLoader().registerHandler(this);
    }

    @Override
    protected boolean handleBackKey() {
        // Whether back is consumed is left entirely to the view.
        return imageView.handleBackPress();
    }

    @Override
    public void onHomeSelected() {
        setExitFlag(true);
        getMainApp().getChatMsgManager().setNeedRefresh(true);
        switchToLastActivity();
        onBackPressed();
    }

    @Override
    public boolean isHeadMenuEnabled() {
        return true;
    }

    @Override
    public void initHeadMenuButtons() {
        // The choose item goes into slot 0 but starts hidden.
        headMenu.setItem(0, false, R.string.chat_imgage_choose);
        headMenu.setItemVisible(0, false);
    }

    @Override
    public void onDestroy() {
        getMainApp().getChatImageLoader().release();
        // The head menu is cleared before the base destroy runs.
        headMenu = null;
        super.onDestroy();
    }
}
