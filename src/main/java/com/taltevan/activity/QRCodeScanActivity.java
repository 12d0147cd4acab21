/*
 * Runs the QR-code scanner as a plain, non-toolbar activity, handing the view the scan data from
 * the "scanExtra" intent extra. Scanning is paused on every pause and whenever closeCamera is
 * called.
 */
package com.taltevan.activity;

import android.os.Bundle;

import com.taltevan.serialization.QRScan.QRScanBase;
import com.taltevan.view.QRCodeScanDetailView;

public class QRCodeScanActivity extends BaseActivity{

	private QRCodeScanDetailView qrCodeScanView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setActivityClass(QRCodeScanActivity.class);
		
		super.onCreate(savedInstanceState);
		
		qrCodeScanView = QRCodeScanDetailView.create(this);
		qrCodeScanView.setQrScanBase((QRScanBase) getIntent().getSerializableExtra("scanExtra"));
		showView(qrCodeScanView);
	}

	@Override
	protected void onLayoutReady() {
	}
	@Override
	public void onHomeSelected(){
		setReleaseOnSwitchOut(true);
		switchToLastActivity();
	}
	@Override
	protected boolean onBackPressedHandled() {		
		// Back is consumed in every case; the home action runs only while the release flag is off,
		// and onHomeSelected is what turns that flag on.
		if(!isReleaseOnSwitchOut())
			onHomeSelected();
		return true;
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		qrCodeScanView.pauseScan();
		
	}

	/**
	 * Stops the camera preview before another screen takes over.
	 */
	public void closeCamera() {
		qrCodeScanView.pauseScan();
	}
}
