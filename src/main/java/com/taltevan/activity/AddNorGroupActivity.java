/*
 * Group selection screen seeded from the launch intent. onCreate creates the AddNorGroupView,
 * passes it the search string from the extras, then installs it in the toolbar content and sets
 * the select-group title. backWithRelease turns release on and switches to the last activity.
 */
package com.taltevan.activity;

import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.view.AddNorGroupView;

import im.taltevan.R;

public class AddNorGroupActivity extends BaseActivityWithToolBar {

  private AddNorGroupView view = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    setActivityClass( AddNorGroupActivity.class );
    super.onCreate(savedInstanceState);
    this.setReleaseOnSwitchOut(false);
    view = AddNorGroupView.newInstance(this);
    // Must run after the view is created, because it writes into that view.
    initHeadMenu();
    setToolbarContent(view);
    setTitle(R.string.select_group);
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

  private void initHeadMenu() {
    // getExtras is dereferenced without a check, so the launching intent must carry extras; a
    // missing search_string reaches the view as null.
    Bundle bundle = getIntent().getExtras();
    String searchString = bundle.getString("search_string");
    view.setInitialGroupId(searchString);
  }

  @Override
  public void backWithRelease() {
    setReleaseOnSwitchOut(true);
    switchToLastActivity();
  }
}
