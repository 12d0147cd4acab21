package com.taltevan.widget.chatitem;

import android.view.View;

import com.taltevan.activity.BaseActivity;
import com.taltevan.adapter.MsgAdapter;
import com.taltevan.viewData.MsgViewData;

/**
 * Base of the normal chat's row holders (sent, received, without header): the row view, the
 * adapter, and the message bound last.
 */
public abstract class BaseMsgHolder {
    protected BaseActivity activity;
    protected MsgAdapter adapter;
    protected View rootView;
    protected MsgViewData msgData = null;
    /** 1 sent, 2 received, 3 without header. */
    protected final int viewType;

    BaseMsgHolder(BaseActivity activity, MsgAdapter adapter, View rootView, int viewType) {
        this.activity = activity;
        this.adapter = adapter;
        this.rootView = rootView;
        this.viewType = viewType;
    }

    /** The message is stored before bindMsg runs, so subclasses may read msgData too. */
    public void bind(MsgViewData msg) {
        msgData = msg;
        bindMsg(msg);
    }

    protected abstract void bindMsg(MsgViewData msg);

    public abstract void setItemVisible(boolean show);
}
