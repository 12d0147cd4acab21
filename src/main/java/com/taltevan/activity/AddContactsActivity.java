/*
 * Screen for adding friends. onCreate records its class before super.onCreate, places an
 * AddContactsView in the toolbar content and sets the title from a string resource, with no head
 * menu. Release stays off while the screen is open. backWithRelease turns release on and switches
 * to the last activity, without calling onBackPressed afterwards.
 */
package com.taltevan.activity;

import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.view.AddContactsView;

import im.taltevan.R;

/**
 * 加好友界面.
 */
public class AddContactsActivity extends BaseActivityWithToolBar {
  private static final String TAG = AddContactsActivity.class.getSimpleName();
  private AddContactsView addContactsView;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    setActivityClass( AddContactsActivity.class );
    super.onCreate(savedInstanceState);
    this.setReleaseOnSwitchOut(false);
    
    addContactsView = AddContactsView.create(this);
    setToolbarContent(addContactsView);
    setTitle(R.string.add_relative_friend);
  }

  @Override
  protected void initLayout() {

  }

  @Override
  public boolean isHeadMenuEnabled() {
    return false;
  }

  @Override
  public void initHeadMenuButtons() {

  }
  
  @Override
	public void backWithRelease(){
    setReleaseOnSwitchOut(true);
    switchToLastActivity();
	}
}
