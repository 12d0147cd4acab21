/*
 * Lets the user view and edit a group or channel link. initContent needs a non-empty "key_url"
 * extra, and the URL prefix picks the type, group 0 or channel 1, which sets the title and is
 * passed to the view with the id. Once layout is ready, the page listens for group command 11 and
 * channel command 52. On a successful modify result it shows a success toast and leaves through
 * onHomeSelected. A failure shows the message's label or failure reason.
 */
package com.taltevan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.core.MessageHandlers.MessageHandler;
import com.taltevan.misc.clipboard.ClipboardHelper;
import com.taltevan.processPM.ChannelMessage;
import com.taltevan.processPM.GroupInfoPM;
import com.taltevan.view.GroupUrlView;

import im.taltevan.R;

/**
 * 群组，频道，设置二维码ID地址界面
 */
public class GroupUrlActivity extends BaseActivityWithToolBar {

    private int urlType = 0;

    @Override
    protected boolean initContent(Bundle savedInstanceState) {
        Intent data = getIntent();
        if (data != null && !TextUtils.isEmpty(data.getStringExtra("key_url"))) {
            String url = data.getStringExtra("key_url");
            // A URL matching neither prefix keeps urlType's current value, 0 on a fresh page, so
            // it is treated as a group link.
            if (url.startsWith("chat.example/group/")) {
                urlType = 0;
            } else if (url.startsWith("chat.example/channel/")) {
                urlType = 1;
            }

            // Defaults to 0 when the extra is absent.
            int groupId = data.getIntExtra("key_id", 0);

            GroupUrlView view = GroupUrlView.create(this);
            view.setUrlText(url);
            view.setGroupId(groupId);
            view.setUrlType(urlType);
            setTitle(urlType == 0 ? R.string.group_url : R.string.channel_url);
            setToolbarContent(view);

            return true;
        }
        return false;
    }

    @Override
    protected boolean isHeadMenuEnabled() {
        return true;
    }

    @Override
    protected void initHeadMenuButtons() {
        headMenu.setItem(0, false, R.string.done);
    }

    @Override
    public void onHomeSelected() {
        switchToLastActivity();
        onBackPressed();
    }

    @Override
    protected void onLayoutReady() {

        // 群组命令
        registerCmdListener(11, new MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                GroupInfoPM groupPm = GroupInfoPM.fromBundle(msg.getData());
                // Only sub-command 40 is acted on; a true isEditable() takes the success path.
                if (groupPm.getSubCMD() == 40) {
                    if (groupPm.isEditable()) {
                        ClipboardHelper.showToast(getMainApp(), R.string.modify_success);
                        onHomeSelected();
                    } else {
                        ClipboardHelper.showToast(getMainApp(), groupPm.getLabel());
                    }
                }
            }
        });

        // 频道命令
        registerCmdListener(52, new MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                ChannelMessage channelMessage = ChannelMessage.wrap(msg.getData());
                switch (channelMessage.getSubCMD()) {
                    case 20: {
                        // A result byte of 0 means success; any other value shows the failure
                        // reason.
                        if (channelMessage.getResultByte() == 0) {
                            ClipboardHelper.showToast(getMainApp(), R.string.modify_success);
                            onHomeSelected();
                        } else {
                            ClipboardHelper.showToast(getMainApp(), channelMessage.getFailedReason());
                        }
                    }
                    break;
                }
            }
        });
    }


}
