/*
 * Settings page that hosts ConfigSettingView below the toolbar without a head menu. Pressing home
 * tells the view to exit and then leaves for the previous activity.
 */
package com.taltevan.activity.config;

import android.os.Bundle;
import android.view.MenuItem;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.view.config.ConfigSettingView;

import im.taltevan.R;

public class ConfigSettingActivity extends BaseActivityWithToolBar {

	private ConfigSettingView settingView = null;

	@Override
	protected boolean hasAdvancedOptions() {
		return false;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stays false while the page is in use and is switched to true in onHomeSelected just
		// before leaving.
		setReleaseOnSwitchOut(false);
		settingView = ConfigSettingView.create(this);
		setToolbarContent(settingView);
		setTitle(R.string.config_page);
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
	public void onDestroy() {
		super.onDestroy();
		this.settingView = null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Only home is handled here, so item selections never reach the settings view's own
		// onOptionsItemSelected.
		return super.handleMenuItem(item);
	}

	@Override
	public void onHomeSelected() {
		setReleaseOnSwitchOut(true);
		// settingView is set to null in onDestroy, so the check avoids calling onExit after
		// destruction.
		if(settingView != null){
			settingView.onExit();
		}
		switchToLastActivity();
		onBackPressed();
	}

}
