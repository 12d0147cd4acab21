/*
 * Group management screen built in initContent rather than onCreate. It creates a
 * NormalGroupManagerView, copies a long list of intent extras into it, and installs it under the
 * group manager title. With no intent, initContent returns false and builds nothing. Home marks
 * the activity for release and reopens the group info screen for the view's group key before
 * running the back action.
 */
package com.taltevan.activity;

import android.content.Intent;
import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.view.NormalGroupManagerView;

import im.taltevan.R;

/**
 * 群管理 Activity
 */
public class NormalGroupManagerActivity extends BaseActivityWithToolBar {

	private NormalGroupManagerView groupManagerView = null;

	@Override
	protected boolean initContent(Bundle savedInstanceState) {
		setReleaseOnSwitchOut(false);
		Intent intent = getIntent();
		if (null != intent) {
			groupManagerView = NormalGroupManagerView.create(this);

			applyIntentToView(intent);
			// Applied after the other extras; a missing "groupName" yields null.
			groupManagerView.setGroupName(getIntent().getStringExtra("groupName"));
			setToolbarContent(groupManagerView);
			setTitle(R.string.group_manager);
			return true;
		} else
			return false;
	}


	@Override
	public boolean isHeadMenuEnabled() {
		return false;
	}

	@Override
	public void initHeadMenuButtons() {
	}

	private void applyIntentToView(Intent intent) {

		// Missing integer extras fall back to 0, except selectMode (2) and relatedChannelType
		// (-1); missing string extras come back null.
		int groupID = intent.getIntExtra("groupID", 0);
		int userRank = intent.getIntExtra("userRank", 0);
		// The "enterprise_id" extra is what feeds the view's select mode.
		int selectMode = intent.getIntExtra("enterprise_id", 2);
		String groupUrl = intent.getStringExtra("group_url");
		String groupHead = intent.getStringExtra("group_head");
		int historyRangeIndex = intent.getIntExtra("history_range", 0);
		int relatedChannelId = intent.getIntExtra("relate_id", 0);
		String relatedChannelName = intent.getStringExtra("relate_name");
		int relatedChannelType = intent.getIntExtra("verify_type", -1);  // 默认值为-1
		boolean isFreeze = intent.getBooleanExtra("is_freeze",false);

		if (groupManagerView != null) {
			groupManagerView.setGroupId(groupID);
			groupManagerView.initViewData(); // 设置了GroupID后需要再初始化
			groupManagerView.setGroupType(userRank);
			groupManagerView.setSelectMode(selectMode);
			groupManagerView.setGroupUrl(groupUrl);
			groupManagerView.setHeadUrl(groupHead);
			groupManagerView.setHistoryRangeIndex(historyRangeIndex);
			groupManagerView.setRelatedChannelId(relatedChannelId);
			groupManagerView.setChannelName(relatedChannelName);
			groupManagerView.setRelatedChannelType(relatedChannelType);
			// A frozen group disables operations in the view.
			groupManagerView.setOperationDisabled(isFreeze);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onLayoutReady() {

	}

	@Override
	public void onHomeSelected() {
		setReleaseOnSwitchOut(true);
		ActivitySwitcher.openNorGroupInfo(this, groupManagerView.getGroupKey());
		onBackPressed();
	}


	@Override
	public void finish() {
		super.finish();
	}
}
