package com.taltevan.chatMsg.span;

import android.view.View;

import com.taltevan.core.MainApp;

/**
 * A file, voice or video in a message, known by its key. A tap hands the key to the link handler.
 */
public class FileSpan extends ListenableSpan {

	private String key = null;

	public FileSpan(MainApp app, final String key) {
		super(app);
		this.key = key;
		setListener(new LinkClickListener() {
			@Override
			public void onLinkClick(View widget) {
				app.getChatMsgHelper().open(FileSpan.this.key, FileSpan.this.key, 5, null);
			}
		});
	}

	public String getKey() {
		return key;
	}

}
