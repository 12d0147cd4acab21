/*
 * Base click span. Subclasses register a listener through setListener; a click then clears the
 * TextView's highlight and forwards to that listener, and does nothing while none is set.
 */
package com.taltevan.chatMsg.span;

import android.graphics.Color;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.taltevan.core.MainApp;

public class ListenableSpan extends ClickableSpan {
	
	/**
	 * Visible to subclasses in this package and set only by the constructor.
	 */
	MainApp			app			= null;
	private LinkClickListener	listener	= null;
	
	public ListenableSpan(MainApp app) {
		this.app = app;
	}
	
	protected void setListener(LinkClickListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void onClick(View widget) {
		if ( listener != null ) {
			((TextView) widget).setHighlightColor(Color.TRANSPARENT);
			listener.onLinkClick(widget);
		}
	}
	
}
