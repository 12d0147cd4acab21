/*
 * Shows the photo picker inside the toolbar layout, but only while the app-wide photo-select
 * holder has a handler that implements ImageUiActions. onHomeSelected repeats that handler check,
 * clears the handler's selection, opens the friend detail screen and then goes back.
 */
package com.taltevan.activity;

import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.core.MainApp;
import com.taltevan.view.PhotoSelectView;
import com.taltevan.viewData.imageOpt.BaseImageOpt;
import com.taltevan.viewData.picker.ImageUiActions;

import im.taltevan.R;

public class PhotoSelectActivity extends BaseActivityWithToolBar {

	private PhotoSelectView photoSelectView=null;
	/**
	 * Read only when the head-menu buttons are built, to show or hide item 0. Changing it through
	 * setActionBarEnabled afterwards does not update the menu by itself.
	 */
	private boolean confirmEnabled=false;
	
	@Override
	protected boolean setupContent(Bundle savedInstanceState) {
		BaseImageOpt opt= MainApp.getInstance().getPhotoSelectHolder().getHandler();
		if(opt!=null && opt instanceof ImageUiActions){
			
			setReleaseOnSwitchOut(false);
			photoSelectView = PhotoSelectView.create(this);
			checkScreenOrientation();
			setToolbarContent(photoSelectView);
			return true;
		}
		// Returning false reports that no content was set up, which happens when the holder has no
		// handler or has one of another type.
		return false;
		
	}
	@Override
	protected void onLayoutReady() {
		
	}

	@Override
	public boolean isHeadMenuEnabled() {
		return true;
	}
	

	@Override
	public void initHeadMenuButtons() {
		headMenu.setItem(0,false, R.string.cancel);
		headMenu.setItemVisible(0,this.confirmEnabled);		
	}
	@Override
	public void onHomeSelected(){
		setReleaseOnSwitchOut(true);
		BaseImageOpt opt= MainApp.getInstance().getPhotoSelectHolder().getHandler();
		if(opt!=null && opt instanceof ImageUiActions){
			
			((ImageUiActions)opt).clearSelection();
			ActivitySwitcher.openFriendDetail(this,null);
			onBackPressed();
		}
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		if(photoSelectView!=null)
			photoSelectView.release();
	}
	public void setActionBarEnabled(boolean confirmEnabled){
		this.confirmEnabled=confirmEnabled;
	}

}
