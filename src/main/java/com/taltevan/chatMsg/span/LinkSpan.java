package com.taltevan.chatMsg.span;

import android.view.View;

import com.taltevan.core.MainApp;

/**
 * A phone-like number in a text. A tap hands it to the link handler as a number.
 */
public class LinkSpan extends ListenableSpan {

	public LinkSpan(MainApp app, final String number, final boolean self) {
		super(app);
		setListener(new LinkClickListener() {
			@Override
			public void onLinkClick(View widget) {
				app.getChatMsgHelper().open(number, number, 20, null);
			}
		});
	}

}
