package com.taltevan.chatMsg.span;

import com.taltevan.core.MainApp;

/**
 * A custom emoticon picture in a message; a tap previews it like a chat image.
 */
public class ImageActionSpan extends MessageActionSpan {

	public ImageActionSpan(MainApp app, String fileName) {
		super(app, fileName, 0);
	}

}
