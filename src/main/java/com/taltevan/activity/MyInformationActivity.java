/*
 * Shows the user's own profile in a MyInformationView. When launched from a chat, it also
 * remembers that chat's hash key and name. On home, the previous activity's class name on the
 * app's activity stack chooses the destination. A chat reopens the remembered chat only if the
 * launch came from a chat. The initialize screen opens the main page at index 3, and anything else
 * returns to the previous activity.
 */
package com.taltevan.activity;

import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.misc.AppLog;
import com.taltevan.view.MyInformationView;

import im.taltevan.R;

/**
 * 我的信息类
 */
public class MyInformationActivity extends BaseActivityWithToolBar {

    /**
     * Public extra keys through which launchers pass the chat context; is_from_chat decides
     * whether the other two are read.
     */
    public static String EXTRA_CHAT_NAME = "chat_name";
    public static String EXTRA_CHAT_HASHKEY = "chat_hashkey";
    public static String EXTRA_IS_FROM_CHAT = "is_from_chat";

    private MyInformationView infoView = null;
    private boolean isFromChat = false;
    private String chatHashkey = null;
    private String chatName = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        setActivityClass(MyInformationActivity.class);
        super.onCreate(savedInstanceState);

        setReleaseOnSwitchOut(false);
        infoView = MyInformationView.create(this);
        setToolbarContent(infoView);
        setTitle(R.string.my_infomation);

        isFromChat = getIntent().getBooleanExtra(EXTRA_IS_FROM_CHAT, false);
        // The chat extras are read only when the flag is true; otherwise chatHashkey and chatName
        // stay null.
        if (isFromChat) {
            chatHashkey = getIntent().getStringExtra(EXTRA_CHAT_HASHKEY);
            chatName = getIntent().getStringExtra(EXTRA_CHAT_NAME);
        }

    }


    @Override
    public boolean isHeadMenuEnabled() {
        return false;
    }

    @Override
    public void initHeadMenuButtons() {
    }

    @Override
    protected void onLayoutReady() {
    }

    @Override
    public void onHomeSelected() {
        setReleaseOnSwitchOut(true);

        //取上一个Activity的类名
        String lastClassName = getMainApp().getActivityStack().getPreviousActivityName();

        AppLog.debug("MyInformationActivity, onBackActivity, lastClassName= " + lastClassName);
        // Example: previous class ChatActivity with isFromChat false falls back to
        // switchToLastActivity, the same as an unrecognised class.
        if (ChatActivity.class.getName().equals(lastClassName)) {
            if (isFromChat)
                ActivitySwitcher.switchToChatActivity(this, chatHashkey, chatName);
            else {
                switchToLastActivity();
            }
        } else if (InitializeActivity.class.getName().equals(lastClassName)) {
            ActivitySwitcher.openMainActivityPage(this, 3);
        } else {
            switchToLastActivity();
        }

        onBackPressed();
    }

    @Override
    protected void onExtraCleanup() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops the view reference once the base teardown has run.
        infoView = null;
    }


}
