/*
 * Hosts the invite-permission controller view in the toolbar layout, with the head menu turned
 * off. Home enables release, switches to the previous screen and then performs a back press.
 */
package com.taltevan.activity;

import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.view.InvitePmCtrlView;

import im.taltevan.R;

public class InvitePmCtrlActivity extends BaseActivityWithToolBar {
	
	InvitePmCtrlView controllerView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setReleaseOnSwitchOut(false);
		controllerView = InvitePmCtrlView.create(this);
		setToolbarContent(controllerView);
		setTitle(R.string.invite_permission_controller);
 	}

	@Override
	protected void registerPmHandlers() {
	}
	
	@Override
	protected boolean isHeadMenuEnabled() {
		return false;
	}

	@Override
	protected void initHeadMenuButtons() {
	}
	
	@Override
	public void onHomeSelected() {
		// Release is enabled first, so the switch that follows leaves this screen with release on;
		// onCreate keeps it off until then.
		setReleaseOnSwitchOut(true);
		switchToLastActivity();
		onBackPressed();
	}

}
