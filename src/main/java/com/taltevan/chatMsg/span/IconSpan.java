package com.taltevan.chatMsg.span;

import android.text.style.ImageSpan;

import com.taltevan.core.MainApp;

/**
 * Draws a drawable resource, such as the voice icon, in place of its text.
 */
public class IconSpan extends ImageSpan {

	public IconSpan(MainApp app, int resId) {
		super(app, resId, ImageSpan.ALIGN_BOTTOM);
	}

}
