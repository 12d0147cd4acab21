/*
 * Hint row with one layout inside the row view. Building the holder finds that layout once,
 * binding a message changes nothing, and setVisible switches the hint between VISIBLE and GONE, so
 * a hidden hint takes no space.
 */
package com.taltevan.widget.chatrow;

import android.view.View;
import android.widget.RelativeLayout;

import com.taltevan.activity.BaseActivity;
import com.taltevan.adapter.SafeChatMsgAdapter;
import com.taltevan.viewData.MsgViewData;

import im.taltevan.R;

public class FakeMsgHintHolder extends ChatItemBase {

    private RelativeLayout hintView = null;

    public FakeMsgHintHolder(BaseActivity activity, SafeChatMsgAdapter adapter, View itemView) {
        super(activity, adapter, itemView, 0);

        this.activity = activity;
        this.itemView = itemView;
        setupViews();
    }

    /**
     * Runs in the constructor after itemView is set, because the lookup searches that view.
     */
    private void setupViews() {
        hintView = (RelativeLayout)itemView.findViewById(R.id.fake_msg_hint_history);
    }
    @Override
    protected void onBind(MsgViewData message) {
    }

    @Override
    public void setVisible(boolean isVisible) {
        hintView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }
}
