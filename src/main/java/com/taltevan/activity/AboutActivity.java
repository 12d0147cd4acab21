/*
 * Shows the about screen. onCreate builds an AboutView, places it in the toolbar content area and
 * sets the about title, with the head menu turned off. The release flag stays off while the screen
 * is open. backWithRelease turns it on, switches to the previous activity and then runs the normal
 * back handling.
 */
package com.taltevan.activity;

import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.view.AboutView;

import im.taltevan.R;

public class AboutActivity extends BaseActivityWithToolBar {

  private AboutView aboutView = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    setActivityClass(AboutActivity.class);
    super.onCreate(savedInstanceState);
    this.setReleaseOnSwitchOut(false);

    aboutView = AboutView.create(this);
    setToolbarContent(aboutView);
    setTitle(R.string.about_cc);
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
  protected void basePause() {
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
