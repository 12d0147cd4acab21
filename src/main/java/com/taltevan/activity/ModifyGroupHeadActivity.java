/*
 * Hosts the group-avatar editing screen. onCreate reads the path type, group id and group type
 * from the intent extras, builds a ModifyGroupHeadView for path type 0 or 1, passes it the group
 * id and request mode, and installs it as the toolbar content. The head menu holds a single cancel
 * item.
 */
package com.taltevan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.view.ModifyGroupHeadView;

import im.taltevan.R;

/**
 * 修改群头像 Activity
 */

public class ModifyGroupHeadActivity extends BaseActivityWithToolBar {

    private Bundle bundle;
    private Intent intent;
    private int pathType;
    private ModifyGroupHeadView headView = null;

    private int groupId;
    private int groupType;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before any content view is set, so it comes ahead of
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // Kept alive while switched out; onHomeSelected turns release on just before leaving.
        setReleaseOnSwitchOut(false);
        intent = getIntent();
        bundle = intent.getExtras();
        pathType = bundle.getInt("path_type");
        groupId = bundle.getInt("group_id");
        groupType = bundle.getInt("group_type");

        switch (pathType) {
            case 0:
                headView = ModifyGroupHeadView.newInstance(this, 0);
                break;
            case 1:
                headView = ModifyGroupHeadView.newInstance(this, 1);
                break;
            default:
                break;
        }
        headView.setGroupId(groupId);
        // The group type from the intent serves as the view's request mode.
        headView.setRequestMode(groupType);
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
