/*
 * Hosts the account management screen. onCreate records its own class before super.onCreate, then
 * places an AccountAndSecurityView in the toolbar content and sets the account management title.
 * No head menu is shown. backWithRelease enables release, returns to the last activity and then
 * calls onBackPressed.
 */
package com.taltevan.activity;

import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.view.AccountAndSecurityView;

import im.taltevan.R;

public class AccountAndSecurityActivity extends BaseActivityWithToolBar {

  private AccountAndSecurityView accountView = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    setActivityClass( AccountAndSecurityActivity.class );
    super.onCreate(savedInstanceState);
    this.setReleaseOnSwitchOut(false);
    accountView = AccountAndSecurityView.create(this);
    setToolbarContent(accountView);
    setTitle(R.string.account_management);
  }

  @Override
  protected void initLayout() {

  }
  
  @Override
  public boolean isHeadMenuEnabled()
  {
    return false;
  }

  @Override
  public void initHeadMenuButtons() {

  }

  @Override
  protected void baseStop() {

  }

  @Override
  public void backWithRelease() {
    setReleaseOnSwitchOut(true);
    switchToLastActivity();
    onBackPressed();
  }
}
