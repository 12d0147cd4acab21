/*
 * Hosts the password change screen in a ModifyPasswordView, with a single confirm item in the head
 * menu. Home only switches back to the previous activity, without calling onBackPressed.
 */
package com.taltevan.activity;

import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.view.ModifyPasswordView;

import im.taltevan.R;

/**
 * 修改密码 Activity
 */
public class ModifyPasswordActivity extends BaseActivityWithToolBar {

	private ModifyPasswordView passwordView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setActivityClass(ModifyPasswordActivity.class);
		setReleaseOnSwitchOut(true);
		super.onCreate(savedInstanceState);

		passwordView = ModifyPasswordView.newInstance(this);
		setToolbarContent(passwordView);
		setTitle(R.string.modify_password);

	}

	@Override
	public boolean isHeadMenuEnabled() {
		return true;
	}

	@Override
	public void initHeadMenuButtons() {
		headMenu.setItem(0, false, R.string.confirm);
		// Confirm starts disabled; nothing in this class enables it.
		headMenu.setItemEnabled(0, false);
	}

	@Override
	protected void onLayoutReady() {
	}

	@Override
	public void onHomeSelected() {
		switchToLastActivity();
	}

}
