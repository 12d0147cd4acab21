package com.taltevan.chatMsg.span;

import android.view.View;

import com.taltevan.core.MainApp;

/**
 * Covers a whole burn-after-reading message of the private chat (only its rows build one); a tap
 * reads it there, which starts its time.
 */
public class MsgClickSpan extends ListenableSpan {

	public MsgClickSpan(MainApp app, final String msgId, final int index) {
		super(app);
		setListener(new LinkClickListener() {
			@Override
			public void onLinkClick(View widget) {
				app.getSafeChatFragment().notifyBackgroundSnapChat(msgId);
			}
		});
	}

}
