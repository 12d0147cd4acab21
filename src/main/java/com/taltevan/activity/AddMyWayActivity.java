/*
 * Shows an AddMyWayView under a toolbar titled with the contact add-my-way string, with no head
 * menu and release off while open. backWithRelease does not return to the previous activity. It
 * opens the privacy settings screen through ActivitySwitcher, then runs the normal back handling.
 */
package com.taltevan.activity;

import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.view.AddMyWayView;

import im.taltevan.R;

public class AddMyWayActivity extends BaseActivityWithToolBar {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setReleaseOnSwitchOut(false);
		setToolbarContent(AddMyWayView.create(this));
		setToolbarTitle(getString(R.string.contact_add_my_way));

	}

	@Override
	protected void initLayout() {

	}

	@Override
	protected boolean isHeadMenuEnabled() {
		return false;
	}

	@Override
	protected void initHeadMenuButtons() {
	}

	@Override
	public void backWithRelease() {
		setReleaseOnSwitchOut(true);
		ActivitySwitcher.openPrivacySetting(this);
		onBackPressed();
	}

	/**
	 * Shows the friend-verification text the server holds, under the title.
	 */
	public void updateDescription(String description) {
		// Only sets the toolbar subtitle; the text is not kept anywhere else in this class.
		setSubtitle(description);
	}
}
