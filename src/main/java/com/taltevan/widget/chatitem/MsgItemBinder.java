package com.taltevan.widget.chatitem;

import android.view.View;
import android.widget.ImageView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.adapter.MsgAdapter;
import com.taltevan.chatMsg.ChatMsgManager;
import com.taltevan.view.ChatView;
import com.taltevan.viewData.MsgViewData;

import im.taltevan.R;

/**
 * Drives one row of the normal chat list: it picks the sent, received or header-less holder for
 * the message, builds each at most once per row, and shows only the one in use. In multi-select
 * mode a cover over the row shows its tick, and a tap on it toggles the row (as the private
 * chat's MessageItemController does).
 */
public class MsgItemBinder {
    private final BaseActivity activity;
    private final MsgAdapter adapter;
    private final View itemView;
    private final BaseMsgHolder[] holders = new BaseMsgHolder[4];
    private final View coverLayout;
    private final ImageView selectIcon;
    private MsgViewData msgData = null;

    public MsgItemBinder(BaseActivity activity, MsgAdapter adapter, View itemView) {
        this.activity = activity;
        this.adapter = adapter;
        this.itemView = itemView;
        coverLayout = itemView.findViewById(R.id.rl_msg_cover);
        selectIcon = (ImageView) itemView.findViewById(R.id.iv_select);
        coverLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChatMsgManager chatData = MsgItemBinder.this.activity.getMainApp().getChatMsgManager();
                // Only messages with menu items can be selected (ChatView.enterMultiSelect).
                if (chatData.isMultiSelectMode() && msgData != null && msgData.hasMenu()) {
                    boolean fine = true;
                    if (chatData.isSnapData(msgData.getMsgId())) {
                        chatData.removeSnapChatViewData(msgData);
                    } else {
                        fine = chatData.addSnapChatViewData(msgData);
                        if (!fine) {
                            MsgItemBinder.this.activity.showToast(MsgItemBinder.this.activity.getString(R.string.max_message));
                        }
                    }
                    if (fine) {
                        ((ChatView) MsgItemBinder.this.activity.getBaseView()).updateBottomBar();
                        updateSelectState();
                    }
                }
            }
        });
    }

    private void updateSelectState() {
        if (activity.getMainApp().getChatMsgManager().isMultiSelectMode() && msgData != null) {
            coverLayout.setVisibility(View.VISIBLE);
            if (!msgData.hasMenu()) {
                selectIcon.setVisibility(View.INVISIBLE);
            } else {
                selectIcon.setVisibility(View.VISIBLE);
                boolean selected = activity.getMainApp().getChatMsgManager().isSnapData(msgData.getMsgId());
                selectIcon.setImageResource(selected ? R.drawable.photo_item_selected : R.drawable.photo_item_unselected);
            }
        } else {
            selectIcon.setVisibility(View.GONE);
            coverLayout.setVisibility(View.GONE);
        }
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
        msgData = msg;
        chosen.bind(msg);
        updateSelectState();
    }
}
