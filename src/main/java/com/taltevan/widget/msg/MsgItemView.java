package com.taltevan.widget.msg;

import android.view.View;

import com.taltevan.activity.BaseActivity;
import com.taltevan.adapter.MsgAdapter;
import com.taltevan.chatMsg.ChatInfo;
import com.taltevan.widget.chatitem.MsgItemBinder;

/**
 * A row of the chat record screen (its messages come from chatInfo through the adapter); it
 * shows a message the way the chat list does.
 */
public class MsgItemView extends MsgItemBinder {
    public MsgItemView(BaseActivity activity, MsgAdapter adapter, ChatInfo chatInfo, View itemView) {
        super(activity, adapter, itemView);
    }
}
