/*
 * Lets the user pick a channel by search, seeding the view with the "search_string" intent extra
 * before the view is added to the toolbar. There is no head menu, and home returns to the last
 * activity without a separate back call.
 */
package com.taltevan.activity;

import android.content.Intent;
import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.view.SearchChannelView;

import im.taltevan.R;

public class SearchChannelActivity extends BaseActivityWithToolBar {
	
	private SearchChannelView searchChannelView=null;
	
	@Override
	protected boolean setupContent(Bundle savedInstanceState) {
		
		setReleaseOnSwitchOut(false);		
		searchChannelView = SearchChannelView.create(this);
		this.initHeadMenu();
		setToolbarContent(searchChannelView);
		setTitle(R.string.select_channel);
		return true;
	}
	@Override
	public boolean isHeadMenuEnabled() {
		return false;
	}
	

	@Override
	public void initHeadMenuButtons() {		
	}
	private void initHeadMenu(){
		Intent intent = getIntent();
		// The view receives the search string only when an intent exists; a missing extra is
		// passed as null.
		if (intent != null) {
			String searchString = intent.getStringExtra("search_string");
			searchChannelView.setInitialGid(searchString);
		}
	}
	@Override
	protected void onLayoutReady() {
		
	}
	@Override
	public void onHomeSelected(){
		setReleaseOnSwitchOut(true);
		switchToLastActivity();
	}
}
