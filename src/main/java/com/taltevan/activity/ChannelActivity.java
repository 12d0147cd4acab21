/*
 * Channel list screen with a search toolbar. A ChannelView fills the content, and the head menu
 * shows a search icon and a menu icon. backWithRelease turns release on, opens the main activity
 * in its default state through ActivitySwitcher rather than the previous activity, and then runs
 * the normal back handling.
 */
package com.taltevan.activity;

import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithSearchToolbar;
import com.taltevan.view.group.ChannelView;

import im.taltevan.R;

public class ChannelActivity extends BaseActivityWithSearchToolbar {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setReleaseOnSwitchOut(false);
    ChannelView channelView = ChannelView.create(this);
    setToolbarContent(channelView);
    setTitle(R.string.channel_group);
  }

  @Override
  protected void initLayout() {
  }

  @Override
  public void initToolbarMenu() {
    headMenu.setItem(0, true, R.drawable.btn_search);
    headMenu.setItem(1, true, R.drawable.btn_menu);
  }

  @Override
  public void backWithRelease() {
    setReleaseOnSwitchOut(true);
    ActivitySwitcher.openMainActivityDefault(this);
    onBackPressed();
  }

  @Override
  protected void onStart() {
    super.onStart();
  }
}
