/*
 * Shows a date editor for one chat. The view gets the hash key, an enterprise id and the date data
 * from intent extras before it is placed in the toolbar. The head menu holds one confirm item, and
 * home sets the release flag and returns to the last activity.
 */
package com.taltevan.activity;

import android.content.Intent;
import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.view.SelectDateView;

import im.taltevan.R;

public class SelectDateActivity extends BaseActivityWithToolBar {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setActivityClass(SelectDateActivity.class);
		
		super.onCreate(savedInstanceState);
		setReleaseOnSwitchOut(false);
		Intent intent = getIntent();
		SelectDateView view = SelectDateView.create(this);
		
		view.setHashKey(intent.getStringExtra("hash_key"));
		
		// A missing enterprise id becomes -1, and missing string extras reach the view as null.
		view.setEnterpriseId(intent.getIntExtra("enterprise_id",-1));
		view.setDateData(intent.getStringExtra("date_data"));
		setToolbarContent(view);
		setTitle(R.string.modify_date);
	}
	
	@Override
	public boolean isHeadMenuEnabled() {
		return true;
	}

	@Override
	public void initHeadMenuButtons() {
		headMenu.setItem(0,false, R.string.confirm);
	}
	
	@Override
	public void onHomeSelected(){
		setReleaseOnSwitchOut(true);
		switchToLastActivity();
	}
	
	@Override
	protected void onLayoutReady() {
		
	}
}
