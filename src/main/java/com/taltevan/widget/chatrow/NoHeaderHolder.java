/*
 * Renders the header-less chat row: a single text holder inside the msg_no_header block, with its
 * time view always hidden. onBind picks a content mode from the message type and binds the text
 * holder. setVisible shows or hides the whole block.
 */
package com.taltevan.widget.chatrow;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.adapter.SafeChatMsgAdapter;
import com.taltevan.viewData.MsgViewData;

import im.taltevan.R;

public class NoHeaderHolder extends ChatItemBase {
    private RelativeLayout headerLayout = null;
    private TextView timeView = null;
    private TextMsgHolder textHolder = null;

    public NoHeaderHolder(BaseActivity activity, SafeChatMsgAdapter msgAdapter, View rootView) {
        super(activity, msgAdapter, rootView, 3);
        initViews();
        initExtras();
    }

    private void initViews() {
        headerLayout = (RelativeLayout) itemView.findViewById(R.id.msg_no_header);
        timeView = (TextView) itemView.findViewById(R.id.tv_msg_no_header_time);
        View textItem = itemView.findViewById(R.id.msg_item_text_no_header);

        textHolder = new TextMsgHolder(activity, adapter, textItem, 3);
    }

    private void initExtras() {

    }

    @Override
    protected void onBind(MsgViewData msg) {
        if (msg != null) {
            ChatItemHolder textholder = textHolder;

            // Content mode is 1 for message type 10 and 0 for every other type. It is handed to
            // the text holder before binding.
            int contentMode = 0;
            switch (msg.getMsgType()) {
                case 10:
                    contentMode = 1;
                    break;
                default:
                    break;
            }

            timeView.setVisibility(View.GONE);

            // textholder is always textHolder here, so this line always makes the text holder
            // visible.
            textHolder.setVisible(textholder == textHolder);
            textHolder.setContentMode(contentMode);

            textholder.bind(msg);
        }
    }

    @Override
    public void setVisible(boolean visible) {
        headerLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
