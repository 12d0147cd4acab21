/*
 * Shows a member-selection view whose release flag is turned on at creation. The head menu has one
 * "done" item that starts disabled, and nothing in this class enables it. Home returns to the last
 * activity and goes back without touching the release flag, which is already set.
 */
package com.taltevan.activity;

import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.view.SelectConfRecordMemberView;

import im.taltevan.R;

public class SelectConfRecordMemberActivity extends BaseActivityWithToolBar{
	
	private SelectConfRecordMemberView selectConfRecordMemberView = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setActivityClass(SelectConfRecordMemberActivity.class);
		
		super.onCreate(savedInstanceState);
		setReleaseOnSwitchOut(true);
		selectConfRecordMemberView = SelectConfRecordMemberView.create(this);
		setToolbarContent(selectConfRecordMemberView);
		setTitle(R.string.select_rtv_object);
	}
	
	@Override
	protected void onLayoutReady() {
	}
	
	@Override
	public boolean isHeadMenuEnabled() {
		return true;
	}
	
	@Override
	public void initHeadMenuButtons() {
		headMenu.setItem(0,getString(R.string.done));
		headMenu.setItemEnabled(0, false);
	}
	
	@Override
	public void onHomeSelected(){
		switchToLastActivity();
		onBackPressed();
	}
	
}
