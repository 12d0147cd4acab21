/*
 * Request screen for joining a group, built in processIntent from launch extras: group id, group
 * name, host name and head image URL go into an AddNorGroupVerifyView. When the intent has no
 * extras, processIntent returns false and no view or title is set. The head menu shows a send item
 * and a done item that starts disabled.
 */
package com.taltevan.activity;

import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.view.AddNorGroupVerifyView;

import im.taltevan.R;

public class AddNorGroupVerifyActivity extends BaseActivityWithToolBar {

  private AddNorGroupVerifyView verifyView = null;

  @Override
  protected boolean processIntent(Bundle savedInstanceState) {
    boolean initOk = true;
    // Release is switched on from the start, so this screen is released on any switch out, not
    // only through backWithRelease.
    this.setReleaseOnSwitchOut(true);
    Bundle bundle = getIntent().getExtras();
    if (bundle == null) {
      initOk = false;
    } else {
      // Bundle returns 0 for a missing group_id and null for a missing string, so partial extras
      // still build the view.
      int groupId = bundle.getInt("group_id");
      String groupName = bundle.getString("group_name");
      String hostName = bundle.getString("host_name");
      String groupHeadUrl = bundle.getString("group_head_url");
      verifyView = AddNorGroupVerifyView.newInstance(this);
      verifyView.setGroupInfo(groupId, groupName, hostName, groupHeadUrl);
      setToolbarContent(verifyView);
      setTitle(R.string.apply_norgroup);
    }
    return initOk;
  }

  @Override
  public boolean isHeadMenuEnabled() {
    return true;
  }

  @Override
  public void initHeadMenuButtons() {
    // Slot 1 holds send and slot 0 holds done, both as text items; done starts disabled.
    headMenu.setItem(1, false, R.string.send);
    headMenu.setItem(0, false, R.string.done);
    headMenu.setItemEnabled(0, false);
  }

  @Override
  protected void initLayout() {

  }

  @Override
  public void backWithRelease() {
    setReleaseOnSwitchOut(true);
    switchToLastActivity();
  }

  @Override
  protected void basePause() {

  }
  
  @Override
  protected void baseStop()
  {

  }
}
