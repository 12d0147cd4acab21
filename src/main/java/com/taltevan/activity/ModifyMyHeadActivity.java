/*
 * Hosts the screen for changing the user's own avatar. onCreate registers its class, reads the
 * path type from the intent extras, creates a ModifyMyHeadView for type 0 or 1, and shows it as
 * toolbar content under the avatar title. It stays resident while switched out until home is
 * selected. Home then marks it for release, returns to the previous activity and runs the back
 * action.
 */
package com.taltevan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.view.ModifyMyHeadView;

import im.taltevan.R;

/**
 * 修改我的头像 Activity
 */

public class ModifyMyHeadActivity extends BaseActivityWithToolBar {

    private Bundle bundle;
    private Intent intent;
    private int pathType;
    private ModifyMyHeadView headView = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        setActivityClass(ModifyMyHeadActivity.class);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setReleaseOnSwitchOut(false);
        intent = getIntent();
        bundle = intent.getExtras();
        // Bundle.getInt returns 0 when "path_type" is absent, which selects the first view
        // variant.
        pathType = bundle.getInt("path_type");

        switch (pathType) {
            case 0:
                headView = ModifyMyHeadView.newInstance(this, 0);
                break;
            case 1:
                headView = ModifyMyHeadView.newInstance(this, 1);
                break;
            default:
                break;
        }
        setToolbarContent(headView);
        setTitle(R.string.modify_head_icon_title);
    }


    @Override
    protected void onLayoutReady() {

    }


    @Override
    public boolean isHeadMenuEnabled() {
        return true;
    }

    @Override
    public void initHeadMenuButtons() {
        headMenu.setItem(0, false, R.string.cancel);
    }

    @Override
    public void onHomeSelected() {
        setReleaseOnSwitchOut(true);
        switchToLastActivity();
        onBackPressed();
    }


}
