/*
 * Hosts the privacy settings view in the toolbar layout with no head menu. Each time the activity
 * pauses the view is told its mode changed, and home opens the settings screen and then goes back.
 */
package com.taltevan.activity;

import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.view.PrivacySettingView;

import im.taltevan.R;

public class PrivacySettingActivity extends BaseActivityWithToolBar {
	
	private PrivacySettingView privacySettingView=null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Called ahead of super.onCreate, so the class is set before the base creation code runs.
		setActivityClass(PrivacySettingActivity.class);
		
		super.onCreate(savedInstanceState);
		
		setReleaseOnSwitchOut(false);
		privacySettingView=PrivacySettingView.create(this);
		setToolbarContent(privacySettingView);
		setTitle(R.string.privacy);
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
	protected void onPause(){
		// The view is notified before the base pause handling runs, and only once it exists.
		if(privacySettingView!=null)
			privacySettingView.notifyModeChanged();
		super.onPause();
	}
	@Override
	public void onHomeSelected(){
		setReleaseOnSwitchOut(true);
		ActivitySwitcher.openSetting(this);
		onBackPressed();
	}
	

}
