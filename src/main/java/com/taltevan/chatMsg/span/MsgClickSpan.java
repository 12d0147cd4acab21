package com.taltevan.chatMsg.span;

import android.view.View;

import com.taltevan.core.MainApp;

/**
 * Covers a whole burn-after-reading message; a tap opens it like its images.
 */
public class MsgClickSpan extends ListenableSpan {

	public MsgClickSpan(MainApp app, final String msgId, final int index) {
		super(app);
		setListener(new LinkClickListener() {
			@Override
			public void onLinkClick(View widget) {
				MessageActionSpan.openMessage(app, widget, 0, msgId, index);
			}
		});
	}

}
