/*
 * Detail screen for one channel, identified by the hash_key extra. processIntent builds a
 * ChannelDetailView for that key and reports whether setup succeeded. The head menu offers exit,
 * which starts disabled, and report. Back navigation depends on which activity came before.
 */
package com.taltevan.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.view.ChannelDetailView;

import im.taltevan.R;

public class ChannelDetailActivity extends BaseActivityWithToolBar {

  private String hashKey;

  @Override
  protected boolean processIntent(Bundle savedInstanceState) {
    setReleaseOnSwitchOut(false);
    ChannelDetailView view = ChannelDetailView.create(this);
    hashKey = getIntent().getStringExtra("hash_key");
    // An empty or missing hash_key returns false before any content or title is set.
    if (!TextUtils.isEmpty(hashKey)) {
      view.setChannelId(hashKey);
      setToolbarContent(view);
      setTitle(R.string.detail_info);
      return true;
    } else {
      return false;
    }
  }

  @Override
  protected void initLayout() {

  }

  @Override
  public boolean isHeadMenuEnabled() {
    return true;
  }

  @Override
  public void initHeadMenuButtons() {
    // Both slots are set to item type 0 before their text is assigned.
    headMenu.setItemType(0, 0);
    headMenu.setItem(0, false, R.string.exit_channel);
    headMenu.setItemEnabled(0, false);
    headMenu.setItemType(1, 0);
    headMenu.setItem(1, false, R.string.report);
  }

  @Override
  public void backWithRelease() {
    setReleaseOnSwitchOut(true);
    // When the previous activity is the chat, create-channel or channel manager screen, back opens
    // the chat for this channel's key and then calls onBackPressed. From any other screen it just
    // switches to the last activity.
    String className = getMainApp().getActivityStack().getPreviousActivityName();
    if (ChatActivity.class.getName().equals(className) || CreateChannelActivity.class.getName().equals(className)
        || ChannelManagerActivity.class.getName().equals(className)) {
      ActivitySwitcher.switchToChatActivity(this, hashKey, "");
      onBackPressed();
    }else{
      switchToLastActivity();
    }
  }
}
