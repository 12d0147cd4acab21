package com.taltevan.widget.item;

/**
 * One message row of a chat list as its adapter hands it out: its position in the list.
 */
public class MsgItem {
    private final int position;

    public MsgItem(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
