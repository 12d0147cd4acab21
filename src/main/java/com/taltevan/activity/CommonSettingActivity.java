/*
 * Shows the common settings screen through a CommonSettingView, with the head menu turned off. The
 * view is told to save its settings on every pause. Home sets the exit flag and returns to the
 * previous activity.
 */
package com.taltevan.activity;

import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.view.CommonSettingView;

import im.taltevan.R;

public class CommonSettingActivity extends BaseActivityWithToolBar {
	private CommonSettingView settingView = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setActivityClass(CommonSettingActivity.class);
		super.onCreate(savedInstanceState);
		setExitFlag(false);
		settingView = CommonSettingView.newInstance(this);
		setToolbarContent(settingView);
        
		setTitle(R.string.common_use);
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
		setExitFlag(true);
		switchToLastActivity();
	}

	@Override
	protected void onLayoutReady() {
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Saving on every pause covers leaving by home and sending the app to the background
		// alike. The null check covers a pause before the view exists.
		if (settingView != null)
		    settingView.saveSettings();
	}
	
	@Override
	protected void onPostExit() {
		
	}

}
