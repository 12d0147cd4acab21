package com.taltevan.chatMsg.span;

import android.view.View;

import com.taltevan.activity.SafeChatActivity;
import com.taltevan.core.MainApp;

/**
 * Covers a whole burn-after-reading message; a tap reads it in its chat, the private or the
 * ordinary one, which starts its time.
 */
public class MsgClickSpan extends ListenableSpan {

	public MsgClickSpan(MainApp app, final String msgId, final int index) {
		super(app);
		setListener(new LinkClickListener() {
			@Override
			public void onLinkClick(View widget) {
				if (widget.getContext() instanceof SafeChatActivity) {
					app.getSafeChatFragment().notifyBackgroundSnapChat(msgId);
				} else {
					app.getChatMsgManager().notifyBackgroundSnapChat(msgId);
				}
			}
		});
	}

}
