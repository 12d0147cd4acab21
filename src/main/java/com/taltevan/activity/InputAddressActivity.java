/*
 * Shows an address input view in the toolbar layout, filled from the address extra of the intent.
 * The head menu has one confirm item, and home switches back to the previous screen.
 */
package com.taltevan.activity;

import android.content.Intent;
import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.objects.SimpleAddressData;
import com.taltevan.view.InputAddressView;

import im.taltevan.R;

public class InputAddressActivity extends BaseActivityWithToolBar {

	private InputAddressView addressView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setReleaseOnSwitchOut(true);
		addressView = InputAddressView.create(this);
		Intent intent = getIntent();
		// The address extra may be absent; whatever it holds, including null, is handed to the
		// view.
		SimpleAddressData data = (SimpleAddressData) intent.getSerializableExtra("address");
		addressView.setAddressData(data);
		setToolbarContent(addressView);
		setTitle(R.string.input_address);
 	}
	
	@Override
	protected void registerPmHandlers() {
	}
	
	@Override
	public void onHomeSelected() {
		switchToLastActivity();
	}
	
	@Override
	public boolean isHeadMenuEnabled() {
		return true;
	}

	@Override
	public void initHeadMenuButtons() {
		headMenu.setItem(0, false,
				R.string.confirm);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pause is passed on to the view only when it was created.
		if (addressView != null){
		    addressView.onPause();
	    }
	}
}
