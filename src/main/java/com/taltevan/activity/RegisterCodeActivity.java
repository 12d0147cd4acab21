/*
 * Shows the user's invitation code and invite counts, read from the intent, in the toolbar layout
 * without a head menu. Home opens the default main screen and goes back.
 */
package com.taltevan.activity;

import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.view.RegisterCodeView;

import im.taltevan.R;

public class RegisterCodeActivity extends BaseActivityWithToolBar{

	private RegisterCodeView registerCodeView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setReleaseOnSwitchOut(false);
		registerCodeView  = RegisterCodeView.create(this);
		// Must come after the view is created, because initHeadMenu writes the intent values into
		// it.
		initHeadMenu();
		setToolbarContent(registerCodeView);
		setTitle(R.string.register_invitation_code);
	}

	private void initHeadMenu() {
		// Missing count extras default to 0; a missing code arrives as null and is passed on to
		// the view as is.
		String invitaionCode = getIntent().getStringExtra("invitation_code");
		int invitedPeopleNum = getIntent().getIntExtra("invited_people_num", 0);
		int remainingNum = getIntent().getIntExtra("remaining_num", 0);
		registerCodeView.setInviteCode(invitaionCode).setInviteCounts(invitedPeopleNum, remainingNum);
	}

	@Override
	public boolean isHeadMenuEnabled() {
		return false;
	}
	
	@Override
	public void initHeadMenuButtons() {
	}
	
	@Override
	protected void onLayoutReady() {
	}
	@Override
	public void onHomeSelected() {
		setReleaseOnSwitchOut(true);
		ActivitySwitcher.openMainActivityDefault(this);
		onBackPressed();
	}
}
