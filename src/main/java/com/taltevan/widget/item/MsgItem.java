package com.taltevan.widget.item;

import com.taltevan.viewData.MsgViewData;

/**
 * One row of a chat list as its adapter hands it out: the message shown there and its position
 * in the list.
 */
public class MsgItem {
    private final MsgViewData msg;
    private final int position;

    public MsgItem(MsgViewData msg, int position) {
        this.msg = msg;
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
