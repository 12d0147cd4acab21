/*
 * Shows the lock-code screen in the toolbar layout with no head menu. Home sets the release flag,
 * returns to the last activity and goes back. onLeave is overridden empty, so the base leave
 * handling is skipped.
 */
package com.taltevan.activity;

import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.view.SecurityCodeView;

import im.taltevan.R;

public class SecurityCodeActivity extends BaseActivityWithToolBar{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setReleaseOnSwitchOut(false);
		SecurityCodeView view = SecurityCodeView.newInstance(this);
		setToolbarContent(view);
		setTitle(R.string.lock_code);
	}
	
	@Override
	protected void onLayoutReady() {
	}

	@Override
	public boolean isHeadMenuEnabled() {
		return false;
	}
	
	@Override
	public void initHeadMenuButtons() {
	}
	
	@Override
	public void onHomeSelected(){
		setReleaseOnSwitchOut(true);
		switchToLastActivity();
		onBackPressed();
	}

	@Override
	protected void onLeave() {
		
	}
	
}
