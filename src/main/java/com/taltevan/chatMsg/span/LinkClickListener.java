package com.taltevan.chatMsg.span;

import android.view.View;

/**
 * Called when a clickable span in a message is tapped.
 */
public interface LinkClickListener {
	void onLinkClick(View widget);
}
