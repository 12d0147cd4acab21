package com.taltevan.chatMsg.span;

import android.view.View;

import com.taltevan.core.MainApp;

/**
 * A web link in a message. A tap opens it; a long press offers actions on getData.
 */
public class ActionSpan extends ListenableSpan {

	private String data = null;

	public ActionSpan(MainApp app, final String url, final boolean self) {
		super(app);
		this.data = url;
		setListener(new LinkClickListener() {
			@Override
			public void onLinkClick(View widget) {
				app.getChatMsgHelper().open(data, data, 3, null);
			}
		});
	}

	public String getData() {
		return data;
	}

}
