/*
 * Lists normal groups in a NormalGroupView under a search-capable toolbar, with search and menu
 * icons in slots 0 and 1. Home marks the activity for release, opens the main activity's default
 * page and runs the back action.
 */
package com.taltevan.activity;

import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithSearchToolbar;
import com.taltevan.view.group.NormalGroupView;

import im.taltevan.R;

/**
 * 群列表页面
 */

public class NormalGroupActivity extends BaseActivityWithSearchToolbar {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setActivityClass(NormalGroupActivity.class);
		super.onCreate(savedInstanceState);
		setReleaseOnSwitchOut(false);

		setToolbarContent(NormalGroupView.newInstance(this));
		setTitle(R.string.normal_group);
	}



	@Override
	protected void onLayoutReady() {
	}


	@Override
	public void setupToolbarMenu() {
		// 设置搜索和菜单按钮

		headMenu.setItem(0, true, R.drawable.btn_search);
		headMenu.setItem(1, true, R.drawable.btn_menu);
	}

	@Override
	public void onHomeSelected() {
		setReleaseOnSwitchOut(true);
		ActivitySwitcher.openMainActivityDefault(this);
		onBackPressed();
	}

}
