/*
 * Displays a chat's secret key for checking. A name, a code and image bytes are read from intent
 * extras and handed to the view after it is placed in the toolbar and the title is set. There is
 * no head menu; home returns to the last activity and goes back.
 */
package com.taltevan.activity;

import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.view.SafeChatSecretKeyCheckView;

import im.taltevan.R;

public class SafeChatSecretKeyCheckActivity extends BaseActivityWithToolBar {
	
	private SafeChatSecretKeyCheckView secretKeyCheckView = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		secretKeyCheckView = SafeChatSecretKeyCheckView.create(this);
		String name = getIntent().getStringExtra("SafeChatSecretKeyCheckActivity_NAME");
		String code = getIntent().getStringExtra("SafeChatSecretKeyCheckActivity_CODE");
		// Any of the three extras may be absent, in which case null is passed on to showSecretKey.
		byte[] image = getIntent().getByteArrayExtra("SafeChatSecretKeyCheckActivity_IMAGE");
		setToolbarContent(secretKeyCheckView);
		setReleaseOnSwitchOut(false);
		setTitle(R.string.secret_key);
		secretKeyCheckView.showSecretKey(name, code, image);
	}

	@Override
	protected boolean isHeadMenuEnabled() {
		return false;
	}

	@Override
	protected void initHeadMenuButtons() {
	}

	@Override
	protected void onLayoutReady() {
	}

	@Override
	public void onHomeSelected() {
		setReleaseOnSwitchOut(true);
		switchToLastActivity();
		onBackPressed();
	}
	
}
