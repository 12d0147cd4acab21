/*
 * Shows the details of a private chat identified by the hash key passed under detailHashKeyExtra,
 * with a report item in the head menu. The intent values are read again on every resume, before
 * super.onResume, so the view has its talker id before the base resume handling runs. Home sets
 * the release flag, returns to the last activity and goes back.
 */
package com.taltevan.activity;

import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.view.SafeChatDetailView;

import im.taltevan.R;

public class SafeChatDetailActivity extends BaseActivityWithToolBar {
	/**
	 * Intent extra keys read by initHeadMenu for the hash key and chat name.
	 */
	public static String detailHashKeyExtra = "detail_hash_key";
	public static String chatNameExtra = "chat_name";
	private SafeChatDetailView safeChatDetailView = null;
	private String hashKey = null;
	private String chatName = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setReleaseOnSwitchOut(false);
		safeChatDetailView =  SafeChatDetailView.newInstance(this);
		setToolbarContent(safeChatDetailView);
	}
	
	@Override
	protected void onLayoutReady() {
		
	}
	
	/**
	 * Runs on each resume, so a new intent's hash key and name replace the old ones.
	 */
	private void initHeadMenu(){
		hashKey = getIntent().getStringExtra(detailHashKeyExtra);
		this.safeChatDetailView.setTalkerId(hashKey);
		chatName = getIntent().getStringExtra(chatNameExtra);
		setTitle(R.string.chat_detail);
	}

	@Override
	public boolean isHeadMenuEnabled() {
		return true;
	}
	@Override
	protected void onPause(){
		super.onPause();
	}

	@Override
	public void initHeadMenuButtons() {
		
		// the report item, which the view handles (item_first), as in a normal chat's details
		headMenu.setItemType(0, 0);
		headMenu.setItem(0, false, R.string.report);
	}
	
	@Override
	public void onResume() {
		initHeadMenu();		
		super.onResume();
	}
	
	@Override
	public void onHomeSelected(){
		setReleaseOnSwitchOut(true);
		switchToLastActivity();
		onBackPressed();
	}

	@Override
	protected void onLeave() {
		
	}
}
