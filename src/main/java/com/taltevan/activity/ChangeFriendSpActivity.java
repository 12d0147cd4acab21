/*
 * Lets the user change a selection of ids shown in a ChangeFriendSpView. onCreate installs the
 * view. onStart reloads the preselected ids, a source tag and a from-verify flag from the intent
 * on every start. getView exposes the view to other code, and release stays on, so backWithRelease
 * only switches to the last activity.
 */
package com.taltevan.activity;

import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.view.ChangeFriendSpView;

import im.taltevan.R;

import java.util.LinkedList;

public class ChangeFriendSpActivity extends BaseActivityWithToolBar {
  private ChangeFriendSpView view = null;

  @Override
  public void onCreate( Bundle savedInstanceState ) {
    setActivityClass( ChangeFriendSpActivity.class );
    super.onCreate( savedInstanceState );
    this.setReleaseOnSwitchOut( true );
    view = ChangeFriendSpView.create( this );
    setToolbarContent( view );
    setTitle( R.string.choose_friend_sp );
  }

  @Override
  public boolean isHeadMenuEnabled() {
    return true;
  }

  @Override
  public void initHeadMenuButtons() {
    getHeadMenu().setItem( 0, true, R.drawable.btn_menu );

  }

  @Override
  public void onStart()
  {
    // Ids arrive as a count plus one int per index under keys hk0, hk1 and so on. For example,
    // count 2 with hk0=5 and hk1=9 yields [5, 9]. A missing count gives an empty list, and a
    // missing hkN adds 0. Because this runs on every start, returning to the screen resets the
    // selection from the intent.
    String tag = getIntent().getStringExtra( "sp_hk" );
    LinkedList<Integer> list = new LinkedList<Integer>();
    int size = getIntent().getIntExtra( "count", 0 );
    for ( int i = 0; i < size; i++ ) {
      int id = getIntent().getIntExtra( "hk" + i, 0 );
      list.add( id );
    }
    boolean isFromVerify = getIntent().getBooleanExtra( "is_from_verify", false );
    view.setSelectedIds( list );
    view.setSourceTag( tag );
    view.setFromVerify( isFromVerify );
    super.onStart();
  }

  @Override
  protected void initLayout() {
  }

  public ChangeFriendSpView getView() {
    return view;
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
  }

  @Override
  public void backWithRelease() {
    switchToLastActivity();
  }

}
