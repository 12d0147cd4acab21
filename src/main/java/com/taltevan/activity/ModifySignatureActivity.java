/*
 * Hosts the work-signature editor. onCreate reads the current signature from the intent extras
 * into a ModifySignatureView and shows it under a centered title, with a save item in the head
 * menu. Leaving via home opens the my-information screen explicitly and then runs the back action,
 * rather than returning to the previous activity.
 */
package com.taltevan.activity;

import android.content.Intent;
import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.view.ModifySignatureView;
import com.taltevan.widget.HeadMenu;

import im.taltevan.R;

public class ModifySignatureActivity extends BaseActivityWithToolBar {
	private ModifySignatureView signatureView = null;

	private Bundle bundle;
	private Intent intent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setActivityClass(ModifySignatureActivity.class);
		setReleaseOnSwitchOut(true);
		super.onCreate(savedInstanceState);

		signatureView = ModifySignatureView.newInstance(this);

		intent = getIntent();
		bundle = intent.getExtras();
		// getString yields null when "signature" is missing; the value is passed to the view
		// unchanged.
		String signature = bundle.getString("signature");
		signatureView.setSignature(signature);
		setToolbarContent(signatureView);
		setTitle(R.string.work_signature);

	}

	@Override
	protected void onLayoutReady() {
	}

	@Override
	public HeadMenu getHeadMenu() {
		return headMenu;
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
	public void onHomeSelected() {
		ActivitySwitcher.openMyInformation(this);
		onBackPressed();
	}

	@Override
	protected boolean isTitleCentered() {
		return true;
	}

	@Override
	protected void onExtraSetup() {

	}

	@Override
	protected void onExtraCleanup() {

	}
}
