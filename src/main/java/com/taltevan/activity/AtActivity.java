/*
 * Member-picking screen driven entirely by intent extras. onCreate reads a target key, an int, a
 * multiple-choice flag and a mode, configures an AtView with them and picks the title from the
 * mode and the key's type. Release is on from creation, so backWithRelease only switches to the
 * last activity.
 */
package com.taltevan.activity;

import android.content.Intent;
import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithSelection;
import com.taltevan.objects.HashKeys;
import com.taltevan.view.AtView;

import im.taltevan.R;

public class AtActivity extends BaseActivityWithSelection {

  @Override
  public void onCreate( Bundle savedInstanceState ) {
    setActivityClass( AtActivity.class );
    super.onCreate( savedInstanceState );
    setReleaseOnSwitchOut( true );
    AtView atView = AtView.create( this );

    Intent intent = this.getIntent();
    // Extras: "1/" is the key string, "4/" an int defaulting to -1, "2/" allows multiple choice
    // unless false, and "3/" is the mode, defaulting to 1.
    String keyStr = intent.getStringExtra( "1/" );
    int keyType = HashKeys.getType( keyStr );
    atView.setTarget( keyStr, intent.getIntExtra( "4/", -1  ) );
    atView.setAllowMultiple( intent.getBooleanExtra( "2/", true ) );
    int mode = intent.getIntExtra( "3/", 1 );
    atView.setMode( mode );

    setToolbarContent( atView );
    // Mode 1 with a key of type 8 gets the channel member title, and mode 1 with any other type
    // gets the cogroup member title. Every other mode gets the select-object title.
    if ( 1 == mode ) {
      setTitle( keyType == 8 ? R.string.at_channel_member : R.string.at_cogroup_member );
    } else {
      setTitle( R.string.select_rtv_object );
    }
  }

  @Override
  protected void initLayout() {

  }

  @Override
  public void initToolbarMenu() {
    // Slot 0 is a search icon; slot 1 is a multiple-choose text item that starts disabled.
    headMenu.setItem( 0, true, R.drawable.btn_search );
    headMenu.setItem( 1, false, R.string.multiple_choose );
    headMenu.setItemEnabled( 1, false );
  }

  @Override
  public void backWithRelease() {
    switchToLastActivity();
  }

}
