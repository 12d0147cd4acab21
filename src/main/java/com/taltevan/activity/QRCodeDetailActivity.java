/*
 * Shows the details of a QR-code info item passed in the intent under "item". When the item is
 * present, its view fills the toolbar content. The title comes from a string resource if the
 * item's resource id is positive, otherwise from its plain title text. Home returns to the
 * previous activity.
 */
package com.taltevan.activity;

import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.objects.other.QRCode.QRCodeInfo.QRCodeInfoBaseItem;
import com.taltevan.view.QRCodeDetailView;

public class QRCodeDetailActivity extends BaseActivityWithToolBar {
	
	private QRCodeDetailView qrCodeDetailView = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setActivityClass(QRCodeDetailActivity.class);
		
		super.onCreate(savedInstanceState);
		
		setReleaseOnSwitchOut(true);

		QRCodeInfoBaseItem item = (QRCodeInfoBaseItem) getIntent().getSerializableExtra("item");
		// With no item, no content view or title is set.
		if (item!=null) {
			qrCodeDetailView = QRCodeDetailView.create(this,item);
			setToolbarContent(qrCodeDetailView);
			
			if(item.getTitleRes()>0)
				setTitle(item.getTitleRes());
			else
				setToolbarTitle(item.getTitle());
		}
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
	public void onHomeSelected(){
		switchToLastActivity();
	}


}
