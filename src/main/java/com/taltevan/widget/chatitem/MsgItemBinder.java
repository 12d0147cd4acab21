package com.taltevan.widget.chatitem;

import android.view.View;

import com.taltevan.activity.BaseActivity;
import com.taltevan.adapter.MsgAdapter;
import com.taltevan.viewData.MsgViewData;

/**
 * Drives one row of the normal chat list: it picks the sent, received or header-less holder for
 * the message, builds each at most once per row, and shows only the one in use.
 */
public class MsgItemBinder {
    private final BaseActivity activity;
    private final MsgAdapter adapter;
    private final View itemView;
    private final BaseMsgHolder[] holders = new BaseMsgHolder[4];

    public MsgItemBinder(BaseActivity activity, MsgAdapter adapter, View itemView) {
        this.activity = activity;
        this.adapter = adapter;
        this.itemView = itemView;
    }

    /** 1 sent, 2 received, 3 without header (hints, notices, recalls and the like). */
    private static int rowType(MsgViewData msg) {
        if (msg.getFlag() == 1 || msg.hasSpecialStatus() || msg.getMsgType() == 8 || msg.getMsgType() == 10) {
            return 3;
        }
        return msg.isOutgoing() ? 1 : 2;
    }

    private BaseMsgHolder holder(int type) {
        if (holders[type] == null) {
            switch (type) {
                case 1:
                    holders[type] = new SentMsgHolder(activity, adapter, itemView);
                    break;
                case 2:
                    holders[type] = new ReceivedMsgHolder(activity, adapter, itemView);
                    break;
                default:
                    holders[type] = new NoHeaderMsgHolder(activity, adapter, itemView);
            }
        }
        return holders[type];
    }

    public void bind(MsgViewData msg) {
        if (msg == null) {
            return;
        }
        // The layout shows every section at first: all three holders are built to hide the others.
        for (int t = 1; t <= 3; t++) {
            holder(t);
        }
        BaseMsgHolder chosen = holder(rowType(msg));
        for (BaseMsgHolder h : holders) {
            if (h != null) {
                h.setItemVisible(h == chosen);
            }
        }
        chosen.bind(msg);
    }
}
