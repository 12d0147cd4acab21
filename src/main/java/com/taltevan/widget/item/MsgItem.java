package com.taltevan.widget.item;

/**
 * One message row of a chat list as its adapter hands it out; nothing reads a row's data, so it holds none.
 */
public class MsgItem {
}
