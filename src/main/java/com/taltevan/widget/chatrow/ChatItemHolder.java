/*
 * Base for message row holders that keep the activity and root view from construction. Subclasses
 * fill their views from a message in bind, with no adapter link.
 */
package com.taltevan.widget.chatrow;

import android.view.View;

import com.taltevan.activity.BaseActivity;
import com.taltevan.viewData.MsgViewData;

abstract class ChatItemHolder {

    BaseActivity activity = null;
    View itemView = null;
    private int viewType = -1; // 消息类型：0 文本, 1 文件, 5 位置, 7 图片

    ChatItemHolder(BaseActivity activity, View itemView, int viewType) {
        this.activity = activity;
        this.itemView = itemView;
        this.viewType = viewType;
    }

    public abstract void bind(MsgViewData message);
}
