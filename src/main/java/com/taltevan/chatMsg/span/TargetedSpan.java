/*
 * Forwards a click to the chat message helper with the target, label, type and message id. The
 * target and message id are read at click time, so their setters may run after construction.
 */
package com.taltevan.chatMsg.span;

import android.view.View;

import com.taltevan.core.MainApp;

public class TargetedSpan extends ListenableSpan {

	private String target = null;
	private String label  = null;
	private String msgId  = null;
	
	public TargetedSpan(MainApp app, final String label, final int type) {
		super(app);
		this.label = label;
		setListener(new LinkClickListener() {
			@Override
			public void onLinkClick(View widget) {
				app.getChatMsgHelper().open(target, TargetedSpan.this.label, type, msgId);
			}
		});
	}

	/**
	 * A null label disables the click.
	 */
	@Override
	public void onClick(View widget) {
		if ( this.label != null ){
			super.onClick(widget);
		}
	}
	
	public void setTarget(String v) {
		this.target = v;
	}

	public void setMsgId(String v) {
		this.msgId = v;
	}
	
}
