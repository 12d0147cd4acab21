/*
 * Shows the private chat home list under the safe-chat title; the head-menu buttons are built by
 * the view setting its home icon. When state is saved the view is asked to refresh with false, and
 * home opens the default main screen without calling onBackPressed.
 */
package com.taltevan.activity;

import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.view.SafeChatHomeView;

import im.taltevan.R;

public class SafeChatHomeActivity extends BaseActivityWithToolBar {
	
	private SafeChatHomeView safeChatHomeView;

	@Override
	protected boolean setupContent(Bundle savedInstanceState) {
		safeChatHomeView =  SafeChatHomeView.createWithActivity(this);
		setToolbarContent(safeChatHomeView);
		setTitle(R.string.safe_chat);
		return true;
	}
	
	@Override
	protected void onSaveState(){
		super.onSaveState();
		if (safeChatHomeView != null) {
			safeChatHomeView.requestRefresh(false);
		}
		
	}

	@Override
	protected boolean isHeadMenuEnabled() {
		return true;
	}

	@Override
	protected void initHeadMenuButtons() {
		safeChatHomeView.setHomeIcon();
	}
	@Override
	protected void onLayoutReady() {
	}

	@Override
	public void onHomeSelected() {
		ActivitySwitcher.openMainActivityDefault(this);
	}

}
