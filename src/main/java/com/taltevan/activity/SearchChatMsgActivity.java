/*
 * Searches the messages of one chat. The chat hash key and an optional member id are taken from
 * the intent extras and handed to the view. Option-menu selections go straight to the view, and
 * its result is returned. The activity class is set in setupOptions rather than onCreate.
 */
package com.taltevan.activity;

import android.os.Bundle;
import android.view.MenuItem;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.view.SearchChatMsgView;

import im.taltevan.R;

public class SearchChatMsgActivity extends BaseActivityWithToolBar {
	
	private String searchHashKey = null;
	private int searchMemberId = -1;
	private SearchChatMsgView searchChatMsgView = null;
	
	@Override
	protected boolean setupOptions(Bundle savedInstanceState) {
		setActivityClass(SearchChatMsgActivity.class);
		return true;
	}
	
	@Override
	protected boolean setupContent(Bundle savedInstanceState) {
		setReleaseOnSwitchOut(false);
		searchChatMsgView = SearchChatMsgView.create(this);
		// getExtras() must be non-null here, so callers have to start this screen with extras; the
		// hash key can still be missing and arrive as null.
		searchHashKey = getIntent().getExtras().getString("hash_key");
		searchMemberId = getIntent().getExtras().getInt(
				"member_id", -1);
		searchChatMsgView.setSearchParams(searchHashKey,searchMemberId);
		setToolbarContent(searchChatMsgView);
		setTitle(R.string.search_chat);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every option item, the toolbar home item included, goes to the view, and
		// super.onOptionsItemSelected is never called.
		return this.searchChatMsgView.onOptionsItemSelected(item);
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
	public void onHomeSelected(){
		setReleaseOnSwitchOut(true);
		switchToLastActivity();
		onBackPressed();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		searchChatMsgView = null;
		searchHashKey = null;
		searchMemberId = -1;
	}
	
}
