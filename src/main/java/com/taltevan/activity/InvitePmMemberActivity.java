/*
 * Hosts the invite-permission member list in the toolbar layout, with a menu icon at head item 0.
 * Home enables release, switches to the previous screen and then performs a back press.
 */
package com.taltevan.activity;

import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.view.InvitePmMemberView;

import im.taltevan.R;

public class InvitePmMemberActivity extends BaseActivityWithToolBar {

	InvitePmMemberView memberView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setReleaseOnSwitchOut(false);
		memberView = InvitePmMemberView.create(this);
		setToolbarContent(memberView);
		setTitle(R.string.invite_permission_list);
	}

	@Override
	protected void registerPmHandlers() {
	}

	@Override
	protected boolean isHeadMenuEnabled() {
		return true;
	}

	@Override
	protected void initHeadMenuButtons() {
		getHeadMenu().setItem(0, true,
				R.drawable.btn_menu);
	}

	@Override
	public void onHomeSelected() {
		// Release is off from onCreate and turned on only here, just before the switch back.
		setReleaseOnSwitchOut(true);
		switchToLastActivity();
		onBackPressed();
	}

}
