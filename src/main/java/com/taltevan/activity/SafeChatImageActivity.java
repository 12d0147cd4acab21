/*
 * Shows the images of a private chat through the app's chat image loader. The loader is reset on
 * creation and on destroy, and gets this activity as handler once the layout is ready. The public
 * chooseMode flag switches the head-menu item between the choose and cancel labels. While choose
 * mode is on, back only leaves it and refreshes the adapter; outside it, back leaves the screen.
 */
package com.taltevan.activity;

import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.view.SafeChatImageView;

import im.taltevan.R;

public class SafeChatImageActivity extends BaseActivityWithToolBar {
	public boolean chooseMode = false;
	private SafeChatImageView safeChatImageView = null;
	@Override
	protected boolean setupContent(Bundle savedInstanceState) {
		setReleaseOnSwitchOut(false);
		safeChatImageView =  SafeChatImageView.createWithActivity(this);
		this.getMainApp().getChatImageLoader().reset();
		setToolbarContent(safeChatImageView);
		setTitle(R.string.chat_images);
		return true;
	}
	
	@Override
	protected void onLayoutReady() {
		this.getMainApp().getChatImageLoader().registerHandler(this);
	}
	
	@Override
	protected boolean onBackPressedHandled(){
		if(chooseMode){
			chooseMode = false;
			// chooseMode is false at this point, so the item shows the choose label again.
			headMenu.setItem(0,false,chooseMode?R.string.cancel:R.string.chat_imgage_choose);
			this.safeChatImageView.refreshAdapter();
			return true;
		}
		
		onHomeSelected();
		return true;
		
	}

	@Override
	public void onHomeSelected() {
		setReleaseOnSwitchOut(true);
		this.getMainApp().getActivityStack().setBackEnabled(true);
		switchToLastActivity();
		onBackPressed();
	}

	@Override
	public boolean isHeadMenuEnabled() {
		return true;
	}

	@Override
	public void initHeadMenuButtons() {
		headMenu.setItem(0,false,chooseMode?R.string.cancel:R.string.chat_imgage_choose);
		// The item starts hidden, and nothing in this class shows it.
		headMenu.setItemVisible(0,false);
	}

	@Override
	public void onDestroy(){
		this.getMainApp().getChatImageLoader().reset();
		headMenu=null;
		super.onDestroy();
	}
}
