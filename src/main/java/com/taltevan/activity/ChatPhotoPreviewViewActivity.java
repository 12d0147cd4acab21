/*
 * Full-screen photo preview on a black background, with the toolbar hidden. preview_type picks how
 * a PhotoPreviewViewFromChat is built from the intent extras. Types 1, 2 and 6 preview a chat
 * message's images, with their file lists and snap timing. Types 4 and 5 preview an array of image
 * URLs. The same type also decides where home goes and whether configuration changes resize the
 * view.
 */
package com.taltevan.activity;

import android.content.res.Configuration;
import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.view.PhotoPreviewViewFromChat;

import im.taltevan.R;

import java.util.ArrayList;

public class ChatPhotoPreviewViewActivity extends BaseActivityWithToolBar {
    private PhotoPreviewViewFromChat previewView = null;
    private int previewType;
    private String chatHashKey;
    private String chatName;

    @Override
    protected boolean processIntent(Bundle savedInstanceState) {
        setExitFlag(false);
        Bundle bundle = getIntent().getExtras();
        // With no extras, setup fails.
        if (bundle == null) {
            return false;
        }
        // A missing type reads as 0. Any type other than 1, 2, 4, 5 or 6 builds no view.
        previewType = bundle.getInt("preview_type");
        TaltevanLog.debug("richEditText",
                "PhotoPreviewActivity, processIntent, mPreviewType = " + previewType
                        + ", mBundle= " + bundle);
        switch (previewType) {
            case 1:
            case 2:
            case 6: {
                String fingerPrint = bundle.getString("finger_print");
                chatHashKey = bundle.getString("chat_hash_key");
                chatName = bundle.getString("chat_name");
                int msgIndex = bundle.getInt("msg_index");
                // The last argument is 2 for type 2 and 1 for types 1 and 6.
                previewView =
                        PhotoPreviewViewFromChat.createForMessage(this, fingerPrint, chatHashKey,
                                msgIndex,
                                previewType != 2 ? 1 : 2);
                ArrayList<String> listFn = bundle.getStringArrayList("list_fn");
                ArrayList<Integer> listOriSize = bundle.getIntegerArrayList("list_ori_size");
                previewView.setFileInfo(listFn, listOriSize);
                // Snap start time and duration default to -1 when absent.
                long snapStartTime = bundle.getLong("snap_start_time", -1);
                long snapDuration = bundle.getLong("snap_duration", -1);
                previewView.setSnapChat(snapStartTime, snapDuration);
                break;
            }
            case 4:
            case 5: {
                // Types 4 and 5 pass their own type number through as the mode.
                previewView = PhotoPreviewViewFromChat.createForUrls(this,
                        bundle.getInt("image_index"),
                        bundle.getStringArray("images"),
                        previewType);
                break;
            }
            default:
                break;
        }
        setToolbarContent(previewView);
        setBackgroundColorRes(R.color.black);
        return true;
    }

    @Override
    public void onHomeSelected() {
        setExitFlag(true);
        // Type 1 refreshes the chat, opens it by key and name, then calls returnToPendingChat with
        // 0. Type 2 flags the activity stack for refresh and opens the safe chat. Types 4, 5 and 6
        // return to the previous activity. Any other type only sets the exit flag.
        switch (previewType) {
            case 1:
                getMainApp().getChatMsgManager().setNeedRefresh(true);
                ActivitySwitcher.switchToChatActivity(this, chatHashKey, chatName);
                ActivitySwitcher.returnToPendingChat(this, 0);
                break;
            case 2:
                getMainApp().getActivityStack().setNeedRefresh(true);
                ActivitySwitcher.openSafeChatWithHash(this, chatHashKey, chatName);
                break;
            case 4:
            case 5:
            case 6:
                switchToLastActivity();
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only type 1 updates the view's screen size on a configuration change.
        if (previewType == 1) {
            if (previewView != null) {
                previewView.updateScreenSize();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The view is released before the reference is dropped.
        if (previewView != null) {
            previewView.release();
        }
        previewView = null;
    }

    @Override
    protected boolean isHeadMenuEnabled() {
        return true;
    }

    @Override
    protected void initHeadMenuButtons() {
        // Enabling the head menu here only hides the whole toolbar.
        setToolbarVisible(false);
    }

    @Override
    protected void onLayoutReady() {
    }
}
