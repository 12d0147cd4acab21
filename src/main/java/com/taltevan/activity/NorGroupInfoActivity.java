/*
 * Shows details of a normal group in a NorGroupInfoView, keyed by the "detail_hashkey" extra. The
 * head menu carries an exit-group item at slot 0, hidden, and a report item at slot 1. On home,
 * arriving from the chat, group creation or group manager screen opens that group's chat by the
 * stored hash key and runs the back action. From anywhere else, home just returns to the previous
 * activity.
 */
package com.taltevan.activity;

import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.misc.AppLog;
import com.taltevan.view.NorGroupInfoView;

import im.taltevan.R;

public class NorGroupInfoActivity extends BaseActivityWithToolBar {

	public static String EXTRA_DETAIL_HASHKEY = "detail_hashkey";

	private NorGroupInfoView groupInfoView = null;

	/**
	 * Stays empty until a key arrives, so without the extra onHomeSelected opens the chat with an
	 * empty key.
	 */
	private String hashKey = "";


	@Override
	public void onCreate(Bundle savedInstanceState) {
		setActivityClass(NorGroupInfoActivity.class);
		super.onCreate(savedInstanceState);

		setReleaseOnSwitchOut(false);
		groupInfoView = NorGroupInfoView.newInstance(this);
		// Must follow view creation, because it pushes the hash key into groupInfoView.
		initHeadMenu();
		setToolbarContent(groupInfoView);
		setTitle(R.string.normal_group_info);


	}

	@Override
	protected void onLayoutReady() {
	}


	private void initHeadMenu() {
		String hashKey = getIntent().getStringExtra(EXTRA_DETAIL_HASHKEY);
		// A missing key is logged and skipped, leaving the view without a hash key.
		if (null == hashKey) {
			AppLog.wtf("debug", "NorGroupInfoActivity(getIntentAndSetHashKey) : hashKey is null");
			return;
		} else {
			this.hashKey = hashKey;
			groupInfoView.setHashKey(this.hashKey);
		}
	}

	@Override
	public boolean isHeadMenuEnabled() {
		return true;
	}

	@Override
	public void initHeadMenuButtons() {

		headMenu.setItemType(0, 0);
		// 头部菜单栏，设置 退出群聊菜单
		headMenu.setItem(0, false, R.string.exit_normal_group);
		// The exit item stays hidden; nothing in this class shows it.
		headMenu.setItemVisible(0, false);
		// 头部菜单栏，设置举报菜单
		headMenu.setItemType(1, 0);
		headMenu.setItem(1, false, R.string.report);
	}

	@Override
	public void onHomeSelected() {
		setReleaseOnSwitchOut(true);
		String lastClassName = getMainApp().getActivityStack().getPreviousActivityName();
		if (ChatActivity.class.getName().equals(lastClassName) || CreateNormalGroupActivity.class.getName().equals(lastClassName)
			|| NormalGroupManagerActivity.class.getName().equals(lastClassName)) {
			ActivitySwitcher.switchToChatActivity(this, hashKey, "");
			onBackPressed();
		} else
			switchToLastActivity();
	}

    @Override
    protected void onExtraCleanup() {

    }

    @Override
	public void onDestroy() {
		// The reference is cleared before the base teardown runs.
		groupInfoView = null;
		super.onDestroy();
	}
}
