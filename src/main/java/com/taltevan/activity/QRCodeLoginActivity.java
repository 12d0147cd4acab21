/*
 * Shows a QR-code login item taken from the intent extra "item" and builds its view. The title
 * comes from the item's string resource when that id is positive, otherwise from its title text.
 * Home returns to the last activity.
 */
package com.taltevan.activity;

import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.objects.other.QRCode.QRCodeLogin.QRCodeBaseItem;
import com.taltevan.view.QRCodeLoginView;

public class QRCodeLoginActivity extends BaseActivityWithToolBar {

	private QRCodeLoginView qrCodeLoginView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setActivityClass(QRCodeLoginActivity.class);

		super.onCreate(savedInstanceState);

		setReleaseOnSwitchOut(true);

		// Callers must put a QRCodeBaseItem under "item"; the code below uses it for the view and
		// the title without checking for null.
		QRCodeBaseItem item = (QRCodeBaseItem) getIntent().getSerializableExtra("item");
		qrCodeLoginView = QRCodeLoginView.create(this, item);
		setToolbarContent(qrCodeLoginView);

		if (item.getTitleRes() > 0)
			setTitle(item.getTitleRes());
		else
			setToolbarTitle(item.getTitle());
	}

	@Override
	protected void onLayoutReady() {
	}

	@Override
	public boolean isHeadMenuEnabled() {
		return false;
	}

	@Override
	public void initHeadMenuButtons() {
	}

	@Override
	public void onHomeSelected() {
		switchToLastActivity();
	}

}
