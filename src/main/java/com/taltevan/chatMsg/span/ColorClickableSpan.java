/*
 * Clickable span that paints its text in a fixed colour and passes clicks to an optional listener.
 */
package com.taltevan.chatMsg.span;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

public class ColorClickableSpan extends ClickableSpan {
	
	private int						color		= 0;
	
	private LinkClickListener	listener	= null;
	
	public ColorClickableSpan(int c, LinkClickListener l) {
		this.color = c;
		this.listener = l;
	}
	
	/**
	 * Only the colour is set, so no underline is drawn.
	 */
	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(color);
	}
	
	@Override
	public void onClick(View widget) {
		// The widget must be a TextView, and its highlight is cleared before the listener runs.
		if ( listener != null ) {
			((TextView) widget).setHighlightColor(Color.TRANSPARENT);
			listener.onLinkClick(widget);
		}
	}
}
