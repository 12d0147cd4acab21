/*
 * Generic editor for one string value, described by a serialized ModifyInfo passed under
 * "modify_info". The info configures a ModifyStringDataView and also supplies the title. A single
 * save item and a centered title complete the screen, and home returns to the previous activity.
 */
package com.taltevan.activity;

import android.content.Intent;
import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.serialization.modifyStringData.ModifyInfo;
import com.taltevan.view.ModifyStringDataView;

import im.taltevan.R;

/**
 * 字符串数据修改Activity
 */
public class ModifyStringDataActivity extends BaseActivityWithToolBar {

	private ModifyStringDataView stringDataView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setActivityClass(ModifyStringDataActivity.class);
		setReleaseOnSwitchOut(true);
		super.onCreate(savedInstanceState);

		stringDataView = ModifyStringDataView.newInstance(this);

		// 设置主界面
		setToolbarContent(stringDataView);

		Intent intent = getIntent();
		ModifyInfo modifyInfo = (ModifyInfo)intent.getSerializableExtra("modify_info");
		stringDataView.setModifyInfo(modifyInfo);

		int titleResId = modifyInfo.getTitleRes();
		// A positive resource id wins. Otherwise, for example with 0, the literal title string
		// from ModifyInfo is shown.
		if (titleResId > 0) {
			setTitle(titleResId);
		} else {
			setToolbarTitle(modifyInfo.getTitle());
		}
	}

	@Override
	public boolean isHeadMenuEnabled() {
		return true;
	}

	@Override
	public void initHeadMenuButtons() {
		headMenu.setItem(0, false, R.string.save);
	}

	@Override
	protected void onLayoutReady() {
	}

	@Override
	public void onHomeSelected() {
		switchToLastActivity();
		onBackPressed();
	}

	@Override
	protected boolean isTitleCentered() {
		return true;
	}

}
