package com.taltevan.chatMsg.span;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.style.ImageSpan;

/**
 * Draws an emoji or face bitmap in place of its text.
 */
public class EmojiDrawable extends ImageSpan {

	public EmojiDrawable(Context context, Bitmap bitmap, int verticalAlignment) {
		super(context, bitmap, verticalAlignment);
	}

}
