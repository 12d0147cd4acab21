/*
 * Base for chat rows that are bound through the adapter. A subclass gets its activity, adapter and
 * root view when it is built. Each bindMessage call stores the message in the shared field and
 * then passes it to onBind, and setVisible shows or hides the row.
 */
package com.taltevan.widget.chatrow;

import android.view.View;

import com.taltevan.activity.BaseActivity;
import com.taltevan.adapter.SafeChatMsgAdapter;
import com.taltevan.viewData.MsgViewData;

public abstract class ChatItemBase {

    BaseActivity activity = null;
    SafeChatMsgAdapter adapter = null;
    View itemView = null;
    private int viewType = -1;
    MsgViewData message = null;

    ChatItemBase(BaseActivity activity, SafeChatMsgAdapter adapter, View itemView, int viewType) {
        this.activity = activity;
        this.adapter = adapter;
        this.itemView = itemView;
        this.viewType = viewType;
    }

    /**
     * The message is stored before onBind runs, so subclass code can also read it through the
     * field.
     */
    public void bindMessage(MsgViewData message) {
        this.message = message;
        onBind(this.message);
    }

    protected abstract void onBind(MsgViewData message);
    public abstract void setVisible(boolean isVisible);
}
