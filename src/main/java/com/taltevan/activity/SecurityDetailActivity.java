/*
 * Shows the security detail screen with no head menu, setting its class before super.onCreate.
 * Home sets the release flag and returns to the last activity; it makes no onBackPressed call.
 * onPause only defers to the base class.
 */
package com.taltevan.activity;

import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.view.SecurityDetailView;

import im.taltevan.R;

public class SecurityDetailActivity extends BaseActivityWithToolBar {
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setActivityClass(SecurityDetailActivity.class);
		
		super.onCreate(savedInstanceState);
		setReleaseOnSwitchOut(false);
		SecurityDetailView view = SecurityDetailView.newInstance(this);
		setToolbarContent(view);
		setTitle(R.string.security_detail);
	}
	@Override
	protected void onLayoutReady() {
	}
	
	@Override
	protected void onPause(){
		super.onPause();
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
	}
}
