/*
 * Shows the security and privacy management view with no head menu. onSaveState and onLeave are
 * overridden empty, so neither the base save handling nor the base leave handling runs here. Home
 * sets the release flag, returns to the last activity and goes back.
 */
package com.taltevan.activity;

import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.view.SecurityManagementView;

import im.taltevan.R;

public class SecurityManagementActivity extends BaseActivityWithToolBar {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setReleaseOnSwitchOut(false);
		SecurityManagementView view = SecurityManagementView.create(this);
		setToolbarContent(view);
		setTitle(R.string.safe_and_private);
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
	public void onHomeSelected() {
		setReleaseOnSwitchOut(true);
		switchToLastActivity();
		onBackPressed();
	}
	
	@Override
	protected void onSaveState(){}
	
	@Override
	protected void onLeave() {
	}
	
}
