package com.taltevan.widget.chatitem;

import android.view.View;

import com.taltevan.activity.BaseActivity;
import com.taltevan.viewData.MsgViewData;

/**
 * Shows one kind of message body (text, image, file, location, notice) inside a row.
 * direction: 0 received, 1 sent, 3 without header.
 */
public abstract class MsgContentHolder {
    protected final BaseActivity activity;
    protected final View view;
    protected final int direction;

    MsgContentHolder(BaseActivity activity, View view, int direction) {
        this.activity = activity;
        this.view = view;
        this.direction = direction;
    }

    public void setShown(boolean shown) {
        view.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    /** The bubble background for the direction; 0 for none. */
    protected static int bubble(int direction) {
        switch (direction) {
            case 0:
                return im.taltevan.R.drawable.cc_msg_item_bg_rec;
            case 1:
                return im.taltevan.R.drawable.cc_msg_item_bg_send;
            default:
                return 0;
        }
    }

    public abstract void bind(MsgViewData msg);
}
